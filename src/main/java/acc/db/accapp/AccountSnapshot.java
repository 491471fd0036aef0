package acc.db.accapp;

public final class AccountSnapshot {   
	public String title;
	public String message;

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
			title = AppContext.getString(R.string.success);
			message = "";
			break;
		}
	}
		
	public AccountSnapshot()
	{
	}
}
