package acc.db.accapp;

import android.app.Dialog;

import arb.mhm.arbstandard.ArbBaseAdapter;

/**
 * Shared state for adapters backed by an DbRow array; selectedIndex starts at the first
 * entry.
 */
public abstract class ItemListAdapter3 extends ArbBaseAdapter {
    public Dialog dialog;
    public DbRow[] items;
    public EventCallback pickerHelper;
    public int selectedIndex;
    public MapRowHandler summaryInfo;

    public ItemListAdapter3() {
        this.selectedIndex = 0;
    }
}
