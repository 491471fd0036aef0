/*
 * Plain holder of a name, Latin name, sort index and price.
 */
package acc.db.accapp;

public final class PriceRecord {
    public String text;
    public String latinText;
    public int sortIndex;
    public double price;
}
