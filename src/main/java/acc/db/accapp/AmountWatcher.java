/*
 * Recomputes bill amounts after the user edits one of two fields on a PosBillActivity. Field 0
 * spreads the discount-table value across the bill items with distributePrice. Any other field
 * spreads the extra-table value with distributeRate. Both paths then refresh the total. Each path
 * sets its own flag on the shared activity before changing anything and clears it in finally, so
 * text changes caused by the redistribution do not run it again. Only afterTextChanged does any
 * work; the other two callbacks are empty switches.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

import arb.mhm.arbstandard.ArbGlobal;

public final class AmountWatcher implements TextWatcher {

    /**
     * Chooses the branch in afterTextChanged: 0 is the discount path, and every other value takes
     * the extra-rate path.
     */
    public final int field;
    public final PosBillActivity editor;


    public AmountWatcher(PosBillActivity editor, int field) {
        this.field = field;
        this.editor = editor;
    }


    @Override
    public void beforeTextChanged(CharSequence c, int start, int before, int count) {
        switch (field) {
            case 0: {
                break;
            }


            case 1: {
                break;
            }
        }
    }


    @Override
    public void onTextChanged(CharSequence c, int start, int cout, int after) {
        switch (field) {
            case 0: {
                break;
            }


            case 1: {
                break;
            }
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        switch (field) {
            case 0: // distribute percent
            {
                PosBillActivity a = editor;

                // distributePrice and totalChanged can rewrite fields that fire this watcher
                // again. The flag stops that nested call, and finally resets it even after an
                // error.
                if (!a.isEditLocked) {
                    a.isEditLocked = true;

                    try {
                        // When the discount table is hidden, nothing is redistributed and
                        // totalChanged is not called.
                        if (a.settings.isShowDiscTable) {
                            if (a.billItems != null) {
                                a.billItems.distributePrice(
                                        a.discTableEdit.getDouble(), a.discTableMode);
                            }

                            a.totalChanged();
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc1011", e);

                    } finally {
                        a.isEditLocked = false;
                    }
                }

                break;
            }


            default: // distribute rate
            {
                PosBillActivity a = editor;

                // This path guards with isSwitching instead of isEditLocked, so a running discount
                // update does not block it.
                if (!a.isSwitching) {
                    a.isSwitching = true;

                    try {
                        if (a.settings.isShowExtraTable) {
                            if (a.billItems != null) {
                                a.billItems.distributeRate(
                                        a.extraTableEdit.getDouble(), a.extraTableMode);
                            }

                            a.totalChanged();
                        }
                    } catch (Exception e) {
                        // The error is logged and not rethrown, and finally still clears
                        // isSwitching.
                        ArbGlobal.addError("Acc1011", e);

                    } finally {
                        a.isSwitching = false;
                    }
                }

                break;
            }
        }
    }
}
