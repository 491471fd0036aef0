/*
 * Recomputes line totals for bill and point-of-sale items from price, quantity, unit factor,
 * extra, discount and VAT. The results are written into TotalFinal for rows still holding zero.
 * Each batch updater walks its table's zero-total, non-zero-price rows and calls the matching
 * single-item getter for each GUID, all inside one transaction. The getters log their own errors
 * and return 0, so a failing item is skipped instead of ending the batch. Only query or update
 * failures in the updaters roll back the whole transaction.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Static helpers for computing bill/pos totals + the batch updaters.
 */
public abstract class ItemTotals {

    /**
     * Recompute and persist the cached TotalFinal value for every BillItems
     * row with TotalFinal=0 and non-zero Price. Runs inside a transaction
     * that is rolled back on error.
     */
    public static void updateBillItemTotals() {
        // The transaction begins before the try, so the rollback in the catch always follows a
        // begun transaction. Commit is called only after the cursor is closed.
        AppContext.getDatabase().transactionBegin();
        String itemGuid = "";
        arb.mhm.arbsqlserver.ArbDbCursor accTableSQL = null;
        try {
            try {
                accTableSQL = AppContext.getDatabase().rawQuery(" select GUID from BillItems where TotalFinal = 0 and Price <> 0");
                accTableSQL.moveToFirst();
                while (!accTableSQL.isAfterLast()) {
                    itemGuid = accTableSQL.getGuid("GUID");
                    double total = getBillItemTotal(itemGuid);
                    // A computed total of 0 leaves the row untouched, so the row still matches the
                    // select and is picked up again on the next run.
                    if (total != 0.0)
                        AppContext.getDatabase().execSQL("update BillItems set TotalFinal = " + total + " where GUID = '" + itemGuid + "'");

                    accTableSQL.moveToNext();
                }
            } finally {
                if (accTableSQL != null)
                    accTableSQL.close();
            }
            // Reached only when every update succeeded and the cursor closed. A single failing
            // update skips this line and rolls back all earlier updates in the batch.
            AppContext.getDatabase().transactionSuccess();
        } catch (Exception e) {
            AppContext.getDatabase().transactionRollback();
            ArbGlobal.addError("DB449", e);
        }
    }

    /**
     * Recompute and persist the cached TotalFinal value for every PosItems
     * row with TotalFinal=0 and non-zero Price. Runs inside a transaction
     * that is rolled back on error.
     */
    public static void updatePosItemTotals() {
        AppContext.getDatabase().transactionBegin();
        String itemGuid = "";
        arb.mhm.arbsqlserver.ArbDbCursor accTableSQL = null;
        try {
            try {
                accTableSQL = AppContext.getDatabase().rawQuery(" select GUID from PosItems where TotalFinal = 0 and Price <> 0 ");
                accTableSQL.moveToFirst();
                while (!accTableSQL.isAfterLast()) {
                    itemGuid = (accTableSQL.getGuid("GUID"));
                    double total = getPosItemTotal(itemGuid);
                    if (total != 0.0)
                        AppContext.getDatabase().execSQL("update PosItems set TotalFinal = " + total + " where GUID = '" + itemGuid + "'");

                    accTableSQL.moveToNext();
                }
            } finally {
                if (accTableSQL != null)
                    accTableSQL.close();
            }
            AppContext.getDatabase().transactionSuccess();
        } catch (Exception e) {
            AppContext.getDatabase().transactionRollback();
            ArbGlobal.addError("DB448", e);
        }
    }

    public static double getBillItemTotal(String itemGuid) {
        try {
            // The line total is Price * Qty divided by the chosen unit's factor, plus Extra minus
            // Disc. Unity 1 to 4 picks Unit2Fact to Unit5Fact, and any other value divides by 1.
            // For example, Price 10, Qty 6 and Unity 1 with Unit2Fact 3 give 10*6/3 = 20, and
            // adding Extra 2 and subtracting Disc 1 gives 21.
            final String sql1 = " select (      BillItems.Price *      BillItems.Qty        /      case BillItems.Unity            When 1 then Materials.Unit2Fact            When 2 then Materials.Unit3Fact            When 3 then Materials.Unit4Fact            When 4 then Materials.Unit5Fact            else 1        end      + BillItems.Extra - BillItems.Disc) as Total,      (BillItems.VAT) as VAT     from BillItems      inner join Materials on Materials.GUID = BillItems.MaterialGUID     where BillItems.GUID = '"
                    + itemGuid + "'";
            String sql = sql1;
            arb.mhm.arbsqlserver.ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDatabase().rawQuery(sql);
                cursor.moveToFirst();
                // No row means the GUID is unknown or its material is missing from the inner join.
                // The getter then returns 0, so the updater leaves TotalFinal unchanged.
                if (!cursor.isAfterLast()) {
                    double total = cursor.getDouble("Total");
                    double vat = cursor.getDouble("VAT");
                    // VAT is added only when it is positive, so a zero or negative VAT never
                    // lowers the total. Continuing the example, VAT 3 turns 21 into 24.
                    if (vat > 0.0)
                        total += vat;

                    return total;
                } else {
                    return 0.0;
                }
            } finally {
                if (cursor != null)
                    cursor.close();

            }
        } catch (Exception e) {
            // Errors are logged and turned into a 0 result instead of being thrown.
            ArbGlobal.addError("DB359", e);
        }
        return 0.0;
    }

    public static double getPosItemTotal(String itemGuid) {
        try {
            // Uses the same formula and unit factor mapping as getBillItemTotal, reading from
            // PosItems joined to Materials.
            final String sql1 = " select (      PosItems.Price *      PosItems.Qty        /      case PosItems.Unity            When 1 then Materials.Unit2Fact            When 2 then Materials.Unit3Fact            When 3 then Materials.Unit4Fact            When 4 then Materials.Unit5Fact            else 1        end      + PosItems.Extra - PosItems.Disc) as Total,      (PosItems.VAT) as VAT     from PosItems      inner join Materials on Materials.GUID = PosItems.MaterialGUID     where PosItems.GUID = '"
                    + itemGuid + "'";
            String sql = sql1;
            arb.mhm.arbsqlserver.ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDatabase().rawQuery(sql);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    double total = cursor.getDouble("Total");
                    double vat = cursor.getDouble("VAT");
                    if (vat > 0.0)
                        total += vat;

                    return total;
                } else {
                    return 0.0;
                }
            } finally {
                if (cursor != null)
                    cursor.close();

            }
        } catch (Exception e) {
            ArbGlobal.addError("DB359", e);
        }
        return 0.0;
    }
}
