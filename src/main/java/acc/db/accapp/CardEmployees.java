/*
 * Edits one employee record in the Employees table on top of the base account editor. startSetting
 * looks up the form's views, configures four lookup pickers and builds three tabs, then hands over
 * to the base setup. setupExtra lists the extra columns in a fixed order, and bindExtraParams
 * binds the form's values to parameter slots whose offsets from firstIndex follow that order.
 * readExtraColumns fills the form back from a cursor by column name. validateBeforeSave refuses a
 * save while any picker holds the zero GUID, and clearFields resets the form to its defaults.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.HrPartsEdit;
import acc.db.acclib.JobsEdit;
import acc.db.acclib.SalarySystemEdit;
import acc.db.acclib.ShiftsEdit;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The public view fields are null until startSetting assigns them from the employees_card layout,
 * so every other override depends on that setup having run first.
 */
public class CardEmployees extends AbstractAccountEdit {

    /**
     * bindExtraParams tests these in the order single, married, divorced and stores 0, 1 or 2 for
     * the first one checked; when none of those three is checked it stores 3.
     */
    public RadioButton familyStatusSingle;
    public RadioButton familyStatusMarried;
    public RadioButton familyStatusDivorced;
    public RadioButton familyStatusWidowed;

    public ArbDBEditText fatherName;
    public ArbDBEditText motherName;
    public ArbDBEditText phone;
    public ArbDBEditText mobile;
    public ArbDBEditText email;
    public ArbDBEditText address;

    public CalendarEdit birthday;
    public CalendarEdit dateRegister;
    public CalendarEdit dateStart;
    public CalendarEdit dateEnd;

    /**
     * Lookup picker over the SalarySystems table, configured in startSetting; validateBeforeSave
     * requires its GUID to differ from the zero GUID.
     */
    public SalarySystemEdit salarySystem;

    public ArbDBEditText driver;
    public ArbDBEditText bloodCode;
    public ArbDBEditText expertise;
    public ArbDBEditText education;
    public ArbDBEditText barcode;
    public ArbDBEditText salary;

    /**
     * Lookup pickers over the HrParts, Jobs and Shifts tables; each is subject to the same
     * zero-GUID check as the salary system before a save.
     */
    public HrPartsEdit hrPart;
    public JobsEdit job;
    public ShiftsEdit shift;

    /**
     * Gender is stored as 0 when genderMale is checked and as 1 otherwise, so a pair with neither
     * button checked saves as 1.
     */
    public RadioButton genderMale;
    public RadioButton genderFemale;

    @Override
    public final boolean validateBeforeSave() {
        try {
            if (salarySystem.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.msg_salary_system_reguired);
                return false;
            }

            if (hrPart.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.msg_hr_parts_reguired);
                return false;
            }

            if (job.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.msg_jobs_reguired);
                return false;
            }

            if (shift.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.msg_shift_reguired);
                return false;
            }

            return super.validateBeforeSave();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc854", ex);
            return false;
        }
    }

    @Override
    public final void clearFields(boolean clearHidden) {
        super.clearFields(true);
        try {

            salary.setText("");

            fatherName.setText("");
            motherName.setText("");

            phone.setText("");
            mobile.setText("");
            email.setText("");
            address.setText("");
            driver.setText("");
            bloodCode.setText("");
            expertise.setText("");
            education.setText("");
            barcode.setText("");

            birthday.setToNow();
            dateRegister.setToNow();
            dateStart.setToNow();
            dateEnd.setToNow();

            genderMale.setChecked(true);
            genderFemale.setChecked(false);

            familyStatusSingle.setChecked(true);
            familyStatusMarried.setChecked(false);
            familyStatusDivorced.setChecked(false);
            familyStatusWidowed.setChecked(false);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final int bindExtraParams(ArbDbStatement sqlite, int firstIndex) throws Exception {
        int index = SqlHelpers.bindStrField(fatherName, sqlite, firstIndex + 1, firstIndex, 2);
        index = SqlHelpers.bindStrField(motherName, sqlite, index, firstIndex, 3);
        index = SqlHelpers.bindStrField(phone, sqlite, index, firstIndex, 4);
        index = SqlHelpers.bindStrField(mobile, sqlite, index, firstIndex, 5);
        index = SqlHelpers.bindStrField(email, sqlite, index, firstIndex, 6);
        index = SqlHelpers.bindStrField(address, sqlite, index, firstIndex, 7);

        // Birthday takes the slot returned by the last string helper, which sits between Address
        // and DateRegister in setupExtra's order.
        sqlite.bindDate(index, birthday.getDate());

        sqlite.bindDate(firstIndex + 8, dateRegister.getDate());

        sqlite.bindDate(firstIndex + 9, dateStart.getDate());

        sqlite.bindDate(firstIndex + 10, dateEnd.getDate());

        if (genderMale.isChecked()) sqlite.bindInt(firstIndex + 11, 0);
        else sqlite.bindInt(firstIndex + 11, 1);

        // The first checked button in this chain wins. If none of the first three is checked, 3 is
        // stored without reading the widowed button at all.
        if (familyStatusSingle.isChecked()) sqlite.bindInt(firstIndex + 12, 0);
        else if (familyStatusMarried.isChecked()) sqlite.bindInt(firstIndex + 12, 1);
        else if (familyStatusDivorced.isChecked()) sqlite.bindInt(firstIndex + 12, 2);
        else sqlite.bindInt(firstIndex + 12, 3);

        // This string sequence starts again at the fixed slot firstIndex + 13 instead of
        // continuing from the previous index.
        index = SqlHelpers.bindStrField(driver, sqlite, firstIndex + 13, firstIndex, 14);
        index = SqlHelpers.bindStrField(bloodCode, sqlite, index, firstIndex, 15);
        index = SqlHelpers.bindStrField(expertise, sqlite, index, firstIndex, 16);
        index = SqlHelpers.bindStrField(education, sqlite, index, firstIndex, 17);
        index = SqlHelpers.bindStrField(barcode, sqlite, index, firstIndex, 18);

        index = SqlHelpers.bindDoubleField(salary, sqlite, index, firstIndex, 19);

        // The salary system GUID uses the slot returned by the salary helper. The other three
        // GUIDs use fixed offsets 20 to 22 in the order HrPart, Shift, Job, which matches
        // setupExtra rather than the order in which the fields are declared.
        sqlite.bindGuid(index, salarySystem.getGUID());
        sqlite.bindGuid(firstIndex + 20, hrPart.getGUID());
        sqlite.bindGuid(firstIndex + 21, shift.getGUID());
        sqlite.bindGuid(firstIndex + 22, job.getGUID());

        // AccountGUID comes from saveAccount(0), not from a field on this card.
        sqlite.bindGuid(firstIndex + 23, saveAccount(0));

        // Returns the last slot this method bound, not the next free one.
        return firstIndex + 23;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) throws Exception {
        super.readExtraColumns(cursor);
        fatherName.setText(cursor.getStr("FatherName"));
        motherName.setText(cursor.getStr("MotherName"));
        phone.setText(cursor.getStr("Phone"));
        mobile.setText(cursor.getStr("Mobile"));
        email.setText(cursor.getStr("Email"));
        address.setText(cursor.getStr("Address"));
        driver.setText(cursor.getStr("Driver"));
        bloodCode.setText(cursor.getStr("BloodCode"));
        expertise.setText(cursor.getStr("Expertise"));
        education.setText(cursor.getStr("Education"));
        barcode.setText(cursor.getStr("Barcode"));
        salary.setText(cursor.getStr("Salary"));

        // Birthday and DateRegister are read as strings and DateStart and DateEnd as date-time
        // values; CalendarEdit.setDate accepts both forms.
        birthday.setDate(cursor.getStr("Birthday"));
        dateRegister.setDate(cursor.getStr("DateRegister"));

        dateStart.setDate(cursor.getDateTime("DateStart"));
        dateEnd.setDate(cursor.getDateTime("DateEnd"));

        genderMale.setChecked(cursor.getInt("Gender") == 0);
        genderFemale.setChecked(cursor.getInt("Gender") == 1);

        familyStatusSingle.setChecked(cursor.getInt("FamilyStatus") == 0);
        familyStatusMarried.setChecked(cursor.getInt("FamilyStatus") == 1);
        familyStatusDivorced.setChecked(cursor.getInt("FamilyStatus") == 2);
        familyStatusWidowed.setChecked(cursor.getInt("FamilyStatus") == 3);

        salarySystem.setGUID(cursor.getGuid("SalarySystemGUID"));

        hrPart.setGUID(cursor.getGuid("HrPartGUID"));

        shift.setGUID(cursor.getGuid("ShiftGUID"));
        job.setGUID(cursor.getGuid("JobGUID"));
    }

    @Override
    public final void initViews() {
        this.setContentView(R.layout.employees_card);
        this.startSetting();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // for barcode
        if (requestCode == 6) {
            try {
                if (resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT").trim();
                    barcode.setText(contents.trim());
                } else if (resultCode == RESULT_CANCELED) {
                    AppContext.showMessage(R.string.msg_scan_canceled);
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc347", ex);
            }
        }
    }


    @Override
    public final void setupExtra() {
        this.addExtraColumn("FatherName");
        this.addExtraColumn("MotherName");

        this.addExtraColumn("Phone");
        this.addExtraColumn("Mobile");
        this.addExtraColumn("Email");
        this.addExtraColumn("Address");

        this.addExtraColumn("Birthday");
        this.addExtraColumn("DateRegister");

        this.addExtraColumn("DateStart");
        this.addExtraColumn("DateEnd");

        this.addExtraColumn("Gender");
        this.addExtraColumn("FamilyStatus");

        this.addExtraColumn("Driver");
        this.addExtraColumn("BloodCode");
        this.addExtraColumn("Expertise");
        this.addExtraColumn("Education");
        this.addExtraColumn("Barcode");
        this.addExtraColumn("Salary");

        this.addExtraColumn("SalarySystemGUID");
        this.addExtraColumn("HrPartGUID");
        this.addExtraColumn("ShiftGUID");
        this.addExtraColumn("JobGUID");

        this.addExtraColumn("AccountGUID");
    }

    @Override
    public final void startSetting() {
        titleText = AppContext.translate(R.string.employees);
        tableName = "Employees";

        loadPermissions("card_employees", false, false);

        hasPicture = true;
        hasColorButton = true;
        hasOrdColumn = true;

        fatherName = findViewById(R.id.f_father_name);
        motherName = findViewById(R.id.f_mother_name);

        phone = findViewById(R.id.f_phone);
        mobile = findViewById(R.id.f_mobile);

        email = findViewById(R.id.f_email);
        address = findViewById(R.id.f_address);

        driver = findViewById(R.id.f_driver);
        bloodCode = findViewById(R.id.f_blood_code);
        expertise = findViewById(R.id.f_expirtise);
        education = findViewById(R.id.f_education);

        barcode = findViewById(R.id.f_barcode);

        birthday = findViewById(R.id.f_birthday);
        birthday.bindHost(this);

        dateRegister = findViewById(R.id.f_date_register);
        dateRegister.bindHost(this);

        dateStart = findViewById(R.id.f_date_start);
        dateStart.bindHost(this);

        dateEnd = findViewById(R.id.f_date_end);
        dateEnd.bindHost(this);

        // Each of the four lookup pickers gets its label, source table, name columns and
        // code-display option before init is called, so init runs with those values already set.
        salarySystem = findViewById(R.id.f_salary_system);
        salarySystem.labelView = (TextView) findViewById(R.id.c_acc_salry_system);
        salarySystem.tableName = "SalarySystems";
        salarySystem.nameField = AppContext.getNameColumn();
        salarySystem.caseNameField = AppContext.getLatinNameColumn();
        salarySystem.showCodeField = AppOptions.isShowCode;
        salarySystem.whereClause = "";
        salarySystem.setOrder(false);
        salarySystem.init(this, AppContext.getDatabase());

        hrPart = findViewById(R.id.f_hr_part);
        hrPart.labelView = (TextView) findViewById(R.id.c_acc_hr_part);
        hrPart.tableName = "HrParts";
        hrPart.nameField = AppContext.getNameColumn();
        hrPart.caseNameField = AppContext.getLatinNameColumn();
        hrPart.showCodeField = AppOptions.isShowCode;
        hrPart.whereClause = "";
        hrPart.setOrder(false);
        hrPart.init(this, AppContext.getDatabase());

        job = findViewById(R.id.f_job);
        job.labelView = (TextView) findViewById(R.id.c_acc_job);
        job.tableName = "Jobs";
        job.nameField = AppContext.getNameColumn();
        job.caseNameField = AppContext.getLatinNameColumn();
        job.showCodeField = AppOptions.isShowCode;
        job.whereClause = "";
        job.setOrder(false);
        job.init(this, AppContext.getDatabase());

        shift = findViewById(R.id.f_shift);
        shift.labelView = (TextView) findViewById(R.id.c_acc_shift);
        shift.tableName = "Shifts";
        shift.nameField = AppContext.getNameColumn();
        shift.caseNameField = AppContext.getLatinNameColumn();
        shift.showCodeField = AppOptions.isShowCode;
        shift.whereClause = "";
        shift.setOrder(false);
        shift.init(this, AppContext.getDatabase());

        genderMale = findViewById(R.id.f_male);
        genderFemale = findViewById(R.id.f_female);

        salary = findViewById(R.id.f_salary);

        familyStatusSingle = findViewById(R.id.f_single);
        familyStatusMarried = findViewById(R.id.f_married);
        familyStatusDivorced = findViewById(R.id.f_divorced);
        familyStatusWidowed = findViewById(R.id.f_widowed);

        ImageView btnScan = findViewById(R.id.scan_barcode);
        btnScan.setOnClickListener(new ClickActionListener(this, 10));

        // Tab creation is wrapped so that a failure is only logged, and the rest of the setup,
        // including the base startSetting, still runs.
        try {

            TabHost host = (TabHost) findViewById(R.id.tab_host);
            // A TabHost found by id rather than provided by a TabActivity must have setup() called
            // before any tab is added.
            host.setup();

            //Tab 1
            TabHost.TabSpec spec = host.newTabSpec("tabGeneral");
            spec.setIndicator(AppContext.translate(R.string.general));
            spec.setContent(R.id.tab_general);
            host.addTab(spec);

            //Tab 2
            spec = host.newTabSpec("tabRegister");
            spec.setIndicator(AppContext.translate(R.string.hr_register));
            spec.setContent(R.id.tab_register);
            host.addTab(spec);

            //Tab 3
            spec = host.newTabSpec("tabEducation");
            spec.setIndicator(AppContext.translate(R.string.education));
            spec.setContent(R.id.tab_education);
            host.addTab(spec);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc332", ex);
        }

        super.startSetting();

        gravityTextView(R.id.bancUserName);
        gravityTextView(R.id.m_salary);
    }

    @Override
    public final String getNewCostGuid() {
        return SettingsActivity.parentEmployeeDef;
    }

    @Override
    public final void setParentGuid(String guide) {
        if (guide.equals("00000000-0000-0000-0000-000000000000")) return;
        SettingsActivity.parentEmployeeDef = guide;
        AppOptions.setStr("parentEmployeeDef", guide);
    }
}
