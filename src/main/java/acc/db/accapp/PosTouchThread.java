/*
 * Closes the current bill of a touch POS screen on a worker thread after confirming the session is
 * still connected, then closes the wait dialog. Both modes run identical steps and log the same
 * error code.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosTouchThread extends Thread {

    public final PosTouchBase base;
    public final android.view.View view;
    public final int mode;

    public PosTouchThread(PosTouchBase posTouchBase, android.view.View view, int i) {
        this.mode = i;
        this.base = posTouchBase;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                android.view.View view = this.view;
                PosTouchBase base = this.base;
                try {
                    try {
                        // A lost connection shows the session timeout message instead of closing
                        // the bill.
                        if (!AppContext.isConnected(base)) {
                            base.showMes(R.string.session_timeout_msg);
                        } else {
                            PosTouchBase.closeBill(base, view);
                        }
                    } catch (Exception e) {
                        // Failures from the connection check or from closeBill are only logged; no
                        // message is shown.
                        ArbGlobal.addError("Acc713", e);
                    }
                } finally {
                    // Runs after a closed bill, a timeout message and a logged error alike.
                    base.closeDialogWait(view);
                }
                break;
            case 0:
                android.view.View view2 = this.view;
                PosTouchBase base2 = this.base;
                try {
                    try {
                        if (!AppContext.isConnected(base2)) {
                            base2.showMes(R.string.session_timeout_msg);
                        } else {
                            PosTouchBase.closeBill(base2, view2);
                        }
                    } catch (Exception e2) {
                        ArbGlobal.addError("Acc713", e2);
                    }
                } finally {
                    base2.closeDialogWait(view2);
                }
                break;
        }
    }
}
