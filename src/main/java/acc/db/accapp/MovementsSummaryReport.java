/*
 * Report screen for the movement summary: it declares two groups of name, amount, cash and futures
 * columns plus row colour fields, wires account, cost centre, currency and price controls, and
 * builds the report query on a scan. applyScanResult validates the inputs, sets the cash and
 * futures columns from a checkbox, and builds either a call to the proMovementsSummaryReport
 * procedure or, when prices are disabled, a blank query. The query and the chosen filters go into
 * an Intent for MovementsSummaryPreview, which putReportExtras receives.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.PricePolicySpinner;
import acc.db.acclib.PriceSpinner;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public class MovementsSummaryReport extends BaseReportActivity {

    /**
     * Controls bound in startReport; all are read again on each scan.
     */
    public CheckBox includeTaxCheck, showCashFuturesCheck;
    public AccountsEdit accountEdit;
    public CostEdit costEdit;
    public CurrencySpinner currencySpinner;

    public static final int DEFAULT_INDEX = 0;
    public PriceSpinner priceSpinner;
    public PricePolicySpinner pricePolicySpinner;
    public TextView infoText;
    public AccountsEdit expensesEdit, revenueEdit, suppliersEdit, customersEdit;


    /**
     * Column keys match the aliases of the blank query in applyScanResult; the cash and futures
     * columns start hidden and applyScanResult sets them from the checkbox on each run.
     */
    @Override
    public final void onLoadData() {

        addItem(1.0, 2, R.string.name, "Name1");
        addRow(R.string.Amount, "Amount1");
        addItem(1.0, 5, R.string.Cash, "Cash1").visible = false;
        addItem(1.0, 5, R.string.Futures, "Futures1").visible = false;

        addItem(1.0, 2, R.string.name, "Name2");
        addRow(R.string.Amount, "Amount2");
        addItem(1.0, 5, R.string.Cash, "Cash2").visible = false;
        addItem(1.0, 5, R.string.Futures, "Futures2").visible = false;

        addTextRow("BackColor");
        addTextRow("FontColor");

    }


    /**
     * The base class runs first, then each account field, the cost centre field and the currency
     * spinner are loaded; the preview and price sections are made visible only when the AppOptions
     * checks pass.
     */
    @Override
    public void startReport(View contentView) {
        super.startReport(contentView);

        accountEdit = (AccountsEdit) contentView.findViewById(R.id.accountsEdit);
        accountEdit.loadMainAccounts(this);

        expensesEdit = (AccountsEdit) contentView.findViewById(R.id.expensesEdit);
        expensesEdit.loadMainAccounts(this);

        revenueEdit = (AccountsEdit) contentView.findViewById(R.id.revenueEdit);
        revenueEdit.loadMainAccounts(this);

        suppliersEdit = (AccountsEdit) contentView.findViewById(R.id.suppliersEdit);
        suppliersEdit.loadMainAccounts(this);

        customersEdit = (AccountsEdit) contentView.findViewById(R.id.customersEdit);
        customersEdit.loadMainAccounts(this);

        costEdit = (CostEdit) contentView.findViewById(R.id.costEdit);
        costEdit.loadCostCenters(this);

        currencySpinner = (CurrencySpinner) contentView.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);

        includeTaxCheck = (CheckBox) contentView.findViewById(R.id.include_tax);
        showCashFuturesCheck = (CheckBox) contentView.findViewById(R.id.cashfutures_check);
        if (AppOptions.isReportAllowed()) {
            contentView.findViewById(R.id.preview_layout).setVisibility(View.VISIBLE);
        }
        if (AppOptions.showPriceLayout && pricesEnabled) {
            contentView.findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
        }


        infoText = (TextView) contentView.findViewById(R.id.infoText);

        priceSpinner = (PriceSpinner) contentView.findViewById(R.id.price_spinner);
        // The price spinner starts at entry 0, which applyScanResult treats as needing a valid
        // price policy; the policy spinner starts at entry 2.
        priceSpinner.loadPrices(this, true);
        priceSpinner.setSelection(0);
        priceSpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(this, 15));

        pricePolicySpinner = (PricePolicySpinner) contentView.findViewById(R.id.price_policy_spinner);
        pricePolicySpinner.label = (TextView) contentView.findViewById(R.id.textPricePolicy);
        pricePolicySpinner.loadPolicyItems(this);
        pricePolicySpinner.setSelection(2);

        // The cost display option is always hidden on this report.
        findViewById(R.id.showCostsLayout).setVisibility(View.GONE);

        loadPatterns("", true, true, false, false, true);

    }


    /**
     * Without an account it shows a message and stops before the base class runs. Otherwise column
     * visibility is set and rows are copied to ReportPreview before the currency, price and policy
     * checks, so a failed check returns after that copy and without building an Intent.
     */
    @Override
    public final void applyScanResult(boolean isPreview, SelectionFilter filter) {

        // The account check uses getGUID, while the other filters below use getReportGUID.
        final String accountGUID = accountEdit.getGUID();
        if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
            showMes(R.string.Not_specified_account);
            return;
        }

        super.applyScanResult(isPreview, filter);

        try {

            // The four visibility flags follow the checkbox on every run, since onLoadData sets
            // them only once.
            final boolean showCashFutures = showCashFuturesCheck.isChecked();
            findItem("Cash1").visible = showCashFutures;
            findItem("Futures1").visible = showCashFutures;
            findItem("Cash2").visible = showCashFutures;
            findItem("Futures2").visible = showCashFutures;

            ReportPreview.copyRowsFromList(reportItems);

            final String currencyGUID = currencySpinner.getGUID();
            if (isCurrencyInvalid(currencyGUID))
                return;

            if (!priceSpinner.validatePrice()) {
                return;
            }
            if (priceSpinner.getIndex() == 0) {
                if (!pricePolicySpinner.validatePolicy()) {
                    return;
                }
            }

            final String whereFilter = getPatternsWhere();

            String fieldPrice = priceSpinner.getGUID();
            final int indexPrice = pricePolicySpinner.getIndex();
            final boolean includeTax = includeTaxCheck.isChecked();
            final boolean isCost;
            // The PriceNull entry marks cost pricing and is passed as is; any other value names a
            // column and is qualified with the Materials table, so a value Col becomes
            // Materials.Col.
            if (fieldPrice.equals("PriceNull")) {
                isCost = true;
            } else {
                isCost = false;
                fieldPrice = "Materials." + fieldPrice;
            }

            dateFrom = dateFromEdit.getDate();
            dateTo = dateToEdit.getDateEnd();

            String costGUID = costEdit.getReportGUID();
            String expensesGUID = expensesEdit.getReportGUID();
            String revenueGUID = revenueEdit.getReportGUID();
            String suppliersGUID = suppliersEdit.getReportGUID();
            String customersGUID = customersEdit.getReportGUID();

            // Applies the account, currency and cost selections to the base filter; the first
            // argument is null here.
            setAccountFilter(null, accountEdit, currencySpinner, costEdit);

            final String query;

            if (pricesEnabled) {

                // the first price entry is followed by the price policy entries
                int idxPrice = priceSpinner.getIndex();
                if (idxPrice == 0) {
                    // Example: with 4 price entries and policy index 2, entry 0 becomes 4 + 2 = 6;
                    // other entries are sent as their own index.
                    idxPrice += priceSpinner.getCount() + pricePolicySpinner.getIndex();
                }

                // Arguments are positional, so their order has to match the procedure's parameter
                // list; dates are wrapped in quotes directly, GUIDs and translated captions go
                // through SqlQuoting, and the literal zeros fill fixed slots.
                query = "EXECUTE proMovementsSummaryReport '"
                        + dateFrom + "', '" + dateTo + "' "
                        + ", " + SqlQuoting.boolToFlag(isPreview)
                        + ", " + SqlQuoting.quotedGuid(costGUID)
                        + ", " + SqlQuoting.quotedGuid(currencyGUID)
                        + ", " + SqlQuoting.quotedGuid(accountGUID)
                        + ", " + Integer.toString(idxPrice)
                        + ", " + "0"
                        + ", " + "0"
                        + ", " + SqlQuoting.boolToFlag(SettingsActivity.isUsePriceLastCardReport)
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.itemCode))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.itemName))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.Barcode))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.props))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.Beginning_balance))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.Inbound))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.Outbound))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.screen))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.measuring_unit))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.price))
                        + ", " + SqlQuoting.quoteGuidOrDefault(getSelectedGUID())
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.InStore))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.Location))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.Car))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.Typed))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.Number))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.Date_))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.User))
                        + ", " + SqlQuoting.quoteSqlText(getLang(R.string.note))
                        + ", " + "0"
                        + ", " + SqlQuoting.boolToFlag(includeTaxCheck.isChecked())
                        + ", " + "0"
                        + ", " + SqlQuoting.quotedGuid(expensesGUID)
                        + ", " + SqlQuoting.quotedGuid(revenueGUID)
                        + ", " + SqlQuoting.quotedGuid(suppliersGUID)
                        + ", " + SqlQuoting.quotedGuid(customersGUID);

            } else {
                // Without prices the report still runs a query with the same column aliases, every
                // value empty or zero, capped at 12 rows by TOP on MSSQL and by LIMIT on other
                // databases.
                query = " select "
                        + (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " Top 12 " : "")
                        + " '' as Name1, 0 as Amount1, 0 as Cash1, 0 as Futures1, '' as Name2, 0 as Amount2, 0 as Cash2, 0 as Futures2, 0 as BackColor, 0 as FontColor from Options "
                        + (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL ? "" : " LIMIT 12 ");
            }

            // reportType gets the translated title for the preview.
            reportType = getLang(R.string.movement_summary);

            Intent prevAct = new Intent(MovementsSummaryReport.this, MovementsSummaryPreview.class);
            // indexCost carries the policy spinner index, not the combined idxPrice sent to the
            // procedure.
            prevAct.putExtra("isCost", isCost);
            prevAct.putExtra("indexCost", indexPrice);
            prevAct.putExtra("fieldPrice", fieldPrice);
            prevAct.putExtra("costGUID", costGUID);
            prevAct.putExtra("accountGUID", accountGUID);
            prevAct.putExtra("expensesGUID", expensesGUID);
            prevAct.putExtra("revenueGUID", revenueGUID);
            prevAct.putExtra("suppliersGUID", suppliersGUID);
            prevAct.putExtra("customersGUID", customersGUID);
            prevAct.putExtra("currencyGUID", currencyGUID);
            prevAct.putExtra("patternsWhere", whereFilter);
            prevAct.putExtra("isIncludeTax", includeTax);

            putReportExtras(prevAct, query, isPreview);


        } catch (Exception e) {
            ArbGlobal.addError("Acc307", e);
        }

    }


    @Override
    public final int getLayoutId() {
        // Sets reportKey as a side effect of returning the id.
        reportKey = "movements_summary_report";
        return R.layout.movements_summary_report;
    }

    @Override
    public final int getTitleId() {
        return R.string.movement_summary;
    }


}
