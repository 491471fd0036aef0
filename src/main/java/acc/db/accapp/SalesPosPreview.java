/*
 * Shows POS bill report rows and can take a bill back out of the recycle bin. setFilter walks
 * every row of the adapter once: it adds up twelve numeric columns from their raw text, overwrites
 * those cells with formatted text, fills column 25, and sets each row's note and code. Afterwards
 * it shows a labelled total for each amount that the launching intent marked as visible.
 * onFilterChanged takes a bill GUID, updates that Pos row inside a database transaction, and
 * removes the row from the filter list once the update has run.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class SalesPosPreview extends ReportPreview {

    // Takes the given POS bill out of the recycle bin
    @Override
    public final void onFilterChanged(String str) {
        // Null or non-GUID input returns before a transaction is begun.
        if (str == null || !ArbSQLGlobal.isValueGUID(str))
            return;
        AppContext.getDatabase().transactionBegin();
        try {
            boolean restored = false;
            // The select only checks that a Pos row with this GUID exists; when there is no row,
            // nothing is updated.
            String query = " select PosPatternsGUID from Pos where GUID = '" + str + "'";
            ArbDbCursor cur = AppContext.getDatabase().rawQuery(query);
            try {
                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    cur.getGuid("PosPatternsGUID");
                    // The bindings below follow the order of the placeholders: the recycle-bin
                    // flag is cleared, StateBill is set to 0, then come the device, the current
                    // time, the current user and the GUID for the where clause.
                    query = " update Pos set  IsRecycleBin = ?,  StateBill = ?,  DeviceSave = ?,  ModifiedDate = ?,  UserGUID = ?  where GUID = ? ";
                    ArbDbStatement stmt = AppContext.getDatabase().compileStatement(query);
                    try {
                        stmt.bindBool(1, false);
                        stmt.bindInt(2, 0);
                        stmt.bindInt(3, AppContext.getDeviceSave());

                        stmt.bindDateTime(4, AppContext.getDateTimeNow());
                        stmt.bindGuid(5, AppContext.currentUserGuid);
                        stmt.bindGuid(6, str);
                        stmt.executeUpdate();
                    } finally {
                        // The statement is closed even when executeUpdate throws.
                        stmt.close();
                    }
                    restored = true;
                }
                // The transaction is marked successful whether or not a row was found, and the row
                // leaves the filter list only after the update has run.
                AppContext.getDatabase().transactionSuccess();
                if (restored) filter.removeRow(str);
            } finally {
                cur.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc020", e);
            // Any failure is logged under Acc020 and the transaction is rolled back.
            AppContext.getDatabase().transactionRollback();
        }
    }

    @Override
    public final void setFilter(ReportAdapter reportAdapter) {
        try {
            // Each flag comes from the launching intent by name and decides whether one total is
            // shown below.
            boolean isDeletedBill = getExtrasBool("isDeletedBill");
            boolean isShowTotal = getExtrasBool("isShowTotal");
            boolean isShowDisc = getExtrasBool("isShowDisc");
            boolean isShowExtra = getExtrasBool("isShowExtra");
            boolean isShowTax = getExtrasBool("isShowTax");
            boolean isShowVATItems = getExtrasBool("isShowVATItems");
            boolean isShowDiscItems = getExtrasBool("isShowDiscItems");
            boolean isShowExtraItems = getExtrasBool("isShowExtraItems");
            boolean isShowTotalFinal = getExtrasBool("isShowTotalFinal");
            boolean isShowPayCash = getExtrasBool("isShowPayCash");
            boolean isShowPayBank = getExtrasBool("isShowPayBank");
            boolean isShowTotalNet = getExtrasBool("isShowTotalNet");

            double totalBankItem = 0.0;
            double totalCashItem = 0.0;
            double totalExtrasItem = 0.0;
            double totalExtra = 0.0;

            boolean isShowBalanceQty = getExtrasBool("isShowQty");
            double qtyBalance = 0.0;

            double totalDisc = 0.0;
            double totalDiscItem = 0.0;
            double totalTax = 0.0;
            double totalFinal = 0.0;
            double totalTotal = 0.0;
            double totalVAT = 0.0;
            double totalNet = 0.0;

            // cells is indexed by column and then row, and cells[0] gives the row count. Each
            // amount is added from its raw text before the same cell is overwritten with formatted
            // text, so the sums must stay above the formatting. For example, cells[11] values of
            // "10" and "2.5" give totalTotal 12.5.
            for (int i = 0; i < reportAdapter.cells[0].length; i++) {
                totalVAT += ArbConvert.StrToDouble(reportAdapter.cells[10][i]);
                totalDiscItem += ArbConvert.StrToDouble(reportAdapter.cells[8][i]);
                totalExtrasItem += ArbConvert.StrToDouble(reportAdapter.cells[9][i]);
                qtyBalance += ArbConvert.StrToDouble(reportAdapter.cells[19][i]);
                totalTotal += ArbConvert.StrToDouble(reportAdapter.cells[11][i]);
                totalDisc += ArbConvert.StrToDouble(reportAdapter.cells[12][i]);
                totalExtra += ArbConvert.StrToDouble(reportAdapter.cells[13][i]);
                totalTax += ArbConvert.StrToDouble(reportAdapter.cells[14][i]);
                totalFinal += ArbConvert.StrToDouble(reportAdapter.cells[15][i]);
                totalNet += ArbConvert.StrToDouble(reportAdapter.cells[18][i]);
                totalCashItem += ArbConvert.StrToDouble(reportAdapter.cells[16][i]);
                totalBankItem += ArbConvert.StrToDouble(reportAdapter.cells[17][i]);

                // Format Time
                reportAdapter.cells[3][i] = AppStorage.getTimePart(reportAdapter.cells[3][i]);

                // Format
                reportAdapter.cells[7][i] = priceFormat(reportAdapter.cells[7][i]);
                reportAdapter.cells[8][i] = priceFormat(reportAdapter.cells[8][i]);
                reportAdapter.cells[9][i] = priceFormat(reportAdapter.cells[9][i]);
                reportAdapter.cells[11][i] = priceFormat(reportAdapter.cells[11][i]);
                reportAdapter.cells[12][i] = priceFormat(reportAdapter.cells[12][i]);
                reportAdapter.cells[13][i] = priceFormat(reportAdapter.cells[13][i]);
                reportAdapter.cells[14][i] = priceFormat(reportAdapter.cells[14][i]);
                reportAdapter.cells[15][i] = priceFormat(reportAdapter.cells[15][i]);
                reportAdapter.cells[16][i] = priceFormat(reportAdapter.cells[16][i]);
                reportAdapter.cells[17][i] = priceFormat(reportAdapter.cells[17][i]);
                reportAdapter.cells[18][i] = priceFormat(reportAdapter.cells[18][i]);
                // Column 19 holds a quantity, so it takes amount formatting rather than price
                // formatting.
                reportAdapter.cells[19][i] = AppStorage.formatAmountString(reportAdapter.cells[19][i]);
                reportAdapter.cells[10][i] = priceFormat(reportAdapter.cells[10][i]);

                // Column 25 is replaced by column 26 when its integer value is 0 and by column 6
                // otherwise; for example, "0" shows column 26 and "1" shows column 6.
                if (ArbConvert.StrToInt(reportAdapter.cells[25][i]) == 0)
                    reportAdapter.cells[25][i] = reportAdapter.cells[26][i];
                else reportAdapter.cells[25][i] = reportAdapter.cells[6][i];

                // Column 30 becomes the row note and column 31 the row code; in recycle-bin mode
                // column 30 is also the row value.
                reportAdapter.setRowNote(i, reportAdapter.cells[30][i]);
                reportAdapter.setRowCode(i, reportAdapter.cells[31][i]);

                if (isDeletedBill)
                    reportAdapter.setRowValue(i, reportAdapter.cells[30][i]);
            }

            // Each total goes to its own message slot, numbered 0 to 11, and appears only when its
            // flag is set; the quantity uses quantity decimals instead of price format.
            if (isShowDiscItems) {
                showMessageOnUi(0, getLang(R.string.rep_item_discounts) + ": " + priceFormat(totalDiscItem, true));
            }
            if (isShowExtraItems) {
                showMessageOnUi(1, getLang(R.string.rep_item_extras) + ": " + priceFormat(totalExtrasItem, true));
            }
            if (isShowVATItems) {
                showMessageOnUi(2, getLang(R.string.rep_vat) + ": " + priceFormat(totalVAT, true));
            }
            if (isShowTotal) {
                showMessageOnUi(3, getLang(R.string.rep_total) + ": " + priceFormat(totalTotal, true));
            }
            if (isShowDisc) {
                showMessageOnUi(4, getLang(R.string.rep_discount) + ": " + priceFormat(totalDisc, true));
            }
            if (isShowExtra) {
                showMessageOnUi(5, getLang(R.string.rep_extra) + ": " + priceFormat(totalExtra, true));
            }
            if (isShowTax) {
                showMessageOnUi(6, getLang(R.string.rep_tax) + ": " + priceFormat(totalTax, true));
            }
            if (isShowTotalFinal) {
                showMessageOnUi(7, getLang(R.string.rep_final_total) + ": " + priceFormat(totalFinal, true));
            }
            if (isShowBalanceQty) {
                showMessageOnUi(8, getLang(R.string.rep_quantity) + ": " + AppStorage.formatWithQtyDecimals(qtyBalance, true));
            }
            if (isShowPayCash) {
                showMessageOnUi(9, getLang(R.string.rep_paid_cash) + ": " + priceFormat(totalCashItem, true));
            }
            if (isShowPayBank) {
                showMessageOnUi(10, getLang(R.string.rep_paid_bank) + ": " + priceFormat(totalBankItem, true));
            }
            if (isShowTotalNet) {
                showMessageOnUi(11, getLang(R.string.rep_total_net) + ": " + priceFormat(totalNet, true));
            }
        } catch (Exception e) {
            // A failure while summing or formatting is logged under Acc020, and the totals
            // messages are then skipped.
            ArbGlobal.addError("Acc020", e);
        }
    }
}
