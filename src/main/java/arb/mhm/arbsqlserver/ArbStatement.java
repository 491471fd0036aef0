package arb.mhm.arbsqlserver;

import java.util.Map;
import java.util.TreeMap;

/**
 * A statement with bound values for a client that talks to ArbSQLServer. It is sent as text: the
 * SQL and ';', then for each bound value "position,type,value,;" with type 1 for an integer, 2
 * for a double and 3 for text. Text values are escaped with currectString, which the server
 * reverses. The SQL itself is sent as one line and must hold no ';'.
 */
public class ArbStatement {
    private final ArbSQLClientBase client;
    private final String sql;
    private final Map<Integer, String> values = new TreeMap<>();

    public ArbStatement(ArbSQLClientBase client, String sql) {
        this.client = client;
        // The server reads the request line by line, so line breaks would join words.
        this.sql = sql.replace("\r", " ").replace("\n", " ");
    }

    public void bindLong(int index, long value) {
        values.put(index, index + ",1," + value + ",");
    }

    public void bindDouble(int index, double value) {
        values.put(index, index + ",2," + value + ",");
    }

    public void bindString(int index, String value) {
        values.put(index, index + ",3," + ArbSQLGlobal.currectString(value == null ? "" : value) + ",");
    }

    private String getText() {
        StringBuilder text = new StringBuilder(sql).append(";");
        for (String value : values.values()) {
            text.append(value).append(";");
        }
        return text.toString();
    }

    public void execute() throws Exception {
        client.statementExecute(getText());
    }

    public void executeInsert() throws Exception {
        client.statementExecuteInsert(getText());
    }

    public void close() {
        values.clear();
    }
}
