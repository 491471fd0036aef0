/*
 * Tests the customers card: creating the customer's own account, filling its location from a
 * simulated fix, and refusing to delete it while a bill uses it. It also checks that the addresses
 * card stores an area under a parent area. The helper one reads a single value by SQL, and click
 * waits after each button.
 */
package acc.db.accapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.taldavik.pos.Main;

import arb.mhm.arbsqlserver.ArbDbCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The customers card (its account, type and location) and the addresses card. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    /**
     * Returns the first column of the first row, or null when the query returns no rows. The
     * finally block closes the cursor even if the read throws.
     */
    static String one(String sql) throws Exception {
        ArbDbCursor c = AppContext.getDatabase().rawQuery(sql);
        try {
            c.moveToFirst();
            return c.isAfterLast() ? null : c.getStr(0);
        } finally {
            c.close();
        }
    }

    static void click(android.app.Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppTestSupport.idle(1200);
    }

    @Test
    public void customerCardCreatesItsAccountTakesTheLocationAndIsKeptWhileABillUsesIt() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // The location permissions are granted before the location button is pressed, so the card
        // can ask for a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        CardCustomers card = AppTestSupport.openPart(main, "card_customers");
        click(card, R.id.imgSearchRecord);
        card.codeField.setText("C1");
        card.nameField.setText("Sami Traders");
        card.phone.setText("0501234567");
        card.customerTypeSpinner.setIndex(1);
        card.typeBalanceOneRadio.setChecked(true);
        // Cost centre is on by default; the test only picks the centre's GUID.
        assertTrue(card.costCenterCheck.isChecked());
        card.costCenterEdit.setGUID("B0000000-0000-4000-8000-000000000009");

        click(card, R.id.img_get_location);
        LocationManager manager = (LocationManager) card.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(24.7136);
        here.setLongitude(46.6753);
        here.setTime(System.currentTimeMillis());
        // Feeds a network fix to the shadow LocationManager. The 300 ms idle lets the card's
        // listener write the latitude field.
        shadowOf(manager).simulateLocation(here);
        AppTestSupport.idle(300);
        assertEquals(24.7136, card.latitude.getDouble(), 1e-6);

        click(card, R.id.imgSave);
        // Mobile is expected to equal the typed phone, and spinner index 1 is expected to store
        // Type 1.
        assertEquals("Sami Traders|0501234567|0501234567|1|24.7136|46.6753", DocTestSupport.queryRow(
                "select Name, Phone, Mobile, Type, Latitude, Longitude from Customers where Code = 'C1'"));
        String account = one("select AccountGUID from Customers where Code = 'C1'");
        // The new account takes the customer's name, TypeBalance 1 from the radio button, and the
        // chosen cost centre's GUID as ParentGUID; upper() evens out the case.
        assertEquals("Sami Traders|1|B0000000-0000-4000-8000-000000000009", DocTestSupport.queryRow("select Name, TypeBalance, upper(ParentGUID) from Accounts where GUID = '" + account + "'"));

        String guid = one("select GUID from Customers where Code = 'C1'");
        // A bill row that refers to the customer is enough to block deletion.
        AppContext.getDatabase().execSQL("insert into Bills (GUID, Number, CustGUID) values ('A1000000-0000-4000-8000-000000000031', 1, '" + guid + "')");
        click(card, R.id.imgPreviousYrecord);
        AlertDialog confirm = (AlertDialog) AppTestSupport.showingDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 5 s for a dialog other than the confirmation, which is the refusal. Its
        // result is not asserted; the next assertion fails if that dialog never appears.
        AppTestSupport.waitFor(() -> AppTestSupport.showingDialog() != null && AppTestSupport.showingDialog() != confirm, 5000);
        assertTrue(DocTestSupport.dialogText(), DocTestSupport.dialogText().contains("Bills"));
        assertEquals("1", one("select count(*) from Customers where Code = 'C1'"));
    }

    @Test
    public void addressesCardSavesAnAreaUnderItsParentArea() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        CardAddy card = AppTestSupport.openPart(main, "card_address");
        click(card, R.id.imgSearchRecord);
        card.codeField.setText("1");
        card.nameField.setText("North");
        click(card, R.id.imgSave);
        String north = one("select GUID from Addy where Code = '1'");
        click(card, R.id.imgSearchRecord);
        card.codeField.setText("2");
        card.nameField.setText("Harbour street");
        // Makes the North area the parent, so its GUID becomes the new area's ParentGUID.
        card.addyEdit.setGUID(north);
        click(card, R.id.imgSave);
        assertEquals("Harbour street|" + north, DocTestSupport.queryRow("select Name, ParentGUID from Addy where Code = '2'"));
    }
}
