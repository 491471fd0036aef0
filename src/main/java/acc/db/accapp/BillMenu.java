/*
 * Builds the action menu for a bill screen and carries out the chosen action. show stores the bill
 * before calling the base execute, and startMenu, setSizeTextView and clickMenu all read that
 * field, so show must come first. startMenu adds rows keyed by number, some gated by the three
 * flags and by AppStorage view states. clickMenu maps each key back to a call on the bill or
 * AppContext and logs any exception under one error code.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

public final class BillMenu extends ArbMenu {

    /**
     * Set by show and used by every callback afterwards.
     */
    public Bills bill;
    /**
     * When true, the post row (key 1) is left out.
     */
    public boolean hidePrimaryAction;
    /**
     * When true, the entry row (key 5) is added.
     */
    public boolean showExtraAction;
    /**
     * The cost-price row (key 3) needs both this and the show_cost_prices_materials view state.
     */
    public boolean costPriceVisible;

    public void show(Bills bill, View parent) {
        this.bill = bill;

        super.execute(bill, parent);
    }

    @Override
    public void setSizeTextView(TextView textView) {
        AppContext.applyTextSize(bill, textView);
    }

    @Override
    public void startMenu() {

        menu = AppContext.translate("menu");

        // Rows appear in the order they are added, not in key order; clickMenu dispatches on the
        // key.
        addRow(4, AppContext.translate(R.string.clock));

        if (!hidePrimaryAction)
            addRow(1, AppContext.translate(R.string.post));

        if (showExtraAction)
            addRow(5, AppContext.translate(R.string.entry));

        if (AppStorage.isViewIdState("show_cost_prices_materials") && costPriceVisible)
            addRow(3, AppContext.translate(R.string.btn_show_cost_price));

        // This method has no catch, so currentGuid must not be null here. A bill whose GUID is the
        // all-zero string gets no timeline row.
        if (AppOptions.isSqliteLocal() && AppStorage.isViewIdState("record_usage_status"))
            if (!bill.currentGuid.equals("00000000-0000-0000-0000-000000000000"))
                addRow(6, AppContext.translate(R.string.show_record_timeline));

        addRow(7, AppContext.translate(R.string.remove_empty_rows));

        if (AppContext.isHelpAvailable())
            addRow(10, AppContext.translate(R.string.help));

        addRow(2, AppContext.translate(R.string.cancel));

    }

    @Override
    public void clickMenu(int key) {
        try {
            if (key == 3) {
                // With no rows it shows a message and stops; otherwise the wait dialog is shown
                // before LoadRunnable starts with mode 2.
                if (bill.materialRows.getRowCount() == 0) {
                    bill.showMes(R.string.msg_no_items);
                    return;
                }
                bill.showProgress(null, R.string.msg_please_wait, false);
                new LoadRunnable(bill, 2).start();
            } else if (key == 2)
                bill.finish();
            else if (key == 1)
                bill.postBill(null);
            else if (key == 5)
                bill.generateEntry(null);
            else if (key == 4)
                bill.printBill();
            else if (key == 6)
                AppContext.mainActivity.openStatusRecordReport(bill.currentGuid);
            else if (key == 7) {
                if (bill.materialRows.itemCount == 0) {
                    bill.showMesDialog(R.string.msg_no_items);
                    return;
                }
                // Empty rows are removed and the scan header shown (counts from 0) before command
                // 22 runs on the bill.
                bill.materialRows.removeEmptyRows(bill, true);
                bill.materialRows.setHeaderVisible(bill, true);
                AppContext.openBarcodeScanner(bill, 22);
            } else if (key == 10)
                bill.clickHelpForm();

        } catch (Exception ex) {
            // Any failure in the chosen action is logged here instead of reaching the menu.
            ArbGlobal.addError("Acc1083", ex);
        }
    }

}
