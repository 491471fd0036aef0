/*
 * Forwards each operation request from the SQL server, with its client, code and query, to
 * PosServerScreen.dispatchOperation together with the stored screen, and returns the resulting
 * string.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLServer;

/**
 * All operations delegate back to PosServerScreen.dispatchOperation().
 */
public final class OperationDelegate implements ArbSQLServer.OnGetOperation {

    public final PosServerScreen screen;


    public OperationDelegate(PosServerScreen avScreen) {
        screen = avScreen;
    }


    @Override
    public final String onGetOperation(ArbSQLClass.ClientSQL avClient, String avCode, String avQuery) {
        return PosServerScreen.dispatchOperation(screen, avClient, avCode, avQuery);
    }
}
