/*
 * Copies entry bonds into the Bonds table for point-of-sale patterns that name a merge pattern,
 * all in one database transaction. A query finds entry bonds whose pattern has a non-zero
 * MergePatternsGUID and whose GUID is not yet in Bonds. It then runs one insert-select per bond,
 * numbering each new bond after the current maximum for its merge pattern. Any error rolls back
 * the transaction and is logged under DB442.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class BondsImporter {

    public static void importMergedBonds() {
        AppContext.getDatabase().transactionBegin();
        ArbDbCursor cursor = null;
        try {
            // The "not in Bonds" test makes reruns skip bonds already copied. Grouping leaves one
            // row per entry bond and merge pattern even if several PosBonds rows point to it.
            // Ordering by date and time numbers them in that order.
            String queryMerge = " select EntryBonds.GUID, PosBondsPatterns.MergePatternsGUID from EntryBonds "
                    + " inner join PosBonds on PosBonds.ExportGUID = EntryBonds.GUID "
                    + " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID "
                    + " where MergePatternsGUID <> '00000000-0000-0000-0000-000000000000' and PosBonds.ExportGUID not in (select GUID from Bonds) "
                    + " group by EntryBonds.Date, EntryBonds.DateTime, EntryBonds.GUID, PosBondsPatterns.MergePatternsGUID "
                    + " order by EntryBonds.Date, EntryBonds.DateTime ";
            cursor = AppContext.getDatabase().rawQuery(queryMerge);
            cursor.moveToFirst();
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                String bondGUID = cursor.getGuid("GUID");
                String patternGUID = cursor.getGuid("MergePatternsGUID");
                // Takes the value getMaxNumber returns for Bonds of this merge pattern and adds
                // one: if it returns 7, the new bond is number 8.
                int bondsCount = AppContext.getMaxNumber("Bonds", "BondsPatternsGUID = '" + patternGUID + "'");
                bondsCount++;
                // The new Bond keeps the entry bond's GUID and also stores it as EntryGUID. It
                // gets an empty register number, the merge pattern GUID, IsImport 1 and a zero
                // AccountGUID.
                queryMerge = " insert into Bonds "
                        + " ( "
                        + " Number, "
                        + " GUID, "
                        + " Date, "
                        + " DateTime, "
                        + " NumberRegester, "
                        + " Notes, "
                        + " BondsPatternsGUID, "
                        + " CurrencyGUID, "
                        + " CurrencyVal, "
                        + " IsImport, "
                        + " AccountGUID, "
                        + " EntryGUID, "
                        + " ModifiedDate, "
                        + " UserGUID "
                        + " ) "
                        + " select "
                        + Integer.toString(bondsCount)
                        + " , "
                        + "  GUID, "
                        + "  Date, "
                        + "  DateTime, "
                        + " '',"
                        + " Notes, "
                        + " '" + patternGUID + "', "
                        + " CurrencyGUID, "
                        + " CurrencyVal, "
                        + " 1, "
                        + "  '00000000-0000-0000-0000-000000000000', "
                        + " GUID, "
                        + " ModifiedDate, "
                        + "  UserGUID "
                        + " from EntryBonds "
                        + " where GUID = '" + bondGUID + "'";
                AppContext.getDatabase().execSQL(queryMerge);
            }
        } catch (Exception ex) {
            // The cursor is closed before rollback. If closing fails, that error replaces the
            // original one in the log.
            if (cursor != null) try {
                cursor.close();
            } catch (Exception closeEx) {
                ex = closeEx;
            }
            AppContext.getDatabase().transactionRollback();
            ArbGlobal.addError("DB442", ex);
            return;
        }
        // Reached only after every insert succeeded. Closing the cursor comes before the
        // transaction is marked successful, so a close failure still rolls back.
        try {
            cursor.close();
            AppContext.getDatabase().transactionSuccess();
        } catch (Exception ex) {
            AppContext.getDatabase().transactionRollback();
            ArbGlobal.addError("DB442", ex);
        }
    }

}
