package acc.db.accapp;

/**
 * Access settings for one user scope. A new scope allows viewing but not editing, deleting or
 * printing. Both indexes start at -1, percent starts at 100 and every GUID field starts as the nil
 * GUID.
 */
public final class AccessScope {
    public String userName;
    public String userCode;

    public String branchGuid;
    public String accountGuid;
    public String customerGuid;

    public String materialGuid;
    public String costGuid;
    public String userGuid;

    public String groupGuid;
    public String storeGuid;
    public String boxGuid;

    public String cardGuid;
    public String currencyGuid;

    public boolean canEdit;
    public boolean canDelete;
    public boolean canView;
    public boolean canPrint;

    public int defaultIndex;
    public int selectedIndex;

    public double percent;

    public AccessScope() {
        userName = "";
        userCode = "";
        branchGuid = "00000000-0000-0000-0000-000000000000";
        accountGuid = "00000000-0000-0000-0000-000000000000";
        customerGuid = "00000000-0000-0000-0000-000000000000";
        materialGuid = "00000000-0000-0000-0000-000000000000";
        costGuid = "00000000-0000-0000-0000-000000000000";
        userGuid = "00000000-0000-0000-0000-000000000000";
        groupGuid = "00000000-0000-0000-0000-000000000000";
        storeGuid = "00000000-0000-0000-0000-000000000000";
        boxGuid = "00000000-0000-0000-0000-000000000000";
        cardGuid = "00000000-0000-0000-0000-000000000000";
        currencyGuid = "00000000-0000-0000-0000-000000000000";
        canEdit = false;
        canDelete = false;
        canView = true;
        canPrint = false;
        defaultIndex = -1;
        selectedIndex = -1;
        percent = 100;
    }
}
