package acc.db.accapp;

import acc.db.acclib.ShowroomsEdit;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Showroom card editor.
 */
public class CardShowrooms extends NameCodeEditor {

    public ShowroomsEdit parentShowroom;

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
        parentShowroom.setGUID(cursor.getGuid("ParentGUID"));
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
        stmt.bindGuid(start + 1, parentShowroom.getGUID());
        return start + 1;
    }

    /**
     * Initializes view layout.
     */
    @Override
    public final void initViews() {
        setContentView(R.layout.card_showrooms);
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
            // A showroom may not be its own parent. A new card, whose current GUID is all zeros,
            // skips the check.
            if (!currentGuid.equals("00000000-0000-0000-0000-000000000000") && parentShowroom.getGUID().equals(currentGuid)) {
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
            parentShowroom.clear();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    /**
     * Initializes the form.
     */
    @Override
    public final void startSetting() {
        titleText = getLang(R.string.pos_showrooms);
        tableName = "Showrooms";
        addChild("Tables");
        loadPermissions("card_showrooms", false, false);
        hasOrdColumn = true;
        hasColorButton = true;

        // The parent picker is set up before super.startSetting.
        parentShowroom = findViewById(R.id.showroom_parent_edit);
        parentShowroom.setupShowrooms(this);

        validateAlternateCheck = true;
        super.startSetting();
    }
}
