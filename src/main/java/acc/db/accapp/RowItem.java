package acc.db.accapp;

/**
 * One row of ItemListAdapter: the GUID, code and name of a material with its price and quantity.
 */
public final class RowItem {
    public String guid = "";
    public String code = "";
    public String name = "";
    public double qty;
    public double price;
}
