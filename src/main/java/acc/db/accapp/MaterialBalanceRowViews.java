/*
 * Holds one row's text and layout views so that the adapter can recolor all eight text views with
 * one call, either their text or their background.
 */
package acc.db.accapp;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one row of the materials balance list (MaterialsAdapter), kept in the row's tag.
 */
public final class MaterialBalanceRowViews {
    public TextView rowText;
    public TextView materialText;
    public TextView groupText;
    public TextView posQtyText;
    public TextView qtyText;
    public TextView manualQtyText;
    public TextView unitText;
    public TextView storeText;
    /**
     * Neither layout is part of texts(), so neither color method touches it.
     */
    public LinearLayout posLayout;
    public LinearLayout manualLayout;

    /**
     * Builds a new array from the fields at each call, so every text field must be set before any
     * color call; a null entry would throw in the loops.
     */
    private TextView[] texts() {
        return new TextView[]{rowText, materialText, groupText, posQtyText, qtyText, manualQtyText, unitText, storeText};
    }

    public final void setTextColor(int color) {
        for (TextView view : texts())
            view.setTextColor(color);
    }

    public final void setRowColor(int color) {
        for (TextView view : texts())
            view.setBackgroundColor(color);
    }
}
