/*
 * Runs the stock-settling loop of a ListMaterials screen on a worker thread. It walks the lines
 * held by the item selector, posts a balance for each through setBalance, and commits or rolls
 * back the whole batch. Once the transaction has begun, the progress dialog is cancelled and a UI
 * update task is posted, whatever the outcome.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Settles every balance line in one transaction. The default mode posts each line's counted
 * (manual) quantity minus its book quantity (10 and 3 give 7); mode 0 posts the counted quantity
 * alone.
 */
public final class ClearMaterialsThread extends Thread {

    public final int mode;
    public final ListMaterials materials;
    public final android.app.ProgressDialog dialog;

    public ClearMaterialsThread(ListMaterials materials, android.app.ProgressDialog progressDialog, int i) {
        this.mode = i;
        this.materials = materials;
        this.dialog = progressDialog;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                android.app.Dialog progressDialog = this.dialog;
                ListMaterials materials = this.materials;
                // If the transaction cannot begin, nothing is posted and neither the dialog nor
                // the UI task is touched.
                if (AppContext.getDatabase().transactionBegin()) {
                    try {
                        try {
                            // The loop runs to itemSelector.count, not the array length, so only
                            // the first count entries are settled; with a count of 0 an empty
                            // transaction is committed.
                            for (int i = 0; i < materials.itemSelector.count; i++) {
                                // Each index is logged before posting, so the log shows which line
                                // was reached when an error occurs.
                                ArbGlobal.addMes("clearAllMaterials:" + Integer.toString(i));
                                BalanceLine match = materials.itemSelector.items[i];
                                // Each line's own unit id and factor are passed along with the
                                // quantity.
                                materials.setBalance(match.manualQty - match.qty, match, match.unitId, match.unitFact);
                            }
                            AppContext.getDatabase().transactionSuccess();
                        } catch (Exception e) {
                            // Rolling back undoes every line already posted in this run.
                            AppContext.getDatabase().transactionRollback();
                            ArbGlobal.addError("Acc1186", e);
                        }
                    } finally {
                        progressDialog.cancel();
                        // Posted even after a rollback; code 15 is passed to UiUpdateTask3 here
                        // and code 12 in mode 0.
                        materials.runOnUiThread(new UiUpdateTask3(this, 15));
                    }
                }
                break;
            case 0:
                android.app.Dialog progressDialog2 = this.dialog;
                ListMaterials materials2 = this.materials;
                if (AppContext.getDatabase().transactionBegin()) {
                    try {
                        try {
                            for (int i2 = 0; i2 < materials2.itemSelector.count; i2++) {
                                ArbGlobal.addMes("clearAllMaterials:" + Integer.toString(i2));
                                BalanceLine match2 = materials2.itemSelector.items[i2];
                                materials2.setBalance(match2.manualQty, match2, match2.unitId, match2.unitFact);
                            }
                            AppContext.getDatabase().transactionSuccess();
                        } catch (Exception e2) {
                            AppContext.getDatabase().transactionRollback();
                            ArbGlobal.addError("Acc1187", e2);
                        }
                    } finally {
                        progressDialog2.cancel();
                        materials2.runOnUiThread(new UiUpdateTask3(this, 12));
                    }
                }
                break;
        }
    }
}
