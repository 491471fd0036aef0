package acc.db.accapp;

import android.app.Dialog;
import android.view.View;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

public final class BondsColor2ClickListener implements View.OnClickListener {
    public final CardBondsPatterns patterns;

    public BondsColor2ClickListener(CardBondsPatterns patterns) {
        this.patterns = patterns;
    }

    @Override
    public final void onClick(View v) {
        CardBondsPatterns patterns = this.patterns;
        try {
            // When both add and modify access are 1, the click is ignored and no
            // picker is shown.
            if (patterns.getAddAccess() == 1 && patterns.getModifiedAccess() == 1) {
                return;
            }
            // The picker starts at color2 and reports changes through a
            // ColorPickListener built on this listener.
            Dialog dialog = new ArbColorPickerDialog(patterns, patterns.color2, new ColorPickListener(this));
            dialog.setTitle(patterns.getLang(R.string.color_picker_title));
            dialog.show();
        } catch (final Exception ex) {
            ArbGlobal.addError("Acc1108", ex);
        }
    }
}
