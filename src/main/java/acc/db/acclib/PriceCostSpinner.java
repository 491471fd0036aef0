/*
 * Fills a drop-down with a leading price_cost_none entry followed by every string id in
 * LanguageCodes.idsGroupU, and hands the combined id array to initSimpleAdapter.
 */
package acc.db.acclib;

import acc.db.accapp.CardUsers;
import acc.db.accapp.LanguageCodes;
import acc.db.accapp.DataSpinner;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class PriceCostSpinner extends DataSpinner {
    public PriceCostSpinner(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public final void loadCostOptions(CardUsers activity) {
        try {
            // The array is one slot longer than idsGroupU so that index 0 can hold the none
            // option; a 4-entry group gives a 5-entry list, with group item i placed at i + 1.
            int[] items = new int[LanguageCodes.idsGroupU.length + 1];
            items[0] = R.string.price_cost_none;
            for (int i = 0; i < LanguageCodes.idsGroupU.length; i++) {
                items[i + 1] = LanguageCodes.idsGroupU[i];
            }
            initSimpleAdapter(activity, null, items);
        } catch (Exception ex) {

            ArbGlobal.addError("Acc" + Integer.toString(229), ex);
        }
    }
}
