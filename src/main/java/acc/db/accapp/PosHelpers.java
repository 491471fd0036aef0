package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbSQL;

/**
 * Code lookups of the POS bill screen: a material by any of its five barcodes, and the parts of a
 * scale label.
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

    /**
     * Splits a scale label. Starts are 1-based positions in the label. A label that does not begin
     * with the prefix, or is too short for the code, gives an empty code. The quantity is read at
     * qtyStart and the price follows the quantity (or the code when there is no quantity). A code
     * registered in BarcodeMat is replaced by its material barcode and brings its size and color
     * codes.
     */
    public static ScaleBarcode parseScaleBarcode(String label, int codeLength, int codeStart, String prefix,
            int qtyStart, int qtyLength, int priceLength) {
        ScaleBarcode scale = new ScaleBarcode();
        String text = label.trim();
        if (!text.startsWith(prefix)) {
            return scale;
        }
        int start = Math.max(codeStart, 1) - 1;
        if (codeLength <= 0 || start + codeLength > text.length()) {
            return scale;
        }
        scale.code = text.substring(start, start + codeLength);
        int next = start + codeLength;
        if (qtyLength > 0) {
            int from = qtyStart > 0 ? qtyStart - 1 : next;
            if (from + qtyLength <= text.length()) {
                scale.qty = text.substring(from, from + qtyLength);
                next = from + qtyLength;
            }
        }
        if (priceLength > 0 && next + priceLength <= text.length()) {
            scale.price = text.substring(next, next + priceLength);
        }
        DialogTexts info = MaterialQueries.findBarcodeInfo(scale.code);
        if (!info.title.equals("")) {
            scale.code = info.title;
            scale.size = info.subtitle;
            scale.color = info.hint;
        }
        return scale;
    }
}
