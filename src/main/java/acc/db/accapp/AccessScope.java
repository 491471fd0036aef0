package acc.db.accapp;

/**
 * The logged-in user's customization, one Users row: the user's default cost center, branch, store
 * and group, the customer/supplier/cash/bank/card/store accounts, the discount limit, the price
 * alert and ban methods and the restriction flags. AccountBaseActivity fills it at login and
 * AppStorage.initSession keeps a copy in AppStorage.settings. GUIDs start as the nil GUID, the
 * discount limit at 100 and the two price methods at -1 (off).
 */
public final class AccessScope extends UserSettings {
    public String name;
    public String latinName;

    /** Root account of a user limited to its accounts (isShowAccountOnly); nil GUID = none. */
    public String accountGuid;
    public String costGuid;
    public String branchGuid;
    public String storeGuid;
    public String groupGuid;
    public String printerGuid;
    public String currencyGuid;
    public String priceListGuid;
    public int fixedPayType;
    public int fixedStateBill;

    public String custAccGuid;
    public String supplierAccGuid;
    public String cashAccGuid;
    public String bankAccGuid;
    public String cardAccGuid;
    public String storeAccGuid;

    public double maxDiscRate;
    public int alertPrice;
    public int banPrice;

    public boolean isShowAccountOnly;
    public boolean isShowPatternsOnly;
    public boolean isUserCustomization;
    public boolean isCustomizeAcc;

    public AccessScope() {
        name = "";
        latinName = "";
        accountGuid = "00000000-0000-0000-0000-000000000000";
        costGuid = "00000000-0000-0000-0000-000000000000";
        branchGuid = "00000000-0000-0000-0000-000000000000";
        storeGuid = "00000000-0000-0000-0000-000000000000";
        groupGuid = "00000000-0000-0000-0000-000000000000";
        printerGuid = "00000000-0000-0000-0000-000000000000";
        currencyGuid = "00000000-0000-0000-0000-000000000000";
        priceListGuid = "00000000-0000-0000-0000-000000000000";
        fixedPayType = -1;
        fixedStateBill = -1;
        custAccGuid = "00000000-0000-0000-0000-000000000000";
        supplierAccGuid = "00000000-0000-0000-0000-000000000000";
        cashAccGuid = "00000000-0000-0000-0000-000000000000";
        bankAccGuid = "00000000-0000-0000-0000-000000000000";
        cardAccGuid = "00000000-0000-0000-0000-000000000000";
        storeAccGuid = "00000000-0000-0000-0000-000000000000";
        maxDiscRate = 100;
        alertPrice = -1;
        banPrice = -1;
        isShowAccountOnly = false;
        isShowPatternsOnly = false;
        isUserCustomization = false;
        isCustomizeAcc = false;
    }
}
