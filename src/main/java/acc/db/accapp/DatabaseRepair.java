/*
 * Recomputes data derived from other tables and copies record images between storage locations,
 * working against the ArbDbSQL given at construction. repairDatabase is the entry point: it runs
 * the bundled repair script in its own transaction, then calls updateAccountBalances,
 * rebuildStoreQuantities and updateMaterialLast, each of which begins and commits or rolls back
 * its own transaction. It then runs repairAllImages unless loginOnly is set. repairAllImages walks
 * six tables through repairImages, which hands each GUID to the static repairImage. Failures
 * inside the work are logged through ArbGlobal.addError with a code instead of being thrown.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class DatabaseRepair {

    /**
     * Connection read and written by every instance method; the static repairImage uses AppStorage
     * instead.
     */
    public final ArbDbSQL database;

    public DatabaseRepair(ArbDbSQL database) {
        this.database = database;
    }

    /**
     * Works in two phases. First, a bitmap from loadExternalImage is copied to internal storage:
     * always when replaceImages is set, otherwise only when loadImageWithFallback finds none.
     * Second, for app types 1, 4, 5 and 7, and only when the external location is writable, the
     * bitmap from loadImageWithFallback is saved with saveImage when loadExternalImage finds none.
     * An error in the first phase is logged and does not skip the second.
     */
    public static void repairImage(String guid) {
        try {
            Bitmap bm = AppStorage.loadExternalImage(guid);

            // The first phase copies nothing when the external load finds no image.
            if (bm != null) {
                if (AppOptions.replaceImages) {
                    AppStorage.saveImageToInternal(bm,guid);
                    ArbGlobal.addMes("Replace: ".concat(guid));
                } else {
                    // bm2 only tests whether loadImageWithFallback already returns an image, so it
                    // is recycled right away without being used.
                    Bitmap bm2=  AppStorage.loadImageWithFallback(guid, false);
                    if (bm2 == null) {
                        AppStorage.saveImageToInternal(bm, guid);
                    } else {
                        AppContext.recycleBitmap(bm2);
                    }
                }

                // bm is recycled whether it was copied or not, releasing its pixel memory before
                // the second phase loads bitmaps again.
                AppContext.recycleBitmap(bm);
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB450", e);
        }

        AccountMainActivity mainActivity = AppContext.mainActivity;
        String documentExternal = AppOptions.documentExternal;

        if (AppStorage.canWriteFile(AppStorage.getExternalStorageDir(), documentExternal)) {
            // copy back to external storage only for these app types
            int appType = AppStorage.appType;
            if (appType == 1 || appType == 5 || appType == 7 || appType == 4) {
                try {
                    Bitmap bitmap = AppStorage.loadImageWithFallback(guid, false);
                    if (bitmap != null) {

                        Bitmap bit2 = AppStorage.loadExternalImage(guid);

                        if (bit2 == null) {
                            // saveImage runs only when loadExternalImage finds nothing for this
                            // guid, so an existing image is never overwritten here.
                            AppStorage.saveImage(bitmap, guid);
                        } else {
                            AppContext.recycleBitmap(bit2);
                        }
                        AppContext.recycleBitmap(bitmap);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB447", ex);
                }
            }
        }

    }

    public final void repairDatabase(boolean loginOnly) {
        // Returns at once for an MSSQL connection, so none of the steps below run there.
        if (database.typeSQL == ArbSQLClass.TypeSQL.MSSQL) return;

        // The script runs in a transaction of its own; on failure it is rolled back and logged as
        // DB441, and the recalculations below still run.
        database.transactionBegin();

        try {
            ArbGlobal.addMes("RepairDatabase00");

            database.executeFile(R.raw.repair, ArbSQLClass.ConvertFile.None, false);

            ArbGlobal.addMes("RepairDatabase02");

            database.transactionSuccess();

        } catch (Exception e) {
            ArbGlobal.addError("DB441", e);
            database.transactionRollback();
        }

        // Each recalculation settles its own transaction, so a failing one rolls back only its own
        // work; an exception escaping a call here, for example from uploadFileInfo, skips the rest
        // including the image pass and is logged as DB482.
        try {
            ArbGlobal.addMes("RepairDatabase04");
            updateAccountBalances();

            ArbGlobal.addMes("RepairDatabase04");
            rebuildStoreQuantities();

            ArbGlobal.addMes("RepairDatabase05");
            updateMaterialLast();

            ArbGlobal.addMes("RepairDatabase08");
            AppContext.mainActivity.uploadFileInfo();

            ArbGlobal.addMes("RepairDatabase15");
            // loginOnly skips the image pass, which loads bitmaps for every row of six tables.
            if (!loginOnly) repairAllImages();

        } catch (Exception e) {
            ArbGlobal.addError("DB482", e);
        }
    }

    /**
     * repairImages logs its own failures, so a table that fails does not stop the next one.
     */
    public final void repairAllImages() {
        try {
            repairImages("Branchs");
            repairImages("Materials");
            repairImages("Groups");
            repairImages("Notes");
            repairImages("Customers");
            repairImages("NotesCancel");
        } catch (Exception e) {
            ArbGlobal.addError("DB359", e);
        }
    }

    /**
     * Rebuilds Accounts.Debit and Credit from posted entry bonds that are not in the recycle bin,
     * inside one transaction.
     */
    public final void updateAccountBalances() {
        database.transactionBegin();

        try {
            // Every account is zeroed first, so an account with no qualifying entry lines ends
            // with both values at 0.
            database.execSQL(" update Accounts set Debit = 0, Credit = 0 ");

            ArbDbCursor cur = null;

            try {
                String sql = " select  "
                        + " AccountGUID,"
                        + " sum(EntryBondsItems.Debit) as Debit,"
                        + " sum(EntryBondsItems.Credit) as Credit"
                        + " from EntryBonds"
                        + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID"
                        + " where (EntryBonds.IsRecycleBin = 0)"
                        + " and (EntryBonds.IsPosted = 1)"
                        + " group by AccountGUID ";

                cur = database.rawQuery(sql);

                cur.moveToFirst();

                String accountGuid;
                double debit, credit;

                while(!cur.isAfterLast()) {
                    accountGuid = cur.getGuid("AccountGUID");
                    debit = cur.getDouble("Debit");
                    credit = cur.getDouble("Credit");

                    // A group is written when either sum is positive, so debit 150 with credit 0
                    // updates the account, while a group where both sums are zero or below keeps
                    // the zeros set above.
                    if (debit > 0 || credit > 0) {
                        sql = " update Accounts set "
                                + " Debit = " + Double.toString(debit)
                                + ", Credit = " + Double.toString(credit)
                                + " where GUID = '" + accountGuid + "'";

                        database.execSQL(sql);
                    }

                    cur.moveToNext();
                }
            } finally {
                if (cur != null) cur.close();
            }

            database.transactionSuccess();
        } catch (Exception e) {
            // Rolling back also undoes the zeroing, so a failure leaves the earlier balances in
            // place.
            database.transactionRollback();
            ArbGlobal.addError("DB439", e);
        }
    }

    /**
     * Sends every GUID of the given table to repairImage; tableName is concatenated into the
     * query, so it must name a table with a GUID column.
     */
    public final void repairImages(String tableName) {
        try {
            ArbGlobal.addMes("repairImages: ".concat(tableName));

            ArbDbCursor cur = null;
            String sql;
            String guid;

            try {
                sql = "select GUID from ".concat(tableName);

                cur = database.rawQuery(sql);

                cur.moveToFirst();

                while (!cur.isAfterLast()) {
                    guid = cur.getGuid("GUID");

                    // repairImage catches its own errors, so one bad image does not stop the loop.
                    repairImage(guid);

                    cur.moveToNext();
                }

            } catch (Exception e) {
                ArbGlobal.addError("DB498", e);
            } finally {
                if (cur != null) cur.close();
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB446", e);
        }
    }

    /**
     * For each material, copies the bitmap from loadLogoBitmap into internal logo storage when
     * loadInternalLogo finds none; an existing internal logo is kept.
     */
    public final void repairMaterialImages() {
        try {
            ArbDbCursor cur = null;
            String sql;
            String guid;

            try {
                sql = "select GUID from Materials";

                cur = database.rawQuery(sql);

                cur.moveToFirst();

                while (!cur.isAfterLast()) {
                    guid = cur.getGuid("GUID");

                    // The per-row try logs a failure as DB450 and moves on to the next material.
                    try {
                        Bitmap bm = AppStorage.loadLogoBitmap(guid);

                        if (bm != null) {

                            Bitmap bm2 = AppStorage.loadInternalLogo(guid);

                            if (bm2 == null) {
                                AppStorage.saveLogoToInternal(bm, guid);
                            } else {
                                AppContext.recycleBitmap(bm2);
                            }

                            AppContext.recycleBitmap(bm);
                        }

                    } catch (Exception e) {
                        ArbGlobal.addError("DB450", e);
                    }

                    cur.moveToNext();
                }

            } catch (Exception e) {
                ArbGlobal.addError("DB497", e);
            } finally {
                if (cur != null) cur.close();
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB446", e);
        }

    }

    /**
     * Refreshes Last and Last2 to Last5 for each material from its last purchase cost, in one
     * transaction.
     */
    public final void updateMaterialLast() {
        database.transactionBegin();

        try {

            ArbDbCursor cur = null;

            try {
                String sql = " select  "
                        + " GUID, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact"
                        + " from Materials ";

                cur = database.rawQuery(sql);

                cur.moveToFirst();

                String materialGuid;
                double last, last2 = 0, last3 = 0, last4 = 0, last5 = 0, unitFact2, unitFact3, unitFact4, unitFact5;

                while(!cur.isAfterLast()) {
                    materialGuid = cur.getGuid("GUID");

                    last = MaterialQueries.getLastPurchaseCost(materialGuid, "", false, false);

                    // A cost of 0 skips the update, so such a material keeps its stored values
                    // instead of being zeroed.
                    if (last != 0) {
                        unitFact2 = cur.getDouble("Unit2Fact");
                        unitFact3 = cur.getDouble("Unit3Fact");
                        unitFact4 = cur.getDouble("Unit4Fact");
                        unitFact5 = cur.getDouble("Unit5Fact");

                        // Each unit's cost is the base cost times its unit factor; a cost of 2.5
                        // with Unit2Fact 12 gives Last2 = 30.
                        last2 = last * unitFact2;
                        last3 = last * unitFact3;
                        last4 = last * unitFact4;
                        last5 = last * unitFact5;

                        sql = " update Materials set "
                                + " Last = " + Double.toString(last)
                                + " ,Last2 = " + Double.toString(last2)
                                + " ,Last3 = " + Double.toString(last3)
                                + " ,Last4 = " + Double.toString(last4)
                                + " ,Last5 = " + Double.toString(last5)
                                + " where GUID = '" + materialGuid + "'";

                        database.execSQL(sql);
                    }

                    cur.moveToNext();
                }
            } finally {
                if (cur != null) cur.close();
            }

            database.transactionSuccess();
        } catch (Exception e) {
            database.transactionRollback();
            ArbGlobal.addError("DB442", e);
        }
    }

    /**
     * Rebuilds Materials.Qty, Materials.QtyPos, StoresInventory and StoresPos from bills and POS
     * documents, all in a single transaction.
     */
    public final void rebuildStoreQuantities() {
        database.transactionBegin();

        try {
            // Totals and both store tables are cleared first, so a material or material-store pair
            // absent from the queries below ends at zero or without a row; a rollback restores
            // them.
            database.execSQL(" update Materials set Qty = 0, QtyPos = 0 ");
            database.execSQL(" delete from StoresInventory ");
            database.execSQL(" delete from StoresPos ");

            ArbDbCursor cur = null;

            try {
                // Input bill patterns add Qty plus BonusQty and other patterns subtract it, over
                // posted bills outside the recycle bin; a purchase of 10 with 2 bonus and a sale
                // of 3 give 12 - 3 = 9.
                String sql = " select "
                        + " MaterialGUID, "
                        + " sum( "
                        + " Case BillsPatterns.IsInput "
                        + " When 0 then (BillItems.Qty + BillItems.BonusQty) * -1 "
                        + " else BillItems.Qty + BillItems.BonusQty "
                        + " end "
                        + " ) as Qty "
                        + " from BillItems "
                        + " inner join Bills on Bills.Guid = BillItems.ParentGUID "
                        + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
                        + " where (Bills.IsRecycleBin = 0) "
                        + " and (Bills.IsPosted = 1) ";

                sql += " group by MaterialGUID ";

                cur = database.rawQuery(sql);

                cur.moveToFirst();

                String materialGuid;
                double qty;

                while(!cur.isAfterLast()) {
                    materialGuid = cur.getGuid("MaterialGUID");
                    qty = cur.getDouble("Qty");

                    sql = " update Materials set "
                            + " Qty = " + Double.toString(qty)
                            + " where GUID = '" + materialGuid + "'";

                    database.execSQL(sql);

                    cur.moveToNext();
                }
            } finally {
                if (cur != null) cur.close();
            }
///////////////////////Sales Quantity////////////////
            try {
                // POS lines count negative when the pattern's TypeMerge is 0 and positive
                // otherwise, over POS documents that are neither exported nor in the recycle bin;
                // this pass has no posted filter.
                String sql = " select "
                        + " PosItems.MaterialGUID, "
                        + " sum( "
                        + " Case PosPatterns.TypeMerge "
                        + " When 0 then (PosItems.Qty + PosItems.BonusQty) * -1 "
                        + " else (PosItems.Qty + PosItems.BonusQty) "
                        + " end "
                        + " ) as Qty "
                        + " from PosItems "
                        + " inner join Pos on Pos.Guid = PosItems.ParentGUID"
                        + " inner join PosPatterns on PosPatterns.Guid = PosPatternsGUID";

                sql += " where (Pos.IsExport = 0) and (Pos.IsRecycleBin = 0) ";

                sql += " group by PosItems.MaterialGUID ";

                cur = database.rawQuery(sql);

                cur.moveToFirst();

                String materialGuid;
                double qty;

                while(!cur.isAfterLast()) {
                    materialGuid = cur.getGuid("MaterialGUID");
                    qty = cur.getDouble("Qty");

                    sql = " update Materials set "
                            + " QtyPos = " + Double.toString(qty)
                            + " where GUID = '" + materialGuid + "'";

                    database.execSQL(sql);

                    cur.moveToNext();
                }
            } finally {
                if (cur != null) cur.close();
            }

            try {
                // Same signed sum as the material total, split by the store on each bill line;
                // grouping by material and store gives one StoresInventory insert per pair.
                String sql = " select "
                        + " MaterialGUID, "
                        + " BillItems.StoreGUID, "
                        + " sum( "
                        + " Case BillsPatterns.IsInput "
                        + " When 0 then (BillItems.Qty + BillItems.BonusQty) * -1 "
                        + " else BillItems.Qty + BillItems.BonusQty "
                        + " end "
                        + " ) as Qty "
                        + " from BillItems "
                        + " inner join Bills on Bills.Guid = BillItems.ParentGUID "
                        + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
                        + " where (Bills.IsRecycleBin = 0) "
                        + " and (Bills.IsPosted = 1) ";

                sql += " group by MaterialGUID, BillItems.StoreGUID  ";

                cur = database.rawQuery(sql);

                cur.moveToFirst();

                String materialGuid, storeGuid;
                double qty;

                while(!cur.isAfterLast()) {
                    materialGuid = cur.getGuid("MaterialGUID");
                    storeGuid = cur.getGuid("StoreGUID");
                    qty = cur.getDouble("Qty");

                    ArbDbStatement statement = database.compileStatement(" insert into StoresInventory "
                            + " (GUID, MaterialGUID, StoreGUID, Qty, ModifiedDate) "
                            + " values "
                            + " (?, ?, ?, ?, ?) ");
                    statement.bindGuid(1, ArbSQLGlobal.newGuid());
                    statement.bindGuid(2, materialGuid);
                    statement.bindGuid(3,  storeGuid);
                    statement.bindDouble(4,  qty);
                    statement.bindDateTime(5,  AppContext.getDateTimeNow());

                    statement.executeInsert();

                    cur.moveToNext();
                }
            } finally {
                if (cur != null) cur.close();
            }

            try {
                // The store is the editing user's StoreGUID unless that is the all-zero GUID, in
                // which case the POS pattern's store is used; group by repeats the same expression
                // so rows merge on the chosen store. The inner join on EditorGUID leaves out POS
                // documents with no matching user.
                String sql = " select "
                        + " PosItems.MaterialGUID, "
                        + " case Users.StoreGUID"
                        + " when '00000000-0000-0000-0000-000000000000' then PosPatterns.StoreGUID"
                        + " else Users.StoreGUID"
                        + " end as StoreGUID, "
                        + " sum( "
                        + " Case PosPatterns.TypeMerge "
                        + " When 0 then (PosItems.Qty + PosItems.BonusQty) * -1 "
                        + " else (PosItems.Qty + PosItems.BonusQty) "
                        + " end "
                        + " ) as Qty "
                        + " from PosItems "
                        + " inner join Pos on Pos.Guid = PosItems.ParentGUID"
                        + " inner join PosPatterns on PosPatterns.Guid = PosPatternsGUID"
                        + " inner join Users on Users.GUID = Pos.EditorGUID";

                sql += " where (IsExport = 0) and (Pos.IsRecycleBin = 0) ";

                sql += " group by PosItems.MaterialGUID, ";
                sql += " case Users.StoreGUID";
                sql += " when '00000000-0000-0000-0000-000000000000' then PosPatterns.StoreGUID";
                sql += " else Users.StoreGUID";
                sql += " end ";

                cur = database.rawQuery(sql);

                cur.moveToFirst();

                String materialGuid, storeGuid;
                double qty;

                while (!cur.isAfterLast()) {
                    materialGuid = cur.getGuid("MaterialGUID");
                    storeGuid = cur.getGuid("StoreGUID");
                    qty = cur.getDouble("Qty");

                    // Rows whose chosen store is still the all-zero GUID get no StoresPos row.
                    if (!storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        // An insert happens only when no row exists yet for this material and
                        // store.
                        if (database.getCount("StoresPos", "MaterialGUID = '" + materialGuid + "' and StoreGUID = '" + storeGuid + "'") == 0) {
                            ArbDbStatement statement = database.compileStatement(" insert into StoresPos "
                                    + " (GUID, MaterialGUID, StoreGUID, Qty, ModifiedDate) "
                                    + " values "
                                    + " (?, ?, ?, ?, ?) ");
                            statement.bindGuid(1, ArbSQLGlobal.newGuid());
                            statement.bindGuid(2, materialGuid);
                            statement.bindGuid(3, storeGuid);
                            statement.bindDouble(4, qty);
                            statement.bindDateTime(5, AppContext.getDateTimeNow());

                            statement.executeInsert();
                        }
                    }

                    cur.moveToNext();
                }
            } finally {
                if (cur != null) cur.close();
            }

            // Commits only after all four passes succeed; any exception rolls back the clears and
            // inserts together and is logged as DB439.
            database.transactionSuccess();

        } catch (Exception e) {
            database.transactionRollback();
            ArbGlobal.addError("DB439", e);
        }
    }

}
