/*
 * Filter screen for the tax bond report: it declares the report columns, binds the account, user,
 * cost-centre, currency, number and check-box filters, and on refresh builds a SQL statement that
 * it hands to TaxBondPreview through an Intent. With prices enabled the statement calls the
 * proTaxBondReport stored procedure with positional arguments. Otherwise it is an inline SELECT
 * over entry bonds and their items. startReport must run before refreshReport, which reads the
 * widget fields it assigns. The order check box also becomes the isEffectTax flag that the preview
 * reads.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class TaxBondReport extends BaseReportActivity {

    public ArbDbBarcodeEdit barcodeEdit;
    public AccountsEdit accountEdit;
    public UsersEdit userEdit;
    public CostEdit costEdit;
    public CurrencySpinner currencySpinner;
    public CheckBox orderCheck;
    public CheckBox recycleCheck;

    /**
     * Columns are declared in the order the inline query selects them, and TaxBondPreview reads
     * them by position (Debit 9, Credit 10, VAT 11, IsRecycleBin 19, NumBond 20). Inserting or
     * reordering a column shifts every index there.
     */
    @Override
    public final void onLoadData() {

        addItem(1.0, 2, R.string.number, "Number");
        addItem(1.5, 2, R.string.bond_type, "TypeBond").visible = false;
        addDateRow(1.0);
        addItem(2.0, 2, R.string.account, "AccountName");
        addItem(2.0, 2, R.string.customer, "CustomerName").visible = false;
        addItem(1.5, 2, R.string.customer_number, "CustomerTax").visible = false;
        addRow(R.string.total_before_vat, "BeforeVAT");
        addRow(R.string.total_VAT, "TotalVAT");
        addRow(R.string.total_after_vat, "AfterVAT");
        addItem(1, 5, R.string.debit, "Debit").visible = false;
        addItem(1, 5, R.string.credit, "Credit").visible = false;
        addItem(1, 5, R.string.VATDec, "VAT").visible = false;
        addItem(1, 2, R.string.cost_center, "CostName").visible = false;
        addItem(1, 2, R.string.number_regester, "NumberRegester").visible = false;
        addItem(1, 2, R.string.notes, "Notes").visible = false;
        addItem(1, 2, R.string.user_name, "UserName").visible = false;
        addItem(1, 2, R.string.editor_name, "EditorName").visible = false;


        // The preview uses these trailing columns: EntryBondGUID (18) goes into the row state,
        // IsRecycleBin and NumBond drive marking and the bond-type suffix, and BackColor and
        // FontColor feed applyRowColors.
        addTextRow("BondGUID");
        addTextRow("EntryBondGUID");
        addTextRow("IsRecycleBin");
        addTextRow("NumBond");
        addTextRow("BackColor");
        addTextRow("FontColor");
    }

    @Override
    public final int getTitleId() {
        return R.string.tax_bond_report;
    }

    /**
     * Also assigns reportKey as a side effect of supplying the layout id.
     */
    @Override
    public final int getLayoutId() {
        reportKey = "tax_bond_report";
        return R.layout.tax_bond_report;
    }

    public void clickCancel(View view) {
        finish();
    }

    /**
     * After the base history step, mainGuid takes precedence over accountGuid for preselecting the
     * account; each is used only when it differs from the zero GUID.
     */
    @Override
    public final void setEndHistory() {
        super.setEndHistory();

        if (!mainGuid.equals("00000000-0000-0000-0000-000000000000")) {
            accountEdit.setGUID(mainGuid);
            return;
        } else if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            accountEdit.setGUID(accountGuid);
        }


    }

    /**
     * Binds each filter widget and loads its choices; refreshReport depends on these fields being
     * assigned here first.
     */
    @Override
    public void startReport(View view) {
        super.startReport(view);

        barcodeEdit = view.findViewById(R.id.barcodeEdit);
        barcodeEdit.setActivity(this);

        accountEdit = view.findViewById(R.id.accountEdit);
        accountEdit.loadLeafAccounts(this);

        userEdit = view.findViewById(R.id.userEdit);
        userEdit.setupUsers(this);

        costEdit = view.findViewById(R.id.costEdit);
        costEdit.loadCostCenters(this);

        orderCheck = view.findViewById(R.id.orderCheck);

        recycleCheck = view.findViewById(R.id.recycleCheck);

        currencySpinner = view.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);

        // The extra filter group appears only when AppOptions enables extra filters and prices are
        // enabled, and the pattern panel only when AppOptions allows the report.
        if (AppOptions.showExtraFilters && pricesEnabled)
            view.findViewById(R.id.group3).setVisibility(View.VISIBLE);

        if (AppOptions.isReportAllowed())
            view.findViewById(R.id.patternPanel0).setVisibility(View.VISIBLE);

        loadPatterns("", false, true, false, false, false);
    }

    @Override
    public final void refreshReport(boolean filterClick) {
        super.refreshReport(filterClick);
        try {

            String accauntGUID;
            int billNumber;
            boolean postedSet;
            boolean recycleSet;

            // An invalid currency ends the refresh before any query is built, so no preview is
            // opened.
            String currencyGUID = currencySpinner.getGUID();
            if (isInvalidCurrency(currencyGUID)) {
                return;
            }

            accauntGUID = accountEdit.getGUID();
            dateFrom = dateFromEdit.getDateBegin();
            dateTo = dateToEdit.getDateEnd();
            // supplierGUID is the cost-centre selection; below it filters
            // EntryBondsItems.CostGUID, not a supplier column.
            String supplierGUID = costEdit.getReportGUID();
            String customerGUID = usersEdit.getGUID();
            String editorGUID = userEdit.getGUID();
            billNumber = barcodeEdit.getInt();
            postedSet = orderCheck.isChecked();
            recycleSet = recycleCheck.isChecked();

            String sqlReport;

            setAccountFilter(null, accountEdit, currencySpinner, costEdit);

            // The procedure takes its arguments by position: dates, bill number, account, cost,
            // currency, customer, editor, checked pattern GUIDs, posted flag, filterClick, recycle
            // flag and the translated recycle-bin label. The order here must match its parameter
            // list.
            if (pricesEnabled) {
                sqlReport = "EXECUTE proTaxBondReport '" + dateFrom + "', '" + dateTo + "' ";
                sqlReport += ", " + Integer.toString(billNumber);
                sqlReport += ", " + SqlQuoting.quotedGuid(accauntGUID);
                sqlReport += ", " + SqlQuoting.quotedGuid(supplierGUID);
                sqlReport += ", " + SqlQuoting.quotedGuid(currencyGUID);
                sqlReport += ", " + SqlQuoting.quotedGuid(customerGUID);
                sqlReport += ", " + SqlQuoting.quotedGuid(editorGUID);
                sqlReport += ", " + SqlQuoting.quoteText(getCheckedGuids());
                sqlReport += ", " + SqlQuoting.boolToFlag(postedSet);
                sqlReport += ", " + SqlQuoting.boolToFlag(filterClick);
                sqlReport += " ," + SqlQuoting.boolToFlag(recycleSet);
                sqlReport += ", " + SqlQuoting.quoteText(getLang(R.string.state_recycle_bin));

            } else {
                String sqlText;
                String sqlPatterns = getPatternsSql();
                // filterClick switches the name columns of patterns, accounts, customers, cost
                // centres and users from the regular name column to the Latin one.
                String costName = AppContext.getNameColumn();

                if (filterClick)
                    costName = AppContext.getLatinNameColumn();


                // With the order box checked, the start date becomes AppState.resolveDateForGuid
                // applied to the raw start date and the selected account.
                if (postedSet)
                    dateFrom = AppState.resolveDateForGuid(dateFrom = dateFromEdit.getDate(), accauntGUID);


                // Each item's VAT is the debit minus credit of the item whose ParentVatGUID points
                // at it. BeforeVAT, TotalVAT, AfterVAT, BackColor and FontColor are selected as 0
                // and filled in by the preview.
                sqlReport = " select    EntryBonds.Number,   " +
                        "EntryBonds.Date,   " +
                        "BondsPatterns." + costName + " as TypeBond,   " +
                        "Accounts." + costName + " as AccountName,    " +
                        "Coalesce(Customers." + costName + ", '') as CustomerName,   " +
                        "Coalesce(Customers.TaxNumber, '') as CustomerTax,   " +
                        "0 as BeforeVAT, " +
                        "0 as TotalVAT, " +
                        "0 as AfterVAT,    " +
                        "EntryBondsItems.Debit,   " +
                        "EntryBondsItems.Credit,   " +
                        "(select It.Debit - It.Credit from EntryBondsItems as It where It.ParentVatGUID = EntryBondsItems.GUID) as VAT,   " +
                        "Cost." + costName + " as CostName,   " +
                        "Bonds.NumberRegester,   " +
                        "EntryBondsItems.Notes,   " +
                        "Coalesce(Users." + costName + ", '')  as UserName,     " +
                        "Coalesce(Editor." + costName + ", '')  as EditorName ,    " +
                        "Bonds.GUID as BondGUID,   " +
                        "EntryBonds.GUID as EntryBondGUID,   " +
                        "EntryBonds.IsRecycleBin,   " +
                        "Coalesce(Bonds.Number, 0) as NumBond, " +
                        "0 as BackColor, " +
                        "0 as FontColor  " +
                        "from EntryBonds  " +
                        "inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID  " +
                        "inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID  " +
                        "inner join Bonds on EntryBonds.GUID = Bonds.EntryGUID  " +
                        "inner join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID   " +
                        "left join Users on Users.Guid = Bonds.UserGUID   " +
                        "left join Users as Editor on Editor.Guid = Bonds.EditorGUID  " +
                        "left join Customers on Customers.AccountGUID = Accounts.GUID  " +
                        "left join Cost on EntryBondsItems.CostGUID = Cost.GUID ";

                // Keeps only posted entries in the date range whose item is the parent of some VAT
                // line; recycle-bin entries are dropped unless the recycle box is checked.
                sqlText = " where EntryBonds.Date >= " + "'" + dateFrom + "' ";
                sqlText += " and EntryBonds.Date <= " + "'" + dateTo + "' ";
                sqlText += " and EntryBondsItems.GUID in (select ParentVatGUID from EntryBondsItems) ";
                sqlText += " and (EntryBonds.IsPosted = 1) ";

                if (!recycleSet)
                    sqlText += " and (EntryBonds.IsRecycleBin = 0) ";

                // The account, customer and editor filters are each added only when their GUID
                // differs from the zero GUID, and the number filter only when the number is
                // non-zero.
                if (!accauntGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlText += " and EntryBondsItems.AccountGUID = '" + accauntGUID + "' ";
                }

                if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlText += " and EntryBonds.UserGUID = '" + customerGUID + "' ";
                }

                if (!editorGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlText += " and Bonds.EditorGUID = '" + editorGUID + "' ";
                }


                if (billNumber != 0)
                    sqlText += " and (EntryBonds.Number = " + Integer.toString(billNumber) + ")";

                // Matches against the list of cost GUIDs that AppState.getCostGuids returns for
                // the chosen cost centre, with true as its second argument.
                if (!supplierGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sqlText += " and (EntryBondsItems.CostGUID in (" + AppState.getCostGuids(supplierGUID, true) + "))";
                }


                // The pattern filter is added only when getPatternsSql returns a non-empty string.
                if (!sqlPatterns.equals("")) {
                    sqlText += " and (BondsPatternsGUID in (" + sqlPatterns + ") )";
                }

                // Sorting by date, entry number and then item number keeps each entry's items
                // together and in item order.
                sqlReport = sqlReport + sqlText + " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";
            }

            reportType = getLang(R.string.tax_bond_report);
            // The preview reads isEffectTax from this extra; putReportExtras receives the same
            // Intent along with the SQL and filterClick.
            Intent intent = new Intent(this, TaxBondPreview.class);
            intent.putExtra("isEffectTax", postedSet);
            putReportExtras(intent, sqlReport, filterClick);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc239", ex);
        }
    }

}
