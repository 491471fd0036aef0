/*
 * Edits rows of the Permanences table, each tying an employee to a date and a date-time, and
 * replaces the base editor's clearing, validation, insert and update with its own versions.
 * startSetting wires the employee, date and time controls, runs the base setup and then drops the
 * code control. clearFields resets the card and refreshes the button state, and validateBeforeSave
 * refuses a save without a selected employee. saveNewRecord and saveRecord both build their SQL
 * from the same optional Ord, Color and extraColumn flags, then hand the remaining parameters to
 * bindExtraParams, whose order must match setupExtra.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.EmployeesEdit;
import acc.db.acclib.TimeEdit;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardPermanences extends NameCodeEditor {

    public EmployeesEdit employeeEdit;
    public CalendarEdit dateEdit;
    public TimeEdit timeEdit;


    @Override
    public final void clearFields(boolean hasPermission) {

        // This does not call super.clearFields, so the shared fields are reset here. The name,
        // note, detail, remark and default controls may be absent and are null-checked.
        try {
            employeeEdit.clear();
            dateEdit.setToNow();
            timeEdit.setNow();
            if (nameField != null)
                nameField.setText("");
            if (noteField != null)
                noteField.setText("");
            if (detailField != null)
                detailField.setText("");
            if (remarkField != null)
                remarkField.setText("");

            if (defaultCheckBox != null)
                defaultCheckBox.setChecked(true);

            // currentGuid is the key saveRecord updates by, so it is reset together with the
            // index.
            currentIndex = -1;
            currentGuid = "00000000-0000-0000-0000-000000000000";
            if (hasPicture)
                loadCardImage("00000000-0000-0000-0000-000000000000");

        } catch (Exception ex) {
            ArbGlobal.addError("Acc852", ex);
        }

        // This is a separate try block, so the button state and background task are still set up
        // when a reset step above throws.
        try {
            setButtonState(5);
            startBackgroundTask();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc852", ex);
        }


    }

    @Override
    public final void startSetting() {
        titleText = getLang(R.string.card_permanences);
        tableName = "Permanences";

        loadPermissions("card_permanences" , false , false);

        employeeEdit = findViewById(R.id.employeeEdit);
        employeeEdit.loadEmployees(this);

        dateEdit = findViewById(R.id.date_edit);
        dateEdit.bindHost(this);

        timeEdit = findViewById(R.id.time_edit);
        timeEdit.bindSource(this);

        super.startSetting();

        // This is set after super.startSetting, so any value the base setup assigned to the code
        // control is discarded for this editor.
        codeField = null;

    }

    @Override
    public final boolean validateBeforeSave() {

        // An exception during the check is logged and falls through to false, so saving is refused
        // rather than attempted.
        try {
            if (employeeEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.toast_emp_not_exist);
                return false;
            }
            return true;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc852", ex);

        }
        return false;
    }//validateBeforeSave

    @Override
    public final boolean saveNewRecord(boolean saveBtn, boolean showMessage) throws SQLException {

        int bindIndex = 0;
        // The new number is one above the current maximum of numberColumn. With a maximum of 41,
        // the row gets Number 42 and Code, Name and LatinName "42".
        int nextNumber = AppContext.getMaxNumber(tableName, numberColumn) + 1;
        // A fresh GUID is made for each insert and kept in defaultGuid, which showTitleAsync uses
        // once the row exists.
        defaultGuid = ArbSQLGlobal.newGuid();
        appendFilter(defaultGuid);

        String notes = noteField.getText().toString();
        boolean defaultIs = defaultCheckBox.isChecked();

        // The column list and the placeholder list are built under the same three conditions in
        // the same order, and the binds below follow that order: the nine fixed columns, then Ord,
        // Color and extraColumn, then the extra columns. Changing one of the three means changing
        // all of them.
        String sqlString = SqlHelpers.appendTwo(new StringBuilder(" insert into "), tableName,
                "  (Number, Code, Name, LatinName, GUID, Notes, IsActive, ModifiedDate, UserGUID ");

        if (hasOrdColumn)
            sqlString = SqlHelpers.concatTwo(sqlString, ", Ord ");
        if (hasColorButton)
            sqlString = SqlHelpers.concatTwo(sqlString, ", Color ");
        if (!extraColumn.equals(""))
            sqlString = SqlHelpers.concatThree(sqlString, ", ", extraColumn);

        sqlString = SqlHelpers.concatTwo(SqlHelpers.newBuilderOne(sqlString).append(extraColumnNames()).toString(), " )values( ");
        sqlString = SqlHelpers.concatTwo(sqlString, " ?, ?, ?, ?, ?, ?, ?, ?, ? ");

        if (hasOrdColumn)
            sqlString = SqlHelpers.concatTwo(sqlString, ", ? ");

        if (hasColorButton)
            sqlString = SqlHelpers.concatTwo(sqlString, ", ? ");
        if (!extraColumn.equals(""))
            sqlString = SqlHelpers.concatTwo(sqlString, ", ? ");

        sqlString = SqlHelpers.concatTwo(SqlHelpers.newBuilderOne(sqlString).append(extraValuePlaceholders()).toString(), " ) ");

        ArbDbStatement stat = AppContext.getDatabase().compileStatement(sqlString);

        // Code, Name and LatinName all take the number, as the other inserts of Permanences rows do
        String numberText = Integer.toString(nextNumber);
        stat.bindInt(++bindIndex, nextNumber);
        stat.bindStr(++bindIndex, numberText);
        stat.bindStr(++bindIndex, numberText);
        stat.bindStr(++bindIndex, numberText);
        stat.bindGuid(++bindIndex, defaultGuid);
        stat.bindStr(++bindIndex, notes);
        stat.bindBool(++bindIndex, defaultIs);
        stat.bindDateTime(++bindIndex, AppContext.getDateTimeNow());
        stat.bindGuid(++bindIndex, AppContext.currentUserGuid);


        // Ord is read with detailField.getInt() here, while saveRecord parses the same field's
        // text with ArbConvert.StrToInt.
        if (hasOrdColumn) {
            int ord = detailField.getInt();
            stat.bindInt(++bindIndex, ord);
        }
        if (hasColorButton) {
            stat.bindInt(++bindIndex, colorValue);

        }

        if (!extraColumn.equals(""))
            stat.bindStr(++bindIndex, remarkField.getText().toString());

        // The returned index is not kept because nothing is bound after the extra columns in an
        // insert.
        bindExtraParams(stat, bindIndex);


        stat.executeInsert();

        if (hasPicture)
            showTitleAsync(defaultGuid);


        AppContext.showMessage(R.string.toast_save_record);
        return true;
    }//saveNewRecord

    @Override
    public final boolean saveRecord(boolean saveBtn, boolean showMessage) throws Exception {

        int bindIndex = 0;
        String notes = noteField.getText().toString();
        boolean bActive = defaultCheckBox.isChecked();
        defaultGuid = currentGuid;

        // Number, Code, Name and LatinName are left out of the update, so an edited row keeps the
        // values it was given at insert.
        String sqlString = SqlHelpers.appendTwo(new StringBuilder(" update "), tableName,
                " set  Notes = ?, IsActive = ?, ModifiedDate = ?, UserGUID = ? ");


        if (hasOrdColumn)
            sqlString = SqlHelpers.concatTwo(sqlString, " , Ord = ? ");

        if (hasColorButton)
            sqlString = SqlHelpers.concatTwo(sqlString, " , Color = ? ");

        if (!extraColumn.equals(""))
            sqlString = SqlHelpers.concatFour(sqlString, " , ", extraColumn, " = ? ");

        sqlString = SqlHelpers.concatTwo(SqlHelpers.newBuilderOne(sqlString).append(extraAssignments()).toString(), " where GUID = ?");
        appendFilter(currentGuid);

        ArbDbStatement stat = AppContext.getDatabase().compileStatement(sqlString);
        stat.bindStr(++bindIndex, notes);
        stat.bindBool(++bindIndex, bActive);
        stat.bindDateTime(++bindIndex, AppContext.getDateTimeNow());
        stat.bindGuid(++bindIndex, AppContext.currentUserGuid);

        if (hasOrdColumn) {
            int ord = ArbConvert.StrToInt(detailField.getText().toString());
            stat.bindInt(++bindIndex, ord);
        }
        if (hasColorButton) {
            stat.bindColor(++bindIndex, colorValue);

        }

        if (!extraColumn.equals(""))
            stat.bindStr(++bindIndex, remarkField.getText().toString());

        // The returned index places the where-clause GUID. With none of Ord, Color or extraColumn,
        // the four fixed values take positions 1 to 4, the extra columns take 5 to 7, and GUID
        // takes 8.
        bindIndex = bindExtraParams(stat, bindIndex);


        stat.bindGuid(++bindIndex, currentGuid);

        stat.executeUpdate();

        if (hasPicture)
            showTitleAsync(currentGuid);


        AppContext.showMessage(R.string.toast_save_update);
        return true;
    }//saveRecord

    @Override
    public final void initViews() {
        setContentView(R.layout.frame_card_permanences);
        startSetting();
    }

    // Returns the index of the last bound parameter
    @Override
    public final int bindExtraParams(ArbDbStatement stat, int beginning) {
        int bindIndex = beginning;

        // Binds in setupExtra order: EmployeeGUID, Date, DateTime. With beginning 4 they take
        // positions 5, 6 and 7, and 7 is returned.
        stat.bindGuid(++bindIndex, employeeEdit.getGUID());
        stat.bindStr(++bindIndex, dateEdit.getDate());
        // The time control builds the DateTime value from the chosen date string, so this value
        // depends on dateEdit as well as timeEdit.
        stat.bindDateTime(++bindIndex, timeEdit.getEndDateTime(dateEdit.getDate()));

        return bindIndex;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) throws Exception {
        employeeEdit.setGUID(cursor.getGuid("EmployeeGUID"));
        dateEdit.setDate(cursor.getDate("Date"));
        // The stored date-time goes only to the time control, while the date control is set from
        // the separate Date column.
        timeEdit.setDate(cursor.getDateTime("DateTime"));
    }

    @Override
    public final void setupExtra() {
        addExtraColumn("EmployeeGUID");
        addExtraColumn("Date");
        addExtraColumn("DateTime");
    }
}
