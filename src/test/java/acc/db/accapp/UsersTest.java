/*
 * Drives the users, branches and fingerprint screens. Records are made through the card buttons,
 * then checked by direct SQL through one(). Permissions are checked by logging in as the new user
 * and reading the home's texts. newRecord and save wait on the card's state and on the database
 * rather than only on fixed delays. Permission rows are tapped through the adapter's own getView,
 * so the row's click handler runs as it would on screen.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/**
 * The users card (home part "Users card") with its permission lists, the login of the user it
 * makes, the branches card and the binding of a user to this device's fingerprint (main menu row 10).
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /**
     * Returns the first column of the first row as a string, or null when the query has no rows.
     * The cursor is closed in finally, even when reading throws.
     */
    static String one(String sql) throws Exception {
        arb.mhm.arbsqlserver.ArbDbCursor c = AppContext.getDatabase().rawQuery(sql);
        try {
            c.moveToFirst();
            return c.isAfterLast() ? null : c.getStr(0);
        } finally {
            c.close();
        }
    }

    /** Taps the first toggle (view) of the permission row whose key is given, as the list shows it. */
    static void denyView(UserPowerAdapter adapter, ListView list, String key) {
        // Looks for the row by key name; the assertion confirms the single tap turned view off, to
        // 0.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.powers[i].keyName.equals(key)) {
                adapter.getView(i, null, list).findViewById(R.id.f_rowLayoutI).performClick();
                assertEquals(0, adapter.powers[i].viewPower);
                return;
            }
        }
        // Reached only when no row carries the key, which fails the test.
        fail("no permission row " + key);
    }

    /** A new record on a card: the new button, the code and name typed. */
    static void newRecord(NameCodeEditor card, String code, String name) {
        card.findViewById(R.id.imgSearchRecord).performClick();
        // currentIndex -1 marks the card as on a new, unsaved record. The wait's result is not
        // asserted, so the typing follows even on timeout.
        AppTestSupport.waitFor(() -> card.currentIndex == -1, 3000);
        card.codeField.setText(code);
        card.nameField.setText(name);
    }

    static void save(NameCodeEditor card, String table, String code) {
        card.findViewById(R.id.imgSave).performClick();
        // Polls up to 5 s until exactly one row has the code; a query error counts as not yet
        // saved. The idle that follows lets the card finish after the row appears.
        assertTrue(AppTestSupport.waitFor(() -> {
            try {
                return one("select count(*) from " + table + " where Code = '" + code + "'").equals("1");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        AppTestSupport.idle(300);
    }

    static String home(Main main) {
        // All texts in the home window, used to see which parts and patterns are offered.
        return AppTestSupport.texts(main.getWindow().getDecorView());
    }

    @Test
    public void aNewUserWithPasswordAndPermissionsSeesOnlyWhatIsAllowed() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // The admin sees both entries that the new user is about to be denied.
        assertTrue(home(main).contains("Currencies card"));
        assertTrue(home(main).contains("POS sales"));

        // Only the first pattern's GUID is kept, because its permission row is keyed by that GUID;
        // Table sale stays allowed.
        String counter = java.util.UUID.randomUUID().toString().toUpperCase();
        AppContext.getDatabase().execSQL("insert into PosPatterns (Number, GUID, Code, Name) values (1, '" + counter + "', '1', 'Counter sale')");
        AppContext.getDatabase().execSQL("insert into PosPatterns (Number, GUID, Code, Name) values (2, '"
                + java.util.UUID.randomUUID().toString().toUpperCase() + "', '2', 'Table sale')");

        CardUsers card = AppTestSupport.openPart(main, "card_users");
        newRecord(card, "7", "Sam");
        assertTrue(card.userTypeSpinner.getCount() > 1);
        card.passwordEdit.setText("pw7");
        card.passwordConfirmEdit.setText("pw7");
        // View is denied on one card, one report and one POS pattern.
        denyView(card.chartAdapter, card.findViewById(R.id.chartListCardUsers), "card_currencies");
        denyView(card.reportsAdapter, card.findViewById(R.id.reportsListCardUsers), "sales_report");
        denyView(card.posAdapter, card.findViewById(R.id.posListCardUsers), counter);
        save(card, "Users", "7");
        String guid = one("select GUID from Users where Code = '7'");
        // The stored password is the trimmed result of AppContext.encrypt on the typed text.
        assertEquals(AppContext.encrypt("pw7").trim(), one("select Password from Users where Code = '7'"));
        // The denied view is saved as ViewID 0 in UserPower under the new user's GUID.
        assertEquals("0", one("select ViewID from UserPower where KeyName = 'card_currencies' and ParentGUID = '" + guid + "'"));
        card.quit();

        main.logout();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.loginDialog() != null, 5000));
        // A wrong password keeps the login dialog showing.
        AppTestSupport.login("Sam", "wrong");
        assertNotNull(AppTestSupport.loginDialog());
        AppTestSupport.login("Sam", "pw7");
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.isHome(main), 5000));
        assertTrue(guid.equalsIgnoreCase(AppContext.currentUserGuid));
        String texts = home(main);
        // Accounts, which was not denied, still shows; the three denied entries are gone, and the
        // allowed Table sale pattern remains.
        assertTrue(texts, texts.contains("Accounts"));
        assertFalse(texts, texts.contains("Currencies card"));
        assertFalse(texts, texts.contains("POS sales"));
        assertTrue(texts, texts.contains("Table sale"));
        assertFalse(texts, texts.contains("Counter sale"));
    }

    @Test
    public void aUserWithRecordsCannotBeDeleted() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        CardUsers card = AppTestSupport.openPart(main, "card_users");
        newRecord(card, "8", "Lina");
        save(card, "Users", "8");
        // A bill that references the user through UserGUID, so the user now has records.
        AppContext.getDatabase().execSQL("insert into Bills (Number, GUID, UserGUID) values (1, '"
                + java.util.UUID.randomUUID() + "', '" + card.currentGuid + "')");

        // This button deletes the record. It first asks for confirmation, and the refusal comes as
        // a second dialog that names the Bills table.
        card.findViewById(R.id.imgPreviousYrecord).performClick();
        AlertDialog confirm = (AlertDialog) AppTestSupport.showingDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.showingDialog() != null
                && AppTestSupport.showingDialog() != confirm, 3000));
        String refusal = AppTestSupport.texts(AppTestSupport.showingDialog().getWindow().getDecorView());
        assertTrue(refusal, refusal.contains("Bills"));
        assertEquals("1", one("select count(*) from Users where Code = '8'"));
    }

    @Test
    public void theUsersCardKeepsTheAdminAndRefusesAMismatchedPassword() throws Exception {
        CardUsers card = AppTestSupport.openPart(AppTestSupport.startLoggedIn(), "card_users");
        // The admin's checkbox is disabled, and delete answers with a toast instead of a
        // confirmation dialog.
        card.findViewById(R.id.imgState).performClick(); // first record: the Admin the program made
        assertTrue(AppTestSupport.waitFor(() -> AppOptions.adminGuid.equals(card.currentGuid), 3000));
        assertFalse(card.adminCheck.isEnabled());
        card.findViewById(R.id.imgPreviousYrecord).performClick();
        assertEquals(card.getString(R.string.msg_you_cant_delete_autoadimn), ShadowToast.getTextOfLatestToast());
        assertNull(AppTestSupport.showingDialog());

        newRecord(card, "9", "Omar");
        card.passwordEdit.setText("pw9");
        // The confirmation differs only by a trailing space, and that is enough to refuse the
        // save. No user 9 is written and the admin row remains.
        card.passwordConfirmEdit.setText("pw9 ");
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(300);
        assertEquals(card.getString(R.string.msg_password_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals("0", one("select count(*) from Users where Code = '9'"));
        assertEquals("1", one("select count(*) from Users where GUID = '" + AppOptions.adminGuid + "'"));
    }

    @Test
    public void branchesCardSavesABranch() throws Exception {
        CardBranchs card = AppTestSupport.openPart(AppTestSupport.startLoggedIn(), "card_branchs");
        newRecord(card, "2", "North");
        assertTrue(card.taxSystemSpinner.getCount() > 1);
        card.phoneEdit.setText("0555");
        card.mobileEdit.setText("0777");
        save(card, "Branchs", "2");
        assertEquals("North|0555|0777", one("select Name || '|' || Phone || '|' || Mobile from Branchs where Code = '2'"));
        // the next start reads the branches (with the currencies) and opens the database
        Main again = AppTestSupport.restart();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.loginDialog() != null || AppTestSupport.isHome(again), 15000));
        assertEquals("North", ((BranchRecord[]) AppContext.settingsHolder.accounts)[0].name);
    }

    @Test
    public void fingerprintScreenBindsTheUserToThisDevice() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // Menu row 10 opens the fingerprint screen, picked up with startNext.
        new MainMenu().clickMenu(10);
        ChangeFingerprint screen = AppTestSupport.startNext(main);
        // the sensor's callback when a finger is accepted (Robolectric has no sensor)
        new FingerprintStatusCallback(screen).onResult("", true);
        // An accepted finger stores this device's fingerprint on the screen; leaving with back
        // writes it to the user's Mac column.
        assertEquals(LicenseManager.getFingerprint(screen), screen.savedFingerprint);
        screen.findViewById(R.id.btn_back).performClick();
        assertEquals(screen.savedFingerprint, one("select Mac from Users where GUID = '" + AppContext.currentUserGuid + "'"));
    }
}
