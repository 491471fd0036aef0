/*
 * Holds the app's option values as static fields on an abstract settings activity and moves them
 * between memory and the option store. reloadUserSettings first calls reloadSharedSettings. Then,
 * unless getCurrentUserGuid returns the all-zero GUID, it reads the user options into the fields.
 * saveAllSettings writes those keys back: the first part mostly without a GUID argument, the later
 * part mostly under the all-zero GUID that reloadSharedSettings reads. transferViewSettings and
 * transferLayoutSettings copy the values of tagged widgets to or from options keyed by a prefix
 * and the tag, and the overridden finish asks before closing.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.TimeEdit;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import arb.mhm.arbstandard.ArbGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Abstract because each concrete screen must implement onSettingsLoaded. It extends AppOptions, so
 * unqualified calls such as setBoolOption, getCurrentUserGuid and saveSettings, and names such as
 * lastLoginUserGuid, resolve through that superclass chain. A bare name such as isUseLatinName and
 * AppOptions.isUseLatinName therefore refer to the same inherited static field. Nearly every
 * setting here is static, so all instances and all callers share one copy of each value, and a
 * change made by one screen is seen by every other.
 */
public abstract class SettingsActivity extends AppOptions {
    /**
     * Created once per activity instance with this activity as its first argument. Unlike the
     * settings below it is an instance field, so each screen gets its own helper, and it is built
     * before any constructor body runs.
     */
    public final CheckChangeListener settingsHelper = new CheckChangeListener(this, 3);
    /**
     * Static so callers can pass any SettingsActivity. The dialog is built with
     * setCancelable(false), so back or an outside touch does not dismiss it and the user must
     * press one of the two buttons. Yes goes to a LanguageDialogListener that carries the flag f
     * unchanged. No goes to a SettingsDialogClickListener with code 0, the same listener class
     * that finish uses with codes 1 and 2. All texts come from getLang rather than straight from
     * resources.
     */
    public static void showConfirmDialog(SettingsActivity activity, boolean f) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getLang(R.string.ConfirmAction));
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getLang(R.string.Yes), new LanguageDialogListener(activity, f));
        builder.setNegativeButton(activity.getLang(R.string.No), new SettingsDialogClickListener(activity, 0));
        // Building and showing a dialog needs a thread with a Looper, normally the UI thread, so
        // this method is meant to be called from there.
        builder.create().show();
    }

    /**
     * In a SimpleDateFormat pattern only letters are fields, so yyyy becomes the year of the
     * current date and the -01-01 part is copied literally. The result is the first day of the
     * current year in year-month-day form. Locale.US keeps the digits ASCII whatever the device
     * locale is, so the string can be compared or stored as text.
     */
    public static String getYearStartDate() {
        try {
            Date date = new Date();
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-01-01", Locale.US);
            return dateTimeFormat.format(date);
        } catch (Exception e) {
            // Any failure is logged under this code and a fixed literal is returned instead, so
            // callers always receive a non-null string in the same shape.
            ArbGlobal.addError("Acc326", e);
            return "2021-01-01";
        }
    }
    /**
     * These static initializers are the defaults the load methods fall back to. Most reads pass
     * the field's current value as the fallback, so a key that was never stored leaves the field
     * as it is, and after a load the field keeps whatever was last read. Fields without an
     * initializer start false, 0 or 0.0. Because the fields are static, they keep their values
     * across screens until a reload or an explicit assignment changes them.
     */
    public static boolean isSyncEnabled, isCloseAfterDeliver;
    public static boolean isPrintBalanceCust = true, isPrintBalanceAcc = true, isOpenEntryPreviousBalance, isPrintBalanceOffline, isPrintPreview = true;
    public static boolean isShowCallLogFlag, isPrintRemoteSystem, isCodeSearchSearch, isPrintAutoStart = true;
    public static boolean isAllowModifyAfterPrinting, isAllowPaymentHigherBill, isAllowModifyAfterSave;
    public static boolean isShowTypeRole, isShowPosScreen = true;

    public static boolean isSaveOrdersAdministrator = true, isSaveOrdersPassword, isShowSearchWindow;
    public static boolean isMergeTableTaxAndroid, isUseBarcodeCard, isFieldCustomerPos = true;
    public static boolean isShowMergeTable = true, isShowGiftPos = true, isChangeTables = true;
    
    public static boolean isShowCalculatorBank = true;

    public static boolean isAllowModifyAfterClosed = true, isOffersMaterials;
    public static boolean isOffersDiscount, isCloseAfterDrawer, isOffersBonusPos, isOffersDiscountBill;
    public static boolean isShowButtonPaid, isShowCustomerTablesMap, isAllowNegativeStocks;

    public static boolean isBanningSaleZeroPrice = true;
    
    public static boolean isShowButtonSavePos = true;
    
    public static boolean isOffersTotalMaterials, isShowAddressCust;
    
    public static boolean isShowCalculatorAfterPrinting, isShowCalculatorAfterMaterial;
    public static boolean isShowPaymentPrint;
    public static boolean isShowTypeBillPrint, isAllowExtraPriceLevelTax;
    
    public static boolean isPrintLatinOrderDef, isPrintLatinDefault, isShowHost = true;
    public static boolean isIncludePosInventory, isInvisibleInventory, isEmptyMaterialsInventory;
    public static boolean isShowBalancesQuick = true, isShowManualInventory, isScreenServiceMat = true;
    
    public static boolean isShowGroupsOneScreenMenu = true, isShowGroupsOneScreen;
    public static boolean isShowClosePos, isTestPrintersStartup;
    
    public static boolean isPrintBill = true, isSaveDatePrinting = true;
    
    public static boolean isAccumulationMaterialInPrinter, isAccumulationMaterial = true;
    
    public static boolean isShowOpenDrawer, isAutoChangeCurrencyBill = true;

    public static boolean isPrintTime24 = true;
    public static boolean isPermanenceHR, isTaxPrintQr, isAccountSaveBill = true;
    public static boolean isMatWorthlessWarning, isNumberRegesterMerge;

    public static boolean isChangePriceTotalAcc = true;
    public static boolean isChangePriceTotalPos;
    
    public static boolean isShowNameReportSend = true;

    public static boolean isGiftTaxtPrint;
    public static boolean isOffersMoreMats, isOffersShowUnity;
    public static boolean isAutoBackup = true;

    public static boolean isUseBranchNumber, isSaveCallLog;
    public static boolean isShowReturnsPayments, isSourcePosStatement, isShowSimpleCustomers;

    public static boolean isAllowSignAnotherBranch, isShowLatinSearch = true, isShowPostedBillRole;
    public static boolean isResetInfoChangeMaterialBill, isResetInfoChangeMaterialPos = true;
    public static boolean isAllowCustNameRepeat;
    public static boolean isShowAdditionalBill, isShowAdditionalBond;
    public static boolean isNotShowGroups, isUsePosRequestsOnly;
    public static boolean isShowTaxDetails, isCustMapOnlyDistribution, isShowSalesOrderDistribution, isShowStoreTransferDistribution;

    public static boolean isAllowDiscPriceLevelTax = true;
    public static boolean isQuickPriceTotal = true;
    public static boolean isMergeTableTax2;
    public static boolean isSaveLocation, isTableTransferPrint, isRestartNumberDay, isShowTotalNet = true;

    public static boolean isShowPrice = true, isUseUnityOneSales = true;

    public static boolean isActHideTransfer, isActiveCallLog;

    public static boolean isSavePrint, isScreenSaver;
    
    public static boolean isEditTotalReadOnly, isPrintLatinName;
    
    public static boolean isPrintOrdersDepartments, isManufacturedMaterial;
    
    public static boolean isUsePrinterEpsonOld, isUsePrinterSunmiOld;
    
    public static boolean isUsePriceLastCardReport = true, isUsePriceLastCardCost;

    public static boolean isUseDialogSearch, isUseAndroidScreens;

    /**
     * Counts and indexes used by the screens. countPrint and countPrintOrder are raised to 1 after
     * each load when the stored value is 0 or below. alertPurchaseID starts at -1 rather than 0,
     * so a value never stored stays distinct from a stored 0.
     */
    public static int materialCount = 4, maximumRoleSystem2 = 11, typeRoleSystem, tableCount = 5, ticketCount = 2;
    public static int roteCount = 5, priceCount = 4, groupHeight = 10, alertPurchaseID = -1, detailsWidth = 10;
    public static int indexViewRest = 4, indexViewBill = 1, countPrint = 1, countPrintOrder = 1;
    /**
     * As numbers, 65280 is 0x00FF00, 255 is 0x0000FF and 16119285 is 0xF5F5F5. All three have a
     * zero top byte.
     */
    public static int colorGreen = 65280, colorBlue = 255, colorLightGray = 16119285;
    /**
     * maxDaily is raised to at least 25 only inside saveAllSettings. A smaller value read by
     * reloadSharedSettings stays in memory unchanged until the next save.
     */
    public static int numberStartFont, numberFont, maxDaily = 100, indexBackup;
    public static int barcodeCode, barcodeQty, barcodePrice, barcodeProprty, barcodeProprtyColor;
    public static int inventoryPeriod = 3, maxActDay = 35, lastActDay = 350, updateTime = 30;
    public static int defSearchMaterialPOS = 1, startMonthBackup, qtyDef = 1, typeMaterialTaxSa25, phoneLengthDef, typeMoveHR = 1;
    public static int groupCountMenu = 5, groupCount = 5, timerScreenSaver = 10, materialCountMenu = 4, timerSignatures = 60, screenCountOrder = 3;

    /**
     * numberAddQty is read and written with the current user's GUID. limitAmountAlert2,
     * maxActBalance and locationSearchDistribution use the all-zero GUID on both sides, so the
     * first can differ between users and the other three are shared.
     */
    public static double numberAddQty = 1.0, limitAmountAlert2, maxActBalance = 2500.0, locationSearchDistribution = 70.0;

    /**
     * GUID-valued options start as the all-zero GUID string. Several are reloaded with an
     * AppOptions slot field as fallback instead of their own value; for example accountBox falls
     * back to guidSlotLowerH. For those, the initializer only holds until the first
     * reloadUserSettings.
     */
    public static String printerTicket = "00000000-0000-0000-0000-000000000000";
    public static String barcodeExample = "", barcodeBegin = "", countryCodeSMS = "";
    public static String accountBox = "00000000-0000-0000-0000-000000000000";
    public static String accountBank = "00000000-0000-0000-0000-000000000000";
    public static String accountExpenses = "00000000-0000-0000-0000-000000000000";
    public static String accountRevenue = "00000000-0000-0000-0000-000000000000";
    public static String showroomsDef = "00000000-0000-0000-0000-000000000000";
    public static String openTableMaterials1 = "00000000-0000-0000-0000-000000000000";
    public static String allowCloseTable = "00000000-0000-0000-0000-000000000000";
    public static String openTableMaterials2 = "00000000-0000-0000-0000-000000000000";
    public static String groupsPosDef = "00000000-0000-0000-0000-000000000000";
    public static String posPatternsDef = "00000000-0000-0000-0000-000000000000";
    public static String assemblePosDef = "00000000-0000-0000-0000-000000000000";
    public static String disassemblyPosDef = "00000000-0000-0000-0000-000000000000";
    public static String parentCustomerSupplierDef = "00000000-0000-0000-0000-000000000000";
    public static String groupTaxSa25_1 = "00000000-0000-0000-0000-000000000000";
    public static String parentSupplierDef = "00000000-0000-0000-0000-000000000000";
    public static String groupTaxSa25_2 = "00000000-0000-0000-0000-000000000000";
    public static String parentEmployeeDef = "00000000-0000-0000-0000-000000000000";
    public static String partDef = "00000000-0000-0000-0000-000000000000";
    public static String patternsReadyProductIn = "00000000-0000-0000-0000-000000000000";
    public static String patternsRawProductsOut = "00000000-0000-0000-0000-000000000000";
    public static String materialFeeReportsGUID = "00000000-0000-0000-0000-000000000000";
    public static String patternsStoreIn = "00000000-0000-0000-0000-000000000000";
    public static String patternsStoreOut = "00000000-0000-0000-0000-000000000000";
    public static String printerBarcodeGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Plain text options read with getStr and written with setStr under their own names. They
     * start empty and are loaded only by reloadUserSettings.
     */
    public static String clinicEmail = "", clinicMobile = "", clinicPhone = "", specialization = "", clinicAddress = "", doctorName = "";
    public static boolean allowNegativeNet = true, allowPriceChange = true, directPrint = false, hideOnMaxBalance = false;
    public static boolean isAskUnit = false, isCheckItems = false, isKeepUserOnPaid = false, isLockPriceEdit = false;
    public static boolean isLockTable = false, isShowDeliveryDetails = false, isShowGroups = false, isShowPayFirst = false;
    public static boolean isShowWidthButton = false, isSimpleScreen = false, isSplitPay = false, lockClosedBills = false;
    public static boolean showLockStore = true, showSearchHeader = true, showTypeOptions = true, silentPrint = false;
    public static boolean tabsEnabled = true;
    /**
     * Of these ints, styleIndex is loaded in reloadUserSettings by passing getCurrentUserGuid
     * explicitly. countAdditionalCode and countCodeMaterials are loaded and saved under the
     * all-zero GUID.
     */
    public static int defCustomerType = 0, minChargeType = 0, printerModel = 0, scaleCodeStart = 0;
    public static int scaleQtyStart = 0, styleIndex = 0, countAdditionalCode = 0, countCodeMaterials = 0;
    /**
     * indexLangPrint starts at -1, unlike its neighbours. It and indexLangPrinter are loaded and
     * saved with the all-zero GUID, so every user sees the same print language choice.
     */
    public static int indexPrintQrType = 0, indexLangPrint = -1, indexLangPrinter = 0;
    public static double maxBillTotal = 0;
    public static String mainAccountGuid = "00000000-0000-0000-0000-000000000000", minChargeGroup = "", minChargeMaterial = "";

    /**
     * Does nothing unless AppStorage.appType is 7 and AppContext.isSessionActive is false.
     * Otherwise it stores the value in ratioX and persists it at once under the key
     * lastFastBalance with the all-zero GUID. That is the key reloadSharedSettings reads back into
     * ratioX and saveAllSettings writes from ratioX. Example: with appType 7 and no active
     * session, passing 150.0 makes ratioX 150.0 and the stored option 150.0. With appType 5,
     * neither changes.
     */
    public static void saveLastFastBalance(double lastFastBalance) {
        if (AppStorage.appType != 7 || AppContext.isSessionActive) return;
        AppOptions.ratioX = lastFastBalance;
        AppOptions.setDoubleOption("lastFastBalance", "00000000-0000-0000-0000-000000000000", lastFastBalance);
    }

    /**
     * Starts a new BatchRunnerThread carrying all five arguments and returns without waiting. The
     * try covers only creating and starting the thread, so an exception thrown later inside that
     * thread's run is neither caught nor logged here.
     */
    public static void runSettingsSaveThread(ScreenBaseActivity activity, int type, String message, boolean isSave, boolean showMessage) {
        try {
            new BatchRunnerThread(activity, type, message, isSave, showMessage).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc323", e);
        }
    }


    /**
     * Loads options in a fixed order: the shared block first, then the per-user block, unless the
     * current user GUID is the all-zero one. Every read passes a fallback, so a missing key leaves
     * the field as it was, except where the fallback is a different field. Many keys differ from
     * their field names. Each key must match the one saveAllSettings writes, or a saved value is
     * never found again on reload.
     */
    public static void reloadUserSettings() {
        ArbGlobal.addMes("reloadSettingUser: " + getCurrentUserGuid());
        // The shared options are loaded before the early return below, so they are refreshed even
        // when getCurrentUserGuid returns the all-zero GUID.
        reloadSharedSettings();
        // With the all-zero GUID the method stops here. None of the reads below run, and those
        // fields keep whatever values they held before the call.
        if (getCurrentUserGuid().equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }
        // Runs only when the user differs from the one recorded at the last call. A second call
        // for the same user skips this block and goes straight to the reads.
        if (!lastLoginUserGuid.equals(getCurrentUserGuid())) {
            // lastLoginUserGuid is updated before saveSettings and reloadMemorySettings run, so
            // any of them that reads it gets the new user's GUID.
            lastLoginUserGuid = getCurrentUserGuid();
            AppOptions.saveSettings();
            reloadMemorySettings();
        }

        // getIntOption and getIntOptionForUser take the fallback first and the key second, while
        // ReportHelpers.readBoolOrDefault takes the key first. Mixing these orders up still
        // compiles whenever the types happen to line up, so check each call against its
        // neighbours.
        styleIndex = getIntOptionForUser(styleIndex, "styleIndex", getCurrentUserGuid());

        // The fallback is indexLangDB, not numberV0. When "indexLangUser" is not stored, numberV0
        // takes indexLangDB's value rather than keeping its own.
        AppOptions.numberV0 = AppOptions.getIntOption(indexLangDB, "indexLangUser");

        // Each bool here passes its own current value as fallback, so a missing key changes
        // nothing. The bare name and the AppOptions-qualified name are the same inherited static
        // field.
        isUseLatinName = ReportHelpers.readBoolOrDefault("isUseLatinName", AppOptions.isUseLatinName);

        // This read must come after numberV0 is set. When isUseRightLang is not stored, it becomes
        // true only if numberV0 is 1. Example: with no stored key and numberV0 equal to 1 the flag
        // becomes true; with numberV0 equal to 0 it becomes false, whatever it held before.
        isUseRightLang = ReportHelpers.readBoolOrDefault("isUseRightLang", numberV0 == 1);
        isAlignRightAuto = ReportHelpers.readBoolOrDefault("isAlignRightAuto", AppOptions.isAlignRightAuto);
        isReportCenter = ReportHelpers.readBoolOrDefault("isReportCenter", AppOptions.isReportCenter);

        isFormatNumSystem = ReportHelpers.readBoolOrDefault("isFormatNumSystem", AppOptions.isFormatNumSystem);
        isThousandsCommas = ReportHelpers.readBoolOrDefault("isThousandsCommas", AppOptions.isThousandsCommas);

        isUseWhatsappBusiness = ReportHelpers.readBoolOrDefault("isUseWhatsappBusiness", AppOptions.isUseWhatsappBusiness);
        isShowCode = ReportHelpers.readBoolOrDefault("isShowCode", AppOptions.isShowCode);
        isNewAfterAdd = ReportHelpers.readBoolOrDefault("isNewAfterAdd", AppOptions.isNewAfterAdd);
        isNewAfterModified = ReportHelpers.readBoolOrDefault("isNewAfterModified", AppOptions.isNewAfterModified);
        isNewAfterPrint = ReportHelpers.readBoolOrDefault("isNewAfterPrint", AppOptions.isNewAfterPrint);


        // The key carries an _Android suffix that the field name lacks. saveAllSettings writes
        // remoteConnectionMode_Android too, so the two sides must change together.
        remoteConnectionMode = AppOptions.getIntOption(AppOptions.remoteConnectionMode, "remoteConnectionMode_Android");

        isUsePriceDistribution = ReportHelpers.readBoolOrDefault("isUsePriceDistribution", AppOptions.isUsePriceDistribution);
        isShowButtonSavePos = ReportHelpers.readBoolOrDefault("isShowButtonSavePos", isShowButtonSavePos);

        isKeepScreen = ReportHelpers.readBoolOrDefault("isKeepScreen", AppOptions.isKeepScreen);
        // The stored key is isSyncStartup2, not the field's name. The save side uses the same key,
        // so a value stored under the plain name is not picked up.
        isSyncStartup = ReportHelpers.readBoolOrDefault("isSyncStartup2", AppOptions.isSyncStartup);
        isSyncFast = ReportHelpers.readBoolOrDefault("isSyncFast", AppOptions.isSyncFast);
        isSaveLocation = ReportHelpers.readBoolOrDefault("isSaveLocation", isSaveLocation);

        isPrintBoldFont = ReportHelpers.readBoolOrDefault("isPrintBoldFont", AppOptions.isPrintBoldFont);
        isUseLatinPrintAll = ReportHelpers.readBoolOrDefault("isUseLatinPrintAll", AppOptions.isUseLatinPrintAll);


        isSortSearchName = ReportHelpers.readBoolOrDefault("isSortSearchName", AppOptions.isSortSearchName);

        isCloseAfterDeliver = ReportHelpers.readBoolOrDefault("isCloseAfterDeliver", isCloseAfterDeliver);

        // The key isShowAutoUnits feeds the field isUseUnityOneSales, and saveAllSettings writes
        // the same pairing. Renaming either side alone loses the stored value.
        isUseUnityOneSales = ReportHelpers.readBoolOrDefault("isShowAutoUnits", isUseUnityOneSales);
        isShowPrice = ReportHelpers.readBoolOrDefault("isShowPrice", isShowPrice);
        isShowQty = ReportHelpers.readBoolOrDefault("isShowQty", AppOptions.isShowQty);

        isShowHost = ReportHelpers.readBoolOrDefault("isShowHost", isShowHost);

        isPrintPreview = ReportHelpers.readBoolOrDefault("isPrintPreview", isPrintPreview);
        isCodeSearchSearch = ReportHelpers.readBoolOrDefault("isCodeSearchSearch", isCodeSearchSearch);

        isPrintBill = ReportHelpers.readBoolOrDefault("isPrintBill", isPrintBill);
        isSaveDatePrinting = ReportHelpers.readBoolOrDefault("isSaveDatePrinting", isSaveDatePrinting);

        isAccumulationMaterial = ReportHelpers.readBoolOrDefault("isAccumulationMaterial", isAccumulationMaterial);

        isTestPrintersStartup = ReportHelpers.readBoolOrDefault("isTestPrintersStartup", isTestPrintersStartup);
        isActiveCallLog = ReportHelpers.readBoolOrDefault("isActiveCallLog", isActiveCallLog);
        isSaveCallLog = ReportHelpers.readBoolOrDefault("isSaveCallLog", isSaveCallLog);
        // The key is isShowCallLog but the field is isShowCallLogFlag. The save side keeps the
        // same pairing.
        isShowCallLogFlag = ReportHelpers.readBoolOrDefault("isShowCallLog", isShowCallLogFlag);

        isAutoHideKeyboard = ReportHelpers.readBoolOrDefault("isAutoHideKeyboard", AppOptions.isAutoHideKeyboard);
        // getOptionForCurrentUser takes the key first and the fallback second.
        // setUpperOptionForUser writes each such GUID-like option back in saveAllSettings.
        storeBalanceAllSearchGUID = AppOptions.getOptionForCurrentUser("storeBalanceAllSearchGUID", AppOptions.storeBalanceAllSearchGUID);

        isPrintBalanceCust = ReportHelpers.readBoolOrDefault("isPrintBalanceCust", isPrintBalanceCust);
        isPrintBalanceAcc = ReportHelpers.readBoolOrDefault("isPrintBalanceAcc", isPrintBalanceAcc);
        isPrintBalanceOffline = ReportHelpers.readBoolOrDefault("isPrintBalanceOffline", isPrintBalanceOffline);
        isPrintA5 = ReportHelpers.readBoolOrDefault("isPrintA5", AppOptions.isPrintA5);

        isPrintRemoteSystem = ReportHelpers.readBoolOrDefault("isPrintRemoteSystem", isPrintRemoteSystem);
        isAllowModifyAfterPrinting = ReportHelpers.readBoolOrDefault("isAllowModifyAfterPrinting", isAllowModifyAfterPrinting);
        isAllowModifyAfterSave = ReportHelpers.readBoolOrDefault("isAllowModifyAfterSave", isAllowModifyAfterSave);

        isShowUnitySearch = ReportHelpers.readBoolOrDefault("isShowUnitySearch", AppOptions.isShowUnitySearch);
        isShowTypeRole = ReportHelpers.readBoolOrDefault("isShowTypeRole", isShowTypeRole);

        isSaveOrdersAdministrator = ReportHelpers.readBoolOrDefault("isSaveOrdersAdministrator", isSaveOrdersAdministrator);
        isSaveOrdersPassword = ReportHelpers.readBoolOrDefault("isSaveOrdersPassword", isSaveOrdersPassword);


        isChangeTables = ReportHelpers.readBoolOrDefault("isChangeTables", isChangeTables);

        isUseBarcodeCard = ReportHelpers.readBoolOrDefault("isUseBarcodeCard", isUseBarcodeCard);

        isFieldCustomerPos = ReportHelpers.readBoolOrDefault("isFieldCustomerPos", isFieldCustomerPos);
        isShowMergeTable = ReportHelpers.readBoolOrDefault("isShowMergeTable", isShowMergeTable);
        isShowGiftPos = ReportHelpers.readBoolOrDefault("isShowGiftPos", isShowGiftPos);
        isShowArrowsMoveRecords = ReportHelpers.readBoolOrDefault("isShowArrowsMoveRecords", AppOptions.isShowArrowsMoveRecords);
        delayMinuteRole = AppOptions.getIntOption(AppOptions.delayMinuteRole, "delayMinuteRole");

        isAllowModifyAfterClosed = ReportHelpers.readBoolOrDefault("isAllowModifyAfterClosed", isAllowModifyAfterClosed);
        isOffersMaterials = ReportHelpers.readBoolOrDefault("isOffersMaterials", isOffersMaterials);
        isOffersDiscount = ReportHelpers.readBoolOrDefault("isOffersDiscount", isOffersDiscount);
        isOffersBonusPos = ReportHelpers.readBoolOrDefault("isOffersBonusPos", isOffersBonusPos);
        isOffersDiscountBill = ReportHelpers.readBoolOrDefault("isOffersDiscountBill", isOffersDiscountBill);
        isCloseAfterDrawer = ReportHelpers.readBoolOrDefault("isCloseAfterDrawer", isCloseAfterDrawer);
        isShowOpenDrawer = ReportHelpers.readBoolOrDefault("isShowOpenDrawer", isShowOpenDrawer);

        isShowButtonPaid = ReportHelpers.readBoolOrDefault("isShowButtonPaid", isShowButtonPaid);
        isShowCustomerTablesMap = ReportHelpers.readBoolOrDefault("isShowCustomerTablesMap", isShowCustomerTablesMap);
        isAllowNegativeStocks = ReportHelpers.readBoolOrDefault("isAllowNegativeStocks", isAllowNegativeStocks);

        isBanningSaleZeroPrice = ReportHelpers.readBoolOrDefault("isBanningSaleZeroPrice", isBanningSaleZeroPrice);

        isBigScreenSearch = ReportHelpers.readBoolOrDefault("isBigScreenSearch", AppOptions.isBigScreenSearch);

        isOffersTotalMaterials = ReportHelpers.readBoolOrDefault("isOffersTotalMaterials", isOffersTotalMaterials);
        isShowAddressCust = ReportHelpers.readBoolOrDefault("isShowAddressCust", isShowAddressCust);
        isShowCalculatorAfterPrinting = ReportHelpers.readBoolOrDefault("isShowCalculatorAfterPrinting", isShowCalculatorAfterPrinting);
        isShowCalculatorBank = ReportHelpers.readBoolOrDefault("isShowCalculatorBank", isShowCalculatorBank);

        isShowCalculatorAfterMaterial = ReportHelpers.readBoolOrDefault("isShowCalculatorAfterMaterial", isShowCalculatorAfterMaterial);

        isShowPaymentPrint = ReportHelpers.readBoolOrDefault("isShowPaymentPrint", isShowPaymentPrint);
        isShowTypeBillPrint = ReportHelpers.readBoolOrDefault("isShowTypeBillPrint", isShowTypeBillPrint);

        isIncludePosInventory = ReportHelpers.readBoolOrDefault("isIncludePosInventory", isIncludePosInventory);
        inventoryPeriod = AppOptions.getIntOption(inventoryPeriod, "inventoryPeriod");
        isInvisibleInventory = ReportHelpers.readBoolOrDefault("isInvisibleInventory", isInvisibleInventory);
        isEmptyMaterialsInventory = ReportHelpers.readBoolOrDefault("isEmptyMaterialsInventory", isEmptyMaterialsInventory);


        isPrintCustBranch = ReportHelpers.readBoolOrDefault("isPrintCustBranch", AppOptions.isPrintCustBranch);
        isPrintLatinDefault = ReportHelpers.readBoolOrDefault("isPrintLatinDefault", isPrintLatinDefault);
        isPrintBillServer = ReportHelpers.readBoolOrDefault("isPrintBillServer", AppOptions.isPrintBillServer);
        isSignBillServer = ReportHelpers.readBoolOrDefault("isSignBillServer", AppOptions.isSignBillServer);
        isPrintOrdersServer = ReportHelpers.readBoolOrDefault("isPrintOrdersServer", AppOptions.isPrintOrdersServer);
        isScreenServiceMat = ReportHelpers.readBoolOrDefault("isScreenServiceMat", isScreenServiceMat);

        isShowClosePos = ReportHelpers.readBoolOrDefault("isShowClosePos", isShowClosePos);
        isShowPosScreen = ReportHelpers.readBoolOrDefault("isShowPosScreen", isShowPosScreen);
        isShowBalancesQuick = ReportHelpers.readBoolOrDefault("isShowBalancesQuick", isShowBalancesQuick);
        isShowManualInventory = ReportHelpers.readBoolOrDefault("isShowManualInventory", isShowManualInventory);

        isPrintLatinOrderDef = ReportHelpers.readBoolOrDefault("isPrintLatinOrderDef", isPrintLatinOrderDef);
        indexCustScreen = AppOptions.getIntOption(AppOptions.indexCustScreen, "indexCustScreen");
        indexPriceScreen = AppOptions.getIntOption(AppOptions.indexPriceScreen, "indexPriceScreen");
        indexCostScreen = AppOptions.getIntOption(AppOptions.indexCostScreen, "indexCostScreen");

        // Clamped right after reading, so a stored 0 or negative becomes 1 and the value used
        // afterwards is at least 1. Example: a stored -2 gives countPrint 1, while a stored 3 is
        // kept.
        countPrint = AppOptions.getIntOption(countPrint, "countPrint");
        if (countPrint <= 0) countPrint = 1;
        // countPrintOrder is read here, but its clamp to at least 1 comes further down, after the
        // print settings. Nothing between the read and the clamp uses it.
        countPrintOrder = AppOptions.getIntOption(countPrintOrder, "countPrintOrder");

        // getDoubleOption takes key, GUID and fallback, in a different order from the int and bool
        // readers. These print values pass the current user's GUID, and saveAllSettings writes
        // them with the same GUID, so each user keeps their own.
        printResolutionA4 = AppOptions.getDoubleOption("printResolutionA4", AppOptions.getCurrentUserGuid(), AppOptions.printResolutionA4);

        printResolutionSticker = AppOptions.getDoubleOption("printResolutionSticker", AppOptions.getCurrentUserGuid(), AppOptions.printResolutionSticker);

        printMaximumPages = AppOptions.getIntOption(AppOptions.printMaximumPages, "printMaximumPages");
        // The key resolutionFontPrint fills the field defaultRate, and the save side uses the same
        // key and field.
        defaultRate = AppOptions.getDoubleOption("resolutionFontPrint", AppOptions.getCurrentUserGuid(), AppOptions.defaultRate);
        printZoom = AppOptions.getDoubleOption("printZoom", AppOptions.getCurrentUserGuid(), AppOptions.printZoom);
        printCopiesCount = AppOptions.getIntOption(AppOptions.printCopiesCount, "printCopiesCount");


        // Same rule as countPrint: a stored 0 or below becomes 1. Example: a stored 0 gives 1, and
        // a stored 2 is kept.
        if (countPrintOrder <= 0) countPrintOrder = 1;

        isMatMinimumWarning = ReportHelpers.readBoolOrDefault("isMatMinimumWarning", AppOptions.isMatMinimumWarning);
        isMatMaximumWarning = ReportHelpers.readBoolOrDefault("isMatMaximumWarning", AppOptions.isMatMaximumWarning);
        isMatOrderWarning = ReportHelpers.readBoolOrDefault("isMatOrderWarning", AppOptions.isMatOrderWarning);

        groupCountMenu = AppOptions.getIntOption(groupCountMenu, "groupCountMenu");
        materialCountMenu = AppOptions.getIntOption(materialCountMenu, "materialCountMenu");
        screenCountOrder = AppOptions.getIntOption(screenCountOrder, "screenCountOrder");

        isShowGroupsOneScreenMenu = ReportHelpers.readBoolOrDefault("isShowGroupsOneScreenMenu", isShowGroupsOneScreenMenu);

        groupCount = AppOptions.getIntOption(groupCount, "groupCount");
        materialCount = AppOptions.getIntOption(materialCount, "materialCount");
        isShowGroupsOneScreen = ReportHelpers.readBoolOrDefault("isShowGroupsOneScreen", isShowGroupsOneScreen);

        maximumRoleSystem2 = AppOptions.getIntOption(maximumRoleSystem2, "maximumRoleSystem2");
        typeRoleSystem = AppOptions.getIntOption(typeRoleSystem, "typeRoleSystem");
        tableCount = AppOptions.getIntOption(tableCount, "tableCount");
        roteCount = AppOptions.getIntOption(roteCount, "roteCount");
        ticketCount = AppOptions.getIntOption(ticketCount, "ticketCount");
        priceCount = AppOptions.getIntOption(priceCount, "priceCount");

        groupHeight = AppOptions.getIntOption(groupHeight, "groupHeight");
        detailsWidth = AppOptions.getIntOption(detailsWidth, "detailsWidth");

        portSQL = AppOptions.getIntOption(AppOptions.portSQL, "portSQL");
        portHosts = AppOptions.getIntOption(AppOptions.portHosts, "portHosts");

        updateTime = AppOptions.getIntOption(updateTime, "updateTime");

        // getStr takes the key first and the fallback second, the reverse of getIntOption. A
        // string never stored therefore keeps the field's current text.
        clinicEmail = AppOptions.getStr("clinicEmail", clinicEmail);
        clinicMobile = AppOptions.getStr("clinicMobile", clinicMobile);
        clinicPhone = AppOptions.getStr("clinicPhone", clinicPhone);
        specialization = AppOptions.getStr("specialization", specialization);
        clinicAddress = AppOptions.getStr("clinicAddress", clinicAddress);
        doctorName = AppOptions.getStr("doctorName", doctorName);

        AppOptions.indexScreenFont = AppOptions.getIntOption(AppOptions.indexScreenFont, "indexScreenFont");
        AppOptions.numberMaxBox = AppOptions.getIntOption(AppOptions.numberMaxBox, "numberMaxBox");

        barcodeExample = AppOptions.getStr("barcodeExample", barcodeExample);
        barcodeBegin = AppOptions.getStr("barcodeBegin", barcodeBegin);
        barcodeCode = AppOptions.getIntOption(barcodeCode, "barcodeCode");
        barcodeQty = AppOptions.getIntOption(barcodeQty, "barcodeQty");
        barcodePrice = AppOptions.getIntOption(barcodePrice, "barcodePrice");
        barcodeProprty = AppOptions.getIntOption(barcodeProprty, "barcodeProprty");
        barcodeProprtyColor = AppOptions.getIntOption(barcodeProprtyColor, "barcodeProprtyColor");
        alertPurchaseID = AppOptions.getIntOption(alertPurchaseID, "alertPurchaseID");

        isAutoTextSizePrint = ReportHelpers.readBoolOrDefault("isAutoTextSizePrint", AppOptions.isAutoTextSizePrint);
        isThermalLineDraw = ReportHelpers.readBoolOrDefault("isThermalLineDraw", AppOptions.isThermalLineDraw);
        // Read with the current user's GUID, like the print doubles above, and saved the same way.
        numberAddQty = AppOptions.getDoubleOption("numberAddQty", AppOptions.getCurrentUserGuid(), numberAddQty);

        indexViewRest = AppOptions.getIntOption(indexViewRest, "indexViewRest");
        indexViewBill = AppOptions.getIntOption(indexViewBill, "indexViewBill");
        indexBackup = AppOptions.getIntOption(indexBackup, "indexBackup");

        // These two fall back to AppOptions slot fields, not to their own values. When the key is
        // missing, the field is reset to the slot's value rather than kept. accountExpenses and
        // accountRevenue, just below, fall back to themselves instead.
        accountBox = AppOptions.getOptionForCurrentUser("accountBox", AppOptions.guidSlotLowerH);
        accountBank = AppOptions.getOptionForCurrentUser("accountBank", AppOptions.guidSlotLowerI);
        accountExpenses = AppOptions.getOptionForCurrentUser("accountExpenses", accountExpenses);
        accountRevenue = AppOptions.getOptionForCurrentUser("accountRevenue", accountRevenue);
        partDef = AppOptions.getOptionForCurrentUser("partDef", partDef);

        // parentCustomerSupplierDef and parentCustomerDef share guidSlotLowerN as fallback. With
        // neither key stored, both take that same value.
        parentCustomerSupplierDef = AppOptions.getOptionForCurrentUser("parentCustomerSupplierDef", AppOptions.guidSlotLowerN);

        // The key "parentCustomerDef" is loaded into parentCustomerDef. saveAllSettings writes the
        // same field back under the same key, so both sides must change together.
        AppOptions.parentCustomerDef = AppOptions.getOptionForCurrentUser("parentCustomerDef", AppOptions.guidSlotLowerN);
        parentSupplierDef = AppOptions.getOptionForCurrentUser("parentSupplierDef", AppOptions.guidSlotLowerO);
        parentEmployeeDef = AppOptions.getOptionForCurrentUser("parentEmployeeDef", AppOptions.guidSlotLowerP);
        posPatternsDef = AppOptions.getOptionForCurrentUser("posPatternsDef", AppOptions.guidSlotA);
        // printersDef, printerLatinBillsDef and printerReportsDef all fall back to guidSlotLowerA,
        // so with none stored they name the same printer. printerTicket and printerOrdersDef keep
        // their own current values instead.
        printersDef = AppOptions.getOptionForCurrentUser("printersDef", AppOptions.guidSlotLowerA);
        printerTicket = AppOptions.getOptionForCurrentUser("printerTicket", printerTicket);
        printerLatinBillsDef = AppOptions.getOptionForCurrentUser("printerLatinBillsDef", AppOptions.guidSlotLowerA);
        printerReportsDef = AppOptions.getOptionForCurrentUser("printerReportsDef", AppOptions.guidSlotLowerA);
        printerOrdersDef = AppOptions.getOptionForCurrentUser("printerOrdersDef", AppOptions.printerOrdersDef);
        showroomsDef = AppOptions.getOptionForCurrentUser("showroomsDef", showroomsDef);
        allowCloseTable = AppOptions.getOptionForCurrentUser("allowCloseTable", allowCloseTable);
        groupsPosDef = AppOptions.getOptionForCurrentUser("groupsPosDef", groupsPosDef);

        // The store patterns fall back to the slot fields S and R, and the product patterns below
        // to T and U. A missing key therefore resets each to its slot, not to its previous value.
        patternsStoreIn = AppOptions.getOptionForCurrentUser("patternsStoreIn", AppOptions.guidSlotLowerS);
        patternsStoreOut = AppOptions.getOptionForCurrentUser("patternsStoreOut", AppOptions.guidSlotLowerR);

        patternsReadyProductIn = AppOptions.getOptionForCurrentUser("patternsReadyProductIn", AppOptions.guidSlotLowerT);
        patternsRawProductsOut = AppOptions.getOptionForCurrentUser("patternsRawProductsOut", AppOptions.guidSlotLowerU);

        // The key showMaxSearch fills AppOptions.maxRows, and saveAllSettings writes the same
        // pairing.
        AppOptions.maxRows = AppOptions.getIntOption(AppOptions.maxRows, "showMaxSearch");
        qtyDef = AppOptions.getIntOption(qtyDef, "qtyDef");

        isShowImagePOS = ReportHelpers.readBoolOrDefault("isShowImagePOS", AppOptions.isShowImagePOS);
        isShowImageCard = ReportHelpers.readBoolOrDefault("isShowImageCard", AppOptions.isShowImageCard);
        // The key isFileMangerOut9 fills isFileManagerOut. Its spelling and suffix are used as
        // they stand on both the read and the save side.
        isFileManagerOut = ReportHelpers.readBoolOrDefault("isFileMangerOut9", AppOptions.isFileManagerOut);

        isShowAdditionalBill = ReportHelpers.readBoolOrDefault("isShowAdditionalBill", isShowAdditionalBill);
        isShowAdditionalBond = ReportHelpers.readBoolOrDefault("isShowAdditionalBond", isShowAdditionalBond);

        isReduceServerConnection = ReportHelpers.readBoolOrDefault("isReduceServerConnection", AppOptions.isReduceServerConnection);
        isDefReportToday = ReportHelpers.readBoolOrDefault("isDefReportToday", AppOptions.isDefReportToday);

        isNotShowGroups = ReportHelpers.readBoolOrDefault("isNotShowGroups", isNotShowGroups);
        isUsePosRequestsOnly = ReportHelpers.readBoolOrDefault("isUsePosRequestsOnly", isUsePosRequestsOnly);

        currencyScreen = AppOptions.getOptionForCurrentUser("currencyScreen", AppOptions.currencyScreen);

        isUseDataServer = ReportHelpers.readBoolOrDefault("isUseDataServer", AppOptions.isUseDataServer);
        isShowBalanceMainAccount = ReportHelpers.readBoolOrDefault("isShowBalanceMainAccount", AppOptions.isShowBalanceMainAccount);
        isShowPrivateBillOnlyDelivery = ReportHelpers.readBoolOrDefault("isShowPrivateBillOnlyDelivery", AppOptions.isShowPrivateBillOnlyDelivery);

        isPrintOrdersDepartments = ReportHelpers.readBoolOrDefault("isPrintOrdersDepartments", isPrintOrdersDepartments);

        isMatWarehouseHideAcc = ReportHelpers.readBoolOrDefault("isMatWarehouseHideAcc", AppOptions.isMatWarehouseHideAcc);
        isMatWarehouseHidePos = ReportHelpers.readBoolOrDefault("isMatWarehouseHidePos", AppOptions.isMatWarehouseHidePos);
        isSpeedQtyMaterialsSearch = ReportHelpers.readBoolOrDefault("isSpeedQtyMaterialsSearch", AppOptions.isSpeedQtyMaterialsSearch);

        printerBarcodeGUID = AppOptions.getOptionForCurrentUser("printerBarcodeGUID", printerBarcodeGUID);

        isShowIcon = ReportHelpers.readBoolOrDefault("isShowIcon", AppOptions.isShowIcon);
        isIconDelete = ReportHelpers.readBoolOrDefault("isIconDelete", AppOptions.isIconDelete);

        // customerMes is the inherited AppOptions field. It is read with getStr and saved with
        // setStr under the same key.
        customerMes = AppOptions.getStr("customerMes", customerMes);
        isFavMain = ReportHelpers.readBoolOrDefault("isFavMain", AppOptions.isFavMain);
        defSearchMaterialPOS = AppOptions.getIntOption(defSearchMaterialPOS, "defSearchMaterialPOS");

        // Options of the settings screens kept under their own names.
        AppOptions.accountOthers = AppOptions.getStr("accountOthers", AppOptions.accountOthers);
        // Each line in this block reads a key equal to its field name, with the field itself as
        // fallback. saveAllSettings writes the same keys, so adding an option here means adding
        // its write there too, or the value is lost on the next restart.
        AppOptions.accountPercent = AppOptions.getStr("accountPercent", AppOptions.accountPercent);
        AppOptions.allowNegativeQty = ReportHelpers.readBoolOrDefault("allowNegativeQty", AppOptions.allowNegativeQty);
        AppOptions.allowSync = ReportHelpers.readBoolOrDefault("allowSync", AppOptions.allowSync);
        AppOptions.autoNumbering = ReportHelpers.readBoolOrDefault("autoNumbering", AppOptions.autoNumbering);
        AppOptions.autoPrint = ReportHelpers.readBoolOrDefault("autoPrint", AppOptions.autoPrint);
        AppOptions.compactMode = ReportHelpers.readBoolOrDefault("compactMode", AppOptions.compactMode);
        AppOptions.confirmDelete = ReportHelpers.readBoolOrDefault("confirmDelete", AppOptions.confirmDelete);
        AppOptions.confirmSave = ReportHelpers.readBoolOrDefault("confirmSave", AppOptions.confirmSave);
        AppOptions.defaultBranch = AppOptions.getStr("defaultBranch", AppOptions.defaultBranch);
        AppOptions.defaultCurrencyGUID = AppOptions.getStr("defaultCurrencyGUID", AppOptions.defaultCurrencyGUID);
        AppOptions.defaultFontSize = AppOptions.getIntOption(AppOptions.defaultFontSize, "defaultFontSize");
        AppOptions.defaultPageSize = AppOptions.getIntOption(AppOptions.defaultPageSize, "defaultPageSize");
        AppOptions.defaultPriceIndex = AppOptions.getIntOption(AppOptions.defaultPriceIndex, "defaultPriceIndex");
        AppOptions.defaultScreenIndex = AppOptions.getIntOption(AppOptions.defaultScreenIndex, "defaultScreenIndex");
        AppOptions.defaultStoreGUID = AppOptions.getStr("defaultStoreGUID", AppOptions.defaultStoreGUID);
        AppOptions.developerFlagB = ReportHelpers.readBoolOrDefault("developerFlagB", AppOptions.developerFlagB);
        AppOptions.developerFlagC = ReportHelpers.readBoolOrDefault("developerFlagC", AppOptions.developerFlagC);
        AppOptions.developerFlagD = ReportHelpers.readBoolOrDefault("developerFlagD", AppOptions.developerFlagD);
        AppOptions.enableAdvancedMode = ReportHelpers.readBoolOrDefault("enableAdvancedMode", AppOptions.enableAdvancedMode);
        AppOptions.enableSync = ReportHelpers.readBoolOrDefault("enableSync", AppOptions.enableSync);
        AppOptions.fullScreen = ReportHelpers.readBoolOrDefault("fullScreen", AppOptions.fullScreen);
        AppOptions.isAccounting = ReportHelpers.readBoolOrDefault("isAccounting", AppOptions.isAccounting);
        AppOptions.isAccountingInBranch = ReportHelpers.readBoolOrDefault("isAccountingInBranch", AppOptions.isAccountingInBranch);
        AppOptions.isApproved = ReportHelpers.readBoolOrDefault("isApproved", AppOptions.isApproved);
        AppOptions.isAskRestore = ReportHelpers.readBoolOrDefault("isAskRestore", AppOptions.isAskRestore);
        AppOptions.isAskSuppliers = ReportHelpers.readBoolOrDefault("isAskSuppliers", AppOptions.isAskSuppliers);
        AppOptions.isAutoPrint = ReportHelpers.readBoolOrDefault("isAutoPrint", AppOptions.isAutoPrint);
        AppOptions.isBackupAlternate = ReportHelpers.readBoolOrDefault("isBackupAlternate", AppOptions.isBackupAlternate);
        AppOptions.isBackupBudget = ReportHelpers.readBoolOrDefault("isBackupBudget", AppOptions.isBackupBudget);
        AppOptions.isBackupPro = ReportHelpers.readBoolOrDefault("isBackupPro", AppOptions.isBackupPro);
        AppOptions.isBackupReport = ReportHelpers.readBoolOrDefault("isBackupReport", AppOptions.isBackupReport);
        AppOptions.isBalanceCost = ReportHelpers.readBoolOrDefault("isBalanceCost", AppOptions.isBalanceCost);
        AppOptions.isConfirmBeforeSave = ReportHelpers.readBoolOrDefault("isConfirmBeforeSave", AppOptions.isConfirmBeforeSave);
        AppOptions.isConstantsOption18 = ReportHelpers.readBoolOrDefault("isConstantsOption18", AppOptions.isConstantsOption18);
        AppOptions.isConstantsOption19 = ReportHelpers.readBoolOrDefault("isConstantsOption19", AppOptions.isConstantsOption19);
        AppOptions.isConstantsOption20 = ReportHelpers.readBoolOrDefault("isConstantsOption20", AppOptions.isConstantsOption20);
        AppOptions.isConstantsOption21 = ReportHelpers.readBoolOrDefault("isConstantsOption21", AppOptions.isConstantsOption21);
        AppOptions.isConstantsOption22 = ReportHelpers.readBoolOrDefault("isConstantsOption22", AppOptions.isConstantsOption22);
        AppOptions.isConstantsOption23 = ReportHelpers.readBoolOrDefault("isConstantsOption23", AppOptions.isConstantsOption23);
        AppOptions.isCostAndRevenue = ReportHelpers.readBoolOrDefault("isCostAndRevenue", AppOptions.isCostAndRevenue);
        AppOptions.isDecimalPlaces = ReportHelpers.readBoolOrDefault("isDecimalPlaces", AppOptions.isDecimalPlaces);
        AppOptions.isDiscounts = ReportHelpers.readBoolOrDefault("isDiscounts", AppOptions.isDiscounts);
        AppOptions.isFinancialKey = ReportHelpers.readBoolOrDefault("isFinancialKey", AppOptions.isFinancialKey);
        AppOptions.isFinancialYear = ReportHelpers.readBoolOrDefault("isFinancialYear", AppOptions.isFinancialYear);
        AppOptions.isPrintAuto = ReportHelpers.readBoolOrDefault("isPrintAuto", AppOptions.isPrintAuto);
        AppOptions.isSc = ReportHelpers.readBoolOrDefault("isSc", AppOptions.isSc);
        AppOptions.isShowBarcodePos = ReportHelpers.readBoolOrDefault("isShowBarcodePos", AppOptions.isShowBarcodePos);
        AppOptions.isShowLastPrice = ReportHelpers.readBoolOrDefault("isShowLastPrice", AppOptions.isShowLastPrice);
        AppOptions.isShowPriceTotal = ReportHelpers.readBoolOrDefault("isShowPriceTotal", AppOptions.isShowPriceTotal);
        AppOptions.isStoreCharge = ReportHelpers.readBoolOrDefault("isStoreCharge", AppOptions.isStoreCharge);
        AppOptions.isStrictAlert = ReportHelpers.readBoolOrDefault("isStrictAlert", AppOptions.isStrictAlert);
        AppOptions.isUpperEntries = ReportHelpers.readBoolOrDefault("isUpperEntries", AppOptions.isUpperEntries);
        AppOptions.isUseDefaultScreen = ReportHelpers.readBoolOrDefault("isUseDefaultScreen", AppOptions.isUseDefaultScreen);
        AppOptions.isUseScale = ReportHelpers.readBoolOrDefault("isUseScale", AppOptions.isUseScale);
        AppOptions.keepLocalCache = ReportHelpers.readBoolOrDefault("keepLocalCache", AppOptions.keepLocalCache);
        AppOptions.minuteInterval = AppOptions.getIntOption(AppOptions.minuteInterval, "minuteInterval");
        AppOptions.playSound = ReportHelpers.readBoolOrDefault("playSound", AppOptions.playSound);
        AppOptions.printAfterSave = ReportHelpers.readBoolOrDefault("printAfterSave", AppOptions.printAfterSave);
        AppOptions.printCode = ReportHelpers.readBoolOrDefault("printCode", AppOptions.printCode);
        AppOptions.printCompact = ReportHelpers.readBoolOrDefault("printCompact", AppOptions.printCompact);
        AppOptions.printCut = ReportHelpers.readBoolOrDefault("printCut", AppOptions.printCut);
        AppOptions.printFooter = ReportHelpers.readBoolOrDefault("printFooter", AppOptions.printFooter);
        AppOptions.printOpenDrawer = ReportHelpers.readBoolOrDefault("printOpenDrawer", AppOptions.printOpenDrawer);
        AppOptions.printPrice = ReportHelpers.readBoolOrDefault("printPrice", AppOptions.printPrice);
        AppOptions.printReceipts = ReportHelpers.readBoolOrDefault("printReceipts", AppOptions.printReceipts);
        AppOptions.printTax = ReportHelpers.readBoolOrDefault("printTax", AppOptions.printTax);
        AppOptions.printTotal = ReportHelpers.readBoolOrDefault("printTotal", AppOptions.printTotal);
        AppOptions.printVat = ReportHelpers.readBoolOrDefault("printVat", AppOptions.printVat);
        AppOptions.rememberLastUser = ReportHelpers.readBoolOrDefault("rememberLastUser", AppOptions.rememberLastUser);
        AppOptions.retryCount = AppOptions.getIntOption(AppOptions.retryCount, "retryCount");
        AppOptions.roundDigits = AppOptions.getIntOption(AppOptions.roundDigits, "roundDigits");
        AppOptions.secondPriceIndex = AppOptions.getIntOption(AppOptions.secondPriceIndex, "secondPriceIndex");
        AppOptions.serverAllowRemote = ReportHelpers.readBoolOrDefault("serverAllowRemote", AppOptions.serverAllowRemote);
        AppOptions.serverAutoStart = ReportHelpers.readBoolOrDefault("serverAutoStart", AppOptions.serverAutoStart);
        AppOptions.serverCompressData = ReportHelpers.readBoolOrDefault("serverCompressData", AppOptions.serverCompressData);
        AppOptions.serverLogRequests = ReportHelpers.readBoolOrDefault("serverLogRequests", AppOptions.serverLogRequests);
        AppOptions.serverSyncEnabled = ReportHelpers.readBoolOrDefault("serverSyncEnabled", AppOptions.serverSyncEnabled);
        AppOptions.serverSyncInBackground = ReportHelpers.readBoolOrDefault("serverSyncInBackground", AppOptions.serverSyncInBackground);
        AppOptions.serverSyncOnSave = ReportHelpers.readBoolOrDefault("serverSyncOnSave", AppOptions.serverSyncOnSave);
        AppOptions.serverSyncOnStart = ReportHelpers.readBoolOrDefault("serverSyncOnStart", AppOptions.serverSyncOnStart);
        AppOptions.showBalances = ReportHelpers.readBoolOrDefault("showBalances", AppOptions.showBalances);
        AppOptions.showBillTotals = ReportHelpers.readBoolOrDefault("showBillTotals", AppOptions.showBillTotals);
        AppOptions.showBondTotals = ReportHelpers.readBoolOrDefault("showBondTotals", AppOptions.showBondTotals);
        AppOptions.showEntryTotals = ReportHelpers.readBoolOrDefault("showEntryTotals", AppOptions.showEntryTotals);
        AppOptions.showFooter = ReportHelpers.readBoolOrDefault("showFooter", AppOptions.showFooter);
        AppOptions.showHeader = ReportHelpers.readBoolOrDefault("showHeader", AppOptions.showHeader);
        AppOptions.showKeyboard = ReportHelpers.readBoolOrDefault("showKeyboard", AppOptions.showKeyboard);
        AppOptions.showNotes = ReportHelpers.readBoolOrDefault("showNotes", AppOptions.showNotes);
        AppOptions.showNumbers = ReportHelpers.readBoolOrDefault("showNumbers", AppOptions.showNumbers);
        AppOptions.showPrintHeader = ReportHelpers.readBoolOrDefault("showPrintHeader", AppOptions.showPrintHeader);
        AppOptions.showReports = ReportHelpers.readBoolOrDefault("showReports", AppOptions.showReports);
        AppOptions.showSearchBar = ReportHelpers.readBoolOrDefault("showSearchBar", AppOptions.showSearchBar);
        AppOptions.showStatusBar = ReportHelpers.readBoolOrDefault("showStatusBar", AppOptions.showStatusBar);
        AppOptions.showUnits = ReportHelpers.readBoolOrDefault("showUnits", AppOptions.showUnits);
        AppOptions.showWelcome = ReportHelpers.readBoolOrDefault("showWelcome", AppOptions.showWelcome);
        AppOptions.syncCustomers = ReportHelpers.readBoolOrDefault("syncCustomers", AppOptions.syncCustomers);
        AppOptions.syncHistory = ReportHelpers.readBoolOrDefault("syncHistory", AppOptions.syncHistory);
        AppOptions.syncImages = ReportHelpers.readBoolOrDefault("syncImages", AppOptions.syncImages);
        AppOptions.syncInvoices = ReportHelpers.readBoolOrDefault("syncInvoices", AppOptions.syncInvoices);
        AppOptions.syncLog = ReportHelpers.readBoolOrDefault("syncLog", AppOptions.syncLog);
        AppOptions.syncOffline = ReportHelpers.readBoolOrDefault("syncOffline", AppOptions.syncOffline);
        AppOptions.syncOnExit = ReportHelpers.readBoolOrDefault("syncOnExit", AppOptions.syncOnExit);
        AppOptions.syncParts = ReportHelpers.readBoolOrDefault("syncParts", AppOptions.syncParts);
        AppOptions.syncPayments = ReportHelpers.readBoolOrDefault("syncPayments", AppOptions.syncPayments);
        // syncWifi and transOption are ints among booleans. They therefore use getIntOption, with
        // the fallback first and the key second.
        AppOptions.syncWifi = AppOptions.getIntOption(AppOptions.syncWifi, "syncWifi");
        AppOptions.transOption = AppOptions.getIntOption(AppOptions.transOption, "transOption");
        AppOptions.useBranches = ReportHelpers.readBoolOrDefault("useBranches", AppOptions.useBranches);
        AppOptions.useDueDates = ReportHelpers.readBoolOrDefault("useDueDates", AppOptions.useDueDates);
        AppOptions.useProjects = ReportHelpers.readBoolOrDefault("useProjects", AppOptions.useProjects);
        AppOptions.vibrateOnScan = ReportHelpers.readBoolOrDefault("vibrateOnScan", AppOptions.vibrateOnScan);
    }

    /**
     * Loads the options every user shares, stored under the zero GUID by the second half of
     * saveAllSettings, so a change saved there is in force again after a restart.
     */
    public static void reloadSharedSettings() {
        // Reads in this method pass the all-zero GUID explicitly, except the getGuidOption calls,
        // which take no GUID. getBoolOptionForUser takes key, fallback and GUID, while
        // getIntOptionForUser takes fallback, key and GUID; keep each call's order when adding
        // lines.
        AppOptions.isStockControl = AppOptions.getBoolOptionForUser("isStockControl", AppOptions.isStockControl, "00000000-0000-0000-0000-000000000000");
        AppOptions.isStockWarn = AppOptions.getBoolOptionForUser("isStockWarn", AppOptions.isStockWarn, "00000000-0000-0000-0000-000000000000");
        AppOptions.isStockStop = AppOptions.getBoolOptionForUser("isStockStop", AppOptions.isStockStop, "00000000-0000-0000-0000-000000000000");
        AppOptions.isStockConfirm = AppOptions.getBoolOptionForUser("isStockConfirm", AppOptions.isStockConfirm, "00000000-0000-0000-0000-000000000000");
        AppOptions.isHideDelete = AppOptions.getBoolOptionForUser("isHideDelete", AppOptions.isHideDelete, "00000000-0000-0000-0000-000000000000");
        AppOptions.isLockFiscalYear = AppOptions.getBoolOptionForUser("isLockFiscalYear", AppOptions.isLockFiscalYear, "00000000-0000-0000-0000-000000000000");
        isChangePriceTotalAcc = AppOptions.getBoolOptionForUser("isChangePriceTotalAcc", isChangePriceTotalAcc, "00000000-0000-0000-0000-000000000000");
        isChangePriceTotalPos = AppOptions.getBoolOptionForUser("isChangePriceTotalPos", isChangePriceTotalPos, "00000000-0000-0000-0000-000000000000");
        isEditTotalReadOnly = AppOptions.getBoolOptionForUser("isEditTotalReadOnly", isEditTotalReadOnly, "00000000-0000-0000-0000-000000000000");
        AppOptions.isUseMarginsPrintAndroid = AppOptions.getBoolOptionForUser("isUseMarginsPrintAndroid", AppOptions.isUseMarginsPrintAndroid, "00000000-0000-0000-0000-000000000000");
        AppOptions.isShowBillNumber = AppOptions.getBoolOptionForUser("isShowBillNumber", AppOptions.isShowBillNumber, "00000000-0000-0000-0000-000000000000");
        AppOptions.isMaterialsAssembleAlert = AppOptions.getBoolOptionForUser("isMaterialsAssembleAlert", AppOptions.isMaterialsAssembleAlert, "00000000-0000-0000-0000-000000000000");
        AppOptions.isWarehouseTransfersAlert = AppOptions.getBoolOptionForUser("isWarehouseTransfersAlert", AppOptions.isWarehouseTransfersAlert, "00000000-0000-0000-0000-000000000000");
        isNumberRegesterMerge = AppOptions.getBoolOptionForUser("isNumberRegesterMerge", isNumberRegesterMerge, "00000000-0000-0000-0000-000000000000");
        isOffersMoreMats = AppOptions.getBoolOptionForUser("isOffersMoreMats", isOffersMoreMats, "00000000-0000-0000-0000-000000000000");
        isOffersShowUnity = AppOptions.getBoolOptionForUser("isOffersShowUnity", isOffersShowUnity, "00000000-0000-0000-0000-000000000000");
        startMonthBackup = AppOptions.getIntOptionForUser(startMonthBackup, "startMonthBackup", "00000000-0000-0000-0000-000000000000");
        countAdditionalCode = AppOptions.getIntOptionForUser(countAdditionalCode, "countAdditionalCode", "00000000-0000-0000-0000-000000000000");
        countCodeMaterials = AppOptions.getIntOptionForUser(countCodeMaterials, "countCodeMaterials", "00000000-0000-0000-0000-000000000000");
        indexPrintQrType = AppOptions.getIntOptionForUser(indexPrintQrType, "indexPrintQrType", "00000000-0000-0000-0000-000000000000");
        phoneLengthDef = AppOptions.getIntOptionForUser(phoneLengthDef, "phoneLengthDef", "00000000-0000-0000-0000-000000000000");
        isQuickPriceTotal = AppOptions.getBoolOptionForUser("isQuickPriceTotal", isQuickPriceTotal, "00000000-0000-0000-0000-000000000000");
        AppOptions.isUseBranchNamePrint = AppOptions.getBoolOptionForUser("isUseBranchNamePrint", AppOptions.isUseBranchNamePrint, "00000000-0000-0000-0000-000000000000");
        indexLangPrint = AppOptions.getIntOptionForUser(indexLangPrint, "indexLangPrint", "00000000-0000-0000-0000-000000000000");
        indexLangPrinter = AppOptions.getIntOptionForUser(indexLangPrinter, "indexLangPrinter", "00000000-0000-0000-0000-000000000000");
        isAutoBackup = AppOptions.getBoolOptionForUser("isAutoBackup", isAutoBackup, "00000000-0000-0000-0000-000000000000");
        AppOptions.isZipBackup = AppOptions.getBoolOptionForUser("isZipBackup", AppOptions.isZipBackup, "00000000-0000-0000-0000-000000000000");
        AppOptions.isMemoryBackup = AppOptions.getBoolOptionForUser("isMemoryBackup", AppOptions.isMemoryBackup, "00000000-0000-0000-0000-000000000000");
        AppOptions.isExchangeMaterialsPOS = AppOptions.getBoolOptionForUser("isExchangeMaterialsPOS", AppOptions.isExchangeMaterialsPOS, "00000000-0000-0000-0000-000000000000");
        AppOptions.isIncludeQtyBalancePOS = AppOptions.getBoolOptionForUser("isIncludeQtyBalancePOS", AppOptions.isIncludeQtyBalancePOS, "00000000-0000-0000-0000-000000000000");
        isAccumulationMaterialInPrinter = AppOptions.getBoolOptionForUser("isAccumulationMaterialInPrinter", isAccumulationMaterialInPrinter, "00000000-0000-0000-0000-000000000000");
        AppOptions.isMultiAssemblingMaterial = AppOptions.getBoolOptionForUser("isMultiAssemblingMaterial", AppOptions.isMultiAssemblingMaterial, "00000000-0000-0000-0000-000000000000");
        isUsePriceLastCardReport = AppOptions.getBoolOptionForUser("isUsePriceLastCardReport", isUsePriceLastCardReport, "00000000-0000-0000-0000-000000000000");
        isUsePriceLastCardCost = AppOptions.getBoolOptionForUser("isUsePriceLastCardCost", isUsePriceLastCardCost, "00000000-0000-0000-0000-000000000000");
        isTableTransferPrint = AppOptions.getBoolOptionForUser("isTableTransferPrint", isTableTransferPrint, "00000000-0000-0000-0000-000000000000");
        AppOptions.isShowAlertAccPos = AppOptions.getBoolOptionForUser("isShowAlertAccPos", AppOptions.isShowAlertAccPos, "00000000-0000-0000-0000-000000000000");
        isAllowPaymentHigherBill = AppOptions.getBoolOptionForUser("isAllowPaymentHigherBill", isAllowPaymentHigherBill, "00000000-0000-0000-0000-000000000000");
        isAllowExtraPriceLevelTax = AppOptions.getBoolOptionForUser("isAllowExtraPriceLevelTax", isAllowExtraPriceLevelTax, "00000000-0000-0000-0000-000000000000");
        isAllowDiscPriceLevelTax = AppOptions.getBoolOptionForUser("isAllowDiscPriceLevelTax", isAllowDiscPriceLevelTax, "00000000-0000-0000-0000-000000000000");
        isUseBranchNumber = AppOptions.getBoolOptionForUser("isUseBranchNumber", isUseBranchNumber, "00000000-0000-0000-0000-000000000000");
        AppOptions.isPartSizeProperties = AppOptions.getBoolOptionForUser("isPartSizeProperties", AppOptions.isPartSizeProperties, "00000000-0000-0000-0000-000000000000");
        AppOptions.isPartColorProperties = AppOptions.getBoolOptionForUser("isPartColorProperties", AppOptions.isPartColorProperties, "00000000-0000-0000-0000-000000000000");
        isShowReturnsPayments = AppOptions.getBoolOptionForUser("isShowReturnsPayments", isShowReturnsPayments, "00000000-0000-0000-0000-000000000000");
        isSourcePosStatement = AppOptions.getBoolOptionForUser("isSourcePosStatement", isSourcePosStatement, "00000000-0000-0000-0000-000000000000");
        isOpenEntryPreviousBalance = AppOptions.getBoolOptionForUser("isOpenEntryPreviousBalance", isOpenEntryPreviousBalance, "00000000-0000-0000-0000-000000000000");
        isShowSimpleCustomers = AppOptions.getBoolOptionForUser("isShowSimpleCustomers", isShowSimpleCustomers, "00000000-0000-0000-0000-000000000000");
        isAllowSignAnotherBranch = AppOptions.getBoolOptionForUser("isAllowSignAnotherBranch", isAllowSignAnotherBranch, "00000000-0000-0000-0000-000000000000");
        isShowLatinSearch = AppOptions.getBoolOptionForUser("isShowLatinSearch", isShowLatinSearch, "00000000-0000-0000-0000-000000000000");
        isShowPostedBillRole = AppOptions.getBoolOptionForUser("isShowPostedBillRole", isShowPostedBillRole, "00000000-0000-0000-0000-000000000000");
        AppOptions.isDriveBackup = AppOptions.getBoolOptionForUser("isDriveBackup", AppOptions.isDriveBackup, "00000000-0000-0000-0000-000000000000");
        AppOptions.isOneBackup = AppOptions.getBoolOptionForUser("isOneBackup", AppOptions.isOneBackup, "00000000-0000-0000-0000-000000000000");
        AppOptions.isOfflineBackup = AppOptions.getBoolOptionForUser("isOfflineBackup", AppOptions.isOfflineBackup, "00000000-0000-0000-0000-000000000000");
        // The key isMatWarehouseAuto2 fills isRunServerSQL. saveAllSettings writes isRunServerSQL
        // under that same key, so the names must not be aligned on one side only.
        AppOptions.isRunServerSQL = AppOptions.getBoolOptionForUser("isMatWarehouseAuto2", AppOptions.isRunServerSQL, "00000000-0000-0000-0000-000000000000");
        AppOptions.isMatWarehouseHide = AppOptions.getBoolOptionForUser("isMatWarehouseHide", AppOptions.isMatWarehouseHide, "00000000-0000-0000-0000-000000000000");
        // The key decimalNumberPrice fills decimalPlaces, and saving uses the same pair with the
        // all-zero GUID.
        AppOptions.decimalPlaces = AppOptions.getIntOptionForUser(AppOptions.decimalPlaces, "decimalNumberPrice", "00000000-0000-0000-0000-000000000000");
        AppOptions.decimalNumberQty = AppOptions.getIntOptionForUser(AppOptions.decimalNumberQty, "decimalNumberQty", "00000000-0000-0000-0000-000000000000");
        AppOptions.showUnityCount = AppOptions.getIntOptionForUser(AppOptions.showUnityCount, "showUnityCount", "00000000-0000-0000-0000-000000000000");
        // These GUID options go through getGuidOption, which is given no user GUID.
        // saveAllSettings writes them with setOptionForAllUsers.
        openTableMaterials1 = AppOptions.getGuidOption("openTableMaterials1", openTableMaterials1);
        openTableMaterials2 = AppOptions.getGuidOption("openTableMaterials2", openTableMaterials2);
        assemblePosDef = AppOptions.getGuidOption("assemblePosDef", assemblePosDef);
        disassemblyPosDef = AppOptions.getGuidOption("disassemblyPosDef", disassemblyPosDef);
        AppOptions.currencySecondGUID = AppOptions.getGuidOption("currencySecondGUID", AppOptions.currencySecondGUID);
        AppOptions.indexPrintFont = AppOptions.getIntOptionForUser(AppOptions.indexPrintFont, "indexPrintFont", "00000000-0000-0000-0000-000000000000");
        timerScreenSaver = AppOptions.getIntOptionForUser(timerScreenSaver, "timerScreenSaver", "00000000-0000-0000-0000-000000000000");
        timerSignatures = AppOptions.getIntOptionForUser(timerSignatures, "timerSignatures", "00000000-0000-0000-0000-000000000000");
        limitAmountAlert2 = AppOptions.getDoubleOption("limitAmountAlert2", "00000000-0000-0000-0000-000000000000", limitAmountAlert2);
        AppOptions.isUseSpecialDesignDeliveryBill = AppOptions.getBoolOptionForUser("isUseSpecialDesignDeliveryBill", AppOptions.isUseSpecialDesignDeliveryBill, "00000000-0000-0000-0000-000000000000");
        AppOptions.isPrintBillByGroupsPos = AppOptions.getBoolOptionForUser("isPrintBillByGroupsPos", AppOptions.isPrintBillByGroupsPos, "00000000-0000-0000-0000-000000000000");
        isAutoChangeCurrencyBill = AppOptions.getBoolOptionForUser("isAutoChangeCurrencyBill", isAutoChangeCurrencyBill, "00000000-0000-0000-0000-000000000000");
        // getOptionForUser takes key, fallback and GUID, the same order as getBoolOptionForUser.
        countryCodeSMS = AppOptions.getOptionForUser("countryCodeSMS", countryCodeSMS, "00000000-0000-0000-0000-000000000000");
        isResetInfoChangeMaterialBill = AppOptions.getBoolOptionForUser("isResetInfoChangeMaterialBill", isResetInfoChangeMaterialBill, "00000000-0000-0000-0000-000000000000");
        isResetInfoChangeMaterialPos = AppOptions.getBoolOptionForUser("isResetInfoChangeMaterialPos", isResetInfoChangeMaterialPos, "00000000-0000-0000-0000-000000000000");
        isPrintTime24 = AppOptions.getBoolOptionForUser("isPrintTime24", isPrintTime24, "00000000-0000-0000-0000-000000000000");
        isSavePrint = AppOptions.getBoolOptionForUser("isSavePrint", isSavePrint, "00000000-0000-0000-0000-000000000000");
        // beginningDate and closingDate must be read before the period assignments just below,
        // which copy them. Moving those assignments above these reads would copy the old dates.
        AppOptions.beginningDate = AppOptions.getOptionForUser("beginningDate", AppOptions.beginningDate, "00000000-0000-0000-0000-000000000000");
        AppOptions.closingDate = AppOptions.getOptionForUser("closingDate", AppOptions.closingDate, "00000000-0000-0000-0000-000000000000");
        // The financial period that BaseRecordActivity.checkPeriodDate reads.
        AppOptions.periodStart = AppOptions.beginningDate;
        AppOptions.periodEnd = AppOptions.closingDate;
        AppOptions.freezeDate = AppOptions.getOptionForUser("freezeDate", AppOptions.freezeDate, "00000000-0000-0000-0000-000000000000");
        // The keys typeFreeze and policyFreeze fill freezeType and freezePolicy. The words are
        // swapped between key and field, identically on the read and the save side.
        AppOptions.freezeType = AppOptions.getIntOptionForUser(AppOptions.freezeType, "typeFreeze", "00000000-0000-0000-0000-000000000000");
        AppOptions.freezePolicy = AppOptions.getIntOptionForUser(AppOptions.freezePolicy, "policyFreeze", "00000000-0000-0000-0000-000000000000");
        AppOptions.isShowLatinName = AppOptions.getBoolOptionForUser("isShowLatinName", AppOptions.isShowLatinName, "00000000-0000-0000-0000-000000000000");
        AppOptions.isShowLatinScreen = AppOptions.getBoolOptionForUser("isShowLatinScreen", AppOptions.isShowLatinScreen, "00000000-0000-0000-0000-000000000000");
        AppOptions.isShowCodeCard = AppOptions.getBoolOptionForUser("isShowCodeCard", AppOptions.isShowCodeCard, "00000000-0000-0000-0000-000000000000");
        AppOptions.isShowLatinCard = AppOptions.getBoolOptionForUser("isShowLatinCard", AppOptions.isShowLatinCard, "00000000-0000-0000-0000-000000000000");
        AppOptions.isShowCodeCust = AppOptions.getBoolOptionForUser("isShowCodeCust", AppOptions.isShowCodeCust, "00000000-0000-0000-0000-000000000000");
        typeMaterialTaxSa25 = AppOptions.getIntOptionForUser(typeMaterialTaxSa25, "typeMaterialTaxSa25", "00000000-0000-0000-0000-000000000000");
        typeMoveHR = AppOptions.getIntOptionForUser(typeMoveHR, "typeMoveHR", "00000000-0000-0000-0000-000000000000");
        isTaxPrintQr = AppOptions.getBoolOptionForUser("isTaxPrintQr", isTaxPrintQr, "00000000-0000-0000-0000-000000000000");
        AppOptions.isPrintImageA4 = AppOptions.getBoolOptionForUser("isPrintImageA4", AppOptions.isPrintImageA4, "00000000-0000-0000-0000-000000000000");
        isMergeTableTaxAndroid = AppOptions.getBoolOptionForUser("isMergeTableTaxAndroid", isMergeTableTaxAndroid, "00000000-0000-0000-0000-000000000000");
        isAccountSaveBill = AppOptions.getBoolOptionForUser("isAccountSaveBill", isAccountSaveBill, "00000000-0000-0000-0000-000000000000");
        AppOptions.isSaveImageMSSQL = AppOptions.getBoolOptionForUser("isSaveImageMSSQL", AppOptions.isSaveImageMSSQL, "00000000-0000-0000-0000-000000000000");
        AppOptions.isAutoSizeImage = AppOptions.getBoolOptionForUser("isAutoSizeImage", AppOptions.isAutoSizeImage, "00000000-0000-0000-0000-000000000000");
        isShowSalesOrderDistribution = AppOptions.getBoolOptionForUser("isShowSalesOrderDistribution", isShowSalesOrderDistribution, "00000000-0000-0000-0000-000000000000");
        isShowStoreTransferDistribution = AppOptions.getBoolOptionForUser("isShowStoreTransferDistribution", isShowStoreTransferDistribution, "00000000-0000-0000-0000-000000000000");
        AppOptions.isConsolidateNumberPOS = AppOptions.getBoolOptionForUser("isConsolidateNumberPOS", AppOptions.isConsolidateNumberPOS, "00000000-0000-0000-0000-000000000000");
        AppOptions.isConsolidateNumDayPOS = AppOptions.getBoolOptionForUser("isConsolidateNumDayPOS", AppOptions.isConsolidateNumDayPOS, "00000000-0000-0000-0000-000000000000");
        AppOptions.isConsolidateTypePOS = AppOptions.getBoolOptionForUser("isConsolidateTypePOS", AppOptions.isConsolidateTypePOS, "00000000-0000-0000-0000-000000000000");
        AppOptions.isConsolidateTypeAcc = AppOptions.getBoolOptionForUser("isConsolidateTypeAcc", AppOptions.isConsolidateTypeAcc, "00000000-0000-0000-0000-000000000000");
        AppOptions.isMatWarehouseWarning = AppOptions.getBoolOptionForUser("isMatWarehouseWarning", AppOptions.isMatWarehouseWarning, "00000000-0000-0000-0000-000000000000");
        AppOptions.isShowPayBank = AppOptions.getBoolOptionForUser("isShowPayBank", AppOptions.isShowPayBank, "00000000-0000-0000-0000-000000000000");
        AppOptions.isShowPayCreditCard = AppOptions.getBoolOptionForUser("isShowPayCreditCard", AppOptions.isShowPayCreditCard, "00000000-0000-0000-0000-000000000000");
        AppOptions.isShowPayGiftCard = AppOptions.getBoolOptionForUser("isShowPayGiftCard", AppOptions.isShowPayGiftCard, "00000000-0000-0000-0000-000000000000");
        AppOptions.isShowPayPaypal = AppOptions.getBoolOptionForUser("isShowPayPaypal", AppOptions.isShowPayPaypal, "00000000-0000-0000-0000-000000000000");
        AppOptions.isShowConfidentiality = AppOptions.getBoolOptionForUser("isShowConfidentiality", AppOptions.isShowConfidentiality, "00000000-0000-0000-0000-000000000000");
        AppOptions.isImposeTaxCardMaterial = AppOptions.getBoolOptionForUser("isImposeTaxCardMaterial", AppOptions.isImposeTaxCardMaterial, "00000000-0000-0000-0000-000000000000");
        isMatWorthlessWarning = AppOptions.getBoolOptionForUser("isMatWorthlessWarning", isMatWorthlessWarning, "00000000-0000-0000-0000-000000000000");
        groupTaxSa25_1 = AppOptions.getGuidOption("groupTaxSa25_1", groupTaxSa25_1);
        groupTaxSa25_2 = AppOptions.getGuidOption("groupTaxSa25_2", groupTaxSa25_2);
        AppOptions.isPartPos = AppOptions.getBoolOptionForUser("isPartPos", AppOptions.isPartPos, "00000000-0000-0000-0000-000000000000");
        AppOptions.partPosType = AppOptions.getIntOptionForUser(AppOptions.partPosType, "partPosType", "00000000-0000-0000-0000-000000000000");
        AppOptions.isPartCurrency = AppOptions.getBoolOptionForUser("isPartCurrency", AppOptions.isPartCurrency, "00000000-0000-0000-0000-000000000000");
        AppOptions.isPartCostCenter = AppOptions.getBoolOptionForUser("isPartCostCenter", AppOptions.isPartCostCenter, "00000000-0000-0000-0000-000000000000");
        AppOptions.isPartHR = AppOptions.getBoolOptionForUser("isPartHR", AppOptions.isPartHR, "00000000-0000-0000-0000-000000000000");
        AppOptions.isPartEMR = AppOptions.getBoolOptionForUser("isPartEMR", AppOptions.isPartEMR, "00000000-0000-0000-0000-000000000000");
        AppOptions.isPartAppointments = AppOptions.getBoolOptionForUser("isPartAppointments", AppOptions.isPartAppointments, "00000000-0000-0000-0000-000000000000");
        isGiftTaxtPrint = AppOptions.getBoolOptionForUser("isGiftTaxtPrint", isGiftTaxtPrint, "00000000-0000-0000-0000-000000000000");
        AppOptions.isUserStatus = AppOptions.getBoolOptionForUser("isUserStatus", AppOptions.isUserStatus, "00000000-0000-0000-0000-000000000000");
        AppOptions.isUsePrintTranslations = AppOptions.getBoolOptionForUser("isUsePrintTranslations", AppOptions.isUsePrintTranslations, "00000000-0000-0000-0000-000000000000");
        AppOptions.isUsePartialTranslations = AppOptions.getBoolOptionForUser("isUsePartialTranslations", AppOptions.isUsePartialTranslations, "00000000-0000-0000-0000-000000000000");
        isShowTotalNet = AppOptions.getBoolOptionForUser("isShowTotalNet", isShowTotalNet, "00000000-0000-0000-0000-000000000000");
        isRestartNumberDay = AppOptions.getBoolOptionForUser("isRestartNumberDay", isRestartNumberDay, "00000000-0000-0000-0000-000000000000");
        // The key roundPrint fills the field defaultDiscount. saveAllSettings writes
        // defaultDiscount back under roundPrint with the all-zero GUID.
        defaultDiscount = AppOptions.getDoubleOption("roundPrint", "00000000-0000-0000-0000-000000000000", defaultDiscount);
        indexManufactureCast = AppOptions.getIntOptionForUser(indexManufactureCast, "indexManufactureCast", "00000000-0000-0000-0000-000000000000");
        isManufacturedMaterial = AppOptions.getBoolOptionForUser("isManufacturedMaterial", isManufacturedMaterial, "00000000-0000-0000-0000-000000000000");
        isCustMapOnlyDistribution = AppOptions.getBoolOptionForUser("isCustMapOnlyDistribution", isCustMapOnlyDistribution, "00000000-0000-0000-0000-000000000000");
        locationSearchDistribution = AppOptions.getDoubleOption("locationSearchDistribution", "00000000-0000-0000-0000-000000000000", locationSearchDistribution);
        AppOptions.companyInfoGUID = AppOptions.getGuidOption("companyInfoGUID", AppOptions.companyInfoGUID);
        materialFeeReportsGUID = AppOptions.getGuidOption("materialFeeReportsGUID", materialFeeReportsGUID);
        AppOptions.accEndPeriodInventory = AppOptions.getGuidOption("accEndPeriodInventory", AppOptions.accEndPeriodInventory);
        AppOptions.accLastTimeGoods = AppOptions.getGuidOption("accLastTimeGoods", AppOptions.accLastTimeGoods);
        AppOptions.isAllowNamesRepeat = AppOptions.getBoolOptionForUser("isAllowNamesRepeat", AppOptions.isAllowNamesRepeat, "00000000-0000-0000-0000-000000000000");
        AppOptions.isAllowPhoneRepeat = AppOptions.getBoolOptionForUser("isAllowPhoneRepeat", AppOptions.isAllowPhoneRepeat, "00000000-0000-0000-0000-000000000000");
        isAllowCustNameRepeat = AppOptions.getBoolOptionForUser("isAllowCustNameRepeat", isAllowCustNameRepeat, "00000000-0000-0000-0000-000000000000");
        isPermanenceHR = AppOptions.getBoolOptionForUser("isPermanenceHR", isPermanenceHR, "00000000-0000-0000-0000-000000000000");
        AppOptions.isUploadLogoImagesDB = AppOptions.getBoolOptionForUser("isUploadLogoImagesDB", AppOptions.isUploadLogoImagesDB, "00000000-0000-0000-0000-000000000000");
        isUsePrinterEpsonOld = AppOptions.getBoolOptionForUser("isUsePrinterEpsonOld", isUsePrinterEpsonOld, "00000000-0000-0000-0000-000000000000");
        isUsePrinterSunmiOld = AppOptions.getBoolOptionForUser("isUsePrinterSunmiOld", isUsePrinterSunmiOld, "00000000-0000-0000-0000-000000000000");
        isShowNameReportSend = AppOptions.getBoolOptionForUser("isShowNameReportSend", isShowNameReportSend, "00000000-0000-0000-0000-000000000000");
        AppOptions.isConsolidateNumberAcc = AppOptions.getBoolOptionForUser("isConsolidateNumberAcc", AppOptions.isConsolidateNumberAcc, "00000000-0000-0000-0000-000000000000");
        AppOptions.isConsolidateNumberBranch = AppOptions.getBoolOptionForUser("isConsolidateNumberBranch", AppOptions.isConsolidateNumberBranch, "00000000-0000-0000-0000-000000000000");
        AppOptions.isDeleteFinalDB = AppOptions.getBoolOptionForUser("isDeleteFinalDB", AppOptions.isDeleteFinalDB, "00000000-0000-0000-0000-000000000000");
        AppOptions.isModifiedBillDB = AppOptions.getBoolOptionForUser("isModifiedBillDB", AppOptions.isModifiedBillDB, "00000000-0000-0000-0000-000000000000");
        AppOptions.roundPriceMaterialPos = AppOptions.getDoubleOption("roundPriceMaterialPos", "00000000-0000-0000-0000-000000000000", AppOptions.roundPriceMaterialPos);
        AppOptions.roundPriceMaterialOtherCurrencyPos = AppOptions.getDoubleOption("roundPriceMaterialOtherCurrencyPos", "00000000-0000-0000-0000-000000000000", AppOptions.roundPriceMaterialOtherCurrencyPos);
        // lastFastBalance is read into ratioX, the field saveLastFastBalance also writes. A call
        // to that method and a later reload therefore agree on the value.
        AppOptions.ratioX = AppOptions.getDoubleOption("lastFastBalance", "00000000-0000-0000-0000-000000000000", AppOptions.ratioX);
        maxActBalance = AppOptions.getDoubleOption("maxActBalance", "00000000-0000-0000-0000-000000000000", maxActBalance);
        maxActDay = AppOptions.getIntOptionForUser(maxActDay, "maxActDay", "00000000-0000-0000-0000-000000000000");
        AppOptions.indexAutoLangLatin = AppOptions.getIntOptionForUser(AppOptions.indexAutoLangLatin, "indexAutoLangLatin", "00000000-0000-0000-0000-000000000000");
        lastActDay = AppOptions.getIntOptionForUser(lastActDay, "lastActDay", "00000000-0000-0000-0000-000000000000");
        isActHideTransfer = AppOptions.getBoolOptionForUser("isActHideTransfer", isActHideTransfer, "00000000-0000-0000-0000-000000000000");
        AppOptions.mergeTime = AppOptions.getOptionForUser("mergeTime", AppOptions.mergeTime, "00000000-0000-0000-0000-000000000000");
        // maxDaily is read with no lower bound. The minimum of 25 is applied only when
        // saveAllSettings runs.
        maxDaily = AppOptions.getIntOptionForUser(maxDaily, "maxDaily", "00000000-0000-0000-0000-000000000000");
    }

    /**
     * Walks the direct children of layoutMain. A child LinearLayout is handled by a recursive call
     * and is not stored itself, so nesting does not change the keys. Every other child with a
     * String tag maps to the key opt_name, an underscore and the tag; for example, prefix rep and
     * tag from give rep_from. With delete the key is removed; otherwise write stores the widget's
     * value, and a read puts the stored value back into the widget.
     */
    public static void transferLayoutSettings(ScreenBaseActivity activity, LinearLayout layoutMain, String opt_name, boolean write, boolean delete) {
        try {
            // The child count is taken once before the loop. The loop only reads children and
            // never adds or removes them, so the count stays valid.
            int viewCount = layoutMain.getChildCount();
            for (int i = 0; i < viewCount; i++) {
                View viewOld = layoutMain.getChildAt(i);

                if (viewOld instanceof LinearLayout) {
                    LinearLayout layoutNew = (LinearLayout) viewOld;

                    // The same prefix and flags are passed down, so widgets in nested layouts
                    // share one key space. Two widgets anywhere under the root with the same tag
                    // map to the same key, and on write the later one wins.
                    transferLayoutSettings(activity, layoutNew, opt_name, write, delete);
                    continue;
                }


                // Untagged views are skipped, so only widgets given a tag take part.
                if (viewOld.getTag() == null) continue;


                // The cast expects a String tag. Any other tag type throws a ClassCastException,
                // which the catch of this call logs, and the remaining siblings in this layout are
                // then skipped.
                String tag = (String) viewOld.getTag();
                tag = opt_name + "_" + tag;
                // delete is tested before write and before the widget type. With delete true, the
                // key is removed for every tagged view, whatever its type and whatever write
                // holds.
                if (delete) {
                    ArbGlobal.addMes("Delete Reg: " + tag);
                    AppOptions.deleteOption(tag);
                    continue;
                }

                // The branches are tested in order and the first match wins, so a class extending
                // two of the listed types is handled only by the earlier branch. Tagged views
                // matching no branch are left alone and stored under no key.
                if (viewOld instanceof CalendarEdit) {
                    CalendarEdit calendarInput = (CalendarEdit) viewOld;
                    // Dates are stored as the text getDateTime returns. On read, the widget's
                    // current value is the fallback, so a missing key sets the widget to what it
                    // already shows.
                    if (write) {
                        AppOptions.setStr(tag, calendarInput.getDateTime());
                    } else {
                        String newDate = AppOptions.getStr(tag, calendarInput.getDateTime());
                        // The widget is updated through runOnUiThread, which runs at once on the
                        // UI thread and posts from any other thread. This method can therefore run
                        // on a worker thread. ActionRunnable gets code 9 here, 10 for times and 11
                        // for text.
                        activity.runOnUiThread(new ActionRunnable(calendarInput, newDate, 9));
                    }
                } else if (viewOld instanceof TimeEdit) {
                    // Times are stored as text from getTime, in the same way as dates.
                    TimeInputView timeInput = (TimeEdit) viewOld;
                    if (write) {
                        AppOptions.setStr(tag, timeInput.getTime());
                    } else {
                        String newTime = AppOptions.getStr(tag, timeInput.getTime());
                        activity.runOnUiThread(new ActionRunnable(timeInput, newTime, 10));
                    }
                } else if (viewOld instanceof DataSpinner) {
                    // A spinner stores its selected index as an int, not the item's text.
                    // Reordering the spinner's items changes what a stored index points to.
                    DataSpinner dataSpinner = (DataSpinner) viewOld;
                    if (write) {
                        AppOptions.setIntOption(tag, dataSpinner.getIndex());
                    } else {
                        int Index = AppOptions.getIntOption(dataSpinner.getIndex(), tag);
                        activity.runOnUiThread(new HidePortraitRunnable(dataSpinner, Index, 3));
                    }
                } else if (viewOld instanceof DbLookupEditText) {
                    DbLookupEditText searchEdit = (DbLookupEditText) viewOld;
                    // Lookup fields take part only when hasDefaultImage is true; others are
                    // ignored even when tagged. The stored value is the GUID, not the text shown.
                    if (searchEdit.hasDefaultImage) {
                        if (write) {
                            AppOptions.setStr(tag, searchEdit.getGUID());
                        } else {
                            String guid = AppOptions.getStr(tag, searchEdit.getGUID());
                            activity.runOnUiThread(new TextUpdateRunnable(searchEdit, guid, 2));
                        }
                    }
                } else if (viewOld instanceof ArbDBEditText) {
                    AmountEditText editText = (ArbDBEditText) viewOld;
                    if (write) {
                        AppOptions.setStr(tag, editText.getStr());
                    } else {
                        String newText = AppOptions.getStr(tag, editText.getStr());
                        activity.runOnUiThread(new ActionRunnable(editText, newText, 11));
                    }
                } else if (viewOld instanceof CheckBox) {
                    // CheckBox and RadioButton store booleans. A read uses the current checked
                    // state as fallback, and UiUpdateTask2 gets code 7 or 6 respectively.
                    CheckBox checkBox = (CheckBox) viewOld;
                    if (write) {
                        AppOptions.setBoolOption(tag, checkBox.isChecked());
                    } else {
                        boolean newValue = AppOptions.getBoolOption(tag, checkBox.isChecked());
                        activity.runOnUiThread(new UiUpdateTask2(newValue, 7, checkBox));
                    }

                } else if (viewOld instanceof RadioButton) {
                    RadioButton radioButton = (RadioButton) viewOld;
                    if (write) {
                        AppOptions.setBoolOption(tag, radioButton.isChecked());
                    } else {
                        boolean newValue = AppOptions.getBoolOption(tag, radioButton.isChecked());
                        activity.runOnUiThread(new UiUpdateTask2(newValue, 6, radioButton));
                    }
                }
            }


        } catch (Exception e) {
            // An exception stops the walk of this layout only and is logged. Each recursive call
            // has its own catch, so an outer layout continues with its next child after an inner
            // one fails.
            ArbGlobal.addError("Acc458", e);
        }
    }

    /**
     * Finds the root view by id and casts it to LinearLayout. If it is another type, the cast
     * fails, the error is logged here and the StartupTask is not posted. If findViewById returns
     * null, the cast passes, the walk fails inside transferLayoutSettings and is logged there, and
     * the StartupTask is still posted.
     */
    public static void transferViewSettings(ScreenBaseActivity activity, int layoutId, String opt_name, boolean write, boolean delete) {
        try {

            View contentView = activity.findViewById(layoutId);
            LinearLayout layoutMain = (LinearLayout) contentView;
            transferLayoutSettings(activity, layoutMain, opt_name, write, delete);
            // Posted after the walk, so when this runs on a worker thread the StartupTask is
            // queued behind every widget update the walk posted and runs after them on the UI
            // thread.
            activity.runOnUiThread(new StartupTask(activity, 1));
        } catch (Exception e) {
            ArbGlobal.addError("Acc323", e);
        }
    }



    /**
     * This is true when either flag is set: isMatWarehouseHidePos or isMatWarehouseHide.
     */
    /**
     * Selling only what is in stock is the rule while negative stock is not allowed.
     */
    public static boolean isStockOnly() {
        return !isAllowNegativeStocks;
    }

    /**
     * Combines isMatWarehouseHidePos, loaded in reloadUserSettings and saved with setBoolOption,
     * with isMatWarehouseHide, loaded in reloadSharedSettings under the all-zero GUID. Both loads
     * must have run for the result to reflect stored values.
     */
    public static boolean isWarehouseHidden() {
        return AppOptions.isMatWarehouseHidePos || AppOptions.isMatWarehouseHide;
    }

    /**
     * Writes the fields that the two reload methods read, under the same keys, then calls
     * saveSettings and shows a confirmation. The earlier part mirrors reloadUserSettings; the part
     * from isLockFiscalYear on mostly passes the all-zero GUID, mirroring reloadSharedSettings.
     * There is no try block, so an exception from any setter stops the remaining writes, the
     * saveSettings call and the message.
     */
    public static void saveAllSettings() {
        // Setter argument orders differ from the getters. setIntOption and setBoolOption take key
        // then value, and setDoubleOption takes key, GUID and value. setIntOptionForUser takes
        // value, key and GUID, and saveOption takes key, text and GUID.
        setIntOption("styleIndex", styleIndex);

        // numberV0 is saved under indexLangUser, the key reloadUserSettings reads it from with
        // indexLangDB as fallback.
        setIntOption("indexLangUser", AppOptions.numberV0);

        setBoolOption("isUseLatinName", AppOptions.isUseLatinName);
        setBoolOption("isUseRightLang", AppOptions.isUseRightLang);
        setBoolOption("isAlignRightAuto", AppOptions.isAlignRightAuto);
        setBoolOption("isReportCenter", AppOptions.isReportCenter);

        setBoolOption("isFormatNumSystem", AppOptions.isFormatNumSystem);
        setBoolOption("isThousandsCommas", AppOptions.isThousandsCommas);

        setBoolOption("isUseWhatsappBusiness", AppOptions.isUseWhatsappBusiness);
        setBoolOption("isShowCode", AppOptions.isShowCode);
        setBoolOption("isNewAfterAdd", AppOptions.isNewAfterAdd);
        setBoolOption("isNewAfterModified", AppOptions.isNewAfterModified);
        setBoolOption("isNewAfterPrint", AppOptions.isNewAfterPrint);

        setIntOption("remoteConnectionMode_Android", AppOptions.remoteConnectionMode);

        setBoolOption("isUsePriceDistribution", AppOptions.isUsePriceDistribution);
        setBoolOption("isShowButtonSavePos", isShowButtonSavePos);

        setBoolOption("isKeepScreen", AppOptions.isKeepScreen);
        setBoolOption("isSyncStartup2", AppOptions.isSyncStartup);
        setBoolOption("isSyncFast", AppOptions.isSyncFast);
        setBoolOption("isSaveLocation", isSaveLocation);

        setBoolOption("isCloseAfterDeliver", isCloseAfterDeliver);

        setBoolOption("isPrintBoldFont", AppOptions.isPrintBoldFont);
        setBoolOption("isUseLatinPrintAll", AppOptions.isUseLatinPrintAll);

        setBoolOption("isSortSearchName", AppOptions.isSortSearchName);
        setBoolOption("isQuestionCloseSearchWindow", AppOptions.isQuestionCloseSearchWindow);

        setIntOption("defSearchMaterialPOS", defSearchMaterialPOS);
        setBoolOption("isShowPrice", isShowPrice);
        setBoolOption("isShowQty", AppOptions.isShowQty);


        setBoolOption("isShowHost", isShowHost);

        setBoolOption("isPrintPreview", isPrintPreview);
        setBoolOption("isCodeSearchSearch", isCodeSearchSearch);

        setBoolOption("isPrintBill", isPrintBill);
        setBoolOption("isSaveDatePrinting", isSaveDatePrinting);

        setBoolOption("isAccumulationMaterial", isAccumulationMaterial);
        setBoolOption("isTestPrintersStartup", isTestPrintersStartup);

        setBoolOption("isActiveCallLog", isActiveCallLog);
        setBoolOption("isSaveCallLog", isSaveCallLog);
        setBoolOption("isShowCallLog", isShowCallLogFlag);

        setBoolOption("isAutoHideKeyboard", AppOptions.isAutoHideKeyboard);
        // setUpperOptionForUser writes the GUID-like options that reloadUserSettings reads with
        // getOptionForCurrentUser. Each key here must equal the one used on the read side.
        setUpperOptionForUser("storeBalanceAllSearchGUID", AppOptions.storeBalanceAllSearchGUID);

        setBoolOption("isPrintBalanceCust", isPrintBalanceCust);
        setBoolOption("isPrintBalanceAcc", isPrintBalanceAcc);
        setBoolOption("isPrintBalanceOffline", isPrintBalanceOffline);
        setBoolOption("isPrintA5", AppOptions.isPrintA5);
        setBoolOption("isPrintRemoteSystem", isPrintRemoteSystem);
        setBoolOption("isAllowModifyAfterPrinting", isAllowModifyAfterPrinting);
        setBoolOption("isAllowModifyAfterSave", isAllowModifyAfterSave);

        setBoolOption("isShowUnitySearch", AppOptions.isShowUnitySearch);
        setBoolOption("isShowTypeRole", isShowTypeRole);

        setBoolOption("isSaveOrdersAdministrator", isSaveOrdersAdministrator);
        setBoolOption("isSaveOrdersPassword", isSaveOrdersPassword);

        setBoolOption("isChangeTables", isChangeTables);

        setBoolOption("isUseBarcodeCard", isUseBarcodeCard);

        setBoolOption("isFieldCustomerPos", isFieldCustomerPos);
        setBoolOption("isShowMergeTable", isShowMergeTable);

        setBoolOption("isShowGiftPos", isShowGiftPos);
        setBoolOption("isShowArrowsMoveRecords", AppOptions.isShowArrowsMoveRecords);
        setIntOption("delayMinuteRole", AppOptions.delayMinuteRole);

        setBoolOption("isAllowModifyAfterClosed", isAllowModifyAfterClosed);
        setBoolOption("isOffersMaterials", isOffersMaterials);
        setBoolOption("isOffersDiscount", isOffersDiscount);
        setBoolOption("isOffersBonusPos", isOffersBonusPos);
        setBoolOption("isOffersDiscountBill", isOffersDiscountBill);
        setBoolOption("isCloseAfterDrawer", isCloseAfterDrawer);
        setBoolOption("isShowOpenDrawer", isShowOpenDrawer);

        setBoolOption("isShowButtonPaid", isShowButtonPaid);
        setBoolOption("isShowCustomerTablesMap", isShowCustomerTablesMap);
        // isStockOnly reads this same field directly. Its answer changes as soon as the field
        // changes in memory, not when this save runs.
        setBoolOption("isAllowNegativeStocks", isAllowNegativeStocks);

        setBoolOption("isBanningSaleZeroPrice", isBanningSaleZeroPrice);

        setBoolOption("isBigScreenSearch", AppOptions.isBigScreenSearch);

        setBoolOption("isQuestionCloseSearchWindow", AppOptions.isQuestionCloseSearchWindow);

        setBoolOption("isOffersTotalMaterials", isOffersTotalMaterials);
        setBoolOption("isShowAddressCust", isShowAddressCust);

        setBoolOption("isShowCalculatorAfterPrinting", isShowCalculatorAfterPrinting);
        setBoolOption("isShowCalculatorBank", isShowCalculatorBank);

        setBoolOption("isShowCalculatorAfterMaterial", isShowCalculatorAfterMaterial);

        setBoolOption("isShowPaymentPrint", isShowPaymentPrint);
        setBoolOption("isShowTypeBillPrint", isShowTypeBillPrint);

        setBoolOption("isPrintCustBranch", AppOptions.isPrintCustBranch);
        setBoolOption("isPrintLatinDefault", isPrintLatinDefault);

        setBoolOption("isShowAutoUnits", isUseUnityOneSales);

        setBoolOption("isIncludePosInventory", isIncludePosInventory);
        setIntOption("inventoryPeriod", inventoryPeriod);
        setBoolOption("isInvisibleInventory", isInvisibleInventory);
        setBoolOption("isEmptyMaterialsInventory", isEmptyMaterialsInventory);


        setBoolOption("isSignBillServer", AppOptions.isSignBillServer);
        setBoolOption("isPrintBillServer", AppOptions.isPrintBillServer);
        setBoolOption("isPrintOrdersServer", AppOptions.isPrintOrdersServer);


        setBoolOption("isMatMinimumWarning", AppOptions.isMatMinimumWarning);
        setBoolOption("isMatMaximumWarning", AppOptions.isMatMaximumWarning);
        setBoolOption("isMatOrderWarning", AppOptions.isMatOrderWarning);

        setBoolOption("isScreenServiceMat", isScreenServiceMat);


        setBoolOption("isShowClosePos", isShowClosePos);
        setBoolOption("isShowPosScreen", isShowPosScreen);
        setBoolOption("isShowGroupsOneScreen", isShowGroupsOneScreen);
        setBoolOption("isShowGroupsOneScreenMenu", isShowGroupsOneScreenMenu);
        setBoolOption("isShowBalancesQuick", isShowBalancesQuick);
        setBoolOption("isShowManualInventory", isShowManualInventory);


        setBoolOption("isPrintLatinOrderDef", isPrintLatinOrderDef);
        setIntOption("indexCustScreen", AppOptions.indexCustScreen);
        setIntOption("indexPriceScreen", AppOptions.indexPriceScreen);
        setIntOption("indexCostScreen", AppOptions.indexCostScreen);

        // countPrint is saved as held in memory. The clamp to at least 1 happens only on load, so
        // a 0 set by a screen is stored and corrected on the next reload.
        setIntOption("countPrint", countPrint);
        setIntOption("countPrintOrder", countPrintOrder);

        // These doubles go under the current user's GUID, matching their reads, so each user keeps
        // separate print scaling.
        setDoubleOption("printResolutionA4", AppOptions.getCurrentUserGuid(), AppOptions.printResolutionA4);
        setDoubleOption("printResolutionSticker", AppOptions.getCurrentUserGuid(), AppOptions.printResolutionSticker);
        setIntOption("printMaximumPages", AppOptions.printMaximumPages);
        setDoubleOption("resolutionFontPrint", AppOptions.getCurrentUserGuid(), AppOptions.defaultRate);
        setDoubleOption("printZoom", AppOptions.getCurrentUserGuid(), AppOptions.printZoom);
        setIntOption("printCopiesCount", AppOptions.printCopiesCount);

        setIntOption("groupCount", groupCount);
        setIntOption("materialCount", materialCount);

        setIntOption("groupCountMenu", groupCountMenu);
        setIntOption("materialCountMenu", materialCountMenu);
        setIntOption("screenCountOrder", screenCountOrder);

        setIntOption("maximumRoleSystem2", maximumRoleSystem2);
        setIntOption("typeRoleSystem", typeRoleSystem);
        setIntOption("tableCount", tableCount);
        setIntOption("roteCount", roteCount);
        setIntOption("ticketCount", ticketCount);
        setIntOption("priceCount", priceCount);

        setIntOption("groupHeight", groupHeight);
        setIntOption("detailsWidth", detailsWidth);

        setIntOption("portSQL", AppOptions.portSQL);
        setIntOption("portHosts", AppOptions.portHosts);

        setIntOption("updateTime", updateTime);

        setStr("clinicEmail", clinicEmail);
        setStr("clinicMobile", clinicMobile);
        setStr("clinicPhone", clinicPhone);

        setStr("specialization", specialization);
        setStr("clinicAddress", clinicAddress);
        setStr("doctorName", doctorName);

        setIntOption("indexScreenFont", AppOptions.indexScreenFont);
        setIntOption("numberMaxBox", AppOptions.numberMaxBox);
        setDoubleOption("numberAddQty", AppOptions.getCurrentUserGuid(), numberAddQty);


        setBoolOption("isThermalLineDraw", AppOptions.isThermalLineDraw);
        setBoolOption("isAutoTextSizePrint", AppOptions.isAutoTextSizePrint);

        setStr("barcodeExample", barcodeExample);
        setStr("barcodeBegin", barcodeBegin);
        setIntOption("barcodeCode", barcodeCode);
        setIntOption("barcodeQty", barcodeQty);
        setIntOption("barcodePrice", barcodePrice);
        setIntOption("barcodeProprty", barcodeProprty);
        setIntOption("barcodeProprtyColor", barcodeProprtyColor);
        setIntOption("alertPurchaseID", alertPurchaseID);


        // Account, parent and printer defaults are written with setUpperOptionForUser. On the next
        // reload a missing key falls back to the slot fields, but any value written here is what
        // is read back.
        setUpperOptionForUser("accountBox", accountBox);
        setUpperOptionForUser("accountBank", accountBank);
        setUpperOptionForUser("accountExpenses", accountExpenses);
        setUpperOptionForUser("accountRevenue", accountRevenue);
        setUpperOptionForUser("partDef", partDef);
        setUpperOptionForUser("parentCustomerSupplierDef", parentCustomerSupplierDef);
        setUpperOptionForUser("parentCustomerDef", AppOptions.parentCustomerDef);
        setUpperOptionForUser("parentSupplierDef", parentSupplierDef);
        setUpperOptionForUser("parentEmployeeDef", parentEmployeeDef);
        setUpperOptionForUser("posPatternsDef", posPatternsDef);
        setUpperOptionForUser("printersDef", printersDef);
        setUpperOptionForUser("printerTicket", printerTicket);
        setUpperOptionForUser("printerLatinBillsDef", printerLatinBillsDef);
        setUpperOptionForUser("printerReportsDef", printerReportsDef);
        setUpperOptionForUser("printerOrdersDef", printerOrdersDef);

        setUpperOptionForUser("showroomsDef", showroomsDef);
        setUpperOptionForUser("allowCloseTable", allowCloseTable);
        setUpperOptionForUser("groupsPosDef", groupsPosDef);

        setUpperOptionForUser("patternsStoreIn", patternsStoreIn);
        setUpperOptionForUser("patternsStoreOut", patternsStoreOut);
        setUpperOptionForUser("patternsReadyProductIn", patternsReadyProductIn);
        setUpperOptionForUser("patternsRawProductsOut", patternsRawProductsOut);

        setIntOption("showMaxSearch", AppOptions.maxRows);
        setIntOption("qtyDef", qtyDef);

        setBoolOption("isShowImagePOS", AppOptions.isShowImagePOS);

        setBoolOption("isShowImageCard", AppOptions.isShowImageCard);

        setBoolOption("isFileMangerOut9", AppOptions.isFileManagerOut);

        setBoolOption("isShowAdditionalBill", isShowAdditionalBill);
        setBoolOption("isShowAdditionalBond", isShowAdditionalBond);

        setBoolOption("isReduceServerConnection", AppOptions.isReduceServerConnection);
        setBoolOption("isDefReportToday", AppOptions.isDefReportToday);

        setBoolOption("isNotShowGroups", isNotShowGroups);
        setBoolOption("isUsePosRequestsOnly", isUsePosRequestsOnly);

        setBoolOption("isUseDataServer", AppOptions.isUseDataServer);
        setBoolOption("isShowBalanceMainAccount", AppOptions.isShowBalanceMainAccount);
        setBoolOption("isShowPrivateBillOnlyDelivery", AppOptions.isShowPrivateBillOnlyDelivery);

        setStr("customerMes", AppOptions.customerMes);
        setBoolOption("isFavMain", AppOptions.isFavMain);

        // Writes the keys that reloadUserSettings reads in its block of options kept under their
        // own names. A key added there needs its line here.
        setStr("accountOthers", AppOptions.accountOthers);
        setStr("accountPercent", AppOptions.accountPercent);
        setBoolOption("allowNegativeQty", AppOptions.allowNegativeQty);
        setBoolOption("allowSync", AppOptions.allowSync);
        setBoolOption("autoNumbering", AppOptions.autoNumbering);
        setBoolOption("autoPrint", AppOptions.autoPrint);
        setBoolOption("compactMode", AppOptions.compactMode);
        setBoolOption("confirmDelete", AppOptions.confirmDelete);
        setBoolOption("confirmSave", AppOptions.confirmSave);
        setStr("defaultBranch", AppOptions.defaultBranch);
        setStr("defaultCurrencyGUID", AppOptions.defaultCurrencyGUID);
        setIntOption("defaultFontSize", AppOptions.defaultFontSize);
        setIntOption("defaultPageSize", AppOptions.defaultPageSize);
        setIntOption("defaultPriceIndex", AppOptions.defaultPriceIndex);
        setIntOption("defaultScreenIndex", AppOptions.defaultScreenIndex);
        setStr("defaultStoreGUID", AppOptions.defaultStoreGUID);
        setBoolOption("developerFlagB", AppOptions.developerFlagB);
        setBoolOption("developerFlagC", AppOptions.developerFlagC);
        setBoolOption("developerFlagD", AppOptions.developerFlagD);
        setBoolOption("enableAdvancedMode", AppOptions.enableAdvancedMode);
        setBoolOption("enableSync", AppOptions.enableSync);
        setBoolOption("fullScreen", AppOptions.fullScreen);
        setBoolOption("isAccounting", AppOptions.isAccounting);
        setBoolOption("isAccountingInBranch", AppOptions.isAccountingInBranch);
        setBoolOption("isApproved", AppOptions.isApproved);
        setBoolOption("isAskRestore", AppOptions.isAskRestore);
        setBoolOption("isAskSuppliers", AppOptions.isAskSuppliers);
        setBoolOption("isAutoPrint", AppOptions.isAutoPrint);
        setBoolOption("isBackupAlternate", AppOptions.isBackupAlternate);
        setBoolOption("isBackupBudget", AppOptions.isBackupBudget);
        setBoolOption("isBackupPro", AppOptions.isBackupPro);
        setBoolOption("isBackupReport", AppOptions.isBackupReport);
        setBoolOption("isBalanceCost", AppOptions.isBalanceCost);
        setBoolOption("isConfirmBeforeSave", AppOptions.isConfirmBeforeSave);
        setBoolOption("isConstantsOption18", AppOptions.isConstantsOption18);
        setBoolOption("isConstantsOption19", AppOptions.isConstantsOption19);
        setBoolOption("isConstantsOption20", AppOptions.isConstantsOption20);
        setBoolOption("isConstantsOption21", AppOptions.isConstantsOption21);
        setBoolOption("isConstantsOption22", AppOptions.isConstantsOption22);
        setBoolOption("isConstantsOption23", AppOptions.isConstantsOption23);
        setBoolOption("isCostAndRevenue", AppOptions.isCostAndRevenue);
        setBoolOption("isDecimalPlaces", AppOptions.isDecimalPlaces);
        setBoolOption("isDiscounts", AppOptions.isDiscounts);
        setBoolOption("isFinancialKey", AppOptions.isFinancialKey);
        setBoolOption("isFinancialYear", AppOptions.isFinancialYear);
        setBoolOption("isPrintAuto", AppOptions.isPrintAuto);
        setBoolOption("isSc", AppOptions.isSc);
        setBoolOption("isShowBarcodePos", AppOptions.isShowBarcodePos);
        setBoolOption("isShowLastPrice", AppOptions.isShowLastPrice);
        setBoolOption("isShowPriceTotal", AppOptions.isShowPriceTotal);
        setBoolOption("isStoreCharge", AppOptions.isStoreCharge);
        setBoolOption("isStrictAlert", AppOptions.isStrictAlert);
        setBoolOption("isUpperEntries", AppOptions.isUpperEntries);
        setBoolOption("isUseDefaultScreen", AppOptions.isUseDefaultScreen);
        setBoolOption("isUseScale", AppOptions.isUseScale);
        setBoolOption("keepLocalCache", AppOptions.keepLocalCache);
        setIntOption("minuteInterval", AppOptions.minuteInterval);
        setBoolOption("playSound", AppOptions.playSound);
        setBoolOption("printAfterSave", AppOptions.printAfterSave);
        setBoolOption("printCode", AppOptions.printCode);
        setBoolOption("printCompact", AppOptions.printCompact);
        setBoolOption("printCut", AppOptions.printCut);
        setBoolOption("printFooter", AppOptions.printFooter);
        setBoolOption("printOpenDrawer", AppOptions.printOpenDrawer);
        setBoolOption("printPrice", AppOptions.printPrice);
        setBoolOption("printReceipts", AppOptions.printReceipts);
        setBoolOption("printTax", AppOptions.printTax);
        setBoolOption("printTotal", AppOptions.printTotal);
        setBoolOption("printVat", AppOptions.printVat);
        setBoolOption("rememberLastUser", AppOptions.rememberLastUser);
        setIntOption("retryCount", AppOptions.retryCount);
        setIntOption("roundDigits", AppOptions.roundDigits);
        setIntOption("secondPriceIndex", AppOptions.secondPriceIndex);
        setBoolOption("serverAllowRemote", AppOptions.serverAllowRemote);
        setBoolOption("serverAutoStart", AppOptions.serverAutoStart);
        setBoolOption("serverCompressData", AppOptions.serverCompressData);
        setBoolOption("serverLogRequests", AppOptions.serverLogRequests);
        setBoolOption("serverSyncEnabled", AppOptions.serverSyncEnabled);
        setBoolOption("serverSyncInBackground", AppOptions.serverSyncInBackground);
        setBoolOption("serverSyncOnSave", AppOptions.serverSyncOnSave);
        setBoolOption("serverSyncOnStart", AppOptions.serverSyncOnStart);
        setBoolOption("showBalances", AppOptions.showBalances);
        setBoolOption("showBillTotals", AppOptions.showBillTotals);
        setBoolOption("showBondTotals", AppOptions.showBondTotals);
        setBoolOption("showEntryTotals", AppOptions.showEntryTotals);
        setBoolOption("showFooter", AppOptions.showFooter);
        setBoolOption("showHeader", AppOptions.showHeader);
        setBoolOption("showKeyboard", AppOptions.showKeyboard);
        setBoolOption("showNotes", AppOptions.showNotes);
        setBoolOption("showNumbers", AppOptions.showNumbers);
        setBoolOption("showPrintHeader", AppOptions.showPrintHeader);
        setBoolOption("showReports", AppOptions.showReports);
        setBoolOption("showSearchBar", AppOptions.showSearchBar);
        setBoolOption("showStatusBar", AppOptions.showStatusBar);
        setBoolOption("showUnits", AppOptions.showUnits);
        setBoolOption("showWelcome", AppOptions.showWelcome);
        setBoolOption("syncCustomers", AppOptions.syncCustomers);
        setBoolOption("syncHistory", AppOptions.syncHistory);
        setBoolOption("syncImages", AppOptions.syncImages);
        setBoolOption("syncInvoices", AppOptions.syncInvoices);
        setBoolOption("syncLog", AppOptions.syncLog);
        setBoolOption("syncOffline", AppOptions.syncOffline);
        setBoolOption("syncOnExit", AppOptions.syncOnExit);
        setBoolOption("syncParts", AppOptions.syncParts);
        setBoolOption("syncPayments", AppOptions.syncPayments);
        setIntOption("syncWifi", AppOptions.syncWifi);
        setIntOption("transOption", AppOptions.transOption);
        setBoolOption("useBranches", AppOptions.useBranches);
        setBoolOption("useDueDates", AppOptions.useDueDates);
        setBoolOption("useProjects", AppOptions.useProjects);
        setBoolOption("vibrateOnScan", AppOptions.vibrateOnScan);

        // From here most writes pass the all-zero GUID, matching reloadSharedSettings. Booleans go
        // through saveOption as the text Boolean.toString gives, true or false, and are read back
        // with getBoolOptionForUser.
        saveOption("isLockFiscalYear", Boolean.toString(AppOptions.isLockFiscalYear), "00000000-0000-0000-0000-000000000000");
        saveOption("isChangePriceTotalAcc", Boolean.toString(isChangePriceTotalAcc), "00000000-0000-0000-0000-000000000000");
        saveOption("isChangePriceTotalPos", Boolean.toString(isChangePriceTotalPos), "00000000-0000-0000-0000-000000000000");
        saveOption("isEditTotalReadOnly", Boolean.toString(isEditTotalReadOnly), "00000000-0000-0000-0000-000000000000");

        saveOption("isUseMarginsPrintAndroid", Boolean.toString(AppOptions.isUseMarginsPrintAndroid), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowBillNumber", Boolean.toString(AppOptions.isShowBillNumber), "00000000-0000-0000-0000-000000000000");
        saveOption("isMaterialsAssembleAlert", Boolean.toString(AppOptions.isMaterialsAssembleAlert), "00000000-0000-0000-0000-000000000000");
        saveOption("isWarehouseTransfersAlert", Boolean.toString(AppOptions.isWarehouseTransfersAlert), "00000000-0000-0000-0000-000000000000");
        saveOption("isNumberRegesterMerge", Boolean.toString(isNumberRegesterMerge), "00000000-0000-0000-0000-000000000000");
        saveOption("isOffersMoreMats", Boolean.toString(isOffersMoreMats), "00000000-0000-0000-0000-000000000000");
        saveOption("isOffersShowUnity", Boolean.toString(isOffersShowUnity), "00000000-0000-0000-0000-000000000000");
        // Ints use setIntOptionForUser, whose order is value, key, GUID, unlike saveOption just
        // above.
        setIntOptionForUser(startMonthBackup, "startMonthBackup", "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(countAdditionalCode, "countAdditionalCode", "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(countCodeMaterials, "countCodeMaterials", "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(indexPrintQrType, "indexPrintQrType", "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(phoneLengthDef, "phoneLengthDef", "00000000-0000-0000-0000-000000000000");
        saveOption("isQuickPriceTotal", Boolean.toString(isQuickPriceTotal), "00000000-0000-0000-0000-000000000000");

        saveOption("isUseBranchNamePrint", Boolean.toString(AppOptions.isUseBranchNamePrint), "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(indexLangPrint, "indexLangPrint", "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(indexLangPrinter, "indexLangPrinter", "00000000-0000-0000-0000-000000000000");

        saveOption("isAutoBackup", Boolean.toString(isAutoBackup), "00000000-0000-0000-0000-000000000000");
        saveOption("isZipBackup", Boolean.toString(AppOptions.isZipBackup), "00000000-0000-0000-0000-000000000000");
        saveOption("isMemoryBackup", Boolean.toString(AppOptions.isMemoryBackup), "00000000-0000-0000-0000-000000000000");
        saveOption("isExchangeMaterialsPOS", Boolean.toString(AppOptions.isExchangeMaterialsPOS), "00000000-0000-0000-0000-000000000000");
        saveOption("isIncludeQtyBalancePOS", Boolean.toString(AppOptions.isIncludeQtyBalancePOS), "00000000-0000-0000-0000-000000000000");
        saveOption("isAccumulationMaterialInPrinter", Boolean.toString(isAccumulationMaterialInPrinter), "00000000-0000-0000-0000-000000000000");

        saveOption("isMultiAssemblingMaterial", Boolean.toString(AppOptions.isMultiAssemblingMaterial), "00000000-0000-0000-0000-000000000000");
        saveOption("isUsePriceLastCardReport", Boolean.toString(isUsePriceLastCardReport), "00000000-0000-0000-0000-000000000000");
        saveOption("isUsePriceLastCardCost", Boolean.toString(isUsePriceLastCardCost), "00000000-0000-0000-0000-000000000000");
        saveOption("isTableTransferPrint", Boolean.toString(isTableTransferPrint), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowAlertAccPos", Boolean.toString(AppOptions.isShowAlertAccPos), "00000000-0000-0000-0000-000000000000");
        saveOption("isAllowPaymentHigherBill", Boolean.toString(isAllowPaymentHigherBill), "00000000-0000-0000-0000-000000000000");

        saveOption("isAllowPaymentHigherBill", Boolean.toString(isAllowPaymentHigherBill), "00000000-0000-0000-0000-000000000000");
        saveOption("isAllowPaymentHigherBill", Boolean.toString(isAllowPaymentHigherBill), "00000000-0000-0000-0000-000000000000");
        saveOption("isAllowExtraPriceLevelTax", Boolean.toString(isAllowExtraPriceLevelTax), "00000000-0000-0000-0000-000000000000");
        saveOption("isAllowDiscPriceLevelTax", Boolean.toString(isAllowDiscPriceLevelTax), "00000000-0000-0000-0000-000000000000");
        saveOption("isUseBranchNumber", Boolean.toString(isUseBranchNumber), "00000000-0000-0000-0000-000000000000");
        saveOption("isPartSizeProperties", Boolean.toString(AppOptions.isPartSizeProperties), "00000000-0000-0000-0000-000000000000");
        saveOption("isPartColorProperties", Boolean.toString(AppOptions.isPartColorProperties), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowReturnsPayments", Boolean.toString(isShowReturnsPayments), "00000000-0000-0000-0000-000000000000");
        saveOption("isSourcePosStatement", Boolean.toString(isSourcePosStatement), "00000000-0000-0000-0000-000000000000");
        saveOption("isOpenEntryPreviousBalance", Boolean.toString(isOpenEntryPreviousBalance), "00000000-0000-0000-0000-000000000000");

        saveOption("isShowSimpleCustomers", Boolean.toString(isShowSimpleCustomers), "00000000-0000-0000-0000-000000000000");
        saveOption("isAllowSignAnotherBranch", Boolean.toString(isAllowSignAnotherBranch), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowLatinSearch", Boolean.toString(isShowLatinSearch), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowPostedBillRole", Boolean.toString(isShowPostedBillRole), "00000000-0000-0000-0000-000000000000");
        saveOption("isDriveBackup", Boolean.toString(AppOptions.isDriveBackup), "00000000-0000-0000-0000-000000000000");
        saveOption("isOneBackup", Boolean.toString(AppOptions.isOneBackup), "00000000-0000-0000-0000-000000000000");
        saveOption("isOfflineBackup", Boolean.toString(AppOptions.isOfflineBackup), "00000000-0000-0000-0000-000000000000");
        // isSpeedQtyMaterialsSearch sits among the shared writes but uses setBoolOption with no
        // GUID, matching its read in reloadUserSettings.
        setBoolOption("isSpeedQtyMaterialsSearch", AppOptions.isSpeedQtyMaterialsSearch);

        saveOption("isMatWarehouseAuto2", Boolean.toString(AppOptions.isRunServerSQL), "00000000-0000-0000-0000-000000000000");
        saveOption("isMatWarehouseHide", Boolean.toString(AppOptions.isMatWarehouseHide), "00000000-0000-0000-0000-000000000000");
        // The account and POS hide flags are written without a GUID, while isMatWarehouseHide
        // above uses the all-zero GUID, each matching where it is read. isWarehouseHidden combines
        // the POS flag with the shared one.
        setBoolOption("isMatWarehouseHideAcc", AppOptions.isMatWarehouseHideAcc);
        setBoolOption("isMatWarehouseHidePos", AppOptions.isMatWarehouseHidePos);
        setIntOptionForUser(AppOptions.decimalPlaces, "decimalNumberPrice", "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(AppOptions.decimalNumberQty, "decimalNumberQty", "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(AppOptions.showUnityCount, "showUnityCount", "00000000-0000-0000-0000-000000000000");


        // These GUID options go through setOptionForAllUsers and are read back with getGuidOption,
        // which takes no user GUID either.
        setOptionForAllUsers("openTableMaterials1", openTableMaterials1);
        setOptionForAllUsers("openTableMaterials2", openTableMaterials2);
        setOptionForAllUsers("assemblePosDef", assemblePosDef);
        setOptionForAllUsers("disassemblyPosDef", disassemblyPosDef);
        setOptionForAllUsers("currencySecondGUID", AppOptions.currencySecondGUID);
        setIntOptionForUser(AppOptions.indexPrintFont, "indexPrintFont", "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(timerScreenSaver, "timerScreenSaver", "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(timerSignatures, "timerSignatures", "00000000-0000-0000-0000-000000000000");
        setDoubleOption("limitAmountAlert2", "00000000-0000-0000-0000-000000000000", limitAmountAlert2);

        setUpperOptionForUser("printerBarcodeGUID", printerBarcodeGUID);
        setBoolOption("isShowIcon", AppOptions.isShowIcon);
        setBoolOption("isIconDelete", AppOptions.isIconDelete);

        setUpperOptionForUser("currencyScreen", AppOptions.currencyScreen);
        saveOption("isUseSpecialDesignDeliveryBill", Boolean.toString(AppOptions.isUseSpecialDesignDeliveryBill), "00000000-0000-0000-0000-000000000000");
        saveOption("isPrintBillByGroupsPos", Boolean.toString(AppOptions.isPrintBillByGroupsPos), "00000000-0000-0000-0000-000000000000");
        saveOption("isAutoChangeCurrencyBill", Boolean.toString(isAutoChangeCurrencyBill), "00000000-0000-0000-0000-000000000000");
        saveOption("countryCodeSMS", countryCodeSMS, "00000000-0000-0000-0000-000000000000");
        saveOption("isResetInfoChangeMaterialBill", Boolean.toString(isResetInfoChangeMaterialBill), "00000000-0000-0000-0000-000000000000");
        saveOption("isResetInfoChangeMaterialPos", Boolean.toString(isResetInfoChangeMaterialPos), "00000000-0000-0000-0000-000000000000");
        saveOption("isPrintTime24", Boolean.toString(isPrintTime24), "00000000-0000-0000-0000-000000000000");
        saveOption("isSavePrint", Boolean.toString(isSavePrint), "00000000-0000-0000-0000-000000000000");
        // The dates are saved as the strings held in memory. The period fields are then copied
        // from them, the same assignment reloadSharedSettings makes after reading, so memory
        // matches what a reload would produce.
        saveOption("beginningDate", AppOptions.beginningDate, "00000000-0000-0000-0000-000000000000");
        saveOption("closingDate", AppOptions.closingDate, "00000000-0000-0000-0000-000000000000");
        AppOptions.periodStart = AppOptions.beginningDate;
        AppOptions.periodEnd = AppOptions.closingDate;
        saveOption("freezeDate", AppOptions.freezeDate, "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(AppOptions.freezeType, "typeFreeze", "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(AppOptions.freezePolicy, "policyFreeze", "00000000-0000-0000-0000-000000000000");

        saveOption("isShowLatinName", Boolean.toString(AppOptions.isShowLatinName), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowLatinScreen", Boolean.toString(AppOptions.isShowLatinScreen), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowCodeCard", Boolean.toString(AppOptions.isShowCodeCard), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowLatinCard", Boolean.toString(AppOptions.isShowLatinCard), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowCodeCust", Boolean.toString(AppOptions.isShowCodeCust), "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(typeMaterialTaxSa25, "typeMaterialTaxSa25", "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(typeMoveHR, "typeMoveHR", "00000000-0000-0000-0000-000000000000");
        saveOption("isTaxPrintQr", Boolean.toString(isTaxPrintQr), "00000000-0000-0000-0000-000000000000");

        saveOption("isPrintImageA4", Boolean.toString(AppOptions.isPrintImageA4), "00000000-0000-0000-0000-000000000000");
        saveOption("isMergeTableTaxAndroid", Boolean.toString(isMergeTableTaxAndroid), "00000000-0000-0000-0000-000000000000");
        saveOption("isAccountSaveBill", Boolean.toString(isAccountSaveBill), "00000000-0000-0000-0000-000000000000");
        saveOption("isSaveImageMSSQL", Boolean.toString(AppOptions.isSaveImageMSSQL), "00000000-0000-0000-0000-000000000000");
        saveOption("isAutoSizeImage", Boolean.toString(AppOptions.isAutoSizeImage), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowSalesOrderDistribution", Boolean.toString(isShowSalesOrderDistribution), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowStoreTransferDistribution", Boolean.toString(isShowStoreTransferDistribution), "00000000-0000-0000-0000-000000000000");

        saveOption("isConsolidateNumberPOS", Boolean.toString(AppOptions.isConsolidateNumberPOS), "00000000-0000-0000-0000-000000000000");
        saveOption("isConsolidateNumDayPOS", Boolean.toString(AppOptions.isConsolidateNumDayPOS), "00000000-0000-0000-0000-000000000000");
        saveOption("isConsolidateTypePOS", Boolean.toString(AppOptions.isConsolidateTypePOS), "00000000-0000-0000-0000-000000000000");
        saveOption("isConsolidateTypeAcc", Boolean.toString(AppOptions.isConsolidateTypeAcc), "00000000-0000-0000-0000-000000000000");
        saveOption("isMatWarehouseWarning", Boolean.toString(AppOptions.isMatWarehouseWarning), "00000000-0000-0000-0000-000000000000");

        saveOption("isShowPayBank", Boolean.toString(AppOptions.isShowPayBank), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowPayCreditCard", Boolean.toString(AppOptions.isShowPayCreditCard), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowPayGiftCard", Boolean.toString(AppOptions.isShowPayGiftCard), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowPayPaypal", Boolean.toString(AppOptions.isShowPayPaypal), "00000000-0000-0000-0000-000000000000");
        saveOption("isShowConfidentiality", Boolean.toString(AppOptions.isShowConfidentiality), "00000000-0000-0000-0000-000000000000");
        saveOption("isImposeTaxCardMaterial", Boolean.toString(AppOptions.isImposeTaxCardMaterial), "00000000-0000-0000-0000-000000000000");
        saveOption("isMatWorthlessWarning", Boolean.toString(isMatWorthlessWarning), "00000000-0000-0000-0000-000000000000");

        setOptionForAllUsers("groupTaxSa25_1", groupTaxSa25_1);
        setOptionForAllUsers("groupTaxSa25_2", groupTaxSa25_2);

        saveOption("isPartPos", Boolean.toString(AppOptions.isPartPos), "00000000-0000-0000-0000-000000000000");
        // Two keys come from the one field partPosType. "isPartRestaurant" is true only when partPosType
        // == 1, and "partPosType" keeps the raw number, so the two stay consistent.
        saveOption("isPartRestaurant", Boolean.toString(AppOptions.partPosType == 1), "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(AppOptions.partPosType, "partPosType", "00000000-0000-0000-0000-000000000000");
        saveOption("isPartCurrency", Boolean.toString(AppOptions.isPartCurrency), "00000000-0000-0000-0000-000000000000");
        saveOption("isPartCostCenter", Boolean.toString(AppOptions.isPartCostCenter), "00000000-0000-0000-0000-000000000000");
        saveOption("isPartHR", Boolean.toString(AppOptions.isPartHR), "00000000-0000-0000-0000-000000000000");
        saveOption("isPartEMR", Boolean.toString(AppOptions.isPartEMR), "00000000-0000-0000-0000-000000000000");
        saveOption("isPartAppointments", Boolean.toString(AppOptions.isPartAppointments), "00000000-0000-0000-0000-000000000000");
        saveOption("isGiftTaxtPrint", Boolean.toString(isGiftTaxtPrint), "00000000-0000-0000-0000-000000000000");
        saveOption("isUserStatus", Boolean.toString(AppOptions.isUserStatus), "00000000-0000-0000-0000-000000000000");
        saveOption("isUsePrintTranslations", Boolean.toString(AppOptions.isUsePrintTranslations), "00000000-0000-0000-0000-000000000000");
        saveOption("isUsePartialTranslations", Boolean.toString(AppOptions.isUsePartialTranslations), "00000000-0000-0000-0000-000000000000");

        saveOption("isShowTotalNet", Boolean.toString(isShowTotalNet), "00000000-0000-0000-0000-000000000000");
        saveOption("isRestartNumberDay", Boolean.toString(isRestartNumberDay), "00000000-0000-0000-0000-000000000000");

        setBoolOption("isPrintOrdersDepartments", isPrintOrdersDepartments);

        // defaultDiscount is written under roundPrint, the key reloadSharedSettings reads it from.
        setDoubleOption("roundPrint", "00000000-0000-0000-0000-000000000000", defaultDiscount);
        setIntOptionForUser(indexManufactureCast, "indexManufactureCast", "00000000-0000-0000-0000-000000000000");
        saveOption("isManufacturedMaterial", Boolean.toString(isManufacturedMaterial), "00000000-0000-0000-0000-000000000000");


        saveOption("isCustMapOnlyDistribution", Boolean.toString(isCustMapOnlyDistribution), "00000000-0000-0000-0000-000000000000");
        setDoubleOption("locationSearchDistribution", "00000000-0000-0000-0000-000000000000", locationSearchDistribution);

        setOptionForAllUsers("companyInfoGUID", AppOptions.companyInfoGUID);
        setOptionForAllUsers("materialFeeReportsGUID", materialFeeReportsGUID);
        setOptionForAllUsers("accEndPeriodInventory", AppOptions.accEndPeriodInventory);
        setOptionForAllUsers("accLastTimeGoods", AppOptions.accLastTimeGoods);

        saveOption("isAllowNamesRepeat", Boolean.toString(AppOptions.isAllowNamesRepeat), "00000000-0000-0000-0000-000000000000");
        saveOption("isAllowPhoneRepeat", Boolean.toString(AppOptions.isAllowPhoneRepeat), "00000000-0000-0000-0000-000000000000");
        saveOption("isAllowCustNameRepeat", Boolean.toString(isAllowCustNameRepeat), "00000000-0000-0000-0000-000000000000");
        saveOption("isPermanenceHR", Boolean.toString(isPermanenceHR), "00000000-0000-0000-0000-000000000000");
        saveOption("isUploadLogoImagesDB", Boolean.toString(AppOptions.isUploadLogoImagesDB), "00000000-0000-0000-0000-000000000000");

        saveOption("isUsePrinterEpsonOld", Boolean.toString(isUsePrinterEpsonOld), "00000000-0000-0000-0000-000000000000");
        saveOption("isUsePrinterSunmiOld", Boolean.toString(isUsePrinterSunmiOld), "00000000-0000-0000-0000-000000000000");

        saveOption("isShowNameReportSend", Boolean.toString(isShowNameReportSend), "00000000-0000-0000-0000-000000000000");

        saveOption("isConsolidateNumberAcc", Boolean.toString(AppOptions.isConsolidateNumberAcc), "00000000-0000-0000-0000-000000000000");
        saveOption("isConsolidateNumberBranch", Boolean.toString(AppOptions.isConsolidateNumberBranch), "00000000-0000-0000-0000-000000000000");
        saveOption("isDeleteFinalDB", Boolean.toString(AppOptions.isDeleteFinalDB), "00000000-0000-0000-0000-000000000000");
        saveOption("isModifiedBillDB", Boolean.toString(AppOptions.isModifiedBillDB), "00000000-0000-0000-0000-000000000000");
        // indexViewRest and indexViewBill are written without a GUID, as reloadUserSettings reads
        // them, although they sit among shared writes.
        setIntOption("indexViewRest", indexViewRest);
        setIntOption("indexViewBill", indexViewBill);

        setDoubleOption("roundPriceMaterialPos", "00000000-0000-0000-0000-000000000000", AppOptions.roundPriceMaterialPos);
        setDoubleOption("roundPriceMaterialOtherCurrencyPos", "00000000-0000-0000-0000-000000000000", AppOptions.roundPriceMaterialOtherCurrencyPos);
        // ratioX is written here as well as by saveLastFastBalance. This write has none of that
        // method's appType or session checks, so it stores the current ratioX on every save.
        setDoubleOption("lastFastBalance", "00000000-0000-0000-0000-000000000000", AppOptions.ratioX);

        setDoubleOption("maxActBalance", "00000000-0000-0000-0000-000000000000", maxActBalance);
        setIntOptionForUser(maxActDay, "maxActDay", "00000000-0000-0000-0000-000000000000");
        setIntOptionForUser(AppOptions.indexAutoLangLatin, "indexAutoLangLatin", "00000000-0000-0000-0000-000000000000");

        setIntOptionForUser(lastActDay, "lastActDay", "00000000-0000-0000-0000-000000000000");
        saveOption("isActHideTransfer", Boolean.toString(isActHideTransfer), "00000000-0000-0000-0000-000000000000");

        saveOption("mergeTime", AppOptions.mergeTime, "00000000-0000-0000-0000-000000000000");
        // Raises maxDaily in memory as well as in storage. Example: a value of 10 becomes 25
        // before it is written, and 40 stays 40.
        if (maxDaily < 25) maxDaily = 25;
        setIntOptionForUser(maxDaily, "maxDaily", "00000000-0000-0000-0000-000000000000");

        // Called once, after every option above has been set. The success message follows it
        // without any check of a result.
        saveSettings();
        AppContext.showMessage(R.string.ChangesSavedSuccessfully);
        
    }

    /**
     * Overrides finish so that leaving the screen asks about changes first. A dialog that cannot
     * be dismissed offers Yes (SettingsDialogClickListener with code 1), No (DialogButtonListener
     * with 13) and Cancel (code 2). If building or showing the dialog throws, the error is logged
     * and the activity stays open, because super.finish is not reached. Being final, subclasses
     * cannot skip this prompt.
     */
    @Override
    public final void finish() {
        // Tested first, so with no database open the activity closes at once without building a
        // dialog.
        if (AppContext.getDatabase() == null) {
            super.finish();
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getLang(R.string.AskAboutChangesBeforeLeaving));
            builder.setCancelable(false);
            builder.setPositiveButton(getLang(R.string.Yes), new SettingsDialogClickListener(this, 1));
            builder.setNeutralButton(getLang(R.string.No), new DialogButtonListener(13));
            builder.setNegativeButton(getLang(R.string.Cancel), new SettingsDialogClickListener(this, 2));
            builder.create().show();

        } catch (Exception e) {
            ArbGlobal.addError("Acc458", e);
        }

    }

    /**
     * Calls changeSetting on the main activity, then super.finish, which skips the confirmation
     * dialog of the overridden finish. Calling this class's finish here instead would open the
     * dialog again.
     */
    public final void saveAndFinish() {
        AppContext.mainActivity.changeSetting();
        super.finish();
    }

    /**
     * Closes through super.finish, bypassing the dialog, and returns true. Unlike saveAndFinish,
     * it does not call changeSetting.
     */
    @Override
    public final boolean quit() {
        super.finish();
        return true;
    }

    /**
     * Declared for each concrete settings screen to implement; this class gives it no body.
     */
    public abstract void onSettingsLoaded();
}
