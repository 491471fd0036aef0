/*
 * Lookup field over the Branchs table. loadBranches sets the table, name and Latin-name columns, a
 * visible-rows filter and hides codes before calling init on the app database; the lookup dialog
 * is a TableStatusList in mode 24 with no folder path.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardBranchs;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class BranchsEdit extends DbLookupEditText
{
	public BranchsEdit(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}

	@Override
	public final RecordGridAdapter createLookupDialog(Dialog dlg,
			ArbDbSQL db,String extra)
	{
		TableStatusList ds = new TableStatusList(24);
		ds.loadRows(null,dlg,db,extra,showCodeField,"",nameField, -1, AppOptions.isShowImageCard);
		
		return ds;
	}
	
	@Override
	public String getCardText()
	{
		return AppContext.translate(R.string.branch_card);
	}
	
	@Override
	public final Class getCardClass()
	{
		int type = AppStorage.appType;
		// No branch card for app types 8 and 2; otherwise CardBranchs only with the card_branchs
		// view state on.
		if(type==8||type==2)
		{
			return null;
		}
		
		if(AppStorage.isViewIdState("card_branchs"))
		{
			return CardBranchs.class;
		}

		return null;
	}
	
	public final void loadBranches(ScreenBaseActivity host)
	{
		tableName = "Branchs";
		nameField = AppContext.getNameColumn();
		caseNameField = AppContext.getLatinNameColumn();
		// Unlike the other loaders, codeField is set empty as well as hidden.
		codeField = "";
		showCodeField=false;
		setOrder(false);
		whereClause = "(IsView=1)";
		init(host,AppContext.getDatabase());
	}

}
