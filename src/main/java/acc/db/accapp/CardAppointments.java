/*
 * Edits rows of the Appointments table: date, start and end times, state, type, a patient or a
 * customer, and price. Whether the patient or the customer picker is used, for the layout, binding
 * and reading alike, depends on AppOptions.isExtendedAllowed, and both are stored in the
 * PatientGUID column. A date passed in the "Date" extra presets the first cleared card, and a
 * start-time watcher and updateEndTime keep the end time after the start. Going back closes the
 * card and refreshes the static appointments screen, if one is set.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GeneralSpinner;
import acc.db.acclib.PatientsEdit;
import acc.db.acclib.TimeEdit;
import acc.db.acclib.TypeAppointmentsEdit;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardAppointments extends NameCodeEditor {
    /**
     * Static link to the list screen, reloaded from onBackPressed when it is not null.
     */
    public static Appointments appointmentsScreen;

    public CalendarEdit calendarEdit;
    public TimeEdit startTime;
    public TimeEdit endTime;
    public ArbDBEditText priceEdit;
    public PatientsEdit patientEdit;
    public CustomersEdit customerEdit;
    public TypeAppointmentsEdit typeEdit;
    public GeneralSpinner stateSpinner;

    /**
     * Taken from the "Date" extra in startSetting and used once by clearFields, which then empties
     * it so later clears fall back to today.
     */
    public String initialDate = "";

    @Override
    public final boolean validateBeforeSave()
    {
        // The name and description are not edited separately; both are overwritten with the code
        // before validating.
        nameField.setText(codeField.getStr());
        descriptionField.setText(codeField.getStr());

        // Compares hour and minute only. 10:30 to 10:30 is rejected because equal minutes count as
        // not after, 10:30 to 10:45 passes, and 23:00 to 01:00 is rejected.
        if(startTime.getHour() > endTime.getHour() ||
                (startTime.getHour() == endTime.getHour() && startTime.getMinute() >= endTime.getMinute()))
        {
            AppContext.showMessage(R.string.msg_end_after_start);
            return false;
        }

        return super.validateBeforeSave();
    }

    @Override
    public final void clearFields(boolean customFlag) {
        super.clearFields(true);

        try {
            if(!initialDate.equals("")) {
                calendarEdit.setDate(initialDate);
                initialDate = "";
            }
            else
                calendarEdit.setToNow();

            startTime.setNow();
            // The end time follows the fresh start time, so a cleared card always starts with a
            // valid range.
            updateEndTime();

            customerEdit.clear();
            patientEdit.clear();
            typeEdit.setText("");
            priceEdit.setText("");
            stateSpinner.setSelection(0);
        }
        catch (Exception ex){
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final int bindExtraParams(ArbDbStatement compiledState, int paramPos) throws SQLException {
        compiledState.bindStr(1 + paramPos, calendarEdit.getDate());
        // Both times are combined with the chosen calendar date before binding, in the same order
        // as the setupExtra columns.
        compiledState.bindDateTime(2 + paramPos, startTime.getStartDateTime(calendarEdit.getDate()));
        compiledState.bindDateTime(3 + paramPos, endTime.getEndDateTime(calendarEdit.getDate()));
        compiledState.bindInt(4 + paramPos, stateSpinner.getIndex());
        compiledState.bindGuid(5 + paramPos, typeEdit.getGUID());

        // Slot 6 is PatientGUID; in the non-extended mode it holds the customer's GUID instead.
        if(AppOptions.isExtendedAllowed())
            compiledState.bindGuid(6 + paramPos, patientEdit.getGUID());
        else
            compiledState.bindGuid(6 + paramPos, customerEdit.getGUID());

        compiledState.bindDouble(7 + paramPos, priceEdit.getDouble());
        paramPos += 7;

        return paramPos;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) throws Exception {
        calendarEdit.setDate(cursor.getDate("Date"));
        startTime.setDate(cursor.getDateTime("StartTime"));
        endTime.setDate(cursor.getDateTime("EndTime"));

        // Mirrors the binding choice, so a row saved in one mode is read back into the matching
        // picker.
        if(AppOptions.isExtendedAllowed())
            patientEdit.setGUID(cursor.getGuid("PatientGUID"));
        else
            customerEdit.setGUID(cursor.getGuid("PatientGUID"));

        typeEdit.setGUID(cursor.getGuid("TypeGUID"));
        stateSpinner.setSelection(cursor.getInt("State"));
        priceEdit.setText(cursor.getStr("Price"));
    }

    @Override
    public final void initViews() {
        setContentView(R.layout.card_appointments);
        startSetting();
    }

    @Override
    public final void onBackPressed() {
        // The card is finished first, and then the list screen reloads so that it shows any saved
        // change.
        finish();
        if(appointmentsScreen != null)
            appointmentsScreen.loadAppointments();
    }

    @Override
    public final void setupExtra() {
        addExtraColumn("Date");
        addExtraColumn("StartTime");
        addExtraColumn("EndTime");
        addExtraColumn("State");
        addExtraColumn("TypeGUID");
        addExtraColumn("PatientGUID");
        addExtraColumn("Price");
    }

    @Override
    public final void startSetting() {
        this.titleText = AppContext.translate(R.string.card_appointments_title);
        this.tableName = "Appointments";
        loadPermissions("card_appointments", false, false);
        this.hasPicture = false;
        this.hasColorButton = false;

        customerEdit = (CustomersEdit)findViewById(R.id.edit_appointment_customer);
        customerEdit.labelView = (TextView)findViewById(R.id.text_appointment_customer);
        customerEdit.loadCustomers(this);

        patientEdit = (PatientsEdit)findViewById(R.id.edit_appointment_patient);
        patientEdit.labelView = (TextView)findViewById(R.id.text_appointment_patient);
        patientEdit.loadPatients(this);

        // Hides whichever of the customer or patient layouts is not in use for the current option.
        if(AppOptions.isExtendedAllowed())
            findViewById(R.id.appointment_lay_customer).setVisibility(View.GONE);
        else{
            findViewById(R.id.appointment_lay_pat).setVisibility(View.GONE);
            findViewById(R.id.appointment_divide_patient).setVisibility(View.VISIBLE);
            findViewById(R.id.appointment_divide_phone).setVisibility(View.GONE);
            findViewById(R.id.appointment_lay_pat).setVisibility(View.GONE);
        }

        stateSpinner = (GeneralSpinner)findViewById(R.id.spState);

        stateSpinner.initSimpleAdapter(this, null, ResourceIdTables.idsState);

        priceEdit = (ArbDBEditText)findViewById(R.id.txt_appointment_price);
        calendarEdit = (CalendarEdit)findViewById(R.id.edit_appointment_date);
        calendarEdit.bindHost(this);

        startTime = (TimeEdit)findViewById(R.id.edit_appointment_start_time);
        startTime.bindSource(this);
        endTime = (TimeEdit)findViewById(R.id.edit_appointment_end_time);
        endTime.bindSource(this);

        typeEdit = (TypeAppointmentsEdit)findViewById(R.id.edit_appointment_type);
        typeEdit.labelView = (TextView)findViewById(R.id.text_appointment_type);
        typeEdit.tableName = "TypeApp";
        typeEdit.nameField = AppContext.getNameColumn();
        typeEdit.codeField = AppContext.getCodeColumn();
        typeEdit.showCodeField = AppOptions.settings;
        typeEdit.setOrder(false);
        typeEdit.init(this, AppContext.getDatabase());

        // Watches the start time with SwitchTextWatcher code 6.
        startTime.addTextChangedListener(new SwitchTextWatcher(this, 6));

        // Read before super.startSetting, so the date is ready for the first clearFields.
        initialDate = getExtrasStr("Date");

        super.startSetting();

        // Started only after the base setup has finished.
        startBackgroundTask();
    }

    /**
     * End time is start time plus SettingsActivity.updateTime minutes, with whole hours carried
     * over. For example, 9:50 plus 30 gives 10:20. An hour of 24 or above is clamped to 23:59, so 23:50
     * plus 90 gives 23:59.
     */
    public final void updateEndTime()
    {
        int hour = startTime.getHour();
        int minute = startTime.getMinute() + SettingsActivity.updateTime;

        // A loop rather than a single subtraction handles offsets of an hour or more. For example,
        // 9:50 plus 130 gives 180 minutes, which loops three times to 12:00.
        while(minute >= 60)
        {
            minute -= 60;
            hour++;
        }

        if(hour >= 24)
        {
            hour = 23;
            minute = 59;
        }

        endTime.setHourMinute(hour, minute);
    }
}
