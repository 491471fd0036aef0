/*
 * Filter form for the recycle-bin report of journal entries. startReport binds the number,
 * account, editor, cost and currency selectors. refreshReport turns them into either a
 * proDeletedBondReport call or an inline grouped query, then starts DeletedBondPreview with that
 * SQL. onLoadData fixes the column order, which the preview relies on when it totals debit and
 * credit and reads the entry GUID. setEndHistory puts saved history back into the account
 * selector.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public class DeletedBondReport extends BaseReportActivity
{
	/**
	 * These fields are bound in startReport; refreshReport and setEndHistory assume startReport
	 * has already run.
	 */
	public ArbDbBarcodeEdit barcodeEdit;
	public AccountsEdit accountEdit;
	public UsersEdit userEdit;
	public CostEdit costEdit;
	public CurrencySpinner currencySpinner;
	
	public void clickCancel(View v)
	{
		finish();
	}

	@Override
	public void startReport(View view)
	{
		super.startReport(view);
		
		barcodeEdit = (ArbDbBarcodeEdit)view.findViewById(R.id.code);
		barcodeEdit.setActivity(this);
		
		accountEdit = (AccountsEdit)view.findViewById(R.id.account);
		// Only leaf accounts are offered, and the inline filter compares
		// EntryBondsItems.AccountGUID with the choice directly, without expanding it.
		accountEdit.loadLeafAccounts(this);
		
		userEdit = (UsersEdit)view.findViewById(R.id.editor);
		userEdit.setupUsers(this);

		costEdit = (CostEdit)view.findViewById(R.id.cost);
		costEdit.loadCostCenters(this);
		
		currencySpinner = (CurrencySpinner)view.findViewById(R.id.currency);
		currencySpinner.loadCurrencies(this, false, false);
	
		// The user filter row appears only when users and prices are both enabled.
		if (AppOptions.usersEnabled && pricesEnabled)
			view.findViewById(R.id.user_layout).setVisibility(View.VISIBLE);
		
		if (AppOptions.isReportAllowed())
			view.findViewById(R.id.cost_layout).setVisibility(View.VISIBLE);
	}
	
	@Override
	public final void refreshReport(boolean direct)
	{
		super.refreshReport(direct);
		
		try {
	
			String accountGuid = accountEdit.getGUID();
			
			final String dateFrom = dateFromEdit.getDateBegin();
			final String dateTo = dateToEdit.getDateEnd();
			
			final String costGuid = costEdit.getReportGUID();
			// usersEdit filters on the user stored on the entry, while userEdit (the editor
			// picker) filters on the editor of the linked bond or bill.
			final String usersGuid = usersEdit.getGUID();
			final String editorGuid = userEdit.getGUID();
			
			// The entry number typed in the code field is passed unchanged to the procedure; on
			// the inline path, 0 adds no number condition.
			final int code = barcodeEdit.getInt();

			String sql = "";
			
			if (pricesEnabled)
			{
				// Procedure arguments are positional: dates, number, account, cost, currency,
				// user, editor, direct flag, then the localized "deleted" and "entry" labels.
				sql = "EXECUTE proDeletedBondReport ";
				sql += "'" + dateFrom + "', '" + dateTo + "' ";
				sql += ", " + Integer.toString(code);
				sql += ", " + SqlQuoting.quoteGuid(accountGuid);
				sql += ", " + SqlQuoting.quoteGuid(costGuid);
				sql += ", " + SqlQuoting.quoteGuid(currencySpinner.getGUID());
				sql += ", " + SqlQuoting.quoteGuid(usersGuid);
				sql += ", " + SqlQuoting.quoteGuid(editorGuid);
				
				sql += ", " + SqlQuoting.quoteBool(direct);
				sql += ", " + SqlQuoting.quoteString(getLang(R.string.deleted));
				sql += ", " + SqlQuoting.quoteString(getLang(R.string.entry));
				
				getLang(R.string.currency);
				currencySpinner.getName();
				if (!costEdit.getName().equals(""))
				{
					getLang(R.string.cost_center);
					costEdit.getName();
				}
			}
			else
			{
				String nameField = AppContext.getNameColumn();
				if (direct)
					nameField = AppContext.getLatinNameColumn();
				
				// The inline query returns one row per deleted entry, with its items' debit and
				// credit summed.
				sql = " select    ";
				sql += "EntryBonds.Number,   ";
				sql += "EntryBonds.Date,   ";
				// The pattern name falls back from the bond's pattern to the bill's pattern, and
				// then to the localized word for entry. The account name falls back from the
				// bond's account to the account of the bill's customer.
				sql += "Coalesce(BondsPatterns." + nameField + ", Coalesce(BillsPatterns." + nameField + ", " + SqlQuoting.quoteString(getLang(R.string.entry)) + ")) as TypeBond,   ";
				sql += "Coalesce(AccountsBond." + nameField + ", Coalesce(AccountsBill." + nameField + ", '')) as AccountName,    ";
				sql += "sum(EntryBondsItems.Debit) as Debit,   ";
				sql += "sum(EntryBondsItems.Credit) as Credit,   ";
				sql += "Coalesce(Bonds.NumberRegester, Coalesce(Bills.NumberRegester, '')) as NumberRegester,   ";
				// Notes and register number prefer the bond, then the bill; notes finally fall
				// back to the entry's own notes.
				sql += "Coalesce(Bonds.Notes, Coalesce(Bills.Notes, EntryBonds.Notes)) as Notes,   ";
				sql += "Coalesce(Users." + nameField + ", '')  as UserName,     ";
				// The editor name falls back from the bond editor to the bill editor, and then to
				// the user who saved the entry.
				sql += "Coalesce(EditorBond." + nameField + ", Coalesce(EditorBill." + nameField + ", Users." + nameField + "))  as EditorName ,    ";
				sql += "EntryBonds.GUID as EntryBondGUID  from EntryBonds ";
				sql += " inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID ";
				sql += " left join Bonds on EntryBonds.GUID = Bonds.EntryGUID ";
				sql += " left join Bills on EntryBonds.GUID = Bills.EntryGUID ";
				sql += " left join Customers on Customers.GUID = Bills.CustGUID ";
				sql += " left join Accounts as AccountsBond on AccountsBond.GUID = Bonds.AccountGUID ";
				sql += " left join Accounts as AccountsBill on AccountsBill.GUID = Customers.AccountGUID ";
				sql += " left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID  ";
				sql += " left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID   ";
				sql += " left join Users on Users.Guid = EntryBonds.UserGUID  ";
				sql += " left join Users as EditorBond on EditorBond.Guid = Bonds.EditorGUID ";
				sql += " left join Users as EditorBill on EditorBill.Guid = Bills.EditorGUID ";
				
				String where = " where EntryBonds.Date >= '" + dateFrom + "' ";
				where += " and EntryBonds.Date <= '" + dateTo + "' ";
				where += " and (EntryBonds.IsRecycleBin = 1) ";
				
				if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and EntryBondsItems.AccountGUID = '" + accountGuid + "' ";
				if (!usersGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and EntryBonds.UserGUID = '" + usersGuid + "' ";
				if (!editorGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and (Bonds.EditorGUID = '" + editorGuid + "' or Bills.EditorGUID = '" + editorGuid + "' )";
				if (code != 0)
					where += " and (EntryBonds.Number = " + Integer.toString(code) + ")";
				if (!costGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and (EntryBondsItems.CostGUID in (" + AppState.getCostGuids(costGuid, true) + "))";
				
				sql += where;
				
				// Every non-aggregated selected column has to appear here. Name columns are listed
				// in both their Name and LatinName forms, alongside the GUIDs that keep different
				// entries apart.
				sql += " group by  EntryBonds.Number, EntryBonds.Date, BondsPatterns.Name, BondsPatterns.LatinName, Bonds.NumberRegester,";
				sql += " Bills.NumberRegester, EntryBonds.Notes, Bonds.Notes,  Users.Name, Users.LatinName,";
				sql += " EditorBond.LatinName, EditorBond.Name, EditorBill.LatinName, EditorBill.Name, Bonds.GUID, EntryBonds.GUID, ";
				sql += " AccountsBond.Name, AccountsBond.LatinName, AccountsBill.Name, AccountsBill.LatinName, Bonds.AccountGUID, ";
				sql += " BillsPatterns.Name, BillsPatterns.LatinName, Customers.Name, Customers.LatinName, Bills.Notes ";
				
				// Entries are listed by date, then by number.
				sql += " order by EntryBonds.Date, EntryBonds.Number ";
			}
	
			String strReportType = "";
			if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
				strReportType = accountEdit.getName();
			
			// The preview activity is started directly, with only the SQL passed as an extra.
			Intent intent = new Intent(this, DeletedBondPreview.class);
			intent.putExtra("sql", sql);
			
			startActivity(intent);
			
		} catch (Exception ex) {
			// Any exception is logged under Acc239, and no preview is started.
			ArbGlobal.addError("Acc239", ex); 
		}
	}

	@Override
	public final int getLayoutId()
	{
		// Besides returning the layout, this sets reportKey as a side effect.
		reportKey = "recycle_bin_report_bond";
		return R.layout.recyclebinreportbond;
	}

	@Override
	public final void onLoadData()
	{
		// Column positions matter: DeletedBondPreview reads Debit at index 4, Credit at 5 and
		// EntryBondGUID at 10, so inserting or moving a column here shifts those.
		addItem(1, 2, R.string.number, "Number");
		addItem(1.5, 2, R.string.pattern, "TypeBond");
		addDateRow(1);
		addItem(2, 2, R.string.account, "AccountName");
		addRow(R.string.debit, "Debit");
		addRow(R.string.credit, "Credit");
		addItem(1, 2, R.string.notes_register, "NumberRegester").visible = false;
		addItem(1, 2, R.string.notes, "Notes").visible = false;
		addItem(1, 2, R.string.user, "UserName").visible = false;
		addItem(1, 2, R.string.editor, "EditorName").visible = false;
		addTextRow("EntryBondGUID");
	}
	
	@Override
	public final int getTitleId()
	{
		return R.string.recycle_bin_report_bond;
	}
	
	@Override
	public final void setEndHistory()
	{
		super.setEndHistory();
		
		// A non-zero mainGuid from history takes precedence; the saved accountGuid is applied only
		// when mainGuid is zero.
		if (!mainGuid.equals("00000000-0000-0000-0000-000000000000"))
		{
			accountEdit.setGUID(mainGuid);
			return;
		}
		
		if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
			accountEdit.setGUID(accountGuid);
	}
	
}
