/*
 * Runs one of three background operations chosen by type. Type 0 builds a title snapshot for a
 * TransferOperation and posts a SyncTask. Type 1 saves the current TransferOperation record inside
 * a database transaction; on success it posts the same SyncTask and then refreshes or reselects
 * the record. Any other type adds a material by GUID to a POS touch screen. The fields change
 * meaning by type: view is a wait-dialog View for types 0 and 1 but a GUID String otherwise, and
 * notifyUser and forceSave become the add flags there.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class OperationThread extends Thread
{
    public final boolean forceSave;
    public final boolean notifyUser;
    public final Object view;
    public final Object target;
    public final int type;

    /**
     * Always builds a type 0 operation.
     */
    public OperationThread(TransferOperation activity, boolean notifyUser, boolean forceSave,
                    android.view.View progressDialog) {
        this.type = 0;
        this.target = activity;
        this.notifyUser = notifyUser;
        this.forceSave = forceSave;
        this.view = progressDialog;
    }

    /**
     * General form; the argument order is target, view, notifyUser, forceSave, type, which differs
     * from the constructor above.
     */
    public OperationThread(Object t, Object v, boolean nu, boolean fs, int et)
    {
        super();
        this.type = et;
        this.target = t;
        this.view = v;
        this.notifyUser = nu;
        this.forceSave = fs;
    }

    @Override
    public void run()
    {
        switch (this.type) {
            case 0: {
                View vDialogWait = (View)view;
                TransferOperation activity = (TransferOperation)target;
                boolean nu = notifyUser;
                boolean fs = forceSave;
                String uName = AppContext.userName;
                try {
                    AccountSnapshot currentBillSnapshot = TransferOperation.buildTitlePreview(activity);
                    // The snapshot is built on this thread and only the SyncTask runs on the UI
                    // thread; the wait dialog is closed in finally even if building fails.
                    activity.runOnUiThread(new SyncTask(activity, activity.currentGuid, nu, uName, fs, false, currentBillSnapshot, 1));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1130", ex);
                } finally {
                    activity.closeDialogWait(vDialogWait);
                }
                return;
            }
            case 1: {
                TransferOperation activity = (TransferOperation)target;
                View vDialogWait = (View)view;
                boolean booSuccess = false;
                // If the connection and save check fails, the dialog is closed and nothing else
                // runs, so no transaction is opened.
                if (!activity.checkConnectionAndSave(vDialogWait)) {
                    activity.closeDialogWait(vDialogWait);
                    return;
                }
                // Current GUID and index are captured first so reselection has values even if
                // neither branch below updates them.
                String lastGuid = activity.currentGuid;
                int lastIndex = activity.currentIndex;
                if (!AppContext.isConnected(activity)) {
                    activity.closeDialogWait(vDialogWait);
                    activity.showMes(R.string.sync_perform_failed);
                    return;
                }

                try {
                    AppContext.getDatabase().transactionBegin();
                    // An editable record counts as success without saving; otherwise the result of
                    // saveWithCheck(false, false) decides. The transaction is marked successful in
                    // both cases, even when the save returns false.
                    if (activity.canEditRecord()) {
                        lastGuid = activity.currentGuid;
                        lastIndex = activity.currentIndex;
                        booSuccess=true;
                    } else if (activity.saveWithCheck(false, false)) {
                        lastGuid = activity.currentGuid;
                        lastIndex = activity.currentIndex;
                        booSuccess=true;
                    }
                    AppContext.getDatabase().transactionSuccess();
                } catch (Exception ex) {
                    // On an exception, the transaction is rolled back, success is cleared and
                    // connectivity is checked again, with the result not used.
                    ArbGlobal.addError("Acc419",ex);
                    booSuccess=false;
                    AppContext.getDatabase().transactionRollback();
                    AppContext.isConnected(activity);
                } finally {
                    // Only a successful save posts the SyncTask and then either calls refreshUi,
                    // when refreshAfterSave is set, or reselects by the saved index and GUID; the
                    // wait dialog closes on every path.
                    if (booSuccess) {
                        String uName = AppContext.userName;
                        AccountSnapshot currentBillSnapshot = TransferOperation.buildTitlePreview(activity);
                        activity.runOnUiThread(new SyncTask(activity, activity.currentGuid, notifyUser, uName, forceSave, false, currentBillSnapshot, 1));
                        if (AppOptions.refreshAfterSave) {
                            activity.refreshUi();
                        } else activity.selectRecordGuid(lastIndex, lastGuid);
                        activity.notifyStateChanged(true, true);
                    }
                    activity.closeDialogWait(vDialogWait);
                }
                return;
            }
            default: {
                try {
                    // Here view holds the material GUID, notifyUser is passed to
                    // addMaterialByGuid, and forceSave chooses an unconditional add.
                    String gRep = (String)view;
                    boolean upD = notifyUser;
                    boolean upO = forceSave;
                    PosTouchBase pb = ((PosTouchSyncAdapter)target).baseActivity;
                    if (pb!=null) {
                        // With upO the material is always added; otherwise it is added only when
                        // isCodeAccepted returns false. Each add resets selectedIndex2 to -1.
                        if (upO) {
                            pb.addMaterialByGuid(gRep,upD);
                            ((PosTouchSyncAdapter)target).selectedIndex2 = -1;
                        } else {
                            if (!pb.isCodeAccepted(gRep)) {
                                ((PosTouchSyncAdapter)target).baseActivity.addMaterialByGuid(gRep,upD);
                                ((PosTouchSyncAdapter)target).selectedIndex2 = -1;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc254", ex);
                } finally {
                    // The adapter's dialog is cancelled only when server mode is allowed, even
                    // after a failure.
                    if (AppOptions.isServerModeAllowed())
                        ((PosTouchSyncAdapter)target).dialog.cancel();
                }
                return;
            }
        }
    }
}
