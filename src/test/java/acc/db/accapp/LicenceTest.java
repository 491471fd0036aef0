/*
 * Checks the licence handling of a copy with no valid key: its start state, the free version's
 * invoice limit, key checks against this device's code, and the registration, update, remote
 * support and activation screens reached from the main menu. Tests that need the licence service
 * start a local refusing HTTP server and point AppOptions.licenseServer at it. They count its
 * requests to show that the program really called it. The server is stopped after each test.
 * Shared helpers open the registration dialog only after its first check has answered, and they
 * assert the unregistered state.
 */
package acc.db.accapp;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.taldavik.pos.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.RefusingLicenseServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The unregistered copy as the licence code leaves it (no key is made, nothing passes the check):
 * its start state and limits, the registration dialog (main menu row 5) with its activation and key
 * entry, the update check (row 12), remote support (row 14) and the agent activation screens. The
 * maker's service is the refusing stand-in on this machine, reached through AppOptions.licenseServer.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * Null in tests that never call standIn, which stopServer allows for.
     */
    RefusingLicenseServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The stand-in on a free port of this machine, and the setting pointed at it. */
    void standIn() throws Exception {
        // Port 0 lets the system pick a free port; getPort reports the port taken, so the URL
        // below points at it.
        server = RefusingLicenseServer.start(0);
        AppOptions.licenseServer = "http://127.0.0.1:" + server.getPort();
    }

    int requests() {
        // The list is read under its own lock because the server may add to it while the test
        // reads the count.
        synchronized (server.requests) {
            return server.requests.size();
        }
    }

    /**
     * Joins the texts shown in a dialog's window, using the same helper that the screen tests use.
     */
    static String texts(Dialog dialog) {
        return AppTestSupport.texts(dialog.getWindow().getDecorView());
    }

    /** Main menu row 5: the registration dialog, once its first check has answered. */
    static Dialog openRegistration() {
        // The phone-state permission is granted before the menu click, so the registration flow
        // runs with it in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        new MainMenu().clickMenu(5);
        Dialog dialog = AppTestSupport.showingDialog();
        assertNotNull(dialog.findViewById(R.id.customer_info_customer));
        TextView message = dialog.findViewById(R.id.customer_info_message);
        // The dialog's first check fills in the message; any text there means the check has
        // answered, so later steps see the dialog's settled state.
        assertTrue(AppTestSupport.waitFor(() -> message.getText().length() > 0, 10000));
        return dialog;
    }

    static void assertUnregistered() {
        // A copy with no key shows all four of these together: expired, an empty stored key, zero
        // days left and not in demo mode.
        assertTrue(LicenseManager.isLicenseExpired());
        assertEquals("", AppOptions.keyRegister);
        assertEquals(0, LicenseManager.licenseState.daysLeft);
        assertFalse(LicenseManager.licenseState.demo);
    }

    @Test
    public void startShowsTheFreeVersionLimitOfAnUnregisteredCopy() {
        Main main = AppTestSupport.startLoggedIn();
        assertUnregistered();
        assertEquals("The trial has ended: the free version allows up to 100 invoices",
                ((TextView) main.findViewById(R.id.lblMessage)).getText().toString());
        main.showMenu(main.findViewById(R.id.lblTitle));
        java.util.List<String> rows = AppTestSupport.menuRows();
        assertTrue(rows.toString(), rows.contains("Settings"));
        // remote support and the update check are for registered copies only
        assertFalse(rows.toString(), rows.contains(AppContext.translate(R.string.support_client)));
        assertFalse(rows.toString(), rows.contains(AppContext.translate(R.string.check_update)));
    }

    @Test
    public void aCopyOverTheInvoiceLimitIsRefusedAtTheNextStart() throws Exception {
        AppTestSupport.startLoggedIn();
        // 101 bills is one more than the free limit of 100 named in the start message.
        for (int i = 1; i <= 101; i++) {
            AppContext.getDatabase().execSQL("insert into Bills (Number, GUID) values (" + i + ", '"
                    + java.util.UUID.randomUUID() + "')");
        }
        // start() restarts the program without logging in, so the limit check at start sees the
        // new bills.
        Main main = AppTestSupport.start();
        TextView notice = main.findViewById(R.id.txtNew);
        assertTrue(AppTestSupport.waitFor(() -> notice.getText().length() > 0, 10000));
        assertEquals(AppContext.translate(R.string.USER_LIMIT_ERROR), notice.getText().toString());
        // The refused copy stays off the home screen.
        assertFalse(AppTestSupport.isHome(main));
    }

    @Test
    public void keysNotSignedForThisDeviceLeaveTheCopyUnregistered() {
        Main main = AppTestSupport.startLoggedIn();
        // The device code must be non-empty, so that a failed check below is about the key and not
        // about a missing code.
        String device = LicenseManager.getDeviceCode(main);
        assertFalse(device.equals(""));
        String[] keys = {"", "V4_12", "X9_FFFFFFFFFFsignature", "V4_FFFFFFFFFFsignature", "V3_FFFFFFsignature",
                "V4_0000080040signature"}; // the last one a demo-mode key
        // Every key, including the empty one and the malformed ones, must fail, and none may
        // change the licence state.
        for (String key : keys) {
            assertFalse(key, LicenseManager.checkLicenseKey(key, device));
            assertUnregistered();
        }
        // An empty device code fails even for a well-formed key.
        assertFalse(LicenseManager.checkLicenseKey("V4_FFFFFFFFFFsignature", ""));
        AppOptions.keyRegister = "V4_FFFFFFFFFFsignature";
        // Storing a key and activating still leaves the copy expired and its features locked,
        // because the key does not pass the check.
        LicenseManager.activate(main);
        assertTrue(LicenseManager.isLicenseExpired());
        assertFalse(LicenseManager.isFeatureAllowed());
    }

    @Test
    public void activationAgainstTheServiceIsRefusedAndTheProgramSaysSo() throws Exception {
        AppTestSupport.startLoggedIn();
        standIn();
        Dialog dialog = openRegistration();
        int before = requests();
        // The button asks the service for an activation; the service_catch toast reports the
        // refusal, and the rising request count shows that the call was made.
        dialog.findViewById(R.id.button_get_id).performClick();
        assertTrue(AppTestSupport.waitFor(() -> AppContext.translate(R.string.service_catch)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(requests() > before);
        assertUnregistered();
    }

    @Test
    public void aWrongActivationKeyIsRefused() throws Exception {
        AppTestSupport.startLoggedIn();
        standIn();
        Dialog registration = openRegistration();
        // no customer id came back: a long press offers the key entry
        registration.findViewById(R.id.button_get_id).performLongClick();
        Dialog keyEntry = AppTestSupport.showingDialog();
        // The key entry is a new dialog shown over the registration one.
        assertNotSame(registration, keyEntry);
        ((TextView) keyEntry.findViewById(R.id.edit_LicenseKey)).setText("V4_0123456789ABCDEFGHIJ");
        // The close button is what submits the typed key here.
        keyEntry.findViewById(R.id.ButtonClose).performClick();
        AppTestSupport.idle(100);
        // a key that does not decrypt to this device's activation is not taken: the entry stays open
        assertTrue(keyEntry.isShowing());
        assertNotEquals(AppContext.translate(R.string.lbl_register_success), ShadowToast.getTextOfLatestToast());
        assertUnregistered();
    }

    @Test
    public void registrationDialogKeepsTheContactAndOffersItsShareActions() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        standIn();
        Dialog dialog = openRegistration();
        ((TextView) dialog.findViewById(R.id.customer_info_customer)).setText("Hana Store ");
        ((TextView) dialog.findViewById(R.id.customer_info_mobile)).setText("0555 123");
        ((TextView) dialog.findViewById(R.id.customer_info_email)).setText("hana@example.com");

        // This button starts a chooser that wraps a send action, read back as the next started
        // activity.
        dialog.findViewById(R.id.facebook_Name).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The next button starts an activity whose data string is checked only by its prefix.
        dialog.findViewById(R.id.website_Name).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://wa.me/"));
        // sharing the customer id needs an id, which the refusing service never gives
        dialog.findViewById(R.id.button_share_customer).performClick();
        // The share button needs a customer id, and the refusing server never returns one, so it
        // shows the register_customer_error toast.
        assertEquals(AppContext.translate(R.string.register_customer_error), ShadowToast.getTextOfLatestToast());

        // Dismissing the dialog stores the three fields: the customer name with its trailing space
        // trimmed, the phone as typed, and the e-mail under emailRegister in the profile's
        // preferences.
        dialog.dismiss();
        AppTestSupport.idle(100);
        assertEquals("Hana Store", AppOptions.customerRegister);
        assertEquals("0555 123", AppOptions.phoneRegister);
        assertEquals("hana@example.com", main.getSharedPreferences(AppOptions.getProfileName(), 0).getString("emailRegister", ""));
    }

    @Test
    public void updateCheckAsksTheStandInAndTheProgramGoesOn() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        standIn();
        // Row 12 is the update check; it sends at least one request and records today's date in
        // checkUpdate, with no dialog and without leaving home.
        new MainMenu().clickMenu(12);
        AppTestSupport.idle(300);
        assertTrue(requests() > 0);
        assertEquals(AppContext.getDateNow(), AppOptions.checkUpdate);
        assertNull(AppTestSupport.showingDialog());
        assertTrue(AppTestSupport.isHome(main));
        // Opening another part shows that the program still works after the refusal.
        assertNotNull(AppTestSupport.openPart(main, "card_currencies"));
    }

    @Test
    public void remoteSupportOpensAndEndsOnTheRefusal() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        standIn();
        // Row 14 starts the RemoteSupport screen, whose log shows this device's code.
        new MainMenu().clickMenu(14);
        RemoteSupport support = AppTestSupport.startNext(main);
        assertTrue(support.logText.getText().toString().contains(LicenseManager.getDeviceCode(support)));
        // The screen finishes by itself after the refusal and writes the refusal to its log.
        assertTrue(AppTestSupport.waitFor(support::isFinishing, 10000));
        assertTrue(support.logText.getText().toString().contains(AppContext.translate(R.string.remote_support_refused)));
        assertTrue(requests() > 0);
    }

    @Test
    public void agentActivationScreensCloseWithoutTheActivationDatabase() {
        Main main = AppTestSupport.startLoggedIn();
        // Each of these four parts opens and finishes at once with the settings error toast, since
        // no activation database is open.
        for (String part : new String[]{"activation_options", "activation_report", "activation_movement_report", "activation_balance_report"}) {
            android.app.Activity report = AppTestSupport.openPart(main, part);
            assertNotNull(part, report);
            assertTrue(part, report.isFinishing());
            assertEquals(AppContext.translate(R.string.arb_mes_error_setting), ShadowToast.getTextOfLatestToast());
        }
        // Opening the screens does not create the activation database.
        assertNull(AppState.activation.db);
    }
}
