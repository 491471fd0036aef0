/*
 * Builds the daily movement report of posted bill items. startReport binds and fills the filter
 * selectors, and refreshReport reads them to build the SQL. When pricesEnabled is set, the SQL is
 * an EXECUTE of proDailyMovementReport; otherwise it is an equivalent inline query. refreshReport
 * then hands that SQL to DailyMovementPreview. onLoadData declares the result columns under the
 * same aliases the inline query returns, so the two change together. The selector fields are
 * assigned only in startReport, so startReport has to run before refreshReport reads them.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.StoresEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class DailyMovementReport extends BaseReportActivity
{
	/**
	 * Filter selectors are bound in startReport and read in refreshReport; until startReport has
	 * run they are null.
	 */
	public AccountsEdit accountEdit;
	public CustomersEdit customerEdit;
	public GroupsEdit groupEdit;
	public MaterialsEdit materialEdit;
	public CheckBox effectPriceCheck;
	public CostEdit costEdit;
	public StoresEdit storeEdit;
	public CurrencySpinner currencySpinner;
	
	/**
	 * Closes the filter form without building or showing a report.
	 */
	public void clickCancel(View v)
	{
		finish();
	}
	
	@Override
	public void startReport(View view)
	{
		super.startReport(view);
		
		accountEdit = (AccountsEdit)view.findViewById(R.id.account);
		// The account picker is filled with assembly accounts, so one choice can cover several
		// accounts; refreshReport expands it through AccountUtils on the inline path.
		accountEdit.loadAssemblyAccounts(this);
		
		customerEdit = (CustomersEdit)view.findViewById(R.id.customer);
		customerEdit.loadCustomers(this);

		groupEdit = (GroupsEdit)view.findViewById(R.id.asgroup);
		groupEdit.loadGroups(this, false);
	
		materialEdit = (MaterialsEdit)view.findViewById(R.id.material);
		materialEdit.loadMaterials(this, false);
		
		effectPriceCheck = (CheckBox)view.findViewById(R.id.effect_price);
		
		costEdit = (CostEdit)view.findViewById(R.id.cost);
		costEdit.loadCostCenters(this);
		
		currencySpinner = (CurrencySpinner)view.findViewById(R.id.currency);
		currencySpinner.loadCurrencies(this, false, false);

		storeEdit = (StoresEdit)view.findViewById(R.id.store);
		storeEdit.loadViewStores(this);
		
		// The cost-center row is shown only when report access is allowed; otherwise the row stays
		// hidden and the cost editor's tag is cleared.
		if (AppOptions.isReportAllowed())
			view.findViewById(R.id.cost_layout).setVisibility(View.VISIBLE);
		else
			costEdit.setTag(null);
		
		// The user filter row is shown only when users are enabled, but usersEdit is read in
		// refreshReport either way.
		if (AppOptions.usersEnabled)
			view.findViewById(R.id.user_layout).setVisibility(View.VISIBLE);
		
		loadPatterns("", true, false, false, false, false);
	}
	
	@Override
	public final void refreshReport(boolean direct)
	{
		super.refreshReport(direct);
		
		try {
			final String currencyGuid = currencySpinner.getGUID();
			// An unusable currency choice ends the refresh before any SQL is built or any preview
			// is started.
			if (isInvalidCurrency(currencyGuid))
				return;
			
			// The direct flag swaps in the Latin name column for every name in the inline query
			// and is also passed as a flag argument to the procedure.
			String nameField = AppContext.getNameColumn();
			if (direct)
				nameField = AppContext.getLatinNameColumn();
			
			// Begin and end dates bound an inclusive range, since the inline where clause compares
			// with >= and <=.
			final String dateFrom = dateFromEdit.getDateBegin();
			final String dateTo = dateToEdit.getDateEnd();
			final String accountGuid = accountEdit.getGUID();
			final String customerGuid = customerEdit.getGUID();
			final String groupGuid = groupEdit.getReportGUID();
			final String materialGuid = materialEdit.getGUID();
			final String usersGuid = usersEdit.getGUID();
			final String costGuid = costEdit.getReportGUID();
			final String storeGuid = storeEdit.getReportGUID();
			
			String sql;

			setGroupFilter(groupEdit, materialEdit, currencySpinner,
					costEdit);
			
			if (pricesEnabled)
			{
				// Procedure arguments are positional, so this sequence has to match the
				// procedure's parameter list exactly. The order is: dates, account, customer,
				// group, material, user, cost, currency, direct flag, a fixed true flag, checked
				// GUIDs, store, then two fixed GUIDs.
				sql = "EXECUTE proDailyMovementReport ";
				
				sql += "'" + dateFrom + "', '" + dateTo + "' ";
				sql += ", " + SqlQuoting.quoteGuid(accountGuid);
				sql += ", " + SqlQuoting.quoteGuid(customerGuid);
				sql += ", " + SqlQuoting.quoteGuid(groupGuid);
				sql += ", " + SqlQuoting.quoteGuid(materialGuid);
				sql += ", " + SqlQuoting.quoteGuid(usersGuid);
				sql += ", " + SqlQuoting.quoteGuid(costGuid);
				sql += ", " + SqlQuoting.quoteGuid(currencyGuid);
				sql += ", " + SqlQuoting.quoteBool(direct);
				sql += ", " + SqlQuoting.quoteBool(true);
				sql += ", " + SqlQuoting.quoteSqlText(getCheckedGuids());
				sql += ", " + SqlQuoting.quoteGuid(storeGuid);
				sql += ", " + SqlQuoting.quoteGuid("00000000-0000-0000-0000-000000000000");
				sql += ", " + SqlQuoting.quoteGuid("00000000-0000-0000-0000-000000000000");
			}
			else
			{
				// The inline path yields one row per bill item, joined to its bill, pattern,
				// material, account and store. Coalesce turns names missing from the left-joined
				// tables into empty strings.
				sql = " select  Bills.Number as BillNumber, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, Coalesce(BillsPatterns." + nameField + ", '') as BillNameNum, Bills.Date, Coalesce(Customers." + nameField + ", '') as CustomerName, ";
				sql += " Materials.Code as MaterialCode, Materials." + nameField + " as MaterialName ";
				// BillItems.Unity selects which of the material's five unit names applies; 1 to 4
				// map to Unit2 to Unit5, and any other value falls back to the base Unity.
				sql += " , Case BillItems.Unity ";
				sql += "     When 4 then Materials.Unit5 "; // 4
				sql += "     When 3 then Materials.Unit4 "; // 3
				sql += "     When 2 then Materials.Unit3 "; // 2
				sql += "     When 1 then Materials.Unit2 "; // 1
				sql += "     else Materials.Unity "; // 0
				sql += "   end as Unity ";
				// The stored quantity is divided by the chosen unit's factor, with factor 1 for
				// the base unit. For example, Unity 2 with Qty 24 and Unit3Fact 12 gives 2.
				sql += " , BillItems.Qty / ";
				sql += "   Case BillItems.Unity ";
				sql += "     When 4 then Materials.Unit5Fact "; // 4
				sql += "     When 3 then Materials.Unit4Fact "; // 3
				sql += "     When 2 then Materials.Unit3Fact "; // 2
				sql += "     When 1 then Materials.Unit2Fact "; // 1
				sql += "     else 1 "; // 0
				sql += "   end as Qty ";
				
				// QtyIn keeps the converted quantity only when the pattern's IsInput is 1, and
				// QtyOut only otherwise, so at most one of the two is non-zero per row.
				sql += " ,Case BillsPatterns.IsInput ";
				sql += "   When 1 then BillItems.Qty ";
				sql += "   else 0 ";
				sql += " end / ";
				sql += "   Case BillItems.Unity ";
				sql += "     When 4 then Materials.Unit5Fact "; // 4
				sql += "     When 3 then Materials.Unit4Fact "; // 3
				sql += "     When 2 then Materials.Unit3Fact "; // 2
				sql += "     When 1 then Materials.Unit2Fact "; // 1
				sql += "     else 1 "; // 0
				sql += "   end as QtyIn ";
				
				sql += " ,Case BillsPatterns.IsInput ";
				sql += "   When 1 then 0 ";
				sql += "   else BillItems.Qty ";
				sql += " end / ";
				sql += "   Case BillItems.Unity ";
				sql += "     When 4 then Materials.Unit5Fact "; // 4
				sql += "     When 3 then Materials.Unit4Fact "; // 3
				sql += "     When 2 then Materials.Unit3Fact "; // 2
				sql += "     When 1 then Materials.Unit2Fact "; // 1
				sql += "     else 1 "; // 0
				sql += "   end as QtyOut ";
				
				sql += ", BillItems.Price as Price, BillItems.Disc as Disc, BillItems.Extra as Extra, BillItems.VAT as VAT, BillItems.VATCelsius as VATRate, 0 as Total ";
				sql += ", Stores." + nameField + " as StoreName ";
				sql += " , Coalesce(Cost." + nameField + " ,'') as CostName, Coalesce(Users." + nameField + ", '') as UserName, Bills.Guid as BillGUID, Materials.Guid as MaterialGUID, Bills.Total as BillTotal, Bills.TotalNet as BillTotalNet, ";
				sql += " Bills.CurrencyGUID, Bills.CurrencyVal ";
				// The inner joins drop any item whose bill, pattern, material, customer account or
				// store row is missing; customer, user and cost are left joins and may be absent.
				sql += " from BillItems ";
				sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
				sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
				sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
				sql += " inner join Accounts on Accounts.Guid = Bills.CustAccGUID ";
				sql += " inner join Stores on Stores.Guid = BillItems.StoreGUID ";
				sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
				sql += " left join Users on Users.Guid = Bills.UserGUID ";
				sql += " left join Cost on Cost.GUID = BillItems.CostGUID ";

				// Only posted bills that are not in the recycle bin and fall in the date range are
				// kept; each condition below narrows this further.
				String where = " where Bills.Date >= '" + dateFrom + "'";
				where += " and Bills.Date <= '" + dateTo + "'";
				where += " and (Bills.IsRecycleBin = 0) ";
				where += " and (Bills.IsPosted = 1) ";
				if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
				{
					// The account is expanded into a GUID list, and an empty list adds no account
					// condition at all.
					final String accountGuids = AccountUtils.getAccountGuidsSql(accountGuid);
					
					if (!accountGuids.equals(""))
						where += " and Bills.CustAccGUID in (" + accountGuids + ")";
				}
				
				if (!customerGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and Bills.CustGUID = '" + customerGuid + "'";
				
				if (!groupGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and (Materials.GroupGUID in (" + AppState.getGroupGuids(groupGuid) + ")) ";
				
				if (!materialGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and BillItems.MaterialGUID = '" + materialGuid + "'";
				
				if (!usersGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and Bills.UserGUID = '" + usersGuid + "'";
				
				if (!costGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and (BillItems.CostGUID in (" + AppState.getCostGuids(costGuid, true) + ")) ";

				if (!storeGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and (BillItems.StoreGUID in (" + AppState.getStoreGuids(storeGuid, true) + ")) ";
				
				// The pattern filter is added only when getPatternGuidsSql returns a non-empty
				// list.
				String billTypes = getPatternGuidsSql();
				if (!billTypes.equals(""))
					where += " and BillsPatternsGUID in (" + billTypes + ")";

				sql += where;
				
				// Ordering by date, bill number, pattern order and item number keeps each bill's
				// items together and in item order.
				sql += " order by Bills.Date, Bills.Number, BillsPatterns.Ord, BillItems.Number ";
			}
			
			reportType = getReportLang(R.string.invoice);

			final Intent intent = new Intent(this, DailyMovementPreview.class);
			// Along with the SQL and direct flag that putReportExtras adds, the preview receives
			// the effect-price checkbox state and the currency GUID.
			intent.putExtra("isEffectPrice", effectPriceCheck.isChecked());
			intent.putExtra("CurrencyGUID", currencyGuid);
			putReportExtras(intent, sql, direct);
			
		} catch (Exception ex) {
			// Any exception is logged under Acc296, and the refresh stops where it failed.
			ArbGlobal.addError("Acc296", ex);
		}
	}
	
	@Override
	public final int getLayoutId()
	{
		// Besides returning the layout, this sets reportKey as a side effect.
		reportKey = "daily_movement_report";
		return R.layout.dailymovementreport;
	}

	@Override
	public final int getTitleId()
	{
		return R.string.daily_movement_report;
	}
	
	@Override
	public final void onLoadData()
	{
		// Column names here match the inline query's aliases, so renaming an alias in the SQL
		// means renaming it here as well.
		addTextRow("BillNumber");
		addTextRow("BillsPatternsGUID");
		addTextRow("IsInput");
		addItem(2, 2, R.string.move_type, "BillNameNum");
		addDateRow(2);
		addItem(2, 2, R.string.customer, "CustomerName");
		addItem(1.5, 2, R.string.code, "MaterialCode").visible = false;
		addItem(2.5, 2, R.string.name, "MaterialName");
		// With a unit-count option below 2, the unit name is only a text row; otherwise it becomes
		// an optional column that starts hidden.
		if (AppOptions.getShowUnityCount() < 2)
			addTextRow("Unity");
		else
			addItem(1.5, 2, R.string.unity, "Unity").visible = false;
		addOptionalRow(R.string.qty, "Qty");
		// On the procedure path, two extra Qty text rows take the places of QtyIn and QtyOut, so
		// both paths declare the same number of columns.
		if (pricesEnabled)
		{
			addTextRow("Qty");
			addTextRow("Qty");
		}
		else
		{
			addItem(1, 4, R.string.input_abbr, "QtyIn").visible = false;
			addItem(1, 4, R.string.output_abbr, "QtyOut").visible = false;
		}
		addRowAndGet(R.string.price, "Price");
		addRowAndGet(R.string.discount, "Disc").visible = false;
		addRowAndGet(R.string.extra, "Extra").visible = false;
		addRowAndGet(R.string.vat, "VAT").visible = false;
		addRowAndGet(R.string.vat_rate, "VATRate").visible = false;
		addRowAndGet(R.string.total, "Total");
		addItem(1, 2, R.string.store, "StoreName").visible = false;
		// The cost column is gated on the same option that shows the cost filter row in
		// startReport.
		if (AppOptions.isReportAllowed())
			addItem(1, 2, R.string.cost_center, "CostName").visible = false;
		else
			addTextRow("CostName");
		addItem(1.5, 2, R.string.user, "UserName").visible = false;
		addTextRow("BillGUID");
		addTextRow("MaterialGUID");
		addTextRow("BillTotal");
		addTextRow("BillTotalNet");
		addTextRow("CurrencyGUID");
		addTextRow("CurrencyVal");
	}
	
	@Override
	public final void setEndHistory()
	{
		super.setEndHistory();
		
		// After history is restored, a remembered material GUID is written back into the material
		// selector.
		if (!materialGuid.equals("00000000-0000-0000-0000-000000000000"))
			materialEdit.setGUID(materialGuid);
	}


}
