/*
 * Abstract base for the main screen: it builds the start-database dialog and the language chooser,
 * wires the main menu, signs a user in against the Users or Hosts table, records login and logout
 * rows, and starts other activities with extras packed from ReportOptions arrays. Control runs
 * from startLanguage, whose dismiss calls startLogin, to either a one-time demo step or
 * showStartHelp. Shared state is small: isDialogStartDB guards the start dialog's dismiss,
 * loginDialog receives scanned login text, and isDoubleClose decides whether Back asks before
 * exiting. Subclasses supply the abstract hooks that sign in, open the company database and show
 * settings.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

/**
 * Static accessors expose the dialogs and spinners built here to helper listener and runnable
 * classes; each field stays null until startDB or startLanguage has built it.
 */
public abstract class AccountBaseActivity extends PermissionActivity {
	/**
	 * onActivityResult passes a scanned result for request 8 to this object only when it is
	 * non-null, so a scan without it is dropped silently.
	 */
	public DatabaseManager databaseManagement;
	
	/**
	 * Tag values put on the main-menu views in startMenu. Every view gets the same listener kind
	 * with mode 1, so the tag is the only per-view difference set here; balanceID is shared by
	 * both currency price labels.
	 */
	private final int menuID = 0;
	private final int styleID = 1;
	private final int socketID = 6;
	public final int settingID = 7;
	private final int balanceID = 10;
	private final int activeID = 12;
	private final int chatID = 13;
	
	/**
	 * Set by showLogin; request 9 scan results fill its fields only after it has been assigned.
	 */
	LoginHelper loginDialog = null;
	private ArbDbCurrencySetupSpinner spinnerCurrencySetup;
	private ArbDbTypePartPos spinnerTypePos;
	
	
	private LocalizedDialog dialogStartDB;
	private LocalizedDialog dialogLanguage;
	/**
	 * startDB sets this to true each time it builds the dialog. The dismiss listener runs
	 * setStartLang only while it is true and then clears it, so setStartLang runs at most once per
	 * dialog, and never if disableDialogStartDB ran first.
	 */
	private boolean isDialogStartDB = true;
	/**
	 * Counts the permission messages shown by openActive1. With the permission denied, the first
	 * two calls show the message and return (0 to 1, then 1 to 2); from the third call on, 2 < 2
	 * fails and the method goes on to the storage check.
	 */
	private int indexActivePermission = 0;
	
	
	public static LocalizedDialog getDialogStartDB(AccountBaseActivity activity){
		return activity.dialogStartDB;
	}
	
	public static boolean getIsDialogStartDB(AccountBaseActivity activity){
		return activity.isDialogStartDB;
	}
	
	/** The start dialog closed through one of its buttons: its dismiss no longer runs setStartLang. */
	public static void disableDialogStartDB(AccountBaseActivity activity){
		activity.isDialogStartDB = false;
	}
	
	public static LocalizedDialog getDialogLanguage(AccountBaseActivity activity){
		return activity.dialogLanguage;
	}
	
	public static ArbDbCurrencySetupSpinner getSpinnerCurrencySetup(AccountBaseActivity activity){
		return activity.spinnerCurrencySetup;
	}
	
	public static ArbDbTypePartPos getSpinnerTypePos(AccountBaseActivity activity){
		return activity.spinnerTypePos;
	}
	
	/**
	 * isDoubleClose starts false, so onBackPressedCallback does nothing until startLogin sets it;
	 * logout clears it again.
	 */
	public AccountBaseActivity(){
		isDoubleClose = false;
		isShowProgram = false;
	}
	
	/**
	 * Resizes flpMain to the stored screen size before the style is applied again; a failure is
	 * logged as DB086 and not rethrown.
	 */
	public void reloadStyle(){
		try{
			// reload layout size
			setSizeLayout(this, R.id.flpMain, AppOptions.screenSize);
			
			// reload style
			AppContext.applyStyle(this, null, R.id.flpMain, true);
		}
		catch(Exception err){
			ArbGlobal.addError("DB086", err);
		}
	}
	
	
	// -------------------------- main menu --------------------------
	public void reloadTitle(){
		try{
			// reload title
			TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
			lblTitle.setText(Html.fromHtml(getLang(R.string.arb_acc_db_name), null, null));
			
			// reload note
			TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
			// The note has three possible outcomes. An expired license gives "<expired text> 1000
			// <product>" when appType is 5 and "... 100 ..." otherwise. Failing that, a ready sync
			// shows the license message. In any other case the label is set to an empty string,
			// which clears text left from an earlier call.
			String mes = "";
			if(LicenseManager.isLicenseExpired()){
				mes = getLang(R.string.arb_mes_expired_access_version) + " ";
				mes += Integer.toString(AppStorage.appType == 5 ? 1000 : 100);
				mes += " " + getLang(R.string.arb_product);
			}
			else if(AppContext.isSyncReady()){
				mes = LicenseManager.getLicenseMessage();
			}
			lblMessage.setText(mes);
			if(isUseRightAutoLang){
				((LinearLayout) findViewById(R.id.popup)).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
		}
		catch(Exception err){
			ArbGlobal.addError("DB111", err);
		}
	}
	
	
	// -------------------------- tool menu --------------------------
	
	public void showMenu(View arg0){ }
	
	
	public void showStyle(View arg0){ }
	
	public void clickChat(View arg0){ }
	
	
	// -------------------------- action menu --------------------------
	public abstract void clickSocket();
	public abstract void showSetting();
	public abstract void showProgram();
	public abstract void setStartLang();
	public abstract void reloadBalance(String strLevel);
	
	
	// -------------------------- connection --------------------------
	@Override
	public boolean quit(){
		closeAll();
		return true;
	}
	
	
	/**
	 * Setting isDoubleClose first makes Back ask for exit confirmation from here on. The UI step
	 * with mode 0 is posted before the demo option is read.
	 */
	public void startLogin(){
		ArbGlobal.addMes("****startLogin");
		try{
			isDoubleClose = true;
			
			runOnUiThread(new StartupRunnable(this, 0));
			
			// The option is read for the all-zero user key with "true" passed as the default. It
			// is saved back as "false" before the demo step is posted, so the demo branch runs at
			// most once per stored option; later calls go to showStartHelp.
			String strTemp = AppOptions.getOptionForUser("isStartDemo", Boolean.toString(true), "00000000-0000-0000-0000-000000000000");
			
			boolean isStartDemo = ArbConvert.StrToBool(strTemp);
			if(isStartDemo){
				ArbGlobal.addMes("****isStartDemo");
				AppOptions.saveOption("isStartDemo", Boolean.toString(false), "00000000-0000-0000-0000-000000000000");
				runOnUiThread(new StartupRunnable(this, 1));
			}
			else{
				showStartHelp();
			}
		}
		catch(Exception err){
			ArbGlobal.addError("DB087", err);
		}
	}
	
	
	public abstract void startDemoDB(PartSelectionScreen parent);
	public abstract void startDemoDB2();
	public abstract void showStartHelp();
	
	
	
	
	
	/**
	 * The dialog cannot be cancelled, so the user must pick Yes (dispatcher mode 1) or No
	 * (listener 14).
	 */
	public void onBackPressedCallback(){
		if(!isDoubleClose) return;
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getLang(R.string.arb_mes_want_exit));
			builder.setCancelable(false);
			builder.setPositiveButton(getLang(R.string.arb_yes), new ConfirmDialogDispatcher(this, 1));
			builder.setNegativeButton(getLang(R.string.arb_no), new DialogClickListener4(14));
			builder.create().show();
		}
		catch(Exception err){
			ArbGlobal.addError("DB088", err);
		}
	}
	
	
	/**
	 * Branches on AppStorage.appType. Values 1, 4, 5 and 6 show the start dialog. Any other value
	 * runs CreateDatabaseDemo only when the connection's database name equals "Demo_DB_GA", and
	 * otherwise does nothing.
	 */
	public void startDB(){
		if(AppStorage.appType == 1 || AppStorage.appType == 4 ||
			AppStorage.appType == 6 || AppStorage.appType == 5)
		{
			ArbGlobal.addMes("****startDB");
			try{
				isDialogStartDB = true;
				
				// create dialog
				LocalizedDialog dialog = new LocalizedDialog(this, R.layout.main_before_connect, R.string.start_dialog_title);
				dialogStartDB = dialog;
				
				// set button 1
				Button btnOK1 = (Button) dialog.findViewById(R.id.btnDemo);
				btnOK1.setTag(2);
				btnOK1.setOnClickListener(new AccountBaseClickListener(this, 2));
				
				// set button 2
				Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
				btnClose.setTag(1);
				btnClose.setOnClickListener(new AccountBaseClickListener(this, 2));
				
				// set button 3
				Button btnShareApp = (Button) dialog.findViewById(R.id.btnShareApp);
				btnShareApp.setTag(3);
				btnShareApp.setOnClickListener(new AccountBaseClickListener(this, 2));
				
				// set button 4
				Button btnCreateServer = (Button) dialog.findViewById(R.id.btnCreateServer);
				btnCreateServer.setTag(0);
				btnCreateServer.setOnClickListener(new AccountBaseClickListener(this, 2));
				
				// set cpr 1
				spinnerTypePos = (ArbDbTypePartPos) dialog.findViewById(R.id.cprTypePos);
				// Index 1 is the default, and the blocks below override it. Traced: appType 1
				// keeps index 1 and every button; 5 gets index 0, hides the currency label and
				// disables Demo; 4 gets index 0, relabels Close to Select and hides Share; 6
				// passes through both the first and the last block, so it gets index 0, loses
				// Create Server, the currency label and Share, Demo is disabled and Close becomes
				// Select.
				spinnerTypePos.initItems(this, StoragePaths.headerResIds);
				spinnerTypePos.setIndex(1);
				if(AppStorage.appType == 6 || AppStorage.appType == 5 || AppStorage.appType == 7){
					spinnerTypePos.setIndex(0);
					dialog.findViewById(R.id.lblCurrencySetup).setVisibility(View.GONE);
					btnOK1.setEnabled(false);
				}
				if(AppStorage.appType == 4){
					spinnerTypePos.setIndex(0);
					btnClose.setText(getLang(R.string.arb_select));
					btnShareApp.setVisibility(View.GONE);
				}
				if(AppStorage.appType == 6){
					spinnerTypePos.setIndex(0);
					dialog.findViewById(R.id.btnCreateServer).setVisibility(View.GONE);
					dialog.findViewById(R.id.lblCurrencySetup).setVisibility(View.GONE);
					btnClose.setText(getLang(R.string.arb_select));
					btnShareApp.setVisibility(View.GONE);
				}
				
				// set currency setup
				spinnerCurrencySetup = (ArbDbCurrencySetupSpinner) dialog.findViewById(R.id.cprCurrencySetup);
				spinnerCurrencySetup.initItems(this);
				
				// set listener
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface arg0){
						if(isDialogStartDB){
							AppContext.mainActivity.setStartLang();
							isDialogStartDB = false;
						}
					}
				});
				
				// show dialog
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			}
			catch(Exception err){
				ArbGlobal.addError("DB100", err);
			}
		}
		else if(AppContext.connectionInfo.database.equals("Demo_DB_GA")){
			CreateDatabaseDemo();
		}
	}
	
	/**
	 * The account definition must exist before the demo data is loaded. Print-orders-server is
	 * then switched off both in memory and in the stored options, so it stays off after a restart.
	 */
	public void CreateDatabaseDemo(){
		// start account definition
		startAccountDef(false, false);
		
		// start demo
		startDemoDB2();
		
		AppOptions.isPrintOrdersServer = false;
		AppOptions.setBoolOption("isPrintOrdersServer", false);
	}
	
	
	/**
	 * Script order: filetext52 then filetext60 for a POS demo, else filetext51; filetext53 always;
	 * filetext61 only for mobile. Names are converted to the database language last, after every
	 * script has inserted its rows. An exception at any step logs DB133 and skips the remaining
	 * steps.
	 */
	public void startAccountDef(boolean isMobile, boolean isDemoPos){
		try{
			if(isDemoPos){
				AppContext.getDatabase().executeFile(R.raw.filetext52, ArbSQLClass.ConvertFile.None, true);
				AppContext.getDatabase().executeFile(R.raw.filetext60, ArbSQLClass.ConvertFile.None, true);
				// In the POS demo case both options are reset in memory and saved for all users,
				// so the in-memory and stored values match.
				AppOptions.accEndPeriodInventory = "00000000-0000-0000-0000-000000000000";
				AppOptions.accLastTimeGoods = "00000000-0000-0000-0000-000000000000";
				AppOptions.setOptionForAllUsers("accEndPeriodInventory", "00000000-0000-0000-0000-000000000000");
				AppOptions.setOptionForAllUsers("accLastTimeGoods", AppOptions.accLastTimeGoods);
			}
			else{
				AppContext.getDatabase().executeFile(R.raw.filetext51, ArbSQLClass.ConvertFile.None, true);
			}
			
			AppContext.getDatabase().executeFile(R.raw.filetext53, ArbSQLClass.ConvertFile.None, true);
			
			if(isMobile){
				AppContext.getDatabase().executeFile(R.raw.filetext61, ArbSQLClass.ConvertFile.None, true);
			}
			
			// change language account definition
			changeLanguageTable1All(false, true);
		}
		catch(Exception err){
			ArbGlobal.addError("DB133", err);
		}
	}
	
	/**
	 * Looks up the signing-in host in Hosts among rows with IsView = 1 whose Password equals the
	 * encrypted password. A row matches when userName equals Name or LatinName exactly or ignoring
	 * case; a non-empty systemId is tried the same way as a fallback. The first matching row wins
	 * and returns true, no match returns false, and any exception logs DB082 and returns false.
	 * The finally block closes the cursor on every path.
	 */
	public boolean setUserSqlSync(String userName, String systemId, String password){
		try{
			String strPass = " Password = " + SqlQuoting.quoteSqlText(AppContext.encrypt(password).trim()) + " ";
			ArbDbCursor tableUsers = null;
			try{
				String strSql = "select * from Hosts where (IsView = 1) and  " + strPass;
				tableUsers = AppContext.getDatabase().rawQuery(strSql, true);
				tableUsers.moveToFirst();
				while(!tableUsers.isAfterLast()){
					String strName = tableUsers.getStr("Name");
					String strLatinName = tableUsers.getStr("LatinName");
					// This is assigned for every row scanned, so after a failed search it holds
					// the last row's Type, and after a match it holds the matched row's Type.
					AppStorage.selectedIndex = tableUsers.getInt("Type");
					boolean isUser = userName.equals(strName) || userName.equals(strLatinName) || userName.toUpperCase().equals(strName.toUpperCase()) || userName.toUpperCase().equals(strLatinName.toUpperCase());
					if(!isUser && !systemId.equals("") && (systemId.equals(strName) || systemId.equals(strLatinName) || systemId.toUpperCase().equals(strName.toUpperCase()) || systemId.toUpperCase().equals(strLatinName.toUpperCase()))){
						isUser = true;
					}
					
					if(isUser){
						AppContext.userBillGuid = tableUsers.getGuid("UserBillGUID");
						AppContext.currentUserGuid = tableUsers.getGuid("GUID");
						// the signed-in host is the waiter of this device's orders
						AppContext.defaultWaiterGuid = tableUsers.getGuid("GUID");
						AppContext.posPatternsGuid = tableUsers.getGuid("PosPatternsGUID");
						AppContext.posPatterns2Guid = tableUsers.getGuid("PosPatterns2GUID");
						AppContext.isViewPos = tableUsers.getBool("IsViewPos");
						AppContext.isOrdersUserOnly = tableUsers.getBool("IsOrdersUserOnly");
						
						// set current user parameters
						AccessScope access = new AccessScope();
						access.branchGuid = tableUsers.getGuid("BranchGUID");
						// Hosts sign in with isAdmin passed as true, and the access scope carries
						// only the branch.
						setUser(AppContext.userBillGuid, access, userName, true);
						return true;
					}
					tableUsers.moveToNext();
				}
				return false;
			}
			finally{
				if(tableUsers != null){
					tableUsers.close();
				}
			}
		}
		catch(Exception err){
			ArbGlobal.addError("DB082", err);
			return false;
		}
	}
	
	
	
	/**
	 * Signs a user in from Users. Each row also carries CountOptions (its UserPower rows) and
	 * CustomizeAcc (its UserAcc rows). Only the first row whose name matches is tested: if it
	 * fails any check a message is shown and false is returned at once, without trying later rows.
	 */
	public boolean setUserSqlApp(String userName, String systemId, String password){
		try{
			String strPass = " (Password = " + SqlQuoting.quoteSqlText(AppContext.encrypt(password).trim()) + ") ";
			ArbDbCursor tableUsers = null;
			try{
				String strSql = " select *,  (select count(*) from UserPower where ParentGUID = Users.GUID) as CountOptions,  (select count(*) from UserAcc where UserAcc.UserGUID = Users.GUID) as CustomizeAcc  from Users where (IsView = 1) and  " + strPass;
				tableUsers = AppContext.getDatabase().rawQuery(strSql, true);
				tableUsers.moveToFirst();
				while(!tableUsers.isAfterLast()){
					String strName = tableUsers.getStr("Name");
					String strLatinName = tableUsers.getStr("LatinName");
					int countOptions = tableUsers.getInt("CountOptions");
					int typeUser = tableUsers.getInt("Type");
					boolean isAdmin = tableUsers.getBool("IsAdmin");
					boolean isUser = userName.equals(strName) || userName.equals(strLatinName) || userName.toUpperCase().equals(strName.toUpperCase()) || userName.toUpperCase().equals(strLatinName.toUpperCase());
					if(!isUser && !systemId.equals("") && (systemId.equals(strName) || systemId.equals(strLatinName) || systemId.toUpperCase().equals(strName.toUpperCase()) || systemId.toUpperCase().equals(strLatinName.toUpperCase()))){
						isUser = true;
					}
					
					if(isUser){
						// test version operations program
						if(AppStorage.appType != 2 && typeUser == 4){
							AppContext.showMessage(R.string.arb_mes_cant_operation_this_app);
						}
						else if(AppStorage.appType != 4 && typeUser == 1){
							AppContext.showMessage(R.string.arb_mes_cant_operation_this_app);
						}
						else if(AppStorage.appType == 6 && !isAdmin){
							AppContext.showMessage(R.string.arb_mes_cant_operation_this_app);
						}
						else if(!isAdmin && countOptions == 0){
							AppContext.showMessage(getLang(R.string.arb_mes_option_powers_empty) + "\n" + getLang(R.string.arb_mes_this_screen_needs_administrator_password));
						}
						else{
							// test online user
							if(!AppContext.settingsHolder.isOffline && tableUsers.getBool("IsOfflineWorkOnly")){
								AppContext.showMessage(R.string.arb_mes_enter_to_offline_to_continue);
							}
							else{
								// set current user parameters
								AccessScope access = new AccessScope();
								String strUserCode = tableUsers.getGuid("GUID");
								tableUsers.getGuid("GUID");
								access.name = tableUsers.getStr("Name");
								access.latinName = tableUsers.getStr("LatinName");
								access.costGuid = tableUsers.getGuid("CostGUID");
								access.branchGuid = tableUsers.getGuid("BranchGUID");
								access.storeGuid = tableUsers.getGuid("StoreGUID");
								access.custAccGuid = tableUsers.getGuid("CustAccGUID");
								access.supplierAccGuid = tableUsers.getGuid("SupplierAccGUID");
								access.cashAccGuid = tableUsers.getGuid("CashAccGUID");
								access.bankAccGuid = tableUsers.getGuid("BankAccGUID");
								access.cardAccGuid = tableUsers.getGuid("CardAccGUID");
								access.maxDiscRate = tableUsers.getDouble("MaxDiscRate");
								access.isShowAccountOnly = tableUsers.getBool("IsShowAccountOnly");
								access.isShowPatternsOnly = tableUsers.getBool("IsShowPatternsOnly");
								access.isUserCustomization = tableUsers.getBool("IsUserCustomization");
								access.alertPrice = tableUsers.getInt("AlertPrice");
								access.banPrice = tableUsers.getInt("BanPrice");

								access.groupGuid = tableUsers.getGuid("GroupGUID");
								access.storeAccGuid = tableUsers.getGuid("StoreAccGUID");
								access.printerGuid = tableUsers.getGuid("PrinterGUID");
								// True only when the user sees their own accounts only, both the
								// customer and supplier account GUIDs equal the all-zero GUID
								// string, and at least one UserAcc row exists. With those flags
								// and CustomizeAcc = 3 it is true; with CustomizeAcc = 0 it is
								// false.
								access.isCustomizeAcc = access.isShowAccountOnly && access.supplierAccGuid.equals("00000000-0000-0000-0000-000000000000") && access.custAccGuid.equals("00000000-0000-0000-0000-000000000000") && tableUsers.getInt("CustomizeAcc") > 0;
								ArbGlobal.addMes("**********isCustomizeAcc: " + access.isCustomizeAcc);

								setUser(strUserCode, access, userName, isAdmin);
								return true;
							}
						}
						return false;
					}
					tableUsers.moveToNext();
				}
				return false;
			}
			finally{
				if(tableUsers != null){
					tableUsers.close();
				}
			}
		}
		catch(Exception err){
			ArbGlobal.addError("DB082", err);
			return false;
		}
	}
	
	/**
	 * appType 8 signs in against Hosts; every other appType signs in against Users.
	 */
	public boolean setUserSql(String userName, String systemId, String password){
		ArbGlobal.addMes("setUserSql: " + userName);
		
		if(AppStorage.appType == 8){
			return setUserSqlSync(userName, systemId, password);
		}
		else{
			return setUserSqlApp(userName, systemId, password);
		}
	}
	
	
	public abstract void setUser(String userGuid, AccessScope access, String userName, boolean isAdmin);
	public abstract DbOpenState openCompanyDatabase();
	public abstract void reloadLanguageDB() throws Exception;
	
	
	
	/**
	 * Each step looks up its view and attaches a listener, and the first exception logs DB361 and
	 * skips the remaining wiring. The title gets a long-click listener with mode 6 instead of a
	 * tag.
	 */
	public void startMenu(){
		try{
			// menu 1
			ImageView img = (ImageView) this.findViewById(R.id.imgMenu);
			img.setTag(menuID);
			img.setOnClickListener(new AccountBaseClickListener(this, 1));
			
			// menu 2
			img = (ImageView) this.findViewById(R.id.imgStyle);
			img.setTag(styleID);
			img.setOnClickListener(new AccountBaseClickListener(this, 1));
			
			// menu 3
			img = (ImageView) this.findViewById(R.id.imgActive);
			img.setTag(activeID);
			img.setOnClickListener(new AccountBaseClickListener(this, 1));
			
			// menu 3.1
			if(LicenseManager.isLicenseExpired()){
				findViewById(R.id.imgSecure2).setVisibility(View.VISIBLE);
			}
			
			// menu 3.2
			img = (ImageView) this.findViewById(R.id.imgChat);
			img.setTag(chatID);
			img.setOnClickListener(new AccountBaseClickListener(this, 1));
			
			// menu 4
			TextView lblXML = (TextView) this.findViewById(R.id.lblTitle);
			lblXML.setOnLongClickListener(new ItemLongClickListener(this, 6));
			
			// menu 5
			img = (ImageView) this.findViewById(R.id.imgSocket2);
			img.setTag(socketID);
			img.setOnClickListener(new AccountBaseClickListener(this, 1));
			
			// menu 6
			lblXML = (TextView) this.findViewById(R.id.lblCurrencyPrice);
			lblXML.setTag(balanceID);
			lblXML.setOnClickListener(new AccountBaseClickListener(this, 1));
			
			lblXML = (TextView) this.findViewById(R.id.lblCurrencyPrice2);
			lblXML.setTag(balanceID);
			lblXML.setOnClickListener(new AccountBaseClickListener(this, 1));
		}
		catch(Exception err){
			ArbGlobal.addError("DB361", err);
		}
	}
	
	
	@Override
	public void onActivityResult(int requestID, int respondID, Intent intent){
		super.onActivityResult(requestID, respondID, intent);
		try{
			if(requestID == 8){
				if(respondID == RESULT_OK){
					String contents = intent.getStringExtra("SCAN_RESULT");
					if(databaseManagement != null){
						databaseManagement.handleImportedText(contents);
					}
				}
				else if(respondID == RESULT_CANCELED){
					showMes(getLang(R.string.arb_mes_operation_canceled));
				}
			}
			else if(requestID == 14){
				if(respondID == RESULT_OK){
					String contents = (intent.getStringExtra("SCAN_RESULT")).trim();
					try{
						// Every "recovery:" occurrence is removed and the rest is decrypted. The
						// value is accepted only if it is non-empty and differs from its input; it
						// is then saved as the serial number and activation reopens on the main
						// activity. A SecurityException here is logged as DB421 and does not reach
						// the outer handler.
						if(contents.contains("recovery:")){
							contents = contents.replace("recovery:", "");
							String value = AppContext.decrypt(contents);
							if(!value.equals("") && !value.equals(contents)){
								AppOptions.serialNumber = value;
								AppOptions.saveSettings();
								AppContext.mainActivity.openActive1();
							}
						}
					}
					catch(SecurityException err){
						ArbGlobal.addError("DB421", err);
					}
				}
				else if(respondID == RESULT_CANCELED){
					showMes(getLang(R.string.arb_mes_operation_canceled));
				}
			}
			else if(requestID == 9){ // start login
				if(respondID == RESULT_OK){
					String contents = intent.getStringExtra("SCAN_RESULT");
					if(loginDialog != null){
						loginDialog.fillFieldsFromText(contents);
					}
				}
				else if(respondID == RESULT_CANCELED){
					showMes(getLang(R.string.arb_mes_operation_canceled));
				}
			}
		}
		catch(Exception err){
			ArbGlobal.addError("DB201", err);
		}
	}
	
	
	/**
	 * Starts a fresh LoginHelper with its fields reset and runs the login on DbLoginThread behind
	 * a progress dialog owned by AppContext.mainActivity. loginDialog is assigned after the thread
	 * starts.
	 */
	public void showLogin(){
		try{
			LoginHelper dialog = new LoginHelper();
			dialog.hasChanges = true;
			dialog.userGuid = "00000000-0000-0000-0000-000000000000";
			dialog.userPassword = "";
			dialog.userName = "";
			dialog.needsLoad = true;
			ProgressDialog barProgressDialog = ProgressDialog.show(AppContext.mainActivity, "", AppContext.translate(R.string.arb_conn_synch_data), true);
			DbLoginThread loginThread = new DbLoginThread(dialog, barProgressDialog);
			loginThread.start();
			loginDialog = dialog;
			
			ArbGlobal.addMes("showLogin");
		}
		catch(Exception err){
			ArbGlobal.addError("DB320", err);
		}
	}
	
	
	/**
	 * The log entry is written first, while the current user GUIDs that addUserLog reads are still
	 * set. Saved credentials are cleared only in the auto-login case; Back is then disarmed, the
	 * login view replaces the centre view, and a new login begins.
	 */
	public void logout(){
		try{
			addUserLog(AuthAction.Logout);
			// Stored credentials are cleared only when isLoginUserAuto is set. Otherwise they are kept
			// for the next login.
			if(AppOptions.isLoginUserAuto){
				AppOptions.isLoginUserAuto = false;
				AppOptions.loginUserName = "";
				AppOptions.loginUserPass = "";
				AppOptions.saveSettings();
			}
			ArbGlobal.addMes("logout");
			isDoubleClose = false;
			findViewById(R.id.login).setVisibility(View.VISIBLE);
			findViewById(R.id.xmlCenter).setVisibility(View.GONE);
			showLogin();
		}
		catch(Exception err){
			ArbGlobal.addError("DB081", err);
		}
	}
	
	
	/**
	 * The texts come from the arbstandard resources. OK passes the chosen index to
	 * DialogOptionClickListener with mode 1; Cancel uses listener 15.
	 */
	public static void confirmLanguageChange(final AccountBaseActivity activity, final int indexLang, String strLang){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(arb.mhm.arbstandard.R.string.arb_mes_want_continue_language) + " '" + strLang + "'");
		builder.setCancelable(false);
		builder.setPositiveButton(activity.getString(arb.mhm.arbstandard.R.string.arb_ok), new DialogOptionClickListener(activity, indexLang, 1));
		builder.setNegativeButton(activity.getString(arb.mhm.arbstandard.R.string.arb_cancel), new DialogClickListener4(15));
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * A ClientSQL connection or offline mode skips the chooser and goes straight to showLogin.
	 * Otherwise nine buttons are tagged 0 to 8 with one listener kind, mode 0, and dismissing the
	 * dialog continues with startLogin.
	 */
	public void startLanguage(){
		try{
			if(AppContext.connectionInfo.type == ArbSQLClass.TypeSQL.ClientSQL || AppContext.settingsHolder.isOffline){

				showLogin();
				return;
			}
			
			// create dialog
			LocalizedDialog dialog = new LocalizedDialog(this, R.layout.language_chooser, R.string.arb_lang);
			dialogLanguage = dialog;
			
			// set button 1
			Button btnOK1 = (Button) dialog.findViewById(R.id.btnOK);
			btnOK1.setTag(0);
			btnOK1.setOnClickListener(new AccountBaseClickListener(this, 0));
			
			// set button 2
			Button btnOK2 = (Button) dialog.findViewById(R.id.btnOK2);
			btnOK2.setTag(1);
			btnOK2.setOnClickListener(new AccountBaseClickListener(this, 0));
			
			// set button 3
			Button btnOK3 = (Button) dialog.findViewById(R.id.btnOK3);
			btnOK3.setTag(2);
			btnOK3.setOnClickListener(new AccountBaseClickListener(this, 0));
			
			// set button 4
			Button btnOK4 = (Button) dialog.findViewById(R.id.btnOK4);
			btnOK4.setTag(3);
			btnOK4.setOnClickListener(new AccountBaseClickListener(this, 0));
			
			// set button 5
			Button btnOK5 = (Button) dialog.findViewById(R.id.btnOK5);
			btnOK5.setTag(4);
			btnOK5.setOnClickListener(new AccountBaseClickListener(this, 0));
			
			// set button 6
			Button btnOK6 = (Button) dialog.findViewById(R.id.btnOK6);
			btnOK6.setTag(5);
			btnOK6.setOnClickListener(new AccountBaseClickListener(this, 0));
			
			// set button 7
			Button btnOK7 = (Button) dialog.findViewById(R.id.btnOK7);
			btnOK7.setTag(6);
			btnOK7.setOnClickListener(new AccountBaseClickListener(this, 0));
			
			// set button 8
			Button btnOK8 = (Button) dialog.findViewById(R.id.btnOK8);
			btnOK8.setTag(7);
			btnOK8.setOnClickListener(new AccountBaseClickListener(this, 0));
			
			// set button 9
			Button btnOK9 = (Button) dialog.findViewById(R.id.btnOK9);
			btnOK9.setTag(8);
			btnOK9.setOnClickListener(new AccountBaseClickListener(this, 0));
			
			// show dialog
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
			
			// set listener
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface arg0){
					startLogin();
				}
			});
		}
		catch(Exception err){
			ArbGlobal.addError("DB091", err);
		}
	}
	
	
	/**
	 * Status is 0 for Login and 1 for Logout, and any other action also gives 0. The user GUID is
	 * currentUserGuid unless it equals the all-zero GUID string, in which case userBillGuid is
	 * used.
	 */
	public void addUserLog(AuthAction action){
		try{
			ArbGlobal.addMes(AppContext.getSystemId());
			int status = 0;
			if(action == AuthAction.Login){
				status = 0;
			}
			else if(action == AuthAction.Logout){
				status = 1;
			}
			
			String strUserGUID = "00000000-0000-0000-0000-000000000000";
			if(!AppContext.currentUserGuid.equals("00000000-0000-0000-0000-000000000000")){
				strUserGUID = AppContext.currentUserGuid;
			}
			else{
				strUserGUID = AppContext.userBillGuid;
			}
			
			
			
			// With MSSQL sync the stored procedure receives the user, system id, status, version,
			// active id, device id and the offline flag, and returns a GUID that is only logged.
			// Otherwise a row is inserted locally with a fresh GUID, and the current time is read
			// separately for ModifiedDate and RefreshDate. Errors go to addError as DB103.
			if(AppOptions.isMssqlSyncEnabled()){
				String strSQL = "";
				strSQL = "exec proAddUserLog " + SqlQuoting.quotedGuid(strUserGUID);
				strSQL += ", " + SqlQuoting.quoteSqlText(AppContext.getSystemId());
				strSQL += ", " + Integer.toString(status);
				strSQL += ", " + SqlQuoting.quoteSqlText(ArbGlobal.getVersionName(this));
				strSQL += ", " + Integer.toString(AppContext.activeId);
				strSQL += ", " + Integer.toString(AppContext.deviceId);
				strSQL += ", " + SqlQuoting.boolToFlag(AppContext.settingsHolder.isOffline);
				
				String strGuid = AppContext.getDatabase().getGuidSQL(strSQL, "GUID");

				ArbGlobal.addMes("StateUserLog: " + strGuid);
			}
			else{
				String strSQL = "";
				strSQL += " insert into UserLog ";
				strSQL += " (GUID, State, SystemID, Version, ActiveID, DeviceID, UserGUID, ModifiedDate, RefreshDate) ";
				strSQL += " values ";
				strSQL += " (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
				ArbDbStatement stmt = AppContext.getDatabase().compileStatement(strSQL);
				stmt.bindGuid(1, ArbSQLGlobal.newGuid());
				stmt.bindInt(2, status);
				stmt.bindStr(3, AppContext.getSystemId());
				stmt.bindStr(4, ArbGlobal.getVersionName(this));
				stmt.bindInt(5, AppContext.activeId);
				stmt.bindInt(6, AppContext.deviceId);
				stmt.bindGuid(7, strUserGUID);
				stmt.bindDateTime(8, AppContext.getDateTimeNow());
				stmt.bindDateTime(9, AppContext.getDateTimeNow());
				stmt.executeInsert();
			}
		}
		catch(Exception err){
			addError("DB103", err);
		}
	}
	
	
	/**
	 * Checks the phone-state permission, which may be skipped after two refusals (see
	 * indexActivePermission), then checks that storage is writable, where a failed check returns
	 * after the warning. Only after both checks is CustomerInfoDialog created.
	 */
	public void openActive1(){
		try{
			permissionREAD_PHONE_STATE();
			
			// test permission
			if(!permissionREAD_PHONE_STATE() && indexActivePermission < 2){
				AppContext.showMessage(R.string.arb_mes_permissions_not_activated);
				indexActivePermission++;
				return;
			}
			
			// test storage
			String message = getLang(R.string.arb_report_info);
			boolean isStorage = AppStorage.checkWritableOrWarn(this, message, true);
			if(!isStorage) return;
			
			// open dialog
			CustomerInfoDialog dialog = new CustomerInfoDialog(this);
		}
		catch(Exception err){
			addError("DB488", err);
		}
	}
	
	
	
	
	/**
	 * Passes the stored database language index to the name converter.
	 */
	public void changeLanguageTable1Demo(){
		try{
			// get orig lang
			int origIndex = AppOptions.indexLangDB;
			
			// change demo to current lang
			DbNameConverter.switchNameLanguage(origIndex);
		}
		catch(Exception err){
			ArbGlobal.addError("DB356", err);
		}
	}
	
	
	/**
	 * An index of 0 skips the update. Any other index renames through DbNameConverter, with isUser
	 * and isGroup passed through as given.
	 */
	public void changeLanguageTable1All(boolean isUser, boolean isGroup){
		try{
			if(AppOptions.indexLangDB != 0){
				int currLangIndex = AppOptions.indexLangDB;
				DbNameConverter.updateNamesByLanguage(this, AppContext.getDatabase(), currLangIndex, isUser, isGroup);
			}
		}
		catch(Exception err){
			ArbGlobal.addError("DB355", err);
		}
	}
	
	/**
	 * Both overloads return true whether or not the activity actually started; failures are logged
	 * as DB353.
	 */
	public boolean showActivityReconnect(Class<?> source){
		showActivityReconnect(source, null);
		return true;
	}
	
	public boolean showActivityReconnect(Class<?> source, final ReportOptions[] options){
		try{
			// An SQLite2 database opens the activity directly. Any other type first runs
			// SyncWorker with mode 0 behind a progress dialog, and receives the same source and
			// options.
			if(AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.SQLite2){
				showActivity(source, options);
			}
			else{
				ProgressDialog barProgressDialog = ProgressDialog.show(this, "", getLang(R.string.arb_conn_synch_data), true);
				SyncWorker con = new SyncWorker(this, source, options, barProgressDialog, 0);
				con.start();
			}
		}
		catch(Exception err){
			ArbGlobal.addError("DB353", err);
		}
		return true;
	}
	
	/**
	 * Each option's mode picks the field sent as an extra under its code: 1 sends count as an int,
	 * 2 name, 3 guid, 4 isTest as a boolean; any other mode is skipped. Null options means no
	 * extras. An exception is logged as DB354 and the activity is not started.
	 */
	public void showActivity(Class<?> source, ReportOptions[] options){
		try{
			Intent intent = new Intent(this, source);
			if(options != null){
				for(int i = 0; i < options.length; i++){
					ReportOptions option = options[i];
					if(option.mode == 1){
						intent.putExtra(option.code, option.count);
					}
					else if(option.mode == 2){
						intent.putExtra(option.code, option.name);
					}
					else if(option.mode == 3){
						intent.putExtra(option.code, option.guid);
					}
					else if(option.mode == 4){
						intent.putExtra(option.code, option.isTest);
					}
				}
			}
			startActivity(intent);
		}
		catch(Exception err){
			ArbGlobal.addError("DB354", err);
		}
	}
	
	
	/**
	 * The builders return options in argument order for showActivity. For example, this overload
	 * with ("id", g, "n", 5, "t", "x") yields the extras id = g, n = 5 and t = "x".
	 */
	public ReportOptions[] getParameterGUID(String code, String guid, String code2, int count2, String code3, String name3){
		// add parameter
		ReportOptions pr1 = new ReportOptions();
		pr1.mode = 3;
		pr1.code = code;
		pr1.guid = guid;
		
		// add parameter
		ReportOptions pr2 = new ReportOptions();
		pr2.mode = 1;
		pr2.code = code2;
		pr2.count = count2;
		
		// add parameter
		ReportOptions pr3 = new ReportOptions();
		pr3.mode = 2;
		pr3.code = code3;
		pr3.name = name3;
		
		// add to list
		ReportOptions[] prList = {pr1, pr2, pr3};
		
		// return
		return prList;
	}
	
	/**
	 * Two options: a GUID (mode 3), then an int count (mode 1).
	 */
	public ReportOptions[] getParameterGUID(String code, String guid, String code2, int count2){
		// add parameter
		ReportOptions pr1 = new ReportOptions();
		pr1.mode = 3;
		pr1.code = code;
		pr1.guid = guid;
		
		// add parameter
		ReportOptions pr2 = new ReportOptions();
		pr2.mode = 1;
		pr2.code = code2;
		pr2.count = count2;
		
		// add to list
		ReportOptions[] prList = {pr1, pr2};
		
		// return
		return prList;
	}
	
	/**
	 * A single GUID option with mode 3.
	 */
	public ReportOptions[] getParameterGUID(String code, String guid){
		// add parameter
		ReportOptions pr1 = new ReportOptions();
		pr1.mode = 3;
		pr1.code = code;
		pr1.guid = guid;
		
		// add to list
		ReportOptions[] prList = {pr1};
		
		// return
		return prList;
	}
	
	/**
	 * A single int option with mode 1, read back from the count field.
	 */
	public ReportOptions[] getParameterInt(String code, int value){
		// add parameter
		ReportOptions pr1 = new ReportOptions();
		pr1.mode = 1;
		pr1.code = code;
		pr1.count = value;
		
		// add to list
		ReportOptions[] prList = {pr1};
		
		// return
		return prList;
	}
	
	/**
	 * Two boolean options with mode 4, in argument order.
	 */
	public ReportOptions[] getParameterBool(String code, boolean isTest, String code2, boolean isTest2){
		// add parameter
		ReportOptions pr1 = new ReportOptions();
		pr1.mode = 4;
		pr1.code = code;
		pr1.isTest = isTest;
		
		// add parameter
		ReportOptions pr2 = new ReportOptions();
		pr2.mode = 4;
		pr2.code = code2;
		pr2.isTest = isTest2;
		
		// add to list
		ReportOptions[] prList = {pr1, pr2};
		
		// return
		return prList;
	}
	
	/**
	 * A single boolean option with mode 4.
	 */
	public ReportOptions[] getParameterBool(String code, boolean isTest){
		// add parameter
		ReportOptions pr1 = new ReportOptions();
		pr1.mode = 4;
		pr1.code = code;
		pr1.isTest = isTest;
		
		// add to list
		ReportOptions[] prList = {pr1};
		
		// return
		return prList;
	}
	
	/**
	 * The management screen is posted with reservation false and an empty type, and the error
	 * dialog is shown straight after.
	 */
	public void showDatabaseManagement(Exception err){
		showDatabaseManagement(false, "");
		showMesDialog(err);
	}
	
	public void showDatabaseManagement(boolean reservation, String type){
		// Posted with runOnUiThread, so this can be called from a worker thread.
		runOnUiThread(new TaskRunnable(this, reservation, type));
	}
	
	public void showDatabaseManagementTime(boolean reservation, String type){
		// Runs on BackgroundTask3 with the type and mode 3.
		BackgroundTask3 rt = new BackgroundTask3(this, type, 3);
		rt.start();
	}
	
	public void hideProgressSplash(){
		// Splash steps use StartupRunnable modes 3 (hide) and 2 (show), posted to the UI thread.
		runOnUiThread(new StartupRunnable(this, 3));
	}
	
	public void showProgressSplash(){
		runOnUiThread(new StartupRunnable(this, 2));
	}
	
	@Override
	public void showMes(int mes){
		try{
			// Failures while showing the message are logged as DB085 and not rethrown.
			AppContext.showMessage(mes);
		}
		catch(Exception err){
			ArbGlobal.addError("DB085", err);
		}
	}
	
	@Override
	public void showMes(String mes){
		try{
			// Same handling as the int overload, for a ready-made string.
			AppContext.showMessage(mes);
		}
		catch(Exception err){
			ArbGlobal.addError("DB085", err);
		}
	}
	
	
	
	
	
	public void shareApp(){
		ArbInternet.shareApp(this);
	}
	
	public String setGetOperationClient(String operationCode, String getDate){
		return "err@r";
		
	}
	
	
	/**
	 * Returns false at once. The connection is opened on LoadRunnable, off the UI thread.
	 */
	public boolean openConnection(){
		// The title and splash updates are posted with runOnUiThread, so this method can run on
		// any thread before LoadRunnable takes over with mode 1.
		setProgressTitleText(".....");
		// start splash
		showProgressSplash();
		LoadRunnable worker = new LoadRunnable(this, 1);
		worker.start();
		return false;
	}
	
	public void setProgressTitleText(String message){
		// Both status setters post their text through a runnable, so callers on worker threads can
		// use them.
		runOnUiThread(new ConnectStatusUpdater(this, message));
	}
	
	public void setStatusMain(String message){
		runOnUiThread(new VersionInfoUpdater(this, message));
	}
	
	public void reloadLanguageLayout(){
		try{
			// The layout texts are reloaded before reloadTitle, so the title and note are rebuilt
			// in the newly loaded language.
			AppContext.applyLayoutLanguage(this, R.id.layMainRoot);
			reloadTitle();
		}
		catch(Exception err){
			ArbGlobal.addError("DB072", err);
		}
	}
	
	public void reloadLang(){
		try{
			// reload language
			if(AppContext.userBillGuid.equals("00000000-0000-0000-0000-000000000000")){
				AppContext.loadLanguage(this, AppOptions.indexLangDB);
			}
			else{
				AppContext.loadLanguage(this, AppOptions.numberV0);
			}
			
			runOnUiThread(new StartupRunnable(this, 4));
		}
		catch(Exception err){
			ArbGlobal.addError("DB071", err);
		}
	}
	
	public void reloadSecurity(){
		try{
			// Activation failures are logged as DB350 and do not reach the caller.
			LicenseManager.activate(this);
		}
		catch(Exception err){
			ArbGlobal.addError("DB350", err);
		}
	}

}
