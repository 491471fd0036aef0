package acc.db.accapp;

/**
 * Base screen with default values and empty hooks; subclasses override
 * what they need.
 */
public abstract class InventoryBaseActivity extends PosSyncActivity {

    /**
     * Defaults return false, the all-zero GUID, rate 1 and quantity 0. The hooks do nothing, and
     * isCodeAccepted rejects every code unless a subclass overrides it.
     */
    public boolean onPosMenuSelected(PosMenu menuItem, String selectedGuid, double rate, int commandType) {
        return false;
    }

    public String getDefaultGuid() {
        return "00000000-0000-0000-0000-000000000000";
    }

    public double getDefaultRate() {
        return 1;
    }

    public double getDefaultQuantity() { return 0.0; }

    public String getDefaultCostGuid() { return "00000000-0000-0000-0000-000000000000"; }

    public void onBeforeScan() {
    }

    public void onAfterScan() {
    }

    public void onItemAdded(String itemGuid, String barcodeMine) {
    }

    public void onCodeEntered(String code) {
    }

    public boolean isCodeAccepted(String code) {
        return false;
    }

    public void onCodeRejected(String code) {
    }

    public void onCodeResolved(String code, String itemGuid) {
    }

    public int layoutResId = 2131558479;

    public boolean customMode = false;

}
