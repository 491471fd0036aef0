/*
 * Starts a one-off location lookup from an activity. A new ArbLocation gets a result listener tied
 * to this requester and a permission listener, then runs against the given activity. Any exception
 * raised while setting up or starting the lookup is dropped, so the caller gets no result and no
 * error.
 */
package acc.db.accapp;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbLocation;

public final class LocationRequester
{
    public LocationCallback listener;
    
    public final void requestLocation(ArbCompatActivity paramArbCompatActivity)
    {
    	try
    	{
    		ArbLocation localArbLocation = new ArbLocation();
    		LocationResultListener resultListener = new LocationResultListener(this);
    		localArbLocation.setOnLocation(resultListener);
    		LocationPermissionListener permissionListener = new LocationPermissionListener();
    		localArbLocation.setOnPermission(permissionListener);
    		localArbLocation.execute(paramArbCompatActivity);
    		return;
    	}
    	catch (Exception localException) {}
    }
}
