package arb.mhm.arbsqlserver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The SQLite backend of ArbDbSQL: one database file of the app, by name in the app's database
 * folder or by a full path.
 */
public class ArbSQLite {
    public boolean isContact = false;
    public boolean isMesError = true;
    public SQLiteDatabase con = null;
    private final Context activity;
    private final String databaseName;

    public ArbSQLite(Context activity, String databaseName) {
        this.activity = activity;
        this.databaseName = databaseName;
    }

    private void addError(String note, Exception ex) {
        if (isMesError) ArbGlobal.addError(note, ex);
    }

    public File getFile() {
        if (databaseName.contains(File.separator)) {
            return new File(databaseName);
        }
        return activity.getDatabasePath(databaseName);
    }

    public boolean open() {
        try {
            File file = getFile();
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            con = SQLiteDatabase.openOrCreateDatabase(file, null);
            isContact = true;
            return true;
        } catch (Exception e) {
            addError("ArbSQLite001", e);
            isContact = false;
            return false;
        }
    }

    public boolean isClosed() {
        return con == null || !con.isOpen();
    }

    public boolean reconnect() {
        close();
        return open();
    }

    public void close() {
        try {
            if (con != null && con.isOpen()) con.close();
        } catch (Exception e) {
            addError("ArbSQLite002", e);
        }
        isContact = false;
    }

    public void execSQL(String sql) {
        con.execSQL(sql);
    }

    public Cursor rawQuery(String sql) {
        return con.rawQuery(sql, null);
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Copies the database file to destFile. With encrypt the copy is packed into a zip beside it
     * (the same name ending in .zip), with key as the zip's comment, and destFile is not kept.
     */
    public boolean backupDB(File destFile, String key, boolean encrypt) {
        try {
            // Pending changes are written into the main file before it is copied.
            // (a query runs only when its cursor is read).
            if (con != null && con.isOpen()) {
                Cursor checkpoint = con.rawQuery("PRAGMA wal_checkpoint(FULL)", null);
                checkpoint.moveToFirst();
                checkpoint.close();
            }
            File source = getFile();
            if (!encrypt) {
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destFile)) {
                    copy(in, out);
                }
                return true;
            }
            String path = destFile.getPath();
            int dot = path.lastIndexOf('.');
            File zipFile = new File((dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path) + ".zip");
            try (InputStream in = new FileInputStream(source);
                 ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
                out.setComment(key);
                out.putNextEntry(new ZipEntry(destFile.getName()));
                copy(in, out);
                out.closeEntry();
            }
            return true;
        } catch (Exception e) {
            addError("ArbSQLite003", e);
            return false;
        }
    }

    /**
     * Replaces the database by a backup made with backupDB (a database file, or a zip holding one)
     * and opens it again. key is the password of an encrypted backup; backups of this backend
     * carry none.
     */
    public boolean restoreFile(File sourceFile, String key) {
        try {
            File dest = getFile();
            File temp = new File(dest.getPath() + ".restore");
            try (InputStream head = new FileInputStream(sourceFile)) {
                boolean isZip = head.read() == 'P' && head.read() == 'K';
                try (InputStream raw = new FileInputStream(sourceFile); OutputStream out = new FileOutputStream(temp)) {
                    if (isZip) {
                        ZipInputStream zip = new ZipInputStream(raw);
                        if (zip.getNextEntry() == null) throw new Exception("Backup: empty zip");
                        copy(zip, out);
                    } else {
                        copy(raw, out);
                    }
                }
            }
            if (!isDatabaseFile(temp)) {
                temp.delete();
                throw new Exception("Backup: not a database");
            }
            close();
            new File(dest.getPath() + "-wal").delete();
            new File(dest.getPath() + "-shm").delete();
            new File(dest.getPath() + "-journal").delete();
            dest.delete();
            if (!temp.renameTo(dest)) throw new Exception("Backup: rename failed");
            return open();
        } catch (Exception e) {
            addError("ArbSQLite004", e);
            if (con == null || !con.isOpen()) open();
            return false;
        }
    }

    private static boolean isDatabaseFile(File file) throws Exception {
        byte[] head = new byte[16];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(head) != 16) return false;
        }
        return new String(head, "US-ASCII").startsWith("SQLite format 3");
    }

    /**
     * Replaces the database by the sample database held in the raw resource rawId.
     */
    public boolean exampleDB(int rawId) {
        try {
            close();
            File dest = getFile();
            try (InputStream in = activity.getResources().openRawResource(rawId); OutputStream out = new FileOutputStream(dest)) {
                copy(in, out);
            }
            return open();
        } catch (Exception e) {
            addError("ArbSQLite005", e);
            return false;
        }
    }
}
