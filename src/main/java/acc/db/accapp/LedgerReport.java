/*
 * Builds the ledger query for one account and sends it, with its filter settings, to
 * LedgerPreview, which reads the result columns by position. startReport binds the filter views
 * that refreshReport later reads, so it must run first. getTitleId stores the "type" extra that
 * refreshReport uses to choose the report label. onLoadData fixes the order of 21 columns, and
 * every index LedgerPreview uses (3 Debit, 4 Credit, 5 Balance, 8 TypeName, 16–20) depends on that
 * order. refreshReport builds one of two queries: a call to the proLedgerReport stored procedure
 * when advanced search is on, or else a plain select together with a second query for the opening
 * balance.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class LedgerReport extends BaseReportActivity
{
	public CheckBox	        previousBalanceCheck;
	public CurrencySpinner	currencySpinner;
	public AccountsEdit	    accountsEdit;
	public CostEdit	        costEdit;

	/**
	 * Set by getTitleId; the value 1 selects the balance title and label, and any other value
	 * selects the beneficiary-copy title and the ledger label.
	 */
	public int	            reportType2	= 0;
	public CheckBox	        useCurrentDateCheck;
	
	// //////////////////////////////////////////////////////////////////////////////////
	@Override
	public final int getLayoutId()
	{
		// reportKey is set here as a side effect of the layout lookup, so it is ready before any
		// later step reads it.
		reportKey = "report_ledger";
		return R.layout.report_register;
	}

	// //////////////////////////////////////////////////////////////////////////////////
	@Override
	public final int getTitleId()
	{
		// Kept in a field because refreshReport reads it again to pick the report label; if
		// getTitleId has not run, the default 0 selects the ledger label.
		reportType2 = getExtrasInt("type");
		
		if (reportType2 == 1)
		{
			return R.string.str_balance;
		}
		return R.string.str_beneficiary_copy;
	}

	// //////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void onLoadData()
	{
		// 0- Date
		addDateRow(1);
		
		// 1- DateTime
		addItem(1, 8, R.string.str_dateTime, "DateTime").visible = false;
		
		// 2- Notes
		addItem(2, 2, R.string.str_notes, "Notes");
		
		// 3- Debit
		addRow(R.string.str_closing_debit, "Debit");
		
		// 4-  Credit
		addRow(R.string.str_closing_credit, "Credit");
		
		// 5 -Balance
		addRow(R.string.str_balance, "Balance");
		
		// 6- NumBonds
		addItem(1, 2, R.string.str_bondnumber, "NumBonds");
		
		// 7- NumRegester
		addItem(1, 2, R.string.str_invoicenumber, "NumRegester").visible = false;
		
		// 8- TypeName
		addItem(1, 2, R.string.str_type, "TypeName");
		
		// 9- AccCode
		addItem(1, 2, R.string.str_accountcode, "AccCode");
		
		// 10- AccName
		addItem(1.5, 2, R.string.str_accountname, "AccName");
		
		// 11- CostName
		if (AppOptions.isReportAllowed())
		{
			// When reports are allowed, CostName is a column that starts hidden; its visible flag
			// is passed to the stored procedure as a flag argument.
			addItem(1, 2, R.string.str_cost, "CostName").visible = false;
		}
		else
		{
			// Otherwise a text-only row still fills index 11, so BillNumber and every later column
			// keep the indices LedgerPreview expects.
			addTextRow("CostName");
		}
		
		// 12- BillNumber - رقم الفاتورة
		addTextRow("BillNumber");
		
		// 13  BillName - نموذج الفاتورة
		addTextRow("BillName");
		
		// 14- BondNumber - رقم السند
		addTextRow("BondNumber");
		
		// 15 BondName - نموذج السند
		addTextRow("BondName");
		
		// 16 EntryBondsGUID
		addTextRow("EntryBondsGUID");
		
		// 17 ContraAccGUID
		addTextRow("ContraAccGUID");
		
		// 18 TaxNumberCust
		addItem(1, 2, R.string.str_taxnumber_cust, "TaxNumberCust").visible = false;
		
		// 19 CurrencyGUID
		addTextRow("CurrencyGUID");
		
		// 20 CurrencyVal
		addTextRow("CurrencyVal");
	}
	
	/**
	 * Closes the activity without building a report.
	 */
	public void clickCancel(View view)
	{
		finish();
	}

	// //////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void refreshReport(boolean bLatin)
	{
		String reconciliationGUID = accountsEdit.getGUID();
		
		// The check runs before super.refreshReport, so when it matches, only the message is shown
		// and nothing else in the refresh happens.
		if (reconciliationGUID.equals("00000000-0000-0000-0000-000000000000"))
		{
			showMes(R.string.str_msg_noaccounts);
			return;
		}
		
		super.refreshReport(bLatin);
		
		try
		{
			String buffer, sql, sqlSecondary = "";
			
			// قراءة البيانات 
			buffer = currencySpinner.getGUID();
			
			// Returns before any query is built or any intent is created.
			if (isCurrencyInvalid(buffer))
				return;
			String currencyGUID = buffer;
			
			// تواريخ التقارير
			dateFrom = dateFromEdit.getDateBegin();
			dateTo = dateToEdit.getDateEnd();
			
			// قائمة مراكز الكلفة 
			String costCenterList = costEdit.getReportGUID();
			
			// قراءة معرف المستخدم
			String userGUID = usersEdit.getGUID();

			// تدوين سجل التاريخ 
			setAccountFilter(null, accountsEdit, currencySpinner, costEdit);
			
			// إذا كانت عمليات البحث المتقدم مفعلة 
			boolean isAdvancedSearch = pricesEnabled;
			
			// Stays false on the stored-procedure path, so LedgerPreview performs no per-row tax
			// number lookup for those results.
			boolean isShowTaxNumber = false;
			
			if (isAdvancedSearch)
			{
				// The arguments are positional and must follow the procedure's parameter order;
				// sqlSecondary stays empty on this path.
				sql = "EXECUTE proLedgerReport '" + dateFrom + "', '" + dateTo + "' ";
				sql += ", " + SqlQuoting.quotedGuid(reconciliationGUID);
				sql += ", " + SqlQuoting.quotedGuid(userGUID);
				sql += ", 0";
				sql += ", " + SqlQuoting.boolToFlag(previousBalanceCheck.isChecked());
				sql += ", " + SqlQuoting.quoteSqlText(getLang(R.string.str_previous_balance));
				sql += ", " + SqlQuoting.quotedGuid(costCenterList);
				sql += ", " + SqlQuoting.quotedGuid(currencyGUID);
				sql += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
				sql += ", " + "1";
				sql += ", " + "1";
				sql += ", " + "1";
				sql += ", " + SqlQuoting.boolToFlag(bLatin);
				sql += ", " + "1";
				sql += ", " + SqlQuoting.boolToFlag(useCurrentDateCheck.isChecked());
				// Tells the procedure whether the CostName column is currently visible.
				sql += " ," + SqlQuoting.boolToFlag(findItem("CostName").visible);
				sql += ", " + SqlQuoting.quoteSqlText(getAccessFilter());
				sql += ", " + "0";
				sql += " ,0";
				sql += ", " + Integer.toString(-1);
				sql += ", " + Integer.toString(-1);
				sql += ", " + SqlQuoting.quoteSqlText(getLang(R.string.str_bond));
				sql += ", " + SqlQuoting.quoteSqlText(getLang(R.string.str_provisional_bond));
				sql += ", " + SqlQuoting.quoteSqlText(getLang(R.string.str_invoice));
				sql += ", " + SqlQuoting.quoteSqlText(getLang(R.string.str_temporary));
				sql += ", " + SqlQuoting.quoteSqlText(getLang(R.string.str_print));
				sql += ", " + "0";
				sql += ", " + SqlQuoting.quoteSqlText(getLang(R.string.str_none));
			}
			else
			{
				// The selected pattern text is pasted unchanged inside IN (...) below, so it must
				// already be a comma-separated list of quoted GUIDs.
				String TaxLevel = getSelectedPatterns();
				isShowTaxNumber = findItem("TaxNumberCust").visible ? true : false;
				
				String name = AppContext.getNameColumn();
				if (bLatin)
					name = AppContext.getLatinNameColumn();
				
				if (useCurrentDateCheck.isChecked())
				{
					// With the current-date box checked, the start date is replaced by the edit's
					// date resolved for the account; because the opening-balance query below also
					// uses dateFrom, its cutoff moves too.
					dateFrom = dateFromEdit.getDate();
					dateFrom = AppState.resolveDateForGuid(dateFrom, reconciliationGUID);
				}
				
				// Column order matches onLoadData because the preview reads results by index.
				// Balance, TypeName and TaxNumberCust are placeholders filled in LedgerPreview. A
				// missing contra account yields the zero GUID.
				String select =
				" select EntryBonds.Date as Date, EntryBonds.DateTime as DateTime, EntryBondsItems.Notes as Notes, EntryBondsItems.Debit as Debit, EntryBondsItems.Credit as Credit, 0 as Balance, EntryBonds.Number as NumBonds, Coalesce(Bills.NumberRegester, Coalesce(Bonds.NumberRegester, '')) as NumRegester, '' as TypeName, "
				        +
				        " Coalesce(ContraAcc.Code, '') as AccCode, Coalesce(ContraAcc." + name
				        + ", '') as AccName, " + // AccountName
				
				        " Coalesce(Cost." + name + ", '') as CostName, " + // CostName
				        
				        " Coalesce(Bills.Number, 0) as BillNumber, " + // رقم الفاتورة
				        " Coalesce(BillsPatterns." + name + ", '') as BillName, " + // نموذج الفاتورة
				        " Coalesce(Bonds.Number, 0) as BondNumber, " + // رقم السند
				        " Coalesce(BondsPatterns." + name + ", '') as BondName, " + // نموذج السند
				        " EntryBonds.GUID as EntryBondsGUID, " + "Coalesce(ContraAcc.GUID, '" + "00000000-0000-0000-0000-000000000000"
				        + "') as ContraAccGUID, '' as TaxNumberCust, " + // Tax number
				        "EntryBondsItems.CurrencyGUID, EntryBondsItems.CurrencyVal ";

				        // Inner joins keep only items whose parent entry and account exist, while
				        // the left joins keep entries that have no contra account, cost, bill or
				        // bond; bills and bonds are matched through their EntryGUID.
				        String from =
				" from EntryBonds " +
				        " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
				        " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
				        " left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID " +
				        " left join Cost on Cost.GUID = EntryBondsItems.CostGUID " +
				        " left join Bills on EntryBonds.GUID = Bills.EntryGUID " +
				        " left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
				        " left join Bonds on EntryBonds.GUID = Bonds.EntryGUID " +
				        " left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID ";

				// Both date bounds are inclusive; only posted, non-recycled items with a non-zero
				// debit or credit are kept.
				String where = " where EntryBonds.Date >= '" + dateFrom + "' ";
				
				where += " and EntryBonds.Date <= '" + dateTo + "' ";
				where += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
				where += " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ";
				
				if (!reconciliationGUID.equals("00000000-0000-0000-0000-000000000000"))
				{
					where += " and EntryBondsItems.AccountGUID = '" + reconciliationGUID + "' ";
				}
				
				if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
				{
					where += " and EntryBonds.UserGUID = '" + userGUID + "' ";
				}
				
				if (!costCenterList.equals("00000000-0000-0000-0000-000000000000"))
				{
					where += " and (EntryBondsItems.CostGUID in (" + AppState.getCostGuids(costCenterList, true) + "))";
				}

				if (!TaxLevel.equals(""))
				{
					// When the selected list contains this same constant GUID, the first OR branch
					// also admits entries linked to neither a bill nor a bond; otherwise only
					// entries whose bill or bond pattern is in the list pass.
					Boolean isKdt = TaxLevel.contains("00000000-0000-0000-0000-000000000000");

					where += " and (" + ArbConvert.BoolToSql(isKdt) + " = 1 and (Coalesce(Bonds.EntryGUID, '" + "00000000-0000-0000-0000-000000000000"
					        + "') = '" + "00000000-0000-0000-0000-000000000000" + "' and Coalesce(Bills.EntryGUID, '" + "00000000-0000-0000-0000-000000000000"
					        + "') = '" + "00000000-0000-0000-0000-000000000000" + "') or BillsPatternsGUID in (" + TaxLevel
					        + ") or BondsPatternsGUID in (" + TaxLevel + ") )";
				}
				sql = select + from + where;

				// إضافة شرط للترتيب
				String orderBy =
				" order by EntryBondsItems.Date, EntryBondsItems.DateTime, EntryBonds.Number, EntryBondsItems.Number  ";
				// Rows are sorted by date, time, entry number and item number because
				// LedgerPreview adds up the running balance row by row in this order.
				sql += orderBy;
				
				// بناء استعلام الرصيد السابق 
				if (!reconciliationGUID.equals("00000000-0000-0000-0000-000000000000"))
				{
					// The opening balance is the sum of debit minus credit for all entries
					// strictly before dateFrom. For example, debits of 500 and credits of 200 give
					// 300, which LedgerPreview places in the Debit column of an extra first row; a
					// negative result goes into Credit as a positive number.
					select = "select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance from EntryBonds ";
					
					from = " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
					
					where = " where EntryBonds.Date < '" + dateFrom + "' ";
					where += "and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
					where += "and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ";
					
					sqlSecondary = select + from + where;
					// Applies the same account, user and cost-center filters as the main query,
					// but not the pattern filter.
					sqlSecondary += " and EntryBondsItems.AccountGUID = '" + reconciliationGUID + "' ";
					if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
					{
						sqlSecondary += " and EntryBonds.UserGUID = '" + userGUID + "' ";
					}
					
					if (!costCenterList.equals("00000000-0000-0000-0000-000000000000"))
					{
						// Here the cost filter matches the one used by the main query.
						sqlSecondary += " and (EntryBondsItems.CostGUID in (" + AppState.getCostGuids(costCenterList, true) + "))";
					}
				}
			}
			
			if (reportType2 == 1)
			{
				// reportType holds the label for the balance variant; the query is the same for
				// both variants.
				reportType = getLang(R.string.str_balance);
			}
			else
			{
				reportType = getLang(R.string.str_ledger);
			}
			
			Intent myIntent = new Intent(this, LedgerPreview.class);
			
			// The extra names must match the keys that LedgerPreview reads with getExtrasGUID and
			// getExtrasBool.
			myIntent.putExtra("sql2", sqlSecondary);
			myIntent.putExtra("ReconciliationGUID", reconciliationGUID);
			myIntent.putExtra("CurrencyGUID", currencyGUID);
			myIntent.putExtra("isPreviousBalance", previousBalanceCheck.isChecked());
			myIntent.putExtra("isShowTaxNumber", isShowTaxNumber);
			
			// The main sql and the Latin-name flag are added to the intent here, together with the
			// extras set above.
			putReportExtras(myIntent, sql, bLatin);
			return;
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc239", ex);
		}
	}
	
	// //////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void setEndHistory()
	{
		// The parent call runs first; after it, a set main account takes priority over the single
		// account when restoring the account field.
		super.setEndHistory();

		// إذا كان الحساب الرئيسي محدد
		if (!mainGuid.equals("00000000-0000-0000-0000-000000000000"))
		{
			accountsEdit.setGUID(mainGuid);
			return;
		}
		else if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
		{
			accountsEdit.setGUID(accountGuid);
		}
	}
	
	// //////////////////////////////////////////////////////////////////////////////////

	@Override
	public void startReport(View v)
	{
		super.startReport(v);
		
		// The account field starts with the account saved in SettingsActivity.accountBox.
		accountsEdit = (AccountsEdit) v.findViewById(R.id.report_register_AccountsEdit);
		accountsEdit.loadLeafAccounts(this);
		accountsEdit.setGUID(SettingsActivity.accountBox);
		
		costEdit = (CostEdit) v.findViewById(R.id.report_register_CostEdit);
		costEdit.loadCostCenters(this);
		
		previousBalanceCheck = (CheckBox) v.findViewById(R.id.report_register_previousBalanceCheckBox);
		useCurrentDateCheck = (CheckBox) v.findViewById(R.id.report_register_useCurrentDateCheckBox);
		currencySpinner = (CurrencySpinner) v.findViewById(R.id.report_register_CurrencySpinner);
		// The currency list must be loaded before refreshReport reads the selected currency GUID.
		currencySpinner.loadCurrencies(this, false, false);

		if (AppOptions.showAdvancedSearch)
		{
			v.findViewById(R.id.report_register_AdvancedSearchCheckBox).setVisibility(View.VISIBLE);
		}
		
		if (AppOptions.isReportAllowed())
		{
			v.findViewById(R.id.report_register_basicreportFrame).setVisibility(View.VISIBLE);
		}
		
		loadPatterns("", true, true, false, false, true);
	}
	
}
