/*
 * Turns raw article-movement rows into a grouped report. buildRows groups rows by the pair of
 * columns 18 and 20, inserts a coloured header and an optional opening-balance row for each group,
 * adjusts prices, and keeps a running balance with a weighted average price. formatRows only
 * formats rows that already hold computed values. setFilter chooses between the two by
 * noConversion. Both write into the adapter's cells, colours and per-row GuidState, and buildRows
 * swaps cells for a trimmed copy and rebuilds rowCount and the colour arrays to match.
 */
package acc.db.accapp;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class ArticleMovementPreview extends ReportPreview
{


    /**
     * Overwritten from the isEffectPrice extra at the start of buildRows; when set, prices in
     * columns 10 and 12 are scaled by the ratio of column 22 to column 21.
     */
    public boolean effectPriceEnabled = false;
    /**
     * Overwritten from the isPreviousBalance extra in buildRows; it gates both loading
     * previousBalanceRows and inserting opening rows.
     */
    public boolean previousBalanceEnabled = true;
    /**
     * Result of sqlSecondary stored column-major as [column][row]; the lookup uses columns 0 and 4
     * as group keys, 1 and 3 for the balance and 2 for the rate.
     */
    public String[][] previousBalanceRows;

    @Override
    public final void setFilter(ReportAdapter rowData)
    {
        try {
            // noConversion means the rows already carry computed values, so only display
            // formatting runs. Any exception from either path, such as an index past the fixed row
            // capacity, is logged under Acc364 instead of being thrown.
            if (noConversion)
                formatRows(rowData);

            else
                buildRows(rowData);
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc364",ex);
        }

    }
    /**
     * Set by the last matched previous-balance row and read only when the current group found a
     * match, so a value left over from an earlier group is never shown.
     */
    public double openingBalance = 0;
    public double openingRate = 0;
    /**
     * Consumes the adapter's raw column-major cells and replaces them with header, opening and
     * detail rows; sqlSecondary must be set before this runs when previous balances are enabled.
     */
    public final void buildRows(final ReportAdapter rowData)
    {

        String currencyGuid=getExtrasGUID("CurrencyGUID");
        effectPriceEnabled = getExtrasBool("isEffectPrice");
        previousBalanceEnabled = getExtrasBool("isPreviousBalance");

        //loading opening Balance
        if (previousBalanceEnabled) {
            {
                ArbDbCursor cr = null;
                try {
                    try {

                        cr = AppContext.getDatabase().rawQuery(sqlSecondary);
                        cr.moveToFirst();
                        int colCount = cr.getColumnCount();
                        // Each column name is looked up once so every row is read by name; j
                        // starts at -1 so the first write lands at index 0.
                        String names[] = new String[colCount];
                        for (int i = 0; i < colCount; i++) {
                            names[i] = cr.getColumnName(i);
                        }
                        previousBalanceRows = new String[colCount][cr.getCountRow()];
                        int j = -1;
                        while (cr.isAfterLast() == false) {
                            j++;
                            for (int i = 0; i < colCount; i++) {
                                previousBalanceRows[i][j] = cr.getStr(names[i]);
                            }

                            cr.moveToNext();
                        }

                    } finally {
                        if (cr != null)
                            cr.close();
                    }
                } catch (Exception ex) {
                    // A failed load leaves previousBalanceRows null or partly filled; when it is
                    // null, no opening rows are inserted.
                    ArbGlobal.addError("Acc023", ex);
                }

            }
        }
        //---------------------------------------

        String s = "", s1 = "";
        int r = -1;
        // Output buffers hold at most 100000 rows, headers and opening rows included; writing past
        // that throws and ends the whole build through setFilter's catch.
        String[][] strCells = new String[rowData.cells.length][100000];
        final int MAXCOLOR = 100000; // count colors critical
        int[] colorsBgs = new int[MAXCOLOR];
        int[] colorsFgs = new int[MAXCOLOR];
        String[] dummyArr = new String[MAXCOLOR];
        String[] dummyArr2 = new String[MAXCOLOR];
        for (int i = 0; i < MAXCOLOR; i++) {
            colorsBgs[i] = Color.WHITE;
            colorsFgs[i] = 0xFFFFFFFE;
            dummyArr[i] = "00000000-0000-0000-0000-000000000000";
            dummyArr2[i] = "00000000-0000-0000-0000-000000000000";
        }

        //03 Reset strcell values------------------------------
        for (int i = 0; i < strCells[1].length; i++) {
            for (int j = 0; j < strCells.length; j++) {
                strCells[j][i] = "";
            }
        }

        // Called before the loop, so the price arithmetic reads whatever convertColumn leaves in
        // columns 23, 10 and 12 for this currency.
        int[] sourceCol = new int[]{23, 10, 12, };
        convertColumn(rowData.cells, currencyGuid,
                2, 27, 28, sourceCol);

        double sumAmounts = 0;
        double avgPrice = 0;
        double transCount = 0;
        double transPrice = 0;
        double OutAmount =0;
        boolean enabledPrice=true;
        for (int i = 0; i < rowData.cells[1].length; i++) {
            transCount = ArbConvert.StrToDouble(rowData.cells[23][i]);
            transPrice = ArbConvert.StrToDouble(rowData.cells[10][i]);
            OutAmount = ArbConvert.StrToDouble(rowData.cells[12][i]);
            double inSale = ArbConvert.StrToDouble(rowData.cells[9][i]);
            double fixPrice = ArbConvert.StrToDouble(rowData.cells[11][i]);
            enabledPrice=ArbConvert.StrToBool(rowData.cells[24][i]);

            // Adds column 23 divided by the incoming amount to the unit price, but only when all
            // three values are usable; price 10, column 23 value 6 and inSale 3 give 12.
            if (transPrice > 0 && transCount > 0 && inSale != 0) {
                rowData.cells[10][i] = Double.toString(transPrice + (transCount / inSale));
            }
            // Same spreading for column 12 against the outgoing amount in column 11: 8 plus 6/2
            // gives 11.
            if (OutAmount > 0 && transCount > 0 && fixPrice != 0) {
                OutAmount = OutAmount + (transCount / fixPrice);
                rowData.cells[12][i] = Double.toString(OutAmount);
            }

            double buyPrice=ArbConvert.StrToDouble(rowData.cells[21][i]);
            if (buyPrice!=0 && effectPriceEnabled)
            {
                // transRatio is column 22 as a percentage of column 21; buy 50 and column 22 value
                // 40 give 80, so a price of 12 becomes 9.6. A zero buy price skips this to avoid
                // dividing by zero.
                double transRatio=(ArbConvert.StrToDouble(rowData.cells[22][i])*100/buyPrice);
                double adjustedPrice = ArbConvert.StrToDouble(rowData.cells[10][i]);
                if (adjustedPrice!=0)
                    rowData.cells[10][i]=Double.toString(adjustedPrice*transRatio/100);

                OutAmount = ArbConvert.StrToDouble(rowData.cells[12][i]);
                if (OutAmount!=0)
                    rowData.cells[12][i]=Double.toString(OutAmount*transRatio/100);

            }

            // A new group starts whenever column 18 or column 20 differs from the previous row, so
            // each group appears only once when the input is sorted by that pair.
            if (!s1.equals(rowData.cells[18][i]) || !s.equals(rowData.cells[20][i])) {
                s1 = rowData.cells[18][i];
                s = rowData.cells[20][i];
                r++;
                //05 set movement header----------------------
                strCells[1][r] = rowData.cells[1][i];
                // Headers end up with a blue background and pale green text, and the header's
                // guid1 carries the column 18 key.
                colorsBgs[r] = Color.rgb(255, 0, 0);
                colorsFgs[r] = Color.rgb(0xF0, 0xFF, 0xFF);
                colorsBgs[r] = Color.rgb(0x2B, 0x36, 0xE3);
                colorsFgs[r] = Color.rgb(0xC5, 0xF4, 0xC5);
                dummyArr[r] = rowData.cells[18][i];
                s1 = rowData.cells[18][i];
                s = rowData.cells[20][i];
                // each movement group starts from zero
                sumAmounts = 0;
                avgPrice = 0;
                //----------Opening Balance
                boolean b = false;

                if (previousBalanceEnabled) {
                    if (previousBalanceRows != null) {
                        for (int k = 0; k < previousBalanceRows[0].length; k++) {
                            try {

                                // Matches both group keys. The opening balance is column 1 minus
                                // column 3 and the rate is column 2 over column 1, so 20, 5 and
                                // 100 give balance 15 and rate 5; a zero column 1 forces rate 0.
                                if (previousBalanceRows[0][k].equals(s1)) {
                                    if (previousBalanceRows[4][k].equals(s)) {
                                        openingBalance = ArbConvert.StrToDouble(previousBalanceRows[1][k])
                                                - ArbConvert.StrToDouble(previousBalanceRows[3][k]);
                                        if (ArbConvert.StrToDouble(previousBalanceRows[1][k]) == 0)
                                            openingRate = 0;
                                        else
                                            openingRate =
                                                    ArbConvert.StrToDouble(previousBalanceRows[2][k])
                                                            /
                                                            ArbConvert.StrToDouble(previousBalanceRows[1][k]);

                                        b = true;
                                        break;
                                    }
                                }
                            } catch (Exception ex) {
                                // An error such as a null key cell stops the search for this group
                                // and leaves b false.
                                ArbGlobal.addError("Acc519", ex);
                                break;
                            }
                        }
                    }
                }
                // The opening row seeds the running balance and the average price, so the group's
                // first detail row blends with it instead of starting from zero.
                if (b) {
                    //dummy row-----------------------
                    r++;
                    strCells[1][r] = AppContext.translate(R.string.lblOpening);
                    strCells[13][r] = Double.toString(openingBalance);
                    strCells[14][r] = Double.toString(openingRate);
                    colorsBgs[r] = Color.rgb(0x00, 0x96, 0x40);
                    sumAmounts = openingBalance + sumAmounts;
                    avgPrice = openingRate;
                }
            }

            // Each input row becomes one detail row that copies every column except 1, so the
            // article text appears only on the header.
            r++;
            for (int j = 0; j < strCells.length; j++) {
                if (1 != j)
                    strCells[j][r] = rowData.cells[j][i];
            }
            //fill amount
            if (ArbConvert.StrToBool(rowData.cells[5][i], true)) {
                colorsBgs[r] = Color.rgb(0, 0, 0);
                //in sale not equal zero
                double tempDivisor = sumAmounts + inSale;
                double rowPrice = ArbConvert.StrToDouble(rowData.cells[10][i]);
                // Weighted average of the stock held and the incoming amount: holding 10 at 5 and
                // receiving 5 at 8 gives (40 + 50) / 15 = 6. A negative balance resets the average
                // to the row's price; disabled pricing in column 24 or a zero inSale keeps the
                // previous average.
                if ((inSale != 0) && enabledPrice && tempDivisor != 0 && sumAmounts >= 0)
                    avgPrice = ((rowPrice * inSale) + (avgPrice * sumAmounts)) / tempDivisor;
                else if (sumAmounts < 0)
                    avgPrice = rowPrice;
            }
            else {
                colorsBgs[r] = Color.rgb(0x39, 0x39, 0xFF);

            }

            strCells[14][r] = Double.toString(avgPrice);
            // The balance moves by inSale minus fixPrice after the average is stored, so column 14
            // shows the price used for this row and column 13 shows the balance after it.
            sumAmounts = sumAmounts + inSale - fixPrice;
            strCells[13][r] = Double.toString(sumAmounts);
            if (strCells[13][r].equals("")) strCells[13][r] = "0";
        }
        //08 Define strcells size----------------------------
        String[][] strNewCells = new String[strCells.length][r + 1];
        for (int i = 0; i < strNewCells[1].length; i++) {
            for (int j = 0; j < strNewCells.length; j++) {
                strNewCells[j][i] = strCells[j][i];
            }
        }
        //03 define new rowData size------------------
        rowData.cells = strNewCells;


        //02 replace code for items------------------------------------
        for (int i = 0; i < rowData.cells[1].length; i++) {
            // Indices here are output rows, so header and opening rows keep the all-zero GUID
            // default in guid6.
            if (!rowData.cells[6][i].equals("")) {
                rowData.cells[6][i] = rowData.cells[6][i] + ": " + rowData.cells[3][i];
                dummyArr2[i] = rowData.cells[19][i];

            }
            //05 fill blank at zero values--------------
            for (int j = 9; j <= 12; j++) {
                if (rowData.cells[j][i].equals("0"))
                    rowData.cells[j][i] = "";
            }
            //08 attach separator to input values------------
            rowData.cells[9][i] = AppStorage.formatAmountString(rowData.cells[9][i]);
            rowData.cells[10][i] = priceFormat(rowData.cells[10][i]);
            rowData.cells[11][i] = AppStorage.formatAmountString(rowData.cells[11][i]);
            rowData.cells[12][i] = priceFormat(rowData.cells[12][i]);
            rowData.cells[13][i] = AppStorage.formatAmountString(rowData.cells[13][i]);
            rowData.cells[14][i] = priceFormat(rowData.cells[14][i]);
            // A negative balance turns the row background red; the check parses the already
            // formatted text.
            if (ArbConvert.StrToDouble(rowData.cells[13][i]) < 0) {
                colorsBgs[i] = Color.RED;
            }
        }

        // Colours and GuidStates are copied only for the trimmed row count, replacing whatever the
        // adapter held before.
        rowData.rowCount = rowData.cells[1].length;
        rowData.bgColors = new int[rowData.rowCount];
        rowData.fgColors = new int[rowData.rowCount];
        rowData.rowStates = new GuidState[rowData.rowCount];
        for (int i = 0; i < rowData.rowCount; i++) {
            rowData.bgColors[i] = colorsBgs[i];
            rowData.fgColors[i] = colorsFgs[i];
            rowData.rowStates[i] = new GuidState();
            rowData.rowStates[i].guid1 = dummyArr[i];
            rowData.rowStates[i].guid6 = dummyArr2[i];

        }

    }

    /**
     * Colours come from columns 25 and 26 through the adapter, and cells get the same formatting
     * as in buildRows. rowStates must already hold one GuidState per row, because this method
     * writes guid1 and guid6 without creating any.
     */
    public final void formatRows(final ReportAdapter rowData)
    {

        rowData.applyRowColors(25,26);


        // Unlike buildRows, zero values are not blanked here, and guid1 is set on every row from
        // column 18.
        for (int i = 0; i < rowData.cells[0].length; i++) {
            //08 attach separator to input values------------
            rowData.cells[9][i] = AppStorage.formatAmountString(rowData.cells[9][i]);
            rowData.cells[10][i] = priceFormat(rowData.cells[10][i]);
            rowData.cells[11][i] = AppStorage.formatAmountString(rowData.cells[11][i]);
            rowData.cells[12][i] = priceFormat(rowData.cells[12][i]);
            rowData.cells[13][i] = AppStorage.formatAmountString(rowData.cells[13][i]);
            rowData.cells[14][i] = priceFormat(rowData.cells[14][i]);

            if (!rowData.cells[6][i].equals("")) {
                rowData.cells[6][i] = rowData.cells[6][i] + ": " + rowData.cells[3][i];
                rowData.rowStates[i].guid6 = rowData.cells[19][i];

            }
            rowData.rowStates[i].guid1 = rowData.cells[18][i];


        }

      }//private void formatRows

}
