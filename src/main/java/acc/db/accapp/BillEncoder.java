/*
 * Builds the QR payload for a bill from the inherited TFullQR fields. Each of six values is
 * hex-encoded with its tag number. The concatenated hex is then turned into one base64 line.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class BillEncoder extends ArbClass.TFullQR {
    public final String encodeBillData() {
        try {
            String res = "";
            // Tags 1 to 6 are appended in fixed order: name, tax number, ISO date-time, total,
            // VAT, upper-cased bill GUID.
            res += ArbConvert.strToHexBill(1, companyName);
            res += ArbConvert.strToHexBill(2, taxNumber);
            res += ArbConvert.strToHexBill(3, AppStorage.toIsoDateTime(datetime));
            // Commas are stripped from the formatted amounts so the value holds only the number.
            res += ArbConvert.strToHexBill(4, AppStorage.formatAmount(totalFinal, false).replace(",", ""));
            res += ArbConvert.strToHexBill(5, AppStorage.formatAmount(totalVat, false).replace(",", ""));
            res += ArbConvert.strToHexBill(6, billGUID.toUpperCase());
            res = ArbConvert.base64Encode_Hex(res).trim();
            // Removes the line breaks the base64 encoder can insert, so the payload stays on one
            // line.
            res = res.replace("\n", "");
            return res;
        } catch (Exception e) {
            ArbGlobal.addError("DB394", e);
        }
        // Any failure is logged as DB394, and the caller gets an empty string instead of an
        // exception.
        return "";
    }
}
