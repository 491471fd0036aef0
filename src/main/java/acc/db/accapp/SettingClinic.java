/*
 * Edits six clinic text settings held in static fields of SettingsActivity: email, mobile, phone,
 * specialization, address and doctor name. onCreate binds the ArbDBEditText fields and calls
 * loadSettings to fill them. onSettingsLoaded reads each field with getStr and writes it back to
 * the matching static, so the pairing of field and static must stay the same in both methods.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class SettingClinic extends SettingsActivity {

    /**
     * Fields 1–6 map in order to clinicEmail, clinicMobile, clinicPhone, specialization,
     * clinicAddress and doctorName.
     */
    public ArbDBEditText clinicField1,clinicField2,clinicField3,clinicField4,clinicField5,clinicField6;




    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_clinic);

        try {
            ImageView imgDone = (ImageView) findViewById(R.id.button_header_right);
            imgDone.setOnClickListener(new CardActionClickListener(this, 2));


            TextView txtTitle = (TextView) findViewById(R.id.text_header_title);
            txtTitle.setText(R.string.set_clinic);
            txtTitle.setOnClickListener(new MenuClickListener(6));
            txtTitle.setOnLongClickListener(new LongClickConfirmListener(this,1));

            setLayoutColorAndLang();

            clinicField1  = (ArbDBEditText) findViewById(R.id.field_clinic_email);
            clinicField2  = (ArbDBEditText) findViewById(R.id.field_clinic_mobile);
            clinicField3  = (ArbDBEditText) findViewById(R.id.field_clinic_phone);
            clinicField4  = (ArbDBEditText) findViewById(R.id.field_clinic_specialize);
            clinicField5  = (ArbDBEditText) findViewById(R.id.field_clinic_address);
            clinicField6  = (ArbDBEditText) findViewById(R.id.field_clinic_doctor);

            // Runs only after all six fields are found; a missing view or any other exception is
            // logged as Acc330 and errorSettingClose is called.
            loadSettings();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }


    @Override
    public final void onSettingsLoaded() {
        // An exception stops the copy part-way, leaving earlier statics updated and later ones
        // unchanged.
        try {
            SettingsActivity.clinicEmail = clinicField1.getStr();
            SettingsActivity.clinicMobile = clinicField2.getStr();
            SettingsActivity.clinicPhone = clinicField3.getStr();
            SettingsActivity.specialization = clinicField4.getStr();
            SettingsActivity.clinicAddress = clinicField5.getStr();
            SettingsActivity.doctorName = clinicField6.getStr();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }


    public final void loadSettings() {
        clinicField1.setText(SettingsActivity.clinicEmail);
        clinicField2.setText(SettingsActivity.clinicMobile);
        clinicField3.setText(SettingsActivity.clinicPhone);
        clinicField4.setText(SettingsActivity.specialization);
        clinicField5.setText(SettingsActivity.clinicAddress);
        clinicField6.setText(SettingsActivity.doctorName);
    }

}
