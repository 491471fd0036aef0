/*
 * Carries one stock entry's fields to a background thread. The thread saves them through
 * ManualInventory.insertOrUpdateStock and, only when that reports success, posts UiUpdateTask3
 * with mode 22 to the inventory activity's UI thread.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class InventoryUpdateThread extends Thread {
    public final int quantity;
    public final double discount;
    public final String itemName;
    public final String unit;
    public final String notes;
    public final double price;
    public final ManualInventory inventory;
    public final String itemCode;

    public InventoryUpdateThread(ManualInventory inventory, String itemCode, String itemName, double price, int quantity, double discount, String unit, String notes) {
        this.inventory = inventory;
        this.itemCode = itemCode;
        this.itemName = itemName;
        this.price = price;
        this.quantity = quantity;
        this.discount = discount;
        this.unit = unit;
        this.notes = notes;
    }

    @Override
    public final void run() {
        ManualInventory refer = this.inventory;
        try {
            boolean ok = ManualInventory.insertOrUpdateStock(refer, this.itemCode, this.itemName, this.price, this.quantity, this.discount, this.unit, this.notes);
            // A false result ends the thread quietly: nothing is posted to the UI and nothing is
            // logged.
            if (!ok) {
                return;
            }
            refer.runOnUiThread(new UiUpdateTask3(this, 22));
        } catch (Exception exception) {
            // Exceptions are only logged, and no follow-up task is posted to the UI.
            ArbGlobal.addError("Acc1182", exception);
        }
    }
}
