/*
 * Writes a backup of the connected database to a file and returns that file. The file goes to
 * external storage when it is writable, and otherwise to the app's internal files directory.
 * createBackupFile gets the file name from buildBackupName and deletes any stale output first. It
 * then lets ArbDbSQL.backupDB write the data and prefers a zip result over the raw backup.
 * Depending on the options, it also copies the result to removable or external storage. Any
 * failure is logged and yields null.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DatabaseBackup
{
    public static File createBackupFile(final ScreenBaseActivity cardListActivity, final ArbDbSQL dbSQL, final boolean singleDate, final boolean external)
    {
        // The writability warning is shown before any work starts, including when the backup later
        // falls back to internal storage.
        AppStorage.checkWritableOrWarn(cardListActivity, cardListActivity.getLang(R.string.caption_warning), true);

        File fileDest = null;
        if (singleDate)
            ArbGlobal.addMes("-------getFileBackup1: time");
        else
            ArbGlobal.addMes("-------getFileBackup1: date");

        // Backup database
        try
        {
            // This flag picks the target directory here, and later decides whether the local
            // result is moved to external storage.
            boolean mounted = AppStorage.canWriteStorage();

            final String dbName = buildBackupName(dbSQL, singleDate);
            ArbGlobal.addMes(dbName);

            final File externalStorage = (mounted) ? AppStorage.getExternalStorageDir() : AppStorage.getInternalFilesDir(AppContext.mainActivity);

            final String sourceFileName = (new StringBuilder())
                    .append(dbName)
                    .append(".gbak").toString();
            final File sourceFile = new File(externalStorage, sourceFileName);
            // Stale files with the same name are removed, so the existence checks after backupDB
            // reflect only this run.
            if (sourceFile.exists())
                sourceFile.delete();

            File zipFile = new File(externalStorage, (new StringBuilder()).
                    append(dbName).
                    append(".zip").
                    toString());
            if (zipFile.exists())
                zipFile.delete();

            // If either delete failed, no backup is attempted and the method returns null.
            if (!sourceFile.exists() && !zipFile.exists())
            {
                dbSQL.backupDB(sourceFile, AppContext.translate(R.string.caption_backup_backup), AppOptions.backupMode);

                // A zip file present after backupDB takes precedence. Otherwise the raw .gbak file
                // is returned if it exists, or null if neither exists.
                if (!zipFile.exists())
                {
                    fileDest = sourceFile.exists() ? sourceFile : null;
                }
                else
                {
                    fileDest = zipFile;
                }

                // The removable-storage copy is made only when useSDCard is on and documentSDCard
                // is not empty. The copy keeps the same base name and fileDest's extension, but
                // fileDest still refers to the local file.
                if (!(AppOptions.useSDCard ? AppOptions.documentSDCard : "").equals(""))
                {
                    File exFile = new File(AppStorage.getRemovableStorageDir(), dbName + "." + AppStorage.getFileExtension(fileDest.getPath()));
                    AppStorage.copyFileSafe(
                            AppContext.mainActivity,
                            AppOptions.useSDCard ? AppOptions.documentSDCard : "",
                            AppStorage.getRemovableStorageDir(),
                            fileDest, exFile, true);
                }

                // When storage was not writable and an external copy was not requested, the file
                // is copied to the external directory. If the copy exists, the local file is then
                // deleted, and the copy is returned.
                if (fileDest != null && !mounted && !external)
                {
                    ArbGlobal.addMes("-------getFileBackup1: 01");
                    File exFile = new File(AppStorage.getExternalStorageDir(), dbName + "." + AppStorage.getFileExtension(fileDest.getPath()));
                    AppStorage.copyFileSafe(
                            AppContext.mainActivity,
                            AppOptions.documentExternal,
                            AppStorage.getExternalStorageDir(),
                            fileDest, exFile, true);
                    if (exFile.exists())
                    {
                        fileDest.delete();
                        fileDest = exFile;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception during the backup or copying is logged under "DB163" and turns the
            // result into null.
            ArbGlobal.addError("DB163", e);
            fileDest = null;
        }
        return fileDest;
    }

    /**
     * Builds "<database>_yyyy_MM_dd_HH_mm" when singleDate is true and "<database>_yyyy_MM_dd"
     * otherwise, prefixed with AppStorage.getBackupPath for the current date. Locale.US keeps the
     * digits ASCII whatever the device locale is. On an exception it logs "DB163" and returns an
     * empty string.
     */
    public static String buildBackupName(final ArbDbSQL ArbDbSQL, boolean singleDate)
    {
        try
        {
            String name = ArbDbSQL.connection.database + "_";
            if (singleDate)
            {
                name = name + new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US)
                        .format(new Date());
            } else {
                name = name + new SimpleDateFormat("yyyy_MM_dd", Locale.US)
                        .format(new Date());
            }

            name = AppStorage.getBackupPath(
                                    new Date(),
                                    true
                                    )
                    + name;
            return name;
        }
        catch (Exception e)
        {
            ArbGlobal.addError("DB163", e);
            return "";
        }
    }
}
