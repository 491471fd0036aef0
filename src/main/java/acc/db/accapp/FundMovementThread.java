/*
 * Reloads the movement list of a MovementFund screen on a worker thread from the two stored
 * strings, then closes its wait dialog. Both modes run the same steps and differ only in the error
 * code they log.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class FundMovementThread extends Thread {

    public final int mode;
    public final String firstText;
    public final String secondText;
    public final MovementFund fund;

    public FundMovementThread(MovementFund fund, String str, String str2, int mode) {
        this.mode = mode;
        this.fund = fund;
        this.firstText = str;
        this.secondText = str2;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                MovementFund fund = this.fund;
                try {
                    try {
                        String first = this.firstText;
                        String second = this.secondText;
                        // itemCount is reset to -1 ahead of each reload, and firstText and
                        // secondText are passed through unchanged.
                        fund.itemCount = -1;
                        fund.loadItems(first, second, true);
                    } catch (Exception e) {
                        // A failed load is only logged; no message is shown.
                        ArbGlobal.addError("Acc894", e);
                    }
                } finally {
                    // Because this runs in finally, the wait dialog closes after both a good load
                    // and a logged failure; null is passed as the view.
                    fund.closeDialogWait(null);
                }
                break;
            case 0:
                MovementFund fund2 = this.fund;
                try {
                    try {
                        String first = this.firstText;
                        String second = this.secondText;
                        fund2.itemCount = -1;
                        fund2.loadItems(first, second, true);
                    } catch (Exception e2) {
                        ArbGlobal.addError("Acc888", e2);
                    }
                } finally {
                    fund2.closeDialogWait(null);
                }
                break;
        }
    }
}
