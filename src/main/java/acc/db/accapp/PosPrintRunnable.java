package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Local printing of a POS bill (PosSyncActivity.sendPrintPos, when the bill is not handed to the
 * POS server): on the UI thread it starts the bill's print thread with the chosen printer and the
 * terminal, and, when order printing is on and the screen is a POS bill screen, the kitchen
 * order print of the bill's unprinted items as well.
 */
public final class PosPrintRunnable implements Runnable {
    public final PosSyncActivity activity;
    public final String billGuid;
    public final String printerName;
    public final boolean printOrders;
    public final boolean isBatch;
    public final String localTerminal;
    public final boolean isSync;
    public final boolean isMulti;
    public final boolean syncPrintPos;
    public final AccountSnapshot callback;

    public PosPrintRunnable(PosSyncActivity activity, String billGuid, String printerName, boolean printOrders,
                            boolean isBatch, String localTerminal, boolean isSync, boolean isMulti,
                            boolean syncPrintPos, AccountSnapshot callback) {
        this.activity = activity;
        this.billGuid = billGuid;
        this.printerName = printerName;
        this.printOrders = printOrders;
        this.isBatch = isBatch;
        this.localTerminal = localTerminal;
        this.isSync = isSync;
        this.isMulti = isMulti;
        this.syncPrintPos = syncPrintPos;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            AppState.printManager.startPrintThread(activity, billGuid, printerName, isBatch, localTerminal,
                    isSync, isMulti, printOrders, syncPrintPos, callback);
            if (printOrders && activity instanceof PosBillActivity) {
                AppState.printManager.startOrderPrintThread(activity, billGuid, (PosBillActivity) activity,
                        false, false, true);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc992", e);
        }
    }
}
