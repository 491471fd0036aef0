package acc.db.accapp;

import android.app.Dialog;
import android.view.View;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

public final class PosPatternColorClickListener implements View.OnClickListener {
    public final CardPosPatterns host;

    public PosPatternColorClickListener(CardPosPatterns cardPosPatterns) {
        this.host = cardPosPatterns;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        CardPosPatterns cardPosPatterns = this.host;
        try {
            int posPatternSet = cardPosPatterns.getAddAccess();
            // When both add and modify access are 1, no picker opens; any other
            // combination opens it.
            if (posPatternSet == 1 && cardPosPatterns.getModifiedAccess() == 1) {
                return;
            }
            // The picker starts at the host's selectedColor; the chosen colour goes to
            // PosPatternColorPickedListener, which is given this listener.
            Dialog dialog = new ArbColorPickerDialog(cardPosPatterns, cardPosPatterns.selectedColor, new PosPatternColorPickedListener(this));
            dialog.setTitle(cardPosPatterns.getLang(R.string.choose_color));
            dialog.show();
        } catch (Exception err) {
            ArbGlobal.addError("Acc1103", err);
        }
    }
}
