/*
 * Wraps a single database back end (local SQLite, a client connection, a web connection, MySQL or
 * MSSQL), chosen from the connection type, and sends every query, statement, transaction and
 * schema helper to the matching connection object. Both constructors go through excute, which
 * stores typeSQL and builds only that type's connection; open must then run before queries. Script
 * runners read raw resources split at GO lines and rewrite MSSQL syntax line by line with
 * curructLine. They pass each block to execSQL, which, like rawQuery and compileStatement, also
 * applies changeShortSQL on every back end except MSSQL. Counters, the message buffer, the SQL
 * history and the GUID replacement list are shared state that these methods update as they run.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;
import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbText;
import arb.mhm.arbstandard.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * After one call to excute, only the con field matching typeSQL is set and the other four stay
 * null, so every dispatch below tests typeSQL before touching a connection field.
 */
public class ArbDbSQL {
	/**
	 * open resets these counters to zero. execSQL, rawQuery, IncMesProcessor and the transaction
	 * methods increase them, and indexProcessorTotal numbers each step logged while isMesCPU is
	 * set.
	 */
	public int indexProcessorTotal=0;//عددكل الأوامر
	public int indexProcessorSelect=0;//عدد استعلام القراءة
	public int indexProcessorExecute=0;//عدد استعلام التنفيذ
	public int indexProcessorStatement=0;//عدد التنفيذ
	public int indexProcessorQuery=0;//عدد جمل القراءة
	public int indexTransactionBegin=0;
	public int indexTransactionRollback=0;
	public int indexTransactionSuccessful=0;
	/**
	 * Copied from connection.type in excute. Every dispatch method compares against it; a type
	 * matching no branch falls through to that method's default return.
	 */
	public ArbSQLClass.TypeSQL typeSQL;
	public ArbSQLClass.TConnection connection;
	/*----------------------------------*/
	private ArbMySQL conMy;
	private ArbSQLite conLite;
	private ArbMSSQL conSQL;
	private ArbSQLClient conClient;
	private ArbSQLUrl conWeb; 
	/**
	 * excute sets this to true only for MySQL and MSSQL. While it is false, transactionBegin
	 * returns true without doing anything, and rollback and success do nothing.
	 */
	public boolean IsTransaction=false;
	/**
	 * Decides whether addMesSQL writes to ArbGlobal or to the local mesSQL buffer.
	 */
	private boolean isMesGeneral=true;
	public boolean isCheckThread=false;
	/**
	 * excute overwrites this with ArbDeveloper.isApp, so a value set before construction is lost.
	 */
	public boolean isMesCPU=false;
	/**
	 * Gates addError, and open copies it into the chosen back end before opening.
	 */
	public boolean isMesError=true;
	private Context activity;
	/**
	 * isClosed runs a Count(*) on this table as a live probe. It must exist on the server, or
	 * every connection check reports closed.
	 */
	public String tableCheck = "Users";
	private String databaseName="";
	/*--------------------------------------*/
	//error
	private final String Error000="ArbDbSQL000";
	private final String Error001="ArbDbSQL001";
	private final String Error002="ArbDbSQL002";
	private final String Error003="ArbDbSQL003";
	private final String Error004="ArbDbSQL004";
	private final String Error005="ArbDbSQL005";
	private final String Error006="ArbDbSQL006";
	private final String Error007="ArbDbSQL007";
	private final String Error008="ArbDbSQL008";
	private final String Error010="ArbDbSQL010";
	private final String Error011="ArbDbSQL011";
	private final String Error012="ArbDbSQL012";
	private final String Error013="ArbDbSQL013";
	private final String Error014="ArbDbSQL014";
	private final String Error015="ArbDbSQL015";
	private final String Error016="ArbDbSQL016";
	private final String Error017="ArbDbSQL017";
	private final String Error018="ArbDbSQL018";
	private final String Error019="ArbDbSQL019";
	private final String Error020="ArbDbSQL020";
	/**
	 * Local SQL log, used only when isMesGeneral is false. Each entry ends with a newline.
	 */
	public String mesSQL="";
	/**
	 * Accumulates statements, each ending with ';'. Only executeHistorySql on the web back end
	 * ever sends it.
	 */
	private String historySQL="";
	/**
	 * Stays null until reloadChangeGUID loads it. getSettingGuidNew and executeFile treat null as
	 * "no replacements".
	 */
	public  List<ArbSQLClass.ChangeGUID> changeGUID=null;
	/*--------------------------------------*/
	
	public void excute(Context activity,ArbSQLClass.TConnection connection,boolean isMesGeneral) {
		addMessage("ArbDbSQL: Start");
		this.connection =connection;
		isMesCPU=ArbDeveloper.isApp;
		databaseName=connection.database;
		this.isMesGeneral=isMesGeneral;
		this.activity =activity;
		typeSQL =connection.type;
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			addMessage("ArbDbSQL: SQLite");
			conLite=new ArbSQLite(activity,connection.database);
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			addMessage("ArbDbSQL: ClientSQL");
			conClient=new ArbSQLClient(activity,connection.server,connection.database,connection.username,
					ArbSQLGlobal.decrypt(connection.password),connection.port,connection.timeout);
			// The client callbacks read mOnGetOperation and mOnClientClose at the moment they
			// fire. Listeners registered after construction through setOnGetOperation and
			// setOnClientClose still receive them.
			conClient.setOnGetOperation(new ArbSQLClient.OnGetOperation() {
				@Override
				public String onGetOperation(String operation,String address) {
					return setGetOperation(operation,address);
				}
			});
			conClient.setOnClientClose(new ArbSQLClient.OnClientClose() {
				@Override
				public void onClientClose() {
					setClientClose();
				}
			});
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			addMessage("ArbDbSQL: WebSQL");
			conWeb=new ArbSQLUrl(activity, connection.server, connection.database, connection.username,
					ArbSQLGlobal.decrypt(connection.password), connection.port, connection.timeout,connection.isStartSSL,
					connection.fileName,connection.postAdd);
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			addMessage("ArbDbSQL: Mysql");
			conMy=new ArbMySQL(activity, connection.server, connection.database, connection.username, 
					ArbSQLGlobal.decrypt(connection.password), connection.port, connection.timeout);
			// Only the two server connections switch on transaction handling here. The other
			// branches leave IsTransaction at its current value.
			IsTransaction=true;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
			addMessage("ArbDbSQL: MSSQL");
			conSQL=new ArbMSSQL(activity, connection.server, connection.database, connection.username, 
					ArbSQLGlobal.decrypt(connection.password), connection.port, connection.timeout);
			IsTransaction=true;
		}
	}
	/**
	 *  //يمكن إنشاء اتصال يحذد اسم الملف او اتصال باسم معرف
	 */
	public ArbDbSQL(Context activity,ArbSQLClass.TConnection connection,boolean isMesGeneral){
		excute(activity,connection,isMesGeneral);
	}
	/**
	 * Fills only database and text on a TConnection(0), so the back-end type is whatever that
	 * constructor sets. databaseName is set again inside excute.
	 */
	public ArbDbSQL(Context activity,String fileName,boolean isMesGeneral) {
		ArbSQLClass.TConnection connection=new ArbSQLClass.TConnection(0);
		connection.database=fileName;
		connection.text=fileName;
		databaseName=fileName;
		excute(activity,connection,isMesGeneral);
	}
	/**
	 * Sends the error to ArbGlobal only while isMesError is set; otherwise the error is dropped.
	 */
	private void addError(String error,Exception ex,String mes) {
		if(isMesError){
			ArbGlobal.addError(error,ex,mes);
		}		
	}
	public void addMessage(String mes) {
		ArbGlobal.addMes(mes);
	}
	/**
	 * يمكن إضافة الرسالة إلى رسال عامة في ArbGlobal
	 * أو لرسالة خاصة في الكائن
	 * @param sql
	 */
	public void addMesSQL(String sql){
		if(isMesGeneral){
			ArbGlobal.addSQL(sql);
		}else {
			if(ArbGlobal.isRestartMes(mesSQL)){
				mesSQL="";
			}
			mesSQL+=sql+"\n";
		}
	}
	/**
	 * With isCheckThread set, a message written while ArbGlobal.isRunThread is false gets a "Not
	 * Thread" marker and an extra " *" line, which makes calls outside the expected thread stand
	 * out in the log.
	 */
	public void addMesSQLStart(String mes){
		if(isCheckThread){
			if(!ArbGlobal.isRunThread() ){
					addMesSQL(mes+"**********Not Thread");
					addMesSQL(" *");		
			}else {
				addMesSQL(mes);
			}
		}else{
			addMesSQL(mes);
		}
		
	}
	/**
	 * Appends a terminator after each statement. For example, adding "a" and then "b" gives
	 * "a;b;". clearHistorySql empties it.
	 */
	public void addHistorySql(String sql){
		historySQL +=sql;
		historySQL +=";";
	}
	public void clearHistorySql(){
		historySQL="";
	}
	/*------------------------------------*/
	public ArbSQLClass.ConvertFile typeToConvert(ArbSQLClass.TypeSQL typeSQL) {
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2||connection.type ==ArbSQLClass.TypeSQL.ClientSQL){
			return ArbSQLClass.ConvertFile.MssqlToSqlite;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return ArbSQLClass.ConvertFile.MssqlToMySQL;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
			return ArbSQLClass.ConvertFile.None;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return ArbSQLClass.ConvertFile.MssqlToMySQL;
		}
		return ArbSQLClass.ConvertFile.None;
	}
	/*----------------------------------*/
	public int getTotalProcessor() {
		return indexProcessorSelect+indexProcessorExecute+indexProcessorStatement+indexProcessorQuery;
	}
	/**
	 * Counts one statement step for callers that run prepared statements. It logs the running
	 * total only while isMesCPU is set.
	 */
	public void IncMesProcessor(String mes){
		indexProcessorTotal++;
		indexProcessorStatement++;
		if(isMesCPU){
			addMesSQLStart("------------"+mes+": "+Integer.toString(indexProcessorTotal));
			addMesSQL("------------------------------------");
		}
	}
	/**
	 * Writes the counter snapshot to the general message log. Any failure is reported as an error
	 * rather than thrown.
	 */
	public void addInfoToMes(){
		try {
			addMessage("ProcessorTotal: "+Integer.toString(getTotalProcessor()));
			addMessage("ProcessorEdit: "+Integer.toString(indexProcessorSelect));
			addMessage("ProcessorExecute: "+Integer.toString(indexProcessorExecute));
			addMessage("ProcessorQuery: "+Integer.toString(indexProcessorQuery));
			addMessage("ProcessorSelect: "+Integer.toString(indexProcessorSelect));
			addMessage("ProcessorStatement: "+Integer.toString(indexProcessorStatement));
			addMessage("TransactionBegin: "+Integer.toString(indexTransactionBegin));
			addMessage("TransactionSuccessful: "+Integer.toString(indexTransactionSuccessful));
			addMessage("TransactionRollback: "+Integer.toString(indexTransactionRollback));	
		} catch (Exception e) {
			addError(Error008, e, "");
		}
	}
	public String getDatabaseName(){
		return databaseName;
	}
	/**
	 * Builds a single-row select. MSSQL uses TOP 1 and the others append LIMIT 1. For example,
	 * table Users, field Name and where Id=5 on SQLite give " select Name from Users where Id=5
	 * limit 1 ". where must not be null; an empty where means no filter.
	 */
	public String getValue(String table,String valueField,String where,String defValue){
		String SQL=" select ";
		if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
			SQL=" select  Top 1 ";
		}
		SQL+=valueField+" from "+table;
		if (!where.equals("")){
			SQL+=" where "+where;
		}
		if (typeSQL !=ArbSQLClass.TypeSQL.MSSQL){
			SQL+=" limit 1 ";
		}
		return getValueSQL(SQL,valueField,defValue);
	}	
	public String getValueStr(String table,String valueField,String where,String defValue){
		return getValue(table,valueField,where,defValue);
	}	
	/**
	 * An empty result, whether from no row or an empty column value, returns defValue. Otherwise
	 * the text goes through StrToInt with defValue as its fallback.
	 */
	public int getValueInt(String table,String valueField,String where,int defValue){
		String tmp=getValue(table,valueField,where,"");
		if(tmp.equals("")){
			return defValue;
		}
		return ArbConvert.StrToInt(tmp,defValue);
	}
	/**
	 * Max is aliased as Num, and no row yields "0". The text is parsed with a fallback of 0, so
	 * any value that does not parse as an int becomes 0.
	 */
	public int getValueMax(String table, String valueField, String where) {
		int recNo=0;
		String SQL="";
		SQL=" select Max("+valueField+") as Num from "+table;
		if (!where.equals("")){
			SQL+=" where "+where;
		}
		recNo=ArbConvert.StrToInt(getValueSQL(SQL,"Num","0"),0);
		return recNo;
	}
	/**
	 * Uses the same TOP 1 / LIMIT 1 shaping as getValue, but reads the column through getDoubleSQL
	 * so the value is not parsed from a string here.
	 */
	public double getValueDouble(String table,String valueField,String where,double defValue){
		String SQL = " select ";
		if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			SQL = " select  Top 1 ";
		}
		SQL += valueField + " from " + table;
		if (!where.equals("")) {
			SQL += " where " + where;
		}
		if (typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
			SQL += " limit 1 ";
		}
		return getDoubleSQL(SQL, valueField, defValue);
	}
	public String getValueGuid(String table,String valueField,String where){
		return getValue(table,valueField,where,"00000000-0000-0000-0000-000000000000");
	}
	/**
	 * Like getValueInt, an empty string returns defValue before StrToBool is tried.
	 */
	public boolean getValueBool(String table,String valueField,String where,boolean defValue){
		String tmp=getValue(table,valueField,where,"");
		if(tmp.equals("")){
			return defValue;
		}else {
			return  ArbConvert.StrToBool(tmp,defValue);
		}
	}
	/**
	 * Opens a cursor, moves to the first row and returns defValue when the cursor is already past
	 * the last row. Otherwise it returns the named column of the first row only. The finally block
	 * closes the cursor even when reading throws. Exceptions from rawQuery are not caught here.
	 */
	public String getValueSQL(String sql,String valueField,String defValue){
		String strField="";
		ArbDbCursor cur=null;
		try {
			cur=rawQuery(sql);
			cur.moveToFirst();
			if (cur.isAfterLast()){
				strField=defValue;
			}else {				
				strField=cur.getStr(valueField);			
			}
		} finally {
			if(cur!=null){
				cur.close();
			}			
		}
		return strField;
	}
	/**
	 * Counts rows, optionally filtered by where. The Num alias lets getIntSQL read the count by
	 * name, and 0 is returned when no row comes back.
	 */
	public int getCount(String table,String where){
		String SQL="";
		SQL=" select Count(*) as Num from "+table;
		if(!where.equals("")){
			SQL+=" where "+where;
		}
		return getIntSQL(SQL,"Num",0);
	}
	public int getCount(String table){
		return getCount( table, "");
	}
	/**
	 * The default is passed down as text, so an empty result comes back as the same number after
	 * parsing. For example, a default of 7 gives "7" and then 7.
	 */
	public int getIntSQL(String SQL,String fieldName,int defValue){
		String strValue=getValueSQL(SQL,fieldName,Integer.toString(defValue));
		return ArbConvert.StrToInt(strValue,defValue);
	}
	/**
	 * Mirrors getValueSQL but reads with cursor getDouble, and closes the cursor in finally.
	 */
	public double getDoubleSQL(String SQL,String fieldName,double defValue) {
		double doubValue=defValue;
		ArbDbCursor cur=null;
		try {
			cur=rawQuery(SQL);
			cur.moveToFirst();
			if (cur.isAfterLast()){
				doubValue=defValue;
			}else {				
				 doubValue=cur.getDouble(fieldName);
			}
		} finally {
			if(cur!=null) {
				cur.close();
			}
		}
		return doubValue;
	}
	/**
	 * The all-zero GUID text is the fallback handed to getValueSQL, and the result is then
	 * normalised by StrToGUID.
	 */
	public String getGuidSQL(String SQL,String fieldName) {
		String strValue=getValueSQL(SQL,fieldName,"00000000-0000-0000-0000-000000000000");
		return ArbConvert.StrToGUID(strValue);
	}
	public boolean getBoolSQL(String SQL,String fieldName,boolean defValue) {
		String strValue=getValueSQL(SQL,fieldName,Boolean.toString(defValue));
		return ArbConvert.StrToBool(strValue,defValue);
	}
	/**
	 * Linear search in which the first matching old value wins. With no list loaded or no match,
	 * the input is returned unchanged.
	 */
	public String getSettingGuidNew(String guidOld) {
		if(changeGUID!=null){
			for (int i = 0; i < changeGUID.size(); i++) {
				if(changeGUID.get(i).guidOld.equals(guidOld)){
					return changeGUID.get(i).guidNew;
				}
			}
		}
		return guidOld;
	}
	/**
	 * Only the web back end sends the accumulated history; the others return false. The history is
	 * not cleared here, so callers use clearHistorySql.
	 */
	public boolean executeHistorySql() throws Exception {
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return conWeb.executeHistorySql(historySQL);
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
			return false;
		}
		return false;
	}
	
	public String getDateTime() {
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return "";
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			return "";
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return conWeb.getDateTime();
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return "";
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
			return "";
		}
		return "";
	}
	
	public int getVersion() {
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return 0;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			return 0;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return conWeb.getVersion();
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return 0;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
			return 0;
		}
		return 0;
	}

	/**
	 * Reads the connection flag kept by the active back end. A type matching no branch reports
	 * false.
	 */
	public boolean isContact() {
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return conLite.isContact;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			return conClient.isContact;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return conWeb.isContact;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return conMy.isContact;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
			return conSQL.isContact;
		}
		return false;
	}

	/**
	 * Resets every counter on each call, and copies isMesError into the back end before opening so
	 * that open's own error reporting follows this object's setting.
	 */
	public boolean open(){
		indexProcessorTotal=0;
		indexProcessorSelect=0;
		indexProcessorExecute=0;
		indexProcessorStatement=0;
		indexProcessorQuery=0;
		indexTransactionBegin=0;
		indexTransactionRollback=0;
		indexTransactionSuccessful=0;
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			conLite.isMesError=isMesError;
			return conLite.open();
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			conClient.isMesError=isMesError;
			return conClient.open();
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			conWeb.isMesError=isMesError;
			return  conWeb.open();
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			conMy.isMesError=isMesError;
			return conMy.open();
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
			conSQL.isMesError=isMesError;
			return conSQL.open();
		}
		return false;
	}
	/**
	 * SQLite, MySQL and MSSQL close their underlying con directly, while the client and web back
	 * ends use their own close calls. Any exception is swallowed, so close never fails for the
	 * caller.
	 */
	public void close(){
		try {
			if(typeSQL == ArbSQLClass.TypeSQL.SQLite2){
				conLite.con.close();
			}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
				conClient.closeClient();
			}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
				conWeb.close();
			}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
				conMy.con.close();
			}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
				conSQL.con.close();
			}
		} catch (Exception e) {
			
		}
		
	}
	/**
	 * Only the local SQLite back end supports file backup and restore. Every other type returns
	 * false without doing anything.
	 */
	public boolean backupDB(File destFile,String key,boolean encrypt){
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return conLite.backupDB(destFile,key, encrypt);
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
			return false;
		}
		return false;
	}
	public boolean restoreDB(File sourceFile,String key){
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return conLite.restoreFile(sourceFile,key);
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
			return false;
		}
		return false;
	}
	public boolean uploadFile(String FileName){
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return conWeb.uploadFile(FileName);
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
			return false;
		}
		return false;
	}
	public boolean updateImages(String ftpAdd,boolean isDatabase){
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return conWeb.updateImages(ftpAdd,isDatabase);
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
			return false;
		}
		return false;
	}
	/**
	 * Only SQLite builds example data. MSSQL and unknown types reach the final false.
	 */
	public boolean exampleDB(int level){
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return conLite.exampleDB(level);
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return false;
		}
		return false;
	}
	public Bitmap downloadImage(String fileName,String address,boolean mesError){
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return null;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			return null;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return  conWeb.downloadImage(fileName,address,mesError);
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return null;
		}
		return null;
	}
	public boolean uploadBmp(Bitmap bitmap,String name){
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			return false;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return  conWeb.uploadBmp(bitmap,name);
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return false;
		}
		return false;
	}
	/**
	 * Only the client back end returns image text. SQLite, web and MySQL return null.
	 */
	public String getImage(String fileName) throws Exception {
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return null;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			return conClient.getImage(fileName);
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return null;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return null;
		}
		return null;
	}
	/**
	 * Operations go only to the client back end; other types return an empty string.
	 */
	public String sendOperation(String operation,String fileName) throws Exception {
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return "";
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			return conClient.sendOperation(operation, fileName);
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return "";
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return "";
		}
		return "";
	}
	public String getIP(){
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return "";
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			return "";
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return conWeb.getIP();
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return "";
		}
		return "";
	}
	public void setOnGetOperation(OnGetOperation mOnGetOperation) {
		this.mOnGetOperation = mOnGetOperation;
	}
	public void setOnClientClose(OnClientClose mOnClientClose) {
		this.mOnClientClose = mOnClientClose;
	}
	/*----------------------------------*/
	public OnGetOperation mOnGetOperation;
	public interface OnGetOperation {
		String onGetOperation(String operation,String msgs);
	}
	public OnClientClose mOnClientClose;
	public interface OnClientClose {
		void onClientClose();
	}
	/*----------------------------------*/
	public String setGetOperation(String operation,String msgs) {
		try {
			if (mOnGetOperation != null) {
				return mOnGetOperation.onGetOperation(operation,msgs);
			} else {
				return "err@r";			
			}
		} catch (Exception e) {
			addError(Error003,e,"");
			return "err@r";
		}
	}
	public void setClientClose() {
		if (mOnClientClose != null) {
			mOnClientClose.onClientClose();
		}
	}
	/**
	 * Two-stage check. First the back end's own isClosed is asked. Then a Count(*) on tableCheck
	 * is run, where no row gives the default -1. A negative count, an unknown type or any
	 * exception (including a missing table) counts as closed.
	 */
	private boolean isClosed() {
		try {
			int recNo=-1;
			if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
				if(conLite.isClosed()){
					return true;
				}
			}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
				if(conClient.isClosed()){
					return true;
				}
			}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
				if(conWeb.isClosed()){
					return true;
				}
			}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
				if(conMy.isClosed()){
					return true;
				}
			}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
				if(conSQL.isClosed()){
					return true;
				}
			}else {
				return true;
			}
			String SQL = "select Count(*) as Num from " + tableCheck;
			recNo= ArbConvert.StrToInt(getValueSQL(SQL, "Num", "-1"), -1);
			if(recNo<0){
				return true;
			}
			return false;
		} catch (Exception e) {
			addError(Error010,e,"");
			return true;
		}		
	}
	/**
	 * Delegates to the back end's own reconnect. An unknown type returns false.
	 */
	private boolean reconnect() {
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return conLite.reconnect();
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			return conClient.reconnect();
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			return conWeb.reconnect();
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			return conMy.reconnect();
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
			return conSQL.reconnect();
		}
		return false;
	}
	/**
	 * عملية اختبار تقوم بالتأكد من تكوين اتصال مع
	 * السيرفر وعند فشل الاتصال تقوم بإعادة الاتصال
	 * @return 
	 */
	public boolean checkConnect(){
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			return true;
		}
		try {
			if(isClosed()) {
				ArbGlobal.showMesC(activity,R.string.arb_connect_again);
				addMessage("Connect again SQL Client");
				if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
					conClient.closeClient();
				}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
					conWeb.closeClient();
				}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
					conMy.closeClient();
				}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
					conSQL.closeClient();
				}
				addMessage("Reconnect02");
				ArbGlobal.sleepThread(1000L,"reconnect");
				addMessage("Reconnect03");
				boolean retu=reconnect();
				addMessage("Reconnect04");
				ArbGlobal.sleepThread(1000L,"reconnect");
				addMessage("Reconnect05");
				if(retu) {
					if (isClosed()) {
						return false;
					} else {
						return true;
					}
				}else {
					return false;
				}
			}else {
				return true;
			}
		} catch (Exception e) {
			addError(Error011,e,"");
			return false;
		}
	}
	/**
	 * Only MSSQL wraps the field in CONVERT(varchar, ...); other back ends return the name
	 * unchanged.
	 */
	public String convertToStr(String fieldName) {
		String result = fieldName;
		if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			result = "CONVERT(varchar, " + fieldName + ")";
		}
		return result;
	}
	/**
	 * Builds the string concatenation for each dialect. For example, fields A and B give "A || B"
	 * on SQLite, " CONCAT(A, B) " on MySQL and web, and " A + B " on MSSQL. An unknown type gives
	 * an empty string.
	 */
	public String sumFieldString(String fieldName1, String fieldName2) {
		String result = "";
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			result = fieldName1+" || "+fieldName2;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			result = fieldName1+" || "+fieldName2;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			result = " CONCAT(" + fieldName1 + ", " + fieldName2 + ") ";
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			result = " CONCAT(" + fieldName1 + ", " + fieldName2 + ") ";
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
			result = " " + fieldName1 + " + " + fieldName2 + " ";
		}
		return result;
	}
	/**
	 * Same dialect rules as the two-field version, applied to three fields in order.
	 */
	public String sumFieldString(String fieldName1, String fieldName2,
			String fieldName3) {
		String result = "";
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			result = fieldName1+" || "+fieldName2+" || "+ fieldName3;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
			result = fieldName1+" || "+fieldName2+" || "+ fieldName3;
		}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
			result = " CONCAT(" + fieldName1 + ", " + fieldName2 + ", "
					+ fieldName3 + ") ";
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
			result = " CONCAT(" + fieldName1 + ", " + fieldName2 + ", "
					+ fieldName3 + ") ";
		}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
			result = " " + fieldName1 + " + " + fieldName2 + " + "
					+ fieldName3 + " ";
		}
		return result;
	}
	/**
	 * check if table field exists
	 * for example
	 * IsFieldFound("Customers","Mobil2")
	 * @param table
	 * @param field
	 * @return
	 */
	public boolean isFieldFound(String table,String field){
		try {
			ArbSQLClass.FieldTable[] fieldTable=getFieldTable(table);
			for (int i = 0; i < fieldTable.length; i++) {
				if(fieldTable[i]!=null) {
					if(fieldTable[i].Name.equals(field)){
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			addMessage("ArbDbSQL000: "+e.getMessage());
			return false;
		}		
	}
	/**
	 * check if table exists
	 * for example
	 * checkTableExists("Customers","customer")
	 * @param tableName
	 * @param _tableName
	 * @return
	 */
	public boolean checkTableExists(String tableName,String _tableName){
		String SQL="";
		if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
			SQL = "SELECT name as Name FROM sqlite_master WHERE type='table' and (name='" + tableName + "' or name='" + _tableName + "')";
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			SQL = "SELECT name as Name FROM sqlite_master WHERE type='table' and (name='" + tableName + "' or name='" + _tableName + "')";
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			SQL = "SELECT table_name as Name FROM information_schema.tables where table_schema = database() and (table_name='" + tableName + "' or table_name='" + _tableName + "')";
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			// information_schema lists the tables of every database on the server: only this one's count.
			SQL = "SELECT table_name as Name FROM information_schema.tables where table_schema = database() and (table_name='" + tableName + "' or table_name='" + _tableName + "')";
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			SQL = "SELECT TABLE_NAME as Name FROM INFORMATION_SCHEMA.TABLES WHERE (TABLE_NAME = '" + tableName + "' or TABLE_NAME = '" + _tableName + "')";
		}
		String str=getValueSQL(SQL,"Name","");
		if(!str.equals("")) {
			ArbGlobal.addMes(str+":Found");
			return true;
		}else {
			ArbGlobal.addMes(tableName + ":Not Found");
			return false;
		}
	}
	/**
	 * check if options table exists
	 * @return
	 */
	public boolean checkOptionsExists(){
		return checkTableExists( "Options", "options");
	}

	/**
	 * Three parallel branch chains pick the listing query, the name column and the type column for
	 * each dialect. The array is then filled one element per cursor row. Any failure closes the
	 * cursor and returns null.
	 */
	public ArbSQLClass.FieldTable [] getFieldTable(String TableName){
		ArbDbCursor cur=null;
		ArbSQLClass.FieldTable[] fields = null;
		String SQL = "";
		String FieldName = "";
		String strFieldType = "";
		try{
			if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
				SQL = "pragma table_info(" + TableName + ")";
			} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
				SQL = "pragma table_info(" + TableName + ")";
			} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
				SQL = "show columns from " + TableName;
			} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
				SQL = "show columns from " + TableName;
			} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				SQL = "SELECT COLUMN_NAME, DATA_TYPE FROM information_schema.columns WHERE table_name = '" + TableName + "'";
			}
			if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
				FieldName = "name";
			} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
				FieldName = "name";
			} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
				FieldName = "Field";
			} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
				FieldName = "Field";
			} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				FieldName = "COLUMN_NAME";
			}
			if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
				strFieldType = "type";
			} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
				strFieldType = "type";
			} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
				strFieldType = "Type";
			} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
				strFieldType = "Type";
			} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				strFieldType = "DATA_TYPE";
			}
			cur=rawQuery(SQL);
			// The array length comes from getCountRow, so it relies on the row count matching the
			// number of rows the loop visits.
			fields = new ArbSQLClass.FieldTable[cur.getCountRow()];
			int index = -1;
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				// The type text is lowercased and then compared mostly by exact equality. For
				// example, "varchar(36)" maps to GUID, "int(11)" maps to Integer, "varchar(50)"
				// maps to String silently, and "text" maps to String with a "Not Found" message.
				String type=cur.getStr(strFieldType).toLowerCase();
				index += 1;
				fields[index] = new ArbSQLClass.FieldTable();
				fields[index].Name = cur.getStr(FieldName);
				fields[index].Type=ArbSQLClass.TypeField.String;
				if(type.equals("int")||type.equals("int(11)")){
					fields[index].Type=ArbSQLClass.TypeField.Integer;
				}else if(type.equals("datetime")){
					fields[index].Type=ArbSQLClass.TypeField.DateTime;
				}else if(type.contains("uniqueidentifier")||type.equals("varchar(36)")||type.equals("varchar(38)")){
					fields[index].Type=ArbSQLClass.TypeField.GUID;
				}else if(type.equals("float")){
					fields[index].Type=ArbSQLClass.TypeField.Double;
				}else if(type.equals("bit")||type.equals("bit(1)")){
					fields[index].Type=ArbSQLClass.TypeField.Boolean;
				}else if(type.contains("varchar")){
					
				}else {
					ArbGlobal.addMes("Not Found: "+type);
				}
				cur.moveToNext();
			}
		}catch (Exception e){
			if(cur!=null){
				try {
					cur.close();
				}catch (Exception ex){
					addError(Error007, ex,SQL);
					return null;
				}
			}
			addError(Error007, e,SQL);
			return null;
		}
		// Closing happens only on the success path. If this close fails, null is returned even
		// though the array was filled.
		try {
			cur.close();
		}catch (Exception e){
			addError(Error007, e,SQL);
			return null;
		}
		return fields;
	}
	/**
	 * تنفذ أوامر ملف التحديثات التي يكون إصدارها
	 * أكبر من الإصدار الحالي للقاعدة
	 * @param resourId ملف التحديثات
	 * @param currUpdate الإصدار الحالي
	 * @return
	 */
	public boolean updateFile(int resourId,int currUpdate,
			ArbSQLClass.ConvertFile typeCon,boolean isNotSync) {
		try {
			addMessage("updateFile: "+Integer.toString(currUpdate));
			InputStream raw = activity.getResources().openRawResource(resourId);
			BufferedReader readTxt = new BufferedReader(new InputStreamReader(raw));
			String SQL = "";
			boolean isUpdate=false;
			boolean isMssql =false;
			boolean isNoSync=false;
			while (true) {
				String codeLine="";
				codeLine = readTxt.readLine();
				if (codeLine == null) {
					break;
				}
				codeLine = codeLine.trim();
				if (codeLine.equals("--MSSQL_Begin")) {
					isMssql=true;
					continue;
				}
				if (codeLine.equals("--MSSQL_End")) {
					isMssql=false;
					continue;
				}
				if (codeLine.equals("--NotSync_Begin")) {
					isNoSync=true;
					continue;
				}
				if (codeLine.equals("--NotSync_End")) {
					isNoSync=false;
					continue;
				}
				if (codeLine.equals("GO")) {
					// Before the first version above currUpdate, blocks are not executed and their
					// text is not cleared at GO; the next version marker discards it.
					if(isUpdate) {
						// MySQL needs an engine and charset clause on each create table. The test
						// is case-sensitive, so only lowercase "create table" gets it.
						if (typeCon == ArbSQLClass.ConvertFile.MssqlToMySQL) {
							if (SQL.contains("create table")) {
								SQL += " ENGINE=InnoDB DEFAULT CHARSET=utf8; ";
							}
						}
						// The MSSQL check comes first, so an MSSQL-only block is only logged on
						// any other back end. NotSync blocks are skipped only on SQLite and only
						// when the caller passes isNotSync.
						if(typeSQL!=ArbSQLClass.TypeSQL.MSSQL&&isMssql){
							addMessage("------No MSSQL:Start");
							addMessage(SQL);
							addMessage("------No MSSQL:End");
						}else if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2 && isNotSync && isNoSync) {
							addMessage("------No NotSync:Start");
							addMessage(SQL);
							addMessage("------No NotSync:End");
						}else {
							addMessage("------Execute:Start");
							addMessage(SQL);
							addMessage("------Execute:End");
							// A failing block is reported and the script continues, so one bad
							// statement does not stop later versions.
							try {
								execSQL(SQL);
							} catch (Exception ex) {
								addError(Error016, ex,SQL);
							}
						}
						SQL = "";
					} 
				}else if(codeLine.equals("")){
					
				}else if(codeLine.trim().indexOf("//")==0){
					// سطر الإصدار يبدأ كتلة أوامر جديدة
					if(!isUpdate){
						// Strips the leading "//" and parses the rest as the version number of the
						// block that follows.
						int intVer=ArbConvert.StrToInt(
								codeLine.substring(2, codeLine.length()));
						if(currUpdate<intVer){
							isUpdate=true;
						}
						if(isUpdate){
							addMessage("start v: "+Integer.toString(intVer));
						}
					}
					SQL = "";
				} else{
					SQL += " " + curructLine(codeLine,typeCon) + " ";
				}
			}
			raw.close();
			readTxt.close();
			return true;
		} catch (IOException e) {
			addMessage("ArbDbSQL006: "+e.getMessage());
			return false;
		}
	}
	/**
	 * Rewrites one MSSQL script line for the target dialect; None leaves it unchanged. For
	 * example, "Id uniqueidentifier ROWGUIDCOL NOT NULL" under MssqlToMySQL becomes "Id
	 * varchar(36)   NOT NULL". Whole lines that add foreign keys or start with the count guard are
	 * blanked out.
	 */
	private String curructLine(String line, ArbSQLClass.ConvertFile typeCon) {
		String retuLine = line;
		if (typeCon == ArbSQLClass.ConvertFile.MssqlToSqlite) {
			line = line.replace("COLLATE ARABIC_CI_AI", " ");
			line = line.replace("nvarchar", "varchar");
			line = line.replace("Data image NULL", "Data BLOB NULL");
			line = line.replace("Logo image NULL", "Logo BLOB NULL");
			line = line.replace("Data varbinary(Max) NULL", "Data BLOB NULL");
			line=changeShortSQL(line);

			// المفاتيح الخارجية لا تنفذ
			int fSucc = line.indexOf("FOREIGN KEY REFERENCES");
			if (fSucc > 0) {
				line = line.substring(0, fSucc) + " ,";
			}
			if (line.contains("ALTER TABLE") && line.contains("ADD FOREIGN KEY")) {
				line = "";
			}
			if (line.contains("if ((select count(*) from")) {
				line = "";
			}
			retuLine = line;
		} else if (typeCon == ArbSQLClass.ConvertFile.MssqlToMySQL) {
			line = line.replace("COLLATE ARABIC_CI_AI", " ");
			// GETDATE() is replaced by a fixed literal before changeShortSQL runs, so on the MySQL
			// path the current-time substitution in changeShortSQL never sees it. The SQLite path
			// does receive the current time.
			line = line.replace("GETDATE()", " '2000-01-01 00:00:00' ");
			line = line.replace("nvarchar", "varchar");
			line = line.replace("uniqueidentifier", "varchar(36)");
			line = line.replace("ROWGUIDCOL", " ");
			line = line.replace("Data image NULL", "Data BLOB NULL");
			line = line.replace("Logo image NULL", "Logo BLOB NULL");
			line = line.replace("Data varbinary(Max) NULL", "Data BLOB NULL");
			line=changeShortSQL(line);

			// المفاتيح الخارجية لا تنفذ
			int fSucc = line.indexOf("FOREIGN KEY REFERENCES");
			if (fSucc > 0) {
				line = line.substring(0, fSucc) + " ,";
			}
			if (line.contains("ALTER TABLE") && line.contains("ADD FOREIGN KEY")) {
				line = "";
			}
			if (line.contains("if ((select count(*) from")) {
				line = "";
			}
			retuLine = line;
		}
		return retuLine;
	}
	/**
	 * عند وجود GUID في ملف التحديث يمكن
	 * تغييره عن طريق تحديد القيم القديمة
	 * والقيم الجديدة
	 * @param ChangeGUID
	 * @param SQL
	 * @return
	 */
	private String changeNewGUID(List<ArbSQLClass.ChangeGUID> ChangeGUID,String SQL) {
		for (int i = 0; i < ChangeGUID.size(); i++) {			
			SQL=SQL.replace(ChangeGUID.get(i).guidOld,ChangeGUID.get(i).guidNew);
		}
		return SQL;
	}
	/**
	 * تقرأ قيم GUID القديمة من الملف وتنشئ لكل منها
	 * قيمة جديدة، ولا تعيد القراءة إذا كانت القائمة محملة
	 * @param resourId ملف التحديث
	 */
	public void reloadChangeGUID(int resourId) {
		if (changeGUID != null) {
			return;
		}
		try {
			changeGUID = new ArrayList<>();
			InputStream raw = activity.getResources().openRawResource(resourId);
			BufferedReader readTxt = new BufferedReader(new InputStreamReader(raw));
			while (true) {
				String codeLine = "";
				codeLine = readTxt.readLine();
				if (codeLine == null) {
					break;
				}
				ArbSQLClass.ChangeGUID change = new ArbSQLClass.ChangeGUID();
				change.guidOld = ArbConvert.removeBOM(codeLine.trim());
				change.guidNew = ArbSQLGlobal.newGuid();
				changeGUID.add(change);
			}
			raw.close();
			readTxt.close();
		} catch (Exception e) {
			addMessage("ArbDbSQL004: " + e.getMessage());
			changeGUID = null;
		}
	}
	/**
	 * تنفذ أوامر الملف المفصولة بالسطر GO
	 * @param filSQL ملف فيه مجموعة من الأوامر
	 * @return
	 */
	public boolean executeFile(int filSQL, ArbSQLClass.ConvertFile type, boolean isChangeGUID) {
		try {
			addMessage("executeFile: "+type.name());
			InputStream raw = activity.getResources().openRawResource(filSQL);
			BufferedReader readTxt = new BufferedReader(new InputStreamReader(raw));
			String SQL = "";
			while (true) {
				String codeLine = "";
				codeLine = readTxt.readLine();
				if (codeLine == null) {
					break;
				}
				if (codeLine.equals("GO")) {
					// GUID replacement is applied to the whole block just before execution, and
					// only when requested and when reloadChangeGUID has loaded the list.
					if (isChangeGUID) {
						if (changeGUID != null) {
							SQL = changeNewGUID(changeGUID, SQL);
						}
					}
					if (type == ArbSQLClass.ConvertFile.MssqlToMySQL) {
						if (SQL.contains("create table")) {
							SQL += " ENGINE=InnoDB DEFAULT CHARSET=utf8; ";
						}
					}
					try {
						execSQL(ArbConvert.trimAll(SQL));
					} catch (Exception ex) {
						addError(Error012, ex,SQL);
					}
					SQL = "";
				} else {
					SQL += "\n " + curructLine(codeLine,type);
				}
			}
			raw.close();
			readTxt.close();
			return true;
		} catch (Exception e) {
			addMessage("ArbDbSQL004: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Derives the conversion from the given back-end type through typeToConvert and then runs the
	 * file as executeFile does.
	 */
	public void executeFileMssql(int filSQL, ArbSQLClass.TypeSQL typeSQL, boolean isChangeGUID) {
		addMessage("executeFileMssql: "+typeSQL.name());
		executeFile(filSQL,typeToConvert(typeSQL),isChangeGUID);
	}
	/**
	 * Replaces the MSSQL shorthand with literals that other dialects accept. Every NEWID() in one
	 * call gets the same new GUID, because a single value is generated per call. For example,
	 * "values (NEWID(), NEWID())" inserts one GUID twice.
	 */
	private String changeShortSQL(String SQL) {
		if(SQL.contains("0x0")){
			SQL=SQL.replace("0x0", "'00000000-0000-0000-0000-000000000000'");
		}
		if(SQL.contains("NEWID()")){
			SQL=SQL.replace("NEWID()", "'"+ArbSQLGlobal.newGuid()+"'");
		}
		if(SQL.contains("GETDATE()")){
			SQL=SQL.replace("GETDATE()", "'"+getDateTimeNow()+"'");
		}
		return SQL;
	}
	/**
	 * Locale.US keeps the digits ASCII. The time is taken in the default time zone of the device.
	 */
	private String getDateTimeNow(){
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return dateFormat.format(date);
	}
	/**
	 * MSSQL receives the text untouched; all other back ends get the shorthand rewrite before
	 * dispatch.
	 */
	private void exeuteSQL(String SQL) throws Exception {
		if(typeSQL !=ArbSQLClass.TypeSQL.MSSQL) {
			SQL = changeShortSQL(SQL);
		}
		if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
			conLite.execSQL(SQL);
		} else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
			conClient.execSQL(SQL);
		} else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
			conWeb.execSQL(SQL);
		} else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
			conMy.execSQL(SQL);
		} else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
			conSQL.execSQL(SQL);
		}
	}
	/**
	 * Blank text does nothing and is not counted. A non-blank call counts once, even when it is
	 * split into several parts. Every back end except MSSQL splits on ArbSQLConst.NewLineSQL and
	 * runs the parts in order, and an exception in one part stops the rest.
	 */
	public void execSQL(String SQL) throws Exception {
		if(!SQL.trim().equals("")) {
			indexProcessorExecute++;
			indexProcessorTotal++;
			if(isMesCPU){
				addMesSQLStart("------------execSQL: "+Integer.toString(indexProcessorTotal));
				addMesSQL(SQL);
				addMesSQL("------------------------------------");
			}
			if(!SQL.contains(ArbSQLConst.NewLineSQL)||typeSQL ==ArbSQLClass.TypeSQL.MSSQL) {
				exeuteSQL(SQL);
				return;
			}
			// تنفيذ كل أمر على حدة
			String[] list=ArbText.getArray(SQL, ArbSQLConst.NewLineSQL);
			if(list==null) {
				throw new Exception("Error SQL List: Null");
			}
			for (int i = 0; i < list.length; i++) {
				if(!list[i].trim().equals("")) {
					exeuteSQL(list[i]);
				}
			}
		}
	}
	/**
	 * تنفذ نص الأوامر المفصولة بالسطر GO
	 * @param SQL
	 * @return
	 */
	public boolean executeFileStr(String SQL) {
		try {
			String line="";
			String code="";
			while(SQL.contains("\n")) {
				int endIndex=SQL.indexOf("\n");
				line=SQL.substring(0, endIndex);
				SQL=SQL.substring(endIndex+1, SQL.length()).trim();
				if(line.trim().equals("GO")) {
					try {
						execSQL(code);
					} catch (Exception ex) {
						addError(Error013, ex,code);
					}
					code="";
				}else {
					code+=" "+line;
				}
				ArbGlobal.addMes("codeLine: "+SQL.indexOf("\n"));
			}
			// The final line has no newline after it, so the loop never added it to code. It joins
			// the pending block unless it is GO.
			line=SQL.trim();
			if(!line.equals("")&&!line.equals("GO")) {
				code+=" "+line;
			}
			if(!code.equals("")) {
				try {
					execSQL(code);
				} catch (Exception ex) {
					addError(Error014, ex,code);
				}
			}
			return true;
		} catch (Exception e) {
			addMessage("ArbDbSQL005: "+e.getMessage());
			return false;
		}
	}
	/**
	 * Not counted in the processor counters. All five connection fields are handed over, and the
	 * statement uses the one that typeSQL selects.
	 */
	public ArbDbStatement compileStatement(String val) {
		if(isMesCPU){
			addMesSQLStart("------------compileStatement");
			addMesSQL(val);
			addMesSQL("------------------------------------");
		}
		String sql=val;
		if (typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
			sql = changeShortSQL(sql);
		}
		return new ArbDbStatement(this,typeSQL,conLite,conMy,conSQL,conClient,conWeb,sql);
	}
	/**
	 * Creates a cursor built only from a column count, with no query or connection involved.
	 */
	public ArbDbCursor memoryQuery(int column){
		return new ArbDbCursor(column);
	}
	
	public ArbDbCursor rawQuery(String val) {
		return rawQuery(val,false);
	}
	
	/**
	 * With mesError false, any failure propagates as is. With mesError true, a failure whose
	 * message mentions "Connection" or "closed" triggers checkConnect and one retry with mesError
	 * false, so the retry cannot loop. The retry is counted again. Any other failure is rethrown
	 * as a new Exception carrying only the message.
	 */
	public ArbDbCursor rawQuery(String val,boolean mesError) {
		try {
			String sql = val;
			if (typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				sql = changeShortSQL(sql);
			}
			indexProcessorTotal++;
			indexProcessorQuery++;
			if(isMesCPU){
				if(mesError){
					addMesSQLStart("------------rawQuery_Check: "+Integer.toString(indexProcessorTotal));
				}else {
					addMesSQLStart("------------rawQuery: "+Integer.toString(indexProcessorTotal));
				}			
				addMesSQL(sql);
				addMesSQL("------------------------------------");
			}
			if(!mesError) {
				ArbDbCursorBase mCursor=new ArbDbCursorBase(typeSQL,conLite,conMy,conSQL,conClient,conWeb, sql);
				return new ArbDbCursor(mCursor, sql);
			}else {
				try {
					ArbDbCursorBase mCursor=new ArbDbCursorBase(typeSQL,conLite,conMy,conSQL,conClient,conWeb, sql);
					return new ArbDbCursor(mCursor, sql);
				} catch (Exception e) {
					String mes = e.getMessage();
					if(mes!=null) {
						if(mes.contains("Connection")||mes.contains("closed")) {
							if(checkConnect()) {
								ArbGlobal.showMesC(activity, R.string.arb_connect_again);
								return rawQuery(sql,false);
							}
						}
					}
					throw new Exception(mes);
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	// يعيد رمي الاستثناء دون الحاجة إلى إعلانه
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	/**
	 * The JDBC back ends start a transaction by turning autocommit off. Any exception returns
	 * false, and the begin counter is then not increased.
	 */
	public boolean transactionBegin() {
		if(!IsTransaction){
			return true;
		}
		try {
			if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
				conLite.con.beginTransaction();
				indexTransactionBegin ++;
			}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
				conClient.beginTransaction();
				indexTransactionBegin ++;
			}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
				conWeb.beginTransaction();
				indexTransactionBegin ++;
			}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
				conMy.con.setAutoCommit( false );
				indexTransactionBegin ++;
			}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
				conSQL.con.setAutoCommit( false );
				indexTransactionBegin ++;
			}
			indexProcessorTotal++;
			if(isMesCPU){
				addMesSQLStart("------------TransactionBegin: "+Integer.toString(indexProcessorTotal));
				addMesSQL("indexTransactionBegin: "+indexTransactionBegin);
				addMesSQL("------------------------------------");
			}
			return true;	
		} catch (Exception e) {
			addMessage("Error transactionBegin : "+e.getMessage());
			return false;
		}
	}
	
	/**
	 * The two local-style back ends end the transaction without marking it successful. For MySQL
	 * and MSSQL, a failing rollback is only logged, and autocommit is still switched back on so
	 * later statements are not left pending.
	 */
	public void transactionRollback(){
		if(IsTransaction){
			try {
				if(isMesCPU){
					addMesSQL("*****Rollback:"+indexTransactionBegin);
				}
				if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
					indexTransactionRollback ++;
					conLite.con.endTransaction();
				}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
					indexTransactionRollback ++;
					conClient.endTransaction();
				}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
					indexTransactionRollback ++;
					conWeb.endTransaction();
				}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
					indexTransactionRollback ++;
					try {
						conMy.con.rollback();
					} catch (Exception e) {
						addMessage("Error transactionRollback : "+e.getMessage());
					}
					conMy.con.setAutoCommit( true );
				}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
					indexTransactionRollback ++;
					try {
						conSQL.con.rollback();
					} catch (Exception e) {
						addMessage("Error transactionRollback : "+e.getMessage());
					}
					conSQL.con.setAutoCommit( true );
				}
				indexProcessorTotal++;
				if(isMesCPU){
					addMesSQLStart("------------TransactionRollback: "+Integer.toString(indexProcessorTotal));
					addMesSQL("indexTransactionRollback: "+indexTransactionRollback);
					addMesSQL("------------------------------------");
				}
			} catch (Exception e) {
				addMessage("Error transactionRollback : "+e.getMessage());
			}
		}
	}
	/**
	 * Marks the transaction successful and ends it, or commits and restores autocommit. The
	 * SQLException is passed to the caller. If a commit throws, the autocommit reset and the
	 * counter are skipped, leaving the connection in manual-commit mode until transactionRollback
	 * runs.
	 */
	public void transactionSuccess() throws SQLException {
		if(IsTransaction){
			if(typeSQL ==ArbSQLClass.TypeSQL.SQLite2){
				conLite.con.setTransactionSuccessful();
				conLite.con.endTransaction();
				indexTransactionSuccessful ++;
			}else if(typeSQL ==ArbSQLClass.TypeSQL.ClientSQL){
				conClient.setTransactionSuccessful();
				conClient.endTransaction();
				indexTransactionSuccessful ++;
			}else if(typeSQL ==ArbSQLClass.TypeSQL.Web){
				conWeb.setTransactionSuccessful();
				conWeb.endTransaction();
				indexTransactionSuccessful ++;
			}else if(typeSQL ==ArbSQLClass.TypeSQL.MySQL){
				conMy.con.commit();
				conMy.con.setAutoCommit( true );
				indexTransactionSuccessful ++;
			}else if(typeSQL ==ArbSQLClass.TypeSQL.MSSQL){
				conSQL.con.commit();
				conSQL.con.setAutoCommit( true );
				indexTransactionSuccessful ++;
			}
			indexProcessorTotal++;
			if(isMesCPU){
				addMesSQLStart("------------TransactionSuccess: "+Integer.toString(indexProcessorTotal));
				addMesSQL("indexTransactionSuccessful: "+indexTransactionSuccessful);
				addMesSQL("------------------------------------");
			}
		}
	}
}
