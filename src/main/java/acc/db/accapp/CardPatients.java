/*
 * Edits rows of the Patients table on top of the shared name-and-code editor, adding phone,
 * mobile, address, blood code, birthday and gender. setupExtra registers the six extra columns and
 * readExtraColumns fills the controls from a cursor row. bindExtraParams binds the controls into
 * the base class's statement after its own parameters, so all three keep the column order Phone,
 * Mobile, Address, Birthday, Gender, BloodCode. initViews inflates the layout before startSetting
 * looks up the controls, since findViewById needs the content view in place.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;

import android.widget.RadioButton;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardPatients extends NameCodeEditor {

    public ArbDBEditText phone;
    public ArbDBEditText mobile;
    public ArbDBEditText address;
    public ArbDBEditText bloodCode;
    public CalendarEdit birthday;
    public RadioButton male;
    public RadioButton female;

    @Override
    public final void clearFields(boolean hasPermission) {
        super.clearFields(true);
        try {
            phone.setText("");
            mobile.setText("");
            address.setText("");
            bloodCode.setText("");
            birthday.setToNow();
            male.setChecked(true);
            female.setChecked(false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }

    }

    @Override
    public final void startSetting() {
        titleText = AppContext.translate(R.string.card_patients);
        tableName = "Patients";

        loadPermissions("card_patients" , false , false);

        hasPicture = true;
        hasColorButton = true;
        latinFallsBackToName = true;

        hasOrdColumn = true;

        phone = findViewById(R.id.phone);
        mobile = findViewById(R.id.mobile);
        address = findViewById(R.id.address);
        bloodCode = findViewById(R.id.bloodCode);
        birthday = findViewById(R.id.birthday_edit);
        birthday.bindHost(this);
        male = findViewById(R.id.male_radio);
        female = findViewById(R.id.female_radio);

        super.startSetting();
    }

    @Override
    public final void initViews() {
        setContentView(R.layout.frame_card_patients);
        startSetting();
    }

    // Returns the index of the last bound parameter
    @Override
    public final int bindExtraParams(ArbDbStatement stat, int beginning) throws SQLException {

        // Positions run from beginning+1 to beginning+6 in setupExtra order. The birthday bind
        // uses whatever index the address helper call returned, while gender and blood code use
        // fixed offsets. With beginning 9, Phone goes to 10 and BloodCode to 15, and 15 is
        // returned.
        int index = beginning + 1;
        index = SqlHelpers.bindStrField(phone, stat, index, beginning, 2);
        index = SqlHelpers.bindStrField(mobile, stat, index, beginning, 3);
        index = SqlHelpers.bindStrField(address, stat, index, beginning, 4);

        stat.bindStr(index, birthday.getDate());
        index = beginning + 5;
        // Gender is stored as 0 when male is checked and as 1 in every other state, including
        // neither button checked.
        if (male.isChecked())
            stat.bindInt(index, 0);
        else
            stat.bindInt(index, 1);

        index = beginning + 6;
        stat.bindStr(index, bloodCode.getStr());

        return index;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) throws Exception {
        phone.setText(cursor.getStr("Phone"));
        mobile.setText(cursor.getStr("Mobile"));
        address.setText(cursor.getStr("Address"));
        bloodCode.setText(cursor.getStr("BloodCode"));
        birthday.setDate(cursor.getStr("Birthday"));
        // A stored Gender other than 0 or 1 leaves both buttons unchecked.
        male.setChecked(cursor.getInt("Gender") == 0);
        female.setChecked(cursor.getInt("Gender") == 1);
    }

    @Override
    public final void setupExtra() {
        addExtraColumn("Phone");
        addExtraColumn("Mobile");
        addExtraColumn("Address");
        addExtraColumn("Birthday");
        addExtraColumn("Gender");
        addExtraColumn("BloodCode");

    }


}
