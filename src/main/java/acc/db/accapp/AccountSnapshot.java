package acc.db.accapp;

public final class AccountSnapshot {   
	public String title;
	public String message;
	// print caption: BillPreview shows title / subtitle (pattern or report name / account name)
	public String subtitle = "";
	public String accountGuid = "00000000-0000-0000-0000-000000000000";
	public String posGuid = "00000000-0000-0000-0000-000000000000";
	public String reportType = "";
	public String searchText = "";
	// a pattern row kept by FinalAccountsReport
	public String guid = "00000000-0000-0000-0000-000000000000";
	public String name = "";

	/**
	 * Kind 2 leaves the title empty; any other kind uses the success title.
	 */
	public AccountSnapshot(int kind)
	{
		switch (kind)
		{
		case 2:
			title = "";
			message = "";
			break;
		default:
			title = AppContext.translate(R.string.success);
			message = "";
			break;
		}
	}
		
	public AccountSnapshot()
	{
	}
}
