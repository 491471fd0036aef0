/*
 * Runs one backup of the given database, chosen by its connection type: an MSSQL connection only
 * queues a network job, a SQLite2 connection writes a local backup file that may be handed to
 * Google Drive and then deleted, and other types do nothing more. Each call that passes the
 * restriction check and path creation first increments and stores the backup index. Exceptions are
 * logged under Acc361, not thrown.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;

public abstract class BackupHelper extends DatabaseBackup {

    public static void runBackup(ScreenBaseActivity activity, ArbDbSQL SqlDB, boolean drive,
                                 boolean isManualBackup, boolean savedToBuffer) {
        if (AppContext.isRestricted && !AppOptions.backupWhenRestricted)
            return;
        try {
            AppStorage.createDefaultPaths(false);
            // The index is incremented and saved before the type check, so it grows even for a
            // connection type that produces no backup.
            AppOptions.setIntOption("indexBackup",
                    ++SettingsActivity.indexBackup);
            if (SqlDB.typeSQL == ArbSQLClass.TypeSQL.SQLite2 || SqlDB.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                if (SqlDB.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    // For MSSQL no file is written here; savedToBuffer picks the job name
                    // backup_time or backup_date, and the backup_date path returns at once.
                    if (savedToBuffer) {
                        AppPrintManager.queueNetworkJob("backup_time",
                                ArbSQLGlobal.newGuid(), "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", false);
                    } else {
                        AppPrintManager.queueNetworkJob("backup_date",
                                ArbSQLGlobal.newGuid(), "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", false);
                        return;
                    }
                } else {
                    File file = createBackupFile(activity, SqlDB, savedToBuffer, false);
                    if (file != null) {
                        if (!AppContext.isRestricted && drive) {
                            new GoogleDriveHelper(activity, file);
                        }
                        String pathStr = !AppOptions.useDocumentSDCard ? "" : AppOptions.documentSDCard;
                        if (!pathStr.equals("") && !drive && !isManualBackup && savedToBuffer) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc361", e);
        }
    }

}
