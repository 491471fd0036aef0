/*
 * Turns the raw materials-profit grid into the displayed report: it reads options from the
 * launching extras, optionally drops records, recomputes balance, unit cost, average price, profit
 * and profit ratio per record, colours each row and shows three totals. setFilter drives
 * everything and calls loadBalance first, because getFixedBalance reads the fixedBalances array
 * that loadBalance fills. The grid is indexed cells[field][record], so the loops named columnIndex
 * walk records and those named rowIndex walk fields. Positions such as 4, 5, 6, 8, 12, 13, 15 and
 * 18 follow the column order of the query MaterialsProfitsReport builds when prices are disabled.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class MaterialsProfitsPreview extends ReportPreview
{

    /**
     * True when the report chose the "PriceNull" price entry; then the price field is replaced by
     * the cost from MaterialQueries.getCostByMethod.
     */
    public boolean isCost = true;
    public int costIndex = 1;

    public String startDate = "";
    public String endDate = "";

    public boolean includeTax = false;
    public boolean emptyMaterials = true;

    /**
     * Scratch copy used only while dropping records; sized like the full grid, so unused slots
     * stay null and are discarded.
     */
    public String[][] strFiltered;
    /**
     * Column-major copy of the secondary query, so [0] holds MaterialGUID values and [1] the Qty
     * values; stays null when there is no secondary query or it fails.
     */
    public String[][] fixedBalances = null;

    @Override
    public final void setFilter(ReportAdapter reportData)
    {
        try
        {
            isCost = getExtrasBool("isCost");
            costIndex = getExtrasInt("indexCost");

            startDate = getExtrasStr("StartDate");
            endDate = getExtrasStr("EndDate");

            includeTax = getExtrasBool("isIncludeTax");
            emptyMaterials = getExtrasBool("isEmptyMaterials");

            if (isCost)
                ArbGlobal.addMes("indexCost: " + Integer.toString(costIndex));
            // Must run before the record loop, since balanceTotal adds getFixedBalance for each
            // material.
            loadBalance();

            // Drop the rows whose balance is zero
            if (!emptyMaterials && !noConversion)
            {
                strFiltered = new String[reportData.cells.length][reportData.cells[1].length];
                
                // Holds the index of the last kept record, so -1 means none yet; with Balance
                // values 3, 0, 0, 2, 0 it ends at 1 and two records survive.
                int columnCount = -1;
                for (int columnIndex = 0; columnIndex < reportData.cells[1].length; columnIndex++)
                {
                    // Field 4 is Balance; records whose value parses to zero are skipped.
                    if (ArbConvert.StrToDouble(reportData.cells[4][columnIndex]) != 0) {
                        columnCount++;
                        for (int rowIndex = 0; rowIndex < reportData.cells.length; rowIndex++)
                            strFiltered[rowIndex][columnCount] = reportData.cells[rowIndex][columnIndex];
                    }
                }

                // The row count is reset before the grid is replaced so both describe the same
                // number of records.
                reportData.initRows(columnCount + 1);
                
                reportData.cells = new String[strFiltered.length][columnCount + 1];
                
                for (int columnIndex = 0; columnIndex < reportData.cells[1].length; columnIndex++)
                    for (int rowIndex = 0; rowIndex < reportData.cells.length; rowIndex++)
                        reportData.cells[rowIndex][columnIndex] = strFiltered[rowIndex][columnIndex];
            }

            double sellTotal = 0;
            double costTotal = 0;
            double sumProfits = 0;

            double costValue;
            double costItem;
            double profitAmount;
            double profitRatio;

            for (int columnIndex = 0; columnIndex < reportData.cells[1].length; columnIndex++) 
            {
                // In this branch the values arrive already computed, so only the totals, the ratio
                // text, the row name and the colour are set.
                if (noConversion) 
                {
                    sellTotal += ArbConvert.StrToDouble(reportData.cells[5][columnIndex]);
                    costTotal += ArbConvert.StrToDouble(reportData.cells[6][columnIndex]);
                    sumProfits += ArbConvert.StrToDouble(reportData.cells[9][columnIndex]);

                    profitAmount = ArbConvert.StrToDouble(reportData.cells[9][columnIndex]);
                    profitRatio = ArbConvert.StrToDouble(reportData.cells[10][columnIndex]);

                    if (profitRatio != 0) 
                    {
                        // A zero ratio is shown as an empty cell rather than "0%".
                        reportData.cells[10][columnIndex] = priceFormat(profitRatio, true) + "%";
                    } 
                    else 
                    {
                        reportData.cells[10][columnIndex] = "";
                    }

                    // Field 12 is MaterialGUID, so each row is named by its material.
                    reportData.setRowName(columnIndex, reportData.cells[12][columnIndex]);

                    //Set RowColor;
                    if (profitAmount == 0) 
                    {
                        // A zero profit gets its own colour, a positive one opaque black and a
                        // negative one opaque red, read as ARGB.
                        reportData.bgColors[columnIndex] = 0xFF009640;
                    } 
                    else if (profitAmount > 0) 
                    {
                        reportData.bgColors[columnIndex] = 0xFF000000;
                    } 
                    else 
                    {
                        reportData.bgColors[columnIndex] = 0xFFFF0000;
                    }
                } 
                else 
                {
                    double unitPrice;
                    double totalPrice;
                    double qtyBalance;
                    double qty;
                    double balanceTotal;
                    double itemSell;
                    double itemCost;

                    // Field 5 is PurchasesQty, 6 SalesQty and 15 MaterialPrice; the variable names
                    // do not follow these fields.
                    itemSell = ArbConvert.StrToDouble(reportData.cells[5][columnIndex]);
                    itemCost = ArbConvert.StrToDouble(reportData.cells[6][columnIndex]);
                    qtyBalance = ArbConvert.StrToDouble(reportData.cells[15][columnIndex]);

                    ArbGlobal.addMes("PreviousBalance: " + Double.toString(getFixedBalance(reportData.cells[12][columnIndex])));
                    // Purchases minus sales for the period plus the quantity moved before the
                    // period, or plus 0 when the material has no earlier row.
                    balanceTotal = (itemSell - itemCost) + getFixedBalance(reportData.cells[12][columnIndex]);
                    
                    if (isCost) 
                    {
                        // The chosen cost method replaces MaterialPrice and is then scaled by
                        // field 13, UnitFact, so it matches the unit the quantities are shown in.
                        qtyBalance = MaterialQueries.getCostByMethod(reportData.cells[12][columnIndex], costIndex, includeTax, false, startDate, endDate);
                        qtyBalance = qtyBalance * ArbConvert.StrToDouble(reportData.cells[13][columnIndex]);                               
                    }

                    // Field 8 is SalesCost and field 18 is VAT; VAT is added to SalesCost only
                    // when tax is included and VAT is positive, or when tax is excluded and VAT is
                    // negative, and only if SalesCost is positive.
                    qty = ArbConvert.StrToDouble(reportData.cells[8][columnIndex]);
                    costValue = ArbConvert.StrToDouble(reportData.cells[18][columnIndex]);

                    if (includeTax && qty > 0 && costValue > 0) 
                    {
                        qty = qty + costValue;
                    }

                    if (!includeTax && qty > 0 && costValue < 0) 
                    {
                        qty = qty + costValue;
                    }

                    if (itemCost != 0) 
                    {
                        // Average selling price per unit; with SalesQty 4 and SalesCost 100 it is
                        // 25, and with SalesQty 0 it falls back to 0.
                        unitPrice = qty / itemCost;
                    } 
                    else 
                    {
                        unitPrice = 0;
                    }

                    totalPrice = unitPrice * itemCost;

                    // Profit is SalesCost minus price times SalesQty: with price 20, 100 - 20 * 4
                    // = 20; costItem is then reset to the unit price shown in field 7.
                    costItem = qtyBalance * itemCost;
                    costValue = totalPrice - costItem;
                    costItem = qtyBalance;

                    if (costItem != 0) 
                    {
                        // With unit price 25 against price 20 this gives (25 - 20) * 100 / 20 =
                        // 25%; a zero price gives 100 and a zero SalesQty forces 0.
                        profitRatio = (unitPrice - costItem) * 100 / costItem;
                    } 
                    else 
                    {
                        profitRatio = 100;
                    }

                    if (itemCost == 0) 
                    {
                        profitRatio = 0;
                    }

                    //Set RowColor;
                    if (costValue == 0) 
                    {
                        reportData.bgColors[columnIndex] = 0xFF009640;
                    } 
                    else if (costValue > 0) 
                    {
                        reportData.bgColors[columnIndex] = 0xFF000000;
                    } 
                    else 
                    {
                        reportData.bgColors[columnIndex] = 0xFFFF0000;
                    }

                    // Fields 4, 7, 8 and 9 are overwritten with balance, unit price, average price
                    // and profit, so the shown cells no longer hold the query's values.
                    reportData.cells[5][columnIndex] = AppStorage.formatWithQtyDecimals(itemSell, false);
                    reportData.cells[6][columnIndex] = AppStorage.formatWithQtyDecimals(itemCost, false);
                    reportData.cells[4][columnIndex] = priceFormat(balanceTotal);
                    reportData.cells[7][columnIndex] = priceFormat(costItem);
                    reportData.cells[8][columnIndex] = priceFormat(unitPrice);
                    reportData.cells[9][columnIndex] = priceFormat(costValue);

                    if (profitRatio != 0) 
                    {
                        reportData.cells[10][columnIndex] = priceFormat(profitRatio, true) + "%";
                    } 
                    else 
                    {
                        reportData.cells[10][columnIndex] = "";
                    }

                    reportData.setRowName(columnIndex, reportData.cells[12][columnIndex]);

                    sellTotal += itemSell;
                    costTotal += itemCost;
                    sumProfits += costValue;
                }
            }
            
            // Slot 0 shows total profit, slot 1 the PurchasesQty sum and slot 2 the SalesQty sum.
            showMessageOnUi(0, AppContext.translate(R.string.profit) + ": " + priceFormat(sumProfits, true));
            showMessageOnUi(1, AppContext.translate(R.string.purchasesQty) + ": " + priceFormat(sellTotal, true));
            showMessageOnUi(2, AppContext.translate(R.string.salesQty) + ": " + priceFormat(costTotal, true));
        }
        catch (Exception e) { ArbGlobal.addError("Acc1024", e); }
    }

    /**
     * Linear search of the MaterialGUID column; the first matching row's Qty is returned, so when
     * a material has rows for several stores only the first one counts.
     */
    public final double getFixedBalance(String matGuid) 
    {
        if (fixedBalances != null) 
        {
            try 
            {
                for (int columnIndex = 0; columnIndex < fixedBalances[0].length; columnIndex++) 
                {
                    if (fixedBalances[0][columnIndex].equals(matGuid)) 
                    {
                        return ArbConvert.StrToDouble(fixedBalances[1][columnIndex]);
                    }
                }
            } 
            catch (Exception e) { ArbGlobal.addError("Acc519", e); }
        }

        // Reached when nothing was loaded, no row matches or the lookup throws.
        return 0;
    }

    /**
     * Reads the whole secondary query into fixedBalances, keyed by column name, and closes the
     * cursor in every case.
     */
    public final void loadBalance() 
    {
        // With no secondary query fixedBalances keeps its value, so every getFixedBalance lookup
        // returns 0 when it is still null.
        if (sqlSecondary.equals("")) 
        {
            return;
        }

        ArbDbCursor cursor = null;

        try 
        {
            cursor = AppContext.getDatabase().rawQuery(sqlSecondary);

            int cols = cursor.getColumnCount();
            String[] colName = new String[cols];

            for (int columnIndex = 0; columnIndex < cols; columnIndex++) 
            {
                colName[columnIndex] = cursor.getColumnName(columnIndex);
            }

            // Sized from getCountRow before reading, so the row loop relies on that count matching
            // the rows the cursor returns.
            fixedBalances = new String[cols][cursor.getCountRow()];
            int rowIndex = -1;

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) 
            {
                rowIndex++;
                for (int columnIndex = 0; columnIndex < cols; columnIndex++) 
                {
                    fixedBalances[columnIndex][rowIndex] = cursor.getStr(colName[columnIndex]);
                }
                cursor.moveToNext();
            }
        } 
        catch (Exception e) { ArbGlobal.addError("Acc023", e);
        } 
        finally 
        {
            // Closing is guarded separately so a close failure is logged without hiding an earlier
            // error.
            try
            {
                if (cursor != null)
                    cursor.close();
            }
            catch (Exception e) { ArbGlobal.addError("Acc023", e); }
        }
    }
}
