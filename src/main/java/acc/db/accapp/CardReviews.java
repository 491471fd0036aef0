/*
 * Edits rows of the Reviews table, whose six extra columns link a malady, treatment, drug, price
 * and date to a patient. Before saving, name and description are overwritten with the code and a
 * patient must be chosen, otherwise the save is refused. bindExtraParams chains SqlHelpers calls
 * through the text fields and then binds the date and patient GUID.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.PatientsEdit;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

/**
 * Reviews card editor.
 */
public class CardReviews extends NameCodeEditor {

    public ArbDBEditText maladyEdit;
    public ArbDBEditText treatmentEdit;
    public ArbDBEditText drugEdit;
    public ArbDBEditText priceEdit;
    public CalendarEdit dateEdit;
    public PatientsEdit patientEdit;

    /**
     * Validates data before saving.
     *
     * @return true if validation succeeded.
     */
    @Override
    public final boolean validateBeforeSave() {
        try {
            // Whatever the user typed as name or description is replaced by the code before any
            // check runs.
            nameField.setText(codeField.getStr());
            descriptionField.setText(codeField.getStr());
            // Save stops with msg_choose_patient when the patient GUID matches the constant
            // compared here; otherwise the base validation decides.
            if (patientEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.msg_choose_patient);
                return false;
            }
            return super.validateBeforeSave();
        } catch (Exception ex) {
            // Any exception refuses the save.
            ArbGlobal.addError("Acc583", ex);
            return false;
        }
    }

    /**
     * Declares extra columns.
     */
    @Override
    public final void setupExtra() {
        addExtraColumn("Malady");
        addExtraColumn("Treatment");
        addExtraColumn("Drug");
        addExtraColumn("Price");
        addExtraColumn("Date");
        addExtraColumn("PatientGUID");
    }

    /**
     * Reads extras from cursor.
     *
     * @param cursor current row.
     */
    @Override
    public final void readExtraColumns(ArbDbCursor cursor) {
        maladyEdit.setText(cursor.getStr("Malady"));
        treatmentEdit.setText(cursor.getStr("Treatment"));
        drugEdit.setText(cursor.getStr("Drug"));
        priceEdit.setText(cursor.getStr("Price"));
        dateEdit.setDate(cursor.getDate("Date"));
        patientEdit.setGUID(cursor.getGuid("PatientGUID"));
    }

    /**
     * Binds extra parameters to SQL statement.
     *
     * @param stmt  SQL statement.
     * @param start start index.
     * @return last bound index.
     * @throws SQLException on binding error.
     */
    @Override
    public final int bindExtraParams(ArbDbStatement stmt, int start) throws SQLException {
        // Each helper call returns the index for the next binding, and the price call's result is
        // where the date goes; the patient is bound at a fixed start + 6, so with start 10 it
        // lands at 16 and 16 is returned.
        int next = SqlHelpers.bindStrField(maladyEdit, stmt, start + 1, start, 2);
        next = SqlHelpers.bindStrField(treatmentEdit, stmt, next, start, 3);
        next = SqlHelpers.bindStrField(drugEdit, stmt, next, start, 4);
        stmt.bindDate(SqlHelpers.bindStrField(priceEdit, stmt, next, start, 5), dateEdit.getDate());
        int last = start + 6;
        stmt.bindGuid(last, patientEdit.getGUID());
        return last;
    }

    /**
     * Initializes view layout.
     */
    @Override
    public final void initViews() {
        setContentView(R.layout.card_reviews);
        startSetting();
    }

    /**
     * Clears the card fields.
     */
    @Override
    public final void clearFields(boolean withIsView) {
        // The base is always cleared with true, whatever withIsView says, and the date is reset to
        // now.
        super.clearFields(true);
        try {
            maladyEdit.setText("");
            treatmentEdit.setText("");
            drugEdit.setText("");
            priceEdit.setText("");
            patientEdit.setText("");
            dateEdit.setToNow();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    /**
     * Initializes the form.
     */
    @Override
    public final void startSetting() {
        titleText = getLang(R.string.card_reviews_title);
        tableName = "Reviews";
        loadPermissions("reviews", false, false);
        hasPicture = true;
        hasColorButton = false;

        maladyEdit = findViewById(R.id.edit_malady);
        treatmentEdit = findViewById(R.id.edit_treatment);
        drugEdit = findViewById(R.id.edit_drug);
        priceEdit = findViewById(R.id.row_price_edit);
        dateEdit = findViewById(R.id.bill_date_edit);
        // Both the date and patient editors are tied to this screen before the base setup runs at
        // the end.
        dateEdit.bindHost(this);
        patientEdit = findViewById(R.id.edit_patient);
        patientEdit.loadPatients(this);

        super.startSetting();
    }
}
