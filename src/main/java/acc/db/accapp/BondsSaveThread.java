/*
 * Background thread for the bonds screen, with two modes chosen by the constructor. Mode 0 only
 * reloads the bond list. Mode 1 validates the input, updates or inserts the record in a database
 * transaction, and reloads the list only after a committed save. Every path ends by closing the
 * wait dialog on the given view, including failures. The two constructors take the same arguments
 * and differ only in their order.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class BondsSaveThread extends Thread {

    /**
     * Fixed by the constructor: 0 for (pos, showWait, reload, notify, view) and 1 for (pos, view,
     * showWait, reload, notify).
     */
    public final int mode;
    public final BondsPos pos;
    public final boolean showWait;
    public final boolean reload;
    public final boolean notify;
    public final View view;


    public BondsSaveThread(BondsPos pos, boolean showWait, boolean reload, boolean notify, View view) {
        mode = 0;
        this.pos = pos;
        this.showWait = showWait;
        this.reload = reload;
        this.notify = notify;
        this.view = view;
    }


    public BondsSaveThread(BondsPos pos, View view, boolean showWait,
                    boolean reload, boolean notify) {
        mode = 1;
        this.pos = pos;
        this.view = view;
        this.showWait = showWait;
        this.reload = reload;
        this.notify = notify;
    }


    @Override
    public final void run() {
        BondsPos f = pos;

        switch (mode) {
            case 0: {
                try {
                    f.loadBonds(showWait, AppContext.currentUserGuid, reload, notify, BondsPos.buildSelectionInfo(f));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1130", e);
                } finally {
                    // In finally, so the wait dialog closes even if loadBonds throws.
                    f.closeDialogWait(view);
                }

                break;
            }

            default: {
                // A failed input check skips the transaction entirely and only closes the dialog.
                if (f.checkInput(view)) {
                    // saved: a new record was inserted; executed: the record was updated or inserted
                    boolean saved = false;
                    boolean executed = false;
                    String g = f.currentGuid;
                    int s = f.currentType;

                    try {
                        AppContext.getDatabase().transactionBegin();

                        // An update is tried first, and an insert only when updateExisting returns
                        // false. If both return false, executed stays false and nothing is
                        // reloaded. The GUID and type are re-read afterwards because the save may
                        // change them.
                        if (f.updateExisting()) {
                            executed = true;
                            g = f.currentGuid;
                            s = f.currentType;
                        } else if (f.insertNew(false, false)) {
                            executed = true;
                            saved = true;
                            g = f.currentGuid;
                            s = f.currentType;
                        }

                        if (saved && executed) {
                                // Runs inside the transaction, so an exception here also rolls
                                // back the insert.
                                f.afterInsert(g);
                        }

                        AppContext.getDatabase().transactionSuccess();

                    } catch (Exception e) {
                        ArbGlobal.addError("Acc686", e);
                        executed = false;
                        AppContext.getDatabase().transactionRollback();
                        AppContext.handleSaveError(f);

                    } finally {

                        // executed is cleared when the transaction is rolled back, so only a
                        // committed save reaches this reload.
                        if (executed) {
                            f.loadBonds(showWait, AppContext.currentUserGuid, reload, notify, BondsPos.buildSelectionInfo(f));

                            if (AppOptions.resetBondsAfterSave) {
                                f.clearForm();
                            } else {
                                // Reloads using the type and GUID captured right after the save.
                                f.reloadRecord(s, g);
                            }

                            f.completeOperation();
                        }

                        f.closeDialogWait(view);
                    }

                } else {
                    f.closeDialogWait(view);
                }

                break;
            }
        }
    }
}
