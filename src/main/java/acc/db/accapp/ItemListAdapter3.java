package acc.db.accapp;

import android.app.Dialog;

import arb.mhm.arbstandard.ArbBaseAdapter;

/**
 * Shared state for adapters backed by a DbRow array; itemCount is the number of rows shown and
 * starts at 0.
 */
public abstract class ItemListAdapter3 extends ArbBaseAdapter {
    public Dialog dialog;
    public DbRow[] items;
    public EventCallback pickerHelper;
    public int itemCount;
    public MapRowHandler summaryInfo;

    public ItemListAdapter3() {
        this.itemCount = 0;
    }
}
