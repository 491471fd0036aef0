/*
 * Prepares users-report rows for display: it sums five numeric columns over every row and rewrites
 * the cells as formatted text. The sums are taken from the raw cell strings before formatting,
 * since the formatted text replaces them in place. The cash box, bank and credit totals are shown
 * in every case; the quantity and gift quantity totals only when nonzero.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class UsersPreview
    extends ReportPreview
{

    @Override
    public final void setFilter(ReportAdapter reportAdapter) {
        int i = 0;
        double d1 = 0.0D;
        double d2 = 0.0D;
        double d3 = 0.0D;
        double d4 = 0.0D;
        double d5 = 0.0D;
        try{
                // The row count comes from column 1; every column indexed below must hold at least
                // that many rows.
                for(; i < reportAdapter.cells[1].length; i++)
                { 
                    // Columns 6, 7 and 8 feed the cash box, bank and credit totals, and 11 and 12
                    // the quantity and gift quantity, matching the row order of
                    // UsersReport.onLoadData; e.g. rows with 10 and 5.5 in column 6 give d1 =
                    // 15.5.
                    d1 = d1 + ArbConvert.StrToDouble(reportAdapter.cells[6][i]);
                    d2 = d2 + ArbConvert.StrToDouble(reportAdapter.cells[7][i]);
                    d3 = d3 + ArbConvert.StrToDouble(reportAdapter.cells[8][i]);
                    d4 = d4 + ArbConvert.StrToDouble(reportAdapter.cells[11][i]);
                    d5 = d5 + ArbConvert.StrToDouble(reportAdapter.cells[12][i]);
                    reportAdapter.cells[3][i] = priceFormat(reportAdapter.cells[3][i]);
                    reportAdapter.cells[4][i] = priceFormat(reportAdapter.cells[4][i]);
                    reportAdapter.cells[5][i] = priceFormat(reportAdapter.cells[5][i]);
                    reportAdapter.cells[6][i] = priceFormat(reportAdapter.cells[6][i]);
                    reportAdapter.cells[7][i] = priceFormat(reportAdapter.cells[7][i]);
                    reportAdapter.cells[8][i] = priceFormat(reportAdapter.cells[8][i]);
                    reportAdapter.cells[9][i] = priceFormat(reportAdapter.cells[9][i]);
                    reportAdapter.cells[10][i] = priceFormat(reportAdapter.cells[10][i]);
                    // Quantity columns use the amount formatter instead of priceFormat.
                    reportAdapter.cells[11][i] = AppStorage.formatAmountString(reportAdapter.cells[11][i]);
                    reportAdapter.cells[12][i] = AppStorage.formatAmountString(reportAdapter.cells[12][i]);
                }
            
                showMessageOnUi(0, AppContext.translate(R.string.rep_cash_box) + ": " + priceFormat(d1, true));
                showMessageOnUi(1, AppContext.translate(R.string.rep_pay_bank) + ": " + priceFormat(d2, true));
                showMessageOnUi(2, AppContext.translate(R.string.rep_pay_credit) + ": " + priceFormat(d3, true));
                // A zero sum skips the line, which covers the case where the query selected a
                // constant 0 for hidden quantity columns.
                if(d4 != 0.0D)
                    showMessageOnUi(3, AppContext.translate(R.string.rep_quantity) + ": " + AppStorage.formatWithQtyDecimals(d4, true));
                if(d5 != 0.0D)
                    showMessageOnUi(4, AppContext.translate(R.string.rep_gift_qty) + ": " + AppStorage.formatWithQtyDecimals(d5, true));
        }catch(Exception exception){
                ArbGlobal.addError("Acc366", exception);
        }
    }
}
