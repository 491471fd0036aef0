package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The two UI steps of a bill's barcode auto-save (ActionThread3 mode 1, started by
 * BillBaseActivity.startAutoSave after a scan). Step 0, posted only when the code matched a
 * material, adds that material to the bill; any other step ends the auto-save and gives the focus
 * back to the barcode field for the next scan.
 */
public final class DelayedFocusRunner implements Runnable {
    public final ActionThread3 task;
    public final int step;

    public DelayedFocusRunner(ActionThread3 task, int step) {
        this.task = task;
        this.step = step;
    }

    @Override
    public final void run() {
        BillBaseActivity bill = (BillBaseActivity) task.target;
        try {
            if (step == 0) {
                bill.addItemToBill(false);
                return;
            }
            bill.autoSaveRunning = false;
            bill.barcodeEdit.requestFocus();
        } catch (Exception e) {
            ArbGlobal.addError("Acc497", e);
        }
    }
}
