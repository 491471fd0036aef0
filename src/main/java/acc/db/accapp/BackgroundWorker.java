package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Waits a moment off the UI thread, then runs ActionRunnable2 with the same code on the main
 * activity (a delayed title reload, message reset, incoming-call reset or close).
 */
public final class BackgroundWorker extends Thread {
    public final int kind;

    public BackgroundWorker(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            ArbGlobal.sleepThread(1000L);
            AppContext.mainActivity.runOnUiThread(new ActionRunnable2(kind));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc752", ex);
        }
    }
}
