/*
 * Drop-down of price levels with a permission check on the selected level. loadPrices uses the
 * isSerial flag to choose one of two storage paths and id groups. validatePrice compares the
 * selected index against AppStorage view permissions and warns the user when the level is refused.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppStorage;
import acc.db.accapp.LanguageCodes;
import acc.db.accapp.DataSpinner;
import acc.db.accapp.ScreenBaseActivity;
import acc.db.accapp.StoragePaths;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class PriceSpinner extends DataSpinner {
    public PriceSpinner(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    /** The pattern cards' name for loadPrices. */
    public final void initPrices(ScreenBaseActivity activity, boolean isSerial) {
        loadPrices(activity, isSerial);
    }

    public final void loadPrices(ScreenBaseActivity activity, boolean isSerial) {
        try {
            // Serial screens use basicPriceLevels with idsGroupS, and all other screens use
            // priceLevels with idsGroupR.
            if (isSerial)
                initSimpleAdapter(activity, StoragePaths.basicPriceLevels, LanguageCodes.idsGroupS);
            else
                initSimpleAdapter(activity, StoragePaths.priceLevels, LanguageCodes.idsGroupR);

        } catch (Exception ex) {

            ArbGlobal.addError("Acc" + Integer.toString(229), ex);
        }
    }

    public final boolean validatePrice() {
        int seg = getIndex();
        boolean src = false;
        // Index 0 is accepted without any permission check. Indexes 1 to 8 each need their own
        // key, so index 8 needs priceCostLastPurchase. Any index above 8 is refused and shows the
        // message.
        if (seg == 0) src = true;
        else if (seg == 1 && AppStorage.isViewIdState("priceWholesale")) src = true;
        else if (seg == 2 && AppStorage.isViewIdState("priceWholesaleHalf")) src = true;
        else if (seg == 3 && AppStorage.isViewIdState("priceDistributor")) src = true;
        else if (seg == 4 && AppStorage.isViewIdState("priceExport")) src = true;
        else if (seg == 5 && AppStorage.isViewIdState("priceMafraq")) src = true;
        else if (seg == 6 && AppStorage.isViewIdState("priceConsumer")) src = true;
        else if (seg == 7 && AppStorage.isViewIdState("priceOffer")) src = true;
        else if (seg == 8 && AppStorage.isViewIdState("priceCostLastPurchase")) src = true;
        if (!src) AppContext.showMessage(R.string.msg_price_not_allowed);

        return src;
    }
}
