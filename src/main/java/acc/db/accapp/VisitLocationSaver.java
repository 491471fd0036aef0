/*
 * Background thread that writes a location fix and notes into one VisitsList row, marks it
 * IsConform and stamps ModifiedDate; without a usable fix it only shows a message.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class VisitLocationSaver extends Thread {

    public final String notes;
    public final String guid;
    public final ArbClass.ArbTLocation location;

    //region Constructor
    public VisitLocationSaver(ArbClass.ArbTLocation location, String notes, String guid) {
        this.location = location;
        this.notes = notes;
        this.guid = guid;
    }
    //endregion. Constructor .

    @Override
    public void run() {
        try {
            // With no database connection the thread ends without any message.
            if (AppContext.getDatabase().checkConnect()) {
                String str = "";
                double lat = 0;
                double lon = 0;
                if (location != null) {
                    lat = location.lat;
                    lon = location.lon;
                }
                // Both coordinates must be nonzero, so a null location, or a fix with latitude
                // 24.7 and longitude 0, is treated as missing.
                if (lat != 0 && lon != 0) {
                    str = ""
                            + " update VisitsList set "
                            + " Notes = ?,"
                            + " Latitude = ?,"
                            + " Longitude = ?,"
                            + " IsConform = ?,"
                            + " ModifiedDate = ? "
                            + " where GUID = ?";
                    // Values are bound as parameters, so the notes need no quoting.
                    final ArbDbStatement stat = AppContext.getDatabase().compileStatement(str);
                    stat.bindStr(1, notes);
                    // Coordinates are bound as text produced by Double.toString.
                    stat.bindStr(2, Double.toString(lat));
                    stat.bindStr(3, Double.toString(lon));
                    stat.bindBool(4, true);
                    stat.bindDateTime(5, AppContext.getDateTimeNow());
                    stat.bindGuid(6, guid);
                    // executeInsert runs the UPDATE; a guid matching no row changes nothing.
                    stat.executeInsert();
                    ArbGlobal.addMes("itemGUID:" + guid);
                } else {
                    AppContext.showMessage(R.string.make_sure_location);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc753", e);
        }
    }
}
