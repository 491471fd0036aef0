/*
 * Lookup field over the Addy table. loadAddresses sets the table, the name column, a visible-rows
 * filter and hidden codes, then calls init on the app database; the lookup dialog is a
 * TableStatusList in mode 18 with no folder path.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardAddy;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class AddyEdit extends DbLookupEditText
{
	public AddyEdit(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}

	@Override
	public final RecordGridAdapter createLookupDialog(Dialog dlg,
			ArbDbSQL db,String extra)
	{
		TableStatusList ds = new TableStatusList(18);
		ds.loadRows(null,dlg,db,extra,showCodeField,"",nameField, -1, AppOptions.isShowImageCard);
		
		return ds;
	}
	
	@Override
	public String getCardText()
	{
		return AppContext.translate(R.string.addy_card);
	}

	@Override
	public final Class getCardClass()
	{
		int type = AppStorage.appType;
		// No address card for app types 8 and 2; otherwise CardAddy only with the card_address
		// view state on.
		if(type==8||type==2)
		{
			return null;
		}
		
		if(AppStorage.isViewIdState("card_address"))
		{
			return CardAddy.class;
		}
		
		return null;
	}
	
	public final void loadAddresses(ScreenBaseActivity host)
	{
		tableName = "Addy";
		nameField = AppContext.getNameColumn();
		whereClause = "(IsView=1)";
		setOrder(false);
		showCodeField=false;
		init(host,AppContext.getDatabase());
	}
}
