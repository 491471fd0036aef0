/*
 * Location callback that starts a LocationSaveThread for each fix it receives. It passes along the
 * battery level and location name given at construction.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class LocationTaskStarter implements LocationCallback {

    public final int batteryIndex;
    public final String location;

    public LocationTaskStarter(int batteryLevel, AccountMainActivity act, String locName) {
        batteryIndex = batteryLevel;
        location = locName;
    }

    @Override
    public final void onLocation(ArbClass.ArbTLocation coordinates) {
        try {
            // The save runs on its own thread so this callback returns at once.
            new LocationSaveThread(coordinates, batteryIndex, location).start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc753", ex);
        }
    }
}
