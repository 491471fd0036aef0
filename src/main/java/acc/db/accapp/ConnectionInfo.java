package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLClass;

/**
 * One row of the connections table db as DbConnectionAdapter lists it: number is the place in the
 * list, index the row's Number less one, password as stored (encrypted).
 */
public final class ConnectionInfo {
    public int number;
    public int index;
    public String guid = "";
    public String text = "";
    public String server = "";
    public String database = "";
    public String username = "";
    public String password = "";
    public ArbSQLClass.TypeSQL type = ArbSQLClass.TypeSQL.SQLite2;
    public int port;
}
