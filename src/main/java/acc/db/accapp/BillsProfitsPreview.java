/*
 * Post-processes a bill profits report grid in place, where cells is indexed by column and then
 * row. setFilter reads its options from the intent extras. For each row it either formats the
 * existing cost and profit columns or computes them, then adds the row to running sums, formats
 * the numeric columns and sets the row label. The sums fill total slots 0 to 8. Slots 0 to 5 are
 * optional, and 6 to 8 are always written.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class BillsProfitsPreview extends ReportPreview {

    /**
     * The price field, price policy index and tax flag are read in setFilter and passed to
     * calculateBillItemsTotal for every row.
     */
    public String priceField;
    public int pricePolicyIndex;
    public boolean isIncludeTax;

    @Override
    public final void setFilter(ReportAdapter grid) {
        try {
            priceField = getExtrasStr("fieldPrice");
            pricePolicyIndex = getExtrasInt("indexPricePolicy");
            isIncludeTax = getExtrasBool("isIncludeTax");
            boolean isShowTotal = getExtrasBool("isShowTotal");
            boolean isShowDisc = getExtrasBool("isShowDisc");
            boolean isShowExtra = getExtrasBool("isShowExtra");
            boolean isShowTax = getExtrasBool("isShowTax");
            boolean isShowFinal = getExtrasBool("isShowFinal");
            boolean isShowTotalNet = getExtrasBool("isShowTotalNet");

            double sumProfit = 0;
            double sumCount = 0;
            double sumTotal = 0;
            double sumDisc = 0;
            double sumExtra = 0;
            double sumFinal = 0;
            double sumTax = 0;
            double sumCost = 0;

            // The row count is taken from column 0, so every column is assumed to have at least
            // that many rows.
            for (int i = 0; i < grid.cells[0].length; i++) {
                // With noConversion set, columns 14 to 16 already hold values and are only
                // formatted.
                if (noConversion) {
                    // Cost and profit columns are already filled; only format them
                    grid.cells[14][i] = priceFormat(grid.cells[14][i]);
                    grid.cells[16][i] = priceFormat(grid.cells[16][i]);
                    grid.cells[15][i] = priceFormat(grid.cells[15][i]);
                } else {
                    // Cost comes from the row's columns 21 and 2, priced by the chosen field and
                    // policy.
                    double cost = AppStorage.calculateBillItemsTotal(grid.cells[21][i], grid.cells[2][i], priceField, pricePolicyIndex, isIncludeTax);
                    double fixTotal = ArbConvert.StrToDouble(grid.cells[12][i]);
                    double total = ArbConvert.StrToDouble(grid.cells[22][i]);
                    double tax = ArbConvert.StrToDouble(grid.cells[8][i]);
                    double extra = ArbConvert.StrToDouble(grid.cells[7][i]);
                    double disc = ArbConvert.StrToDouble(grid.cells[6][i]);
                    // Without tax, the amount in column 22 is taken off a positive column-12 total
                    // by its magnitude. For example, 100 with 15 gives 85, and 100 with -15 also
                    // gives 85.
                    if (!isIncludeTax) {
                        if (fixTotal > 0) {
                            if (total > 0) {
                                fixTotal -= total;
                            }
                        }

                        if (fixTotal > 0) {
                            if (total < 0) {
                                fixTotal += total;
                            }
                        }
                    }

                    double profit;
                    // Discount is subtracted only when tax is included. For example, 100 + 10 tax
                    // + 5 extra - 8 disc - 70 cost = 37.
                    if (isIncludeTax) {
                        profit = ((fixTotal + tax + extra) - (disc) - cost);
                    } else {
                        profit = ((fixTotal + tax + extra) - cost);
                    }

                    double profitPercent = 0;
                    // A zero cost leaves the percent at 0 rather than dividing by zero. For
                    // example, profit 37 on cost 70 gives about 52.86%.
                    if (cost != 0) {
                        profitPercent = 100.0 * profit / cost;
                    }

                    grid.cells[14][i] = priceFormat(cost);
                    grid.cells[16][i] = priceFormat(profitPercent) + "%";
                    grid.cells[15][i] = priceFormat(profit);
                }

                // The sums read columns before they are formatted below. Cost and profit are read
                // back from the text just written to columns 14 and 15.
                double count = ArbConvert.StrToDouble(grid.cells[9][i]);
                double total = ArbConvert.StrToDouble(grid.cells[5][i]);
                double disc = ArbConvert.StrToDouble(grid.cells[6][i]);
                double extra = ArbConvert.StrToDouble(grid.cells[7][i]);
                double tax = ArbConvert.StrToDouble(grid.cells[8][i]);
                double finalTotal = ArbConvert.StrToDouble(grid.cells[12][i]);
                sumCount += count;
                sumTotal += total;
                sumDisc += disc;
                sumExtra += extra;
                sumTax += tax;
                sumFinal += finalTotal;
                sumCost += ArbConvert.StrToDouble(grid.cells[14][i]);
                sumProfit += ArbConvert.StrToDouble(grid.cells[15][i]);

                // Formatting happens after summing, so the sums above parse the unformatted
                // strings.
                grid.cells[9][i] = priceFormat(grid.cells[9][i]);
                grid.cells[4][i] = priceFormat(grid.cells[4][i]);
                grid.cells[5][i] = priceFormat(grid.cells[5][i]);
                grid.cells[6][i] = priceFormat(grid.cells[6][i]);
                grid.cells[7][i] = priceFormat(grid.cells[7][i]);
                grid.cells[8][i] = priceFormat(grid.cells[8][i]);
                grid.cells[10][i] = priceFormat(grid.cells[10][i]);
                grid.cells[11][i] = priceFormat(grid.cells[11][i]);
                grid.cells[12][i] = priceFormat(grid.cells[12][i]);
                grid.setRowLabel(i, grid.cells[21][i]);
            }

            // The overall percent comes from the summed profit and cost, not from averaging the
            // row percents. For example, 30/100 and 10/50 give 40/150, about 26.67%.
            double sumProfitPercent = 0;
            if (sumCost != 0) {
                sumProfitPercent = 100.0 * sumProfit / sumCost;
            }

            if (isShowTotal) {
                setTotalText(0, getLang(R.string.dbp_total) + ": " + priceFormat(sumTotal, true));
            }

            if (isShowDisc) {
                setTotalText(1, getLang(R.string.dbp_discount) + ": " + priceFormat(sumDisc, true));
            }

            if (isShowExtra) {
                setTotalText(2, getLang(R.string.dbp_extra) + ": " + priceFormat(sumExtra, true));
            }

            if (isShowTax) {
                setTotalText(3, getLang(R.string.dbp_tax) + ": " + priceFormat(sumTax, true));
            }

            if (isShowFinal) {
                setTotalText(4, getLang(R.string.dbp_final_total) + ": " + priceFormat(sumCount, true));
            }

            if (isShowTotalNet) {
                setTotalText(5, getLang(R.string.dbp_net) + ": " + priceFormat(sumFinal, true));
            }

            setTotalText(6, getLang(R.string.dbp_cost) + ": " + priceFormat(sumCost, true));
            setTotalText(7, getLang(R.string.dbp_profit) + ": " + priceFormat(sumProfit, true));
            setTotalText(8, getLang(R.string.dbp_profit_ratio) + ": " + priceFormat(sumProfitPercent, true) + "%");
        } catch (Exception e) {
            // An exception is logged and leaves the grid as far as it had been converted, with no
            // further totals set.
            ArbGlobal.addError("Acc025", e);
        }
    }
}
