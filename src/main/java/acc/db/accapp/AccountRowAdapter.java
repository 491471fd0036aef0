package acc.db.accapp;

import android.app.Dialog;

import arb.mhm.arbstandard.ArbBaseAdapter;

/**
 * Shared state for adapters backed by an AccountRow array; selectedIndex is the number of rows
 * shown and starts at 0.
 */
public abstract class AccountRowAdapter extends ArbBaseAdapter {
    public Dialog dialog;
    public AccountRow[] items;
    public EventCallback pickerHelper;
    public int selectedIndex;
    public MapRowHandler summaryInfo;

    public AccountRowAdapter() {
        this.selectedIndex = 0;
    }
}
