package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Signs in with the login dialog's fields off the UI thread (LoginHelper.saveUserLogin), then
 * closes the progress dialog and enables the button again.
 */
public final class LoginCheckThread extends Thread {
    public final LoginHelper owner;
    public final View button;
    public final ProgressDialog dialog;
    public final int mode;

    public LoginCheckThread(LoginHelper owner, View button, ProgressDialog dialog, int mode) {
        this.owner = owner;
        this.button = button;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            LoginHelper.saveUserLogin(owner);
        } catch (Exception ex) {
            ArbGlobal.addError("DB138", ex);
        } finally {
            dialog.cancel();
            AppContext.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    button.setEnabled(true);
                }
            });
        }
    }
}
