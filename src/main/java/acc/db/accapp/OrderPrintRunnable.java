/*
 * Stores an order-print request in final fields and forwards it unchanged to the print manager
 * when run. Any exception is logged under a fixed code and does not leave run().
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Captures its arguments so that AppState.printManager.startOrderPrintThread can run later on whichever thread runs
 * this task.
 */
public final class OrderPrintRunnable implements Runnable {
    public final PosSyncActivity accOp;
    public final String code;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final boolean thirdFlag;
    public final PosBillActivity selected;

    /**
     * The bill screen is the third argument, but the three flags keep their order.
     */
    public OrderPrintRunnable(PosSyncActivity posSyncActivity, String code, PosBillActivity posBillActivity, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        this.accOp = posSyncActivity;
        this.code = code;
        this.selected = posBillActivity;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
    }

    @Override
    public final void run() {
        try {
            // AppState.printManager is read when the task runs, not when it is built.
            AppState.printManager.startOrderPrintThread(this.accOp, this.code, this.selected, this.firstFlag, this.secondFlag, this.thirdFlag);
        } catch (Exception e) {
            ArbGlobal.addError("Acc991", e);
        }
    }
}
