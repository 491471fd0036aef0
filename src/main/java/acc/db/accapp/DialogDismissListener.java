/*
 * Holds an integer code given at construction, and does nothing when a dialog is dismissed,
 * whatever the code or the dialog.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final int code;


    public DialogDismissListener(int avCode) {
        code = avCode;
    }


    private void logDismissA(DialogInterface avDialog) {
    }


    private void logDismissB(DialogInterface avDialog) {
    }


    private void logDismissC(DialogInterface avDialog) {
    }


    private void logDismissD(DialogInterface avDialog) {
    }


    private void logDismissE(DialogInterface avDialog) {
    }


    @Override
    public final void onDismiss(DialogInterface avDialog) {
        // No dismiss code triggers any action
    }
}
