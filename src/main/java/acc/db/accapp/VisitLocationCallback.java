package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class VisitLocationCallback implements LocationCallback {
    public final String host;
    public final String guid;

    public VisitLocationCallback(VisitedList list, String host, String guid) {
        this.host = host;
        this.guid = guid;
    }

    @Override
    public final void onLocation(ArbClass.ArbTLocation location) {
        try {
            // Each location fix starts its own VisitLocationSaver with the stored guid and host,
            // off the caller's thread.
            new VisitLocationSaver(location, guid, host).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc753", e);
        }
    }
}
