/*
 * At startup, on an MS SQL database it posts ActionRunnable2 to the main activity's UI thread.
 * Otherwise it rebuilds store quantities directly on the calling thread. Errors are logged.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class SqlStartupRunner {
    public void runStartup() {
        try {
            if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                AppContext.mainActivity.runOnUiThread(new acc.db.accapp.ActionRunnable2(this));
            } else {
                new DatabaseRepair(AppContext.getDatabase()).rebuildStoreQuantities();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc528", e);
        }
    }
}
