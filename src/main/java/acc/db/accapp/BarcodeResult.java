package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;

/**
 * A scanned barcode (AppContext.parseBarcode): the text to search for and its label, split as
 * parseScanResult splits it (a GUID selects the record, a number its Number).
 */
public final class BarcodeResult {
    public final String code;
    public final String label;
    public final String guid;
    public final int type;

    public BarcodeResult(String text) {
        code = text == null ? "" : text.trim();
        label = code;
        boolean isGuid = ArbSQLGlobal.isValueGUID(code);
        guid = isGuid ? code : ArbSQLGlobal.nullGUID;
        type = isGuid ? 0 : ArbConvert.StrToInt(code);
    }

    /** The text the search field takes. */
    public String key() {
        return code;
    }
}
