package arb.mhm.arbsqlserver;

/**
 * Base of the clients that send statements as text (ArbSQLClient). ArbStatement hands its
 * serialised statement to these methods; the client sends it and reports the result. The base
 * accepts every statement.
 */
public class ArbSQLClientBase {
    public ArbSQLClientBase() {
    }

    public boolean statementExecute(String sql) throws Exception {
        return true;
    }

    public boolean statementExecuteInsert(String sql) throws Exception {
        return true;
    }
}
