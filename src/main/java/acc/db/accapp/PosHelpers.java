package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbSQL;

/**
 * Code lookup of the POS bill screen: a material by any of its five barcodes.
 */
public final class PosHelpers {

    /**
     * GUID of the POS-visible material with this code in Barcode to Barcode5, narrowed by the
     * extra condition (for example " and (Qty > 0) "); the all-zero GUID when none matches.
     */
    public static String findMaterialByBarcode(String code, String condition) throws Exception {
        String safe = code.replace("'", "''");
        ArbDbSQL db = AppContext.getDatabase();
        return db.getValueGuid("Materials", "GUID", "(IsView = 1) and (IsViewPos = 1) and (Barcode = '" + safe
                + "' or Barcode2 = '" + safe + "' or Barcode3 = '" + safe + "' or Barcode4 = '" + safe
                + "' or Barcode5 = '" + safe + "') " + condition);
    }
}
