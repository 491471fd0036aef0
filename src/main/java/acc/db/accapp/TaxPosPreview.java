/*
 * Post-processes a POS tax report. Each row's amount is looked up from a secondary query and
 * folded into the row's value columns to give three derived figures, whose sums are shown as three
 * messages. setFilter reads the isShowDaily extra and then calls loadLookup, which fills the
 * parallel keys and lookupValues arrays that the row loop searches. showDaily must be set before
 * loadLookup because it decides whether lookup keys are truncated. Rows flagged as manual tax are
 * drawn red.
 */
package acc.db.accapp;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class TaxPosPreview extends ReportPreview {

    /**
     * Parallel arrays: keys[k] is the first column of the secondary query's row k and
     * lookupValues[k] its second column.
     */
    public String keys[];
    public double[] lookupValues;
    /**
     * Chooses the row key: column 2 when true, column 28 otherwise.
     */
    public boolean showDaily = true;

    @Override
    public final void setFilter(ReportAdapter data) {

        try {
            showDaily = getExtrasBool("isShowDaily");
            
            loadLookup();

            double amount = 0;

            double totalVAT;
            double totalValue;
            double totalAmount;

            double total_SoldVAT = 0;
            double total_ReturnVAT = 0;

            double total_VAT = 0;

            for (int i = 0; i < data.cells[0].length; i++) {
                
                // The lookup is a linear, case-insensitive scan that takes the first matching key;
                // a row with no match gets amount 0.
                String key = showDaily ? data.cells[2][i] : data.cells[28][i];

                amount = 0;
                for (int k = 0; k < keys.length; k++) {
                    if (keys[k].toLowerCase().equals(key.toLowerCase())) {
                        amount = lookupValues[k];
                        break;
                    }
                }
                // Column 10 keeps the signed lookup value, while the arithmetic below uses its
                // absolute value.
                data.cells[10][i] = Double.toString(amount);

                if (amount < 0) {
                    amount = amount * -1;
                }


                // The split depends on the sign of column 11. With amount 5, column 11 = 100 and
                // column 14 = 20 give 95, 25 and 120; with column 11 = -100 they give -95, 15 and
                // -80.
                if (ArbConvert.StrToDouble(data.cells[11][i]) < 0) {
                    totalValue = amount + ArbConvert.StrToDouble(data.cells[11][i]);
                    totalAmount = ArbConvert.StrToDouble(data.cells[14][i]) - amount;
                } else {
                    totalValue = ArbConvert.StrToDouble(data.cells[11][i]) - amount;
                    totalAmount = ArbConvert.StrToDouble(data.cells[14][i]) + amount;
                }

                totalVAT = totalValue + totalAmount;
                total_VAT += totalVAT;

                // The first sum feeds the before-VAT message and the second the VAT message;
                // total_VAT, the sum of both, feeds the after-VAT message.
                total_SoldVAT = total_SoldVAT + totalValue;

                total_ReturnVAT = total_ReturnVAT + totalAmount;

                data.cells[3][i] = AppStorage.getTimePart(data.cells[3][i]);

                data.cells[6][i] = priceFormat(totalValue);
                data.cells[7][i] = priceFormat(totalAmount);
                data.cells[8][i] = priceFormat(totalVAT);

                // Raw columns are formatted only after every numeric read of them in this row.
                data.cells[11][i] = priceFormat(data.cells[11][i]);
                data.cells[12][i] = priceFormat(data.cells[12][i]);
                data.cells[13][i] = priceFormat(data.cells[13][i]);
                data.cells[14][i] = priceFormat(data.cells[14][i]);
                data.cells[15][i] = priceFormat(data.cells[15][i]);
                data.cells[16][i] = priceFormat(data.cells[16][i]);
                data.cells[17][i] = priceFormat(data.cells[17][i]);
                data.cells[18][i] = priceFormat(data.cells[18][i]);
                data.cells[10][i] = priceFormat(data.cells[10][i]);
                
                // When column 24 parses to 0, column 25 takes its place.
                if (ArbConvert.StrToInt(data.cells[24][i]) == 0)
                    data.cells[24][i] = data.cells[25][i];

                // Column 28 becomes the row tag in both display modes.
                data.setRowTag(i, data.cells[28][i]);
                
                int serial = ArbConvert.StrToInt(data.cells[29][i]);
                boolean isManualTax = ArbConvert.StrToBool(data.cells[30][i]);

                if (isManualTax)
                    data.bgColors[i] = Color.RED;
                else
                    data.bgColors[i] = Color.BLACK;
            }

            showMessageOnUi(0, AppContext.translate(R.string.total_before_vat) + ": " + priceFormat(total_SoldVAT, true));
            showMessageOnUi(1, AppContext.translate(R.string.total_VAT) + ": " + priceFormat(total_ReturnVAT, true));
            showMessageOnUi(2, AppContext.translate(R.string.total_after_vat) + ": " + priceFormat(total_VAT, true));



        } catch (Exception ex) {
            ArbGlobal.addError("Acc020", ex);
        }
    }

    /**
     * Runs sqlSecondary and reads its first two columns by name. Both arrays are sized from the
     * row count before iterating, and in daily mode each key goes through AppStorage.truncateDate.
     * The cursor is closed in finally, and any failure is logged together with the SQL text.
     */
    public final void loadLookup() {
        ArbDbCursor table = null;
        try {
            try {
                table = AppContext.getDatabase().rawQuery(sqlSecondary);
                int colLen = table.getColumnCount();
                String colHeads[] = new String[colLen];

                for (int i = 0; i < colLen; i++) {
                    colHeads[i] = table.getColumnName(i);
                }

                keys = new String[table.getCountRow()];
                lookupValues = new double[table.getCountRow()];
                table.moveToFirst();
                int i = -1;
                while (!table.isAfterLast()) {
                    i++;
                    keys[i] = table.getStr(colHeads[0]);
                    if (showDaily)
                        keys[i] = AppStorage.truncateDate(keys[i]);
                    lookupValues[i] = table.getDouble(colHeads[1]);
                    table.moveToNext();
                }
            } finally {
                if (table != null)
                    table.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1255", ex);
            ArbGlobal.addMes(sqlSecondary);
        }
    }

}
