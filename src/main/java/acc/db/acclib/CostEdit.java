/*
 * Lookup field over the Cost table. Two load methods pass their filters to loadCosts, which sets
 * the columns, narrows rows to a configured cost center when user customization applies, calls
 * init on the app database and disables the field if reports are not allowed. getReportGUID gives
 * reports the chosen cost, falling back to the configured one under the same customization rule.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardCost;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import pos.ui.TableStatusList;

public class CostEdit extends DbLookupEditText
{
	public CostEdit(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	public final void loadEmptyGroups(ScreenBaseActivity host)
	{
		// Keeps Type 0 rows that no Cost row names as ParentGUID.
		String where = " (IsView = 1) and (Type = 0) and (Cost.GUID not in (select ParentGUID from Cost))"; 
		loadCosts(host,where);
	}
	
	public final void loadCostCenters(ScreenBaseActivity host)
	{
		// Keeps every visible row except Type 2.
		String where = " (IsView = 1) and (Type <> 2)"; 
		loadCosts(host,where);
	}
	

	@Override
	public final RecordGridAdapter createLookupDialog(Dialog dlg,
			ArbDbSQL db,String extra)
	{
		TableStatusList ds = new TableStatusList(1);
		ds.loadRows(null,dlg,db,extra,showCodeField,"",nameField, -1, AppOptions.isShowImageCard);
		
		return ds;
	}
	
	@Override
	public String getCardText()
	{
		return AppContext.translate(R.string.cost_center_card);
	}
	
	@Override
	public final Class getCardClass()
	{
		int type = AppStorage.appType;
		if(type==8||type==2)
		{
			return null;
		}
		
		if(AppStorage.isViewIdState("cost_center_card"))
		{
			return CardCost.class;
		}
		
		return null;
	}
	
	public final void loadCosts(ScreenBaseActivity host,String where)
	{
		
		// Any exception is logged under Acc229 and swallowed, leaving the field with whatever was
		// set before the failure.
		try
		{
			tableName = "Cost";
			nameField = AppContext.getNameColumn();
			caseNameField = AppContext.getLatinNameColumn();
			showCodeField = AppOptions.isShowCode;
			setOrder(true);
			whereClause = where;
			
			// With a cost center configured, only it and its direct children stay; e.g. costGuid K
			// appends and (GUID = 'K' or ParentGUID = 'K').
			if(AppStorage.settings.isUserCustomization && !AppStorage.discountAllowed)
			{
				if(!AppStorage.settings.costGuid.equals("00000000-0000-0000-0000-000000000000"))
				{
					whereClause += " and ";
					whereClause +=" (GUID = '"+AppStorage.settings.costGuid+"' or ParentGUID = '"+AppStorage.settings.costGuid+"')";
					resetImage();
				}
			}
			
			init(host,AppContext.getDatabase());
			
			// The field is still initialized before being disabled when reports are not allowed.
			if(!AppOptions.isReportAllowed())
			{
				setEnabled(false);
			}
		}
		catch(Exception ex){ArbGlobal.addError("Acc229", ex);}
		
	}
	
	public String getReportGUID()
	{
		String guid = getGUID();
		if(!(AppStorage.settings.isUserCustomization&&!AppStorage.discountAllowed))
		{
			return guid;
		}
		
		// Under user customization an empty choice becomes the configured cost center, which
		// setGUID writes back into the field.
		if(guid.equals("00000000-0000-0000-0000-000000000000"))
		{
			if(!AppStorage.settings.costGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				guid = AppStorage.settings.costGuid;
				setGUID(guid);
			}
		}
		return guid;
	}
	
	

}
