package arb.mhm.arbsqlserver;

import java.net.Socket;

/**
 * Holder of the types the SQL layer shares: the server kinds, the field kinds, the script
 * conversions, a connection's settings and the records the cursors and the client/server use.
 */
public class ArbSQLClass {

    /** The kinds of connection ArbDbSQL can open. */
    public enum TypeSQL { SQLite2, ClientSQL, Web, MySQL, MSSQL }

    /** The kinds of value a column holds. */
    public enum TypeField { String, Integer, Double, DateTime, GUID, Boolean, Image }

    /** How a script written in MSSQL syntax is rewritten before it runs. */
    public enum ConvertFile { None, MssqlToSqlite, MssqlToMySQL }

    /**
     * The settings of one connection. The index is the connection's place in the connections
     * table (its Number less one). A new connection is a local SQLite file until a type is set;
     * the file of connection index is "Database" + (index + 1) in the app's database folder.
     */
    public static class TConnection {
        public int index = 0;
        public TypeSQL type = TypeSQL.SQLite2;
        public String server = "";
        public String database = "";
        public String username = "";
        /** Held encrypted (ArbSQLGlobal.encrypt); ArbDbSQL decrypts it for the backend. */
        public String password = "";
        public String text = "";
        public String fileName = "";
        public String postAdd = "";
        public int port = 0;
        public int timeout = 0;
        public boolean isStartSSL = false;

        public TConnection() {
        }

        public TConnection(int index) {
            this.index = index;
            this.database = "Database" + (index + 1);
        }

        public boolean isClientSQL() {
            return type == TypeSQL.ClientSQL;
        }
    }

    /** A column: its name and kind. */
    public static class FieldTable {
        public String Name = "";
        public TypeField Type = TypeField.String;
    }

    /**
     * One cell of ArbDbCursor: data holds the text (or the bytes of an image column), amount the
     * number of a Double column. An amount of -1 means no number is cached.
     */
    public static class ControlRow {
        public Object data = null;
        public double amount = -1;
    }

    /** A GUID of a script and the new GUID that replaces it. */
    public static class ChangeGUID {
        public String guidOld = "";
        public String guidNew = "";
    }

    /**
     * A slot of ArbSQLClient that waits for the reply to one request. isNull marks a free slot,
     * isReceive a reply that has arrived; operation is the request id and data the reply.
     */
    public static class ReceiveData {
        public boolean isNull = true;
        public boolean isReceive = false;
        public String operation = "";
        public String data = "";

        public void clear() {
            isNull = true;
            isReceive = false;
            operation = "";
            data = "";
        }
    }

    /** A client connected to ArbSQLServer, with its own connection to the server's database. */
    public static class ClientSQL {
        public Socket socket;
        public String ip;
        public int port = 0;
        public ArbDbSQL con = null;
        public boolean isTransaction = false;

        public ClientSQL(Socket socket, String ip) {
            this.socket = socket;
            this.ip = ip;
        }
    }
}
