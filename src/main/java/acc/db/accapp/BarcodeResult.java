package acc.db.accapp;

/**
 * A scanned barcode (AppContext.parseBarcode): the text to search for and its label.
 */
public final class BarcodeResult {
    public final String code;
    public final String label;

    public BarcodeResult(String text) {
        code = text == null ? "" : text.trim();
        label = code;
    }

    /** The text the search field takes. */
    public String key() {
        return code;
    }
}
