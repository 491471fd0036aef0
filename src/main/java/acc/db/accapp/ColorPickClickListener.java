/*
 * Opens a color picker for a CardBillsPatterns screen, starting from its color1 value, and sends
 * the chosen color to a ColorPickerForwarder built around this listener. The picker's title comes
 * from the owner's localized text. Any failure is logged instead of thrown.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.view.View;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

public final class ColorPickClickListener implements View.OnClickListener {

    public final CardBillsPatterns owner;

    public ColorPickClickListener(CardBillsPatterns owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        CardBillsPatterns owner = this.owner;
        try {
            // When both add and modify access are 1, the click does nothing and no picker opens.
            if (owner.getAddAccess() == 1 && owner.getModifiedAccess() == 1)
                return;
            Dialog colorDialog = new ArbColorPickerDialog(owner, owner.color1, new ColorPickerForwarder(this));
            colorDialog.setTitle(owner.getLang(R.string.fullTitle));
            colorDialog.show();

        } catch (Exception e) {
            ArbGlobal.addError("Acc1104", e);
        }
    }

}
