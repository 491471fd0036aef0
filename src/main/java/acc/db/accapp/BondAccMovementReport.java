/*
 * Collects the filters for a movement report over bond entry lines and builds the SQL that is
 * handed on for BondAccMovementPreview. onLoadData declares the columns, and startReport binds the
 * account, cost centre and currency widgets. refreshReport then either calls proBondMovementReport
 * with positional arguments when pricesEnabled is set, or builds an inline select joining
 * EntryBonds, Bonds, EntryBondsItems and their lookup tables. setEndHistory copies the inherited
 * accountGuid into the account picker. The currency GUID travels in the Intent for conversion in
 * the preview.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public class BondAccMovementReport extends BaseReportActivity {

    public CostEdit costEdit;
    public CurrencySpinner currencySpinner;
    public AccountsEdit accountsEdit;

    @Override
    public final int getLayoutId() {
        reportKey = "bond_movement_report_acc";
        return R.layout.bond_movement_report;
    }

    @Override
    public final int getTitleId() {
        return R.string.reports_acc_bond_movement;
    }

    @Override
    public final void onLoadData() {

        // The column order here is the one the inline select produces. BondAccMovementPreview
        // reads positions 6 to 8, 15, 17, 19 to 22 of it by fixed index, so inserting or moving a
        // column shifts those indexes.
        addTextRow("BondNumber");
        addItem(1.5, 2, R.string.reports_col_bond_type, "TypeName");

        addItem(1, 2, R.string.reports_col_numberRegester, "NumberRegester").visible = false;

        addDateRow(1);

        addItem(1, 2, R.string.reports_col_code, "AccCode").visible = false;
        addItem(1.5, 2, R.string.reports_col_account, "AccName");
        addRow(R.string.reports_col_debit, "Debit");
        addRow(R.string.reports_col_credit, "Credit");
        addItem(1, 5, R.string.reports_col_vat, "VAT").visible = false;
        addItem(1, 2, R.string.reports_col_code_con, "ContraAccCode").visible = false;
        addItem(1.5, 2, R.string.reports_col_name_con, "ContraAccName");

        addItem(2, 2, R.string.reports_col_notes, "NotesMain");
        addItem(2, 2, R.string.reports_col_notes_items, "NotesItems");

        addItem(1, 2, R.string.reports_col_cost_name, "CostName").visible = false;
        addItem(1, 2, R.string.reports_col_user, "UserName").visible = false;

        addTextRow("EntryBondsGUID");
        addTextRow("BondGUID");
        addTextRow("AccGUID");
        addTextRow("ContraAccGUID");
        addTextRow("BackColor");
        addTextRow("FontColor");

        addTextRow("CurrencyGUID");
        addTextRow("CurrencyVal");
    }

    @Override
    public void startReport(View v) {

        super.startReport(v);

        accountsEdit = (AccountsEdit) v.findViewById(R.id.accountsEdit);
        accountsEdit.loadAssemblyAccounts(this);

        costEdit = (CostEdit) v.findViewById(R.id.costEdit);
        costEdit.loadCostCenters(this);

        currencySpinner = (CurrencySpinner) v.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);

        if (AppOptions.isShowPriceLay)
            v.findViewById(R.id.priceLay).setVisibility(View.VISIBLE);

        // When costing is not allowed, the section stays hidden and the tag of costEdit is
        // cleared.
        if (AppOptions.isReportAllowed())
            v.findViewById(R.id.costingLay).setVisibility(View.VISIBLE);
        else
            costEdit.setTag(null);

        // Unlike the bills report, no pattern condition is given here, and a different flag set is
        // passed.
        loadPatterns("", false, true, false, false, false);
    }

    @Override
    public final void setEndHistory() {

        super.setEndHistory();

        // The picker is set from accountGuid only when it is not the all-zero GUID.
        if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
            accountsEdit.setGUID(accountGuid);
    }

    public void clickCancel(View v) {
        finish();
    }

    /**
     * Reads the filters, builds the SQL and hands it to putReportExtras along with an Intent for
     * BondAccMovementPreview. It returns early when the currency GUID is empty. Any exception is
     * logged under Acc239.
     */
    @Override
    public final void refreshReport(boolean isByCode) {

        super.refreshReport(isByCode);

        try {

            String currencyGUID = currencySpinner.getGUID();
            if (isEmptyGuid(currencyGUID))
                return;

            String accountsGUID = accountsEdit.getReportGUID();

            String fldName = AppContext.getNameColumn();
            // isByCode switches every name column in the inline query to the Latin name column.
            if (isByCode)
                fldName = AppContext.getLatinNameColumn();

            dateFrom = dateFromEdit.getDateBegin();
            dateTo = dateToEdit.getDateEnd();

            String userGUID = usersEdit.getGUID();
            String costGUID = costEdit.getReportGUID();

            setAccountFilter(null, accountsEdit, currencySpinner, costEdit);

            String sql;

            if (pricesEnabled) {

                // The arguments are positional and must follow the parameter order of
                // proBondMovementReport. The 0 and -1 literals are fixed on every call, and the
                // localized labels are passed as quoted text.
                sql = "EXECUTE proBondMovementReport ";

                sql += "'" + dateFrom + "', ";

                sql += "'" + dateTo + "' ";

                sql += ", " + SqlQuoting.convert(accountsGUID);

                sql += ", " + SqlQuoting.convert(userGUID);

                sql += ", " + SqlQuoting.convert(costGUID);

                sql += ", " + SqlQuoting.convert(currencyGUID);

                sql += ", " + 0;

                sql += " ," + 0;

                sql += ", " + SqlQuoting.convertText(getSelectedGuid());

                sql += ", " + SqlQuoting.convert(isByCode);

                sql += ", " + Integer.toString(-1);

                sql += ", " + Integer.toString(-1);

                sql += ", " + 0;

                sql += ", " + SqlQuoting.convertText(getLang(R.string.not_entered));

                sql += ", " + SqlQuoting.convertText(getLang(R.string.total_debit));

                sql += ", " + SqlQuoting.convertText(getLang(R.string.total_credit));

                sql += ", " + SqlQuoting.convertText(getLang(R.string.balance));

                sql += ", " + SqlQuoting.convertText(getLang(R.string.totalEnd));

                sql += ", " + 0;

            } else {

                String patternFilter = getPatternFilter();

                sql = " select";
                sql += "    Coalesce(Bonds.Number, 0) as BondNumber,";
                sql += "       Coalesce(BondsPatterns." + fldName + ", '') as TypeName,";
                sql += "   Coalesce(Bonds.NumberRegester , '') as NumberRegester,";
                sql += "   EntryBonds.Date as Date,";
                sql += "   Coalesce(Accounts.Code, '') as AccCode,";
                sql += "   Coalesce(Accounts." + fldName + ", '') as AccName,";
                sql += "   EntryBondsItems.Debit as Debit,";
                sql += "    EntryBondsItems.Credit as Credit,";
                // In this path VAT, BackColor and FontColor are constant 0 for every row.
                sql += "    0 as VAT,";
                sql += "   Coalesce(ContraAcc.Code, '') as ContraAccCode,";
                sql += "   Coalesce(ContraAcc." + fldName + ", '') as ContraAccName,";
                sql += "   Bonds.Notes as NotesMain,";
                sql += "   EntryBondsItems.Notes as NotesItems,";
                sql += "    Coalesce(Cost." + fldName + ", '') as CostName,";
                sql += "   Coalesce(Users." + fldName + " , '') as UserName,";
                sql += "   EntryBonds.GUID as EntryBondsGUID,";
                // Missing bond, account or contra account GUIDs come back as the all-zero GUID,
                // not NULL.
                sql += "    Coalesce(Bonds.GUID, '00000000-0000-0000-0000-000000000000') as BondGUID,";
                sql += "    Coalesce(Accounts.GUID, '00000000-0000-0000-0000-000000000000') as AccGUID ,";
                sql += "   Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID ";
                sql += " , 0 as BackColor, 0 as FontColor";

                sql += ", EntryBondsItems.CurrencyGUID, EntryBondsItems.CurrencyVal ";

                sql += " from EntryBonds";
                // The inner joins keep only entries that have a bond, an account and a bond
                // pattern. The contra account, cost centre and user are left joins with coalesced
                // names.
                sql += "    inner join Bonds on EntryBonds.GUID = Bonds.EntryGUID";
                sql += "   inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID";
                sql += "    inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
                sql += "    inner join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID ";
                sql += " left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID";
                sql += "   left join Cost on Cost.GUID = EntryBondsItems.CostGUID ";
                sql += "   left join Users on Users.GUID = EntryBonds.UserGUID ";

                String filter = " where EntryBonds.Date >= '" + dateFrom + "' ";
                filter += " and EntryBonds.Date <= '" + dateTo + "' ";

                // Lines where both debit and credit are zero are skipped, as are entries in the
                // recycle bin or not posted.
                filter += " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ";
                filter += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

                // Drops items posted to the bond's own account, so only the other lines of each
                // bond remain.
                filter += " and (Bonds.AccountGUID <> EntryBondsItems.AccountGUID) ";

                if(!accountsGUID.equals("00000000-0000-0000-0000-000000000000"))
                    filter += " and (EntryBondsItems.AccountGUID in (" + AccountUtils.getAccountGuidsSql(accountsGUID) + ") ) ";

                if(!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                    filter += " and (EntryBonds.UserGUID = '" + userGUID + "') ";

                if(!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    filter += " and (EntryBondsItems.CostGUID = '" + costGUID + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";

                if (!patternFilter.equals("")) {
                    patternFilter = " and (" + "BondsPatternsGUID" + " in (" + patternFilter + ") )";
                    filter += patternFilter;
                }

                sql += filter;

                // Rows are ordered by entry date, then entry number, then item number within the
                // entry.
                sql += " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";
            }

            reportType = getLang(R.string.reports_acc_bond_movement);

            Intent i = new Intent(this, BondAccMovementPreview.class);
            // The preview reads this extra in fillAmounts as the target currency for
            // convertColumn.
            i.putExtra("CurrencyGUID", currencyGUID);
            putReportExtras(i, sql, isByCode);
        } catch (Exception e) {
            ArbGlobal.addError("Acc239", e);
        }
    }
}
