/*
 * Shows a user message on run. Mode 0 shows the string resource messageId. Any other mode opens an
 * activation dialog saying that a licence is missing, with messageId appended as a number. Each
 * mode logs its own error code on failure. Note that the constructor takes messageId before mode.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class MessageTask implements Runnable {

    public final int mode;
    public final int messageId;


    public MessageTask(int messageId, int mode) {
        this.mode = mode;
        this.messageId = messageId;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                try {
                    // With no language loaded, the text comes from the main activity's resources
                    // instead of translate.
                    if (AppContext.lang == null) {
                        AppContext.showMessage(AppContext.mainActivity.getString(messageId));
                    } else {
                        AppContext.showMessage(AppContext.translate(messageId));
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB483", e);
                }
                break;
            }


            default: {
                try {
                    // Here messageId is a plain number, not a resource. For example, 12 yields the
                    // licence text followed by " 12".
                    String msg = AppContext.translate(R.string.strlicence_not_present) + " " + Integer.toString(messageId);

                    new ActivationHandler(AppContext.mainActivity, false,
                            AppContext.translate(R.string.show_licence_information), msg);

                } catch (Exception e) {
                    ArbGlobal.addError("DB407", e);
                }
                break;
            }
        }
    }
}
