package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

/** Passes the color picked in the dialog on to the owner's host. */
public final class ColorPickerForwarder implements ArbColorPickerDialog.OnColorSelectedListener {
  public final ColorPickClickListener owner;

  public ColorPickerForwarder(ColorPickClickListener owner) {
    this.owner = owner;
  }

  /**
   * Passes the value on unchanged. The color goes to color1 of the bills-patterns card.
   */
  @Override
  public final void colorSelected(Integer color) {
    owner.owner.setColor1(color);
  }
}
