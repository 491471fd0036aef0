/*
 * Prepares a daily movement report for display by converting currency columns, then walking every
 * row to color it, optionally rebuild column 3 and recompute columns 12 and 17, format the amount
 * and price cells, copy two GUID cells into the row state and add the row to running totals. After
 * the loop the totals are shown as messages in one of two layouts, depending on noConversion.
 * Cells stay strings throughout and are parsed with StrToDouble on each read.
 */
package acc.db.accapp;

import android.graphics.Color;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class DailyMovementPreview extends ReportPreview {


    @Override
    public final void setFilter(ReportAdapter Report) {
        try {
            double viewDifference = 0;
            double viewQuantTotal = 0;
            double viewAmountTotal = 0;
            double viewTotal = 0;
            double viewTotalPrice = 0;
            double viewTotalWithQuantity = 0;
            double viewTotalWithAmount = 0;

            String currencyGUID = getExtrasGUID("CurrencyGUID");
            boolean isEffectPostRepay = getExtrasBool("isEffectPrice");

            // Columns handed to convertColumn together with the chosen currency and columns 4, 25
            // and 26, before any row is read.
            int[] ColList1 = {15, 12, 13, 14, 17};

            convertColumn(Report.cells, currencyGUID, 4, 25, 26, ColList1);
            double qty;
            for (int i = 0; i < Report.cells[1].length; i++) {
                // Rows whose column 2 reads as true get a black background; all other rows get one
                // fixed color.
                if (ArbConvert.StrToBool(Report.cells[2][i], true)) {
                    Report.bgColors[i] = Color.BLACK;
                } else {
                    Report.bgColors[i] = -13026817;
                }

                if (!noConversion) {
                    Report.cells[3][i] += (": " + Report.cells[0][i]);

                    // scale column 12 by the share of column 24 in column 23
                    double totalPriceBase = ArbConvert.StrToDouble(Report.cells[23][i]);
                    // Skipped when column 23 is zero, which also keeps the division below from
                    // dividing by zero. Example: column 23 = 200 and column 24 = 50 give 25
                    // percent, so a column 12 value of 8 becomes 2.
                    if (totalPriceBase != 0 && isEffectPostRepay) {
                        double totalPriceRepay = ArbConvert.StrToDouble(Report.cells[24][i]);

                        double percentage = (totalPriceRepay * 100) / totalPriceBase;
                        qty = ArbConvert.StrToDouble(Report.cells[12][i]);
                        Report.cells[12][i] = Double.toString((qty * percentage) / 100);
                    }

                    // Column 12 is read again so any scaled value is used. Example: column 12 = 2,
                    // column 9 = 10, column 14 = 3 and column 13 = 1 give 22; a positive discount
                    // of 5 in column 15 makes column 17 = 27. Rows with zero in column 12 keep
                    // column 17 as it came.
                    qty = ArbConvert.StrToDouble(Report.cells[12][i]);
                    if (qty != 0) {
                        double priceTotalRepay = ((ArbConvert.StrToDouble(Report.cells[12][i]) * ArbConvert.StrToDouble(Report.cells[9][i])) + ArbConvert.StrToDouble(Report.cells[14][i])) -
                                ArbConvert.StrToDouble(Report.cells[13][i]);

                        double Discount = ArbConvert.StrToDouble(Report.cells[15][i]);
                        if (Discount > 0 && priceTotalRepay > 0) {
                            priceTotalRepay = priceTotalRepay + Discount;
                        }
                        Report.cells[17][i] = priceFormat(priceTotalRepay);
                    }
                }

                // Formatting comes after the price computation because it overwrites the raw
                // cells; the totals below parse the formatted strings back.
                Report.cells[9][i] = AppStorage.formatAmountString(Report.cells[9][i]);
                Report.cells[10][i] = AppStorage.formatAmountString(Report.cells[10][i]);
                Report.cells[11][i] = AppStorage.formatAmountString(Report.cells[11][i]);
                Report.cells[12][i] = priceFormat(Report.cells[12][i]);
                Report.cells[13][i] = priceFormat(Report.cells[13][i]);
                Report.cells[14][i] = priceFormat(Report.cells[14][i]);
                Report.cells[15][i] = priceFormat(Report.cells[15][i]);
                Report.cells[16][i] = priceFormat(Report.cells[16][i]);

                Report.rowStates[i].guid6 = Report.cells[21][i];
                Report.rowStates[i].guid1 = Report.cells[22][i];

                viewTotal += ArbConvert.StrToDouble(Report.cells[9][i]);
                viewQuantTotal += ArbConvert.StrToDouble(Report.cells[10][i]);
                viewAmountTotal += ArbConvert.StrToDouble(Report.cells[11][i]);

                viewTotalPrice += ArbConvert.StrToDouble(Report.cells[17][i]);

                // A row's column 17 joins the quantity total only when column 10 is nonzero, and
                // the amount total only when column 11 is nonzero; a row with both counts in both
                // and cancels out of the difference shown later.
                if (ArbConvert.StrToDouble(Report.cells[10][i]) != 0) {
                    viewTotalWithQuantity += ArbConvert.StrToDouble(Report.cells[17][i]);
                }

                if (ArbConvert.StrToDouble(Report.cells[11][i]) != 0) {
                    viewTotalWithAmount += ArbConvert.StrToDouble(Report.cells[17][i]);
                }
            }

            if (noConversion) {
                showMessageOnUi(0, AppContext.translate(R.string.movenentTotal) + ": " + AppStorage.formatAmount(viewTotal, false));
                showMessageOnUi(3, AppContext.translate(R.string.Total) + ": " + priceFormat(viewTotalPrice));
            } else {
                // Example: a quantity total of 100 and an amount total of 40 show a movement of
                // 60; equal totals show no movement line, though both totals are still shown.
                viewDifference = viewQuantTotal - viewAmountTotal;

                if (viewDifference != 0) {
                    showMessageOnUi(0, AppContext.translate(R.string.movenentTotal) + ": " + AppStorage.formatAmount(viewDifference, false));
                }
                showMessageOnUi(1, AppContext.translate(R.string.costQuantity) + ": " + AppStorage.formatAmount(viewQuantTotal, true));
                showMessageOnUi(2, AppContext.translate(R.string.costReal) + ": " + AppStorage.formatAmount(viewAmountTotal, true));

                viewDifference = viewTotalWithQuantity - viewTotalWithAmount;
                // Unlike the noConversion branch, the price line here also needs showPrices and a
                // nonzero difference.
                if (viewDifference != 0 && showPrices) {
                    showMessageOnUi(3, AppContext.translate(R.string.Total) + ": " + priceFormat(viewDifference));
                }
            }
        } catch (Exception ex){
            // Any exception stops processing at that row, leaves later rows unformatted and shows
            // no totals; it is only logged, not rethrown.
            ArbGlobal.addError("Acc362",ex);
        }
    }
}
