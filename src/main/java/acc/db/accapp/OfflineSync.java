/*
 * Copies records entered into a local offline database up to the server database, and manages that
 * local copy. startOfflineSync points AppContext.serverDb at the open connection, opens a named
 * local ArbDbSQL as AppContext.localDb, and creates or upgrades its schema. It records the version
 * and the server identity in the Offline key/value table through writeOfflineValue and
 * readOfflineValue. syncPendingBills counts the pending local rows and exports each populated
 * table through a TableSyncer inside paired local and server transactions; it then renumbers tax
 * ids, deletes what it exported and, on failure, rolls both back and reports missing references.
 * Other helpers push new customers and inventory quantities, build record numbers, and copy report
 * files and images into app storage. Nearly all of it is static and shares state through
 * AppContext, so localDb and serverDb must be set before most methods run.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLClient;
import arb.mhm.arbsqlserver.ArbSQLConst;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * The class declares no fields. checkMissingReferences and showConfirmDialog are its only instance
 * methods; static callers reach them through an OfflineSync passed in as a parameter.
 */
public final class OfflineSync {
    /**
     * Exports the local Pos table, naming TaxID as the third argument. The caller treats each
     * returned row's index as that row's local tax id and its text as its GUID. PosItems are then
     * exported, limited to children of those Pos rows. The Pos rows are returned so that
     * syncPendingBills can renumber and delete them.
     */
    public static IndexedText[] loadPosRows(TableSyncer syncer) throws Exception {
        IndexedText[] rows = syncer.exportTable("Pos", "", "TaxID", false, true);
        String guids = TableSyncer.buildGuidList(rows);
        // When the GUID list is empty, the export would end in "in ( )". The PosItems export is
        // therefore skipped when no Pos GUIDs were returned.
        if (!guids.equals("")) {
            syncer.exportTable("PosItems", SqlHelpers.concatThree(" where ParentGUID in (", guids, ") "), "", true, false);
        }
        return rows;
    }

    /**
     * Compares databaseKey(), which is built from the current server connection, with the
     * masterNameUser value that saveSyncInfo last stored in the local copy. It returns false when
     * no server database is set. Any exception is logged and counted as a match, so the method
     * returns true in that case.
     */
    public static boolean isMasterUserSame(OfflineSync offlineSync) {
        try {
            if (AppContext.serverDb == null) {
                return false;
            }
            String masterNameUserNow = databaseKey();
            String masterNameUserOld = readOfflineValue(AppContext.localDb, "masterNameUser", "");
            ArbGlobal.addMes("masterNameUserNow: " + masterNameUserNow);
            ArbGlobal.addMes("masterNameUserOld: " + masterNameUserOld);
            if (masterNameUserNow.equals(masterNameUserOld)) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            ArbGlobal.addError("DB338", ex);
            return true;
        }
    }

    /**
     * Gives the value or expression for a new record's Number, or for Pos NumberDay. On a
     * non-MSSQL server it works out a literal number now, from pattern statistics or from a row
     * count. On MSSQL it returns an SQL fragment that calls a dbo numbering function, for the
     * caller to place in its own statement. Any table and column pair not listed returns an empty
     * string in both branches.
     */
    public static String buildNewNumber(OfflineSync offlineSync, String tableName, String columnName, ArbDbCursor cursor) throws Exception {
        // The branch is chosen by AppContext.serverDb.typeSQL, so serverDb must already be set
        // when this runs.
        if (AppContext.serverDb.typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
            if (tableName.equals("Pos") && (columnName.equals("Number") || columnName.equals("NumberDay"))) {
                String posPatternsGUID = cursor.getGuid("PosPatternsGUID");
                // The branch GUID stays all zeros unless branch numbering is switched on. In that
                // case it is read from the BranchGUID of the record's PosPatterns row in the local
                // database.
                String branchGUID = "00000000-0000-0000-0000-000000000000";
                if (SettingsActivity.isUseBranchNumber) {
                    branchGUID = AppContext.localDb.getValueGuid("PosPatterns", "BranchGUID", SqlHelpers.concatThree("GUID = '", posPatternsGUID, "'"));
                }
                // A single statistics lookup serves both Pos columns. Its count field becomes
                // Number and its limit field becomes NumberDay.
                SearchParams posStats = AppStorage.getPosStats(posPatternsGUID, cursor.getDate("Date"), true, true, -1, branchGUID, false);
                if (columnName.equals("Number")) {
                    return Integer.toString(posStats.count);
                }
                return Integer.toString(posStats.limit);
            } else if (tableName.equals("PosBonds") && columnName.equals("Number")) {
                // The counted branches return the number of matching rows plus one. For example, 7
                // PosBonds rows with this BondsPatternsGUID give Number 8.
                return Integer.toString(AppContext.countRecords("PosBonds", "BondsPatternsGUID = '" + cursor.getGuid("BondsPatternsGUID") + "'") + 1);
            } else if (tableName.equals("EntryBonds") && columnName.equals("Number")) {
                // EntryBonds are counted with no filter. Their numbers therefore form one sequence
                // across all patterns.
                return Integer.toString(AppContext.countRecords("EntryBonds", "") + 1);
            } else if (tableName.equals("Bills") && columnName.equals("Number")) {
                // Bills do not use a count; they ask nextBillNumber for the next number of the
                // bill's pattern.
                return Integer.toString(AppContext.nextBillNumber(cursor.getGuid("BillsPatternsGUID")));
            } else if (tableName.equals("Bonds") && columnName.equals("Number")) {
                return Integer.toString(AppContext.countRecords("Bonds", "BondsPatternsGUID = '" + cursor.getGuid("BondsPatternsGUID") + "'") + 1);
            } else if (tableName.equals("TransferOperation") && columnName.equals("Number")) {
                return Integer.toString(AppContext.countRecords("TransferOperation", "TransferPatternsGUID = '" + cursor.getGuid("TransferPatternsGUID") + "'") + 1);
            } else if (tableName.equals("AssembleOperation") && columnName.equals("Number")) {
                return Integer.toString(AppContext.countRecords("AssembleOperation", "AssemblePatternsGUID = '" + cursor.getGuid("AssemblePatternsGUID") + "'") + 1);
            } else {
                return "";
            }
        } else if (tableName.equals("Pos") && columnName.equals("Number")) {
            // The builder calls nest from the inside out. The arguments of funGetNewNumberPos
            // therefore appear in this order: the quoted PosPatternsGUID, posNumberByUser,
            // posNumberByCost, -1, the all-zero GUID, and isUseBranchNumber. The whole call is
            // wrapped in parentheses, with a space on each side.
            return SqlHelpers.concatTwo(SqlHelpers.appendBool(SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped("00000000-0000-0000-0000-000000000000", SqlHelpers.newBuilderTwo(SqlHelpers.appendInt(-1, SqlHelpers.newBuilderTwo(SqlHelpers.appendBool(SqlHelpers.newBuilderTwo(SqlHelpers.appendBool(SqlHelpers.newBuilderTwo(" (dbo.funGetNewNumberPos(" + SqlQuoting.quotedGuid(cursor.getGuid("PosPatternsGUID")), ", "), AppOptions.posNumberByUser), ", "), AppOptions.posNumberByCost), ", ")), ", ")), ", "), SettingsActivity.isUseBranchNumber), ")) ");
        } else if (tableName.equals("Pos") && columnName.equals("NumberDay")) {
            // funGetNewNumberDay takes, in order: the quoted PosPatternsGUID, the quoted
            // posDayStartTime, the record's DateTime quoted through quoteOrEmpty,
            // posDayNumberByUser, posNumberByCost, -1, the all-zero GUID, and isUseBranchNumber.
            // The by-cost flag is the same one Number uses; only the by-user flag is specific to
            // the day number.
            return SqlHelpers.concatTwo(SqlHelpers.appendBool(SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped("00000000-0000-0000-0000-000000000000", SqlHelpers.newBuilderTwo(SqlHelpers.appendInt(-1, SqlHelpers.newBuilderTwo(SqlHelpers.appendBool(SqlHelpers.newBuilderTwo(SqlHelpers.appendBool(SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(" (dbo.funGetNewNumberDay(" + SqlQuoting.quotedGuid(cursor.getGuid("PosPatternsGUID")), ", ").append(SqlQuoting.quoteSqlText(AppOptions.posDayStartTime)).toString(), ", ").append(SqlQuoting.quoteOrEmpty(cursor.getDateTime("DateTime"))).toString(), ", "), AppOptions.posDayNumberByUser), ", "), AppOptions.posNumberByCost), ", ")), ", ")), ", "), SettingsActivity.isUseBranchNumber), ")) ");
        } else if (tableName.equals("PosBonds") && columnName.equals("Number")) {
            return " (dbo.funGetNewNumberPosBond('" + cursor.getGuid("BondsPatternsGUID") + "')) ";
        } else if (tableName.equals("EntryBonds") && columnName.equals("Number")) {
            // EntryBonds number with a fixed argument 0 and no pattern. This matches the
            // unfiltered count used on non-MSSQL servers.
            return " dbo.funGetNewNumberEntry(0) ";
        } else if (tableName.equals("Bills") && columnName.equals("Number")) {
            // Bills pass their three numbering options through boolToFlag. The Pos expressions
            // above pass theirs through SqlHelpers.appendBool instead.
            return " (dbo.funGetNewNumberBill(" + SqlQuoting.quotedGuid(cursor.getGuid("BillsPatternsGUID")) + "," + SqlQuoting.boolToFlag(AppOptions.billNumberByUser) + "," + SqlQuoting.boolToFlag(AppOptions.billNumberByCost) + "," + SqlQuoting.boolToFlag(SettingsActivity.isUseBranchNumber) + ")) ";
        } else if (tableName.equals("Bonds") && columnName.equals("Number")) {
            return " (dbo.funGetNewNumberBond('" + cursor.getGuid("BondsPatternsGUID") + "')) ";
        } else if (tableName.equals("TransferOperation") && columnName.equals("Number")) {
            return " (dbo.funGetNewNumberTransfer('" + cursor.getGuid("TransferPatternsGUID") + "')) ";
        } else if (tableName.equals("AssembleOperation") && columnName.equals("Number")) {
            return " (dbo.funGetNewNumberAssemble('" + cursor.getGuid("AssemblePatternsGUID") + "')) ";
        } else {
            return "";
        }
    }

    /**
     * Stamps the local copy with the customer count included. maxCardCustomerSync then holds the
     * current highest local customer Number, which syncOfflineCustomers later uses as its
     * baseline.
     */
    public static void saveOfflineState(ScreenBaseActivity screenActivity, ArbDbSQL localDb) {
        saveSyncInfo(screenActivity, localDb, true);
    }

    /**
     * Uploads every pending local record as a single unit. If countPendingRows finds nothing or
     * fails, it returns before any backup or transaction. Otherwise it may take an automatic
     * backup, begin transactions on both databases and export each table whose count is positive.
     * It then renumbers tax ids, runs the MSSQL post-save steps, deletes the exported local rows
     * and generates entry bills. Finally it commits the server, then the local database. Any
     * exception rolls both back and shows an error unless checkMissingReferences has already shown
     * its own dialog.
     */
    public static void syncPendingBills(OfflineSync offlineSync, TableSyncer syncer) {
        QuantityCounts counts;
        try {
            counts = countPendingRows();
            if (!counts.hasAnyCount()) {
                return;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB509", ex);
            return;
        }
        try {
            // A backup failure is only logged; the sync still goes ahead.
            if (SettingsActivity.isAutoBackup) {
                AppContext.mainActivity.backupAutoTime(AppContext.localDb);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB435", ex);
        }
        // The caller's IsTransaction flag is saved here and forced to true while the sync runs.
        // The finally block restores it on success and on failure alike.
        boolean isTransaction = AppContext.localDb.IsTransaction;
        AppContext.localDb.IsTransaction = true;
        // Both transactions begin before the first export. Every export, update and delete below
        // is therefore covered by the single commit at the end or the rollback in the catch.
        AppContext.localDb.transactionBegin();
        AppContext.serverDb.transactionBegin();
        try {
            IndexedText[] posRows = null;
            // The counter names do not match the tables. primaryCount is Pos, secondaryCount is
            // PosBonds, lostCount is EntryBonds, damagedCount is Bills, pendingCount is Bonds,
            // extraCountH is AssembleOperation, extraCountI is TransferOperation, returnCount is
            // LocationUser and reserveCount is InventoryStore.
            if (counts.primaryCount > 0) {
                posRows = loadPosRows(syncer);
            }
            IndexedText[] posBondRows = null;
            if (counts.secondaryCount > 0) {
                // PosBonds are exported with TaxID as the index column, like Pos, so they can join
                // the tax id renumbering below.
                posBondRows = syncer.exportTable("PosBonds", "", "TaxID", false, true);
            }
            IndexedText[] entryBondRows = null;
            if (counts.lostCount > 0) {
                entryBondRows = loadEntryBonds(syncer);
            }
            IndexedText[] billRows = null;
            if (counts.damagedCount > 0) {
                billRows = loadBills(syncer);
            }
            IndexedText[] bondRows = null;
            if (counts.pendingCount > 0) {
                bondRows = syncer.exportTable("Bonds", "", "", false, true);
            }
            IndexedText[] assembleRows = null;
            if (counts.extraCountH > 0) {
                assembleRows = syncer.exportTable("AssembleOperation", "", "", false, true);
            }
            IndexedText[] transferRows = null;
            if (counts.extraCountI > 0) {
                transferRows = syncer.exportTable("TransferOperation", "", "", false, true);
            }
            // The export and the delete both take the whole LocationUser table. The count,
            // however, only includes rows whose BillGUID differs from the all-zero GUID.
            if (counts.returnCount > 0) {
                syncer.exportTable("LocationUser", "", "", false, true);
                AppContext.localDb.execSQL("delete from LocationUser");
            }
            if (counts.reserveCount > 0) {
                // syncInventoryStore merges quantities into the server and deletes its own local
                // rows. Its result is not included in the GUID lists below.
                syncInventoryStore();
            }
            // The loop bound comes from the Pos rows alone. PosBonds rows are renumbered only for
            // indexes from 1 up to that bound.
            int maxTaxId = 0;
            if (posRows != null) {
                for (int k = 0; k < posRows.length; k++) {
                    if (posRows[k].index > maxTaxId) {
                        maxTaxId = posRows[k].index;
                    }
                }
            }
            // Each local tax id from 1 to maxTaxId gets a fresh server id, which is the server's
            // MAX(TaxID) on Pos plus one, read again on each pass. For example, take local Pos
            // indexes 1, 1 and 2 with a server maximum of 40. Pass 1 sets both index-1 rows to 41;
            // pass 2 reads 41 and sets the index-2 row to 42. Rows that share a local id,
            // including Pos and PosBonds rows, end up sharing one server id. Indexes of 0 or below
            // are never touched.
            int taxId = 1;
            while (taxId <= maxTaxId) {
                int newTaxId = AppContext.getServerDb().getValueMax("Pos", "TaxID", "") + 1;
                String guidList = "";
                if (posRows != null) {
                    for (int k = 0; k < posRows.length; k++) {
                        if (posRows[k].index == taxId) {
                            if (!guidList.equals("")) {
                                guidList = guidList + ",";
                            }
                            guidList = guidList + SqlQuoting.quotedGuid(posRows[k].text);
                        }
                    }
                }
                if (!guidList.equals("")) {
                    AppContext.getServerDb().execSQL("update Pos set TaxID = " + SqlQuoting.intToString(newTaxId) + " where GUID in (" + guidList + ")");
                }
                guidList = "";
                if (posBondRows != null) {
                    for (int k = 0; k < posBondRows.length; k++) {
                        if (posBondRows[k].index == taxId) {
                            if (!guidList.equals("")) {
                                guidList = guidList + ",";
                            }
                            guidList = guidList + SqlQuoting.quotedGuid(posBondRows[k].text);
                        }
                    }
                }
                if (!guidList.equals("")) {
                    AppContext.getServerDb().execSQL("update PosBonds set TaxID = " + SqlQuoting.intToString(newTaxId) + " where GUID in (" + guidList + ")");
                }
                taxId++;
            }
            // Only on MSSQL, each exported Pos and Bill GUID goes through AppStorage's end-save
            // step, with fixed flag and -1 arguments.
            if (AppContext.getServerDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                if (posRows != null) {
                    for (int k = 0; k < posRows.length; k++) {
                        AppStorage.endSavePos(AppContext.mainActivity, posRows[k].text, false, false, false, -1, -1);
                    }
                }
                if (billRows != null) {
                    for (int k = 0; k < billRows.length; k++) {
                        AppStorage.endSaveBill(AppContext.mainActivity, billRows[k].text, false, false, -1, -1, -1);
                    }
                }
            }
            // allGuids gathers the GUIDs from all seven exported lists. Only whether it is empty
            // is checked, and that decides whether the deletes and entry-bill generation below
            // run.
            String allGuids = "";
            if (posRows != null) {
                for (int k = 0; k < posRows.length; k++) {
                    if (!allGuids.equals("")) {
                        allGuids = allGuids + ",";
                    }
                    allGuids = allGuids + SqlQuoting.quotedGuid(posRows[k].text);
                }
            }
            if (posBondRows != null) {
                for (int k = 0; k < posBondRows.length; k++) {
                    if (!allGuids.equals("")) {
                        allGuids = allGuids + ",";
                    }
                    allGuids = allGuids + SqlQuoting.quotedGuid(posBondRows[k].text);
                }
            }
            if (billRows != null) {
                for (int k = 0; k < billRows.length; k++) {
                    if (!allGuids.equals("")) {
                        allGuids = allGuids + ",";
                    }
                    allGuids = allGuids + SqlQuoting.quotedGuid(billRows[k].text);
                }
            }
            if (bondRows != null) {
                for (int k = 0; k < bondRows.length; k++) {
                    if (!allGuids.equals("")) {
                        allGuids = allGuids + ",";
                    }
                    allGuids = allGuids + SqlQuoting.quotedGuid(bondRows[k].text);
                }
            }
            if (entryBondRows != null) {
                for (int k = 0; k < entryBondRows.length; k++) {
                    if (!allGuids.equals("")) {
                        allGuids = allGuids + ",";
                    }
                    allGuids = allGuids + SqlQuoting.quotedGuid(entryBondRows[k].text);
                }
            }
            if (transferRows != null) {
                for (int k = 0; k < transferRows.length; k++) {
                    if (!allGuids.equals("")) {
                        allGuids = allGuids + ",";
                    }
                    allGuids = allGuids + SqlQuoting.quotedGuid(transferRows[k].text);
                }
            }
            if (assembleRows != null) {
                for (int k = 0; k < assembleRows.length; k++) {
                    if (!allGuids.equals("")) {
                        allGuids = allGuids + ",";
                    }
                    allGuids = allGuids + SqlQuoting.quotedGuid(assembleRows[k].text);
                }
            }
            if (!allGuids.equals("")) {
                // Local rows are deleted only after all exports and tax id updates have run inside
                // the transactions. generateEntryBills runs after the local Bills rows are
                // deleted, because it uses only the GUIDs held in billRows and sends its
                // statements to the server.
                syncer.deleteRows("Pos", posRows);
                syncer.deleteRows("PosBonds", posBondRows);
                syncer.deleteRows("EntryBonds", entryBondRows);
                syncer.deleteRows("Bonds", bondRows);
                syncer.deleteRows("TransferOperation", transferRows);
                syncer.deleteRows("AssembleOperation", assembleRows);
                syncer.deleteRows("Bills", billRows);
                if (billRows != null) {
                    generateEntryBills(billRows);
                }
            }
            // The server commits before the local database. Both commits come after every export
            // and delete has succeeded.
            AppContext.getServerDb().transactionSuccess();
            AppContext.getLocalDatabase().transactionSuccess();
        } catch (Exception ex2) {
            ArbGlobal.addError("DB510", ex2);
            AppContext.getServerDb().transactionRollback();
            AppContext.getLocalDatabase().transactionRollback();
            // checkMissingReferences runs after the rollback, so it queries local rows that are
            // back in place. It returns true only after it has queued its own missing-items
            // dialog; otherwise the generic abort message, followed by the exception text, is
            // posted to the UI thread.
            if (!offlineSync.checkMissingReferences()) {
                String errMessage = AppContext.translate(R.string.synchronization_was_aborted) + "\n" + AppContext.translate(R.string.please_check_selected_material_or_customer_in_offline_record);
                AppContext.mainActivity.runOnUiThread(new UiActionTask(AppContext.mainActivity, errMessage + "\n\n" + ex2.getMessage(), 3));
            }
        } finally {
            AppContext.getLocalDatabase().IsTransaction = isTransaction;
        }
    }

    /**
     * Pushes customers created locally since the last recorded sync. If no maxCardCustomerSync
     * value was saved, the baseline defaults to the current local maximum, so nothing is pushed.
     * For example, with a local maximum of 25 and a saved value of 20, customers with Number above
     * 20 are imported. This method does not write maxCardCustomerSync itself.
     */
    public static void syncOfflineCustomers(OfflineSync offlineSync) {
        try {
            int localMaxNumber = AppContext.localDb.getValueMax("Customers", "Number", "");
            int lastSyncNumber = ArbConvert.StrToInt(readOfflineValue(AppContext.localDb, "maxCardCustomerSync", Integer.toString(localMaxNumber)));
            ArbGlobal.addMes("syncOfflineCust: " + Integer.toString(localMaxNumber) + "_" + Integer.toString(lastSyncNumber));
            if (localMaxNumber > lastSyncNumber) {
                importNewCustomers(lastSyncNumber);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB435", ex);
        }
    }

    /**
     * Copies report files from the Files table of AppContext.getDatabase() into app storage. A
     * file is copied when its Name starts with storeKey and ends in .rpg, and rows with null Data
     * are skipped. An exception inside the loop is logged as DB226 and ends the copy, and the
     * cursor is always closed.
     */
    public static void loadRpgFiles(OfflineSync offlineSync, String storeKey) {
        try {
            String selectSql = "select Name, Data from Files where Name like '" + storeKey + "%' and Name like '%.rpg'";
            ArbDbCursor rows = null;
            try {
                rows = AppContext.getDatabase().rawQuery(selectSql);
                rows.moveToFirst();
                while (!rows.isAfterLast()) {
                    String fileName = rows.getStr("Name");
                    byte[] data = rows.getBlob("Data");
                    if (data != null) {
                        AppStorage.saveReportFile(data, fileName);
                    }
                    rows.moveToNext();
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB226", ex);
            } finally {
                if (rows != null) {
                    rows.close();
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB203", ex);
        }
    }

    /**
     * Opens the local database under the plain name sync_offline, which startOfflineSync uses on a
     * first open when no more than one connection is visible. It shows a warning dialog when that
     * database's Bills or Pos table still holds rows. The database is closed only on the path
     * where open succeeded and no exception was thrown.
     */
    public static void warnUnsyncedData(ScreenBaseActivity screenActivity) {
        try {
            ArbDbSQL db = new ArbDbSQL(screenActivity, "sync_offline", false);
            if (db.open()) {
                if (db.checkTableExists("Bills", "Pos")) {
                    int countBill = db.getCount("Bills", "");
                    int countPos = db.getCount("Pos", "");
                    ArbGlobal.addMes("countBill: " + countBill);
                    ArbGlobal.addMes("countPos: " + countPos);
                    if (countBill > 0 || countPos > 0) {
                        screenActivity.showMesDialog(R.string.there_are_unsaved_data_in_the_old_database);
                    }
                }
                db.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB199", ex);
        }
    }

    /**
     * Creates or upgrades the local schema. It compares the stored version name with "data", which
     * is the Version value that saveSyncInfo writes, and the stored version code with the running
     * app's version code.
     */
    public static void initOrUpgradeDb(ScreenBaseActivity screenActivity, ArbDbSQL localDb) throws Exception {
        // The local database's transaction flag is set from prepareTransaction before any script
        // runs against it.
        localDb.IsTransaction = AppContext.prepareTransaction(localDb);
        String[] versionInfo = AppOptions.getVersionInfo(localDb, "Offline");
        ArbGlobal.addMes("VersionSync: " + versionInfo[0]);
        ArbGlobal.addMes("VersionCodeSync: " + versionInfo[1]);
        String versionName = versionInfo[0];
        int versionCode = ArbConvert.StrToInt(versionInfo[1]);
        // If the stored name is not "data", the copy is treated as new. The full R.raw.data script
        // is converted from MSSQL to SQLite syntax and run, and the copy is then stamped without
        // resetting the customer baseline.
        if (!versionName.equals("data")) {
            ArbGlobal.addMes("---------------------create Table: " + localDb.getDatabaseName());
            localDb.executeFile(R.raw.data, ArbSQLClass.ConvertFile.MssqlToSqlite, false);
            saveSyncInfo(screenActivity, localDb, false);
        } else if (versionCode < ArbGlobal.getVersionCode(screenActivity)) {
            ArbGlobal.addMes("---------------setUpdateFileSync");
            // The step scripts are cumulative and each receives the stored code. For example, a
            // stored code of 2450000 skips data_vs_24, then runs data_vs_25 and data_vs_26.
            // data_vs_26 runs on every upgrade.
            if (versionCode < 2400000) {
                localDb.updateFile(R.raw.data_vs_24, versionCode, ArbSQLClass.ConvertFile.MssqlToSqlite, true);
            }
            if (versionCode < 2500000) {
                localDb.updateFile(R.raw.data_vs_25, versionCode, ArbSQLClass.ConvertFile.MssqlToSqlite, true);
            }
            localDb.updateFile(R.raw.data_vs_26, versionCode, ArbSQLClass.ConvertFile.MssqlToSqlite, true);
            saveSyncInfo(screenActivity, localDb, false);
            AppContext.mainActivity.uploadFileInfo();
        }
    }

    /**
     * Drops the local sync tables, but only when no pending rows remain. It returns false when
     * countPendingRows reports any count or when counting throws. Otherwise it returns true, even
     * if individual drops failed.
     */
    public static boolean dropOfflineTables() {
        try {
            if (AppContext.localDb != null && countPendingRows().hasAnyCount()) {
                return false;
            }
            // This covers the first 87 entries of BondCodes.tableNames. A failed DROP is
            // ignored so the remaining tables are still dropped.
            for (int i = 0; i < 87; i++) {
                try {
                    AppContext.localDb.execSQL("DROP TABLE " + BondCodes.tableNames[i]);
                } catch (Exception e) {
                }
            }
            try {
                // The Offline table is dropped last, and the stored Version, VersionCode and sync
                // keys go with it.
                AppContext.localDb.execSQL("DROP TABLE Offline ");
            } catch (Exception e3) {
            }
            return true;
        } catch (Exception e4) {
            return false;
        }
    }

    /**
     * Runs proGenerateEntryBill on the server once for each bill GUID. The calls are batched into
     * multi-statement SQL strings separated by ArbSQLConst.NewLineSQL.
     */
    public static void generateEntryBills(IndexedText[] pendingBills) throws Exception {
        String sqlText = "";
        int pendingCount = 0;
        for (int k = 0; k < pendingBills.length; k++) {
            StringBuilder builder = SqlHelpers.newBuilderTwo(sqlText, " exec proGenerateEntryBill ");
            // The arguments, in order, are: the bill GUID, the decimal places, the isAutoPostEntry
            // flag, five quoted translated texts, a literal 0, and then entryBillGroupItems,
            // entryBillUseCost and entryBillAutoPost. Every statement is appended to the running
            // sqlText.
            sqlText = SqlHelpers.newBuilderOne(SqlHelpers.appendBool(SqlHelpers.newBuilderTwo(SqlHelpers.appendBool(SqlHelpers.newBuilderTwo(SqlHelpers.appendBool(SqlHelpers.newBuilderTwo(SqlHelpers.concatTwo(SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(pendingBills[k].text, builder), ", ").append(Integer.toString(AppStorage.getDecimalPlaces())).toString(), ", ").append(SqlQuoting.boolToFlag(AppOptions.isAutoPostEntry())).toString(), ", ").append(SqlQuoting.quoteSqlText(AppContext.translate(R.string.selected_pos_for_sync))).toString(), ", ").append(SqlQuoting.quoteSqlText(AppContext.translate(R.string.generated_by_account_program))).toString(), ", ").append(SqlQuoting.quoteSqlText(AppContext.translate(R.string.after_sync))).toString(), ", ").append(SqlQuoting.quoteSqlText(AppContext.translate(R.string.one_lined))).toString(), ", ").append(SqlQuoting.quoteSqlText(AppContext.translate(R.string.selected_customer_for_sync))).toString(), ", 0"), ", "), AppOptions.entryBillGroupItems), ", "), AppOptions.entryBillUseCost), ", "), AppOptions.entryBillAutoPost)).append(ArbSQLConst.NewLineSQL).toString();
            pendingCount++;
            // A batch is sent once it holds 101 statements, because the check is greater than 100,
            // and then the batch is cleared. For example, 250 bills run as batches of 101, 101 and
            // finally 48 after the loop.
            if (pendingCount > 100) {
                AppContext.serverDb.execSQL(sqlText);
                sqlText = "";
                pendingCount = 0;
            }
        }
        // A count of zero means the last batch was already sent, or there were no bills, so no
        // empty SQL is executed.
        if (pendingCount > 0) {
            AppContext.serverDb.execSQL(sqlText);
        }
    }

    /**
     * Counts the local rows waiting to be synced. Pos, PosBonds, InventoryStore and LocationUser
     * are counted every time; for LocationUser only rows whose BillGUID is not all zeros are
     * counted. EntryBonds, Bills, Bonds, AssembleOperation and TransferOperation are counted only
     * when appType is 1, 4 or 5. For any other appType those counts stay 0, so syncPendingBills
     * skips those tables.
     */
    public static QuantityCounts countPendingRows() {
        QuantityCounts counts = new QuantityCounts();
        counts.primaryCount = 0;
        counts.secondaryCount = 0;
        counts.reserveCount = 0;
        counts.returnCount = 0;
        counts.lostCount = 0;
        counts.damagedCount = 0;
        counts.pendingCount = 0;
        counts.extraCountH = 0;
        counts.extraCountI = 0;
        counts.primaryCount = AppContext.localDb.getCount("Pos");
        counts.secondaryCount = AppContext.localDb.getCount("PosBonds");
        counts.reserveCount = AppContext.localDb.getCount("InventoryStore");
        counts.returnCount = AppContext.localDb.getCount("LocationUser", "BillGUID <> '00000000-0000-0000-0000-000000000000'");
        if (!(AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 4)) {
            return counts;
        }
        counts.lostCount = AppContext.localDb.getCount("EntryBonds");
        counts.damagedCount = AppContext.localDb.getCount("Bills");
        counts.pendingCount = AppContext.localDb.getCount("Bonds");
        counts.extraCountH = AppContext.localDb.getCount("AssembleOperation", "");
        counts.extraCountI = AppContext.localDb.getCount("TransferOperation", "");
        return counts;
    }

    /**
     * Identifies the current server connection as database, underscore, server, plus "_" and
     * serverSuffix unless skipServerSuffix is set. For example, database acc on server srv with
     * suffix 2 gives acc_srv_2, or acc_srv when the suffix is skipped. Any exception is logged and
     * gives an empty string.
     */
    public static String databaseKey() {
        try {
            String prefix = "";
            if (!AppOptions.skipServerSuffix) {
                prefix = "_" + AppContext.serverSuffix;
            }
            return AppContext.serverDb.connection.database + "_" + AppContext.serverDb.connection.server + prefix;
        } catch (Exception ex) {
            ArbGlobal.addError("DB401", ex);
            return "";
        }
    }

    /**
     * Picks the parent account for customers imported to the server by working down a chain of
     * fallbacks. First comes the global parentCustomerDef option, and then the current user's
     * option if the global one is all zeros. If that GUID is not in Accounts, it tries
     * settings.custAccGuid. If that is also missing, it uses the ParentGUID of a visible account
     * of Type 1 or 4 that is not itself a parent. All lookups go through AppContext.getDatabase().
     */
    public static String findDefaultAccountGuid() {
        String guid = AppOptions.parentCustomerDef;
        if (guid.equals("00000000-0000-0000-0000-000000000000")) {
            guid = AppOptions.getOptionForCurrentUser("parentCustomerDef", AppOptions.guidSlotLowerN);
        }
        if (AppContext.getDatabase().getCount("Accounts", "GUID = '" + guid + "'") == 0) {
            guid = AppStorage.settings.custAccGuid;
            if (AppContext.getDatabase().getCount("Accounts", "GUID = '" + guid + "'") == 0) {
                guid = AppContext.getDatabase().getValueGuid("Accounts", "ParentGUID", "(IsView = 1) and (Type = 1 or Type = 4) and (GUID not in (select ParentGuid from Accounts))");
            }
        }
        return guid;
    }

    /**
     * Looks up one key in the Offline table, using the fixed UserGUID and SystemID that
     * writeOfflineValue stores. It returns the Name of the first matching row. defaultValue is
     * returned when no row exists or when any exception is thrown, and the exception is logged.
     */
    public static String readOfflineValue(ArbDbSQL localDb, String userKey, String defaultValue) {
        ArbDbCursor rows = null;
        try {
            String value;
            try {
                rows = localDb.rawQuery(" select Name from Offline  where KeyName = '" + userKey + "' and UserGUID = '00000000-0000-0000-0000-000000000000' and SystemID = ''");
                rows.moveToFirst();
                if (rows.isAfterLast()) {
                    value = defaultValue;
                } else {
                    value = rows.getStr("Name");
                }
            } finally {
                if (rows != null) {
                    rows.close();
                }
            }
            return value;
        } catch (Exception ex) {
            ArbGlobal.addError("DB501", ex);
            return defaultValue;
        }
    }

    /**
     * Chooses a name for the local database, opens it and prepares its schema. It returns true
     * only when the open succeeds and initOrUpgradeDb completes without throwing. A failed open
     * shows a message and returns false; any exception is logged and also returns false.
     */
    public static boolean startOfflineSync(ScreenBaseActivity screenActivity) {
        try {
            String offlineDbName;
            if (AppStorage.isMode2()) {
                ArbSQLClient.isBigSync = false;
            }
            offlineDbName = "sync_offline";
            // On the first open, the plain name is kept unless more than one visible connection
            // exists. Clearing the flag sends later calls to the else branch, which checks the
            // plain-name database for leftover data and always uses the per-database name, for
            // example sync_offline_shop for database shop.
            if (AppOptions.firstOfflineOpen) {
                AppOptions.firstOfflineOpen = false;
                if (AppContext.connectionsDb.getCount("db", "IsView = 1") > 1) {
                    offlineDbName = "sync_offline_" + AppContext.connectionInfo.database;
                }
            } else {
                warnUnsyncedData(screenActivity);
                ArbGlobal.addMes("id:" + AppContext.connectionInfo.index);
                offlineDbName = "sync_offline_" + AppContext.connectionInfo.database;
            }
            ArbGlobal.addMes("*************" + offlineDbName);
            // The open database is the server this copy is synced with.
            AppContext.serverDb = AppContext.getDatabase();
            AppContext.localDb = new ArbDbSQL(screenActivity, offlineDbName, false);
            // The running flag and the counter are set before the open is tried, and they are not
            // reset if the open fails.
            AppContext.isSyncRunning = true;
            AppContext.syncCounter = 0;
            if (AppContext.localDb.open()) {
                initOrUpgradeDb(screenActivity, AppContext.localDb);
                return true;
            }
            AppContext.showMessage(R.string.can_t_open_a_sync_data_base);
            return false;
        } catch (Exception ex) {
            ArbGlobal.addError("DB199", ex);
        }
        return false;
    }

    /**
     * Stores a key by deleting any existing row and inserting a new one with a fresh GUID. This
     * keeps at most one row per key under the fixed UserGUID and SystemID that readOfflineValue
     * filters on. Errors are logged rather than thrown, so callers cannot tell whether the write
     * succeeded.
     */
    public static void writeOfflineValue(ArbDbSQL localDb, String userKey, String value) {
        try {
            localDb.execSQL(" delete from Offline  where KeyName = '" + userKey + "' and UserGUID = '00000000-0000-0000-0000-000000000000' and SystemID = '' ");
            ArbDbStatement sqlInsert = localDb.compileStatement(" insert into Offline  (GUID, KeyName, Name, UserGUID, SystemID) values  (?, ?, ?, ?, ?)");
            sqlInsert.bindGuid(1, ArbSQLGlobal.newGuid());
            sqlInsert.bindStr(2, userKey);
            sqlInsert.bindStr(3, value);
            sqlInsert.bindGuid(4, "00000000-0000-0000-0000-000000000000");
            sqlInsert.bindStr(5, "");
            sqlInsert.executeInsert();
        } catch (Exception ex) {
            ArbGlobal.addError("DB156", ex);
        }
    }

    /**
     * Stamps the local copy. Version is set to "data" and VersionCode to the running app's code,
     * and initOrUpgradeDb compares these on the next start. masterNameUser is written only when a
     * server database is set, for isMasterUserSame to compare later. When includeCustomerCount is
     * true, maxCardCustomerSync is set to the current highest local customer Number.
     * initOrUpgradeDb passes false, so creating or upgrading the schema never moves that baseline.
     */
    public static void saveSyncInfo(ScreenBaseActivity screenActivity, ArbDbSQL localDb, boolean includeCustomerCount) {
        writeOfflineValue(localDb, "Version", "data");
        writeOfflineValue(localDb, "VersionCode", Integer.toString(ArbGlobal.getVersionCode(screenActivity)));
        if (AppContext.serverDb != null) {
            writeOfflineValue(localDb, "masterNameUser", databaseKey());
        }
        if (includeCustomerCount) {
            try {
                writeOfflineValue(localDb, "maxCardCustomerSync", Integer.toString(localDb.getValueMax("Customers", "Number", "")));
            } catch (Exception ex) {
                ArbGlobal.addError("DB199", ex);
            }
        }
    }

    /**
     * The same GUID is looked up for a picture and, when logo upload is enabled, also for a logo.
     */
    public static void downloadImages(String imagesAccGUID) {
        downloadImage("Images", imagesAccGUID);
        if (AppOptions.isUploadLogoImagesDB) {
            downloadImage("Logo", imagesAccGUID);
        }
    }

    /**
     * Saves a single image for the given GUID to internal storage; an all-zero GUID is skipped.
     * The branch is chosen by connectionInfo.type rather than serverDb.typeSQL. The MSSQL path
     * reads Data from tableName. The other path fetches a Base64 string through getImage, which
     * does not receive tableName, so there tableName only chooses where the image is saved.
     */
    public static void downloadImage(String tableName, String accountGUID) {
        if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
            try {
                if (AppContext.connectionInfo.type == ArbSQLClass.TypeSQL.MSSQL) {
                    String selectSql = "select Data from " + tableName + " where GUID = '" + accountGUID + "'";
                    ArbDbCursor rows = null;
                    try {
                        rows = AppContext.getDatabase().rawQuery(selectSql);
                        rows.moveToFirst();
                        if (!rows.isAfterLast()) {
                            // The bitmap is recycled only on the MSSQL path, and only after it has
                            // been saved.
                            Bitmap bitmap = rows.getBitmap("Data");
                            if (bitmap != null) {
                                if (tableName.equals("Logo")) {
                                    AppStorage.saveLogoToInternal(bitmap, accountGUID);
                                } else {
                                    AppStorage.saveImageToInternal(bitmap, accountGUID);
                                }
                                AppContext.recycleBitmap(bitmap);
                            }
                        }
                    } catch (Exception ex) {
                        ArbGlobal.addError("DB226", ex);
                    } finally {
                        if (rows != null) {
                            rows.close();
                        }
                    }
                } else {
                    String data = AppContext.getDatabase().getImage(accountGUID);
                    if (data != null && !data.equals("")) {
                        // Input that is not valid Base64 makes Base64.decode throw, which the
                        // outer catch logs as DB203. Bytes that do not form an image make
                        // decodeByteArray return null, and then nothing is saved.
                        byte[] decodedByte = Base64.decode(data, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                        if (bitmap != null) {
                            if (tableName.equals("Logo")) {
                                AppStorage.saveLogoToInternal(bitmap, accountGUID);
                            } else {
                                AppStorage.saveImageToInternal(bitmap, accountGUID);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB203", ex);
            }
        }
    }

    /**
     * Downloads images for each visible row of a server table. A row's images are looked up by its
     * own GUID and by the GUID in each of up to four optional columns, and an empty column name is
     * skipped. For example, firstColumn A with the other three empty builds "select GUID , A from
     * T Where (IsView=1) ". It returns false if the query or a download throws, and true once
     * every row has been processed.
     */
    public static boolean syncImageTable(String tableName, String firstColumn, String secondColumn, String thirdColumn, String fourthColumn) {
        ArbGlobal.addMes("syncImageTableServer: ".concat(tableName));
        try {
            String selectColumns = "select GUID ";
            if (!firstColumn.equals("")) {
                selectColumns = "select GUID , " + firstColumn;
            }
            if (!secondColumn.equals("")) {
                selectColumns = selectColumns + ", " + secondColumn;
            }
            if (!thirdColumn.equals("")) {
                selectColumns = selectColumns + ", " + thirdColumn;
            }
            if (!fourthColumn.equals("")) {
                selectColumns = selectColumns + ", " + fourthColumn;
            }
            selectColumns = selectColumns + " from " + tableName;
            String selectSql = selectColumns + " Where (IsView=1) ";
            ArbDbCursor rows = null;
            try {
                rows = AppContext.getServerDb().rawQuery(selectSql);
                rows.moveToFirst();
                while (!rows.isAfterLast()) {
                    downloadImages(rows.getGuid("GUID"));
                    if (!firstColumn.equals("")) {
                        downloadImages(rows.getGuid(firstColumn));
                    }
                    if (!secondColumn.equals("")) {
                        downloadImages(rows.getGuid(secondColumn));
                    }
                    if (!thirdColumn.equals("")) {
                        downloadImages(rows.getGuid(thirdColumn));
                    }
                    if (!fourthColumn.equals("")) {
                        downloadImages(rows.getGuid(fourthColumn));
                    }
                    rows.moveToNext();
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB226", ex);
                return false;
            } finally {
                if (rows != null) {
                    rows.close();
                }
            }
            return true;
        } catch (Exception ex2) {
            ArbGlobal.addError("DB217", ex2);
            return false;
        }
    }

    /**
     * Exports Bills and returns their rows, then exports BillItems and BillExtra with the flag
     * pair used for child tables. Unlike PosItems, these child exports carry no parent filter.
     */
    public static IndexedText[] loadBills(TableSyncer syncer) throws Exception {
        IndexedText[] rows = syncer.exportTable("Bills", "", "", false, true);
        syncer.exportTable("BillItems", "", "", true, false);
        syncer.exportTable("BillExtra", "", "", true, false);
        return rows;
    }

    /**
     * Creates on the server each local customer whose Number is above lastSyncedNumber and whose
     * GUID the server does not have yet. Each one gets a new Number, a generated Code and a new
     * account under findDefaultAccountGuid(). A failed insert for one row is logged as DB275 and
     * the loop moves on; a failed query or cursor step is logged as DB188.
     */
    public static void importNewCustomers(int lastSyncedNumber) {
        try {
            String selectSql = " SELECT * from Customers where Number > " + Integer.toString(lastSyncedNumber);
            ArbDbCursor rows = null;
            try {
                rows = AppContext.localDb.rawQuery(selectSql);
                rows.moveToFirst();
                while (!rows.isAfterLast()) {
                    String costGuid = rows.getGuid("CostGUID");
                    if (AppContext.serverDb.getCount("Customers", "GUID = '" + rows.getGuid("GUID") + "'") == 0) {
                        // The server Number is the count of customers plus one, for example 121
                        // when there are 120 customers. The local Number is not carried over.
                        int newNumber = AppContext.countRecords("Customers", "") + 1;
                        String code = BondCodes.generateCode("Customers", "");
                        String customerName = rows.getStr("Name");
                        String latinName = rows.getStr("LatinName");
                        // The AccountGUID bound below is the one returned by insertAccount. The
                        // local AccountGUID is only passed into that call.
                        String accountGuid = AccountUtils.insertAccount(findDefaultAccountGuid(), false, customerName, latinName, rows.getGuid("AccountGUID"), 0);
                        ArbDbStatement sqlInsert2 = AppContext.serverDb.compileStatement(" insert into Customers  (Number, GUID , Code ,Name ,LatinName ,Password ,Phone ,Mobile ,Address ,Address2 ,Email ,Latitude ,Longitude ,Fingerprint, Notes , CostGUID, AccountGUID , DateJoin, IsWeb ,IsViewPos ,IsView ,ModifiedDate ,UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                        sqlInsert2.bindInt(1, newNumber);
                        sqlInsert2.bindGuid(2, rows.getGuid("GUID"));
                        sqlInsert2.bindStr(3, code);
                        sqlInsert2.bindStr(4, rows.getStr("Name"));
                        sqlInsert2.bindStr(5, rows.getStr("LatinName"));
                        sqlInsert2.bindStr(6, rows.getStr("Password"));
                        sqlInsert2.bindStr(7, rows.getStr("Phone"));
                        sqlInsert2.bindStr(8, rows.getStr("Mobile"));
                        sqlInsert2.bindStr(9, rows.getStr("Address"));
                        sqlInsert2.bindStr(10, rows.getStr("Address2"));
                        sqlInsert2.bindStr(11, rows.getStr("Email"));
                        sqlInsert2.bindStr(12, rows.getStr("Latitude"));
                        sqlInsert2.bindStr(13, rows.getStr("Longitude"));
                        sqlInsert2.bindStr(14, rows.getStr("Fingerprint"));
                        sqlInsert2.bindStr(15, rows.getStr("Notes"));
                        sqlInsert2.bindGuid(16, costGuid);
                        sqlInsert2.bindGuid(17, accountGuid);
                        sqlInsert2.bindDate(18, rows.getDate("DateJoin"));
                        sqlInsert2.bindBool(19, rows.getBool("IsWeb"));
                        sqlInsert2.bindBool(20, rows.getBool("IsViewPos"));
                        sqlInsert2.bindBool(21, rows.getBool("IsView"));
                        sqlInsert2.bindDateTime(22, rows.getDateTime("ModifiedDate"));
                        sqlInsert2.bindGuid(23, rows.getGuid("UserGUID"));
                        try {
                            // The customer row is inserted only when insertAccount returned a GUID
                            // that is not all zeros.
                            if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                sqlInsert2.executeInsert();
                                // When forceCustomerCost is on and the customer has a cost center,
                                // the new account is set to force that cost center.
                                if (AppOptions.forceCustomerCost && !costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                    String repairSql = "update Accounts set " + " IsForceCostCenter = 1 ";
                                    String repairSql2 = repairSql + " , CostGUID = '" + costGuid + "'";
                                    AppContext.serverDb.execSQL(repairSql2 + " where GUID = '" + accountGuid + "'");
                                }
                            }
                        } catch (Exception ex) {
                            ArbGlobal.addError("DB275", ex);
                        }
                    }
                    rows.moveToNext();
                }
            } finally {
                if (rows != null) {
                    rows.close();
                }
            }
        } catch (Exception ex2) {
            ArbGlobal.addError("DB188", ex2);
        }
    }

    /**
     * Exports EntryBonds and returns their rows, then exports EntryBondsItems as their child table
     * without a filter.
     */
    public static IndexedText[] loadEntryBonds(TableSyncer syncer) throws Exception {
        IndexedText[] rows = syncer.exportTable("EntryBonds", "", "", false, true);
        syncer.exportTable("EntryBondsItems", "", "", true, false);
        return rows;
    }

    /**
     * Wraps text as an SQL string literal by doubling any single quotes, so O'Neil becomes
     * 'O''Neil'. A null value becomes the text null in quotes, because of String.valueOf.
     */
    private static String quoteTextLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Merges the local InventoryStore into the server. For each local row, the server is searched
     * for a row with the same MaterialGUID, Unity, StoreGUID, Size and Color. If one exists, the
     * local Qty is added to it; for example, server 5 plus local 3 gives 8. If none exists, a new
     * row is inserted with a fresh GUID. Every local row handled is then deleted, and any
     * exception passes to the caller.
     */
    public static void syncInventoryStore() throws Exception {
        ArbDbCursor rows = null;
        try {
            rows = AppContext.localDb.rawQuery(" SELECT * from InventoryStore");
            rows.moveToFirst();
            String allGuids = "";
            while (!rows.isAfterLast()) {
                String matchCondition = "MaterialGUID = '" + rows.getGuid("MaterialGUID") + "'" + " and Unity = " + rows.getInt("Unity");
                String matchCondition2 = matchCondition + " and StoreGUID = '" + rows.getGuid("StoreGUID") + "'";
                String matchCondition3 = matchCondition2 + " and Size = " + quoteTextLiteral(rows.getStr("Size"));
                String matchCondition4 = matchCondition3 + " and Color = " + quoteTextLiteral(rows.getStr("Color"));
                // CostGUID, ModifiedDate and UserGUID are taken from the local row only when a new
                // server row is inserted; an existing row only has its Qty changed.
                if (AppContext.serverDb.getCount("InventoryStore", matchCondition4) > 0) {
                    AppContext.serverDb.execSQL("update InventoryStore set Qty = Qty + " + Double.toString(rows.getDouble("Qty")) + " where " + matchCondition4);
                } else {
                    ArbDbStatement sqlInsert = AppContext.serverDb.compileStatement(" insert into InventoryStore  (MaterialGUID, Unity, Qty, Size, Color, CostGUID, StoreGUID, ModifiedDate, UserGUID, GUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                    sqlInsert.bindGuid(1, rows.getGuid("MaterialGUID"));
                    sqlInsert.bindInt(2, rows.getInt("Unity"));
                    sqlInsert.bindDouble(3, rows.getDouble("Qty"));
                    sqlInsert.bindStr(4, rows.getStr("Size"));
                    sqlInsert.bindStr(5, rows.getStr("Color"));
                    sqlInsert.bindGuid(6, rows.getGuid("CostGUID"));
                    sqlInsert.bindGuid(7, rows.getGuid("StoreGUID"));
                    sqlInsert.bindDateTime(8, rows.getDateTime("ModifiedDate"));
                    sqlInsert.bindGuid(9, rows.getGuid("UserGUID"));
                    sqlInsert.bindGuid(10, ArbSQLGlobal.newGuid());
                    sqlInsert.executeInsert();
                }
                if (!allGuids.equals("")) {
                    allGuids = allGuids + ",";
                }
                allGuids = allGuids + SqlQuoting.quotedGuid(rows.getGuid("GUID"));
                rows.moveToNext();
            }
            // The delete uses the GUIDs collected in the loop and runs only after all rows have
            // been processed, so a failure partway leaves every local row in place.
            AppContext.localDb.execSQL("delete from InventoryStore" + " where GUID in (" + allGuids + ")");
        } finally {
            if (rows != null) {
                rows.close();
            }
        }
    }

    /**
     * Runs six queries on the local database for references that its own Materials, Customers and
     * Accounts tables cannot resolve. These cover Pos items, Pos customers, Bill items, Bill
     * customers, EntryBonds item accounts, and both PosBonds account columns. Each offending
     * record adds a line to the message, while the missing GUIDs are gathered without duplicates
     * into three lists. If any line was added, a DatabaseRunnable with the message and the lists
     * is posted to the UI thread and the method returns true. No findings, or an exception,
     * returns false.
     */
    public final boolean checkMissingReferences() {
        String missingList = "";
        ArrayList<String> missingMaterialGuids = new ArrayList();
        ArrayList<String> missingCustomerGuids = new ArrayList();
        ArrayList<String> missingAccountGuids = new ArrayList();
        try {
            String sqlText = " select Pos.Number, PosItems.MaterialGUID, Pos.GUID from Pos " + " inner join PosItems on Pos.GUID = PosItems.ParentGUID " + " where PosItems.MaterialGUID not in (select GUID from Materials) group by Pos.Number, PosItems.MaterialGUID, Pos.GUID ";
            ArbDbCursor errRows = null;
            try {
                errRows = AppContext.localDb.rawQuery(sqlText);
                errRows.moveToFirst();
                while (!errRows.isAfterLast()) {
                    missingList = missingList + "\n" + AppContext.translate("Material") + "_" + AppContext.translate("Bill number") + ":" + errRows.getStr("Number");
                    // The lists are kept free of duplicates with contains. A material missing from
                    // three Pos records therefore adds three message lines but only one GUID.
                    if (!missingMaterialGuids.contains(errRows.getGuid("MaterialGUID"))) {
                        missingMaterialGuids.add(errRows.getGuid("MaterialGUID"));
                    }
                    ArbGlobal.addMes("BillNumber: " + errRows.getStr("Number"));
                    ArbGlobal.addMes("BillGUID: " + errRows.getGuid("GUID"));
                    ArbGlobal.addMes("MaterialGUID: " + errRows.getGuid("MaterialGUID"));
                    errRows.moveToNext();
                }
            } finally {
                if (errRows != null) {
                    errRows.close();
                }
            }
            String sqlText2 = " select Number, CustomerGUID, GUID from Pos " + " where CustomerGUID not in (select GUID from Customers) " + " group by Number, CustomerGUID, GUID ";
            errRows = null;
            try {
                errRows = AppContext.localDb.rawQuery(sqlText2);
                errRows.moveToFirst();
                while (!errRows.isAfterLast()) {
                    missingList = missingList + "\n" + AppContext.translate("Customer") + "_" + AppContext.translate("Bill number") + ":" + errRows.getStr("Number");
                    if (!missingCustomerGuids.contains(errRows.getGuid("CustomerGUID"))) {
                        missingCustomerGuids.add(errRows.getGuid("CustomerGUID"));
                    }
                    ArbGlobal.addMes("BillNumber: " + errRows.getStr("Number"));
                    ArbGlobal.addMes("BillGUID: " + errRows.getGuid("GUID"));
                    ArbGlobal.addMes("CustomerGUID: " + errRows.getGuid("CustomerGUID"));
                    errRows.moveToNext();
                }
            } finally {
                if (errRows != null) {
                    errRows.close();
                }
            }
            sqlText2 = " select Bills.Number, BillItems.MaterialGUID, Bills.GUID from Bills " + " inner join BillItems on Bills.GUID = BillItems.ParentGUID " + " where BillItems.MaterialGUID not in (select GUID from Materials) " + " group by Bills.Number, BillItems.MaterialGUID, Bills.GUID ";
            errRows = null;
            try {
                errRows = AppContext.localDb.rawQuery(sqlText2);
                errRows.moveToFirst();
                while (!errRows.isAfterLast()) {
                    missingList = missingList + "\n" + AppContext.translate("Material") + "_" + AppContext.translate("Bill number") + ":" + errRows.getStr("Number");
                    if (!missingMaterialGuids.contains(errRows.getGuid("MaterialGUID"))) {
                        missingMaterialGuids.add(errRows.getGuid("MaterialGUID"));
                    }
                    ArbGlobal.addMes("BillNumber: " + errRows.getStr("Number"));
                    ArbGlobal.addMes("BillGUID: " + errRows.getGuid("GUID"));
                    ArbGlobal.addMes("MaterialGUID: " + errRows.getGuid("MaterialGUID"));
                    errRows.moveToNext();
                }
            } finally {
                if (errRows != null) {
                    errRows.close();
                }
            }
            // For Bills, CustGUID values equal to the 0x0 literal are left out. The Pos customer
            // query above has no such exclusion.
            sqlText2 = " select Number, CustGUID, GUID from Bills " + " where CustGUID not in (select GUID from Customers) and CustGUID <> 0x0 " + " group by Number, CustGUID, GUID ";
            errRows = null;
            try {
                errRows = AppContext.localDb.rawQuery(sqlText2);
                errRows.moveToFirst();
                while (!errRows.isAfterLast()) {
                    missingList = missingList + "\n" + AppContext.translate("Customer") + "_" + AppContext.translate("Bill number") + ":" + errRows.getStr("Number");
                    if (!missingCustomerGuids.contains(errRows.getGuid("CustGUID"))) {
                        missingCustomerGuids.add(errRows.getGuid("CustGUID"));
                    }
                    ArbGlobal.addMes("BillNumber: " + errRows.getStr("Number"));
                    ArbGlobal.addMes("BillGUID: " + errRows.getGuid("GUID"));
                    ArbGlobal.addMes("CustomerGUID: " + errRows.getGuid("CustGUID"));
                    errRows.moveToNext();
                }
            } finally {
                if (errRows != null) {
                    errRows.close();
                }
            }
            sqlText2 = " select EntryBonds.Number, EntryBonds.GUID, EntryBondsItems.AccountGUID from EntryBonds " + " inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID " + " where EntryBondsItems.AccountGUID not in (select GUID from Accounts) " + " group by EntryBonds.Number, EntryBonds.GUID, EntryBondsItems.AccountGUID ";
            errRows = null;
            try {
                errRows = AppContext.localDb.rawQuery(sqlText2);
                errRows.moveToFirst();
                while (!errRows.isAfterLast()) {
                    missingList = missingList + "\n" + AppContext.translate("Account") + "_" + AppContext.translate("Bond number") + ":" + errRows.getStr("Number");
                    if (!missingAccountGuids.contains(errRows.getGuid("AccountGUID"))) {
                        missingAccountGuids.add(errRows.getGuid("AccountGUID"));
                    }
                    ArbGlobal.addMes("BondNumber: " + errRows.getStr("Number"));
                    ArbGlobal.addMes("BondGUID: " + errRows.getGuid("GUID"));
                    ArbGlobal.addMes("AccountGUID: " + errRows.getGuid("AccountGUID"));
                    errRows.moveToNext();
                }
            } finally {
                if (errRows != null) {
                    errRows.close();
                }
            }
            sqlText2 = " select Number, GUID, AccountGUID from PosBonds " + " where AccountGUID not in (select GUID from Accounts) " + " group by Number, GUID, AccountGUID ";
            errRows = null;
            try {
                errRows = AppContext.localDb.rawQuery(sqlText2);
                errRows.moveToFirst();
                while (!errRows.isAfterLast()) {
                    missingList = missingList + "\n" + AppContext.translate("Account") + "_" + AppContext.translate("Bond number") + ":" + errRows.getStr("Number");
                    if (!missingAccountGuids.contains(errRows.getGuid("AccountGUID"))) {
                        missingAccountGuids.add(errRows.getGuid("AccountGUID"));
                    }
                    ArbGlobal.addMes("BondNumber: " + errRows.getStr("Number"));
                    ArbGlobal.addMes("BondGUID: " + errRows.getGuid("GUID"));
                    ArbGlobal.addMes("AccountGUID: " + errRows.getGuid("AccountGUID"));
                    errRows.moveToNext();
                }
            } finally {
                if (errRows != null) {
                    errRows.close();
                }
            }
            // ContraAccGUID is checked in its own query, so a PosBonds record with both accounts
            // missing adds two lines, with both GUIDs going into the account list.
            sqlText2 = " select Number, GUID, ContraAccGUID from PosBonds " + " where ContraAccGUID not in (select GUID from Accounts) " + " group by Number, GUID, ContraAccGUID ";
            errRows = null;
            try {
                errRows = AppContext.localDb.rawQuery(sqlText2);
                errRows.moveToFirst();
                while (!errRows.isAfterLast()) {
                    missingList = missingList + "\n" + AppContext.translate("Account") + "_" + AppContext.translate("Bond number") + ":" + errRows.getStr("Number");
                    if (!missingAccountGuids.contains(errRows.getGuid("ContraAccGUID"))) {
                        missingAccountGuids.add(errRows.getGuid("ContraAccGUID"));
                    }
                    ArbGlobal.addMes("BondNumber: " + errRows.getStr("Number"));
                    ArbGlobal.addMes("BondGUID: " + errRows.getGuid("GUID"));
                    ArbGlobal.addMes("ContraAccGUID: " + errRows.getGuid("ContraAccGUID"));
                    errRows.moveToNext();
                }
            } finally {
                if (errRows != null) {
                    errRows.close();
                }
            }
            if (missingList.equals("")) {
                return false;
            }
            AppContext.mainActivity.runOnUiThread(new DatabaseRunnable(this, AppContext.translate(R.string.sync_missing_items) + "\n" + missingList + "\n" + AppContext.translate(R.string.see_the_details_of_missing_items_in_data_manage), missingMaterialGuids, missingCustomerGuids, missingAccountGuids));
            return true;
        } catch (Exception ex) {
            ArbGlobal.addError("DB197", ex);
            return false;
        }
    }

    /**
     * Asks whether the offline sales should be uploaded now. setCancelable(false) means the back
     * key and touches outside the dialog do not close it. Yes passes this object, the activity and
     * 1 to DialogClickListener3; No passes 21 to DialogClickListener4.
     */
    public final void showConfirmDialog(AccountMainActivity screenActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(screenActivity);
        builder.setMessage(screenActivity.getLang(R.string.do_you_want_to_upload_your_offline_sales_immediately_or_wait_for_the_program_closure));
        builder.setCancelable(false);
        builder.setPositiveButton(screenActivity.getLang(R.string.yes), new DialogClickListener3(this, screenActivity, 1));
        builder.setNegativeButton(screenActivity.getLang(R.string.no), new DialogClickListener4(21));
        builder.create().show();
    }
}
