/*
 * Runs the point-of-sale settings screen: it shows the stored POS options in controls and writes
 * the user's choices back into those options. onCreate inflates the layout, binds each checkbox,
 * radio button, number field and picker to a field, and loads the pickers' lists. It then calls
 * hideUnavailableControls and loadSettings, in that order. loadSettings copies the current values,
 * some held in AppOptions and the rest named without qualification, into the controls;
 * onSettingsLoaded copies the same controls back into the same values, replacing a non-positive
 * update interval and an empty merge time. Both methods cover the same set of controls and must
 * stay that way, or an option will be shown but never stored, or stored but never shown.
 */
package acc.db.accapp;

import acc.db.acclib.AssemblePatternsEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.PosPatternsEdit;
import acc.db.acclib.ShowroomsEdit;
import acc.db.acclib.TimeEdit;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class SettingPOS extends SettingsActivity {
    /**
     * Checkboxes for the boolean POS options. Each one is bound in onCreate, filled by
     * loadSettings and read back by onSettingsLoaded, so a new option needs a line in all three
     * places.
     */
    public CheckBox checkShowBarcodePos;
    public CheckBox checkShowBalancesQuick;
    public CheckBox checkShowPrice;
    public CheckBox checkShowPriceTotal;
    public CheckBox checkPrintBill;
    public CheckBox checkSaveDatePrinting;
    public CheckBox checkAccumulationMaterial;
    public CheckBox checkAccumulationMaterialInPrinter;
    public CheckBox checkPrintRemoteSystem;
    public CheckBox checkPrintOrdersDepartments;
    public CheckBox checkAllowModifyAfterPrinting;
    public CheckBox checkAllowModifyAfterSave;
    public CheckBox checkChangeTables;
    public CheckBox checkUseBarcodeCard;
    public CheckBox checkFieldCustomerPos;
    public CheckBox checkShowMergeTable;
    public CheckBox checkShowGiftPos;
    public CheckBox checkShowCalculatorAfterMaterial;
    public CheckBox checkShowButtonSavePos;
    public CheckBox checkAllowModifyAfterClosed;
    public CheckBox checkOffersDiscount;
    public CheckBox checkOffersBonusPos;
    public CheckBox checkCloseAfterDrawer;
    public CheckBox checkShowOpenDrawer;
    public CheckBox checkShowButtonPaid;
    public CheckBox checkAllowNegativeStocks;
    public CheckBox checkBanningSaleZeroPrice;
    public CheckBox checkOffersMoreMats;
    public CheckBox checkOffersShowUnity;
    public CheckBox checkShowAddressCust;
    public CheckBox checkShowLastPrice;
    public CheckBox checkShowImages;
    public CheckBox checkRestartNumberDay;
    public CheckBox checkQuickPriceTotal;
    public CheckBox checkNotShowGroups;
    public CheckBox checkUsePosRequestsOnly;
    public CheckBox checkShowCalculatorAfterPrinting;
    public CheckBox checkShowCalculatorBank;
    public CheckBox checkShowPaymentPrint;
    public CheckBox checkShowTypeBillPrint;
    public CheckBox checkChangePriceTotalPos;
    public CheckBox checkEditTotalReadOnly;
    public CheckBox checkUseScale;
    public CheckBox checkPrintAuto;
    public CheckBox checkShowAutoUnits;
    public CheckBox checkShowGroupsOneScreen;
    public CheckBox checkPrintLatinOrderDef;
    public CheckBox checkPrintLatinDefault;
    public CheckBox checkShowHost;
    public CheckBox checkActiveCallLog;
    public CheckBox checkSaveCallLog;
    public CheckBox checkShowCallLogFlag;

    /**
     * The two offer-mode radio buttons are kept as two separate flags, isOffersMaterials and
     * isOffersTotalMaterials, and loadSettings sets each one from its own flag.
     */
    public RadioButton radioOffersMaterials;
    public RadioButton radioOffersTotalMaterials;

    /**
     * Numeric fields. All of them are read with getInt and written with setInt, except
     * editNumberAddQty, which uses getDouble and setDouble2.
     */
    public ArbDBEditText editGroupCount;
    public ArbDBEditText editMaterialCount;
    public ArbDBEditText editTableCount;
    public ArbDBEditText editPriceCount;
    public ArbDBEditText editGroupHeight;
    public ArbDBEditText editDetailsWidth;
    public ArbDBEditText editUpdateTime;
    public ArbDBEditText editNumberAddQty;
    public ArbDBEditText editMaxDaily;

    /**
     * Pickers that each hold a GUID. Their lists are loaded in onCreate before loadSettings
     * assigns the stored GUID to them.
     */
    public PosPatternsEdit posPatternsEdit;
    public AssemblePatternsEdit assemblePosEdit;
    public AssemblePatternsEdit disassemblyPosEdit;
    /**
     * Two separate material pickers with the same setup, loadMaterials(this, false). They are
     * stored in openTableMaterials1 and openTableMaterials2.
     */
    public MaterialsEdit openTableMaterialsEdit1;
    public MaterialsEdit openTableMaterialsEdit2;
    public TimeEdit timeEdit;
    public ShowroomsEdit showroomsEdit;
    public GroupsEdit groupsEdit;

    /**
     * Builds the screen in a fixed order. The layout is set, every control is bound and the
     * pickers are loaded, and only then do hideUnavailableControls and loadSettings run. Both of
     * those dereference the fields without null checks, so any control bound after them would
     * fail.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call, or every lookup below returns
        // null.
        setContentView(R.layout.setting_pos);

        try {
            ImageView imageSubmit = findViewById(R.id.btnHeaderMenu);
            // The number passed to each listener goes to that listener class unchanged; it is the
            // only thing this screen gives to decide what the listener does.
            imageSubmit.setOnClickListener(new ActivityClickListener(this, 2));

            TextView txtTitle = findViewById(R.id.tvPosItemTitle);
            txtTitle.setText(R.string.settings_pos_title);
            txtTitle.setOnClickListener(new MenuClickListener(6));
            txtTitle.setOnLongClickListener(new LongClickConfirmListener(this, 1));
            setLayoutColorAndLang();

            checkShowHost = findViewById(R.id.checkShowHost);
            checkActiveCallLog = findViewById(R.id.checkActiveCallLog);
            checkSaveCallLog = findViewById(R.id.checkSaveCallLog);
            checkShowCallLogFlag = findViewById(R.id.checkShowCallLogFlag);
            checkShowBarcodePos = findViewById(R.id.checkShowBarcodePos);
            checkShowBalancesQuick = findViewById(R.id.checkShowBalancesQuick);
            checkShowPrice = findViewById(R.id.checkShowPrice);
            checkShowPriceTotal = findViewById(R.id.checkShowPriceTotal);
            checkPrintBill = findViewById(R.id.checkPrintBill);
            checkSaveDatePrinting = findViewById(R.id.checkSaveDatePrinting);
            checkAccumulationMaterial = findViewById(R.id.checkAccumulationMaterial);
            checkAccumulationMaterialInPrinter = findViewById(R.id.checkAccumulationMaterialInPrinter);
            checkPrintRemoteSystem = findViewById(R.id.checkPrintRemoteSystem);
            checkPrintOrdersDepartments = findViewById(R.id.checkPrintOrdersDepartments);
            checkAllowModifyAfterPrinting = findViewById(R.id.checkAllowModifyAfterPrinting);
            checkAllowModifyAfterSave = findViewById(R.id.checkAllowModifyAfterSave);
            checkChangeTables = findViewById(R.id.checkChangeTables);
            checkUseBarcodeCard = findViewById(R.id.checkUseBarcodeCard);
            checkFieldCustomerPos = findViewById(R.id.checkFieldCustomerPos);
            checkShowMergeTable = findViewById(R.id.checkShowMergeTable);
            checkShowGiftPos = findViewById(R.id.checkShowGiftPos);
            checkShowCalculatorAfterMaterial = findViewById(R.id.checkShowCalculatorAfterMaterial);
            checkShowButtonSavePos = findViewById(R.id.checkShowButtonSavePos);
            checkAllowModifyAfterClosed = findViewById(R.id.checkAllowModifyAfterClosed);
            checkCloseAfterDrawer = findViewById(R.id.checkCloseAfterDrawer);
            checkShowOpenDrawer = findViewById(R.id.checkShowOpenDrawer);
            checkShowButtonPaid = findViewById(R.id.checkShowButtonPaid);
            checkAllowNegativeStocks = findViewById(R.id.checkAllowNegativeStocks);
            checkBanningSaleZeroPrice = findViewById(R.id.checkBanningSaleZeroPrice);
            checkOffersDiscount = findViewById(R.id.checkOffersDiscount);
            checkOffersBonusPos = findViewById(R.id.checkOffersBonusPos);
            radioOffersMaterials = findViewById(R.id.radioOffersMaterials);
            radioOffersTotalMaterials = findViewById(R.id.radioOffersTotalMaterials);
            checkOffersMoreMats = findViewById(R.id.checkOffersMoreMats);
            checkOffersShowUnity = findViewById(R.id.checkOffersShowUnity);
            checkShowAddressCust = findViewById(R.id.checkShowAddressCust);
            checkShowLastPrice = findViewById(R.id.checkShowLastPrice);
            checkShowImages = findViewById(R.id.checkShowImages);
            checkRestartNumberDay = findViewById(R.id.checkRestartNumberDay);
            checkQuickPriceTotal = findViewById(R.id.checkQuickPriceTotal);
            checkNotShowGroups = findViewById(R.id.checkNotShowGroups);
            checkUsePosRequestsOnly = findViewById(R.id.checkUsePosRequestsOnly);
            checkShowCalculatorAfterPrinting = findViewById(R.id.checkShowCalculatorAfterPrinting);
            checkShowCalculatorBank = findViewById(R.id.checkShowCalculatorBank);
            checkShowPaymentPrint = findViewById(R.id.checkShowPaymentPrint);
            checkShowTypeBillPrint = findViewById(R.id.checkShowTypeBillPrint);
            checkShowGroupsOneScreen = findViewById(R.id.checkShowGroupsOneScreen);
            checkPrintLatinOrderDef = findViewById(R.id.checkPrintLatinOrderDef);
            checkPrintLatinDefault = findViewById(R.id.checkPrintLatinDefault);
            checkChangePriceTotalPos = findViewById(R.id.checkChangePriceTotalPos);
            checkEditTotalReadOnly = findViewById(R.id.checkEditTotalReadOnly);
            checkUseScale = findViewById(R.id.checkUseScale);
            checkPrintAuto = findViewById(R.id.checkPrintAuto);
            editGroupCount = findViewById(R.id.editGroupCount);
            editMaterialCount = findViewById(R.id.editMaterialCount);
            editTableCount = findViewById(R.id.editTableCount);
            editPriceCount = findViewById(R.id.editPriceCount);
            editGroupHeight = findViewById(R.id.editGroupHeight);
            editDetailsWidth = findViewById(R.id.editDetailsWidth);
            editUpdateTime = findViewById(R.id.editUpdateTime);
            editNumberAddQty = findViewById(R.id.editNumberAddQty);
            editMaxDaily = findViewById(R.id.editMaxDaily);

            posPatternsEdit = findViewById(R.id.posPatternsEdit);
            // The pattern list is loaded here so that it is in place before loadSettings calls
            // setGUID on this picker.
            posPatternsEdit.loadPosPatterns(this);

            assemblePosEdit = findViewById(R.id.assemblePosEdit);
            // The assembly and disassembly pickers differ only in this second argument: false for
            // assemblePosEdit and true for disassemblyPosEdit.
            assemblePosEdit.loadPatterns(this, false);
            disassemblyPosEdit = findViewById(R.id.disassemblyPosEdit);
            disassemblyPosEdit.loadPatterns(this, true);

            openTableMaterialsEdit1 = findViewById(R.id.openTableMaterialsEdit1);
            // Both open-table pickers load their materials before loadSettings sets their GUIDs.
            openTableMaterialsEdit1.loadMaterials(this, false);
            openTableMaterialsEdit2 = findViewById(R.id.openTableMaterialsEdit2);
            openTableMaterialsEdit2.loadMaterials(this, false);

            timeEdit = findViewById(R.id.timeEdit);
            timeEdit.bindSource(this);
            // The merge time can only be edited when appType is 1, 4 or 6. For other types it
            // stays visible but disabled. It is still shown by loadSettings and saved by
            // onSettingsLoaded, so the stored time goes back unchanged.
            if (AppStorage.appType != 1 &&
                    AppStorage.appType != 4 &&
                    AppStorage.appType != 6) {
                timeEdit.setEnabled(false);
            }

            showroomsEdit = findViewById(R.id.showroomsEdit);
            // The showrooms picker uses setupShowrooms instead of a load call, but it still runs
            // before loadSettings.
            showroomsEdit.setupShowrooms(this);

            groupsEdit = findViewById(R.id.posGroupsEdit);
            groupsEdit.loadGroups(this, false);

            // The auto-units checkbox is bound after the pickers. That still comes before
            // hideUnavailableControls and loadSettings, which is all either of them needs.
            checkShowAutoUnits = findViewById(R.id.checkShowAutoUnits);

            // Controls are hidden or disabled first and filled afterwards. A hidden control still
            // receives its stored value and is still read back by onSettingsLoaded, so an option
            // that does not apply keeps its stored value through a save.
            hideUnavailableControls();

            loadSettings();
        } catch (Exception ex) {
            // Any exception from binding, picker loading, hiding or loadSettings is logged under
            // "Acc330", and the screen is closed, so a partly built screen is not left open.
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    // Hides or disables options that do not apply to the current app type and connection mode
    public final void hideUnavailableControls() {
        // For an appType outside 1, 4, 5 and 6 (for example 2), this hides the daily maximum, the
        // update time, daily renumbering and the quick total. Print orders by department is hidden
        // too, unless isMode5 is true.
        if (AppStorage.appType != 1 &&
                AppStorage.appType != 5 &&
                AppStorage.appType != 4 &&
                AppStorage.appType != 6) {
            findViewById(R.id.layMaxDaily).setVisibility(View.GONE);
            findViewById(R.id.layUpdateTime).setVisibility(View.GONE);
            checkRestartNumberDay.setVisibility(View.GONE);
            checkQuickPriceTotal.setVisibility(View.GONE);
            if (!AppStorage.isMode5()) {
                checkPrintOrdersDepartments.setVisibility(View.GONE);
            }
        }

        // The "POS requests only" option stays visible only for appType 1 and 4. It is looked up
        // by id here, but it is the same view as the field checkUsePosRequestsOnly.
        if (AppStorage.appType != 1 &&
                AppStorage.appType != 4) {
            findViewById(R.id.checkUsePosRequestsOnly).setVisibility(View.GONE);
        }

        // For an appType other than 1 and 5, the details width row is hidden and the quick
        // balances checkbox is made visible. The mode block further down runs later and can hide
        // it again. For example, with appType 4 and isRemoteMode true, it becomes VISIBLE here and
        // then GONE there.
        if (AppStorage.appType != 1 &&
                AppStorage.appType != 5) {
            findViewById(R.id.layDetailsWidth).setVisibility(View.GONE);
            checkShowBalancesQuick.setVisibility(View.VISIBLE);
        }

        // appType 2 also went through the first block, so in that case the table, host, drawer,
        // showroom, open-table and disassembly options are hidden on top of the daily and
        // update-time rows.
        if (AppStorage.appType == 2) {
            checkChangeTables.setVisibility(View.GONE);
            checkShowMergeTable.setVisibility(View.GONE);
            checkShowHost.setVisibility(View.GONE);
            checkShowOpenDrawer.setVisibility(View.GONE);
            checkShowCalculatorAfterMaterial.setVisibility(View.GONE);
            checkPrintRemoteSystem.setVisibility(View.GONE);
            checkCloseAfterDrawer.setVisibility(View.GONE);
            checkPrintLatinOrderDef.setVisibility(View.GONE);

            findViewById(R.id.layTableCount).setVisibility(View.GONE);
            findViewById(R.id.layShowrooms).setVisibility(View.GONE);
            findViewById(R.id.layOpenTableMaterials1).setVisibility(View.GONE);
            findViewById(R.id.layOpenTableMaterials2).setVisibility(View.GONE);
            findViewById(R.id.layDisassemblyPos).setVisibility(View.GONE);
        }

        // appType 6 hides the pattern, assembly, group, table and quantity rows. Its merge time
        // picker stays enabled, because onCreate disables that picker only for types other than 1,
        // 4 and 6.
        if (AppStorage.appType == 6) {
            findViewById(R.id.layPosPatterns).setVisibility(View.GONE);
            findViewById(R.id.layOpenTableMaterials2).setVisibility(View.GONE);
            findViewById(R.id.layOpenTableMaterials1).setVisibility(View.GONE);
            findViewById(R.id.layAssemblePos).setVisibility(View.GONE);
            findViewById(R.id.layShowrooms).setVisibility(View.GONE);
            findViewById(R.id.layGroupHeight).setVisibility(View.GONE);
            findViewById(R.id.layPosGroups).setVisibility(View.GONE);
            findViewById(R.id.layNumberAddQty).setVisibility(View.GONE);
            findViewById(R.id.layTableCount).setVisibility(View.GONE);
        }

        // This is decided by the connection mode, not by appType. If any one of the five checks is
        // true, the barcode card, remote printing, quick balances, host and drawer options and the
        // disassembly picker are hidden, whatever earlier blocks made visible.
        if (AppStorage.isMode2() ||
                AppStorage.isRemoteMode() ||
                AppStorage.isPartialSync() ||
                AppStorage.isMode6() ||
                AppStorage.isMode5()) {
            checkUseBarcodeCard.setVisibility(View.GONE);
            checkPrintRemoteSystem.setVisibility(View.GONE);
            checkShowBalancesQuick.setVisibility(View.GONE);
            checkShowHost.setVisibility(View.GONE);
            checkShowOpenDrawer.setVisibility(View.GONE);
            checkCloseAfterDrawer.setVisibility(View.GONE);
            findViewById(R.id.layDisassemblyPos).setVisibility(View.GONE);
        }

        // Without discount permission these controls are disabled rather than hidden. They still
        // show their stored values, and onSettingsLoaded still reads them, so the stored values go
        // back unchanged.
        if (!AppStorage.discountAllowed) {
            checkAccumulationMaterialInPrinter.setEnabled(false);
            openTableMaterialsEdit1.setEnabled(false);
            openTableMaterialsEdit2.setEnabled(false);
            assemblePosEdit.setEnabled(false);
        }
    }

    /**
     * Copies every control into its setting value, in the same set that loadSettings fills. If an
     * exception occurs, it is logged under "Acc330" and the remaining assignments are skipped.
     * Values copied before the failure then hold the new entries and later ones keep their old
     * values. Unlike onCreate, this method does not close the screen.
     */
    @Override
    public final void onSettingsLoaded() {
        try {
            // The counts are taken as entered, with no range check. updateTime, below, is the only
            // value that gets corrected.
            groupCount = editGroupCount.getInt();
            materialCount = editMaterialCount.getInt();

            AppOptions.isShowBarcodePos = checkShowBarcodePos.isChecked();
            isShowBalancesQuick = checkShowBalancesQuick.isChecked();
            isShowPrice = checkShowPrice.isChecked();
            AppOptions.isShowPriceTotal = checkShowPriceTotal.isChecked();
            AppOptions.isShowPriceTotal = checkShowPriceTotal.isChecked();
            isPrintBill = checkPrintBill.isChecked();
            isSaveDatePrinting = checkSaveDatePrinting.isChecked();
            isAccumulationMaterial = checkAccumulationMaterial.isChecked();
            isAccumulationMaterialInPrinter = checkAccumulationMaterialInPrinter.isChecked();
            isPrintRemoteSystem = checkPrintRemoteSystem.isChecked();
            isPrintOrdersDepartments = checkPrintOrdersDepartments.isChecked();
            isAllowModifyAfterSave = checkAllowModifyAfterSave.isChecked();
            isAllowModifyAfterPrinting = checkAllowModifyAfterPrinting.isChecked();
            isChangeTables = checkChangeTables.isChecked();
            isUseBarcodeCard = checkUseBarcodeCard.isChecked();
            isFieldCustomerPos = checkFieldCustomerPos.isChecked();
            isShowMergeTable = checkShowMergeTable.isChecked();
            isShowGiftPos = checkShowGiftPos.isChecked();
            isShowCalculatorAfterMaterial = checkShowCalculatorAfterMaterial.isChecked();
            isShowButtonSavePos = checkShowButtonSavePos.isChecked();
            isAllowModifyAfterClosed = checkAllowModifyAfterClosed.isChecked();
            // Each radio button is stored in its own flag. The pair is saved as whatever checked
            // state the two buttons show at this moment.
            isOffersMaterials = radioOffersMaterials.isChecked();
            isOffersDiscount = checkOffersDiscount.isChecked();
            isOffersBonusPos = checkOffersBonusPos.isChecked();
            isCloseAfterDrawer = checkCloseAfterDrawer.isChecked();
            isShowOpenDrawer = checkShowOpenDrawer.isChecked();
            isShowButtonPaid = checkShowButtonPaid.isChecked();
            isAllowNegativeStocks = checkAllowNegativeStocks.isChecked();
            isBanningSaleZeroPrice = checkBanningSaleZeroPrice.isChecked();
            isOffersTotalMaterials = radioOffersTotalMaterials.isChecked();
            isOffersMoreMats = checkOffersMoreMats.isChecked();
            isOffersShowUnity = checkOffersShowUnity.isChecked();
            isShowAddressCust = checkShowAddressCust.isChecked();
            AppOptions.isShowLastPrice = checkShowLastPrice.isChecked();
            AppOptions.isShowImagePOS = checkShowImages.isChecked();
            isRestartNumberDay = checkRestartNumberDay.isChecked();
            isQuickPriceTotal = checkQuickPriceTotal.isChecked();
            isNotShowGroups = checkNotShowGroups.isChecked();
            isUsePosRequestsOnly = checkUsePosRequestsOnly.isChecked();
            isShowCalculatorAfterPrinting = checkShowCalculatorAfterPrinting.isChecked();
            isShowCalculatorBank = checkShowCalculatorBank.isChecked();
            isShowPaymentPrint = checkShowPaymentPrint.isChecked();
            isShowTypeBillPrint = checkShowTypeBillPrint.isChecked();

            isChangePriceTotalPos = checkChangePriceTotalPos.isChecked();
            isEditTotalReadOnly = checkEditTotalReadOnly.isChecked();
            AppOptions.isUseScale = checkUseScale.isChecked();
            AppOptions.isPrintAuto = checkPrintAuto.isChecked();
            // The auto-units checkbox is stored in isUseUnityOneSales, and loadSettings reads it
            // from that same field.
            isUseUnityOneSales = checkShowAutoUnits.isChecked();

            isShowGroupsOneScreen = checkShowGroupsOneScreen.isChecked();
            isPrintLatinOrderDef = checkPrintLatinOrderDef.isChecked();
            isPrintLatinDefault = checkPrintLatinDefault.isChecked();
            tableCount = editTableCount.getInt();
            priceCount = editPriceCount.getInt();
            groupHeight = editGroupHeight.getInt();
            detailsWidth = editDetailsWidth.getInt();
            // Examples of the check below: an entry of 0 or -5 is stored as 30, and an entry of 1
            // is kept as 1.
            updateTime = editUpdateTime.getInt();
            // Fall back to the default interval when the entered value is not positive
            if (updateTime < 1) {
                updateTime = 30;
            }
            // numberAddQty is the only value here read as a double, so fractional quantities such
            // as 0.5 are kept.
            numberAddQty = editNumberAddQty.getDouble();
            maxDaily = editMaxDaily.getInt();

            isShowHost = checkShowHost.isChecked();
            isActiveCallLog = checkActiveCallLog.isChecked();
            isSaveCallLog = checkSaveCallLog.isChecked();
            isShowCallLogFlag = checkShowCallLogFlag.isChecked();

            // The GUIDs are stored exactly as the pickers return them; there is no check here for
            // an empty selection.
            posPatternsDef = posPatternsEdit.getGUID();
            assemblePosDef = assemblePosEdit.getGUID();
            disassemblyPosDef = disassemblyPosEdit.getGUID();
            openTableMaterials1 = openTableMaterialsEdit1.getGUID();
            openTableMaterials2 = openTableMaterialsEdit2.getGUID();

            // The time is read even when timeEdit was disabled in onCreate, so for other app types
            // the value loadSettings put there is written back.
            AppOptions.mergeTime = timeEdit.getTime();
            // An empty time is saved as "00:00", so an empty entry is never stored as the merge
            // time.
            if (AppOptions.mergeTime.equals("")) {
                AppOptions.mergeTime = "00:00";
            }
            showroomsDef = showroomsEdit.getGUID();
            groupsPosDef = groupsEdit.getGUID();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    /**
     * Puts the stored values into the controls. onCreate calls it once, after
     * hideUnavailableControls. It sets hidden and disabled controls as well, so a later
     * onSettingsLoaded writes those values back unchanged.
     */
    public final void loadSettings() {
        checkShowBarcodePos.setChecked(AppOptions.isShowBarcodePos);
        checkShowBalancesQuick.setChecked(isShowBalancesQuick);
        checkShowPrice.setChecked(isShowPrice);
        checkShowPriceTotal.setChecked(AppOptions.isShowPriceTotal);
        checkPrintBill.setChecked(isPrintBill);
        checkSaveDatePrinting.setChecked(isSaveDatePrinting);
        checkAccumulationMaterial.setChecked(isAccumulationMaterial);
        checkAccumulationMaterialInPrinter.setChecked(isAccumulationMaterialInPrinter);
        checkPrintRemoteSystem.setChecked(isPrintRemoteSystem);
        checkPrintOrdersDepartments.setChecked(isPrintOrdersDepartments);
        checkAllowModifyAfterPrinting.setChecked(isAllowModifyAfterPrinting);
        checkAllowModifyAfterSave.setChecked(isAllowModifyAfterSave);
        checkChangeTables.setChecked(isChangeTables);
        checkShowHost.setChecked(isShowHost);
        checkActiveCallLog.setChecked(isActiveCallLog);
        checkSaveCallLog.setChecked(isSaveCallLog);
        checkShowCallLogFlag.setChecked(isShowCallLogFlag);
        checkUseBarcodeCard.setChecked(isUseBarcodeCard);
        checkFieldCustomerPos.setChecked(isFieldCustomerPos);
        checkShowMergeTable.setChecked(isShowMergeTable);
        checkShowGiftPos.setChecked(isShowGiftPos);
        checkShowCalculatorAfterMaterial.setChecked(isShowCalculatorAfterMaterial);
        checkShowButtonSavePos.setChecked(isShowButtonSavePos);
        checkAllowModifyAfterClosed.setChecked(isAllowModifyAfterClosed);
        // Both radio buttons are set from their own flags, here and at the total-materials line
        // below, matching how onSettingsLoaded stores them as two values.
        radioOffersMaterials.setChecked(isOffersMaterials);
        checkOffersDiscount.setChecked(isOffersDiscount);
        checkOffersBonusPos.setChecked(isOffersBonusPos);
        checkCloseAfterDrawer.setChecked(isCloseAfterDrawer);
        checkShowOpenDrawer.setChecked(isShowOpenDrawer);
        checkShowButtonPaid.setChecked(isShowButtonPaid);
        checkAllowNegativeStocks.setChecked(isAllowNegativeStocks);
        checkBanningSaleZeroPrice.setChecked(isBanningSaleZeroPrice);
        radioOffersTotalMaterials.setChecked(isOffersTotalMaterials);
        checkOffersMoreMats.setChecked(isOffersMoreMats);
        checkOffersShowUnity.setChecked(isOffersShowUnity);
        checkShowAddressCust.setChecked(isShowAddressCust);
        checkShowLastPrice.setChecked(AppOptions.isShowLastPrice);
        checkShowImages.setChecked(AppOptions.isShowImagePOS);
        checkRestartNumberDay.setChecked(isRestartNumberDay);
        checkQuickPriceTotal.setChecked(isQuickPriceTotal);
        checkNotShowGroups.setChecked(isNotShowGroups);
        checkUsePosRequestsOnly.setChecked(isUsePosRequestsOnly);
        checkShowCalculatorAfterPrinting.setChecked(isShowCalculatorAfterPrinting);
        checkShowCalculatorBank.setChecked(isShowCalculatorBank);
        checkShowPaymentPrint.setChecked(isShowPaymentPrint);
        checkShowTypeBillPrint.setChecked(isShowTypeBillPrint);
        checkEditTotalReadOnly.setChecked(isEditTotalReadOnly);
        checkChangePriceTotalPos.setChecked(isChangePriceTotalPos);
        checkUseScale.setChecked(AppOptions.isUseScale);
        checkPrintAuto.setChecked(AppOptions.isPrintAuto);
        checkShowGroupsOneScreen.setChecked(isShowGroupsOneScreen);
        checkPrintLatinOrderDef.setChecked(isPrintLatinOrderDef);
        checkPrintLatinDefault.setChecked(isPrintLatinDefault);

        // Numbers are shown as stored, with no correction. updateTime is at least 1 only after
        // onSettingsLoaded has run.
        editGroupCount.setInt(groupCount);
        editMaterialCount.setInt(materialCount);
        editTableCount.setInt(tableCount);
        editPriceCount.setInt(priceCount);
        editGroupHeight.setInt(groupHeight);
        editDetailsWidth.setInt(detailsWidth);

        checkShowAutoUnits.setChecked(isUseUnityOneSales);

        editUpdateTime.setInt(updateTime);

        // setDouble2 is the write counterpart of the getDouble read in onSettingsLoaded.
        editNumberAddQty.setDouble2(numberAddQty);
        editMaxDaily.setInt(maxDaily);

        // This works because onCreate has already loaded each picker's list before calling this
        // method.
        posPatternsEdit.setGUID(posPatternsDef);
        assemblePosEdit.setGUID(assemblePosDef);
        disassemblyPosEdit.setGUID(disassemblyPosDef);
        openTableMaterialsEdit1.setGUID(openTableMaterials1);
        openTableMaterialsEdit2.setGUID(openTableMaterials2);

        // The stored merge time is shown even when timeEdit was disabled in onCreate.
        timeEdit.setTime(AppOptions.mergeTime);
        // The showrooms and POS groups pickers get their GUIDs last, after the merge time,
        // following the same order as the reads in onSettingsLoaded.
        showroomsEdit.setGUID(showroomsDef);
        groupsEdit.setGUID(groupsPosDef);
    }
}
