/*
 * Configures an account lookup field over the Accounts table. Each load method builds a where
 * clause and passes it to loadAccounts, which sets the table and columns, appends a per-user scope
 * filter when AppStorage settings ask for one, calls init against the app database and sets a hint
 * from the withMain and withAssembly flags. The chosen account feeds getBalance and getReportGUID.
 * getCardClass and getReportClass decide which card and report screens the field can open, gated
 * by appType and view states.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.ChangeTrackingActivity;
import acc.db.accapp.CardAccounts;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.LedgerReport;
import acc.db.accapp.ScreenBaseActivity;
import acc.db.accapp.SqlQuoting;
import acc.db.accapp.StoragePaths;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class AccountsEdit extends DbLookupEditText
{
	/**
	 * Set true by loadMainAccounts and read by loadAccounts for the hint; nothing in this class
	 * sets it back to false, so later loads on the same field keep the longer hint.
	 */
	public boolean withMain = false;
	/**
	 * Set by loadAssemblyAccounts; when true it takes precedence over withMain in the hint.
	 */
	public boolean withAssembly = false;
	
	public AccountsEdit(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}

	public final void loadAccounts(ScreenBaseActivity host,String where)
	{
		String secure = "";
		
		tableName = "Accounts";
		nameField = AppContext.getNameColumn();
		caseNameField = AppContext.getLatinNameColumn();
		showCodeField = AppOptions.isShowCode;
		
		// The lookup carries the Debit-Credit expression as its second extra column only when SQL
		// sync is supported; otherwise that column is blank.
		boolean ledger = AppOptions.isSqlSyncSupported();
		addition2Field = ledger?"Debit-Credit":"";
		whereClause = where;
		setOrder(false);
		// An empty or all-whitespace where falls back to visible accounts, so the scope filter
		// below, which starts with and, always has a clause to attach to.
		if(whereClause.trim().equals(""))
		{
			whereClause = " (IsView = 1) ";
		}
		
		if(AppStorage.settings.isShowAccountOnly&&!AppStorage.discountAllowed) //Scope filtering
		{
			// With a customer or supplier account configured, the filter is an OR list opened by
			// the always-false (1=2) so every term can start with or; e.g. with only custAccGuid C
			// and user U it becomes and ((1=2) or GUID = 'C' or ParentGUID = 'C' or GUID in (...
			// UserGUID = 'U') ).
			if(!AppStorage.settings.custAccGuid.equals("00000000-0000-0000-0000-000000000000")||!AppStorage.settings.supplierAccGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				secure = " and ((1=2) ";
				if(!AppStorage.settings.custAccGuid.equals("00000000-0000-0000-0000-000000000000"))
				{
					secure += " or GUID = '"+AppStorage.settings.custAccGuid+"' or ParentGUID = '"+AppStorage.settings.custAccGuid+"' ";
				}
				if(!AppStorage.settings.supplierAccGuid.equals("00000000-0000-0000-0000-000000000000"))
				{
					secure += " or GUID = '"+AppStorage.settings.supplierAccGuid+"' or ParentGUID = '"+AppStorage.settings.supplierAccGuid+"' ";
				}
				
				// In this branch, accounts linked to the current user in UserAcc are admitted
				// whatever else is configured.
				secure += " or GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '"+AppContext.currentUserGuid+"') ";
				
				// Cash, bank, card and store accounts are admitted by their own GUID only, without
				// their children, unlike the customer and supplier accounts.
				if(!AppStorage.settings.cashAccGuid.equals("00000000-0000-0000-0000-000000000000"))
				{
					secure +=" or GUID = '"+AppStorage.settings.cashAccGuid+"' ";
				}
				if(!AppStorage.settings.bankAccGuid.equals("00000000-0000-0000-0000-000000000000"))
				{
					secure +=" or GUID = '"+AppStorage.settings.bankAccGuid+"' ";
				}
				if(!AppStorage.settings.cardAccGuid.equals("00000000-0000-0000-0000-000000000000"))
				{
					secure +=" or GUID = '"+AppStorage.settings.cardAccGuid+"' ";
				}
				if(!AppStorage.settings.storeAccGuid.equals("00000000-0000-0000-0000-000000000000"))
				{
					secure +=" or GUID = '"+AppStorage.settings.storeAccGuid+"' ";
				}
				
				secure += " ) ";
			}
			else if(!AppStorage.settings.costGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				// Without customer or supplier accounts, a configured cost center keeps accounts
				// whose CostGUID is that center, one of its direct children, or the all-zero GUID.
				secure = " and (CostGUID = '"+AppStorage.settings.costGuid+"' or CostGUID = '00000000-0000-0000-0000-000000000000'" +
						" or CostGUID in (select GUID from Cost where ParentGUID = '"+AppStorage.settings.costGuid+"')) ";
			}
			else if(AppStorage.settings.isCustomizeAcc)
			{
				// Last branch: only accounts assigned to the current user, and only when
				// isCustomizeAcc is set; otherwise no scope filter is added.
				secure  = " and GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '"+AppContext.currentUserGuid+"') ";
			}
		}	
		
		// The filter is appended, and resetImage called, only if one of the branches above
		// produced it.
		if(!secure.equals(""))
		{
			whereClause+=secure;
			resetImage();
		}
		
		// init runs after every field and the final whereClause are assigned, so the lookup is
		// built with the scope filter already in place.
		init(host,AppContext.getDatabase());
		
		String title = "";
		
		// The hint stays empty unless a flag is set; e.g. withAssembly gives the translated
		// Detailed + Main + Assembly.
		if(withAssembly)
		{
			title = AppContext.translate("Detailed")+" + "+AppContext.translate("Main")+" + "+AppContext.translate("Assembly");
		}
		else if(withMain)
		{
			title = AppContext.translate("Detailed")+" + "+AppContext.translate("Main");
		}
		
		setHint(title);
	}
	
	public final void loadAssemblyAccounts(ScreenBaseActivity host)
	{
		withAssembly = true;
		String where = " (IsView = 1) and (Type = 1 or Type = 3) ";
		loadAccounts(host,where);	
	}
	
	public final void loadPostableAccounts(ChangeTrackingActivity host)
	{
		// Postable accounts are Type 1 or 4 rows that no account names as ParentGuid, so accounts
		// with children are left out.
		String where = " (IsView = 1) and (Type = 1 or Type = 4) and "+
		"(Accounts.GUID not in (select ParentGuid from Accounts)) ";
		loadAccounts(host,where);	
	}
	
	/**
	 * Balance (debit minus credit) of the chosen account up to and including date, from the
	 * entry lines of entries not in the recycle bin; 0 with no account.
	 */
	public final double getBalance(String date) throws Exception
	{
		String guid = getGUID();
		if (guid.equals("00000000-0000-0000-0000-000000000000"))
			return 0;
		String sql = " select sum(EntryBondsItems.Debit) as Debit, sum(EntryBondsItems.Credit) as Credit"
				+ " from EntryBonds inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID"
				+ " where EntryBondsItems.AccountGUID = " + SqlQuoting.quotedGuid(guid)
				+ " and EntryBonds.Date <= " + SqlQuoting.quoteSqlText(date)
				+ " and EntryBonds.IsRecycleBin = 0 ";
		ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
		try {
			// moveToFirst followed by isAfterLast detects a result with no row; otherwise the
			// balance is Debit minus Credit, e.g. 500 and 120 give 380. The finally block closes
			// the cursor on each return and on any exception.
			cursor.moveToFirst();
			if (cursor.isAfterLast())
				return 0;
			return cursor.getDouble("Debit") - cursor.getDouble("Credit");
		} finally {
			cursor.close();
		}
	}

	/** The pattern cards' name for loadPostableAccounts. */
	public final void initAccounts(ChangeTrackingActivity host)
	{
		loadPostableAccounts(host);
	}

	/** True when no account is chosen (DbLookupEditText.isEmptyGuid). */
	public final boolean isGuidEmpty()
	{
		return isEmptyGuid();
	}
	
	public final void loadMainAccounts(ScreenBaseActivity host)
	{
		withMain = true;
		loadAccounts(host," (IsView = 1) and (Type = 1) ");	
	}
	
	public final void loadLeafAccounts(ScreenBaseActivity host)
	{
		// Like loadPostableAccounts but Type 1 only; it leaves the withMain and withAssembly flags
		// as they are.
		loadAccounts(host," (IsView = 1) and (Type = 1) and (Accounts.GUID not in (select ParentGuid from Accounts)) ");	
	}
		
	@Override
	public final RecordGridAdapter createLookupDialog(Dialog dlg,
			ArbDbSQL db,String extra)
	{
		// Uses TableStatusList mode 0 and passes the database folder as the folder argument, where
		// the other lookups pass an empty string.
		TableStatusList ds = new TableStatusList(0);
		ds.loadRows(null,dlg,db,extra,showCodeField,StoragePaths.getDatabaseFolder(),nameField, -1, AppOptions.isShowImageCard);
		
		return ds;
	}
	
	@Override
	public String getCardText()
	{
		return AppContext.translate(R.string.account_card);
	}
	
	@Override
	public String getReportText()
	{
		return AppContext.translate(R.string.account_balance);
	}
	

	
	@Override
	public final Class getCardClass()
	{
		int type = AppStorage.appType;
		// App types 8 and 2 never get an account card; others get CardAccounts only when the
		// card_accounts view state is on.
		if(type==8||type==2)
		{
			return null;
		}
		
		if(AppStorage.isViewIdState("card_accounts"))
		{
			return CardAccounts.class;
		}
		
		return null;
	}
	
	@Override
	public final Class getReportClass()
	{
		int type = AppStorage.appType;
		// The ledger report is offered only for app types 1, 3, 5 and 7, and only with the
		// report_ledger view state on.
		if(type!=1&&type!=5&&type!=7&&type!=3)
		{
			return null;
		}
		
		if(AppStorage.isViewIdState("report_ledger"))
		{
			return LedgerReport.class;
		}
		
		return null;
	}
	
	public String getReportGUID()
	{
		String guid = getGUID();
		// Outside scope filtering the chosen GUID is returned as is, including the all-zero one.
		if(!(AppStorage.settings.isShowAccountOnly&&!AppStorage.discountAllowed))
		{
			return guid;
		}
		
		// Under scope filtering an empty choice falls back to the configured customer account, and
		// setGUID writes it into the field, so this getter changes what the field holds.
		if(guid.equals("00000000-0000-0000-0000-000000000000"))
		{
			if(!AppStorage.settings.custAccGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				guid = AppStorage.settings.custAccGuid;
				setGUID(guid);
			}
		}
		
		return guid;
	}
}
