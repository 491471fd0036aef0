/*
 * Background thread that stores one location as a LocationUser row. The row is linked to a bill,
 * the current user and the current time. A null location, or a zero latitude or longitude, writes
 * nothing. Any failure is logged and not thrown.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class LocationSaveThread extends Thread {
    public final ArbClass.ArbTLocation location;
    public final int type;
    public final String billGuid;


    public LocationSaveThread(ArbClass.ArbTLocation location, int type, String billGuid) {
        this.location = location;
        this.type = type;
        this.billGuid = billGuid;
    }


    @Override
    public final void run() {
        try {
            double lat = 0;
            double lon = 0;

            if (location != null) {
                lat = location.lat;
                lon = location.lon;
            }

            // A point with latitude 0 or longitude 0 is not stored, because either zero skips the
            // insert.
            if (lat != 0 && lon != 0) {
                ArbDbStatement stmt = AppContext.getDatabase().compileStatement(
                        " insert into LocationUser " +
                                " (GUID, Type, Latitude, Longitude, BillGUID, UserGUID, ModifiedDate) " +
                                " values " +
                                " (?, ?, ?, ?, ?, ?, ?)");

                // Each row gets a fresh GUID. The coordinates are bound as text through
                // Double.toString, so 31.5 is stored as "31.5".
                stmt.bindGuid(1, ArbSQLGlobal.newGuid());
                stmt.bindInt(2, type);
                stmt.bindStr(3, Double.toString(lat));
                stmt.bindStr(4, Double.toString(lon));
                stmt.bindGuid(5, billGuid);
                stmt.bindGuid(6, AppContext.currentUserGuid);
                // The timestamp is taken when the row is inserted, not when the location was read.
                stmt.bindDateTime(7, AppContext.getDateTimeNow());

                stmt.executeInsert();
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc753", e);
        }
    }
}
