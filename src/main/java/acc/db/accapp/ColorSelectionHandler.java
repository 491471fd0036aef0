/*
 * Forwards a color chosen in the picker dialog to the owning listener's activity, first marking
 * that leaving needs confirmation, then applying the color to the title.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

public final class ColorSelectionHandler
    implements ArbColorPickerDialog.OnColorSelectedListener {

  public final ColorPickerClickListener owner;

  public ColorSelectionHandler(ColorPickerClickListener owningListener) {

    owner = owningListener;

  }

  @Override
  public final void colorSelected(Integer color) {

    ColorPickerClickListener listener = owner;

    listener.activity.setExitConfirm(true);

    listener.activity.applyTitleColor(color);

  }

}
