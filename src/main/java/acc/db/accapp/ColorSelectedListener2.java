package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

public final class ColorSelectedListener2 implements ArbColorPickerDialog.OnColorSelectedListener {
    public final ColorPickClickListener2 listener;

    public ColorSelectedListener2(ColorPickClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public final void colorSelected(Integer color) {
        // The chosen color becomes color1 of the patterns screen that opened the picker.
        this.listener.owner.setColor1(color);
    }
}
