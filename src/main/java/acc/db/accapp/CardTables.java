/*
 * Edits rows of the Tables table through the NameCodeEditor base, adding four columns: a host
 * GUID, a showroom GUID, a person count and an IsMaterialOpen flag. startSetting looks up the
 * widgets and wires the host and showroom pickers before handing off to the base. setupExtra
 * registers the column names, readExtraColumns fills the widgets from a cursor by name, and
 * bindExtraParams writes them back as statement parameters in the same order as setupExtra.
 */
package acc.db.accapp;

import acc.db.acclib.ShowroomsEdit;
import acc.db.acclib.WaitersEdit;

import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardTables extends NameCodeEditor {

    public WaitersEdit waiters;
    public ShowroomsEdit showrooms;
    public ArbDBEditText persons;
    public CheckBox isMaterialOpen;

    @Override
    public final void clearFields(boolean showNotify) {
        super.clearFields(true);

        try {
            waiters.clear();
            showrooms.clear();
            persons.setText("");
        } catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    /**
     * Pre-increments index before each bind, so the four values land just after the caller's
     * position, and the method returns the last position used. For example, index 5 binds
     * positions 6 to 9 and returns 9.
     */
    @Override
    public final int bindExtraParams(ArbDbStatement stmt, int index) throws SQLException {
        stmt.bindGuid(++index, waiters.getGUID());
        stmt.bindGuid(++index, showrooms.getGUID());
        stmt.bindInt(++index, persons.getInt());
        stmt.bindBool(++index, isMaterialOpen.isChecked());
        return index;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) throws Exception {
        // The waiters picker maps to the HostGUID column, which matches the R.id.hosts view that
        // startSetting binds it to.
        waiters.setGUID(cursor.getGuid("HostGUID"));
        showrooms.setGUID(cursor.getGuid("ShowroomGUID"));
        persons.setInt(cursor.getInt("Persons"));
        isMaterialOpen.setChecked(cursor.getBool("IsMaterialOpen"));
    }

    @Override
    public final void initViews() {
        setContentView(R.layout.card_tables);
        startSetting();
    }

    @Override
    public final void setupExtra() {
        addExtraColumn("HostGUID");
        addExtraColumn("ShowroomGUID");
        addExtraColumn("Persons");
        addExtraColumn("IsMaterialOpen");
    }

    @Override
    public final void startSetting() {
        titleText = getLang(R.string.tables);
        tableName = "Tables";
        loadPermissions("card_tables", false, false);

        hasOrdColumn = true;

        setModule("Pos");

        waiters = (WaitersEdit) findViewById(R.id.hosts);
        waiters.labelView = (TextView) findViewById(R.id.caption_hosts);
        waiters.setupDefaults(this);

        showrooms = (ShowroomsEdit) findViewById(R.id.showrooms);
        showrooms.labelView = (TextView) findViewById(R.id.caption_showrooms);
        showrooms.setupShowrooms(this);

        persons = (ArbDBEditText) findViewById(R.id.persons);
        isMaterialOpen = (CheckBox) findViewById(R.id.is_materials_open);

        validateAlternateCheck = true;
        super.startSetting();
    }


}
