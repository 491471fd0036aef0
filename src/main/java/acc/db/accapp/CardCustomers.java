/*
 * Edits one row of the Customers table inside the shared account-card screen. startSetting sets up
 * the views, table, links and columns, and setupExtra lists the extra columns. readExtraColumns
 * copies a loaded row into the views, and bindExtraParams writes them back into a statement along
 * with the GUID that saveAccount returns. Before a save, checkBeforeSave rejects repeated phone or
 * mobile numbers, and validateBeforeSave fills derived fields and enforces the length, delivery
 * and e-invoice rules. The three balance-type radios are shared state: they choose the account
 * type that is saved, the parent GUID from getNewCostGuid and where setParentGuid stores a new
 * parent.
 */
package acc.db.accapp;

import acc.db.acclib.AddyEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CustomerTypeSpinner;
import acc.db.acclib.PriceSpinner;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.activation.ActivationUtils;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbFormat;
import arb.mhm.arbstandard.ArbGlobal;

public class CardCustomers extends AbstractAccountEdit {

    public static final int DEFAULT_INDEX = 0;

    public ArbDBEditText password, phone, mobile,
            address, address2, latitude, longitude, email, taxNumber, countryCode, city, streetName,
            buildingNumber, postbox, commercialRegistry, tin, nationalId;
    public CustomerTypeSpinner customerTypeSpinner;
    /**
     * Join date as a string. clearFields sets it from AppContext.getDateNow, readExtraColumns
     * loads it from DateJoin, and bindExtraParams binds it at index + 25.
     */
    public String dateJoin;
    public CheckBox isViewPosCheck, isWebCheck;
    public AddyEdit addyEdit, addy2Edit;
    public LinearLayout fingerprintLayout;
    /**
     * Has no view of its own. It is loaded from the Fingerprint column, bound right after
     * longitude, cleared by clearFields, and its emptiness decides whether fingerprintLayout is
     * shown.
     */
    public String fingerprint = "";
    /**
     * Ids rb_type_both, rb_type_customer and rb_type_supplier. The checked one maps to the balance
     * type 0, 1 or 2 used by bindExtraParams, readExtraColumns, getNewCostGuid and setParentGuid.
     */
    public RadioButton typeBalanceZeroRadio, typeBalanceOneRadio, typeBalanceTwoRadio;
    public PriceSpinner priceSpinner;
    public CostEdit costEdit;
    /**
     * Read from the launching intent's "isSimpleCard" extra in startSetting. When true, the title
     * changes and most layouts are hidden after super.startSetting.
     */
    public boolean isSimpleCard = false;

    @Override
    public final void initViews() {
        // The layout must be set before startSetting runs, because startSetting looks up every
        // view with findViewById.
        setContentView(R.layout.card_customers);
        startSetting();
    }

    @Override
    public final int bindExtraParams(ArbDbStatement cmd, int index) throws Exception {
        // Starts at 2, so the supplier radio alone keeps 2. The customer radio gives 1, and the
        // both radio, or no radio at all, gives 0.
        int typeInt = 2;

        // Each helper's return value is passed in as the next parameter position. The chain starts
        // at index + 1 for password and runs through latitude.
        int next = SqlHelpers.bindStrField(password, cmd, index + 1, index, 2);
        next = SqlHelpers.bindStrField(phone, cmd, next, index, 3);
        next = SqlHelpers.bindStrField(mobile, cmd, next, index, 4);
        next = SqlHelpers.bindStrField(address, cmd, next, index, 5);
        next = SqlHelpers.bindStrField(address2, cmd, next, index, 6);
        next = SqlHelpers.bindDoubleField(latitude, cmd, next, index, 7);
        // The position that the longitude helper returns is the one fingerprint is bound at, so
        // fingerprint follows longitude directly.
        cmd.bindStr(SqlHelpers.bindDoubleField(longitude, cmd, next, index, 8), fingerprint);
        // The chain restarts here from the fixed position index + 9, then carries on through the
        // helper return values up to tin.
        next = SqlHelpers.bindStrField(email, cmd, index + 9, index, 10);
        next = SqlHelpers.bindStrField(taxNumber, cmd, next, index, 11);
        next = SqlHelpers.bindStrField(countryCode, cmd, next, index, 12);
        next = SqlHelpers.bindStrField(city, cmd, next, index, 13);
        next = SqlHelpers.bindStrField(streetName, cmd, next, index, 14);
        next = SqlHelpers.bindStrField(buildingNumber, cmd, next, index, 15);
        next = SqlHelpers.bindStrField(postbox, cmd, next, index, 16);
        next = SqlHelpers.bindStrField(commercialRegistry, cmd, next, index, 17);
        next = SqlHelpers.bindStrField(tin, cmd, next, index, 18);

        // The position returned after nationalId takes the price level index from priceSpinner.
        cmd.bindInt(SqlHelpers.bindStrField(nationalId, cmd, next, index, 19), priceSpinner.getIndex());
        // The chain restarts again at index + 20 for IsViewPos. The position after IsWeb takes the
        // cost center GUID.
        next = SqlHelpers.bindCheckField(isViewPosCheck, cmd, index + 20, index, 21);
        cmd.bindGuid(SqlHelpers.bindCheckField(isWebCheck, cmd, next, index, 22), costEdit.getGUID());

        // From here on, positions are fixed offsets from index and no longer come from helper
        // return values.
        cmd.bindGuid(index + 23, addyEdit.getGUID());
        cmd.bindGuid(index + 24, addy2Edit.getGUID());
        cmd.bindDate(index + 25, dateJoin);
        cmd.bindInt(index + 26, customerTypeSpinner.getIndex());

        // AccountGUID is the last column, at index + 27. This is also the position returned to the
        // caller.
        int accountIndex = index + 27;

        // Example: if the customer radio is checked, typeInt becomes 1. If only the both radio is
        // checked, the supplier test fails and typeInt becomes 0.
        if (typeBalanceOneRadio.isChecked()) {
            typeInt = 1;
        } else if (!typeBalanceTwoRadio.isChecked()) {
            typeInt = 0;
        }

        // saveAccount is given the balance type and returns the GUID of the linked account, which
        // is bound as AccountGUID.
        cmd.bindGuid(accountIndex, saveAccount(typeInt));
        return accountIndex;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor rs) throws Exception {
        // The base class reads its own columns first. Every name below must also be listed in
        // setupExtra.
        super.readExtraColumns(rs);

        password.setText(rs.getStr("Password"));
        phone.setText(rs.getStr("Phone"));
        mobile.setText(rs.getStr("Mobile"));
        address.setText(rs.getStr("Address"));
        address2.setText(rs.getStr("Address2"));
        // The coordinates come back as doubles and are shown through ArbFormat.Double, not written
        // as raw text.
        latitude.setStr(ArbFormat.Double(rs.getDouble("Latitude")));
        longitude.setStr(ArbFormat.Double(rs.getDouble("Longitude")));
        fingerprint = rs.getStr("Fingerprint");
        email.setText(rs.getStr("Email"));
        taxNumber.setText(rs.getStr("TaxNumber"));
        countryCode.setText(rs.getStr("CountryCode"));
        city.setText(rs.getStr("City"));
        streetName.setText(rs.getStr("StreetName"));
        buildingNumber.setText(rs.getStr("BuildingNumber"));
        postbox.setText(rs.getStr("Postbox"));
        commercialRegistry.setText(rs.getStr("CommercialRegistry"));
        tin.setText(rs.getStr("TIN"));
        nationalId.setText(rs.getStr("NationalID"));

        priceSpinner.setSelection(rs.getInt("DefPrice"));
        isViewPosCheck.setChecked(rs.getBool("IsViewPos"));
        isWebCheck.setChecked(rs.getBool("IsWeb"));
        costEdit.setGUID(rs.getGuid("CostGUID"));
        addyEdit.setGUID(rs.getGuid("AddyGUID"));
        addy2Edit.setGUID(rs.getGuid("Addy2GUID"));
        dateJoin = rs.getDate("DateJoin");
        // The Type column fills the customer type spinner. The same variable is then reused for
        // the account's TypeBalance.
        int typeInt = rs.getInt("Type");
        customerTypeSpinner.setIndex(typeInt);

        String accountGuid = rs.getGuid("AccountGUID");
        // Only when the row's account GUID differs from the all-zero GUID is the balance type
        // looked up in Accounts. Otherwise the radios keep whatever state they already had.
        if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            // Reads TypeBalance from the Accounts row with that GUID, with 0 as the fallback.
            // Exactly one radio is then checked for 0, 1 or 2.
            typeInt = AppContext.getDatabase().getValueInt("Accounts", "TypeBalance",
                    SqlHelpers.concatThree("GUID = '", accountGuid, "'"), 0);

            typeBalanceZeroRadio.setChecked(typeInt == 0);
            typeBalanceOneRadio.setChecked(typeInt == 1);
            typeBalanceTwoRadio.setChecked(typeInt == 2);
        }

        // The fingerprint layout is shown only when a fingerprint string was loaded.
        if (fingerprint.equals("")) {
            fingerprintLayout.setVisibility(View.GONE);
        } else {
            fingerprintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void clearFields(boolean b) {
        // The base reset always receives true, whatever the argument.
        super.clearFields(true);

        try {
            int appType = AppStorage.appType;
            // For app types 2 and 4, a cleared card starts as a customer (radio 1).
            if (appType == 2 || appType == 4) {
                typeBalanceZeroRadio.setChecked(false);
                typeBalanceOneRadio.setChecked(true);
                typeBalanceTwoRadio.setChecked(false);
            }
            password.setText("");
            phone.setText("");
            mobile.setText("");
            address.setText("");
            address2.setText("");
            latitude.setText("");
            longitude.setText("");
            email.setText("");
            taxNumber.setText("");
            countryCode.setText("");
            city.setText("");
            streetName.setText("");
            buildingNumber.setText("");
            postbox.setText("");
            commercialRegistry.setText("");
            tin.setText("");
            nationalId.setText("");

            // The customer type starts at the configured default. The two pay-type checks below
            // may then override it.
            customerTypeSpinner.setIndex(SettingsActivity.defCustomerType);

            UserSettings userSettings = AppStorage.settings;
            int payType = userSettings.getDefault().defaultPayType;
            // The default pay type is taken from per-user settings when those are enabled,
            // otherwise from the default settings. A pay type of 2 selects customer type index 1.
            if ((AppStorage.isPerUserSettings() ? userSettings.get(userSettings.userId).defaultPayType : payType) == 2) {
                customerTypeSpinner.setIndex(1);
            }

            UserSettings userSettings2 = AppStorage.settings;
            int payType2 = userSettings2.getDefault().defaultPayType;
            // Same lookup as above: a pay type of 1 selects customer type index 2. At most one of
            // the two overrides can apply.
            if ((AppStorage.isPerUserSettings() ? userSettings2.get(userSettings2.userId).defaultPayType : payType2) == 1) {
                customerTypeSpinner.setIndex(2);
            }

            dateJoin = AppContext.getDateNow();
            costEdit.setGUID(AppStorage.settings.costGuid);
            addyEdit.clear();
            addy2Edit.clear();
            fingerprint = "";
            isViewPosCheck.setChecked(true);
            isWebCheck.setChecked(true);
            fingerprintLayout.setVisibility(View.GONE);
            priceSpinner.setSelection(0);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc176", ex);
        }
    }

    @Override
    public final void onResetHook(boolean reverse, boolean z2) {

        // Only for app type 7 with an activation object present. The activation, the current
        // record GUID and the trimmed name go to a background task with the code 14.
        if (AppStorage.appType == 7 && AppState.activation != null) {
            String nameStr = nameField.getStr().trim();

            ActivationUtils act = AppState.activation;
            String guid = currentGuid;
            new BackgroundTask2(act, guid, nameStr, 14).start();
        }

        // State change listeners are always notified, whether or not the task started.
        notifyStateChanged(reverse, false);
    }

    @Override
    public final boolean checkBeforeSave() {

        ArbGlobal.addMes("isBeforeTransactionSave:Customer");

        try {
            String sPhone = phone.getStr().trim();
            String sMobile = mobile.getStr().trim();

            // A blank mobile borrows the phone number, but only in this local variable. Both
            // numbers are then checked for uniqueness even though the field itself is unchanged.
            if (!sPhone.equals("") && sMobile.equals(""))
                sMobile = sPhone;

            // When phone repeats are not allowed, a non-empty phone already used by another record
            // blocks the save. The check runs through isValueUnique, which excludes currentGuid.
            if (!AppOptions.isAllowPhoneRepeat && !sPhone.equals("") && !isValueUnique(tableName, "Phone", sPhone, currentGuid, extraWhere)) {
                showMes(R.string.msg_phone_exists);
                return false;
            }

            // Same rule for the mobile number. The phone message takes priority because it is
            // checked first.
            if (!AppOptions.isAllowPhoneRepeat && !sMobile.equals("") && !isValueUnique(tableName, "Mobile", sMobile, currentGuid, extraWhere)) {
                showMes(R.string.msg_mobile_exists);
                return false;
            }

            // The base class checks run only after both numbers pass.
            return super.checkBeforeSave();
        } catch (Exception e) {
            ArbGlobal.addError("Acc827", e);
            return false;
        }
    }

    @Override
    public final boolean validateBeforeSave() {

        try {
            // An empty address is filled from the district picker's text when that picker has a
            // GUID. address2 is filled the same way from the second picker.
            if (address.getStr().equals("") && (!addyEdit.isEmptyGuid())) {
                address.setText(addyEdit.getStr());
            }

            if (address2.getStr().equals("") && !addy2Edit.isEmptyGuid()) {
                address2.setText(addy2Edit.getStr());
            }

            String sPhone = phone.getStr().trim();
            String sMobile = mobile.getStr().trim();

            // The mobile field gets the phone number, but sMobile keeps the blank value read
            // earlier. The mobile length check below therefore sees an empty string and passes.
            if (!sPhone.equals("") && sMobile.equals("")) {
                mobile.setText(sPhone);
            }

            // A phoneLengthDef of 0 turns the length check off. Example: with a setting of 10, a
            // phone of 5 characters is rejected, and an empty phone is accepted.
            if (SettingsActivity.phoneLengthDef != 0 && (sPhone.length() != 0 && sPhone.length() != SettingsActivity.phoneLengthDef)) {
                showMes(R.string.msg_phone_length);
                return false;
            }

            if (SettingsActivity.phoneLengthDef != 0 && (sMobile.length() != 0 && sMobile.length() != SettingsActivity.phoneLengthDef)) {
                showMes(R.string.msg_mobile_length);
                return false;
            }

            // This check and the two after it apply only when the supplier radio is not checked.
            // Each one is guarded by its own settings flag.
            if (SettingsActivity.isShowDeliveryDetails
                    && !typeBalanceTwoRadio.isChecked() && phone.getStr().equals("")) {
                showMes(R.string.msg_enter_customer_phone);
                return false;
            }

            if (SettingsActivity.isShowCallLogFlag
                    && !typeBalanceTwoRadio.isChecked() &&
                    address.getStr().equals("")) {
                showMes(R.string.msg_enter_customer_address);
                return false;
            }

            // Either coordinate being 0 counts as a missing location.
            if (SettingsActivity.isAllowPaymentHigherBill
                    && !typeBalanceTwoRadio.isChecked() &&
                    (latitude.getDouble() == 0 || longitude.getDouble() == 0)) {
                showMes(R.string.msg_enter_customer_location);
                return false;
            }

            // The e-invoice rules apply only when the app uses 2 decimal places, the customer type
            // number is not 1, the record is not the default customer, and the customer or both
            // radio is checked.
            if (AppStorage.getDecimalPlaces() == 2
                    && customerTypeSpinner.getNumber() != 1
                    && !currentGuid.equals(AppOptions.defaultCustomerGuid)
                    && (typeBalanceOneRadio.isChecked() || typeBalanceZeroRadio.isChecked())) {

                // A blank country code is filled in before the format checks run.
                if (countryCode.getStr().equals("")) countryCode.setStr("SA");

                // A filled building number must have exactly 4 characters and a filled postal code
                // exactly 5. Blank values pass here but are reported as missing below.
                if (!buildingNumber.getStr().equals("")
                        && buildingNumber.getStr().length() != 4) {
                    showMesDialog(R.string.msg_building_number_digits);
                    return false;
                }

                if (!postbox.getStr().equals("")
                        && postbox.getStr().length() != 5) {
                    showMesDialog(R.string.msg_postal_code_digits);
                    return false;
                }

                if (AppStorage.isRemoteMode2()
                        && customerTypeSpinner.getNumber() == 0) {
                    showMesDialog(R.string.msg_choose_customer_type);
                    return false;
                }

                // Checked before the missing-field list, so an invalid tax number is reported on
                // its own.
                if (!SqlQuoting.isValidCode(taxNumber.getStr().trim())) {
                    showMesDialog(R.string.msg_invalid_tax_number);
                    return false;
                }

                // Every missing field adds a newline and its label, so all gaps are shown in one
                // dialog. Example: a blank city and street give the header followed by two lines.
                String errorMessage = "";

                if (taxNumber.getStr().equals("")) {
                    errorMessage += "\n" + getLang(R.string.field_tax_number);
                }

                if (city.getStr().equals("")) {
                    errorMessage += "\n" + getLang(R.string.field_city);
                }

                if (streetName.getStr().equals("")) {
                    errorMessage += "\n" + getLang(R.string.field_street_name);
                }

                if (buildingNumber.getStr().equals("")) {
                    errorMessage += "\n" + getLang(R.string.field_building_number);
                }

                if (postbox.getStr().equals("")) {
                    errorMessage += "\n" + getLang(R.string.field_postal_code);
                }

                if (addyEdit.getStr().equals("")) {
                    errorMessage += "\n" + getLang(R.string.field_district);
                }

                if (!errorMessage.equals("")) {
                    showMesDialog(getLang(R.string.msg_einvoice_fields_required) + errorMessage);
                    return false;
                }
            }

            // The base class checks run only when all the customer rules pass. Any exception is
            // logged and blocks the save.
            return super.validateBeforeSave();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc742", ex);
            return false;
        }
    }

    @Override
    public final void onPostLoad() {
        // The account GUID is captured now, so the confirm listener acts on the account that was
        // selected when the dialog opened.
        final String requestedGuid = accountEdit.getGUID();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(getLang(R.string.msg_customer_account_in_use));
        // The dialog cannot be dismissed without choosing one of the two buttons.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(getLang(R.string.btn_yes_confirm),
                new FileActionListener(this, requestedGuid));

        alertDialogBuilder.setNegativeButton(getLang(R.string.btn_cancel_confirm),
                new DialogClickListener4(28));

        alertDialogBuilder.create().show(); // showing alert dialog
    }

    @Override
    public final void setNameText(String s) {
        try {
            // Text that converts to a non-zero number, such as "12345", goes into both phone and
            // mobile. Text that converts to 0 becomes the name.
            double value = ArbConvert.StrToDouble(s);

            if (value == 0) {
                nameField.setText(s);
            } else {
                phone.setText(s);
                mobile.setText(s);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc746", e);
        }
    }

    @Override
    public final void setupExtra() {
        // There are 27 names, in the same order in which bindExtraParams binds their values,
        // ending with AccountGUID at index + 27. Adding a column means changing both places.
        addField("Password");
        addField("Phone");
        addField("Mobile");
        addField("Address");
        addField("Address2");
        addField("Latitude");
        addField("Longitude");
        addField("Fingerprint");
        addField("Email");
        addField("TaxNumber");
        addField("CountryCode");
        addField("City");
        addField("StreetName");
        addField("BuildingNumber");
        addField("Postbox");
        addField("CommercialRegistry");
        addField("TIN");
        addField("NationalID");
        addField("DefPrice");
        addField("IsViewPos");
        addField("IsWeb");
        addField("CostGUID");
        addField("AddyGUID");
        addField("Addy2GUID");
        addField("DateJoin");
        addField("Type");
        addField("AccountGUID");
    }

    // Sets the parent GUID of the cost center edit, falling back to the configured one when it is empty.
    public static void syncGuid(CardCustomers c) {
        try {
            if (c.costCenterEdit != null) {
                // The GUID comes from getNewCostGuid, so it follows the checked balance-type
                // radio.
                c.costCenterEdit.setGUID(c.getNewCostGuid());

                // The configured cost GUID is used as a fallback only when it is not the all-zero
                // GUID and the value just set left the edit empty.
                boolean isHasGuidI = !AppStorage.settings.costGuid.equals("00000000-0000-0000-0000-000000000000");
                if (isHasGuidI && c.costCenterEdit.isEmptyGuid()) {
                    c.costCenterEdit.setGUID(AppStorage.settings.costGuid);
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1069", ex);
        }
    }

    // True when no other record of the table has the same value (case-insensitive) in the field.
    public static boolean isValueUnique(String table, String field, String value, String guid, String extraWhere) {
        int count;
        try {
            // Excludes the record itself by GUID and compares both sides in upper case. Example:
            // field Phone and value "abc" give " GUID <> 'g' and upper(Phone) = 'ABC' ".
            String where = " GUID <> '" + guid + "' and upper(" + field + ") = '"
                    + ArbGlobal.restoreCurrectSQL(value.toUpperCase()) + "' ";
            // A non-empty extraWhere is joined to the condition with "and".
            String fullWhere = !extraWhere.equals("") ? where + " and " + extraWhere : where;
            count = AppContext.getDatabase().getCount(table, fullWhere);
        } catch (Exception e) {
            ArbGlobal.addError("DB242", e);
            // A failed count returns false, so callers treat the value as already taken and block
            // the save.
            return false;
        }
        return count == 0;
    }

    @Override
    public final void startSetting() {

        // The title depends on whether this is the quick card.
        isSimpleCard = getExtrasBool("isSimpleCard");

        if (isSimpleCard) {
            title = AppContext.translate(R.string.title_customer_quick);
        } else {
            title = AppContext.translate(R.string.card_customers_title);
        }

        // The table, the links and the phone and mobile column names must be set before
        // buildLayout and super.startSetting use them.
        tableName = "Customers";
        isAccountLinked = true;
        isTaxCard = true;
        isPersonCard = true;
        isPosLinked = true;
        addLinkedTable("Pos");
        addUsedInTable("Bills", "CustGUID");

        phoneColumn = "Phone";
        mobileColumn = "Mobile";

        buildLayout("card_customers", true, false);

        // The views are looked up only after buildLayout has run.
        typeBalanceZeroRadio = (RadioButton) findViewById(R.id.rb_type_both);
        typeBalanceOneRadio = (RadioButton) findViewById(R.id.rb_type_customer);
        typeBalanceTwoRadio = (RadioButton) findViewById(R.id.rb_type_supplier);
        password = (ArbDBEditText) findViewById(R.id.edit_password);
        phone = (ArbDBEditText) findViewById(R.id.edit_phone);
        mobile = (ArbDBEditText) findViewById(R.id.edit_mobile);
        address = (ArbDBEditText) findViewById(R.id.edit_address);
        address2 = (ArbDBEditText) findViewById(R.id.edit_address2);

        latitude = (ArbDBEditText) findViewById(R.id.edit_latitude);
        longitude = (ArbDBEditText) findViewById(R.id.edit_longitude);
        email = (ArbDBEditText) findViewById(R.id.edit_email);
        taxNumber = (ArbDBEditText) findViewById(R.id.edit_tax_number);
        countryCode = (ArbDBEditText) findViewById(R.id.edit_country_code);
        city = (ArbDBEditText) findViewById(R.id.edit_city);
        streetName = (ArbDBEditText) findViewById(R.id.edit_street_name);
        buildingNumber = (ArbDBEditText) findViewById(R.id.edit_building_number);
        postbox = (ArbDBEditText) findViewById(R.id.edit_postbox);
        customerTypeSpinner = (CustomerTypeSpinner) findViewById(R.id.spinner_customer_type);

        try {
            // A failure to fill the customer type spinner is logged, and the setup carries on.
            customerTypeSpinner.initSimpleAdapter(this, null, ResourceIdTables.customerTypes);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }

        commercialRegistry = (ArbDBEditText) findViewById(R.id.edit_commercial_registry);
        tin = (ArbDBEditText) findViewById(R.id.edit_tin);
        nationalId = (ArbDBEditText) findViewById(R.id.edit_national_id);

        isViewPosCheck = (CheckBox) findViewById(R.id.cb_view_pos);
        isWebCheck = (CheckBox) findViewById(R.id.cb_web);
        ImageView titleAddy = (ImageView) findViewById(R.id.img_get_location);
        ImageView titleAddy2 = (ImageView) findViewById(R.id.img_open_map);

        // Both image buttons and the fingerprint button share one listener class and are told
        // apart by the codes 0, 1 and 2. Each radio has a change listener that carries its balance
        // type.
        titleAddy.setOnClickListener(new CustomersClickListener(this, 1));
        titleAddy2.setOnClickListener(new CustomersClickListener(this, 2));
        typeBalanceZeroRadio.setOnCheckedChangeListener(new CheckChangeListener(this, 0));
        typeBalanceOneRadio.setOnCheckedChangeListener(new CheckChangeListener(this, 1));
        typeBalanceTwoRadio.setOnCheckedChangeListener(new CheckChangeListener(this, 2));
        findViewById(R.id.layout_customer_extra).setVisibility(View.GONE);

        if (!AppOptions.isBackupAllowed()) {
            findViewById(R.id.layout_password).setVisibility(View.GONE);
        }

        priceSpinner = (PriceSpinner) findViewById(R.id.spinner_price_level);
        // The price levels, cost centers and district lists are loaded here, before any record is
        // read into them.
        priceSpinner.loadPrices(this, false);

        costEdit = (CostEdit) findViewById(R.id.bill_cost_edit);
        costEdit.labelView = (TextView) findViewById(R.id.label_cost);
        costEdit.loadEmptyGroups(this);

        addyEdit = (AddyEdit) findViewById(R.id.edit_addy);
        addyEdit.labelView = (TextView) findViewById(R.id.label_addy);
        addyEdit.loadAddresses(this);

        addy2Edit = (AddyEdit) findViewById(R.id.edit_addy2);
        addy2Edit.labelView = (TextView) findViewById(R.id.label_addy2);
        addy2Edit.loadAddresses(this);

        Button mapLink = (Button) findViewById(R.id.btn_clear_fingerprint);
        mapLink.setOnClickListener(new CustomersClickListener(this, 0));

        fingerprintLayout = (LinearLayout) findViewById(R.id.layout_fingerprint);

        isCardLayout = true;

        if (AppOptions.isReportAllowed()) {
            findViewById(R.id.layout_reports_link).setVisibility(View.VISIBLE);
        }

        if (!AppOptions.cloudDbEnabled) {
            findViewById(R.id.layout_web).setVisibility(View.GONE);
        }

        // App type 4 starts with the customer radio checked.
        if (AppStorage.appType == 4) typeBalanceOneRadio.setChecked(true);

        int appType = AppStorage.appType;
        // For app types 2 and 4, the parent account row is hidden once a cost GUID other than the
        // all-zero GUID is configured.
        if ((appType == 2 || appType == 4) &&
                !AppStorage.settings.costGuid.equals("00000000-0000-0000-0000-000000000000")) {
            findViewById(R.id.layout_parent_account).setVisibility(View.GONE);
        }

        if (AppStorage.appType == 7) {
            findViewById(R.id.layout_price_level).setVisibility(View.GONE);
        }

        // The base setup runs after every view and flag of this card is in place.
        super.startSetting();

        // Assigned after the base setup, so this value is the one that stays.
        allowNameRepeat = SettingsActivity.isAllowCustNameRepeat || AppOptions.isAllowNamesRepeat;

        // The quick card hides every layout except the basic ones, including the record browse and
        // action bars, after the base setup has run.
        if (isSimpleCard) {
            findViewById(R.id.layout_web).setVisibility(View.GONE);
            findViewById(R.id.layout_location).setVisibility(View.GONE);
            findViewById(R.id.layout_mobile).setVisibility(View.GONE);
            findViewById(R.id.layout_address).setVisibility(View.GONE);
            findViewById(R.id.layout_address2).setVisibility(View.GONE);
            findViewById(R.id.layout_country_code).setVisibility(View.GONE);
            findViewById(R.id.layout_cost).setVisibility(View.GONE);
            findViewById(R.id.layout_view_pos).setVisibility(View.GONE);
            findViewById(R.id.layout_city).setVisibility(View.GONE);
            findViewById(R.id.layout_addy2).setVisibility(View.GONE);
            findViewById(R.id.layout_tax_number).setVisibility(View.GONE);
            findViewById(R.id.layout_addy).setVisibility(View.GONE);
            findViewById(R.id.layout_street_name).setVisibility(View.GONE);
            findViewById(R.id.layout_building_number).setVisibility(View.GONE);
            findViewById(R.id.layout_tin).setVisibility(View.GONE);
            findViewById(R.id.layout_national_id).setVisibility(View.GONE);
            findViewById(R.id.layout_postbox).setVisibility(View.GONE);
            findViewById(R.id.layout_commercial_registry).setVisibility(View.GONE);
            findViewById(R.id.layout_reports_link).setVisibility(View.GONE);
            findViewById(R.id.layout_parent_account).setVisibility(View.GONE);
            findViewById(R.id.layout_email).setVisibility(View.GONE);
            findViewById(R.id.layout_password).setVisibility(View.GONE);
            findViewById(R.id.layout_customer_type).setVisibility(View.GONE);
            findViewById(R.id.lytRecordLandscape).setVisibility(View.GONE);
            findViewById(R.id.layout_business_only).setVisibility(View.GONE);
            findViewById(R.id.lytSaveEdit).setVisibility(View.GONE);
            findViewById(R.id.layout_price_level).setVisibility(View.GONE);
            findViewById(R.id.lytRecordBrowse).setVisibility(View.GONE);
            findViewById(R.id.lytRecordActions).setVisibility(View.GONE);
        }

    }

    @Override
    public final String getNewCostGuid() {
        String costGuidToSave;

        // Customer radio: the configured cost GUID, or parentCustomerDef when that is the all-zero
        // GUID. Supplier radio: parentSupplierDef. Both radio, or none checked:
        // parentCustomerSupplierDef.
        if (typeBalanceOneRadio.isChecked()) {
            costGuidToSave = AppStorage.settings.costGuid;

            if (costGuidToSave.equals("00000000-0000-0000-0000-000000000000")) {
                costGuidToSave = AppOptions.parentCustomerDef;
            }
        } else if (typeBalanceTwoRadio.isChecked()) {
            costGuidToSave = SettingsActivity.parentSupplierDef;
        } else {
            costGuidToSave = SettingsActivity.parentCustomerSupplierDef;
        }

        return costGuidToSave;
    }

    @Override
    public final String getDefaultParentGuid() {
        // The default parent is whatever the cost center edit currently holds.
        return costEdit.getGUID();
    }

    @Override
    public final void setParentGuid(String value) {
        // The all-zero GUID is ignored, so a stored default is never replaced with it.
        if (value.equals("00000000-0000-0000-0000-000000000000")) return;

        // Saves the parent both in memory and in the options, keyed by the checked radio. The
        // customer-supplier default is stored per user. The else branch also covers the case where
        // no radio is checked, treating it as supplier.
        if (typeBalanceZeroRadio.isChecked()) {
            SettingsActivity.parentCustomerSupplierDef = value;
            AppOptions.setUpperOptionForUser("parentCustomerSupplierDef", value);
        } else if (typeBalanceOneRadio.isChecked()) {
            AppOptions.parentCustomerDef = value;
            AppOptions.setStr("parentCustomerDef", value);
        } else {
            SettingsActivity.parentSupplierDef = value;
            AppOptions.setStr("parentSupplierDef", value);
        }
    }

}
