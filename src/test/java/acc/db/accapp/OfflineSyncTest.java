package acc.db.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Offline sync of a device working on a server database (MySQL here): the main menu's "Offline
 * sync" (full) and "Quick sync" (fast) rows copy the server's tables into the device's offline
 * SQLite copy (SyncWorker mode 2, TableSyncer).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest {

    /** A main menu row, then the sync's progress dialog until it closes. */
    static void syncFromMenu(int key) {
        new MainMenu().clickMenu(key);
        AppTestSupport.idle(200);
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.showingDialog() == null
                || !(AppTestSupport.showingDialog() instanceof android.app.ProgressDialog), 30000));
    }

    /** The settings hub from the main menu; on a server it opens after a connection check. */
    static SettingMain openHub(Main main) {
        new MainMenu().clickMenu(3);
        assertTrue(AppTestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null, 10000));
        return AppTestSupport.startNext(main);
    }

    static String local(String table, String column, String where) {
        return AppContext.localDb.getValue(table, column, where, "");
    }

    @Test
    public void fullThenFastSyncCopyTheServerTablesToTheOfflineCopy() throws Exception {
        String database = DatabaseManagerTest.createServerDatabase();
        try {
            Main main = DatabaseManagerTest.openMysql(database);
            DatabaseManagerTest.onServer(database, "insert into Currency (GUID, Number, Code, Name, CurrencyVal, ModifiedDate) "
                    + "values ('11111111-0000-0000-0000-000000000001', 5, 'EUR', 'Euro', 2, '2024-01-01 10:00:00')");

            syncFromMenu(0);
            assertNotNull(AppContext.localDb);
            assertEquals("Euro", local("Currency", "Name", "Code = 'EUR'"));
            assertEquals(AppContext.getDatabase().getCount("Users"), AppContext.localDb.getCount("Users"));

            // Meanwhile on the server: one currency changed (a newer time stamp), one added.
            DatabaseManagerTest.onServer(database, "update Currency set Name = 'Euro zone', ModifiedDate = '2024-02-01 10:00:00' where Code = 'EUR'");
            DatabaseManagerTest.onServer(database, "insert into Currency (GUID, Number, Code, Name, CurrencyVal, ModifiedDate) "
                    + "values ('11111111-0000-0000-0000-000000000002', 6, 'GBP', 'Pound', 3, '2024-02-01 10:00:00')");
            syncFromMenu(13);
            assertEquals("Euro zone", local("Currency", "Name", "Code = 'EUR'"));
            assertEquals("Pound", local("Currency", "Name", "Code = 'GBP'"));
            assertEquals(1, AppContext.localDb.getCount("Currency", "Code = 'EUR'"));
        } finally {
            DatabaseManagerTest.dropServerDatabase(database);
        }
    }

    @Test
    public void syncSettingsSendTheOfflineDocumentsAndClearTheSyncData() throws Exception {
        String database = DatabaseManagerTest.createServerDatabase();
        try {
            Main main = DatabaseManagerTest.openMysql(database);
            SettingSync settings = SettingsTest.openItem(openHub(main), "sync");
            settings.syncOffline.setChecked(true);
            settings.findViewById(R.id.cmdOK).performClick();
            SettingSync saved = settings;
            assertTrue(AppTestSupport.waitFor(saved::isFinishing, 10000));
            assertTrue(AppOptions.syncOffline);
            syncFromMenu(13);

            // A voucher taken while the server could not be reached waits in the offline copy.
            AppContext.localDb.execSQL("insert into PosBonds (GUID, Number, Notes, Total, TaxID, ModifiedDate) "
                    + "values ('22222222-0000-0000-0000-000000000001', 1, 'offline', 12.5, 1, '2024-03-01 09:00:00')");
            syncFromMenu(13);
            assertEquals("offline", AppContext.getDatabase().getValue("PosBonds", "Notes", "GUID = '22222222-0000-0000-0000-000000000001'", ""));
            assertEquals(0, AppContext.localDb.getCount("PosBonds"));

            // Long press on the settings' OK: the sync data is cleared (nothing is pending now) and
            // the program restarts (System.exit, refused here so the test JVM lives on).
            settings = SettingsTest.openItem(openHub(main), "sync");
            settings.findViewById(R.id.cmdOK).performLongClick();
            android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            int[] exitStatus = {-1};
            SecurityManager before = System.getSecurityManager();
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    exitStatus[0] = status;
                    throw new SecurityException("exit");
                }
            });
            try {
                ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
                assertTrue(AppTestSupport.waitFor(() -> exitStatus[0] == 0, 10000));
            } finally {
                System.setSecurityManager(before);
            }
            assertTrue(!AppContext.localDb.checkTableExists("Currency", "Currency"));
        } finally {
            DatabaseManagerTest.dropServerDatabase(database);
        }
    }
}
