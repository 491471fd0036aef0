/*
 * Reworks the rows of the bond account movement report before they are shown, and posts debit,
 * credit and VAT totals as messages. setFilter chooses one of two paths. When noConversion is set,
 * only totals and row GUIDs are collected. Otherwise amounts are converted to the currency in the
 * CurrencyGUID extra, then adjusted, reformatted and coloured row by row. The fixed column indexes
 * line up with the columns BillsAccMovementReport.onLoadData declares, counting each add call as
 * one column.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class BondAccMovementPreview extends ReportPreview {

    @Override
    public final void setFilter(ReportAdapter ra) {

        try {

            if (noConversion) {
                fillTotalsOnly(ra);
                return;
            }

            fillAmounts(ra);

        } catch (Exception e) {
            ArbGlobal.addError("Acc472", e);
        }
    }

    /**
     * Columns 6, 7 and 8 hold Debit, Credit and VAT. Columns 21 and 22 hold the currency GUID and
     * value used by convertColumn.
     */
    public final void fillAmounts(ReportAdapter ra) {

        String currencyGUID = getExtrasGUID("CurrencyGUID");
        int columnIndex = 2;
        int currencyIndex = 21;
        int rateIndex = 22;
        int[] columnsAffectFilter = {8, 6, 7};

        convertColumn(ra.cells, currencyGUID, columnIndex, currencyIndex, rateIndex, columnsAffectFilter);

        double total1 = 0;
        double total2 = 0;
        double total3 = 0;

        double balance, debit, credit;

        for (int i = 0; i < ra.cells[0].length; i++) {

            // Column 1 becomes the type name, then ": ", then the bond number from column 0.
            ra.cells[1][i] = ra.cells[1][i] + ": " + ra.cells[0][i];

            balance = ArbConvert.StrToDouble(ra.cells[8][i]);
            debit = ArbConvert.StrToDouble(ra.cells[6][i]);
            credit = ArbConvert.StrToDouble(ra.cells[7][i]);

            // A negative column 8 value is taken off the debit and then made positive. For
            // example, debit 100 with -15 gives debit 85 and 15. After that flip, the credit check
            // below no longer matches for that row.
            if (debit > 0 && balance < 0) {
                debit += balance;
                balance *= (-1);
            }

            if (credit > 0 && balance < 0) {
                credit += balance;
                balance *= (-1);
            }

            total3 += balance;
            total1 += debit;
            total2 += credit;

            ra.cells[6][i] = priceFormat(debit);
            ra.cells[7][i] = priceFormat(credit);
            ra.cells[8][i] = priceFormat(balance);

            // A row with an empty formatted debit gets one colour. The credit check runs second,
            // so its colour wins when both are empty.
            if (ra.cells[6][i].equals(""))
                ra.fgColors[i] = -1644826;

            if (ra.cells[7][i].equals(""))
                ra.fgColors[i] = -2;

            // guid4 takes EntryBondsGUID (column 15) and guid2 takes AccGUID (column 17).
            ra.rowStates[i].guid4 = ra.cells[15][i];
            ra.rowStates[i].guid2 = ra.cells[17][i];
        }

        showMessageOnUi(0, getLang(R.string.reports_col_total_debit) + ": " + priceFormat(total1, true));
        showMessageOnUi(1, getLang(R.string.reports_col_total_credit) + ": " + priceFormat(total2, true));

        // The third message appears only when the column 8 total is nonzero.
        if (total3 != 0)
            showMessageOnUi(2, getLang(R.string.reports_col_vat) + ": " + priceFormat(total3));
    }

    public final void fillTotalsOnly(ReportAdapter ra) {

        // Row colours come from the BackColor and FontColor columns, 19 and 20. Amounts are summed
        // as stored, with no conversion or sign adjustment.
        ra.applyRowColors(19, 20);

        double balance, total1, total2, total3;
        total1 = 0;
        total2 = 0;
        total3 = 0;

        double debit;
        double credit;

        for (int i = 0; i < ra.cells[0].length; i++) {

            balance = ArbConvert.StrToDouble(ra.cells[8][i]);
            debit = ArbConvert.StrToDouble(ra.cells[6][i]);
            credit = ArbConvert.StrToDouble(ra.cells[7][i]);

            ra.rowStates[i].guid4 = ra.cells[15][i];
            ra.rowStates[i].guid2 = ra.cells[17][i];

            total3 += balance;
            total1 += debit;
            total2 += credit;
        }

        showMessageOnUi(0, getLang(R.string.reports_col_total_debit) + ": " + priceFormat(total1, true));
        showMessageOnUi(1, getLang(R.string.reports_col_total_credit) + ": " + priceFormat(total2, true));

        if (total3 != 0)
            showMessageOnUi(2, getLang(R.string.reports_col_vat) + ": " + priceFormat(total3));
    }
}
