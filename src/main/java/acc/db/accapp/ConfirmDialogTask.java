/*
 * Builds and shows a two-button AlertDialog for the given activity when run. Both buttons get a
 * DbQuestionButtonListener with the same choice code. The third argument, 0 for positive and 1 for
 * negative, tells which button was pressed.
 */
package acc.db.accapp;

import android.app.AlertDialog;

public final class ConfirmDialogTask implements Runnable {
    public final DbBaseActivity activity;
    public final String positiveText;
    public final String negativeText;
    public final String message;
    public final int choice;

    public ConfirmDialogTask(DbBaseActivity activity, String message, String positiveText, String negativeText, int choice) {
        super();
        this.activity = activity;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.choice = choice;
    }

    @Override
    public final void run() {
        DbBaseActivity owner = activity;

        AlertDialog.Builder d = new AlertDialog.Builder(owner);
        AlertDialog.Builder dialogBuilder = d.setMessage(message);
        // With cancelable off, the back key or an outside tap cannot dismiss the dialog, so the
        // user has to press one of the two buttons.
        d.setCancelable(false);

        int action = choice;

        // Positive button
        dialogBuilder.setPositiveButton(positiveText, new DbQuestionButtonListener(owner, action, 0));
        dialogBuilder.setNegativeButton(negativeText, new DbQuestionButtonListener(owner, action, 1));


        AlertDialog dialog = d.create();

        dialog.show();
    }
}
