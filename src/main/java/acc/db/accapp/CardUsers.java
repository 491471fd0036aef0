/*
 * Edits one row of the Users table on a tabbed Android screen built on NameCodeEditor, along with
 * that user's UserPower permission rows. startSetting finds the views, builds the tabs allowed by
 * AppStorage.appType and then hands over to the base editor. readExtraColumns fills the form from
 * a cursor, and clearFields resets it and rebuilds the six permission lists through loadAllLists.
 * On save, validateBeforeSave and checkBeforeSave gate the write, extraAssignments and the two
 * bind methods fill the statement, and onRecordSaved rewrites the permission rows through the six
 * adapters. Those adapter fields are assigned only by the load methods, so the lists must be
 * loaded before a save reaches onRecordSaved.
 */
package acc.db.accapp;

import acc.db.acclib.BranchsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.PriceCostSpinner;
import acc.db.acclib.PrintersEdit;
import acc.db.acclib.StoresEdit;
import acc.db.acclib.UserTypeSpinner;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardUsers extends NameCodeEditor {

    public TextView macLabel;
    public ImageView clearMacImage, macStatusImage;
    /**
     * Fingerprint of the device this user is bound to, where the empty string means no binding; it
     * starts as "" so the equals calls in updateMacStatus and checkBeforeSave have a value before
     * any record is read.
     */
    public String macAddress = "";
    public ArbDBEditText passwordEdit;
    public ArbDBEditText passwordConfirmEdit;
    public ArbDBEditText addressEdit;
    public ArbDBEditText maxDiscountEdit;

    public PrintersEdit printersEdit;
    public StoresEdit storesEdit;
    public CostEdit costEdit;
    public BranchsEdit branchsEdit;

    public CheckBox adminCheck;
    public CheckBox customizationCheck;
    public CheckBox patternsOnlyCheck;
    public CheckBox offlineOnlyCheck;

    public PriceCostSpinner alertPriceSpinner;
    public PriceCostSpinner banPriceSpinner;
    public UserTypeSpinner userTypeSpinner;


    /**
     * One adapter per permission list; each load method replaces its adapter, and onRecordSaved
     * calls savePowers on all six.
     */
    public UserPowerAdapter chartAdapter, posAdapter, billsAdapter, bondsAdapter, reportsAdapter, generalAdapter;

    @Override
    public final void initViews() {

    	// The layout must be set before startSetting, because every findViewById call there looks
    	// up views in it.
    	setContentView(R.layout.activity_card_users);
    	startSetting();
	}

    @Override
    public final void startSetting() {
        hideSecondName = false;
        hasOrdColumn = true;
        titleText = getLang(R.string.card_title_users);
        tableName = "Users";
        loadPermissions("card_users",false,false);
        addRelatedTable("Bills");
        addRelatedTable("Pos");
        addRelatedTable("Bonds");
        addRelatedTable("EntryBonds");

		macLabel = (TextView)findViewById(R.id.macTextCardUsers);
    	macStatusImage = (ImageView)findViewById(R.id.macImageCardUsers);
		// Tapping the status icon binds the user to the current device's fingerprint; the value
		// stays in macAddress until a save binds it to the Mac column.
		macStatusImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	macAddress = LicenseManager.getFingerprint(CardUsers.this);
            	updateMacStatus();
            }
        });
    	clearMacImage = (ImageView)findViewById(R.id.clearMacImageCardUsers);
		clearMacImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing returns to the unbound state, and updateMacStatus then hides this clear
                // icon again.
                macAddress = "";
                updateMacStatus();
            }
        });
    	passwordEdit = (ArbDBEditText)findViewById(R.id.passwordEditCardUsers);
    	passwordConfirmEdit = (ArbDBEditText)findViewById(R.id.passwordConfirmEditCardUsers);
    	addressEdit = (ArbDBEditText)findViewById(R.id.addressEditCardUsers);
    	maxDiscountEdit = (ArbDBEditText)findViewById(R.id.maxDiscountEditCardUsers);

		adminCheck = (CheckBox)findViewById(R.id.adminCheckCardUsers);
		customizationCheck = (CheckBox)findViewById(R.id.userCustomizationCheckCardUsers);
		patternsOnlyCheck = (CheckBox)findViewById(R.id.showPatternsOnlyCheckCardUsers);
		offlineOnlyCheck = (CheckBox)findViewById(R.id.offlineOnlyCheckCardUsers);

    	alertPriceSpinner = (PriceCostSpinner)findViewById(R.id.alertPriceSpinnerCardUsers);
    	banPriceSpinner = (PriceCostSpinner)findViewById(R.id.banPriceSpinnerCardUsers);

		userTypeSpinner = (UserTypeSpinner)findViewById(R.id.userTypeSpinnerCardUsers);
		// A failure while loading the user types is logged as Acc229 and setup continues with the
		// remaining views.
		try {
			userTypeSpinner.loadItems(this, null, SpinnerSource.USER_TYPES);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc229", ex);
		}


		branchsEdit = (BranchsEdit)findViewById(R.id.branchsEditCardUsers);
        branchsEdit.labelView = (TextView)findViewById(R.id.branchNameLabelCardUsers);
        branchsEdit.loadBranches(this);

        printersEdit = (PrintersEdit)findViewById(R.id.printersEditCardUsers);
        printersEdit.labelView = (TextView)findViewById(R.id.printerNameLabelCardUsers);
        printersEdit.setupPrinters(this);

        storesEdit = (StoresEdit)findViewById(R.id.storesEditCardUsers);
        storesEdit.labelView = (TextView)findViewById(R.id.storeNameLabelCardUsers);
        storesEdit.loadViewStores(this);

		costEdit = (CostEdit)findViewById(R.id.costEditCardUsers);
        costEdit.labelView = (TextView)findViewById(R.id.costNameLabelCardUsers);
        costEdit.loadCostCenters(this);

        // Both price spinners load the same options; the stored AlertPrice and BanPrice values are
        // offset by one from the spinner position (see readExtraColumns and bindExtraValues).
        alertPriceSpinner.loadCostOptions(this);
        banPriceSpinner.loadCostOptions(this);


        // The button is only ever made visible here, so otherwise it keeps the visibility set in
        // the layout.
        if(AppOptions.isReportAllowed())
		    findViewById(R.id.reportButtonCardUsers).setVisibility(View.VISIBLE);

        try{

            int i;

            // General and Settings are always added. The other tabs depend on appType: POS for 1
            // or 4, Files and Reports for 1, 4, 5 or 7, and Bills and Bonds for 1, 5 or 7. Each
            // spec is built even when it is not added.
            TabHost tabs =(TabHost)findViewById(R.id.tabHostCardUsers);
            tabs.setup();
            TabHost.TabSpec spec;

                    spec=tabs.newTabSpec("tabMain");
                    spec.setIndicator(getLang(R.string.general));
                    spec.setContent(R.id.mainCardUsers);
                    tabs.addTab(spec);

                    spec=tabs.newTabSpec("tabPOS");
                    spec.setIndicator(getLang(R.string.pos));
                    spec.setContent(R.id.posCardUsers);
                    if (AppStorage.appType == 1 || AppStorage.appType == 4)
                        tabs.addTab(spec);

                    spec=tabs.newTabSpec("tabCards");
                    spec.setIndicator(getLang(R.string.files));
                    spec.setContent(R.id.chartCardUsers);
                    if (AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 7 || AppStorage.appType == 4)
                        tabs.addTab(spec);

                    spec=tabs.newTabSpec("tabBills");
                    spec.setIndicator(getLang(R.string.bills));
                    spec.setContent(R.id.billsCardUsers);
                    if (AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 7)
                        tabs.addTab(spec);

                    spec=tabs.newTabSpec("tabBonds");
                    spec.setIndicator(getLang(R.string.bonds));
                    spec.setContent(R.id.bondsCardUsers);
                    if (AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 7)
                        tabs.addTab(spec);

                    spec=tabs.newTabSpec("tabReports");
                    spec.setIndicator(getLang(R.string.reports));
                    spec.setContent(R.id.reportsCardUsers);
                    if (AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 7 || AppStorage.appType == 4)
                        tabs.addTab(spec);

                    spec=tabs.newTabSpec("tabGeneral");
                    spec.setIndicator(getLang(R.string.settings));
                    spec.setContent(R.id.settingsCardUsers);
                    tabs.addTab(spec);

                    // The loop runs only over the tabs actually added, so the count varies with
                    // appType, from two tabs up to six.
                    for(i=0;i<tabs.getTabWidget().getChildCount();i++)
                    {
                        TextView tv = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                        tv.setTextColor(Color.BLACK);
                    }

                    tabs.setCurrentTab(0);


        } catch (Exception ex) {
            // Any failure while building the tabs is logged as Acc196, and the rest of
            // startSetting still runs.
            ArbGlobal.addError("Acc196", ex);
        }


			// The dialog only warns; setup continues on MSSQL.
			if(AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				showMesDialog(R.string.msg_not_mssql_user_work);

            // Runs after every field used by the overridden hooks (setupExtra, readExtraColumns,
            // the bind methods) has been assigned.
            super.startSetting();

		macLabel.setGravity(Gravity.CENTER);
    }


    @Override
	public final void onRecordSaved(String guid) {
		try {
            // All earlier permission rows for this user are removed first, and then each adapter
            // inserts its own. If one savePowers call throws, the adapters after it are skipped
            // and the error is logged as Acc198, so the user keeps only the powers saved up to
            // that point.
            AppContext.getDatabase().execSQL("delete from UserPower where ParentGUID = '" + guid + "'");

            posAdapter.savePowers(guid);
            chartAdapter.savePowers(guid);
            billsAdapter.savePowers(guid);
            bondsAdapter.savePowers(guid);
            reportsAdapter.savePowers(guid);
            generalAdapter.savePowers(guid);
		} catch (Exception e) {
            ArbGlobal.addError("Acc198", e);
        }
	}

    @Override
	public final void setupExtra() {
		// The column order here matches the parameter positions ms+1 to ms+15 in bindExtraValues,
		// so a column added or moved here must be moved there too.
		addExtraColumn("Address");
		addExtraColumn("MaxDiscRate");
        addExtraColumn("Password");
        addExtraColumn("PrinterGUID");
        addExtraColumn("StoreGUID");
        addExtraColumn("CostGUID");
        addExtraColumn("BranchGUID");
        addExtraColumn("Mac");
        addExtraColumn("IsAdmin");
        addExtraColumn("IsUserCustomization");
        addExtraColumn("IsShowPatternsOnly");
        addExtraColumn("IsOfflineWorkOnly");
        addExtraColumn("Type");
        addExtraColumn("AlertPrice");
        addExtraColumn("BanPrice");
	}

	@Override
	public final void readExtraColumns(ArbDbCursor c) throws Exception {

		addressEdit.setText(c.getStr("Address"));
		maxDiscountEdit.setPrice(c.getDouble("MaxDiscRate"));
        // placeholder shown instead of the stored password; kept as is, the password is not updated
        passwordEdit.setText("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}");
        // The confirm field gets the same placeholder, so validateBeforeSave's match check passes
        // when neither field is edited.
        passwordConfirmEdit.setText("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}");

        printersEdit.setGUID(c.getGuid("PrinterGUID"));
        storesEdit.setGUID(c.getGuid("StoreGUID"));
        costEdit.setGUID(c.getGuid("CostGUID"));
        branchsEdit.setGUID(c.getGuid("BranchGUID"));
        macAddress = c.getStr("Mac");

        adminCheck.setChecked(c.getBool("IsAdmin"));
        customizationCheck.setChecked(c.getBool("IsUserCustomization"));
        patternsOnlyCheck.setChecked(c.getBool("IsShowPatternsOnly"));
        offlineOnlyCheck.setChecked(c.getBool("IsOfflineWorkOnly"));
        userTypeSpinner.setNumber(c.getInt("Type"));
        // Stored values are one less than the spinner position: a stored 0 selects index 1, and
        // bindExtraValues subtracts the 1 again. Index 0, set by clearFields, is stored as -1.
        alertPriceSpinner.setIndex(c.getInt("AlertPrice") + 1);
        banPriceSpinner.setIndex(c.getInt("BanPrice") + 1);

        // The admin box is locked only on the record whose GUID equals AppOptions.adminGuid;
        // validateBeforeSave and showDeleteConfirm read this disabled state to recognise that
        // record.
        adminCheck.setEnabled(!AppOptions.adminGuid.equals(c.getGuid("GUID")));

        // Refreshes the icons for the macAddress just read.
        updateMacStatus();

	}

    @Override
    public final String extraAssignments()
    {

        // While the password field still shows the placeholder, Password is left out of the update
        // so the stored value stays; bindKeyParams makes the same check, so the placeholders and
        // the bound parameters stay in step.
        if (!passwordEdit.getStr().equals("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}"))
		    return ", Password = ?, Address = ?, MaxDiscRate = ?, PrinterGUID = ?, StoreGUID = ?, CostGUID = ?, BranchGUID = ?, Mac = ?, IsAdmin = ?, IsUserCustomization = ?, IsShowPatternsOnly = ?, IsOfflineWorkOnly = ?, Type = ? ";

		else
			return ", Address = ?, MaxDiscRate = ?, PrinterGUID = ?, StoreGUID = ?, CostGUID = ?, BranchGUID = ?, Mac = ?, IsAdmin = ?, IsUserCustomization = ?, IsShowPatternsOnly = ?, IsOfflineWorkOnly = ?, Type = ? ";
	}

	@Override
    public final int bindKeyParams(ArbDbStatement stat, int ms) throws SQLException{
        // A new password takes the first slot and shifts every later position by one. For example,
        // with ms 0 and a new password, the password binds at 1 and the address at 2; without a
        // new password, the address binds at 1.
        if (!passwordEdit.getStr().equals("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}")) {
            ms++;
            // The text is trimmed before encryption, and the encrypted result is trimmed again.
            stat.bindStr(ms, AppContext.encrypt(passwordEdit.getStr().trim()).trim());
        }

        // each helper binds at the given index and returns base + offset
        int index = SqlHelpers.bindStrField(addressEdit, stat, ms + 1, ms, 2);

        // Per the helper rule above, the address call returned ms+2, and this call returns ms+3,
        // the slot used for PrinterGUID next.
        index = SqlHelpers.bindDoubleField(maxDiscountEdit, stat, index, ms, 3);

        stat.bindGuid(index, printersEdit.getGUID());
        stat.bindGuid(ms + 4, storesEdit.getGUID());
        stat.bindGuid(ms + 5, costEdit.getGUID());
        stat.bindGuid(ms + 6, branchsEdit.getGUID());
        stat.bindStr(ms + 7, macAddress);

        // The four flags take ms+8 to ms+11, each call returning the next slot, so the last call
        // leaves index at ms+12.
        index = SqlHelpers.bindBoolField(adminCheck, stat, ms + 8, ms, 9);
        index = SqlHelpers.bindBoolField(customizationCheck, stat, index, ms, 10);
        index = SqlHelpers.bindBoolField(patternsOnlyCheck, stat, index, ms, 11);
        index = SqlHelpers.bindBoolField(offlineOnlyCheck, stat, index, ms, 12);
        // Type is the twelfth placeholder after Password, at ms+12; that position is returned as
        // the last slot bound.
        stat.bindInt(index, userTypeSpinner.getNumber());

		return index;
	}

    @Override
    public final void bindExtraValues(ArbDbStatement st, int ms){
        try{
        // Binds all fifteen extra columns in setupExtra order and always includes the encrypted
        // password, unlike the update path. If a bind throws, the error is logged as Acc194 and
        // the later slots stay unbound.
        st.bindStr(ms + 1, addressEdit.getStr());
        st.bindDouble(ms + 2, maxDiscountEdit.getDouble());
        st.bindStr(ms + 3, AppContext.encrypt(passwordEdit.getStr().trim()).trim());
        st.bindGuid(ms + 4, printersEdit.getGUID());
        st.bindGuid(ms + 5, storesEdit.getGUID());
        st.bindGuid(ms + 6, costEdit.getGUID());
        st.bindGuid(ms + 7, branchsEdit.getGUID());
        st.bindStr(ms + 8, macAddress);
        st.bindBool(ms + 9, adminCheck.isChecked());
        st.bindBool(ms + 10, customizationCheck.isChecked());
        st.bindBool(ms + 11, patternsOnlyCheck.isChecked());
        st.bindBool(ms + 12, offlineOnlyCheck.isChecked());
        st.bindInt(ms + 13, userTypeSpinner.getNumber());
        // Reverses the +1 applied in readExtraColumns, turning the spinner position back into the
        // stored value.
        st.bindInt(ms + 14, alertPriceSpinner.getIndex()- 1);
        st.bindInt(ms + 15, banPriceSpinner.getIndex()- 1);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc194", ex);
        }
    }

    @Override
    public final void clearFields(boolean onlyContent)
    {
        // The base class clear always runs with true, whatever onlyContent is.
        super.clearFields(true);
        try {
            passwordEdit.setText("");
            passwordConfirmEdit.setText("");
            addressEdit.setText("");
            // A new user starts with a maximum discount of 100.0 and with no device binding.
            maxDiscountEdit.setPrice(100.0);
            printersEdit.clear();
            costEdit.clear();
            storesEdit.clear();
            branchsEdit.clear();
            userTypeSpinner.setIndex(0);
            alertPriceSpinner.setIndex(0);
            banPriceSpinner.setIndex(0);
            macAddress = "";
            adminCheck.setChecked(false);
            // Re-enabled because reading the admin record may have locked the box.
            adminCheck.setEnabled(true);
            customizationCheck.setChecked(false);
            patternsOnlyCheck.setChecked(false);
            offlineOnlyCheck.setChecked(false);
            // Rebuilds all six permission lists, which also replaces the adapter fields that
            // onRecordSaved later uses.
            loadAllLists();
            updateMacStatus();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc191", ex);
        }
    }


    @Override
    public final void selectRecord(int type, String UGID) {
        super.selectRecord(type, UGID);

        runOnUiThread(new UiUpdateTask3(this, 2));

    }


    @Override
    public final boolean validateBeforeSave()
    {
        // An admin cannot be offline-only. The box is cleared silently before the other checks,
        // even when validation then fails.
        if(adminCheck.isChecked() && offlineOnlyCheck.isChecked()) {
            offlineOnlyCheck.setChecked(false);
        }

        String pass = passwordEdit.getStr();

        // The raw texts are compared, so two untouched placeholders, or two empty fields, pass.
        if(!passwordConfirmEdit.getStr().equals(pass))
        {
            showMes(R.string.msg_password_not_match);
            return false;
        }


        // Two cases are refused. The first is saving the locked admin record when the current
        // user's GUID, upper-cased, is not adminGuid. The second is ticking admin while the user
        // type number is not 0.
        if ((!adminCheck.isEnabled() && !AppOptions.adminGuid.equals(AppContext.currentUserGuid.toUpperCase())) || (adminCheck.isChecked() && userTypeSpinner.getNumber() != 0))
        {
            showMes(R.string.privilige_not_sufficiant);
            return false;
        }
        return super.validateBeforeSave();
    }

    @Override
    public final boolean checkBeforeSave() throws Exception
    {
        // An unbound user skips the check, so any number of users may have an empty Mac.
        if(!macAddress.equals(""))
        {
            // The filter excludes the record being edited by its GUID, so that record's own stored
            // Mac is not counted.
            String filter = SqlHelpers.appendTwo(new StringBuilder(" GUID <> '").append(currentGuid).append("' and Mac = '"), macAddress, "' ");

            // The save is refused when getCount returns 1 for this filter.
            if(AppContext.getDatabase().getCount(tableName,filter) == 1)
            {
                showMes(R.string.mac_choosed_other_user);
                return false;
            }
        }

        return super.checkBeforeSave();
    }

    @Override
    public final void showDeleteConfirm() {
        // The admin record, recognised by its locked admin box, cannot be deleted.
        if(!adminCheck.isEnabled())
        {
            showMes(R.string.msg_you_cant_delete_autoadimn);
            return;
        }

        super.showDeleteConfirm();
    }

    /**
     * Shows one of three icons: set_1 with the clear icon hidden when unbound, set_3 when the
     * bound value equals this device's fingerprint, and set_2 when it belongs to another device.
     */
    public final void updateMacStatus() {
        try {
        	if(macAddress.equals(""))
        	{
                macStatusImage.setImageResource(R.drawable.app_mac_set_1);
                clearMacImage.setVisibility(View.GONE);
        	}
        	else if(macAddress.equals(LicenseManager.getFingerprint(this)))
        	{
                macStatusImage.setImageResource(R.drawable.app_mac_set_3);
                clearMacImage.setVisibility(View.VISIBLE);
	        }
        	else
        	{
                macStatusImage.setImageResource(R.drawable.app_mac_set_2);
                clearMacImage.setVisibility(View.VISIBLE);
	        }
            // The label text is set again on every refresh.
            macLabel.setText(getLang(R.string.mac));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc836", ex);
        }
    }

    /**
     * A null first array returns second itself, not a copy. Otherwise the result holds first and
     * then second; for example, lengths 1 and 9 give a new array of 10.
     */
    public static String[] concatArrays(String[] first, String[] second) {
        if (first == null) return second;
        String[] result = new String[first.length + second.length];
        for (int i = 0; i < first.length; i++) result[i] = first[i];
        for (int i = 0; i < second.length; i++) result[first.length + i] = second[i];
        return result;
    }

    /**
     * Adds count copies of value, so a parallel array can be extended to match another; with count
     * 0 the input array is returned unchanged.
     */
    public static String[] appendRepeated(String[] arr, String value, int count) {
        if (count == 0) return arr;
        String[] toAdd = new String[count];
        for (int i = 0; i < count; i++) toAdd[i] = value;
        return concatArrays(arr, toAdd);
    }

    /**
     * values, captions and levels grow together and must stay the same length; each level entry
     * labels the report at the same position. With appType 1 and printing allowed, that is 1 + 9 +
     * 17 + 1 = 28 entries.
     */
    public final void loadReportItems() {
        try{
            String[] values = new String[]{"report_graph"};
            String[] captions = new String[]{getLang(R.string.reports_graph)};
            String[] levels = new String[]{getLang(R.string.basic_powers)};
            if (AppStorage.appType == 1 || AppStorage.appType == 4) {
                String[] v = {"sales_report","materials_report","bills_report","users_report","bond_report","bond_movement_report_pos","tax_pos_report","recycle_bin_pos_report","allow_cancel_order"};
                String[] c = {getLang(R.string.sales_report),getLang(R.string.materials_report),getLang(R.string.bills_report),getLang(R.string.users_report),getLang(R.string.bond_report),getLang(R.string.bond_movement_report),getLang(R.string.tax_report),getLang(R.string.recycle_bin_report),getLang(R.string.cancel_invoices)};
                values = concatArrays(values, v); captions = concatArrays(captions, c);
                // The count 9 matches the nine keys in v above, so each POS report gets one level
                // entry.
                levels = appendRepeated(levels, getLang(R.string.pos), 9);
            }
            if (AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 7) {
                String[] v = {"account_statement","balances_customers","daily_movement_report","article_movement_report","materials_inventory_report","materials_profits_report","movements_summary_report","bills_profits_report","sales_bill_report","tax_bill_report","report_ledger","bond_movement_report_pos","tax_bond_report","trial_balance","final_accounts","record_usage_status","recycle_bin_report"};
                String[] c = {getLang(R.string.account_statement),getLang(R.string.balances_customers),getLang(R.string.daily_movement_report),getLang(R.string.article_movement_report),getLang(R.string.materials_inventory_report),getLang(R.string.materials_profits_report),getLang(R.string.movements_sammary_report),getLang(R.string.bills_profits_report),getLang(R.string.sales_list),getLang(R.string.bills_tax_report),getLang(R.string.ledger),getLang(R.string.bond_movement_report),getLang(R.string.rec_pay_report),getLang(R.string.trail_balance),getLang(R.string.final_accounts),getLang(R.string.record_use_status),getLang(R.string.recycle_bin_report)};
                values = concatArrays(values, v); captions = concatArrays(captions, c);
                // The count 17 matches the seventeen keys in this block's v.
                levels = appendRepeated(levels, getLang(R.string.basic_powers), 17);
            }
            if (AppOptions.isPrintAllowed()) {
                String[] v = {"permanence_report"}; String[] c = {getLang(R.string.permanence_report)};
                values = concatArrays(values, v); captions = concatArrays(captions, c);
                levels = appendRepeated(levels, getLang(R.string.extention_powers), 1);
            }

            ((ListView)findViewById(R.id.reportsListCardUsers)).setAdapter(reportsAdapter= new UserPowerAdapter(this, currentGuid, captions, values, levels, false));}
        catch (Exception ex) {
            ArbGlobal.addError("Acc203", ex);
        }
    }

    /**
     * Builds the Bonds tab list from two fixed entries followed by every visible bond pattern,
     * with captions in arrayB and keys in tagsB.
     */
    public final void loadBondsPatterns() {

        String sql = "";

        ArbDbCursor cBills = null;

        try {
            try {
                sql = " select GUID, " + AppContext.getNameColumn() + " as Name from BondsPatterns  where IsView = 1  order by Type, Ord ";

                cBills = AppContext.getDatabase().rawQuery(sql);

                // The two extra slots hold the fixed entries. For example, 3 visible patterns give
                // arrays of 5, with the patterns at indexes 2 to 4.
                String[] tagsB = new String[cBills.getCountRow() + 2];
                String[] arrayB = new String[cBills.getCountRow() + 2];

                tagsB[0] = "entry_bonds";
                arrayB[0] = getLang(R.string.entry_bond);

                tagsB[1] = "entry_open_bond";
                arrayB[1] = getLang(R.string.entry_open_bond);

                cBills.moveToFirst();
                // i starts at 0 and is incremented before use, so the first pattern lands at index
                // 1 + 1 = 2, just after the fixed entries.
                int i = 0;
                while (!cBills.isAfterLast()) {

                    i++;
                    tagsB[1 + i] = cBills.getGuid("GUID");
                    arrayB[1 + i] = cBills.getStr("Name");
                    cBills.moveToNext();
                }

                ((ListView)findViewById(R.id.bondsListCardUsers)).setAdapter(bondsAdapter= new UserPowerAdapter(this, currentGuid, arrayB, tagsB, null, true));

            } finally {
                // The cursor is closed in finally whether or not building the list succeeds;
                // errors then go to the outer catch as Acc202.
                if (cBills != null) {
                    cBills.close();
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc202", ex);
        }
    }

    /**
     * Fills the POS tab with visible POS patterns followed by visible POS bond patterns, in one
     * pair of arrays.
     */
    public final void loadPosPatterns() {

        String sql = "";
        String sqlBonds = "";
        ArbDbCursor c = null;
        ArbDbCursor cBonds = null;

        try {
            try {

                sql = " select GUID, " + AppContext.getNameColumn() + " as Name from PosPatterns  where IsView = 1  order by Type, Ord ";

                sqlBonds = " select GUID, " + AppContext.getNameColumn() + " as Name from PosBondsPatterns  where IsView = 1  order by Type, Ord ";

                c = AppContext.getDatabase().rawQuery(sql);
                cBonds = AppContext.getDatabase().rawQuery(sqlBonds);

                // Sized for both cursors together; for example, 2 POS patterns and 3 bond patterns
                // give 5 entries, with the bond patterns at indexes 2 to 4.
                String[] tagsB = new String[c.getCountRow() + cBonds.getCountRow()];
                String[] arrayB = new String[c.getCountRow() + cBonds.getCountRow()];

                c.moveToFirst();
                // Starting at -1 with a pre-increment puts the first row at 0; the second loop
                // carries on from the same i.
                int i = -1;
                while (!c.isAfterLast()) {

                    i++;
                    // Here arrayB holds GUIDs and tagsB holds names, the reverse of
                    // loadBondsPatterns. The constructor call passes tagsB first, so names still
                    // sit in the caption position used by loadReportItems.
                    arrayB[i] = c.getGuid("GUID");
                    tagsB[i] = c.getStr("Name");
                    c.moveToNext();
                }

                cBonds.moveToFirst();

                while (!cBonds.isAfterLast())
                {
                    i++;
                    arrayB[i] = cBonds.getGuid("GUID");
                    tagsB[i] = cBonds.getStr("Name");
                    cBonds.moveToNext();
                }

                ((ListView)findViewById(R.id.posListCardUsers)).setAdapter(posAdapter= new UserPowerAdapter(this, currentGuid, tagsB, arrayB, null, true));

            } finally {
                // Both cursors are closed independently, so one that was never opened does not
                // stop the other from closing.
                if (c != null) {
                    c.close();
                }
                if (cBonds != null) {
                    cBonds.close();
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc201", ex);
        }
    }

    /**
     * Fills the Bills tab with bill patterns, then assemble patterns, then transfer patterns,
     * joined into one pair of arrays in that order.
     */
    public final void loadBillsPatterns() {

        String sql = "";
        String sqlAssembles = "";
        String sqlTransfers = "";
        ArbDbCursor c = null;
        ArbDbCursor cAssembles = null;
        ArbDbCursor cTransfers = null;
        String filter = "";

        // Unless appType is 1, 5 or 7, this always-false condition makes the assemble and transfer
        // queries return no rows, so only bill patterns are listed.
        if(!(AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 7))
            filter = " and (1=2) ";


        try {
            try {
                // Bill patterns of Type 0 are excluded.
                sql = " select GUID, " + AppContext.getNameColumn() + " as Name from BillsPatterns  where IsView = 1 and Type <> 0  order by Type, Ord ";

                sqlAssembles = " select GUID, " + AppContext.getNameColumn() + " as Name from AssemblePatterns  where IsView = 1 " + filter + " order by Ord ";

                sqlTransfers = " select GUID, " + AppContext.getNameColumn() + " as Name from TransferPatterns  where IsView = 1 " + filter + " order by Ord ";

                c = AppContext.getDatabase().rawQuery(sql);
                cAssembles = AppContext.getDatabase().rawQuery(sqlAssembles);
                cTransfers = AppContext.getDatabase().rawQuery(sqlTransfers);

                // Sized for all three cursors together; i runs on across the three loops in the
                // same way as in loadPosPatterns.
                String[] tagsB = new String[c.getCountRow() + cAssembles.getCountRow() + cTransfers.getCountRow()];
                String[] arrayB = new String[c.getCountRow() + cAssembles.getCountRow() + cTransfers.getCountRow()];

                c.moveToFirst();
                int i = -1;
                while (!c.isAfterLast()) {

                    i++;
                    arrayB[i] = c.getGuid("GUID");
                    tagsB[i] = c.getStr("Name");
                    c.moveToNext();
                }

                cAssembles.moveToFirst();

                while (!cAssembles.isAfterLast())
                {
                    i++;
                    arrayB[i] = cAssembles.getGuid("GUID");
                    tagsB[i] = cAssembles.getStr("Name");
                    cAssembles.moveToNext();
                }
                cTransfers.moveToFirst();

                while (!cTransfers.isAfterLast())
                {
                    i++;
                    arrayB[i] = cTransfers.getGuid("GUID");
                    tagsB[i] = cTransfers.getStr("Name");
                    cTransfers.moveToNext();
                }

                ((ListView)findViewById(R.id.billsListCardUsers)).setAdapter(billsAdapter= new UserPowerAdapter(this, currentGuid, tagsB, arrayB, null, true));

            } finally {
                if (c != null) {
                    c.close();
                }
                if (cAssembles != null) {
                    cAssembles.close();
                }

                if (cTransfers != null) {
                    cTransfers.close();
                }
            }
        } catch (Exception ex) {
            // Errors here are logged under the same code as loadPosPatterns, Acc201.
            ArbGlobal.addError("Acc201", ex);
        }
    }

    /**
     * Builds the Files tab: values holds the permission keys and items their captions, paired by
     * position, so a key added to one array must go at the same place in the other.
     */
    public final void loadChartItems() {
        try {

            ListView lv = (ListView) findViewById(R.id.chartListCardUsers);

            String[] values = new String[]{"chart_accounts", "chart_materials", "list_materials", "inventory_store", "card_accounts", "card_customers", "card_waiters", "card_tables", "card_showrooms", "card_parts",
                    "card_groups", "card_materials", "card_stores", "card_taxes", "card_prices", "card_branchs", "card_printers", "card_notes", "card_notes_cancel", "card_appointments", "card_type_appointments",
                    "smart_materials", "barcode_printer", "cost_center_card", "card_currencies", "exchange_currencies","offers_materials", "card_users", "bills_patterns"};

            String[] items = new String[]{getLang(R.string.chart_accounts), getLang(R.string.chart_materials), getLang(R.string.list_materials), getLang(R.string.inventory_store), getLang(R.string.accounts),
                    getLang(R.string.customers), getLang(R.string.waiters), getLang(R.string.tables), getLang(R.string.showrooms), getLang(R.string.parts),
                    getLang(R.string.groups), getLang(R.string.materials), getLang(R.string.stores), getLang(R.string.card_taxes), getLang(R.string.superb), getLang(R.string.branches), getLang(R.string.printers), getLang(R.string.notes_card), getLang(R.string.notes_cancel), getLang(R.string.card_appointments),
                    getLang(R.string.appointments_type), getLang(R.string.smart_material_list), getLang(R.string.barcode_printer), getLang(R.string.card_cost_center), getLang(R.string.card_currencies), getLang(R.string.exchange_currencies), getLang(R.string.sales_offers), getLang(R.string.card_title_users), getLang(R.string.card_bills_patterns)};

            // Each optional block appends three keys and three captions, keeping the two arrays
            // the same length.
            if (AppOptions.isPrintAllowed()){
                values = concatArrays(values, new String[]{"card_employees", "card_salary_system", "card_permanences"});
                items = concatArrays(items, new String[]{getLang(R.string.employees), getLang(R.string.salary_system), getLang(R.string.permanences)});
            }

            if (AppOptions.isExtendedAllowed()) {
                values = concatArrays(values, new String[]{"reviews", "revisions_report", "card_patients"});
                items = concatArrays(items, new String[]{getLang(R.string.menu_reviews), getLang(R.string.review_report_title), getLang(R.string.list_patients)});
            }

            lv.setAdapter(chartAdapter= new UserPowerAdapter(this, currentGuid, items, values, null, true));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc199", ex);
        }
    }


    /**
     * Builds the Settings tab from parallel key and caption arrays, plus the print-related and
     * activation entries when those are enabled.
     */
    public final void loadSettingItems() {
        try {

            ListView lv = (ListView) findViewById(R.id.settingListCardUsers);

            String[] values = new String[]{"confidentiality", "sync", "setting", "merger_and_send_billing", "merger_and_send_user_billing", "appointments", "state_table", "customer_screen", "search_window",
                    "allow_price_change", "show_cost_prices_materials", "balances_screen", "allow_discount", "allow_extra", "allow_futures", "allow_sale_none_material", "purchas_zero_price", "sales_zero_price"};

            String[] items = new String[]{getLang(R.string.secreicys), getLang(R.string.sync_title), getLang(R.string.setting), getLang(R.string.marged_and_send_bills),
                    getLang(R.string.marged_and_send_user_bills), getLang(R.string.appointments), getLang(R.string.state_table), getLang(R.string.customer_screen),
                    getLang(R.string.search_window), getLang(R.string.allow_price_change), getLang(R.string.show_cost_prices_materials), getLang(R.string.balances_screen),
                    getLang(R.string.allow_discount), getLang(R.string.allow_extra), getLang(R.string.allow_futures), getLang(R.string.allow_sale_none_material), getLang(R.string.purchas_zero_price), getLang(R.string.sales_zero_price)};

            if (AppOptions.isPrintAllowed()){
                values = concatArrays(values, new String[]{"employee_permanence"});
                items = concatArrays(items, new String[]{getLang(R.string.employee_permanence)});
            }

            if (LicenseManager.isActivationPlan()){
                values = concatArrays(values, new String[]{"activation_options", "activation_report", "activation_movement_report"});
                items = concatArrays(items, new String[]{getLang(R.string.activation_options), getLang(R.string.activation_report_title), getLang(R.string.activation_movement_report)});
            }

            // The last argument is false here, as in loadReportItems, whereas the Files, POS,
            // Bills and Bonds lists pass true.
            lv.setAdapter(generalAdapter= new UserPowerAdapter(this, currentGuid, items, values, null, false));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc833", ex);
        }
    }

    /**
     * Rebuilds every permission list and its adapter. Each loader catches and logs its own
     * failures, so one failing list does not stop the ones after it.
     */
    public final void loadAllLists()
    {
        try {
            loadChartItems();
            loadPosPatterns();
            loadBillsPatterns();
            loadBondsPatterns();
            loadReportItems();
            loadSettingItems();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc197", ex);
        }
    }
}
