/*
 * Customer lookup field over the Customers table. loadCustomers sets the columns, phone and mobile
 * (and code when useBarcodeCard is set) as alternate match fields, the Ord-then-name order and
 * AppStorage's account filter, then calls init; addPosAccountFilter can narrow the clause
 * afterwards. The card, statement report and optional sales report each depend on appType and view
 * states, and getTitle picks a creditor title from the linked account's TypeBalance.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardCustomers;
import acc.db.accapp.CustomerAccountStatementReport;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.SalesPosReport;
import acc.db.accapp.ScreenBaseActivity;
import acc.db.accapp.SettingsActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class CustomersEdit extends DbLookupEditText
{
	/**
	 * Must be true for the second report's text and class to be offered.
	 */
	public boolean salesReportEnabled = false;
	/** With customer cards, a scanned card number finds the customer by its code. */
	public boolean useBarcodeCard = false;
	
	public CustomersEdit(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	public final void loadCustomers(ScreenBaseActivity host)
	{
		tableName = "Customers";
		nameField = AppContext.getNameColumn();
		caseNameField = AppContext.getLatinNameColumn();
		alternateField1 = "Phone";
		alternateField2 = "Mobile";
		// useBarcodeCard is read here, so it has to be set before loadCustomers.
		if(useBarcodeCard)
			alternateField3 = "Code";
		
		// Codes show only when both code options are on and customer names may repeat.
		showCodeField = (AppOptions.isShowCode && AppOptions.isShowCodeCust);
		if(showCodeField&&!SettingsActivity.isAllowCustNameRepeat)
		{
			showCodeField=false;
		}
		
		whereClause = "(IsView=1)";
		setOrder(false);
		
		int alertId = SettingsActivity.alertPurchaseID;
		// Rows sort by Ord first, then by the name column chosen above.
		orderByClause = "Ord, "+nameField;
		
		String secure = AppStorage.getAccountFilterSql();
		
		// The filter is appended, with resetImage, only when AppStorage returns one.
		if(!secure.equals(""))
		{
			whereClause+=secure;
			resetImage();
		}
		
		init(host,AppContext.getDatabase());
	}
	
	@Override
	public final RecordGridAdapter createLookupDialog(Dialog dlg,
			ArbDbSQL db,String extra)
	{
		TableStatusList ds = new TableStatusList(2);
		ds.loadRows(null,dlg,db,extra,showCodeField,"",nameField, -1, AppOptions.isShowImageCard);
		
		return ds;
	}
	
	@Override
	public String getCardText()
	{
		return AppContext.translate(R.string.customer_card);
	}
	
	@Override
	public String getReportText()
	{
		return AppContext.translate(R.string.customer_report);
	}
	
	@Override
	public String getReport2Text()
	{
		if(!salesReportEnabled)return "";
		return AppContext.translate(R.string.customer_sales_report);
	}
	
	public int getTitle()
	{
		try
		{
			int ret =  R.string.customer;
			String guid = getGUID();
			// With no customer chosen, or if the lookup throws, the plain customer title is
			// returned.
			if(guid.equals("00000000-0000-0000-0000-000000000000"))
			{
				return ret;
			}

			ArbDbSQL db = AppContext.getDatabase();
			int typeBalance = db.getValueInt("Accounts", "TypeBalance", "GUID in (select AccountGUID from Customers where GUID = '"+guid+"') ", 0);
			// A linked account with TypeBalance 2 switches the title to the creditor string.
			if(typeBalance==2)
			{
				ret =  R.string.customer_creditor;
			}

			return ret;
		}		
		catch(Exception ex){}
		
		return R.string.customer;
	}
	
	
	@Override
	public final Class getCardClass()
	{
		// Only app type 8 loses the customer card, where the other lookups also exclude type 2.
		if(AppStorage.appType==8)
		{
			return null;
		}
		
		if(AppStorage.isViewIdState("card_customers"))
		{
			return CardCustomers.class;
		}
		
		return null;
	}
	
	@Override
	public final Class getReportClass()
	{
		int type = AppStorage.appType;
		// The statement report is offered for app types 1, 2, 3, 5 and 7 with the
		// account_statement view state on.
		if(type!=1&&type!=5&&type!=7
				&&type!=3&&type!=2)
		{
			return null;
		}
		
		if(AppStorage.isViewIdState("account_statement"))
		{
			return CustomerAccountStatementReport.class;
		}
		
		return null;
	}
	
	@Override
	public final Class getReport2Class()
	{
		int type = AppStorage.appType;
		// The sales report adds app type 4 to that list and also needs salesReportEnabled.
		if(type!=1&&type!=5&&type!=7&&type!=3&&type!=2&&type!=4)
		{
			return null;
		}
		
		if(!salesReportEnabled)
		{
			return null;
		}
		
		if(AppStorage.isViewIdState("sales_report"))
		{
			return SalesPosReport.class;
		}
		
		return null;
	}
	
	public final void addPosAccountFilter(String holdAccGuid,boolean isSimplified)
	{
		// Appends to whereClause, so it must follow loadCustomers, which replaces the clause.
		whereClause+=" and (IsViewPos=1) ";
		
		if(isSimplified)
		{
			// Both modes keep customers whose account is visible with TypeBalance 0 or 1;
			// simplified mode also requires UseCurrencyID 0 or 1, or CurrencyGUID equal to
			// holdAccGuid.
			whereClause+=" and (AccountGUID in (select GUID from Accounts where (TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) and (UseCurrencyID = 0 or UseCurrencyID = 1 or CurrencyGUID = '"+holdAccGuid+"' ) )) ";
		}
		else
		{
			whereClause+=" and (AccountGUID in (select GUID from Accounts where (TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) )) ";
		}
	}
}
