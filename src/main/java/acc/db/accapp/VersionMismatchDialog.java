/*
 * Shows a non-cancelable alert about a version mismatch, with yes and no buttons wired to
 * UpdateDialogClickListener kinds 0 and 1. When the server is older, the message adds lines with
 * the server version and the app's version code.
 */
package acc.db.accapp;

import android.app.AlertDialog;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

public final class VersionMismatchDialog implements Runnable {

    public final AccountMainActivity activity;

    public VersionMismatchDialog(AccountMainActivity a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        LocalizedActivity a=activity;
        try {
            String lang=a.getLang(R.string.version_mismatch);
            if(AppContext.isServerOlder) {
                {
                    lang=lang+"\n"+a.getLang(R.string.arb_mes_version_less_server_cannot_login);
                    lang=lang+"\n"+a.getLang(R.string.arb_server_version)+": "+AppContext.serverVersion;
                    lang=lang+"\n"+a.getLang(R.string.arb_application_version)+": "+ ArbGlobal.getVersionCode(a);
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(lang);
            // Not cancelable, so the back key and outside touches do not close the dialog; the
            // user has to press one of the two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(a.getLang(R.string.btn_yes_confirm), new UpdateDialogClickListener(this, 0));
            builder.setNegativeButton(a.getLang(R.string.pos_no), new UpdateDialogClickListener(this, 1));
            builder.create().show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1008", ex);
        }
    }
}
