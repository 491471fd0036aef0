/*
 * Currency drop-down filled from the Currency table. loadCurrencies reads visible rows ordered by
 * Number into parallel arrays of GUID, name, formatted rate and PartPrecision, optionally led by a
 * blank entry, hands them to initAdapter and remembers the default currency's index.
 * restoreSelection later selects either the blank entry or that default.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.DataSpinner;
import acc.db.accapp.ScreenBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class CurrencySpinner extends DataSpinner
{
	/**
	 * Index of the last IsDef row seen by loadCurrencies; it keeps its old value when no row is
	 * default, as with excludeDef.
	 */
	public int selectedIndex = 0;
	/**
	 * Set true when a blank entry is added and not cleared by a later load without one.
	 */
	public boolean hasNoneOption=false;
	
	public CurrencySpinner(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	public final void loadCurrencies(ScreenBaseActivity host,boolean excludeDef,boolean includeEmpty)
	{
		try
		{
			String sql = " select GUID, "+AppContext.getNameColumn()+" as Name, CurrencyVal, IsDef, PartPrecision from Currency  where IsView = 1 ";
			if(excludeDef)
			{
				sql+=" and IsDef = 0 ";
			}
			sql += " order by Number ";
			
			ArbDbCursor cur=null;
			try
			{
				cur = AppContext.getDatabase().rawQuery(sql);
				
				// One extra slot for the blank entry; e.g. three rows with includeEmpty give
				// arrays of four.
				int count = cur.getCountRow();
				
				if(includeEmpty)
				{
					count++;
				}

				String[] guids = new String[count];
				String[] names = new String[count];
				String[] vals = new String[count];
				String[] partPrecision = new String[count];

				// index starts at -1 so the first row lands at 0, or at 1 when the blank entry
				// took slot 0.
				int index = -1;
				
				if(includeEmpty)
				{
					guids[0] = "00000000-0000-0000-0000-000000000000";
					names[0] = "";
					vals[0] = "0";
					partPrecision[0] = "100";
					hasNoneOption=true;
					index=0;
				}

				for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext())
				{
					index++;
					guids[index] = cur.getGuid("GUID");
					names[index] = cur.getStr("Name");
					vals[index] = AppStorage.formatAmount(cur.getDouble("CurrencyVal"), false);
					partPrecision[index] = cur.getStr("PartPrecision");
					
					// E.g. with includeEmpty and the default currency as the second row,
					// selectedIndex becomes 2.
					if(cur.getBool("IsDef"))
					{
						selectedIndex = index;
					}
				}

				initAdapter(host,null,guids,null,names,vals,partPrecision);
			}
			finally
			{
				if(cur!=null)cur.close();
			}
			
			if(!AppOptions.currencyEditable)
			{
				setEnabled(false);
			}
			
		}
		catch(Exception ex){ArbGlobal.addError("Acc229", ex);}
	}
	
	public int getDecimals()
	{
		// Length of the second held string minus one, never below 0; e.g. "100" gives 2 and "1"
		// gives 0.
		int h = getHold2().length() - 1;
		if(h<0)
		{
			h=0;
		}
		return h;
	}
	
	/** The journal screens' name for restoreSelection. */
	public final void selectDefault()
	{
		restoreSelection();
	}

	public final void restoreSelection()
	{
		try
		{
			// With a blank entry the blank is selected, not the default currency.
			if(hasNoneOption)
			{
				setSelection(0);
			}
			else
			{
				setSelection(selectedIndex);
			}
		}
		catch(Exception ex){ArbGlobal.addError("Acc229", ex);}
	}
	
}
