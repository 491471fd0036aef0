/*
 * Opens an SSL web SQL connection to a server address decrypted at startup and stores it in the
 * shared ActivationUtils holder. The connection is kept only when the server reports version
 * 2400000 and the license has not expired. Otherwise the holder's db is set to null and an
 * update-needed message is shown.
 */
package app.activation;

import acc.db.accapp.AccountMainActivity;
import acc.db.accapp.AppContext;
import acc.db.accapp.LicenseManager;
import acc.db.accapp.R;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class DatabaseOpenThread extends Thread {

    public final ActivationUtils db;
    public final AccountMainActivity context;

    public DatabaseOpenThread(ActivationUtils db, AccountMainActivity context) {
        this.db = db;
        this.context = context;
    }

    @Override
    public final void run() {
        final ActivationUtils db = this.db;
        final AccountMainActivity context = this.context;
        ArbSQLClass.TConnection tConnection;
        try {
            String server = AppContext.decrypt("qEtBOK+TEpdsQiTcbD6j2R58u4MLm6CjKIT5jMJWEUc=");
            tConnection = new ArbSQLClass.TConnection(0);
            tConnection.type = ArbSQLClass.TypeSQL.Web;
            tConnection.server = server;
            tConnection.isStartSSL = true;
            // Assigned before open(), so a failed open still needs the reset to null below.
            db.db = new ArbDbSQL(context, tConnection, false);
            if (db.db.open()) {
                // The connection is kept only for the expected server version
                if ((db.db.getVersion() != 2400000) || (LicenseManager.isLicenseExpired())) {
                    AppContext.showMessage(R.string.need_update);
                    db.db = null;
                }
            } else {
                db.db = null;
            }

        } catch (Exception ex) {
            // Exceptions are only logged, and no message is shown.
            ArbGlobal.addError("Acc866", ex);
        }
    }
}
