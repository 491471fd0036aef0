package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

/**
 * Passes the chosen color to the activity held by the picker's click listener.
 */
public final class ColorPickListener implements ArbColorPickerDialog.OnColorSelectedListener {
    public final ColorPickerClickListener2 target;

    public ColorPickListener(ColorPickerClickListener2 target) {
        this.target = target;
    }

    @Override
    public final void colorSelected(Integer color) {
        this.target.activity.onColorPicked(color);
    }
}
