package acc.db.accapp;

public final class EntryData {
	/**
	 * One EntryBondsItems row for AppStorage.saveEntryBondItems: guid is the row GUID, accountGuid
	 * and contraAccGuid the account and its contra account, debit and credit the amounts, balance
	 * the VAT amount posted to vatAccountGuid (parentVatGuid links a VAT row to its line),
	 * costGuid the cost centre, currencyGuid and currencyVal the currency, notes, and the date and
	 * dateTime of the entry. note carries the account name for messages. BalancesCustomersPreview
	 * uses accountGuid, debit and credit for its balance rows.
	 * GUID fields start as a fixed GUID string rather than null, so equals on them cannot throw.
	 * Texts start empty and currencyVal starts at 1.0.
	 */
	public String guid = "00000000-0000-0000-0000-000000000000";
	public String accountGuid = "00000000-0000-0000-0000-000000000000";
	public String note = "";
	public String contraAccGuid = "00000000-0000-0000-0000-000000000000";
	public double debit = 0, credit = 0, balance = 0;
	public String costGuid = "00000000-0000-0000-0000-000000000000";
	public String currencyGuid = "00000000-0000-0000-0000-000000000000";
	public String vatAccountGuid = "00000000-0000-0000-0000-000000000000";
	public String parentVatGuid = "00000000-0000-0000-0000-000000000000";
	public double currencyVal = 1.0d;
	public String notes = "";
	public String date = "";
	public String dateTime = "";
}
