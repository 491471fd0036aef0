/*
 * Data holder for one transaction line's identifiers, names, price, amount, note and kind; it has
 * no behaviour.
 */
package acc.db.accapp;

public final class TransactionRow {
    public int id;
    public String code;
    public String number;
    public String reference;
    public double price;
    public double amount;
    public String name;
    public String latinName;
    public String guid;
    public String note;
    public int kind;
}
