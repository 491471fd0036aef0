/*
 * Opens a color picker for the first bond pattern color of a CardBondsPatterns screen when its
 * view is clicked. It hands a BondsColor1PickedListener to the dialog, so the chosen color flows
 * back to the same screen.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.view.View;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

public final class BondsColor1ClickListener implements View.OnClickListener {
    public final CardBondsPatterns owner;

    public BondsColor1ClickListener(CardBondsPatterns owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        CardBondsPatterns patterns = this.owner;

        try {
            // No picker is shown when both access values equal 1; any other combination opens it.
            if (patterns.getAddAccess() == 1 && patterns.getModifiedAccess() == 1) {
                return;
            }
            // The picker starts at color1, and BondsColor1PickedListener writes the choice back to
            // it.
            Dialog picker = new ArbColorPickerDialog(patterns, patterns.color1, new BondsColor1PickedListener(this));
            picker.setTitle(patterns.getLang(R.string.color_picker_title));
            picker.show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1107", ex);
        }
    }
}
