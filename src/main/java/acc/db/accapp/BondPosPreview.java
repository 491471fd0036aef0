/*
 * Prepares the rows of the single-account POS bond statement for display. When the
 * isPreviousBalance extra is set, it reads the balance and VAT before the period from
 * sqlSecondary. If that balance is non-zero, it inserts an opening-balance row at the top by
 * rebuilding the column-major cells grid with one more row. It then walks every row, folds
 * negative VAT into the amounts, keeps a running balance in column 5, colours rows and copies
 * GUIDs into rowStates. Finally it posts debit, credit, VAT and balance totals. Indices follow
 * BondPosReport.onLoadData: 2 Debit, 3 Credit, 4 VAT, 5 Balance, 8 PosBondsGUID, 9 ContraAccGUID
 * and 10 IsRecycleBin.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class BondPosPreview extends ReportPreview {

    @Override
    public final void setFilter(ReportAdapter adapter) {
        try {
            boolean isPreviousBalance = getExtrasBool("isPreviousBalance");

            if (isPreviousBalance) {
                // getDoubleSQL supplies a first value with a default of 0.0. The cursor below
                // overwrites it, and also reads VAT, when the query returns a row.
                double sumBalance = AppContext.getDatabase().getDoubleSQL(sqlSecondary, "Balance", 0.0);
                double vat = 0.0;

                ArbDbCursor boCursor = null;
                try {
                    // The inner finally closes the cursor. The outer catch only logs a failed
                    // query and keeps the values already read, so the report still renders.
                    try {
                        boCursor = AppContext.getDatabase().rawQuery(sqlSecondary);
                        boCursor.moveToFirst();

                        if (!boCursor.isAfterLast()) {
                            sumBalance = boCursor.getDouble("Balance");
                            vat = boCursor.getDouble("VAT");
                        }
                    } finally {
                        if (boCursor != null) boCursor.close();
                    }
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc554", ex);
                }

                // No opening row is added for a zero balance.
                if (sumBalance != 0) {
                    // A negative VAT pushes the balance further from zero and is then shown as
                    // positive. A balance of 200 with VAT -20 gives 220, and -200 gives -220; in
                    // both cases VAT becomes 20.
                    if (vat < 0) {
                        if (sumBalance < 0) {
                            sumBalance = sumBalance + vat;
                        } else {
                            sumBalance = sumBalance - vat;
                        }
                        vat = vat * (-1);
                    }

                    // The grid keeps its column count and gains one row, and every column of the
                    // new row 0 starts as an empty string.
                    String[][] newCells = new String[adapter.cells.length][adapter.cells[0].length + 1];

                    for (int i = 0; i < adapter.cells.length; i++) {
                        newCells[i][0] = "";
                    }

                    // The label goes into column 1, the Notes column.
                    newCells[1][0] = AppContext.translate(R.string.bond_open_balance);

                    // A positive balance is shown as a debit; otherwise its absolute value is
                    // shown as a credit.
                    if (sumBalance > 0) {
                        newCells[2][0] = priceFormat(sumBalance);
                    } else {
                        newCells[3][0] = priceFormat(sumBalance * (-1));
                    }

                    newCells[4][0] = priceFormat(vat);

                    // Existing rows shift down by one.
                    for (int i = 0; i < adapter.cells[0].length; i++) {
                        for (int r = 0; r < adapter.cells.length; r++) {
                            newCells[r][i + 1] = adapter.cells[r][i];
                        }
                    }

                    adapter.cells = new String[newCells.length][newCells[0].length];
                    for (int i = 0; i < adapter.cells[0].length; i++) {
                        for (int r = 0; r < adapter.cells.length; r++) {
                            adapter.cells[r][i] = newCells[r][i];
                        }
                    }

                    // The adapter gets the new row count before the loop below indexes fgColors,
                    // bgColors and rowStates by row.
                    adapter.initRows(newCells[0].length);
                }
            }

            double sumDebs = 0.0;
            double sumCreds = 0.0;
            double sumTotals = 0.0;
            double sumRemain = 0.0;

            // Any opening row is now row 0, so it seeds the running balance.
            for (int i=0; i<adapter.cells[0].length; i++) {

                double vat = ArbConvert.StrToDouble(adapter.cells[4][i]);
                double deb = ArbConvert.StrToDouble(adapter.cells[2][i]);
                double cred = ArbConvert.StrToDouble(adapter.cells[3][i]);

                // Once VAT turns positive in the debit block, the credit block cannot fire.
                if ((deb>0) && (vat<0)) {
                    deb = deb + vat;
                    vat = vat * (-1);
                }
                if ((cred>0) && (vat<0)) {
                    cred = cred + vat;
                    vat = vat * (-1);
                }

                // The running balance adds debit minus credit, then subtracts VAT on credit rows
                // and adds it on others. For debit 100 with VAT -10, the adjusted debit 90 and VAT
                // 10 raise the balance by 100. For credit 50 with VAT 5, the balance falls by 55.
                sumRemain = sumRemain + deb - cred;
                sumTotals = sumTotals + vat;
                sumDebs = sumDebs + deb;
                sumCreds = sumCreds + cred;

                if (cred > 0) {
                    sumRemain = sumRemain - vat;
                }
                else {
                    sumRemain = sumRemain + vat;
                }

                adapter.cells[2][i] = priceFormat(deb);
                adapter.cells[3][i] = priceFormat(cred);
                adapter.cells[4][i] = priceFormat(vat);
                adapter.cells[5][i] = priceFormat(sumRemain);

                // Later checks override earlier ones, so the balance cell decides the colour last.
                if (adapter.cells[2][i].equals("")) {
                    adapter.fgColors[i] = 0xFFE6E6E6;
                }

                if (adapter.cells[3][i].equals("")) {
                    adapter.fgColors[i] = 0xFFFFFFFE;
                }

                if (adapter.cells[5][i].equals("")) {
                    adapter.fgColors[i] = 0xFFCFE09B;
                }

                // reds
                if (adapter.cells[10][i].equals("1")) {
                    // Rows whose IsRecycleBin column reads "1" get a red background.
                    adapter.bgColors[i] = 0xffff0000;
                }

                // guid8 receives PosBondsGUID and guid2 receives ContraAccGUID.
                adapter.rowStates[i].guid8 = adapter.cells[8][i];
                adapter.rowStates[i].guid2 = adapter.cells[9][i];
            }

            // messages
            showMessageOnUi(0, getLang(R.string.banks_debt_sum) + ": " + priceFormat(sumDebs, true));
            showMessageOnUi(1, getLang(R.string.banks_paid_sum) + ": " + priceFormat(sumCreds, true));
            if (sumTotals != 0) {
                showMessageOnUi(2, getLang(R.string.total_vat) + ": " + priceFormat(sumTotals));
            }
            // Unlike the VAT line, the balance message always shows. It is the final running
            // balance, including any opening row.
            showMessageOnUi(3, getLang(R.string.balance) + ": " + priceFormat(sumRemain, true));

        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc472", ex);
        }
    }

}
