/*
 * All the work happens in the constructor. It lists the currencies with IsDef = 0, each with its
 * rate in effect on the given date. Every currency starts with Currency.CurrencyVal shown in red.
 * The latest CurrencyBulletin entry dated on or before the date then replaces that rate, and the
 * row turns black when the entry falls on the requested day itself. getView shows the name and the
 * rate, formatted by AppStorage.trimZeroDecimal, in the stored color.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class CurrencyAdapter extends BaseAdapter
{
	public ExchangeCurrencies context;
	/**
	 * Each PriceRecord is reused as follows: latinText holds the currency GUID, text its name,
	 * price the rate, and sortIndex the text color.
	 */
	public PriceRecord rates[];
	public int rowCount=0;

	public CurrencyAdapter(ExchangeCurrencies c, String date)
	{
		try
		{

			context =c;			
			int maxSize;
			AppContext.getSelectedRowColor();
			AppContext.getAlternateRowColor();
			String sql;				
			sql=" select Currency.GUID, Currency.Name, Currency.CurrencyVal from Currency ";
			sql+=" where Currency.IsDef = 0 ";
			ArbDbCursor sqlCursor=null;
			String crateDate;
			try
			{
				sqlCursor = AppContext.getDatabase().rawQuery(sql);
				rowCount=sqlCursor.getCountRow();
				maxSize=rowCount;
				rates=new PriceRecord[maxSize];
				sqlCursor.moveToFirst();
				int r=0;
				while(!sqlCursor.isAfterLast())
				{
					rates[r]=new PriceRecord();
					rates[r].text="";
					rates[r].latinText="";
					rates[r].price=1;
					rates[r].sortIndex=Color.BLACK;
					rates[r].latinText=sqlCursor.getGuid("GUID");
					rates[r].text=sqlCursor.getStr("Name");
					rates[r].price=sqlCursor.getDouble("CurrencyVal");
					// Red marks a rate that was not set on the requested day. For example, a base
					// value of 3.75 with a bulletin of 3.8 from two days earlier shows 3.8 in red.
					// A bulletin from the same day shows in black.
					rates[r].sortIndex=Color.RED;
					sql="select ";
					// MSSQL uses TOP 1 and other engines use LIMIT 1. In both cases the DESC sort
					// keeps only the newest bulletin.
					if(AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
						sql+=" top 1 ";
					sql+=" CurrencyVal, Date from CurrencyBulletin ";
					// The date is compared as a quoted string literal, through quoteText.
					sql+=" where Date <= '"+quoteText(date)+"'";
					sql+=" and CurrencyBulletin.CurrencyGUID = '"+quoteText(sqlCursor.getStr("GUID"))+"' ";
					sql+=" order by CurrencyBulletin.Date DESC ";
					if(AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
						sql+=" LIMIT 1 ";

					// This runs one extra query for each currency.
					ArbDbCursor sqlCursor2=AppContext.getDatabase().rawQuery(sql);
					try {
						sqlCursor2.moveToFirst();
						if (!sqlCursor2.isAfterLast()) {
							rates[r].price = sqlCursor2.getDouble("CurrencyVal");
							// Both the bulletin date and the requested date pass through
							// truncateDate before they are compared.
							crateDate = AppStorage.truncateDate(sqlCursor2.getDate("Date"));
							// a bulletin from the requested day itself is shown in black
							if (crateDate.equals(AppStorage.truncateDate(date)))
								rates[r].sortIndex = Color.BLACK;
						}
					}
					finally
					{
						if(sqlCursor2!=null)
							sqlCursor2.close();
					}

					sqlCursor.moveToNext();
					r++;
				}
				// Logs how many currencies were read, through ArbGlobal.addMes.
				ArbGlobal.addMes("rowCount: "+Integer.toString(rowCount));
			}
			finally
			{
				if(sqlCursor!=null)
					sqlCursor.close();
			}
		}
		catch(Exception e)
		{
			// After a failure rowCount may exceed the filled entries. getView shows any null entry
			// as a blank black row.
			ArbGlobal.addError("Acc799",e);
		}		
	}

	/**
	 * Doubles single quotes for use inside the SQL string literals above. Null stays null.
	 */
	private static String quoteText(String value)
	{
		return value==null ? null : value.replace("'", "''");
	}

	@Override
	public int getCount()
	{
		return rowCount;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		TextViewPair rowViews;
		PriceRecord rates[]= this.rates;
		try
		{
			LayoutInflater inflater = context.getLayoutInflater();
			if (rowView == null) 
			{
				rowViews=new TextViewPair(); 
				rowView = inflater.inflate(R.layout.list_item_group, null);
				rowViews.firstText= rowView.findViewById(R.id.currency_name);
				AppContext.applyTextStyle(rowViews.firstText);
				rowViews.secondText= rowView.findViewById(R.id.currency_value);
				AppContext.applyTextStyle(rowViews.secondText);
				LinearLayout layout1=rowView.findViewById(R.id.name_layout);
				LinearLayout layout2=rowView.findViewById(R.id.value_layout);

				rowView.setTag(rowViews);
			}
			rowViews=(TextViewPair) rowView.getTag();
			// Both text views use the record's color, so red or black applies to the whole row.
			if(rates[position]!=null) 
			{
				rowViews.firstText.setText(rates[position].text);
				rowViews.secondText.setText(AppStorage.trimZeroDecimal(rates[position].price));
				int color=rates[position].sortIndex;
				rowViews.firstText.setTextColor(color);
				rowViews.secondText.setTextColor(color);
				rowViews.firstText.setBackgroundColor(Color.WHITE);
				rowViews.secondText.setBackgroundColor(Color.WHITE);
			}
			else 
			{
				rowViews.firstText.setText("");
				rowViews.secondText.setText("");
				rowViews.firstText.setTextColor(Color.BLACK);
				rowViews.secondText.setTextColor(Color.BLACK);
				rowViews.firstText.setBackgroundColor(Color.WHITE);
				rowViews.secondText.setBackgroundColor(Color.WHITE);
			}
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc976",e);
		}
		return rowView;
	}
}
