package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Background worker that copies the backup file into new Google Drive contents
 * and creates it in the Drive root folder, named after the database and time.
 * Performing the upload off the UI thread prevents blocking the activity.
 */
public final class DriveBackupThread extends Thread {
    /** Helper holding the backup file, the API client and the result callback. */
    public final GoogleDriveHelper backupTask;
    /** Reference to the Google Drive contents being written. */
    public final DriveContents driveContents;

    /**
     * Creates the background worker with access to the Google Drive contents.
     *
     * @param backupTask Helper holding the backup file, the API client and the result callback.
     * @param driveContents Drive contents that receive the file bytes.
     */
    public DriveBackupThread(GoogleDriveHelper backupTask, DriveContents driveContents) {
        this.backupTask = backupTask;
        this.driveContents = driveContents;
    }

    /**
     * Copies the backup file and uploads it to Google Drive.
     */
    @Override
    public void run() {
        GoogleDriveHelper task = this.backupTask;
        String mFileName = "auto";
        try {
            // If reading the database name fails, the catch below skips the whole upload.
            String serverName = AppContext.getDatabase().connection.database;
            Date today = new Date();
            // Minute precision means two backups in the same minute get the same title; Locale.US
            // keeps the digits ASCII.
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US);
            mFileName = "auto_" + serverName + "_" + simpleDate.format(today) + ".zip";
            File file = task.file;
            FileInputStream in;
            OutputStream out;

            // A null or missing file writes nothing, yet the file below is still created, empty.
            if (file != null) {
                try {
                    if (file.exists()) {
                        in = new FileInputStream(file);
                        out = driveContents.getOutputStream();
                        try {
                            int bufferSize = 4096;
                            byte[] buf = new byte[bufferSize];
                            int len;
                            // read returns -1 only at end of stream, so a 0-byte read just writes
                            // nothing and loops again.
                            while ((len = in.read(buf)) >= 0) {
                                out.write(buf, 0, len);
                            }
                        } finally {
                            try {
                                out.close();
                            } finally {
                                in.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Copy errors are logged here, and the upload below is skipped: the failure
                    // is shown and the client disconnected, as after a failed upload.
                    ArbGlobal.addError("Acc675", e);
                    AppContext.showMessage(R.string.error_message_file_creation_failed);
                    task.activity.runOnUiThread(new DriveConnectTask(task, 1));
                    return;
                }
            }
            MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(mFileName).setMimeType("zip/plain").setStarred(true).build();
            // The result arrives later through task.statusCallbacks, not on this thread.
            Drive.DriveApi.getRootFolder(task.apiClient)
                    .createFile(task.apiClient, changeSet, driveContents).setResultCallback(task.statusCallbacks);

        } catch (Exception e) {
            ArbGlobal.addError("Acc673", e);
        }
    }
}
