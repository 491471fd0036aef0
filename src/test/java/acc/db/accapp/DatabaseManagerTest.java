package acc.db.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import arb.mhm.arbsqlserver.ArbSQLClass;

import com.taldavik.pos.Main;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The connections list (DatabaseManager) reached from the login dialog: a MySQL connection is
 * added through its form, opened, given the program's schema and worked on, then SQLite again.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    static final String HOST = System.getProperty("mysql.host", "127.0.0.1");
    static final String PORT = System.getProperty("mysql.port", "3306");
    static final String USER = System.getProperty("mysql.user", "acc");
    static final String PASSWORD = System.getProperty("mysql.password", "acc");

    private static Connection server() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/?user=" + USER + "&password=" + PASSWORD);
    }

    /** Logged out (main menu), the login dialog's other button opens the connections list. */
    private static DatabaseManager listFromLogin(Main main) {
        if (AppTestSupport.loginDialog() == null) {
            new MainMenu().clickMenu(4);
            assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.loginDialog() != null, 10000));
        }
        AppTestSupport.loginDialog().findViewById(R.id.btCancel).performClick();
        assertTrue(AppTestSupport.waitFor(() -> main.databaseManagement != null
                && main.databaseManagement.listDialog != null && main.databaseManagement.listDialog.isShowing(), 10000));
        return main.databaseManagement;
    }

    /** Opens a row of the list; its database opens and the program signs in (by itself or the login). */
    static void openRow(Main main, DatabaseManager manager, int row) {
        ListView list = manager.listDialog.findViewById(R.id.dbManagerList);
        if (manager.connectionsAdapter.selectedIndex != row) {
            shadowOf(list).performItemClick(row);
        }
        manager.listDialog.findViewById(R.id.dbManagerOpen).performClick();
        // the splash (layoutAdmin) shows while LoadRunnable opens the database; the home may still be up behind it
        assertTrue(AppTestSupport.waitFor(() -> main.findViewById(R.id.layoutAdmin).getVisibility() != android.view.View.VISIBLE, 20000));
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.loginDialog() != null || AppTestSupport.isHome(main), 20000));
        if (AppTestSupport.loginDialog() != null) {
            AppTestSupport.login("Admin", "");
        }
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.isHome(main), 20000));
    }

    /** An empty database on the MySQL server, as its administrator makes it. */
    static String createServerDatabase() throws Exception {
        String database = "acc_dbm_" + Long.toString(System.nanoTime(), 36);
        try (Connection c = server()) {
            c.createStatement().execute("create database " + database);
        }
        return database;
    }

    static void dropServerDatabase(String database) throws Exception {
        try (Connection c = server()) {
            c.createStatement().execute("drop database if exists " + database);
        }
    }

    /** Runs SQL on the server database directly (what another device does there meanwhile). */
    static void onServer(String database, String sql) throws Exception {
        try (Connection c = server()) {
            c.setCatalog(database);
            c.createStatement().execute(sql);
        }
    }

    /** A new device whose user adds the MySQL connection in the connections list and opens it. */
    static Main openMysql(String database) {
        Main main = AppTestSupport.startNewDatabase();
        DatabaseManager manager = listFromLogin(main);
        addMysql(manager, database, PASSWORD);
        openRow(main, manager, 1);
        assertEquals(ArbSQLClass.TypeSQL.MySQL, AppContext.getDatabase().typeSQL);
        return main;
    }

    /** The list's Add button and the form of a MySQL connection on this machine's server. */
    private static void addMysql(DatabaseManager manager, String database, String password) {
        manager.listDialog.findViewById(R.id.dbManagerAdd).performClick();
        Dialog form = manager.editDialog;
        ((RadioButton) form.findViewById(R.id.radioMysql)).setChecked(true);
        ((EditText) form.findViewById(R.id.dbNameEdit)).setText("Head office");
        ((EditText) form.findViewById(R.id.serverEdit)).setText(HOST);
        ((EditText) form.findViewById(R.id.databaseEdit)).setText(database);
        ((EditText) form.findViewById(R.id.editTextInput)).setText(USER);
        ((EditText) form.findViewById(R.id.edit_password)).setText(password);
        ((EditText) form.findViewById(R.id.portEdit)).setText(PORT);
        form.findViewById(R.id.dbConnectionSave).performClick();
        assertEquals(2, manager.connectionsAdapter.count);
    }

    @Test
    public void aRefusedConnectionBringsTheListBack() throws Exception {
        String database = createServerDatabase();
        try {
            Main main = AppTestSupport.startNewDatabase();
            DatabaseManager manager = listFromLogin(main);
            addMysql(manager, database, "wrong");
            shadowOf((ListView) manager.listDialog.findViewById(R.id.dbManagerList)).performItemClick(1);
            manager.listDialog.findViewById(R.id.dbManagerOpen).performClick();
            assertTrue(AppTestSupport.waitFor(() -> main.findViewById(R.id.layoutAdmin).getVisibility() != android.view.View.VISIBLE, 20000));
            assertTrue(AppTestSupport.waitFor(() -> main.databaseManagement.listDialog != null && main.databaseManagement.listDialog.isShowing(), 10000));
            // the device keeps its own database open
            assertEquals(ArbSQLClass.TypeSQL.SQLite2, AppContext.getDatabase().typeSQL);
            assertEquals(ArbSQLClass.TypeSQL.SQLite2, AppContext.connectionInfo.type);
        } finally {
            dropServerDatabase(database);
        }
    }

    @Test
    public void mysqlConnectionGetsTheSchemaAndKeepsARecord() throws Exception {
        String database = createServerDatabase();
        try {
            Main main = openMysql(database);
            // On a server the part opens after a connection check on a thread (SyncWorker 0).
            TextPair part = new TextPair();
            part.first = "card_currencies";
            main.clickPart(part);
            assertTrue(AppTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
            CardCurrency card = AppTestSupport.startNext(main);
            RecordCardTest.saveNew(card, "EUR", "Euro");
            try (Connection c = server()) {
                java.sql.ResultSet rs = c.createStatement().executeQuery("select Name from " + database + ".Currency where Code = 'EUR'");
                assertTrue(rs.next());
                assertEquals("Euro", rs.getString(1));
            }
            card.finish();

            // Back to the device's own SQLite database from the main menu's row.
            new MainMenu().clickMenu(6);
            DatabaseManager again = main.databaseManagement;
            assertTrue(again.listDialog.isShowing());
            openRow(main, again, 0);
            assertEquals(ArbSQLClass.TypeSQL.SQLite2, AppContext.getDatabase().typeSQL);
            assertEquals(0, AppContext.getDatabase().getCount("Currency", "Code = 'EUR'"));
        } finally {
            dropServerDatabase(database);
        }
    }
}
