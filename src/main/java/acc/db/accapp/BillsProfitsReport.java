/*
 * Builds the filter screen for a bills profit report and turns the chosen filters into SQL that is
 * handed on for BillsProfitsPreview. onLoadData declares the report columns. startReport binds and
 * fills the filter widgets from the inflated view, and it must run before applyScanResult, which
 * reads those widgets. When pricesEnabled is set, applyScanResult calls the stored procedure
 * proBillsProfits with positional arguments. Otherwise it builds an inline select over Bills in
 * which Cost, Profit and ProfitRatio are fixed at zero. The SQL, the price choices and the
 * visibility of several columns then go into an Intent for BillsProfitsPreview.
 */
package acc.db.accapp;

import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.PaymentSpinner;
import acc.db.acclib.PricePolicySpinner;
import acc.db.acclib.PriceSpinner;
import acc.db.acclib.StoresEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class BillsProfitsReport extends BaseReportActivity {

	/**
	 * Price spinner index treated as "no price chosen". In that case the price policy must
	 * validate, and the price type sent to the procedure is shifted past the end of the price
	 * list.
	 */
	public final static int NONE_INDEX = 0;

	public ArbDbBarcodeEdit barcodeEdit;
	public CustomersEdit customersEdit;
	public TextView summaryText;
	public CostEdit costEdit;
	public PaymentSpinner payTypeSpinner;
	public CurrencySpinner currencySpinner;
	public PricePolicySpinner pricePolicySpinner;
	public PriceSpinner priceSpinner;
	public CheckBox taxCheck;
	public StoresEdit storesEdit;

	@Override
	public final int getLayoutId() {
		// reportKey is set as a side effect here, so it is assigned whenever the layout id is
		// requested.
		reportKey = "bills_profits_report";
		return R.layout.bills_profits_report;
	}

	@Override
	public final int getTitleId() {
		return R.string.net_profits_report;
	}

	@Override
	public final void onLoadData() {

		// Columns are registered in the same order as the inline select in applyScanResult lists
		// them, from Number, TypeBill and Date through to BillGUID and VAT.
		addItem(1, 2, R.string.reports_col_no, "Number");
		addItem(1.5, 2, R.string.reports_col_type, "TypeBill");

		addDateRow(2);
		addItem(2, 2, R.string.reports_col_name, "CustomerName");

		// Hidden by default. The visible flags of Total, Disc, Extra, Tax, TotalFinal and TotalNet
		// are read back in applyScanResult and passed to the preview.
		addItem(1, 5, R.string.reports_col_total_mat, "TotalMats").visible = false;
		addItem(1, 5, R.string.reports_col_total, "Total").visible = false;
		addItem(1, 5, R.string.reports_col_disc, "Disc").visible = false;
		addItem(1, 5, R.string.reports_col_extra, "Extra").visible = false;
		addItem(1, 5, R.string.reports_col_tax, "Tax").visible = false;
		addRow(R.string.reports_col_total_final, "TotalFinal");

		addItem(1, 5, R.string.reports_col_incashnet, "PayCash").visible = false;
		addItem(1, 5, R.string.reports_col_incheck, "PayBank").visible = false;
		addItem(1, 5, R.string.reports_col_total_n, "TotalNet").visible = false;
		addItem(1, 5, R.string.reports_col_incash, "Cash").visible = false;

		addRow(R.string.reports_col_cost, "Cost");
		addRow(R.string.reports_col_profit, "Profit");
		addRow(R.string.reports_col_profit_rate, "ProfitRatio");

		addItem(1, 2, R.string.reports_col_notes, "Notes").visible = false;
		addItem(1, 2, R.string.reports_col_paytype, "PayType");
		addTextRow("IsInput");

		addItem(1, 2, R.string.reports_col_user, "UserName").visible = false;
		addTextRow("BillGUID");
		addTextRow("VAT");
	}

	@Override
	public void startReport(View v) {

		// The widgets fetched below are stored in fields that applyScanResult reads, so this
		// method has to run before any report is requested.
		super.startReport(v);

		barcodeEdit = (ArbDbBarcodeEdit) v.findViewById(R.id.barcodeEdit);
		barcodeEdit.setActivity(this);

		customersEdit = (CustomersEdit) v.findViewById(R.id.customersEdit);
		customersEdit.loadCustomers(this);

		costEdit = (CostEdit) v.findViewById(R.id.costEdit);
		costEdit.loadCostCenters(this);

		payTypeSpinner = (PaymentSpinner) v.findViewById(R.id.payTypeSpinner);
		payTypeSpinner.loadFromSettings(this);

		storesEdit = (StoresEdit) v.findViewById(R.id.storesEdit);
		storesEdit.loadViewStores(this);

		currencySpinner = (CurrencySpinner) v.findViewById(R.id.currencySpinner);
		currencySpinner.loadCurrencies(this, false, false);

		taxCheck = (CheckBox) v.findViewById(R.id.taxCheck);

		// The costing filters are shown only when AppOptions.isReportAllowed returns true.
		if (AppOptions.isReportAllowed())
			v.findViewById(R.id.costingLay).setVisibility(View.VISIBLE);

		// The price filters need both the global option and pricesEnabled to be shown.
		if (AppOptions.isShowPriceLay && pricesEnabled)
			v.findViewById(R.id.priceLay).setVisibility(View.VISIBLE);

		summaryText = (TextView) v.findViewById(R.id.summaryText);

		priceSpinner = (PriceSpinner) v.findViewById(R.id.priceSpinner);
		// The selection starts at index 0, which equals NONE_INDEX, so the policy spinner decides
		// the price type until the user picks a price.
		priceSpinner.loadPrices(this, true);
		priceSpinner.setSelection(0);
		priceSpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(this, 5));

		pricePolicySpinner = (PricePolicySpinner) v.findViewById(R.id.pricePolicySpinner);
		pricePolicySpinner.label = (TextView) v.findViewById(R.id.textPricePolicy);
		pricePolicySpinner.loadPolicyItems(this);
		// The policy spinner starts at index 1, not 0.
		pricePolicySpinner.setSelection(1);

		// Limits the pattern list to rows whose BillType is 1 or 3 and whose IsAffectProfit is 1.
		loadPatterns("(BillType = 1 or BillType = 3) and (IsAffectProfit = 1)", true, false, false, false, false);
	}

	/**
	 * Reads every filter widget, builds one SQL string and hands it to putReportExtras along with
	 * an Intent for BillsProfitsPreview. It returns without doing so when the currency GUID is
	 * empty, the price fails validation, or no price is chosen and the policy fails validation.
	 * Any exception is logged under Acc307 and not rethrown.
	 */
	@Override
	public final void applyScanResult(boolean byCode, SelectionFilter sf) {

		super.applyScanResult(byCode, sf);

		try {

			String currencyGUID = currencySpinner.getGUID();
			if (isEmptyGuid(currencyGUID))
				return;

			if (!priceSpinner.validatePrice())
				return;

			// The policy is validated only when no price is chosen. With a price selected, the
			// policy index is still read and passed on but is not checked.
			if ((priceSpinner.getIndex() == NONE_INDEX) && !pricePolicySpinner.validatePolicy())
				return;

			String fieldPrice = priceSpinner.getGUID();
			int indexPricePolicy = pricePolicySpinner.getIndex();
			// The two paths use this value differently. The procedure receives payType + 1, while
			// the inline query filters on payType itself and only when it is 0 or more. For
			// example, a number of 0 sends 1 to the procedure but adds "Bills.PayType = 0" to the
			// inline filter.
			int payType = payTypeSpinner.getNumber();

			String oldName = AppContext.getNameColumn();
			// byCode switches every name column in the inline query, including the order by, to
			// the Latin name column.
			String fldName = byCode ? AppContext.getLatinNameColumn() : oldName;

			int billNumber = barcodeEdit.getInt();
			// The dates are stored in inherited fields, so they stay set after this method
			// returns.
			dateFrom = dateFromEdit.getDate();
			dateTo = dateToEdit.getDateEnd();

			String custGUID = customersEdit.getGUID();
			String costGUID = costEdit.getReportGUID();
			String userGUID = usersEdit.getGUID();
			String storeGUID = storesEdit.getReportGUID();
			boolean isIncludeTax = taxCheck.isChecked();

			setAccountFilter(customersEdit, null, currencySpinner, costEdit);

			String sql;

			if (pricesEnabled) {

				int typePrice = priceSpinner.getIndex();

				// When no price is chosen, the policy index is appended after the price entries.
				// For example, with 4 price entries and policy index 1, typePrice = 0 + 4 + 1 = 5.
				if (typePrice == NONE_INDEX)
					typePrice += (priceSpinner.getCount() + pricePolicySpinner.getIndex());

				ArbGlobal.addMes("typePrice: " + typePrice);

				// The arguments are positional, so their order here must match the parameter order
				// of proBillsProfits.
				sql = "EXECUTE proBillsProfits ";

				sql += "'" + dateFrom + "', ";

				sql += "'" + dateTo + "' ";

				sql += ", " + SqlQuoting.convert(custGUID);

				sql += ", " + SqlQuoting.convert(userGUID);

				sql += ", " + Integer.toString(billNumber);

				sql += ", " + Integer.toString(payType + 1);

				sql += ", " + SqlQuoting.convert(storeGUID);

				sql += ", " + SqlQuoting.convert(costGUID);

				sql += ", " + SqlQuoting.convert(currencyGUID);

				sql += ", " + Integer.toString(typePrice);

				sql += ", " + SqlQuoting.convertValue(getSelectedGuid());

				sql += ", " + SqlQuoting.convert(byCode);

				// Localized labels are passed to the procedure as quoted text arguments.
				sql += ", " + SqlQuoting.convertText(getLang(R.string.reports_col_incash));

				sql += ", " + SqlQuoting.convertText(getLang(R.string.total_n));

				sql += ", " + SqlQuoting.convertText(getLang(R.string.rate));

				sql += ", " + SqlQuoting.convert(isIncludeTax);

				sql += ", " + SqlQuoting.convertText(getLang(R.string.for_date));

				// These three arguments are the same fixed literals on every call.
				sql += ", " + 1;

				sql += ", " + SqlQuoting.convert("00000000-0000-0000-0000-000000000000");

				sql += ", " + 0;

				sql += ", " + SqlQuoting.convert(SettingsActivity.isUsePriceLastCardReport);

			} else {

				// Indexes 1 to 5 label the matching PayType codes; index 0 labels any other code.
				int[] payTypeIds = ResourceIdTables.payTypes;

				sql = " select Bills.Number";
				sql += " , BillsPatterns." + fldName + " as TypeBill";
				sql += " , Bills.Date";
				sql += ", Coalesce(Customers." + fldName + ", '') as CustomerName";
				sql += " , Coalesce(Bills.TotalMats, 0) as TotalMats";
				sql += " , Coalesce(Bills.Total, 0) as Total";
				sql += ", Coalesce(Bills.Disc, 0) as Disc ";
				sql += ", Coalesce(Bills.Extra, 0) as Extra ";
				sql += ", Coalesce(Bills.Tax, 0) as Tax ";
				sql += ", Coalesce(Bills.TotalFinal, 0) as TotalFinal ";
				sql += ", Coalesce(Bills.PayCash, 0) as PayCash ";
				sql += ", Coalesce(Bills.PayBank, 0) as PayBank ";
				sql += ", Coalesce(Bills.TotalNet, 0) as TotalNet";
				// Cash holds PayCash for PayType 1 or 2 and TotalNet for every other value.
				sql += " , Case Bills.PayType";
				sql += "     When 1 then Bills.PayCash";
				sql += "     When 2 then Bills.PayCash";
				sql += "      else Bills.TotalNet";
				sql += "   end as Cash";
				// In this path Cost, Profit and ProfitRatio are constant zero in every row.
				sql += " , 0 as Cost , 0 as Profit , 0 as ProfitRatio";
				sql += " , Bills.Notes";
				// The translated pay type names are written into the SQL as literals, so the
				// result already carries display text, not the code.
				sql += " , Case Bills.PayType";
				sql += "     When 1 then '" + AppContext.translate(payTypeIds[1]) + "'";
				sql += "    When 2 then '" + AppContext.translate(payTypeIds[2]) + "'";
				sql += "    When 3 then '" + AppContext.translate(payTypeIds[3]) + "'";
				sql += "    When 4 then '" + AppContext.translate(payTypeIds[4]) + "'";
				sql += "    When 5 then '" + AppContext.translate(payTypeIds[5]) + "'";
				sql += "    else '" + AppContext.translate(payTypeIds[0]) + "'";
				sql += "  end as PayType";
				sql += " , BillsPatterns.IsInput as IsInput ";
				sql += ", Coalesce(Users." + fldName + ", '') as UserName";
				sql += " , Bills.GUID as BillGUID ";
				// A bill with no BillItems rows gets a NULL VAT, since SUM over no rows yields
				// NULL.
				sql += ", (select sum(VAT) from BillItems where ParentGUID = Bills.GUID) as VAT ";
				sql += " from Bills ";
				// The inner join drops bills whose pattern row is missing. The left joins keep
				// bills without a customer or user, and Coalesce turns those names into ''.
				sql += " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";
				sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
				sql += " left join Users on Users.Guid = Bills.UserGUID ";

				// The date range is inclusive at both ends, and only posted bills outside the
				// recycle bin are kept.
				String filter = " where Bills.Date >= '" + dateFrom + "' ";
				filter += " and Bills.Date <= '" + dateTo + "'";
				filter += " and (Bills.IsRecycleBin = 0) ";
				filter += " and (Bills.IsPosted = 1) ";

				if(!custGUID.equals("00000000-0000-0000-0000-000000000000"))
					filter += " and Bills.CustGUID = '" + custGUID + "' ";

				if(!costGUID.equals("00000000-0000-0000-0000-000000000000"))
					filter += " and (Bills.CostGUID in (" + AppState.getCostGuids(costGUID, true) + ")) ";

				if (payType >= 0)
					filter += " and Bills.PayType = " + Integer.toString(payType);

				if(!userGUID.equals("00000000-0000-0000-0000-000000000000"))
					filter += " and Bills.UserGUID = '" + userGUID + "' ";

				if (billNumber != 0)
					filter += " and (Bills.Number = " + Integer.toString(billNumber) + " or Bills.NumberRegester = '" + Integer.toString(billNumber) + "')";

				if(!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
					filter += " and (Bills.StoreGUID in (" + AppState.getStoreGuids(storeGUID, true) + ")) ";

				// When sf.guid differs from the all-zero GUID, the query selects that one bill
				// only. The date, customer, cost, user, store and pattern filters are all dropped.
				if (!sf.guid.equals("00000000-0000-0000-0000-000000000000"))
					sql += " where Bills.GUID = '" + sf.guid + "'";
				else {
					sql += filter;
					String patternsFilter = getPatternFilter();
					// The pattern clause starts with "and" because it is appended after the where
					// clause built in filter.
					if (!patternsFilter.equals("")) {
						patternsFilter = " and BillsPatternsGUID in (" + patternsFilter + ")";
						sql += patternsFilter;
					}
				}

				sql += " order by Bills.Number, Bills.Date, BillsPatterns." + fldName;
			}

			reportType = getLang(R.string.net_profits);

			Intent i = new Intent(this, BillsProfitsPreview.class);
			i.putExtra("fieldPrice", fieldPrice);
			i.putExtra("indexPricePolicy", indexPricePolicy);
			i.putExtra("isIncludeTax", isIncludeTax);
			// findItem looks these items up by the keys registered in onLoadData, so renaming a
			// key there breaks these lookups.
			i.putExtra("isShowTotal", findItem("Total").visible);
			i.putExtra("isShowDisc", findItem("Disc").visible);
			i.putExtra("isShowExtra", findItem("Extra").visible);
			i.putExtra("isShowTax", findItem("Tax").visible);
			i.putExtra("isShowFinal", findItem("TotalFinal").visible);
			i.putExtra("isShowTotalNet", findItem("TotalNet").visible);
			putReportExtras(i, sql, byCode);
		} catch (Exception e) {
			// Failures are logged under Acc307, and no preview data is handed on.
			ArbGlobal.addError("Acc307", e);
		}
	}
}
