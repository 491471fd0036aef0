/*
 * Runnable that appends a message to the activity's on-screen log and records it in the global
 * message log. Mode 0 only appends. Any other mode also shows the message through showMes and a
 * dialog, so it is meant to run where UI calls are allowed.
 */
package app.activation;

import acc.db.acclva.ActivationActivity;

import arb.mhm.arbstandard.ArbGlobal;

public final class ActivationLogRunnable implements Runnable {

    public final int mode;
    public final ActivationActivity activity;
    public final String message;

    public ActivationLogRunnable(ActivationActivity activity, String message, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final String message = this.message;
                final ActivationActivity activity = this.activity;

                try {
                    String text = activity.messageText.getText().toString();
                    // The text view gets the translated message from getLang, while
                    // ArbGlobal.addMes stores the untranslated text.
                    text = text + "\n" + activity.getLang(message);
                    activity.messageText.setText(text);
                    ArbGlobal.addMes(message);

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc866", ex);
                }
                break;
            }
            default: {
                final String message = this.message;
                final ActivationActivity activity = this.activity;

                try {
                    // Same append as mode 0, with a transient message before it and a dialog after
                    // it.
                    activity.showMes(message);
                    String text = activity.messageText.getText().toString();
                    text = text + "\n" + activity.getLang(message);
                    activity.messageText.setText(text);
                    ArbGlobal.addMes(message);

                    activity.showMesDialog(message);

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc866", ex);
                }
                break;
            }
        }
    }
}
