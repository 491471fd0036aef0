/*
 * Builds a customer account statement and hands it to CustomerAccountStatementPreview. startReport
 * binds and fills the filter pickers and check boxes, onLoadData declares the report columns, and
 * refreshReport reads the filters into a query plus settings packed into an Intent. When
 * pricesEnabled is set, the query is a positional call to the stored procedure
 * proCustomerAccountStatement. Otherwise it is a SELECT over posted bill items, plus a second
 * grouped query over journal entries sent as the sql2 extra. The picker fields declared here are
 * assigned only by startReport, so it has to run before refreshReport.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.OrderReportCustSpinner;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class CustomerAccountStatementReport extends BaseReportActivity {

    /**
     * Sentinel a picker returns when nothing is chosen; each filter below is added only when its
     * GUID differs from it, and it also fills the SQL placeholders for absent GUIDs.
     */
    private static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Reads every filter control, builds the query for the current mode and passes it with the
     * display settings to putReportExtras. Any exception is logged under code Acc290 instead of
     * propagating, including one raised when startReport has not yet assigned the pickers.
     */
    @Override
    public final void refreshReport(boolean isLatinName) {

        super.refreshReport(isLatinName);

        try {
            String currGuid = currencySpinner.getGUID();

            // Stops without building a query when isCurrencyMissing rejects the selected currency.
            if (isCurrencyMissing(currGuid)) return;

            // Only index 0 of the order spinner counts as date ordering; the procedure call turns
            // it into 1 and any other index into 2.
            boolean isOrderDate = orderSpinner.getIndex() == 0;
            String custGuid = customersEdit.getGUID();
            
            // In app type 2 startReport disables the account picker, so a customer is mandatory;
            // without one the need_customer message is shown and nothing runs.
            if (AppStorage.appType == 2 && custGuid.equals(
                EMPTY_GUID)) {
                showMes(R.string.need_customer);
                return;
            }

            // startReport sets hold6Field to "Mobile" before this is read; the value reaches the
            // preview as the CustomerMobile extra.
            String userMobile = customersEdit.getHold6();

            boolean details = detailsCheck.isChecked();
            boolean isDetails = details;

            // Without details, the per-item quantity, bonus, price, VAT and total columns are
            // hidden through the keys declared in onLoadData, and reportItems is then copied into
            // ReportPreview with those changes.
            if (!isDetails) {

                findItem("Qty").visible = false;
                findItem("BonusQty").visible = false;
                findItem("Price").visible = false;
                findItem("VAT").visible = false;
                findItem("Total").visible = false;

                ReportPreview.copyRowsFromList(reportItems);

            }

            // This column name is spliced straight into the SQL for every joined table, both for
            // reading names and for sorting, so it has to exist on each of them.
            String custName = AppContext.getNameColumn();

            if (isLatinName) custName = AppContext.getLatinNameColumn();

            // Both bounds go into inherited fields and act as inclusive limits in every query
            // below; the reconciliation branch may later replace dateFrom.
            dateFrom = dateFromEdit.getDateBegin();

            dateTo = dateToEdit.getDateEnd();

            String groupGuid = groupsEdit.getReportGUID();

            String accGuid = accountsEdit.getReportGUID();
            String costGuid = costEdit.getReportGUID();
            String matGuid = materialsEdit.getGUID();

            String uguid = usersEdit.getGUID();

            boolean isEntries = entriesCheck.isChecked();

            boolean isSum = sumCheck.isChecked();

            boolean isReconciliation = reconciliationCheck.isChecked();

            registerFilterEdits(customersEdit, accountsEdit, currencySpinner, costEdit);

            // Pattern GUID list for an IN clause; an empty string means no pattern restriction,
            // and the clause is then left out of the bill query.
            String condString = getPatternsWhere();
            String addBalStart = "";

            String sql;
            String accountGUID;

            // Procedure mode: the arguments are positional, so their order here must match the
            // parameter list of proCustomerAccountStatement; the trailing arguments are localized
            // caption strings.
            if (pricesEnabled) {

                sql = "EXECUTE proCustomerAccountStatement '" + dateFrom + "', '" + dateTo + "' ";

                sql += ", " + SqlQuoting.quotedGuid(accGuid);
                sql += ", " + SqlQuoting.quotedGuid(custGuid);
                sql += ", " + SqlQuoting.quotedGuid(groupGuid);
                sql += ", " + SqlQuoting.quotedGuid(matGuid);
                sql += ", " + SqlQuoting.quotedGuid(uguid);
                sql += ", " + SqlQuoting.boolToFlag(isSum);
                sql += ", " + SqlQuoting.quotedGuid(currGuid);
                sql += ", " + (isOrderDate ? SqlQuoting.intToString(1) : SqlQuoting.intToString(2));
                sql += ", " + SqlQuoting.boolToFlag(isLatinName);
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.uu));
                sql += ", " + SqlQuoting.quotedGuid(costGuid);
                sql += ", " + SqlQuoting.boolToFlag(isReconciliation);
                sql += ", " + SqlQuoting.boolToFlag(details);
                sql += ", " + SqlQuoting.boolToFlag(isEntries);
                sql += ", " + SqlQuoting.quoteUnicodeText(getReportTitleText());
                sql += ", " + SqlQuoting.intToString(0);
                sql += ", " + SqlQuoting.boolToFlag(false);
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.due));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_pay_credit));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_pay_bank));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_pay_cash_bank));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.sales));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.refund_custom));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.purchases));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.total));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_closing_balance));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.entry_bond));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.ads));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.cc));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.ss));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.oo));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.notes_statement));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.supplier));
                sql += ", " + SqlQuoting.quoteUnicodeText(getLocalized(R.string.rep_customer));

                // No reconciliation account is resolved in this mode, and addBalStart stays empty,
                // so the preview receives an empty sql2.
                accountGUID = EMPTY_GUID;

            } else {

                // With no account chosen but a customer chosen, the customer's own AccountGUID is
                // looked up so reconciliation has an account; otherwise the chosen account,
                // possibly EMPTY_GUID, is used.
                if (accGuid.equals(EMPTY_GUID) && !custGuid.equals(EMPTY_GUID)) {

                    accountGUID = AppContext.getDatabase()
                        .getValueGuid("Customers", "AccountGUID", "GUID" +
                            " = '" + custGuid + "'");

                } else {

                    accountGUID = accGuid;

                }

                // Reconciliation replaces the start date with one resolved for the account from
                // the picker's plain date; this has to happen before the WHERE clauses below,
                // which read dateFrom.
                if (reconciliationCheck.isChecked() && !accountGUID.equals(EMPTY_GUID)) {

                    dateFrom = dateFromEdit.getDate();

                    dateFrom = AppState.resolveDateForGuid(dateFrom, accountGUID);

                }

                // Bill-item query with one row per bill item. The bill's net total becomes Debit
                // when the pattern's IsInput is 0 and Credit when it is 1; Balance and Total come
                // back as 0.
                sql = " select  Bills.Date, Bills.Number, BillsPatternsGUID," +
                    " BillsPatterns.IsInput as IsInput, Coalesce(BillsPatterns." + custName + ", '') as BillName, ";

                sql += " Coalesce(Customers." + custName + ", Accounts." + custName + ") as CustomerName, ";

                sql += " '' as NumBound, ";
                sql += " Case BillsPatterns.IsInput ";
                sql += "   When 0 then Bills.TotalNet ";
                sql += "   else 0 ";
                sql += " end as Debit, ";
                sql += " Case BillsPatterns.IsInput ";
                sql += "   When 1 then Bills.TotalNet ";
                sql += "   else 0 ";
                sql += " end as Credit, ";
                sql += " 0 as Balance, ";
                sql += " '' as Notes, ";
                sql += " Materials.Code, Materials." + custName + " as Name ";
                // Quantity is converted to the item's chosen unit: Unity 1 to 4 divide by
                // Unit2Fact to Unit5Fact, anything else by 1; for example Qty 24 with Unity 2 and
                // Unit3Fact 12 gives 2.
                sql += " , BillItems.Qty / ";
                sql += "   Case BillItems.Unity ";
                sql += "     When 4 then Materials.Unit5Fact ";
                sql += "     When 3 then Materials.Unit4Fact ";
                sql += "     When 2 then Materials.Unit3Fact ";
                sql += "     When 1 then Materials.Unit2Fact ";
                sql += "     else 1 ";
                sql += "   end as Qty ";
                sql += " , BillItems.BonusQty / ";
                sql += "   Case BillItems.Unity ";
                sql += "     When 4 then Materials.Unit5Fact ";
                sql += "     When 3 then Materials.Unit4Fact ";
                sql += "     When 2 then Materials.Unit3Fact ";
                sql += "     When 1 then Materials.Unit2Fact ";
                sql += "     else 1 ";
                sql += "   end as BonusQty ";
                // Unit price plus the item's extra minus discount, spread over the quantity in the
                // chosen unit. A zero unit factor is treated as 1 and a zero quantity adds 0. For
                // example, Price 10, Extra 0, Disc 6, Qty 24, Unity 2 and Unit3Fact 12 give 10 +
                // (0 - 6) / (24 / 12) = 7.
                sql += " , BillItems.Price + (    case BillItems.Qty      When 0 then 0      else (BillItems.Extra-BillItems.Disc)/      (BillItems.Qty/case BillItems.Unity        when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end       when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end       when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end       when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end       else 1      end)    end   ) as Price ";
                sql += " , BillItems.VAT as VAT, 0 as Total, Bills.PayType as PayType ";
                // Unit name follows the same index mapping as the quantity, falling back to
                // Materials.Unity.
                sql += " , Case BillItems.Unity ";
                sql += "     When 4 then Materials.Unit5 ";
                sql += "     When 3 then Materials.Unit4 ";
                sql += "     When 2 then Materials.Unit3 ";
                sql += "     When 1 then Materials.Unit2 ";
                sql += "     else Materials.Unity ";
                sql += "   end as Unity ";
                sql += " , Bills.Notes as NotesBill ";
                sql += " , Coalesce(Users." + custName + ", '') as UserName ";
                sql += " , Bills.NumberRegester as NumRegester ";
                // Prefers the account linked to the bill's customer and falls back to the bill's
                // own customer account.
                sql += " , Coalesce(CustAcc.Guid, Accounts.Guid) as AccountGUID ";
                sql += " , Bills.Guid as BillGUID ";
                sql += " , Materials.Guid as MaterialGUID ";
                sql += " , Coalesce(Customers.Guid, '" + EMPTY_GUID + "') as CustomerGUID ";
                sql += " , Bills.Disc as Disc ";
                sql += " , Bills.Extra as Extra ";
                sql += " , Bills.Tax as Tax ";
                sql += " , Bills.PayCash as PayCash ";
                sql += " , Bills.PayBank as PayBank ";
                sql += " , BillItems.Notes as NotesItems ";
                // Constant columns that fill the EntryGUID, BackColor and FontColor keys declared
                // in onLoadData.
                sql += " , '" + EMPTY_GUID + "' as EntryGUID, 0 as BackColor, 0 as FontColor ";
                sql += " , Bills.CurrencyGUID, Bills.CurrencyVal ";
                sql += " from BillItems ";
                sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
                sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
                sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
                // Inner joins drop any item whose bill, pattern, material or customer account row
                // is missing; the customer, its account and the user are optional left joins.
                sql += " inner join Accounts on Accounts.Guid = Bills.CustAccGUID ";
                sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
                sql += " left join Accounts as CustAcc on CustAcc.Guid = Customers.AccountGUID ";
                sql += " left join Users on Users.Guid = Bills.UserGUID ";
                // Only posted bills outside the recycle bin, with dates inside the inclusive
                // range, are listed.
                sql += " where Bills.Date >= '" + dateFrom + "'";
                sql += " and Bills.Date <= '" + dateTo + "'";
                sql += " and (Bills.IsRecycleBin = 0) ";
                sql += " and (Bills.IsPosted = 1) ";

                // The account filter matches the GUID list expanded by AccountUtils against the
                // customer's linked account or the bill's customer account. Outside entries mode,
                // bills whose journal entry has an item on one of those accounts also match.
                if (!accGuid.equals(EMPTY_GUID)) {

                    String accGuids = AccountUtils.getAccountGuidsSql(accGuid);

                    sql += " and ( ";
                    sql += " Customers.AccountGUID in (" + accGuids + ")";
                    sql += " or CustAcc.Guid in (" + accGuids + ")";
                    sql += " or Accounts.Guid in (" + accGuids + ") ";

                    if (!isEntries) {
                        sql += " or Bills.EntryGUID in (select EntryBondsItems.ParentGUID" +
                                " from EntryBondsItems" +
                                " where EntryBondsItems.AccountGUID in (" + accGuids + ")) ";
                    }

                    sql += " ) ";

                }
                // A chosen customer restricts bills to that exact customer.
                if (!custGuid.equals(EMPTY_GUID)) {

                    sql += " and Bills.CustGUID = '" + custGuid + "'";

                }
                // The group filter expands the chosen group through AppState.getGroupGuids and
                // keeps only materials in that set.
                if (!groupGuid.equals(EMPTY_GUID)) {

                    String groupGuids = AppState.getGroupGuids(groupGuid);

                    sql += " and (Materials.GroupGUID in (" + groupGuids + ")) ";

                }
                if (!matGuid.equals(EMPTY_GUID)) {

                    sql += " and BillItems.MaterialGUID = '" + matGuid + "'";

                }
                if (!uguid.equals(EMPTY_GUID)) {

                    sql += " and Bills.UserGUID = '" + uguid + "'";

                }
                // The cost filter accepts the chosen cost center or any center whose ParentGUID is
                // it, which reaches one level down only.
                if (!costGuid.equals(EMPTY_GUID)) {

                    sql += " and (Bills.CostGUID = '" + costGuid + "'" +
                        " or Bills.CostGUID in (select GUID from Cost" +
                        " where ParentGUID = '" + costGuid + "'))";

                }
                if (!condString.equals("")) {
                    sql += " and BillsPatternsGUID in (" + condString + ")";
                }

                // Sorted by customer or account name, then date. On the same date, IsInput 1 bills
                // come before IsInput 0, then rows follow bill number and item number.
                sql += " order by Coalesce(Customers." + custName + ", Accounts." + custName + ")"
                    + ", Bills.Date, BillsPatterns.IsInput DESC, Bills.Number, BillItems.Number ";

                // Second query: accounts with posted journal entries in the range. In entries mode
                // the inner join keeps only accounts linked to a customer; otherwise any account
                // qualifies.
                String bindSql = isEntries ? " select EntryBondsItems.AccountGUID from EntryBonds "
                    + " inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID "
                    + " inner join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID "
                    : " select EntryBondsItems.AccountGUID from EntryBonds "
                    + " inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID "
                    + " left join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID ";

                // Together with the COALESCE test below, this left join keeps only entries that no
                // bill references through Bills.EntryGUID.
                bindSql += " left join Bills on Bills.EntryGUID = EntryBonds.GUID ";

                bindSql += " where EntryBonds.Date >= '" + dateFrom + "'" +
                    " and EntryBonds.Date <= '" + dateTo + "'" +
                    " and (EntryBonds.IsRecycleBin = 0)" +
                    " and (EntryBonds.IsPosted = 1) ";
                // Only the account, customer, user and cost filters apply to the entry query; the
                // group, material and pattern filters affect the bill query alone.
                if (!accGuid.equals(EMPTY_GUID)) {

                    String accGuids = AccountUtils.getAccountGuidsSql(accGuid);

                    bindSql += " and ( ";
                    bindSql += " Customers.AccountGUID in (" + accGuids + ")" +
                        " or EntryBondsItems.AccountGUID in (" + accGuids + ") ";
                    bindSql += " ) ";

                }
                if (!custGuid.equals(EMPTY_GUID)) {

                    bindSql += " and Customers.GUID = '" + custGuid + "'";

                }

                bindSql += " and (COALESCE(Bills.EntryGUID, '" + EMPTY_GUID + "') = '" + EMPTY_GUID +
                    "') ";

                if (!uguid.equals(EMPTY_GUID)) {

                    bindSql += " and EntryBonds.UserGUID = '" + uguid + "'";

                }

                if (!costGuid.equals(EMPTY_GUID)) {

                    bindSql += " and (EntryBondsItems.CostGUID = '" + costGuid + "'" +
                        " or EntryBondsItems.CostGUID in (select GUID from Cost" +
                        " where ParentGUID = '" + costGuid + "'))";

                }

                // Grouping yields one row per account GUID, which is stored below for the sql2
                // extra.
                bindSql += " group by EntryBondsItems.AccountGUID ";

                addBalStart = bindSql;

            }

            if (isEntries) {

                reportType = getLocalized(R.string.account_stmt_entry);

            } else {

                reportType = getLocalized(R.string.customer_stmt);

            }

            Intent i = new Intent(this, CustomerAccountStatementPreview.class);

            i.putExtra("UserGUID", uguid);
            i.putExtra("costGUID", costGuid);

            i.putExtra("isDetails", isDetails);

            i.putExtra("isOrderDate", isOrderDate);

            i.putExtra("sql2", addBalStart);

            // Holds EMPTY_GUID in procedure mode, or when neither an account nor a customer was
            // chosen.
            i.putExtra("ReconciliationGUID", accountGUID);

            i.putExtra("patternsWhere", condString);
            i.putExtra("currentBalanceText", getLocalized(R.string.rep_closing_balance));
            // Customer names are shown only when no single customer is selected.
            boolean isShowCustomerName = custGuid.equals(EMPTY_GUID);
            i.putExtra("isShowCustomerName", isShowCustomerName);

            i.putExtra("CurrencyGUID", currGuid);

            i.putExtra("CustomerMobile", userMobile);

            // Hands the intent, the main query and the name mode to the base class.
            putReportExtras(i, sql, isLatinName);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc290", ex);
        }

    }

    /**
     * Also records the report key account_statement as a side effect, so the key is set whenever
     * the layout id is requested.
     */
    @Override
    public final int getLayoutId() {

        this.reportKey = "account_statement";
        return R.layout.preview;

    }

    @Override
    public final int getTitleId() {

        return R.string.account_statement;

    }

    /**
     * Declares the report columns. Each key matches an alias of the bill-item query, and
     * refreshReport looks up Qty, BonusQty, Price, VAT and Total by these keys; items marked
     * invisible start hidden.
     */
    @Override
    public final void onLoadData() {

        // Procedure mode declares Date through addItem, and the other mode through addDateRow.
        if (pricesEnabled) {

            addItem(2, 2, R.string.date, "Date");

        } else {

            this.addDateRow(2);

        }

        this.addTextRow("Number");
        this.addTextRow("BillsPatternsGUID");
        this.addTextRow("IsInput");
        this.addItem(2, 2, R.string.bill_type, "BillName");

        this.addTextRow("CustomerName");
        this.addTextRow("NumBound");
        this.addRow(R.string.debit, "Debit");
        this.addRow(R.string.credit, "Credit");
        this.addItem(1.5, 5, R.string.balance, "Balance").visible = false;
        this.addItem(3, 2, R.string.notes, "Notes");
        this.addTextRow("Code");
        this.addTextRow("Name");

        this.addOptionalRow(R.string.quantity, "Qty");
        this.addItem(1, 4, R.string.bonus, "BonusQty").visible = false;
        this.addRow(R.string.price, "Price");
        this.addItem(1, 5, R.string.vat, "VAT").visible = false;
        this.addRow(R.string.total, "Total");

        this.addTextRow("PayType");

        // With fewer than two unit counts shown, Unity is a plain text column; otherwise it is
        // declared as a hidden unit column.
        if (AppOptions.getShowUnityCount() < 2) {

            this.addTextRow("Unity");

        } else {

            this.addItem(1.5, 2, R.string.unit, "Unity").visible = false;

        }

        this.addItem(2, 2, R.string.BillNotes, "NotesBill").visible = false;
        this.addItem(1.5, 2, R.string.human_name, "UserName").visible = false;
        this.addItem(1, 2, R.string.reg_name, "NumRegester").visible = false;
        this.addTextRow("AccountGUID");
        this.addTextRow("BillGUID");
        this.addTextRow("MaterialGUID");
        this.addTextRow("CustomerGUID");
        this.addTextRow("Disc");
        this.addTextRow("Extra");
        this.addTextRow("Tax");
        this.addTextRow("PayCash");
        this.addTextRow("PayBank");

        // The notes key depends on the mode: NotesBill with prices enabled, NotesItems otherwise.
        if (pricesEnabled) {

            this.addTextRow("NotesBill");

        } else {

            this.addTextRow("NotesItems");

        }

        this.addTextRow("EntryGUID");
        this.addTextRow("BackColor");
        this.addTextRow("FontColor");

        this.addTextRow("CurrencyGUID");
        this.addTextRow("CurrencyVal");

    }

    /**
     * After the base class restores history, preselects the customer picker from mainGuid, falling
     * back to accountGuid when only that one is set.
     */
    @Override
    public final void setEndHistory() {

        super.setEndHistory();

        if (!mainGuid.equals(EMPTY_GUID)) {
            customersEdit.setGUID(mainGuid);
        } else if (!accountGuid.equals(EMPTY_GUID)) {
            customersEdit.setGUID(accountGuid);
        }


    }

    public AccountsEdit accountsEdit;
    public CustomersEdit customersEdit;
    public GroupsEdit groupsEdit;
    public CostEdit costEdit;
    public MaterialsEdit materialsEdit;
    public OrderReportCustSpinner orderSpinner;
    public CheckBox entriesCheck;
    public CheckBox detailsCheck;
    public CheckBox reconciliationCheck;
    public CheckBox sumCheck;
    public CurrencySpinner currencySpinner;

    /**
     * Binds and fills each filter control from the given view, then shows or hides option groups
     * according to the app type and options.
     */
    @Override
    public void startReport(View v) {

        super.startReport(v);

        accountsEdit = v.findViewById(R.id.accounts_edit);
        accountsEdit.loadAssemblyAccounts(this);

        customersEdit = v.findViewById(R.id.customers_edit);
        // Set before loadCustomers; refreshReport later reads getHold6 for the CustomerMobile
        // extra.
        customersEdit.hold6Field = "Mobile";
        customersEdit.loadCustomers(this);

        groupsEdit = v.findViewById(R.id.groups_edit);
        groupsEdit.loadGroups(this, false);

        materialsEdit = v.findViewById(R.id.materials_edit);
        materialsEdit.loadMaterials(this, false);

        costEdit = v.findViewById(R.id.cost_edit);
        costEdit.loadCostCenters(this);

        orderSpinner = v.findViewById(R.id.order_spin);
        // A failing item load is logged under Acc229, and the index is still forced to 0, which
        // refreshReport treats as date ordering.
        try {
            orderSpinner.loadItems(this, null, ReportLists.orderTypes);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }
        orderSpinner.setIndex(0);

        entriesCheck = v.findViewById(R.id.entries_check);
        detailsCheck = v.findViewById(R.id.details_check);
        reconciliationCheck = v.findViewById(R.id.reconciliation_check);
        sumCheck = v.findViewById(R.id.sum_check);

        currencySpinner = v.findViewById(R.id.currency_spinner);
        currencySpinner.loadCurrencies(this, false, false);

        // App type 2 disables the account picker and hides its label, matching the customer
        // requirement in refreshReport.
        if (AppStorage.appType == 2) {

            accountsEdit.setEnabled(false);
            v.findViewById(R.id.account_label).setVisibility(View.GONE);

        }

        if (pricesEnabled) {
            v.findViewById(R.id.pricing_options).setVisibility(View.VISIBLE);
        }

        if (AppOptions.showSumOption) {
            v.findViewById(R.id.sum_linear).setVisibility(View.VISIBLE);
        }

        // When the report is not allowed, the cost label keeps its layout visibility and the cost
        // picker's tag is cleared.
        if (AppOptions.isReportAllowed()) {

            v.findViewById(R.id.cost_label).setVisibility(View.VISIBLE);

        } else {

            costEdit.setTag(null);

        }

        boolean sourcePos = SettingsActivity.isSourcePosStatement;

        // The statement source setting is passed twice to loadPatterns, which fills the pattern
        // list that getPatternsWhere later reads.
        loadPatterns("", true, true, sourcePos, sourcePos, true);

    }

}
