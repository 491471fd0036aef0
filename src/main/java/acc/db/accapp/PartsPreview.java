/*
 * Post-processes the rows of the parts report before display. It rewrites quantity, unit-price and
 * total cells into display format and copies two GUID columns into the row states. It then shows
 * the grand total and the total quantity in the first two message slots.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class PartsPreview extends ReportPreview {
    @Override
    public final void setFilter(ReportAdapter adapter) {
        double sum = 0;
        double qty = 0;

        try {
            // The row count comes from column 1. Column 6 is replaced by total divided by
            // quantity. For example, a total of 30 over a quantity of 4 gives 7.5, and a quantity
            // of 0 gives 0 instead of a division.
            for (int i = 0; i < adapter.cells[1].length; i++) {
                // show the code together with the name
                if (AppOptions.isShowCodeCard)
                    adapter.cells[4][i] = adapter.cells[3][i] + "-" + adapter.cells[4][i];

                double amount = ArbConvert.StrToDouble(adapter.cells[5][i]);
                double total = ArbConvert.StrToDouble(adapter.cells[7][i]);

                if (amount == 0)
                    adapter.cells[6][i] = priceFormat(0);
                else
                    adapter.cells[6][i] = priceFormat(total / amount);

                adapter.cells[5][i] = AppStorage.formatWithQtyDecimals(amount, false);
                adapter.cells[7][i] = priceFormat(total);
                adapter.rowStates[i].guid1 = adapter.cells[11][i];
                adapter.rowStates[i].guid5 = adapter.cells[12][i];

                // The sums re-parse the already formatted strings, so they add the rounded display
                // values rather than the raw numbers.
                sum += ArbConvert.StrToDouble(adapter.cells[7][i]);
                qty += ArbConvert.StrToDouble(adapter.cells[5][i]);
            }

            String messageTxt = AppContext.translate(R.string.th_total) + ": " + priceFormat(sum);
            showMessageOnUi(0, messageTxt);

            messageTxt = AppContext.translate(R.string.th_qty) + ": " + priceFormat(qty);
            // The quantity total goes through priceFormat, not the quantity formatter used for
            // each row.
            showMessageOnUi(1, messageTxt);

        } catch (Exception e) {
            ArbGlobal.addError("Acc366", e);
        }
    }
}
