/*
 * Builds a new accounting database from the one currently open: either a year-end rollover that
 * copies master data and writes opening balances, or a plain copy for rebuild and maintenance.
 * onCreate reads the isRebuild and isMaintenance extras, shapes the form to match, and fills the
 * pattern pickers, account pickers, price-policy picker, date pickers and connection fields. The
 * buttons start a DatabaseCheckThread in mode 0 or mode 1 behind a progress dialog. The static
 * steps take the screen as an argument and read its widgets and its connection and database
 * fields. importDatabase and exportDatabase each register a catalogue row with insertDbRecord,
 * open it through connectDatabase and openConnection, and then copy or renumber tables from
 * AppContext's database into the new target.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.BillsPatternsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.PricePolicySpinner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;
import java.util.ArrayList;

import lombok.SneakyThrows;

/**
 * Activity that holds both the form state and the open target connection; the static steps read
 * its widgets directly, so they are only meaningful while its views exist.
 */
public class RecyclingDatabase extends ScreenBaseActivity {

	/**
	 * Connection form inputs; insertDbRecord and connectDatabase both read and trim them, so the
	 * catalogue row and the live connection are built from the same text.
	 */
	public ArbDBEditText connectionNameEdit;
	public ArbDBEditText serverEdit;
	public ArbDBEditText databaseEdit;
	public ArbDBEditText userEdit;
	public ArbDBEditText passwordEdit;
	public ArbDBEditText portEdit;

	/**
	 * Engine choice; insertDbRecord stores the checked one as type 1 (MySQL), 2 (MSSQL), 3 (web)
	 * or 0 otherwise, and connectDatabase maps it to an ArbSQLClass.TypeSQL.
	 */
	public RadioButton sqliteRadio;
	public RadioButton mysqlRadio;
	public RadioButton mssqlRadio;
	public RadioButton webRadio;

    /**
     * Set by connectDatabase and opened by openConnection; database is the target that copyTable,
     * renumberTable, findOrCreateBill and the opening-balance writers insert into, while
     * AppContext.getDatabase() stays the source they read from.
     */
    public ArbSQLClass.TConnection connection;
    public ArbDbSQL database;

    /**
     * Opening-entry style for import: entry or posted makes createBillItems write opening stock
     * bills, and entry or bond makes createBondsEntries write the opening journal entry.
     */
    public RadioButton entryRadio;
    public RadioButton postedRadio;
    public RadioButton bondRadio;
    /**
     * billsPatternEdit supplies the pattern for opening stock bills, while
     * negativeStockPatternEdit supplies the pattern used by createNegativeStockBills.
     */
    public BillsPatternsEdit billsPatternEdit;
    public BillsPatternsEdit negativeStockPatternEdit;
    /**
     * Its index is passed to MaterialQueries.getCostByMethod to price every opening stock line.
     */
    public PricePolicySpinner pricePolicySpinner;
    /**
     * The budget account takes the stock-value line of the opening entry; the profit account takes
     * the balancing line, and when it is left at the zero GUID neither that line nor the FinalGUID
     * filter is applied.
     */
    public AccountsEdit budgetAccountEdit;
    public AccountsEdit profitAccountEdit;

    public CheckBox consolidateCheckBox;
    /**
     * Shared with every TableSyncer that copyTable and renumberTable create, so table copies can
     * report progress on it.
     */
    public ProgressDialog progressDialog;
    /**
     * setDefaultDates fills these as year-01-01 and year-12-31; clickRecyclingDatabase refreshes
     * them from the pickers, and beginningDate dates every opening bill and entry.
     */
    public String beginningDate;
    public String closingDate;
    /**
     * Final account whose member accounts are carried into the opening entry when a profit account
     * is chosen; onCreate replaces this default with a lookup.
     */
    public String budgetGuid = "00000000-0000-0000-0000-000000000000";
    
    public CalendarEdit beginningDateEdit;
    public CalendarEdit closingDateEdit;

    /**
     * Both come from intent extras; maintenance also starts the rebuild at once and makes
     * insertDbRecord store IsView false.
     */
    public boolean isRebuild = false;
    public boolean isMaintenance = false;
    
    public static final int DEFAULT_FLAG = 0;
    /**
     * Cleared by startRebuild and set by exportDatabase only when the source tables hold at least
     * one row.
     */
    public boolean countsMatch = false;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recycling_database);

		try {
	    	// Rebuild mode hides the opening-balance inputs (notes, serial, patterns, price
	    	// policy) because only a copy is made; maintenance hides the name row as well, and
	    	// plain recycling hides the name row but keeps the other inputs.
	    	isRebuild = getExtrasBool("isRebuild");
	    	isMaintenance = getExtrasBool("isMaintenance");
	    	
	    	if (isRebuild) {
	    		if (isMaintenance) {
	    			((TextView)findViewById(R.id.titleText)).setText(getLang(R.string.acc_database_maintenance));
	    			findViewById(R.id.dbNameLayout).setVisibility(View.GONE);
	    		} else ((TextView)findViewById(R.id.titleText)).setText(getLang(R.string.acc_rebuild_database));
	    		findViewById(R.id.note4).setVisibility(View.GONE);
	    		findViewById(R.id.serialEdit).setVisibility(View.GONE);
	    		findViewById(R.id.note2).setVisibility(View.GONE);
	    		findViewById(R.id.note2Text).setVisibility(View.GONE);
	    		findViewById(R.id.note3Text).setVisibility(View.GONE);
	    		findViewById(R.id.patternLayout).setVisibility(View.GONE);
	    		findViewById(R.id.priceLabel).setVisibility(View.GONE);
	    		findViewById(R.id.pricePolicyLayout).setVisibility(View.GONE);
	    	} else {
	    		((TextView)findViewById(R.id.titleText)).setText(getLang(R.string.acc_recycling_database));

	    		findViewById(R.id.dbNameLayout).setVisibility(View.GONE);
	    	}
	    	

            // The title gets a click listener built with code 6 and a long-click listener built
            // with code 1.
            TextView titleText = (TextView)findViewById(R.id.titleText);
            titleText.setOnClickListener(new MenuClickListener(6));
            titleText.setOnLongClickListener(new LongClickConfirmListener(this, 1));
			
			setLayoutColorAndLang();

            // Resolves the configured budget account against Accounts; if the lookup yields the
            // zero GUID, falls back to a Type 2 account that has neither a parent nor a final
            // account.
            budgetGuid = AppContext.getLocalDatabase().getValueGuid("Accounts", "GUID", "GUID = '" + AppOptions.budgetAccGuid + "'");
            ArbGlobal.addMes("accBudget: " +  budgetGuid);
            if (budgetGuid.equals("00000000-0000-0000-0000-000000000000")) {
                budgetGuid = AppContext.getLocalDatabase().getValueGuid("Accounts", "GUID"
                    , "ParentGUID = '00000000-0000-0000-0000-000000000000' and "
                    + "FinalGUID = '00000000-0000-0000-0000-000000000000' and "
                    + "Type = 2"
                );
            }
            ArbGlobal.addMes("accBudget: " +  budgetGuid);

            connectionNameEdit = (ArbDBEditText)findViewById(R.id.dbNameEdit);
			serverEdit = (ArbDBEditText)findViewById(R.id.serverEdit);
			databaseEdit = (ArbDBEditText)findViewById(R.id.databaseEdit);
			userEdit = (ArbDBEditText)findViewById(R.id.userEdit);
			passwordEdit = (ArbDBEditText)findViewById(R.id.passwordEdit);
			portEdit = (ArbDBEditText)findViewById(R.id.portEdit);

			sqliteRadio = (RadioButton)findViewById(R.id.radioSqlite);
			// The second SQLite option is hidden, so sqliteRadio is the only SQLite choice on the
			// form.
			findViewById(R.id.radioSqlite2).setVisibility(View.GONE);
            mysqlRadio = (RadioButton)findViewById(R.id.radioMysql);
            mssqlRadio = (RadioButton)findViewById(R.id.radioMssql);
            webRadio = (RadioButton)findViewById(R.id.radioWeb);

            consolidateCheckBox = (CheckBox)findViewById(R.id.checkCostCenters);
            
            entryRadio = (RadioButton)findViewById(R.id.radioEntry);
            postedRadio = (RadioButton)findViewById(R.id.radioEntryPosted);
            bondRadio = (RadioButton)findViewById(R.id.radioBond);
            RadioButton bondPostedRadio = (RadioButton)findViewById(R.id.radioBondPosted);
            
			billsPatternEdit = (BillsPatternsEdit)findViewById(R.id.billPattern);
			// Patterns must be loaded before setGUID so the preset GUID can be matched to a loaded
			// item.
			billsPatternEdit.loadBillPatterns(this);
			billsPatternEdit.setGUID(AppOptions.openingBillPatternGuid);
			
			negativeStockPatternEdit = (BillsPatternsEdit)findViewById(R.id.billPatternMaterials);
			negativeStockPatternEdit.loadBillPatterns(this);
			// The negative-stock pattern starts at the store-in pattern from settings.
			negativeStockPatternEdit.setGUID(SettingsActivity.patternsStoreIn);

			pricePolicySpinner = (PricePolicySpinner)findViewById(R.id.pricePolicySpinner);
			pricePolicySpinner.loadPolicyItems(this);
			// Preselects the second policy, which createBillItems passes through getIndex to the
			// costing call.
			pricePolicySpinner.setSelection(1);

		    budgetAccountEdit = (AccountsEdit)findViewById(R.id.budgetAccount);
            budgetAccountEdit.loadLeafAccounts(this);
            // If the configured stock account does not match as stored, it is retried in lowercase
            // before the picker is left at the zero GUID.
            budgetAccountEdit.setGUID(AppOptions.stockAccGuid);
            if (budgetAccountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) budgetAccountEdit.setGUID(AppOptions.stockAccGuid.toLowerCase());
			
		    profitAccountEdit = (AccountsEdit)findViewById(R.id.accProfit);
		    // The profit picker is bound to its label and loaded with leaf accounts, but no
		    // default account is set.
		    profitAccountEdit.labelView = (TextView)findViewById(R.id.labelAccProfit);
		    profitAccountEdit.loadLeafAccounts(this);
            
            // Both calendars must be bound before setDefaultDates, which writes into them.
            beginningDateEdit = (CalendarEdit)findViewById(R.id.calenderBegin);
            beginningDateEdit.bindHost(this);

            closingDateEdit = (CalendarEdit)findViewById(R.id.calenderEnd);
            closingDateEdit.bindHost(this);
			
            setDefaultDates();

            // Each engine radio gets a DeleteCheckListener keyed 0, 1 or 2; the web radio gets
            // none.
            sqliteRadio.setOnCheckedChangeListener(new DeleteCheckListener(this, 0));
            mysqlRadio.setOnCheckedChangeListener(new DeleteCheckListener(this, 1));
            mssqlRadio.setOnCheckedChangeListener(new DeleteCheckListener(this, 2));

            ImageView imgScan = (ImageView)findViewById(R.id.imgScan);
            // The scan image uses code 1 and the web image uses code 0 on the same listener class.
            imgScan.setOnClickListener(new RecyclingDbClickListener(this, 1));

            ImageView imgWeb = (ImageView)findViewById(R.id.imgWeb);
            imgWeb.setOnClickListener(new RecyclingDbClickListener(this, 0));

            // The default name uses the year after the final year when the fiscal year ends in
            // month 12; for example a final year Y with month 12 gives the label followed by Y+1,
            // and any other month gives Y.
            int year = AppContext.getFinalYear();
            int dbYear = AppContext.getMonthFiscalYear() == 12 ? year + 1 : year;
            connectionNameEdit.setText(getLang(R.string.acc_database) + " " + dbYear);
            // Called only so the shown name is made unique against visible catalogue rows; the
            // return value is not needed here.
            generateUniqueDbName();

            // Sets the server fields' enabled state to match whichever engine radio starts
            // checked.
            updateFieldsEnabled();

            gravityLayoutView(R.id.pricesLabel);
            gravityLayoutView(R.id.entryType);
            
            ((TextView)findViewById(R.id.currency8Mark)).setGravity(Gravity.CENTER);
            ((TextView)findViewById(R.id.currency9Mark)).setGravity(Gravity.CENTER);
            ((TextView)findViewById(R.id.currency4Mark)).setGravity(Gravity.CENTER);
            
            // In rebuild mode the General tab is left out, so the Database tab becomes the first
            // tab.
            setupTabs(isRebuild);
            
        	// Maintenance runs the rebuild without waiting for a click, after the whole form is
        	// ready.
        	if (isMaintenance) startRebuild();
            
		} catch (Exception e) {
			// Any setup failure is logged and leaves the screen in whatever state it reached.
			ArbGlobal.addError("Acc334", e);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 6 carries the scan result: OK passes the SCAN_RESULT text to
		// loadScannedConnection, cancel shows a message, and any other result code is ignored.
		if (requestCode == 6) {
			try {
				if (resultCode == RESULT_OK) {
					loadScannedConnection(data.getStringExtra("SCAN_RESULT"));
					return;
				}
				if (resultCode == RESULT_CANCELED) {
					showMes(getLang(R.string.acc_meg_scan_cancelled));
					return;
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc631", e);
			}
		}
	}

	public final void startRebuild() {
		// Any employee that lacks a salary system, HR part, shift or job blocks the start;
		// hasIncompleteEmployees has already shown the message.
		if (hasIncompleteEmployees()) return;
		
		// Reset so that a value from an earlier run is not read after this one.
		countsMatch = false;
    	progressDialog = ProgressDialog.show(this, "", getLang(R.string.arb_meg_database_working), true);
        // Mode 1 of the worker thread; the dialog shown on the line above stays up while it runs.
        Thread thread = new DatabaseCheckThread(this, 1);
        thread.start();
	}
	
	public void clickRebuildDatabase(View v) {
    	startRebuild();
	}

    /**
     * Uses the same employee check as the rebuild before anything is created.
     */
    public void clickRecyclingDatabase(View v) {
        if (hasIncompleteEmployees()) return;

        try {
            // With no profit account chosen, inserts a new account through
            // AccountUtils.insertAccount, named and coded with the final year and given a fresh
            // GUID, and selects it. This happens only when the configured net-profit GUID exists
            // exactly once in Accounts; otherwise the picker stays empty and createBondsEntries
            // writes no balancing line.
            if (profitAccountEdit.isEmpty()) {
                String accNetProfi = AppOptions.netProfitAccGuid;
                String newGuid = ArbSQLGlobal.newGuid();
                String accName = getLang("Net profit") + " " + AppContext.getFinalYear();
                String accountCode = "Net profit " + AppContext.getFinalYear();

                if (AppContext.getDatabase().getCount("Accounts",
                    "GUID = '" + accNetProfi + "'") == 1) {
                    AccountUtils.insertAccount(accNetProfi, true, accName, accountCode, newGuid, 0);
                    profitAccountEdit.setGUID(newGuid);
                }
            }
        } catch (Exception e) {
            // A failure here is only logged, and the copy still starts.
            ArbGlobal.addError("Acc1247", e);
        }

        // The dates are read from the pickers just before the thread starts, so edits made on the
        // form replace the defaults from setDefaultDates.
        beginningDate = beginningDateEdit.getDate();
    	closingDate = closingDateEdit.getDate();
        
    	progressDialog = ProgressDialog.show(this, "", getLang(R.string.acc_syncing_data), true);
    	// Mode 0 of the worker thread, the recycling run.
    	Thread thread = new DatabaseCheckThread(this, 0);
        thread.start();
    }

    public final boolean hasIncompleteEmployees() {
    	try {
	    	// Counts employees that have any of the four links left at the zero GUID; one such row
	    	// is enough to refuse. If the query throws, the error is only logged and false is
	    	// returned, so the operation goes ahead.
	    	if (AppContext.getDatabase().getCount("Employees", "SalarySystemGUID = '00000000-0000-0000-0000-000000000000' " +
	            " or HrPartGUID = '00000000-0000-0000-0000-000000000000' " +
	            " or ShiftGUID = '00000000-0000-0000-0000-000000000000' " +
	            " or JobGUID = '00000000-0000-0000-0000-000000000000' ") > 0) {
	        	
	        	showMes(R.string.acc_meg_employee_premission2);
	
	    		return true;
	    	}
    	} catch (Exception e) {
    		ArbGlobal.addError("Acc1149", e);
    	}
    	return false;
    }

    /**
     * Walks the per-store material balances in default units (buildMaterialsQuery(-1)) and stops
     * at the first negative one, showing its code, name and quantity. Returns true only when the
     * whole cursor is read without finding one, and returns false on any exception as well.
     */
    public static boolean checkNegativeStock(RecyclingDatabase screen) {
        ArbDbCursor cursor = null;
        try {
            String sql = buildMaterialsQuery(-1);
            cursor = AppContext.getDatabase().rawQuery(sql);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                double unitFact = cursor.getDouble("UnitFact");
                // A zero factor would turn every quantity into zero and hide negatives, so it is
                // treated as 1.
                if (unitFact == 0) {
                    unitFact = 1;
                }
                // Qty arrives in the default unit, so multiplying by the factor gives base units;
                // for example -2 boxes of factor 12 gives -24.
                double qty = cursor.getDouble("Qty") * unitFact;
                // A negative value counts only when it formats to a non-empty quantity and isZero
                // rejects it, so tiny rounding residues do not block the run.
                if (qty < 0 && !AppStorage.formatWithQtyDecimals(qty, false).equals("") && !AppContext.isZero(qty)) {
                    ArbGlobal.addMes(cursor.getGuid("MaterialGUID") + ": " + cursor.getGuid("Name")
                        + ": " + AppStorage.formatWithQtyDecimals(qty, false));
                    AppContext.showMessage(R.string.acc_meg_negative_quantity);
                    AppContext.showMessage(cursor.getStr("Code") + "-" + cursor.getStr("Name") + "\n"
                        + AppStorage.formatWithQtyDecimals(qty, false));
                    return false;
                }
                cursor.moveToNext();
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc207", e);
            return false;
        } finally {
            // Errors from closing the cursor are swallowed so they cannot replace the result.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Makes a full copy: registers and opens a new target, copies the first 87 tables of
     * BondCodes.tableNames, compares row counts, stamps the Version option, removes orphan lines
     * and runs DatabaseRepair. Returns true once these steps finish even when counts differ, so
     * callers read countsMatch for the comparison.
     */
    public static boolean exportDatabase(RecyclingDatabase screen) {
    	boolean result = false;
    	
    	try {
			// A SQLite2 source first runs the sqlite_fix script, converted from MSSQL syntax,
			// before anything is read from it.
			if (AppContext.connectionInfo.type == ArbSQLClass.TypeSQL.SQLite2) AppContext.getDatabase().executeFile(R.raw.sqlite_fix, ArbSQLClass.ConvertFile.MssqlToSqlite, false);

			// The name is recomputed at run time so it is unique against the catalogue as it
			// stands now.
			String newDbName = screen.generateUniqueDbName();
	    	
	    	int dbId = screen.insertDbRecord(newDbName);
	    	// -1 means no catalogue row was written, for example MySQL or MSSQL with an empty
	    	// server, database, user or password.
	    	if (dbId == -1) return false;
	    	
	    	// On success connectDatabase has set screen.connection and screen.database, which
	    	// every later step uses.
	    	if (!screen.connectDatabase(dbId, newDbName)) {
		    	ArbGlobal.addMes("Error Export Database");
	    		return false;
	    	} 
	    	ArbGlobal.addMes("Start Export Database");

			String[] tableNames = BondCodes.tableNames;
            // Each table is copied on its own: a failure is logged and the loop moves on, so a
            // partial copy shows up only in the count check below.
            for (int i = 0; i < 87; i++) {
                try {
                    // Progress text is the table name with its 1-based position out of 87, for
                    // example Accounts_3/87.
                    AppContext.showMessage(tableNames[i] + "_" + Integer.toString(i+1) + "/" + Integer.toString(87));
                    if (
                        tableNames[i].equals("Serial") ||
                        tableNames[i].equals("Network") ||
                        tableNames[i].equals("StoresInventory") ||
                        tableNames[i].equals("StoresPos") ||
                        tableNames[i].equals("UserAcc") ||
                        tableNames[i].equals("Options") ||
                        tableNames[i].equals("CurrencyBulletin") ||
                        tableNames[i].equals("LocationUser") ||
                        tableNames[i].equals("PosSeparate") ||
                        tableNames[i].equals("BarcodeMat") ||
                        tableNames[i].equals("Banknotes") ||
                        tableNames[i].equals("BalanceReconciliation") ||
                        tableNames[i].equals("RoleSystem") ||
                        tableNames[i].equals("PaymentTerms") ||
                        tableNames[i].equals("InventoryStore")
                    ) {
                        screen.copyTable(tableNames[i]);
                    }
                    else {
                        screen.copyTable(tableNames[i]);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc623", e);
                }
            }
            int checks = 0, cloudCheks = 0;
            // Logs OK or ERROR per table with both row counts, and accumulates source and target
            // totals for countsMatch.
            for (int i = 0; i < 87; i++) {
                int count1 = AppContext.getDatabase().getCount(tableNames[i]);
                int count2 = screen.database.getCount(tableNames[i]);
                checks += count1;
                cloudCheks += count2;
                if (count1 == count2) ArbGlobal.addMes("OK");
                else ArbGlobal.addMes("---------------------------ERROR");
                ArbGlobal.addMes(tableNames[i] + "_" +  Integer.toString(count1) +  "_" + Integer.toString(count2));
            }
			// Server-type targets take the database name typed on the form; for SQLite
			// connectDatabase never sets connection.database, so the value comes from TConnection
			// itself.
			String db = screen.connection.database;
			if (screen.database.typeSQL == ArbSQLClass.TypeSQL.MySQL || screen.database.typeSQL == ArbSQLClass.TypeSQL.MSSQL || screen.database.typeSQL == ArbSQLClass.TypeSQL.Web) {
				db = screen.databaseEdit.getStr().trim();
				ArbGlobal.addMes("db" + ":_____0_____" + db);
			}
			ArbGlobal.addMes("db" + ":_____1_____" + db);
			// Rewrites the Version option row in the target with that name; executeInsert runs the
			// update.
			ArbDbStatement versionStmt = screen.database.compileStatement("update Options set Name = ? where KeyName = 'Version'");
			versionStmt.bindStr(1, db);
			versionStmt.executeInsert();
			// Removes entry, bill and POS lines whose header is absent from the target, for
			// example when a header table failed to copy above; this runs before repair.
			screen.database.execSQL("delete from EntryBondsItems where ParentGUID not in (select GUID from EntryBonds)");
			screen.database.execSQL("delete from BillItems where ParentGUID not in (select GUID from Bills)");
			screen.database.execSQL("delete from PosItems where ParentGUID not in (select GUID from Pos)");
            DatabaseRepair dr = new DatabaseRepair(screen.database);
            dr.repairDatabase(false);

            // Example: 500 source rows and 498 target rows gives false; an empty source leaves
            // countsMatch untouched at false.
            if (checks != 0) {
				screen.countsMatch = checks == cloudCheks;
			}

	    	result = true;
		} catch (Exception e) {
			ArbGlobal.addError("Acc178", e);
		}

		return result;
    }
    
    /**
     * Builds the new fiscal-year database: copies visible master data with renumbering, copies
     * link tables whole, writes opening stock bills and the opening entry from posted source
     * balances, and resets period options. Returns false when the catalogue row or the connection
     * cannot be made, or when any step throws; in the throwing case the error is also shown in a
     * dialog.
     */
    public static boolean importDatabase(RecyclingDatabase screen) {
    	try {
    		if (AppContext.connectionInfo.type == ArbSQLClass.TypeSQL.SQLite2) AppContext.getDatabase().executeFile(R.raw.sqlite_fix, ArbSQLClass.ConvertFile.MssqlToSqlite, false);

			String newDbName = screen.generateUniqueDbName();
	    	
	    	int dbId = screen.insertDbRecord(newDbName);
	    	if (dbId == -1) return false;
	    	
	    	if (screen.connectDatabase(dbId, newDbName)) {
                // Options is copied before its Version row is updated, because the update targets
                // the copied row.
                screen.renumberTable("Users");
                screen.copyTable("UserPower");
                screen.copyTable("Options");

                ArbDbStatement versionStmt = screen.database.compileStatement("update Options set Name = ? where KeyName = 'Version'");
                versionStmt.bindStr(1, screen.connection.database);
                versionStmt.executeInsert();

                // Masters are renumbered before the link and item tables that refer to them are
                // copied.
                screen.renumberTable("Accounts");
                screen.renumberTable("Currency");
                screen.renumberTable("Parts");
                screen.renumberTable("Groups");
                screen.renumberTable("Materials");
                screen.renumberTable("Customers");
                screen.renumberTable("Hosts");
                screen.renumberTable("Tables");
                screen.renumberTable("Stores");
                screen.renumberTable("Notes");
                screen.renumberTable("Printers");
                screen.renumberTable("Taxes");
                screen.renumberTable("Prices");

                screen.renumberTable("Gallery");
                screen.renumberTable("Property");
                screen.renumberTable("Cost");
                //Hr
                screen.renumberTable("SalarySystems");
                screen.renumberTable("HrParts");
                screen.renumberTable("Shifts");
                screen.renumberTable("Jobs");
                screen.renumberTable("Employees");
                //Close Hr
                screen.renumberTable("PosPatterns");
                screen.renumberTable("PosBondsPatterns");
                screen.renumberTable("BillsPatterns");
                screen.renumberTable("TransferPatterns");
                screen.renumberTable("AssemblePatterns");
                screen.renumberTable("BondsPatterns");
                // Link tables are copied whole, with no IsView filter and original numbering.
                screen.copyTable("AssembleMaterial");
                screen.copyTable("Fav");
                screen.copyTable("CostItems");
                screen.copyTable("GroupItems");
                screen.copyTable("PartItems");
                screen.copyTable("PropertyItems");
                screen.copyTable("AccountItems");

                // createBillItems always runs because its result, the value of all positive stock
                // balances, feeds the opening entry; createBills only decides whether bill rows
                // are written.
                boolean createBills = screen.entryRadio.isChecked() || screen.postedRadio.isChecked();
                double totalBal = screen.createBillItems(createBills);

                if (screen.entryRadio.isChecked() || screen.bondRadio.isChecked()) {
                    screen.createBondsEntries(totalBal);
                }

                // Reset the option to consolidate TypePOS to false
                screen.database.execSQL("delete from Options where KeyName = 'isConsolidateTypePOS'");
                // Inserted with a fixed GUID and empty SystemID after the delete above, so the
                // target holds a single fresh row for this key.
                String isConsolidate = "insert into Options (" +
                    "GUID, " +
                    "KeyName, " +
                    "Name, " +
                    "UserGUID, " +
                    "SystemID" +
                    ") values (" +
                    "'3DD5CF8C-6376-7FD3-B4DD-89FD4D713CF6', " +
                    "'isConsolidateTypePOS', " +
                    "'false', " +
                    "'00000000-0000-0000-0000-000000000000', " +
                    "'')";
                screen.database.execSQL(isConsolidate);

                // Stores the chosen period in the new database as options with the zero user GUID.
                AppOptions.insertOption(screen.database, "beginningDate", screen.beginningDate, "00000000-0000-0000-0000-000000000000");
                AppOptions.insertOption(screen.database, "closingDate", screen.closingDate, "00000000-0000-0000-0000-000000000000");

                // Repair runs last, after every insert into the target.
                DatabaseRepair dr = new DatabaseRepair(screen.database);
                dr.repairDatabase(false);

			} else return false;

			return true;
		} catch (Exception e) {
			ArbGlobal.addError("Acc1246", e);
	        
			// The dialog adds the exception message to the generic database error text.
			screen.showMesDialog(screen.getLang(R.string.arb_meg_database_wrong) + "\n" + e.getMessage());
		}

		return false;
    }

    /**
     * SneakyThrows lets checked exceptions from the calls outside the try escape without being
     * declared. The method writes, on the source database, one bill per store in the chosen
     * pattern that adds back each negative base-unit balance. All stores share one transaction, so
     * either every bill is saved or none is.
     */
    @SneakyThrows
    public static boolean createNegativeStockBills(RecyclingDatabase screen) {
        String patternGuid = screen.negativeStockPatternEdit.getGUID();
        // A pattern left at the zero GUID stops the step with a dialog and false.
        if (patternGuid.equals("00000000-0000-0000-0000-000000000000")) {
            screen.showMesDialog(R.string.acc_meg_pattern_not_found);
            return false;
        }

        // Flag 0 selects base units, so Qty is the raw base quantity and the UnitFact column is 1.
        String sql = buildMaterialsQuery(0);

        ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
        try {
            AppContext.getDatabase().transactionBegin();
            try {
                int defPrice = AppContext.getDatabase().getValueInt("BillsPatterns",
                    "DefPrice", "GUID = '" + patternGuid + "'", 0);

                String defPriceName = StoragePaths.priceLevels[defPrice];
                // The flagged currency item becomes the currency of every negative-stock bill,
                // saved at a rate of 1.0.
                String currencyGuid = AppContext.settingsHolder.findFlaggedItem().guid;

                // The first pass collects distinct store GUIDs in first-seen order; the cursor is
                // ordered by material code, not by store.
                ArrayList<String> storesGuids = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String storeGuid = cursor.getGuid("StoreGUID");
                    if (storesGuids.indexOf(storeGuid) == -1) {
                        storesGuids.add(storeGuid);
                    }
                    cursor.moveToNext();
                }

                ArrayList<ReportFilter> details = new ArrayList<>();
                // The cursor is re-read once per store, keeping only that store's rows, so a
                // material is considered once per store it appears in.
                for (int k = 0; k < storesGuids.size(); k++) {
                    details.clear();

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Rounding through formatWithQtyDecimals and parsing back drops residues too small
                        // to display, so they are not treated as negative stock.
                        String qtyStr = AppStorage.formatWithQtyDecimals(cursor.getDouble("Qty") * cursor.getDouble("UnitFact"), false);
                        double qty = ArbConvert.StrToDouble(qtyStr);

                        String storeGuid = cursor.getGuid("StoreGUID");

                        if (storesGuids.get(k).equals(storeGuid)) {
                            // Only balances that are still negative after the rounding above get a
                            // line, each holding the opposite quantity.
                            if (qty < 0 && !AppContext.isZero(qty)) {
                                String materialGuid = cursor.getGuid("MaterialGUID");
                                defPriceName.equals("PriceNull");
                                ReportFilter item = new ReportFilter();
                                item.materialGuid = materialGuid;
                                item.price = 0;
                                // The positive quantity to add is passed in qty. price and unity
                                // stay 0.
                                item.qty = qty * -1;
                                item.unity = 0;
                                // The factor is 1 because the quantity is already in base units.
                                item.unitFact = 1;
                                item.notes = "";
                                item.label = "";
                                item.code = "";
                                item.costGuid = "00000000-0000-0000-0000-000000000000";
                                details.add(item);
                            }
                        }
                        cursor.moveToNext();
                    }

                    // A store with no negative material gets no bill at all.
                    if (details.size() > 0) {
                        // Each store's bill is dated now and is not dated with beginningDate.
                        String billGuid = ArbSQLGlobal.newGuid();
                        String billNote = screen.getLang(R.string.acc_meg_negative_stock_bill);
                        String date = AppContext.getDateNow();
                        String dateTime = AppContext.getDateTimeNow();
                        String storeGuid = storesGuids.get(k);

                        String userGuid = AppContext.currentUserGuid;
                        new ArrayList<>();

                        // Saved through AppStorage.saveBill with this store's GUID, the current
                        // user, rate 1.0 and the collected lines.
                        AppStorage.saveBill(
                            screen,
                            billGuid,
                            patternGuid,
                            date, dateTime,
                            billNote, 0,
                            "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", storeGuid,
                            0.0, 0.0, 0.0,
                            0.0, 0.0, false, userGuid, currencyGuid, 1.0, details, true);
                    }
                }
                // The commit comes only after every store's bill is saved.
                AppContext.getDatabase().transactionSuccess();

                return true;
            } catch (Exception e) {
                // A failure rolls back the bills of all stores, then shows and logs the message.
                AppContext.getDatabase().transactionRollback();

                screen.showMesDialog(e.getMessage());

                ArbGlobal.addError("Acc704", e);
            }

            return false;
        } finally {
            // The cursor is closed on every exit, including the commit and rollback paths.
            cursor.close();
        }
    }

    // flag 0 reads quantities in the base unit, any other value in the material's default unit
    public static String buildMaterialsQuery(int flag) {

        // flagStr is spliced into each CASE: the literal 0 matches no WHEN, so the factor is 1 and
        // the unit is Materials.Unity, while Materials.DefUnit picks the factor and unit name of
        // the material's default unit.
        String flagStr;
        if (flag == 0) {
            flagStr = "0";
        } else {
            flagStr = "Materials.DefUnit";
        }
        String sql;
        sql = " select ";
        sql += " Materials.Code, Materials.Name, Materials.Guid as MaterialGUID, ";
        // Output patterns (IsInput 0) subtract and input patterns add, and each line is divided by
        // the chosen factor. Example: default unit 1 with Unit2Fact 12 and a net of 36 base units
        // gives Qty 3 and UnitFact 12.
        sql += " sum( ";
        sql += " Case BillsPatterns.IsInput ";
        sql += "   When 0 then BillItems.Qty * -1 ";
        sql += "   else BillItems.Qty ";
        sql += " end ";
        sql += " / Case " + flagStr;
        sql += "   When 1 then Materials.Unit2Fact ";
        sql += "   When 2 then Materials.Unit3Fact ";
        sql += "   When 3 then Materials.Unit4Fact ";
        sql += "   When 4 then Materials.Unit5Fact ";
        sql += "   else 1 ";
        sql += " end ) as Qty,";
        sql += "Case " + flagStr;
        sql += "   When 1 then Materials.Unit2 ";
        sql += "   When 2 then Materials.Unit3 ";
        sql += "   When 3 then Materials.Unit4 ";
        sql += "   When 4 then Materials.Unit5 ";
        sql += "   else Materials.Unity ";
        sql += " end as Unity ";
        sql += ",Case " + flagStr;
        sql += "   When 1 then Materials.Unit2Fact ";
        sql += "   When 2 then Materials.Unit3Fact ";
        sql += "   When 3 then Materials.Unit4Fact ";
        sql += "   When 4 then Materials.Unit5Fact ";
        sql += "   else 1 ";
        sql += " end as UnitFact";
        sql += " , Bills.StoreGUID ";
        // UnityID is either 0 or the material's DefUnit, matching the unit the quantity is
        // expressed in.
        sql += " , " + flagStr + " as UnityID ";
        sql += " from BillItems ";
        sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
        sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
        sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
        // Only Type 0 materials on posted bills that are not in the recycle bin are counted.
        sql += " where (Materials.Type = 0) and (Bills.IsRecycleBin = 0) ";
        sql += " and (Bills.IsPosted = 1) ";
        // Grouping by store and material gives one row per material per store; the other Materials
        // columns appear only because they are selected.
        sql += " group by Bills.StoreGUID, ";
        sql += " Materials.Guid, Materials.Code, Materials.Name, Materials.DefUnit, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact";
        sql += " order by Materials.Code ";
        return sql;
    }
    
    /**
     * Returns the transfer notice or the delete-options notice, each with a leading newline; the
     * rebuild title is returned only if getLang throws.
     */
    public static String buildNotice(RecyclingDatabase screen, boolean isTransfer) {
    	String meg = screen.getLang(R.string.acc_rebuild_database);
    	
        try {
	    	if (isTransfer) return "\n" + screen.getLang(R.string.acc_meg_transfer_notice);
	    	return "\n" + screen.getLang(R.string.acc_meg_delete_options);
		} catch (Exception e) {
			ArbGlobal.addError("Acc1159", e);
		}
    	
    	return meg;
    }

    /**
     * Adds a row for the new database to the connections catalogue and returns its Number, or -1
     * when required server fields are empty or the insert fails.
     */
    public final int insertDbRecord(String title) {
    	try {
    		
    		LicenseManager.isLicenseExpired();

	    	String server = serverEdit.getStr().trim();
	    	String db = databaseEdit.getStr().trim();
	    	String username = userEdit.getStr().trim();
	    	String passWord = passwordEdit.getStr().trim();
			// The port is parsed from text; connectDatabase reads the same field through getInt.
			int port = ArbConvert.StrToInt(portEdit.getStr().trim());
			// Maintenance rows get IsView false, which keeps them out of generateUniqueDbName's
			// check, since that check counts only IsView = 1.
			boolean isView = !isMaintenance;
	    	
	    	if (mysqlRadio.isChecked() || mssqlRadio.isChecked()) {
				// Only MySQL and MSSQL require all four fields; web and SQLite targets are
				// registered with whatever is filled in.
				if (server.equals("") || db.equals("") || username.equals("") || passWord.equals("")) return -1;
			}
	    	// The next Number is the largest existing Number plus 1; for example a largest of 4
	    	// gives 5.
	    	int Id = AppContext.connectionsDb.getValueMax("db", "Number", "") + 1;
	    	 
            String sql = " insert into db " +
               " (Number, Text, Server, [Database], Username, Password, Date, Type, Port, IsView, GUID) values " +
               "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

        	ArbDbStatement cstmt = AppContext.connectionsDb.compileStatement(sql);
            cstmt.bindInt(1, Id); 
            cstmt.bindStr(2, title);
            cstmt.bindStr(3, server);
            cstmt.bindStr(4, db);
            cstmt.bindStr(5, username);
            // The password is stored encrypted, in the same form connectDatabase puts into
            // connection.password.
            cstmt.bindStr(6, AppContext.encrypt(passWord));
            cstmt.bindStr(7, AppContext.getDateNow());
            
            // The same codes appear in loadScannedConnection, where 1 selects MySQL and 3 selects
            // web.
            if (mysqlRadio.isChecked()) cstmt.bindInt(8, 1);
            else if (mssqlRadio.isChecked()) cstmt.bindInt(8, 2);
            else if (webRadio.isChecked()) cstmt.bindInt(8, 3);
            else cstmt.bindInt(8, 0);

            cstmt.bindInt(9, port);	
            cstmt.bindBool(10, isView);
            cstmt.bindStr(11, ArbSQLGlobal.newGuid());	

            cstmt.executeInsert();
	    	
            // connectDatabase later builds the connection with index Id - 1.
            return Id;
    	} catch (Exception e) {
			ArbGlobal.addError("Acc173", e);
		}
		return -1;
	}


    /**
     * guidArray and storeArray are parallel slots, and a zero GUID in storeArray marks a free
     * slot. The first loop returns the bill already made for this store. Otherwise the first free
     * slot is claimed: a posted bill header dated beginningDate is inserted into the target and
     * recorded in that slot. When every slot is taken, the zero GUID is returned.
     */
    public final String findOrCreateBill(String[] guidArray, String[] storeArray
        , String patternGuid, String accountGuid, String storeGuid
    ) throws SQLException {

        ArbDbStatement cstmt = null;

        for (int i = 0; i < guidArray.length; i++) {
            if (storeArray[i].equals(storeGuid)) {
                return guidArray[i];
            }
        }

        for (int i = 0; i < guidArray.length; i++) {
            if (storeArray[i].equals("00000000-0000-0000-0000-000000000000")) {

                String sql = "BillsPatternsGUID = '" + patternGuid + "'";
                // The number is the next free Number for this pattern in the target, so opening
                // bills of one pattern count up 1, 2, 3 across stores.
                int number = database.getValueMax("Bills",
                    "Number", sql) + 1;

                String billGuid = ArbSQLGlobal.newGuid();

                sql = " insert into Bills " +
                    " (Number, Date, DateTime, DeliveryDate, IsPosted, Notes, BillsPatternsGUID, " +
                    "PayType, CustGUID, CustAccGUID, StoreGUID, Total, TotalNet, Disc, DiscCelsius, Extra," +
                    " ExtraCelsius, Tax, TaxCelsius, IsImport, CurrencyGUID, CurrencyVal, Color," +
                    " EntryGUID, GUID, ModifiedDate, EditorGUID, UserGUID) " +
                    " values " +
                    " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                    " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

                cstmt = database.compileStatement(sql);
                cstmt.bindInt(1, number);
                // Date, time and delivery date all use beginningDate, which places the opening
                // bill at the start of the new period.
                cstmt.bindDate(2, beginningDate);
                cstmt.bindDateTime(3, beginningDate);
                cstmt.bindDate(4, beginningDate);
                // The header is written as posted, with all totals 0; createBillItems fills the
                // totals afterwards.
                cstmt.bindInt(5, 1);
                cstmt.bindStr(6, "");
                cstmt.bindGuid(7, patternGuid);
                cstmt.bindInt(8, 0);
                cstmt.bindGuid(9, "00000000-0000-0000-0000-000000000000");
                cstmt.bindGuid(10, accountGuid);//cust acc
                cstmt.bindGuid(11, storeGuid);
                cstmt.bindDouble(12, 0);
                cstmt.bindDouble(13, 0);
                cstmt.bindDouble(14, 0);
                cstmt.bindDouble(15, 0);
                cstmt.bindDouble(16, 0);
                cstmt.bindDouble(17, 0);
                cstmt.bindDouble(18, 0);
                cstmt.bindDouble(19, 0);
                cstmt.bindBool(20, false);
                cstmt.bindGuid(21, AppContext.settingsHolder.findFlaggedItem().guid);
                cstmt.bindDouble(22, 1);
                cstmt.bindInt(23, 16777215);
                cstmt.bindGuid(24, "00000000-0000-0000-0000-000000000000");
                cstmt.bindGuid(25, billGuid);
                cstmt.bindDateTime(26, AppContext.getDateTimeNow());
                cstmt.bindGuid(27, AppContext.currentUserGuid);
                cstmt.bindGuid(28, AppContext.currentUserGuid);
                cstmt.executeInsert();

                // Recording the slot makes later rows of the same store reuse this bill and not
                // insert another one.
                guidArray[i] = billGuid;
                storeArray[i] = storeGuid;
                return guidArray[i];
            }
        }
        return "00000000-0000-0000-0000-000000000000";
    }

	/**
	 * Copies rows with IsView = 1 through TableSyncer.syncTableFull. The last flag is false only
	 * for BillsPatterns and BondsPatterns, which are then renumbered 1..n within each Type.
	 * Example: type A rows numbered 3 and 7 and a type B row numbered 2 become A 1, A 2 and B 1.
	 */
	public final void renumberTable(String table) throws Exception {
    	ProgressDialog progressDialog = this.progressDialog;

    	// After the negation on the next line, equalFinal is true for every table except the two
    	// pattern tables.
    	boolean equalFinal = (table.equals("BillsPatterns") || table.equals("BondsPatterns"));
    	equalFinal = !equalFinal;
    	
    	TableSyncer tableSyncer = new TableSyncer(AppContext.database, this.database);
    	tableSyncer.useProcessLog = false;
    	tableSyncer.progressDialog = progressDialog;
    	boolean isOnlyActive = false;
    	 
    	String where = " IsView = 1 ";
    	tableSyncer.syncTableFull(table, where, isOnlyActive, equalFinal);	
    	
    	// Patterns are renumbered per type after the copy
    	if (!equalFinal) {
			// Reads from the target, ordered by Type and then old Number, so the relative order
			// inside a type is kept.
			String sql = " select * from " + table + " order by Type, Number ";
			String lastType = "";
			int i = 0;
			ArbDbCursor cursor = database.rawQuery(sql);
			try {
				cursor.moveToFirst();
	            while (!cursor.isAfterLast()) {
	                // The counter restarts whenever the Type value changes, which relies on the
	                // Type ordering above.
	                if (!lastType.equals(cursor.getStr("Type"))) {
	                	i = 0;
	                }
	            	lastType = cursor.getStr("Type");
	            	
					// The pre-increment makes numbering start at 1 for each type.
					sql = "update " + table + " set Number = " + Integer.toString(++i) +
					" where GUID = " + SqlQuoting.quotedGuid(cursor.getGuid("GUID"));
					database.execSQL(sql);
	                cursor.moveToNext();
	            }
			} finally {
				cursor.close();
			}
    	}
    }

    /**
     * Copies every row with no filter and both flags false, keeping the original numbering.
     */
    public final void copyTable(String table) throws Exception {
    	ProgressDialog progressDialog = this.progressDialog;
    	
    	TableSyncer tableSyncer = new TableSyncer(AppContext.database, this.database);
    	tableSyncer.useProcessLog = false;
	 	tableSyncer.progressDialog = progressDialog;
    	 
    	String where = "";
    	tableSyncer.syncTableFull(table, where, false, false);	
    }

	/**
	 * Opens this.connection into this.database and runs the database_check script for the
	 * connection's type. Returns true only when open succeeds and the script does not throw; a
	 * failed open logs mesSQL and returns false.
	 */
	public final boolean openConnection() {
    	
    	try {
            database = new ArbDbSQL(this, connection, false);

			if (database.open()) {
				
				database.IsTransaction = true;

                AppContext.showMessage(arb.mhm.arbstandard.R.string.arb_open_database);

				database.executeFileMssql(R.raw.database_check,
                    connection.type, false);
                
                return true;
				
			} else {
                ArbGlobal.addMes("openConnectionDB: Error");
                ArbGlobal.addMes(database.mesSQL);
                ArbGlobal.addMes("openConnectionDB: Error------------------------------------------------------");
            }
		} catch (Exception e) {
			ArbGlobal.addError("Acc628", e);
		}
    	return false;
    }

    public final boolean connectDatabase(int dbId, String dbName) {
    	
    	try {
	    	String server = serverEdit.getStr().trim();
	    	String db = databaseEdit.getStr().trim();
	    	String username = userEdit.getStr().trim();
	    	String passWord = passwordEdit.getStr().trim();
			// Reads the same port text that insertDbRecord parsed with StrToInt.
			int port = portEdit.getInt();


            // The connection index is the catalogue Number minus 1; for example Number 5 gives
            // index 4.
            connection = new ArbSQLClass.TConnection(dbId - 1);
            connection.timeout = 300000;
            
			// If no engine radio is checked, the type is left at whatever TConnection sets by
			// default.
			if(sqliteRadio.isChecked()) connection.type = ArbSQLClass.TypeSQL.SQLite2;
			else if(mysqlRadio.isChecked()) connection.type = ArbSQLClass.TypeSQL.MySQL;
			else if(mssqlRadio.isChecked()) connection.type = ArbSQLClass.TypeSQL.MSSQL;
			else if(webRadio.isChecked()) connection.type = ArbSQLClass.TypeSQL.Web;
			
            connection.server = server;
            connection.username = username;
            // Encrypted the same way as the catalogue row written by insertDbRecord.
            connection.password = AppContext.encrypt(passWord);
            connection.port = port;
			// Only server-type engines get a database name from the form; SQLite is identified by
			// the text name set on the next line.
			if (!sqliteRadio.isChecked()) connection.database = db;
            connection.text = dbName;
            
            boolean result = openConnection();
            // MSSQL gets a second attempt
    		if (!result) {
    			if (connection.type == ArbSQLClass.TypeSQL.MSSQL ) {
		            result = openConnection();
    			}
    		}
    		return result;
    	} catch (Exception e) {
    		ArbGlobal.addError("Acc627", e);
		}
		return false;
    }

	/**
	 * Writes the opening journal entry into the target. It makes a Bonds header and an EntryBonds
	 * header that share entryGuid, then one line per account with a non-zero posted balance, one
	 * stock-value line on the budget account, and a balancing line on the profit account when one
	 * is chosen.
	 */
	public final void createBondsEntries(double negativeStockBal) throws SQLException {

		ArbDbCursor cursorDs = null;
		try {
            boolean isNoProfitAcc = profitAccountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000");

			String bondPatternGuid = AppOptions.openingBondPatternGuid;
			String accountGuid = "00000000-0000-0000-0000-000000000000";
			String costCenter = "00000000-0000-0000-0000-000000000000";
			String entryGuid = ArbSQLGlobal.newGuid();
			String currencyGuid = AppContext.settingsHolder.findFlaggedItem().guid;
			double currencyVal = 1;

			String sql = " insert into Bonds " +
					" (Number, Date, DateTime, Notes, BondsPatternsGUID, AccountGUID, EntryGUID, CurrencyGUID, " +
					"CurrencyVal, GUID, ModifiedDate, EditorGUID, UserGUID) " +
					"values " +
					"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			ArbDbStatement stmtBond = database.compileStatement(sql);
			// Number 1 is used for both headers because this is the first entry of the new
			// database.
			stmtBond.bindInt(1, 1);
			stmtBond.bindDate(2, beginningDate);
			stmtBond.bindDateTime(3, beginningDate);
			stmtBond.bindStr(4, getLang(R.string.acc_meg_opening_entry2));
			stmtBond.bindGuid(5, bondPatternGuid);
			stmtBond.bindGuid(6, "00000000-0000-0000-0000-000000000000");
			stmtBond.bindGuid(7, entryGuid);
			stmtBond.bindGuid(8, currencyGuid);
			stmtBond.bindDouble(9, currencyVal);
			stmtBond.bindGuid(10, ArbSQLGlobal.newGuid());
			stmtBond.bindDateTime(11, AppContext.getDateTimeNow());
			stmtBond.bindGuid(12, AppContext.currentUserGuid);
			stmtBond.bindGuid(13, AppContext.currentUserGuid);
			stmtBond.executeInsert();

			sql = " insert into EntryBonds " +
					" (Number, Date, DateTime, Notes, CurrencyGUID, CurrencyVal, GUID, ModifiedDate, UserGUID) " +
					"values " +
					" (?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			ArbDbStatement stmtEntry = database.compileStatement(sql);

			String note = getLang(R.string.acc_meg_opening_entry2);
			stmtEntry.bindInt(1, 1);
			stmtEntry.bindDate(2, beginningDate);
			stmtEntry.bindDateTime(3, beginningDate);
			stmtEntry.bindStr(4, note);
			stmtEntry.bindGuid(5, currencyGuid);
			stmtEntry.bindDouble(6, currencyVal);
			stmtEntry.bindGuid(7, entryGuid);
			stmtEntry.bindDateTime(8, AppContext.getDateTimeNow());
			stmtEntry.bindGuid(9, AppContext.currentUserGuid);
			stmtEntry.executeInsert();

			sql = " insert into EntryBondsItems " +
					" (Number, AccountGUID, ContraAccGUID, Debit, Credit, Notes, " +
					"CurrencyGUID, CurrencyVal, CostGUID, ParentGUID, GUID) " +
					"values " +
					" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			ArbDbStatement stmtItem = database.compileStatement(sql);

            // Balances come from the source as debit minus credit per account, over posted entries
            // not in the recycle bin. With a profit account chosen, only accounts whose FinalGUID
            // is budgetGuid are included; otherwise every account is included.
            sql = " select sum(EntryBondsItems.Debit - EntryBondsItems.Credit) " +
                "as Balance, EntryBondsItems.AccountGUID";
            sql += " from EntryBondsItems ";
            sql += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
            sql += " inner join EntryBonds on EntryBonds.GUID = EntryBondsItems.ParentGUID ";

            sql += " where (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1)";

            if (!isNoProfitAcc) {
                sql += "  and (Accounts.FinalGUID = '" + budgetGuid + "')";
            }
            else {
                sql += " ";
            }

            sql += " group by EntryBondsItems.AccountGUID ";


			cursorDs = AppContext.getDatabase().rawQuery(sql);
			cursorDs.moveToFirst();

			int num = 0;

			double totalBal = 0;
			while (!cursorDs.isAfterLast()) {
				accountGuid = cursorDs.getStr("AccountGUID");
				String contraAccGuid = "00000000-0000-0000-0000-000000000000";
				// Each line takes the account's forced cost center, if any.
				costCenter = AccountUtils.getForcedCostCenter(accountGuid);

				double bal = cursorDs.getDouble("Balance");
				ArbGlobal.addMes("-------------acc: " + accountGuid);
				ArbGlobal.addMes("Balance: " +  Double.toString(bal));
				// Skips balances that are exactly zero or that format to an empty amount.
				if (bal == 0 || AppStorage.formatAmount(bal, false).equals("")) {
					cursorDs.moveToNext();
					continue;
				}

				currencyGuid = AppContext.settingsHolder.findFlaggedItem().guid;

				stmtItem.bindInt(1, ++num);
				stmtItem.bindGuid(2, accountGuid);
				stmtItem.bindGuid(3, contraAccGuid);
				// A positive balance is written as a debit and a negative one as a credit with the
				// sign flipped; for example -250 becomes a credit of 250.
				if (bal > 0) {
					stmtItem.bindDouble(4, bal);
					stmtItem.bindDouble(5, 0);
				} else {
					stmtItem.bindDouble(4, 0);
					stmtItem.bindDouble(5, bal * -1);
				}
				stmtItem.bindStr(6, getLang(R.string.acc_meg_opening_entry2));
				stmtItem.bindGuid(7, currencyGuid);
				stmtItem.bindDouble(8, 1);
				stmtItem.bindGuid(9, costCenter);
				stmtItem.bindGuid(10, entryGuid);
				stmtItem.bindGuid(11, ArbSQLGlobal.newGuid());
				stmtItem.executeInsert();

				// totalBal is the signed sum of the written lines, so debits and credits offset
				// each other.
				totalBal += bal;
				
				cursorDs.moveToNext();
			}

			// The stock value from createBillItems goes to the budget account, as a debit when
			// positive.
			if (negativeStockBal != 0 && !AppStorage.formatAmount(negativeStockBal, false).equals("")) {
                accountGuid = budgetAccountEdit.getGUID();
                String contraAccGuid = "00000000-0000-0000-0000-000000000000";

                costCenter = AccountUtils.getForcedCostCenter(accountGuid);

                currencyGuid = AppContext.settingsHolder.findFlaggedItem().guid;

                stmtItem.bindInt(1, ++num);
                stmtItem.bindGuid(2, accountGuid);
                stmtItem.bindGuid(3, contraAccGuid);
                if (negativeStockBal > 0) {
                    stmtItem.bindDouble(4, negativeStockBal);
                    stmtItem.bindDouble(5, 0);
                } else {
                    stmtItem.bindDouble(4, 0);
                    stmtItem.bindDouble(5, negativeStockBal * -1);
                }
                stmtItem.bindStr(6, getLang(R.string.acc_meg_opening_entry2));
                stmtItem.bindGuid(7, currencyGuid);
                stmtItem.bindDouble(8, 1);
                stmtItem.bindGuid(9, costCenter);
                stmtItem.bindGuid(10, entryGuid);
                stmtItem.bindGuid(11, ArbSQLGlobal.newGuid());
                stmtItem.executeInsert();
            }

			if (!isNoProfitAcc) {
				// The profit line takes the side opposite the combined total. Example: account
				// lines net 1000 debit and stock 300 gives totalBal 1300, written as a 1300
				// credit, so debits 1300 equal credits 1300.
				totalBal = totalBal + negativeStockBal;
				if (totalBal != 0 && !AppStorage.formatAmount(totalBal, false).equals("")) {
					accountGuid = profitAccountEdit.getGUID();
					String contraAccGuid = "00000000-0000-0000-0000-000000000000";

					costCenter = AccountUtils.getForcedCostCenter(accountGuid);

					currencyGuid = AppContext.settingsHolder.findFlaggedItem().guid;

					stmtItem.bindInt(1, ++num);
					stmtItem.bindGuid(2, accountGuid);
					stmtItem.bindGuid(3, contraAccGuid);
					if (totalBal > 0) {
						stmtItem.bindDouble(4, 0);
						stmtItem.bindDouble(5, totalBal);
					} else {
						stmtItem.bindDouble(4, totalBal * -1);
						stmtItem.bindDouble(5, 0);
					}
					stmtItem.bindStr(6, getLang(R.string.acc_meg_opening_entry2));
					stmtItem.bindGuid(7, currencyGuid);
					stmtItem.bindDouble(8, 1);
					stmtItem.bindGuid(9, costCenter);
					stmtItem.bindGuid(10, entryGuid);
					stmtItem.bindGuid(11, ArbSQLGlobal.newGuid());
					stmtItem.executeInsert();
				}
			}
		} finally {
			if (cursorDs != null) {
				try {
					cursorDs.close();
				} catch (Exception e) {
				}
			}
		}
	}

    /**
     * Values each per-store material balance at the price policy's cost and, when createBills is
     * set, writes the positive balances as opening bill lines in the target. Returns the total
     * value of positive balances whether or not bills are written.
     */
    public final double createBillItems(boolean createBills) throws Exception {
        ArbDbCursor cursor = null;
        try {
            double totalBalance = 0;

            // Room for 100 stores; findOrCreateBill fills these slots one store at a time.
            String[] guidArray = new String[100];
            String[] storeArray = new String[100];
            for (int i = 0; i < 100; i++) {
                guidArray[i] = "00000000-0000-0000-0000-000000000000";
                storeArray[i] = "00000000-0000-0000-0000-000000000000";
            }

            String patternGuid = billsPatternEdit.getGUID();

            // The pattern's DefCashAccGUID becomes the customer account of each opening bill; an
            // unknown pattern leaves it at the zero GUID.
            String sql = " select DefStoreGUID, DefCashAccGUID, IsAutoEntry from BillsPatterns " +
                " where GUID = '" + patternGuid + "'";
            String accountGuid = "00000000-0000-0000-0000-000000000000";

            cursor = AppContext.getDatabase().rawQuery(sql);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                accountGuid = cursor.getGuid("DefCashAccGUID");
            }
            // Closed here because the cursor variable is reused for the balance query below.
            cursor.close();

            sql = " insert into BillItems " +
                " (Number, GUID, MaterialGUID, StoreGUID, Price, Qty, Unity, VAT, Notes, " +
                "Printer, TotalFinal, ParentGUID) " +
                " values " +
                " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            ArbDbStatement cstmt = database.compileStatement(sql);

            // Same query as buildMaterialsQuery with DefUnit as the unit, except that Name is not
            // selected or grouped.
            sql = " select ";
            sql += " Materials.Code, Materials.Guid as MaterialGUID, ";
            sql += " sum( ";
            sql += " Case BillsPatterns.IsInput ";
            sql += "   When 0 then BillItems.Qty * -1 ";
            sql += "   else BillItems.Qty ";
            sql += " end ";
            sql += " / Case Materials.DefUnit";
            sql += "   When 1 then Materials.Unit2Fact ";
            sql += "   When 2 then Materials.Unit3Fact ";
            sql += "   When 3 then Materials.Unit4Fact ";
            sql += "   When 4 then Materials.Unit5Fact ";
            sql += "   else 1 ";
            sql += " end ) as Qty,";
            sql += "Case Materials.DefUnit";
            sql += "   When 1 then Materials.Unit2 ";
            sql += "   When 2 then Materials.Unit3 ";
            sql += "   When 3 then Materials.Unit4 ";
            sql += "   When 4 then Materials.Unit5 ";
            sql += "   else Materials.Unity ";
            sql += " end as Unity ";
            sql += ",Case Materials.DefUnit";
            sql += "   When 1 then Materials.Unit2Fact ";
            sql += "   When 2 then Materials.Unit3Fact ";
            sql += "   When 3 then Materials.Unit4Fact ";
            sql += "   When 4 then Materials.Unit5Fact ";
            sql += "   else 1 ";
            sql += " end as UnitFact";

            sql += " , Bills.StoreGUID ";
            sql += " , Materials.DefUnit as UnityID ";

            sql += " from BillItems ";
            sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
            sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
            sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";

            sql += " where (Materials.Type = 0) and (Bills.IsRecycleBin = 0) ";

            sql += " and (Bills.IsPosted = 1) ";

            sql += " group by Bills.StoreGUID, ";
            sql += " Materials.Guid, Materials.Code, Materials.DefUnit, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact";

            sql += " order by Materials.Code ";

            cursor = AppContext.getDatabase().rawQuery(sql);
            cursor.moveToFirst();

            int num = 0;
            while (!cursor.isAfterLast()) {
                String storeGuid = cursor.getGuid("StoreGUID");
                String materialGuid = cursor.getGuid("MaterialGUID");
                double unitFact = cursor.getDouble("UnitFact");
                if (unitFact == 0) {
                    unitFact = 1;
                }

                // Converts the default-unit quantity back to base units; for example 3 boxes of
                // factor 12 give 36.
                double qty = cursor.getDouble("Qty") * unitFact;
                int defUnity = cursor.getInt("UnityID");

                double price = MaterialQueries.getCostByMethod(materialGuid,
                    pricePolicySpinner.getIndex(),
                    false, false,
                    "", "");
                    
                // The price is scaled to the default unit. Example: a cost of 2 with factor 12
                // gives 24, and the line total 24 * 36 / 12 = 72 equals 2 * 36.
                price = price * cursor.getDouble("UnitFact");

                if (createBills) {
                    // The header is made for every row's store before the quantity test, so a
                    // store whose balances are all non-positive still gets an empty bill.
                    String billGuid = findOrCreateBill(
                        guidArray, storeArray,
                        patternGuid, accountGuid,
                        storeGuid);

                    if (qty > 0 && !AppContext.isZero(qty)) {
                        cstmt.bindInt(1, ++num);
                        cstmt.bindGuid(2, ArbSQLGlobal.newGuid());
                        cstmt.bindGuid(3, materialGuid);
                        cstmt.bindGuid(4, storeGuid);
                        cstmt.bindDouble(5, price);
                        cstmt.bindDouble(6, qty);
                        cstmt.bindInt(7, defUnity);
                        cstmt.bindDouble(8, 0);
                        cstmt.bindStr(9, "");
                        cstmt.bindInt(10, 0);
                        cstmt.bindDouble(11, price * qty / unitFact);
                        cstmt.bindGuid(12, billGuid);
                        cstmt.executeInsert();
                    }
                }
                // Only positive balances add to the returned value, matching the lines written
                // above.
                if (qty > 0 && !AppContext.isZero(qty)) {
                    totalBalance += price * qty / unitFact;
                }

                cursor.moveToNext();

            }

            // Each bill header gets the sum of its lines' TotalFinal; a header with no lines is
            // not in the grouping and keeps its zero totals.
            if (createBills) {
                sql = " select sum(TotalFinal) as TotalFinal, ParentGUID from BillItems " +
                    " group by ParentGUID ";

                // The source cursor is closed before the variable switches to the target database.
                cursor.close();
                cursor = database.rawQuery(sql);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    double totalFinal = cursor.getDouble("TotalFinal");
                    String guid = cursor.getGuid("ParentGUID");

                    sql = "update Bills set " +
                        "Total = " + totalFinal + ", " +
                        "TotalMats = " + totalFinal + ", TotalFinal = " + totalFinal + ", TotalNet = " + totalFinal +
                        " where GUID = '" + guid + "'";
                    database.execSQL(sql);

                    cursor.moveToNext();
                }
            }

            return totalBalance;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
    }

    // Scanned text: optional "v3_" encrypted wrapper, then lines name, server, database, user, password, port, type
    public final void loadScannedConnection(String text) {
        try {
            // An encrypted payload must itself begin with v3_ once decrypted; if it does not, the
            // key is treated as wrong and the password message is shown.
            if (text.indexOf("v3_") == 0) {
                String decrypted = new ArbAES().decrypt(text.replace("v3_", ""), "YOUR_SCAN_KEY");
                if (decrypted.indexOf("v3_") != 0) {
                    AppContext.showMessage(arb.mhm.arbstandard.R.string.arb_meg_sure_password);
                    return;
                }
                text = decrypted.replace("v3_", "");
            }
            // The port is cleared first so a scan without a port line does not keep the previous
            // value.
            portEdit.setText("");
            if (text.equals("")) {
                return;
            }
            int index = -1;
            // Splits on newlines and skips blank lines without advancing index, so every non-empty
            // line fills the next field in order.
            while (text.indexOf("\n") >= 0) {
                int pos = text.indexOf("\n");
                String line = text.substring(0, pos);
                text = text.substring(pos + 1, text.length());
                if (line.equals("")) continue;

                index++;
                if (index == 0) {
                    connectionNameEdit.setText(line);
                } else if (index == 1) {
                    serverEdit.setText(line);
                } else if (index == 2) {
                    databaseEdit.setText(line);
                } else if (index == 3) {
                    userEdit.setText(line);
                } else if (index == 4) {
                    passwordEdit.setText(line);
                } else if (index == 5) {
                    portEdit.setText(line);
                } else if (index == 6) {
                    // Type 1 selects MySQL, 3 selects web, and any other value selects MSSQL; a
                    // scan never selects SQLite.
                    if (ArbConvert.StrToInt(line) == 1) {
                        sqliteRadio.setChecked(false);
                        mssqlRadio.setChecked(false);
                        mysqlRadio.setChecked(true);
                        webRadio.setChecked(false);
                    } else if (ArbConvert.StrToInt(line) == 3) {
                        sqliteRadio.setChecked(false);
                        mssqlRadio.setChecked(false);
                        mysqlRadio.setChecked(false);
                        webRadio.setChecked(true);
                    } else {
                        sqliteRadio.setChecked(false);
                        mysqlRadio.setChecked(false);
                        mssqlRadio.setChecked(true);
                        webRadio.setChecked(false);
                    }
                }
            }
            // Text after the last newline is read as the type only when exactly six lines came
            // before it, which handles a payload with no trailing newline. Example: six lines from
            // name to port followed by 1 selects MySQL.
            if (!text.equals("") && index + 1 == 6) {
                if (ArbConvert.StrToInt(text) == 1) {
                    sqliteRadio.setChecked(false);
                    mssqlRadio.setChecked(false);
                    mysqlRadio.setChecked(true);
                    webRadio.setChecked(false);
                } else if (ArbConvert.StrToInt(text) == 3) {
                    sqliteRadio.setChecked(false);
                    mssqlRadio.setChecked(false);
                    mysqlRadio.setChecked(false);
                    webRadio.setChecked(true);
                } else {
                    sqliteRadio.setChecked(false);
                    mysqlRadio.setChecked(false);
                    mssqlRadio.setChecked(true);
                    webRadio.setChecked(false);
                }
            }
            // The database field is emptied after parsing, so the scanned database line does not
            // remain on the form.
            databaseEdit.setText("");
        } catch (Exception e) {
            ArbGlobal.addError("Acc630", e);
        }
    }
	
	/**
	 * Adds (1), (2) and so on to the form name until no visible catalogue row has that Text.
	 * Example: if DB and DB(1) are both taken, the result is DB(2). Single quotes are doubled for
	 * the SQL literal, and any failure yields a fresh GUID as the name.
	 */
	public final String generateUniqueDbName() {
		String dbName = "";
    	try {
			dbName = connectionNameEdit.getStr().trim();
			String dbTitle = dbName;
			int i = 0;
	        while (AppContext.connectionsDb.getCount("db", "Text = '" + dbName.replace("'", "''")
	        		+ "' and IsView = 1") > 0) {
				dbName = dbTitle + "(" + Integer.toString(++i) + ")";
			} 

	        // The name is handed to an ActionRunnable on the UI thread, so this can be called from
	        // a worker thread.
	        runOnUiThread(new ActionRunnable(this, dbName, 7));
		} catch (Exception e) {
			ArbGlobal.addError("Acc629", e);
			dbName = ArbSQLGlobal.newGuid();
		}
		return dbName;
	}

    public final void updateFieldsEnabled() {
    	try {
	    	// Only SQLite disables the server, database, user, password and port fields.
	    	boolean enabled = !sqliteRadio.isChecked();
			
		    serverEdit.setEnabled(enabled);
		    databaseEdit.setEnabled(enabled);
		    userEdit.setEnabled(enabled);
		    passwordEdit.setEnabled(enabled);
		    portEdit.setEnabled(enabled);
		} catch (Exception e) {
			ArbGlobal.addError("Acc653", e);
		}
    }

    /**
     * Uses the same year rule as the default name in onCreate: a fiscal month of 12 moves the
     * dates one year on, so final year Y gives (Y+1)-01-01 to (Y+1)-12-31.
     */
    public final void setDefaultDates() {
        int year = AppContext.getFinalYear();
        if (AppContext.getMonthFiscalYear() == 12) {
            year = year + 1;
        }
        beginningDate = year + "-01-01";
        closingDate = year + "-12-31";
        ArbGlobal.addMes("beginningDate: " + beginningDate);
        ArbGlobal.addMes("closingDate: " + closingDate);

        beginningDateEdit.setDate(beginningDate);
        closingDateEdit.setDate(closingDate);
    }

    public final void setupTabs(boolean isRebuild) {
        try {
        	
        	TabHost tabhost = (TabHost)findViewById(R.id.tabhost);
        	tabhost.setup();

        	TabHost.TabSpec specs = tabhost.newTabSpec("tabGeneral");
            specs.setIndicator(getLang(R.string.acc_general_info));
            specs.setContent(R.id.tabGeneral);
        	// General is added only outside rebuild mode, so tab 0 is General for recycling and
        	// Database for rebuild.
        	if (!isRebuild) {
	            tabhost.addTab(specs);
        	}
        	
            TabHost.TabSpec infoSpecs = tabhost.newTabSpec("tabInfo");
            infoSpecs.setIndicator(getLang(R.string.acc_database));
            infoSpecs.setContent(R.id.tabDatabase);
            tabhost.addTab(infoSpecs);

            tabhost.setCurrentTab(0);
            
            // Every tab title is set to black after the tabs are added.
            for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
                ((TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.BLACK);
            }
        	
        } catch (Exception e) {
        	ArbGlobal.addError("Acc196", e);
        }
    }

}
