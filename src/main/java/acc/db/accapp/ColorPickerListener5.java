package acc.db.accapp;

import android.app.Dialog;
import android.view.View;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

public final class ColorPickerListener5 implements View.OnClickListener {
    public final CardBondsPatterns patterns;

    public ColorPickerListener5(CardBondsPatterns patterns) {
        this.patterns = patterns;
    }

    @Override
    public final void onClick(View v) {
        CardBondsPatterns patterns = this.patterns;
        try {
            // When both the open state and the edit state are 1, the click is ignored and no
            // picker is shown.
            if (patterns.getOpenState() == 1 && patterns.getEditState() == 1) {
                return;
            }
            // The picker starts at the current selectedColor and reports changes through a
            // ColorChangedListener built on this listener.
            Dialog dialog = new ArbColorPickerDialog(patterns, patterns.selectedColor, new ColorChangedListener(this));
            dialog.setTitle(patterns.getLang(2131888170));
            dialog.show();
        } catch (final Exception ex) {
            ArbGlobal.addError("Acc1108", ex);
        }
    }
}
