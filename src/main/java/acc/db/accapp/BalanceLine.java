package acc.db.accapp;

/**
 * One line of the materials balance list (ListMaterials): a material's stock in one store, in the
 * unit chosen on the screen, with its POS movement and its manual (counted) quantity.
 */
public final class BalanceLine {
    public int rowNumber;
    public String materialGuid = "00000000-0000-0000-0000-000000000000";
    public String materialCode = "";
    public String materialName = "";
    public String groupName = "";
    public String barcode = "";
    public String storeGuid = "00000000-0000-0000-0000-000000000000";
    public String storeName = "";
    public String unitName = "";
    public int unitId;
    public double unitFact = 1;
    public double qty;
    public double posQty;
    public double manualQty;
}
