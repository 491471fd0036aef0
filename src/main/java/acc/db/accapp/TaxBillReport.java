/*
 * Collects the tax-bill report filters from its controls and turns them into SQL handed to
 * TaxBillPreview. startReport binds and loads the filter controls, onLoadData declares the grid
 * columns, and applyScanResult reads the controls to build either a stored-procedure call (when
 * pricesEnabled is set) or a main SELECT plus a secondary per-key VAT SELECT. The SQL, the daily
 * flag and the option number travel to the preview as Intent extras, so the column order declared
 * here, the SELECT lists and the preview's fixed column indices must stay aligned. startReport has
 * to run before applyScanResult, which dereferences the bound controls.
 */
package acc.db.accapp;

import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.OptionReportSpinner;
import acc.db.acclib.StoresEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * تهيئة ريبورت تقرير فواتير الميعات الضريبية
 */
public class TaxBillReport extends BaseReportActivity {

	// الخاصية للكود الشريطي
	public ArbDbBarcodeEdit barcodeEdit;

	// الخاصية للعملاء
	public CustomersEdit customersEdit;

	// الخاصية لمراكز الكلفة
	public CostEdit costEdit;

	// الخاصية للمخازن
	public StoresEdit storesEdit;

	// الخاصية للعملات
	public CurrencySpinner currencySpinner;

	// الخاصية لخيار التقرير
	public OptionReportSpinner optionSpinner;

	// الكونترول لتحديد ليوم
	public CheckBox dailyCheck;

	// الكونترول للسلة المحذوفات
	public CheckBox recycleBinCheck;

	/**
	 * Its checked state is passed only as one flag argument of the stored-procedure call; the
	 * direct SELECT path does not read it.
	 */
	public CheckBox extraCheck;

	/**
	 * بناء استعلامات التقرير وفتح المعاينة
	 */
	@Override
	public final void applyScanResult(boolean isNumeric, SelectionFilter selectionArgs) {
		// The base class runs first.
		super.applyScanResult(isNumeric, selectionArgs);

		try {
			String currencyId = currencySpinner.getGUID();
			// When isGuidEmpty rejects the currency GUID, the method returns without building SQL
			// or opening the preview.
			if (isGuidEmpty(currencyId)) {
				return;
			}
			boolean daily = dailyCheck.isChecked();
			boolean showDeleted = recycleBinCheck.isChecked();

			// Daily mode hides the per-bill columns, which the daily SELECT fills with constants,
			// and then copies the report item list again after the visibility changes.
			if (daily == true) {
				findItem("Number").visible = false;
				findItem("CustomerName").visible = false;
				findItem("CustomerTax").visible = false;
				findItem("Notes").visible = false;
				findItem("PayType").visible = false;
				findItem("CostName").visible = false;
				findItem("UserName").visible = false;
				// Update Report items list
				ReportPreview.copyRowsFromList(reportItems);
			}

			// The parameters: Barcode and Dates
			String g;
			String colName = AppContext.getNameColumn();
			// isNumeric switches every name column in the SELECT (pattern, customer, store, cost,
			// user) to the Latin name column; the same flag is also passed to the stored procedure
			// as an argument.
			if (isNumeric) {
				colName = AppContext.getLatinNameColumn();
			}

			// The barcode value is used as a bill number: it becomes a procedure argument and,
			// when non-zero, a Bills.Number filter.
			int barcode = barcodeEdit.getInt();

			// dateFrom and dateTo are inherited fields; they bound the WHERE range inclusively and
			// are the first two procedure arguments.
			dateFrom = dateFromEdit.getDateBegin();
			dateTo = dateToEdit.getDateEnd();

			// the parameters
			String custId = customersEdit.getGUID();
			// Cost and store use getReportGUID while customer and user use getGUID; each result is
			// compared with the zero GUID before a filter clause is added.
			String costId = costEdit.getReportGUID();
			String userId = usersEdit.getGUID();
			String storeId = storesEdit.getReportGUID();

			setAccountFilter(customersEdit, null, null, null);

			// Setup Query For Stored Procedure and reporting
			String sqlMain; // The Main Query
			// It stays empty on the stored-procedure path, so the preview then receives no
			// secondary query text.
			String sqlSecondary = ""; // The Second Query

			if (pricesEnabled) {
				String p = ", ";

				// Stored procedure call with its parameters
				g = "EXECUTE proTaxBillReport '" + dateFrom + "', '" + dateTo + "' ";
				// Every later argument is appended as a comma plus one quoted value, so the number
				// and order of these lines must match the parameter list of proTaxBillReport; the
				// literal flags and the zero GUID fill fixed positions.
				g += p + SqlQuoting.boolToFlag(false);
				// Customer Filter
				g += p + SqlQuoting.quotedGuid(custId);
				// User Filter
				g += p + SqlQuoting.quotedGuid(userId);
				// Bill Number
				g += p + SqlQuoting.intToString(barcode);
				g += p + SqlQuoting.quoteSqlText("");
				// Store Filter
				g += p + SqlQuoting.quotedGuid(storeId);
				// Cost Filter
				g += p + SqlQuoting.quotedGuid(costId);
				// Currency Filter
				g += p + SqlQuoting.quotedGuid(currencyId);
				// Pattern Filter
				g += p + SqlQuoting.quoteUnicodeText(getCheckedGuids());
				g += p + SqlQuoting.boolToFlag(isNumeric);
				// Customer Caption
				g += p + SqlQuoting.quoteSqlText(getLocalized(R.string.Word_CustomerCaption));
				// Line Number Caption
				g += p + SqlQuoting.quoteSqlText(getLocalized(R.string.Word_LineNumShort));
				// Barcode Caption
				g += p + SqlQuoting.quoteSqlText(getLocalized(R.string.Word_Barcode));
				g += p + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
				g += p + SqlQuoting.boolToFlag(false);
				g += p + SqlQuoting.boolToFlag(false);
				// Tax Bill Caption
				g += p + SqlQuoting.quoteSqlText(getLocalized(R.string.Choice_TaxBill));
				g += p + SqlQuoting.boolToFlag(extraCheck.isChecked());
				// Report Option
				g += p + SqlQuoting.intToString(optionSpinner.getNumber());
				g += p + SqlQuoting.boolToFlag(false);
				// Show Deleted
				g += p + SqlQuoting.boolToFlag(showDeleted);
				// Income Caption
				g += p + SqlQuoting.quoteSqlText(getLocalized(R.string.Word_Income));
				g += p + SqlQuoting.boolToFlag(false);
				g += p + SqlQuoting.boolToFlag(false);
				g += p + SqlQuoting.boolToFlag(false);
				g += p + SqlQuoting.boolToFlag(false);
				// Total Caption
				g += p + SqlQuoting.quoteSqlText(getLocalized(R.string.Word_Total));

				// set main SQL
				sqlMain = g;
			} else {
				String sqlFrom;
				// The daily SELECT groups bills by date and pattern and sums each amount column;
				// the per-bill text columns become constants, so it keeps the same 27 columns in
				// the same order as the per-bill SELECT.
				if (daily) {

					// BeforeVAT, TotalVAT, AfterVAT and VAT start as 0 in both SELECTs;
					// TaxBillPreview fills them from the secondary query.
					g = " select '' as Number, Bills.Date , BillsPatterns." + colName + " as TypeBill, '' as CustomerName, '' as CustomerTax , 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT, " + "sum(Coalesce(Bills.TotalMats, 0)) as TotalMats , 0 as VAT , sum(Coalesce(Bills.Total, 0)) as Total, " + "sum(Coalesce(Bills.Disc, 0)) as Disc , sum(Coalesce(Bills.Extra, 0)) as Extra , " + "sum(Coalesce(Bills.Tax, 0)) as Tax , sum(Coalesce(Bills.TotalFinal, 0)) as TotalFinal , " + "sum(Coalesce(Bills.PayCash, 0)) as PayCash , sum(Coalesce(Bills.PayBank, 0)) as PayBank , " + "sum(Coalesce(Bills.TotalNet, 0)) as TotalNet , " + "'' as Notes , '' as PayType , " + "BillsPatterns.IsInput as IsInput , Bills.IsRecycleBin as IsRecycleBin , '' as StoreName , " + "'' as CostName , " + "'' as UserName , '00000000-0000-0000-0000-000000000000' as BillGUID ";

					// Add pattern GUID
					g = g + ", BillsPatterns.Guid as PatternsGUID ";

					g += " from Bills " + " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID " + " inner join Stores on Stores.Guid = Bills.StoreGUID " + " left join Customers on Customers.Guid = Bills.CustGUID " + " left join Users on Users.Guid = Bills.UserGUID ";

					sqlFrom = g;

				} else {
					// pt supplies the translated payment-type labels: PayType values 1 to 5 map to
					// pt[1]..pt[5] and any other value to pt[0], so idsGroupH needs at least six
					// entries.
					int[] pt = ResourceIdTables.idsGroupH;
					g = " select Bills.Number, Bills.Date , " + "BillsPatterns." + colName + " as TypeBill , " + "Coalesce(Customers." + colName + ", '') as CustomerName , Coalesce(Customers.TaxNumber, '') as CustomerTax , 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT, Coalesce(Bills.TotalMats, 0) as TotalMats , 0 as VAT , Coalesce(Bills.Total, 0) as Total, Coalesce(Bills.Disc, 0) " + "as Disc , Coalesce(Bills.Extra, 0) as Extra , " + "Coalesce(Bills.Tax, 0) as Tax , Coalesce(Bills.TotalFinal, 0) as TotalFinal , " + "Coalesce(Bills.PayCash, 0) as PayCash , Coalesce(Bills.PayBank, 0) as PayBank , " + "Coalesce(Bills.TotalNet, 0) as TotalNet , Bills.Notes , " + "Case Bills.PayType     " + "When 1 then '" + AppContext.translate(pt[1]) + "'    " + "When 2 then '" + AppContext.translate(pt[2]) + "'    " + "When 3 then '" + AppContext.translate(pt[3]) + "'    " + "When 4 then '" + AppContext.translate(pt[4]) + "'    " + "When 5 then '" + AppContext.translate(pt[5]) + "'    " + "else '" + AppContext.translate(pt[0]) + "'  end as PayType , " + "BillsPatterns.IsInput as IsInput , Bills.IsRecycleBin as IsRecycleBin , " + "Stores." + colName + " as StoreName , Coalesce(Cost." + colName + " ,'') as CostName , " + "Coalesce(Users." + colName + ", '') as UserName , " + "Bills.GUID as BillGUID ";

					// Add pattern GUID
					g = g + ", BillsPatterns.Guid as PatternsGUID ";

					// Cost is joined only in the per-bill query, since only that SELECT reads a
					// cost name.
					g += " from Bills " + " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID " + " inner join Stores on Stores.Guid = Bills.StoreGUID " + " left join Customers on Customers.Guid = Bills.CustGUID " + " left join Users on Users.Guid = Bills.UserGUID " + " left join Cost on Cost.GUID = Bills.CostGUID ";

					sqlFrom = g;
				}

				// Frequent where needed part of query
				String where = " where Bills.Date >= '" + dateFrom + "' ";
				where += " and Bills.Date <= '" + dateTo + "'";
				where += " and (Bills.IsPosted = 1) ";

				// The shared WHERE keeps posted bills within the inclusive date range. Each
				// following clause is added only when its filter is set, and the same string is
				// reused by the secondary query so that both queries see the same bills.
				if (!showDeleted) {
					where += " and (Bills.IsRecycleBin = 0) ";
				}
				// Customer and user filter by an exact GUID, while cost and store use the IN list
				// that AppState returns for the chosen GUID.
				if (!custId.equals("00000000-0000-0000-0000-000000000000")) {
					where += " and Bills.CustGUID = '" + custId + "' ";
				}
				if (!costId.equals("00000000-0000-0000-0000-000000000000")) {
					where += " and (Bills.CostGUID in (" + AppState.getCostGuids(costId, true) + ")) ";
				}
				if (!userId.equals("00000000-0000-0000-0000-000000000000")) {
					where += " and Bills.UserGUID = '" + userId + "' ";
				}
				if (barcode != 0) {
					where += " and Bills.Number = " + Integer.toString(barcode);
				}

				if (!storeId.equals("00000000-0000-0000-0000-000000000000")) {
					where += " and (Bills.StoreGUID in (" + AppState.getStoreGuids(storeId, true) + ")) ";
				}
				// A non-zero selectionArgs.guid narrows the main query to that one bill and drops
				// the whole shared WHERE, including the date, posted, recycle-bin and pattern
				// clauses.
				if (!selectionArgs.guid.equals("00000000-0000-0000-0000-000000000000")) {
					// Single Bill Guid
					g = sqlFrom + " where Bills.GUID = '" + selectionArgs.guid + "'";
				} else {
					g = sqlFrom + where;
					// Patterns Selection
					String patternsList = getCheckedGuidsQuoted();
					// The pattern restriction is added only when getCheckedGuidsQuoted returns a
					// non-empty list.
					if (!patternsList.equals("")) {
						g += " and BillsPatternsGUID in (" + patternsList + ")";
					}
				}

				// The daily GROUP BY names every non-aggregated column of the daily SELECT (date,
				// IsInput, IsRecycleBin, pattern GUID and name); a plain column added to that
				// SELECT must be added here too.
				if (daily) {
					g += " group by Bills.Date , BillsPatterns.IsInput, Bills.IsRecycleBin, BillsPatterns.GUID, BillsPatterns." + colName;
					g += " order by Bills.Date , BillsPatterns." + colName;
				} else {
					g += " order by Bills.Number, Bills.Date, BillsPatterns." + colName;
				}

				sqlMain = g;

				// The secondary query returns key, summed BillItems.VAT and pattern GUID, in that
				// order, and TaxBillPreview reads them by position; the key is Bills.Date in daily
				// mode and Bills.GUID otherwise, matching grid columns 1 and 25.
				if (daily) {
					if (!selectionArgs.guid.equals("00000000-0000-0000-0000-000000000000")) {
						g = " select Bills.Date, sum(BillItems.VAT) as VAT, BillsPatterns.GUID as PatternsGUID from Bills  inner join BillItems on BillItems.ParentGUID = Bills.GUID  inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID  where Bills.GUID = '" + selectionArgs.guid + "'";
					} else {
						g = " select Bills.Date, sum(BillItems.VAT) as VAT, BillsPatterns.GUID as PatternsGUID from Bills  inner join BillItems on BillItems.ParentGUID = Bills.GUID  inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID " + where;
						String patternsList = getCheckedGuidsQuoted();
						if (!patternsList.equals("")) {
							g += " and BillsPatternsGUID in (" + patternsList + ")";
						}
					}
					// The store clause is appended after the pattern filter, so it also applies
					// when a single bill is selected.
					if (!storeId.equals("00000000-0000-0000-0000-000000000000")) {
						g += " and (Bills.StoreGUID in (" + AppState.getStoreGuids(storeId, true) + ")) ";
					}
					g += " group by Bills.Date, BillsPatterns.GUID ";
				} else {
					if (!selectionArgs.guid.equals("00000000-0000-0000-0000-000000000000")) {
						g = " select Bills.GUID, sum(BillItems.VAT) as VAT, BillsPatterns.GUID as PatternsGUID from Bills  inner join BillItems on BillItems.ParentGUID = Bills.GUID  inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID  where Bills.GUID = '" + selectionArgs.guid + "'";
					} else {
						g = " select Bills.GUID, sum(BillItems.VAT) as VAT, BillsPatterns.GUID as PatternsGUID from Bills  inner join BillItems on BillItems.ParentGUID = Bills.GUID  inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID " + where;
						String patternsList = getCheckedGuidsQuoted();
						if (!patternsList.equals("")) {
							g += " and BillsPatternsGUID in (" + patternsList + ")";
						}
					}
					if (!storeId.equals("00000000-0000-0000-0000-000000000000")) {
						g += " and (Bills.StoreGUID in (" + AppState.getStoreGuids(storeId, true) + ")) ";
					}
					g += " group by Bills.GUID, BillsPatterns.GUID ";
				}
				sqlSecondary = g;
			}
			// Pass the SQL to the preview window
			reportType = getLocalized(R.string.Lang_JoinedBills);
			// TaxBillPreview reads the isShowDaily and optionID extras back by these keys.
			Intent intent = new Intent(this, TaxBillPreview.class);
			intent.putExtra("sql2", sqlSecondary);
			intent.putExtra("isShowDaily", daily);
			intent.putExtra("optionID", optionSpinner.getNumber());
			putReportExtras(intent, sqlMain, isNumeric);
		} catch (Exception e) {
			// Any failure while reading the controls or building the SQL is logged under Acc307.
			ArbGlobal.addError("Acc307", e);
		}
	}

	/**
	 * طريقة الحصول على معرف الواجهة
	 */
	@Override
	public final int getLayoutId() {
		// getLayoutId also sets reportKey.
		reportKey = "tax_bill_report";
		return R.layout.tax_bill_report;
	}

	/**
	 * طريقة الحصول على معرف النص لعنوان الواجهة
	 */
	@Override
	public final int getTitleId() {
		return R.string.TaxBill_ReportTitle;
	}

	/**
	 * الفيلدات التي يقوم باستدعائها النظام عند عمل ريبورت
	 */
	@Override
	public final void onLoadData() {
		// The column order here lines up with the SELECT lists and with the fixed indices
		// TaxBillPreview reads (1 Date, 5 to 7 VAT split, 9 VAT, 20 and 21 flags, 25 BillGUID, 26
		// PatternsGUID), so inserting or moving an entry shifts them.
		addItem(1.0, 2, R.string.Word_BillNum, "Number");
		addDateRow(1.5);
		addItem(1.0, 2, R.string.BillPattern, "TypeBill").visible = false;
		addItem(1.5, 2, R.string.Word_Customer, "CustomerName");
		addItem(1.5, 2, R.string.Word_CustomerTaxNum, "CustomerTax").visible = false;
		addRow(R.string.Word_BeforeVAT, "BeforeVAT");
		addRow(R.string.Word_TotalVAT, "TotalVAT");
		addRow(R.string.Word_AfterVAT, "AfterVAT");
		addItem(1.0, 5, R.string.Word_CostMats, "TotalMats").visible = false;
		addItem(1.0, 5, R.string.Word_VAT, "VAT").visible = false;
		addItem(1.0, 5, R.string.Word_Total, "Total").visible = false;
		addItem(1.0, 5, R.string.Word_Discount, "Disc").visible = false;
		addItem(1.0, 5, R.string.Word_Extra, "Extra").visible = false;
		addItem(1.0, 5, R.string.Word_Service, "Tax").visible = false;
		addItem(1.0, 5, R.string.Word_TotalFinal, "TotalFinal").visible = false;
		addItem(1.0, 5, R.string.Word_CashPaid, "PayCash").visible = false;
		addItem(1.0, 5, R.string.Word_PayBank, "PayBank").visible = false;
		addItem(1.0, 5, R.string.Word_Rest, "TotalNet").visible = false;
		addItem(1.0, 2, R.string.Word_Notes, "Notes").visible = false;
		addItem(1.0, 2, R.string.Word_PayType, "PayType");
		addTextRow("IsInput");
		addTextRow("IsRecycleBin");
		addItem(1.0, 2, R.string.Word_Store, "StoreName").visible = false;
		// CostName keeps its position either way; only the kind of row depends on isReportAllowed.
		if (AppOptions.isReportAllowed()) {
			addItem(1.0, 2, R.string.Lang_CostCenter, "CostName").visible = false;
		} else {
			addTextRow("CostName");
		}
		addItem(1.0, 2, R.string.Query_User, "UserName").visible = false;
		addTextRow("BillGUID");
		addTextRow("PatternsGUID");
	}

	/**
	 * تهيئة الريبورد
	 */
	@Override
	public void startReport(View root) {
		// Controls are looked up after the base setup, and each edit loads its list with this
		// activity passed in.
		super.startReport(root);

		barcodeEdit = (ArbDbBarcodeEdit) root.findViewById(R.id.tax_bill_barcode_edit);
		barcodeEdit.setActivity(this);

		// CustomerControl
		customersEdit = (CustomersEdit) root.findViewById(R.id.tax_bill_customer_edit);
		customersEdit.loadCustomers(this);

		// Cost
		costEdit = (CostEdit) root.findViewById(R.id.tax_bill_cost_edit);
		costEdit.loadCostCenters(this);

		// Store
		storesEdit = (StoresEdit) root.findViewById(R.id.tax_bill_store_edit);
		storesEdit.loadViewStores(this);

		// Currency
		currencySpinner = (CurrencySpinner) root.findViewById(R.id.tax_bill_currency_spinner);
		currencySpinner.loadCurrencies(this, false, false);

		// Option
		optionSpinner = (OptionReportSpinner) root.findViewById(R.id.tax_bill_option_spinner);
		// A failure while filling the option spinner is logged under Acc229 and does not stop the
		// rest of the setup; the labels are given in the order All, local bills, production bills.
		try {
			optionSpinner.setOptions(this, null, new int[] { R.string.Choice_All, R.string.Choice_LocalBills, R.string.Choice_ProductionBills });
		} catch (Exception e) {
			ArbGlobal.addError("Acc229", e);
		}

		// The currency group is made visible only when partial currency and prices are both
		// enabled; otherwise the spinner's tag is cleared.
		if (AppOptions.isPartCurrency && pricesEnabled) {
			root.findViewById(R.id.tax_bill_currency_group).setVisibility(View.VISIBLE);
		} else {
			currencySpinner.setTag(null);
		}

		dailyCheck = (CheckBox) root.findViewById(R.id.tax_bill_daily_check);

		recycleBinCheck = (CheckBox) root.findViewById(R.id.tax_bill_show_recycle_check);

		extraCheck = (CheckBox) root.findViewById(R.id.tax_bill_show_extra_check);
		// Cost Center
		if (AppOptions.isReportAllowed()) {
			// The cost label is shown under the same isReportAllowed check that onLoadData uses
			// for the CostName column.
			root.findViewById(R.id.text_lbl_tax_bill_cost).setVisibility(View.VISIBLE);
		} else {
			costEdit.setTag(null);
		}

		loadPatterns("", true, false, false, false, false);
	}

}
