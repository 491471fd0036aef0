/*
 * Edits a row of the Notes table, adding a price and material and group pickers to the base name
 * and code. The three extra values are listed in setupExtra, bound in that order by
 * bindExtraParams and read back by name in readExtraColumns. startSetting wires the pickers and
 * sets skipUniqueCheck after the base setup.
 */
package acc.db.accapp;

import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardNotes extends NameCodeEditor {

    public ArbDBEditText price;
    public MaterialsEdit material;
    public GroupsEdit group;

    @Override
    public final void clearFields(boolean clearHidden) {
        super.clearFields(true);
        try {
            price.setText("");

            material.clear();

            group.clear();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final int bindExtraParams(ArbDbStatement sqlite, int firstIndex) throws SQLException {
        int index = SqlHelpers.bindDoubleField(price, sqlite, firstIndex + 1, firstIndex, 2);
        sqlite.bindGuid(index, material.getGUID());
        sqlite.bindStr(firstIndex + 3, group.getGUID());

        return firstIndex + 3;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) {

        price.setText(AppStorage.formatAmount(cursor.getDouble("Price"), false));
        material.setGUID(cursor.getGuid("MaterialGUID"));
        group.setGUID(cursor.getStr("GroupGUID"));

    }

    @Override
    public final void initViews() {
        this.setContentView(R.layout.note_card);
        this.startSetting();
    }

    @Override
    public final void setupExtra() {
        this.addExtraColumn("Price");
        this.addExtraColumn("MaterialGUID");
        this.addExtraColumn("GroupGUID");
    }

    @Override
    public final void startSetting() {
        titleText = AppContext.translate(R.string.txt_notes);
        tableName = "Notes";

        loadPermissions("card_notes", false, false);
        hasColorButton = true;
        hasOrdColumn = true;
        hasPicture = true;

        price = findViewById(R.id.f_price);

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
