/*
 * Runs one of three long record actions off the UI thread, chosen by mode. Mode 0 checks and saves
 * the target record inside a database transaction, then either quits, starts an
 * AfterSaveHookThread or shows an error. Mode 1 treats the target as a BillEditActivity and queues
 * a SyncTask on the UI thread. Every other mode treats it as a PosSales and calls sendPrintPos.
 * Each path closes the wait dialog for the given view before it finishes.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class BackgroundActionThread extends Thread {
    /**
     * The first constructor always sets 0. The second stores the caller's value, so mode 1 needs a
     * BillEditActivity target and any other non-zero mode needs a PosSales target, or the cast in
     * run fails.
     */
    public final int mode;
    public final BaseRecordActivity target;
    /**
     * This thread never reads firstFlag, secondFlag or quitOnSuccess in modes 1 and 2. It only
     * passes them on to SyncTask or sendPrintPos.
     */
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final boolean quitOnSuccess;
    public final View view;

    public BackgroundActionThread(BaseRecordActivity target, View view, boolean firstFlag, boolean secondFlag, boolean quitOnSuccess) {
        this.mode = 0;
        this.target = target;
        this.view = view;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.quitOnSuccess = quitOnSuccess;
    }

    public BackgroundActionThread(PosSyncActivity target, boolean firstFlag, boolean secondFlag, boolean quitOnSuccess, View view, int mode) {
        this.mode = mode;
        this.target = target;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.quitOnSuccess = quitOnSuccess;
        this.view = view;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                // saves the record inside a transaction, then reports the result
                BaseRecordActivity target0 = this.target;
                View view0 = this.view;
                // When this check fails, no transaction is opened and only the wait dialog is
                // closed.
                if (!target0.checkConnectionAndSave(view0)) {
                    target0.closeDialogWait(view0);
                    return;
                }
                // Taken before the save, so the rollback and AfterSaveHookThread use the state from
                // before saveWithCheck ran.
                boolean isNewRecord = target0.currentGuid.equals("00000000-0000-0000-0000-000000000000");
                String errorMessage = "";
                boolean success = false;
                try {
                    AppContext.getDatabase().transactionBegin();
                    // If saveWithCheck returns false without throwing, the transaction is still
                    // marked successful, and the finally block shows the error dialog with an
                    // empty message.
                    success = target0.saveWithCheck(this.firstFlag, this.secondFlag);
                    AppContext.getDatabase().transactionSuccess();
                } catch (Exception ex) {
                    success = false;
                    AppContext.getDatabase().transactionRollback();
                    errorMessage = ex.getMessage();
                    ArbGlobal.addError("DB317", ex, target0.tableName);
                    AppContext.handleSaveError(target0);
                    // resetSelection runs only when the failed save was for a new record. A failed
                    // edit of an existing record keeps its selection.
                    if (isNewRecord) {
                        target0.resetSelection();
                    }
                } finally {
                    // The wait dialog is closed on every path before quitting, starting
                    // AfterSaveHookThread or showing the error.
                    target0.closeDialogWait(view0);
                    if (success) {
                        if (this.quitOnSuccess) {
                            target0.quit();
                        } else {
                            // The new-record flag and both flags are passed on unchanged, so the
                            // follow-up work sees the same inputs as the save.
                            new AfterSaveHookThread(target0, isNewRecord, this.firstFlag, this.secondFlag).start();
                        }
                    } else {
                        target0.showMesDialog(R.string.str583, errorMessage);
                    }
                }
                return;
            }
            case 1: {
                View v = this.view;
                BillEditActivity bt = (BillEditActivity) this.target;
                try {
                    String currentId = AppContext.currentUserGuid;
                    AccountSnapshot printParams = BillEditActivity.createAccountSnapshot(bt);
                    // runOnUiThread called from this background thread only queues the task. The
                    // finally below can therefore close the wait dialog before SyncTask runs.
                    bt.runOnUiThread(new SyncTask(bt, bt.currentGuid, this.firstFlag, currentId,
                            this.secondFlag, this.quitOnSuccess, printParams, 1));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1130", ex);
                } finally {
                    bt.closeDialogWait(v);
                }
                return;
            }
            default: {
                View v = this.view;
                PosSales ps = (PosSales) this.target;
                try {
                    // The printer guid and the auto-print-orders setting come from the PosSales
                    // settings. The false argument is fixed for this path.
                    ps.sendPrintPos(ps.currentGuid, ps.settings.printerGuid, false, this.firstFlag, AppContext.currentUserGuid,
                            this.secondFlag, this.quitOnSuccess,
                            ps.settings.isPrintOrdersAuto, PosSales.newSalesInfo(ps));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1130", ex);
                } finally {
                    ps.closeDialogWait(v);
                }
                return;
            }
        }
    }
}
