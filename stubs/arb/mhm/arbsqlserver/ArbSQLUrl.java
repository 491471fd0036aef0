// STAND-IN: the web SQL backend (TypeSQL.Web) talks to the maker's own HTTP SQL service, whose
// protocol and server cannot be had. This replacement never connects: open() and reconnect()
// report failure, so every caller takes its "no connection" path. It contacts no address at all,
// whatever server the connection names.
package arb.mhm.arbsqlserver;

import android.content.Context;
import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbGlobal;

public class ArbSQLUrl extends ArbSQLClientBase {
    public boolean isContact = false;
    public boolean isMesError = true;

    public ArbSQLUrl(Context activity, String server, String database, String username, String password,
                     int port, int timeout, boolean isStartSSL, String fileName, String postAdd) {
    }

    private Exception refused() {
        return new Exception("ArbSQLUrl: the web SQL service is not available");
    }

    public boolean open() {
        if (isMesError) ArbGlobal.addMes("ArbSQLUrl: the web SQL service is not available");
        isContact = false;
        return false;
    }

    public boolean reconnect() {
        return open();
    }

    public void close() {
        isContact = false;
    }

    public void closeClient() {
        close();
    }

    public boolean isClosed() {
        return true;
    }

    public void execSQL(String sql) throws Exception {
        throw refused();
    }

    public ArbCursor rawQuery(String sql) throws Exception {
        throw refused();
    }

    public ArbStatement compileStatement(String sql) {
        return new ArbStatement(this, sql);
    }

    @Override
    public boolean statementExecute(String sql) throws Exception {
        throw refused();
    }

    @Override
    public boolean statementExecuteInsert(String sql) throws Exception {
        throw refused();
    }

    public boolean beginTransaction() {
        return false;
    }

    public boolean setTransactionSuccessful() {
        return false;
    }

    public boolean endTransaction() {
        return false;
    }

    public boolean executeHistorySql(String sql) throws Exception {
        throw refused();
    }

    public String getDateTime() {
        return "";
    }

    public int getVersion() {
        return 0;
    }

    public boolean uploadFile(String fileName) {
        return false;
    }

    public boolean updateImages(String ftp, boolean isDatabase) {
        return false;
    }

    public Bitmap downloadImage(String fileName, String address, boolean mesError) {
        return null;
    }

    public boolean uploadBmp(Bitmap bitmap, String name) {
        return false;
    }

    public String getIP() {
        return "";
    }
}
