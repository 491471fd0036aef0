/*
 * Edits a row of the NotesCancel table, adding material and group pickers to the base
 * name-and-code card. setupExtra lists MaterialGUID and then GroupGUID, bindExtraParams binds them
 * at firstIndex + 1 and firstIndex + 2, and readExtraColumns restores them by column name.
 */
package acc.db.accapp;

import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

public class CardNotesCanecl extends NameCodeEditor {

    public MaterialsEdit material;
    public GroupsEdit group;

    @Override
    public final void clearFields(boolean clearHidden) {
        super.clearFields(true);
        try {
            material.clear();

            group.clear();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final int bindExtraParams(ArbDbStatement sqlite, int firstIndex) {
        sqlite.bindGuid(firstIndex + 1, material.getGUID());
        sqlite.bindStr(firstIndex + 2, group.getGUID());
        return firstIndex + 2;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) {
        material.setGUID(cursor.getGuid("MaterialGUID"));
        group.setGUID(cursor.getStr("GroupGUID"));

    }

    @Override
    public final void initViews() {
        this.setContentView(R.layout.note_cancel_card);
        this.startSetting();
    }

    @Override
    public final void setupExtra() {
        this.addExtraColumn("MaterialGUID");
        this.addExtraColumn("GroupGUID");
    }

    @Override
    public final void startSetting() {
        titleText = AppContext.translate(R.string.txt_notes_cancel);
        tableName = "NotesCancel";

        loadPermissions("card_notes_cancel", false, false);
        hasColorButton = true;
        hasOrdColumn = true;
        hasPicture = true;


        material = findViewById(R.id.f_material);
        material.labelView = (TextView) findViewById(R.id.c_acc_material);
        material.loadMaterials(this, false);

        group = findViewById(R.id.f_group);
        group.labelView = (TextView) findViewById(R.id.c_acc_group);
        group.loadGroups(this, false);

        validateAlternateCheck = true;

        super.startSetting();

        // Assigned after super.startSetting() returns, so it overrides any value the base setup
        // gives it.
        skipUniqueCheck = true;
    }
}
