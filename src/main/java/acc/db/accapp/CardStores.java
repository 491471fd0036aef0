package acc.db.accapp;

import acc.db.acclib.StoresEdit;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Store card editor.
 */
public class CardStores extends NameCodeEditor {

    public StoresEdit parentStore;

    /**
     * Declares extra columns.
     */
    @Override
    public final void setupExtra() {
        // The only extra column. It is bound at start + 1, which is also returned as the last
        // index.
        addExtraColumn("ParentGUID");
    }

    /**
     * Reads extras from cursor.
     *
     * @param cursor current row.
     */
    @Override
    public final void readExtraColumns(ArbDbCursor cursor) {
        parentStore.setGUID(cursor.getGuid("ParentGUID"));
    }

    /**
     * Binds extra parameters to SQL statement.
     *
     * @param stmt  SQL statement.
     * @param start start index.
     * @return last bound index.
     */
    @Override
    public final int bindExtraParams(ArbDbStatement stmt, int start) {
        stmt.bindGuid(start + 1, parentStore.getGUID());
        return start + 1;
    }

    /**
     * Initializes view layout.
     */
    @Override
    public final void initViews() {
        setContentView(R.layout.card_stores);
        startSetting();
    }

    /**
     * Checks parent before save.
     *
     * @return true if validation succeeded.
     */
    @Override
    public final boolean validateBeforeSave() {
        try {
            // A store may not be its own parent. A new card, whose current GUID is all zeros,
            // skips the check.
            if (!currentGuid.equals("00000000-0000-0000-0000-000000000000") && parentStore.getGUID().equals(currentGuid)) {
                AppContext.showMessage(R.string.msg_store_own_parent);
                return false;
            }
            return super.validateBeforeSave();
        } catch (Exception ex) {
            // Any exception refuses the save.
            ArbGlobal.addError("Acc853", ex);
            return false;
        }
    }

    /**
     * Clears the card fields.
     */
    @Override
    public final void clearFields(boolean withIsView) {
        // The parent is always cleared with true, whatever withIsView is. The parent picker is
        // emptied afterwards.
        super.clearFields(true);
        try {
            parentStore.clear();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    /**
     * Initializes the form.
     */
    @Override
    public final void startSetting() {
        titleText = AppContext.translate(R.string.card_stores_title);
        tableName = "Stores";
        addChild("Bills");
        addChild("BillItems");
        addSafeTable("BillsPatterns", "DefStoreGUID");
        loadPermissions("card_stores", false, false);
        hasOrdColumn = true;
        parentStore = findViewById(R.id.store_lookup_edit);
        // Parent choices are limited to rows with IsView = 1 and Type = 0.
        parentStore.setupStores(this, " (IsView = 1) and (Type = 0)");
        validateAlternateCheck = true;
        super.startSetting();
    }
}
