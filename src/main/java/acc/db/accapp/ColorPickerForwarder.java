package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

/** Passes the color picked in the dialog on to the owner's host. */
public final class ColorPickerForwarder implements ArbColorPickerDialog.OnColorSelectedListener {
  public final ColorTarget owner;

  public ColorPickerForwarder(ColorTarget owner) {
    this.owner = owner;
  }

  /**
   * Passes the value on unchanged. owner.host must be set before the dialog reports a color.
   */
  @Override
  public final void colorSelected(Integer color) {
    owner.host.setSelectedColor(color);
  }
}
