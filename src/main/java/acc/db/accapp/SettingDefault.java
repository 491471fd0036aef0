/*
 * Builds the general settings screen, which mirrors the app's option values (static fields of
 * AppOptions and fields inherited from the parent settings class) into check boxes and number or
 * text fields. onCreate looks up every widget, then calls setupViews to attach the barcode
 * watchers and hide or disable options by app type, mode and discount permission, then calls
 * loadSettings to copy the stored values into the widgets. onSettingsLoaded does the opposite
 * copy, from widgets back into the option fields, and clamps one count. While the barcode fields
 * are edited, updateTotals redraws a sample split of the example barcode into code, quantity and
 * price parts, with the updating flag blocking nested redraws.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Any field that is not qualified in this class, such as isShowTotalNet or barcodeCode, is not
 * declared here, so it comes from SettingsActivity. Both copy methods read and write those
 * inherited fields directly.
 */
public class SettingDefault extends SettingsActivity {
    public static final int INITIAL_STATE = 0;

    public CheckBox showWelcomeBox;
    public CheckBox confirmDeleteBox;
    public CheckBox confirmSaveBox;
    public CheckBox autoNumberingBox;
    public CheckBox useDueDatesBox;
    public CheckBox advancedModeBox;
    public CheckBox keepLocalCacheBox;
    public CheckBox showTotalNetBox;
    public CheckBox showItemCodesBox;
    public CheckBox offersDiscountBillBox;
    public CheckBox accountSaveBillBox;
    public CheckBox showBalancesBox;
    public CheckBox showNotesBox;
    public CheckBox printReceiptsBox;
    public CheckBox useCostCentersBox;
    public CheckBox showAdditionalBillBox;
    public CheckBox showAdditionalBondBox;
    public CheckBox useBranchesBox;
    public CheckBox useProjectsBox;
    public CheckBox allowCustNameRepeatBox;
    public CheckBox changePriceTotalAccBox;
    public CheckBox showTaxDetailsBox;
    public CheckBox showReportsBox;
    public CheckBox showUnitsBox;
    public CheckBox saveLocationBox;
    public CheckBox showFooterBox;
    public CheckBox showHeaderBox;

    public CheckBox serverSyncBox;
    public CheckBox serverSyncOnStartBox;
    public CheckBox serverSyncOnSaveBox;
    public CheckBox serverSyncInBackgroundBox;
    public CheckBox showSearchBarBox;
    public CheckBox showStatusBarBox;
    public CheckBox allowPaymentHigherBillBox;
    public CheckBox showKeyboardBox;
    public CheckBox rememberLastUserBox;
    public CheckBox serverAutoStartBox;
    public CheckBox serverLogRequestsBox;
    public CheckBox serverAllowRemoteBox;
    public CheckBox serverCompressDataBox;

    public CheckBox matWorthlessWarningBox;

    public CheckBox printAfterSaveBox;
    public CheckBox showBondTotalsBox;
    public CheckBox showBillTotalsBox;
    public CheckBox showEntryTotalsBox;
    public CheckBox vibrateOnScanBox;
    public CheckBox playSoundBox;
    public CheckBox showItemImagesBox;
    public CheckBox autoBackupBox;

    public CheckBox runServerSQLBox;
    public CheckBox allowNegativeQtyBox;

    public ArbDBEditText barcodeExampleField;
    public ArbDBEditText barcodeBeginField;
    public ArbDBEditText barcodeCodeField;
    public ArbDBEditText barcodeQtyField;
    public ArbDBEditText barcodePriceField;
    public ArbDBEditText barcodeProprtyField;
    public ArbDBEditText barcodeProprtyColorField;

    public ArbDBEditText decimalPlacesField;
    public ArbDBEditText passwordLengthField;
    public ArbDBEditText maxUsersField;
    public ArbDBEditText maxSessionsField;
    public ArbDBEditText maxRowsField;
    public ArbDBEditText qtyDefField;
    public ArbDBEditText phoneLengthDefField;
    public ArbDBEditText limitAmountAlertField;
    public ArbDBEditText countryCodeSMSField;
    public ArbDBEditText defaultPageSizeField;
    public ArbDBEditText defaultFontSizeField;

    /**
     * Re-entry guard for updateTotals. It is true only while a redraw runs, so a text change fired
     * during that redraw returns at once instead of recursing.
     */
    public boolean updating = false;

    /**
     * One watcher instance is shared by all seven barcode fields, so an edit in any of them leads
     * to the same preview redraw.
     */
    public final SwitchTextWatcher textWatcher = new SwitchTextWatcher(SettingDefault.this, 14);

    /**
     * Pushes the stored option values into the widgets, one setter per option. Each widget here
     * must also be written back in onSettingsLoaded, or its changes would be shown but never
     * saved. The field variables must already be bound by onCreate, because a null one throws
     * here.
     */
    public final void loadSettings() {
        showWelcomeBox.setChecked(AppOptions.showWelcome);
        confirmDeleteBox.setChecked(AppOptions.confirmDelete);
        confirmSaveBox.setChecked(AppOptions.confirmSave);
        autoNumberingBox.setChecked(AppOptions.autoNumbering);
        advancedModeBox.setChecked(AppOptions.enableAdvancedMode);
        keepLocalCacheBox.setChecked(AppOptions.keepLocalCache);
        showTotalNetBox.setChecked(isShowTotalNet);
        showItemCodesBox.setChecked(AppOptions.isShowCode);
        offersDiscountBillBox.setChecked(isOffersDiscountBill);
        accountSaveBillBox.setChecked(isAccountSaveBill);
        showBalancesBox.setChecked(AppOptions.showBalances);
        showNotesBox.setChecked(AppOptions.showNotes);
        printReceiptsBox.setChecked(AppOptions.printReceipts);
        vibrateOnScanBox.setChecked(AppOptions.vibrateOnScan);
        playSoundBox.setChecked(AppOptions.playSound);
        showItemImagesBox.setChecked(AppOptions.isShowImageCard);
        autoBackupBox.setChecked(SettingsActivity.isAutoBackup);
        useDueDatesBox.setChecked(AppOptions.useDueDates);
        showReportsBox.setChecked(AppOptions.showReports);
        showUnitsBox.setChecked(AppOptions.showUnits);
        saveLocationBox.setChecked(isSaveLocation);
        changePriceTotalAccBox.setChecked(isChangePriceTotalAcc);
        showTaxDetailsBox.setChecked(isShowTaxDetails);
        useCostCentersBox.setChecked(AppOptions.isPartCostCenter);
        showAdditionalBillBox.setChecked(isShowAdditionalBill);
        showAdditionalBondBox.setChecked(isShowAdditionalBond);
        useBranchesBox.setChecked(AppOptions.useBranches);
        useProjectsBox.setChecked(AppOptions.useProjects);
        allowCustNameRepeatBox.setChecked(isAllowCustNameRepeat);
        runServerSQLBox.setChecked(AppOptions.isRunServerSQL);
        allowNegativeQtyBox.setChecked(AppOptions.allowNegativeQty);
        showFooterBox.setChecked(AppOptions.showFooter);
        showHeaderBox.setChecked(AppOptions.showHeader);
        serverSyncBox.setChecked(AppOptions.serverSyncEnabled);
        serverSyncOnStartBox.setChecked(AppOptions.serverSyncOnStart);
        serverSyncOnSaveBox.setChecked(AppOptions.serverSyncOnSave);
        serverSyncInBackgroundBox.setChecked(AppOptions.serverSyncInBackground);
        showSearchBarBox.setChecked(AppOptions.showSearchBar);
        showStatusBarBox.setChecked(AppOptions.showStatusBar);
        allowPaymentHigherBillBox.setChecked(isAllowPaymentHigherBill);
        showKeyboardBox.setChecked(AppOptions.showKeyboard);
        rememberLastUserBox.setChecked(AppOptions.rememberLastUser);
        serverLogRequestsBox.setChecked(AppOptions.serverLogRequests);
        serverAllowRemoteBox.setChecked(AppOptions.serverAllowRemote);
        serverCompressDataBox.setChecked(AppOptions.serverCompressData);
        serverAutoStartBox.setChecked(AppOptions.serverAutoStart);
        matWorthlessWarningBox.setChecked(isMatWorthlessWarning);
        printAfterSaveBox.setChecked(AppOptions.printAfterSave);
        showBondTotalsBox.setChecked(AppOptions.showBondTotals);
        showBillTotalsBox.setChecked(AppOptions.showBillTotals);
        showEntryTotalsBox.setChecked(AppOptions.showEntryTotals);
        // The field names do not match what they hold. passwordLengthField holds
        // AppOptions.numberMaxBox, and further down maxUsersField and maxSessionsField hold
        // decimalNumberQty and showUnityCount. Keep each pairing the same as in onSettingsLoaded.
        passwordLengthField.setInt(AppOptions.numberMaxBox);
        // The barcode fields are filled after setupViews has attached the shared text watcher to
        // them, so these setters come after the watchers are in place.
        barcodeExampleField.setText(barcodeExample);
        barcodeBeginField.setText(barcodeBegin);
        barcodeCodeField.setInt(barcodeCode);
        barcodeQtyField.setInt(barcodeQty);
        barcodePriceField.setInt(barcodePrice);
        barcodeProprtyField.setInt(barcodeProprty);
        barcodeProprtyColorField.setInt(barcodeProprtyColor);
        decimalPlacesField.setInt(AppOptions.decimalPlaces);
        maxUsersField.setInt(AppOptions.decimalNumberQty);
        maxSessionsField.setInt(AppOptions.showUnityCount);
        maxRowsField.setInt(AppOptions.maxRows);
        qtyDefField.setInt(qtyDef);
        phoneLengthDefField.setInt(phoneLengthDef);
        // The amount is written with setPrice and read back in onSettingsLoaded with getDouble, so
        // its stored form is a double.
        limitAmountAlertField.setPrice(limitAmountAlert2);
        defaultPageSizeField.setInt(AppOptions.defaultPageSize);
        defaultFontSizeField.setInt(AppOptions.defaultFontSize);
        countryCodeSMSField.setStr(countryCodeSMS);
    }

    /**
     * Lookup, setup and load happen in a fixed order inside one try block. Any failure, such as a
     * missing view id that leaves a field null, is logged under "Acc330" and closes the screen
     * through errorSettingClose.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_default);

        try {
            // Header menu icon; its click handler gets this activity and the selector 2.
            ImageView mnu = findViewById(R.id.btnHeaderMenu);
            mnu.setOnClickListener(
                new CardActionClickListener(SettingDefault.this, 2)
            );

            // The title takes the general settings string and gets both a tap handler and a
            // long-press handler that receives this activity.
            TextView txtTitle = findViewById(R.id.tvPosItemTitle);
            txtTitle.setText(R.string.settings_general_title);
            txtTitle.setOnClickListener(new MenuClickListener(6));
            txtTitle.setOnLongClickListener(
                new LongClickConfirmListener(SettingDefault.this, 1)
            );

            setLayoutColorAndLang();

            // Every widget field has to be bound here before setupViews and loadSettings run,
            // since both dereference them with no null checks.
            showWelcomeBox = findViewById(R.id.showWelcomeBox);
            confirmDeleteBox = findViewById(R.id.confirmDeleteBox);
            confirmSaveBox = findViewById(R.id.confirmSaveBox);
            autoNumberingBox = findViewById(R.id.autoNumberingBox);
            printAfterSaveBox = findViewById(R.id.printAfterSaveBox);
            showBondTotalsBox = findViewById(R.id.showBondTotalsBox);
            showBillTotalsBox = findViewById(R.id.showBillTotalsBox);
            showEntryTotalsBox = findViewById(R.id.showEntryTotalsBox);
            playSoundBox = findViewById(R.id.playSoundBox);
            autoBackupBox = findViewById(R.id.autoBackupBox);
            advancedModeBox = findViewById(R.id.advancedModeBox);
            keepLocalCacheBox = findViewById(R.id.keepLocalCacheBox);
            showTotalNetBox = findViewById(R.id.showTotalNetBox);
            showItemCodesBox = findViewById(R.id.showItemCodesBox);
            offersDiscountBillBox = findViewById(R.id.offersDiscountBillBox);
            accountSaveBillBox = findViewById(R.id.accountSaveBillBox);
            showBalancesBox = findViewById(R.id.showBalancesBox);
            showNotesBox = findViewById(R.id.showNotesBox);
            printReceiptsBox = findViewById(R.id.printReceiptsBox);
            useCostCentersBox = findViewById(R.id.useCostCentersBox);
            showAdditionalBillBox = findViewById(R.id.showAdditionalBillBox);
            showAdditionalBondBox = findViewById(R.id.showAdditionalBondBox);
            useBranchesBox = findViewById(R.id.useBranchesBox);
            useProjectsBox = findViewById(R.id.useProjectsBox);
            allowCustNameRepeatBox = findViewById(R.id.allowCustNameRepeatBox);
            saveLocationBox = findViewById(R.id.saveLocationBox);
            changePriceTotalAccBox = findViewById(R.id.changePriceTotalAccBox);
            showTaxDetailsBox = findViewById(R.id.showTaxDetailsBox);
            useDueDatesBox = findViewById(R.id.useDueDatesBox);
            showReportsBox = findViewById(R.id.showReportsBox);
            showUnitsBox = findViewById(R.id.showUnitsBox);

            barcodeQtyField = findViewById(R.id.barcodeQtyField);

            allowNegativeQtyBox = findViewById(R.id.allowNegativeQtyBox);
            showFooterBox = findViewById(R.id.showFooterBox);
            showHeaderBox = findViewById(R.id.showHeaderBox);
            runServerSQLBox = findViewById(R.id.runServerSQLBox);
            serverAutoStartBox = findViewById(R.id.serverAutoStartBox);
            serverLogRequestsBox = findViewById(R.id.serverLogRequestsBox);
            serverAllowRemoteBox = findViewById(R.id.serverAllowRemoteBox);
            serverCompressDataBox = findViewById(R.id.serverCompressDataBox);
            matWorthlessWarningBox = findViewById(R.id.matWorthlessWarningBox);
            serverSyncBox = findViewById(R.id.serverSyncBox);
            serverSyncOnStartBox = findViewById(R.id.serverSyncOnStartBox);
            serverSyncOnSaveBox = findViewById(R.id.serverSyncOnSaveBox);
            serverSyncInBackgroundBox = findViewById(R.id.serverSyncInBackgroundBox);
            showSearchBarBox = findViewById(R.id.showSearchBarBox);
            showStatusBarBox = findViewById(R.id.showStatusBarBox);
            allowPaymentHigherBillBox = findViewById(R.id.allowPaymentHigherBillBox);
            showKeyboardBox = findViewById(R.id.showKeyboardBox);
            rememberLastUserBox = findViewById(R.id.rememberLastUserBox);
            vibrateOnScanBox = findViewById(R.id.vibrateOnScanBox);
            showItemImagesBox = findViewById(R.id.showItemImagesBox);
            passwordLengthField = findViewById(R.id.passwordLengthField);
            barcodeExampleField = findViewById(R.id.barcodeExampleField);
            barcodeBeginField = findViewById(R.id.barcodeBeginField);
            barcodeCodeField = findViewById(R.id.barcodeCodeField);
            barcodePriceField = findViewById(R.id.barcodePriceField);
            barcodeProprtyField = findViewById(R.id.barcodeProprtyField);
            barcodeProprtyColorField = findViewById(R.id.barcodeProprtyColorField);
            decimalPlacesField = findViewById(R.id.decimalPlacesField);
            maxUsersField = findViewById(R.id.maxUsersField);
            maxSessionsField = findViewById(R.id.maxSessionsField);
            maxRowsField = findViewById(R.id.maxRowsField);
            qtyDefField = findViewById(R.id.qtyDefField);
            phoneLengthDefField = findViewById(R.id.phoneLengthDefField);
            limitAmountAlertField = findViewById(R.id.limitAmountAlertField);
            countryCodeSMSField = findViewById(R.id.countryCodeSMSField);
            defaultPageSizeField = findViewById(R.id.defaultPageSizeField);
            defaultFontSizeField = findViewById(R.id.defaultFontSizeField);

            // setupViews runs before loadSettings. Its first preview redraw therefore sees the
            // barcode fields as the layout left them, and the visibility and enabled states are
            // fixed before any values arrive.
            setupViews();
            loadSettings();
            // The listener is attached only after loadSettings, so calling setChecked while
            // loading does not send a change event to settingsHelper.
            advancedModeBox.setOnCheckedChangeListener(this.settingsHelper);
            // Disabling comes after loading, so the box still shows its stored value but cannot be
            // toggled. onSettingsLoaded then writes that same value back.
            if(!AppStorage.discountAllowed){
                accountSaveBillBox.setEnabled(false);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }

    /**
     * Attaches the barcode watcher, draws a first preview, then narrows the visible and enabled
     * options in stages. The discount check, the app type, the working mode, and app types 2 and 3
     * each apply in turn. Each stage only hides or disables; none of them restores a widget, so a
     * widget hidden by an earlier stage stays hidden. Hidden and disabled widgets keep their
     * loaded values and are still saved by onSettingsLoaded.
     */
    public final void setupViews() {
        // ربط مستمع للتحديث التلقائي لحقول الباركود
        barcodeExampleField.addTextChangedListener(textWatcher);
        barcodeBeginField.addTextChangedListener(textWatcher);
        barcodeCodeField.addTextChangedListener(textWatcher);
        barcodeQtyField.addTextChangedListener(textWatcher);
        barcodePriceField.addTextChangedListener(textWatcher);
        barcodeProprtyField.addTextChangedListener(textWatcher);
        barcodeProprtyColorField.addTextChangedListener(textWatcher);

        // تحديث أولي بعد ربط المستمعات
        updateTotals();

        // Without discount permission, sync, the amount alert and the SMS country code are locked.
        // More fields are locked by the second discount check at the end of this method.
        if (!AppStorage.discountAllowed) {
            serverSyncBox.setEnabled(false);
            limitAmountAlertField.setEnabled(false);
            countryCodeSMSField.setEnabled(false);
        }

        // Numeric app type that drives the visibility rules below.
        int at = AppStorage.appType;

        // Only app types 1, 4, 5 and 6 keep the accounting section: totals, cost centers,
        // branches, projects, customer name, additional fields and due dates. For example, type 2
        // or type 3 fails all four comparisons, so these layouts and their boxes are set to GONE.
        if (at != 1 && at != 5 && at != 4 && at != 6) {
            findViewById(R.id.layTotalsOptions).setVisibility(View.GONE);
            findViewById(R.id.layCostCenterOption).setVisibility(View.GONE);
            findViewById(R.id.layBranchOption).setVisibility(View.GONE);
            findViewById(R.id.layProjectOption).setVisibility(View.GONE);
            findViewById(R.id.layCustNameOption).setVisibility(View.GONE);
            findViewById(R.id.layAdditionalFieldsOption).setVisibility(View.GONE);
            findViewById(R.id.layDueDateOption).setVisibility(View.GONE);
            findViewById(R.id.layAccountingOptionsTitle).setVisibility(View.GONE);
            showBillTotalsBox.setVisibility(View.GONE);
            showBondTotalsBox.setVisibility(View.GONE);
            showEntryTotalsBox.setVisibility(View.GONE);
            useCostCentersBox.setVisibility(View.GONE);
            useBranchesBox.setVisibility(View.GONE);
            useProjectsBox.setVisibility(View.GONE);
            allowCustNameRepeatBox.setVisibility(View.GONE);
            showAdditionalBillBox.setVisibility(View.GONE);
            showAdditionalBondBox.setVisibility(View.GONE);
            useDueDatesBox.setVisibility(View.GONE);
        }

        // Type 4 keeps the accounting section but still loses the additional bill and bond boxes.
        if (at == 4) {
            showAdditionalBillBox.setVisibility(View.GONE);
            showAdditionalBondBox.setVisibility(View.GONE);
        }

        // In any of these storage modes, the options for printing, location, backup, scan
        // feedback, tax details, local cache and reports are hidden, whatever the app type.
        if (AppStorage.isMode2() || AppStorage.isRemoteMode() || AppStorage.isPartialSync() || AppStorage.isMode5() || AppStorage.isMode6()) {
            printReceiptsBox.setVisibility(View.GONE);
            saveLocationBox.setVisibility(View.GONE);
            autoBackupBox.setVisibility(View.GONE);
            vibrateOnScanBox.setVisibility(View.GONE);
            playSoundBox.setVisibility(View.GONE);
            printAfterSaveBox.setVisibility(View.GONE);
            showTaxDetailsBox.setVisibility(View.GONE);
            keepLocalCacheBox.setVisibility(View.GONE);
            showReportsBox.setVisibility(View.GONE);
        }
        // Type 2 hides only the tax details box at this stage.
        if (at == 2) {
            showTaxDetailsBox.setVisibility(View.GONE);
        }
        // Type 3 hides the same device options as the mode check above, except tax details, cache
        // and reports. It also locks the amount alert field.
        if(at == 3){
            printReceiptsBox.setVisibility(View.GONE);
            saveLocationBox.setVisibility(View.GONE);
            autoBackupBox.setVisibility(View.GONE);
            vibrateOnScanBox.setVisibility(View.GONE);
            playSoundBox.setVisibility(View.GONE);
            printAfterSaveBox.setVisibility(View.GONE);
            limitAmountAlertField.setEnabled(false);
        }

        // Second lock pass without discount permission, covering numeric limits and the accounting
        // toggles. It only disables, so these widgets still show and save what loadSettings put in
        // them.
        if (!AppStorage.discountAllowed) {
            phoneLengthDefField.setEnabled(false);
            limitAmountAlertField.setEnabled(false);
            maxSessionsField.setEnabled(false);
            decimalPlacesField.setEnabled(false);
            maxUsersField.setEnabled(false);
            maxSessionsField.setEnabled(false);
            useCostCentersBox.setEnabled(false);
            useBranchesBox.setEnabled(false);
            useProjectsBox.setEnabled(false);
            allowCustNameRepeatBox.setEnabled(false);
            showTaxDetailsBox.setEnabled(false);
        }
    }

    /**
     * Despite its name, this copies every widget value back into AppOptions and the inherited
     * option fields, the reverse of loadSettings. It has no commit step: values are assigned one
     * by one. If a getter throws partway through, the assignments already made stay in effect and
     * the rest keep their old values. The error is logged under "Acc330" without closing the
     * screen.
     */
    @Override
    public final void onSettingsLoaded() {
        try {
            AppOptions.showWelcome = showWelcomeBox.isChecked();
            AppOptions.confirmDelete = confirmDeleteBox.isChecked();
            AppOptions.confirmSave = confirmSaveBox.isChecked();
            AppOptions.autoNumbering = autoNumberingBox.isChecked();
            AppOptions.enableAdvancedMode = advancedModeBox.isChecked();
            AppOptions.keepLocalCache = keepLocalCacheBox.isChecked();
            isShowTotalNet = showTotalNetBox.isChecked();
            AppOptions.isShowCode = showItemCodesBox.isChecked();
            isOffersDiscountBill = offersDiscountBillBox.isChecked();
            isAccountSaveBill = accountSaveBillBox.isChecked();
            AppOptions.showBalances = showBalancesBox.isChecked();
            AppOptions.showNotes = showNotesBox.isChecked();
            AppOptions.printReceipts = printReceiptsBox.isChecked();
            AppOptions.vibrateOnScan = vibrateOnScanBox.isChecked();
            AppOptions.playSound = playSoundBox.isChecked();
            AppOptions.isShowImageCard = showItemImagesBox.isChecked();
            // Qualified with SettingsActivity here, while the other inherited fields are written
            // unqualified; both forms reach the same static field.
            SettingsActivity.isAutoBackup = autoBackupBox.isChecked();
            AppOptions.useDueDates = useDueDatesBox.isChecked();
            AppOptions.showReports = showReportsBox.isChecked();
            AppOptions.showUnits = showUnitsBox.isChecked();
            isSaveLocation = saveLocationBox.isChecked();
            isChangePriceTotalAcc = changePriceTotalAccBox.isChecked();
            isShowTaxDetails = showTaxDetailsBox.isChecked();
            AppOptions.isPartCostCenter = useCostCentersBox.isChecked();
            isShowAdditionalBill = showAdditionalBillBox.isChecked();
            isShowAdditionalBond = showAdditionalBondBox.isChecked();
            AppOptions.useBranches = useBranchesBox.isChecked();
            AppOptions.useProjects = useProjectsBox.isChecked();
            isAllowCustNameRepeat = allowCustNameRepeatBox.isChecked();
            AppOptions.isRunServerSQL = runServerSQLBox.isChecked();
            AppOptions.allowNegativeQty = allowNegativeQtyBox.isChecked();
            AppOptions.showFooter = showFooterBox.isChecked();
            AppOptions.showHeader = showHeaderBox.isChecked();
            AppOptions.serverSyncEnabled = serverSyncBox.isChecked();
            AppOptions.serverSyncOnStart = serverSyncOnStartBox.isChecked();
            AppOptions.serverSyncOnSave = serverSyncOnSaveBox.isChecked();
            AppOptions.serverSyncInBackground = serverSyncInBackgroundBox.isChecked();
            AppOptions.showSearchBar = showSearchBarBox.isChecked();
            AppOptions.showStatusBar = showStatusBarBox.isChecked();
            isAllowPaymentHigherBill = allowPaymentHigherBillBox.isChecked();
            AppOptions.showKeyboard = showKeyboardBox.isChecked();
            AppOptions.rememberLastUser = rememberLastUserBox.isChecked();
            AppOptions.serverAutoStart = serverAutoStartBox.isChecked();
            isMatWorthlessWarning = matWorthlessWarningBox.isChecked();
            AppOptions.serverLogRequests = serverLogRequestsBox.isChecked();
            AppOptions.serverAllowRemote = serverAllowRemoteBox.isChecked();
            AppOptions.serverCompressData = serverCompressDataBox.isChecked();
            AppOptions.printAfterSave = printAfterSaveBox.isChecked();
            AppOptions.showBondTotals = showBondTotalsBox.isChecked();
            AppOptions.showBillTotals = showBillTotalsBox.isChecked();
            AppOptions.showEntryTotals = showEntryTotalsBox.isChecked();
            // Numeric fields are read with getInt. Whatever that returns for empty or bad text is
            // stored as it is, with no range checks except the count clamp below.
            AppOptions.numberMaxBox = passwordLengthField.getInt();
            barcodeExample = barcodeExampleField.getStr();
            barcodeBegin = barcodeBeginField.getStr();
            barcodeCode = barcodeCodeField.getInt();
            barcodeQty = barcodeQtyField.getInt();
            barcodePrice = barcodePriceField.getInt();
            barcodeProprty = barcodeProprtyField.getInt();
            barcodeProprtyColor = barcodeProprtyColorField.getInt();
            AppOptions.decimalPlaces = decimalPlacesField.getInt();
            AppOptions.decimalNumberQty = maxUsersField.getInt();
            // The value is clamped into 1..5 after reading. For example 7 becomes 5, 0 or -2
            // becomes 1, and 3 stays 3. The widget itself is not updated, so it shows the
            // unclamped number until the next loadSettings.
            AppOptions.showUnityCount = maxSessionsField.getInt();
            if (AppOptions.showUnityCount > 5) {
                AppOptions.showUnityCount = 5;
            }
            if (AppOptions.showUnityCount <= 0) {
                AppOptions.showUnityCount = 1;
            }
            qtyDef = qtyDefField.getInt();
            phoneLengthDef = phoneLengthDefField.getInt();
            // Read as a double to match setPrice in loadSettings.
            limitAmountAlert2 = limitAmountAlertField.getDouble();
            countryCodeSMS = countryCodeSMSField.getStr();
            AppOptions.defaultPageSize = defaultPageSizeField.getInt();
            AppOptions.defaultFontSize = defaultFontSizeField.getInt();
            AppOptions.maxRows = maxRowsField.getInt();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }


    /**
     * What the barcode fields' text watcher (SwitchTextWatcher) calls on every edit: redraws the
     * example split, as updateTotals.
     */
    public final void sumAndTotals() {
        updateTotals();
    }

    /**
     * Rebuilds the barcode preview from the current field texts. Nothing is drawn if the code
     * length is 0 or the example text is empty, and the labels then keep their previous text.
     * These early returns still pass through finally, so the updating flag is always cleared.
     */
    public final void updateTotals() {
        // A watcher event fired while a redraw is running returns here instead of starting a
        // nested redraw.
        if (updating) return;
        updating = true;
        try {
            String code = barcodeExampleField.getStr();
            String begin = barcodeBeginField.getStr();
            int codeLen = barcodeCodeField.getInt();
            int qtyLen = barcodeQtyField.getInt();
            int priceLen = barcodePriceField.getInt();

            // A zero code length means no split can be defined, so the preview is left as it was.
            // For example, clearing the code length field stops further redraws until a non-zero
            // length is entered again.
            if (codeLen == 0) return;
            if (code.equals("")) return;

            // The example text is split by the code, quantity and price lengths, with the begin
            // text as prefix. The last two arguments are passed as 0. Key, name and description of
            // the result are shown as the code, quantity and price parts.
            ParamItem kv = AppState.buildKeyValue(code, codeLen, qtyLen, begin, priceLen, 0, 0);

            TextView tvCode = findViewById(R.id.barcodeExampleCode);
            TextView tvName = findViewById(R.id.barcodeExampleQty);
            TextView tvDesc = findViewById(R.id.barcodeExamplePrice);

            // Each label is the translated part name, then ": ", then the matching part of the
            // split result.
            tvCode.setText(getLang(R.string.barcode_part_code) + ": " + kv.key);
            tvName.setText(getLang(R.string.barcode_part_qty) + ": " + kv.name);
            tvDesc.setText(getLang(R.string.barcode_part_price) + ": " + kv.description);
        } catch (Exception e) {
            // Errors raised while splitting or drawing are logged under "Acc107" and do not reach
            // the watcher.
            ArbGlobal.addError("Acc107", e);
        } finally {
            // Cleared on every path, including the early returns and exceptions, so later edits
            // can redraw again.
            updating = false;
        }
    }
}
