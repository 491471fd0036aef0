/*
 * Builds a point-of-sale sales report, or a recycle-bin variant of it when the launching intent
 * carries a true "isDeletedBill" extra, and hands the query to SalesPosPreview. initBeforeLayout
 * reads that flag first, and getTitleId, getLayoutId, startReport and applyScanResult all branch
 * on it. onLoadData registers the report columns, whose field names match the aliases the
 * generated SQL returns. startReport binds the filter widgets and sets their defaults, and
 * applyScanResult later reads those widgets. It then produces either an EXECUTE of
 * proSalesPosReport with positional arguments, when pricesEnabled is set, or an inline SELECT over
 * Pos with joins, filters, signs and optional grouping by date.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;
import acc.db.acclib.PaymentSpinner;
import acc.db.acclib.StateBillSpinner;
import acc.db.acclib.TablesEdit;
import acc.db.acclib.TimeEdit;
import acc.db.acclib.TypeBillSpinner;
import acc.db.acclib.UsersEdit;
import acc.db.acclib.WaitersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public class SalesPosReport extends BaseReportActivity {

    /**
     * Sentinel GUID that the pickers' values are compared against: a picker returning exactly this
     * string adds no condition to the query, and a non-GUID bill number entry sets billGuid to it
     * so the GUID-only lookup is skipped.
     */
    private static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";

    // Sign of a bill pattern: -1 for patterns that merge as returns, 1 otherwise
    private static final String TYPE_MERGE_SIGN = " case PosPatterns.TypeMerge    when 1 then -1    else 1  end";

    /**
     * Selects the recycle-bin mode; getTitleId and getLayoutId read it, so any call made before
     * initBeforeLayout sees false and takes the normal sales path.
     */
    public boolean deletedBill = false;

    /**
     * Holds either a bill number or a bill GUID typed or scanned by the user; applyScanResult
     * decides which by testing the text with ArbSQLGlobal.isValueGUID.
     */
    public ArbDbBarcodeEdit billNumberEdit;
    public TablesEdit tablesEdit;
    public UsersEdit userCreateEdit;
    public UsersEdit editorEdit;
    public CustomersEdit customersEdit;
    public WaitersEdit waitersEdit;
    public StateBillSpinner stateBillSpinner;
    public TypeBillSpinner typeBillSpinner;
    public PaymentSpinner paymentSpinner;
    public TimeEdit startTimeEdit;
    public TimeEdit endTimeEdit;
    /**
     * When neither the closed nor the open radio is checked, applyScanResult adds no CloseType
     * condition, so all bills are listed.
     */
    public RadioButton closedBillsRadio;
    public RadioButton openBillsRadio;
    public CheckBox summaryCheck;
    /**
     * Read together: with exportFilterCheck unchecked only unexported bills are listed, with both
     * checked only exported ones, and with only exportFilterCheck checked no export condition is
     * added.
     */
    public CheckBox exportFilterCheck;
    public CheckBox exportedOnlyCheck;

    @Override
    public final int getTitleId() {
        // The recycle-bin mode gets its own title string; every other case falls through to the
        // sales report title.
        if (deletedBill) {
            return R.string.recycle_bin_pos_report;
        }
        return R.string.sales_pos_report;
    }

    @Override
    public final void initBeforeLayout() {
        // Must run before getTitleId and getLayoutId, which both branch on this flag.
        deletedBill = getExtrasBool("isDeletedBill");
    }

    @Override
    public final int getLayoutId() {
        if (deletedBill) {
            // The deleted-bill mode appends its suffix to the current reportKey, while the normal
            // mode sets the key outright, so the two modes end up with different keys.
            reportKey = reportKey + "recycle_bin_pos_report_bill";
        } else {
            reportKey = "sales_report";
        }
        return R.layout.sales_pos_report;
    }

    @Override
    public final void onLoadData() {
        // Registers every column the report can show; each field name has to match a column alias
        // produced by the procedure or the inline SELECT, since applyScanResult looks items up by
        // these names.
        addItem(1.0, 2, R.string.ReCount, "Number");
        addItem(1.0, 2, R.string.ReDayCount, "NumberDay");
        addDateRow(2.0);
        addItem(2.0, 8, R.string.ReBillDate, "DateTime").visible = false;
        addItem(2.0, 2, R.string.ReCustomer, "CustomerName");
        // Table and waiter get labelled columns only in single-session mode and for app types
        // other than 6 and 2; otherwise they are registered with addTextRow, so findItem still
        // finds them when the summary mode hides them.
        if (AppOptions.isSingleSession() && AppStorage.appType != 6 && AppStorage.appType != 2) {
            addItem(1.0, 2, R.string.ReTable, "TableName");
            addItem(1.0, 2, R.string.ReWaiter, "HostName");
        } else {
            addTextRow("TableName");
            addTextRow("HostName");
        }
        // App type 6 registers discount, extra, the payment split and the descriptive fields
        // through addTextRow instead of labelled columns, and shows TotalNet under the ReTotalNet
        // label.
        if (AppStorage.appType == 6) {
            addItem(1.0, 5, R.string.ReTotalMAT, "TotalMats").visible = false;
            addItem(1.0, 5, R.string.ReItemsDisc, "ItemsDisc").visible = false;
            addItem(1.0, 5, R.string.ReItemsExtra, "ItemsExtra").visible = false;
            addItem(1.0, 5, R.string.ReStoreVAT, "VAT").visible = false;
            addItem(1.0, 5, R.string.ReBillCost, "Total").visible = false;
            addTextRow("Disc");
            addTextRow("Extra");
            addItem(1.0, 5, R.string.ReTax, "Tax").visible = false;
            addItem(1.0, 5, R.string.ReTotalFinal, "TotalFinal").visible = false;
            addTextRow("PayCash");
            addTextRow("PayBank");
            // The same TotalNet field is labelled ReTotalNet here but ReBillRemain in the other
            // branch.
            addRow(R.string.ReTotalNet, "TotalNet");
            addOptionalRow(R.string.ReQty, "Qty");
            addItem(1.0, 2, R.string.ReNotes, "Notes").visible = false;
            addItem(1.0, 2, R.string.state_bill_group, "StateBill");
            addTextRow("PayType");
            addTextRow("TypeBill");
            addTextRow("TypePos");
            addTextRow("CloseType");
            addTextRow("UserName");
            addTextRow("EditorName");
            addTextRow("UserCreateName");
            addTextRow("TaxID");
        } else {
            addItem(1.0, 5, R.string.ReTotalMAT, "TotalMats").visible = false;
            addItem(1.0, 5, R.string.ReItemsDisc, "ItemsDisc").visible = false;
            addItem(1.0, 5, R.string.ReItemsExtra, "ItemsExtra").visible = false;
            addItem(1.0, 5, R.string.ReStoreVAT, "VAT").visible = false;
            addItem(1.0, 5, R.string.ReBillCost, "Total").visible = false;
            addItem(1.0, 5, R.string.ReDisc, "Disc").visible = false;
            addItem(1.0, 5, R.string.ReExtra, "Extra").visible = false;
            addItem(1.0, 5, R.string.ReTax, "Tax").visible = false;
            addItem(1.0, 5, R.string.ReTotalNet, "TotalFinal").visible = false;
            addItem(1.0, 5, R.string.ReBillCash, "PayCash").visible = false;
            addItem(1.0, 5, R.string.ReBillBank, "PayBank").visible = false;
            // For other app types TotalNet is the one money column added with addRow, and most
            // other amounts start hidden.
            addRow(R.string.ReBillRemain, "TotalNet");
            addItem(1.0, 4, R.string.ReQty, "Qty").visible = false;
            addItem(1.0, 2, R.string.ReNotes, "Notes").visible = false;
            addItem(1.0, 2, R.string.state_bill_group, "StateBill");
            addItem(1.0, 2, R.string.ReBillPayType, "PayType");
            addItem(1.5, 2, R.string.TypeBill, "TypeBill");
            addItem(1.5, 2, R.string.bill_patterns_group, "TypePos").visible = false;
            addItem(1.0, 2, R.string.ReBillState, "CloseType").visible = false;
            addItem(1.0, 2, R.string.ReUser, "UserName").visible = false;
            addItem(1.0, 2, R.string.ReUserEditor, "EditorName").visible = false;
            addItem(1.0, 2, R.string.ReUserCreate, "UserCreateName").visible = false;
            addItem(1.0, 2, R.string.access_tax_id, "TaxID").visible = false;
        }

        // The GUID columns are registered in every mode because both query forms end with PosGUID
        // and CustomerGUID.
        addTextRow("PosGUID");
        addTextRow("CustomerGUID");
    }

    @Override
    public final void onScanned(SelectionFilter selectionFilter) {
        // Only places the scanned key into the bill number box; applyScanResult later tells a GUID
        // from a plain number.
        billNumberEdit.setStr(selectionFilter.getKey());
    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        // Preselects the customer from mainGuid after the base class restores its state, unless
        // mainGuid is the sentinel GUID.
        if (!mainGuid.equals(ZERO_GUID)) {
            customersEdit.setGUID(mainGuid);
        }
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);

        // The default window runs from 00:00 to 23:59, so the date pickers alone set the span
        // until the user changes a time.
        startTimeEdit = view.findViewById(R.id.start_hour_edit);
        startTimeEdit.bindSource(this);
        startTimeEdit.setTime(0, 0);

        endTimeEdit = view.findViewById(R.id.end_hour_edit);
        endTimeEdit.bindSource(this);
        endTimeEdit.setTime(23, 59);

        // These bindings must run before applyScanResult, which reads every one of these fields;
        // if a field is still unbound the resulting exception is caught there and logged.
        billNumberEdit = view.findViewById(R.id.number_edit);
        billNumberEdit.setActivity(this);

        tablesEdit = view.findViewById(R.id.tables_edit);
        tablesEdit.setupTables(this);

        userCreateEdit = view.findViewById(R.id.user_create_edit);
        userCreateEdit.setupUsers(this);

        editorEdit = view.findViewById(R.id.editor_edit);
        editorEdit.setupUsers(this);

        customersEdit = view.findViewById(R.id.customer_id_spinner);
        customersEdit.loadCustomers(this);
        customersEdit.addPosAccountFilter(ZERO_GUID, false);

        waitersEdit = view.findViewById(R.id.waiter_id_spinner);
        waitersEdit.setupDefaults(this);

        stateBillSpinner = view.findViewById(R.id.state_bill_spinner);
        stateBillSpinner.loadStateBills(this, true);

        typeBillSpinner = view.findViewById(R.id.type_bill_spinner);
        typeBillSpinner.loadTypeBills(this, true);

        paymentSpinner = view.findViewById(R.id.payment_spinner);
        paymentSpinner.loadFromSettings(this);

        RadioButton allBillsRadio = view.findViewById(R.id.all_bills_radio);
        closedBillsRadio = view.findViewById(R.id.closed_bills_radio);
        openBillsRadio = view.findViewById(R.id.open_bills_radio);
        summaryCheck = view.findViewById(R.id.summarized_report_check);
        exportFilterCheck = view.findViewById(R.id.exported_bills_filter_check);
        exportedOnlyCheck = view.findViewById(R.id.exported_only_check);
        // Hall and waiter filters only exist in single-session mode, matching the TableName and
        // HostName columns in onLoadData.
        if (!AppOptions.isSingleSession()) {
            view.findViewById(R.id.hall_waiter_layout).setVisibility(View.GONE);
        }
        // App type 2 hides most filter panels, and applyScanResult also forces its editor filter.
        if (AppStorage.appType == 2) {
            ReportHelpers.setViewVisibilities(view, R.id.hall_waiter_layout, View.GONE, R.id.categories_layout, View.GONE);
            ReportHelpers.setViewVisibilities(view, R.id.categories_waiter_layout, View.GONE, R.id.pattern_types_categories_layout, View.GONE);
            ReportHelpers.setViewVisibilities(view, R.id.bill_options_layout, View.GONE, R.id.pattern_types_waiter_layout, View.GONE);
            view.findViewById(R.id.hall_options_layout).setVisibility(View.GONE);
        }
        if (AppStorage.appType == 6) {
            ReportHelpers.setViewVisibilities(view, R.id.hall_side_layout, View.GONE, R.id.hall_options_layout, View.GONE);
            ReportHelpers.setViewVisibilities(view, R.id.hall_waiter_layout, View.GONE, R.id.hall_check_print_layout, View.GONE);
            ReportHelpers.setViewVisibilities(view, R.id.pattern_types_waiter_layout, View.GONE, R.id.categories_layout, View.GONE);
            ReportHelpers.setViewVisibilities(view, R.id.categories_waiter_layout, View.GONE, R.id.bill_options_layout, View.GONE);
            ReportHelpers.setViewVisibilities(view, R.id.left_bill_options_layout, View.GONE, R.id.left_bill_side_options_layout, View.GONE);
        }
        // The recycle-bin mode hides the cash transfer and bill option panels, on top of whatever
        // the app type already hid.
        if (deletedBill) {
            ReportHelpers.setViewVisibilities(view, R.id.cash_transfer_all_layout, View.GONE, R.id.left_bill_options_layout, View.GONE);
            ReportHelpers.setViewVisibilities(view, R.id.left_bill_side_options_layout, View.GONE, R.id.bill_options_layout, View.GONE);
        }
        loadPatterns("", false, false, true, false, false);
    }

    @Override
    public final void applyScanResult(boolean isPreview, SelectionFilter scanResult) {
        // Supplies the two procedure arguments that are always passed as false.
        String falseFlag = SqlQuoting.boolToFlag(false);

        super.applyScanResult(isPreview, scanResult);

        try {
            if (isEmptyGuid(ZERO_GUID)) {
                return;
            }

            // These flags are captured before the summary branch changes item visibility, and they
            // decide which optional subqueries are built and what the preview is told to show.
            boolean isSummary = summaryCheck.isChecked();
            boolean isShowDiscItems = findItem("ItemsDisc").visible;
            boolean isShowExtraItems = findItem("ItemsExtra").visible;
            boolean isShowVATItems = findItem("VAT").visible;
            boolean isShowQty = findItem("Qty").visible;
            boolean isFilterByExported = exportFilterCheck.isChecked();
            boolean isExported = exportedOnlyCheck.isChecked();

            // Summary rows are grouped per date, so every per-bill descriptive column is hidden
            // and the changed item list is handed to ReportPreview.
            if (isSummary) {
                findItem("Number").visible = false;
                findItem("NumberDay").visible = false;
                findItem("DateTime").visible = false;
                findItem("CustomerName").visible = false;
                findItem("TableName").visible = false;
                findItem("HostName").visible = false;
                findItem("Notes").visible = false;
                findItem("StateBill").visible = false;
                findItem("PayType").visible = false;
                findItem("TypeBill").visible = false;
                findItem("TypePos").visible = false;
                findItem("CloseType").visible = false;
                findItem("UserName").visible = false;
                findItem("EditorName").visible = false;
                findItem("UserCreateName").visible = false;
                findItem("TaxID").visible = false;
                ReportPreview.copyRowsFromList(reportItems);
            }

            // The preview reads names from the Latin name column, while the on-screen report uses
            // the current language column.
            String langColumn = AppContext.getNameColumn();
            if (isPreview) {
                langColumn = AppContext.getLatinNameColumn();
            }

            String billGuid;
            int billNum;

            // A GUID in the number box selects one bill and sets billNum to 0; any other text is
            // read as a bill number, for example "125" gives billNum 125 and the condition
            // Pos.Number = 125.
            if (ArbSQLGlobal.isValueGUID(billNumberEdit.getStr())) {
                billGuid = billNumberEdit.getStr();
                billNum = 0;
            } else {
                billNum = billNumberEdit.getInt();
                billGuid = ZERO_GUID;
            }
            // Combines each picked date with its time box, so with the defaults a 1-day range
            // covers 00:00 through 23:59 of that day.
            dateFrom = startTimeEdit.getStartDateTime(dateFromEdit.getDate());
            dateTo = endTimeEdit.getEndDateTime(dateToEdit.getDateEnd());
            String tablesGuid = tablesEdit.getGUID();
            String customerGuid = customersEdit.getGUID();
            String userGuid = usersEdit.getGUID();
            String userCreateGuid = userCreateEdit.getGUID();
            String editorGuid = editorEdit.getGUID();
            String hostGuid = waitersEdit.getGUID();
            // Only one of these can be true at a time, and the pair picks the CloseType condition
            // below.
            boolean closeOK = closedBillsRadio.isChecked();
            boolean closeNo = openBillsRadio.isChecked();

            // For app type 2 the editor filter is always AppContext.userBillGuid, whatever the
            // editor picker holds.
            if (AppStorage.appType == 2) {
                editorGuid = AppContext.userBillGuid;
            }

            setCustomerFilter(customersEdit, waitersEdit, tablesEdit);
            // Both spinners keep index 0 for "all", so real codes are index minus one; for example
            // state index 2 filters Pos.StateBill = 1.
            int stateBillIndex = stateBillSpinner.getIndex();
            int typeBillValue = typeBillSpinner.getIndex();
            int payTypeValue = paymentSpinner.getNumber();

            String quyString;
            // The procedure takes its arguments by position, so inserting, removing or reordering
            // any line here changes which parameter each value reaches.
            if (pricesEnabled) {
                quyString = "EXECUTE proSalesPosReport '" + dateFrom + "', '" + dateTo + "' ";
                quyString = quyString + " ," + SqlQuoting.boolToFlag(isFilterByExported);
                quyString = quyString + " ," + SqlQuoting.boolToFlag(isSummary);
                // Passes true for the normal report and false for the recycle bin, the reverse of
                // deletedBill.
                quyString = quyString + " ," + SqlQuoting.boolToFlag(!deletedBill);
                quyString = quyString + " ," + SqlQuoting.quotedGuid(customersEdit.getGUID());
                quyString = quyString + " ," + SqlQuoting.quotedGuid(tablesEdit.getGUID());
                quyString = quyString + " ," + SqlQuoting.quotedGuid(waitersEdit.getGUID());
                // Applies the same index-minus-one shift as the inline WHERE clause, so index 0
                // gives -1 here.
                quyString = quyString + ", " + SqlQuoting.quoteIntOrNull(stateBillIndex - 1);
                quyString = quyString + ", " + SqlQuoting.quoteIntOrNull(typeBillValue - 1);
                quyString = quyString + ", " + SqlQuoting.quoteIntOrNull(payTypeValue);
                quyString = quyString + ", " + SqlQuoting.quotedGuid(userGuid);
                quyString = quyString + ", " + SqlQuoting.quotedGuid(editorGuid);
                quyString = quyString + ", " + SqlQuoting.intToString(billNum);
                quyString = quyString + ", " + SqlQuoting.quotedGuid(userCreateGuid);
                quyString = quyString + ", " + SqlQuoting.quoteGuidOrDefault(ZERO_GUID);
                // Localized captions are sent along so the procedure can label its rows in the
                // user's language.
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.TotalFinal));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.BillRemain));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.BillPayType));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(ResourceIdTables.typeBillIds[0]));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(ResourceIdTables.typeBillIds[1]));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(ResourceIdTables.typeBillIds[2]));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(ResourceIdTables.typeBillIds[3]));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.ReBillSale));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.ReBillsMove));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.ReBillPurchase));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.ReBillOrders));
                quyString = quyString + ", " + SqlQuoting.boolToFlag(isPreview);
                quyString = quyString + " ," + SqlQuoting.boolToFlag(isShowQty);
                quyString = quyString + " ," + falseFlag;
                quyString = quyString + ", " + SqlQuoting.quotedGuid(billGuid);
                quyString = quyString + ", " + SqlQuoting.quoteGuidOrDefault(getPresetGuid());
                quyString = quyString + " ," + SqlQuoting.boolToFlag(isItemChecked("TaxID"));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.ReStoreItems));
                quyString = quyString + ", " + falseFlag;
                quyString = quyString + " ," + SqlQuoting.boolToFlag(isItemChecked("VAT"));
                quyString = quyString + ", " + SqlQuoting.intToString(-1);
                quyString = quyString + ", " + SqlQuoting.boolToFlag(isItemChecked("ItemsDisc"));
                quyString = quyString + ", " + SqlQuoting.boolToFlag(isItemChecked("ItemsExtra"));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.AddDisc));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.ItemsDisc));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.ItemsExtra));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.BillPrinteds));
                quyString = quyString + ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.BillNotPrinteds));
            } else {
                // The summary SELECT keeps the same column list and order as the detail SELECT,
                // filling text columns with '' and the GUIDs with the sentinel, so both feed the
                // same preview columns.
                if (isSummary) {
                    quyString = " select '' as Number, '' as NumberDay, Pos.Date, '' as DateTime, '' as CustomerName, '' as TableName, '' as HostName ";
                    quyString = quyString + ", sum(Pos.TotalMats) as TotalMats, 0 as ItemsDisc, 0 as ItemsExtra ";
                    quyString = quyString + ", 0 as VAT ";
                    // Each money column is summed after applying the pattern sign; for two bills
                    // on one date, a sale of 100 and a TypeMerge 1 bill of 30, Total comes out as
                    // 70.
                    quyString = quyString + ", sum(Pos.Total * " + TYPE_MERGE_SIGN + ") as Total";
                    quyString = quyString + ", sum(Pos.Disc * " + TYPE_MERGE_SIGN + ") as Disc ";
                    quyString = quyString + ", sum(Pos.Extra * " + TYPE_MERGE_SIGN + ") as Extra ";
                    quyString = quyString + ", sum(Pos.Tax * " + TYPE_MERGE_SIGN + ") as Tax ";
                    quyString = quyString + ", sum(Pos.TotalFinal * " + TYPE_MERGE_SIGN + ") as TotalFinal ";
                    quyString = quyString + ", sum(Pos.PayCash * " + TYPE_MERGE_SIGN + ") as PayCash ";
                    quyString = quyString + ", sum(Pos.PayBank * " + TYPE_MERGE_SIGN + ") as PayBank ";
                    quyString = quyString + ", sum(Pos.TotalNet * " + TYPE_MERGE_SIGN + ") as TotalNet ";
                    // Qty is summed from the pre-grouped PosQty join only when the Qty column is
                    // visible; otherwise a constant 0 keeps the column present.
                    if (isShowQty) {
                        quyString = quyString + ", sum(PosQty.Qty) as Qty ";
                    } else {
                        quyString = quyString + ", 0 as Qty ";
                    }
                    quyString = quyString + ", '' as Notes ";
                    quyString = quyString + ", '' as StateBill ";
                    quyString = quyString + ", '' as PayType ";
                    quyString = quyString + ", '' as TypeBill ";
                    quyString = quyString + ", '' as TypePos ";
                    quyString = quyString + ", '' as CloseType ";
                    quyString = quyString + ", '' as UserName ";
                    quyString = quyString + ", '' as EditorName ";
                    quyString = quyString + ", '' as UserCreateName ";
                    quyString = quyString + ", '' as TaxID ";
                    quyString = quyString + ", '" + ZERO_GUID + "' as PosGUID ";
                    quyString = quyString + ", '" + ZERO_GUID + "' as CustomerGUID ";
                    quyString = quyString + " from Pos ";
                } else {
                    // The detail SELECT returns one row per bill, with optional per-item
                    // subqueries and names looked up through left joins.
                    quyString = " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime";
                    quyString = quyString + ", Coalesce(Customers." + langColumn + ", '') as CustomerName";
                    quyString = quyString + ", Coalesce(Tables." + langColumn + ", '') as TableName";
                    quyString = quyString + ", Coalesce(Hosts." + langColumn + ", '') as HostName ";
                    quyString = quyString + ", Pos.TotalMats as TotalMats ";
                    // Item-level discount and extra are summed from PosItems only when their
                    // columns are visible, avoiding a correlated subquery per bill otherwise.
                    if (isShowDiscItems) {
                        quyString = quyString + ", (select sum(Disc) from PosItems where ParentGUID = Pos.GUID) as ItemsDisc ";
                    } else {
                        quyString = quyString + ", 0 as ItemsDisc ";
                    }
                    if (isShowExtraItems) {
                        quyString = quyString + ", (select sum(Extra) from PosItems where ParentGUID = Pos.GUID) as ItemsExtra ";
                    } else {
                        quyString = quyString + ", 0 as ItemsExtra ";
                    }

                    // The subquery joins its own Pos2 and PosPatterns, so TYPE_MERGE_SIGN inside
                    // it refers to the pattern of the bill that owns the items.
                    if (isShowVATItems) {
                        quyString = quyString + ", (select sum(PosItems.VAT * " + TYPE_MERGE_SIGN + ") from Pos as Pos2 inner join PosItems on PosItems.ParentGUID = Pos2.GUID inner join PosPatterns on PosPatterns.GUID = Pos2.PosPatternsGUID where PosItems.ParentGUID = Pos.GUID) as VAT ";
                    } else {
                        quyString = quyString + ", 0 as VAT ";
                    }
                    // Signs are applied per row here, the same way the summary sums them.
                    quyString = quyString + ", Pos.Total * " + TYPE_MERGE_SIGN + " as Total";
                    quyString = quyString + ", Pos.Disc * " + TYPE_MERGE_SIGN + " as Disc ";
                    quyString = quyString + ", Pos.Extra * " + TYPE_MERGE_SIGN + " as Extra ";
                    quyString = quyString + ", Pos.Tax * " + TYPE_MERGE_SIGN + " as Tax ";
                    quyString = quyString + ", Pos.TotalFinal * " + TYPE_MERGE_SIGN + " as TotalFinal ";
                    quyString = quyString + ", Pos.PayCash * " + TYPE_MERGE_SIGN + " as PayCash ";
                    quyString = quyString + ", Pos.PayBank * " + TYPE_MERGE_SIGN + " as PayBank ";
                    quyString = quyString + ", Pos.TotalNet * " + TYPE_MERGE_SIGN + " as TotalNet ";
                    if (isShowQty) {
                        quyString = quyString + ", (select sum(Qty) from PosItems where ParentGUID = Pos.GUID) as Qty ";
                    } else {
                        quyString = quyString + ", 0 as Qty ";
                    }
                    quyString = quyString + ", Pos.Notes ";
                    // Numeric codes are turned into translated text inside the SQL; any value
                    // outside the listed cases, including 0, falls into the else label at index 0.
                    quyString = quyString + ", Case Pos.StateBill"
                            + "     When 1 then '" + AppContext.translate(ResourceIdTables.stateBillIds[1]) + "'"
                            + "    When 2 then '" + AppContext.translate(ResourceIdTables.stateBillIds[2]) + "'"
                            + "    When 3 then '" + AppContext.translate(ResourceIdTables.stateBillIds[3]) + "'"
                            + "    else '" + AppContext.translate(ResourceIdTables.stateBillIds[0]) + "'"
                            + "  end as StateBill ";
                    quyString = quyString + ", Case Pos.PayType"
                            + "     When 1 then '" + AppContext.translate(ResourceIdTables.payTypeIds[1]) + "'"
                            + "    When 2 then '" + AppContext.translate(ResourceIdTables.payTypeIds[2]) + "'"
                            + "    When 3 then '" + AppContext.translate(ResourceIdTables.payTypeIds[3]) + "'"
                            + "    When 4 then '" + AppContext.translate(ResourceIdTables.payTypeIds[4]) + "'"
                            + "    When 5 then '" + AppContext.translate(ResourceIdTables.payTypeIds[5]) + "'"
                            + "    else '" + AppContext.translate(ResourceIdTables.payTypeIds[0]) + "'"
                            + "  end as PayType ";
                    quyString = quyString + ", Case Pos.TypeBill"
                            + "     When 1 then '" + AppContext.translate(ResourceIdTables.typeBillIds[1]) + "'"
                            + "    When 2 then '" + AppContext.translate(ResourceIdTables.typeBillIds[2]) + "'"
                            + "    When 3 then '" + AppContext.translate(ResourceIdTables.typeBillIds[3]) + "'"
                            + "    else '" + AppContext.translate(ResourceIdTables.typeBillIds[0]) + "'"
                            + "  end as TypeBill ";
                    // TypePos comes from the inner-joined pattern, so it is never null for a
                    // returned row.
                    quyString = quyString + ", PosPatterns." + langColumn + " as TypePos ";
                    quyString = quyString + ", Pos.CloseType ";
                    quyString = quyString + ", Coalesce(Users." + langColumn + ", '') as UserName ";
                    quyString = quyString + ", Coalesce(Editor." + langColumn + ", '') as EditorName ";
                    quyString = quyString + ", Coalesce(Users2." + langColumn + ", '') as UserCreateName ";
                    quyString = quyString + ", Pos.TaxID as TaxID ";
                    quyString = quyString + ", Pos.GUID as PosGUID ";
                    quyString = quyString + ", Customers.GUID as CustomerGUID ";
                    quyString = quyString + " from Pos ";
                }
                // The pattern join is inner, so bills whose PosPatternsGUID has no matching
                // pattern are left out of both query forms.
                quyString = quyString + " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID ";
                quyString = quyString + " left join Customers on Customers.Guid = Pos.CustomerGUID ";

                quyString = quyString + " left join Tables on Tables.Guid = Pos.TableGUID ";
                quyString = quyString + " left join Hosts on Hosts.Guid = Pos.HostGUID ";

                // The summary only needs Users plus the per-bill quantity, while the detail form
                // joins Users three times under different aliases for creator, editor and user
                // names.
                if (isSummary) {
                    quyString = quyString + " left join Users on Users.Guid = Pos.UserGUID ";
                    // Grouping PosItems by ParentGUID before joining gives at most one row per
                    // bill, so the join cannot repeat a bill and inflate the summed money columns.
                    quyString = quyString + " left join (select ParentGUID, sum(Qty) as Qty from PosItems group by ParentGUID) as PosQty on PosQty.ParentGUID = Pos.GUID ";
                } else {
                    quyString = quyString + " left join Users on Users.Guid = Pos.UserGUID ";
                    quyString = quyString + " left join Users as Editor on Editor.Guid = Pos.EditorGUID ";
                    quyString = quyString + " left join Users as Users2 on Users2.Guid = Pos.UserCreateGUID ";
                }
                // where part
                String whereString = " where Pos.DateTime >= '" + dateFrom + "' ";
                whereString = whereString + " and Pos.DateTime <= '" + dateTo + "'";
                if (!tablesGuid.equals(ZERO_GUID)) {
                    whereString = whereString + " and Pos.TableGUID = '" + tablesGuid + "' ";
                }
                if (!customerGuid.equals(ZERO_GUID)) {
                    whereString = whereString + " and Pos.CustomerGUID = '" + customerGuid + "' ";
                }
                // The user filter matches a bill whose user or editor is that user, unlike the
                // editor filter below, which checks EditorGUID alone.
                if (!userGuid.equals(ZERO_GUID)) {
                    whereString = whereString + " and (Pos.UserGUID = '" + userGuid + "' or Pos.EditorGUID = '" + userGuid + "')";
                }
                if (!userCreateGuid.equals(ZERO_GUID)) {
                    whereString = whereString + " and Pos.UserCreateGUID = '" + userCreateGuid + "' ";
                }
                if (!editorGuid.equals(ZERO_GUID)) {
                    whereString = whereString + " and Pos.EditorGUID = '" + editorGuid + "' ";
                }
                // An empty pattern list adds no pattern condition at all.
                String ptcondition = getPatternGuids();
                if (!ptcondition.equals("")) {
                    whereString = whereString + " and Pos.PosPatternsGUID in (" + ptcondition + ")";
                }
                if (!hostGuid.equals(ZERO_GUID)) {
                    whereString = whereString + " and Pos.HostGUID = '" + hostGuid + "' ";
                }

                if (stateBillIndex > 0) {
                    whereString = whereString + " and Pos.StateBill = " + Integer.toString(stateBillIndex - 1);
                }

                if (typeBillValue > 0) {
                    whereString = whereString + " and Pos.TypeBill = " + Integer.toString(typeBillValue - 1);
                }

                // The payment spinner returns a code directly, without the index shift, and any
                // negative value adds no condition.
                if (payTypeValue >= 0) {
                    whereString = whereString + " and Pos.PayType = " + Integer.toString(payTypeValue);
                }

                // A billNum of 0, which is the value whenever a GUID was entered, adds no number
                // condition.
                if (billNum != 0) {
                    whereString = whereString + " and Pos.Number = " + Integer.toString(billNum);
                }
                // The closed radio maps to CloseType 0 and the open radio to CloseType 1.
                if (closeOK) {
                    whereString = whereString + " and Pos.CloseType = 0";
                } else if (closeNo) {
                    whereString = whereString + " and Pos.CloseType = 1";
                }

                if (!isFilterByExported) {
                    whereString += " and Pos.IsExport = 0 ";
                } else if (isExported) {
                    whereString += " and Pos.IsExport = 1 ";
                }

                // Exactly one recycle-bin condition is always added, so each mode lists only its
                // own bills unless a bill GUID replaces the WHERE clause.
                if (deletedBill) {
                    whereString += " and (Pos.IsRecycleBin = 1) ";
                } else {
                    whereString += " and (Pos.IsRecycleBin = 0) ";
                }

                // A scanned bill GUID replaces all other filters
                if (!billGuid.equals(ZERO_GUID)) {
                    // The whole whereString is dropped here, including the dates, recycle-bin and
                    // export conditions, so only the GUID decides the result.
                    quyString = quyString + " where Pos.GUID = '" + billGuid + "'";
                } else {
                    quyString = quyString + whereString;
                }

                // The summary must group by Pos.Date because it is the only non-aggregated column
                // that is not a constant.
                if (isSummary) {
                    quyString = quyString + " group by Pos.Date ";
                    quyString = quyString + " order by Pos.Date ";
                } else {
                    quyString = quyString + " order by Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime ";
                }
            }
            // reportType is set in both query paths and names the report according to the mode.
            if (deletedBill) {
                reportType = getLocalized(R.string.recycle_bin_pos_report);
            } else {
                reportType = getLocalized(R.string.sales_report);
            }
            // The preview receives column visibility flags taken after the summary branch ran, so
            // it matches the columns the query actually fills.
            Intent resultIntent = new Intent(this, SalesPosPreview.class);
            resultIntent.putExtra("isDeletedBill", deletedBill);
            resultIntent.putExtra("isShowTotal", findItem("Total").visible);
            resultIntent.putExtra("isShowDisc", findItem("Disc").visible);
            resultIntent.putExtra("isShowExtra", findItem("Extra").visible);
            resultIntent.putExtra("isShowTax", findItem("Tax").visible);
            resultIntent.putExtra("isShowVATItems", isShowVATItems);
            resultIntent.putExtra("isShowDiscItems", isShowDiscItems);
            resultIntent.putExtra("isShowExtraItems", isShowExtraItems);
            resultIntent.putExtra("isShowTotalFinal", findItem("TotalFinal").visible);
            resultIntent.putExtra("isShowPayCash", findItem("PayCash").visible);
            resultIntent.putExtra("isShowPayBank", findItem("PayBank").visible);
            resultIntent.putExtra("isShowTotalNet", findItem("TotalNet").visible);
            resultIntent.putExtra("isShowQty", isShowQty);

            // Adds the built query and the preview flag to the intent; every earlier step must
            // succeed for execution to reach this call.
            putReportExtras(resultIntent, quyString, isPreview);

        } catch (Exception e) {
            // Any exception raised while reading widgets or building the query is logged under
            // this code, and the rest of the method is skipped.
            ArbGlobal.addError("Acc307", e);
        }

    }
}
