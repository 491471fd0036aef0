/*
 * Mutable record of one item's identity, pricing, tax link and display flags, with every String
 * field given a default so none starts out null.
 */
package acc.db.accapp;

public final class ItemData {

	public String code = "";
	public String name = "";
	public String unit = "";
	public int decimals = 0;
	public String itemCode = "";
	public String itemName = "";
	public String barcode = "";
	public double price = 0;
	public double cost = 0;
	public double minPrice = 0;
	public double discount = 0;
	public String note = "";
	public String guid = "00000000-0000-0000-0000-000000000000";
	public double rate = 1;
	public String taxGuid = "00000000-0000-0000-0000-000000000000";
	public String taxName = "";
	public String category = "";
	public boolean isActive = false;
	public boolean isService = false;
	public boolean isVisible = true;
	public String parentGuid = "00000000-0000-0000-0000-000000000000";
	public double quantity = 0.0d;
	public int sortOrder = 0;

	/**
	 * The item code is prefixed only when the code-card option is on and itemCode is non-empty;
	 * e.g. code A1 and name Pen give A1-Pen, otherwise just Pen.
	 */
	public final String getDisplayName() {
		if (AppOptions.isShowCodeCard
				&& !itemCode.equals("")) {
			return itemCode + "-" + itemName;
		} else {
			return itemName;
		}
	}

}
