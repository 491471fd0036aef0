package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Queues sync and print work for the current record. Every method except sendPrintPos does nothing
 * while currentGuid equals ZERO_GUID.
 */
public abstract class PosSyncActivity extends UserStatusLogger {

    private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Set by the bill and voucher screens before super.startSetting(): what kind of screen this
     * is, which list tools it shows, whether a permanent delete is allowed, and the pattern
     * condition of its list.
     */
    public boolean isBillScreen, isListScreen, isPosScreen;
    public boolean isShowFilter, isShowSort, isShowAdd, isShowEdit, isShowDelete, isShowTools;
    public boolean allowDeleteFinal;
    public String patternFilter = "";

    /**
     * The three dispatch methods differ only in the task type passed to SyncTask (2, 3 or 0); each
     * posts its work to the UI thread.
     */
    public final void dispatchTypeTwo(boolean showUI, String message, boolean refresh, boolean ignoreErrors, AccountSnapshot callback) {
        if (currentGuid.equals(ZERO_GUID)) {
            return;
        }
        runOnUiThread(new SyncTask(this, currentGuid, showUI, message, refresh, ignoreErrors, callback, 2));
    }

    public final void dispatchTypeThree(boolean showUI, String message, boolean refresh, boolean ignoreErrors, AccountSnapshot callback) {
        if (currentGuid.equals(ZERO_GUID)) {
            return;
        }
        runOnUiThread(new SyncTask(this, currentGuid, showUI, message, refresh, ignoreErrors, callback, 3));
    }

    public final void dispatchTypeZero(boolean showUI, String message, boolean refresh, boolean ignoreErrors, AccountSnapshot callback) {
        if (currentGuid.equals(ZERO_GUID)) {
            return;
        }
        runOnUiThread(new SyncTask(this, currentGuid, showUI, message, refresh, ignoreErrors, callback, 0));
    }

    public final void sendPrintOrder(PosTouchBase activity, boolean posAppType, boolean silent, boolean type){
        if (currentGuid.equals(ZERO_GUID)){
            return;
        }
        // The GUID is copied once, so both branches use the same value even if currentGuid changes
        // later.
        final String guidp = currentGuid;
        // In local mode the print order goes straight to the POS server socket. Otherwise it is
        // posted to the UI thread.
        if (AppStorage.isLocalMode()) {
            try {
                AppContext.mainActivity.setPrintOrderSocket(guidp);
            }
            catch (Exception e){
                ArbGlobal.addError("Acc990", e);
            }
        }
        else{
            runOnUiThread(new OrderPrintRunnable(this, guidp, activity, posAppType, silent, type));
        }
    }

    public final void sendPrintPos(String billGUID, String printerName, boolean printOrders, boolean isBatch, String localTerminal, boolean isSync, boolean isMulti, boolean syncPrintPos, AccountSnapshot callback) {
        final String guidp = billGUID;
        boolean orders = printOrders;
        // For app type 2, order printing is turned off unless the app runs a single session.
        if (AppStorage.appType == 2 && !AppOptions.isSingleSession()){
            orders = false;
        }
        try {
            PosBillActivity posBill = AppState.current;
            // With a client SQL connection and isPrintBillServer set, printing goes to the POS server
            // and the local runnable is skipped. If this throws, the error is logged and printing
            // falls back to the local runnable.
            if (AppOptions.isPrintBillServer && AppContext.getDatabase().connection.isClientSQL()) {
                AppContext.mainActivity.setPrintPosSocket(billGUID, localTerminal, (orders && syncPrintPos), AppStorage.isMode2());
                return;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc989", e);
        }
        runOnUiThread(new PosPrintRunnable(this, guidp, printerName, orders, isBatch, localTerminal, isSync, isMulti, syncPrintPos, callback));
    }

}
