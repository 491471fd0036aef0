/*
 * Opens a colour picker for the bill pattern, starting from its color2 value, unless both of its
 * access checks return 1. The picked colour is handled by a ColorSelectedListener that holds this
 * listener.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

public final class CardPatternColorClickListener implements View.OnClickListener {
    public final CardBillsPatterns owner;

    public CardPatternColorClickListener(CardBillsPatterns owner){
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        CardBillsPatterns top = this.owner;
        try {
            // When both the add and modified access checks equal 1, the click opens nothing.
            if (top.getAddAccess() == 1 && top.getModifiedAccess() == 1) return;
            ColorSelectedListener onColorSelectedListener = new ColorSelectedListener(this);
            // Errors from creating or showing the dialog are logged as Acc1103.
            ArbColorPickerDialog colorPickerDialog = new ArbColorPickerDialog(top, top.color2, onColorSelectedListener);
            colorPickerDialog.setTitle(top.getLang(R.string.preheater));
            colorPickerDialog.show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1103", ex);
        }
    }
}
