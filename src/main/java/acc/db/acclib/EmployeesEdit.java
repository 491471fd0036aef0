/*
 * Lookup field over the Employees table. loadEmployees sets the table, a visible-rows filter, code
 * display from AppOptions and ordering, then calls init on the app database; the lookup dialog is
 * a TableStatusList in mode 3 with no folder path.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardEmployees;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class EmployeesEdit extends DbLookupEditText
{
	public EmployeesEdit(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}

	@Override
	public final RecordGridAdapter createLookupDialog(Dialog dlg,
			ArbDbSQL db,String extra)
	{
		TableStatusList ds = new TableStatusList(3);
		ds.loadRows(null,dlg,db,extra,showCodeField,"",nameField, -1, AppOptions.isShowImageCard);
		
		return ds;
	}
	
	@Override
	public String getCardText()
	{
		return AppContext.translate(R.string.employee_card);
	}
	
	@Override
	public final Class getCardClass()
	{
		int type = AppStorage.appType;
		// No employee card for app types 8 and 2; otherwise CardEmployees only with the
		// card_employees view state on.
		if(type==8||type==2)
		{
			return null;
		}
		
		if(AppStorage.isViewIdState("card_employees"))
		{
			return CardEmployees.class;
		}

		return null;
	}
	
	public final void loadEmployees(ScreenBaseActivity host)
	{
		tableName = "Employees";
		// Employees use the fixed Name column and no Latin-name column, unlike lookups that ask
		// AppContext for their columns.
		nameField = "Name";
		caseNameField = "";
		showCodeField = AppOptions.isShowCode;
		whereClause = "(IsView=1)";
		setOrder(true);
		init(host,AppContext.getDatabase());
	}


}
