/*
 * Plain mutable record for one bill line in a listing, holding posting state, party and material
 * names, amounts and a row type.
 */
package acc.db.accapp;

public final class BillRow {
    public boolean isPosted;
    public String date;
    public String number;
    public String patternName;
    public String customerName;
    public String materialName;
    public double quantity;
    public double price;
    public String unit;
    public String userName;
    public double total;
    public double debit;
    public double credit;
    public String guid;
    public int rowType;
}
