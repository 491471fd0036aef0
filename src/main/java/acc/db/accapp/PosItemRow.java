package acc.db.accapp;

/**
 * One bill line as a plain record. PosItemsAdapter fills it with the PosItems columns for
 * AppStorage.savePosItems (quantities in base units, amounts in local currency), BillMigrator with
 * merged BillItems lines for AppStorage.saveBill, and PosItemsAdapter2 with a saved bill's line
 * (quantity in the line's unit) and the quantity the user enters to take over from it.
 */
public final class PosItemRow {
    public String guid = "00000000-0000-0000-0000-000000000000";
    public String materialGuid = "00000000-0000-0000-0000-000000000000";
    public int number = 0;
    public int numberOrder = 0;
    public double qty = 0.0;
    public double bonusQty = 0.0;
    public double price = 0.0;
    public int unity = 0;
    public double unitFact = 1.0;
    public double disc = 0.0;
    public double discCelsius = 0.0;
    public double extra = 0.0;
    public double extraCelsius = 0.0;
    public double vatInclusive = 0.0;
    public double vatExclusive = 0.0;
    public double vatCelsius = 0.0;
    public String vatGuid = "00000000-0000-0000-0000-000000000000";
    public int indexOffer = 0;
    public String notes = "";
    public String size = "";
    public String color = "";
    public String expireDate = "";
    public int printer = 0;
    public double totalMats = 0.0;
    public double total = 0.0;
    public double totalFinal = 0.0;
    // Bill (BillItems) rows built by BillMigrator for AppStorage.saveBill.
    public String costGuid = "00000000-0000-0000-0000-000000000000";
    public String storeGuid = "00000000-0000-0000-0000-000000000000";

    // A saved line shown in the reference dialog.
    public String name = "";
    public String unit = "";
    public int unitId = 0;
    public double factor = 1.0;
    public double discount = 0.0;
    public double vat = 0.0;
    public double enteredQty = 0.0;
}
