/*
 * Receives the color picked in the dialog that BondsColor1ClickListener opens and stores it as
 * color1 on that listener's CardBondsPatterns.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

public final class BondsColor1PickedListener implements ArbColorPickerDialog.OnColorSelectedListener {
    public final BondsColor1ClickListener listener;

    public BondsColor1PickedListener(BondsColor1ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void colorSelected(Integer color) {
        this.listener.owner.setColor1(color);
    }
}
