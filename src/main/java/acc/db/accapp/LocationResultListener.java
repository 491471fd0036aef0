package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbLocation;

/**
 * Passes an ArbLocation result on to the LocationRequester's listener,
 * or shows a message when no location was found.
 */
public final class LocationResultListener implements ArbLocation.OnLocation {
    public final LocationRequester owner;

    public LocationResultListener(LocationRequester host) {
        this.owner = host;
    }

    @Override
    public final void onLocation(ArbClass.ArbTLocation result) {
        // A null result means no location was found. In that case the listener is not called and
        // only a message is shown.
        if (result != null) {
            owner.listener.onLocation(result);
        } else {
            AppContext.showMessage(R.string.NoLocation);
        }
    }
}
