/*
 * Holds a total together with an array of BillTotals rows.
 */
package acc.db.accapp;

public final class LineTotals {
    public double total;
    public BillTotals[] rows;

    public LineTotals() {
        super();
    }

}
