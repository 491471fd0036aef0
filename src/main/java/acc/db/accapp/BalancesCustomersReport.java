/*
 * Builds the queries for a customer balances report from the filter widgets and hands them to
 * BalancesCustomersPreview in an Intent. startReport binds and loads the widgets, so it must run
 * before refreshReport, which reads them. refreshReport applies the license and appType gates and
 * then picks one of three query shapes: totals read from Accounts when AppContext.useAccountTotals
 * is set, a stored procedure call when pricesEnabled is set, or sums over posted entry bonds
 * otherwise. The main query lists customers with zeroed balance columns, while sql2 and sql3 carry
 * per-account totals as separate extras. onLoadData declares the columns by the aliases that the
 * main query selects.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Report screen whose widget fields stay null until startReport assigns them from the inflated
 * layout.
 */
public class BalancesCustomersReport extends BaseReportActivity
{

    public CustomersEdit customersEdit;
    public AccountsEdit accountsEdit;
    /**
     * emptyAccountsCheck reaches only the procedure call and the isEmptyAccounts extra.
     * includeAllCheck, when unchecked, limits every query to accounts with TypeBalance 0 or 1.
     * convertDateCheck triggers the per-account start date.
     */
    public CheckBox emptyAccountsCheck, includeAllCheck, convertDateCheck;
    public CostEdit costEdit;
    public CurrencySpinner currencySpinner;
    /**
     * searchText only gets a SwitchTextWatcher in startReport; refreshReport never reads it.
     */
    public ArbDBEditText searchText;

    public static final int MODE_DEFAULT = 0;

    /**
     * Runs the base refresh first and then builds sql, sql2 and sql3. Any exception is logged
     * under Acc239 before putReportExtras is reached, so no Intent is handed on.
     */
    @Override
    public final void refreshReport(boolean isRefresh)
    {
        super.refreshReport(isRefresh);
        try
        {
            // The currency GUID is used three times: in the license gate, as a procedure argument
            // and as the CurrencyGUID extra.
            String currencyGuid = currencySpinner.getGUID();
            // The license check runs only for a currency other than the all-zero GUID. With an
            // expired license, a currency that AppContext.isGuidAllowed rejects stops the report
            // with a message before any query is built.
            if (!currencyGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                if (LicenseManager.isLicenseExpired())
                {
                    if (!AppContext.isGuidAllowed(currencyGuid))
                    {
                        showMesDialog(R.string.license_expired_local_data);
                        return;
                    }
                }
            }
            // dateFrom and dateTo are inherited fields taken from the begin and end of the picked
            // days. The bond queries and the procedure call quote them straight into SQL text.
            dateFrom = dateFromEdit.getDateBegin();
            dateTo = dateToEdit.getDateEnd();
            // The queries filter with getReportGUID, but the procedure call sends
            // accountsEdit.getGUID() and customersEdit.getGUID() read again, not these locals.
            String accGuid = accountsEdit.getReportGUID();
            String costGUID = costEdit.getReportGUID();
            String customerGuid = customersEdit.getGUID();
            // Cached once here and reused by every where clause built below.
            boolean isChkAllAccount = includeAllCheck.isChecked();
            // When AppStorage.appType is 2, a run with neither a customer nor an account is refused
            // with a toast. This happens before setAccountFilter runs.
            if (AppStorage.appType == 2 && customerGuid.equals("00000000-0000-0000-0000-000000000000") && accGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                AppContext.showMessage(R.string.can_not_run_report_now);
                return;
            }

            // Runs only after both gates have passed, and before any SQL is built.
            setAccountFilter(customersEdit, accountsEdit, currencySpinner, costEdit);

            // colName is both the selected AccName column and the order by key, so the rows come
            // sorted by the same name that is shown.
            String colName = AppContext.getNameColumn();
            // Starts empty and is filled only in the entry bond branch. The other two branches
            // send an empty sql2 extra.
            String sql2 = "";
            String sql3;
            String sql;
            // This branch sums the stored Debit and Credit of Accounts, so the date range plays no
            // part in its queries.
            if (AppContext.useAccountTotals)
            {
                String filterAccounts = "";
                // filterAccounts is a fragment placed inside "in (...)". It stays empty when the
                // account GUID is the all-zero GUID, and then the account filter is left out.
                if (!accGuid.equals("00000000-0000-0000-0000-000000000000"))
                    filterAccounts = AccountUtils.getAccountGuidsSql(accGuid);
                // This replacement happens after filterAccounts is computed, so the customer's
                // AccountGUID feeds only the date resolution below and never the account filter.
                if (accGuid.equals("00000000-0000-0000-0000-000000000000") && !customerGuid.equals("00000000-0000-0000-0000-000000000000"))
                    accGuid = AppContext.getDatabase().getValueGuid("Customers", "AccountGUID", "GUID = '" + customerGuid + "'");
                // With convertDateCheck set, dateFrom is read with getDate instead of getDateBegin
                // and then moved by AppState.resolveDateForGuid for the resolved account.
                if (convertDateCheck.isChecked() && !accGuid.equals("00000000-0000-0000-0000-000000000000"))
                {
                    dateFrom = dateFromEdit.getDate();
                    dateFrom = AppState.resolveDateForGuid(dateFrom, accGuid);
                }
                // Every balance column is the literal 0, and only the name, contact fields and the
                // two GUIDs come from the tables. The inner join drops customers whose AccountGUID
                // has no Accounts row.
                sql = " select " +
                        "Customers." + colName + " as AccName, " +
                        "0 as FinancialArrears, " +
                        "0 as FinancialDebit, " +
                        "0 as CurrentBalance, " +
                        "0 as PreviousDebit, " +
                        "0 as PreviousCredit, " +
                        "0 as PeriodCredit, " +
                        "0 as PeriodDebit, " +
                        "0 as LastDebit, " +
                        "0 as LastCredit, " +
                        "Customers.Phone as PhoneCust, " +
                        "Customers.Mobile as MobileCust, " +
                        "Customers.Address as AddressCust, " +
                        "Accounts.GUID as AccGUID, " +
                        "Customers.GUID as CustGUID " +
                        "from Customers " +
                        " inner join Accounts on Accounts.GUID = Customers.AccountGUID ";
                // The always-true "(1 = 1)" lets each optional filter begin with " and" whatever
                // filters came before it.
                String where = " where (1 = 1) ";
                if (!customerGuid.equals("00000000-0000-0000-0000-000000000000"))
                    where += " and Customers.GUID = '" + customerGuid + "' ";
                if (!filterAccounts.equals(""))
                    where += " and Accounts.GUID in (" + filterAccounts + ") ";
                if (!isChkAllAccount)
                    where += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
                // ---- balances visibility---------
                if (AppStorage.appType == 2)
                {
                    // Visibility filter: only accounts linked to the current user in UserAcc
                    // remain.
                    if (AppStorage.settings.isShowAccountOnly)
                        where += " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.currentUserGuid + "') ";

                    // An account passes when its CostGUID is the settings cost, the all-zero GUID,
                    // or a cost whose ParentGUID is the settings cost. Only one level of children
                    // is covered.
                    if (!AppStorage.settings.costGuid.equals("00000000-0000-0000-0000-000000000000"))
                        where += " and (Accounts.CostGUID = '" + AppStorage.settings.costGuid + "'" +
                                " or Accounts.CostGUID = '00000000-0000-0000-0000-000000000000'" +
                                " or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + AppStorage.settings.costGuid + "')) ";
                }
                // ---- balances visibility---------
                where += " order by Customers." + colName;
                // The order by is already part of where when it joins sql, which is why where is
                // rebuilt from scratch next for sql3.
                sql += where;
                where = " where (1 = 1) ";
                // The sql3 filters repeat the main query's filters without order by, because sql3
                // ends in its own group by.
                if (!customerGuid.equals("00000000-0000-0000-0000-000000000000"))
                    where += " and Customers.GUID = '" + customerGuid + "' ";
                if (!isChkAllAccount)
                    where += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
                // ---- balances visibility---------
                if (AppStorage.appType == 2)
                {
                    if (AppStorage.settings.isShowAccountOnly)
                        where += " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.currentUserGuid + "') ";

                    if (!AppStorage.settings.costGuid.equals("00000000-0000-0000-0000-000000000000"))
                        where += " and (Accounts.CostGUID = '" + AppStorage.settings.costGuid + "'" +
                                " or Accounts.CostGUID = '00000000-0000-0000-0000-000000000000'" +
                                " or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + AppStorage.settings.costGuid + "')) ";
                }
                // ---- balances visibility---------
                if (!filterAccounts.equals(""))
                    where += " and Accounts.GUID in (" + filterAccounts + ") ";
                // period totals taken from the account balances
                sql3 = " select Accounts.GUID as GUID," +
                        " sum(Accounts.Credit) as PeriodCredit," +
                        " sum(Accounts.Debit) as PeriodDebit from Accounts " +
                        " inner join Customers on Customers.AccountGUID = Accounts.GUID " +
                        where + " group by Accounts.GUID ";
            }
            else
            {
                // With pricesEnabled, one EXECUTE statement replaces the selects and sql3 is
                // emptied. EXECUTE binds arguments by position, so their order here fixes their
                // meaning.
                if (pricesEnabled)
                {
                    // Here dateFrom is still the value from getDateBegin. In this branch the
                    // convert-date choice is passed to the procedure as a flag and is not resolved
                    // locally.
                    String methodSQL = "EXECUTE proBalancesCustomersReport '" + dateFrom + "', '" + dateTo + "' ";
                    methodSQL += ", " + SqlQuoting.quotedGuid(accountsEdit.getGUID());
                    methodSQL += ", " + SqlQuoting.quotedGuid(customersEdit.getGUID());
                    // The fourth argument is always the flag for true.
                    methodSQL += ", " + SqlQuoting.boolToFlag(true);
                    methodSQL += ", " + SqlQuoting.boolToFlag(emptyAccountsCheck.isChecked());
                    methodSQL += ", " + SqlQuoting.quotedGuid(currencyGuid);
                    methodSQL += ", " + SqlQuoting.quotedGuid(usersEdit.getGUID());
                    // The refresh state is passed on as a flag, along with the same isRefresh that
                    // goes to putReportExtras.
                    methodSQL += ", " + SqlQuoting.boolToFlag(isRefresh);
                    methodSQL += ", " + SqlQuoting.quotedGuid(costGUID);
                    methodSQL += ", " + SqlQuoting.boolToFlag(convertDateCheck.isChecked());
                    methodSQL += ", " + SqlQuoting.boolToFlag(includeAllCheck.isChecked());
                    // Two trailing arguments are always sent. When appType is not 2 both are the
                    // all-zero GUID. Without settings.isShowAccountOnly the user argument is all-zero
                    // as well.
                    if (AppStorage.appType == 2)
                    {
                        if (AppStorage.settings.isShowAccountOnly)
                            methodSQL += ", " + SqlQuoting.quotedGuid(AppContext.currentUserGuid);
                        else
                            methodSQL += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
                        methodSQL += ", " + SqlQuoting.quotedGuid(AppStorage.settings.costGuid);
                    }
                    else
                    {
                        methodSQL += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
                        methodSQL += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
                    }
                    // sql2 stays empty from its initialiser, so in this branch both extra queries
                    // are empty strings.
                    sql = methodSQL;
                    sql3 = "";
                }
                else
                {
                    // Same account filter and date resolution as the account-totals branch. Here
                    // the resolved dateFrom bounds the bond dates below.
                    String filterAccounts = "";
                    if (!accGuid.equals("00000000-0000-0000-0000-000000000000"))
                        filterAccounts = AccountUtils.getAccountGuidsSql(accGuid);
                    if (accGuid.equals("00000000-0000-0000-0000-000000000000") && !customerGuid.equals("00000000-0000-0000-0000-000000000000"))
                        accGuid = AppContext.getDatabase().getValueGuid("Customers", "AccountGUID", "GUID = '" + customerGuid + "'");
                    if (convertDateCheck.isChecked() && !accGuid.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        dateFrom = dateFromEdit.getDate();
                        dateFrom = AppState.resolveDateForGuid(dateFrom, accGuid);
                    }

                    // The main query matches the account-totals branch. Only the totals queries
                    // that follow differ.
                    sql = " select " +
                            "Customers." + colName + " as AccName, " +
                            "0 as FinancialArrears, " +
                            "0 as FinancialDebit, " +
                            "0 as CurrentBalance, " +
                            "0 as PreviousDebit, " +
                            "0 as PreviousCredit, " +
                            "0 as PeriodCredit, " +
                            "0 as PeriodDebit, " +
                            "0 as LastDebit, " +
                            "0 as LastCredit, " +
                            "Customers.Phone as PhoneCust, " +
                            "Customers.Mobile as MobileCust, " +
                            "Customers.Address as AddressCust, " +
                            "Accounts.GUID as AccGUID, " +
                            "Customers.GUID as CustGUID " +
                            "from Customers " +
                            " inner join Accounts on Accounts.GUID = Customers.AccountGUID ";
                    // Same customer, account, balance-type and visibility filters as the other
                    // main query, ending in the order by name.
                    String where = " where (1 = 1) ";
                    if (!customerGuid.equals("00000000-0000-0000-0000-000000000000"))
                        where += " and Customers.GUID = '" + customerGuid + "' ";
                    if (!filterAccounts.equals(""))
                        where += " and Accounts.GUID in (" + filterAccounts + ") ";
                    if (!isChkAllAccount)
                        where += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
                    // ---- balances visibility---------
                    if (AppStorage.appType == 2)
                    {
                        if (AppStorage.settings.isShowAccountOnly)
                            where += " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.currentUserGuid + "') ";

                        if (!AppStorage.settings.costGuid.equals("00000000-0000-0000-0000-000000000000"))
                            where += " and (Accounts.CostGUID = '" + AppStorage.settings.costGuid + "'" +
                                    " or Accounts.CostGUID = '00000000-0000-0000-0000-000000000000'" +
                                    " or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + AppStorage.settings.costGuid + "')) ";
                    }
                    // ---- balances visibility---------
                    where += " order by Customers." + colName;
                    sql += where;
                    where = " where EntryBonds.Date >= '" + dateFrom + "' ";
                    where += " and EntryBonds.Date <= '" + dateTo + "' " +
                            " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
                    // sql3 covers bonds dated from dateFrom to dateTo, both ends included, that
                    // are posted and not in the recycle bin. The filters below narrow this
                    // further.
                    if (!customerGuid.equals("00000000-0000-0000-0000-000000000000"))
                        where += " and Customers.GUID = '" + customerGuid + "' ";
                    // The cost filter here checks each bond item's own CostGUID: the chosen cost
                    // or a direct child. Unlike the visibility cost filter, it does not let the
                    // all-zero cost through.
                    if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        where += " and (EntryBondsItems.CostGUID = '" + costGUID + "'" +
                                " or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";
                    }
                    if (!isChkAllAccount)
                        where += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
                    // ---- balances visibility---------
                    if (AppStorage.appType == 2)
                    {
                        if (AppStorage.settings.isShowAccountOnly)
                            where += " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.currentUserGuid + "') ";

                        if (!AppStorage.settings.costGuid.equals("00000000-0000-0000-0000-000000000000"))
                            where += " and (Accounts.CostGUID = '" + AppStorage.settings.costGuid + "'" +
                                    " or Accounts.CostGUID = '00000000-0000-0000-0000-000000000000'" +
                                    " or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + AppStorage.settings.costGuid + "')) ";
                    }
                    // ---- balances visibility---------
                    if (!filterAccounts.equals(""))
                        where += " and Accounts.GUID in (" + filterAccounts + ") ";
                    // totals of the bonds inside the period
                    sql3 = " select Accounts.GUID as GUID," +
                            " sum(EntryBondsItems.Credit) as PeriodCredit," +
                            " sum(EntryBondsItems.Debit) as PeriodDebit from EntryBonds " +
                            " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                            " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
                            " inner join Customers on Customers.AccountGUID = Accounts.GUID " +
                            where + " group by Accounts.GUID ";
                    where = "";
                    where += " where EntryBonds.Date < '" + dateFrom + "' ";
                    // Apart from the date, sql2 uses the same customer, account, cost,
                    // balance-type and visibility filters as sql3.
                    if (!customerGuid.equals("00000000-0000-0000-0000-000000000000"))
                        where += " and Customers.GUID = '" + customerGuid + "' ";
                    where += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
                    if (!filterAccounts.equals(""))
                        where += " and Accounts.GUID in (" + filterAccounts + ") ";
                    if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        where += " and (EntryBondsItems.CostGUID = '" + costGUID + "'" +
                                " or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";
                    }
                    if (!isChkAllAccount)
                        where += " and Customers.AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
                    // ---- balances visibility---------
                    if (AppStorage.appType == 2)
                    {
                        if (AppStorage.settings.isShowAccountOnly)
                            where += " and Accounts.GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.currentUserGuid + "') ";

                        if (!AppStorage.settings.costGuid.equals("00000000-0000-0000-0000-000000000000"))
                            where += " and (Accounts.CostGUID = '" + AppStorage.settings.costGuid + "'" +
                                    " or Accounts.CostGUID = '00000000-0000-0000-0000-000000000000'" +
                                    " or Accounts.CostGUID in (select GUID from Cost where ParentGUID = '" + AppStorage.settings.costGuid + "')) ";
                    }
                    // ---- balances visibility---------
                    // totals of the bonds before the period
                    sql2 = " select Accounts.GUID, sum(EntryBondsItems.Credit) as PreviousCredit, sum(EntryBondsItems.Debit) as PreviousDebit from EntryBonds " +
                            " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                            " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
                            " inner join Customers on Customers.AccountGUID = Accounts.GUID " +
                            where + " group by Accounts.GUID ";
                }
            }
            // reportType carries the localized report title for the base class.
            reportType = getLocalized(R.string.balances_customers);
            Intent intent = new Intent(this, BalancesCustomersPreview.class);
            // Both totals queries travel as extras. The main sql goes through putReportExtras
            // together with isRefresh.
            intent.putExtra("sql2", sql2);
            intent.putExtra("sql3", sql3);
            // The checkbox state and the currency and cost GUIDs go to the preview for every
            // branch.
            intent.putExtra("isEmptyAccounts", emptyAccountsCheck.isChecked());
            intent.putExtra("CurrencyGUID", currencyGuid);
            intent.putExtra("CostGUID", costGUID);
            putReportExtras(intent, sql, isRefresh);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc239", ex);
        }
    }

    /**
     * Declares the report columns. Each key must match an alias of the main select, from AccName
     * to CustGUID. All items after the first three rows are created with visible set to false.
     */
    @Override
    public final void onLoadData()
    {
        addItem(1.5, 2, R.string.customer, "AccName");
        addRow(R.string.financial_arrears, "FinancialArrears");
        addRow(R.string.financial_debit, "FinancialDebit");
        addRow(R.string.current_balance, "CurrentBalance");
        addItem(1, 5, R.string.previous_debit, "PreviousDebit").visible = false;
        addItem(1, 5, R.string.previous_credit, "PreviousCredit").visible = false;
        addItem(1, 5, R.string.period_credit, "PeriodCredit").visible = false;
        addItem(1, 5, R.string.period_debit, "PeriodDebit").visible = false;
        addItem(1, 5, R.string.last_debit, "LastDebit").visible = false;
        addItem(1, 5, R.string.last_credit, "LastCredit").visible = false;
        addItem(1, 2, R.string.phone, "PhoneCust").visible = false;
        addItem(1, 2, R.string.mobile, "MobileCust").visible = false;
        addItem(1, 2, R.string.address, "AddressCust").visible = false;
        // Both GUID columns are kept as text rows, so each row can be tied back to its account and
        // customer.
        addTextRow("AccGUID");
        addTextRow("CustGUID");
    }

    /**
     * Binds every widget that refreshReport reads and loads the account, customer, cost and
     * currency lists. Until this runs, those fields are null.
     */
    @Override
    public void startReport(View view)
    {
        super.startReport(view);
        searchText = view.findViewById(R.id.searchTextView);
        accountsEdit = view.findViewById(R.id.accountSpinner);
        accountsEdit.loadAssemblyAccounts(this);
        customersEdit = view.findViewById(R.id.customerEdit);
        customersEdit.loadCustomers(this);
        emptyAccountsCheck = view.findViewById(R.id.emptyAccountsCheckBox);
        includeAllCheck = view.findViewById(R.id.includeAllCheckBox);
        convertDateCheck = view.findViewById(R.id.convertDateCheckBox);
        costEdit = view.findViewById(R.id.costEdit);
        costEdit.loadCostCenters(this);
        currencySpinner = view.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);
        // When appType is 2, the account picker is disabled and its view is hidden.
        if (AppStorage.appType == 2)
        {
            accountsEdit.setEnabled(false);
            View lowerViewList = view.findViewById(R.id.accountView);
            lowerViewList.setVisibility(View.GONE);
        }
        // The currency view is shown only when AppOptions.isPartCurrency is set; otherwise the
        // spinner's tag is cleared.
        if (AppOptions.isPartCurrency)
        {
            View viewCurrency = view.findViewById(R.id.currencyView);
            viewCurrency.setVisibility(View.VISIBLE);
        }
        else
        {
            currencySpinner.setTag(null);
        }
        // The cost center view is shown when AppOptions.isReportAllowed() is true; otherwise the
        // cost widget's tag is cleared.
        if (AppOptions.isReportAllowed())
        {
            View viewCost = view.findViewById(R.id.costCenterView);
            viewCost.setVisibility(View.VISIBLE);
        }
        else
        {
            costEdit.setTag(null);
        }
        // The watcher is built with this activity and code 5.
        searchText.addTextChangedListener(new SwitchTextWatcher(this, 5));
    }

    @Override
    public final int getTitleId()
    {
        return R.string.balances_customers;
    }

    /**
     * Sets reportKey as a side effect, so the key is assigned whenever the layout id is requested.
     */
    @Override
    public final int getLayoutId()
    {
        reportKey = "balances_customers";
        return R.layout.coa_report_layout;
    }

    /**
     * After the base class restores history, a restored accountGuid other than the all-zero GUID
     * is pushed back into the account picker.
     */
    @Override
    public final void setEndHistory()
    {
        super.setEndHistory();
        if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
            accountsEdit.setGUID(accountGuid);
    }

}
