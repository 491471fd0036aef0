/*
 * Plain mutable holder for one account's guid, number, code, name and balance.
 */
package acc.db.accapp;

public final class AccountRecord {
    public String guid;
    public int number;
    public String code;
    public String name;
    public double balance;
}
