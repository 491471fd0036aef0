/*
 * Builds the query for a sales bill report from the filter widgets and hands it, with column
 * visibility flags, to SalesBillPreview. onLoadData declares the report columns, startReport binds
 * the filter widgets and loads their data, and applyScanResult reads them. From those values it
 * writes either a call to the proSalesBillReport procedure, when pricesEnabled is set, or a select
 * over Bills joined to patterns, stores, customers, users and cost centres. The deletedBill flag,
 * set in initBeforeLayout from the "type" extra, is shared by the title, the deleted-bill layout,
 * the recycle-bin filter and the preview extras. In grouped mode applyScanResult hides per-bill
 * columns in reportItems before it builds the query.
 */
package acc.db.accapp;

import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.OptionReportSpinner;
import acc.db.acclib.PaymentSpinner;
import acc.db.acclib.StoresEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public class SalesBillReport extends BaseReportActivity {

    public ArbDbBarcodeEdit barcodeEdit;
    public CustomersEdit customersEdit;
    public CostEdit costEdit;
    public PaymentSpinner paymentSpinner;

    public StoresEdit storesEdit;
    public CurrencySpinner currencySpinner;
    public OptionReportSpinner optionSpinner;

    public CheckBox checkBox;

    /**
     * True only when the "type" extra equals 1; it switches the report to bills in the recycle
     * bin.
     */
    public boolean deletedBill = false;

    @Override
    public final int getLayoutId() {
        // Sets reportKey as a side effect, so the key is in place whenever the layout id has been
        // asked for.
        reportKey = "sales_bill_report";
        return R.layout.sales_bill_report;
    }

    @Override
    public final int getTitleId() {
        // Reads deletedBill, so if this runs before initBeforeLayout the flag is still false and
        // the sales title is returned.
        return deletedBill ? R.string.rep_bills_recycle_bin : R.string.rep_sales_bills_title;

    }

    @Override
    public final void initBeforeLayout() {
        int type = getExtrasInt("type");
        // Any value other than 1 keeps the normal sales bill mode.
        deletedBill = (type == 1);

    }

    @Override
    public final void onLoadData() {
        // Items are declared in the same order and under the same names as the columns of the
        // select built in applyScanResult, from Number and NumRegester through to CurrencyVal, so
        // a column added or moved there must be added or moved here too. Items marked visible =
        // false start hidden, and applyScanResult later reads these flags to choose grouping, the
        // VAT subquery and the preview extras.
        addItem(1, 2, R.string.rep_number, "Number");
        addItem(1, 2, R.string.register_number, "NumRegester").visible = false;

        addDateRow(2);

        addItem(2, 8, R.string.rep_time, "DateTime").visible = false;
        addItem(2, 2, R.string.rep_customer, "CustomerName");
        addItem(1.5, 2, R.string.pos_bill_type, "TypeBill");

        addItem(1, 5, R.string.rep_materials_total, "TotalMats").visible = false;
        addItem(1, 5, R.string.rep_vat, "VAT").visible = false;
        addItem(1, 5, R.string.rep_total, "Total").visible = false;
        addItem(1, 5, R.string.rep_discount, "Disc").visible = false;
        addItem(1, 5, R.string.rep_extra, "Extra").visible = false;
        addItem(1, 5, R.string.rep_tax, "Tax").visible = false;
        addRow(R.string.rep_final_total, "TotalFinal");

        addItem(1, 5, R.string.rep_paid_cash, "PayCash").visible = false;
        addItem(1, 5, R.string.rep_paid_bank, "PayBank").visible = false;
        addItem(1, 5, R.string.rep_total_net, "TotalNet").visible = false;
        addItem(1, 2, R.string.rep_notes, "Notes").visible = false;
        addItem(1, 2, R.string.pos_pay_type, "PayType");
        // IsInput, BillGUID, CurrencyGUID and CurrencyVal are added with addTextRow and no title
        // resource, unlike the titled items around them.
        addTextRow("IsInput");
        addItem(1, 2, R.string.hint_store, "StoreName").visible = false;
        // CostName is a titled, initially hidden item only when report access is allowed; the same
        // check shows layoutCost in startReport.
        if (AppOptions.isReportAllowed())
            addItem(1, 2, R.string.rep_cost_center, "CostName").visible = false;
        else
            addTextRow("CostName");
        addItem(1, 2, R.string.rep_user, "UserName").visible = false;
        addTextRow("BillGUID");
        addTextRow("CurrencyGUID");
        addTextRow("CurrencyVal");
    }

    @Override
    public void startReport(final View v) {
        // Base setup runs first; the widgets below are then looked up in v, and each one loads its
        // own data.
        super.startReport(v);

        barcodeEdit = v.findViewById(R.id.barcodeEdit);
        barcodeEdit.setActivity(this);
        customersEdit = v.findViewById(R.id.customersEdit);
        customersEdit.loadCustomers(this);
        costEdit = v.findViewById(R.id.costEdit);
        costEdit.loadCostCenters(this);
        paymentSpinner = v.findViewById(R.id.paymentSpinner);
        paymentSpinner.loadFromSettings(this);

        storesEdit = v.findViewById(R.id.storesEdit);
        storesEdit.loadViewStores(this);

        currencySpinner = v.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);

        optionSpinner = v.findViewById(R.id.optionSpinner);
        // The option list has three entries, and the spinner's number later goes both to the
        // procedure and to the preview as optionID. A failure here is logged under Acc229, and the
        // rest of startReport still runs.
        try {
            optionSpinner.setOptions(this, null, new int[]{R.string.rep_option_all_bills, R.string.rep_option_net_returns, R.string.rep_option_net_purchases});
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }

        // The currency layout is made visible only with isPartCurrency; otherwise the spinner's
        // tag is cleared.
        if (AppOptions.isPartCurrency)
            v.findViewById(R.id.layoutCur).setVisibility(View.VISIBLE);
        else
            currencySpinner.setTag(null);

        checkBox = v.findViewById(R.id.checkBox);

        if (AppOptions.isReportAllowed())
            v.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);

        loadPatterns("",true,false,false,false,false);

        // The deleted-bill layout is shown only in recycle-bin mode.
        if (deletedBill)
            v.findViewById(R.id.layoutDeleted).setVisibility(View.VISIBLE);

    }

    @Override
    public final void applyScanResult(boolean forPrint, SelectionFilter selectionFilter) {
        // Each picked GUID below is compared with sZero, and a filter is added only when they
        // differ; sZero also fills several fixed GUID slots of the procedure call.
        final String sZero = "00000000-0000-0000-0000-000000000000";
        String falseFlag = SqlQuoting.boolToFlag(false);

        // The base class runs first, before any widget is read.
        super.applyScanResult(forPrint, selectionFilter);

        try {
            String curGuid = currencySpinner.getGUID();
            // With an empty currency GUID the method returns at once, so no query, no reportType
            // and no preview intent are produced.
            if (isEmptyGuid(curGuid)) {
                return;
            }

            boolean isGroup = checkBox.isChecked();
            int payType = paymentSpinner.getNumber();
            String storeGuid = storesEdit.getReportGUID();

            // Grouping is turned off whenever the VAT column is visible, because the grouped
            // select has no per-bill VAT and writes 0 instead.
            boolean isShowVAT = findItem("VAT").visible;
            if (isShowVAT) isGroup = false;
            // A grouped row stands for many bills, so the per-bill columns are hidden and the
            // changed item list is passed to ReportPreview.
            if (isGroup) {
                findItem("Number").visible = false;
                findItem("CustomerName").visible = false;
                findItem("DateTime").visible = false;
                findItem("Notes").visible = false;
                findItem("PayType").visible = false;
                findItem("CostName").visible = false;
                findItem("UserName").visible = false;
                ReportPreview.copyRowsFromList(reportItems);
            }

            // selection is the name column reported by AppContext; it is spliced into the select
            // for customer, pattern, store, cost and user names, and into the grouping and
            // ordering.
            String selection = AppContext.getNameColumn();
            if (forPrint)
                selection = AppContext.getNameColumn();

            int billNumber = 0;
            String billGuid = sZero;

            // Barcode text that is a valid GUID is taken as the bill GUID; any other text is read
            // as a bill number and billGuid stays sZero. For example, the text 1024 gives
            // billNumber 1024.
            if (ArbSQLGlobal.isValueGUID(barcodeEdit.getStr()))
                billGuid = barcodeEdit.getStr();
            else
                billNumber = barcodeEdit.getInt();

            // The dates are kept in inherited fields and used as the inclusive range of both query
            // paths.
            dateFrom = dateFromEdit.getDateBegin();
            dateTo = dateToEdit.getDateEnd();
            String custGuid = customersEdit.getGUID();
            String costGuid = costEdit.getReportGUID();
            String userGuid = usersEdit.getGUID();
            String query;

            setAccountFilter(customersEdit, null, null, costEdit);

            // The procedure takes its arguments by position, so each added, removed or moved line
            // here must match its parameter list. The fixed sZero GUIDs, false flags, -1 and 0
            // values fill slots this report never varies, and the getLocalized strings pass
            // display text for pay types and bill kinds.
            if (pricesEnabled) {
                query = "EXECUTE proSalesBillReport '" + dateFrom + "', '" + dateTo + "' ";
                query += " , " + SqlQuoting.boolToFlag(isGroup);
                query += ", " + SqlQuoting.quotedGuid(customersEdit.getGUID());
                query += ", " + SqlQuoting.quotedGuid(usersEdit.getGUID());
                query += ", " + SqlQuoting.intToString(billNumber);
                query += ", " + SqlQuoting.quoteIntOrNull(payType);
                query += ", " + SqlQuoting.quotedGuid(storesEdit.getReportGUID());
                query += ", " + SqlQuoting.quotedGuid(costEdit.getReportGUID());
                query += ", " + SqlQuoting.quotedGuid(curGuid);
                query += ", " + SqlQuoting.quoteUnicodeText(getCheckedGuids());
                query += ", " + SqlQuoting.boolToFlag(forPrint);
                query += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_pay_cash));
                query += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_pay_credit));
                query += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_pay_bank));
                query += ", " + SqlQuoting.quotedGuid(sZero);

                query += ", " + falseFlag;
                query += ", " + falseFlag;

                query += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_pay_cash_bank));

                query += ", " + SqlQuoting.quotedGuid(sZero);
                query += " ," + SqlQuoting.boolToFlag(true);
                query += " ," + SqlQuoting.boolToFlag(deletedBill);
                query += ", " + SqlQuoting.boolToFlag(isItemChecked("VAT"));

                query += ", " + SqlQuoting.intToString(-1);
                query += ", " + SqlQuoting.intToString(-1);
                query += " ," + falseFlag;
                query += " ," + SqlQuoting.intToString(0);
                query += ", " + falseFlag;
                query += ", " + falseFlag;

                query += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_bill_kind_sales));
                query += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_bill_kind_purchases));
                query += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_bill_kind_sales_return));

                query += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_bill_kind_purchase_return));
                query += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_bill_kind_opening));
                query += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_total));

                query += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.report_option_summary));
                query += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_pay_other));

                query += ", " + SqlQuoting.quotedGuid(billGuid);
                query += ", " + SqlQuoting.quotedGuid(sZero);

                query += ", " + falseFlag;
                query += ", " + falseFlag;
                query += ", " + SqlQuoting.intToString(0);

                query += ", " + SqlQuoting.intToString(optionSpinner.getNumber());
                query += ", " + SqlQuoting.boolToFlag(SettingsActivity.isShowReturnsPayments);
            } else {
                // Without prices the select is written here. The grouped form returns one row per
                // date, currency, currency value, IsInput and pattern name, and sums each amount
                // through Coalesce so a null amount counts as 0. Per-bill columns get empty
                // strings, 0 or a constant BillGUID.
                if (isGroup) {
                    query = " select '' as Number,";
                    query += " '' as NumRegester, Bills.Date, '' as DateTime, '' as CustomerName , BillsPatterns." + selection + " as TypeBill ,";
                    query += " sum(Coalesce(Bills.TotalMats, 0)) as TotalMats , 0 as VAT ,";
                    query += " sum(Coalesce(Bills.Total, 0)) as Total,";
                    query += " sum(Coalesce(Bills.Disc, 0)) as Disc ,";
                    query += " sum(Coalesce(Bills.Extra, 0)) as Extra ,";
                    query += " sum(Coalesce(Bills.Tax, 0)) as Tax ,";
                    query += " sum(Coalesce(Bills.TotalFinal, 0)) as TotalFinal ,";
                    query += " sum(Coalesce(Bills.PayCash, 0)) as PayCash ,";
                    query += " sum(Coalesce(Bills.PayBank, 0)) as PayBank ,";
                    query += " sum(Coalesce(Bills.TotalNet, 0)) as TotalNet ,";
                    query += " '' as Notes , '' as PayType , BillsPatterns.IsInput as IsInput , '' as StoreName , '' as CostName , '' as UserName ,";
                    query += " '00000000-0000-0000-0000-000000000000' as BillGUID , Bills.CurrencyGUID, Bills.CurrencyVal ";
                    query += " from Bills ";
                    query += " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";
                    query += " inner join Stores on Stores.Guid = Bills.StoreGUID ";
                    query += " left join Customers on Customers.Guid = Bills.CustGUID ";
                    query += " left join Users on Users.Guid = Bills.UserGUID ";
                } else {
                    // The detail form returns one row per bill, and VAT is summed from that bill's
                    // BillItems only when the VAT column is visible, otherwise it is 0. Customer,
                    // cost and user come from left joins and fall back to empty text, while
                    // pattern and store use inner joins, so a bill without a matching pattern or
                    // store row is left out.
                    query = " select Bills.Number,";
                    query += " Bills.NumberRegester as NumRegester, Bills.Date, Bills.DateTime, Coalesce(Customers." + selection + ", '') as CustomerName , BillsPatterns." + selection + " as TypeBill ,";
                    query += " Coalesce(Bills.TotalMats, 0) as TotalMats ";
                    if (isShowVAT)
                        query += ", (select sum(VAT) from BillItems where ParentGUID = Bills.GUID) as VAT ";
                    else
                        query += ", 0 as VAT ";

                    int[] payTypeNames = ResourceIdTables.payTypeIds;
                    query += ", Coalesce(Bills.Total, 0) as Total, Coalesce(Bills.Disc, 0) as Disc , Coalesce(Bills.Extra, 0) as Extra , Coalesce(Bills.Tax, 0) as Tax ";
                    query += ", Coalesce(Bills.TotalFinal, 0) as TotalFinal , Coalesce(Bills.PayCash, 0) as PayCash , Coalesce(Bills.PayBank, 0) as PayBank , Coalesce(Bills.TotalNet, 0) as TotalNet ,";
                    // The pay type names from getLang are written into the SQL as quoted literals.
                    query += " Bills.Notes , Case Bills.PayType";
                    // PayType values 1 to 5 map to the matching entries of payTypeNames, and
                    // every other value maps to entry 0, so nameIds needs at least six entries.
                    query += "     When 1 then '" + getLang(payTypeNames[1]) + "'";
                    query += "    When 2 then '" + getLang(payTypeNames[2]) + "'";
                    query += "    When 3 then '" + getLang(payTypeNames[3]) + "'";
                    query += "    When 4 then '" + getLang(payTypeNames[4]) + "'";
                    query += "    When 5 then '" + getLang(payTypeNames[5]) + "'";
                    query += "    else '" + getLang(payTypeNames[0]) + "'";
                    query += "  end as PayType";
                    query += " , BillsPatterns.IsInput as IsInput , Stores." + selection + " as StoreName";
                    query += " , Coalesce(Cost." + selection + " ,'') as CostName";
                    query += " , Coalesce(Users." + selection + ", '') as UserName , Bills.GUID as BillGUID , Bills.CurrencyGUID, Bills.CurrencyVal ";
                    query += " from Bills ";
                    query += " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";
                    query += " inner join Stores on Stores.Guid = Bills.StoreGUID ";
                    query += " left join Customers on Customers.Guid = Bills.CustGUID ";
                    query += " left join Users on Users.Guid = Bills.UserGUID ";
                    query += " left join Cost on Cost.GUID = Bills.CostGUID ";
                }
                // Both date bounds are inclusive, and only posted bills are kept, taken from the
                // recycle bin or from outside it according to deletedBill.
                String filter = " where Bills.Date >= '" + dateFrom + "' ";
                filter += " and Bills.Date <= '" + dateTo + "'";

                filter += " and (Bills.IsPosted = 1) ";
                if (deletedBill)
                    filter += " and (Bills.IsRecycleBin = 1) ";
                else
                    filter += " and (Bills.IsRecycleBin = 0) ";
                if (!custGuid.equals(sZero))
                    filter += " and Bills.CustGUID = '" + custGuid + "' ";
                // Cost centre and store filters include every GUID that AppState returns for the
                // chosen node, not just the node itself.
                if (!costGuid.equals(sZero))
                    filter += " and (Bills.CostGUID in (" + AppState.getCostGuids(costGuid, true) + ")) ";
                // A negative pay type adds no condition; for example, payType 2 adds Bills.PayType
                // = 2.
                if (payType >= 0)
                    filter += " and Bills.PayType = " + Integer.toString(payType);
                if (!userGuid.equals(sZero))
                    filter += " and Bills.UserGUID = '" + userGuid + "' ";
                // A bill number matches either the number or the register number compared as text,
                // so 1024 gives Number = 1024 or NumberRegester = '1024'.
                if (billNumber != 0)
                    filter += " and (Bills.Number = " + Integer.toString(billNumber) + " or Bills.NumberRegester = '"
                            + Integer.toString(billNumber) + "')";
                if (!storeGuid.equals(sZero))
                    filter += " and (Bills.StoreGUID in (" + AppState.getStoreGuids(storeGuid, true) + ")) ";
                // A scanned bill GUID selects that single bill and ignores the other filters
                if (!billGuid.equals(sZero))
                    query = query + " where Bills.GUID = '" + billGuid + "'";
                else {
                    // Without a scanned GUID the collected filter is appended, followed by the
                    // pattern GUIDs when getPatternGuids returns a non-empty list.
                    query += filter;
                    String patternsGuid = getPatternGuids();
                    if (!patternsGuid.equals("")) {
                        query += " and BillsPatternsGUID in (" + patternsGuid + ")";
                    }

                }
                // The group by lists exactly the non-summed columns of the grouped select, so a
                // column added to that select must be added here too. Rows sort by date, then
                // IsInput descending, then pattern name.
                if (isGroup) {
                    query += " group by Bills.Date, Bills.CurrencyGUID, Bills.CurrencyVal, BillsPatterns.IsInput, BillsPatterns." + selection;
                    query += " order by Bills.Date, BillsPatterns.IsInput DESC, BillsPatterns." + selection;
                } else {
                    query += " order by Bills.Number, Bills.Date, Bills.DateTime, BillsPatterns.IsInput DESC, BillsPatterns." + selection;
                }
            }
            // reportType names the report according to the mode.
            if (deletedBill)
                reportType = getLocalized(R.string.rep_bills_recycle_bin);
            else
                reportType = getLocalized(R.string.rep_sales_bills);

            // The preview gets the mode, the visibility of each amount column, the option number
            // and the currency, and it reads these extras by name.
            Intent intent = new Intent(this, SalesBillPreview.class);
            intent.putExtra("isDeletedBill", deletedBill);

            // Visibility is read after the grouped-mode changes above, and isShowVAT keeps the
            // value read before grouping.
            boolean isShowTotalMats = findItem("TotalMats").visible;
            boolean isShowTotal = findItem("Total").visible;
            boolean isShowDisc = findItem("Disc").visible;
            boolean isShowExtra = findItem("Extra").visible;
            boolean isShowTax = findItem("Tax").visible;
            boolean isShowTotalFinal = findItem("TotalFinal").visible;
            boolean isShowPayCash = findItem("PayCash").visible;
            boolean isShowPayBank = findItem("PayBank").visible;
            boolean isShowTotalNet = findItem("TotalNet").visible;

            intent.putExtra("isShowTotalMats", isShowTotalMats);
            intent.putExtra("isShowTotal", isShowTotal);
            intent.putExtra("isShowDisc", isShowDisc);
            intent.putExtra("isShowExtra", isShowExtra);
            intent.putExtra("isShowTax", isShowTax);
            intent.putExtra("isShowVAT", isShowVAT);
            intent.putExtra("isShowTotalFinal", isShowTotalFinal);
            intent.putExtra("isShowPayCash", isShowPayCash);
            intent.putExtra("isShowPayBank", isShowPayBank);
            intent.putExtra("isShowTotalNet", isShowTotalNet);
            intent.putExtra("optionID", optionSpinner.getNumber());
            intent.putExtra("CurrencyGUID", curGuid);
            // The query and the print flag are passed on with the intent through putReportExtras.
            putReportExtras(intent, query, forPrint);

        } catch (Exception e) {
            // Any failure while reading widgets or building the query is logged under Acc307, and
            // the intent is not completed.
            ArbGlobal.addError("Acc307", e);
        }
    }

    /**
     * Nothing is done here for this report.
     */
    @Override
    public final void onScanned(SelectionFilter selectionFilter) {

    }
}
