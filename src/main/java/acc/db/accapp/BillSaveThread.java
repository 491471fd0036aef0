/*
 * Saves the current bill from a worker thread in one database transaction, then on success starts
 * printing or syncing and reloads the screen. The activity is cast to PosSales in the default mode
 * and to BillEditActivity in mode 0, so the mode must match the activity passed in. Each mode
 * checks the connection and captures the record GUID and index. It saves only when recalcFlag is
 * set and the record is not locked (default mode) or has no pending changes (mode 0). Each mode
 * closes the wait dialog whatever the outcome.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class BillSaveThread extends Thread {

    public final int mode;
    public final boolean recalcFlag;
    public final PosSyncActivity activity;
    public final boolean closeFlag;
    public final boolean finishFlag;
    public final android.view.View view;
    public final boolean printFlag;

    /**
     * The constructor stores its parameters under other names: saveFlag becomes recalcFlag,
     * serializeFlag becomes printFlag, forceFlag becomes closeFlag and historyFlag becomes
     * finishFlag. The last three are passed unchanged to the print or sync step.
     */
    public BillSaveThread(PosSyncActivity posSyncActivity, android.view.View transactionView, boolean saveFlag, boolean serializeFlag, boolean forceFlag, boolean historyFlag, int mode) {
        this.mode = mode;
        this.activity = posSyncActivity;
        this.view = transactionView;
        this.recalcFlag = saveFlag;
        this.printFlag = serializeFlag;
        this.closeFlag = forceFlag;
        this.finishFlag = historyFlag;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                PosSales sales = (PosSales) this.activity;
                android.view.View view = this.view;
                // When the connection check fails, nothing is saved and only the wait dialog is
                // closed.
                if (!sales.checkConnectionAndSave(view)) {
                    sales.closeDialogWait(view);
                } else {
                    // Records whether the bill started out with the fixed zero GUID; a failed save
                    // resets the selection only in that case.
                    boolean equals = sales.currentGuid.equals("00000000-0000-0000-0000-000000000000");
                    // The GUID and index are captured before the transaction, so the print and
                    // reselect steps have values even when no save runs.
                    String guid = sales.currentGuid;
                    int index = sales.currentIndex;

                    boolean committed = false;
                    boolean saveOk = false;

                    try {
                        AppContext.getDatabase().transactionBegin();

                        boolean modified = sales.isLockedRecord();

                        // A locked record or a cleared recalcFlag skips saving but still counts as
                        // success, so the existing record is printed and reselected.
                        if (modified || !this.recalcFlag) {
                            guid = sales.currentGuid;
                            index = sales.currentIndex;
                            saveOk = true;
                            committed = false;
                        } else {
                            if (AppStorage.isRemoteMode()) {
                                // In remote mode holdState is set to 2 before saveWithCheck runs.
                                sales.holdState = 2;
                            }

                            // If saveWithCheck returns false without throwing, saveOk stays false.
                            // The transaction is still marked successful, and this mode shows no
                            // message; it only closes the wait dialog.
                            if (sales.saveWithCheck(false, false)) {

                                // These are re-read after saving, so printing and reselecting use
                                // the values the save left behind.
                                guid = sales.currentGuid;
                                index = sales.currentIndex;

                                committed = true;
                                saveOk = true;
                            }
                        }

                        // saveWithCheck writes the items in the same transaction as the record, so an
                        // exception rolls back both.

                        AppContext.getDatabase().transactionSuccess();

                    } catch (Exception e) {
                        saveOk = false;
                        ArbGlobal.addError("Acc605", e);
                        AppContext.getDatabase().transactionRollback();

                        // The result of this connection check is not used.
                        AppContext.isConnected(sales);

                        if (equals) {
                            sales.resetSelection();
                        }

                        sales.showMesDialog(
                                R.string.recording_faild_msg,
                                e.getMessage() != null ? e.getMessage() : ""
                        );

                    } finally {

                        // The wait dialog is closed before printing and reloading, in every
                        // outcome.
                        sales.closeDialogWait(view);

                        if (saveOk) {
                            CustomerSettings callback = sales.settings;

                            String callbackCode = callback.printerGuid;
                            String currentUserGuid = AppContext.currentUserGuid;
                            boolean waiterFlag = callback.isPrintOrdersAuto;

                            AccountSnapshot params = PosSales.newSalesInfo(sales);

                            // Printing is started directly from this worker thread with the GUID
                            // captured above; the third argument is always false here.
                            sales.sendPrintPos(
                                    guid,
                                    callbackCode,
                                    false,
                                    printFlag,
                                    currentUserGuid,
                                    closeFlag,
                                    finishFlag,
                                    waiterFlag,
                                    params
                            );

                            // Remote mode or the refreshAfterSave option clears the form;
                            // otherwise the saved record is reselected by index and GUID.
                            if (AppStorage.isRemoteMode() || AppOptions.refreshAfterSave) {
                                sales.resetForm();
                            } else {
                                sales.selectRecordGuid(index, guid);
                            }
                        }
                    }
                }
                break;
            case 0:
                // Mode 0 follows the same steps for BillEditActivity. It decides by
                // hasPendingChanges instead, posts a SyncTask to the UI thread and reports a save
                // that fails without an exception.
                BillEditActivity bill = (BillEditActivity) this.activity;
                android.view.View view2 = this.view;
                if (!bill.checkConnectionAndSave(view2)) {
                    bill.closeDialogWait(view2);
                    return;
                }
                boolean equals2 = bill.currentGuid.equals("00000000-0000-0000-0000-000000000000");
                String guid2 = bill.currentGuid;
                int index2 = bill.currentIndex;

                boolean committed2 = false;
                boolean saveOk2 = false;
                // set once the failure message with the error text has been shown
                boolean errorShown = false;

                try {
                    AppContext.getDatabase().transactionBegin();

                    boolean modified2 = bill.hasPendingChanges();

                    // Saving needs both no pending changes and recalcFlag set; otherwise the
                    // current record is treated as saved.
                    if (!modified2 && this.recalcFlag) {

                        if (bill.saveWithCheck(false, false)) {

                            // The GUID and index are refreshed with the values read after
                            // saving.
                            guid2 = bill.currentGuid;
                            index2 = bill.currentIndex;

                            committed2 = true;
                            saveOk2 = true;
                        }
                    } else {
                        // index2 keeps the value captured before the transaction began.
                        guid2 = bill.currentGuid;
                        saveOk2 = true;
                        committed2 = false;
                    }

                    // The bill's items were written by saveWithCheck (insertBill/updateBill ->
                    // saveItems) inside this transaction.

                    AppContext.getDatabase().transactionSuccess();

                } catch (Exception e) {
                    saveOk2 = false;
                    ArbGlobal.addError("Acc419", e);
                    AppContext.getDatabase().transactionRollback();

                    // As in the default mode, the result of this check is not used.
                    AppContext.isConnected(bill);

                    if (equals2) {
                        bill.resetSelection();
                    }

                    bill.showMesDialog(
                            R.string.recording_faild_msg,
                            e.getMessage() != null ? e.getMessage() : ""
                    );
                    // Stops the finally block from showing a second, empty failure message.
                    errorShown = true;

                } finally {

                    if (saveOk2) {
                        String currentUserGuid2 = AppContext.currentUserGuid;

                        AccountSnapshot params2 = BillEditActivity.createAccountSnapshot(bill);

                        // The GUID for the sync task is read again here, after any save, rather
                        // than taken from guid2.
                        String bondGuid = bill.currentGuid;

                        // The SyncTask is posted to the UI thread with the print, close and finish
                        // flags; the trailing argument is the constant 1.
                        bill.runOnUiThread(
                                new SyncTask(
                                        bill,
                                        bondGuid,
                                        this.printFlag,
                                        currentUserGuid2,
                                        this.closeFlag,
                                        this.finishFlag,
                                        params2,
                                        1
                                )
                        );

                        // refreshAfterSave reloads the screen; otherwise restoreState reselects
                        // the captured index and GUID. Either way a background task is started
                        // afterwards.
                        if (AppOptions.refreshAfterSave) {
                            bill.refreshUi();
                        } else {
                            bill.restoreState(index2, guid2);
                        }

                        bill.startBackgroundTask();

                    } else if (!errorShown) {
                        bill.showMesDialog(
                                R.string.recording_faild_msg,
                                ""
                        );
                    }

                    // Unlike the default mode, the wait dialog closes last, after the sync task is
                    // posted and the screen is refreshed.
                    bill.closeDialogWait(view2);
                }
                break;
        }
    }
}
