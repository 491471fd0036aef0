package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.ScreenBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

public class BillsPatternsEdit extends DbLookupEditText
{
	public BillsPatternsEdit(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	/**
	 * Visible bill patterns with a nonzero Type, from the company database, where they are kept. Codes stay hidden.
	 */
	public final void loadBillPatterns(ScreenBaseActivity host)
	{
		tableName = "BillsPatterns";
		nameField = AppContext.getNameColumn();
		caseNameField = AppContext.getLatinNameColumn();
		showCodeField=false;
		whereClause = "(IsView = 1) and (Type <> 0)";
		setOrder(true);
		init(host,AppContext.getDatabase());
	}

}
