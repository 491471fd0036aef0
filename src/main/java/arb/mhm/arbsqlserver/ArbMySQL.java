/*
 * Holds one JDBC connection to a MySQL server and rebuilds it on demand, with the same open,
 * reconnect and close flow as the SQL Server wrapper. reconnect builds a URL from the stored
 * settings with UTF-8 Unicode enabled. When the server reports an unknown database, the class
 * connects without a database and creates it. Errors go to the global log instead of being thrown,
 * except from execSQL.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class ArbMySQL {
	public boolean isContact = false;
	public Connection con = null;
	private String serverName, databaseName, userName, password;
	public int timeout;
	private int portMain = 3306;
	public boolean isMesError = true;
	private Context activity;
	private final String Error000 = "ArbMySQL000";
	private final String Error001 = "ArbMySQL001";

	private final String Error002 = "ArbMySQL002";
	private final String Error003 = "ArbMySQL003";

	private final String Error004 = "ArbMySQL004";
	private final String Error005 = "ArbMySQL005";
	private final String Error006 = "ArbMySQL006";
	private final String Error007 = "ArbMySQL007";	

	/**
	 * Port 0 keeps the default 3306; a timeout of -1 becomes 300, and any other value of 0 or less
	 * becomes 30.
	 */
	public ArbMySQL(Context activity, final String serverName, final String databaseName, final String userName, final String password
			, final int portMain, final int timeout) {
		this.activity = activity;
		this.serverName = serverName;
		this.databaseName = databaseName;
		this.userName = userName;
		this.password = password;		
		this.timeout = timeout;
		if(portMain!=0) {
			this.portMain = portMain;
		}
		if(timeout==-1) {
			this.timeout = 300;
		}
		if(this.timeout<=0) {
			this.timeout = 30;
		}
	}

	private void addError(String str,Exception ex) {
		if(isMesError) ArbGlobal.addError(str, ex);
	}

	private void addMes(String str) {
		if(isMesError) ArbGlobal.addMes(str);
	}

	private void getValueClosed(String key, String value) {
	}

	public void addMessage(final String message) {
		ArbGlobal.addMes(message);
	}

	/**
	 * isContact is cleared only when closing succeeds; a failure is logged and reported as false.
	 */
	public boolean close() {
		try {
			if(con!=null) con.close();
			isContact = false;
			return true;
		}catch (Exception ex) {
			addMessage(Error002+": "+ex.getMessage());
			return false;
		}
	}

	public void closeClient() {
		try {
			isContact = false;		
			close();
			addMes("CloseClient");
		}catch (Exception ex) {
			addError(Error003,ex);
		}		
	}

	/**
	 * Unlike the other methods, failures here propagate to the caller; the statement is closed in
	 * finally either way.
	 */
	public void execSQL(String request) throws SQLException {
		Statement stmt = null ;
		try {
			stmt = con.createStatement();
			stmt.execute(request);
		}finally {
			if(stmt!=null) stmt.close();
		}
	}

	public boolean isClosed() {
		// Defaults to true, so a null con counts as closed.
		boolean result = true;
		try {
			result = con.isClosed();
		}catch(Exception e) {
		}
		return result;
	}

	public boolean open() {
		try {
			// isContact here only records that the driver class loaded.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			isContact = true;
		} catch (Exception ex) {
			addMessage(Error000+": "+ex.getMessage());
			isContact = false;
		}
		if(!isContact) return false;
		try {
			return reconnect();
		} catch (Exception ex) {
			addMessage(Error001+": "+ex.getMessage());
		}
		return false;
	}

	public boolean reconnect() {
		addMes("Reconnect");
		String path = "";
		try {
			close();
			path = "jdbc:mysql://"+serverName+":"+Integer.toString(portMain)+"/"+databaseName+"?user="+userName+"&password="+password;
			// The connect timeout is twice the socket timeout; a timeout of 30 gives
			// connect_timeout=60&socket_timeout=30.
			path = path + "&connect_timeout="+Integer.toString(timeout*2)+"&socket_timeout="+Integer.toString(timeout)+"&useUnicode=true&characterEncoding=UTF-8";
			// connect to database
			con = DriverManager.getConnection(path);
			return true;
		}catch(Exception ex) {
			addMessage(Error006+": "+ex.getMessage());
			addMessage(path.replace("&password="+password, "&password=****"));
			try {
				if(ex.getMessage().toLowerCase().trim().indexOf("unknown database")>=0) {
					// reconnect still returns false after this and con stays on the connection
					// without a database, so the caller must reconnect.
					setDatabaseMysql();
				}	
			}catch(Exception e) {
			}
		}
		return false;
	}

	public void setDatabaseMysql() {
		try {
			String path = "jdbc:mysql://"+serverName+":"+Integer.toString(portMain)+"?user="+userName+"&password="+password+"&useUnicode=true&characterEncoding=UTF-8";
			con = DriverManager.getConnection(path);
			String sql = " create database "+this.databaseName;
			execSQL(sql);			
		}catch(Exception ex) {
			addMessage(Error007+": "+ex.getMessage());
			// Unlike the SQL Server wrapper, the prompt to connect again shows only when creating
			// the database failed.
			ArbGlobal.showMesC(activity,R.string.arb_please_connect_again);
		}
	}
}
