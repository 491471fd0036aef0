package acc.db.accapp;

import android.app.AlertDialog;

/**
 * Runnable that either shows a dialog about the given text or calls
 * {@link AccountMainActivity#reloadBalance2(String)} with it, depending on {@link #mode}.
 */
public final class DialogRunnable implements Runnable {
    /** 0 &rarr; show dialog, any other value &rarr; execute reload. */
    public final int mode;
    /** Reference to the owner activity. */
    public final AccountMainActivity owner;
    /** Text appended to the dialog message and passed to the actions. */
    public final String message;

    /**
     * Creates a deferred dialog helper.
     *
     * @param mode     Determines whether the runnable shows a dialog or reloads.
     * @param owner    Reference to the owner activity.
     * @param message  Text appended to the dialog message and passed to the actions.
     */
    public DialogRunnable(int mode, AccountMainActivity owner, String message) {
        this.mode = mode;
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        // Mode 0 shows the dialog; every other value reloads.
        switch (mode) {
            case 0: {
                // Showing a dialog needs the UI thread, so this branch must be posted there.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(owner);
                String strMessage = owner.getLang(R.string.History);
                String strMessage2 = owner.getLang(R.string.Manage);
                // History text, Manage text and the message each take one line; a null message
                // prints as "null".
                alertDialog.setMessage(strMessage + "\n" + strMessage2 + "\n" + message);
                alertDialog.setCancelable(false);
                // Both buttons get the same text; FileActionListener modes 1 and 2 tell them
                // apart.
                alertDialog.setPositiveButton(owner.getLang(R.string.txt_open), new FileActionListener(message, 1));
                alertDialog.setNegativeButton(owner.getLang(R.string.txt_cancel), new FileActionListener(message, 2));
                alertDialog.create().show();
                break;
            }
            default:
                owner.reloadBalance2(message);
        }
    }
}
