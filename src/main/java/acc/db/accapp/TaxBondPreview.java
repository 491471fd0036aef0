/*
 * Derives before-VAT, VAT and after-VAT amounts for each tax bond report row from its debit,
 * credit and VAT columns, and writes them formatted into columns 6 to 8. setFilter chooses
 * fillPlainRows or fillTaxRows by noConversion. Only fillTaxRows marks recycle-bin rows, honours
 * the isEffectTax extra and sums real totals into the three row notes. Column positions follow the
 * SELECT order of the inline query built in TaxBondReport.
 */
package acc.db.accapp;

import android.graphics.Color;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class TaxBondPreview extends ReportPreview {


    @Override
    public final void setFilter(ReportAdapter data) {

        // Exceptions from either pass are logged under an error code, not rethrown, so rows
        // already rewritten stay as they are.
        try {
            if (noConversion) {
                fillPlainRows(data);
            } else
                fillTaxRows(data);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc472", ex);
        }
    }

    public final void fillTaxRows(ReportAdapter data) {
        double beforeVAT;
        double afterVAT;
        double VATBond;

        // TaxBondReport sets this from its order check box; when true, debit rows are shown and
        // totalled negated.
        boolean isEffectTax = getExtrasBool("isEffectTax");

        double total_BeforeVAT = 0;
        double total_VAT = 0;
        double total_AfterVAT = 0;

        for (int i = 0; i < data.cells[0].length; i++) {
            
            double debit = ArbConvert.StrToDouble(data.cells[9][i]);
            double credit = ArbConvert.StrToDouble(data.cells[10][i]);
            double VATSrc = ArbConvert.StrToDouble(data.cells[11][i]);
            int numBond = ArbConvert.StrToInt(data.cells[20][i]);
            boolean isRecycleBin = ArbConvert.StrToBool(data.cells[19][i]);

            // With NumBond 7, a bond type X becomes "X:7"; zero or negative numbers add nothing.
            if (numBond > 0)
                data.cells[1][i] = data.cells[1][i] + ":" + Integer.toString(numBond);
            if (isRecycleBin && !noConversion)
                data.cells[1][i] = data.cells[1][i] + "/" + getLang(R.string.state_recycle_bin);

            // Credit rows flip the VAT sign, so after-VAT is credit minus VAT: credit 100 and VAT
            // 15 give 100, -15 and 85, while debit 100 and VAT 15 give 100, 15 and 115.
            if (credit > 0) {
                VATSrc *= -1;
            }

            // Amount before VAT: the credit when there is one, else the debit
            if (credit > 0)
                beforeVAT = credit;
            else if (debit > 0)
                beforeVAT = debit;
            else
                beforeVAT = 0;
            afterVAT = beforeVAT + VATSrc;
            VATBond = VATSrc;

            // With isEffectTax the debit example becomes -100, -15 and -115; column 11 keeps the
            // unnegated VATSrc.
            if (isEffectTax && debit > 0) {
                afterVAT = afterVAT * -1;
                beforeVAT = beforeVAT * -1;
                VATBond = VATBond * -1;
            }

            // Recycle-bin rows stay visible, drawn red, but add nothing to the totals.
            if (!isRecycleBin) {
                total_BeforeVAT += beforeVAT;
                total_VAT += VATBond;
                total_AfterVAT += afterVAT;
            }

            data.cells[11][i] = priceFormat(VATSrc);

            data.cells[6][i] = priceFormat(beforeVAT);
            data.cells[7][i] = priceFormat(VATBond);
            data.cells[8][i] = priceFormat(afterVAT);
            data.rowStates[i].guid4 = data.cells[18][i];
            
            if (isRecycleBin)
                data.bgColors[i] = Color.RED;
            else
                data.bgColors[i] = Color.BLACK;
        }
        setRowNote(0, getLang(R.string.total_before_vat) + ": " + priceFormat(total_BeforeVAT, true));
        setRowNote(1, getLang(R.string.total_VAT) + ": " + priceFormat(total_VAT, true));
        setRowNote(2, getLang(R.string.total_after_vat) + ": " + priceFormat(total_AfterVAT, true));


    }

    /**
     * Uses the same per-row arithmetic without the negation, bond-number suffix or recycle-bin
     * marking. Colours come from the BackColor and FontColor columns (21, 22), and the notes
     * always show zero.
     */
    public final void fillPlainRows(ReportAdapter data) {

        data.applyRowColors(21, 22);

        double beforeVAT;
        double afterVAT;

        for (int i = 0; i < data.cells[0].length; i++) {

            double debit = ArbConvert.StrToDouble(data.cells[9][i]);
            double credit = ArbConvert.StrToDouble(data.cells[10][i]);
            double VATSrc = ArbConvert.StrToDouble(data.cells[11][i]);

            if (credit > 0) {
                VATSrc *= -1;
            }

            if (credit > 0)
                beforeVAT = credit;
            else if (debit > 0)
                beforeVAT = debit;
            else
                beforeVAT = 0;
            afterVAT = beforeVAT + VATSrc;

            data.cells[11][i] = priceFormat(VATSrc);

            data.cells[6][i] = priceFormat(beforeVAT);
            data.cells[7][i] = priceFormat(VATSrc);
            data.cells[8][i] = priceFormat(afterVAT);
            data.rowStates[i].guid4 = data.cells[18][i];

        }
        setRowNote(0, getLang(R.string.total_before_vat) + ": " + priceFormat(0, true));
        setRowNote(1, getLang(R.string.total_VAT) + ": " + priceFormat(0, true));
        setRowNote(2, getLang(R.string.total_after_vat) + ": " + priceFormat(0, true));


    }



}
