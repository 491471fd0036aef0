package acc.db.accapp;

/**
 * Plain holder for one record's GUIDs, code, name, unit, quantity, price and active flag.
 */
public final class RecordValues {
	public String guid;
	public String parentGuid;
	public String code;
	public String name;
	public String unit;
	public double quantity;
	public double price;
	public boolean active;
}
