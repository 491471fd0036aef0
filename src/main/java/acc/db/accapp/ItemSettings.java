/*
 * Mutable holder for an item's code, description, type, factor and discount.
 */
package acc.db.accapp;

public final class ItemSettings {
	public String code = "";
	public String description = "";
	public int type = 0;
	public double factor = 1d;
	public double discount = 0d;
}
