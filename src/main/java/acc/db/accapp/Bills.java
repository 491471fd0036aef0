/*
 * Opens one bill screen driven by a bill pattern row. onCreate sets the bill-screen flags, runs
 * the base setup, picks a layout by orientation and then calls loadPattern. loadPattern reads the
 * BillsPatterns row named by the PatternsGUID extra into settings and derives dependent flags. It
 * then adjusts views, calls startSetting to build the list SQL and filter, and finally starts
 * auto-save. Any failed check, missing row or thrown exception ends in errorSettingClose, and an
 * early return skips every later step, including startSetting and startAutoSave.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class Bills extends BillEditActivity {
    /**
     * Runs before any lifecycle call, so isInitializing and currencyIndex start as false and -1
     * when onCreate begins.
     */
    public Bills() {
        this.isInitializing = false;
        currencyIndex = -1;
    }

    @Override
    public final String getTitleHelp() {
        // The base result is discarded; the title is the pattern name, which loadPattern copies
        // into settings.nameMain.
        super.getTitleHelp();
        return settings.nameMain;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // These flags are assigned before super.onCreate, so any base code it runs already sees
        // this screen's values.
        isDefaultLayout = false;
        isBillScreen = true;
        super.onCreate(savedInstanceState);

        try {
            // setContentView must come before loadPattern, because loadPattern looks up views by
            // id and those lookups need the inflated layout.
            if (isScreenLandscape()) {
                setContentView(R.layout.scr_bills_big);
            } else {
                setContentView(R.layout.scr_bills);
            }

            loadPattern();
            initViews();

        } catch (Exception e) {
            // Catches anything thrown by loadPattern, such as a DefPrice outside priceLevels, logs
            // it under its code and closes the screen.
            ArbGlobal.addError("Acc1077", e);
            errorSettingClose();
        }
    }

    @Override
    public final void startSetting() {
        tableName = "Bills";
        String pattern = patternGUID;
        BillSettings billSettings = settings;
        // The list SQL depends on billType and branchGUID, so this method must run only after
        // loadPattern has filled settings.
        mainSql = AppContext.getBillsSql(billSettings.billType, pattern, billSettings.branchGUID);
        // patternGUID is placed between quotes, so a pattern G yields " (BillsPatternsGUID = 'G')
        // and (IsRecycleBin = 0) ".
        extraFilter = SqlHelpers.appendTwo(new StringBuilder(" (BillsPatternsGUID = '"), patternGUID, "') and (IsRecycleBin = 0) ");

        // Restrict the list to the current user's bills unless the user is exempt
        if (billSettings.isShowUserOnlyBills && !AppStorage.isAdmin) {
            // The editor condition is ANDed onto the pattern filter, so both restrictions apply
            // together.
            extraFilter = SqlHelpers.appendTwo(new StringBuilder().append(extraFilter).append(" and (EditorGUID = '"), AppContext.currentUserGuid, "') ");
        }

        // isSale is true only for app types 4 and 6 and only feeds loadPatternOptions.
        boolean isSale = (AppStorage.appType == 4 || AppStorage.appType == 6);

        loadPatternOptions(patternGUID, true, isSale);

        // The base call comes last so it sees tableName, mainSql and extraFilter as built here.
        super.startSetting();
    }

    /**
     * Fills settings from the pattern row and applies overrides in a fixed order, so later checks
     * see the already-adjusted flags. Exceptions from the query or the getters propagate to
     * onCreate.
     */
    public final void loadPattern() throws Exception {
        BillSettings billSettings = settings;
        // The GUID comes from the launching intent and is concatenated into the SQL below.
        patternGUID = getExtrasGUID("PatternsGUID");

        // Selects the localized name column as NameMain plus every pattern column for the single
        // row whose GUID matches.
        String PATTERN_SQL = SqlHelpers.appendTwo(
                new StringBuilder(" select ")
                        .append(AppContext.getNameColumn())
                        .append(" as NameMain, BillsPatterns.* from BillsPatterns where GUID = '"),
                patternGUID, "' ");

        // The cursor is declared outside the try so the finally block closes it on an early return
        // and when a getter throws.
        ArbDbCursor pattern = null;
        try {
            pattern = AppContext.getDatabase().rawQuery(PATTERN_SQL);
            pattern.moveToFirst();
            // No matching pattern row closes the screen. The finally block still closes the cursor
            // before returning.
            if (pattern.isAfterLast()) {
                errorSettingClose();
                return;
            }

            billSettings.isViewOnly = pattern.getBool("IsInput");
            billSettings.isUnity = pattern.getBool("IsUnity");
            billSettings.isPrice = pattern.getBool("IsPrice");
            billSettings.isNotes = pattern.getBool("IsNotes");
            billSettings.nameMain = pattern.getStr("NameMain");
            billSettings.isAutoEntry = pattern.getBool("IsAutoEntry");
            billSettings.isSearchBarcode = pattern.getBool("IsSearchBarcode");
            billSettings.defCashAccGUID = pattern.getGuid("DefCashAccGUID");
            billSettings.defBankAccGUID = pattern.getGuid("DefBankAccGUID");
            billSettings.defPointsAccGUID = pattern.getGuid("DefPointsAccGUID");
            billSettings.defCardAccGUID = pattern.getGuid("DefCardAccGUID");
            billSettings.defGiftAccGUID = pattern.getGuid("DefGiftAccGUID");
            billSettings.defPaypalAccGUID = pattern.getGuid("DefPaypalAccGUID");
            billSettings.defBillAccGUID = pattern.getGuid("DefBillAccGUID");
            billSettings.defDiscAccGUID = pattern.getGuid("DefDiscAccGUID");
            billSettings.defExtraAccGUID = pattern.getGuid("DefExtraAccGUID");
            billSettings.defTaxAccGUID = pattern.getGuid("DefTaxAccGUID");
            billSettings.defVatAccGUID = pattern.getGuid("DefVatAccGUID");
            billSettings.defGroupGUID = pattern.getGuid("DefGroupGUID");
            billSettings.costGUID = pattern.getGuid("CostGUID");
            billSettings.branchGUID = pattern.getGuid("BranchGUID");
            billSettings.defCustGUID = pattern.getGuid("DefCustGUID");
            billSettings.defCurrencyGUID = pattern.getGuid("DefCurrencyGUID");

            billSettings.isShowCustInfo = pattern.getBool("IsShowCustInfo");
            billSettings.isCostReadonly = pattern.getBool("IsCostReadonly");
            billSettings.isStoreReadonly = pattern.getBool("IsStoreReadonly");
            billSettings.isCurrencyReadonly = pattern.getBool("IsCurrencyReadonly");
            billSettings.isPayReadonly = pattern.getBool("IsPayReadonly");
            billSettings.isCustReadonly = pattern.getBool("IsCustReadonly");
            billSettings.isAccReadonly = pattern.getBool("IsAccReadonly");

            pattern.getDouble("RoundTotal");
            // DefUnit is stored one-based, so a stored 1 becomes unit index 0.
            billSettings.defUnitIndex = pattern.getInt("DefUnit") - 1;
            billSettings.isShowUserOnlyBills = pattern.getBool("IsShowUserOnlyBills");

            billSettings.isNotGenerateEntry = pattern.getBool("IsNotGenerateEntry");
            billSettings.isAllowModifiedDate = pattern.getBool("IsAllowModifiedDate");
            pattern.getBool("IsAllowModifiedTime");
            billSettings.isShowEditor = pattern.getBool("IsShowEditor");
            billSettings.isCostCenter = pattern.getBool("IsCostCenter");
            billSettings.isForceCostCenter = pattern.getBool("IsForceCostCenter");

            billSettings.isAutoWarehouses = pattern.getBool("IsAutoWarehouses");
            billSettings.isNotPostWarehouses = pattern.getBool("IsNotPostWarehouses");

            pattern.getBool("IsTableAdditional");

            billSettings.isShowNumberRegester = pattern.getBool("IsShowNumberRegester");
            billSettings.isMandatoryNumberRegester = pattern.getBool("IsMandatoryNumberRegester");
            billSettings.isAllowRepeatNumberRegester = pattern.getBool("IsAllowRepeatNumberRegester");
            billSettings.isValidationNumberRegester = pattern.getBool("IsValidationNumberRegester");

            billSettings.isAffectLastPrice = pattern.getBool("IsAffectLastPrice");
            // DefPrice is used directly as an index into StoragePaths.priceLevels. Any value outside
            // that range throws, and onCreate catches it and closes the screen.
            int tempPriceLevel = pattern.getInt("DefPrice");
            billSettings.defPrice = StoragePaths.priceLevels[tempPriceLevel];
            billSettings.isDeleteFinal = pattern.getBool("IsDeleteFinal");
            pattern.getBool("IsPerpetualInventory");

            billSettings.defStoreGUID = pattern.getGuid("DefStoreGUID");

            billSettings.type = pattern.getInt("Type");
            billSettings.billType = pattern.getInt("BillType");
            billSettings.defPayType = pattern.getInt("DefPayType");

            billSettings.isImposeCustomer = pattern.getBool("IsImposeCustomer");
            billSettings.isDiscValue = pattern.getBool("IsDiscValue");
            billSettings.isDiscRate = pattern.getBool("IsDiscRate");
            billSettings.isExtraValue = pattern.getBool("IsExtraValue");
            billSettings.isExtraRate = pattern.getBool("IsExtraRate");
            billSettings.isFieldBonusQty = pattern.getBool("IsFieldBonusQty");

            billSettings.isShowVAT = pattern.getBool("IsShowVAT");
            billSettings.isVAT = pattern.getBool("IsVAT");
            billSettings.isVATRate = pattern.getBool("IsVATRate");
            billSettings.isReadOnlyVAT = pattern.getBool("IsReadOnlyVAT");
            billSettings.isCalVAT = pattern.getBool("IsCalVAT");

            billSettings.isCostCenterItems = pattern.getBool("IsCostCenterItems");
            billSettings.isFieldStore = pattern.getBool("IsFieldStore");

            billSettings.isModifyPost = pattern.getBool("IsModifyPost");

            billSettings.isUseDiscRatio = pattern.getBool("IsUseDiscRatio");
            billSettings.isUseTaxRatio = pattern.getBool("IsUseTaxRatio");
            billSettings.isUseExtraRatio = pattern.getBool("IsUseExtraRatio");

            billSettings.defExtra = pattern.getDouble("DefExtra");
            billSettings.defTax = pattern.getDouble("DefTax");
            billSettings.defDisc = pattern.getDouble("DefDisc");

            billSettings.isShowDiscTable = pattern.getBool("IsShowDiscTable");
            billSettings.isShowExtraTable = pattern.getBool("IsShowExtraTable");

            billSettings.isShowDisc = pattern.getBool("IsShowDisc");
            billSettings.isShowExtra = pattern.getBool("IsShowExtra");
            billSettings.isShowTax = pattern.getBool("IsShowTax");

            billSettings.isShowPayFirst = pattern.getBool("IsShowPayFirst");
            billSettings.isShowPayFirstBank = pattern.getBool("IsShowPayFirstBank");
            // The points pay-first option also needs the global points option, so either one being
            // off hides it.
            billSettings.isShowPayFirstPoints = pattern.getBool("IsShowPayFirstPoints") && AppOptions.isPointsEnabled;
            billSettings.color1 = AppContext.toDisplayColor(pattern.getColor("Color1"));
            billSettings.color2 = AppContext.toDisplayColor(pattern.getColor("Color2"));

        } finally {
            if (pattern != null) {
                pattern.close();
            }
        }

        // From here on, pattern flags are overridden by other flags and by global options.
        // isNotPostWarehouses wins over isAutoWarehouses.
        if (billSettings.isNotPostWarehouses) {
            billSettings.isAutoWarehouses = false;
        }

        // Without a discount account, discount fields are disabled
        if (billSettings.defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
            billSettings.isDiscValue = false;
            billSettings.isDiscRate = false;
            billSettings.isShowDisc = false;
            billSettings.isShowDiscTable = false;
        }

        // Without an extra account, extra fields are disabled
        if (billSettings.defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
            billSettings.isShowExtra = false;
            billSettings.isExtraValue = false;
            billSettings.isExtraRate = false;
            billSettings.isShowExtraTable = false;
        }

        // Each payment method needs both a default account in the pattern and its matching global
        // display option.
        billSettings.isPayBank = !billSettings.defBankAccGUID.equals("00000000-0000-0000-0000-000000000000") && AppOptions.isShowPayBank;
        billSettings.isPayCard = !billSettings.defCardAccGUID.equals("00000000-0000-0000-0000-000000000000") && AppOptions.isShowPayCreditCard;
        billSettings.isPayGift = !billSettings.defGiftAccGUID.equals("00000000-0000-0000-0000-000000000000") && AppOptions.isShowPayGiftCard;
        billSettings.isPayPaypal = !billSettings.defPaypalAccGUID.equals("00000000-0000-0000-0000-000000000000") && AppOptions.isShowPayPaypal;

        isPosted = true;

        // Number-register validation survives only for sale returns of type 1. For example, type 2
        // clears it, and the pattern's show, repeat and mandatory flags are then kept.
        if (billSettings.isValidationNumberRegester) {
            if (!(isSaleReturn())) {
                billSettings.isValidationNumberRegester = false;
            }
        }

        if (billSettings.type != 1) {
            billSettings.isValidationNumberRegester = false;
        }

        // Validation replaces manual register entry: the field is hidden, repeats are allowed and
        // entry is not mandatory.
        if (billSettings.isValidationNumberRegester) {
            billSettings.isShowNumberRegester = false;
            billSettings.isAllowRepeatNumberRegester = true;
            billSettings.isMandatoryNumberRegester = false;
        }

        // For bill types 0 to 3, when branches are enabled and required, a pattern with no branch
        // shows a message and closes before any view setup.
        if (billSettings.billType == 0 || billSettings.billType == 1 || billSettings.billType == 2 || billSettings.billType == 3) {
            if (AppOptions.isBranchesEnabled) {
                if (AppOptions.isBranchRequired) {
                    if (billSettings.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        showMesDialog(R.string.noBranches);
                        errorSettingClose();
                        return;
                    }
                }
            }
        }

        // This runs before the auto-entry account check below, so a pattern that generates no
        // entry never fails that check.
        if (billSettings.isNotGenerateEntry) {
            billSettings.isAutoEntry = false;
        }

        if (!AppOptions.isFeatureEnabled()) {
            billSettings.isDeleteFinal = false;
        }

        // Unit selection is kept only when at least two units are configured for display.
        if (AppOptions.getShowUnityCount() < 2) {
            billSettings.isUnity = false;
        }

        titleText = billSettings.nameMain;

        // Type 2 disables the second quantity and barcode search and makes the customer field
        // read-only.
        if (billSettings.type == 2) {
            findViewById(R.id.bills_tow_qtys).setEnabled(false);
            findViewById(R.id.item_barcode_ser).setEnabled(false);
            ((CustomersEdit) findViewById(R.id.bill_customer)).setReadOnly();
        }

        if (!billSettings.isCostCenter) {
            findViewById(R.id.dbp_cost).setVisibility(View.GONE);
        }

        // Automatic entries need both the bill and the cash account
        if (billSettings.isAutoEntry) {

            // Closing here returns before startSetting, so no list query or auto-save is started
            // for this pattern.
            if (billSettings.defBillAccGUID.equals("00000000-0000-0000-0000-000000000000") || billSettings.defCashAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
                errorSettingClose();
                return;
            }
        }

        extraButton = (ArbDbButton) findViewById(R.id.bill_camera_button);

        // Called only after all overrides, because startSetting reads billType, branchGUID and
        // isShowUserOnlyBills.
        startSetting();

        // isEditable is only ever set to true here; when editing is locked it keeps its earlier
        // value.
        if (!isEditLocked()) {
            isEditable = true;
        }

        // Copies isDeleteFinal after the feature check above may have cleared it.
        allowDeleteFinal = billSettings.isDeleteFinal;
        gravityLayoutView(R.id.item_qty1);
        gravityLayoutView(R.id.item_qty2);
        gravityLayoutView(R.id.item_price);

        // The pay-first views are only ever made visible here, never hidden, so when a flag is off
        // the layout's own visibility stays.
        if (billSettings.isShowPayFirst) {
            findViewById(R.id.bill_dbb_payfirst).setVisibility(View.VISIBLE);
        }

        if (billSettings.isShowPayFirstBank) {
            findViewById(R.id.bill_dbb_basicpay_bank).setVisibility(View.VISIBLE);
        }

        if (billSettings.isShowPayFirstPoints) {
            findViewById(R.id.bill_dbb_basicpay_points).setVisibility(View.VISIBLE);
        }

        ImageView close = findViewById(R.id.app_close);
        close.setImageResource(R.drawable.close2);
        close.setOnClickListener(new ClickActionListener(this, 6));

        if (AppOptions.compactMode) {
            findViewById(R.id.bill_layout_customer).setVisibility(View.GONE);
        }

        // && binds tighter than ||, so the layout hides when the option is set, when the pattern
        // allows neither adding nor modified ids, or when the app type is 3.
        if (AppOptions.isHideCustosLayout || !AppStorage.isAddIdEnabled(patternGUID) && !AppStorage.isModifiedIdState(patternGUID) || AppStorage.appType == 3) {
            findViewById(R.id.dbb_layout_custos).setVisibility(View.GONE);
        }

        // Auto-save starts last, after settings, filters and views are all in place.
        startAutoSave(false);
    }
}
