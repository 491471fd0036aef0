/*
 * All fields are public and mutable and there are no methods, so callers write and read values
 * directly. Nothing validates a range, and no field is kept in step with another, so each reader
 * must cope with whatever combination the writers leave.
 */
package acc.db.accapp;

/**
 * Settings of one POS pattern (a PosPatterns row joined with its bills pattern), filled by
 * PosBillActivity.loadPattern and then narrowed by app type, mode, permissions and return mode.
 * The screens of the pattern, its item list and its dialogs read them. GUID fields start as the
 * all-zero GUID, flags as off.
 */
public final class CustomerSettings {
    /**
     * Starts empty, so a settings object that was never filled shows no pattern name.
     */
    public String name = "";
    public int type = 0;
    public int typeMerge = 0;
    /** The GUID of the loaded PosPatterns row; the all-zero GUID while none is loaded. */
    public String guid = "00000000-0000-0000-0000-000000000000";
    /**
     * Like guid, each reference below starts at the all-zero GUID, which CurrencyRepair treats the
     * same as a null currency; compare against that exact string to test for an empty reference.
     */
    public String defCustGuid = "00000000-0000-0000-0000-000000000000";
    public String printerGuid = "00000000-0000-0000-0000-000000000000";
    public String storeGuid = "00000000-0000-0000-0000-000000000000";
    public String defGroupGuid = "00000000-0000-0000-0000-000000000000";
    public String branchGuid = "00000000-0000-0000-0000-000000000000";
    public String posReturnGuid = "00000000-0000-0000-0000-000000000000";
    public String internalVatGuid = "00000000-0000-0000-0000-000000000000";
    public String deliveryFieldGuid = "00000000-0000-0000-0000-000000000000";
    public String serviceFieldGuid = "00000000-0000-0000-0000-000000000000";

    /** Materials price columns of the four price types, from StoragePaths.priceLevels. */
    public String price0 = "Wholesale";
    /**
     * price1..price3 share price0's default and defPrice1..defPrice3 share index 0, so the default
     * pairs agree; set a price name and its index together or the two stop matching.
     */
    public String price1 = "Wholesale";
    public String price2 = "Wholesale";
    public String price3 = "Wholesale";
    /** Indexes of price0..price3 in StoragePaths.priceLevels. */
    public int defPrice0 = 0;
    public int defPrice1 = 0;
    public int defPrice2 = 0;
    public int defPrice3 = 0;

    /** Default unit index (0-4), or -1 to keep each material's base unit. */
    public int defUnit = -1;
    /** Bill state given to external (type 1) bills, or -1 for none. */
    public int defStateExternal = -1;
    public int defPayType = 0;
    public int defPayCust = 0;
    public int defTypeBill = 0;
    public int defStateBill = 0;
    public double defExtra = 0.0;
    public double defTax = 0.0;
    public double defDisc = 0.0;

    /**
     * The default currency is the all-zero GUID at rate 1.0 and not foreign, so an amount such as
     * 25.0 converted at this rate stays 25.0; CurrencyRepair likewise gives default-currency bills
     * rate 1.
     */
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    public String currencySymbol = "";
    public double currencyRate = 1.0;
    public boolean isForeignCurrency = false;

    public int color2 = -1;

    /**
     * Payment flags all start false, so an object that was never loaded has none of them on.
     */
    public boolean bankEnabled = false;
    public boolean cardEnabled = false;
    public boolean giftEnabled = false;
    public boolean paypalEnabled = false;
    public boolean isPayBank = false;

    /**
     * From here to isReadOnlyVat every flag starts false, so until the pattern row sets them, a
     * screen reading this object sees each of them off.
     */
    public boolean isTableUsed = false;
    public boolean isUseQuickPrice = false;
    public boolean isShowUserOnlyBills = false;
    public boolean isShowHoldBills = false;
    public boolean isShowCloseBills = false;
    public boolean isCloseAfterPrint = false;
    public boolean isShowPrint = false;
    public boolean isShowTable = false;
    public boolean isShowHost = false;
    public boolean isShowWaiter = false;
    public boolean isShowType = false;
    public boolean isUnity = false;
    public boolean isBarcode = false;
    public boolean isShowDelivery = false;
    public boolean isNotes = false;
    public boolean isShowGroupMaster = false;
    public boolean isTable = false;
    public boolean isMandatoryDeliver = false;
    public boolean isAddress = false;
    public boolean isShowOrder = false;
    public boolean isShowDate = false;
    public boolean isShowLocation = false;
    public boolean isShowBarcode = false;
    public boolean isShowSearch = false;
    public boolean isShowMerge = false;
    public boolean isShowState = false;
    public boolean isShowGift = false;
    public boolean isButDelivery = false;
    public boolean isAllowCancel = false;
    public boolean isNewAfterOrder = false;
    public boolean isDeleteFinal = false;
    public boolean isChangePrice = false;
    public boolean isShowEditor = false;
    public boolean isPrintOrdersAuto = false;
    public boolean isFieldSize = false;
    public boolean isFieldColor = false;
    public boolean isExpireDate = false;
    public boolean isShowCustInfo = false;
    public boolean isMandatoryAccCurrency = false;
    public boolean isUseDiscRatio = false;
    public boolean isUseTaxRatio = false;
    public boolean isUseExtraRatio = false;
    public boolean isShowNumberRegester = false;
    public boolean isShowSerachDetails = false;
    public boolean isValidationNumberRegester = false;
    public boolean isShowDefinitionCust = false;
    public boolean isMandatoryNumberRegester = false;
    public boolean isAllowRepeatNumberRegester = false;
    public boolean isShowStateBill = false;
    public boolean isShowPayType = false;
    public boolean isShowDiscTable = false;
    public boolean isShowExtraTable = false;
    public boolean isShowVat = false;
    public boolean isShowDisc = false;
    public boolean isShowExtra = false;
    public boolean isShowTax = false;
    public boolean isShowPayFirst = false;
    public boolean isShowPayFirstBank = false;
    public boolean isShowPayFirstPoints = false;
    /**
     * isCalVat, isVat and isVatRate, and the value and rate pairs for discount and extra, are
     * independent booleans; nothing here makes a pair exclusive, so a reader may find both members
     * of a pair true or both false.
     */
    public boolean isCalVat = false;
    public boolean isVat = false;
    public boolean isVatRate = false;
    public boolean isDiscValue = false;
    public boolean isDiscRate = false;
    public boolean isExtraValue = false;
    public boolean isExtraRate = false;
    public boolean isFieldBonusQty = false;
    public boolean isReadOnlyVat = false;

    /**
     * Item list options that the pattern row does not hold: zero quantities allowed, how amounts
     * and signs are shown, the fee (minimum charge) material and the selected row's GUID.
     */
    public boolean allowZero = true;
    /**
     * hideCost and hideUnity start false and both modes start at 0; the two GUIDs start at the
     * all-zero GUID, so neither a fee material nor a selected row is set.
     */
    public boolean hideCost = false;
    public boolean hideUnity = false;
    public int amountsMode = 0;
    public int signMode = 0;
    public String defaultGuid = "00000000-0000-0000-0000-000000000000";
    public String currentGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Options of the touch and keypad screens that the pattern row does not hold. Each "show"
     * flag keeps its control visible; the ones that reveal an extra control start off.
     */
    public boolean allowCash = true;
    public boolean allowLater = true;
    public boolean showAccount = true;
    public boolean isAccountCustomers = false;
    public String posAccountGuid = "00000000-0000-0000-0000-000000000000";
    public String comboGroupGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * materialsView is text, not a number: its default is the string "0", so compare it with
     * equals rather than as an int.
     */
    public String materialsView = "0";
    public int compactColumns = 3;
    public boolean runSummary = false;
    public boolean showTableAction = true;
    public boolean showAction4 = true;
    public boolean showAction5 = true;
    public boolean showAction6 = false;
    public boolean showAction7 = true;
    public boolean showExtraAction = true;
    public boolean showExtendedAction = false;
    public boolean showSum = true;
    public boolean showLinkButton = false;
    public boolean showBillSell = true;
    public boolean showFirstNote = true;
    public boolean showDiscountLabel = true;
    public boolean showExtraLabel = true;
    public boolean showSeller = true;
    public boolean showNoteCenter = true;
    public boolean showPaySource = true;
    public boolean showTypeCustom = true;
    public boolean showOkButton = false;
    public boolean showExtendedButton = false;
    public boolean showExtraButton = false;
    public boolean showUrgentButton = false;
    public boolean showLeftPanel = true;
    public boolean showPayPanel = true;
    public boolean showSalesReport = true;
    public boolean showOrderLatin = true;
    public boolean showPrintingWithout = true;
    public boolean showCancelButton = true;
    public boolean showContinueButton = true;
    public boolean showPaidButton = true;
    public boolean showImportLink = true;
    public boolean showImport = true;
    public boolean showPrintAntenna = true;
    public boolean showCashDrawer = true;
    public boolean showOrderList = true;
    public boolean showOrderPaidPrint = false;
    public boolean showStoreMain = true;
    public boolean showPayPointsTotal = true;
    public boolean showPayBankTotal = true;
    public boolean showPayCashTotal = true;
    public boolean showPayRemainTotal = true;
    public boolean showPayDesc = true;
    public boolean showPayRemain = false;
    public boolean showDiscCelsiusTotal = false;
    public boolean useCurrentUser = true;
    public String accountGuid = "00000000-0000-0000-0000-000000000000";
    public boolean showMenu = true;
    public boolean showOption1 = true;
    public boolean showOption2 = true;
    public boolean showOption3 = true;
    // Menu screen (PosMenu) and waiter screen (PosWaiter) modes.
    public boolean fastMode = false;
    public boolean allowEdit = true;
    public boolean billShowMethod = true;
    public boolean billShowAmount = true;
    /**
     * groupSearchMode starts at 0. The four price field names that follow start at "Wholesale",
     * the same value as price0..price3, but unlike those, none has an index field paired with it.
     */
    public int groupSearchMode = 0;
    public String groupPriceField = "Wholesale";
    public String billPriceField = "Wholesale";
    public String pricePriceField = "Wholesale";
    public String mainPriceField = "Wholesale";
    /**
     * waiterMode and deliveryOff start false, so by default the menu and waiter screens are not in
     * waiter mode and delivery is not turned off.
     */
    public boolean waiterMode = false;
    public boolean deliveryOff = false;
    /**
     * -1 lies below every valid list position, so a check such as selectedIndex >= 0 finds nothing
     * selected until a writer sets it.
     */
    public int selectedIndex = -1;
}
