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

/**
 * POS settings screen. loadSettings copies the stored values into the controls, and
 * onSettingsLoaded copies the controls back into the stored values. A new option needs a lookup in
 * onCreate and a line in both methods.
 */
public class SettingPOS extends SettingsActivity {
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

    public RadioButton radioOffersMaterials;
    public RadioButton radioOffersTotalMaterials;

    public ArbDBEditText editGroupCount;
    public ArbDBEditText editMaterialCount;
    public ArbDBEditText editTableCount;
    public ArbDBEditText editPriceCount;
    public ArbDBEditText editGroupHeight;
    public ArbDBEditText editDetailsWidth;
    public ArbDBEditText editUpdateTime;
    public ArbDBEditText editNumberAddQty;
    public ArbDBEditText editMaxDaily;

    public PosPatternsEdit posPatternsEdit;
    public AssemblePatternsEdit assemblePosEdit;
    public AssemblePatternsEdit disassemblyPosEdit;
    public MaterialsEdit openTableMaterialsEdit1;
    public MaterialsEdit openTableMaterialsEdit2;
    public TimeEdit timeEdit;
    public ShowroomsEdit showroomsEdit;
    public GroupsEdit groupsEdit;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup finds nothing.
        setContentView(2131558865);

        // Any failed lookup or picker load is logged under "Acc330" and the screen is closed. The
        // user never gets a half-bound settings screen.
        try {
            ImageView imageSubmit = findViewById(2131363113);
            imageSubmit.setOnClickListener(new ActivityClickListener(this, 2));

            TextView txtTitle = findViewById(2131364983);
            txtTitle.setText(2131888190);
            txtTitle.setOnClickListener(new MenuClickListener(6));
            txtTitle.setOnLongClickListener(new LongClickConfirmListener(this, 1));
            setLayoutColorAndLang();

            checkShowHost = findViewById(2131362416);
            checkActiveCallLog = findViewById(2131362115);
            checkSaveCallLog = findViewById(2131362361);
            checkShowCallLogFlag = findViewById(2131362390);
            checkShowBarcodePos = findViewById(2131362384);
            checkShowBalancesQuick = findViewById(2131362382);
            checkShowPrice = findViewById(2131362445);
            checkShowPriceTotal = findViewById(2131362448);
            checkPrintBill = findViewById(2131362336);
            checkSaveDatePrinting = findViewById(2131362362);
            checkAccumulationMaterial = findViewById(2131362112);
            checkAccumulationMaterialInPrinter = findViewById(2131362113);
            checkPrintRemoteSystem = findViewById(2131362348);
            checkPrintOrdersDepartments = findViewById(2131362344);
            checkAllowModifyAfterPrinting = findViewById(2131362128);
            checkAllowModifyAfterSave = findViewById(2131362129);
            checkChangeTables = findViewById(2131362171);
            checkUseBarcodeCard = findViewById(2131362486);
            checkFieldCustomerPos = findViewById(2131362222);
            checkShowMergeTable = findViewById(2131362428);
            checkShowGiftPos = findViewById(2131362411);
            checkShowCalculatorAfterMaterial = findViewById(2131362387);
            checkShowButtonSavePos = findViewById(2131362386);
            checkAllowModifyAfterClosed = findViewById(2131362127);
            checkCloseAfterDrawer = findViewById(2131362174);
            checkShowOpenDrawer = findViewById(2131362432);
            checkShowButtonPaid = findViewById(2131362385);
            checkAllowNegativeStocks = findViewById(2131362131);
            checkBanningSaleZeroPrice = findViewById(2131362156);
            checkOffersDiscount = findViewById(2131362309);
            checkOffersBonusPos = findViewById(2131362308);
            radioOffersMaterials = findViewById(2131362311);
            radioOffersTotalMaterials = findViewById(2131362312);
            checkOffersMoreMats = findViewById(2131362313);
            checkOffersShowUnity = findViewById(2131362315);
            checkShowAddressCust = findViewById(2131362378);
            checkShowLastPrice = findViewById(2131362419);
            checkShowImages = findViewById(2131362418);
            checkRestartNumberDay = findViewById(2131362360);
            checkQuickPriceTotal = findViewById(2131362353);
            checkNotShowGroups = findViewById(2131362306);
            checkUsePosRequestsOnly = findViewById(2131362496);
            checkShowCalculatorAfterPrinting = findViewById(2131362388);
            checkShowCalculatorBank = findViewById(2131362389);
            checkShowPaymentPrint = findViewById(2131362441);
            checkShowTypeBillPrint = findViewById(2131362459);
            checkShowGroupsOneScreen = findViewById(2131362414);
            checkPrintLatinOrderDef = findViewById(2131362342);
            checkPrintLatinDefault = findViewById(2131362346);
            checkChangePriceTotalPos = findViewById(2131362170);
            checkEditTotalReadOnly = findViewById(2131362208);
            checkUseScale = findViewById(2131362503);
            checkPrintAuto = findViewById(2131362335);
            editGroupCount = findViewById(2131362782);
            editMaterialCount = findViewById(2131362814);
            editTableCount = findViewById(2131362938);
            editPriceCount = findViewById(2131362883);
            editGroupHeight = findViewById(2131362783);
            editDetailsWidth = findViewById(2131362727);
            editUpdateTime = findViewById(2131362970);
            editNumberAddQty = findViewById(2131362592);
            editMaxDaily = findViewById(2131362820);

            posPatternsEdit = findViewById(2131362864);
            posPatternsEdit.loadPosPatterns(this);

            assemblePosEdit = findViewById(2131362599);
            // The assemble and disassembly pickers share one type and differ only by the flag
            // passed to loadPatterns.
            assemblePosEdit.loadPatterns(this, false);
            disassemblyPosEdit = findViewById(2131362730);
            disassemblyPosEdit.loadPatterns(this, true);

            openTableMaterialsEdit1 = findViewById(2131362841);
            // Both open-table material pickers load the same list. Each one is bound to its own
            // stored value, openTableMaterials1 or openTableMaterials2.
            openTableMaterialsEdit1.loadMaterials(this, false);
            openTableMaterialsEdit2 = findViewById(2131362842);
            openTableMaterialsEdit2.loadMaterials(this, false);

            timeEdit = findViewById(2131362824);
            timeEdit.bindSource(this);
            // The backup time can only be edited when appType is 1, 4 or 6. For other types it
            // stays visible but disabled. It is still shown by loadSettings and saved by
            // onSettingsLoaded, so the stored time goes back unchanged.
            if (AppStorage.appType != 1 &&
                    AppStorage.appType != 4 &&
                    AppStorage.appType != 6) {
                timeEdit.setEnabled(false);
            }

            showroomsEdit = findViewById(2131362920);
            showroomsEdit.setupShowrooms(this);

            groupsEdit = findViewById(2131362787);
            groupsEdit.loadGroups(this, false);

            // This must be assigned before loadSettings, which sets its checked state.
            checkShowAutoUnits = findViewById(2131362380);

            hideUnavailableControls();

            // Runs last, once every control field is assigned and every picker has its list
            // loaded. loadSettings uses all of them, so a null field throws, and the catch below
            // then closes the screen.
            loadSettings();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    // Hides or disables options that do not apply to the current app type and connection mode
    public final void hideUnavailableControls() {
        // For app types other than 1, 4, 5 and 6, this hides two views and the day-numbering and
        // quick-total options. Order-department printing stays visible for these types only in
        // mode 5.
        if (AppStorage.appType != 1 &&
                AppStorage.appType != 5 &&
                AppStorage.appType != 4 &&
                AppStorage.appType != 6) {
            findViewById(2131363550).setVisibility(View.GONE);
            findViewById(2131363557).setVisibility(View.GONE);
            checkRestartNumberDay.setVisibility(View.GONE);
            checkQuickPriceTotal.setVisibility(View.GONE);
            if (!AppStorage.isMode5()) {
                checkPrintOrdersDepartments.setVisibility(View.GONE);
            }
        }

        if (AppStorage.appType != 1 &&
                AppStorage.appType != 4) {
            findViewById(2131362496).setVisibility(View.GONE);
        }

        // This forces checkShowBalancesQuick to VISIBLE for app types other than 1 and 5. It must
        // stay before the mode check below, which hides the same box again in the listed modes.
        if (AppStorage.appType != 1 &&
                AppStorage.appType != 5) {
            findViewById(2131363292).setVisibility(View.GONE);
            checkShowBalancesQuick.setVisibility(View.VISIBLE);
        }

        // App type 2 hides the table, host, drawer, remote-printing and Latin order options, plus
        // several views looked up by id.
        if (AppStorage.appType == 2) {
            checkChangeTables.setVisibility(View.GONE);
            checkShowMergeTable.setVisibility(View.GONE);
            checkShowHost.setVisibility(View.GONE);
            checkShowOpenDrawer.setVisibility(View.GONE);
            checkShowCalculatorAfterMaterial.setVisibility(View.GONE);
            checkPrintRemoteSystem.setVisibility(View.GONE);
            checkCloseAfterDrawer.setVisibility(View.GONE);
            checkPrintLatinOrderDef.setVisibility(View.GONE);

            findViewById(2131363777).setVisibility(View.GONE);
            findViewById(2131363756).setVisibility(View.GONE);
            findViewById(2131363837).setVisibility(View.GONE);
            findViewById(2131363588).setVisibility(View.GONE);
            findViewById(2131363345).setVisibility(View.GONE);
        }

        // App type 6 hides its own set of views. Some of them are the same views hidden for app
        // type 2.
        if (AppStorage.appType == 6) {
            findViewById(2131363594).setVisibility(View.GONE);
            findViewById(2131363588).setVisibility(View.GONE);
            findViewById(2131363837).setVisibility(View.GONE);
            findViewById(2131363637).setVisibility(View.GONE);
            findViewById(2131363756).setVisibility(View.GONE);
            findViewById(2131363499).setVisibility(View.GONE);
            findViewById(2131363275).setVisibility(View.GONE);
            findViewById(2131363649).setVisibility(View.GONE);
            findViewById(2131363777).setVisibility(View.GONE);
        }

        // This mode check runs after the appType blocks, so it wins over them. In these modes
        // checkShowBalancesQuick is hidden even when the block above made it visible.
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
            findViewById(2131363345).setVisibility(View.GONE);
        }

        // Without discountAllowed, these controls are disabled, not hidden. They still show and
        // save their stored values.
        if (!AppStorage.discountAllowed) {
            checkAccumulationMaterialInPrinter.setEnabled(false);
            openTableMaterialsEdit1.setEnabled(false);
            openTableMaterialsEdit2.setEnabled(false);
            assemblePosEdit.setEnabled(false);
        }
    }

    @Override
    public final void onSettingsLoaded() {
        try {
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
            // Each radio button writes to its own field. Nothing in this class keeps
            // isOffersMaterials and isOffersTotalMaterials exclusive of each other.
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
            AppOptions.flagS3Opt = checkShowImages.isChecked();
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
            isUseUnityOneSales = checkShowAutoUnits.isChecked();

            isShowGroupsOneScreen = checkShowGroupsOneScreen.isChecked();
            isPrintLatinOrderDef = checkPrintLatinOrderDef.isChecked();
            isPrintLatinDefault = checkPrintLatinDefault.isChecked();
            tableCount = editTableCount.getInt();
            priceCount = editPriceCount.getInt();
            groupHeight = editGroupHeight.getInt();
            detailsWidth = editDetailsWidth.getInt();
            updateTime = editUpdateTime.getInt();
            // Fall back to the default interval when the entered value is not positive
            if (updateTime < 1) {
                // For example, an entry of 0 or -5 is saved as 30, and the screen shows 30 the
                // next time it opens.
                updateTime = 30;
            }
            numberAddQty = editNumberAddQty.getDouble();
            // Unlike updateTime, this value is stored as entered, with no lower bound applied.
            maxDaily = editMaxDaily.getInt();

            isShowHost = checkShowHost.isChecked();
            isActiveCallLog = checkActiveCallLog.isChecked();
            isSaveCallLog = checkSaveCallLog.isChecked();
            isShowCallLogFlag = checkShowCallLogFlag.isChecked();

            posPatternsDef = posPatternsEdit.getGUID();
            assemblePosDef = assemblePosEdit.getGUID();
            disassemblyPosDef = disassemblyPosEdit.getGUID();
            openTableMaterials1 = openTableMaterialsEdit1.getGUID();
            openTableMaterials2 = openTableMaterialsEdit2.getGUID();

            AppOptions.dailyBackupTime = timeEdit.getTime();
            // An empty time is saved as "00:00", so an empty entry is never stored as the backup
            // time.
            if (AppOptions.dailyBackupTime.equals("")) {
                AppOptions.dailyBackupTime = "00:00";
            }
            showroomsDef = showroomsEdit.getGUID();
            groupsPosDef = groupsEdit.getGUID();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    /**
     * Pushes the stored values into the controls. Pickers get their GUID only here, after their
     * lists were loaded in onCreate.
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
        checkShowImages.setChecked(AppOptions.flagS3Opt);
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

        editGroupCount.setInt(groupCount);
        editMaterialCount.setInt(materialCount);
        editTableCount.setInt(tableCount);
        editPriceCount.setInt(priceCount);
        editGroupHeight.setInt(groupHeight);
        editDetailsWidth.setInt(detailsWidth);

        checkShowAutoUnits.setChecked(isUseUnityOneSales);

        // The stored interval is shown as it is. The fallback to 30 applies only when the value is
        // read back in onSettingsLoaded.
        editUpdateTime.setInt(updateTime);

        editNumberAddQty.setDouble2(numberAddQty);
        editMaxDaily.setInt(maxDaily);

        posPatternsEdit.setGUID(posPatternsDef);
        assemblePosEdit.setGUID(assemblePosDef);
        disassemblyPosEdit.setGUID(disassemblyPosDef);
        openTableMaterialsEdit1.setGUID(openTableMaterials1);
        openTableMaterialsEdit2.setGUID(openTableMaterials2);

        // The stored backup time is shown even when timeEdit was disabled in onCreate.
        timeEdit.setTime(AppOptions.dailyBackupTime);
        showroomsEdit.setGUID(showroomsDef);
        groupsEdit.setGUID(groupsPosDef);
    }
}
