package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Detaches or reattaches the order list adapter. task.context must be a PosOrder, or the cast
 * fails and is logged.
 */
public final class OrderRunnable implements Runnable {
    public final BackgroundTask3 task;
    public final int mode;

    public OrderRunnable(BackgroundTask3 task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public void run() {
        // Mode 0 clears the adapter and any other mode sets orderAdapter back.
        switch (mode) {
            case 0:
                try {
                    PosOrder order = (PosOrder) task.context;
                    order.orderList.setAdapter(null);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc270", e);
                }
                break;
            default:
                try {
                    PosOrder order = (PosOrder) task.context;
                    order.orderList.setAdapter(order.orderAdapter);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc270", e);
                }
                break;
        }
    }
}
