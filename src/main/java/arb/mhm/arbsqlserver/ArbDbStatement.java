/*
 * Wraps one prepared SQL statement so callers can bind parameters and run it the same way against
 * five back ends chosen by TypeSQL. The constructor compiles the SQL on the connection that
 * matches the type. Every bind, execute and close method then branches on that same stored type to
 * reach the handle that was filled. Callers bind values by parameter index, then call
 * executeInsert or executeUpdate, then close. Driver failures are rethrown unchanged, including
 * checked SQLException from methods that do not declare it.
 */
package arb.mhm.arbsqlserver;

import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL;

import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ArbDbStatement {
	/**
	 * Android SQLite compiled statement, filled only when the type is SQLite2.
	 */
	private SQLiteStatement insert = null; 
	/**
	 * Statement from the client or web connection, shared by the ClientSQL and Web types.
	 */
	private ArbStatement statement = null;
	/**
	 * JDBC prepared statement, shared by the MySQL and MSSQL types.
	 */
	private PreparedStatement preparedStmt = null;
	private TypeSQL typeSQL;
	/**
	 * Told the operation name before each execute call.
	 */
	private ArbDbSQL conMes;

	/**
	 * Only the connection argument matching typeSql is read, so the others may be null; for
	 * example, a SQLite2 statement needs only sqlite and its con. Any failure while compiling is
	 * rethrown as is through sneakyThrow.
	 */
	public ArbDbStatement(ArbDbSQL dto, TypeSQL typeSql, ArbSQLite sqlite, ArbMySQL mysql, ArbMSSQL mssql, ArbSQLClient sqlClient, ArbSQLUrl sqlUrl, final String sql) {
		try {
			typeSQL = typeSql;
			conMes = dto;		
			if(typeSQL==TypeSQL.SQLite2) {			
				insert = sqlite.con.compileStatement(sql);			
			}else if(typeSQL==TypeSQL.ClientSQL) {
				statement = sqlClient.compileStatement(sql);	
			}else if(typeSQL==TypeSQL.Web) {
				statement = sqlUrl.compileStatement(sql);				
			}else if(typeSQL==TypeSQL.MySQL) {
				preparedStmt = mysql.con.prepareStatement(sql);	
			}else if(typeSQL==TypeSQL.MSSQL) {			
				preparedStmt = mssql.con.prepareStatement(sql);
			}
		}catch(Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public void bindBitmap(int index, Bitmap bm) throws SQLException {
		if(typeSQL==TypeSQL.SQLite2) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the bitmap keeps its full quality; the bytes land in a BLOB for
			// SQLite and go through setBytes for MSSQL.
			bm.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
			byte[] byteArray = stream.toByteArray();
			insert.bindBlob(index, byteArray);
		}else if(typeSQL==TypeSQL.ClientSQL) {

		}else if(typeSQL==TypeSQL.Web) {

		}else if(typeSQL==TypeSQL.MySQL) {

		}else if(typeSQL==TypeSQL.MSSQL) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
			byte[] byteArray = stream.toByteArray();
			preparedStmt.setBytes(index, byteArray);
		}
	}
	
	public void bindBlob(int index, byte[] bs) {
		if(typeSQL==TypeSQL.SQLite2) {
			insert.bindBlob(index, bs);
		}else if(typeSQL==TypeSQL.ClientSQL) {

		}else if(typeSQL==TypeSQL.Web) {

		}else if(typeSQL==TypeSQL.MySQL) {

		}else if(typeSQL==TypeSQL.MSSQL) {

		}
	}

	/**
	 * Booleans are stored as the integers 1 and 0 for every type, so code reading the column back
	 * must compare against 1 rather than expect a boolean value.
	 */
	public void bindBool(int index, boolean value) {
		try {
			if(typeSQL==TypeSQL.SQLite2) {
				if(value) {
					insert.bindLong(index, 1);
				}else {
					insert.bindLong(index, 0);
				}
			}else if(typeSQL==TypeSQL.ClientSQL) {
				if(value) {
					statement.bindLong(index, 1);
				}else {
					statement.bindLong(index, 0);
				}
			}else if(typeSQL==TypeSQL.Web) {
				if(value) {
					statement.bindLong(index, 1);
				}else {
					statement.bindLong(index, 0);
				}
			}else if(typeSQL==TypeSQL.MySQL) {
				if(value) {
					preparedStmt.setInt(index, 1);
				}else {
					preparedStmt.setInt(index, 0);
				}
			}else if(typeSQL==TypeSQL.MSSQL) {
				if(value) {
					preparedStmt.setInt(index, 1);
				}else {
					preparedStmt.setInt(index, 0);
				}
			}
		}catch(Throwable e) {
			// sneakyThrow lets a checked SQLException from setInt escape even though this method
			// declares no throws clause.
			throw sneakyThrow(e);
		}
	}

	/**
	 * The color int is bound as is; for SQLite and the client types it is widened to long with its
	 * sign kept, so opaque black 0xFF000000 is stored as -16777216, not 4278190080.
	 */
	public void bindColor(int index, int value) throws SQLException {
		if(typeSQL==TypeSQL.SQLite2) {
			insert.bindLong(index, value);
		}else if(typeSQL==TypeSQL.ClientSQL) {
			statement.bindLong(index, value);
		}else if(typeSQL==TypeSQL.Web) {
			statement.bindLong(index, value);
		}else if(typeSQL==TypeSQL.MySQL) {
			preparedStmt.setInt(index, value);
		}else if(typeSQL==TypeSQL.MSSQL) {
			preparedStmt.setInt(index, value);
		}
	}

	/**
	 * Dates are bound as text in whatever format the caller passes; no parsing or conversion
	 * happens here.
	 */
	public void bindDate(int index, String value) throws SQLException {
		if(typeSQL==TypeSQL.SQLite2) {
			insert.bindString(index, value);
		}else if(typeSQL==TypeSQL.ClientSQL) {
			statement.bindString(index, value);
		}else if(typeSQL==TypeSQL.Web) {
			statement.bindString(index, value);
		}else if(typeSQL==TypeSQL.MySQL) {
			preparedStmt.setString(index, value);
		}else if(typeSQL==TypeSQL.MSSQL) {	
			preparedStmt.setString(index, value);
		}
	}

	public void bindDateTime(int index, String value) {
		try {
			if(typeSQL==TypeSQL.SQLite2) {
				insert.bindString(index, value);
			}else if(typeSQL==TypeSQL.ClientSQL) {
				statement.bindString(index, value);
			}else if(typeSQL==TypeSQL.Web) {
				statement.bindString(index, value);
			}else if(typeSQL==TypeSQL.MySQL) {
				preparedStmt.setString(index, value);
			}else if(typeSQL==TypeSQL.MSSQL) {
				preparedStmt.setString(index, value);
			}
		}catch(Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public void bindDouble(int index, double value) throws SQLException {
		if(typeSQL==TypeSQL.SQLite2) {
			insert.bindDouble(index, value);
		}else if(typeSQL==TypeSQL.ClientSQL) {
			statement.bindDouble(index, value);
		}else if(typeSQL==TypeSQL.Web) {
			statement.bindDouble(index, value);
		}else if(typeSQL==TypeSQL.MySQL) {
			preparedStmt.setDouble(index, value);
		}else if(typeSQL==TypeSQL.MSSQL) {
			preparedStmt.setDouble(index, value);
		}
	}

	/**
	 * GUIDs travel as plain strings for every type.
	 */
	public void bindGuid(int index, String value) {
		try {
			if(typeSQL==TypeSQL.SQLite2) {
				insert.bindString(index, value);
			}else if(typeSQL==TypeSQL.ClientSQL) {
				statement.bindString(index, value);
			}else if(typeSQL==TypeSQL.Web) {
				statement.bindString(index, value);
			}else if(typeSQL==TypeSQL.MySQL) {
				preparedStmt.setString(index, value);
			}else if(typeSQL==TypeSQL.MSSQL) {
				preparedStmt.setString(index, value);
			}
		}catch(Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public void bindInt(int index, int value) throws SQLException {
		if(typeSQL==TypeSQL.SQLite2) {
			insert.bindLong(index, value);
		}else if(typeSQL==TypeSQL.ClientSQL) {
			statement.bindLong(index, value);
		}else if(typeSQL==TypeSQL.Web) {
			statement.bindLong(index, value);
		}else if(typeSQL==TypeSQL.MySQL) {
			preparedStmt.setInt(index, value);
		}else if(typeSQL==TypeSQL.MSSQL) {
			preparedStmt.setInt(index, value);
		}
	}

	public void bindStr(int index, String value) {
		try {
			if(typeSQL==TypeSQL.SQLite2) {
				insert.bindString(index, value);
			}else if(typeSQL==TypeSQL.ClientSQL) {
				statement.bindString(index, value);
			}else if(typeSQL==TypeSQL.Web) {
				statement.bindString(index, value);
			}else if(typeSQL==TypeSQL.MySQL) {
				preparedStmt.setString(index, value);
			}else if(typeSQL==TypeSQL.MSSQL) {
				preparedStmt.setString(index, value);
			}
		}catch(Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * The close is skipped when the handle for this type is null.
	 */
	public void close() throws SQLException {
		if(typeSQL==TypeSQL.SQLite2) {
			if(insert!=null)insert.close();;
		}else if(typeSQL==TypeSQL.ClientSQL) {
			if(statement!=null)statement.close();
		}else if(typeSQL==TypeSQL.Web) {
			if(statement!=null)statement.close();
		}else if(typeSQL==TypeSQL.MySQL) {
			if(preparedStmt!=null)preparedStmt.close();
		}else if(typeSQL==TypeSQL.MSSQL) {	
			if(preparedStmt!=null)preparedStmt.close();
		}
	}

	public void executeInsert() {
		try {
			// The processor is notified before the statement runs, so it sees the call even when
			// execution then fails.
			conMes.IncMesProcessor("executeInsert");
			if(typeSQL==TypeSQL.SQLite2) {
				insert.executeInsert();
			}else if(typeSQL==TypeSQL.ClientSQL) {
				statement.executeInsert();
			}else if(typeSQL==TypeSQL.Web) {
				statement.executeInsert();
			}else if(typeSQL==TypeSQL.MySQL) {
				// JDBC back ends use plain execute, so no generated key is read back here.
				preparedStmt.execute();
			}else if(typeSQL==TypeSQL.MSSQL) {	
				preparedStmt.execute();
			}
		}catch(Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Unlike executeInsert, failures are declared and thrown directly rather than routed through
	 * sneakyThrow. SQLite uses execute rather than executeInsert, which suits UPDATE or DELETE
	 * statements.
	 */
	public void executeUpdate() throws Exception {
		conMes.IncMesProcessor("executeUpdate");
		if(typeSQL==TypeSQL.SQLite2) {
			insert.execute();
		}else if(typeSQL==TypeSQL.ClientSQL) {
			statement.execute();
		}else if(typeSQL==TypeSQL.Web) {
			statement.execute();
		}else if(typeSQL==TypeSQL.MySQL) {
			preparedStmt.execute();
		}else if(typeSQL==TypeSQL.MSSQL) {	
			preparedStmt.execute();
		}
	}

	// Rethrows any exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so any Throwable passes through unchecked. The
		// RuntimeException return type only lets callers write throw sneakyThrow(e), so the
		// compiler sees the branch end.
		throw (T) thrown;
	}
}
