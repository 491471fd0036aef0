package acc.db.accapp;

/**
 * One journal line gathered by JournalLineAdapter before it becomes an EntryData: the line's
 * amounts in its own currency, its VAT amount and the GUIDs it posts to.
 */
public final class VatLine {
	public String lineGuid = "00000000-0000-0000-0000-000000000000";
	public String accountGuid = "00000000-0000-0000-0000-000000000000";
	public String accountName = "";
	public String code = "";
	public String description = "";
	public double debit = 0, credit = 0, vat = 0;
	public String costGuid = "00000000-0000-0000-0000-000000000000";
	public String currencyGuid = "00000000-0000-0000-0000-000000000000";
	public double rate = 1.0d;
	public String notes = "";
}
