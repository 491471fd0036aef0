/*
 * Builds the application's main menu from the connection type, AppStorage.appType and license
 * state, then carries out the row the user picks. startMenu adds rows with numeric keys and shows
 * them in the order added, not in key order. clickMenu sends each key to the main activity,
 * AppContext, or a new OfflineSync or DatabaseManager. Each method logs its exceptions under its
 * own code, so a failure partway through startMenu keeps the rows already added.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

public final class MainMenu extends ArbMenu {

    @Override
    public void startMenu() {
        try {

            menu = AppContext.translate(R.string.menu);

            // App type 6 also loses the repair, close-database and printer rows below.
            if (AppStorage.appType != 6)
                addRow(4, AppContext.translate(R.string.logout));

            if (AppStorage.isViewIdState("setting") || AppStorage.isViewIdState("bills_patterns"))
                addRow(3, AppContext.translate(R.string.settings));

            // Repair needs a non-MSSQL connection, online mode and an app type other than 2 or 6.
            if (AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.MSSQL && AppContext.isOnlineEnabled() && AppStorage.appType != 2 && AppStorage.appType != 6)
                addRow(7, AppContext.translate(R.string.database_repair));

            if (AppContext.isOnlineEnabled() && AppStorage.appType != 6)
                addRow(6, AppContext.translate(R.string.btn_close_database));

            // Quick sync (13) and offline sync (0) share one condition: sync is enabled, or the
            // connection is any type but SQLite2.
            if (AppContext.syncEnabled || AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.SQLite2)
                addRow(13, AppContext.translate(R.string.quick_sync));

            if (AppContext.syncEnabled || AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.SQLite2)
                addRow(0, AppContext.translate(R.string.offline_sync));

            if ((AppContext.connectionInfo.type == ArbSQLClass.TypeSQL.ClientSQL || AppContext.connectionInfo.type == ArbSQLClass.TypeSQL.MSSQL) && AppContext.syncEnabled)
                addRow(8, AppContext.translate(R.string.Offline_Client_Sync));

            if (AppContext.connectionInfo.type == ArbSQLClass.TypeSQL.MSSQL && AppContext.syncEnabled)
                addRow(9, AppContext.translate(R.string.offline_all_client));

            // && binds tighter than ||, so this reads: MSSQL with type 1, 4, 5 or 7, or type 2, 3
            // or 7 on any connection; type 7 therefore qualifies on every connection.
            if (AppContext.connectionInfo.type == ArbSQLClass.TypeSQL.MSSQL && (AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 7 || AppStorage.appType == 4)
                    || AppStorage.appType == 2 || AppStorage.appType == 3 || AppStorage.appType == 7)
                addRow(10, AppContext.translate(R.string.change_fingerprint));

            if (AppStorage.appType != 8 && AppStorage.appType != 6)
                addRow(11, AppContext.translate(R.string.printers_config));

            // Support and update rows are hidden once the license has expired; update also needs
            // AppStorage.dirty.
            if (!LicenseManager.isLicenseExpired())
                addRow(14, AppContext.translate(R.string.support_client));

            // Open-database, restore and exit have no condition.
            addRow(5, AppContext.translate(R.string.menu_open_database));

            if (AppStorage.dirty && !LicenseManager.isLicenseExpired())
                addRow(12, AppContext.translate(R.string.check_update));

            addRow(1, AppContext.translate(R.string.menu_restore));
            addRow(2, AppContext.translate(R.string.menu_exit));

        } catch (Exception ex) {
            ArbGlobal.addError("Acc462", ex);
        }
    }

    @Override
    public void clickMenu(int key) {
        try {
            if (key == 3)
                AppContext.mainActivity.showSetting();
            else if (key == 2)
                AppContext.mainActivity.quit();
            else if (key == 1)
                AppContext.showDefaultDialog();
            else if (key == 4)
                AppContext.mainActivity.logout();
            else if (key == 0)
                AppContext.mainActivity.showSyncOffline(ScanMode.Full);
            else if (key == 13)
                AppContext.mainActivity.showSyncOffline(ScanMode.Fast);
            else if (key == 8) {

                // Client sync runs on a DialogTaskThread behind an indeterminate progress dialog,
                // while key 9 asks for confirmation first.
                OfflineSync offline = new OfflineSync();
                final ProgressDialog dlg = ProgressDialog.show(AppContext.mainActivity, "", AppContext.translate(R.string.please_wait_warning), true);
                DialogTaskThread task = new DialogTaskThread(offline, dlg);
                task.start();
            } else if (key == 9) {
                OfflineSync offline = new OfflineSync();
                offline.showConfirmDialog(AppContext.mainActivity);
            } else if (key == 10)
                AppContext.mainActivity.showActivityReconnect(ChangeFingerprint.class);
            else if (key == 5)
                AppContext.mainActivity.openActive1();
            else if (key == 11)
                AppContext.mainActivity.clickPrinter();
            else if (key == 12)
                AppContext.mainActivity.checkUpdate(EntryMode.Manual);
            else if (key == 7)
                AppContext.mainActivity.showRepairDatabase(null);
            else if (key == 14)
                AppContext.mainActivity.showRemoteSupport();
            else if (key == 6) {

                // The current database is closed and automatic logging turned off before a new
                // DatabaseManager replaces the old one and lists the databases.
                AppContext.mainActivity.closeDB();
                AppOptions.setLogAutomatically(false);

                AppContext.mainActivity.databaseManagement = new DatabaseManager();
                AppContext.mainActivity.databaseManagement.showDatabaseList("");
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1040", ex);
        }
    }

    @Override
    public void setSizeTextView(TextView textView) {
        AppContext.applyTextSize(textView);
    }

}
