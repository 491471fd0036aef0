package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;

/**
 * Base of the single-line voucher screen (BondsSmart): a bond screen whose record is one account
 * against one counter account, saved through SaveThread and printed as a "bondpos" document.
 */
public abstract class BasePosActivity extends BondActivity {

    /** GUID of the voucher's pattern (the PatternsGUID extra), stored as Bonds.BondsPatternsGUID. */
    public String accountGuid = "00000000-0000-0000-0000-000000000000";

    /** Reads the record columns every record screen keeps (security, owner, recycle flag). */
    public final void loadRecordHeader(ArbDbCursor cursor) throws Exception {
        loadFromCursor(cursor);
    }

    /** Clears the base record fields (clearFields). */
    public final void clearForm(boolean newRecord) {
        clearFields(newRecord);
    }

    /**
     * After a save or for a print: prints the shown voucher as a "bondpos" document
     * (AppPrintManager type 8) through PosSyncActivity.dispatchTypeZero.
     */
    public final void processSaved(boolean latin, String message, boolean preview, boolean a4, AccountSnapshot snapshot) {
        dispatchTypeZero(latin, message, preview, a4, snapshot);
    }

    /** Loads the pattern's access rights (the pattern GUID is the permission form id). */
    public final void initPattern(String patternGuid, boolean allowLocked, boolean forceReadOnly) {
        loadPermissions(patternGuid, allowLocked, forceReadOnly);
    }
}
