package acc.db.accapp;

public final class EntryData {
	/**
	 * GUID fields start as a fixed GUID string rather than null, so equals on them cannot throw.
	 * Texts start empty and rate starts at 1.0.
	 */
	public String entryGuid = "00000000-0000-0000-0000-000000000000";
	public String billGuid = "00000000-0000-0000-0000-000000000000";
	public String note = "";
	public String bondGuid = "00000000-0000-0000-0000-000000000000";
	public double debit = 0, credit = 0, balance = 0;
	public String posGuid = "00000000-0000-0000-0000-000000000000";
	public String patternGuid = "00000000-0000-0000-0000-000000000000";
	public String bondsPatternsGuid = "00000000-0000-0000-0000-000000000000";
	public String billsPatternsGuid = "00000000-0000-0000-0000-000000000000";
	public double rate = 1.0d;
	public String title = "";
	public String code = "";
	public String description = "";
}
