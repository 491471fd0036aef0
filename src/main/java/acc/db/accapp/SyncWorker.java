/*
 * Runs one background job on its own thread, chosen by taskType: a connection check before a UI
 * step, a full offline download of server tables into the local database, a resync of chosen
 * records with their child tables, an account balance lookup, an inventory list refresh, or adding
 * a visit line on the server. The constructors pack their arguments into the generic slots first,
 * second, third and callback, and each branch of run casts them back to the types it expects.
 * Results go back to the UI through runOnUiThread with UiTask, PriceLabelUpdater or ActionRunnable
 * objects carrying an action code. Progress dialogs are closed in finally blocks. The offline sync
 * also writes the shared AppContext status fields and the static ArbSQLClient.isBigSync flag.
 */
package acc.db.accapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.KeyEvent;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClient;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.Serializable;
import java.util.ArrayList;

public final class SyncWorker extends Thread {
    /**
     * Picks the branch in run: 0 to 5 have their own cases, and any other value runs the default
     * branch, which adds a visit line.
     */
    public final int taskType;
    /**
     * Untyped slots whose meaning depends on taskType; each case in run casts them, so a worker
     * built with the wrong types fails with a ClassCastException inside that case.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * In every branch that reads it, this holds a ProgressDialog, which fits this type because
     * Android's Dialog implements KeyEvent.Callback; branch 4 never reads it.
     */
    public final KeyEvent.Callback callback;

    /**
     * General constructor for branches that no dedicated constructor covers; the caller must pick
     * taskType so that it matches the types passed in the slots.
     */
    public SyncWorker(Object first, Object second, Serializable third, KeyEvent.Callback callback, int taskType) {
        this.taskType = taskType;
        this.first = first;
        this.second = second;
        this.third = third;
        this.callback = callback;
    }

    /**
     * Builds a search worker (type 1); the text goes into third and the class into second, and
     * branch 1 reads neither.
     */
    public SyncWorker(SearchDialog searchDialog, String text, Class targetClass, ProgressDialog dialog) {
        this.taskType = 1;
        this.first = searchDialog;
        this.third = text;
        this.second = targetClass;
        this.callback = dialog;
    }

    /**
     * Builds a targeted resync worker (type 3); guids goes into first, which branch 3 splices
     * straight into SQL IN lists.
     */
    public SyncWorker(String tableName, BaseRecordActivity activity, String guids, ProgressDialog dialog) {
        this.taskType = 3;
        this.second = tableName;
        this.third = activity;
        this.first = guids;
        this.callback = dialog;
    }

    @Override
    public final void run() {
        // Copies the fields into locals so each case casts from one fixed set of values.
        int taskType = this.taskType;
        KeyEvent.Callback callback = this.callback;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (taskType) {
            case 0: {
                // Connection check for an account screen: with no connection a message is shown;
                // otherwise the screen runs UiTask action 10 on its UI thread.
                AccountBaseActivity accountBaseActivity = (AccountBaseActivity) first;
                ProgressDialog progressDialog = (ProgressDialog) callback;
                try {
                    if (!AppContext.isConnected(accountBaseActivity)) {
                        accountBaseActivity.showMes(R.string.msg_no_connection);
                    } else {
                        accountBaseActivity.runOnUiThread(new UiTask(this, 10));
                    }
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("DB352", e);
                    return;
                } finally {
                    // Runs on every path, including the early returns and the catch, so the dialog
                    // never stays open.
                    progressDialog.cancel();
                }
            }
            case 1: {
                SearchDialog searchDialog = (SearchDialog) first;
                ProgressDialog progressDialog = (ProgressDialog) callback;
                try {
                    // Same check as case 0, but the connection is tested against the dialog's
                    // activity, and UiTask action 15 is posted to that activity.
                    if (!AppContext.isConnected(searchDialog.activity)) {
                        AppContext.showMessage(R.string.msg_no_connection);
                    } else {
                        searchDialog.activity.runOnUiThread(new UiTask(this, 15));
                    }
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("DB357", e);
                    return;
                } finally {
                    progressDialog.cancel();
                }
            }
            case 2:
                // Full offline sync; the slots hold an OfflineSync, a ScreenBaseActivity and a
                // ScanMode.
                runOfflineSync();
                return;
            case 3: {
                BaseRecordActivity baseRecordActivity = (BaseRecordActivity) third;
                ProgressDialog progressDialog = (ProgressDialog) callback;
                String tableName = (String) second;
                String guids = (String) first;
                try {
                    ArbGlobal.addMes("SyncOffline: " + tableName);
                    // Copies rows from AppContext.database into AppContext.localDb; the two
                    // boolean arguments are passed the same way for every table in this branch.
                    TableSyncer tableSyncer = new TableSyncer(AppContext.database, AppContext.localDb);
                    // An empty guids string syncs the main table with no filter; otherwise guids
                    // is inserted as written, so it must already be a valid SQL list of GUID
                    // literals.
                    tableSyncer.syncTableFull(tableName, !guids.equals("") ? " GUID in (" + guids + ")" : "", true, false);
                    // After the main table, the dependent rows for those GUIDs are pulled too; for
                    // example tableName "Customers" with guids "'a','b'" syncs those two customers
                    // and then the Accounts rows whose GUID is one of their AccountGUID values.
                    if (tableName.equals("Materials")) {
                        tableSyncer.syncTableFull("BarcodeMat", " MaterialGUID in (" + guids + ")", true, false);
                        tableSyncer.syncTableFull("AssembleMaterial", " ParentGUID in (" + guids + ")", true, false);
                    } else if (tableName.equals("Customers")) {
                        tableSyncer.syncTableFull("Accounts", " GUID in (select Customers.AccountGUID from Customers where Customers.GUID in (" + guids + ")) ", true, false);
                    } else if (tableName.equals("Accounts")) {
                        tableSyncer.syncTableFull("AccountItems", " ParentGUID in (" + guids + ")", true, false);
                    } else if (tableName.equals("Stores")) {
                        tableSyncer.syncTableFull("StoreItems", " ParentGUID in (" + guids + ")", true, false);
                    } else if (tableName.equals("Cost")) {
                        tableSyncer.syncTableFull("CostItems", " ParentGUID in (" + guids + ")", true, false);
                    } else if (tableName.equals("Groups")) {
                        tableSyncer.syncTableFull("GroupItems", " ParentGUID in (" + guids + ")", true, false);
                    } else if (tableName.equals("Parts")) {
                        tableSyncer.syncTableFull("PartItems", " ParentGUID in (" + guids + ")", true, false);
                    } else if (tableName.equals("Property")) {
                        tableSyncer.syncTableFull("PropertyItems", " ParentGUID in (" + guids + ")", true, false);
                    } else if (tableName.equals("OffersForm")) {
                        tableSyncer.syncTableFull("OffersFormItems", " ParentGUID in (" + guids + ")", true, false);
                        tableSyncer.syncTableFull("OffersFormWithout", " ParentGUID in (" + guids + ")", true, false);
                        tableSyncer.syncTableFull("OffersFormSource", " ParentGUID in (" + guids + ")", true, false);
                    } else if (tableName.equals("TransferPatterns")) {
                        // Both transfer and assemble patterns refer to bill patterns through their
                        // in and out GUIDs, so both sides are fetched in one OR filter.
                        tableSyncer.syncTableFull("BillsPatterns", " GUID in (select PatternsInGUID from TransferPatterns where GUID in (" + guids + ")) or GUID in (select PatternsOutGUID from TransferPatterns where GUID in (" + guids + ")) ", true, false);
                    } else if (tableName.equals("AssemblePatterns")) {
                        tableSyncer.syncTableFull("BillsPatterns", " GUID in (select PatternsInGUID from AssemblePatterns where GUID in (" + guids + ")) or GUID in (select PatternsOutGUID from AssemblePatterns where GUID in (" + guids + ")) ", true, false);
                    }
                    // A failure while posting the UI update is logged under its own code and does
                    // not count as a sync failure.
                    try {
                        baseRecordActivity.runOnUiThread(new UiTask(this, 18));
                    } catch (Exception e) {
                        ArbGlobal.addError("DB193", e);
                    }
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("DB197", e);
                    return;
                } finally {
                    // Here the dialog is dismissed, not cancelled, after success or failure.
                    progressDialog.dismiss();
                }
            }
            case 4: {
                String accountGuid = (String) second;
                try {
                    // The balance is computed on this worker thread; the false flag is passed as
                    // given.
                    double balance = AccountUtils.getAccountBalance(accountGuid, (String) third, false);
                    BillEditActivity billEditActivity = (BillEditActivity) first;
                    // Only the UI update runs on the main thread; action code 0 goes with the
                    // balance. No dialog is involved in this branch.
                    billEditActivity.runOnUiThread(new PriceLabelUpdater(this, balance, 0));
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc857", e);
                    return;
                }
            }
            case 5: {
                ManualInventory manualInventory = (ManualInventory) first;
                String text = (String) second;
                String text2 = (String) third;
                ProgressDialog progressDialog = (ProgressDialog) callback;
                // The refresh itself runs on this worker thread, and the dialog is cancelled once
                // it returns.
                manualInventory.refreshListView(text, text2);
                progressDialog.cancel();
                return;
            }
            default: {
                ProgressDialog progressDialog = (ProgressDialog) callback;
                // The new line's GUID is created before the try so the ActionRunnable after the
                // finally block can carry it.
                String guid = ArbSQLGlobal.newGuid();
                try {
                    // With no server connection the branch returns quietly; the finally block
                    // still cancels the dialog.
                    if (!AppContext.getServerDb().checkConnect()) {
                        return;
                    }
                    // Looks for the current user's visit header for today that is not in the
                    // recycle bin; the new line is attached to it.
                    String where = " EditorGUID = " + SqlQuoting.quotedGuid(AppContext.currentUserGuid) + " and Date = " + SqlQuoting.quoteText(AppContext.getDateNow()) + " and IsRecycleBin = 0 ";
                    String valueGuid = AppContext.getServerDb().getValueGuid("Visits", "GUID", where);
                    // When the lookup returns this fixed GUID, the user is told the visit was not
                    // added and no line is inserted.
                    if (valueGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        AppContext.showMessage(R.string.VisitsNotAdded);
                        return;
                    }
                    // Numbers lines per visit header: if the highest Number under this ParentGUID
                    // is 4, the new line gets 5.
                    int valueMax = AppContext.getServerDb().getValueMax("VisitsList", "Number", "ParentGUID = " + SqlQuoting.quotedGuid(valueGuid)) + 1;
                    ArbDbStatement compileStatement = AppContext.getServerDb().compileStatement(" insert into VisitsList  (GUID, Number, Date, CustomerGUID, Notes, Latitude, Longitude, IsConform, ParentGUID, ModifiedDate, UserGUID) values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    compileStatement.bindGuid(1, guid);
                    compileStatement.bindInt(2, valueMax);
                    compileStatement.bindDate(3, AppContext.getDateNow());
                    // The customer GUID comes from second and the notes from third. Latitude and
                    // longitude are stored as 0 and IsConform as false.
                    compileStatement.bindGuid(4, (String) second);
                    compileStatement.bindStr(5, (String) third);
                    compileStatement.bindDouble(6, 0.0d);
                    compileStatement.bindDouble(7, 0.0d);
                    compileStatement.bindBool(8, false);
                    compileStatement.bindGuid(9, valueGuid);
                    compileStatement.bindDateTime(10, AppContext.getDateTimeNow());
                    compileStatement.bindGuid(11, AppContext.currentUserGuid);
                    compileStatement.executeInsert();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc753", e);
                    return;
                } finally {
                    progressDialog.cancel();
                }
                ((VisitedList) first).runOnUiThread(new ActionRunnable(this, guid, 15));
                return;
            }
        }
    }

    /**
     * Downloads server tables into the local database, first pushing pending offline customers and
     * bills when enabled. ScanMode decides between a fast and a full pass.
     */
    private void runOfflineSync() {
        ScanMode syncMode = (ScanMode) this.third;
        ScreenBaseActivity screenBaseActivity = (ScreenBaseActivity) this.second;
        OfflineSync offlineSync = (OfflineSync) this.first;
        ProgressDialog progressDialog = (ProgressDialog) this.callback;
        try {
            // Resets the shared status text and progress that other code reads during the sync.
            AppContext.statusText = "";
            AppContext.progress = 1.0;
            if (AppContext.getDatabase() == null) {
                AppContext.showMessage(R.string.sync_no_database);
                return;
            }
            if (!AppContext.getDatabase().checkConnect()) {
                return;
            }
            // Set before the sync starts; the finally block clears it only when
            // AppStorage.isMode2() is true.
            ArbSQLClient.isBigSync = true;
            // If the offline sync cannot be started for this screen, the method stops here, and
            // the finally block still dismisses the dialog.
            if (!OfflineSync.startOfflineSync(screenBaseActivity)) {
                return;
            }
            boolean isFast;
            // In Auto mode, fast sync follows the AppOptions setting but falls back to full when
            // the stored master user differs or skipCheck is set. For example, with isSyncFast
            // true but a different master user, isFast becomes false. Any mode other than Auto or
            // Full means fast.
            if (syncMode == ScanMode.Auto) {
                isFast = AppOptions.isSyncFast;
                if (isFast) {
                    if (!OfflineSync.isMasterUserSame(offlineSync)) {
                        isFast = false;
                    }
                    if (AppContext.skipCheck) {
                        isFast = false;
                    }
                }
            } else {
                isFast = syncMode != ScanMode.Full;
            }
            if (isFast) {
                AppContext.showMessage(R.string.sync_fast);
            } else {
                AppContext.showMessage(R.string.sync_full);
            }
            ArbGlobal.addMes("******isFast: " + isFast);
            boolean synced;
            if (AppContext.skipTables) {
                // table download is skipped, treated as a successful sync
                synced = true;
            } else {
                // Each flag adds optional tables below: POS tables unless appType is 5, Fav only
                // for app types 1, 4 or 5 with offline sync on, and cost, HR, property and
                // manufacture tables per their options.
                boolean withPos = AppStorage.appType != 5;
                boolean withCost = AppOptions.isPartCostCenter;
                boolean withEmployees = AppOptions.isPartHR;
                boolean withProperty = AppOptions.isPartSizeProperties || AppOptions.isPartColorProperties;
                // The sync settings' "offline documents" switch also sends what was saved offline.
                boolean withFav = AppOptions.syncOffline && (AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 4);
                boolean withManufacture = AppOptions.useManufacture && SettingsActivity.isManufacturedMaterial;
                TableSyncer tableSyncer = new TableSyncer(AppContext.getDatabase(), AppContext.getLocalDatabase());
                // Gives the syncer a helper built with action code 4 for use during the table
                // syncs.
                tableSyncer.setHelper(new ActionDispatcher(this, 4));
                // Pending local data is sent before the download, and only when offline sync is on
                // and the server's isLockFiscalYear option does not read as true.
                if (AppOptions.syncOffline && !ArbConvert.StrToBool(AppOptions.getOptionFromDb(AppContext.getDatabase(), "isLockFiscalYear", "false", "00000000-0000-0000-0000-000000000000"))) {
                    OfflineSync.syncOfflineCustomers(offlineSync);
                    OfflineSync.syncPendingBills(offlineSync, tableSyncer);
                }
                ArrayList<SyncTable> tables = new ArrayList<>();
                // Options rows are always filtered to exclude the TimeZoneDB key; unless all users
                // are synced, they are also limited to rows whose UserGUID is the fixed GUID shown
                // or the current user's.
                String optionsWhere = !AppOptions.isSyncAllUsers
                        ? " KeyName <> 'TimeZoneDB' and ((UserGUID = '00000000-0000-0000-0000-000000000000') or (UserGUID = '" + AppContext.currentUserGuid + "'))"
                        : " KeyName <> 'TimeZoneDB'";
                SyncTable options = new SyncTable("Options");
                options.where = optionsWhere;
                tables.add(options);
                String itemsWhere = !AppOptions.isSyncAllUsers ? "(1 = 1) and (ParentGUID = '" + AppContext.currentUserGuid + "')" : "(1 = 1)";
                // Uses the no-argument SyncTable constructor. Its items filter, used only if it
                // has an items table, limits child rows to the current user's ParentGUID unless
                // all users are synced.
                SyncTable defaultTable = new SyncTable();
                defaultTable.itemsWhere = itemsWhere;
                tables.add(defaultTable);
                SyncTable paymentTerms = new SyncTable("PaymentTerms");
                // Payment terms are fetched only when they refer to a customer account or a bill
                // pattern.
                paymentTerms.where = " RefGUID in (select AccountGUID from Customers) or RefGUID in (select GUID from BillsPatterns) ";
                tables.add(paymentTerms);
                tables.add(new SyncTable("Currency"));
                tables.add(new SyncTable("CurrencyBulletin"));
                tables.add(new SyncTable("Branchs"));
                tables.add(new SyncTable("ListOptions"));
                tables.add(new SyncTable("Translation"));
                tables.add(new SyncTable("Printers"));
                tables.add(new SyncTable("BillsPatterns"));
                tables.add(new SyncTable("BondsPatterns"));
                tables.add(new SyncTable("TransferPatterns"));
                tables.add(new SyncTable("AssemblePatterns"));
                // The second argument names an items table, which the loop syncs right after its
                // parent.
                tables.add(new SyncTable("Stores", "StoreItems"));
                tables.add(new SyncTable("Hosts"));
                tables.add(new SyncTable("Groups", "GroupItems"));
                tables.add(new SyncTable("Parts", "PartItems"));
                tables.add(new SyncTable("Taxes"));
                tables.add(new SyncTable("Prices"));
                tables.add(new SyncTable(0));
                tables.add(new SyncTable((Object) null));
                tables.add(new SyncTable("Accounts", "AccountItems"));
                tables.add(new SyncTable("Addy"));
                tables.add(new SyncTable("Customers"));
                if (withFav) {
                    tables.add(new SyncTable("Fav"));
                }
                if (withProperty) {
                    tables.add(new SyncTable("Property", "PropertyItems"));
                }
                if (withManufacture) {
                    tables.add(new SyncTable("ManufactForms", "PropertyItems"));
                }
                if (withCost) {
                    tables.add(new SyncTable("Cost", "CostItems"));
                }
                if (withEmployees) {
                    tables.add(new SyncTable("Employees"));
                }
                if (withPos) {
                    tables.add(new SyncTable("PosPatterns"));
                    tables.add(new SyncTable("PosBondsPatterns"));
                    tables.add(new SyncTable("Notes"));
                    tables.add(new SyncTable("NotesCancel"));
                    tables.add(new SyncTable("Tables"));
                    tables.add(new SyncTable("Showrooms"));
                }
                // all tables are written in one local transaction
                AppContext.getLocalDatabase().transactionBegin();
                try {
                    // Tables are synced in list order. Items and sub-tables are synced only when
                    // their parent's result succeeded, and sub-tables get no filter. Empty strings
                    // mean "none", so these fields must not be null.
                    for (int i = 0; i < tables.size(); i++) {
                        SyncTable table = tables.get(i);
                        SyncResult result = tableSyncer.syncTable(table.table, table.where, isFast);
                        if (!table.itemsTable.equals("") && result.isSuccess()) {
                            tableSyncer.syncTable(table.itemsTable, table.itemsWhere, isFast);
                        }
                        if (!table.subTable1.equals("") && result.isSuccess()) {
                            tableSyncer.syncTable(table.subTable1, "", isFast);
                        }
                        if (!table.subTable2.equals("") && result.isSuccess()) {
                            tableSyncer.syncTable(table.subTable2, "", isFast);
                        }
                        if (!table.subTable3.equals("") && result.isSuccess()) {
                            tableSyncer.syncTable(table.subTable3, "", isFast);
                        }
                        if (!table.subTable4.equals("") && result.isSuccess()) {
                            tableSyncer.syncTable(table.subTable4, "", isFast);
                        }
                    }
                    // Committed only after every table in the list has run without throwing.
                    AppContext.getLocalDatabase().transactionSuccess();
                    synced = true;
                } catch (Exception e) {
                    ArbGlobal.addError("DB106", e);
                    // On any exception the whole download is rolled back, and the error text goes
                    // to the main activity through UiActionTask action 3.
                    AppContext.getLocalDatabase().transactionRollback();
                    Activity activity = AppContext.mainActivity;
                    activity.runOnUiThread(new UiActionTask(activity, e.getMessage(), 3));
                    synced = false;
                }
                // Runs after both commit and rollback, so the offline state is saved either way.
                OfflineSync.saveOfflineState(screenBaseActivity, AppContext.getLocalDatabase());
            }
            // Only Auto mode reacts to the outcome: a failure posts UiTask action 17 to the
            // screen, while a success calls afterSync directly on this worker thread. The other
            // modes do neither.
            if (!synced && syncMode == ScanMode.Auto) {
                screenBaseActivity.runOnUiThread(new UiTask(this, 17));
            } else if (synced && syncMode == ScanMode.Auto) {
                AppContext.mainActivity.afterSync(syncMode);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB273", e);
        } finally {
            // Unlike the flag set above, which is always set, the flag is cleared only in this
            // storage mode.
            if (AppStorage.isMode2()) {
                ArbSQLClient.isBigSync = false;
                ArbGlobal.addMes("isBigSync: False");
            }
            // Dismissal is wrapped so an error closing the dialog is logged and does not escape
            // the thread.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                ArbGlobal.addError("DB336", e);
            }
        }
    }
}
