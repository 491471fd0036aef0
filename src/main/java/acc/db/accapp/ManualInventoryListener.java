/*
 * Forwards two callbacks to one ManualInventory: a chosen store row passes its guid to
 * selectStore, and a received value goes to handleScannedCode, whose errors are logged under
 * Acc294 instead of propagating.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class ManualInventoryListener implements ItemSelectListener, ValueCallback {
    public final ManualInventory inventory;

    public ManualInventoryListener(ManualInventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public void onItemSelected(AccountRow store, String selectedText) {
        inventory.selectStore(store.guid);
    }

    @Override
    public void onValueSelected(String value) {
        try {
            inventory.handleScannedCode(value);
        } catch (Exception e) {
            ArbGlobal.addError("Acc294", e);
        }
    }

}
