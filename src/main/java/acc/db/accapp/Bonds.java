/*
 * Shows and edits the bonds of one bond pattern, whose GUID arrives in the intent extras. onCreate
 * reads that pattern's row into settings, switches off flags that global options or a missing
 * default VAT account rule out, and then calls startSetting. startSetting builds the table filters
 * and permissions before the base class sets up the list. selectRecord loads one bond and the
 * lines of its linked journal entry for the UI thread. updateEntryCount stores the linked entry's
 * GUID and shows or hides the statement row, and clickOrigin uses that GUID to open EntryBonds.
 */
package acc.db.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Bond screen for one pattern; the pattern's flags live in settings and shape the fields, filters
 * and buttons that the base document screen builds.
 */
public class Bonds extends BaseDocumentActivity {

    public static final int NO_ID = 0;

    /** GUID of the journal entry linked to the shown bond; clickOrigin opens it. */
    public String selectedGuid = "00000000-0000-0000-0000-000000000000";
    /** Set in startSetting when the pattern gives no add access (the add button stays unwired). */
    public boolean permissionsLoaded = false;

    /**
     * Called by the load task with the linked entry's number and GUID: the bond posts to that
     * entry again when saved, and the statement row shows its number.
     */
    public final void showEntryLink(int entryNumber, String entryGuid) {
        billGuid = entryGuid;
        updateEntryCount(entryNumber, entryGuid);
    }

    /** Colours the screen title with the pattern's first colour (BondsPatterns.Color1). */
    private void setupViews() {
        // A color1 of -1 leaves the title in its default colour.
        if (settings.color1 != -1) {
            applyTitleColor(settings.color1);
        }
    }

    private static String quoteText(String value) {
        // Doubles each single quote so the value can sit inside a '...' SQL literal, so O'Neil
        // becomes O''Neil; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    public final void updateEntryCount(int i, String str) {
        try {
            // The GUID is stored before the checks, so even a hidden statement row still leaves
            // clickOrigin with the current link.
            this.selectedGuid = str;
            // The row hides for any number of zero or less, or without view access to entry bonds;
            // resetForm passes -1 and onSetupHook passes 0, so both hide it.
            if (i <= 0 || !AppStorage.isViewIdState("entry_bonds")) {
                findViewById(R.id.tableButton2Row).setVisibility(View.GONE);
                return;
            }
            findViewById(R.id.tableButton2Row).setVisibility(View.VISIBLE);
            // The button reads the statement label, a colon and the entry number, so entry 12
            // gives "<label>: 12".
            this.addButton2.setText(getLang(R.string.statement) + ": " + Integer.toString(i));
            this.addButton2.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // Any failure here is logged under this code and swallowed, so the screen stays open.
            ArbGlobal.addError("Acc475", ex);
        }
    }

    @Override
    public void clickOrigin(View view) {
        try {
            // Repeats the view-access check from updateEntryCount, so a stored GUID does nothing
            // once that access is missing; the zero GUID that resetForm and onSetupHook store is
            // skipped as well.
            if (!this.selectedGuid.equals("00000000-0000-0000-0000-000000000000") && AppStorage.isViewIdState("entry_bonds")) {
                Intent intent = new Intent(this, EntryBonds.class);
                intent.putExtra("GUID", this.selectedGuid);
                startActivity(intent);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc529", ex);
        }
    }

    @Override
    public final void resetForm() {
        // The base reset runs first, then the entry link and the balance are cleared for the blank
        // form.
        super.resetForm();

        this.updateEntryCount(-1, "00000000-0000-0000-0000-000000000000");
        this.refreshBalance("00000000-0000-0000-0000-000000000000");
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Pattern values are written through this alias of settings, which startSetting and the
        // base screens read.
        BondsPatternSettings bondsPatternSettings = this.settings;
        this.initialized = false;
        super.onCreate(bundle);
        try {
            // A landscape screen gets the wide layout and any other orientation the small one.
            if (isScreenLandscape()) {
                setContentView(R.layout.journal_bonds);
            } else {
                setContentView(R.layout.journal_bonds_small);
            }
            // This pattern GUID keys both the pattern query below and the bond filters built in
            // startSetting.
            this.patternsGuid = getExtrasGUID("PatternsGUID");
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDatabase().rawQuery(" select * from " + "BondsPatterns" + " where " + "GUID" + " = '" + quoteText(this.patternsGuid) + "' ");
                cursor.moveToFirst();
                // When no pattern row matches, the screen closes through errorSettingClose and
                // returns before any setup that depends on the pattern.
                if (!cursor.isAfterLast()) {
                    bondsPatternSettings.name = cursor.getStr(AppContext.getNameColumn());
                    bondsPatternSettings.isFieldDebit = cursor.getBool("IsFieldDebit");
                    bondsPatternSettings.isFieldCredit = cursor.getBool("IsFieldCredit");
                    bondsPatternSettings.isFieldNotes = cursor.getBool("IsFieldNotes");
                    bondsPatternSettings.isCostCenter = cursor.getBool("IsCostCenter");
                    bondsPatternSettings.isCostAccBoth = cursor.getBool("IsCostAccBoth");
                    bondsPatternSettings.isFieldVatValue = cursor.getBool("IsFieldVATValue");
                    bondsPatternSettings.isFieldVatRate = cursor.getBool("IsFieldVATRate");
                    bondsPatternSettings.isCalVat = cursor.getBool("IsCalVAT");
                    bondsPatternSettings.isReadOnlyVat = cursor.getBool("IsReadOnlyVAT");
                    bondsPatternSettings.defVatAccGuid = cursor.getGuid("DefVatAccGUID");
                    bondsPatternSettings.isShowNumberRegester = cursor.getBool("IsShowNumberRegester");
                    bondsPatternSettings.isFieldCurrency = cursor.getBool("IsFieldCurrency");
                    bondsPatternSettings.isFieldTie = cursor.getBool("IsFieldTie");
                    cursor.getBool("IsFieldEquivalent");
                    bondsPatternSettings.isEntryEachItem = cursor.getBool("IsEntryEachItem");
                    bondsPatternSettings.isMandatoryNumberRegester = cursor.getBool("IsMandatoryNumberRegester");
                    bondsPatternSettings.isForceCostCenter = cursor.getBool("IsForceCostCenter");
                    bondsPatternSettings.isAllowModifiedDate = cursor.getBool("IsAllowModifiedDate");
                    cursor.getBool("IsAllowModifiedTime");
                    bondsPatternSettings.isAutoPostingAccounts = cursor.getBool("IsAutoPostingAccounts");
                    bondsPatternSettings.isDeleteFinal = cursor.getBool("IsDeleteFinal");
                    bondsPatternSettings.isNotChangeAccount = cursor.getBool("IsNotChangeAccount");
                    bondsPatternSettings.isShowAccInfo = cursor.getBool("isShowAccInfo");
                    bondsPatternSettings.defCostGuid = cursor.getGuid("DefCostGUID");
                    bondsPatternSettings.defAccGuid = cursor.getGuid("DefAccGUID");
                    bondsPatternSettings.defAccFaceGuid = cursor.getGuid("DefAccFaceGUID");
                    bondsPatternSettings.patternType = cursor.getInt("Type");
                    bondsPatternSettings.isShowUserOnlyBonds = cursor.getBool("IsShowUserOnlyBonds");
                    // Both pattern colours pass through toDisplayColor before use; setupViews
                    // reads color1.
                    bondsPatternSettings.color1 = AppContext.toDisplayColor(cursor.getColor("Color1"));
                    bondsPatternSettings.color2 = AppContext.toDisplayColor(cursor.getColor("Color2"));
                } else {
                    errorSettingClose();
                    cursor.close();
                    return;
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
            cursor.close();

            // These overrides run after the pattern is read and before startSetting, so the base
            // screens only see flags that the options allow.
            if (!AppOptions.isFeatureEnabled()) {
                bondsPatternSettings.isDeleteFinal = false;
            }
            // Accounts that have children under the default face account enable parent filtering
            if (!bondsPatternSettings.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000") && AppContext.getDatabase().getCount(
                    "Accounts",
                    "ParentGuid = '" + bondsPatternSettings.defAccFaceGuid + "'") > 0) {
                this.filterByParent = true;
            }
            // Without a default VAT account, the VAT value, rate and calculation are all switched
            // off, whatever the pattern says.
            if (bondsPatternSettings.defVatAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                bondsPatternSettings.isFieldVatValue = false;
                bondsPatternSettings.isFieldVatRate = false;
                bondsPatternSettings.isCalVat = false;
            }
            if (!AppOptions.isPartCurrency) {
                bondsPatternSettings.isFieldCurrency = false;
                bondsPatternSettings.isFieldTie = false;
            }
            if (!AppOptions.isReportAllowed()) {
                bondsPatternSettings.isCostCenter = false;
            }

            this.titleText = bondsPatternSettings.name;
            startSetting();
            // The listeners and icon are attached only when getAddAccess() did not return 1 in
            // startSetting.
            if (!this.permissionsLoaded) {
                ArbDbButton arbDbButton = findViewById(R.id.addButton);
                arbDbButton.setOnClickListener(new BondsClickListener(this, 0));
                arbDbButton.setOnLongClickListener(new ItemLongClickListener(this, 10));
                arbDbButton.setIconResource(R.drawable.ic_action_add);
            }
            // Copied after the feature check above, so final deletion is only allowed when that
            // feature is enabled.
            this.allowDeleteFinal = bondsPatternSettings.isDeleteFinal;
            setupViews();
            gravityLayoutView(R.id.leftMainLayout);
            gravityLayoutView(R.id.entryMainLayout);
            // Layout mode 1 hides the main layout.
            if (this.getLayoutMode() == 1) {
                this.findViewById(R.id.mainLayout).setVisibility(View.GONE);
            }
            ImageView imageView = (ImageView) this.findViewById(R.id.imageViewPost);
            imageView.setImageResource(R.drawable.im_tash);
            imageView.setOnClickListener(new BondsClickListener(this, 1));

            // The orders view hides when orders are disabled, or when the user has neither add nor
            // modify access to this pattern, or when appType is 3.
            if (AppOptions.ordersDisabled || (!AppStorage.isAddIdEnabled(
                    this.patternsGuid) && !AppStorage.isModifiedIdState(this.patternsGuid)) || AppStorage.appType == 3) {
                findViewById(R.id.orders).setVisibility(View.GONE);
            }

            // Extras load last, once the pattern, the permissions and the views are in place.
            this.loadExtras();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc211", ex);
            errorSettingClose();
        }
    }

    @Override
    public final String reportFileName(boolean z) {
        // The report index comes from the options for the given flag, and the code-append flag
        // comes from the app context.
        int activeIndex = AppOptions.getActiveIndex(z);

        boolean shouldAppendCode = AppContext.isAppendCode();
        // Display type 1 uses the "BondSmart" report and any other type uses "Bond", each passed
        // through the language suffix.
        if (this.itemsAdapter.displayType == 1) {
            return AppStorage.applyLanguageSuffix(activeIndex, "BondSmart", shouldAppendCode);
        }
        return AppStorage.applyLanguageSuffix(activeIndex, "Bond", shouldAppendCode);
    }

    @Override
    public final void startSetting() {
        this.tableName = "Bonds";
        // For pattern GUID abc, ownerColumn becomes " (BondsPatternsGUID = 'abc') " and
        // extraFilter adds " and (IsRecycleBin = 0) ", which keeps recycled bonds out of the list.
        this.ownerColumn = SqlHelpers.appendTwo(new StringBuilder(" (" + "BondsPatternsGUID"+ " = '"), quoteText(this.patternsGuid), "') ");
        this.extraFilter = SqlHelpers.appendTwo(new StringBuilder(" (" + "BondsPatternsGUID"+ " = '"), quoteText(this.patternsGuid),
                "') and (IsRecycleBin = 0) ");

        // Limit the list to bonds edited by the current user
        if (this.settings.isShowUserOnlyBonds && !AppStorage.discountAllowed) {
            this.extraFilter = SqlHelpers.appendTwo(new StringBuilder(this.extraFilter + " and (" + "EditorGUID"+ " = '"), AppContext.currentUserGuid, "') ");
        }

        // The flag is cleared first so it only reflects the permissions loaded for the current
        // pattern.
        this.permissionsLoaded = false;

        loadPermissions(this.patternsGuid, true, false);
        // No add access for this pattern: the add button is left without its listeners.
        this.permissionsLoaded = getAddAccess() == 1;

        // The base setup runs last because it reads tableName, the filters and the permissions set
        // above.
        super.startSetting();
    }

    @Override
    public final void onSetupHook() {
        super.onSetupHook();
        // After the base hook, the statement row hides until a bond with a linked entry is loaded.
        this.updateEntryCount(0, "00000000-0000-0000-0000-000000000000");
    }

    @Override
    public final void selectRecord(int i, String str) throws Exception {
        super.selectRecord(i, str);
        // The item count resets to -1 before any data for the new record is read.
        this.itemCount = -1;

        // The EntryNum subquery takes the linked entry's Number from EntryBonds through the bond's
        // EntryGUID.
        String selectQuery = " select " + "GUID"+ ", " + "EntryGUID"+ ", " + "Number"
                + ", " + "Date"+ ", " + "CurrencyGUID"+ ", " + "CurrencyVal"+ ", " + "Notes"
                + ", " + "SecurityID"+ ", " + "IsRecycleBin"+ ", " + "ModifiedDate"+ ", " + "UserGUID"
                + ", " + "AccountGUID"+ ", " + "NumberRegester"+ ", " + "IsImport"
                + ",  (select Number from EntryBonds where EntryBonds.GUID = Bonds.EntryGUID) as EntryNum "
                + " from Bonds ";

        // The record is looked up by the quoted GUID that selectRecord received.
        selectQuery = SqlHelpers.concatToBuilder(selectQuery, SqlHelpers.concatThree(" where " + "GUID" + " = '", quoteText(str), "'"));

        ArbDbCursor cursorI = AppContext.getDatabase().rawQuery(selectQuery);
        cursorI.moveToFirst();
        // When no bond has that GUID, the cursor is closed and nothing else loads.
        if (!cursorI.isAfterLast()) {
            loadFromCursor(cursorI);
            String str2 = cursorI.getGuid("EntryGUID");
            // The bond's own account is read so that the line query below can leave it out.
            String str3 = cursorI.getGuid("AccountGUID");
            JournalLineAdapter journalLineAdapter = this.itemsAdapter;
            journalLineAdapter.getClass();
            // Entry lines of the linked entry, excluding the bond's own account
            String str4 = SqlHelpers.appendThree(new StringBuilder(" select it.Number as Number, it.GUID as GUID, it.ParentVatGUID, it.AccountGUID as AccountGUID, Accounts.Code as AccountCode, Accounts.")
                    .append(AppContext.getNameColumn()).append(" as AccountName, Currency.Code as CurrencyCode, Currency.")
                    .append(AppContext.getNameColumn()).append(" as CurrencyName, Coalesce(Cost.Code, '') as CostCode, Coalesce(Cost.")
                    .append(AppContext.getNameColumn()).append(", '') as CostName, it.Debit as Debit, it.Credit as Credit, it.CostGUID, it.CurrencyGUID, it.CurrencyVal, it.Notes as Notes  , Accounts.Type as AccType, Accounts.TaxGUID  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  from EntryBondsItems as it  inner join Accounts on Accounts.GUID = it.AccountGUID  inner join Currency on Currency.GUID = it.CurrencyGUID  left join Taxes on Taxes.GUID = Accounts.TaxGUID  left join Cost on Cost.GUID = it.CostGUID  where it.ParentGUID = '").append(str2), "' and it.AccountGUID <> '", str3, "' order by it.Number ");
            // The adapter gets the entry-line cursor, ordered by line number, before the task
            // runs.
            journalLineAdapter.cursor = AppContext.getDatabase().rawQuery(str4);
            // The bond cursor goes to the UI task rather than being closed here, so the task is
            // left to read it and release it on the UI thread.
            runOnUiThread(new UiActionTask(this, cursorI, 15));

        } else {
            cursorI.close();
        }
    }
}
