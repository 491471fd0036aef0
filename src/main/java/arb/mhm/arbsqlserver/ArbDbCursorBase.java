/*
 * Wraps a single query so callers can read rows the same way whether it runs on an Android SQLite
 * cursor, an ArbCursor (shared by the ClientSQL and Web modes), or a JDBC prepared statement for
 * MySQL or MSSQL. The TypeSQL passed to the constructor decides which handle is filled, and every
 * method branches on it. For the JDBC backends the statement is only prepared up front. It runs in
 * moveToFirst, or lazily in getColumnCount, and isEnableNext then records whether a current row
 * exists. The usual order is moveToFirst, then reads and moveToNext until isAfterLast, then close.
 * Callers pass zero-based column indexes, and the JDBC branches shift them by one.
 */
package arb.mhm.arbsqlserver;

import android.database.Cursor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class ArbDbCursorBase {
    /**
     * Fixed at construction; it selects which of cursorLite, cursor or statement/result is in use
     * for every later call.
     */
    private ArbSQLClass.TypeSQL typeSQL;
    /**
     * Set only for SQLite2; it stays null for the other modes.
     */
    private Cursor cursorLite = null;
    /**
     * Shared by the ClientSQL and Web modes, which differ only in which source produced the
     * cursor.
     */
    private ArbCursor cursor = null;
    /**
     * Replaced on each moveToFirst for MySQL/MSSQL. It is null until then, so reads that call
     * result without the guard in getColumnCount must come after moveToFirst.
     */
    private ResultSet result = null;
    private PreparedStatement statement = null;
    /**
     * Holds the last ResultSet.next() result; it is true while the JDBC result is positioned on a
     * valid row.
     */
    private boolean isEnableNext = false;
    /**
     * Reset to 0 by moveToFirst and incremented by every moveToNext, even past the last row; after
     * three moveToNext calls it is 3.
     */
    public int indexRow = 0;

    /**
     * Only the backend matching typeSQL is dereferenced, so the others may be null. For a TypeSQL
     * not listed, all handles stay null.
     */
    public ArbDbCursorBase(ArbSQLClass.TypeSQL typeSQL, ArbSQLite dbLite, ArbMySQL dbMySql, ArbMSSQL dbMSSQL, ArbSQLClient dbClient, ArbSQLUrl dbUrl, String sql) throws Exception {
        this.typeSQL = typeSQL;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            cursorLite = dbLite.rawQuery(sql);
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            cursor = dbClient.rawQuery(sql);
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            cursor = dbUrl.rawQuery(sql);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            // Only prepared here; the query is not executed until moveToFirst.
            statement = dbMySql.con.prepareStatement(sql);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            statement = dbMSSQL.con.prepareStatement(sql);
        }
    }

    /**
     * Guesses a column's type from its name, for backends that report no type or a NULL SQLite
     * value. Exact names are checked before substrings, and the "is" prefix check comes last.
     */
    private ArbSQLClass.TypeField fieldNameToType(String fieldName) {
        fieldName = fieldName.toLowerCase();
        // Lowercasing first makes matches case-insensitive; "Number" becomes "number" and yields
        // Integer.
        if (fieldName.equals("number") || fieldName.equals("numberday") || fieldName.equals("noitems") || fieldName.equals("isnotpart") || fieldName.equals("fact")) {
            return ArbSQLClass.TypeField.Integer;
        } else if (fieldName.contains("dateTime") || fieldName.contains("date") || fieldName.contains("dime")) {
            return ArbSQLClass.TypeField.DateTime;
        } else if (fieldName.equals("image") || fieldName.equals("data")) {
            return ArbSQLClass.TypeField.Image;
        } else if (fieldName.equals("qtyitems") || fieldName.equals("priceitems") || fieldName.equals("totalitems") || fieldName.equals("totalfinal") || fieldName.equals("totalnet")
                || fieldName.equals("qtytotal") || fieldName.equals("vattotal") || fieldName.equals("totalbalance") || fieldName.equals("vatvalueitems") || fieldName.equals("discvalueitems")
                || fieldName.equals("extravalueitems") || fieldName.equals("pricefinalitems") || fieldName.equals("totalfinalitems") || fieldName.equals("debititems")
                || fieldName.equals("credititems") || fieldName.equals("vatitems") || fieldName.equals("balanceitems")) {
            // For example, "TotalNet" becomes "totalnet", which is an exact entry in this list, so
            // it maps to Double.
            return ArbSQLClass.TypeField.Double;
        } else {
            // Names starting with "is" map to Integer: "IsActive" becomes "isactive", has index 0
            // for "is", and yields Integer. Anything else, such as "Notes", yields String.
            if (fieldName.indexOf("is") == 0) {
                return ArbSQLClass.TypeField.Integer;
            } else {
                return ArbSQLClass.TypeField.String;
            }
        }
    }

    /**
     * Releases whichever handles were opened for the current mode; each null check allows close
     * before moveToFirst has created a JDBC result.
     */
    public void close() throws SQLException {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            if (cursorLite != null) {
                cursorLite.close();
            }
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            if (cursor != null) {
                cursor.close();
            }
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            if (cursor != null) {
                cursor.close();
            }
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            if (statement != null) {
                statement.close();
            }
            if (result != null) {
                result.close();
            }
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            if (statement != null) {
                statement.close();
            }
            if (result != null) {
                result.close();
            }
        }
    }

    public byte[] getByte(int index) throws SQLException {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return cursorLite.getBlob(index);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            // JDBC columns are 1-based, so zero-based index 2 reads column 3.
            return result.getBytes(index + 1);
        }
        // Only SQLite and MSSQL can read binary data
        return null;
    }

    public int getColumnCount() throws SQLException {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return cursorLite.getColumnCount();
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return cursor.getColumnCount();
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return cursor.getColumnCount();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            // Executes the query on demand so metadata is available even if the caller has not
            // positioned the cursor yet.
            if (result == null) {
                moveToFirst();
            }
            return result.getMetaData().getColumnCount();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            if (result == null) {
                moveToFirst();
            }
            return result.getMetaData().getColumnCount();
        }
        // Returned when typeSQL matches none of the branches.
        return -1;
    }

    /**
     * Reports the total row count where the backend can supply it; callers of the JDBC modes must
     * iterate instead of relying on it.
     */
    public int getCountRow() {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return cursorLite.getCount();
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return cursor.getCount();
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return cursor.getCount();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            // JDBC result sets do not report a row count
            return -1;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return -1;
        }
        // Returned when typeSQL matches none of the branches.
        return 0;
    }

    public double getDouble(int index) throws SQLException {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return cursorLite.getDouble(index);
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return cursor.getDouble(index);
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return cursor.getDouble(index);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return result.getDouble(index + 1);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return result.getDouble(index + 1);
        }
        // Returned when typeSQL matches none of the branches.
        return 0;
    }

    public String getFieldName(int index) throws SQLException {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return cursorLite.getColumnName(index);
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return cursor.getColumnName(index);
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return cursor.getColumnName(index);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            // Prefers the column label so aliases survive, and falls back to the column name when
            // the label is empty.
            String name = result.getMetaData().getColumnLabel(index + 1);
            if (name.equals("")) {
                name = result.getMetaData().getColumnName(index + 1);
            }
            return name;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            // MSSQL reads getColumnName directly, with no label fallback.
            return result.getMetaData().getColumnName(index + 1);
        }
        return "";
    }

    /**
     * Starts from String and upgrades only when the backend reports a recognised type. rowCount
     * guards the SQLite read, which needs a current row.
     */
    public ArbSQLClass.TypeField getFieldType(int index, String fieldName, int rowCount) throws SQLException {
        ArbSQLClass.TypeField fieldType = ArbSQLClass.TypeField.String;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            int type = 0;
            // With no rows, type stays 0, which equals Cursor.FIELD_TYPE_NULL, so an empty result
            // falls through to the name-based guess.
            if (rowCount > 0) {
                type = cursorLite.getType(index);
            }
            if (type == Cursor.FIELD_TYPE_INTEGER) {
                fieldType = ArbSQLClass.TypeField.Integer;
            } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                fieldType = ArbSQLClass.TypeField.Double;
            } else if (type == Cursor.FIELD_TYPE_BLOB) {
                fieldType = ArbSQLClass.TypeField.Image;
            } else if (type == Cursor.FIELD_TYPE_NULL) {
                // A NULL value in the current row carries no type, so the column name decides
                // instead.
                fieldType = fieldNameToType(fieldName);
            }
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            // These cursors expose no column type here, so the name-based guess is the only
            // source.
            fieldType = fieldNameToType(fieldName);
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            fieldType = fieldNameToType(fieldName);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            // Only INTEGER, TIMESTAMP and DOUBLE are mapped; any other JDBC type, including BLOB,
            // stays String.
            int type = result.getMetaData().getColumnType(index + 1);
            if (type == Types.INTEGER) {
                fieldType = ArbSQLClass.TypeField.Integer;
            } else if (type == Types.TIMESTAMP) {
                fieldType = ArbSQLClass.TypeField.DateTime;
            } else if (type == Types.DOUBLE) {
                fieldType = ArbSQLClass.TypeField.Double;
            }

        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            // Maps a wider set of types than the MySQL branch: BLOB becomes Image, CHAR becomes
            // GUID and BIT becomes Boolean. Unlisted types stay String.
            int type = result.getMetaData().getColumnType(index + 1);
            if (type == Types.INTEGER) {
                fieldType = ArbSQLClass.TypeField.Integer;
            } else if (type == Types.TIMESTAMP) {
                fieldType = ArbSQLClass.TypeField.DateTime;
            } else if (type == Types.DOUBLE) {
                fieldType = ArbSQLClass.TypeField.Double;
            } else if (type == Types.BLOB) {
                fieldType = ArbSQLClass.TypeField.Image;
            } else if (type == Types.CHAR) {
                fieldType = ArbSQLClass.TypeField.GUID;
            } else if (type == Types.BIT) {
                fieldType = ArbSQLClass.TypeField.Boolean;
            }
        }

        return fieldType;
    }

    /**
     * Reads a column as text from the active backend, shifting the index by one for JDBC.
     */
    public String getStr(int index) throws SQLException {
        String value = "";
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            value = cursorLite.getString(index);
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            value = cursor.getString(index);
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            value = cursor.getString(index);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            value = result.getString(index + 1);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            value = result.getString(index + 1);
        }
        // A SQL NULL or an unmatched mode comes back as an empty string, so callers never receive
        // null.
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * True once iteration has passed the last row. For JDBC, this is derived from the last next()
     * result, not from the result set.
     */
    public boolean isAfterLast() {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return cursorLite.isAfterLast();
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            return cursor.isAfterLast();
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            return cursor.isAfterLast();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            return !isEnableNext;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return !isEnableNext;
        }
        return false;
    }


    /**
     * Positions on the first row and resets indexRow. For MySQL/MSSQL it also executes the
     * prepared statement.
     */
    public void moveToFirst() throws SQLException {
        indexRow = 0;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            cursorLite.moveToFirst();
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            cursor.moveToFirst();
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            cursor.moveToFirst();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            // Re-executes on every call, so moveToFirst restarts from fresh query results rather
            // than rewinding. isEnableNext is false at once for an empty result.
            result = statement.executeQuery();
            isEnableNext = result.next();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            result = statement.executeQuery();
            isEnableNext = result.next();
        }
    }

    /**
     * Advances one row. indexRow counts calls, and isAfterLast reports when the rows are
     * exhausted.
     */
    public void moveToNext() throws SQLException {
        indexRow++;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            cursorLite.moveToNext();
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            cursor.moveToNext();
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            cursor.moveToNext();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            // A false return marks the end, which isAfterLast then reports as true.
            isEnableNext = result.next();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            isEnableNext = result.next();
        }
    }
}
