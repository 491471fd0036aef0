/*
 * Runs the program's start and its home screen. startMain loads the register settings and the
 * layout, then hands off to openConnection. openCompanyDatabase uses loadConnection to read a
 * registry row from AppContext.connectionsDb, opens that database, creates the schema and the
 * admin user when the Users table is missing, and stops at Recovery for an old version. setUser
 * stores the logged-in session in the static AppContext and AppStorage fields, which the balance,
 * sync and backup helpers read later. showHome then builds the panels from getHomeParts, filtered
 * by allowedParts and isPartAllowed, plus one button for each visible document pattern. clickPart
 * turns a part id, or a pattern GUID, into the screen it opens.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import acc.db.acclva.ActivationRecordReport;
import acc.db.acclva.BalanceActiveReport;
import acc.db.acclva.SalesActiveReport;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

/**
 * The home screen: opens the company database, runs the login, shows the parts the user may open
 * and opens the screen of a part (clickPart); the toolbar and the main menu act on it.
 */
public class AccountMainActivity extends PosServerScreen {

    // ================================================================ start
    /**
     * The start of the program: settings, main layout, language, style, then the connection
     * (openConnection -> LoadRunnable case 1 -> openCompanyDatabase -> reloadLanguageDB -> showProgram).
     */
    public void startMain() {
        try {
            // the flavour (appType) first: it names the preferences file of this program's profile
            AppStorage.initAppInfo(this);
            // Loaded after initAppInfo, because the flavour set there decides which preferences
            // these settings come from.
            AppOptions.loadRegisterSettings(this);
            // one more start of the program (the daily backup runs from the second start on)
            ArbGlobal.indexRunApp++;
            // Saved straight after the increment, so the new start count is stored before any
            // later step that might throw.
            AppOptions.saveRegisterPrefs(this);
            // Must come before every findViewById below; without the layout those lookups return
            // null, the calls on them throw, and the rest of the start is skipped and logged as
            // Acc001.
            setContentView(R.layout.activity_main);
            // back on the home asks before leaving (onBackPressedCallback)
            getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this));
            // the favourites view opens the menu of the user's favourites (FavoriteButtonsLoader)
            findViewById(R.id.layFavorites).setOnClickListener(new ActivityClickListener(this, 1));
            // Folders first, then language, style and title, all before the database is opened.
            startSetting();
            reloadLang();
            reloadStyle();
            reloadTitle();
            // The sign-in panel is shown and the home centre hidden; showHome swaps these two
            // after a successful login.
            findViewById(R.id.login).setVisibility(View.VISIBLE);
            findViewById(R.id.xmlCenter).setVisibility(View.GONE);
            openConnection();
        } catch (Exception e) {
            // Any failure above ends startMain at that step, so openConnection is not reached.
            ArbGlobal.addError("Acc001", e);
        }
    }

    @Override
    public void startSetting() {
        try {
            // A failure here is only logged as Acc002, and startMain goes on with the language and
            // style.
            AppStorage.createFolders();
        } catch (Exception e) {
            ArbGlobal.addError("Acc002", e);
        }
    }

    /**
     * Opens (and on first use creates) the company database named by the registry entry the
     * options select; SQLite databases live in the app's database folder.
     */
    @Override
    public DbOpenState openCompanyDatabase() {
        try {
            // Cleared so that a message from an earlier failed attempt is not reported for this
            // one.
            AppContext.lastError = "";
            // The registry connection is opened once and then reused. If opening it fails, it
            // stays null and loadConnection falls back to its built-in SQLite defaults.
            if (AppContext.connectionsDb == null) {
                if (ArbGlobal.openConnection(this)) {
                    AppContext.connectionsDb = ArbGlobal.con;
                }
            }
            ArbSQLClass.TConnection connection = loadConnection(AppOptions.indexSelectDB);
            ArbDbSQL db = new ArbDbSQL(this, connection, true);
            // On failure the error text is copied into lastError and AppContext.database is not
            // replaced; it is only assigned after a successful open.
            if (!db.open()) {
                AppContext.lastError = ArbGlobal.messageError;
                return DbOpenState.Error;
            }
            AppContext.database = db;
            AppContext.connectionInfo = connection;
            // the folders of this database (files, backups, print, documents, reports ...): startSetting's clears removed them
            AppStorage.createDefaultPaths(false);
            // a database file of this device: its backups are the user's business
            AppContext.settingsHolder.isBackupSetting = db.typeSQL == ArbSQLClass.TypeSQL.SQLite2;
            // createDatabase runs only when the Users table is missing. Any exception it throws
            // reaches the catch below and the result is Error.
            if (!db.checkTableExists("Users", "Users")) {
                createDatabase(db);
            }
            // a database of an older version is upgraded first (LoadRunnable 1: the recovery dialog)
            if (ArbConvert.StrToInt(AppOptions.getVersionInfo(db, "Options")[1]) < 2500000) {
                return DbOpenState.Recovery;
            }
            AppStorage.loadBranchesAndCurrencies();
            return DbOpenState.Open;
        } catch (Exception e) {
            ArbGlobal.addError("Acc003", e);
            // Some exceptions carry no message, so toString supplies the text instead.
            AppContext.lastError = e.getMessage() == null ? e.toString() : e.getMessage();
            return DbOpenState.Error;
        }
    }

    /**
     * The registry row Number = index + 1, or the default SQLite database when there is none. A new
     * install has index -1: the first row.
     */
    public ArbSQLClass.TConnection loadConnection(int index) {
        // A negative index is treated as 0, so it reads the row with Number 1; index 2 reads
        // Number 3.
        if (index < 0) {
            index = 0;
        }
        ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(index);
        connection.type = ArbSQLClass.TypeSQL.SQLite2;
        // text starts as the database name the constructor set, so a connection with no registry
        // row still has a display name.
        connection.text = connection.database;
        // With no registry open, the default SQLite connection for this index is returned
        // unchanged.
        if (AppContext.connectionsDb == null) {
            return connection;
        }
        ArbDbCursor cursor = null;
        try {
            // Only a row with IsView = 1 counts; a hidden row gives the same result as no row at
            // all.
            cursor = AppContext.connectionsDb.rawQuery(" select * from db where (IsView = 1) and (Number = " + (index + 1) + ") ");
            cursor.moveToFirst();
            // With no matching row, every default set above is kept.
            if (!cursor.isAfterLast()) {
                int type = cursor.getInt("Type");
                // Registry type codes: 1 MySQL, 2 MSSQL, 3 Web, 4 ClientSQL; 0 and any other value
                // become SQLite2.
                connection.type = type == 1 ? ArbSQLClass.TypeSQL.MySQL : type == 2 ? ArbSQLClass.TypeSQL.MSSQL
                        : type == 3 ? ArbSQLClass.TypeSQL.Web : type == 4 ? ArbSQLClass.TypeSQL.ClientSQL : ArbSQLClass.TypeSQL.SQLite2;
                connection.text = cursor.getStr("Text");
                connection.server = cursor.getStr("Server");
                // A SQLite row has no database name: it keeps the file name of its index.
                if (!cursor.getStr("Database").equals("")) {
                    connection.database = cursor.getStr("Database");
                }
                connection.username = cursor.getStr("Username");
                connection.password = cursor.getStr("Password");
                connection.port = cursor.getInt("Port");
            }
        } catch (Exception e) {
            // A failed read is logged, and the connection returns with whichever fields were
            // filled before the failure.
            ArbGlobal.addError("Acc004", e);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return connection;
    }

    /** A new company database: the schema, the default data and the default admin user. */
    public void createDatabase(ArbDbSQL db) throws Exception {
        // Runs the statements in the raw resource database_check for this database's SQL type.
        db.executeFileMssql(R.raw.database_check, db.typeSQL, false);
        // The admin is added only to an empty Users table, so running this on a database that
        // already has users adds nobody.
        if (db.getCount("Users") == 0) {
            insertAdmin(db);
        }
    }

    /** The default user: Admin with an empty password, who may open every part. */
    public void insertAdmin(ArbDbSQL db) throws Exception {
        // The nine placeholders are bound in column order on the lines below.
        ArbDbStatement stmt = db.compileStatement(" insert into Users (GUID, Number, Name, LatinName, Password, IsAdmin, Type, IsView, ModifiedDate) values (?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        // the protected administrator (CardUsers compares with AppOptions.adminGuid)
        stmt.bindGuid(1, AppOptions.adminGuid);
        stmt.bindInt(2, 1);
        stmt.bindStr(3, "Admin");
        stmt.bindStr(4, "Admin");
        // The password column holds the encrypted form of an empty password, trimmed, so Admin
        // signs in with no password.
        stmt.bindStr(5, AppContext.encrypt("").trim());
        // IsAdmin true, Type 0 and IsView true make this a visible administrator.
        stmt.bindBool(6, true);
        stmt.bindInt(7, 0);
        stmt.bindBool(8, true);
        stmt.bindDateTime(9, AppContext.getDateTimeNow());
        stmt.executeInsert();
    }

    @Override
    public void reloadLanguageDB() throws Exception {
        // User settings are read again before the texts are reloaded.
        SettingsActivity.reloadUserSettings();
        reloadLang();
    }

    /** The database is open: menu, first-start dialog or help, then language or login. */
    @Override
    public void showProgram() {
        // Set on the calling thread before the login is posted. runOnUiThread is used because
        // showProgram can be called from a background thread.
        isShowProgram = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startLogin();
            }
        });
    }

    /** After the start dialog or at each start: the language chooser (until one is chosen) or the login. */
    @Override
    public void showStartHelp() {
        // The language flag is read before task 0 is posted, so that task sees the current value.
        setStartLang();
        runOnUiThread(new MainActionTask(this, 0, (byte) 0));
    }

    /**
     * Whether the start asks for the language: until a language is chosen, which saves the option
     * startLangDB as false (DialogOptionClickListener, DismissHandler).
     */
    @Override
    public void setStartLang() {
        // A missing option defaults to "true", so a fresh install asks for the language. The
        // option is stored under the null GUID, so one value serves all users.
        AppOptions.startWithLanguage = ArbConvert.StrToBool(AppOptions.getOptionForUser("startLangDB", Boolean.toString(true), ArbSQLGlobal.nullGUID));
    }

    /** The demo database: the demo POS data after the default accounts. */
    @Override
    public void startDemoDB(PartSelectionScreen parent) {
        // parent is not used; the demo goes through startDemoDB2.
        startDemoDB2();
    }

    @Override
    public void startDemoDB2() {
        try {
            // The demo data is written first and the settings are saved after it; a failure in
            // either is logged as Acc005.
            changeLanguageTable1Demo();
            AppOptions.saveSettings();
        } catch (Exception e) {
            ArbGlobal.addError("Acc005", e);
        }
    }

    // ================================================================ login and home
    /** The user logged in: the home screen shows the parts the user may open. */
    @Override
    public void setUser(String userGuid, AccessScope access, String userName, boolean isAdmin) {
        // A host (appType 8, setUserSqlSync) has its own GUID set already and passes its bill user.
        if (AppStorage.appType != 8) {
            AppContext.currentUserGuid = userGuid;
        }
        AppContext.userName = userName;
        AppContext.isAdminUser = isAdmin;
        AppContext.accessScope = access;
        // The branch is taken only when access names a real branch; otherwise settingsHolder.uuid
        // keeps its earlier value.
        if (access != null && access.branchGuid != null && !access.branchGuid.equals(ArbSQLGlobal.nullGUID)) {
            AppContext.settingsHolder.uuid = access.branchGuid;
        }
        try {
            // A failure while starting the session is logged as Acc014, but the login still goes
            // on to settings, captions, the log entry and the home screen.
            AppStorage.isAdmin = isAdmin;
            AppStorage.initSession(isAdmin, userGuid, access);
        } catch (Exception e) {
            ArbGlobal.addError("Acc014", e);
        }
        SettingsActivity.reloadUserSettings();
        AppContext.loadCaptions();
        // The login is logged after the user's settings and captions are loaded.
        addUserLog(AuthAction.Login);
        // Only the activation flavour (appType 7) starts the activation database thread.
        if (AppStorage.appType == 7) {
            new app.activation.DatabaseOpenThread(AppState.activation, this).start();
        }
        // The home is built on the UI thread because setUser may run on a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHome();
            }
        });
    }

    public void showHome() {
        try {
            isDoubleClose = true;
            findViewById(R.id.login).setVisibility(View.GONE);
            findViewById(R.id.xmlCenter).setVisibility(View.VISIBLE);
            reloadLang();
            LinearLayout layout = (LinearLayout) findViewById(R.id.mnuIcons);
            // Cleared first, so calling showHome again rebuilds the panels instead of adding a
            // second copy.
            layout.removeAllViews();
            restartButtonMain();
            // The documents panel is added before the part groups, so it is the first panel.
            addDocumentParts(layout);
            // One panel a part group, each with its PartsLayoutTask title (modes 0, 1, 2, 3, 5, 7).
            String[][] parts = getHomeParts();
            // modes[p] belongs to row p of getHomeParts: accounts get 0, customers/HR get 5 and
            // settings get 7. getHomeParts must return no more rows than modes has entries.
            int[] modes = {0, 1, 2, 3, 5, 7};
            for (int p = 0; p < parts.length; p++) {
                String[] ids = allowedParts(parts[p]);
                // A group where the user may open nothing gets no panel at all.
                if (ids.length == 0) {
                    continue;
                }
                String[] labels = new String[ids.length];
                // Left all zeros; each panel is passed a zero icon id for every button.
                int[] icons = new int[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    labels[i] = getPartCaption(ids[i]);
                }
                new PartsLayoutTask(this, layout, ids, labels, icons, modes[p]).run();
            }
            // Called after setUser has stored the user GUID, so reloadBalance does not return
            // early.
            reloadBalance("setUser");
            // the automatic backups (daily and monthly)
            runOnUiThread(new MainActionTask(this, 11, (byte) 0));
        } catch (Exception e) {
            // A failure anywhere in building the home is logged as Acc006 and stops the remaining
            // panels.
            ArbGlobal.addError("Acc006", e);
        }
    }

    /** Part ids of the home panels: accounts, materials, POS, reports, customers/HR, settings. */
    public String[][] getHomeParts() {
        return new String[][]{
                {"chart_accounts", "card_accounts", "cost_center_card", "card_currencies", "exchange_currencies", "entry_bonds", "entry_open_bond", "balances_screen"},
                {"card_materials", "smart_materials", "card_groups", "card_parts", "card_stores", "card_prices", "card_taxes", "list_materials", "inventory_store", "barcode_printer", "offers_materials"},
                {"card_tables", "card_showrooms", "card_waiters", "card_notes", "card_notes_cancel", "state_table", "merger_and_send_billing"},
                {"account_statement", "daily_movement_report", "article_movement_report", "materials_inventory_report", "materials_profits_report", "movements_summary_report", "bills_profits_report", "sales_bill_report", "tax_bill_report", "report_ledger", "tax_bond_report", "trial_balance", "final_accounts", "recycle_bin_report_bond", "balances_customers", "bond_movement_report_acc", "record_usage_status", "recycle_bin_report", "recycle_bin_pos_report", "sales_report", "materials_report", "bills_report", "users_report", "bond_report", "bond_movement_report_pos", "tax_pos_report", "report_graph", "permanence_report"},
                {"card_customers", "card_employees", "card_jobs", "card_salary_system", "card_permanences", "employee_permanence", "appointments", "card_appointments", "card_type_appointments", "card_patients", "reviews"},
                {"card_users", "card_branchs", "card_printers", "setting", "activation_options", "activation_report", "activation_movement_report", "activation_balance_report"},
        };
    }

    /** The parts the logged-in user may open (an admin opens every part). */
    public String[] allowedParts(String[] ids) {
        java.util.ArrayList<String> list = new java.util.ArrayList<String>();
        for (String id : ids) {
            // An id with no screen class is dropped. The only exception is "setting", which
            // clickPart handles itself through showSetting.
            if (getPartClass(id) == null && !id.equals("setting")) {
                continue;
            }
            if (isPartAllowed(id)) {
                list.add(id);
            }
        }
        return list.toArray(new String[0]);
    }

    /** The user's permission; the activation parts belong to the activation flavour (appType 7). */
    public boolean isPartAllowed(String id) {
        // Any id starting with "activation_" is hidden unless the program is the activation
        // flavour (appType 7).
        if (id.startsWith("activation_") && AppStorage.appType != 7) {
            return false;
        }
        // the modules that are off (CardUsers.loadChartItems: isPartHR, isPartEMR)
        if (java.util.Arrays.asList("card_employees", "card_salary_system", "card_permanences", "employee_permanence").contains(id) && !AppOptions.isPrintAllowed()) {
            return false;
        }
        if (java.util.Arrays.asList("reviews", "card_patients", "revisions_report").contains(id) && !AppOptions.isExtendedAllowed()) {
            return false;
        }
        // After the module checks, the user's own view permission decides. Document pattern GUIDs
        // reach this line too, because no prefix or list above matches them.
        return AppStorage.isViewIdState(id);
    }

    public String getPartCaption(String id) {
        // A zero caption id shows the raw id. For example "activation_balance_report" has no case
        // in getPartCaptionId, so its button reads "activation_balance_report".
        int res = getPartCaptionId(id);
        return res == 0 ? id : getLang(res);
    }

    /** Caption of a part id: the texts of the users card's permission lists. */
    public static int getPartCaptionId(String id) {
        // The switch compares strings with equals, so a null id throws. It also covers ids that
        // getHomeParts does not list.
        switch (id) {
            case "report_graph": return R.string.reports_graph;
            case "sales_report": return R.string.sales_report;
            case "materials_report": return R.string.materials_report;
            case "bills_report": return R.string.bills_report;
            case "users_report": return R.string.users_report;
            case "bond_report": return R.string.bond_report;
            case "bond_movement_report_pos": return R.string.bond_movement_report;
            case "tax_pos_report": return R.string.tax_report;
            case "recycle_bin_pos_report": return R.string.recycle_bin_pos_report;
            case "allow_cancel_order": return R.string.cancel_invoices;
            case "account_statement": return R.string.account_statement;
            case "balances_customers": return R.string.balances_customers;
            case "daily_movement_report": return R.string.daily_movement_report;
            case "article_movement_report": return R.string.article_movement_report;
            case "materials_inventory_report": return R.string.materials_inventory_report;
            case "materials_profits_report": return R.string.materials_profits_report;
            case "movements_summary_report": return R.string.movements_sammary_report;
            case "bills_profits_report": return R.string.bills_profits_report;
            case "sales_bill_report": return R.string.sales_list;
            case "tax_bill_report": return R.string.bills_tax_report;
            case "report_ledger": return R.string.ledger;
            case "tax_bond_report": return R.string.rec_pay_report;
            case "trial_balance": return R.string.trail_balance;
            case "final_accounts": return R.string.final_accounts;
            case "record_usage_status": return R.string.record_use_status;
            case "recycle_bin_report": return R.string.rep_bills_recycle_bin;
            case "bond_movement_report_acc": return R.string.reports_acc_bond_movement;
            case "recycle_bin_report_bond": return R.string.recycle_bin_report_bond;
            case "entry_bonds": return R.string.activity_entry_bonds_bonds;
            case "entry_open_bond": return R.string.entry_open_bond;
            case "card_jobs": return R.string.jobs;
            case "permanence_report": return R.string.permanence_report;
            case "chart_accounts": return R.string.chart_accounts;
            case "chart_materials": return R.string.chart_materials;
            case "list_materials": return R.string.list_materials;
            case "inventory_store": return R.string.inventory_store;
            case "card_accounts": return R.string.accounts;
            case "card_customers": return R.string.customers;
            case "card_waiters": return R.string.waiters;
            case "card_tables": return R.string.tables;
            case "card_showrooms": return R.string.showrooms;
            case "card_parts": return R.string.parts;
            case "card_groups": return R.string.groups;
            case "card_materials": return R.string.materials;
            case "card_stores": return R.string.stores;
            case "card_taxes": return R.string.card_taxes;
            case "card_prices": return R.string.card_prices;
            case "card_branchs": return R.string.branches;
            case "card_printers": return R.string.printers;
            case "card_notes": return R.string.notes_card;
            case "card_notes_cancel": return R.string.notes_cancel;
            case "card_appointments": return R.string.card_appointments;
            case "card_type_appointments": return R.string.appointments_type;
            case "smart_materials": return R.string.smart_material_list;
            case "barcode_printer": return R.string.barcode_printer;
            case "cost_center_card": return R.string.card_cost_center;
            case "card_currencies": return R.string.card_currencies;
            case "exchange_currencies": return R.string.exchange_currencies;
            case "offers_materials": return R.string.sales_offers;
            case "card_users": return R.string.card_title_users;
            case "bills_patterns": return R.string.card_bills_patterns;
            case "confidentiality": return R.string.secreicys;
            case "sync": return R.string.sync_title;
            case "setting": return R.string.setting;
            case "merger_and_send_billing": return R.string.marged_and_send_bills;
            case "merger_and_send_user_billing": return R.string.marged_and_send_user_bills;
            case "appointments": return R.string.appointments;
            case "state_table": return R.string.state_table;
            case "customer_screen": return R.string.customer_screen;
            case "search_window": return R.string.search_window;
            case "allow_price_change": return R.string.allow_price_change;
            case "show_cost_prices_materials": return R.string.show_cost_prices_materials;
            case "balances_screen": return R.string.balances_screen;
            case "allow_discount": return R.string.allow_discount;
            case "allow_extra": return R.string.allow_extra;
            case "allow_futures": return R.string.allow_futures;
            case "allow_sale_none_material": return R.string.allow_sale_none_material;
            case "purchas_zero_price": return R.string.purchas_zero_price;
            case "sales_zero_price": return R.string.sales_zero_price;
            case "card_employees": return R.string.employees;
            case "card_salary_system": return R.string.salary_system;
            case "card_permanences": return R.string.permanences;
            case "reviews": return R.string.menu_reviews;
            case "revisions_report": return R.string.review_report_title;
            case "card_patients": return R.string.list_patients;
            case "employee_permanence": return R.string.employee_permanence;
            case "activation_options": return R.string.activation_options;
            case "activation_report": return R.string.activation_report_title;
            case "activation_movement_report": return R.string.activation_movement_report;
            default: return 0;
        }
    }

    /** Pattern tables whose rows are home documents, and the screen each opens. */
    public static final String[] documentTables = {"BillsPatterns", "BondsPatterns", "PosPatterns", "PosBondsPatterns", "TransferPatterns", "AssemblePatterns"};

    public static Class<?> getDocumentClass(String table) {
        // AssemblePatterns, and any name not listed, open AssembleOperation.
        switch (table) {
            case "BillsPatterns": return Bills.class;
            case "BondsPatterns": return Bonds.class;
            case "PosPatterns": return PosTouchBase.class;
            case "PosBondsPatterns": return BondsPos.class;
            case "TransferPatterns": return TransferOperation.class;
            default: return AssembleOperation.class;
        }
    }

    /** The documents panel: one button a visible pattern the user may open (id = pattern GUID). */
    public void addDocumentParts(LinearLayout layout) {
        // ids and names are filled together, so position i in each belongs to the same pattern.
        java.util.ArrayList<String> ids = new java.util.ArrayList<String>();
        java.util.ArrayList<String> names = new java.util.ArrayList<String>();
        for (String table : documentTables) {
            ArbDbCursor cursor = null;
            try {
                // A database without one of these tables adds no buttons from it; the other tables
                // are still read.
                if (!AppContext.database.checkTableExists(table, table)) {
                    continue;
                }
                // The name column depends on AppContext.getNameColumn, and rows come in pattern
                // Number order.
                cursor = AppContext.database.rawQuery(" select GUID, " + AppContext.getNameColumn() + " as Name from " + table + " where IsView = 1 order by Number ");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String guid = cursor.getGuid("GUID");
                    // The pattern's GUID is checked as a part id, so it passes or fails on the
                    // user's view state for that GUID.
                    if (isPartAllowed(guid)) {
                        ids.add(guid);
                        names.add(cursor.getStr("Name"));
                    }
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                // A failure on one table is logged as Acc012, and the loop moves on to the next
                // table.
                ArbGlobal.addError("Acc012", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (ids.size() > 0) {
            // titles carry the pattern GUIDs, which clickPart later receives as ids; values carry
            // the shown names; widths are all zero. PartViewAdder gets mode 9.
            BillInfo info = new BillInfo();
            info.titles = ids.toArray(new String[0]);
            info.values = names.toArray(new String[0]);
            info.widths = new int[ids.size()];
            info.count = ids.size();
            new PartViewAdder(this, layout, info, 9).run();
        }
    }

    /** The pattern table that holds the GUID, or null. */
    public static String findDocumentTable(String guid) {
        for (String table : documentTables) {
            try {
                // The GUID is quoted before it goes into the condition. If counting fails for a
                // table, that is logged as Acc013 and the search continues; null comes back when
                // no table matches.
                if (AppContext.database.getCount(table, "GUID = '" + AppContext.quote(guid) + "'") > 0) {
                    return table;
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc013", e);
            }
        }
        return null;
    }

    /** The screen of a home part, null when the part has none in this build. */
    public static Class<?> getPartClass(String id) {
        // Several ids share a screen: both bond entries open EntryBonds, and both recycle-bin ids
        // reuse sales reports. clickPart tells them apart by the parameter it passes.
        switch (id) {
            case "card_accounts": return CardAccounts.class;
            case "chart_accounts": return ChartAccounts.class;
            case "cost_center_card": return CardCost.class;
            case "card_currencies": return CardCurrency.class;
            case "exchange_currencies": return ExchangeCurrencies.class;
            case "entry_bonds":
            case "entry_open_bond": return EntryBonds.class;
            case "offers_materials": return OffersMaterials.class;
            case "card_materials": return CardMaterials.class;
            case "smart_materials": return SmartMaterials.class;
            case "card_groups": return CardGroups.class;
            case "card_parts": return CardParts.class;
            case "card_stores": return CardStores.class;
            case "card_prices": return CardPrices.class;
            case "card_taxes": return CardTaxes.class;
            case "list_materials": return ListMaterials.class;
            case "inventory_store": return ManualInventory.class;
            case "barcode_printer": return BarcodePrinter.class;
            case "state_table": return MapTable.class;
            case "merger_and_send_billing":
            case "merger_and_send_user_billing": return MigrateBilling.class;
            case "card_tables": return CardTables.class;
            case "card_showrooms": return CardShowrooms.class;
            case "card_waiters": return CardWaiters.class;
            case "card_notes": return CardNotes.class;
            case "card_notes_cancel": return CardNotesCanecl.class;
            case "account_statement": return CustomerAccountStatementReport.class;
            case "balances_customers": return BalancesCustomersReport.class;
            case "daily_movement_report": return DailyMovementReport.class;
            case "article_movement_report": return ArticleMovementReport.class;
            case "materials_inventory_report": return MaterialsInventoryReport.class;
            case "materials_profits_report": return MaterialsProfitsReport.class;
            case "movements_summary_report": return MovementsSummaryReport.class;
            case "bills_profits_report": return BillsProfitsReport.class;
            case "sales_bill_report": return SalesBillReport.class;
            case "tax_bill_report": return TaxBillReport.class;
            case "report_ledger": return LedgerReport.class;
            case "bond_movement_report_acc": return BondAccMovementReport.class;
            case "tax_bond_report": return TaxBondReport.class;
            case "trial_balance": return TrialBalanceReport.class;
            case "final_accounts": return FinalAccountsReport.class;
            case "recycle_bin_report_bond": return DeletedBondReport.class;
            case "record_usage_status": return RecordUsageStatusReport.class;
            case "recycle_bin_report": return SalesBillReport.class;
            case "recycle_bin_pos_report": return SalesPosReport.class;
            case "customer_screen": return PosDisplay.class;
            case "role_system_screen": return RoleSystemScreen.class;
            case "role_system": return RoleSystem.class;
            case "sales_report": return SalesPosReport.class;
            case "materials_report": return MaterialsPosReport.class;
            case "bills_report": return PartsReport.class;
            case "users_report": return UsersReport.class;
            case "bond_report": return BondPosReport.class;
            case "bond_movement_report_pos": return BondPosMovementReport.class;
            case "tax_pos_report": return TaxPosReport.class;
            case "report_graph": return GraphReport.class;
            case "card_customers": return CardCustomers.class;
            case "card_address": return CardAddy.class;
            case "card_employees": return CardEmployees.class;
            case "card_jobs": return CardJobs.class;
            case "card_parts_hr": return CardHrParts.class;
            case "card_work_shift": return CardShifts.class;
            case "card_salary_system": return CardSalarySystem.class;
            case "card_permanences": return CardPermanences.class;
            case "employee_permanence": return EmployeePermanence.class;
            case "permanence_report": return PermanenceReport.class;
            case "appointments": return Appointments.class;
            case "card_appointments": return CardAppointments.class;
            case "card_type_appointments": return CardTypeAppointments.class;
            case "card_patients": return CardPatients.class;
            case "reviews": return CardReviews.class;
            case "revisions_report": return ReviewsReport.class;
            case "card_users": return CardUsers.class;
            case "card_branchs": return CardBranchs.class;
            case "card_printers": return CardPrinters.class;
            case "activation_options": return acc.db.acclva.ActivationActivity.class;
            case "activation_report": return SalesActiveReport.class;
            case "activation_movement_report": return ActivationRecordReport.class;
            case "activation_balance_report": return BalanceActiveReport.class;
            default: return null;
        }
    }

    /** A home part was clicked: its screen opens. */
    @Override
    public boolean clickPart(TextPair buttonInfo) {
        // The base class handles the click first; this method then opens the matching screen.
        super.clickPart(buttonInfo);
        try {
            String id = buttonInfo.first;
            // Checked before getPartClass, because "setting" has no screen class.
            if (id.equals("setting")) {
                showSetting();
                return true;
            }
            Class<?> screen = getPartClass(id);
            // the recycle bins are the sales reports of the deleted bills
            if (id.equals("recycle_bin_report")) {
                // The bill recycle bin is SalesBillReport opened with type 1.
                showActivityReconnect(screen, getParameterInt("type", 1));
            } else if (id.equals("recycle_bin_pos_report")) {
                showActivityReconnect(screen, getParameterBool("isDeletedBill", true));
            } else if (screen != null) {
                showActivityReconnect(screen);
            } else if (ArbSQLGlobal.isValueGUID(id)) {
                String table = findDocumentTable(id);
                // A GUID found in no pattern table opens nothing, and the method still returns
                // true.
                if (table != null) {
                    Class<?> document = getDocumentClass(table);
                    // a POS pattern of type 1 sells through PosSales (as PosBillActivity.openPatterns)
                    if (table.equals("PosPatterns") && AppContext.getLocalDatabase().getValueInt("PosPatterns", "Type", "GUID = '" + id + "'", 0) == 1) {
                        document = PosSales.class;
                    }
                    // voucher patterns by Type: 0 smart input, 3 employee vouchers -> BondsSmart; 2 fund, 5 employee movement -> MovementFund
                    if (table.equals("BondsPatterns")) {
                        // A missing Type reads as 1, which opens Bonds. For example type 3 opens
                        // BondsSmart, type 5 opens MovementFund, and type 4 opens Bonds.
                        int type = AppContext.getLocalDatabase().getValueInt("BondsPatterns", "Type", "GUID = '" + id + "'", 1);
                        document = type == 0 || type == 3 ? BondsSmart.class : type == 2 || type == 5 ? MovementFund.class : Bonds.class;
                    }
                    // Every document screen receives the pattern GUID under the key PatternsGUID.
                    showActivityReconnect(document, getParameterGUID("PatternsGUID", id));
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc008", e);
        }
        // Returns true on every path, including after a logged Acc008 error.
        return true;
    }

    @Override
    public boolean clickLongPart(TextPair buttonInfo) {
        // Buttons are matched by reference (==), not by value. The matching index goes to
        // FavoriteThread; if nothing matches, nothing happens.
        TextPair[] buttons = getButtons(this);
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == buttonInfo) {
                new FavoriteThread(this, i).start();
            }
        }
        return true;
    }

    public static boolean isVerticalMain(AccountMainActivity activity) {
        // The layout counts as vertical only on a phone held in portrait.
        return !activity.isScreenLandscape() && !ArbGlobal.isTab(activity);
    }

    public static String getDisplayScreenID(AccountMainActivity activity) {
        // The activity is not read; the id is fixed.
        return "customer_screen";
    }

    public static String getRoleSystemScreenID(AccountMainActivity activity) {
        // the queue screen last run: 1 the number board, 2 the queue list
        return AppOptions.indexRunActivity == 1 ? "role_system_screen" : AppOptions.indexRunActivity == 2 ? "role_system" : "state_table";
    }

    // ================================================================ toolbar and menu
    @Override
    public void showMenu(View view) {
        new MainMenu().execute(this, view);
    }

    /** The style icon (imgStyle): the menu of styles (InfoMenu rows -> setStyle). */
    @Override
    public void showStyle(View view) {
        // InfoMenu(1) is the style menu; clickChat uses InfoMenu(0) for the info menu.
        new InfoMenu(1).execute(this, view);
    }

    public void setStyle(int index) {
        // Stored before task 3 is posted; getThemeColors reads styleIndex when the colours are
        // applied.
        SettingsActivity.styleIndex = index;
        runOnUiThread(new MainActionTask(this, 3, (byte) 0));
    }

    /** The contact icon (imgChat): the info menu (the maker's channels, about, what's new). */
    @Override
    public void clickChat(View view) {
        new InfoMenu(0).execute(this, view);
    }

    @Override
    public void showSetting() {
        showActivityReconnect(SettingMain.class);
    }

    @Override
    public void reloadBalance(String strLevel) {
        // Does nothing before a database is open or while the user GUID is still the null GUID,
        // for example before the login.
        if (AppContext.database == null || AppContext.currentUserGuid.equals(ArbSQLGlobal.nullGUID)) {
            return;
        }
        new BalanceLoaderThread(this, 2).start();
    }

    public void reloadBalance2(String strLevel) {
        reloadBalance(strLevel);
    }

    public void hideMenuButtons() {
        // Hides the style, chat and socket icons of the toolbar.
        findViewById(R.id.imgStyle).setVisibility(View.GONE);
        findViewById(R.id.imgChat).setVisibility(View.GONE);
        findViewById(R.id.imgSocket2).setVisibility(View.GONE);
    }

    /** What's new (NewWhatActivity); with onlyWhenNew, only once for each version. */
    public void showNewWhat(boolean onlyWhenNew) {
        // Shown when onlyWhenNew is false, or when the stored version differs from the running
        // one. For example, stored "41" with version 42 shows the screen and saves "42", so the
        // next call with onlyWhenNew true skips it.
        if (!onlyWhenNew || AppOptions.getOptionForUser("lastNewWhat", "", ArbSQLGlobal.nullGUID).equals(Integer.toString(ArbGlobal.getVersionCode(this))) == false) {
            // The version is saved before the screen is posted, so it is recorded even if showing
            // it fails.
            AppOptions.saveOption("lastNewWhat", Integer.toString(ArbGlobal.getVersionCode(this)), ArbSQLGlobal.nullGUID);
            runOnUiThread(new MainActionTask(this, 7, (byte) 0));
        }
    }

    public void openAdsUrl(ScreenBaseActivity activity, String url) {
        ArbInternet.openURL(activity, url);
    }

    public void showRemoteSupport() {
        showActivityReconnect(RemoteSupport.class);
    }

    public void clickPrinter() {
        showActivityReconnect(CardPrinters.class);
    }

    public void showImportExport() {
        showActivityReconnect(ImportExport.class);
    }

    public void showRecycleBalancesID(boolean isRecycle, boolean isBalances) {
        // RecyclingDatabase reads the rebuild and maintenance flags under these keys
        showActivityReconnect(RecyclingDatabase.class, getParameterBool("isRebuild", isRecycle, "isMaintenance", isBalances));
    }

    /** Rebuilds the balances and quantities (DatabaseRepair) behind a wait dialog. */
    public void showRepairDatabase(ScreenBaseActivity activity) {
        try {
            // When activity is null, the dialog is shown on this screen. The wait dialog is
            // indeterminate and is passed to DialogTaskThread mode 2; a failure to start is logged
            // as Acc016.
            android.app.ProgressDialog dialog = android.app.ProgressDialog.show(activity != null ? activity : this, "", getLang(R.string.please_wait_warning), true);
            new DialogTaskThread(dialog, 2).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc016", e);
        }
    }

    public void openStatusRecordReport(String guid) {
        // The report opens on one record, passed under the key BillGUID.
        showActivityReconnect(RecordUsageStatusReport.class, getParameterGUID("BillGUID", guid));
    }

    public void openSettingConstants(ScreenBaseActivity owner) {
        showActivityReconnect(SettingConstants.class);
    }

    public void showSettingFolder(ScreenBaseActivity owner) {
        showActivityReconnect(SettingFolder.class);
    }

    public void changeSetting() {
        // The style is applied before the texts are reloaded.
        reloadStyle();
        reloadLang();
    }

    /** Closes the company database. */
    public void closeDB() {
        try {
            if (AppContext.database != null) {
                // A close error is logged as Acc009, and the field is still cleared below, so
                // reloadBalance and other users of AppContext.database see no database.
                AppContext.database.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc009", e);
        }
        AppContext.database = null;
    }

    // ================================================================ theme
    /**
     * Colour pairs of the chosen style (SettingsActivity.styleIndex): a layout whose background is
     * the first colour gets the second. Style 0 keeps the layout colours.
     */
    public static ThemeColors[] getThemeColors() {
        AccountMainActivity a = AppContext.mainActivity;
        // An index outside the table, for example -1 or 4, uses row 0.
        int style = SettingsActivity.styleIndex;
        int[][] styles = {
                {R.color.arb_colorMainSoftA, R.color.arb_colorMainSoftA},
                {R.color.arb_colorMainSoftA, R.color.colorAccLight},
                {R.color.arb_colorMainSoftA, R.color.fragment_right_cellcolor1},
                {R.color.arb_colorMainSoftA, R.color.colorPrevious},
        };
        int[] pair = styles[style < 0 || style >= styles.length ? 0 : style];
        // The result holds one pair, built with the main activity as its context.
        return new ThemeColors[]{new ThemeColors(a, pair[0], pair[1])};
    }

    // ================================================================ home balances
    /** Today's POS bills of the logged-in user. */
    public static double getUserBillsTotal(AccountMainActivity activity) {
        // Sums TotalNet over today's Pos rows of the current user. The 0 passed to getDoubleSQL is
        // the fallback value for the Total column.
        String sql = " select sum(TotalNet) as Total from Pos where (UserGUID = '" + AppContext.quote(AppContext.currentUserGuid)
                + "') and (Date = '" + AppContext.getDateNow() + "') ";
        return AppContext.getDatabase().getDoubleSQL(sql, "Total", 0);
    }

    /** Today's POS bonds of the logged-in user. */
    public double getBalanceBondsPOS() {
        // The same daily per-user sum, taken over the Total column of PosBonds.
        String sql = " select sum(Total) as Total from PosBonds where (UserGUID = '" + AppContext.quote(AppContext.currentUserGuid)
                + "') and (Date = '" + AppContext.getDateNow() + "') ";
        return AppContext.getDatabase().getDoubleSQL(sql, "Total", 0);
    }

    // ================================================================ sync and backup
    public void showSyncOffline(ScanMode mode) {
        // The sync runs on this screen with the given scan mode.
        syncInActivity(this, mode);
    }

    public void syncInActivity(ScreenBaseActivity activity) {
        // The one-argument form uses a Fast scan.
        syncInActivity(activity, ScanMode.Fast);
    }

    public void syncInActivity(ScreenBaseActivity activity, ScanMode mode) {
        try {
            // The dialog is shown on the calling activity and passed to SyncWorker along with an
            // OfflineSync and mode 2; a failure to start is logged as Acc010.
            ProgressDialog dialog = ProgressDialog.show(activity, "", getLang(R.string.arb_conn_synch_data), true);
            new SyncWorker(new OfflineSync(), activity, mode, dialog, 2).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc010", e);
        }
    }

    /** An automatic sync finished: the home balances are read again. */
    public void afterSync(ScanMode mode) {
        // The balances are reloaded after any sync mode.
        reloadBalance("afterSync");
    }

    /** Copies the database to the backups folder when the automatic backup is on. */
    public void backupAutoTime(ArbDbSQL db) {
        try {
            // Nothing happens when no database is given or when automatic backup is off.
            if (db != null && SettingsActivity.isAutoBackup) {
                DatabaseBackup.createBackupFile(this, db, true, false);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc011", e);
        }
    }

    /** Once a month (the first start of a new month) an automatic backup is made. */
    public static void scheduleMonthlyBackupCheck(AccountMainActivity activity) {
        // The first seven characters of today's date serve as the month key.
        String month = AppContext.getDateNow().substring(0, 7);
        String last = AppOptions.getOptionForUser("monthlyBackup", "", ArbSQLGlobal.nullGUID);
        // The new month is saved before the backup runs, so a failed backup is not retried in the
        // same month.
        if (!last.equals(month)) {
            AppOptions.saveOption("monthlyBackup", month, ArbSQLGlobal.nullGUID);
            // When no month was stored yet, the key is only recorded and no backup is made. Each
            // later change of month makes one backup.
            if (!last.equals("")) {
                activity.backupAutoTime(AppContext.getDatabase());
            }
        }
    }

    /** Sends the database's file list to the server after a repair (only for server databases). */
    public void uploadFileInfo() {
        // A SQLite2 database is a file on the device, so only other database types send the
        // upload.
        if (AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.SQLite2) {
            AppContext.getDatabase().uploadFile(AppContext.connectionInfo.database);
        }
    }

    /** With the save-location option on, the device location is asked and saved (LocationUser). */
    public void saveLocation(int type, String billGuid) {
        if (!SettingsActivity.isSaveLocation) {
            return;
        }
        LocationRequester requester = new LocationRequester();
        // The listener carries the location type and the bill GUID; the request is then started
        // through UI task 22.
        requester.listener = new LocationTaskStarter(type, this, billGuid);
        runOnUiThread(new UiActionTask(this, requester, 22));
    }

    /** Loads the user's favourite buttons on the home; true when there are any. */
    public boolean loadFavoriteButtons(boolean reload) {
        // reload is not read. The result is true when the Fav table has at least one row for the
        // current user.
        return AppContext.getDatabase().getCount("Fav", "UserGUID = '" + AppContext.quote(AppContext.currentUserGuid) + "'") > 0;
    }

    @Override
    public void removeAfterFav() {
        // The count is recomputed and the result is discarded.
        loadFavoriteButtons(true);
    }

    /**
     * A notice of the free version (ApplyTextRunnable; the login's licence and limit checks): shown
     * on the sign-in panel, where the login stops, and in the home's notice line.
     */
    public void setDemo(String text) {
        ((TextView) findViewById(R.id.tvConnectStatus)).setText(text);
        // txtNew is null-checked before use; it is hidden when the text is empty and shown
        // otherwise.
        TextView view = (TextView) findViewById(R.id.txtNew);
        if (view != null) {
            view.setText(text);
            view.setVisibility(text.equals("") ? View.GONE : View.VISIBLE);
        }
    }

    public void checkUpdate(EntryMode mode) {
        // The update check goes through a CallbackHolder built with 0, together with this screen
        // and the entry mode.
        CallbackHolder.checkUpdate(new CallbackHolder(0), this, mode);
    }
}
