/*
 * Edits the general constants, all backed by AppOptions fields: default branch, about twenty
 * option check boxes, transaction and login-attempt radio groups, a freeze policy and three dates.
 * onCreate binds the views and applies license and discount locks. setupVisibility hides sections
 * by app type, and populateViews fills the widgets from AppOptions; only then is settingsHelper
 * attached as change listener. onSettingsLoaded writes every widget back to AppOptions, turning
 * the radio groups into the numbers transOption and freezeType, so it and populateViews must cover
 * the same widgets with the same pairing.
 */
package acc.db.accapp;

import acc.db.acclib.BranchsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.FreezePolicySpinner;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class SettingConstants extends SettingsActivity {

    public BranchsEdit branchEdit;
    /**
     * Numbering starts at 4; each optionCheckN maps to one AppOptions boolean, and 18–23 map to
     * isConstantsOption18–23.
     */
    public CheckBox optionCheck4, optionCheck5, optionCheck6, optionCheck7,
            optionCheck8,optionCheck9, optionCheck10,optionCheck11, optionCheck12, optionCheck13,optionCheck14, optionCheck15, optionCheck16, optionCheck17,optionCheck18,optionCheck19, optionCheck20,optionCheck21, optionCheck22, optionCheck23 ;
    /**
     * Radios 1–4 encode transOption 0–3 and radios 5–6 encode freezeType 0–1.
     */
    public RadioButton radioOption1,radioOption2,radioOption3,radioOption4,radioOption5,radioOption6;
    /**
     * dateEdit1–3 hold beginningDate, closingDate and freezeDate.
     */
    public CalendarEdit dateEdit1,dateEdit2,dateEdit3;
    public FreezePolicySpinner freezePolicySpinner;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_constants);

        try {
            ImageView imgDone = (ImageView) findViewById(R.id.button_header_right);
            imgDone.setOnClickListener(new CardActionClickListener(this,2));


            TextView txtTitle = (TextView) findViewById(R.id.text_header_title);
            txtTitle.setText(R.string.set_constants);
            txtTitle.setOnClickListener(new MenuClickListener(6));
            txtTitle.setOnLongClickListener(new LongClickConfirmListener(this,1));


            setLayoutColorAndLang();

            optionCheck14  = (CheckBox) findViewById(R.id.check_financial_year);
            optionCheck15  = (CheckBox) findViewById(R.id.check_balance_cost);
            optionCheck16  = (CheckBox) findViewById(R.id.check_store_charge);
            optionCheck17  = (CheckBox) findViewById(R.id.check_upper_entries);
            optionCheck18  = (CheckBox) findViewById(R.id.check_setting_constants_i);
            optionCheck19  = (CheckBox) findViewById(R.id.check_setting_constants_j);
            optionCheck20  = (CheckBox) findViewById(R.id.check_setting_constants_k);
            optionCheck21  = (CheckBox) findViewById(R.id.check_setting_constants_l);
            optionCheck22  = (CheckBox) findViewById(R.id.check_setting_constants_m);
            optionCheck23  = (CheckBox) findViewById(R.id.check_setting_constants_n);


            optionCheck4  = (CheckBox) findViewById(R.id.check_financial_key);
            optionCheck5  = (CheckBox) findViewById(R.id.check_decimal_places);
            optionCheck6  = (CheckBox) findViewById(R.id.check_discounts);
            optionCheck7  = (CheckBox) findViewById(R.id.check_accounting_in_branch);

            // True only when getDecimalPlaces() is neither 1 nor 2 and the license has
            // printAllowed set; for example 2 decimal places gives false whatever the license,
            // while 3 places with printAllowed gives true. The result is used only to enable
            // optionCheck5.
            boolean isBranchesAllowed = AppStorage.getDecimalPlaces() != 1 &&
                    AppStorage.getDecimalPlaces() != 2
                    ? LicenseManager.licenseState.printAllowed : false;


            optionCheck5.setEnabled(isBranchesAllowed);

            // optionCheck6 follows LicenseManager.isFeatureAllowed(), though lockFields may
            // disable it again afterwards.
            optionCheck6.setEnabled(LicenseManager.isFeatureAllowed());

            branchEdit  = (BranchsEdit) findViewById(R.id.view_default_branch);
            // The branch picker gets its label view and its list before populateViews selects
            // defaultBranch.
            branchEdit.labelView = (TextView) findViewById(R.id.text_logo_default_branch);
            branchEdit.loadBranches(this);

            freezePolicySpinner = (FreezePolicySpinner) findViewById(R.id.spinner_freeze_policy);
            // A failure to load freeze policies is logged under Acc229 and does not abort the
            // screen; the rest of onCreate goes on with the spinner as it is.
            try {
                freezePolicySpinner.loadItems(this, null, ResourceIdTables.freezePolicies);
            } catch (Exception e) {
                ArbGlobal.addError("Acc229", e);
            }

            optionCheck8  = (CheckBox) findViewById(R.id.check_approved);
            optionCheck9  = (CheckBox) findViewById(R.id.check_accounting);
            optionCheck10  = (CheckBox) findViewById(R.id.check_sc);
            optionCheck11  = (CheckBox) findViewById(R.id.check_costendrevenue);
            optionCheck12  = (CheckBox) findViewById(R.id.check_ask_suppliers);
            optionCheck13 = (CheckBox) findViewById(R.id.check_strict_alert);

            radioOption1= (RadioButton) findViewById(R.id.opt_trans_options_none);
            radioOption2= (RadioButton) findViewById(R.id.opt_trans_options_cash);
            radioOption3= (RadioButton) findViewById(R.id.opt_trans_options_regular);
            radioOption4= (RadioButton) findViewById(R.id.opt_trans_options_repeat);
            radioOption5= (RadioButton) findViewById(R.id.opt_login_attempt_std);
            radioOption6= (RadioButton) findViewById(R.id.opt_login_attempt_infinite);

            dateEdit1 = (CalendarEdit) findViewById(R.id.dateField1);
            // Each date field is bound to this activity before populateViews sets its date.
            dateEdit1.bindHost(this);

            dateEdit2 = (CalendarEdit) findViewById(R.id.dateField2);
            dateEdit2.bindHost(this);

            dateEdit3 = (CalendarEdit) findViewById(R.id.dateField3);
            dateEdit3.bindHost(this);

            // Visibility is settled before values are filled; hidden widgets still receive and
            // return their stored values.
            setupVisibility();

            populateViews();

            // Listeners are attached after populateViews, so the setChecked calls that load stored
            // values do not reach settingsHelper; only later user changes do. Only checks 8–13 and
            // radios 1–4 are observed.
            optionCheck8.setOnCheckedChangeListener(settingsHelper);
            optionCheck9.setOnCheckedChangeListener(settingsHelper);
            optionCheck10.setOnCheckedChangeListener(settingsHelper);
            optionCheck11.setOnCheckedChangeListener(settingsHelper);
            optionCheck12.setOnCheckedChangeListener(settingsHelper);
            optionCheck13.setOnCheckedChangeListener(settingsHelper);
            radioOption1.setOnCheckedChangeListener(settingsHelper);
            radioOption2.setOnCheckedChangeListener(settingsHelper);
            radioOption3.setOnCheckedChangeListener(settingsHelper);
            radioOption4.setOnCheckedChangeListener(settingsHelper);

            // Without the discount permission lockFields disables most controls after they are
            // filled, so the stored values stay visible.
            if(!AppStorage.discountAllowed) {
                lockFields();
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }


    @Override
    public final void onSettingsLoaded() {
        try {
            // The order of assignments matters only on failure: an exception logs Acc330 and
            // leaves all later AppOptions fields at their previous values.
            AppOptions.defaultBranch = branchEdit.getGUID();

            AppOptions.isFinancialKey = optionCheck4.isChecked();
            AppOptions.isDecimalPlaces = optionCheck5.isChecked();
            AppOptions.isDiscounts = optionCheck6.isChecked();
            AppOptions.isAccountingInBranch = optionCheck7.isChecked();
            AppOptions.isApproved = optionCheck8.isChecked();
            AppOptions.isStrictAlert = optionCheck13.isChecked();
            // The first checked radio wins, and if none of radios 1–4 is checked transOption keeps
            // its previous value; for example radioOption3 checked gives 2.
            if(radioOption1.isChecked()) {
                AppOptions.transOption = 0;
            } else if (radioOption2.isChecked()){
                AppOptions.transOption = 1;
            } else if (radioOption3.isChecked()){
                AppOptions.transOption = 2;
            } else if (radioOption4.isChecked()){
                AppOptions.transOption = 3;
            }

            // The login-attempt pair follows the same rule: std gives 0, infinite gives 1, and
            // neither leaves freezeType unchanged.
            if(radioOption5.isChecked()) {
                AppOptions.freezeType = 0;
            } else if (radioOption6.isChecked()){
                AppOptions.freezeType = 1;
            }

            AppOptions.freezePolicy = freezePolicySpinner.getNumber();
            AppOptions.isAccounting = optionCheck9.isChecked();
            AppOptions.isSc = optionCheck10.isChecked();
            AppOptions.isCostAndRevenue = optionCheck11.isChecked();
            AppOptions.isAskSuppliers = optionCheck12.isChecked();


            AppOptions.isFinancialYear = optionCheck14.isChecked();
            AppOptions.isBalanceCost = optionCheck15.isChecked();
            AppOptions.isStoreCharge = optionCheck16.isChecked();
            AppOptions.isUpperEntries = optionCheck17.isChecked();

            AppOptions.isConstantsOption18 = optionCheck18.isChecked();
            AppOptions.isConstantsOption19 = optionCheck19.isChecked();
            AppOptions.isConstantsOption20 = optionCheck20.isChecked();
            AppOptions.isConstantsOption21 = optionCheck21.isChecked();
            AppOptions.isConstantsOption22 = optionCheck22.isChecked();
            AppOptions.isConstantsOption23 = optionCheck23.isChecked();

            // Dates are stored without their time part, as returned by getDateNoTime.
            AppOptions.beginningDate = dateEdit1.getDateNoTime();
            AppOptions.closingDate = dateEdit2.getDateNoTime();
            AppOptions.freezeDate = dateEdit3.getDateNoTime();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }


    /**
     * Pushes each AppOptions value into its widget, mirroring onSettingsLoaded field for field.
     */
    public final void populateViews(){

        branchEdit.setGUID(AppOptions.defaultBranch);

        optionCheck4.setChecked(AppOptions.isFinancialKey);
        optionCheck5.setChecked(AppOptions.isDecimalPlaces);
        optionCheck6.setChecked(AppOptions.isDiscounts);
        optionCheck7.setChecked(AppOptions.isAccountingInBranch);
        optionCheck8.setChecked(AppOptions.isApproved);
        optionCheck13.setChecked(AppOptions.isStrictAlert);

        // Each radio is set from an equality test, so a value outside 0–3 leaves all four
        // unchecked and onSettingsLoaded then keeps that value; for example transOption 5 checks
        // none.
        radioOption1.setChecked(AppOptions.transOption ==0);
        radioOption2.setChecked(AppOptions.transOption ==1);
        radioOption3.setChecked(AppOptions.transOption ==2);
        radioOption4.setChecked(AppOptions.transOption ==3);

        // A freezeType outside 0–1 likewise leaves both login-attempt radios unchecked.
        radioOption5.setChecked(AppOptions.freezeType==0);
        radioOption6.setChecked(AppOptions.freezeType==1);

        freezePolicySpinner.setNumber(AppOptions.freezePolicy);
        optionCheck11.setChecked(AppOptions.isCostAndRevenue);
        optionCheck9.setChecked(AppOptions.isAccounting);
        optionCheck10.setChecked(AppOptions.isSc);

        optionCheck12.setChecked(AppOptions.isAskSuppliers);

        dateEdit1.setDate(AppOptions.beginningDate);
        dateEdit2.setDate(AppOptions.closingDate);
        dateEdit3.setDate(AppOptions.freezeDate);

        optionCheck14.setChecked(AppOptions.isFinancialYear);
        optionCheck15.setChecked(AppOptions.isBalanceCost);
        optionCheck16.setChecked(AppOptions.isStoreCharge);
        optionCheck17.setChecked(AppOptions.isUpperEntries);

        optionCheck18.setChecked(AppOptions.isConstantsOption18);
        optionCheck19.setChecked(AppOptions.isConstantsOption19);
        optionCheck20.setChecked(AppOptions.isConstantsOption20);
        optionCheck21.setChecked(AppOptions.isConstantsOption21);
        optionCheck22.setChecked(AppOptions.isConstantsOption22);
        optionCheck23.setChecked(AppOptions.isConstantsOption23);

    }

    /**
     * Hides header sections and single options by AppStorage.appType, and also gives the command
     * title a long-click handler. Every rule here only hides views and none shows them, so each
     * rule can only add to what the earlier ones hid.
     */
    public final void setupVisibility(){
        TextView txtCommands = (TextView) findViewById(R.id.text_command_title);
        txtCommands.setOnLongClickListener(new ItemLongClickListener(this, 21));

        // app types that show the command and store sections
        boolean isCommands = (AppStorage.appType == 1 ||
                AppStorage.appType == 5 ||
                AppStorage.appType == 7 ||
                AppStorage.appType == 4 ||
                AppStorage.appType == 6);

        // For app types other than 1, 4, 5, 6 and 7, every command and store section is hidden
        // along with optionCheck14 and optionCheck15; for example appType 2 loses all of them.
        if(!isCommands){
            findViewById(R.id.lay_hdr_command).setVisibility(View.GONE);
            findViewById(R.id.lay_hdr_main_txt).setVisibility(View.GONE);
            findViewById(R.id.lay_hdr_main_x).setVisibility(View.GONE);
            findViewById(R.id.lay_hdr_store).setVisibility(View.GONE);
            findViewById(R.id.lay_hdr_store_title).setVisibility(View.GONE);
            optionCheck14.setVisibility(View.GONE);
            optionCheck15.setVisibility(View.GONE);

        }

        // Type 4 keeps the command section but drops the store section.
        if(AppStorage.appType == 4){
            findViewById(R.id.lay_hdr_store).setVisibility(View.GONE);
            findViewById(R.id.lay_hdr_store_title).setVisibility(View.GONE);
        }

        // Type 6 keeps only the command header and also hides the default-branch row.
        if(AppStorage.appType == 6){
            findViewById(R.id.lay_hdr_main_txt).setVisibility(View.GONE);
            findViewById(R.id.lay_hdr_main_x).setVisibility(View.GONE);
            findViewById(R.id.lay_hdr_store).setVisibility(View.GONE);
            findViewById(R.id.lay_hdr_store_title).setVisibility(View.GONE);
            findViewById(R.id.lay_setting_branch_default).setVisibility(View.GONE);
        }

        // Type 5 hides the approval check and the main header parts but keeps the store section.
        if(AppStorage.appType == 5) {
            findViewById(R.id.check_approved).setVisibility(View.GONE);
            findViewById(R.id.lay_hdr_main_txt).setVisibility(View.GONE);
            findViewById(R.id.lay_hdr_main_x).setVisibility(View.GONE);
        }

        // optionCheck4 is shown only for types 1 and 5; for example type 7 shows the command
        // section but not this option.
        if(!(AppStorage.appType == 1 ||
                AppStorage.appType == 5)){
            optionCheck4.setVisibility(View.GONE);
        }


    }

    /**
     * Disables the date fields, freeze policy, login-attempt radios, branch picker and check boxes
     * 4–7, 14–17 and 19–23, while checks 8–13 and 18 and radios 1–4 stay editable. Values are left
     * as they are, so onSettingsLoaded writes them back as loaded.
     */
    public final void lockFields(){
        optionCheck14.setEnabled(false);
        optionCheck15.setEnabled(false);
        optionCheck16.setEnabled(false);
        optionCheck17.setEnabled(false);

        optionCheck19.setEnabled(false);
        optionCheck20.setEnabled(false);
        optionCheck21.setEnabled(false);
        optionCheck22.setEnabled(false);
        optionCheck23.setEnabled(false);

        optionCheck4.setEnabled(false);
        optionCheck5.setEnabled(false);
        optionCheck6.setEnabled(false);

        dateEdit1.setEnabled(false);
        dateEdit2.setEnabled(false);
        dateEdit3.setEnabled(false);

        radioOption5.setEnabled(false);
        radioOption6.setEnabled(false);
        freezePolicySpinner.setEnabled(false);

        optionCheck7.setEnabled(false);
        optionCheck14.setEnabled(false);
        optionCheck15.setEnabled(false);
        optionCheck19.setEnabled(false);
        optionCheck20.setEnabled(false);
        optionCheck21.setEnabled(false);
        optionCheck22.setEnabled(false);
        optionCheck23.setEnabled(false);
        branchEdit.setEnabled(false);
    }





}
