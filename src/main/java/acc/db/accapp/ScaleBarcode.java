package acc.db.accapp;

/**
 * Parts of a scale label read by PosHelpers.parseScaleBarcode; an empty text means the part is
 * missing.
 */
public final class ScaleBarcode {
    public String code = "";
    public String qty = "";
    public String price = "";
    public String size = "";
    public String color = "";
}
