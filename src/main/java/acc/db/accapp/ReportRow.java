/*
 * Mutable record for one report line with texts, amount and GUID.
 */
package acc.db.accapp;

public final class ReportRow {
    public String code;
    public String name;
    public String notes;
    public double amount;
    public String guid;
}
