package arb.mhm.arbsqlserver;

/**
 * Markers used inside SQL texts. NewLineSQL ends one statement of a text that holds several:
 * ArbDbSQL.execSQL splits on it for every server but MSSQL, which runs the whole text as one
 * batch, so it is also a valid statement end there. NewInsertSQL goes between the value rows of
 * one multi-row insert.
 */
public class ArbSQLConst {
    public static final String NewLineSQL = ";\n";
    public static final String NewInsertSQL = ",";
}
