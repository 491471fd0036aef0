/*
 * Drop-down of price policies that is filled from LanguageCodes.idsGroupT and can check whether
 * the chosen policy is permitted. A screen calls loadPolicyItems first to fill the list.
 * validatePolicy then reads the selected index and tests it against a per-policy view permission
 * in AppStorage.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppStorage;
import acc.db.accapp.LanguageCodes;
import acc.db.accapp.DataSpinner;
import acc.db.accapp.ScreenBaseActivity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class PricePolicySpinner extends DataSpinner {
    /** Caption shown next to the spinner (greyed by the report screens); null until a screen sets it. */
    public TextView label;

    public PricePolicySpinner(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public final void loadPolicyItems(ScreenBaseActivity activity) {
        try {
            initSimpleAdapter(activity, null, LanguageCodes.idsGroupT);
        } catch (Exception ex) {

            ArbGlobal.addError("Acc" + Integer.toString(229), ex);
        }
    }

    /**
     * Positions 0 to 5 each map to one permission key. Any other index, or a position whose
     * permission is off, fails: it shows msg_price_not_allowed and returns false. For example,
     * index 2 passes only when priceCostLastPurchase is enabled.
     */
    public final boolean validatePolicy() {
        int seg = getIndex();
        boolean src = false;
        if (seg == 0 && AppStorage.isViewIdState("priceCostMaximum")) src = true;
        else if (seg == 1 && AppStorage.isViewIdState("priceCostMiddle")) src = true;
        else if (seg == 2 && AppStorage.isViewIdState("priceCostLastPurchase")) src = true;
        else if (seg == 3 && AppStorage.isViewIdState("priceCostLastDeductionsAdditions")) src = true;
        else if (seg == 4 && AppStorage.isViewIdState("priceCostDefault1")) src = true;
        else if (seg == 5 && AppStorage.isViewIdState("priceCostAveragePurchase")) src = true;
        if (!src) AppContext.showMessage(R.string.msg_price_not_allowed);

        return src;
    }
}
