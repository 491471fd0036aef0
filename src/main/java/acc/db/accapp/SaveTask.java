/*
 * Worker thread for the POS touch screen with two jobs, chosen by which constructor is used. Mode
 * 0 sends the current record to printing with a snapshot of the pattern and the customer name.
 * Mode 1 checks the connection and the record lock, saves inside a database transaction, and then
 * runs the after-save step. Both modes close the wait dialog tied to the given view when they end.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class SaveTask extends Thread {
    public final int mode;
    public final PosTouchBase posTouch;
    public final View view;
    public final boolean confirm;
    public final boolean printFlag;
    public final boolean sendFlag;

    /**
     * Argument order is the only difference between the two constructors: confirm first selects
     * mode 0, and view first selects mode 1.
     */
    public SaveTask(PosTouchBase host, boolean confirm, boolean printFlag, boolean sendFlag, View view) {
        super();
        this.mode = 0;
        this.posTouch = host;
        this.confirm = confirm;
        this.printFlag = printFlag;
        this.sendFlag = sendFlag;
        this.view = view;
    }

    public SaveTask(PosTouchBase host, View view, boolean confirm, boolean printFlag, boolean sendFlag) {
        super();
        this.mode = 1;
        this.posTouch = host;
        this.view = view;
        this.confirm = confirm;
        this.printFlag = printFlag;
        this.sendFlag = sendFlag;
    }

    @Override
    public final void run() {
        PosTouchBase host = this.posTouch;
        switch (this.mode) {
            case 0: {
                try {
                    AccountSnapshot options = new AccountSnapshot(0);
                    options.posGuid = host.patternGuid;
                    options.subtitle = host.customerEdit.getName();
                    // sendPrintPos receives the current guid, the settings printer, the user bill
                    // guid and the three flags. A failure is logged as Acc1130, and the wait
                    // dialog still closes.
                    host.sendPrintPos(host.currentGuid, host.settings.printerGuid, false,
                            this.confirm, AppContext.userBillGuid, this.printFlag, this.sendFlag,
                            host.settings.isPrintOrdersAuto, options);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1130", e);
                } finally {
                    host.closeDialogWait(this.view);
                }
                return;
            }
            default: {
                try {
                    // A failed connection check or a locked record ends the job with only the wait
                    // dialog closed, and nothing is saved.
                    if (!host.checkConnectionAndSave(this.view)) {
                        host.closeDialogWait(this.view);
                    } else if (host.isLockedRecord()) {
                        host.closeDialogWait(this.view);
                    } else {
                        // isNew is taken before saving, so the failure branch and saveAndExit both
                        // see the record state from before saveWithCheck ran.
                        boolean isNew = host.currentGuid.equals("00000000-0000-0000-0000-000000000000");
                        AppContext.getDatabase().transactionBegin();
                        boolean saved = false;
                        try {
                            try {
                                // If saveWithCheck returns false, the transaction is still
                                // committed but saved stays false, so the after-save step is
                                // skipped.
                                if (host.saveWithCheck(false, false)) {
                                    host.isSaved = true;
                                    saved = true;
                                }
                                AppContext.getDatabase().transactionSuccess();
                            } catch (Exception e) {
                                // a failed commit must not run the after-save step
                                saved = false;
                                ArbGlobal.addError("Acc468", e);
                                AppContext.getDatabase().transactionRollback();
                                host.closeDialogWait(this.view);
                                // After a failed save of a new record the selection is reset. The
                                // failure message then shows the exception message, or the
                                // exception's toString when it has no message.
                                if (isNew) {
                                    host.resetSelection();
                                }
                                host.showMesDialog(R.string.pos_msg_save_failed, e.getMessage() != null ? e.getMessage() : e.toString());
                            }
                        } finally {
                            // saveAndExit runs after the commit, outside the transaction. Its
                            // errors are logged as Acc272 and do not stop the wait dialog from
                            // closing.
                            if (saved) {
                                try {
                                    PosTouchBase.saveAndExit(host, isNew, this.confirm, this.printFlag, this.sendFlag);
                                } catch (Exception e) {
                                    ArbGlobal.addError("Acc272", e);
                                }
                            }
                            host.closeDialogWait(this.view);
                        }
                    }
                } finally {
                    // isSaving is cleared on every mode-1 path, including the early exits for
                    // connection and lock. Mode 0 never touches it.
                    host.isSaving = false;
                }
                return;
            }
        }
    }
}
