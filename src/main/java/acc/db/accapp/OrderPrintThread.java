package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Runs AppPrintManager.printParts off the UI thread with the arguments captured at construction.
 * Failures are only logged, so the thread just ends.
 */
public final class OrderPrintThread extends Thread {
    public final AppPrintManager handler;
    public final ScreenBaseActivity parent;
    public final String key;
    public final PosBillActivity screen;
    public final boolean saveFlag;
    public final boolean showFlag;
    public final boolean closeFlag;

    public OrderPrintThread(AppPrintManager b1, ScreenBaseActivity k, String s, PosBillActivity e1, boolean save, boolean show, boolean close) {
        super();
        this.handler = b1;
        this.parent = k;
        this.key = s;
        this.screen = e1;
        this.saveFlag = save;
        this.showFlag = show;
        this.closeFlag = close;
    }

    @Override
    public final void run() {
        try {
            AppPrintManager.printParts(handler, parent, key, screen, saveFlag, showFlag, closeFlag);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc470", ex);
        }
    }
}
