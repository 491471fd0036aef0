/*
 * Runs the screen for a stock transfer between two stores, saved as one TransferOperation row that
 * links an out bill and an in bill, each on its own bill pattern. onCreate picks the layout and
 * calls loadTransferPattern, which reads both bill patterns of the transfer pattern and then calls
 * startSetting to bind the editors and set the table, numbering and list filters. Saving reaches
 * updateTransfer through saveRecord or saveNewRecord. updateTransfer writes the out bill, then the
 * in bill, from the same items, and then inserts or updates the transfer row. While it runs,
 * settings.isViewOnly tracks which half is being written, and getStoreGUID, hasMaterialOverride
 * and isExtraEnabled all read that flag.
 */
package acc.db.accapp;

import acc.db.acclib.CostEdit;
import acc.db.acclib.StoresEdit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Keeps the two store editors, two cost editors, two bill GUIDs and two bill pattern GUIDs of one
 * transfer, so each bill can be written and opened on its own.
 */
public class TransferOperation extends BillBaseActivity {

    /**
     * Filled from TransferName in loadTransferPattern, then copied to titleText and used by
     * buildTitlePreview.
     */
    public String title = "";

    public StoresEdit storeOut, storeIn;

    public CostEdit costOut, costIn;

    /**
     * resetForm gives both bill GUIDs fresh values. loadTransferPattern fills the pattern GUIDs
     * and default stores, and in app type 2 startSetting replaces DefaultStoreInGUID with the
     * device store.
     */
    public String OutBillGUID = "00000000-0000-0000-0000-000000000000", InBillGUID = "00000000-0000-0000-0000-000000000000",
    InPatternGUID = "00000000-0000-0000-0000-000000000000", DefaultStoreInGUID = "00000000-0000-0000-0000-000000000000",
    OutPatternGUID = "00000000-0000-0000-0000-000000000000", DefaultStoreOutGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Read from the pattern's IsChangeStores. When it is false, startSetting disables each store
     * editor that has a default store.
     */
    public boolean isChangeStores = true;

    public ArbDbButton button00, button01;

    /**
     * layoutIn is bound to the source00 view and layoutOut to source01, matching clickSource00
     * opening the in bill and clickSource01 the out bill.
     */
    public LinearLayout layoutIn, layoutOut;

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal; for example a'b
     * becomes a''b. A null value comes back as null.
     */
    private static String escapeSqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // Shows "pattern name: bill number" of the given bill on the button and returns the bill's pattern GUID
    public static String loadBillSource(TransferOperation operation, String billGUID, Button button) {
        // Returned unchanged when no bill matches or the query throws.
        String patternGUID = "00000000-0000-0000-0000-000000000000";
        try {
            ArbDbCursor cursor = null;
            try {
                String query = "select Bills.Number, BillsPatternsGUID, BillsPatterns." + AppContext.getNameColumn()
                        + " as Name from Bills  inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID  where Bills.GUID = '"
                        + billGUID + "' ";
                cursor = AppContext.getDatabase().rawQuery(query);
                cursor.moveToFirst();
                // Only the first row is read. A missing bill leaves the button text as it was.
                if (!cursor.isAfterLast()) {
                    patternGUID = cursor.getGuid("BillsPatternsGUID");
                    String caption = cursor.getStr("Name") + ": " + cursor.getStr("Number");
                    // The button is changed through runOnUiThread, so this method can run on a
                    // worker thread.
                    operation.runOnUiThread(() -> button.setText(caption));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // After an error is logged, the pattern GUID read so far is still returned.
            ArbGlobal.addError("Acc788", e);
        }
        return patternGUID;
    }

    /**
     * Returns a snapshot with the pattern title and a search text such as "Main to Branch", joined
     * with the localized "to" string. storeOut and storeIn must already be bound, which happens in
     * startSetting.
     */
    public static AccountSnapshot buildTitlePreview(TransferOperation operation) {
        AccountSnapshot preview = new AccountSnapshot(0);
        preview.title = operation.title;
        preview.searchText = operation.storeOut.getName() + " " + operation.getLang(R.string.to) + " " + operation.storeIn.getName();
        ArbGlobal.addMes("TitlePreview title: " + preview.title);
        ArbGlobal.addMes("TitlePreview search: " + preview.searchText);
        return preview;
    }

    @Override
    public final String getCurrentGUID() {
        // Gives the out bill's GUID rather than the transfer row GUID kept in currentGuid.
        return OutBillGUID;
    }

    @Override
    public final String getStoreGUID() {
        // During a save, isViewOnly follows the half being written, so the store reported here
        // changes along with it.
        if (settings.isViewOnly) {
            return storeIn.getGUID();
        }
        return storeOut.getGUID();
    }

    @Override
    public final boolean isEditableItems() {
        // Items stay editable on both halves.
        return true;
    }

    @Override
    public final boolean hasMaterialOverride() {
        // True only when stock control is on, the out half is the one in use (isViewOnly false),
        // and the user lacks allow_sale_none_material. The in half therefore never overrides.
        if (!options.isStockControl) {
            return false;
        }
        if (settings.isViewOnly) {
            return false;
        }
        return !storage.isViewIdState("allow_sale_none_material");
    }

    @Override
    public final String buildFilterSql(String flagAlphaText) {
        // The base call runs first; its result is not used, and the query is built here from
        // tableName and extraFilter.
        super.buildFilterSql(flagAlphaText);

        String query = "";
        try {

            String numberSql = "";
            String str = extraFilter;
            // Typed text is matched only against Number, with quotes doubled. On MSSQL the number
            // is cast to text, so "12" gives " (CONVERT(varchar, Number) = '12') ".
            if (!flagAlphaText.equals("")) {
                String number = flagAlphaText.replace("'", "''");
                if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    numberSql = " (CONVERT(varchar, Number) = '" + number + "') ";
                } else numberSql = " (Number = '" + number + "') ";
            }

            String nameSql = numberSql;
            query = " select ";
            // The row cap goes in as TOP at the front on MSSQL and as LIMIT at the end otherwise;
            // maxRows 50 gives "top 50" or " LIMIT 50".
            if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                query = " select  top " + Integer.toString(options.maxRows);
            }
            // Code is returned empty and Name repeats Number, so list rows are labelled by their
            // number.
            query = query + " Number, GUID, '' as Code, Number as Name, Date as Date from " + tableName;
            // The number condition and extraFilter are joined with "and" when both are present;
            // either one alone forms the where clause; with neither, no where is added.
            if (!nameSql.equals("")) {
                query = query + " where " + nameSql;
                if (!str.equals("")) {
                    query = query + " and " + str;
                }
            } else if (!str.equals("")) {
                query = query + " where " + str;
            }
            query = query + " order by Date DESC, Number DESC ";
            if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                query = query + " LIMIT " + Integer.toString(options.maxRows);
            }
        } catch (Exception e) {
            // On error the query built so far is logged and returned as it stands.
            ArbGlobal.addError("Acc259", e);
            ArbGlobal.addMes(query);
        }
        return query;
    }

    @Override
    public final boolean isExtraEnabled() {
        // Uses the same stock-control and out-half gating as hasMaterialOverride, and also needs
        // at least one of warn, stop or confirm to be on.
        if (!options.isStockControl) {
            return false;
        }
        if (settings.isViewOnly) {
            return false;
        }
        return (options.isStockWarn || options.isStockStop || options.isStockConfirm);
    }

    @Override
    public final boolean saveRecord(boolean flagNew, boolean flagSilent) throws Exception {
        // The base save runs first, then updateTransfer rewrites both bills and the row.
        // flagSilent is passed in the isNewRecord position, which becomes insertBill's and
        // updateBill's second argument.
        super.saveRecord(flagNew, flagSilent);
        updateTransfer(flagNew, flagSilent, false);
        return true;
    }

    @Override
    public final boolean validateBeforeSave() {
        try {
            // Runs before the item count, so countActiveItems sees the adapter as addItemToBill
            // leaves it.
            addItemToBill(false);
            String storeOut_GUID = storeOut.getGUID();
            // Uses the same app-type-2 fallback to DefaultStoreOutGUID as updateTransfer, so
            // validation checks the store that will actually be saved.
            if (storage.appType == 2) {
                if (storeOut_GUID.equals("00000000-0000-0000-0000-000000000000")) {
                    storeOut_GUID = DefaultStoreOutGUID;
                }
            }
            String storeIn_GUID = storeIn.getGUID();
            if (itemsAdapter.countActiveItems() == 0) {
                showMes(R.string.mes_not_add_item);
                return false;
            }
            if (storeOut_GUID.equals("00000000-0000-0000-0000-000000000000")) {
                showMes(R.string.mes_not_selected_store);
                return false;
            }
            if (storeIn_GUID.equals("00000000-0000-0000-0000-000000000000")) {
                showMes(R.string.mes_not_selected_store);
                return false;
            }
            // Moving goods into the store they came from is rejected with the same message as a
            // missing store.
            if (storeIn_GUID.equals(storeOut_GUID)) {
                showMes(R.string.mes_not_selected_store);
                return false;
            }
            // Base validation runs only after these checks pass; any exception returns false.
            return super.validateBeforeSave();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1127", e);
            return false;
        }
    }

    @Override
    public final boolean saveNewRecord(boolean flagNew, boolean flagSilent) throws Exception {
        super.saveNewRecord(flagNew, flagSilent);
        // isInsert true makes updateTransfer insert both bills and a new transfer row.
        updateTransfer(flagNew, flagSilent, true);
        return true;
    }

    @Override
    public final void onPreSave(boolean flagNew, boolean flagSilent) {
        notifyStateChanged(flagNew, flagSilent);
        notifyStateChanged(flagNew, flagSilent);
    }

    @Override
    public final void onResetHook(boolean isNew, boolean p) {
        notifyStateChanged(isNew, p);
        notifyStateChanged(isNew, p);
    }

    @Override
    public void clickPrint(View v) {
        // Always passes isAlert true, so an entry that isModifiableRecord reports as not
        // modifiable is validated before printing. flagIndiv follows the print-preview setting.
        printWithOptions(v, false, SettingsActivity.isPrintPreview, false, true);
    }

    @Override
    public void clickSource00(View v) {
        try {
            // Opens the in bill in the Bills screen under its own pattern.
            if (!InBillGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Intent intent = new Intent(TransferOperation.this, Bills.class);
                intent.putExtra("PatternsGUID", InPatternGUID);
                intent.putExtra("GUID", InBillGUID);
                startActivity(intent);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc784", e);
        }
    }

    @Override
    public void clickSource01(View v) {
        try {
            // Opens the out bill in the Bills screen under its own pattern.
            if (!OutBillGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Intent intent = new Intent(TransferOperation.this, Bills.class);
                intent.putExtra("PatternsGUID", OutPatternGUID);
                intent.putExtra("GUID", OutBillGUID);
                startActivity(intent);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc785", e);
        }
    }

    @Override
    public final void resetForm() {
        // Both bill GUIDs are replaced before super.resetForm, so they are already in place for
        // the base reset and for a later saveNewRecord.
        OutBillGUID = ArbSQLGlobal.newGuid();
        InBillGUID = ArbSQLGlobal.newGuid();
        super.resetForm();
        try {
            // Both source panels are hidden for a new entry; setEnabledBillButtons shows them
            // again.
            layoutIn.setVisibility(View.GONE);
            layoutOut.setVisibility(View.GONE);

            // Stores return to the pattern defaults. In app type 2, DefaultStoreInGUID already
            // holds the device store set in startSetting.
            storeOut.setGUID(DefaultStoreOutGUID);
            storeIn.setGUID(DefaultStoreInGUID);
            // Printing is allowed only when the pattern has IsAutoWarehouses set.
            isPrintable = settings.isAutoWarehouses;
            refreshButtonsAndTotals();
            startBackgroundTask();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc490", ex);
        }
    }

    /**
     * Reads the out pattern together with the transfer's own columns, then the in pattern, and
     * only then calls startSetting. A missing row in either query closes the screen before any
     * editor is bound.
     */
    public final void loadTransferPattern() throws Exception {
        ArbDbCursor dt = null;
        // The transfer pattern GUID comes from the intent extra "PatternsGUID" and is later used
        // for numbering, filters and permissions.
        patternGUID = getExtrasGUID("PatternsGUID");

        String query = " select TransferPatterns." + AppContext.getNameColumn() + " as TransferName,  TransferPatterns." +
        "IsShowSuppliers, TransferPatterns.IsChangeStores, BillsPatterns.* from TransferPatterns  inner join BillsPatterns on" +
        " BillsPatterns.GUID = TransferPatterns.PatternsOutGUID where TransferPatterns.GUID = '" + escapeSqlText(patternGUID) + "' ";

        try {
            dt = AppContext.getDatabase().rawQuery(query);
            dt.moveToFirst();
            if (!dt.isAfterLast()) {
                title = dt.getStr("TransferName");
                OutPatternGUID = dt.getGuid("GUID");

                settings.transferName = dt.getStr("TransferName");
                settings.isPrice = dt.getBool("IsPrice");
                settings.isUnity = dt.getBool("IsUnity");
                settings.isNotes = dt.getBool("IsNotes");

                settings.isAutoEntry = dt.getBool("IsAutoEntry");
                settings.isNotGenerateEntry = dt.getBool("IsNotGenerateEntry");

                isChangeStores = dt.getBool("IsChangeStores");
                // DefPrice indexes StoragePaths.priceLevels. A value outside the array throws, and
                // the exception reaches onCreate's catch, which closes the screen.
                settings.defaultPriceLevel = StoragePaths.priceLevels[dt.getInt("DefPrice")];

                DefaultStoreOutGUID = dt.getGuid("DefStoreGUID");
                settings.isDeleteFinal = dt.getBool("IsDeleteFinal");
                settings.isSearchBarcode = dt.getBool("IsSearchBarcode");
                settings.isCostReadonly = dt.getBool("IsCostReadonly");
                settings.isStoreReadonly = dt.getBool("IsStoreReadonly");
                settings.isCostCenter = dt.getBool("IsCostCenter");
                settings.isAutoWarehouses = dt.getBool("IsAutoWarehouses");
                settings.isNotPostWarehouses = dt.getBool("IsNotPostWarehouses");
            } else {
                errorSettingClose();
                return;
            }
        } finally {
            if (dt != null)
                dt.close();
        }

        query = " select BillsPatterns.* from TransferPatterns  inner join BillsPatterns on" +
        " BillsPatterns.GUID = TransferPatterns.PatternsInGUID  where TransferPatterns.GUID =" +
        " '" + escapeSqlText(patternGUID) + "' ";

        try {
            dt = AppContext.getDatabase().rawQuery(query);
            dt.moveToFirst();
            if (!dt.isAfterLast()) {
                // The second query overwrites isPrice, isUnity, isNotes, isAutoEntry and
                // isNotGenerateEntry with the in pattern's values. The other settings keep the out
                // pattern's values.
                InPatternGUID = dt.getGuid("GUID");

                settings.isPrice = dt.getBool("IsPrice");
                settings.isUnity = dt.getBool("IsUnity");
                settings.isNotes = dt.getBool("IsNotes");

                settings.isAutoEntry = dt.getBool("IsAutoEntry");
                settings.isNotGenerateEntry = dt.getBool("IsNotGenerateEntry");

                DefaultStoreInGUID = dt.getGuid("DefStoreGUID");
            } else {
                errorSettingClose();
                return;
            }
        } finally {
            if (dt != null)
                dt.close();
        }
        // Without the feature, isDeleteFinal is cleared, so deleteCurrentRow takes the recycle-bin
        // branch.
        if (!options.isFeatureEnabled()) {
            settings.isDeleteFinal = false;
        }
        // IsNotGenerateEntry wins over IsAutoEntry. When isAutoEntry is still set after this, the
        // screen closes at the check below.
        if (settings.isNotGenerateEntry) {
            settings.isAutoEntry = false;
        }
        // Starts in the out half. updateTransfer switches the flag and puts it back to this value.
        settings.isViewOnly = false;
        if (settings.isAutoEntry) {
            ArbGlobal.addMes("isAutoEntry=true");
            errorSettingClose();
            return;
        }
        // titleText is set before startSetting so the base setup sees the pattern title.
        titleText = title;
        startSetting();
        gravityTextView(R.id.title_text);
        // Delete is hidden when the option hides it, when the user can neither add nor modify this
        // pattern, or in app type 3.
        if (options.isHideDelete || (!storage.isAddIdEnabled(patternGUID) && !storage.isModifiedIdState(patternGUID)) || storage.appType == 3) {
            findViewById(R.id.menu_delete).setVisibility(View.GONE);
        }
    }

    public final boolean updateTransfer(boolean isNewForm, boolean isNewRecord, boolean isInsert) throws Exception {
        // Stays 0 and is passed as the index argument to every bill write.
        int nullIndex = 0;
        String StoreOut_GUID = storeOut.getGUID();
        if (storage.appType == 2) {
            if (StoreOut_GUID.equals("00000000-0000-0000-0000-000000000000")) {
                StoreOut_GUID = DefaultStoreOutGUID;
            }
        }
        String StoreIn_GUID = storeIn.getGUID();
        String CostOut_GUID = costOut.getGUID(), CostIn_GUID = costIn.getGUID();
        String Date = calendarEdit.getDate(), DateTime = calendarEdit.getDateTime(), Notes = noteField.getStr();
        ArbDbStatement st;
        String query;

        if (isInsert) {
            String Bill00GUID = this.OutBillGUID, Bill01GUID = this.InBillGUID;
            SettingsHolder holder = AppContext.settingsHolder;
            CurrencyRecord BI_Flag = holder.findFlaggedItem();
            String CodeRef = BI_Flag.guid;
            // Totals are built once and given to both bills, so the out and in bills carry the
            // same sums.
            CalculatedBillTotals sums = buildBillTotals(1);

            // Each condition limits insertBill to rows of that bill's own pattern.
            String conditions_00 = " (BillsPatternsGUID = '" + OutPatternGUID + "') ";
            String conditions_01 = " (BillsPatternsGUID = '" + InPatternGUID + "') ";

            //------------------------------------- Store Out
            settings.isViewOnly = false;
            // Every item is repointed to the store of the half being written, and isViewOnly is set
            // to match, before each bill is written. isViewOnly is put back to false afterwards.
            itemsAdapter.setAllStoreGuids(StoreOut_GUID);
            // The last argument is false for the out bill and true for the in bill, the same
            // pairing deleteCurrentRow passes to deleteBill and recycleBill.
            insertBill(false, isNewRecord, Bill00GUID, Date, DateTime, OutPatternGUID, nullIndex, Notes, "00000000-0000-0000-0000-000000000000",
            "00000000-0000-0000-0000-000000000000", StoreOut_GUID, CostOut_GUID, sums, CodeRef, 1, "", conditions_00, false);

            //------------------------------------- Store In
            settings.isViewOnly = true;
            itemsAdapter.setAllStoreGuids(StoreIn_GUID);
            // Written after the items were repointed to the in store, so the in bill holds the
            // same items under StoreIn_GUID.
            insertBill(false, isNewRecord, Bill01GUID, Date, DateTime, InPatternGUID, nullIndex, Notes, "00000000-0000-0000-0000-000000000000",
            "00000000-0000-0000-0000-000000000000", StoreIn_GUID, CostIn_GUID, sums, CodeRef, 1, "", conditions_01, true);

            settings.isViewOnly = false;
            // The number is one more than the highest Number among rows matching ownerColumn. For
            // example, a highest number of 12 gives number 13. Rows in the recycle bin and, in app
            // type 2, other users' rows and rows whose in bill is posted are still counted.
            int maxNumber = 1 + AppContext.getMaxNumber(tableName, ownerColumn);
            // The transfer row gets its own GUID, separate from both bill GUIDs.
            String guid = ArbSQLGlobal.newGuid();
            query = " insert into " + tableName + " ";
            query += " (Number, GUID, Date, DateTime, Notes, BillInGUID, BillOutGUID, TransferPatternsGUID, DeviceSave, DeviceID, SecurityID, IsOffline, ModifiedDate, UserGUID) ";
            query += " values ";
            query += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            st = AppContext.getDatabase().compileStatement(query);
            st.bindInt(1, maxNumber);
            st.bindGuid(2, guid);
            st.bindDate(3, Date);
            st.bindDateTime(4, DateTime);
            st.bindStr(5, Notes);
            // BillInGUID binds to slot 6 and BillOutGUID to slot 7, following the column list; the
            // update statement lists them in the opposite order.
            st.bindGuid(6, InBillGUID);
            st.bindGuid(7, OutBillGUID);
            // TransferPatternsGUID takes the extras pattern, the same value ownerColumn and
            // extraFilter select on, so the new row is numbered and listed in this screen.
            st.bindGuid(8, patternGUID);

            st.bindInt(9, AppContext.getDeviceSave());
            st.bindInt(10, AppContext.deviceId);
            st.bindInt(11, securityLevel);
            st.bindBool(12, holder.isOffline);
            st.bindDateTime(13, AppContext.getDateTimeNow());
            st.bindGuid(14, AppContext.currentUserGuid);

            st.executeInsert();

            // currentGuid and currentIndex now point at the new row, and a later update finds it
            // by currentGuid.
            currentGuid = guid;
            currentIndex = maxNumber;
            showMes(R.string.mes_data_added);
        } else {
            String Bill00GUID = this.OutBillGUID, Bill01GUID = this.InBillGUID;
            SettingsHolder holder = AppContext.settingsHolder;
            CurrencyRecord BI_Flag = holder.findFlaggedItem();
            String CodeRef = BI_Flag.guid;
            CalculatedBillTotals sums = buildBillTotals(1);

            //------------------------------------- Store Out
            settings.isViewOnly = false;
            itemsAdapter.setAllStoreGuids(StoreOut_GUID);
            // The update branch rewrites the bills named by OutBillGUID and InBillGUID, in the
            // same out-then-in order and with the same isViewOnly switching as the insert branch.
            updateBill(Bill00GUID, Date, DateTime, OutPatternGUID, nullIndex, Notes, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
            StoreOut_GUID, CostOut_GUID, sums, CodeRef, 1, "", false);
            //------------------------------------- Store In
            settings.isViewOnly = true;
            itemsAdapter.setAllStoreGuids(StoreIn_GUID);
            updateBill(Bill01GUID, Date, DateTime, InPatternGUID, nullIndex, Notes, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
            StoreIn_GUID, CostIn_GUID, sums, CodeRef, 1, "", true);
            settings.isViewOnly = false;
            query = " update " + tableName;
            // Number and TransferPatternsGUID are left unchanged on update; the row is found by
            // currentGuid in the last slot.
            query += " set  Date = ?, DateTime = ?, Notes = ?, BillOutGUID = ?, BillInGUID = ?, SecurityID = ?, IsOffline = ?, DeviceSave = ?, DeviceID = ?, ModifiedDate = ?, UserGUID = ?  where GUID = ? ";

            st = AppContext.getDatabase().compileStatement(query);

            st.bindDate(1, Date);
            st.bindDateTime(2, DateTime);
            st.bindStr(3, Notes);
            st.bindGuid(4, OutBillGUID);
            st.bindGuid(5, InBillGUID);
            st.bindInt(6, securityLevel);
            st.bindBool(7, holder.isOffline);
            st.bindInt(8, AppContext.getDeviceSave());

            st.bindInt(9, AppContext.deviceId);
            st.bindDateTime(10, AppContext.getDateTimeNow());
            st.bindGuid(11, AppContext.currentUserGuid);
            st.bindGuid(12, currentGuid);

            st.executeUpdate();
            showMes(R.string.mes_data_updated);
        }
        return true;
    }

    public final void setEnabledBillButtons() {
        // In app type 2 the panels are not touched; startSetting has already hidden the source
        // panel.
        if (storage.appType == 2) {
            return;
        }
        if (!OutPatternGUID.equals("00000000-0000-0000-0000-000000000000")) {
            layoutOut.setVisibility(View.VISIBLE);
        } else {
            layoutOut.setVisibility(View.GONE);
        }
        if (!InPatternGUID.equals("00000000-0000-0000-0000-000000000000")) {
            layoutIn.setVisibility(View.VISIBLE);
        } else {
            layoutIn.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout is chosen by orientation before loadTransferPattern looks up views. Any
            // failure during setup logs an error and closes the screen.
            if (isScreenLandscape()) {
                setContentView(R.layout.transfer_operation_landscape);
            } else {
                setContentView(R.layout.transfer_operation);
            }
            loadTransferPattern();
            gravityLayoutView(R.id.static_group);
            gravityLayoutView(R.id.records_group);
            gravityLayoutView(R.id.buttons_group);
            // Autosave starts only after the pattern and editors are in place.
            startAutoSave(false);
        } catch (Exception e) {
            ArbGlobal.addError("Acc286", e);
            errorSettingClose();
        }
    }

    @Override
    public final void deleteCurrentRow() throws Exception {
        // Final delete removes the row through the base class, then deletes the in bill and then
        // the out bill. Otherwise the row goes to the recycle bin, and its bills are recycled only
        // while options.isSyncReady() returns false.
        if (settings.isDeleteFinal) {
            super.deleteCurrentRow();
            storage.deleteBill(InBillGUID, DefaultStoreInGUID, true);
            storage.deleteBill(OutBillGUID, DefaultStoreOutGUID, false);
        } else {
            // The bill GUIDs are copied before moveToRecycleBin runs, and recycleBill receives
            // these copies.
            String s01 = InBillGUID, s00 = OutBillGUID;
            BondCodes.moveToRecycleBin("TransferOperation", currentGuid);
            if (!options.isSyncReady()) {
                storage.recycleBill(s01, DefaultStoreInGUID, true);
                storage.recycleBill(s00, DefaultStoreOutGUID, false);
            }
            execSqlIfNotEmpty("");
        }
    }

    @Override
    public final void startSetting() {
        // Sets the table and column names that the base list, numbering and buildFilterSql work
        // from.
        tableName = "TransferOperation";
        numberColumn = "Number";
        dateColumn = "Date";
        orderColumn = "Date";
        // ownerColumn selects only by pattern and is used for numbering. extraFilter also hides
        // recycled rows, which keeps them out of navigation.
        ownerColumn = " (TransferPatternsGUID = '" + escapeSqlText(patternGUID) + "') ";
        extraFilter = " (TransferPatternsGUID = '" + escapeSqlText(patternGUID) + "') ";
        extraFilter = extraFilter + " and (IsRecycleBin = 0) ";
        isReady = true;
        isSearchEnabled = false;
        isListMode = false;
        // Permissions for this pattern load before buttons and editors are bound; the
        // isViewIdState checks below depend on them.
        loadPermissions(patternGUID, true, false);
        bindButtons(false);
        calendarEdit =  findViewById(R.id.calendar);
        calendarEdit.bindHost(this);
        storeOut =  findViewById(R.id.store_out);
        storeOut.labelView = findViewById(R.id.store_out_label);
        // Each store editor loads top-level stores and each cost editor loads empty groups, and
        // every editor is bound to this activity.
        storeOut.loadTopLevelStores(this);
        storeIn =  findViewById(R.id.store_in);
        storeIn.labelView = findViewById(R.id.store_in_label);
        storeIn.loadTopLevelStores(this);
        costOut =  findViewById(R.id.store_out_cost);
        costOut.loadEmptyGroups(this);
        costIn =  findViewById(R.id.store_in_cost);
        costIn.loadEmptyGroups(this);

        button00 =  findViewById(R.id.source00_button);
        button01 =  findViewById(R.id.source01_button);

        // Bound from the source00 view, which clickSource00 links to the in bill.
        layoutIn =  findViewById(R.id.source00);
        layoutOut =  findViewById(R.id.source01);
        if (!isChangeStores) {
            if (!DefaultStoreInGUID.equals("00000000-0000-0000-0000-000000000000")) {
                storeIn.setEnabled(false);
            }
            if (!DefaultStoreOutGUID.equals("00000000-0000-0000-0000-000000000000")) {
                storeOut.setEnabled(false);
            }
        }
        // Without allow_changes_date both store editors become read-only; cost editors follow
        // allow_changes_cost below.
        if (!storage.isViewIdState("allow_changes_date")) {
            storeIn.setReadOnly();
            storeOut.setReadOnly();
        }
        if (!storage.isViewIdState("allow_changes_cost")) {
            costIn.setReadOnly();
            costOut.setReadOnly();
        }
        // The base setup runs after the editors and filters are set, and the checks after it can
        // still disable editors.
        super.startSetting();
        // Readonly pattern flags apply only when discountAllowed is false.
        if (!storage.discountAllowed && settings.isCostReadonly) {
            costIn.setEnabled(false);
            costOut.setEnabled(false);
        }
        if (!storage.discountAllowed && settings.isStoreReadonly) {
            storeIn.setEnabled(false);
            storeOut.setEnabled(false);
        }

        // Without cost centers, all four cost views are hidden.
        if (!settings.isCostCenter) {
            findViewById(R.id.store_in_cost_label).setVisibility(View.GONE);
            findViewById(R.id.store_out_cost_label).setVisibility(View.GONE);
            findViewById(R.id.store_in_cost).setVisibility(View.GONE);
            findViewById(R.id.store_out_cost).setVisibility(View.GONE);
        }

        updateButtonVisibility();
        // App type 2: stores and costs are fixed to the device defaults, only the user's unposted transfers are listed
        if (storage.appType == 2) {
            storeIn.setReadOnly();
            storeOut.setReadOnly();
            costIn.setReadOnly();
            costOut.setReadOnly();
            // Only the in store and in cost are set here. The out store stays empty, so
            // validateBeforeSave and updateTransfer fall back to DefaultStoreOutGUID.
            storeIn.setGUID(storage.settings.storeGuid);
            costIn.setGUID(storage.settings.costGuid);
            DefaultStoreInGUID = storage.settings.storeGuid;
            findViewById(R.id.source_panel).setVisibility(View.GONE);
            // extraFilter is narrowed here, after the base setup. Lists then see only this user's
            // transfers whose in bill is unposted.
            extraFilter += " and (UserGUID = '" + AppContext.currentUserGuid + "') ";
            extraFilter += " and (BillInGUID in (select GUID from Bills where BillsPatternsGUID = '" + InPatternGUID + "' and IsPosted = 0)) ";
        }
    }

    @Override
    public final void selectRecord(int index, String GUID) throws Exception {
        super.selectRecord(index, GUID);
        // Joins both bills so one row gives the out and in stores and costs along with the
        // transfer's own fields.
        String query = "  select TransferOperation.Number, TransferOperation.Date, TransferOperation.Notes, BillOutGUID, BillInGUID , BillsOut.StoreGUID as StoreOutGUID , BillsIn.StoreGUID as StoreInGUID , BillsOut.CostGUID as CostOutGUID , BillsIn.CostGUID as CostInGUID , TransferOperation.SecurityID, TransferOperation.ModifiedDate, TransferOperation.UserGUID from TransferOperation ";
        query = query + "  inner join Bills as BillsOut on BillsOut.GUID = TransferOperation.BillOutGUID ";
        query = query + "  inner join Bills as BillsIn on BillsIn.GUID = TransferOperation.BillInGUID ";
        query = query + " where TransferOperation.GUID = '" + GUID + "'";

        ArbDbCursor dt = AppContext.getDatabase().rawQuery(query);
        dt.moveToFirst();
        if (!dt.isAfterLast()) {
            // When a row is found, the cursor stays open and goes to ActionRunnable with code 13;
            // it is closed here only when no row matches.
            loadFromCursor(dt);
            // To query items...
            String billGUID = dt.getGuid("BillOutGUID");
            // Items are read from the out bill alone; updateTransfer writes the same items to both
            // bills.
            itemsAdapter.queryBillItems(billGUID);
            runOnUiThread(new ActionRunnable(this, dt, 13));
        } else {
            dt.close();
        }

    }

    @Override
    public final void printWithOptions(View v, boolean flagPre, boolean flagIndiv, boolean flagExp, boolean isAlert) {
        // When isAlert is set and the entry is not modifiable, validateBeforeSave must pass before
        // a progress message shows and an OperationThread with mode 1 starts. In every other case
        // the other OperationThread constructor starts without validation.
        if (isAlert && !isModifiableRecord()) {
            if (!validateBeforeSave()) {
                return;
            }

            try {
                showMessageOnUi(v, R.string.update_message, false);
                new OperationThread(TransferOperation.this, v, flagPre, flagIndiv, 1).start();
            } catch (Exception e) {
                ArbGlobal.addError("Acc906", e);
            }


        } else {
            showMessageOnUi(v, R.string.update_message, false);
            new OperationThread(TransferOperation.this, flagPre, flagIndiv, v).start();
        }
    }

}
