/*
 * Runs one of four actions on a click, chosen by action: 0 starts a database upgrade on a
 * background task, 1 passes a text field's value to updateVisitedList, 2 calls openPosWaiter and
 * any other value calls sendBill. The three Object fields change type per action, so callers must
 * pass matching objects or the casts fail.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ActionClickListener implements View.OnClickListener {

    public final Object dialog;
    public final Object firstObj;
    public final Object secondObj;
    public final int action;

    public ActionClickListener(Object firstObj, Object secondObj, Object dialog, int action) {
        this.action = action;
        this.firstObj = firstObj;
        this.secondObj = secondObj;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                DatabaseUpgrader upClass = (DatabaseUpgrader) firstObj;
                // A version of zero or less shows a message and returns, leaving the dialog open.
                if (upClass.version <= 0) {
                    AppContext.mainActivity.showMesDialog(R.string.msg_database_version_unknown);
                    return;
                }
                LocalizedActivity dialog = (ScreenBaseActivity) secondObj;
                // Shows a non-cancelable spinner, starts BackgroundTask2 with it in mode 1, then
                // dismisses the outer dialog without waiting for the task.
                ProgressDialog progress = ProgressDialog.show(dialog, "", dialog.getLang(R.string.msg_please_wait), true);
                BackgroundTask2 task = new BackgroundTask2(upClass, dialog, progress, 1);
                task.start();

                ((LocalizedDialog) this.dialog).dismiss();
            }
            break;

            case 1:
                try {
                    ActionDispatcher seller = (ActionDispatcher) firstObj;
                    String phone = ((ArbDBEditText) secondObj).getStr();
                    // Any failure is logged under Acc754 and skips the dismiss, so the dialog
                    // stays open.
                    seller.updateVisitedList(phone);
                    ((LocalizedDialog) dialog).dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc754", e);
                }
                break;

            case 2:
                try {
                    MapDelivery map = (MapDelivery) firstObj;
                    // Here the dialog field carries a String argument, and no dialog is dismissed.
                    MapDelivery.openPosWaiter(map, (String) secondObj, (String) dialog);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc754", ex);
                }
                break;
            default:
                try {
                    MapDelivery map = (MapDelivery) firstObj;
                    MapDelivery.sendBill(map, (String) secondObj);
                    ((LocalizedDialog) dialog).dismiss();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc754", ex);
                }
                break;
        }
    }
}
