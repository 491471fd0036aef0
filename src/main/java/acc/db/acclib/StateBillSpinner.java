/*
 * Drop-down of bill states whose string ids depend on whether the screen handles consignment.
 * loadStateBills copies one of two LanguageCodes groups into a new array, passes it to
 * initSimpleAdapter, and logs any failure through ArbGlobal.
 */
package acc.db.acclib;

import acc.db.accapp.LanguageCodes;
import acc.db.accapp.DataSpinner;
import acc.db.accapp.ScreenBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class StateBillSpinner extends DataSpinner {
    public StateBillSpinner(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public final void loadStateBills(ScreenBaseActivity activity, boolean isConsignment) {
        try {
            int[] list;
            // When isConsignment is true, idsGroupG is copied into an array of idsGroupF.length +
            // 1 slots. Otherwise idsGroupF is copied as is, with the same length and order.
            if (isConsignment) {
                list = new int[LanguageCodes.idsGroupF.length + 1];
                for (int i = 0; i < LanguageCodes.idsGroupG.length; i++) {
                    list[i] = LanguageCodes.idsGroupG[i];
                }
            } else {
                list = new int[LanguageCodes.idsGroupF.length];
                for (int i = 0; i < LanguageCodes.idsGroupF.length; i++) {
                    list[i] = LanguageCodes.idsGroupF[i];
                }
            }
            initSimpleAdapter(activity, null, list);
        } catch (Exception ex) {

            ArbGlobal.addError("Acc" + Integer.toString(229), ex);
        }
    }
}
