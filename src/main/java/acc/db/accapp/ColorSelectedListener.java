/*
 * Forwards a colour chosen in the colour picker to the owner's own owner through setColor2,
 * passing the Integer on unchanged.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbColorPickerDialog;

public final class ColorSelectedListener implements ArbColorPickerDialog.OnColorSelectedListener {

	
	public final CardPatternColorClickListener owner;

	public ColorSelectedListener(CardPatternColorClickListener owner) {
		
		this.owner = owner;
	}
	
	@Override
	public final void colorSelected(Integer color) {
		owner.owner.setColor2(color);
	}
	
	
}
