package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Background worker that checks the database connection and, on SQL Server,
 * runs the per-module step for each module name.
 */
public final class DbCheckThread extends Thread {
    /** Owner passed to the per-module step. */
    public final OfflineSync activity;
    /** Dialog dismissed when the work ends. */
    public final ProgressDialog progressDialog;

    /**
     * Creates the background checker with the current activity reference.
     *
     * @param activity Owner passed to the per-module step.
     * @param progressDialog Progress window displayed while working.
     */
    public DbCheckThread(OfflineSync activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    /**
     * Performs the check and always dismisses the progress dialog.
     */
    @Override
    public void run() {
        try {

            // Both early returns still pass through the finally block, so the dialog is dismissed
            // even when no module runs.
            if (!AppContext.getDatabase().checkConnect()) {
                return;
            }
            // The module steps run only for SQL Server; every other database type stops here.
            if (AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.MSSQL) {
                return;
            }
            // Modules run one at a time in this order; an exception in any one skips all later
            // ones and goes to the catch.
            OfflineSync.loadRpgFiles(activity, "Bill");
            OfflineSync.loadRpgFiles(activity, "Bond");
            OfflineSync.loadRpgFiles(activity, "EntryBonds");
            OfflineSync.loadRpgFiles(activity, "ListMaterials");
            OfflineSync.loadRpgFiles(activity, "Migrate");
            OfflineSync.loadRpgFiles(activity, "MovementFund");
            OfflineSync.loadRpgFiles(activity, "Order");
            OfflineSync.loadRpgFiles(activity, "Pos");
            OfflineSync.loadRpgFiles(activity, "RemoteSystem");
            OfflineSync.loadRpgFiles(activity, "ReportGeneral");
            OfflineSync.loadRpgFiles(activity, "TransferOperation");
            OfflineSync.loadRpgFiles(activity, "Barcode");
            // Keeps the dialog showing one more second after the last module.
            Thread.sleep(1000);
        } catch (Exception e) {
            ArbGlobal.addError("DB316", e);
        } finally {
            progressDialog.dismiss();
        }
    }

}
