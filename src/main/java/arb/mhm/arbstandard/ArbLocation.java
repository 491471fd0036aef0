/*
 * Gets a single position fix and hands it to a callback. execute checks the coarse location
 * permission, then registers one listener with the GPS provider (when the device has GPS) and the
 * network provider; the first non-null fix clears isEnableLocation, is copied into
 * ArbClass.ArbTLocation, passed to mOnLocation, and all updates are removed. Both callbacks must
 * be set before execute, since the notify methods call them without a null check.
 */
package arb.mhm.arbstandard;

import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.RequiresPermission;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import arb.mhm.arbactivity.ArbCompatActivity;

public class ArbLocation {

    /**
     * Set when updates are requested and cleared by the first delivered fix, so later fixes from
     * either provider are ignored.
     */
    private boolean isEnableLocation = false;

    public interface OnPermission {
        public void onPermission();
    }

    public interface OnLocation {
        public void onLocation(ArbClass.ArbTLocation location);
    }


    public OnLocation mOnLocation;
    public OnPermission mOnPermission;

    /**
     * Without the permission it returns true, requesting nothing, when a rationale should be
     * shown, and otherwise calls mOnPermission and returns false. With it, updates are asked for
     * every 1000 ms or 10 m; a failed GPS request is ignored and the network request still runs,
     * and a SecurityException returns false.
     */
    @RequiresPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
    public boolean execute(ArbCompatActivity act) {
        try {
            if (ContextCompat.checkSelfPermission(act, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(act, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    return true;
                }

                setCurrentPermission();
                return false;
            }
            else {
                isEnableLocation = true;
                mLocationManager = (LocationManager) act.getSystemService(act.LOCATION_SERVICE);
            }

            try {
                if (act.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, mLocationListener);

                }
            } catch (Exception ex) {

            }

            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, mLocationListener);


        } catch (SecurityException e) {

            return false;
        }


        return true;
    }

    public void setCurrentPermission() {
        mOnPermission.onPermission();
    }

    public void setCurrentLocation(ArbClass.ArbTLocation location) {
        mOnLocation.onLocation(location);
    }

    public void setOnPermission(ArbLocation.OnPermission listener) {
        this.mOnPermission = listener;
    }

    public void setOnLocation(ArbLocation.OnLocation listener) {
        this.mOnLocation = listener;
    }

    private LocationManager mLocationManager;

    /**
     * Shared by both providers, so the single removeUpdates in stopUpdate stops them together.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            try {
                if (location != null && isEnableLocation) {

                    isEnableLocation = false;
                    ArbClass.ArbTLocation crLocation = new ArbClass.ArbTLocation();

                    crLocation.lat = location.getLatitude();
                    crLocation.lon = location.getLongitude();

                    setCurrentLocation(crLocation);

                    stopUpdate();
                }
            }
            catch (Exception ex) {

            }
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }
    };


    @RequiresPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
    public void stopUpdate() {
        try {
            mLocationManager.removeUpdates(mLocationListener);
        }
        catch (Exception ex) {
            ArbGlobal.addError("Location Remove" ,ex);
        }
    }

}
