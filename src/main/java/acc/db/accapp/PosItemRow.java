package acc.db.accapp;

/**
 * One bill line as a plain record. PosItemsAdapter fills it with the PosItems columns for
 * AppStorage.savePosItems (quantities in base units, amounts in local currency), BillMigrator with
 * merged BillItems lines for AppStorage.saveBill, and SavedPosItemsAdapter with a saved bill's line
 * (quantity in the line's unit) and the quantity the user enters to take over from it.
 */
public final class PosItemRow extends ReportFilter {
    // The BillItems / PosItems columns (guid, materialGuid, number, numberOrder, qty, bonusQty,
    // price, unity, unitFact, disc, discCelsius, extra, extraCelsius, vatInclusive, vatExclusive,
    // vatCelsius, vatGuid, indexOffer, notes, size, color, expireDate, printer, totalMats, total,
    // totalFinal, costGuid, storeGuid) are ReportFilter's, where AppStorage's item writers read
    // them.

    // A saved line shown in the reference dialog.
    public String name = "";
    public String unit = "";
    public int unitId = 0;
    public double factor = 1.0;
    public double discount = 0.0;
    public double vat = 0.0;
    public double enteredQty = 0.0;
}
