/*
 * Prepares the rows of the POS bond movement report for display, and restores a bond from the
 * recycle bin when onFilterChanged is called with its GUID. setFilter walks every row of the
 * adapter's column-major cells grid, where cells[column][row] holds one value. For each row it
 * folds negative VAT into the debit or credit amount, reformats the money cells, colours the row
 * and copies GUIDs into rowStates. It then posts debit, credit and VAT totals as messages.
 * onFilterChanged runs inside a database transaction, and on success it asks the filter to refresh
 * the restored row.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class BondPosMovementPreview extends ReportPreview {

    @Override
    public final void setFilter(ReportAdapter adapter) {
        try {
            // isDeletedBill is an intent extra that BondPosMovementReport sets from showDeleted;
            // it decides whether rowStates also get guid13.
            boolean isDeletedBill = getExtrasBool("isDeletedBill");

            double sumDebs = 0.0;
            double sumCreds = 0.0;
            double sumTotals = 0.0;

            // cells[0].length is the row count. The column indices used here follow the entry
            // order in BondPosMovementReport.onLoadData: 6 Debit, 7 Credit, 8 VAT, 13 BondGUID, 14
            // AccGUID and 15 IsRecycleBin.
            for (int i=0; i<adapter.cells[0].length; i++) {
                // Column 1 becomes "TypeName: BondNumber".
                adapter.cells[1][i] = adapter.cells[1][i] + ": " + adapter.cells[0][i];

                double vat = ArbConvert.StrToDouble(adapter.cells[8][i]);
                double deb = ArbConvert.StrToDouble(adapter.cells[6][i]);
                double cred = ArbConvert.StrToDouble(adapter.cells[7][i]);

                // A negative VAT is folded into a positive amount and then made positive, so debit
                // 100 with VAT -15 becomes debit 85 and VAT 15. VAT is positive after this block,
                // so the credit block below cannot also fire for the same row.
                if ((deb>0) && (vat<0)) {
                    deb = deb + vat;
                    vat = vat * (-1);
                }
                if ((cred>0) && (vat<0)) {
                    cred = cred + vat;
                    vat = vat * (-1);
                }
                // Totals use the adjusted values, so the summary matches the reformatted cells.
                sumTotals = sumTotals + vat;
                sumDebs = sumDebs + deb;
                sumCreds = sumCreds + cred;

                adapter.cells[6][i] = priceFormat(deb);
                adapter.cells[7][i] = priceFormat(cred);
                adapter.cells[8][i] = priceFormat(vat);

                // These checks test the formatted strings. When both cells are empty, the credit
                // colour is assigned second and wins.
                if (adapter.cells[6][i].equals("")) {
                    adapter.fgColors[i] = 0xFFE6E6E6;
                }

                if (adapter.cells[7][i].equals("")) {
                    adapter.fgColors[i] = 0xFFFFFFFE;
                }

                // reds
                if (adapter.cells[15][i].equals("1")) {
                    // Rows whose IsRecycleBin column reads "1" get a red background.
                    adapter.bgColors[i] = 0xffff0000;
                }

                // guid8 receives the BondGUID column and guid2 the AccGUID column.
                adapter.rowStates[i].guid8 = adapter.cells[13][i];
                adapter.rowStates[i].guid2 = adapter.cells[14][i];

                if (isDeletedBill) {
                    try {
                        // guid13 is written only when rowStates has an entry for this row. Any
                        // failure here is only logged, so the loop carries on.
                        if (adapter.rowStates.length > i) {
                            adapter.rowStates[i].guid13 = adapter.cells[13][i];
                        }
                    }
                    catch (Exception ex) {
                        ArbGlobal.addError("Acc043", ex);
                    }
                }
            }

            // messages
            showMessageOnUi(0, getLang(R.string.banks_debt_sum) + ": " + priceFormat(sumDebs, true));
            showMessageOnUi(1, getLang(R.string.banks_paid_sum) + ": " + priceFormat(sumCreds, true));
            // The VAT line appears only when the summed VAT is non-zero; messages 0 and 1 always
            // show.
            if (sumTotals != 0) {
                showMessageOnUi(2, getLang(R.string.total_vat) + ": " + priceFormat(sumTotals));
            }

        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc472", ex);
        }
    }

    @Override
    public final void onFilterChanged(String id) {
        boolean needToSync = false;

        // The transaction begins before the try, so the catch can roll it back whatever fails,
        // including the lookup query.
        AppContext.getDatabase().transactionBegin();
        try {

            // restore the bond from the recycle bin
            String sql = " select BondsPatternsGUID from PosBonds where GUID = '" + id + "'";

            ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
            try {
                cursor.moveToFirst();

                // When no bond has this GUID, no update runs, but the transaction is still marked
                // successful below.
                if (!cursor.isAfterLast()) {
                    cursor.getGuid("BondsPatternsGUID");
                    
                    ArbDbStatement statement = AppContext.getDatabase().compileStatement(
                        " update PosBonds set " +
                            " IsRecycleBin = ?, " +
                            " DeviceSave = ?, " +
                            " ModifiedDate = ?, " +
                            " UserGUID = ? " +
                        " where GUID = ? ");

                    // Setting IsRecycleBin to false returns the bond to the live list. The other
                    // fields record the device, the time and the current user.
                    statement.bindBool(1, false);
                    statement.bindInt(2, AppContext.getDeviceSave());
                    statement.bindDateTime(3, AppContext.getDateTimeNow());
                    statement.bindGuid(4, AppContext.currentUserGuid);
                    statement.bindGuid(5, id);
                    statement.executeUpdate();

                    needToSync = true;
                }

                // finish process
                AppContext.getDatabase().transactionSuccess();

                // updateRow runs only when a row was updated, and only after the transaction has
                // been marked successful.
                if (needToSync) {
                    filter.updateRow(id);
                }
            }
            finally {
                // The cursor is closed on both paths before the outer catch handles any rollback.
                cursor.close();
            }
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc020", ex);
            AppContext.getDatabase().transactionRollback();
        }
    }
    
}
