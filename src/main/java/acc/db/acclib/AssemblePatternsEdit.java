package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.ScreenBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

public class AssemblePatternsEdit extends DbLookupEditText
{
	public AssemblePatternsEdit(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	/**
	 * Reads the patterns from the company database, where they are kept. assembly true keeps Type 2
	 * rows, false keeps Type 1 rows.
	 */
	public final void loadPatterns(ScreenBaseActivity host,boolean assembly)
	{
		tableName = "AssemblePatterns";
		nameField = AppContext.getNameColumn();
		caseNameField = AppContext.getLatinNameColumn();
		showCodeField = AppOptions.isShowCode;
		whereClause = "(IsView = 1)";
		
		if(assembly)
		{
			whereClause+=" and (Type = 2) ";
		}
		else
		{
			whereClause+=" and (Type = 1) ";
		}
		
		setOrder(true);
		init(host,AppContext.getDatabase());
	}

}
