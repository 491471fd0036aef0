/*
 * Drives an Android point-of-sale sales screen on top of PosBillActivity: a numeric keypad builds
 * an amount string, customers and a price group are chosen, and the bill is saved, held or
 * printed. startSetting binds the views and gives each clickable field or button a numbered
 * PosSalesClickListener action, then hides layout sections according to CustomerSettings flags.
 * The keypad methods all go through appendDigit into amountInput, and getDefaultQuantity reads
 * that text and clears it. loadCustomer sets customerGuid, the customer label and the price group
 * through updatePriceLabel, whose selectedIndex is also returned as the payment type. Saving runs
 * through clickSave or clickHoldBill, which set holdState, and then through saveRecord or
 * saveNewRecord into saveBillInternal, which passes customerGuid, selectedIndex, holdState and the
 * computed totals on.
 */
package acc.db.accapp;

import acc.db.acclib.UsersEdit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Sales screen whose state lives in public fields so the click listeners, threads and runnables it
 * creates with PosSales.this can read and change it.
 */
public class PosSales extends PosBillActivity {

    /**
     * Keypad display: digit buttons write into it through appendDigit, and getDefaultQuantity,
     * getDefaultQty and getSubTitle read it back.
     */
    public ArbDBEditText amountInput;
    /**
     * Holds the LanguageCodes.idsGroupR index set by updatePriceLabel, and getPaymentType returns the
     * same value, so it must stay a valid index into that array.
     */
    public int selectedIndex = 0;
    /**
     * Hold flag written into each saved bill: clickHoldBill sets 1, clickSave resets it to NONE,
     * setRecordState assigns any value, and getHoldFlag returns it.
     */
    public int holdState = NONE;
    /**
     * Totals fields filled from the amount keypad (PosSalesClickListener actions 1-4, 6-8, other).
     */
    public ArbDBEditTotal priceField1, priceField2, priceField3, priceField4, priceField6, priceField7,
            priceField8, priceFieldDefault;
    /**
     * Set to true by selectRecord before a stored bill is read back into the form.
     */
    public boolean isLoadingBill = false;
    public LocalizedDialog salesHelper;
    public TextView modeLabel;
    public TextView infoLabel;
    public TextView customerLabel;
    public static final int NONE = 0;
    /**
     * Starts as the all-zero GUID; loadCustomer replaces it with the GUID of the row it finds and
     * onNoteChanged assigns it directly, and getCustomerGuid and saveBillInternal read it.
     */
    public String customerGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * True when onCreate finds a portrait screen; it hides the totals and payment description rows
     * and shortens the customer and price-group labels.
     */
    public boolean compactLayout = false;
    /**
     * Chooses which filter extraWhereSql returns: clickOutstandingBills sets it before opening the
     * picker, and clickBill clears it.
     */
    public boolean outstandingOnly = false;

    @Override
    public final void onCreate(Bundle icicle) {
        // The content view must be set before any findViewById call below, including those made
        // from setLayoutColorAndLang and later setup.
        super.onCreate(icicle);
        setContentView(R.layout.sales);

        try {
            // Registered first, so code that reaches the screen through AppState.currentPosSales
            // finds it even while the rest of setup runs.
            AppState.currentPosSales = PosSales.this;

            if (!isScreenLandscape()) {
                compactLayout = true;
            }

            loadPattern();

            // Apply initialize and appearance
            setLayoutColorAndLang();
            applyLayoutStyles(this);

            //initial
            totalChanged();
            initGetData();

            // Adapt layout for compact screens
            if (compactLayout) {
                findViewById(R.id.linearLayoutTotals).setVisibility(View.GONE);
                findViewById(R.id.textViewPayDesc).setVisibility(View.GONE);
            }

            reloadTitle();

            // The type options row stays only for app types 1 or 4 with showTypeOptions on; for
            // example appType 2 hides it whatever the setting says.
            if (!(((AppStorage.appType == 1) || (AppStorage.appType == 4)) && (SettingsActivity.showTypeOptions))) {
                findViewById(R.id.linearLayoutTypeOptions).setVisibility(View.GONE);
            }

            // Holding bill
            if (!AppStorage.isViewIdState("hold_bill")) {
                findViewById(R.id.linearLayoutHoldOptions).setVisibility(View.GONE);
                findViewById(R.id.linearLayoutHoldButton).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A failure anywhere above is logged as Acc277 and skips the remaining steps of the
            // block, but initCashText and the summary thread below still run.
            ArbGlobal.addError("Acc277", e);
        }

        initCashText();

        // The summary thread is started in mode 1 only when the runSummary setting is on; the same
        // flag also hides the store tag row in startSetting.
        if (settings.runSummary) {
            new SummaryThread(PosSales.this, 1).start();
        }
    }


    @Override
    public final void startSetting() {
        CustomerSettings p = settings;

        try {
            //Set Pattern
            isDataModified = false;
            // Pattern settings for the base bill machinery: bills live in table Pos, numbered by
            // Number and sorted by Date.
            layoutResId = R.layout.pos_sale;
            autoCode = true;
            numberField = "Number";
            dateField = "Date";
            sortField = "Date";
            tableName = "Pos";
            loadPermissions(patternGuid, true, false);

            amountInput = ((ArbDBEditText) findViewById(R.id.amountInput));
            // Keypad input has its clear icon turned off, since clickClear and clickDeleteNum
            // handle clearing.
            amountInput.showClearIcon = false;

            // Associate all views with edit
            bindViews();

            // Set readonly
            TheEditTotal_TheMatsTotalEdit.setReadOnly();
            totalEdit.setReadOnly();
            discountEdit.setReadOnly();
            extraEdit.setReadOnly();
            taxEdit.setReadOnly();
            discTableEdit.setReadOnly();
            extraTableEdit.setReadOnly();
            payPointsEdit.setReadOnly();
            payBankEdit.setReadOnly();
            payCashEdit.setReadOnly();

            // Assign Events
            discTableEdit.setOnClickListener(new PosSalesClickListener(PosSales.this, 1));
            extraTableEdit.setOnClickListener(new PosSalesClickListener(PosSales.this, 3));
            discountEdit.setOnClickListener(new PosSalesClickListener(PosSales.this, 2));
            extraEdit.setOnClickListener(new PosSalesClickListener(PosSales.this, 4));
            taxEdit.setOnClickListener(new PosSalesClickListener(PosSales.this, 13));
            payPointsEdit.setOnClickListener(new PosSalesClickListener(PosSales.this, 7));
            payBankEdit.setOnClickListener(new PosSalesClickListener(PosSales.this, 6));
            payCashEdit.setOnClickListener(new PosSalesClickListener(PosSales.this, 8));
            // The keypad puts a typed amount into the field its button stands for.
            priceField1 = discTableEdit;
            priceField2 = discountEdit;
            priceField3 = extraTableEdit;
            priceField4 = extraEdit;
            priceField6 = payBankEdit;
            priceField7 = payPointsEdit;
            priceField8 = payCashEdit;
            priceFieldDefault = taxEdit;
            // Only the table fields get text watchers, so edits to them trigger the discount and
            // extra watchers while the plain discount and extra fields do not.
            discTableEdit.addTextChangedListener(discountWatcher);
            extraTableEdit.addTextChangedListener(extraWatcher);

            // create user and currency entry
            userEdit = (UsersEdit) findViewById(R.id.userEdit);
            userEdit.setupUsers(this);

            // Create balance
            balanceText = (TextView) findViewById(R.id.balanceText);

            // Create customer name
            customerNameEdit = ((ArbDBEditText) findViewById(R.id.customerNameEdit));
            customerNameEdit.setHint(getLang(R.string.customer_name));
            // The store limit row is hidden on this screen in every case.
            findViewById(R.id.linearLayoutStoreLimit).setVisibility(View.GONE);

            // Price type
            modeLabel = ((TextView) findViewById(R.id.modeLabel));
            modeLabel.setOnClickListener(new PosSalesClickListener(PosSales.this, 9));

            infoLabel = ((TextView) findViewById(R.id.infoLabel));

            // Create customer search and definition
            customerLabel = ((TextView) findViewById(R.id.customerLabel));
            customerLabel.setOnClickListener(new PosSalesClickListener(PosSales.this, 0));
            // Long-pressing the customer label opens the customer card only when the
            // card_customers view state is on.
            if (AppStorage.isViewIdState("card_customers")) {
                customerLabel.setOnLongClickListener(new ActionLongClickListener(3));
            }

            // The back button clears with action 11 on a tap and runs PosLongClickListener mode 1
            // on a long press.
            final ArbDbButton clearButton = (ArbDbButton) findViewById(R.id.mainBackButton);
            clearButton.setIconForOrientation(this, R.drawable.baseline_close_black_24);
            clearButton.setOnClickListener(new PosSalesClickListener(PosSales.this, 11));
            clearButton.setOnLongClickListener(new PosLongClickListener(this, 1));

            // New bill
            final ArbDbButton newButton = (ArbDbButton) findViewById(R.id.mainNewButton);
            newButton.setIconForOrientation(this, R.drawable.baseline_add_circle_outline_black_24);
            newButton.setOnClickListener(new PosSalesClickListener(PosSales.this, 12));

            // Price group 0 is shown until a customer is loaded, so modeLabel never starts empty.
            updatePriceLabel(0);

            // visibility
            if (!p.isShowDisc) {
                findViewById(R.id.linearLayoutDisc).setVisibility(View.GONE);
            }
            if (!p.isShowTax) {
                findViewById(R.id.linearLayoutTax).setVisibility(View.GONE);
            }
            if (!p.isShowDiscTable) {
                findViewById(R.id.linearLayoutDiscTable).setVisibility(View.GONE);
            }
            if (!p.isShowExtraTable) {
                findViewById(R.id.linearLayoutExtraTable).setVisibility(View.GONE);
            }
            if (!p.isVat) {
                findViewById(R.id.linearLayoutPriceTax).setVisibility(View.GONE);
            }
            if (!p.showStoreMain) {
                findViewById(R.id.linearLayoutStoreMain).setVisibility(View.GONE);
            }
            // The source store row is hidden only when the Stores table has exactly one row; with
            // none or several it stays.
            if (AppContext.getDatabase().getCount("Stores", "(1 = 1)") == 1) {
                findViewById(R.id.linearLayoutStoreSource).setVisibility(View.GONE);
            }
            if (!p.showPayPointsTotal) {
                findViewById(R.id.linearLayoutPayPointsTotal).setVisibility(View.GONE);
            }
            if (!p.showPayBankTotal) {
                findViewById(R.id.linearLayoutPayBankTotal).setVisibility(View.GONE);
            }
            if (!p.showPayCashTotal) {
                findViewById(R.id.linearLayoutPayCashTotal).setVisibility(View.GONE);
            }
            if (!p.showPayRemainTotal) {
                findViewById(R.id.linearLayoutPayRemainTotal).setVisibility(View.GONE);
            }
            if (!p.isShowPayFirstPoints) {
                findViewById(R.id.linearLayoutPayPoints).setVisibility(View.GONE);
            }
            if (!p.isShowPayFirstBank) {
                findViewById(R.id.linearLayoutPayBank).setVisibility(View.GONE);
            }
            if (!p.showPayDesc) {
                findViewById(R.id.linearLayoutPayDesc).setVisibility(View.GONE);
            }
            // Unlike the rows above, these rows are switched visible, and each needs a second
            // condition: app type 1 for pay remain, an advanced user for the other two.
            if (p.showPayRemain && AppStorage.appType == 1) {
                findViewById(R.id.linearLayoutPayRemain).setVisibility(View.VISIBLE);
            }
            if (p.showDiscCelsiusTotal && AppContext.isAdvancedUser()) {
                findViewById(R.id.linearLayoutDiscCelsiusTotal).setVisibility(View.VISIBLE);
            }
            if (p.isShowVat && AppContext.isAdvancedUser()) {
                findViewById(R.id.linearLayoutTaxView).setVisibility(View.VISIBLE);
            }
            if (!p.runSummary) {
                findViewById(R.id.linearLayoutStoreTag).setVisibility(View.GONE);
            }
            // linearLayout48 is hidden unconditionally.
            findViewById(R.id.linearLayout48).setVisibility(View.GONE);

            if (p.isShowExtra) {
                findViewById(R.id.linearLayoutExtra).setVisibility(View.VISIBLE);
            }
            // The IsPos row is hidden in return mode or when posReturnGuid equals the all-zero
            // GUID.
            if (p.posReturnGuid.equals("00000000-0000-0000-0000-000000000000") || isReturnMode()) {
                findViewById(R.id.linearLayoutIsPos).setVisibility(View.GONE);
            }

            // Lock Store
            if (!SettingsActivity.showLockStore) {
                findViewById(R.id.linearLayoutLockStore).setVisibility(View.GONE);
            }

            // Complete settings
            super.startSetting();

            setupTotalsLayout();
            loadItems(true);
            loadExtras();
            totalChanged();

            // Kept in its own try so a customer screen failure is logged as Acc232 and the scanner
            // button below is still wired.
            try {
                showCustomerScreen();
            } catch (Exception e) {
                ArbGlobal.addError("Acc232", e);
            }

            ImageView scanner = (ImageView) findViewById(R.id.buttonScan);
            scanner.setImageResource(R.drawable.barcode_icon);
            scanner.setOnClickListener(new PosSalesClickListener(PosSales.this, 5));

            // A set storeGuid also hides the lock store row, even when showLockStore left it
            // visible above.
            if (!AppStorage.settings.storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                findViewById(R.id.linearLayoutLockStore).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc278", e);
        }
    }

    /**
     * Recomputes the totals after a keypad amount went into a totals field.
     */
    public final void recalcTotals() {
        totalChanged();
    }

    /**
     * Returns the trimmed keypad text, or an empty string after logging Acc280 if reading fails.
     */
    public final String getSubTitle() {
        try {
            return amountInput.getStr().trim();
        } catch (Exception e) {
            ArbGlobal.addError("Acc280", e);
            return "";
        }
    }

    /**
     * Every digit button passes its character to appendDigit, so the leading-zero and sign rules
     * live in one place.
     */
    public void clickNumber7(View view) {
        appendDigit("7");
    }

    public void clickNumber8(View view) {
        appendDigit("8");
    }

    public void clickNumber9(View view) {
        appendDigit("9");
    }

    public void clickNumber4(View view) {
        appendDigit("4");
    }

    public void clickNumber5(View view) {
        appendDigit("5");
    }

    public void clickNumber6(View view) {
        appendDigit("6");
    }

    public void clickNumber1(View view) {
        appendDigit("1");
    }

    public void clickNumber2(View view) {
        appendDigit("2");
    }

    public void clickNumber3(View view) {
        appendDigit("3");
    }

    /**
     * The minus key toggles a leading sign instead of appending, see appendDigit.
     */
    public void clickMinus(View view) {
        appendDigit("-");
    }

    /**
     * Only one decimal point is allowed: with "12.5" in the box another press does nothing.
     */
    public void clickComma(View view) {
        if (amountInput.getStr().indexOf(".") < 0) {
            appendDigit(".");
        }
    }

    public void clickClear(View view) {
        amountInput.setText("");
    }

    public void clickNumber0(View view) {
        appendDigit("0");
    }

    /**
     * Drops the last character: "125" becomes "12", "7" becomes "", and an empty box stays empty.
     */
    public void clickDeleteNum(View view) {
        try {
            String amountText = amountInput.getStr();
            if (amountText.length() == 1) {
                amountText = "";
            } else if (amountText.length() > 1) {
                amountText = amountText.substring(0, amountText.length() - 1);
            }
            amountInput.setText(amountText);
        } catch (Exception e) {
            ArbGlobal.addError("Acc293", e);
        }
    }

    /**
     * Opens a product search bound to the current price field, store, default group and return
     * mode; the result comes back through ActionDispatcher action 24.
     */
    public void clickSearch(View view) {
        CustomerSettings p = settings;

        boolean returnMode = isReturnMode();
        new MaterialSearchDialog(this, getPriceField(), getStoreGuid(), p.defGroupGuid, returnMode).callback = new ActionDispatcher(this, 24);
    }

    public void clickDetailedSearch(View view) {
        showReferenceDialog();
    }

    /**
     * Reads one customer by GUID, sets customerGuid, the label text and tag and the price group,
     * then shows the balance for its account.
     */
    public final void loadCustomer(String customerId) {
        CustomerSettings p = settings;

        try {
            String customerName = null;
            String positionSql = " select GUID, Code, " + AppContext.getNameColumn() + " as Name, AccountGUID from Customers as cust ";
            // The GUID is placed inside quotes in the where clause, so it must be a plain GUID
            // string.
            positionSql += " where GUID = '" + customerId + "' ";

            ArbDbCursor customerCursor = null;
            String sqlAccount;
            try {
                customerCursor = AppContext.getDatabase().rawQuery(positionSql);

                customerCursor.moveToFirst();
                // With no matching row the label, tag and customerGuid keep their old values and
                // the balance is asked for the all-zero account GUID.
                if (!customerCursor.isAfterLast()) {

                    sqlAccount = customerCursor.getGuid("AccountGUID");

                    customerGuid = customerCursor.getGuid("GUID");
                    customerName = customerCursor.getStr("Name");

                    // The tag always holds the bare name, without the code prefix, and
                    // newSalesInfo reads it as the subtitle.
                    customerLabel.setTag(customerName);

                    if (compactLayout) {
                        customerLabel.setText(customerName);
                    } else {
                        // In the wide layout the code may prefix the name, for example code "C01"
                        // and name "Cash" show as "C01- Cash".
                        if (AppOptions.isShowCodeCust) {
                            customerName = customerCursor.getStr("Code") + "- " + customerName;
                        }
                        customerLabel.setText(customerName);
                    }

                    // Only customerGuid is upper-cased, so p.defCustGuid has to be stored
                    // in upper case to match. The default customer gets price type 0, any other
                    // customer gets p.defPrice1.
                    if (customerGuid.toUpperCase().equals(p.defCustGuid)) {
                        updatePriceLabel(0);
                    } else {
                        updatePriceLabel(p.defPrice1);
                    }
                } else {
                    sqlAccount = "00000000-0000-0000-0000-000000000000";
                }
            } finally {
                if (customerCursor != null) {
                    customerCursor.close();
                }
            }

            //Get balance
            showCustomerBalance(customerId, sqlAccount);
        } catch (Exception e) {
            ArbGlobal.addError("Acc282", e);
        }
    }

    @Override
    public final String getCustomerGuid() {
        return customerGuid;
    }

    @Override
    public final String getAccountGuid() {
        return customerNameEdit.getStr();
    }

    @Override
    public final String getBillMode() {
        AppContext.getDateNow();
        return AppContext.getDateNow();
    }

    @Override
    public final String getBillState() {
        return AppContext.getDateNow();
    }

    @Override
    public final int getPaymentType() {
        return selectedIndex;
    }

    @Override
    public final double getDefaultQty() {
        return amountInput.getDouble();
    }

    @Override
    public final void resetForm() {
        CustomerSettings p = settings;

        // Add new bill
        paidAmount = 0;
        totalListFooter = true;
        super.resetForm();

        try {
            itemsLast = -1;
            // The discount and discount-table modes both follow isUseDiscRatio; tax and
            // extra-table use their own flags.
            discountMode = p.isUseDiscRatio;
            taxMode = p.isUseTaxRatio;
            discTableMode = p.isUseDiscRatio;
            extraTableMode = p.isUseExtraRatio;

            // Order matters: loadCustomer sets the price group to 0 or defPrice1, and the next
            // line then overrides it with defPrice0.
            loadCustomer(p.defCustGuid);

            updatePriceLabel(p.defPrice0);

            discountEdit.setText("");
            discTableEdit.setText("");
            extraTableEdit.setText("");

            extraEdit.setText("");
            taxEdit.setText("");

            TheEditTotal_TheMatsTotalEdit.setText("");
            totalEdit.setText("");

            payPointsEdit.setText("");
            payBankEdit.setText("");
            payCashEdit.setText("");

            // A nonzero default tax is written in and locked by removing the key listener and
            // disabling its button; a zero default leaves the field empty.
            if (p.defTax != 0) {
                taxEdit.setText(priceFormat(p.defTax));
                taxEdit.setKeyListener(null); //readonly
                btnTaxEdit.setEnabled(false);
            }

            // A default discount goes into the discount table field when that row is shown,
            // otherwise into the plain discount field, and that field is then locked.
            if (p.defDisc != 0) {
                if (p.isShowDiscTable) {
                    discTableEdit.setText(priceFormat(p.defDisc));
                    discTableEdit.setKeyListener(null); //readonly
                    btnDisctableEdit.setEnabled(false);
                } else {
                    discountEdit.setText(priceFormat(p.defDisc));
                    discountEdit.setKeyListener(null); //readonly
                    btnDiscountEdit.setEnabled(false);
                }
            }

            // A default extra follows the same choice between the table field and the plain extra
            // field.
            if (p.defExtra != 0) {
                if (p.isShowExtraTable) {
                    extraTableEdit.setText(priceFormat(p.defExtra));
                    extraTableEdit.setKeyListener(null); //readonly
                    btnExtraTableEdit.setEnabled(false);
                } else {
                    extraEdit.setText(priceFormat(p.defExtra));
                    extraEdit.setKeyListener(null); //readonly
                }
            }

            // Clear items
            loadItems(true);

            totalChanged();

            // Calculate total
            totalChanged();

        } catch (Exception e) {
            ArbGlobal.addError("Acc279", e);
        } finally {
            totalListFooter = false;
        }

    }

    @Override
    public final int getHoldFlag() {
        return holdState;
    }

    @Override
    public final void setRecordState(int state) {
        holdState = state;
    }

    public void clickNext(View view) {
    }

    /**
     * Prints the receipt, using the silentPrint setting to decide whether it prints silently.
     */
    public void clickPrint(View view) {
        printBill(view, false, SettingsActivity.silentPrint, false, true);
    }

    public void clickScreenClear(View view) {
        resetForm();
    }

    public void clickDeleteBill(View view) {
        showDeleteConfirm();
    }

    public void clickOutstandingBills(View view) {
        outstandingOnly = true;
        showPicker();
    }

    /**
     * For outstanding bills only: this pattern, IsExport 0, StateBill 1 and the current user;
     * otherwise the inherited extraFilter is used.
     */
    @Override
    public final String extraWhereSql() {
        if (outstandingOnly) {
            String sql = " (PosPatternsGUID = '" + patternGuid + "') and (IsExport = 0) ";
            sql += " and (StateBill = " + Integer.toString(1) + ") ";
            sql += " and (Pos.UserGUID = '" + AppContext.currentUserGuid + "') ";
            return sql;
        } else {
            return extraFilter;
        }
    }

    public void clickBill(View view) {
        outstandingOnly = false;
        showPicker();
    }

    /**
     * Saves with hold flag 1; this goes straight to the base clickSave because the override below
     * would reset holdState to NONE.
     */
    public void clickHoldBill(View view) {
        holdState = 1;
        super.clickSave(view);
    }

    public void clickOpenStairs(View view) {
        // Starts printer setup on the UI thread for the current user.
        AppState.printManager.initPrinterOnUiThread(this, AppContext.currentUserGuid);
    }

    public void clickReturn(View view) {
        openPatterns();
    }

    @Override
    public void clickSave(View view) {
        holdState = NONE;
        super.clickSave(view);
    }

    /**
     * Edits the keypad text: "-" toggles a leading sign ("12" to "-12", "-12" to "12"); a single
     * "0" is replaced by the next symbol ("0" then "5" gives "5"); "00" collapses to "0" and a
     * lone "." becomes "0.".
     */
    public final void appendDigit(String symbol) {
        try {
            String currentValue = amountInput.getStr();
            String result;

            if (symbol.equals("-")) {
                if (currentValue.indexOf("-") == 0) {
                    result = currentValue.substring(1, currentValue.length());
                } else {
                    result = "-" + currentValue;
                }
            } else {
                if (!currentValue.equals("0")) {
                    currentValue += symbol;
                } else {
                    currentValue = symbol;
                }

                result = currentValue;

                if (result.equals("00")) {
                    result = "0";
                } else if (result.equals(".")) {
                    result = "0.";
                }
            }

            // Errors are logged as Acc292 and the box keeps its previous text.
            amountInput.setText(result);
        } catch (Exception e) {
            ArbGlobal.addError("Acc292", e);
        }
    }

    /**
     * Stores the index and shows the group name from LanguageCodes.idsGroupR, prefixed with the
     * group caption in the wide layout.
     */
    public final void updatePriceLabel(int selectedIndex) {
        try {
            // The field is assigned before the array lookup, so an out-of-range index is still
            // stored even though the lookup throws and is logged as Acc282.
            this.selectedIndex = selectedIndex;
            if (compactLayout) {
                modeLabel.setText(getLang(LanguageCodes.idsGroupR[selectedIndex]));
            } else {
                modeLabel.setText(getLang(R.string.group) + ": " + getLang(LanguageCodes.idsGroupR[selectedIndex]));
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc282", e);
        }
    }

    /**
     * Takes the keypad amount and clears the box, so each typed amount is used only once: "2.5"
     * returns 2.5 and leaves the box empty.
     */
    @Override
    public final double getDefaultQuantity() {
        try {
            String value = amountInput.getStr();
            amountInput.setText("");
            return ArbConvert.StrToDouble(value);
        } catch (Exception e) {
            ArbGlobal.addError("Acc280", e);
            return 0.0;
        }
    }

    /**
     * Builds the customer search query and opens a SearchDialog on it, prefilled with initialText
     * when it is not empty.
     */
    public final void showCustomerDialog(String initialText) {
        CustomerSettings p = settings;

        try {
            String tableName = "Customers";

            String sql = " select ";

            // Only MS SQL gets a top row limit from maxRows; other database types read the query
            // without one.
            if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sql = " select  top " + AppOptions.maxRows;
            }

            sql += " GUID, Number, Code, " + AppContext.getNameColumn() + " as Name from " + tableName;
            sql += " where (IsView = 1) and (IsViewPos = 1) ";

            // Customers are limited to accounts with TypeBalance 0 or 1 that are visible; when an
            // account currency is mandatory, the account must also allow any currency or use this
            // bill's currency.
            if (p.isMandatoryAccCurrency) {
                sql += " and (AccountGUID in (select GUID from Accounts where (TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) and (UseCurrencyID = 0 or UseCurrencyID = 1 or CurrencyGUID = '" + p.currencyGuid + "' ) )) ";
            } else {
                String sqlAccount = "select GUID from Accounts";
                sqlAccount += " where (TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) ";
                sql += " and (AccountGUID in (" + sqlAccount + ")) ";
            }

            sql += AppStorage.getAccountFilterSql();

            SearchDialog advSearch = new SearchDialog(this);
            advSearch.showHeader = AppOptions.isShowCodeCust && AppOptions.isShowCode;
            advSearch.likeColumn = AppContext.getNameColumn();
            advSearch.exactColumn = AppContext.getLatinNameColumn();
            advSearch.secondColumn = "Phone";
            advSearch.thirdColumn = "Mobile";
            advSearch.orderBy = AppContext.getNameColumn();
            // The header shows only when both code options and showSearchHeader are on.
            if (advSearch.showHeader && !SettingsActivity.showSearchHeader) {
                advSearch.showHeader = false;
            }

            advSearch.showSearch(AppContext.getDatabase(), sql, AppStorage.isViewIdState("card_customers"));
            // The data source and result handler are set after showSearch, on the same dialog
            // object.
            advSearch.dataSource = new InstallAndBondsCallback(PosSales.this, advSearch);
            advSearch.resultListener = new ActivationHandler(5);

            if (!initialText.equals("")) {
                advSearch.searchEdit.setText(initialText);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc467", e);
        }
    }

    @Override
    public final boolean saveRecord(boolean editFlag, boolean isSilent) throws Exception {
        super.saveRecord(editFlag, isSilent);

        boolean newFlag = false;
        saveBillInternal(editFlag, isSilent, newFlag);

        return true;
    }

    @Override
    public final boolean saveNewRecord(boolean editFlag, boolean isSilent) throws Exception {
        super.saveNewRecord(editFlag, isSilent);

        boolean newFlag = true;
        saveBillInternal(editFlag, isSilent, newFlag);

        return true;
    }

    /**
     * Gathers the bill values and totals at the current exchange rate, then calls saveNewBill or
     * updateBill with selectedIndex as the payment type and holdState as the hold flag.
     */
    public final boolean saveBillInternal(boolean editFlag, boolean isSilent, boolean isNewBill) throws Exception {

        String date = AppContext.getDateNow();
        String lastUpdate = AppContext.getDateTimeNow();
        String returnReason = AppContext.getDateNow();
        String employeeId = "00000000-0000-0000-0000-000000000000";
        String customerId = customerGuid;
        String serverReference = "00000000-0000-0000-0000-000000000000";

        int printerIndex = 0;
        String notes = "";
        String customerNotes = customerNameEdit.getStr();

        String walletDetails = "";
        // Totals are computed once here at the current exchange rate and passed to both branches.
        CalculatedBillTotals totals = getTotalsFor(getExchangeRate());

        if (isNewBill) {
            saveNewBill(editFlag, isSilent, date, lastUpdate, returnReason, customerId,
                    employeeId, serverReference, printerIndex,
                    selectedIndex, notes, holdState, customerNotes, walletDetails, "", totals);
        } else {
            updateBill(date, lastUpdate, returnReason, customerId, employeeId, serverReference,
                    printerIndex, selectedIndex, notes, holdState, customerNotes, walletDetails, "", totals);
        }
        return true;
    }

    public final void printBill(View view, boolean receiptLatin, boolean isSilent, boolean calcOnly, boolean isPrint) {
        // When isPrintLatinDefault is true the flag is inverted, so callers passing the default
        // end up false and callers passing its negation end up true; with the default false they
        // pass false and true unchanged.
        receiptLatin = !SettingsActivity.isPrintLatinDefault ? receiptLatin : !receiptLatin;

        // When not printing, or once the bill is saved, PrintBillThread runs directly. Otherwise
        // the bill must pass validation and the save check, and then BillSaveThread takes
        // over with the same print arguments.
        if (!isPrint || !currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            showMessageOnUi(view, R.string.print_bill, false);
            PrintBillThread thread = new PrintBillThread(PosSales.this, receiptLatin, isSilent, calcOnly, view, 2);
            thread.start();
        } else {
            // A bill that fails validation returns without a message from here, and one that is
            // not allowed to save does nothing.
            if (!validateBeforeSave()) {
                return;
            }

            if (isSaveAllowed()) {
                try {
                    // With useCurrentUser on, the bill is stamped with the logged-in user before
                    // the save thread runs.
                    if (settings.useCurrentUser) {
                        userEdit.setGUID(AppContext.currentUserGuid);
                    }

                    showMessageOnUi(view, R.string.print_bill, false);
                    BillSaveThread thread = new BillSaveThread(PosSales.this, view, isPrint, receiptLatin, isSilent, calcOnly, 1);
                    thread.start();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc905", e);
                }
            }
        }
    }

    /////////////////////////////////////////////
    // ACTION                                  //
    /////////////////////////////////////////////

    @Override
    public final void afterBarcodeAdded() {
        // After a barcode adds an item, the keypad amount is cleared so it is not applied to the
        // next item.
        amountInput.setText("");
    }

    /////////////////////////////////////////////
    // DELEGATE                                //
    /////////////////////////////////////////////

    @Override
    public final void onNoteChanged(String guid) {
        // loadCustomer sets customerGuid again from the database row, or leaves this value when no
        // row matches.
        customerGuid = guid;
        loadCustomer(customerGuid);
    }

    @Override
    public final void onDiscountNoteChanged(String value) {
        // The value becomes the initial search text of the customer dialog.
        showCustomerDialog(value);
    }

    @Override
    public final void setBillNumbers(int id1, int id2) {
        final int newBillId = id1;
        final int newBillIdDay = id2;

        // The view update goes through runOnUiThread, which runs it at once on the UI thread and
        // otherwise posts it there.
        runOnUiThread(new CountUpdater(PosSales.this, newBillId, newBillIdDay, 0));
    }


    @Override
    public final void onPaymentTypeChanged(int billState) {
        // billState is used as an idsGroupR index, so it must be a valid price-group index.
        updatePriceLabel(billState);
    }


    /**
     * Builds an account summary from the settings account and the customer label tag, which
     * loadCustomer must have set first, since nothing else in this class assigns it.
     */
    public static AccountSnapshot newSalesInfo(PosSales sales) {
        AccountSnapshot info = new AccountSnapshot(0);
        info.accountGuid = sales.settings.accountGuid;
        info.subtitle = sales.customerLabel.getTag().toString();
        return info;
    }

    /////////////////////////////////////////////
    // Launcher Event                          //
    /////////////////////////////////////////////

    @Override
    public void previewA4(View view) {
        super.previewA4(view);
        // Preview flags: silent, calcOnly true for A4, isPrint true so an unsaved bill goes
        // through the save path first.
        printBill(view, SettingsActivity.isPrintLatinDefault, true, true, true);
    }

    @Override
    public void previewA4Latin(View view) {
        super.previewA4Latin(view);
        printBill(view, !SettingsActivity.isPrintLatinDefault, true, true, true);
    }

    @Override
    public void previewBill(View view) {
        super.previewBill(view);
        printBill(view, SettingsActivity.isPrintLatinDefault, true, false, true);
    }

    @Override
    public void previewLatin(View view) {
        super.previewLatin(view);
        printBill(view, !SettingsActivity.isPrintLatinDefault, true, false, true);
    }

    @Override
    public void previewWithout(View view) {
        super.previewWithout(view);
        boolean value = SettingsActivity.isPrintLatinDefault;
        // isPrint false sends this preview straight to PrintBillThread, even for an unsaved bill.
        printBill(view, value, true, false, false);
    }

    @Override
    public void printingBill(View view) {
        super.printingBill(view);
        boolean receiptLatin = SettingsActivity.isPrintLatinDefault;
        boolean isSilent = SettingsActivity.silentPrint;
        // Receipt printing follows silentPrint and the default language, and saves the bill first
        // if it has no GUID yet.
        printBill(view, receiptLatin, isSilent, false, true);
    }

    @Override
    public void printingLatin(View view) {
        super.printingLatin(view);
        boolean receiptLatin = !SettingsActivity.isPrintLatinDefault;
        boolean isSilent = SettingsActivity.silentPrint;
        printBill(view, receiptLatin, isSilent, false, true);
    }

    @Override
    public void printingWithout(View view) {
        super.printingWithout(view);
        boolean value = SettingsActivity.isPrintLatinDefault;
        boolean isSilent = SettingsActivity.silentPrint;
        // Prints without saving first, because isPrint is false.
        printBill(view, value, isSilent, false, false);
    }

    @Override
    public final void setEditMode(boolean b) {
        // The add and save buttons follow the edit mode of the base form.
        super.setEditMode(b);
        findViewById(R.id.mainAddButton).setEnabled(b);
        findViewById(R.id.mainSaveButton).setEnabled(b);
    }

    @Override
    public final void selectRecord(int itemIndex, String guid) throws Exception {
        // After the base selection, loads the bill with this GUID, shows its title, fills the
        // screen on the UI thread and reloads the items and totals.
        super.selectRecord(itemIndex, guid);

        // Start load bill
        isLoadingBill = true;

        // Open bill from grid
        String sql;
        ArbDbCursor cursor;

        // Reset before the query so a later items load starts from a fresh position.
        itemsLast = -1;

        // The bill is read from the POS database, not the main database. If no row matches, only
        // itemsLast and isLoadingBill change.
        sql = " where GUID = " + "'" + guid + "'";
        sql = " select Number, NumberDay, GUID, Printer, EditorGUID, ReferenceGUID, NumberRegester, CustomerGUID, HostGUID, TableGUID, Date, PayType, StateBill, WebGUID, Notes, Total,  PayCash, PayBank, PayPoints, Disc, DiscCelsius, Paid, Extra, ExtraCelsius, Tax, TaxCelsius, SecurityID, IsRecycleBin, CurrencyVal, IsExport, ModifiedDate, UserGUID from " + tableName + sql;

        cursor = AppContext.getDatabase().rawQuery(sql);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {

            // Record fields are read from the cursor first; the screen fields are then filled
            // through ActionRunnable mode 2 on the UI thread with the same cursor.
            loadFromCursor(cursor);

            //get title
            referenceGuid = cursor.getGuid("ReferenceGUID");
            // The title comes from ReferenceGUID, which is also kept in referenceGuid.
            showReferenceName(referenceGuid);

            // Show data to screen
            runOnUiThread(new ActionRunnable(PosSales.this, cursor, 2));

            // Fill items
            loadItems(true);

            // Update balance, total
            totalChanged();
        }
    }

}
