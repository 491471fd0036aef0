/*
 * Writes an amount into a label on one of several screens, reaching the screen and the label
 * through fields of the object it is given. Kinds 0 and 1 and the default branch each build the
 * text from a caption, ": " and the screen's priceFormat(price, true), then make the label visible
 * and centre it. Kind 2 instead attaches a MapTable's adapter and may set its title. Errors inside
 * each try are logged with ArbGlobal.addError rather than thrown.
 */
package acc.db.accapp;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Shows a price or balance value on a screen label.
 */
public final class PriceLabelUpdater implements Runnable {
    /**
     * kind selects the cast of target: 0 SyncWorker, 1 GuidLookupThread, 2 MapTable, any other
     * value BackgroundTask2. Each cast sits outside its try, so a mismatch is not caught here.
     */
    public final int kind;
    public final Object target;
    public final double price;

    /**
     * The price is stored exactly as given; only kind 2 treats a value of zero differently.
     */
    public PriceLabelUpdater(Object target, double price, int kind) {
        this.kind = kind;
        this.target = target;
        this.price = price;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SyncWorker worker = (SyncWorker) target;
                // The label is the worker's callback, and both the balance caption and the
                // formatting come from BillEditActivity.
                try {
                    ((TextView) worker.callback).setText(((BillEditActivity) worker.first).getLang(R.string.balance)
                            + ": " + ((BillEditActivity) worker.first).priceFormat(price, true));
                    ((TextView) worker.callback).setVisibility(View.VISIBLE);
                    ((TextView) worker.callback).setGravity(Gravity.CENTER);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc856", e);
                }
                break;
            case 1:
                GuidLookupThread lookupThread = (GuidLookupThread) target;
                // Unlike the other label branches, the caption here is the lookup thread's dialog
                // field cast to String, and the formatting comes from BondActivity.
                try {
                    ((TextView) lookupThread.extra).setText(((String) lookupThread.dialog) + ": "
                            + ((BondActivity) lookupThread.target).priceFormat(price, true));
                    ((TextView) lookupThread.extra).setVisibility(View.VISIBLE);
                    ((TextView) lookupThread.extra).setGravity(Gravity.CENTER);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc856", e);
                }
                break;
            case 2:
                MapTable mapTable = (MapTable) target;
                try {
                    // The adapter is set first, so the table list is filled even when the title
                    // update below is skipped.
                    mapTable.tablesList.setAdapter(mapTable.tableAdapter);
                    // The title changes only when both isMode2 and isPartialSync are false. A
                    // nonzero price then shows formatAmount(price, false), and zero shows the
                    // punch text.
                    if (!AppStorage.isMode2() && !AppStorage.isPartialSync()) {
                        if (price != 0) {
                            mapTable.titleView.setText(AppStorage.formatAmount(price, false));
                        } else {
                            mapTable.titleView.setText(AppContext.translate(R.string.punch));
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc464", e);
                }
                break;
            default:
                BackgroundTask2 task = (BackgroundTask2) target;
                // Follows the same pattern as kind 0, but the label is the balanceText of the
                // PosBillActivity held by the task.
                try {
                    ((PosBillActivity) task.target).balanceText.setText(((PosBillActivity) task.target).getLang(R.string.balance)
                            + ": " + ((PosBillActivity) task.target).priceFormat(price, true));
                    ((PosBillActivity) task.target).balanceText.setVisibility(View.VISIBLE);
                    ((PosBillActivity) task.target).balanceText.setGravity(Gravity.CENTER);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc856", e);
                }
                break;
        }
    }
}
