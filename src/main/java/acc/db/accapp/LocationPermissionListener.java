/*
 * Forwards a location permission callback to the main activity's coarse-location permission
 * request.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbLocation;

public final class LocationPermissionListener implements ArbLocation.OnPermission {

    @Override
    public final void onPermission() {
        AppContext.mainActivity.permissionACCESS_COARSE_LOCATION();
    }

}
