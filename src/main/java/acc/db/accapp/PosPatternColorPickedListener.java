package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

/**
 * Listener for a color picked from the ArbColorPickerDialog.
 * It forwards the color to the owner's host.
 *
 */
public final class PosPatternColorPickedListener implements ArbColorPickerDialog.OnColorSelectedListener {
    public final PosPatternColorClickListener owner;

    /**
     * Constructor.
     *
     * @param owner the click listener whose host receives the color
     */
    public PosPatternColorPickedListener(PosPatternColorClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void colorSelected(Integer color) {
        // The boxed color is handed on as is; null is not filtered here.
        owner.host.applyColor(color);
    }
}
