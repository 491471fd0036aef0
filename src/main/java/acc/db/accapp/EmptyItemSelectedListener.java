/*
 * Satisfies the AdapterView item-selection contract with two empty callbacks, so selecting or
 * clearing an item has no effect.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item selection listener whose callbacks do nothing.
 */
public final class EmptyItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view,
                                     int i, long l) {
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
