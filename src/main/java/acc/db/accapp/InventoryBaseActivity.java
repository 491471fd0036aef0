/*
 * Supplies fallback behaviour for inventory-style screens built on PosSyncActivity. The unit,
 * colour, size, expiry, cancel-note, total and offer hooks do nothing. isCodeAccepted and
 * showUnitChoice return false. Currency and store come back as the all-zero GUID, the exchange
 * rate is 1 and the default quantity is 0. Subclasses override only the hooks they use.
 */
package acc.db.accapp;

/**
 * Base screen with default values and empty hooks; subclasses override
 * what they need.
 */
public abstract class InventoryBaseActivity extends PosSyncActivity {

    public boolean showUnitChoice(PosMenu menuItem, String selectedGuid, double rate, int commandType) {
        return false;
    }

    public String getCurrencyGuid() {
        return "00000000-0000-0000-0000-000000000000";
    }

    public double getExchangeRate() {
        return 1;
    }

    public double getDefaultQuantity() { return 0.0; }

    public String getStoreGuid() { return "00000000-0000-0000-0000-000000000000"; }

    public void totalChanged() {
    }

    public void applyItemOffers() {
    }

    public void loadColorOptions(String itemGuid, String barcodeMine) {
    }

    public void loadExpiryOptions(String code) {
    }

    public boolean isCodeAccepted(String code) {
        return false;
    }

    public void showCancelNotes(String code) {
    }

    public void loadSizeOptions(String code, String itemGuid) {
    }

    public int layoutResId = R.layout.grid_item;

    public boolean customMode = false;

}
