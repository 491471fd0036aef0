/*
 * Simulates incoming calls on the device and checks two outcomes: the calling number is stored in
 * CallLog, and while a POS screen is open a caller whose number matches a customer is offered for
 * confirmation and then becomes the sale's customer. ring is the one way a call is produced, and
 * both call-log switches are set on SettingsActivity before the first ring.
 */
package acc.db.accapp;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** Caller ID: the phone-state broadcast reaches IncomingCallReceiver from the manifest; the open POS offers the caller as its customer. */
@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {

    /**
     * Broadcasts a phone-state change in the RINGING state that carries the number. The 1500 ms
     * idle gives the receiver, and any dialog it opens, time to run before the caller asserts.
     */
    static void ring(String number) {
        Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        call.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(call);
        AppTestSupport.idle(1500);
    }

    @Test
    public void incomingNumberIsStoredAndThePosFindsTheCaller() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        String pattern = PosSaleTest.posPattern(0);
        // Copies the AccountGUID of the customer coded '1' so the new customer has an account.
        // Both Phone and Mobile hold the number of the second ring.
        AppContext.getDatabase().execSQL("insert into Customers (GUID, Code, Name, Phone, Mobile, IsView, IsViewPos, AccountGUID)"
                + " select 'A1000000-0000-4000-8000-000000000071', '2', 'Layla', '0509998877', '0509998877', 1, 1, AccountGUID from Customers where Code = '1'");
        // the POS settings: save the calls and look the caller up
        SettingsActivity.isSaveCallLog = true;
        SettingsActivity.isActiveCallLog = true;

        // No customer has this number, so only the CallLog row is checked; queryRow reads it from
        // a table expected to hold just this call.
        ring("0501112233");
        assertEquals("0501112233", DocTestSupport.queryRow("select Phone from CallLog"));

        PosTouchBase pos = PosSaleTest.openPos(main, pattern);
        ring("0509998877");
        // The number now matches Layla. Once her offer is confirmed, the POS holds her GUID, which
        // is compared upper-cased because the stored case may differ.
        assertTrue(DocTestSupport.dialogText(), DocTestSupport.dialogText().contains("Layla"));
        DocTestSupport.confirm();
        assertEquals("A1000000-0000-4000-8000-000000000071", pos.getCustomerGuid().toUpperCase());
    }
}
