/*
 * Trial balance report screen. startReport binds the filter controls, onLoadData declares the
 * result columns, and refreshReport turns the filters into a query and hands it to
 * TrialBalancePreview. When pricesEnabled is set, the query is a call to the proTrialBalance
 * stored procedure. Otherwise it is a grouped SELECT of period amounts per account plus a second
 * grouped SELECT of amounts before the period. refreshReport and setEndHistory read the controls
 * that startReport binds, so startReport must run first.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

public class TrialBalanceReport extends BaseReportActivity {

    public CheckBox childAccountsCheck;
    public CheckBox mainAccountsCheck;
    public CheckBox emptyAccountsCheck;
    public CheckBox showTotalCheck;
    public CostEdit costEdit;
    public CheckBox groupCheck;
    public CheckBox postedCheck;

    public CurrencySpinner currencySpinner;
    public AccountsEdit accountsEdit;

    @Override
    public void startReport(View FormObj) {
        // The base class is set up before this class reads FormObj, and the account list is loaded
        // for this activity before the checkboxes are bound.
        super.startReport(FormObj);

        accountsEdit = (AccountsEdit) FormObj.findViewById(R.id.account_edit);
        accountsEdit.loadAssemblyAccounts(this);
        // الحساب
        groupCheck = (CheckBox) FormObj.findViewById(R.id.group_check);
        postedCheck = (CheckBox) FormObj.findViewById(R.id.ch_posted);
        childAccountsCheck = (CheckBox) FormObj.findViewById(R.id.ch_is_child);
        mainAccountsCheck = (CheckBox) FormObj.findViewById(R.id.ch_is_main);
        emptyAccountsCheck = (CheckBox) FormObj.findViewById(R.id.ch_is_empty);
        showTotalCheck = (CheckBox) FormObj.findViewById(R.id.ch_show_total);

        // العملة
        currencySpinner = FormObj
                .findViewById(R.id.currency_spinner);
        currencySpinner.loadCurrencies(this,
                false, false);
        if (AppOptions.isPatternsEnabled) {
            FormObj.findViewById(R.id.lay_patterns).setVisibility(
                    View.VISIBLE);
        }
        // Without pricesEnabled, the currency and posted sections are hidden. This matches the
        // plain-SQL path in refreshReport, which fixes IsPosted to 1 and never filters by
        // currency.
        if (!pricesEnabled) {
            ReportHelpers.setViewVisibilities(FormObj,
                    R.id.lay_currencies, View.GONE,
                    R.id.lay_posted, View.GONE);

        }

        costEdit = FormObj.findViewById(R.id.cost_edit);
        costEdit.loadCostCenters(this);

        // Otherwise the cost label keeps its layout visibility and the cost editor's tag is set to
        // null.
        if (AppOptions.isReportAllowed()) {
            FormObj.findViewById(R.id.lay_lb_cost).setVisibility(View.VISIBLE);
        } else {
            costEdit.setTag(null);
        }
        // حالات سند القيد
        loadPatterns("", true, true,
                false, false, true);

    }

    @Override
    public final int getTitleId() {
        return R.string.trial_balance;
    }

    @Override
    public final int getLayoutId() {
        // Sets reportKey as a side effect, so the key is in place whenever the layout id is
        // requested.
        reportKey = "trial_balance";
        return R.layout.report_trial_balance;
    }

    @Override
    public final void onLoadData() {
        // These column names must match the aliases that the plain-SQL query in refreshReport
        // selects, from AccCode through TypeRow. The code column is declared but hidden.
        addItem(1, 2, R.string.recipe_code, "AccCode")
                .visible = false;
        addItem(1.5d, 2, R.string.account_name, "AccName");

        // Six amount columns in pairs of previous, period and last. Period credit is declared
        // before period debit.
        addRow(R.string.previous_debit, "PreviousDebit");
        addRow(R.string.previous_credit, "PreviousCredit");
        addRow(R.string.period_credit, "PeriodCredit");
        addRow(R.string.period_debit, "PeriodDebit");
        addRow(R.string.last_debit, "LastDebit");
        addRow(R.string.last_credit, "LastCredit");

        // In the plain-SQL path, these text columns receive the account GUID and zeros for the
        // colour and row type values.
        addTextRow("AccGUID");
        addTextRow("BackColor");
        addTextRow("FontColor");
        addTextRow("TypeRow");

    }

    @Override
    public final void refreshReport(boolean isRefresh) {
        // The base refresh runs first. An exception anywhere below is logged under Acc239, and the
        // rest of the refresh is skipped.
        super.refreshReport(isRefresh);

        try {
            String sql2 = "", previousWhere = "";

            // العملة
            String currencyGUID = currencySpinner.getGUID();
            // An invalid currency ends the refresh before any query or intent is built.
            if (isCurrencyInvalid(currencyGUID)) {
                return;
            }
            // Forces the posted box on, so the stored procedure always receives 1 as its posted
            // argument.
            postedCheck.setChecked(true);

            dateFrom = dateFromEdit.getDateBegin();
            dateTo = dateToEdit.getDateEnd();
            // الحساب
            String accountGUID = accountsEdit.getReportGUID();
            String costGUID = costEdit.getReportGUID();
            setAccountFilter(null, accountsEdit, currencySpinner, costEdit);


            // حالة سند القيد
            String pattrenWhere = getPatternsWhere();
            // isEntryBond is true when the pattern list includes the all-zero GUID. The plain-SQL
            // filter then also admits entries that have no linked bill and no linked bond.
            boolean isEntryBond = pattrenWhere.contains("00000000-0000-0000-0000-000000000000");


            if (pricesEnabled) {
                // اجراءات مخزنة
                String date1New = dateFromEdit.getStartTear();
                String date2New = ArbDateTime.incDay(dateFrom, -1);
                // The arguments are positional, so their order must match proTrialBalance's
                // parameters. Inserting or moving one shifts every later value.
                sql2 = "EXECUTE proTrialBalance '" + dateFrom + "', '"
                        + dateTo + "' ";
                sql2 += ", " + SqlQuoting.quotedGuid(accountGUID);
                sql2 += ", " + SqlQuoting.boolToFlag(childAccountsCheck.isChecked());
                sql2 += ", " + SqlQuoting.boolToFlag(mainAccountsCheck.isChecked());
                sql2 += ", " + SqlQuoting.boolToFlag(emptyAccountsCheck.isChecked());
                sql2 += ", " + SqlQuoting.quotedGuid(costGUID);
                sql2 += ", " + SqlQuoting.quotedGuid(currencyGUID);
                sql2 += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
                sql2 += ", " + SqlQuoting.boolToFlag(isRefresh);
                sql2 += ", '" + date1New + "'";
                sql2 += ", '" + date2New + "'";
                sql2 += ", " + SqlQuoting.boolToFlag(showTotalCheck.isChecked());
                sql2 += ", 1";
                sql2 += ", " + SqlQuoting.boolToFlag(groupCheck.isChecked());
                sql2 += ", " + SqlQuoting.boolToFlag(postedCheck.isChecked());
                // The filter text is quoted as Unicode text, and a fixed 0 and the price count
                // follow it.
                sql2 += ", " + SqlQuoting.quoteUnicodeText(getFilterText());


                sql2 += ", 0";
                sql2 += ", " + Integer.toString(SettingsActivity.priceCount);
                // With isOpenEntryPreviousBalance set, the final argument is
                // AppOptions.guidSlotLowerY. Otherwise it is the all-zero GUID.
                if (SettingsActivity.isOpenEntryPreviousBalance)
                    sql2 += ", " + SqlQuoting.quotedGuid(AppOptions.guidSlotLowerY);
                else
                    sql2 += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");

            } else {

                // Plain-SQL path: both date bounds are inclusive, and only posted entries outside
                // the recycle bin are counted.
                sql2 = " where EntryBonds.Date >= '" + dateFrom + "' ";
                sql2 += " and EntryBonds.Date <= '" + dateTo + "' ";

                sql2 = sql2 + " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

                // A selected cost center also matches its direct children through ParentGUID, but
                // not deeper descendants.
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql2 += " and (EntryBondsItems.CostGUID = '"
                            + costGUID
                            + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '"
                            + costGUID + "'))";
                }


                String accountCondition = "";
                // accountCondition stays empty for the all-zero account GUID, and also when
                // getAccountGuidsSql returns an empty string. In both cases no account filter is
                // added.
                if (!accountGUID
                        .equals("00000000-0000-0000-0000-000000000000"))
                    accountCondition = AccountUtils.getAccountGuidsSql(accountGUID);
                if (!accountCondition.equals(""))
                    sql2 = sql2 + " and Accounts.GUID in (" + accountCondition
                            + ") ";

                // A row passes the pattern clause if isEntryBond is set and no bill or bond points
                // at the entry, or if its bill or bond pattern is in the list.
                final boolean notEmptyWhere = !pattrenWhere.equals("");
                if (notEmptyWhere) {
                    sql2 = sql2
                            + " and ("
                            + ArbConvert.BoolToSql(isEntryBond)
                            + " = 1 "
                            + "and (Coalesce(Bonds.EntryGUID, '"
                            + "00000000-0000-0000-0000-000000000000"
                            + "') = '"
                            + "00000000-0000-0000-0000-000000000000"
                            + "' "
                            + "and Coalesce(Bills.EntryGUID, '"
                            + "00000000-0000-0000-0000-000000000000"
                            + "') = '"
                            + "00000000-0000-0000-0000-000000000000"
                            + "') "
                            + "or BillsPatternsGUID in ("
                            + pattrenWhere
                            + ") "
                            + "or BondsPatternsGUID in ("
                            + pattrenWhere
                            + ") )";
                }

                // The SELECT is wrapped around the WHERE text after that text is built. Previous
                // and last amounts are zero in this query.
                sql2 = " select '' as AccCode, '' as AccName, 0 as PreviousDebit, 0 as PreviousCredit, sum(EntryBondsItems.Credit) as PeriodCredit, sum(EntryBondsItems.Debit) as PeriodDebit, 0 as LastDebit, 0 as LastCredit, "
                        + "Accounts.GUID as AccGUID, 0 as BackColor, 0 as FontColor, 0 as TypeRow from "
                        + "EntryBonds  "
                        + "inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  "
                        + "inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID  "
                        + "left join Bills on EntryBonds.GUID = Bills.EntryGUID  "
                        + "left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID  "
                        + "left join Bonds on EntryBonds.GUID = Bonds.EntryGUID  "
                        + "left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID "
                        + sql2;

                // Grouping by account GUID gives one row per account with its period credit and
                // debit summed.
                sql2 += " group by Accounts.GUID ";

                // الأرصدة السابقة لبداية الفترة
                previousWhere = " select Accounts.GUID, sum(EntryBondsItems.Credit) as PreviousCredit, sum(EntryBondsItems.Debit) as PreviousDebit from EntryBonds  "
                        + "inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  "
                        + "inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID  "
                        + "left join Bills on EntryBonds.GUID = Bills.EntryGUID  "
                        + "left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID  "
                        + "left join Bonds on EntryBonds.GUID = Bonds.EntryGUID  "
                        + "left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID ";

                // Amounts before the period use dateFrom as an exclusive upper bound with no lower
                // bound. The posted, account, cost and pattern filters match the period query.
                previousWhere += " where EntryBonds.Date < '" + dateFrom + "' ";

                previousWhere += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

                if (!accountCondition.equals(""))
                    previousWhere += " and Accounts.GUID in ("
                            + accountCondition + ") ";
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    previousWhere += " and (EntryBondsItems.CostGUID = '"
                            + costGUID
                            + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '"
                            + costGUID + "'))";
                }

                if (notEmptyWhere) {


                    previousWhere = previousWhere
                            + " and ("
                            + ArbConvert.BoolToSql(isEntryBond)
                            + " = 1 "
                            + "and (Coalesce(Bonds.EntryGUID, '"
                            + "00000000-0000-0000-0000-000000000000"
                            + "') = '"
                            + "00000000-0000-0000-0000-000000000000"
                            + "' "
                            + "and Coalesce(Bills.EntryGUID, '"
                            + "00000000-0000-0000-0000-000000000000"
                            + "') = '"
                            + "00000000-0000-0000-0000-000000000000"
                            + "') "
                            + "or BillsPatternsGUID in ("
                            + pattrenWhere
                            + ") "
                            + "or BondsPatternsGUID in ("
                            + pattrenWhere
                            + ") )";
                }


                previousWhere += " group by Accounts.GUID ";
            }
            reportType = getLang(R.string.trial_balance_title);

            Intent FormDialog = new Intent(this,
                    TrialBalancePreview.class);
            // previousWhere travels in the extra named sql2, while the period query goes through
            // putReportExtras. On the stored-procedure path previousWhere stays empty.
            FormDialog.putExtra("sql2", previousWhere);
            FormDialog
                    .putExtra("isChildAccounts", childAccountsCheck.isChecked());
            FormDialog.putExtra("isMainAccounts", mainAccountsCheck.isChecked());
            FormDialog.putExtra("isEmptyAccounts", emptyAccountsCheck.isChecked());
            FormDialog.putExtra("isShowTotal", showTotalCheck.isChecked());

            FormDialog.putExtra("AccountGUID", accountGUID);
            FormDialog.putExtra("CurrencyGUID", currencyGUID);
            FormDialog.putExtra("CostGUID", costGUID);
            FormDialog.putExtra("patternsWhere", pattrenWhere);
            FormDialog.putExtra("isEntryBond", isEntryBond);

            // Called last, after every other extra is set on the intent, with the main query and
            // the refresh flag.
            putReportExtras(FormDialog, sql2, isRefresh);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc239", ex);
        }
    }

    @Override
    public final void setEndHistory() {
        // After the base history handling, a non-zero accountGuid is put back into the account
        // editor. The all-zero value leaves the editor unchanged.
        super.setEndHistory();
        // الحساب
        if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
            accountsEdit.setGUID(accountGuid);

    }

}
