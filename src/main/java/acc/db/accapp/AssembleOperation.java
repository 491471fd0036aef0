/*
 * Edits an assembly operation, which ties an input bill and an output bill to one
 * AssembleOperation row. onCreate picks a layout and calls loadPatternSettings. That method reads
 * the assembly pattern and both bill patterns from the database, then calls startSetting to fix
 * the table, filters and views. When saving, saveRecord or saveNewRecord calls saveBill. saveBill
 * first writes both bills through postBills and then inserts or updates the operation row.
 * assembleType decides which bill counts as current, which bill's items are loaded on selection,
 * and which bill receives the entered items rather than the expanded list.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public class AssembleOperation extends BillBaseActivity {

    /**
     * Pattern GUID used to open the input bill source
     */
    public String inPatternsGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Pattern GUID used to open the output bill source
     */
    public String outPatternsGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * GUID of the input bill
     */
    public String billInGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * GUID of the output bill
     */
    public String billOutGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Records the name of the assembly document.
     */
    public String assembleName = "";

    /**
     * Assembly type read from the pattern; 1 makes the input bill the current one.
     */
    public int assembleType = 0;

    /**
     * Automatic warehouse settings
     */
    public boolean autoWarehouses = true;

    /**
     * Settings of the input bill pattern
     */
    public String inPatternGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Read from DefCashAccGUID of the input bill pattern and passed to the input bill's saveBill
     * call in postBills.
     */
    public String inCashAccGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Read from DefStoreGUID of the input bill pattern. It is used when saving, deleting or
     * recycling the input bill.
     */
    public String inStoreGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Settings of the output bill pattern
     */
    public String outPatternGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Read from DefCashAccGUID of the output bill pattern and passed to the output bill's saveBill
     * call.
     */
    public String outCashAccGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Read from DefStoreGUID of the output bill pattern. It is used when saving, deleting or
     * recycling the output bill.
     */
    public String outStoreGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Source 1 button
     */
    public ArbDbButton source00Button;

    /**
     * Source 2 button
     */
    public ArbDbButton source01Button;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A separate layout is used in landscape. Both layouts must supply the view ids that
            // startSetting and the source buttons look up.
            if (isScreenLandscape())
                setContentView(R.layout.ui_assemble_landscape);
            else
                setContentView(R.layout.ui_assemble);
            // This must follow setContentView, because it ends in startSetting and
            // gravityTextView, which look up views in the inflated layout.
            loadPatternSettings();
            gravityLayoutView(R.id.layToolbar);
            gravityLayoutView(R.id.layToolbarMain);
            gravityLayoutView(R.id.layFormFoot);
            findViewById(R.id.btnSearch).setEnabled(false);
            startAutoSave(false);
        } catch (Exception ex) {
            // Any failure while building the screen is logged and the screen is closed through
            // errorSettingClose, rather than left half set up.
            ArbGlobal.addError("Acc286", ex);
            errorSettingClose();
        }
    }

    /**
     * Gets the current bill GUID.
     */
    @Override
    public final String getCurrentGUID() {
        String guid = "00000000-0000-0000-0000-000000000000";
        // Type 1 makes the input bill current. Any other type, including the default 0, uses the
        // output bill.
        if (this.assembleType == 1) guid = this.billInGuid;
        else guid = this.billOutGuid;
        return guid;
    }

    public final void loadPatternSettings() throws Exception {
        ArbDbCursor rst = null;
        // The assembly pattern to edit comes from the intent extra PatternsGUID. Single quotes are
        // doubled below because the value is placed inside SQL string literals, so a'b becomes
        // a''b.
        this.patternGUID = this.getExtrasGUID("PatternsGUID");
        String patternKey = this.patternGUID.replace("'", "''");

        // The first query reads the pattern's display name (the column is chosen by
        // AppContext.getNameColumn), its Type, and flags from the joined output bill pattern.
        String sql = " select AssemblePatterns.";
        sql += AppContext.getNameColumn();
        sql += " as AssembleName, AssemblePatterns.Type as AssembleType,  ";
        sql += "BillsPatterns.* from AssemblePatterns  ";
        sql += "inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID  ";
        sql += "where AssemblePatterns.GUID = '";
        sql += patternKey;
        sql += "' ";
        try {
            rst = AppContext.getDatabase().rawQuery(sql);
            rst.moveToFirst();
            // If no pattern row matches, the field defaults stay in place and the code goes on to
            // the next query.
            if (!rst.isAfterLast()) {
                this.assembleType = rst.getInt("AssembleType");
                this.assembleName = rst.getStr("AssembleName");
                this.settings.patternName = rst.getStr("AssembleName");
                this.settings.isInput = rst.getBool("IsInput");
                this.settings.isUnity = rst.getBool("IsUnity");
                this.settings.isAutoEntry = rst.getBool("IsAutoEntry");
                this.settings.isDeleteFinal = rst.getBool("IsDeleteFinal");
            }
        } finally {
            if (rst != null) rst.close();
        }

        // The second query reads the output bill pattern again for its GUID, cash account, store
        // and flags. Its IsUnity replaces the value set by the first query.
        sql = " select BillsPatterns.* from AssemblePatterns  ";
        sql += "inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID  ";
        sql += "where AssemblePatterns.GUID = '";
        sql += patternKey;
        sql += "' ";
        rst = AppContext.getDatabase().rawQuery(sql);
        try {
            rst.moveToFirst();
            if (!rst.isAfterLast()) {
                this.outPatternGuid = rst.getGuid("GUID");
                rst.getGuid("DefBillAccGUID");
                rst.getGuid("DefDiscAccGUID");
                this.outCashAccGuid = rst.getGuid("DefCashAccGUID");
                rst.getGuid("DefBankAccGUID");
                this.outStoreGuid = rst.getGuid("DefStoreGUID");
                rst.getGuid("DefExtraAccGUID");
                rst.getGuid("DefTaxAccGUID");
                rst.getGuid("CostGUID");
                // defCostPrice is later passed to updateItemAmounts and buildExpandedItems in
                // postBills.
                this.settings.defCostPrice = rst.getInt("DefCostPrice");

                rst.getBool("IsAutoEntry");
                this.autoWarehouses = rst.getBool("IsAutoWarehouses");
                boolean isNotPostWarehouses = rst.getBool("IsNotPostWarehouses");
                this.settings.isUnity = rst.getBool("IsUnity");
                this.settings.isPrice = rst.getBool("IsPrice");
                this.settings.isNotes = rst.getBool("IsNotes");
                this.settings.isSearchBarcode = rst.getBool("IsSearchBarcode");
                // IsNotPostWarehouses overrides IsAutoWarehouses. For example, both flags true
                // leave autoWarehouses false.
                if (isNotPostWarehouses) this.autoWarehouses = false;
            }
        } finally {
            if (rst != null) rst.close();
        }

        ArbGlobal.addMes("setAssemble: 03");
        // The third query uses PatternsInGUID to reach the input bill pattern. It keeps only the
        // pattern GUID, cash account and store.
        sql = " select BillsPatterns.* from AssemblePatterns  ";
        sql += "inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsInGUID  ";
        sql += "where AssemblePatterns.GUID = '";
        sql += patternKey;
        sql += "' ";
        rst = AppContext.getDatabase().rawQuery(sql);

        try {
            rst.moveToFirst();
            if (!rst.isAfterLast()) {
                this.inPatternGuid = rst.getGuid("GUID");
                rst.getGuid("DefBillAccGUID");
                rst.getGuid("DefDiscAccGUID");
                this.inCashAccGuid = rst.getGuid("DefCashAccGUID");
                rst.getGuid("DefBankAccGUID");
                this.inStoreGuid = rst.getGuid("DefStoreGUID");
                rst.getGuid("DefExtraAccGUID");
                rst.getGuid("DefTaxAccGUID");
                rst.getGuid("CostGUID");

            }
        } finally {
            if (rst != null) rst.close();
        }

        // When the feature is off, deletions always take the recycle-bin branch of
        // deleteCurrentRow.
        if (!AppOptions.isFeatureEnabled())
            this.settings.isDeleteFinal = false;
        // startSetting runs last because it uses patternGUID and copies assembleName into
        // titleText, both of which are set above.
        this.startSetting();
        gravityTextView(R.id.lblAssembleName);
        this.updateButtonVisibility();
    }

    @Override
    public final void startSetting() {
        // tableName is the table that saveBill writes to and that selectRecord and getMaxNumber
        // read from.
        this.tableName = "AssembleOperation";

        this.numberColumn = "Number";
        this.dateColumn = "Date";
        this.orderColumn = "Date";
        // ownerColumn scopes numbering to this pattern, so each pattern numbers its operations
        // separately.
        this.ownerColumn = "(AssemblePatternsGUID = '" + this.patternGUID.replace("'", "''") + "')";
        // With a pattern GUID P, the list filter becomes "(AssemblePatternsGUID = 'P') and
        // (IsRecycleBin = 0) ", which hides recycled operations. buildFilterSql reuses this text.
        this.extraFilter = "(AssemblePatternsGUID = '" + this.patternGUID.replace("'", "''") + "')";
        this.extraFilter = this.extraFilter + " and (IsRecycleBin = 0) ";
        this.useDateRange = false;
        this.allowAdd = false;
        // Permissions are loaded for this pattern before the buttons are bound.
        this.loadPermissions(this.patternGUID, true, false);
        this.bindButtons(false);
        // saveBill reads the date and date-time from this control, so it must be bound before any
        // save.
        this.calendarEdit = (CalendarEdit) findViewById(R.id.calendarEdit);
        this.calendarEdit.bindHost(this);
        this.source00Button = findViewById(R.id.btnSource00);
        this.source01Button = findViewById(R.id.btnSource01);
        // titleText is set before the base class setup runs.
        this.titleText = this.assembleName;

        super.startSetting();

        // This is set after super.startSetting. It limits material choices to rows with IsView = 1
        // and IsAssemble = 1.
        this.materialEdit.whereClause = "(IsView=1) and (IsAssemble = 1)";
        this.showAddButton = true;

        findViewById(R.id.seperatorComboGroup).setVisibility(View.GONE);
        // Screen mode 1 also hides the combo toolbar. The combo separator is hidden in every mode.
        if (this.getScreenMode() == 1)
            findViewById(R.id.layComboToobar).setVisibility(View.GONE);

        // The quantity button stays only when all of these hold: hideQtyButton is off, the pattern
        // has add-id or modified-id state, and appType is not 3. Any other case hides it.
        if (!AppOptions.hideQtyButton && (AppStorage.isAddIdEnabled(this.patternGUID) || AppStorage.isModifiedIdState(this.patternGUID)) && AppStorage.appType != 3) {
            return;
        } else {
            findViewById(R.id.btnQty).setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean saveRecord(boolean saveAndNew, boolean saveAndClose) throws Exception {
        // The base save runs first, then the two bills and the operation row are written. The
        // result is true whatever saveBill returns.
        super.saveRecord(saveAndNew, saveAndClose);
        this.saveBill(saveAndNew, saveAndClose, false);
        return true;
    }

    @Override
    public final boolean saveNewRecord(boolean saveAndNew, boolean saveAndClose) throws Exception {
        // Same order as saveRecord, but saveBill is told this is a new record, so it inserts
        // instead of updating.
        super.saveNewRecord(saveAndNew, saveAndClose);
        this.saveBill(saveAndNew, saveAndClose, true);
        return true;
    }

    @Override
    public void clickPrint(View view) {
        try {
            // Totals are refreshed before the background print task starts, so it works on current
            // values.
            this.refreshButtonsAndTotals();

            // An indeterminate progress dialog is shown while DialogTaskThread, started with code
            // 1, does the work off the UI thread.
            ProgressDialog progDialog = ProgressDialog.show(this, "", this.getLang(R.string.msg_waiting), true);
            new DialogTaskThread(progDialog, 1).start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc904", ex);
        }
    }

    /**
     * 保存
     */
    public final boolean saveBill(boolean saveAndNew, boolean saveAndClose, boolean isNewRecord) throws Exception {
        int maxNumber = 0;
        String guid = "";
        String sql = "";
        // The date, date-time and notes are read once and shared by both bills and the operation
        // row.
        String date = this.calendarEdit.getDate();
        String dateTime = this.calendarEdit.getDateTime();
        String notes = noteField.getStr();

        if (isNewRecord) {
            // Save New Bills
            this.postBills(date, dateTime);

            // 存储操作单
            maxNumber = AppContext.getMaxNumber(this.tableName, this.ownerColumn);
            // The number is one above what getNextNumber returns within ownerColumn; 7 gives 8.
            maxNumber++;
            // This GUID identifies the operation row. The bill GUIDs come from the fields, which
            // resetForm sets.
            guid = ArbSQLGlobal.newGuid();

            sql = " insert into ";
            sql = sql + this.tableName;
            sql = sql + "  (Number, GUID, Date, DateTime, Notes, BillInGUID, BillOutGUID, AssemblePatternsGUID, DeviceSave, DeviceID, SecurityID, IsOffline, ModifiedDate, UserGUID) ";
            sql = sql + " values ";
            sql = sql + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            // The bind positions follow the column list above, from 1 for Number to 14 for
            // UserGUID.
            ArbDbStatement stmt = AppContext.getDatabase().compileStatement(sql);
            stmt.bindInt(1, maxNumber);
            stmt.bindGuid(2, guid);
            stmt.bindDate(3, date);
            stmt.bindDateTime(4, dateTime);
            stmt.bindStr(5, notes);
            stmt.bindGuid(6, this.billInGuid);
            stmt.bindGuid(7, this.billOutGuid);
            stmt.bindGuid(8, this.patternGUID);
            stmt.bindInt(9, AppContext.getDeviceSave());
            stmt.bindInt(10, AppContext.deviceId);
            stmt.bindInt(11, this.securityLevel);
            stmt.bindBool(12, AppContext.settingsHolder.isOffline);
            stmt.bindDateTime(13, AppContext.getDateTimeNow());
            stmt.bindGuid(14, AppContext.currentUserGuid);

            stmt.executeInsert();
            // entryGUID now points at the inserted row, so a later save of the same record goes
            // through the update branch.
            this.entryGUID = guid;

            this.runOnUiThread(new AssembleRunnable(this, 0));
            this.showMes(R.string.msg_saved_s);

            return true;
        } else {
            // Save Edited Bills
            this.postBills(date, dateTime);

            // Number, AssemblePatternsGUID and SecurityID are not changed when editing. Only
            // dates, notes, bill links and audit columns are rewritten.
            sql = " update ";
            sql = sql + this.tableName;
            sql = sql + " set ";
            sql = sql + " Date = ?, DateTime = ?, Notes = ?, BillInGUID = ?, BillOutGUID = ?,";
            sql = sql + " IsOffline = ?, DeviceSave = ?, DeviceID = ?, ModifiedDate = ?, UserGUID = ? ";
            sql = sql + " where GUID = ? ";

            ArbDbStatement stmt = AppContext.getDatabase().compileStatement(sql);
            stmt.bindDate(1, date);
            stmt.bindDateTime(2, dateTime);
            stmt.bindStr(3, notes);
            stmt.bindGuid(4, this.billInGuid);
            stmt.bindGuid(5, this.billOutGuid);
            stmt.bindBool(6, AppContext.settingsHolder.isOffline);
            stmt.bindInt(7, AppContext.getDeviceSave());
            stmt.bindInt(8, AppContext.deviceId);
            stmt.bindDateTime(9, AppContext.getDateTimeNow());
            stmt.bindGuid(10, AppContext.currentUserGuid);
            // The row is found by entryGUID, so this branch depends on it being set by an earlier
            // insert or record selection.
            stmt.bindGuid(11, this.entryGUID);

            stmt.executeUpdate();

            // The UI follow-up uses variant 1 here, while a new record uses variant 0.
            this.runOnUiThread(new AssembleRunnable(this, 1));
            this.showMes(R.string.msg_saved_f);

            return true;
        }
    }

    /**
     * Posting Bills
     */
    public final void postBills(String date, String dateTime) throws Exception {
        // Builds one ReportFilter bill line per entered line: qty holds the quantity in base units
        // and unitFact the unit factor.
        ArrayList<ReportFilter> itemsData = new ArrayList<ReportFilter>();
        int intEntry;
        int expanedCount = 0;
        double qtyValue = 0;
        double qtyFactor = 0;
        ArrayList<ReportFilter> li = null;
        PosItemData itemEntry = null;
        ReportFilter nItemEntry = null;
        String currencyGuid = "";
        int curencyNumber = 0;

        // Only entries for which findItemIndex returns -1 are collected.
        for (int i = 0; i < this.itemsAdapter.itemCount; i++) {
            // Expand the items in the vector
            intEntry = this.itemsAdapter.findItemIndex(this.itemsAdapter.items[i].guid);
            if (intEntry == -1) {
                itemEntry = this.itemsAdapter.items[i];
                qtyValue = itemEntry.qty;

                // Lines with zero quantity are skipped, so they never reach either bill.
                if (qtyValue != 0 && qtyValue != 0) {
                    qtyFactor = itemEntry.factor;
                    // A factor of 0 is treated as 1. For example, qty 3 with factor 12 gives
                    // nItemEntry.qty 36 and unitFact 12. Qty 3 with factor 0 gives 3 and 1.
                    if (qtyFactor == 0) qtyFactor = 1;

                    nItemEntry = new ReportFilter();
                    nItemEntry.materialGuid = itemEntry.partGuid;
                    nItemEntry.price = itemEntry.unitPrice;
                    nItemEntry.qty = qtyValue * qtyFactor;
                    nItemEntry.unity = itemEntry.unityId;
                    nItemEntry.unitFact = qtyFactor;
                    itemsData.add(nItemEntry);
                }
            }
        }

        expanedCount = itemsData.size();
        // If no line survives, neither bill is saved, and saveBill still goes on to write the
        // operation row.
        if (expanedCount > 0) {
            // Both bills use the default currency item with currency number 1.
            currencyGuid = AppContext.settingsHolder.findDefaultItem().guid;
            curencyNumber = 1;

            // Amounts on the entered lines are updated first. buildExpandedItems then derives the
            // second list from them, using the same cost-price mode and date.
            AppStorage.updateItemAmounts(this.settings.defCostPrice, date, itemsData);
            li = AppStorage.buildExpandedItems(this.settings.defCostPrice, date, itemsData);

            // With type 1, the input bill gets the entered lines and the output bill gets the
            // expanded list. Any other type swaps the two lists between the bills.
            if (this.assembleType == 1) {
                AppStorage.saveBill(this, this.billInGuid, this.inPatternGuid, date, dateTime, "", 0, "00000000-0000-0000-0000-000000000000", this.inCashAccGuid, this.inStoreGuid,
                        0, 0, 0, 0, 0, false, AppContext.currentUserGuid, currencyGuid, curencyNumber, itemsData, this.autoWarehouses);

                AppStorage.saveBill(this, this.billOutGuid, this.outPatternGuid, date, dateTime, "", 0, "00000000-0000-0000-0000-000000000000", this.outCashAccGuid, this.outStoreGuid
                        , 0, 0, 0, 0, 0, false, AppContext.currentUserGuid, currencyGuid, curencyNumber, li, this.autoWarehouses);
            } else {
                AppStorage.saveBill(this, this.billOutGuid, this.outPatternGuid, date, dateTime, "", 0, "00000000-0000-0000-0000-000000000000", this.outCashAccGuid, this.outStoreGuid
                        , 0, 0, 0, 0, 0, false, AppContext.currentUserGuid, currencyGuid, curencyNumber, itemsData, this.autoWarehouses);

                AppStorage.saveBill(this, this.billInGuid, this.inPatternGuid, date, dateTime, "", 0, "00000000-0000-0000-0000-000000000000", this.inCashAccGuid, this.inStoreGuid,
                        0, 0, 0, 0, 0, false, AppContext.currentUserGuid, currencyGuid, curencyNumber, li, this.autoWarehouses);
            }
        }
    }

    /**
     * 选中事件
     */
    @Override
    public final void selectRecord(int position, String recordGuid) throws Exception {
        // The base selection runs first. Then the operation's own columns are loaded by GUID, with
        // the GUID's quotes doubled.
        super.selectRecord(position, recordGuid);

        // 加载主要用户输入数据
        String sql = " where GUID = '";
        sql += recordGuid.replace("'", "''");
        sql += "'";

        String columnsSql = "Number, Date, Notes, BillInGUID, BillOutGUID, SecurityID, ModifiedDate, UserGUID";
        sql = " select " + columnsSql + " from " + this.tableName + sql;
        ArbDbCursor rst = AppContext.getDatabase().rawQuery(sql);
        boolean handedOff = false;
        try {
            rst.moveToFirst();
            if (!rst.isAfterLast()) {
                this.loadFromCursor(rst);
                String selectedGUID = "00000000-0000-0000-0000-000000000000";
                // Type 1 loads grid items from the input bill and any other type from the output
                // bill, matching getCurrentGUID.
                if (this.assembleType == 1) selectedGUID = rst.getGuid("BillInGUID");
                else selectedGUID = rst.getGuid("BillOutGUID");

                this.itemsAdapter.queryBillItems(selectedGUID);

                // The open cursor is passed to the UI task with code 10. After the handoff, the
                // finally block leaves it open. It is closed here only when no row was found or an
                // error happened first.
                this.runOnUiThread(new UiActionTask(this, rst, 10));
                handedOff = true;
            }
        } finally {
            if (!handedOff) rst.close();
        }
    }

    @Override
    public final boolean validateBeforeSave() {
        try {
            this.refreshButtonsAndTotals();
            // A save is refused with a message when no active item lines exist. Otherwise the base
            // checks decide.
            if (this.itemsAdapter.countActiveItems() == 0) {
                this.showMes(R.string.msg_Not_Entered);
                return false;
            }
            return super.validateBeforeSave();
        } catch (Exception ex) {
            // Any error during validation is logged and treated as a failed check.
            ArbGlobal.addError("Acc1127", ex);
            return false;
        }
    }

    /**
     * The base item-saving step does nothing here. Item lines are written inside the bills saved
     * by postBills.
     */
    @Override
    public final void saveItems(String guid, boolean saveAndNew, boolean saveAndClose) {
    }

    @Override
    public final void resetForm() {
        // Fresh bill GUIDs are made before the base reset, so the next new record posts its bills
        // under new ids.
        this.billInGuid = ArbSQLGlobal.newGuid();
        this.billOutGuid = ArbSQLGlobal.newGuid();
        super.resetForm();
        try {
            // Both source-bill links are hidden on a new form until updateSourceButtons shows
            // them.
            findViewById(R.id.laySource00).setVisibility(View.GONE);
            findViewById(R.id.laySource01).setVisibility(View.GONE);
            this.refreshItems(true);
            this.refreshLayout();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc499", ex);
        }
    }

    @Override
    public final void deleteCurrentRow() throws Exception {
        // With final delete on, the operation row is deleted through the base class, then both
        // bills with their stores. true is passed for the input bill and false for the output
        // bill.
        if (this.settings.isDeleteFinal) {
            super.deleteCurrentRow();
            AppStorage.deleteBill(this.billInGuid, this.inStoreGuid, true);
            AppStorage.deleteBill(this.billOutGuid, this.outStoreGuid, false);
        } else {
            // The bill GUIDs are copied before the operation row is moved to the recycle bin.
            String editBillInGuid = this.billInGuid;
            String editBillOutGuid = this.billOutGuid;
            BondCodes.moveToRecycleBin("AssembleOperation", this.entryGUID);
            // When billsKeptOnDelete is set, the bills stay untouched and only the operation row
            // is recycled.
            if (!AppOptions.billsKeptOnDelete) {
                AppStorage.recycleBill(editBillInGuid, this.inStoreGuid, true);
                AppStorage.recycleBill(editBillOutGuid, this.outStoreGuid, false);
            }
            execSqlIfNotEmpty("");
        }
    }

    @Override
    public final String buildFilterSql(String patternNumber) {
        super.buildFilterSql(patternNumber);

        String patternsFilter = this.extraFilter;
        String filter = "";
        String sql = "";
        String orderSql = "";

        try {
            // An empty patternNumber adds no number filter. On MSSQL the number is converted to
            // varchar so it can be compared with the quoted text.
            if (!patternNumber.equals("")) {
                if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                    filter = " (CONVERT(varchar, AssembleOperation.Number) = '" + patternNumber.replace("'", "''") + "') ";
                else
                    filter = " (AssembleOperation.Number = '" + patternNumber.replace("'", "''") + "') ";
            }

            sql = " select ";
            // MSSQL caps rows with TOP maxRows after select. Other databases get LIMIT maxRows at
            // the end instead.
            if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                sql = " select  top " + Integer.toString(AppOptions.maxRows);

            // Number is returned both as Number and as Code, and Notes as Name, giving the list
            // its code, name and date columns.
            sql += " AssembleOperation.Number as Number, AssembleOperation.GUID as GUID, AssembleOperation.Number as Code,  ";
            sql += " AssembleOperation.Notes as Name, ";
            sql += " AssembleOperation.Date as Date ";
            sql += " from AssembleOperation ";

            // For example, number 5 on a non-MSSQL database gives "where (AssembleOperation.Number
            // = '5') and" followed by extraFilter, then the ordering and LIMIT.
            if (!filter.equals("")) {
                sql = sql + " where " + filter;
                if (!patternsFilter.equals("")) {
                    sql = sql + " and " + patternsFilter;
                }
            } else if (!patternsFilter.equals(""))
                sql = sql + " where " + patternsFilter;

            // Newest date first; operations on the same date are ordered by number, highest first.
            orderSql = " order by AssembleOperation.Date DESC, AssembleOperation.Number DESC ";

            sql = sql + orderSql;
            if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                sql = sql + " LIMIT " + Integer.toString(AppOptions.maxRows);

        } catch (Exception ex) {
            // On error the failure is logged and whatever SQL was built so far is returned.
            ArbGlobal.addError("Acc259", ex);
        }
        return sql;
    }

    @Override
    public final double getUnitFactor() {
        // The unit factor is fixed at 1 for this screen.
        return 1;
    }

    /**
     * 打开操作单来源
     */
    @Override
    public void clickSource00(View view) {
        try {
            // This opens the output bill in Bills with its pattern and GUID as extras, unless
            // billOutGuid still holds its initial default.
            if (!this.billOutGuid.equals("00000000-0000-0000-0000-000000000000")) {
                Intent i = new Intent(this, Bills.class);
                i.putExtra("PatternsGUID", this.outPatternsGuid);
                i.putExtra("GUID", this.billOutGuid);
                // Open
                startActivity(i);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc793", ex);
        }
    }

    /**
     * 打开操作单来源
     */
    @Override
    public void clickSource01(View view) {
        try {
            // Source 01 opens the input bill, mirroring clickSource00, which opens the output
            // bill.
            if (!this.billInGuid.equals("00000000-0000-0000-0000-000000000000")) {
                Intent i = new Intent(this, Bills.class);
                i.putExtra("PatternsGUID", this.inPatternsGuid);
                i.putExtra("GUID", this.billInGuid);
                startActivity(i);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc792", ex);
        }
    }

    /**
     * Looks up a bill's number and pattern name, sets the button text on the UI thread, and
     * returns the bill's pattern GUID. If there is no row or an error occurs, it returns the
     * initial default.
     */
    public static String loadBillLabel(AssembleOperation parent, String sourceGUID, Button sourceText) {
        String sql = "";
        String caption = "";
        String arName = "";
        String patternGUID = "00000000-0000-0000-0000-000000000000";
        ArbDbCursor rst = null;

        try {
            try {
                sql = "select Bills.Number, Bills.StoreGUID, BillsPatternsGUID, BillsPatterns." + AppContext.getNameColumn() +
                        " as Name from Bills  inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID  " +
                        "where Bills.GUID = '" + sourceGUID.replace("'", "''") + "' ";
                rst = AppContext.getDatabase().rawQuery(sql);
                rst.moveToFirst();
                if (!rst.isAfterLast()) {
                    rst.getGuid("StoreGUID");
                    patternGUID = rst.getGuid("BillsPatternsGUID");

                    arName = rst.getStr("Name");
                    // For example, pattern name "Sales" and number 12 give the label "Sales: 12".
                    // It is copied to a final local so the lambda can use it.
                    caption = arName + ": " + rst.getStr("Number");
                    final String label = caption;
                    parent.runOnUiThread(() -> sourceText.setText(label));
                }
            } finally {
                if (rst != null) rst.close();
            }
        } catch (Exception ex) {
            // Errors from the query or cursor are logged here, and the default pattern GUID is
            // still returned.
            ArbGlobal.addError("Acc791", ex);
        }
        return patternGUID;
    }

    public final void updateSourceButtons() {
        // laySource01 follows inPatternsGuid and laySource00 follows outPatternsGuid. Each is
        // shown only when its pattern GUID differs from the initial default.
        if (!this.inPatternsGuid.equals("00000000-0000-0000-0000-000000000000")) {
            findViewById(R.id.laySource01).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.laySource01).setVisibility(View.GONE);
        }

        if (!this.outPatternsGuid.equals("00000000-0000-0000-0000-000000000000")) {
            findViewById(R.id.laySource00).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.laySource00).setVisibility(View.GONE);
        }
    }
}
