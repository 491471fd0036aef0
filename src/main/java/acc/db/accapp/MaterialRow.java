/*
 * Mutable record for one material line; code and latinName start as empty strings, while the other
 * text fields start null.
 */
package acc.db.accapp;

public final class MaterialRow {
    public boolean active;
    public String name;
    public String code = "";
    public String latinName = "";
    public String guid;
    public String unitName;
    public double quantity;
    public double total;
    public int rowNumber;
    public int storeId;
    public int sortOrder;

}
