/*
 * Tests the settings hub's backup and restore, and the daily backup made at start-up. A database
 * backup is taken, later data is overwritten by restoring it, a file that is too short is refused,
 * and the auto-backup switch decides whether a restart writes the day's backup. The Admin user's
 * Notes column serves as a marker showing which data is live, and pickForRestore stands in for the
 * system file picker by returning a file Uri.
 */
package acc.db.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.taldavik.pos.Main;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Backup and restore from the settings hub (SettingMain's Backup and Restore rows).
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseBackupTest {

    /**
     * Finds the view showing the given text anywhere in the screen's decor view, clicks it, and
     * idles 300 ms.
     */
    private static void click(Activity screen, String text) {
        AppTestSupport.findText(screen.getWindow().getDecorView(), text).performClick();
        AppTestSupport.idle(300);
    }

    /**
     * Reads Admin's Notes, matched by Name or LatinName. The tests set this value before and after
     * a backup to show which data is live.
     */
    private static String notes() {
        return AppContext.getDatabase().getValue("Users", "Notes", "Name = 'Admin' or LatinName = 'Admin'", "");
    }

    /** The settings hub, as the main menu's Settings row opens it. */
    static SettingMain openSettings(Main main) {
        // Clears the queued started activities so that startNext returns the settings hub and not
        // an activity started earlier.
        shadowOf(main).clearNextStartedActivities();
        main.showSetting();
        return AppTestSupport.startNext(main);
    }

    /** Picks a file for the Restore row, as the system file picker answers it. */
    private static void pickForRestore(SettingMain setting, File file) {
        click(setting, "Restore");
        // The Restore row starts the picker for a result. receiveResult then delivers the file's
        // Uri as the picked document.
        Intent picker = shadowOf(setting).getNextStartedActivityForResult().intent;
        // an existing file is picked, not a new one named
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(setting).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void backupThenRestoreBringsTheDataBack() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        SettingMain setting = openSettings(main);
        AppContext.getDatabase().execSQL("update Users set Notes = 'before backup'");

        click(setting, "Backup");
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The backup is shared from cacheDir/share_file, and its file name is the share intent's
        // subject.
        File backup = new File(new File(setting.getCacheDir(), "share_file"), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The backup must be larger than 2024 bytes, the same bound the daily backup check uses;
        // the 2000-byte file in the next test is below it.
        assertTrue(backup.getName(), backup.length() > 2024);

        // Changed after the backup, so reading "before backup" at the end proves the restore
        // replaced the data.
        AppContext.getDatabase().execSQL("update Users set Notes = 'after backup'");
        pickForRestore(setting, backup);
        // Restored: the database is closed and the connections list asks which one to open.
        assertTrue(AppTestSupport.waitFor(() -> main.databaseManagement != null
                && main.databaseManagement.listDialog != null && main.databaseManagement.listDialog.isShowing(), 10000));
        Dialog list = main.databaseManagement.listDialog;
        // Opening the selected connection reopens the restored database.
        list.findViewById(R.id.dbManagerOpen).performClick();
        // The restored database opens and the program asks for the login again.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.showingDialog() != null
                && AppTestSupport.showingDialog().findViewById(R.id.userEdit) != null, 10000));
        assertEquals("before backup", notes());
    }

    @Test
    public void aFileTooShortForABackupIsRefused() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        SettingMain setting = openSettings(main);
        AppContext.getDatabase().execSQL("update Users set Notes = 'kept'");
        // A file of 2000 zero bytes with the backup extension.
        File shortFile = new File(setting.getCacheDir(), "short.gbak");
        try (FileOutputStream out = new FileOutputStream(shortFile)) {
            out.write(new byte[2000]);
        }

        pickForRestore(setting, shortFile);
        AppTestSupport.idle(500);
        // The restore is refused with the error_copy toast, and the current database stays open
        // with its marker unchanged.
        assertEquals(setting.getString(R.string.error_copy), ShadowToast.getTextOfLatestToast());
        assertNotNull(AppContext.database);
        assertEquals("kept", notes());
    }

    /** The program started again on this device, signed in, its home shown. */
    private static Main restartLoggedIn() {
        Main main = AppTestSupport.restart();
        // A restart may sign in on its own, so the login is used only if its dialog appears.
        if (AppTestSupport.loginDialog() != null) {
            AppTestSupport.login("Admin", "");
        }
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.isHome(main), 10000));
        return main;
    }

    private static File dailyBackup() {
        // The daily backup's expected path: the name built for the open database with false as the
        // flag, plus ".gbak", in the external storage directory.
        return new File(AppStorage.getExternalStorageDir(), DatabaseBackup.buildBackupName(AppContext.getDatabase(), false) + ".gbak");
    }

    @Test
    public void theDailyBackupRunsFromTheSecondStartWhenTheSettingIsOn() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        SettingBackup settings = SettingsTest.openItem(openSettings(main), "backup_setting");
        assertTrue(settings.mainCheck.isChecked());
        settings.mainCheck.setChecked(false);
        SettingsTest.saveAndClose(settings);
        // The switch is stored in Options under KeyName isAutoBackup, with the text "false" in its
        // Name column.
        assertEquals("false", AppContext.getDatabase().getValue("Options", "Name", "KeyName = 'isAutoBackup'", ""));

        // switched off: the next start makes no backup
        main = restartLoggedIn();
        AppTestSupport.idle(1500);
        // An empty backupAutoDate, and no file after the 1500 ms wait, show that no backup ran on
        // this start.
        assertEquals("", SettingsTest.stored("backupAutoDate"));
        assertTrue(!dailyBackup().exists());

        // switched on again: the next start backs up once for the day
        settings = SettingsTest.openItem(openSettings(main), "backup_setting");
        settings.mainCheck.setChecked(true);
        SettingsTest.saveAndClose(settings);
        restartLoggedIn();
        // The start-up backup runs in the background, so the test waits for the date to be
        // recorded, expects today's date, and then waits for the file to pass 2024 bytes.
        assertTrue(AppTestSupport.waitFor(() -> !SettingsTest.stored("backupAutoDate").equals(""), 10000));
        assertEquals(AppContext.getDateNow(), SettingsTest.stored("backupAutoDate"));
        assertTrue(AppTestSupport.waitFor(() -> dailyBackup().length() > 2024, 10000));
    }
}
