/*
 * Screen for the final accounts report. startReport wires the filter widgets and builds a picker
 * of visible bond and bill patterns. onLoadData declares the report columns. refreshReport reads
 * the filters and clamps the depth level to 1 to 5. It then builds either a call to the
 * proFinalAccounts procedure, when prices are enabled, or a plain sum over posted entry bonds. The
 * query and filters go to FinalAccountsPreview through putReportExtras.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.PricePolicySpinner;
import acc.db.acclib.PriceSpinner;
import acc.db.acclib.StoresEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public class FinalAccountsReport extends BaseReportActivity {
    public AccountsEdit accountsEdit;
    public StoresEdit storesEdit;
    public PriceSpinner priceSpinner;
    public PricePolicySpinner pricePolicySpinner;
    public CurrencySpinner currencySpinner;
    public CostEdit costEdit;
    public ArbDBEditText levelEdit;
    public CheckBox emptyAccountsBox;
    public CheckBox negativeBalanceBox;
    public CheckBox includeBox;
    public TextView titleText;
    /**
     * Filled in startReport with one slot per query row. A slot hidden by the patterns-only
     * setting keeps empty guid and name instead of being removed.
     */
    public AccountSnapshot[] billPatterns;
    public AccountSnapshot[] bondPatterns;

    @Override
    public final int getLayoutId() {
        // Sets reportKey as a side effect each time the layout id is asked for.
        reportKey = "final_accounts";
        return R.layout.final_accounts;
    }

    @Override
    public final int getTitleId() {
        return R.string.final_accounts;
    }

    @Override
    public void startReport(View v) {
        super.startReport(v);
        titleText = v.findViewById(R.id.textTitle);
        accountsEdit = v.findViewById(R.id.accountsEdit);
        // Only accounts of Type 2 are offered, and the configured final account is preselected.
        accountsEdit.loadAccounts(this, " (Type = 2) ");
        accountsEdit.setGUID(AppOptions.finalAccountGUID);
        storesEdit = v.findViewById(R.id.storesEdit);
        storesEdit.loadViewStores(this);
        priceSpinner = v.findViewById(R.id.priceSpinner);
        priceSpinner.loadPrices(this, true);
        // Index 0 is the choice that makes refreshReport validate the price policy and offset the
        // price type by the policy index.
        priceSpinner.setSelection(0);
        currencySpinner = v.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);
        costEdit = v.findViewById(R.id.costEdit);
        costEdit.loadCostCenters(this);
        // Without report permission the cost row stays hidden and the picker's tag is cleared.
        if (AppOptions.isReportAllowed()) {
            v.findViewById(R.id.viewCost).setVisibility(View.VISIBLE);
        } else {
            costEdit.setTag(null);
        }
        if (AppOptions.pricePolicyEnabled && pricesEnabled) {
            v.findViewById(R.id.viewByPolicy).setVisibility(View.VISIBLE);
        }
        if (pricesEnabled) {
            // The end date and "to" views are shown only when prices are enabled.
            ReportHelpers.setViewVisibilities(v, R.id.dateEnd, View.VISIBLE, R.id.viewTo, View.VISIBLE);
        }
        priceSpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(this, 11));
        pricePolicySpinner = v.findViewById(R.id.pricePolicySpinner);
        pricePolicySpinner.label = (TextView) v.findViewById(R.id.textPricePolicy);
        pricePolicySpinner.loadPolicyItems(this);
        // The policy spinner starts on its third item.
        pricePolicySpinner.setSelection(2);
        emptyAccountsBox = v.findViewById(R.id.isEmptyAccounts);
        negativeBalanceBox = v.findViewById(R.id.isNegativeBalance);
        includeBox = v.findViewById(R.id.isInclude);
        levelEdit = v.findViewById(R.id.levelEdit);
        {
            try {
                restartButtonMain();
                findViewById(R.id.layerMore0).setVisibility(View.GONE);
                LinearLayout layerMain = findViewById(R.id.layerMain);
                layerMain.setVisibility(View.VISIBLE);
                ArbDbCursor cursor = null;
                // Bill patterns must be visible and must post to warehouses.
                String sql = " select GUID, " + AppContext.getNameColumn() + " as Name, Type from BillsPatterns "
                        + " where IsView = 1 and IsNotPostWarehouses = 0 ";
                sql += " order by Type, Ord, " + AppContext.getNameColumn();
                try {
                    cursor = AppContext.getDatabase().rawQuery(sql);
                    // The array is sized from the row count, and index starts at -1 and is
                    // pre-incremented, so the first row lands in slot 0.
                    billPatterns = new AccountSnapshot[cursor.getCountRow()];
                    int index = -1;
                    cursor.moveToFirst();
                    for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                        index++;
                        billPatterns[index] = new AccountSnapshot(2);
                        billPatterns[index].guid = cursor.getGuid("GUID");
                        billPatterns[index].name = cursor.getStr("Name");
                        int type = cursor.getInt("Type");
                        // Blanking the slot instead of dropping it keeps the array length equal to
                        // the row count used for partLength.
                        if (AppStorage.settings.isShowPatternsOnly && !AppStorage.isViewIdState(billPatterns[index].guid)) {
                            billPatterns[index].guid = "";
                            billPatterns[index].name = "";
                        }
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }

                cursor = null;
                sql = " select GUID, " + AppContext.getNameColumn() + " as Name, Type from BondsPatterns ";
                sql += " where IsView = 1 ";
                // Without print permission, bond patterns of types 3 and 5 are left out of the
                // picker.
                if (!AppOptions.isPrintAllowed()) {
                    sql += " and Type <> " + Integer.toString(3);
                    sql += " and Type <> " + Integer.toString(5);
                }
                sql += " order by Type, Ord, " + AppContext.getNameColumn();
                try {
                    cursor = AppContext.getDatabase().rawQuery(sql);
                    bondPatterns = new AccountSnapshot[cursor.getCountRow()];
                    int index = -1;
                    cursor.moveToFirst();
                    for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                        index++;
                        bondPatterns[index] = new AccountSnapshot(2);
                        bondPatterns[index].guid = cursor.getGuid("GUID");
                        bondPatterns[index].name = cursor.getStr("Name");
                        int type = cursor.getInt("Type");
                        if (AppStorage.settings.isShowPatternsOnly && !AppStorage.isViewIdState(bondPatterns[index].guid)) {
                            bondPatterns[index].guid = "";
                            bondPatterns[index].name = "";
                        }
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
                // One extra slot holds the "all patterns" entry. With 3 bond and 4 bill patterns
                // the list has 8 entries: 0 is "all", 1 to 3 are bonds, 4 to 7 are bills.
                int partLength = 1 + billPatterns.length + bondPatterns.length;
                String[] keysNames = new String[partLength];
                String[] keysValues = new String[partLength];
                int i = 0;
                // The "all" entry gets a freshly generated GUID rather than a pattern's GUID.
                keysValues[i] = ArbSQLGlobal.newGuid();
                keysNames[i] = AppContext.translate(R.string.bond_pattern_all);
                for (int j = 0; j < bondPatterns.length; j++) {
                    ++i;
                    keysValues[i] = bondPatterns[j].guid;
                    keysNames[i] = bondPatterns[j].name;
                }
                for (int j = 0; j < billPatterns.length; j++) {
                    ++i;
                    keysValues[i] = billPatterns[j].guid;
                    keysNames[i] = billPatterns[j].name;
                }
                ++i;
                for (int j = i; j < partLength; j++) {
                    keysValues[i] = "";
                    keysNames[i] = "";
                    i++;
                }
                // The pattern section is added to the main layer only when checkPartMain accepts
                // the key list.
                if (checkPartMain(keysValues)) {
                    layerMain.addView(getPartMain(AppContext.translate(R.string.invoice_type), keysValues, keysNames, false, false));
                }
            } catch (Exception e) {
                // A failure here is logged as Acc480; the widgets set up above stay in place.
                ArbGlobal.addError("Acc480", e);
            }
        }
    }

    @Override
    public final void onLoadData() {
        // Column keys must match the aliases of the report query. The fallback query in
        // refreshReport returns exactly these names, from TotalDebit through FontColor.
        addRow(R.string.output, "TotalDebit");
        addRow(R.string.debit_01, "Debit1");
        addRow(R.string.debit_02, "Debit2");
        addRow(R.string.debit_03, "Debit3");
        addRow(R.string.debit_04, "Debit4");
        addRow(R.string.debit_05, "Debit5");
        // Each side has a total, five depth levels and an account name. AccName2 belongs to the
        // output side and AccName1 to the input side.
        addItem(2f, 2, R.string.account, "AccName2");

        addRow(R.string.input, "TotalCredit");
        addRow(R.string.debit_01, "Credit1");
        addRow(R.string.debit_02, "Credit2");
        addRow(R.string.debit_03, "Credit3");
        addRow(R.string.debit_04, "Credit4");
        addRow(R.string.debit_05, "Credit5");
        addItem(2f, 2, R.string.account, "AccName1");
        // GUID and colour columns are carried as text rows next to the visible columns.
        addTextRow("AccGUID2");
        addTextRow("AccGUID1");
        addTextRow("BackColor");
        addTextRow("FontColor");
    }

    @Override
    public final void refreshReport(boolean bToPrint) {
        super.refreshReport(bToPrint);
        try {
            // Returns without building a report if the price is invalid. When price index 0 is
            // chosen, an invalid policy also stops it.
            if (!priceSpinner.validatePrice())
                return;
            if (priceSpinner.getIndex() == 0 && !pricePolicySpinner.validatePolicy()) {
                return;
            }
            int level = levelEdit.getInt();
            ArbGlobal.addMes(Integer.toString(level));
            {
                // Clamps the depth: 0 becomes 1, 7 becomes 5, and 3 stays 3. The clamped value is
                // written back to the edit field.
                if (level <= 1) {
                    level = 1;
                } else if (level > 5) {
                    level = 5;
                }
                levelEdit.setInt(level);
                // Level 3 shows Debit and Credit 2 and 3 and hides 4 and 5. Level-1 columns are
                // not touched here.
                for (int index = 2; index <= level; index++) {
                    findItem("Credit" + Integer.toString(index)).visible = true;
                    findItem("Debit" + Integer.toString(index)).visible = true;
                }
                int startIndex = level + 1;
                for (int index = startIndex; index <= 5; index++) {
                    findItem("Credit" + Integer.toString(index)).visible = false;
                    findItem("Debit" + Integer.toString(index)).visible = false;
                }
                {
                    // Rows are copied to the preview after visibility is set, so the copied rows
                    // carry the new visibility.
                    ReportPreview.copyRowsFromList(reportItems);
                    String costGUID = costEdit.getReportGUID();
                    dateFrom = dateFromEdit.getDateBegin();
                    dateTo = dateToEdit.getDateEnd();
                    String fieldPrice = priceSpinner.getGUID();
                    {
                        int indexCost = pricePolicySpinner.getIndex();
                        boolean isCost = false;
                        {
                            // The "PriceNull" choice sets the cost flag. Any other choice is
                            // qualified with the Materials table name before it goes into the
                            // intent.
                            if (fieldPrice.equals("PriceNull")) {
                                isCost = true;
                            } else {
                                fieldPrice = "Materials." + fieldPrice;
                            }
                            setAccountFilter(null, accountsEdit, currencySpinner, costEdit);
                            String queryReport;
                            if (pricesEnabled) {
                                int typePrice = priceSpinner.getIndex();
                                // Price index 0 maps into the range after the price list: with 4
                                // prices and policy index 2, typePrice is 4 + 2 = 6.
                                if (typePrice == 0) {
                                    typePrice += (priceSpinner.getCount() + pricePolicySpinner.getIndex());
                                }
                                ArbGlobal.addMes("typePrice: " + typePrice);
                                // Arguments are positional and must follow the parameter order of
                                // proFinalAccounts. startIndex tells it the first level above the
                                // chosen depth.
                                queryReport = "EXECUTE proFinalAccounts '" + dateFrom + "', '" + dateTo + "' ";
                                queryReport += ", " + SqlQuoting.quotedGuid(accountsEdit.getGUID());
                                queryReport += ", " + SqlQuoting.quotedGuid(AppOptions.firstReportGUID);
                                queryReport += ", " + SqlQuoting.quotedGuid(AppOptions.secondReportGUID);
                                queryReport += ", " + SqlQuoting.quotedGuid(storesEdit.getReportGUID());
                                queryReport += ", " + Integer.toString(typePrice);
                                queryReport += ", " + Integer.toString(startIndex);
                                queryReport += ", " + SqlQuoting.quotedGuid(costEdit.getReportGUID());
                                queryReport += ", " + SqlQuoting.quotedGuid(currencySpinner.getGUID());
                                queryReport += ", " + SqlQuoting.boolToFlag(includeBox.isChecked());
                                queryReport += ", " + SqlQuoting.boolToFlag(emptyAccountsBox.isChecked());
                                queryReport += ", " + SqlQuoting.boolToFlag(negativeBalanceBox.isChecked()); //only negative balance
                                queryReport += ", " + Integer.toString(0);
                                queryReport += ", " + SqlQuoting.boolToFlag(bToPrint);
                                queryReport += ", " + Double.toString(0);
                                queryReport += ", " + SqlQuoting.boolToFlag(SettingsActivity.isUsePriceLastCardReport);
                            } else {
                                // Without prices, the report sums posted entry bonds that are not
                                // in the recycle bin within the date range, grouped per account.
                                // Credit sums fill Debit1, debit sums fill Credit1, and the other
                                // levels are zero.
                                String postedBonds;
                                postedBonds = " where EntryBonds.Date >= '" + dateFrom + "' ";
                                postedBonds += " and EntryBonds.Date <= '" + dateTo + "' ";
                                postedBonds += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
                                queryReport = " select 0 as TotalDebit, sum(EntryBondsItems.Credit) as Debit1, 0 as Debit2, 0 as Debit3, 0 as Debit4, 0 as Debit5, "
                                        + " Accounts.GUID as AccName2, 0 as TotalCredit, sum(EntryBondsItems.Debit) as Credit1, 0 as Credit2, 0 as Credit3, 0 as Credit4, 0 as Credit5, "
                                        + " '' as AccName1, '00000000-0000-0000-0000-000000000000' as AccGUID2, '00000000-0000-0000-0000-000000000000' as AccGUID1, 0 as BackColor, 0 as FontColor "
                                        + " from EntryBonds "
                                        + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
                                        + " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
                                // A non-zero cost centre matches items on that centre or on
                                // centres whose ParentGUID is that centre, which is one level of
                                // children only.
                                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                    postedBonds += " and (EntryBondsItems.CostGUID = '" + costGUID + "' or EntryBondsItems.CostGUID in " +
                                            " (select GUID from Cost where ParentGUID = '" + costGUID + "'))";
                                }
                                // The where clause is appended after the joins and before the
                                // group by, as SQL requires.
                                queryReport += postedBonds;
                                queryReport += " group by Accounts.GUID ";
                            }
                            reportType = getLang(R.string.final_accounts_report);
                            // The totals start as "output: 0" and "input: 0". The chosen filters
                            // travel with the intent so the preview can show them.
                            Intent intent = new Intent(FinalAccountsReport.this, FinalAccountsPreview.class);
                            intent.putExtra("Total00", getLang(R.string.output) + ": 0");
                            intent.putExtra("Total01", getLang(R.string.input) + ": 0");
                            intent.putExtra("StartDate", dateFrom);
                            intent.putExtra("EndDate", dateTo);
                            intent.putExtra("level", level);
                            intent.putExtra("isEmptyAccounts", emptyAccountsBox.isChecked());
                            intent.putExtra("isNegativeBalance", negativeBalanceBox.isChecked());
                            intent.putExtra("isCost", isCost);
                            intent.putExtra("indexCost", indexCost);
                            intent.putExtra("fieldPrice", fieldPrice);
                            intent.putExtra("costGUID", costGUID);
                            putReportExtras(intent, queryReport, bToPrint);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any error while building the report is logged as Acc239 and no preview is started.
            ArbGlobal.addError("Acc239", e);
        }
    }

}
