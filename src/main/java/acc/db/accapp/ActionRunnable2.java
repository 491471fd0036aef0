/*
 * Runs one of several app-wide actions picked by an integer code fixed at construction. Codes 0
 * and 4 clear a shared string, codes 1 to 3 call a main-activity method, and codes 5 and 6 start a
 * BackgroundWorker. Any other code, negative ones included, falls to the default, which clicks the
 * printer and logs any failure.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class ActionRunnable2 implements Runnable {
    public final int code;

    public ActionRunnable2(int code) {
        this.code = code;
    }

    /**
     * The runner argument is never read; this constructor only selects code 6.
     */
    public ActionRunnable2(SqlStartupRunner startupRunner) {
        code = 6;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0 -> AppContext.pendingMessage = "";
            case 1 -> AppContext.mainActivity.reloadTitle();
            case 2 -> AppContext.mainActivity.showProcessorMes();
            case 3 -> AppContext.mainActivity.closeAll();
            case 4 -> {
                IncomingCallReceiver.lastIncomingNumber = "";
            }
            case 5 -> {
                try {
                    BackgroundWorker h = new BackgroundWorker(4);
                    h.start();

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc998", ex);
                }
            }
            case 6 -> {
                BackgroundWorker h = new BackgroundWorker(3);
                h.start();

            }
            default -> {
                try {
                    AppContext.mainActivity.clickPrinter();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc276", ex);
                }
            }
        }
    }


}
