/*
 * Saves the current point-of-sale transaction off the UI thread and then hands the outcome back to
 * PosTouchBase. It first waits for any pending print, then checks the connection. The save runs
 * inside one database transaction, which is committed on success and rolled back on any exception.
 * After the connection check, whatever the outcome, closeDialogWait is called on the view passed
 * in.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class SaveTransactionThread extends Thread {

    public final PosTouchBase posTouchBase;
    public final View alwaysView;
    public final boolean isShareable;
    public final boolean isPrint;
    public final boolean isRefresh;
    public final boolean isBeep;
    public final boolean saveAndClose;

    public SaveTransactionThread(
            PosTouchBase posTouchBase,
            View alwaysView, boolean isShareable,
            boolean isPrint, boolean isRefresh,
            boolean isBeep, boolean saveAndClose) {

        this.posTouchBase = posTouchBase;
        this.alwaysView = alwaysView;
        this.isShareable = isShareable;
        this.isPrint = isPrint;
        this.isRefresh = isRefresh;
        this.isBeep = isBeep;
        this.saveAndClose = saveAndClose;

    }

    @Override
    public void run() {

        // wait until a pending print job has finished
        try {

            // Polls printPending every millisecond; an interrupt ends the wait early and is
            // logged, and the save then goes ahead.
            while (posTouchBase.printPending) {
                Thread.sleep(1);
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1155", ex);
        }

        // A failed connection check stops here, before any transaction begins.
        if (!posTouchBase.checkConnectionAndSave(alwaysView)) {
            posTouchBase.closeDialogWait(alwaysView);
            return;
        }

        boolean isSuccess = false;
        boolean isSaved = false;

        // isNew is decided before saving, because a successful save may change currentGuid.
        boolean isNew = posTouchBase.currentGuid.equals("00000000-0000-0000-0000-000000000000");

        String transactionGuid = posTouchBase.currentGuid;
        int transactionIdentity = posTouchBase.currentIndex;
        String message = "";

        try {

            AppContext.getDatabase().transactionBegin();

            isSuccess = posTouchBase.isLockedRecord();

            // A locked record, a suppressed close or a non-shareable call skips saving and counts
            // as success with the current GUID and index; that branch also resets suppressClose.
            if (!isSuccess && !posTouchBase.suppressClose && isShareable) {

                if(SettingsActivity.isSaveDatePrinting){
                    posTouchBase.isEditMode = true;
                }

                try {

                    isSaved = posTouchBase.saveWithCheck(false, false);

                    if (isSaved) {

                        isSuccess = true;

                        transactionGuid = posTouchBase.currentGuid;
                        transactionIdentity = posTouchBase.currentIndex;

                    }

                } finally {
                    // isEditMode is reset even when saveWithCheck throws.
                    posTouchBase.isEditMode = false;
                }

            } else {

                isSuccess = true;

                transactionGuid = posTouchBase.currentGuid;
                transactionIdentity = posTouchBase.currentIndex;
                posTouchBase.suppressClose = false;

            }

            // The save is logged only when one actually happened, not in the skip branch.
            if (isSuccess && isSaved) {
                posTouchBase.logSave(transactionGuid, isPrint);
            }

            AppContext.getDatabase().transactionSuccess();

        } catch (Exception ex) {

            // a failed transaction is always reported with its message
            isSuccess = false;

            ArbGlobal.addError("Acc713", ex);

            AppContext.getDatabase().transactionRollback();

            AppContext.handleSaveError(posTouchBase);

            if (isNew) {
                posTouchBase.resetSelection();
            }

            // The exception text, or an empty string when it has none, is shown in the failure
            // dialog below.
            message = ex.getMessage() == null ? "" : ex.getMessage();

        } finally {

            if (isSuccess) {
                // saveAndContinue receives the GUID and index captured after the save, along with
                // isSaved, which tells it whether a save took place.
                PosTouchBase.saveAndContinue(
                        posTouchBase, isNew,
                        this.isRefresh, isSaved, this.isPrint,
                        transactionGuid, transactionIdentity, this.isBeep, this.saveAndClose);
            } else {
                posTouchBase.showMesDialog(R.string.lbl_try_connection_invoice_not_saved, message);
            }

            posTouchBase.closeDialogWait(alwaysView);

        }

    }

}
