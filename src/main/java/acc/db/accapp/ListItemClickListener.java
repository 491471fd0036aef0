/*
 * Turns a tap on a grid row into a selection on RecordGridAdapter, reading the row position from
 * the view's Integer tag. Mode 0 checks the index against the items array and marks it selected.
 * It lets the adapter prepare the row, redraws, and passes the row to the picker callback when one
 * is set. Any other mode leaves everything to selectRow. A missing or non-Integer tag throws in
 * the cast and is logged.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ListItemClickListener implements View.OnClickListener{
    public final int mode;
    public final RecordGridAdapter adapter;

    public ListItemClickListener(RecordGridAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        switch (mode){
            case 0:
                try {
                    int savedIndex = (Integer) view.getTag();
                    RecordGridAdapter adapterPath = this.adapter;
                    if (savedIndex >= 0) {
                        try {
                            // Out-of-range taps do nothing, e.g. tag 5 with 3 items fails this
                            // check, as does any negative tag above.
                            if (savedIndex < adapterPath.items.length){
                                AccountRow rowData = adapterPath.items[savedIndex];
                                if(rowData != null) {
                                    adapterPath.selectedIndex2 = savedIndex;
                                    adapterPath.onRowPrepared(rowData);
                                    adapterPath.notifyDataSetChanged();
                                    // Read again after onRowPrepared and the redraw, so the picker
                                    // receives whatever object now sits at that index, not the one
                                    // first read.
                                    rowData = adapterPath.items[savedIndex];
                                    if (adapterPath.pickerHelper != null) {
                                        adapterPath.pickerHelper.onEvent(rowData);
                                    }
                                }
                            }
                        }
                        catch (Exception e){
                            ArbGlobal.addError("DB109", e);
                        }
                    }
                }
                catch (Exception e) {
                    ArbGlobal.addError("DB079", e);
                }
                break;
            default:
                try {
                    int savedIndex = (Integer) view.getTag();
                    this.adapter.selectRow(savedIndex);
                }
                catch (Exception e) {
                    ArbGlobal.addError("DB079", e);
                }
                break;
        }
    }
}
