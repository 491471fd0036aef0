/*
 * Base screen for report activities. It inflates the subclass's filter layout into a shared report
 * frame and lets the subclass declare its columns in onLoadData through the addRow helpers. Those
 * columns appear as check boxes whose states are saved under reportKey joined to each column
 * label. onCreate fixes the order of steps: initBeforeLayout, the layout chosen by orientation,
 * getLayoutId (which sets reportKey), startReport for dates, users and columns, then saved
 * settings and initViews. The set*Filter methods record the chosen names, currency and cost, and
 * putReportExtras sends those fields with the SQL to the report it starts.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.TablesEdit;
import acc.db.acclib.UsersEdit;
import acc.db.acclib.WaitersEdit;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public abstract class BaseReportActivity extends CheckBoxListPart {
    public UsersEdit usersEdit;
    public CalendarEdit dateFromEdit;
    public CalendarEdit dateToEdit;

    /**
     * Record GUIDs the report is opened for; each keeps its default value unless initViews finds a
     * different one in the intent extras.
     */
    public String mainGuid = "00000000-0000-0000-0000-000000000000";
    public String billGuid = "00000000-0000-0000-0000-000000000000";
    public String accountGuid = "00000000-0000-0000-0000-000000000000";
    public String materialGuid = "00000000-0000-0000-0000-000000000000";

    /** Set by each report in getLayoutId; keys the saved column checks and filter settings. */
    public String reportKey = "";
    /**
     * Display values that the subclass and the set*Filter methods fill in and putReportExtras
     * sends on; nothing here resets them, so a value stays until something overwrites it.
     */
    public String reportType = "";
    public String searchName = "";
    public String filterName = "";
    public String currencyName = "";
    public String currencyGuid = "";
    public String costName = "";
    public String dateFrom = "";
    public String dateTo = "";
    /**
     * pricesEnabled is set in onCreate from AppOptions.isMssqlSyncEnabled; previewPrices is read
     * in onCreate before startReport, because addRowAndGet depends on it while onLoadData runs.
     */
    public boolean pricesEnabled = false;
    public boolean previewPrices = true;

    /**
     * Column definitions appended by addItem during onLoadData, in display order; an item with
     * rate 0 gets a blank slot in the column list and no check box.
     */
    public final ArrayList<SettingsState> reportItems = new ArrayList<>();
    /**
     * Passed to AppOptions.getActiveIndex when a report file comes back on request 15.
     */
    public boolean reportFlag = false;

    /**
     * String resource for the screen heading and for getTitleHelp.
     */
    public abstract int getTitleId();

    /**
     * Layout inflated inside onCreate before startReport and the settings thread, both of which
     * read reportKey.
     */
    public abstract int getLayoutId();

    /**
     * Called from startReport after the dates and users are bound; it must fill reportItems, which
     * startReport reads right after to build the column check boxes.
     */
    public abstract void onLoadData();

    /**
     * Hook run in onCreate before setContentView, so it can prepare state that later steps read;
     * empty by default.
     */
    public void initBeforeLayout() {
    }

    /**
     * Builds up to four pattern queries, one per enabled flag, and passes them to loadItems for
     * the bills_types check list with an all_bills entry; a disabled flag leaves its query empty.
     * When discounts are not allowed and settings show only listed patterns, a non-empty stored
     * list is appended right after "GUID in", so that text must already be a parenthesised SQL
     * list.
     */
    public final void loadPatterns(String guidFilter, boolean isLoadBills, boolean isLoadBonds,
                                   boolean isLoadPos, boolean isLoadPosBonds, boolean isLoadBondsSimple) {
        String sql1 = "";
        String sql2 = "";
        String sql3 = "";
        String sql4 = "";
        if (isLoadBonds) {
            String sql = " select GUID, " + AppContext.getNameColumn() + " as Name from BondsPatterns  where IsView = 1 ";
            if (!AppStorage.discountAllowed && AppStorage.settings.isShowPatternsOnly && !AppStorage.bondsPatternGuids.equals(""))
                sql = sql + " and GUID in " + AppStorage.bondsPatternGuids;

            // Without print permission, bond patterns of Type 3 and Type 5 are left out of the
            // list.
            if (!AppOptions.isPrintAllowed())
                sql = SqlHelpers.concatTwo(sql, " and (Type <> 3 and Type <> 5) ");
            sql1 = SqlHelpers.concatTwo(sql, " order by Type, Ord, Number ");
        }

        if (isLoadBills) {
            String sql5 = " select GUID, " + AppContext.getNameColumn() + " as Name from BillsPatterns  where IsView = 1 and IsNotPostWarehouses = 0 ";
            if (!AppStorage.discountAllowed && AppStorage.settings.isShowPatternsOnly && !AppStorage.billsPatternGuids.equals(""))
                sql5 = sql5 + " and GUID in " + AppStorage.billsPatternGuids;
            // guidFilter is raw SQL joined with " and ", so it must be a complete condition; an
            // empty string adds nothing.
            if (!guidFilter.equals(""))
                sql5 = SqlHelpers.concatStrings(sql5, " and ", guidFilter);
            // Type 0 sorts as 100, so patterns of types 0, 1 and 2 come out in the order 1, 2, 0,
            // each group then ordered by Ord and Number.
            sql2 = SqlHelpers.concatTwo(sql5,
                    " order by  case Type " +
                            "\tWhen 0 then 100 " +
                            "\telse Type  end, Ord, Number ");
        }

        if (isLoadPos) {
            String sql6 = " select GUID, " + AppContext.getNameColumn() + " as Name from PosPatterns  where IsView = 1 ";
            if (!AppStorage.discountAllowed && AppStorage.settings.isShowPatternsOnly && !AppStorage.basePath.equals(""))
                sql6 = sql6 + " and GUID in " + AppStorage.basePath;
            if (!guidFilter.equals(""))
                sql6 = SqlHelpers.concatStrings(sql6, " and ", guidFilter);
            sql3 = SqlHelpers.concatTwo(sql6, " order by  case Type \tWhen 0 then 100 \telse Type  end, Ord, Number ");
        }
        if (isLoadPosBonds) {
            String sql7 = " select GUID, " + AppContext.getNameColumn() + " as Name from PosBondsPatterns  where IsView = 1 ";
            if (!AppStorage.discountAllowed && AppStorage.settings.isShowPatternsOnly && !AppStorage.lastError.equals(""))
                sql7 = sql7 + " and GUID in " + AppStorage.lastError;

            sql4 = SqlHelpers.concatTwo(sql7, " order by Type, Ord, Number ");
        }
        // The extra simple-bonds entry is included only when requested and the list is not
        // restricted: discounts allowed, show-patterns-only off, or the entry_bonds view state
        // set.
        loadItems(AppContext.getDatabase(), sql1, sql2, sql3, sql4,
                isLoadBondsSimple && (AppStorage.discountAllowed || !AppStorage.settings.isShowPatternsOnly || AppStorage.isViewIdState("entry_bonds")),
                R.id.bills_types, R.string.all_bills);
    }

    /**
     * Finishes the frame after the report body is built. The header buttons get
     * ReportButtonClickListener modes 0, 3 and 2, and the status text is right-aligned when
     * gravityTextView returns true. Record GUIDs are then copied from the intent extras.
     */
    public final void initViews() {
        setLayoutColorAndLang();
        var groupAlt = new ReportButtonClickListener(this, 0);
        ImageView groupAlt2 = (ImageView) findViewById(R.id.btn_more);
        groupAlt2.setImageResource(R.drawable.ic_element_settings);
        groupAlt2.setOnClickListener(groupAlt);

        groupAlt = new ReportButtonClickListener(this, 3);
        groupAlt2 = (ImageView) findViewById(R.id.btn_help);
        groupAlt2.setOnClickListener(groupAlt);
        groupAlt = new ReportButtonClickListener(this, 2);
        groupAlt2 = (ImageView) findViewById(R.id.btn_about);
        groupAlt2.setOnClickListener(groupAlt);

        if (gravityTextView(R.id.alert_textview4)) {
            TextView textViewAlt = (TextView) this.findViewById(R.id.show_off_status);
            textViewAlt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // Any failure while reading the extras is swallowed, so the GUID fields keep the values
        // they already had.
        try {
            String guidAlt = this.getExtrasGUID("GUID");
            if (!guidAlt.equals("00000000-0000-0000-0000-000000000000"))
                this.mainGuid = guidAlt;

            guidAlt = this.getExtrasGUID("AccountGUID");
            if (!guidAlt.equals("00000000-0000-0000-0000-000000000000"))
                this.accountGuid = guidAlt;
            guidAlt = this.getExtrasGUID("BillGUID");
            if (!guidAlt.equals("00000000-0000-0000-0000-000000000000"))
                this.billGuid = guidAlt;
            guidAlt = this.getExtrasGUID("MaterialGUID");
            if (!guidAlt.equals("00000000-0000-0000-0000-000000000000"))
                this.materialGuid = guidAlt;
        } catch (Exception _e) {
        }

    }

    /**
     * Appends a column definition and returns it so callers can change it further. count holds a
     * string resource id that getLang turns into the check box caption, while label is the stable
     * key used in the saved option name and by findItem. Every new item starts visible.
     */
    public final SettingsState addItem(double rate, int precision, int count, String label) {
        SettingsState item = new SettingsState();
        item.label = label;
        item.count = count;
        item.rate = rate;
        item.precision = precision;
        item.visible = true;
        reportItems.add(item);
        return item;
    }

    /**
     * The helpers differ only in the rate and precision they pass: addDateRow uses the caller's
     * rate with precision 9, addTextRow rate 0 (so no check box), addRow rate 1, and
     * addOptionalRow rate 1 with precision 4.
     */
    public final void addDateRow(double rate) {
        addItem(rate, 9, R.string.date, "Date");
    }

    public final void addTextRow(String label) {
        addItem(0, 7, R.string.currency, label);
    }

    public final void addRow(int resId, String key) {
        addItem(1, 5, resId, key);
    }

    public final SettingsState addRowAndGet(int resId, String key) {
        // With previewPrices off the column gets rate 0, so it has no check box and a blank slot
        // in the column list.
        return addItem(!previewPrices ? 0 : 1, 5, resId, key);
    }

    public final void addOptionalRow(int resId, String key) {
        addItem(1, 4, resId, key);
    }

    @Override
    public final String getTitleHelp() {
        // The base result is discarded; the help title is the localized getTitleId string.
        super.getTitleHelp();
        return getLang(getTitleId());
    }

    /**
     * Binds usersEdit from the inflated report view; if edit_users_view is absent or setup throws,
     * the error is swallowed and usersEdit may stay null.
     */
    public void loadUsers(View v) {
        try {
            usersEdit = v.findViewById(R.id.edit_users_view);
            usersEdit.setupUsers(this);
        } catch (Exception _e) {
        }
    }

    /**
     * Stores the current column choices first, then runs applyScanResult with a new
     * SelectionFilter(0) in place of a scanned product.
     */
    public void refreshReport(boolean isPalm) {
        saveCheckedState();
        SelectionFilter filter = new SelectionFilter(0);
        applyScanResult(isPalm, filter);
    }

    public void applyScanResult(boolean isPalm, SelectionFilter scannedProduct) {
        // The base version saves the column choices again only when the filter's key is non-empty.
        if (!scannedProduct.getKey().equals(""))
            saveCheckedState();
    }

    @Override
    public void finish() {
        // finish and quit both go through quitFinish; quit also reports the event as handled by
        // returning true.
        quitFinish();
    }

    @Override
    public final boolean quit() {
        quitFinish();
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters. previewPrices must be read before startReport, because onLoadData
        // calls addRowAndGet. getLayoutId must run before startReport and the settings thread,
        // because both read reportKey. Any failure is logged as Acc969 and errorSettingClose is
        // called.
        try {
            initBeforeLayout();
            if (isScreenLandscape())
                setContentView(R.layout.activity_main2l_report);
            else
                setContentView(R.layout.activity_main2_report);

            previewPrices = AppStorage.isViewIdState("preview_prices_report");
            pricesEnabled = AppOptions.isMssqlSyncEnabled();

            ViewGroup layoutMain = findViewById(R.id.container_main);
            // Inflated with no parent; only its btn_main2 part is added to container_main further
            // down.
            View v = getLayoutInflater().inflate(getLayoutId(), null);
            LinearLayout layoutNote = v.findViewById(R.id.btn_main2);
            String str = getString(getTitleId());
            TextView textView = findViewById(R.id.textView_main);
            textView.setText(str);
            textView.setOnClickListener(new MenuClickListener(6));
            textView.setOnLongClickListener(new LongClickConfirmListener(this, 1));
            ImageView imageView = findViewById(R.id.btn_back_main);
            imageView.setOnClickListener(new SetExitConfirmClickListener(this, 1));
            imageView.setOnLongClickListener(new LongClickConfirmListener(this, 0));
            // The admin logo is shown only for app types 1, 4 and 5.
            if (AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 4) {
                findViewById(R.id.btn_logo_admin).setVisibility(View.VISIBLE);
            }
            ArbDbButton button = v.findViewById(R.id.btn_report);
            button.setIconResource(R.drawable.ic_get_report_48);
            button.setOnClickListener(new ReportButtonClickListener(this, 1));
            button.setOnLongClickListener(new ReportPrintLongClickListener(this, 1));
            ArbDbButton button2 = v.findViewById(R.id.btn_print);
            button2.setOnClickListener(new SetExitConfirmClickListener(this, 0));
            button2.setOnLongClickListener(new ReportPrintLongClickListener(this, 0));
            button2.setIconResource(R.drawable.ic_print_48);

            startReport(v);
            layoutMain.addView(layoutNote);
            SettingsActivity.runSettingsSaveThread(this, R.id.settings, reportKey, false, false);

            // dateToEdit is assigned inside startReport, so this call must come after it; the end
            // date becomes now even if isDefReportToday already set it.
            dateToEdit.setToNow();
            gravityTextView(R.id.settings);
            initViews();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc969", ex);
            errorSettingClose();
        }
    }

    /**
     * Binds both date editors to this host, then fills the column list through onLoadData, builds
     * the columns_show part and restores each check box. An override must still assign
     * dateFromEdit and dateToEdit, since onCreate calls dateToEdit.setToNow afterwards.
     */
    public void startReport(View mainView) {
        dateFromEdit = mainView.findViewById(R.id.date_from_text);
        dateFromEdit.bindHost(this);
        // The start date defaults to AppOptions.beginningDate; with isDefReportToday the range
        // becomes the start of today through now, with both tags cleared first.
        dateFromEdit.setDate(AppOptions.beginningDate);

        dateToEdit = mainView.findViewById(R.id.date_to_edit);
        dateToEdit.bindHost(this);

        if (AppOptions.isDefReportToday) {
            dateFromEdit.setTag(null);
            dateToEdit.setTag(null);
            dateFromEdit.setStartDay();
            dateToEdit.setToNow();
        }

        loadUsers(mainView);
        onLoadData();
        ArrayList<SettingsState> colNote = reportItems;

        try {
            restartButtonMain();
            String colNoteM;
            ViewGroup layoutMainex = findViewById(R.id.examination_main);
            // Two parallel arrays with one slot per item; rate-0 items get empty strings, so they
            // keep their position but show nothing.
            String[] colNameClone = new String[colNote.size()];
            String[] colNoteMClone = new String[colNote.size()];
            for (int i = 0; i < colNote.size(); i++) {
                if (colNote.get(i).rate == 0) {
                    colNameClone[i] = "";
                    colNoteMClone[i] = "";
                } else {
                    colNameClone[i] = colNote.get(i).label;
                    colNoteMClone[i] = getLang(colNote.get(i).count);
                }
            }

            layoutMainex.addView(getPartMain(AppContext.translate(R.string.columns_show), colNameClone,
                    colNoteMClone, false,
                    false));

            // Each check box is looked up by its localized caption and set from the saved option
            // reportKey_label, falling back to the item's visible flag; for reportKey "sales" and
            // label "Date" the option key is "sales_Date".
            for (int i = 0; i < colNote.size(); i++) {
                if (colNote.get(i).rate != 0) {
                    colNoteM = getLang(colNote.get(i).count);
                    CompoundButton checkBox;
                    checkBox = getCheckBoxPart(colNoteM, colNoteM);
                    if (checkBox != null) {
                        checkBox.setChecked(AppOptions.getBoolOption(reportKey + "_" + colNote.get(i).label, colNote.get(i).visible));
                    }
                }
            }

        } catch (Exception ex) {
            // A failure here is logged and onCreate continues, so the column part may be only
            // partly built.
            ArbGlobal.addError("Acc295", ex);
        }
    }

    /**
     * Linear search on the label given to addItem; if labels repeat, the first match is returned.
     */
    public final SettingsState findItem(String label) {
        for (int i = 0; i < reportItems.size(); i++) {
            if (reportItems.get(i).label.equals(label))
                return reportItems.get(i);
        }
        return null; // ليس موجود
    }

    /**
     * Hook that receives every successful scan before the column check; empty in the base class.
     */
    public void onScanned(SelectionFilter scannedProduct) {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 6 carries a scan. onScanned always receives the parsed, trimmed SCAN_RESULT,
            // but applyScanResult runs only when hasSelectedColumns agrees. A cancelled scan only
            // shows cancel_import, and a missing extra throws and is logged by the outer catch.
            if (requestCode == 6) {
                if (resultCode == RESULT_OK) {
                    String rawValue = data.getStringExtra("SCAN_RESULT").trim();
                    final SelectionFilter scannedProduct = AppContext.parseScanResult(rawValue);
                    onScanned(scannedProduct);

                    if (hasSelectedColumns())
                        applyScanResult(false, scannedProduct);

                } else if (resultCode == RESULT_CANCELED) {
                    AppContext.showMessage(R.string.cancel_import);
                }
            }

            // Request 15 imports a report file whose name is built from the ReportGeneral base and
            // the active index chosen by reportFlag.
            if (requestCode == 15) {
                if (resultCode == RESULT_OK) {
                    int vType = AppOptions.getActiveIndex(reportFlag);

                    // fileName and isA4 use the same test: the default report printer when
                    // reportGuid is the default, otherwise the printer reportGuid.
                    String fileName = AppStorage.applyLanguageSuffix(vType, "ReportGeneral",
                            AppOptions.reportGuid.equals("00000000-0000-0000-0000-000000000000") ? AppContext.getDefaultReportKey() : AppContext.getReportKey(AppOptions.reportGuid));
                    boolean isA4 = AppOptions.reportGuid.equals("00000000-0000-0000-0000-000000000000") ? AppContext.getDefaultReportKey() : AppContext.getReportKey(AppOptions.reportGuid);
                    AppStorage.importReport(this, data, fileName, isA4);
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc347", ex);
        }
    }

    /**
     * Returns true as soon as any found column check box is checked, and also when no nonzero-rate
     * column has a check box at all. Otherwise, including after a logged exception, it shows
     * colse_toke and returns false. For example, two boxes found and both unchecked give visible 2
     * and a result of false.
     */
    public final boolean hasSelectedColumns() {

        var columns = reportItems;
        try {
            ArbGlobal.addMes("colReport: " + columns.size());
            int visible = 0;
            for (int i = 0; i < columns.size(); i++) {
                if (columns.get(i).rate != 0) {
                    CompoundButton checkBox = getCheckBoxPart(
                            getLang(columns.get(i).count),
                            getLang(columns.get(i).count)
                    );
                    if (checkBox != null) {
                        visible++;
                        if (checkBox.isChecked())
                            return true;
                    }
                }
            }
            if (visible == 0)
                return true;

        } catch (Exception ex) {
            ArbGlobal.addError("Acc400", ex);

        }

        showMes(R.string.colse_toke);
        return false;
    }

    /**
     * Callers treat true as stop and false as go on. It returns false only when the licence test
     * passes and at least one box from the paired guids and names arrays is checked. A non-default
     * licenseUnits, an expired licence and a GUID that is not allowed together show
     * license_num_grater_dev. With nothing checked it shows no_column_selected, and an exception
     * also yields true.
     */
    public final boolean validateSelection(String licenseUnits) {
        try {
            boolean selectionAllowed = true;
            if (!licenseUnits.equals("00000000-0000-0000-0000-000000000000") && LicenseManager.isLicenseExpired()
                    && !AppContext.isGuidAllowed(licenseUnits)) {
                showMesDialog(R.string.license_num_grater_dev);
                selectionAllowed = false;
            }
            if (!selectionAllowed) {
                return true;
            }
            // guids[i] and names[i] are used as a pair, so names must be at least as long as
            // guids.
            for (int i = 0; i < guids.length; i++) {

                CompoundButton checkBox = getCheckBoxPart(
                        guids[i],
                        names[i]
                );
                if (checkBox == null)
                    continue;
                if (checkBox.isChecked())
                    return false;
            }
            showMesDialog(R.string.no_column_selected);
            return true;
        } catch (Exception ex) {
            ArbGlobal.addError("DB214", ex);
        }
        return true;
    }


    public final String getReportLang(int id) {
        return getLocalized(id);
    }

    public final String getReportTitleText() {
        return getTitleHelp();
    }

    public final void registerFilterEdits(CustomersEdit customers, AccountsEdit accounts, CurrencySpinner currency, CostEdit cost) {
        setAccountFilter(customers, accounts, currency, cost);
    }

    public final int loadSpinner(ArbDbSQL sqlWork, String validGuids, String branchGuids, String costCenterGuids, String projectGuids, boolean includeDefault, int layout, int tagString) {
        return loadItems(sqlWork, validGuids, branchGuids, costCenterGuids, projectGuids, includeDefault, layout, tagString);
    }

    // The report screens call validateSelection and the checked-pattern lists under these names too.
    public final boolean isCurrencyInvalid(String licenseUnits) { return validateSelection(licenseUnits); }
    public final boolean isCurrencyMissing(String licenseUnits) { return validateSelection(licenseUnits); }
    public final boolean isDefaultGuid(String licenseUnits) { return validateSelection(licenseUnits); }
    public final boolean isEmptyGuid(String licenseUnits) { return validateSelection(licenseUnits); }
    public final boolean isGuidEmpty(String licenseUnits) { return validateSelection(licenseUnits); }
    public final boolean isInvalidCurrency(String licenseUnits) { return validateSelection(licenseUnits); }
    public final boolean isReportBlocked(String licenseUnits) { return validateSelection(licenseUnits); }
    public final String getCheckedPatternGuidsQuoted() { return getCheckedGuidsQuoted(); }
    public final String getGroupFilter() { return getCheckedGuidsQuoted(); }
    public final String getPatternFilter() { return getCheckedGuidsQuoted(); }
    public final String getPatternGuids() { return getCheckedGuidsQuoted(); }
    public final String getPatternGuidsSql() { return getCheckedGuidsQuoted(); }
    public final String getPatternsGUIDs() { return getCheckedGuidsQuoted(); }
    public final String getPatternsList() { return getCheckedGuidsQuoted(); }
    public final String getPatternsSql() { return getCheckedGuidsQuoted(); }
    public final String getPatternsWhere() { return getCheckedGuidsQuoted(); }
    public final String getPosPatternFilter() { return getCheckedGuidsQuoted(); }
    public final String getSelectedPatterns() { return getCheckedGuidsQuoted(); }
    public final String getAccessFilter() { return getCheckedGuids(); }
    public final String getCheckedPatternGuids() { return getCheckedGuids(); }
    public final String getFilterGuid() { return getCheckedGuids(); }
    public final String getFilterText() { return getCheckedGuids(); }
    public final String getPresetGuid() { return getCheckedGuids(); }
    public final String getReportFilterGUID() { return getCheckedGuids(); }
    public final String getSelectedGUID() { return getCheckedGuids(); }
    public final String getSelectedGuid() { return getCheckedGuids(); }

    /**
     * Reads the stored visible flag rather than the live check box, so the answer reflects the
     * last saveCheckedState or the initial true; an unknown label gives false.
     */
    public final boolean isItemChecked(String columnName) {
        try {
            SettingsState item = findItem(columnName);
            if (item == null) {
                return false;
            }
            return item.visible;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc295", ex);
            return false;
        }
    }

    /**
     * Copies each found check box into its item's visible flag and into the option
     * reportKey_label. It then hands the whole list to ReportPreview.copyRowsFromList and calls
     * saveChecks. Rate-0 items and columns without a box keep their previous flag. An exception
     * stops the loop, is logged, and skips the copy and saveChecks.
     */
    public final void saveCheckedState() {
        var mainExec = reportItems;
        try {
            for (int i = 0; i < mainExec.size(); i++) {
                if (mainExec.get(i).rate != 0) {
                    String colNoteM = getLang(mainExec.get(i).count);
                    CompoundButton checkBox;
                    checkBox = getCheckBoxPart(colNoteM, colNoteM);
                    if (checkBox != null) {
                        mainExec.get(i).visible = checkBox.isChecked();
                        AppOptions.setBoolOption(reportKey + "_" + mainExec.get(i).label, checkBox.isChecked());
                    }
                }
            }
            ReportPreview.copyRowsFromList(mainExec);
            saveChecks();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc400", ex);

        }
    }

    /**
     * A customer selection takes precedence over an account, and filterName then comes from the
     * customer edit's title. Currency is taken only when its GUID is not the default, and cost
     * only when the edit is non-empty. Fields are never cleared, so with nothing selected the
     * earlier values remain.
     */
    public final void setAccountFilter(CustomersEdit customers, AccountsEdit accounts,
                                       CurrencySpinner currency, CostEdit cost) {
        if (customers != null && !customers.isEmpty()) {
            searchName = customers.getName();
            filterName = getLang(customers.getTitle());
        } else if (accounts != null && !accounts.isEmpty()) {
            searchName = accounts.getName();
            filterName = getLang(R.string.accounts);
        }
        if (currency != null && !currency.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
            currencyName = currency.getName();
            currencyGuid = currency.getGUID();
        }
        if (cost != null && !cost.isEmpty())
            costName = cost.getName();
    }

    /**
     * Same precedence pattern: customers, then waiters, then tables; only the first non-empty one
     * sets searchName and filterName.
     */
    public final void setCustomerFilter(CustomersEdit customers, WaitersEdit waiters,
                                        TablesEdit tables) {
        if (customers != null && !customers.isEmpty()) {
            searchName = customers.getName();
            filterName = getLang(customers.getTitle());
        } else if (waiters != null && !waiters.isEmpty()) {
            searchName = waiters.getName();
            filterName = getLang(R.string.waiters);
        } else if (tables != null && !tables.isEmpty()) {
            searchName = tables.getName();
            filterName = getLang(R.string.report_tables_at_restaurant3);
        }
    }


    /**
     * Groups take precedence over materials for the name fields; currency and cost follow the same
     * rules as setAccountFilter.
     */
    public final void setGroupFilter(GroupsEdit groups, MaterialsEdit materials,
                                     CurrencySpinner currency, CostEdit cost) {
        if (groups != null && !groups.isEmpty()) {
            searchName = groups.getName();
            filterName = getLang(R.string.groups_material);
        } else if (materials != null && !materials.isEmpty()) {
            searchName = materials.getName();
            filterName = getLang(R.string.materials_list);
        }
        if (currency != null && !currency.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
            currencyName = currency.getName();
            currencyGuid = currency.getGUID();
        }
        if (cost != null && !cost.isEmpty())
            costName = cost.getName();
    }

    /**
     * Checks groups, materials, waiters, then tables; the first non-empty one wins, and currency
     * and cost are left untouched.
     */
    public final void setGroupMaterialFilter(GroupsEdit groups, MaterialsEdit materials,
                                             WaitersEdit waiters, TablesEdit tables) {
        if (groups != null && !groups.isEmpty()) {
            searchName = groups.getName();
            filterName = getLang(R.string.groups_material);
        } else if (materials != null && !materials.isEmpty()) {
            searchName = materials.getName();
            filterName = getLang(R.string.materials_list);
        } else if (waiters != null && !waiters.isEmpty()) {
            searchName = waiters.getName();
            filterName = getLang(R.string.waiters);
        } else if (tables != null && !tables.isEmpty()) {
            searchName = tables.getName();
            filterName = getLang(R.string.report_tables_at_restaurant3);
        }
    }

    /**
     * Users take precedence over targetUsers, which take precedence over waiters; with none
     * selected, searchName and filterName keep their old values.
     */
    public final void setUserFilter(UsersEdit users, UsersEdit targetUsers, WaitersEdit waiters) {
        if (users != null && !users.isEmpty()) {
            searchName = users.getName();
            filterName = getLang(R.string.users);
        } else if (targetUsers != null && !targetUsers.isEmpty()) {
            searchName = targetUsers.getName();
            filterName = getLang(R.string.report_users);
        } else if (waiters != null && !waiters.isEmpty()) {
            searchName = waiters.getName();
            filterName = getLang(R.string.waiters);
        }
    }

    /**
     * Sends every filter field, the SQL and isLatinName with the intent and starts it, so dates
     * and the matching set*Filter call must come first.
     */
    public final void putReportExtras(Intent intent, String sql, boolean isLatinName) {
        intent.putExtra("typeReport", reportType);
        intent.putExtra("dateFrom", dateFrom);
        intent.putExtra("dateTo", dateTo);
        intent.putExtra("currencyNameReport", currencyName);
        intent.putExtra("currencyGuidReport", currencyGuid);
        intent.putExtra("costReport", costName);
        intent.putExtra("searchReport", searchName);
        intent.putExtra("filterNameReport", filterName);
        intent.putExtra("isLatinName", isLatinName);
        intent.putExtra("sql", sql);
        startActivity(intent);
    }

}
