/*
 * Holds the application's options as static fields and moves them between three stores: a
 * SharedPreferences file per edition, the Options table keyed by option name, user GUID and an
 * empty SystemID, and an in-memory array copy of that table. Reads go through getOptionFromDb,
 * which tries the memory copy first, then either a stored procedure (MSSQL with isUseDataServer)
 * or a plain select that inserts the default when the row is missing. Writes go through
 * saveOption, which skips values the cache already holds and otherwise hands off to insertOption's
 * delete-then-insert. reloadMemorySettings fills the cache with the rows of the null GUID and of
 * lastLoginUserGuid, and clearMemorySettings drops it, so reads then fall back to the database.
 * The remaining predicates combine appType, run mode, database type and licence state to gate
 * features.
 */
package acc.db.accapp;

import android.content.SharedPreferences;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Every field and method here is static, so callers use the class name and no activity instance
 * carries this state; a value set here is seen by every screen of the process until it is changed
 * or reloaded.
 */
public abstract class AppOptions extends ScreenBaseActivity {
 public static String guidSlotA = "00000000-0000-0000-0000-000000000000";
 public static boolean isMemoryBackup = false;
 public static boolean isUseBranchNamePrint = false;
 public static boolean isPrintCustBranch = false;
 public static int numberB = 0;
 public static boolean isUsePartialTranslations = false;
 public static boolean isUseWhatsappBusiness = true;
 public static boolean isPrintOrdersServer = true;
 public static boolean isMultiAssemblingMaterial = true;
 public static boolean isUsePrintTranslations = false;
 public static boolean isLoginUserAuto = false;
 public static boolean isUserStatus = true;
 public static boolean isShowBalanceMainAccount = false;
 public static boolean isShowArrowsMoveRecords = true;
 public static boolean isKeepScreen = true;
 public static boolean isAllowNamesRepeat = false;
 public static boolean isPrintBillByGroupsPos = false;
 public static boolean isLockFiscalYear = false;
 
 public static boolean isAlwaysScreenHorizontally = false;

 public static boolean isAllowPhoneRepeat = false;
 public static boolean isUseSpecialDesignDeliveryBill = true;
 public static boolean isPartPos = true;
 
 public static boolean isAlwaysScreenVertically = false;
 
 public static boolean isAutoTextSizePrint = false;
 public static boolean isPartCurrency = false;
 public static int luckyShot = 0;
 public static boolean isUseLatinPrintAll = false;
 public static boolean isPartCostCenter = false;
 /**
  * versionCodeCheck, versionCodePackage, checkUpdate, adsUrl and luckyShot are not read from the
  * Options table; they live only in the edition's SharedPreferences file, loaded by
  * loadRegisterSettings and written back by saveRegisterPrefs.
  */
 public static int versionCodeCheck = 0;
 public static boolean isUseMarginsPrintAndroid = false;
 public static boolean isPartHR = false;
 public static int versionCodePackage = 0;
 public static boolean flagJ = false;
 public static boolean isPartEMR = false;
 public static String checkUpdate = "";
 public static boolean flagK = false;
 public static boolean isPartAppointments = false;
 public static boolean isShowIcon = true;
 public static boolean isZipBackup = false;
 public static boolean flagL0 = false;
 /**
  * First gate of isFeatureEnabled: while this is false, that method returns false before it looks
  * at the run mode or asks the licence.
  */
 public static boolean isDeleteFinalDB = false;
 public static boolean flagM = false;
 public static boolean flagM0 = false;
 /**
  * Second gate of isMultiUserEnabled, checked after the mode 1 test and before the licence's
  * reportsAllowed flag.
  */
 public static boolean isModifiedBillDB = false;
 public static String companyInfoGUID = "00000000-0000-0000-0000-000000000000";
 public static boolean flagN0 = false;
 public static boolean isShowPrivateBillOnlyDelivery = false;
 public static boolean isPartSizeProperties = false;
 public static boolean flagO0 = true;
 public static boolean isIconDelete = true;
 public static boolean isPartColorProperties = false;
 public static boolean isReduceServerConnection = true;
 public static boolean isFileManagerOut = true;
 public static String currencySecondGUID = "00000000-0000-0000-0000-000000000000";
 public static boolean isThermalLineDraw = false;
 public static boolean isSyncStartup = true;
 public static boolean isFavMain = false;
 public static boolean isPrintBoldFont = false;
 public static boolean isSyncFast = true;
 public static boolean isPrintImageA4 = false;
 public static boolean isSortSearchName = false;
 public static boolean isAutoSizeImage = true;
 public static int indexPrintFont = 0;
 public static int partPosType = 1;
 public static String printersDef = "00000000-0000-0000-0000-000000000000";
 public static int indexScreenFont = 0;
 public static int indexLangDB = 0;
 public static String printerLatinBillsDef = "00000000-0000-0000-0000-000000000000";
 public static String accEndPeriodInventory = "00000000-0000-0000-0000-000000000000";
 public static int numberV0 = 0;
 public static String printerReportsDef = "00000000-0000-0000-0000-000000000000";
 public static String accLastTimeGoods = "00000000-0000-0000-0000-000000000000";
 /**
  * -1 is the unset marker: getActiveIndex then falls back to numberV0. clearMemorySettings puts it
  * back to -1 and at the same time resets numberV0 and numberX0 to 0.
  */
 public static int numberW0 = -1;
 public static String printerOrdersDef = "00000000-0000-0000-0000-000000000000";
 public static double ratioX = 0;
 public static int numberX0 = 0;
 public static boolean isShowUnitySearch = false;
 public static double roundPriceMaterialPos = 0;
 public static int numberY0 = 3;
 /**
  * Decides isSqlSyncSupported for an SQLite2 database only. MSSQL is supported whatever this
  * holds, and any other database type never is.
  */
 public static boolean flagY1 = true;
 public static double roundPriceMaterialOtherCurrencyPos = 0;
 public static boolean flagZ0 = true;
 public static boolean isSpeedQtyMaterialsSearch = true;
 public static String guidSlotLowerA = "00000000-0000-0000-0000-000000000000";
 public static boolean isExchangeMaterialsPOS = false;
 public static int portSQL = 3309;
 public static boolean isMatWarehouseWarning = false;
 public static String guidSlotLowerB = "00000000-0000-0000-0000-000000000000";
 public static boolean isIncludeQtyBalancePOS = true;
 public static int portHosts = 2528;
 public static boolean isMatWarehouseHide = false;
 public static String guidSlotLowerC = "00000000-0000-0000-0000-000000000000";
 public static boolean isSyncOnlyLatest = true;
 public static int indexCustScreen = 0;
 public static boolean isMatWarehouseHideAcc = false;
 public static String guidSlotLowerD = "00000000-0000-0000-0000-000000000000";
 /**
  * With an MSSQL database this switches option reads and writes to the proGetOptions and
  * proSaveOptions procedures (see isMssqlSyncEnabled and insertOption). Other database types
  * ignore it.
  */
 public static boolean isUseDataServer = true;
 public static int indexCostScreen = 0;
 public static boolean isMatWarehouseHidePos = false;
 public static String guidSlotLowerE = "00000000-0000-0000-0000-000000000000";
 public static boolean isConsolidateNumberAcc = false;
 public static int indexPriceScreen = 6;
 public static boolean isDefReportToday = false;
 public static String guidSlotLowerF = "00000000-0000-0000-0000-000000000000";
 public static boolean isConsolidateTypeAcc = false;
 public static String currencyScreen = "00000000-0000-0000-0000-000000000000";
 public static boolean isMatMinimumWarning = false;
 public static String guidSlotLowerG = "00000000-0000-0000-0000-000000000000";
 public static boolean isConsolidateNumberBranch = false;
 public static int numberG1Alt = 1;
 public static boolean isMatMaximumWarning = false;
 public static String guidSlotLowerH = "00000000-0000-0000-0000-000000000000";
 public static boolean flagLowerH0 = false;
 public static int delayMinuteRole = 10;
 public static boolean isMatOrderWarning = false;
 public static String guidSlotLowerI = "00000000-0000-0000-0000-000000000000";
 public static boolean flagLowerI0 = false;
 /**
  * A value of -1 means unset, and isActiveProfile then uses isUseLatinName.
  */
 public static int indexAutoLangLatin = -1;
 public static boolean isMaterialsAssembleAlert = true;
 public static String guidSlotLowerJ = "00000000-0000-0000-0000-000000000000";
 public static boolean flagLowerJ0 = false;
 public static boolean flagLowerJ1 = false;
 public static boolean isWarehouseTransfersAlert = true;
 public static String guidSlotLowerK = "00000000-0000-0000-0000-000000000000";
 public static boolean isUploadLogoImagesDB = false;
 public static boolean isUseLatinName = false;
 public static boolean isShowQty = false;
 public static String guidSlotLowerL = "00000000-0000-0000-0000-000000000000";
 public static boolean isQuestionCloseSearchWindow = true;
 public static boolean isShowLatinName = false;
 public static boolean isTimeoutServerBig = false;
 public static String guidSlotLowerM = "00000000-0000-0000-0000-000000000000";
 public static boolean isAutoHideKeyboard = true;
 public static boolean isShowLatinCard = false;
 public static boolean isSyncAllUsers = false;
 public static String guidSlotLowerN = "00000000-0000-0000-0000-000000000000";
 public static String storeBalanceAllSearchGUID = "00000000-0000-0000-0000-000000000000";
 public static boolean isPrintA5 = false;
 public static boolean isShowBillNumber = true;
 public static String guidSlotLowerO = "00000000-0000-0000-0000-000000000000";
 public static boolean isSaveImageMSSQL = false;
 public static boolean isShowLatinScreen = true;
 public static boolean isDriveBackup = false;
 public static String guidSlotLowerP = "00000000-0000-0000-0000-000000000000";
 public static double printResolutionA4 = 1.50;
 public static boolean isShowCodeCard = true;
 public static boolean isOneBackup = false;
 public static String guidSlotLowerQ = "00000000-0000-0000-0000-000000000000";
 public static double printResolutionSticker = 2.00;
 public static boolean isShowCodeCust = true;
 public static boolean isShowCode = true;
 public static String guidSlotLowerR = "00000000-0000-0000-0000-000000000000";
 public static int printMaximumPages = 10;
 public static boolean isUseRightLang = false;
 public static boolean isOfflineBackup = true;
 public static String guidSlotLowerS = "00000000-0000-0000-0000-000000000000";
 public static int numberLowerS0 = 2;
 public static boolean isAlignRightAuto = true;
 public static boolean isStartHelp = true;
 public static String guidSlotLowerT = "00000000-0000-0000-0000-000000000000";
 public static int numberLowerT0 = 2;
 public static boolean isReportCenter = true;
 public static boolean isAppOffline = false;
 public static String guidSlotLowerU = "00000000-0000-0000-0000-000000000000";
 public static String documentExternal = "";
 public static boolean isNewAfterAdd = true;
 public static boolean isBuyingSubscription = false;

 public static String guidSlotLowerV = "00000000-0000-0000-0000-000000000000";
 public static String documentSDCard = "";
 public static boolean isNewAfterPrint = true;
 public static boolean isBigScreenSearch = false;
 public static String guidSlotLowerW = "00000000-0000-0000-0000-000000000000";
 public static String serialNumber = "";
 public static boolean isNewAfterModified = true;
 /**
  * The only code here that changes it is setLogAutomatically, which also persists the whole
  * preference set when the value actually flips.
  */
 public static boolean isLogAutomaticallyDB = false;

 public static String guidSlotLowerX = "00000000-0000-0000-0000-000000000000";
 public static String diviceInfo = "";
 public static boolean isUsePriceDistribution = false;
 public static boolean isPrintBillServer = false;
 public static String guidSlotLowerY = "00000000-0000-0000-0000-000000000000";
 public static String deviceGUID = "00000000-0000-0000-0000-000000000000";
 public static boolean isRunServerSQL = false;
 public static boolean isSignBillServer = true;


 public static String guidSlotLowerZ = "00000000-0000-0000-0000-000000000000";
 public static String fingerprintGUID = "00000000-0000-0000-0000-000000000000";
 public static boolean isRunServerHosts = false;

 public static int remoteConnectionMode = 0;
 /**
  * Chosen in loadRegisterSettings: first Small for a phone and Medium for a tablet, then replaced
  * by the stored typeSize_mobile or typeSize_tab index, where 0 is Small, 1 is Medium and any
  * other value is Large.
  */
 public static Size screenSize = Size.Small; 
 public static String keyRegister = "";
 public static String adsUrl = "";
 public static String databaseName = "Data;";
 public static int indexSelectDB = -1;
 public static String customerMes = "";
 public static String customerRegister = "";
 public static String phoneRegister = "";
 public static String emailRegister = "";
 /**
  * Together with the null GUID, this picks which Options rows reloadMemorySettings copies into the
  * cache. It is loaded from the preference "lastLoginUserGUID", and clearMemorySettings resets it
  * to the null GUID.
  */
 public static String lastLoginUserGuid = "00000000-0000-0000-0000-000000000000";
 public static String parentCustomerDef = "00000000-0000-0000-0000-000000000000";
 public static int numberMaxBox = 16;
 public static int versionLow = 0;
 public static int indexRunActivity = -1;
 /**
  * Computed once, when the class is initialised, from SettingsActivity.getYearStartDate, and not
  * recomputed later by anything here.
  */
 public static String beginningDate = SettingsActivity.getYearStartDate();
 /**
  * The start date with its "-01-01" part replaced by "-12-31". A start string without that part
  * comes back unchanged from replace, so in that case both dates are equal.
  */
 public static String closingDate = SettingsActivity.getYearStartDate().replace("-01-01", "-12-31");
 public static String freezeDate = "";
 public static int freezeType = 0;
 public static int freezePolicy = 0;
 public static String login_user = "";
 public static String displayCountry = "";
 public static String displayAgent = "";
 public static String displayLicensed = "";
 public static String serverDB = "";
 public static String loginUserName = "";
 public static String loginUserPass = "";
 public static boolean isConsolidateNumberPOS = true;
 public static boolean isConsolidateNumDayPOS = true;
 public static boolean isConsolidateTypePOS = true;
 public static boolean isShowPayBank = true;
 public static boolean isShowPayCreditCard = false;
 public static boolean isShowPayGiftCard = false;
 public static boolean isShowPayPaypal = false;
 public static boolean isShowConfidentiality = false;
 public static boolean isImposeTaxCardMaterial = false;
 public static boolean flagO3Opt = false;
 public static boolean flagP3Opt = true;
 public static boolean flagQ3Opt = false;
 public static boolean isShowAlertAccPos = false;
 public static boolean isShowImagePOS = true;
 public static boolean isShowImageCard = true;
 public static String mergeTime = "00:00";
 public static boolean isFormatNumSystem = true;
 public static boolean isThousandsCommas = false;
 public static double defaultDiscount = 0;
 public static double defaultRate = 1;
 public static double printZoom = 1;
 public static int printCopiesCount = 1;
 public static int decimalPlaces = 2;
 public static int decimalNumberQty = 3;
 /**
  * Returned by getShowUnityCount for every appType except 7, which always gets 1.
  */
 public static int showUnityCount = 3;
 public static int maxRows = 100;
 public static int indexManufactureCast = 5;
 public static boolean flagE3Opt = false;
 public static boolean flagF3Alt = false;
 /**
  * Memory copy of Options rows, each a four-cell array: [0] KeyName, [1] Name (the value), [2]
  * UserGUID, [3] SystemID. It is null until reloadMemorySettings runs and again after
  * clearMemorySettings. A row whose KeyName is empty is free for updateOptionCache to reuse, and
  * every lookup matches on key, user and an empty SystemID.
  */
 public static String[][] optionCache = null;
 /**
  * Options and state that the screens read and write under these names. The ones a settings
  * screen edits are stored per user through reloadUserSettings and saveAllSettings.
  */
 public static boolean activeFlag = false, allowNegativeQty = true, allowPictures = true, allowSync = true;
 public static boolean altListLayout = false, altSearchLayout = false, applyPrintRate = false, autoBackupExtraOption = false;
 public static boolean autoBackupOption = false, autoLogin = false, autoNumbering = false, autoPrint = false;
 public static boolean backupMode = false, backupWhenRestricted = false, balanceQueryOption = false, billNumberByCost = false;
 public static boolean billNumberByUser = false, bondPrintFlag = false, bondPrintSecondFlag = false, checkPurchaseQty = false;
 public static boolean checkSaleMaxQty = false, checkSaleMinQty = false, checkSaleQty = false, cloudDbEnabled = true;
 public static boolean compactMode = false, confirmDelete = false, confirmSave = false, currencyEditable = false;
 public static boolean databaseLocked = false, dayNumberAllPatterns = false, defaultSaveMode = false, deliveryEnabled = true;
 public static boolean developerFlagB = false, developerFlagC = false, developerFlagD = false, disableLatinNameSync = false;
 public static boolean disableLock = false, enableAdvancedMode = false, enableSync = false, entryBillAutoPost = false;
 public static boolean entryBillGroupItems = false, entryBillUseCost = false, entryProcFlag = false, entryProcOption = false;
 public static boolean entryProcValue = false, exData2 = false, exData3 = false, exData4 = false;
 public static boolean exData5 = false, expandAssemblies = false, extendedSync = false, filterByMaterial = false;
 public static boolean filterByStore = false, firstOfflineOpen = false, forceCostCenter = false, forceCustomerCost = false;
 public static boolean forceStockCheck = false, fullAccess = false, fullMigrate = false, fullScreen = false;
 public static boolean hideQtyButton = false, invertTaskState = false, isAccounting = false, isAccountingInBranch = false;
 public static boolean isAlternativeItemSelected = false, isApproved = false, isAskRestore = false, isAskSuppliers = false;
 public static boolean isAutoPrint = false, isBackupAlternate = false, isBackupBudget = false, isBackupPro = false;
 public static boolean isBackupReport = false, isBalanceCost = false, isBranchRequired = false, isBranchesEnabled = true;
 public static boolean isBusy = false, isCheckQty = false, isCheckQtyPos = false, isCheckQtyPosSales = false;
 public static boolean isConfirmBeforeSave = false, isConstantsOption18 = false, isConstantsOption19 = false, isConstantsOption20 = false;
 public static boolean isConstantsOption21 = false, isConstantsOption22 = false, isConstantsOption23 = false, isCostAndRevenue = false;
 public static boolean isCreditPay = false, isCustomerCheck = false, isDecimalPlaces = false, isDiscounts = false;
 public static boolean isFinancialKey = false, isFinancialYear = false, isFullScreen = false, isGcPay = false;
 public static boolean isHideCustosLayout = false, isInvoiceSigning = false, isMaterialExtra = false, isMergeAll = false;
 public static boolean isMergePatterns = false, isNetworkOrderPrint = false, isNetworkPrint = false, isPartPay = false;
 public static boolean isPatternsEnabled = true, isPoints = false, isPointsEnabled = true, isPriceLists = false;
 public static boolean isPriceVisible = true, isPrintAuto = false, isReadOnly = false, isSalesEnabled = true;
 public static boolean isSc = false, isShowBarcodePos = false, isShowLastPrice = false, isShowNotes = false;
 public static boolean isShowPriceLay = false, isShowPriceTotal = false, isStopSaleInventory = false, isStopSaleOrder = false;
 public static boolean isStopSaleReturn = false, isStopSaleTransfer = false, isStoreCharge = false, isStrictAlert = false;
 public static boolean isTempPay = false, isTransferTables = false, isUpperEntries = false, isUseBranches = false;
 public static boolean isUseDefaultScreen = false, isUseScale = false, isWarnBalance = false, isWarnNature = false;
 public static boolean keepLocalCache = false, landscapeNavigation = false, lockCloseInvoices = false, lowerPrices = false;
 public static boolean modeCheckEnabled = true, modeToggle = false, multiSelectDefault = false, numberFormat = false;
 public static boolean optionFlag = false, ordersDisabled = false, playSound = false, posDayNumberByUser = false;
 public static boolean posNumberAllPatterns = false, posNumberByCost = false, posNumberByUser = false, posSqlSync = false;
 public static boolean pricePolicyEnabled = true, printAfterSave = false, printBondDetails = false, printBondSummary = false;
 public static boolean printCode = false, printCompact = false, printCut = false, printFooter = false;
 public static boolean printOpenDrawer = false, printPrice = false, printReceipts = false, printTax = false;
 public static boolean printTotal = false, printVat = false, quickBalancesOption = false, readOnly = false;
 public static boolean readOnlyMode = false, refreshAfterSave = false, rememberLastUser = false, rememberLogin = false;
 public static boolean replaceImages = false, requireDeviceGuid = false, resetAfterSave = false, resetBondsAfterSave = false;
 public static boolean reverseInvoiceMode = false, rightToLeft = false, serverAllowRemote = false, serverAutoStart = false;
 public static boolean serverCompressData = false, serverLogRequests = false, serverSyncEnabled = true, serverSyncInBackground = false;
 public static boolean serverSyncOnSave = false, serverSyncOnStart = false, settings = false, showAdvancedSearch = true;
 public static boolean showBalances = true, showBillTotals = true, showBondTotals = true, showChangeColumn = true;
 public static boolean showClearButton = true, showCostPrice = true, showDeactivateActive = true, showDiscountColumn = true;
 public static boolean showEntryTotals = true, showExtraFilters = true, showFooter = true, showHeader = true;
 public static boolean showInfoPanel = true, showInternetError = true, showKeyboard = true, showNotes = true;
 public static boolean showNumbers = true, showOwnHostOnly = true, showPdfTitle = true, showPriceLayout = true;
 public static boolean showPrintHeader = true, showPrintTitle = true, showPurchasePrice = true, showReports = true;
 public static boolean showRequestButton = true, showRow2 = true, showRow3 = true, showSalesCount = true;
 public static boolean showSearchBar = true, showSecondName = true, showStatusBar = true, showSumOption = true;
 public static boolean showTaxColumn = true, showToTitle = true, showTotals = true, showTransferTicketsButton = true;
 public static boolean showUnits = true, showUsedMaterialsInReports = true, showWelcome = true, shrinkTextToFit = false;
 public static boolean skipServerSuffix = false, smallPaper = false, startWithLanguage = false, stockEnabled = true;
 public static boolean syncCustomers = false, syncHistory = false, syncImages = false, syncInvoices = false;
 public static boolean syncLog = false, syncOffline = false, syncOnExit = false, syncParts = false;
 public static boolean syncPayments = false, trackChanges = false, useBillBranch = false, useBranchImages = false;
 public static boolean useBranchPrices = false, useBranches = false, useCustomerBranch = false, useDepthOffset = false;
 public static boolean useDocumentSDCard = false, useDueDates = false, useFixedDecimals = false, useGrouping = false;
 public static boolean useMainSearchLayout = false, useManufacture = false, usePriceNull = false, useProjects = false;
 public static boolean useSDCard = false, useSdCardTree = false, useServerEntry = false, useTax = false;
 public static boolean useTextConversion = false, useWaiters = false, usersEnabled = true, vibrateOnScan = false;
 public static int activeMode = 0, addRecordPermission = 0, amountWordsMode = 0, appMode = 0;
 public static int appModeAdvanced = 0, appliedSetting = 0, defaultFontSize = 0, defaultPageSize = 0;
 public static int defaultPriceIndex = 0, defaultScreenIndex = 0, defaultSetting = 0, helpVideoType = 0;
 public static int langType = 0, menuRowSelect = 0, minuteInterval = 30;
 public static int optionIndex = 0, orderButtonStyle = 0, pendingSetting = 0;
 public static int retryCount = 3, roleSystemOption = 0, roundDigits = 0, scaleDecimals = 0;
 public static int secondPriceIndex = 0, syncWifi = 0, transOption = 0;
 public static double defaultExtra = 0, singlePageRatio = 0;
 public static String accountOthers = "00000000-0000-0000-0000-000000000000", accountPercent = "00000000-0000-0000-0000-000000000000", adminGuid = "ADADADAD-0000-4000-8000-000000000001", budgetAccGuid = "00000000-0000-0000-0000-000000000000";
 public static String creditFinalGuid = "00000000-0000-0000-0000-000000000000", currentDate = "", dbName = "", debitFinalGuid = "00000000-0000-0000-0000-000000000000";
 public static String defaultBranch = "00000000-0000-0000-0000-000000000000", defaultBranchGuid = "00000000-0000-0000-0000-000000000000", defaultCurrencyGUID = "00000000-0000-0000-0000-000000000000", defaultCurrencyGuid = "00000000-0000-0000-0000-000000000000";
 public static String defaultCustomerGuid = "00000000-0000-0000-0000-000000000000", defaultGuid = "00000000-0000-0000-0000-000000000000", defaultStoreGUID = "00000000-0000-0000-0000-000000000000", finalAccountGUID = "00000000-0000-0000-0000-000000000000";
 public static String firstReportGUID = "00000000-0000-0000-0000-000000000000", guestCustomersSuppliers = "00000000-0000-0000-0000-000000000000", guidCashCustomer = "00000000-0000-0000-0000-000000000000", guidDefaultCustomer = "00000000-0000-0000-0000-000000000000";
 public static String guidSlot = "00000000-0000-0000-0000-000000000000", homeMessage = "", mainCurrencyGuid = "00000000-0000-0000-0000-000000000000", netProfitAccGuid = "00000000-0000-0000-0000-000000000000";
 public static String noticeText = "", openingBillPatternGuid = "00000000-0000-0000-0000-000000000000", openingBondPatternGuid = "00000000-0000-0000-0000-000000000000", periodEnd = "";
 public static String periodStart = "", posDayStartTime = "", posStoreGuid = "00000000-0000-0000-0000-000000000000";
 /**
  * The branch that the branches card refuses to save (CardBranchs.checkBeforeSave). Nothing names
  * one, so it stays empty: the null GUID here would refuse every new branch, whose GUID is null
  * until it is saved.
  */
 public static String protectedGuid = "";
 public static String qrExtraText = "", reportGuid = "00000000-0000-0000-0000-000000000000", secondReportGUID = "00000000-0000-0000-0000-000000000000", stockAccGuid = "00000000-0000-0000-0000-000000000000";
 public static String userGuid = "00000000-0000-0000-0000-000000000000", recordCode = "";



  /**
   * Returns numberX0 once loaded. Before that, numberW0 wins unless it still holds -1, in which
   * case numberV0 is used. Example: with isLoaded false, numberW0 -1 and numberV0 2, the result is
   * 2.
   */
  public static int getActiveIndex(boolean isLoaded) {  
    if(isLoaded){
      return AppOptions.numberX0;
    }else {
      if(AppOptions.numberW0 != -1) {
        return AppOptions.numberW0;
      }else {
        return AppOptions.numberV0;
      }
    

    }
  }

  /**
   * Reads an int option under getCurrentUserGuid's user. See getIntOptionForUser for how the
   * default and the parse work.
   */
  public static int getIntOption(int minValue, String optionName) {
    String userGuid = AppOptions.getCurrentUserGuid();
    return AppOptions.getIntOptionForUser(minValue, optionName, userGuid);
  }


  /**
   * minValue only becomes the default text for the lookup and no lower bound is applied here, so a
   * stored "0" is returned as parsed even when minValue is 5. The text from getOptionForUser is
   * parsed with ArbConvert.StrToInt.
   */
  public static int getIntOptionForUser(int minValue, String optionName, String userGuid) {
    String defaultValue = Integer.toString(minValue);
    String valueStr = AppOptions.getOptionForUser(optionName, defaultValue, userGuid);
    return ArbConvert.StrToInt(valueStr);
  }


  /**
   * The two codes are the same values as the initial portSQL and portHosts. Any of the
   * five listed editions switches to the second one.
   */
  public static int getLicenseCode() {
    int licenseCode = 3309;
    if (AppStorage.isMode2() || AppStorage.isPartialSync() || AppStorage.isRemoteMode() || AppStorage.isMode5() || AppStorage.isMode6()) {
      licenseCode = 2528;
    }
    return licenseCode;
  }

  /**
   * Resolves one option for one user with SystemID '' and always returns a value: the cached text,
   * the database text, or defaultValue when no row is found or the lookups fail. Any value read
   * from the database is also written into the cache, so the next call for the same key and user
   * is answered from memory.
   */
  public static String getOptionFromDb(ArbDbSQL db, String optionName, String defaultValue, String userGuid) {
    // the memory cache is searched before the database
    try {
      // With no cache loaded, this loop is skipped and every read goes to the database.
      if (AppOptions.optionCache != null) {
        String valueText;
        for (int i = 0; i < AppOptions.optionCache.length; ++i) {
          // A row must match on key, user and an empty SystemID. The first match is returned even
          // if the database now holds a different value.
          if (!AppOptions.optionCache[i][0].equals(optionName) || !AppOptions.optionCache[i][2].equals(userGuid) || !AppOptions.optionCache[i][3].equals("")) continue;
          valueText = AppOptions.optionCache[i][1];
          return valueText;
        }
      }
    }
    catch (Exception e) {
      // A failure while scanning the cache is logged, and the lookup carries on to the database
      // instead of failing the read.
      ArbGlobal.addError("DB147", e);
    }
    // With MSSQL and isUseDataServer set, the value comes from a stored procedure that receives the
    // default. No row is inserted from this side when nothing is found.
    if (AppOptions.isMssqlSyncEnabled()) {
      try {
        ArbDbCursor dataCursor = null;
        try {
          String sql = " exec proGetOptions ";
          // The arguments are quoted by SqlQuoting in the order name, default, user GUID and
          // SystemID. The procedure returns the value in a column named Name.
          sql = sql + SqlQuoting.quoteSqlText(optionName);
          sql = sql + ", " + SqlQuoting.quoteSqlText(defaultValue);
          sql = sql + ", " + SqlQuoting.quotedGuid(userGuid);
          sql = sql + ", " + SqlQuoting.quoteSqlText("");
          dataCursor = db.rawQuery(sql);
          dataCursor.moveToFirst();
          // Only a returned row is cached. When the procedure yields nothing, the default is
          // returned but not cached, so the next read calls the procedure again.
          if (!dataCursor.isAfterLast()) {
            defaultValue = dataCursor.getStr("Name");
            AppOptions.updateOptionCache(optionName, defaultValue, userGuid);
          }
        }
        finally {
          if (dataCursor != null) {
            dataCursor.close();
          }
        }
      }
      catch (Exception e) {
        ArbGlobal.addError("DB500", e);
      }
    } else {
      // Plain-SQL path, taken for SQLite and also for MSSQL when isUseDataServer is off.
      ArbDbCursor dataCursor = null;
      try {
        String sql = " select Name from Options ";
        sql = sql + " where KeyName = '" + optionName + "' ";
        sql = sql + "and UserGUID = '" + userGuid + "' ";
        sql = sql + "and SystemID = ''";
        dataCursor = db.rawQuery(sql);

        dataCursor.moveToFirst();
        if (!dataCursor.isAfterLast()) {
          defaultValue = dataCursor.getStr("Name");
          AppOptions.updateOptionCache(optionName, defaultValue, userGuid);
        } else {
          // A missing row is created with the default value, so the first read of any option also
          // writes it. Later reads then find the row or its cached copy.
          AppOptions.insertOption(db, optionName, defaultValue, userGuid);
          AppOptions.updateOptionCache(optionName, defaultValue, userGuid);
        }
      }
      catch (Exception e) {
        // Errors on either path are logged, and the method still returns defaultValue as it stood
        // when the failure happened.
        ArbGlobal.addError("DB500", e);
      }
      finally {
        if (dataCursor != null) {
          dataCursor.close();
        }
      }
    }
    return defaultValue;
  }


  /**
   * Uses whatever database AppContext.getDatabase returns at the moment of the call, so switching
   * the database changes where later options are read from.
   */
  public static String getOptionForUser(String optionName, String defaultValue, String userGuid) {
    ArbDbSQL activeDb = AppContext.getDatabase();
    return AppOptions.getOptionFromDb(activeDb, optionName, defaultValue, userGuid);
  }


  public static String getCurrentUserGuid() {
    // While currentUserGuid equals the null GUID, options are filed under AppContext.userBillGuid
    // instead. Every per-user getter and setter here that takes no user argument goes through this
    // choice.
    return AppContext.currentUserGuid.equals("00000000-0000-0000-0000-000000000000") ? AppContext.userBillGuid : AppContext.currentUserGuid;
  }


  /**
   * Returns four strings in the fixed order Version, VersionCode, VersionMini, VersionAppMini. A
   * key absent from the table leaves its slot empty, and nothing is read at all when
   * db.checkOptionsExists is false.
   */
  public static String[] getVersionInfo(ArbDbSQL db, String tableName) throws Exception {
    String[] versionInfo = new String[]{"", "", "", ""};
    try {
      if (db.checkOptionsExists()) {
        String deviceId;
        String sql = " select Name, KeyName from " + tableName;
        sql = sql + " where (KeyName = 'Version') ";
        sql = sql + " or (KeyName = 'VersionCode') ";
        sql = sql + " or (KeyName = 'VersionMini') ";
        sql = sql + " or (KeyName = 'VersionAppMini') ";
        ArbDbCursor dataCursor = null;
        try {
          dataCursor = db.rawQuery(sql);

          dataCursor.moveToFirst();
          // If a key occurs on several rows, the last row read decides that slot.
          while (!dataCursor.isAfterLast()) {
            deviceId = dataCursor.getStr("KeyName");
            if (deviceId.equals("Version")) {
              versionInfo[0] = dataCursor.getStr("Name");
            }
            if (deviceId.equals("VersionCode")) {
              versionInfo[1] = dataCursor.getStr("Name");
            }
            if (deviceId.equals("VersionMini")) {
              versionInfo[2] = dataCursor.getStr("Name");
            }
            if (deviceId.equals("VersionAppMini")) {
              versionInfo[3] = dataCursor.getStr("Name");
            }
            dataCursor.moveToNext();
          }
          ArbGlobal.addMes("*********getVersion: " + versionInfo[1]);
          // a stored VersionCode of 2264560 is rewritten as 226460
          if (versionInfo[1].equals("2264560")) {
            db.execSQL("update Options set Name = '226460' where KeyName = 'VersionCode' and Name = '2264560'");
            versionInfo[1] = "226460";
          }
        }
        finally {
          if (dataCursor != null) {
            dataCursor.close();
          }
        }
      }
    }
    catch (Exception exc) {
      // A failure on any other table is retried once against Options. A failure on Options itself
      // is rethrown with only its message, which ends the recursion.
      if (tableName.equals("Options")) {
        throw new Exception(exc.getMessage());
      }
      versionInfo = AppOptions.getVersionInfo(db, "Options");
    }
    return versionInfo;
  }

  public static boolean isFeatureEnabled() {
    // Three gates in order: isDeleteFinalDB must be set, the run mode from AppStorage.mapModeCode
    // must be neither 1 nor 2, and only then is LicenseManager.isFeatureAllowed asked.
    if (!AppOptions.isDeleteFinalDB) {
      return false;
    }
    if (AppStorage.mapModeCode() == 1 || AppStorage.mapModeCode() == 2) {
      return false;
    }
    return LicenseManager.isFeatureAllowed();
  }

  /**
   * A standalone edition never has multi-user, even with isModifiedBillDB set and a licence that allows it.
   */
  public static boolean isMultiUserEnabled() {
    if (AppStorage.mapModeCode() == 1) {
      return false;
    }
    if (!AppOptions.isModifiedBillDB) {
      return false;
    }
    // The final answer is the reportsAllowed flag read from LicenseManager.licenseState.
    return LicenseManager.licenseState.reportsAllowed;
  }

  public static boolean isDemoDatabase() {
    int appType = AppStorage.appType;
    // Only appType 1 and 4 can be a demo database. Other types return false without reading the
    // isDemoDB setting, which is read under the null GUID with false as its default.
    if (appType != 1 && appType != 4) {
      return false;
    }
    return SqlHelpers.readBoolSetting("isDemoDB", "00000000-0000-0000-0000-000000000000", false);
  }

  public static boolean isSqlSyncSupported() {
    // MSSQL is always supported, SQLite2 follows flagY1, and any other type gives false.
    ArbSQLClass.TypeSQL type = AppContext.getDatabase().typeSQL;
    if (type == ArbSQLClass.TypeSQL.MSSQL) {
      return true;
    }
    boolean supported = false;
    type = AppContext.getDatabase().typeSQL;
    if (type == ArbSQLClass.TypeSQL.SQLite2) {
      supported = AppOptions.flagY1;
    }
    return supported;
  }

  public static boolean isRetailEnabled() {
    int appType = AppStorage.appType;
    // The edition check comes first, so outside appType 1, 4 and 5 the result is false whatever
    // isPartAppointments holds.
    if (appType != 1 && appType != 5 && appType != 4) {
      return false;
    }
    return AppOptions.isPartAppointments;
  }

  public static boolean isReportAllowed() {
    int appType = AppStorage.appType;
    // Same edition filter as isExtendedAllowed and isPrintAllowed (appType 1, 3 or 5). Inside it,
    // isPartCostCenter alone decides.
    if (appType != 1 && appType != 5 && appType != 3) {
      return false;
    }
    return AppOptions.isPartCostCenter;
  }

  public static boolean isExtendedAllowed() {
    int appType = AppStorage.appType;
    // Inside appType 1, 3 or 5, isPartEMR alone decides.
    if (appType != 1 && appType != 5 && appType != 3) {
      return false;
    }
    return AppOptions.isPartEMR;
  }

  public static boolean isPrintAllowed() {
    int appType = AppStorage.appType;
    if (appType != 1 && appType != 5 && appType != 3) {
      return false;
    }
    // Besides the edition, this needs isPartHR and an unexpired licence. An expired licence turns
    // it off even when the part flag is set.
    if (!AppOptions.isPartHR) {
      return false;
    }
    return !LicenseManager.isLicenseExpired();
  }

  public static boolean isBackupAllowed() {
    int appType = AppStorage.appType;
    // This filter admits appType 1, 3 and 4 rather than 5, and then follows isPartPos.
    if (appType != 1 && appType != 4 && appType != 3) {
      return false;
    }
    return AppOptions.isPartPos;
  }

  /**
   * partPosType is the POS part type ("partPosType"); 1, the initial value, is the restaurant.
   */
  public static boolean isSingleSession() {
    return AppOptions.partPosType == 1;
  }

  /**
   * Returns true unless a print must be refused. Prints are counted per day only for appType 5
   * with an expired licence on an SQLite2 database; every other case passes at once.
   */
  public static boolean checkPrintDemoLimit(ScreenBaseActivity activity) {
    if (AppStorage.appType != 5) {
      return true;
    }
    if (!LicenseManager.isLicenseExpired()) {
      return true;
    }
    ArbSQLClass.TypeSQL type = AppContext.getDatabase().typeSQL;
    if (type != ArbSQLClass.TypeSQL.SQLite2) {
      return true;
    }
    try {
      String dateKey = AppContext.getDateNow();
      // The counter key includes today's date and is stored under the null GUID, so each day
      // starts its own count.
      String optionName = "indexPrintDemo_" + dateKey;
      String userGuid = "00000000-0000-0000-0000-000000000000";
      int currentCopies = AppOptions.getIntOptionForUser(0, optionName, userGuid);
      // A count of 0 means nothing was counted under today's key yet, so all indexPrintDemo_ rows
      // are deleted first. On SQLite the getter has just inserted today's row with "0", and that
      // row goes too before it is written again with the new count below.
      if (currentCopies == 0) {
        ArbDbSQL db = AppContext.getDatabase();
        String sql = " delete from Options ";
        sql = sql + "where KeyName like 'indexPrintDemo_%'";
        db.execSQL(sql);
      }
      // The count is stored before the limit check, so refused attempts count as well. Example:
      // prints one to five pass, and the sixth raises the count to 6, which is above 5, so the
      // dialog shows and false is returned.
      currentCopies = currentCopies + 1;
      AppOptions.setIntOptionForUser(currentCopies, "indexPrintDemo_" + dateKey, "00000000-0000-0000-0000-000000000000");
      boolean isAllowed = currentCopies <= 5;
      ArbGlobal.addMes("indexPrint: " + Integer.toString(currentCopies));
      if (!isAllowed) {
        String message = activity.getLang(R.string.demo_print_limit);
        message = message + "\n" + activity.getLang(R.string.demo_prints_per_day) + " 5";
        activity.showMesDialog(message);
      }
      return isAllowed;
    }
    catch (Exception e) {
      // Any failure while counting lets the print through.
      ArbGlobal.addError("DB496", e);
      return true;
    }
  }

  /**
   * remoteConnectionMode works as a mode. 0 means allowed unless the configured database is SQLite2. 1 always
   * allows and 2 never allows. Any other value allows.
   */
  public static boolean isServerModeAllowed() {
    if (AppOptions.remoteConnectionMode == 0) {
      return AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.SQLite2;
    }
    if (AppOptions.remoteConnectionMode == 1) {
      return true;
    }
    return AppOptions.remoteConnectionMode != 2;
  }

  public static boolean isSyncReady() {
    // Needs a network connection, a connectionInfo type other than SQLite2 and an open serverDb,
    // checked in that order.
    if (!AppContext.isNetworkConnected) {
      return false;
    }
    if (AppContext.connectionInfo.type == ArbSQLClass.TypeSQL.SQLite2) {
      return false;
    }
    return AppContext.serverDb != null;
  }

  public static boolean isSyncOnlineReady() {
    // Builds on isSyncReady and adds AppContext.isNetworkReady, plus a type check on the active
    // database rather than on connectionInfo.
    if (!AppOptions.isSyncReady()) {
      return false;
    }
    if (!AppContext.isNetworkReady()) {
      return false;
    }
    if (!AppContext.isNetworkConnected) {
      return false;
    }
    return AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.SQLite2;
  }

  public static boolean isMssqlSyncEnabled() {
    // True only for an MSSQL database with isUseDataServer set. getOptionFromDb uses this same
    // switch to choose the stored-procedure read.
    ArbSQLClass.TypeSQL type = AppContext.getDatabase().typeSQL;
    if (type != ArbSQLClass.TypeSQL.MSSQL) {
      return false;
    }
    return AppOptions.isUseDataServer;
  }

  /**
   * An indexAutoLangLatin of -1 means unset, and then isUseLatinName decides. Otherwise this is true only
   * when it equals numberV0.
   */
  public static boolean isActiveProfile() {
    if (AppOptions.indexAutoLangLatin != -1) {
      return AppOptions.indexAutoLangLatin == AppOptions.numberV0;
    }
    return AppOptions.isUseLatinName;
  }

  /**
   * MSSQL is never local. Run mode 1 always is, and otherwise isUserStatus decides.
   */
  public static boolean isSqliteLocal() {
    ArbSQLClass.TypeSQL type = AppContext.getDatabase().typeSQL;
    if (type == ArbSQLClass.TypeSQL.MSSQL) {
      return false;
    }
    if (AppStorage.mapModeCode() == 1) {
      return true;
    }
    return AppOptions.isUserStatus;
  }

  /**
   * Rebuilds optionCache from the Options rows of the null GUID and of lastLoginUserGuid, so
   * lastLoginUserGuid must already hold the wanted user. Options of any other user are fetched
   * from the database on demand and placed in the spare rows.
   */
  public static void reloadMemorySettings() {
    try {
      ArbGlobal.addMes("reloadMemorySetting");
      String sql = " select KeyName, Name, UserGUID, SystemID from Options ";
      sql = sql + " where (UserGUID = '00000000-0000-0000-0000-000000000000') ";
      sql = sql + "or (UserGUID = '" + AppOptions.lastLoginUserGuid + "')";
      ArbDbCursor dataCursor = null;
      int i;
      try {
        dataCursor = AppContext.getDatabase().rawQuery(sql);

        int rowCount = dataCursor.getCountRow();
        ArbGlobal.addMes("count Setting: " + Integer.toString(rowCount));
        // 500 free rows are kept for options added later
        AppOptions.optionCache = new String[rowCount + 500][4];
        i = -1;
        dataCursor.moveToFirst();
        while (!dataCursor.isAfterLast()) {
          // The pre-increment moves i to 0 on the first row, so after the loop i is the index of
          // the last filled row, or -1 for an empty result.
          AppOptions.optionCache[++i][0] = dataCursor.getStr("KeyName");
          AppOptions.optionCache[i][1] = dataCursor.getStr("Name");
          AppOptions.optionCache[i][2] = dataCursor.getGuid("UserGUID");
          AppOptions.optionCache[i][3] = dataCursor.getStr("SystemID");
          dataCursor.moveToNext();
        }

        // Spare rows get empty strings rather than nulls because every cache scan calls equals on
        // these cells and would throw on a null. An empty key also marks the row as free for
        // updateOptionCache.
        i = i + 1;
        while (i < AppOptions.optionCache.length) {
          AppOptions.optionCache[i][0] = "";
          AppOptions.optionCache[i][1] = "";
          AppOptions.optionCache[i][2] = "00000000-0000-0000-0000-000000000000";
          AppOptions.optionCache[i][3] = "";
          ++i;
        }
      }
      finally {
        if (dataCursor != null) {
          dataCursor.close();
        }
      }
    }
    catch (Exception ex) {
      // If the query fails before the new array is created, the previous cache stays in place.
      ArbGlobal.addError("DB080", ex);
    }
  }

  /**
   * Loads the edition's SharedPreferences file, named by getProfileName, into the static fields.
   * Each field's current value is the fallback for a missing key, except loginUserName,
   * loginUserPass, displayCountry, displayAgent and displayLicensed, which fall back to the empty
   * string.
   */
  public static void loadRegisterSettings(AccountMainActivity acc) {
    try {
      boolean isTabLayout = ArbGlobal.isTab(acc);
      Size prevSize = Size.Small;
      Size nextSize = Size.Medium;

      // A first guess from the device class. It only serves as the default index for the stored
      // size read further down.
      if (isTabLayout) {
        AppOptions.screenSize = nextSize;
      } else {
        AppOptions.screenSize = prevSize;
      }
      ArbGlobal.addMes("---------------reloadRegister: " + AppOptions.getProfileName());

      // appType 2 starts offline by default, and a stored isAppOffline replaces that a few lines
      // below.
      AppOptions.isAppOffline = AppStorage.appType == 2;
      SharedPreferences prefs = acc.getSharedPreferences(AppOptions.getProfileName(), 0);

      AppOptions.keyRegister = prefs.getString("keyRegister", AppOptions.keyRegister);
      AppOptions.databaseName = prefs.getString("database", AppOptions.databaseName);
      AppOptions.isStartHelp = prefs.getBoolean("isStartHelp", AppOptions.isStartHelp);
      AppOptions.indexSelectDB = prefs.getInt("indexSelectDB", AppOptions.indexSelectDB);
      AppOptions.login_user = prefs.getString("login_user", AppOptions.login_user);
      AppOptions.serverDB = prefs.getString("serverDB", AppOptions.serverDB);
      AppOptions.loginUserName = prefs.getString("loginUserName", "");
      AppOptions.loginUserPass = prefs.getString("loginUserPass", "");
      AppOptions.customerRegister = prefs.getString("customerRegister", AppOptions.customerRegister);
      AppOptions.phoneRegister = prefs.getString("phoneRegister", AppOptions.phoneRegister);
      AppOptions.emailRegister = prefs.getString("emailRegister", AppOptions.emailRegister);
      AppOptions.lastLoginUserGuid = prefs.getString("lastLoginUserGUID", AppOptions.lastLoginUserGuid);
      AppOptions.versionLow = prefs.getInt("versionLow", AppOptions.versionLow);
      AppOptions.isAppOffline = prefs.getBoolean("isAppOffline", AppOptions.isAppOffline);
      AppOptions.displayCountry = prefs.getString("displayCountry", "");
      AppOptions.isBuyingSubscription = prefs.getBoolean("isBuyingSubscription", AppOptions.isBuyingSubscription);
      AppOptions.isLogAutomaticallyDB = prefs.getBoolean("isLogAutomaticallyDB", AppOptions.isLogAutomaticallyDB);
      AppOptions.displayAgent = prefs.getString("displayAgent", "");
      AppOptions.displayLicensed = prefs.getString("displayLicensed", "");
      AppOptions.indexRunActivity = prefs.getInt("indexRunActivity", AppOptions.indexRunActivity);
      AppOptions.documentSDCard = prefs.getString("documentSDCard", AppOptions.documentSDCard);
      AppOptions.documentExternal = prefs.getString("documentExternal", AppOptions.documentExternal);
      AppOptions.isTimeoutServerBig = prefs.getBoolean("isTimeoutServerBig", AppOptions.isTimeoutServerBig);
      AppOptions.isSyncAllUsers = prefs.getBoolean("isSyncAllUsers", AppOptions.isSyncAllUsers);
      AppOptions.serialNumber = prefs.getString("serialNumber", AppOptions.serialNumber);
      AppOptions.diviceInfo = prefs.getString("diviceInfo", AppOptions.diviceInfo);
      AppOptions.deviceGUID = prefs.getString("deviceGUID", AppOptions.deviceGUID);
      AppOptions.fingerprintGUID = prefs.getString("fingerprintGUID", AppOptions.fingerprintGUID);
      AppContext.activityIndex = prefs.getInt("activityID", AppContext.activityIndex);

      String keySize = "typeSize_mobile";
      if (ArbGlobal.isTab(acc)) {
        keySize = "typeSize_tab";
      }
      // Turns the current guess into the stored index scheme (0 Small, 1 Medium, 2 Large) so that
      // a missing key keeps the guess. Example: a tablet with no typeSize_tab key gets 1 and stays
      // Medium, while a stored 2 or any unknown value gives Large.
      int currentSize = 0;
      if (AppOptions.screenSize == prevSize) {
        currentSize = 0;
      }else if (AppOptions.screenSize == nextSize) {
        currentSize = 1;
      } else {
        currentSize = 2;
      }
      currentSize = prefs.getInt(keySize, currentSize);
      if (currentSize == 0) {
        AppOptions.screenSize = prevSize;
      }else if (currentSize == 1) {
        AppOptions.screenSize = nextSize;
      } else {
        AppOptions.screenSize = Size.Large;
      }
      
      ArbGlobal.indexRunApp = prefs.getInt("indexRunApp", ArbGlobal.indexRunApp);
      AppOptions.isRunServerSQL = prefs.getBoolean("isRunServerSQL", AppOptions.isRunServerSQL);
      AppOptions.isRunServerHosts = prefs.getBoolean("isRunServerHosts", AppOptions.isRunServerHosts);
      AppOptions.isLoginUserAuto = prefs.getBoolean("isLoginUserAuto", AppOptions.isLoginUserAuto);
      AppOptions.isSyncOnlyLatest = prefs.getBoolean("isSyncOnlyLatest", AppOptions.isSyncOnlyLatest);
      AppOptions.versionCodeCheck = prefs.getInt("versionCodeCheck", AppOptions.versionCodeCheck);
      AppOptions.versionCodePackage = prefs.getInt("versionCodePackage", AppOptions.versionCodePackage);
      AppOptions.checkUpdate = prefs.getString("checkUpdate", AppOptions.checkUpdate);
      AppOptions.adsUrl = prefs.getString("adsUrl", AppOptions.adsUrl);
      AppOptions.isAlwaysScreenHorizontally = prefs.getBoolean("isAlwaysScreenHorizontally", AppOptions.isAlwaysScreenHorizontally);
      AppOptions.isAlwaysScreenVertically = prefs.getBoolean("isAlwaysScreenVertically", AppOptions.isAlwaysScreenVertically);
      AppOptions.luckyShot = prefs.getInt("luckyShot", AppOptions.luckyShot);
      AppOptions.licenseServer = prefs.getString("licenseServer", AppOptions.licenseServer);

    }
    catch (Exception exc) {
      // A failure stops loading at that point: fields read before it keep their new values and the
      // rest keep their old ones.
      ArbGlobal.addError("DB065", exc);
    }
  }


  /**
   * Stored as the text "true" or "false" under the current user. A null boolValue throws when it
   * is unboxed, and nothing here catches that.
   */
  public static void setBoolOption(String optionName, Boolean boolValue) {
    String userGuid = AppOptions.getCurrentUserGuid();
    String boolStr = Boolean.toString(boolValue);
    AppOptions.saveOption(optionName, boolStr, userGuid);
  }


  /**
   * Removes the current user's row with SystemID '' from the table, then frees the first matching
   * cache row. The two steps are caught separately, so a failed delete still clears the cache
   * entry.
   */
  public static void deleteOption(String keyName) {
    ArbDbSQL db = AppContext.getDatabase();
    String userGuid = AppOptions.getCurrentUserGuid();
    try {
      String sql = " delete from Options ";
      sql = sql + "where KeyName = '" + keyName + "' ";
      sql = sql + "and UserGUID = '" + userGuid + "' ";
      sql = sql + "and SystemID = '' ";

      db.execSQL(sql);
    }
    catch (Exception ex) {
      ArbGlobal.addError("DB156", ex);
    }
    // حذف الإعداد من الذاكرة
    try {
      if (AppOptions.optionCache != null) {
        for (int i = 0; i < AppOptions.optionCache.length; ++i) {
          if (!AppOptions.optionCache[i][0].equals(keyName) || !AppOptions.optionCache[i][2].equals(userGuid) || !AppOptions.optionCache[i][3].equals("")) continue;
          // Only the key is cleared. The old value and user stay until updateOptionCache reuses
          // the slot, and the next read misses the cache and goes to the database.
          AppOptions.optionCache[i][0] = "";
          break;
        }
      }
    }
    catch (Exception ex) {
      ArbGlobal.addError("DB492", ex);
    }
  }


  public static void setDoubleOption(String optionName, String userGuid, double doubleValue) {
    // Stored as Double.toString text: 1.5 becomes "1.5" and 2 becomes "2.0". getDoubleOption reads
    // it back with ArbConvert.StrToDouble.
    String doubleStr = Double.toString(doubleValue);
    AppOptions.saveOption(optionName, doubleStr, userGuid);
  }


  public static void setOptionForAllUsers(String optionName, String textValue) {
    // Written under the null GUID. On MSSQL the text is uppercased first, matching getGuidOption,
    // which uppercases what it reads there, so both sides use upper case.
    if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL){
      textValue = textValue.toUpperCase();
    }
    AppOptions.saveOption(optionName, textValue, "00000000-0000-0000-0000-000000000000");  
  }


  public static void setUpperOptionForUser(String optionName, String textValue) {
    String userGuid = AppOptions.getCurrentUserGuid();
    // Same uppercase rule as setOptionForAllUsers, but under the current user.
    // getOptionForCurrentUser applies the matching uppercase when reading.
    if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL){
      textValue = textValue.toUpperCase();
    }
    AppOptions.saveOption(optionName, textValue, userGuid);
  }


  /**
   * The argument order is value, name, user, unlike setIntOption's name and value. Example: a
   * value of 3 is stored as the text "3".
   */
  public static void setIntOptionForUser(int intValue, String optionName, String userGuid) {
    String intStr = Integer.toString(intValue);
    AppOptions.saveOption(optionName, intStr, userGuid);
  }


  public static void setIntOption(String optionName, int intValue) {
    String userGuid = AppOptions.getCurrentUserGuid();
    AppOptions.setIntOptionForUser(intValue, optionName, userGuid);
  }


  public static String getStr(String optionName, String defaultValue) {
    // Reads text for the current user with no change of case, unlike getOptionForCurrentUser.
    String userGuid = AppOptions.getCurrentUserGuid();
    return AppOptions.getOptionForUser(optionName, defaultValue, userGuid);
  }


  public static void setLogAutomatically(boolean isNew) {
    // Writes preferences only when the flag actually changes. saveSettings then rewrites every
    // persisted preference, not just this one.
    if (AppOptions.isLogAutomaticallyDB != isNew) {
      AppOptions.isLogAutomaticallyDB = isNew;
      AppOptions.saveSettings();
    }
  } 


  /**
   * Works in two passes: first it updates a row with the same key, user and empty SystemID, and if
   * there is none it claims the first row whose key is empty. A null cache is left alone, and when
   * every row is taken the value is not cached, so reads of it keep going to the database.
   */
  public static void updateOptionCache(String optionName, String textValue, String userGuid) {
    try {
      int i;
      if (AppOptions.optionCache != null) {
        for (i = 0; i < AppOptions.optionCache.length; ++i) {
          if (!AppOptions.optionCache[i][0].equals(optionName) || !AppOptions.optionCache[i][2].equals(userGuid) || !AppOptions.optionCache[i][3].equals("")) continue;
          AppOptions.optionCache[i][1] = textValue;
          return;
        }
        for (i = 0; i < AppOptions.optionCache.length; ++i) {
          if (!AppOptions.optionCache[i][0].equals("")) continue;
          AppOptions.optionCache[i][0] = optionName;
          AppOptions.optionCache[i][1] = textValue;
          AppOptions.optionCache[i][2] = userGuid;
          AppOptions.optionCache[i][3] = "";
          break;
        }
      }
    }
    catch (Exception ex) {
      ArbGlobal.addError("DB080", ex);
    }
  } 


  /**
   * Persists one option. With MSSQL and isUseDataServer, the proSaveOptions procedure does the
   * work and the method returns without touching the cache. If that call throws, the error is
   * logged and the delete-and-insert path below runs instead.
   */
  public static void insertOption(ArbDbSQL db, String optionName, String textValue, String userGuid) {
    ArbSQLClass.TypeSQL type = db.typeSQL;
    if (type == ArbSQLClass.TypeSQL.MSSQL && AppOptions.isUseDataServer) {
      try {
        String sql = " exec proSaveOptions ";
        sql = sql + SqlQuoting.quoteSqlText(optionName);
        sql = sql + ", " + SqlQuoting.quoteSqlText(textValue);
        sql = sql + ", " + SqlQuoting.quotedGuid(userGuid);
        sql = sql + ", " + SqlQuoting.quoteSqlText("");
        db.execSQL(sql);
        return;
      }
      catch (Exception ex) {
        ArbGlobal.addError("DB156", ex);
      }
    }
    try {
      // Deleting first keeps at most one row per key, user and empty SystemID, so together with
      // the insert it acts as an upsert. Each insert gets a fresh row GUID and the current date
      // and time.
      String sql = " delete from Options ";
      sql = sql + "where KeyName = '" + optionName + "' ";
      sql = sql + "and UserGUID = '" + userGuid + "' ";
      sql = sql + "and SystemID = '' ";
      db.execSQL(sql);

      ArbDbStatement stat = db.compileStatement(" insert into Options (GUID, KeyName, Name, UserGUID, SystemID, Date) values  (?, ?, ?, ?, ?, ?)");
      stat.bindGuid(1, ArbSQLGlobal.newGuid());
      stat.bindStr(2, optionName);
      stat.bindStr(3, textValue);
      stat.bindGuid(4, userGuid);
      stat.bindStr(5, "");
      stat.bindDateTime(6, AppContext.getDateTimeNow());
      stat.executeInsert();
      // The cache is updated only after the insert succeeds. A failed delete or insert leaves the
      // cache as it was.
      AppOptions.updateOptionCache(optionName, textValue, userGuid);
    }
    catch (Exception ex) {
      ArbGlobal.addError("DB156", ex);
    }
  } 


  public static void saveOption(String optionName, String textValue, String userGuid) {
    // the database row is rewritten unless the cache already holds the same value
    try {
      if (AppOptions.optionCache != null) {
        for (int i = 0; i < AppOptions.optionCache.length; ++i) {
          if (!AppOptions.optionCache[i][0].equals(optionName) || !AppOptions.optionCache[i][2].equals(userGuid) || !AppOptions.optionCache[i][3].equals("")) continue;
          // An identical cached value returns before any database work. Example: saving "true"
          // twice stops here on the second call.
          if (AppOptions.optionCache[i][1].equals(textValue)) {
            return;
          }
          // A changed value goes into the cache at once. The loop keeps scanning, so every cache
          // row with the same key and user gets the new value.
          AppOptions.optionCache[i][1] = textValue;
        }
      }
    }
    catch (Exception ex) {
      ArbGlobal.addError("DB493", ex);
    }
    // Reached when the cache is null, has no matching row, or held a different value; insertOption
    // then writes the row.
    ArbDbSQL db = AppContext.getDatabase();
    AppOptions.insertOption(db, optionName, textValue, userGuid);
  } 

  /**
   * appType 7 is fixed to one unit. Every other type returns showUnityCount.
   */
  public static int getShowUnityCount() {
    if (AppStorage.appType == 7) {
      return 1;
    }
    return AppOptions.showUnityCount;
  }

  public static void saveSettings() {
    // Depends on AppContext.mainActivity being set, because the preferences are opened through it.
    AppOptions.saveRegisterPrefs(AppContext.mainActivity);
  }

  /**
   * Writes every persisted field through one editor and commits synchronously. Returns commit's
   * result, or false when building the edit throws.
   */
  public static boolean saveRegisterPrefs(AccountMainActivity acc) {
    try {
      SharedPreferences prefs = acc.getSharedPreferences(AppOptions.getProfileName(), 0);
      SharedPreferences.Editor editor = prefs.edit();

      editor.putString("keyRegister", AppOptions.keyRegister);
      editor.putBoolean("isStartHelp", AppOptions.isStartHelp);
      editor.putInt("indexSelectDB", AppOptions.indexSelectDB);
      editor.putString("login_user", AppOptions.login_user);
      editor.putString("serverDB", AppOptions.serverDB);
      editor.putString("loginUserName", AppOptions.loginUserName);
      editor.putString("loginUserPass", AppOptions.loginUserPass);
      editor.putString("customerRegister", AppOptions.customerRegister);
      editor.putString("phoneRegister", AppOptions.phoneRegister);
      editor.putString("emailRegister", AppOptions.emailRegister);
      editor.putString("lastLoginUserGUID", AppOptions.lastLoginUserGuid);
      editor.putInt("versionLow", AppOptions.versionLow);
      editor.putBoolean("isAppOffline", AppOptions.isAppOffline);
      editor.putString("displayCountry", AppOptions.displayCountry);
      editor.putBoolean("isBuyingSubscription", AppOptions.isBuyingSubscription);
      editor.putBoolean("isLogAutomaticallyDB", AppOptions.isLogAutomaticallyDB);
      editor.putString("displayAgent", AppOptions.displayAgent);
      editor.putString("displayLicensed", AppOptions.displayLicensed);
      editor.putInt("indexRunActivity", AppOptions.indexRunActivity);
      editor.putString("documentSDCard", AppOptions.documentSDCard);
      editor.putString("documentExternal", AppOptions.documentExternal);
      editor.putBoolean("isTimeoutServerBig", AppOptions.isTimeoutServerBig);
      editor.putBoolean("isSyncAllUsers", AppOptions.isSyncAllUsers);
      editor.putString("serialNumber", AppOptions.serialNumber);
      editor.putString("diviceInfo", AppOptions.diviceInfo);
      editor.putString("deviceGUID", AppOptions.deviceGUID);
      editor.putString("fingerprintGUID", AppOptions.fingerprintGUID);
      editor.putInt("activityID", AppContext.activityIndex);

      // Uses the same mobile or tab key and the same 0/1/2 index mapping as loadRegisterSettings,
      // so a size saved on a phone does not change a tablet's stored size.
      String keySize = "typeSize_mobile";
      if (ArbGlobal.isTab(acc)) {
        keySize = "typeSize_tab";
      }
     int mySize = 0;
     if (AppOptions.screenSize == Size.Small) {
        mySize = 0;
     }else if (AppOptions.screenSize == Size.Medium) {
        mySize = 1;
     } else {
        mySize = 2;
     }
      editor.putInt(keySize, mySize);
      editor.putInt("indexRunApp", ArbGlobal.indexRunApp);
      editor.putBoolean("isRunServerSQL", AppOptions.isRunServerSQL);
      editor.putBoolean("isRunServerHosts", AppOptions.isRunServerHosts);
      editor.putBoolean("isLoginUserAuto", AppOptions.isLoginUserAuto);
      editor.putBoolean("isSyncOnlyLatest", AppOptions.isSyncOnlyLatest);
      editor.putInt("versionCodeCheck", AppOptions.versionCodeCheck);
      editor.putInt("versionCodePackage", AppOptions.versionCodePackage);
      editor.putString("checkUpdate", AppOptions.checkUpdate);
      editor.putString("adsUrl", AppOptions.adsUrl);
      editor.putBoolean("isAlwaysScreenHorizontally", AppOptions.isAlwaysScreenHorizontally);
      editor.putBoolean("isAlwaysScreenVertically", AppOptions.isAlwaysScreenVertically);
      editor.putInt("luckyShot", AppOptions.luckyShot);
      editor.putString("licenseServer", AppOptions.licenseServer);

      return editor.commit();
    }
    catch (Exception exc) {
      ArbGlobal.addError("DB066", exc);
    }
    return false;
  }







  /**
   * lastLoginUserGuid goes back to the null GUID and the cache is dropped, so until
   * reloadMemorySettings runs again every option read and write goes straight to the database.
   * numberW0 returns to -1, so getActiveIndex falls back to numberV0.
   */
  public static void clearMemorySettings() {
    try {
      ArbGlobal.addMes("clearMemorySetting");
      AppOptions.lastLoginUserGuid = "00000000-0000-0000-0000-000000000000";
      AppOptions.optionCache = null;

      AppOptions.indexLangDB = 0;
      AppOptions.numberV0 = 0;
      AppOptions.numberW0 = -1;
      AppOptions.numberX0 = 0;
    }
    catch (Exception ex) {
      ArbGlobal.addError("DB075", ex);
    }
  }


  public static void setStr(String optionName, String textValue) {
    // Writes the text unchanged for the current user. getStr reads it back without any change of
    // case.
    String userGuid = AppOptions.getCurrentUserGuid();
    AppOptions.saveOption(optionName, textValue, userGuid);
  }


  public static String getProfileName() {
    // Gives each appType its own SharedPreferences file, so each edition keeps its own
    // registration and login settings. Any appType not listed uses the "Test" file.
    if (AppStorage.appType == 1) {
      return "Account";
    }
    if (AppStorage.appType == 2) {
      return "Distribution";
    }
    if (AppStorage.appType == 8) {
      return "Waiter";
    }
    if (AppStorage.appType == 4) {
      return "Pos";
    }
    if (AppStorage.appType == 5) {
      return "Business";
    }
    if (AppStorage.appType == 7) {
      return "Activation";
    }
    if (AppStorage.appType == 3) {
      return "Admin";
    }
    if (AppStorage.appType == 6) {
      return "SmartPos";
    }
    return "Test";
  }


  public static Boolean getBoolOption(String optionName, Boolean defaultValue) {
    String userGuid = AppOptions.getCurrentUserGuid();
    return AppOptions.getBoolOptionForUser(optionName, defaultValue, userGuid);
  }


  public static Boolean getBoolOptionForUser(String optionName, Boolean defaultValue, String userGuid) {
    // Goes through text: the default becomes "true" or "false", and the stored value is parsed
    // back with ArbConvert.StrToBool.
    String defaultStr = Boolean.toString(defaultValue);
    String valueStr = AppOptions.getOptionForUser(optionName, defaultStr, userGuid);
    return ArbConvert.StrToBool(valueStr);
  }


  public static double getDoubleOption(String optionName, String userGuid, double doubleValue) {
    // The parameter order is name, user, default, and the default is turned into text with
    // Double.toString before the lookup.
    String defaultStr = Double.toString(doubleValue);
    String valueStr = AppOptions.getOptionForUser(optionName, defaultStr, userGuid);
    return ArbConvert.StrToDouble(valueStr);
  }


  public static String getGuidOption(String optionName, String defaultValue) {
    // Always reads under the null GUID, whoever is logged in. On MSSQL the result is uppercased so
    // it matches values stored by setOptionForAllUsers.
    String userGuid = "00000000-0000-0000-0000-000000000000";
    String guidValue = AppOptions.getOptionForUser(optionName, defaultValue, userGuid);
    if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
      guidValue = guidValue.toUpperCase();
    }
    return guidValue;
  }


  public static String getOptionForCurrentUser(String optionName, String defaultValue) {
    // Per-user counterpart of getGuidOption, with the same MSSQL uppercasing.
    String userGuid = AppOptions.getCurrentUserGuid();
    String textValue = AppOptions.getOptionForUser(optionName, defaultValue, userGuid);
    if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
      textValue = textValue.toUpperCase();
    }
    return textValue;
  }


  public static boolean printWithoutEnabled = false, billsKeptOnDelete = false;

  /**
   * Stock policy of store transfers (TransferOperation), for the out side: isStockControl turns the
   * check on, then isStockWarn warns, isStockStop refuses and isStockConfirm asks before a
   * transfer takes a store below zero. isHideDelete hides the transfer's delete button. Read from
   * the shared options (SettingsActivity.reloadSharedSettings); no screen here edits them.
   */
  public static boolean isStockControl = false, isStockWarn = false, isStockStop = false, isStockConfirm = false;
  public static boolean isHideDelete = false;

  /**
   * Where the activation, registration and update requests go. The maker's service cannot be
   * reached from here, so this points at this machine, where stubs/standin/RefusingLicenseServer
   * answers every request with a refusal. Stored in the preferences as "licenseServer".
   */
  public static String licenseServer = "http://127.0.0.1:8795";

  /**
   * The given service address with its scheme and host replaced by licenseServer; the path and
   * query stay.
   */
  public static String toLicenseServer(String url) {
    String path = "/";
    // Keeps everything from the first '/' after "://". Example: an input whose part after the host
    // is "/api/check?id=7" yields licenseServer followed by "/api/check?id=7". Without "://", or
    // with no '/' after the host, only "/" is appended.
    int schemeEnd = url.indexOf("://");
    if (schemeEnd >= 0) {
      int pathStart = url.indexOf('/', schemeEnd + 3);
      if (pathStart >= 0) {
        path = url.substring(pathStart);
      }
    }
    return AppOptions.licenseServer + path;
  }

  /**
   * The report language of a printed copy: the second print language for a Latin copy, the first
   * otherwise. -1 stands for the screen language.
   */
  public static int getLanguageIndex(boolean isLatin) {
    int index = isLatin ? SettingsActivity.indexLangPrinter : SettingsActivity.indexLangPrint;
    // Example: for a Latin copy with indexLangPrinter 1, the result is 1. If the chosen index is
    // -1, the result is whatever numberV0 holds.
    return index == -1 ? AppOptions.numberV0 : index;
  }

  public static String getBranchGuid() {
    return AppStorage.settings.branchGuid;
  }

  public static boolean hasInventory() {
    return !SettingsActivity.isInvisibleInventory;
  }

  public static boolean isActivityReady(android.app.Activity activity) {
    // False for a null activity or one that is finishing, so callers can skip work on a screen
    // that is closing.
    return activity != null && !activity.isFinishing();
  }

  /**
   * A bill saved with "isAccountSaveBill" posts its entry at once.
   */
  public static boolean isAutoPostEntry() {
    return SettingsActivity.isAccountSaveBill;
  }

  /**
   * "isSyncOnlyLatest": records changed on a screen are sent to the server after the save.
   */
  public static boolean isSyncModified() {
    return AppOptions.isSyncOnlyLatest;
  }

  public static boolean isTablet() {
    return ArbGlobal.isTab(AppContext.mainActivity);
  }

  /**
   * The logged-in user's Type in Users is 1 for a cashier (UserTypeSpinner's second entry).
   */
  public static boolean isCashier() {
    try {
      // Looks up the Type of AppContext.currentUserGuid directly, without getCurrentUserGuid's
      // fallback to userBillGuid, and passes 0 as the lookup's default. Any exception is logged
      // and counts as not a cashier.
      return AppContext.getDatabase().getValueInt("Users", "Type", "GUID = " + SqlQuoting.quotedGuid(AppContext.currentUserGuid), 0) == 1;
    } catch (Exception e) {
      ArbGlobal.addError("DB497", e);
      return false;
    }
  }
}
