/*
 * Writes sales counts into labels of a POS screen; it is built with two counts and a type and is
 * run later as a Runnable. Type 0 treats the activity as PosSales and shows one count in
 * infoLabel. Any other type treats it as PosTouchBase and fills extraLabel1 and extraLabel2.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class CountUpdater implements Runnable {
    public final PosBillActivity activity;
    /**
     * Count shown for type 0 when showSalesCount is on; for other types, the number of items in
     * the bill.
     */
    public final int b;
    /**
     * All-sales count; for other types it also goes through getNumberDayTitle when numbering
     * restarts daily.
     */
    public final int c;
    public final int type;

    public CountUpdater(PosBillActivity pos, int value1, int value2, int type) {
        this.type = type;
        activity = pos;
        b = value1;
        c = value2;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                try {
                    // showSalesCount picks b over c. While holdState is not NONE only the bare
                    // number is shown; otherwise it is labelled. For example, b = 3 gives the
                    // noOfSales text followed by ": 3".
                    if (AppOptions.showSalesCount) {
                        if (((PosSales) activity).holdState != PosSales.NONE) {
                            ((PosSales) activity).infoLabel.setText(Integer.toString(b));
                        } else {
                            ((PosSales) activity).infoLabel.setText(((PosSales) activity).getLang(R.string.noOfSales) + ": " + Integer.toString(b));
                        }
                    } else {
                        if (((PosSales) activity).holdState != PosSales.NONE) {
                            ((PosSales) activity).infoLabel.setText(Integer.toString(c));
                        } else {
                            ((PosSales) activity).infoLabel.setText(((PosSales) activity).getLang(R.string.noOfAllSales) + ": " + Integer.toString(c));
                        }
                    }
                } catch (Exception err) {
                    ArbGlobal.addError("Acc1219", err);
                }
                break;
            default:
                try {
                    ((PosTouchBase) activity).extraLabel1.setText(((PosTouchBase) activity).getLang(R.string.noOfItemsInBill) + ": " + Integer.toString(b));
                    // With isRestartNumberDay, c also chooses the title through
                    // AppState.getNumberDayTitle(c).
                    if (SettingsActivity.isRestartNumberDay) {
                        ((PosTouchBase) activity).extraLabel2.setText(AppState.getNumberDayTitle(c) + ": " + Integer.toString(c));
                    } else {
                        ((PosTouchBase) activity).extraLabel2.setText(((PosTouchBase) activity).getLang(R.string.noOfAllSales) + ": " + Integer.toString(c));
                    }
                } catch (Exception err2) {
                    ArbGlobal.addError("Acc813", err2);
                }
                break;
        }
    }
}
