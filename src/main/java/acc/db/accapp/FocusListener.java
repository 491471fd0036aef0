/*
 * Forwards focus changes of an AmountEditText: mode 0 passes every gain and loss to clickFocus,
 * any other mode runs lookupByText(true) only when focus is lost.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class FocusListener implements View.OnFocusChangeListener {

    public final int mode;
    public final AmountEditText owner;

    public FocusListener(AmountEditText activity, int mode) {
        super();
        this.mode = mode;
        this.owner = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.mode) {
            case 0: {
                this.owner.clickFocus(hasFocus);
                return;
            }
            default: {
                if (!hasFocus) {
                    try {
                        // The cast needs the owner to be a DbLookupEditText; otherwise the
                        // ClassCastException is caught and logged as DB134, like lookup failures.
                        DbLookupEditText lookupEditText = (DbLookupEditText) this.owner;
                        lookupEditText.lookupByText(true);
                    } catch (Exception e) {
                        ArbGlobal.addError("DB134", e);
                    }
                }
            }
        }
    }
}
