/*
 * Robolectric tests of start-up and the home screen. They cover the first start with its start and
 * language dialogs, a restart, signing in and out, the unregistered-copy limit, the parts and
 * menus each user sees, language switching, help screens, the back question and favourites.
 * AppTestSupport starts or restarts Main, polls conditions with a timeout through waitFor, and
 * clicks views or menu rows by their translated text. Several tests write rows directly through
 * AppContext.getDatabase before they act, so that the screens read those rows.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.taldavik.pos.Main;

import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program starts (com.taldavik.pos.Main), makes its database, signs in and shows the
 * home, its parts and its menus.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountMainActivityTest {

    @Test
    public void firstStartCreatesTheDatabaseAndANewDatabaseGetsTheDefaultAccounts() {
        AppTestSupport.start();
        Dialog startDialog = AppTestSupport.showingDialog();
        assertNotNull(startDialog.findViewById(R.id.btnClose));
        // Before the start dialog closes, the database holds only the Admin user and no accounts;
        // closing the dialog leads to the language dialog.
        assertEquals(1, AppContext.getDatabase().getCount("Users", "LatinName = 'Admin' and IsAdmin = 1"));
        assertEquals(0, AppContext.getDatabase().getCount("Accounts"));

        startDialog.findViewById(R.id.btnClose).performClick();

        // waitFor polls for up to 10000 ms, and the default accounts exist by the time the
        // language dialog shows.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.languageDialog() != null, 10000));
        assertTrue(AppContext.getDatabase().getCount("Accounts") > 0);
    }

    @Test
    public void aSecondStartOpensItsDatabaseWithoutTheStartDialogs() {
        AppTestSupport.startLoggedIn();
        // startLoggedIn has finished a first start, so restart finds an existing database and
        // reaches the home without the start dialogs.
        Main main = AppTestSupport.restart();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.isHome(main), 10000));
        assertTrue(AppContext.getDatabase().getCount("Accounts") > 0);
    }

    @Test
    public void theDefaultUserSignsInAndAWrongPasswordIsRefused() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        assertEquals("Admin", AppContext.userName);
        main.logout();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.loginDialog() != null, 10000));

        AppTestSupport.login("Admin", "wrong");
        assertNotNull(AppTestSupport.loginDialog());
        assertEquals(AppContext.translate(R.string.str2034), ShadowToast.getTextOfLatestToast());

        // a user who is no admin and has no permission rows is refused too
        AppContext.getDatabase().execSQL(" insert into Users (GUID, Number, Name, LatinName, Password, IsAdmin, IsView) values ('"
                + ArbSQLGlobal.newGuid() + "', 2, 'Clerk', 'Clerk', '" + AppContext.encrypt("2").trim() + "', 0, 1) ");
        // Clerk's password is stored through AppContext.encrypt, so signing in with "2" is refused
        // only for the missing permission rows, as the toast shows.
        AppTestSupport.login("Clerk", "2");
        assertNotNull(AppTestSupport.loginDialog());
        // showedToast checks every toast shown, not only the latest, for the two messages joined
        // by a newline.
        assertTrue(ShadowToast.showedToast(AppContext.translate(R.string.arb_mes_option_powers_empty) + "\n"
                + AppContext.translate(R.string.arb_mes_this_screen_needs_administrator_password)));

        AppTestSupport.login("Admin", "");
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.isHome(main), 5000));
        // one login at the start, one now, the logout between them
        assertEquals(2, AppContext.getDatabase().getCount("UserLog", "State = 0"));
        assertEquals(1, AppContext.getDatabase().getCount("UserLog", "State = 1"));
    }

    @Test
    public void theUnregisteredCopyShowsItsLimitAndStopsPastIt() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // The home's message line names the 100-record limit of the unregistered copy.
        assertEquals(AppContext.translate(R.string.arb_mes_expired_access_version) + " 100 " + AppContext.translate(R.string.arb_product),
                ((TextView) main.findViewById(R.id.lblMessage)).getText().toString());
        main.findViewById(R.id.imgMenu).performClick();
        // The support row is absent from the main menu of this copy.
        assertFalse(AppTestSupport.menuRows().contains(AppContext.translate(R.string.support_client)));

        // The 101 bills, with only their GUIDs filled, exceed the limit of 100.
        for (int i = 0; i < 101; i++) {
            AppContext.getDatabase().execSQL(" insert into Bills (GUID) values ('" + ArbSQLGlobal.newGuid() + "') ");
        }
        main.logout();
        AppTestSupport.idle(1500);
        // After logging out past the limit no login dialog follows, and the connection status
        // shows USER_LIMIT_ERROR instead of the home.
        assertNull(AppTestSupport.loginDialog());
        assertFalse(AppTestSupport.isHome(main));
        assertEquals(AppContext.translate(R.string.USER_LIMIT_ERROR), ((TextView) main.findViewById(R.id.tvConnectStatus)).getText().toString());
    }

    @Test
    public void theHomeShowsThePartsTheUserMayOpenAndAPartOpensItsScreen() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // a second user who may not open the stores card
        String guid = ArbSQLGlobal.newGuid();
        AppContext.getDatabase().execSQL(" insert into Users (GUID, Number, Name, LatinName, Password, IsAdmin, IsView) values ('"
                + guid + "', 2, 'Cashier', 'Cashier', '" + AppContext.encrypt("1").trim() + "', 0, 1) ");
        // ViewID 0 on KeyName card_stores is the row that hides the stores part from Cashier, as
        // the later asserts show.
        AppContext.getDatabase().execSQL(" insert into UserPower (GUID, ParentGUID, KeyName, ViewID) values ('"
                + ArbSQLGlobal.newGuid() + "', '" + guid + "', 'card_stores', 0) ");
        String stores = main.getString(R.string.stores);
        String currencies = main.getString(R.string.card_currencies);
        // Admin still sees the stores part before the user is switched.
        assertNotNull(AppTestSupport.findText(main.findViewById(R.id.mnuIcons), stores));

        main.logout();
        AppTestSupport.waitFor(() -> AppTestSupport.loginDialog() != null, 10000);
        AppTestSupport.login("Cashier", "1");
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.isHome(main), 5000));
        View parts = main.findViewById(R.id.mnuIcons);
        // Cashier's home leaves out stores but keeps currencies, which has no UserPower row for
        // Cashier.
        assertNull(AppTestSupport.findText(parts, stores));
        assertNotNull(AppTestSupport.findText(parts, currencies));

        AppTestSupport.clickText(parts, currencies);
        CardCurrency card = AppTestSupport.startNext(main);
        assertNotNull(card);
        assertFalse(card.isFinishing());
    }

    @Test
    public void theMainMenuOpensSettingsLogsOutAndExits() {
        Main main = AppTestSupport.startLoggedIn();
        main.findViewById(R.id.imgMenu).performClick();
        List<String> rows = AppTestSupport.menuRows();
        // Rows are compared by their translated text, and the whole list serves as the failure
        // message.
        assertTrue(rows.toString(), rows.contains(AppContext.translate(R.string.logout)));
        assertTrue(rows.toString(), rows.contains(AppContext.translate(R.string.settings)));
        assertTrue(rows.toString(), rows.contains(AppContext.translate(R.string.menu_exit)));

        AppTestSupport.clickMenuRow(AppContext.translate(R.string.settings));
        // Settings is checked as the next started intent rather than as a running activity.
        assertEquals(SettingMain.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.imgMenu).performClick();
        AppTestSupport.clickMenuRow(AppContext.translate(R.string.logout));
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.loginDialog() != null, 10000));
        assertFalse(AppTestSupport.isHome(main));
        AppTestSupport.login("Admin", "");
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.isHome(main), 5000));

        // Exit ends the process (System.exit): refused here, so the test JVM lives on.
        int[] exitStatus = {-1};
        // The previous security manager is kept so that the finally block can restore it for the
        // rest of the run.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is recorded before the exit is refused, so the assert below can read
                // what Main asked for.
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            main.findViewById(R.id.imgMenu).performClick();
            AppTestSupport.clickMenuRow(AppContext.translate(R.string.menu_exit));
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void theChosenLanguageReloadsTheScreenAndNamesTheDefaultRecords() throws Exception {
        Main main = AppTestSupport.start();
        AppTestSupport.showingDialog().findViewById(R.id.btnClose).performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.languageDialog() != null, 10000);

        // btnOK2 is the language choice that turns the interface Arabic, as the asserts below
        // show.
        AppTestSupport.chooseLanguage(R.id.btnOK2);

        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.isHome(main), 10000));
        AppTestSupport.idle(300);
        assertNotNull(AppTestSupport.findText(main.findViewById(R.id.mnuIcons), "بطاقة العملات"));
        // The English caption is gone, so the home's parts were rebuilt in the new language.
        assertNull(AppTestSupport.findText(main.findViewById(R.id.mnuIcons), main.getString(R.string.card_currencies)));
        assertEquals("المحاسبة ونقاط البيع", ((TextView) main.findViewById(R.id.lblTitle)).getText().toString());

        // the new database's accounts, store and user take their Arabic names
        ChartAccounts chart = AppTestSupport.openPart(main, "chart_accounts");
        String shown = String.join("\n", chart.captions);
        assertTrue(shown, shown.contains("+ 1 - الأصول") && shown.contains("121 - الصندوق") && shown.contains("43 - الحسم المكتسب"));
        // The cross join of Stores and Users gives the main store and the admin user, both named
        // in Arabic.
        assertEquals("المستودع الرئيسي|مدير", DocTestSupport.queryRow("select Stores.Name, Users.Name from Stores, Users"));

        // the material card's tab host holds a LinearLayout that wraps the tabs and their content
        CardMaterials card = AppTestSupport.openPart(main, "card_materials");
        assertEquals("المجموعات", ((TextView) card.findViewById(R.id.txtGroupsMat)).getText().toString());
    }

    @Test
    public void switchingTheNamesToLanguage1SwapsThemAndKeepsTheNotes() throws Exception {
        AppTestSupport.startLoggedIn();
        // Notes gets a marker value that finds the row and shows that the switch leaves Notes
        // unchanged.
        AppContext.getDatabase().execSQL("insert into Groups (GUID, Name, LatinName, Notes) values ('" + ArbSQLGlobal.newGuid() + "', 'N', 'L', 'kept')");
        DbNameConverter.switchNameLanguage(1);
        // After switchNameLanguage(1), the former LatinName L reads back as Name and N as
        // LatinName.
        assertEquals("L|N|kept", DocTestSupport.queryRow("select Name, LatinName, Notes from Groups where Notes = 'kept'"));
    }

    @Test
    public void helpWhatsNewAndAboutOpen() {
        Main main = AppTestSupport.startLoggedIn();
        // The chat image opens the help menu, which holds What's new and the str358 row that shows
        // the version dialog.
        main.findViewById(R.id.imgChat).performClick();
        AppTestSupport.clickMenuRow(AppContext.translate(R.string.s_WhatsNew));
        NewWhatActivity whatsNew = AppTestSupport.startNext(main);
        assertNotNull(whatsNew);

        main.findViewById(R.id.imgChat).performClick();
        AppTestSupport.clickMenuRow(AppContext.translate(R.string.str358));
        assertNotNull(AppTestSupport.showingDialog().findViewById(R.id.textVersion));

        CardCurrency card = AppTestSupport.openPart(main, "card_currencies");
        // On a card, imgAndCameraSearch opens a menu whose help row starts HelpActivity.
        card.findViewById(R.id.imgAndCameraSearch).performClick();
        AppTestSupport.clickMenuRow(AppContext.translate(R.string.caption_help));
        HelpActivity help = AppTestSupport.startNext(card);
        assertNotNull(help);
        assertFalse(help.isFinishing());
    }

    @Test
    public void backOnTheHomeAsksAndNoKeepsItOpen() {
        Main main = AppTestSupport.startLoggedIn();
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // The exit question is the latest AlertDialog, and its negative button keeps Main on the
        // home.
        assertEquals(AppContext.translate(R.string.arb_mes_want_exit), shadowOf(ask).getMessage().toString());

        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle(100);
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(AppTestSupport.isHome(main));
    }

    /** A long click on a home part, then OK on the question (add or remove), until Fav holds that many rows. */
    private static void toggleFavourite(Main main, String part, int question, int rows) {
        AppTestSupport.findText(main.findViewById(R.id.mnuIcons), part).performLongClick();
        // Both conditions are checked because the latest dialog from an earlier call may still be
        // referenced after it has closed.
        assertTrue(AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(question), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The Fav row count, not the dialog, confirms the change, so rows is the total expected
        // after this call.
        assertTrue(AppTestSupport.waitFor(() -> AppContext.getDatabase().getCount("Fav") == rows, 5000));
    }

    /** The home's favourites view clicked: the rows of the favourites menu it shows. */
    private static List<String> favourites(Main main) {
        // The popup that existed before the click is kept so that the wait ends only on a new
        // menu, not on one left from an earlier call.
        android.widget.PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        main.findViewById(R.id.layFavorites).performClick();
        assertTrue(AppTestSupport.waitFor(() -> ShadowPopupMenu.getLatestPopupMenu() != before, 5000));
        return AppTestSupport.menuRows();
    }

    @Test
    public void favouritesAddedByLongClickShowOnTheHomeAndOpenTheirScreens() {
        Main main = AppTestSupport.startLoggedIn();
        String currencies = main.getString(R.string.card_currencies);
        String stores = main.getString(R.string.stores);
        toggleFavourite(main, currencies, R.string.msg_fav_add, 1);
        toggleFavourite(main, stores, R.string.msg_fav_add, 2);
        List<String> rows = favourites(main);
        assertTrue(rows.toString(), rows.contains(currencies) && rows.contains(stores));

        AppTestSupport.clickMenuRow(currencies);
        assertTrue(AppTestSupport.startNext(main) instanceof CardCurrency);
        AppTestSupport.clickMenuRow(stores);
        assertTrue(AppTestSupport.startNext(main) instanceof CardStores);

        // a second long click asks to remove it
        toggleFavourite(main, stores, R.string.msg_fav_remove, 1);
        // After the removal Fav holds one row, and the menu lists currencies but not stores.
        rows = favourites(main);
        assertFalse(rows.toString(), rows.contains(stores));
        assertTrue(rows.contains(currencies));
    }
}
