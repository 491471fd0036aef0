/*
 * Handles the version mismatch dialog buttons. Kind 0 (yes) either starts a manual update check,
 * swapping the home view for the update view, or, when optionEnabled is off, calls
 * ArbInternet.reatingApp and closes everything. Any other kind just closes everything.
 */
package acc.db.accapp;

import android.content.DialogInterface;
import android.view.View;

import arb.mhm.arbstandard.ArbInternet;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final VersionMismatchDialog owner;public final int kind;

    public UpdateDialogClickListener(VersionMismatchDialog w,int tp) {
        this.owner = w;
        this.kind=tp;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind==0) {

        AccountMainActivity a = owner.activity;
        if (AppStorage.optionEnabled) {
            a.findViewById(R.id.update_relative_id).setVisibility(View.VISIBLE);
            a.findViewById(R.id.update_home_id).setVisibility(View.GONE);
            a.checkUpdate(EntryMode.Manual);
        } else {
            ArbInternet.reatingApp(a);
            a.closeAll();
        }
        }else {
            owner.activity.closeAll();
        }
    }
}
