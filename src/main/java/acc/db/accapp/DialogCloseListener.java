/*
 * Closes a LocalizedDialog when a view is clicked, and the action code fixed at construction
 * decides how. Codes 0, 7 and 9 cancel the dialog, and every other code dismisses it. Codes 4, 8,
 * 12 and the default wrap the dismiss in a try, so a failure is logged through ArbGlobal under the
 * tag Acc754 instead of being thrown. Code 6 calls refreshServer on the main activity first. Code
 * 11 first closes the printers and constructs an ActivationHandler.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogCloseListener implements View.OnClickListener {
    public final LocalizedDialog dialog;
    public final int action;

    public DialogCloseListener(LocalizedDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                dialog.cancel();
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc754", e);
                }
                break;
            case 5:
                dialog.dismiss();
                break;
            case 6:
                // This runs before dismiss. If it throws, the exception leaves onClick and the
                // dialog stays open.
                AppContext.mainActivity.refreshServer();
                dialog.dismiss();
                break;
            case 7:
                dialog.cancel();
                break;
            case 8:
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc754", e);
                }
                break;
            case 9:
                dialog.cancel();
                break;
            case 10:
                dialog.dismiss();
                break;
            case 11:
                try {
                    // AppState.printManager may be null, and then only the ActivationHandler is
                    // created.
                    AppPrintManager printManager = AppState.printManager;
                    if (printManager != null)
                        printManager.closeAllPrinters();

                    // The handler is created for its constructor's effects, and the reference is
                    // not kept.
                    new ActivationHandler();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc750", e);
                }
                // This sits outside the try, so the dialog is dismissed even when closing the
                // printers or creating the handler failed and was logged under Acc750.
                dialog.dismiss();
                break;
            case 12:
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc754", e);
                }
                break;
            default:
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc754", e);
                }
                break;
        }
    }
}
