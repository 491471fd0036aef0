/*
 * Turns Java values into SQL literal text for query strings: booleans become 1 or 0, texts and
 * GUIDs are wrapped in single quotes, and free text has its apostrophes replaced by spaces and
 * gains an N prefix when the open database is MSSQL. Null text becomes empty and a null GUID the
 * zero GUID string. The one-line aliases at the end delegate to these helpers and return the same
 * results.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class SqlQuoting
{

    public SqlQuoting()
    {
    }

    /**
     * Accepts the empty string or a 15-character string whose first and last characters are 3; a
     * null argument throws because equals is called on it.
     */
    public static boolean isValidCode(String s)
    {
        if(s.equals(""))
            return true;
        if(s.length() == 15 && s.substring(0, 1).equals("3") && s.substring(s.length() - 1).equals("3"))
            return true;
        return false;
    }

    public static String boolToFlag(boolean flag)
    {
        return flag ? "1" : "0";
    }

    public static String quoteText(String s)
    {
        if(s == null)
            s = "";
        return "'" + s + "'";
    }

    public static String quoteOrEmpty(String s)
    {
        if(s == null)
            s = "";
        return "'" + s + "'";
    }

    /**
     * Both branches return the same quoted text; a length other than 36 only adds a log message
     * first.
     */
    public static String quotedGuid(String s)
    {
        if(s == null)
            s = "00000000-0000-0000-0000-000000000000";
        if(s.length() != 36)
        {
            ArbGlobal.addMes("/////////////////quotedGuid: " + s);
            return "'" + s + "'";
        } else
        {
            return "'" + s + "'";
        }
    }

    public static String quoteGuidOrDefault(String s)
    {
        if(s == null)
            s = "00000000-0000-0000-0000-000000000000";
        return "'" + s + "'";
    }

    /**
     * Negative values give N''; otherwise the number is wrapped with a trailing semicolon, e.g. 5
     * gives N'5;'.
     */
    public static String quoteIntOrNull(int i)
    {
        if(i < 0)
            return "N''";
        else
            return "N'" + i + ";'";
    }

    public static String intToString(int i)
    {
        return Integer.toString(i);
    }

    public static String quoteSqlText(String s)
    {
        if(s == null)
            s = "";
        // Apostrophes are replaced by spaces, not doubled, so it's becomes 'it s'.
        String s1 = s.replace("'", " ");
        // The database type is read on each call, so the prefix follows whatever database
        // AppContext returns at that moment.
        if(AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            return "N'" + s1 + "'";
        else
            return "'" + s1 + "'";
    }

    public static String quoteUnicodeText(String s)
    {
        if(s == null)
            s = "";
        // Adds the N prefix whatever the database type, unlike quoteSqlText.
        return "N'" + s.replace("'", " ") + "'";
    }

    // The same quoting under the names other callers use: booleans as 1/0, GUIDs and texts in
    // quotes.

    public static String ofBoolean(boolean flag) { return boolToFlag(flag); }

    public static String ofBool(boolean flag) { return boolToFlag(flag); }

    public static String BoolToStr(boolean flag) { return boolToFlag(flag); }

    public static String boolValue(boolean flag) { return boolToFlag(flag); }

    public static String quoteBool(boolean flag) { return boolToFlag(flag); }

    public static String convert(boolean flag) { return boolToFlag(flag); }

    public static String ofString(String s) { return quoteText(s); }

    public static String ofTime(String s) { return quoteText(s); }

    public static String quotedDate(String s) { return quoteText(s); }

    public static String quoteGuid(String s) { return quotedGuid(s); }

    public static String ofGUID(String s) { return quotedGuid(s); }

    public static String quoted(String s) { return quotedGuid(s); }

    public static String convert(String s) { return quotedGuid(s); }

    public static String convertValue(String s) { return quotedGuid(s); }

    public static String format(String s) { return quotedGuid(s); }

    public static String ofText(String s) { return quoteSqlText(s); }

    public static String convertText(String s) { return quoteSqlText(s); }

    public static String quoteString(String s) { return quoteSqlText(s); }

    public static String quote(String s) { return quoteSqlText(s); }
}
