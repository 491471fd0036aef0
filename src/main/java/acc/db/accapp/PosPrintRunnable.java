package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Local printing of a POS bill (PosSyncActivity.sendPrintPos, when the bill is not handed to the
 * POS server): on the UI thread it starts the POS receipt thread with the chosen printer and the
 * terminal; that thread prints the kitchen orders too when order printing is on.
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
            // the POS receipt thread (PosReceiptPrintThread: the receipt, then the kitchen orders)
            AppState.printManager.startDocumentThread(activity, billGuid, printerName, printOrders, isBatch, localTerminal,
                    SettingsActivity.isPrintRemoteSystem, isSync, isMulti, syncPrintPos, callback);
        } catch (Exception e) {
            ArbGlobal.addError("Acc992", e);
        }
    }
}
