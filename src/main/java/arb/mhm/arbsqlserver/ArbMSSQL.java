/*
 * Holds one JDBC connection to a SQL Server database and rebuilds it on demand. open loads the
 * driver class, then reconnect closes any old connection and builds a URL from the stored server,
 * port, database, credentials and timeout. When the server cannot open the database, the class
 * connects to master and creates it, after which the caller must connect again. Errors are logged
 * rather than thrown, except from execSQL.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class ArbMSSQL {
	/**
	 * Set true once the driver class loads in open, and cleared by close and closeClient; it does
	 * not track whether con is live.
	 */
	public boolean isContact = false;
	public Connection con = null;
	private String serverName, databaseName, userName, password;
	public int timeout;
	private int portMain = 1433;
	public boolean isMesError = true;
	private Context activity;
	private final String Error000 = "ArbMSSQL000";
	private final String Error001 = "ArbMSSQL001";

	private final String Error002 = "ArbMSSQL002";
	private final String Error003 = "ArbMSSQL003";

	private final String Error004 = "ArbMSSQL004";
	private final String Error005 = "ArbMSSQL005";
	private final String Error006 = "ArbMSSQL006";
	private final String Error007 = "ArbMSSQL007";	
	/**
	 * Appended to CREATE DATABASE so the new database uses a case- and accent-insensitive Arabic
	 * collation.
	 */
	private final String UnicodeDatabase = " COLLATE ARABIC_CI_AI ";
	private String[] correctText1 = {" Notes "," Password "};
	private String[] correctText2 = {" `Notes` "," `Password` "};

	/**
	 * A port of 0 keeps the default 1433. A timeout of -1 becomes 300, and any other value of 0 or
	 * less becomes 30, so timeout is always positive afterwards.
	 */
	public ArbMSSQL(Context activity, final String serverName, final String databaseName, final String userName, final String password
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

	private String correctSQL(String request) {
		for (int i = 0; i < correctText1.length; i++) {
			if(request.indexOf(correctText1[i])>=0) {
			}
		}
		return request;
	}

	public void addMessage(final String message) {
		ArbGlobal.addMes(message);
	}

	/**
	 * isClosed reports true when con is null, so a call made before any connection also triggers
	 * the user message and a reconnect.
	 */
	public boolean checkConnect() {
		try {
			ArbGlobal.addMes("checkConnect: Start");
			if(isClosed()) {
				ArbGlobal.showMesC(activity, R.string.arb_connect_again);
				addMessage("Connect again MSSQL");
				return reconnect();
			}
		}catch(Exception ex) {
			return false;
		}
		return true;
	}

	public boolean close() {
		try {
			// isContact is cleared only when closing succeeds.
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
			// The flag is cleared first, so it ends false even if close fails.
			isContact = false;		
			close();
			addMes("CloseClient");
		}catch (Exception ex) {
			addError(Error003,ex);
		}		
	}

	public void execSQL(final String request) throws SQLException {
		Statement stmt = null ;
		try {
			String request2 = correctSQL(request);
			stmt = con.createStatement();
			stmt.execute(request2);
		}finally {
			if(stmt!=null) stmt.close();
		}
	}

	/**
	 * Works like execSQL but swallows the failure, logs the message and the full SQL, and returns
	 * false.
	 */
	public boolean execute(final String request) {
		Statement stmt = null ;
		try {
			try {
				String request2 = correctSQL(request);
				stmt = con.createStatement();
				stmt.execute(request2);
			}finally {
				if(stmt!=null) stmt.close();
			}
			return true;
		}catch(Exception ex) {
			addMessage(Error004+": "+ex.getMessage());
			addMessage("---");
			addMessage(request);
			addMessage("------------------------------");
		}
		return false;
	}

	public boolean isClosed() {
		// Starts at true, so a null con or a failing check counts as closed.
		boolean result = true;
		try {
			result = con.isClosed();
		}catch(Exception e) {
		}
		return result;
	}

	public boolean open() {
		try {
			Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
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
		addMes("Reconnect: Start");
		String path = "";
		try {
			close();
			path = "jdbc:jtds:sqlserver://"+serverName+":"+Integer.toString(portMain)+"/"+databaseName+";user="+userName+";password="+password;
			// The login timeout is twice the socket timeout; for a timeout of 30 this gives
			// loginTimeout=60;socketTimeout=30.
			path = path + ";loginTimeout="+Integer.toString(timeout*2)+";socketTimeout="+Integer.toString(timeout);
			// connect to database
			con = DriverManager.getConnection(path);
			addMes("Reconnect: OK");
			return true;
		}catch(Exception ex) {
			addMessage(Error006+": "+ex.getMessage());
			addMessage(path.replace(";password="+password, ";password=****"));
			try {
				if(ex.getMessage().trim().toLowerCase().indexOf("cannot open database")>=0) {
					// Even when the database is then created, this call still returns false and
					// leaves con on master, so the caller has to reconnect.
					setDatabaseMssql();
				}	
			}catch(Exception e) {
			}
		}
		return false;
	}

	public void setDatabaseMssql() {
		try {
			addMessage("setDatabaseMssql");
			String path = "jdbc:jtds:sqlserver://"+serverName+":"+Integer.toString(portMain)+"/master;user="+userName+";password="+password;
			con = DriverManager.getConnection(path);
			String sql = " create database "+this.databaseName+UnicodeDatabase;
			if(execute(sql)) {
				// The prompt to connect again appears only when CREATE DATABASE succeeded.
				ArbGlobal.showMesC(activity,R.string.arb_please_connect_again);
			}
		}catch(Exception ex) {
			addMessage(Error007+": "+ex.getMessage());
		}
	}
}
