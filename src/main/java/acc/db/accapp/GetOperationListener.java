/*
 * Forwards each ArbDbSQL operation request and its client to the main activity and returns the
 * activity's answer.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbSQL;

public final class GetOperationListener implements ArbDbSQL.OnGetOperation {
    @Override
    public final String onGetOperation(String operation, String client) {
        return AppContext.mainActivity.setGetOperationClient(operation, client);
    }
}
