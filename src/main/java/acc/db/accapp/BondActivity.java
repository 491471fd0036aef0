package acc.db.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Base screen for bond records. It builds the list query, shows account balance, deletes or
 * recycles bonds, and launches reports; subclasses supply content refresh and report file names.
 */
public abstract class BondActivity extends PosSyncActivity {

    public final BondsPatternSettings settings;
    public boolean isSimpleSearch;
    /** GUID of the journal entry (EntryBonds row) the document posts to; the zero GUID until one is saved or loaded. */
    public String billGuid = "00000000-0000-0000-0000-000000000000";
    /** The loaded document may not be changed (an imported one): the line editor stays read-only. */
    public boolean isReadOnly;
    /** Set once startSetting has run. */
    public boolean isSetting;
    /**
     * Screen options the subclasses set in startSetting: numbered (records take the next Number of
     * their pattern), the toolbar buttons (showCopy, showImport, showPrint, showSave, showSearch),
     * useTabs (line editor on tabs), the line grid parts (showItemsGrid, showTotalsRow,
     * showBarcodeBox), useAutoNumber, useDateRange (search list limited by date), showAdditional
     * (second account box), searchEnabled and editEnabled.
     */
    public boolean numbered, showCopy, showImport, showPrint = true, showSave = true, showSearch,
            useTabs, showItemsGrid = true, showTotalsRow = true, showBarcodeBox, useAutoNumber,
            useDateRange, showAdditional, searchEnabled, editEnabled = true;
    public String primaryGuid = "00000000-0000-0000-0000-000000000000";
    public String secondaryGuid = "00000000-0000-0000-0000-000000000000";
    public boolean isLatinReport;

    /** Opens the document this one came from or posts to (the origin button; none by default). */
    public void clickOrigin(View view) {
    }

    /** Prints the shown document (the print button; nothing by default). */
    public void clickPrint(View view) {
    }

    /**
     * Defaults used until a pattern is loaded: date, notes and currency shown, permanent deletion,
     * entry generation, and a currency rate of 1.0.
     */
    public BondActivity() {
        super();

        BondsPatternSettings bondsPatternSettings0 = new BondsPatternSettings();
        bondsPatternSettings0.name = "";
        bondsPatternSettings0.guid = "00000000-0000-0000-0000-000000000000";
        bondsPatternSettings0.defAccGuid = "00000000-0000-0000-0000-000000000000";
        bondsPatternSettings0.defCurrencyGuid = "00000000-0000-0000-0000-000000000000";
        bondsPatternSettings0.showDate = true;
        bondsPatternSettings0.isFieldNotes = true;
        bondsPatternSettings0.isFieldCurrency = true;
        bondsPatternSettings0.isCostCenter = false;
        bondsPatternSettings0.showBranch = false;
        bondsPatternSettings0.isDeleteFinal = true;
        bondsPatternSettings0.generateEntry = true;
        bondsPatternSettings0.autoPost = false;
        bondsPatternSettings0.autoPrint = false;
        bondsPatternSettings0.printAfterSave = false;
        bondsPatternSettings0.isMandatoryNumberRegester = false;
        bondsPatternSettings0.allowEdit = true;
        bondsPatternSettings0.isFieldVatRate = false;
        bondsPatternSettings0.isFieldVatValue = false;
        bondsPatternSettings0.showContraAccount = false;
        bondsPatternSettings0.isShowNumberRegester = false;
        bondsPatternSettings0.showPaymentTerms = false;
        bondsPatternSettings0.lockDate = false;
        bondsPatternSettings0.lockCurrency = false;
        bondsPatternSettings0.isShowAccInfo = false;
        bondsPatternSettings0.showCustomer = false;
        bondsPatternSettings0.isReceipt = false;
        bondsPatternSettings0.defCostGuid = "00000000-0000-0000-0000-000000000000";
        bondsPatternSettings0.defaultBranchGuid = "00000000-0000-0000-0000-000000000000";
        bondsPatternSettings0.patternType = 0;
        bondsPatternSettings0.isPayment = false;
        bondsPatternSettings0.currencyRate = 1.0;
        bondsPatternSettings0.printerIndex = -1;
        bondsPatternSettings0.reportIndex = -1;
        this.settings = bondsPatternSettings0;
        this.isSimpleSearch = false;
        this.isLatinReport = false;
    }

    /**
     * Search text matches notes, the number, or the register number (non-entry bonds only).
     * Results are newest first and capped at maxRows, using TOP on MSSQL and LIMIT elsewhere. On
     * error, the partial SQL is logged and returned.
     */
    @Override
    public String buildFilterSql(String filterQuery) {
        super.buildFilterSql(filterQuery);
        String filterSql = "";
        try {
            // Qualified with Bonds. so the column is unambiguous once Accounts is joined.
            String pattern = extraFilter.replace("IsRecycleBin", "Bonds.IsRecycleBin");
            String filterQuery2 = "";
            if (!filterQuery.equals("")) {
                // quotes are doubled so the search text stays a plain SQL literal
                String searchText = filterQuery.replace("'", "''");
                filterQuery2 = " ((Bonds.Notes LIKE '%" + searchText + "%') ";
                if (!this.isSimpleSearch) {
                    filterQuery2 = filterQuery2 + " or (Bonds.NumberRegester = '" + searchText + "') ";
                }
                String filterQuery3 = filterQuery2;
                if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    // On MSSQL, Number is converted to varchar so it compares with the quoted
                    // search text.
                    filterQuery3 = filterQuery2 + " or (CONVERT(varchar, Bonds.Number) = '" + searchText + "') ";
                } else {
                    filterQuery3 = filterQuery2 + " or (Bonds.Number = '" + searchText + "') ";
                }
                filterQuery2 = filterQuery3 + ") ";
            }
            filterSql = " select ";
            if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                filterSql = filterSql + " top " + Integer.toString(AppOptions.maxRows);
            }
            filterSql = filterSql + " Bonds.Number, Bonds.GUID, '' as Code, Bonds.Number as Name, Bonds.Date as Date, ";
            // The Notes column carries the account name; the bond's own notes go out as Notes2.
            filterSql = filterSql + " coalesce(Accounts." + AppContext.getNameColumn() + ", '') as Notes, ";
            filterSql = filterSql + " Bonds.Notes as Notes2 from Bonds as Bonds ";
            filterSql = filterSql + " left join Accounts on Accounts.GUID = Bonds.AccountGUID ";
            if (!filterQuery2.equals("")) {
                filterSql = filterSql + " where " + filterQuery2;
                if (!pattern.equals("")) {
                    filterSql = filterSql + " and " + pattern;
                }
            } else if (!pattern.equals("")) {
                filterSql = filterSql + " where " + pattern;
            }
            filterSql = filterSql + " order by Bonds.Date DESC, Bonds.Number DESC";
            if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                filterSql = filterSql + " LIMIT " + Integer.toString(AppOptions.maxRows);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc259", e);
            ArbGlobal.addMes(filterSql);
        }
        return filterSql;
    }

    @Override
    public final String extraWhereSql() {
        return extraFilter;
    }

    public final void refreshBalance(String accountGuid) {
        updateBalanceView(accountGuid, "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the report untouched.
        if (requestCode == 15 && resultCode == RESULT_OK) {
            try {
                AppStorage.importReport(this, data, reportFileName(isLatinReport), AppContext.isTwoPage());
            } catch (Exception e) {
                ArbGlobal.addError("Acc527", e);
            }
        }
    }

    public void previewA4(View v) {
    }

    public void previewA4Latin(View v) {
    }

    public void previewWithout(View v) {
    }

    public void previewBill(View v) {
    }

    public void previewLatin(View v) {
    }

    public void printingWithout(View v) {
    }

    public void printingLatin(View v) {
    }

    /**
     * Does nothing when the pattern hides the balance. A default-GUID account hides the view;
     * otherwise the balance loads on a background thread.
     */
    public final void updateBalanceView(String accountGuid, String accountName) {

        if (settings.isShowAccInfo == false) return;

        ArbGlobal.addMes("changeBalance");

        try {
            String customerGuid = AppContext.getDatabase().getValueGuid("Customers", "GUID", "AccountGUID = '" + accountGuid + "'");

            TextView balanceView = findViewById(R.id.account_balance_label);
            if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                balanceView.setVisibility(View.INVISIBLE);
            } else {
                String title = accountName;
                if (accountName.equals("")) {
                    // A blank account name falls back to a localized title.
                    title = getLang(R.string.rep_closing_balance);
                }
                Thread thread = new GuidLookupThread(this, accountGuid, customerGuid, balanceView, title, 1);
                thread.start();
            }
        } catch (Exception e4) {
            ArbGlobal.addError("Acc1121", e4);
        }
    }

    /**
     * The pattern decides between permanent deletion and the recycle bin. On the permanent local
     * path, EntryGUID is read before the bond row is deleted, because it cannot be read
     * afterwards. On the recycle path with MSSQL sync, only the recycle procedure runs.
     */
    @Override
    public void deleteCurrentRow() throws Exception {
        if (settings.isDeleteFinal) {
            if (isSimpleSearch) {
                AppStorage.deleteEntryBond(currentGuid);
            } else {
                String entryBondGuid;
                String bondGuid = currentGuid;
                if (AppOptions.isMssqlSyncEnabled()) {
                    AppContext.getDatabase().execSQL("exec proDeleteBond '" + bondGuid + "'");
                } else {
                    String guidWhere = SqlHelpers.concatThree("GUID = '", bondGuid, "'");
                    entryBondGuid = AppContext.getDatabase().getValueGuid("Bonds", "EntryGUID", guidWhere);

                    String deleteSql = SqlHelpers.concatThree("delete from Bonds where GUID = '", bondGuid, "'");
                    AppContext.getDatabase().execSQL(deleteSql);

                    AppStorage.deleteEntryBond(entryBondGuid);
                }
            }
            BaseRecordActivity.execSqlIfNotEmpty("");
            return;
        }
        if (isSimpleSearch) {
            AppStorage.recycleEntryBond(currentGuid);
        } else {
            String bondGuid = currentGuid;
            if (!AppOptions.isMssqlSyncEnabled()) {
                String guidWhere = SqlHelpers.concatThree("GUID = '", bondGuid, "'");
                String entryGuid = AppContext.getDatabase().getValueGuid("Bonds", "EntryGUID", guidWhere);

                AppStorage.recycleEntryBond(entryGuid);
            }

            BondCodes.moveToRecycleBin("Bonds", bondGuid);
        }
        BaseRecordActivity.execSqlIfNotEmpty("");
    }

    public abstract void refreshContent();

    public abstract String reportFileName(boolean latin);

    /**
     * reverseLatin flips the requested language, and the flipped value selects both the report
     * file and the isLatin extra.
     */
    public final void launchReport(boolean latin) {
        boolean isLatin = latin;
        if (SettingsActivity.isPrintLatinDefault) {
            isLatin = !latin;
        }

        try {
            Intent intent = new Intent(this, StylePrint.class);
            intent.putExtra("typeReport", "Bill");
            intent.putExtra("fileReport", this.reportFileName(isLatin));
            intent.putExtra("isLatin", isLatin);
            startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("Acc259", e);
        }
    }

    @Override
    public void startSetting() {
        // documents are numbered (Number), they have no Code column to generate
        autoCode = false;
        super.startSetting();
        isSetting = true;
    }

    /**
     * Adds one to the Printer counter of the row in this screen's table.
     */
    public final void incrementPrintCount(String guid) throws Exception {
        String str3 = SqlHelpers.appendFour(new StringBuilder(" update "), tableName, " set  Printer = Printer + 1  where GUID = '", guid, "'");
        AppContext.getDatabase().execSQL(str3);
    }

    // ===== Save flow of the document screens (SaveThread, DocumentSaveThread: one transaction) =====

    /** Connection and pre-save checks; false closes nothing (the caller closes the wait dialog). */
    public final boolean canSave(View view) {
        return checkConnectionAndSave(view);
    }


    /** Saves the shown stored document; false for a new one, which saveNew then inserts. */
    public final boolean saveEdit() throws Exception {
        if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return false;
        }
        return saveRecord(false, false);
    }

    /** DocumentSaveThread's name for saveEdit. */
    public final boolean updateDocument() throws Exception {
        return saveEdit();
    }

    /** Inserts the shown document as a new one (saveNewRecord). */
    public final boolean saveNew(boolean clearAfterSave, boolean exitAfterSave) throws Exception {
        return saveNewRecord(clearAfterSave, exitAfterSave);
    }

    /** DocumentSaveThread's name for saveNew. */
    public final boolean insertDocument(boolean clearAfterSave, boolean exitAfterSave) throws Exception {
        return saveNewRecord(clearAfterSave, exitAfterSave);
    }

    /** Runs inside the save transaction after an insert: the new GUID joins the records synced on leaving. */
    public final void onNewSaved(String guid) {
        addModifiedGuid(guid);
    }

    /** DocumentSaveThread's name for onNewSaved. */
    public final void afterInsert(String guid) {
        addModifiedGuid(guid);
    }

    /** After a save with the reset option: a blank document (posted to the UI thread). */
    public final void newBond() {
        runOnUiThread(new RecordScreenUiTask(this, 7));
    }

    /** DocumentSaveThread's name for newBond. */
    public final void startNewDocument() {
        newBond();
    }

    /** After a save: the saved document is shown again. */
    public final void loadBond(int number, String guid) {
        loadRecord(number, guid, false);
    }

    /** DocumentSaveThread's name for loadBond. */
    public final void showDocument(int number, String guid) {
        loadRecord(number, guid, false);
    }



    /** Default follow-up of a save, as on the bill screens: BillFinishTask resets or reloads the form. */
    public final void defaultPreSave(boolean clearAfterSave, boolean exitAfterSave) {
        notifyStateChanged(clearAfterSave, exitAfterSave);
    }

    /** Default follow-up of an edit save (BillFinishTask). */
    public final void defaultReset(boolean clearAfterSave, boolean exitAfterSave) {
        notifyStateChanged(clearAfterSave, exitAfterSave);
    }

    /** BaseDocumentActivity's save follow-up; defaults to defaultPreSave. */
    public void onPreSaveHook(boolean clearAfterSave, boolean exitAfterSave) {
        notifyStateChanged(clearAfterSave, exitAfterSave);
    }

    /** BaseDocumentActivity's edit-save follow-up; defaults to defaultReset. */
    public void onResetHookImpl(boolean clearAfterSave, boolean exitAfterSave) {
        notifyStateChanged(clearAfterSave, exitAfterSave);
    }

    // ===== Small helpers shared by the voucher and journal screens =====

    /** True when the date lies in the working period (checkPeriodDate shows the period message otherwise). */
    public final boolean isDateAllowed(String date) {
        return checkPeriodDate(date);
    }

    /** The journal screens' name for isDateAllowed. */
    public final boolean isBackDate(String date) {
        return checkPeriodDate(date);
    }

    /** The shown document is stored and has no pending changes, so it prints without saving first. */
    public final boolean isRecordSaved() {
        return !currentGuid.equals("00000000-0000-0000-0000-000000000000") && !exitConfirm;
    }

    /** The journal screens' name for isRecordSaved. */
    public final boolean isPrintAllowed() {
        return isRecordSaved();
    }

    /** Shows a wait message for a step started from view (any thread). */
    public final void showToastOnUi(View view, int resId, boolean isDialog) {
        showMessageOnUi(view, resId, isDialog);
    }

    /** Refreshes the record buttons for the shown document; callable from any thread. */
    public final void refreshView() {
        updateUi();
    }

    /** The journal screens' name for refreshView. */
    public final void updateControls() {
        updateUi();
    }

    /** DocumentSaveThread's name for refreshView. */
    public final void refreshControls() {
        updateUi();
    }

    /** 1 for the compact layout (the user's compact-mode option), else 0. */
    public final int getViewMode() {
        return AppOptions.compactMode ? 1 : 0;
    }

    /** The journal screens' name for getViewMode. */
    public final int getLayoutMode() {
        return getViewMode();
    }

    /** Shows the balance of the chosen account (refreshBalance). */
    public final void updateAccountInfo(String accountGuid) {
        refreshBalance(accountGuid);
    }

}
