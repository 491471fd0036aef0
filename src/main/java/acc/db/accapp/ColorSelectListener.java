/*
 * Forwards a color picked in the dialog to the screen of its ColorPickerClickListener3 owner
 * through setColor.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

public final class ColorSelectListener implements ArbColorPickerDialog.OnColorSelectedListener {

    public final ColorPickerClickListener3 owner;

    public ColorSelectListener(ColorPickerClickListener3 value) {
        owner = value;
    }

    @Override
    public void colorSelected(Integer color) {
        owner.screen.setColor(color);
    }

}
