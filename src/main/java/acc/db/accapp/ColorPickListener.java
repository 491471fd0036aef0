/*
 * Passes the color picked in an ArbColorPickerDialog to setColor2 on the patterns of the given
 * BondsColor2ClickListener.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

public final class ColorPickListener implements ArbColorPickerDialog.OnColorSelectedListener {
    public final BondsColor2ClickListener target;

    public ColorPickListener(BondsColor2ClickListener target) {
        this.target = target;
    }

    @Override
    public final void colorSelected(Integer color) {
        this.target.patterns.setColor2(color);
    }
}
