/*
 * Saves the bill of a BillEditActivity off the UI thread inside one database transaction, once
 * checkConnectionAndSave agrees. Both modes try updateBill first and fall back to saveBill, then
 * commit. Any exception rolls back and hands the activity to handleSaveError. In finally, a
 * successful save triggers onBillSaved and refreshControls. The wait dialog is closed on every
 * path, including when the connection check fails.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Worker thread used to save a bill to the database inside a transaction.
 *
 * The variable mode indicates which saving operation should be performed:
 * mode == 0: saves only when no transaction GUID is assigned yet, assigning a new one first
 * mode != 0: sets the force-save flag and saves
 *
 */
public final class TransactionThread extends Thread {
    public final int mode;
    public final BillEditActivity billEditActivity;
    public final View billEditView;

    /**
     * Constructor.
     *
     * @param billEditActivity the bill edit activity (owner)
     * @param billEditView     view passed to the connection check and the wait dialog
     * @param mode   see the class description
     */
    public TransactionThread(BillEditActivity billEditActivity, View billEditView, int mode) {
        super();
        this.mode = mode;
        this.billEditActivity = billEditActivity;
        this.billEditView = billEditView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                BillEditActivity mode = billEditActivity;
                View view = billEditView;

                // When the check fails nothing is written; the else branch only closes the wait
                // dialog.
                if (mode.checkConnectionAndSave(view)) {
                    String billGUID = mode.currentGuid;
                    int PosSessionGuid = mode.currentIndex;
                    boolean billSaved = false;

                    try {
                        AppContext.getDatabase().transactionBegin();

                        // Mode 0 saves only while entryGUID is still the empty GUID, and assigns a
                        // fresh GUID first; a later run finds it set and commits an empty
                        // transaction without saving.
                        if (mode.entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                            mode.entryGUID = ArbSQLGlobal.newGuid();

                            // updateBill is tried first; saveBill runs only when it returns false,
                            // and either returning true marks the bill saved.
                            if (mode.updateBill()) {
                                billSaved = true;
                            } else {
                                if (mode.saveBill(false, false)) {
                                    billSaved = true;
                                }
                            }

                            // GUID and index are reread after saving, so onBillSaved gets the
                            // values as they stand after the save.
                            billGUID = mode.currentGuid;
                            PosSessionGuid = mode.currentIndex;
                        }

                        AppContext.getDatabase().transactionSuccess();

                    } catch (Exception e) {
                        // Clearing billSaved keeps the finally block from reporting a rolled-back
                        // save as done.
                        billSaved = false;

                        ArbGlobal.addError("Acc419", e);

                        AppContext.getDatabase().transactionRollback();

                        AppContext.handleSaveError(mode);

                    } finally {
                        // finally runs after commit or rollback alike, so the wait dialog closes
                        // even when saving throws.
                        if (billSaved) {
                            mode.onBillSaved(PosSessionGuid, billGUID);

                            mode.refreshControls();
                        }

                        mode.closeDialogWait(view);
                    }
                } else {
                    mode.closeDialogWait(view);
                }
            }
            break;

            default: {
                BillEditActivity mode = billEditActivity;
                View view = billEditView;

                if (mode.checkConnectionAndSave(view)) {

                    String billGUID = mode.currentGuid;
                    int PosSessionGuid = mode.currentIndex;
                    boolean billSaved = false;

                    try {
                        AppContext.getDatabase().transactionBegin();

                        // Other modes set forceSave before saving and save whatever entryGUID
                        // holds.
                        mode.forceSave = true;

                        if (mode.updateBill()) {
                            billSaved = true;
                        } else {
                            if (mode.saveBill(false, false)) {
                                billSaved = true;
                            }
                        }

                        billGUID = mode.currentGuid;
                        PosSessionGuid = mode.currentIndex;

                        AppContext.getDatabase().transactionSuccess();

                    } catch (Exception e) {
                        billSaved = false;

                        ArbGlobal.addError("Acc419", e);

                        AppContext.getDatabase().transactionRollback();

                        AppContext.handleSaveError(mode);

                    } finally {
                        if (billSaved) {
                            mode.onBillSaved(PosSessionGuid, billGUID);

                            mode.refreshControls();
                        }

                        mode.closeDialogWait(view);
                    }
                } else {
                    mode.closeDialogWait(view);
                }
                break;
            }
        }
    }
}
