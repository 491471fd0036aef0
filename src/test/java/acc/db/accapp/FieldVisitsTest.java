/*
 * Checks that a visit saved into today's round is first stored without a position and then gets
 * the device location once one is reported. The test seeds a Visits row dated today for the
 * current user, plus a customer, opens VisitedList, and adds the visit through its dialog. It then
 * feeds a fix through the shadow LocationManager, and a query on VisitsList shows Notes, Latitude,
 * Longitude and IsConform before and after.
 */
package acc.db.accapp;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Field visits: a visit added to today's round gets the user's position (no home route: README). */
@RunWith(RobolectricTestRunner.class)
public class FieldVisitsTest {

    @Test
    public void visitAddedToTodaysRoundSavesTheUsersLocation() throws Exception {
        AppTestSupport.startLoggedIn();
        // Both location permissions are granted up front, before VisitedList is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // today's round of this user (Visits come from the server's sync) and a customer to visit
        AppContext.getDatabase().execSQL("insert into Visits (GUID, Number, Date, EditorGUID, IsRecycleBin) values ('A1000000-0000-4000-8000-000000000081', 1, '"
                + AppContext.getDateNow() + "', '" + AppContext.currentUserGuid + "', 0)");
        AppContext.getDatabase().execSQL("insert into Customers (GUID, Code, Name) values ('A1000000-0000-4000-8000-000000000082', '1', 'Market')");
        VisitedList visits = Robolectric.buildActivity(VisitedList.class).setup().get();
        AppTestSupport.waitFor(() -> visits.listView.getAdapter() != null, 5000);

        visits.findViewById(R.id.wa_print).performClick();
        Dialog dialog = AppTestSupport.showingDialog();
        ((acc.db.acclib.CustomersEdit) dialog.findViewById(R.id.VisitorView)).setGUID("A1000000-0000-4000-8000-000000000082");
        ((ArbDBEditText) dialog.findViewById(R.id.NotesView)).setText("Ordered 5 boxes");
        dialog.findViewById(R.id.SaveButton).performClick();
        AppTestSupport.idle(1500);
        // Right after saving, the row is found by its customer, with IsConform 0 and the notes as
        // typed.
        assertEquals("Ordered 5 boxes|0", DocTestSupport.queryRow("select Notes, IsConform from VisitsList where CustomerGUID = 'A1000000-0000-4000-8000-000000000082'"));

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(21.4858);
        here.setLongitude(39.1925);
        here.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to listeners registered on the shadow LocationManager;
        // after that, the same row carries the coordinates and IsConform 1.
        shadowOf((LocationManager) visits.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppTestSupport.idle(1500);
        assertEquals("Ordered 5 boxes|21.4858|39.1925|1", DocTestSupport.queryRow("select Notes, Latitude, Longitude, IsConform from VisitsList"));
    }
}
