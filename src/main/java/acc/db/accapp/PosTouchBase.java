/*
 * Runs a touch point-of-sale bill screen on top of PosBillActivity. onCreate picks a layout and
 * calls reloadBill; startSetting binds fields and action buttons, fills the group list and ends
 * with resetForm, which passes the default customer through loadBillFromTable to set price column,
 * payment default, discount and address. loadMaterials fills the material grid for the chosen
 * group. Print requests go through printBillOrPreview or printOrder before onCashChanged hands off
 * to a background save, while saveRecord and saveNewRecord end in saveBillInternal, which refuses
 * a disallowed waiter or a busy table. Flags such as updatingGuid, saveInProgress and
 * lastMaterialsQuery stop steps from re-entering or repeating.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.PaymentSpinner;
import acc.db.acclib.StateBillSpinner;
import acc.db.acclib.TablesEdit;
import acc.db.acclib.TypeBillSpinner;
import acc.db.acclib.UsersEdit;
import acc.db.acclib.WaitersEdit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import pos.ui.TableStatusList;

public class PosTouchBase extends PosBillActivity {

    public static final int NONE_VALUE = 0;

    public TextView holdText;
    public LocalizedDialog addressDialog;
    public LocalizedDialog confirmDialog;
    public int styleId;
    public TextView timeLabel;
    public TablesEdit tableEdit;
    public CustomersEdit customerEdit;
    public WaitersEdit waiterEdit;
    public ArbDBEditText firstNoteEdit;
    public ArbDBEditText secondNoteEdit;
    public CalendarEdit dateEdit;
    public CalendarEdit dateEndEdit;
    public TextView extraLabel1;
    public TextView extraLabel2;
    public PosTouchSyncAdapter materialsData;
    public StateBillSpinner stateSpinner;
    public PaymentSpinner paymentSpinner;
    public TypeBillSpinner typeSpinner;
    public GroupSelectDialog groupsAdapter;
    public ImageView logoView;
    public ArbDbButton saveButton;

    /**
     * Table GUID remembered for transfer checks, where the all-zero GUID means none. resetForm
     * clears it, and refreshTableLock does nothing while it is zero or still equals the table
     * field.
     */
    public String lastTableGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * When this is still false at the end of startSetting, a table GUID passed in the launch
     * extras posts PosTouchTask 4.
     */
    public boolean tableLoadPending = false;
    /**
     * Copied from SettingsActivity.groupCount when the screen object is built, so a later change
     * to the setting does not reach this screen. It becomes the group adapter's limit, and the
     * value 2 is one of the conditions for the compact grid item in onCreate.
     */
    public int listMode = SettingsActivity.groupCount;
    /**
     * Copied from SettingsActivity.materialCount. loadMaterialsNow assigns it as the material
     * loader's mode, replacing the value set just before it.
     */
    public int materialsLimit = SettingsActivity.materialCount;
    /**
     * Quick-pay switch copied from SettingsActivity.isShowGroupsOneScreen. While it is true,
     * setPayPanelVisible swaps the right panel and the pay panel, finish first hides a visible pay
     * panel instead of closing, and loadGroupList preselects no group.
     */
    public boolean quickPayMode = SettingsActivity.isShowGroupsOneScreen;
    /**
     * Re-entry guard for loadBillFromTable. While it is true, a call there applies the customer,
     * the hold label and the price filter, then returns before the payment, discount and address
     * steps. Its finally block clears the flag again on every path.
     */
    public boolean updatingGuid = false;
    public boolean reloadPending = false;
    /**
     * When true, printOrder skips the rule that waiter and remote modes need a table before an
     * order is printed.
     */
    public boolean skipDeliveryCheck = false;
    /**
     * Chooses the 0 to 2 counter range, instead of 0 to 1, in updateCounterButtons for waiter and
     * partial-sync modes.
     */
    public boolean twoStepLayout = false;
    /**
     * Customer whose addresses were offered last. Automatic address checks skip the same customer
     * again, and resetForm clears it so the next bill starts with no customer remembered.
     */
    public String lastCustomerGuid = "00000000-0000-0000-0000-000000000000";
    public boolean initDone = false;

    /**
     * One watcher shared by the discount, table extra and tax fields and the three payment fields,
     * all attached in startSetting.
     */
    public final SwitchTextWatcher amountWatcher = new SwitchTextWatcher(this, 10);
    /**
     * Re-entry guard for loadMaterials. Local databases clear it right after the synchronous load.
     * On MSSQL, loadMaterials posts ActionRunnable and does not clear the flag itself.
     */
    public boolean saveInProgress = false;
    /**
     * Query text of the last material load. loadMaterialsNow returns early when the newly built
     * query is identical, so picking the same group again does not rebuild the grid.
     */
    public String lastMaterialsQuery = "";
    /**
     * Set by printOrder just before it starts its SaveTask.
     */
    public boolean printPending = false;
    /**
     * When set, closeBill treats the bill as already saved, skips saveWithCheck and clears the
     * flag. setExitConfirm(true) also clears it.
     */
    public boolean suppressClose = false;
    /**
     * Records the last request to setPayPanelVisible. This also happens outside quick-pay mode,
     * where nothing is shown or hidden.
     */
    public boolean showingPayPanel = false;
    /**
     * True only while selectRecord runs. Its finally block clears it whether the load succeeded or
     * threw.
     */
    public boolean isLoadingBill = false;
    /**
     * Screen state: ready after setup, clearing while a new bill is prepared, the grids loaded,
     * the selected grid item, the customer price level and column, the compact layout and its
     * bottom layout, quick save and add, and the offers switch used while validating.
     */
    public boolean isReady = false;
    public boolean isClearing = false;
    public boolean isGridReady = false;
    public boolean isInitialized = false;
    public boolean updateCustomers = false;
    public boolean loadingRecord = false;
    public boolean isLoadingTable = false;
    public boolean isQuickSave = false;
    public boolean isQuickAdd = false;
    /**
     * printOrder sets this to false only around its validateBeforeSave call and restores it in a
     * finally block, so an exception during validation still leaves it on.
     */
    public boolean isOffersEnabled = true;
    public boolean isCompactMode = false;
    public boolean useCustomLayout = false;
    public int bottomLayoutId = 0;
    /**
     * -1 means no grid item is chosen. resetForm and selectRecord both set it back to -1.
     */
    public int selectedItem = -1;
    /**
     * -1 makes loadMaterialsNow derive the level from the bill type (defPrice0 to defPrice3).
     * setGroupFilter stores a customer's level here.
     */
    public int priceLevel = -1;
    /**
     * Empty means getPriceField derives the column from the bill type index, and any other value
     * overrides it. setGroupFilter reloads materials only when this value changes.
     */
    public String defaultPriceColumn = "";
    /**
     * Bound to the account balance label in startSetting.
     */
    public TextView accountName;
    /**
     * Set by the menu screen (PosMenu) before setup.
     */
    public boolean flagMenuMode = false;

    /**
     * Static helper that finishes a save by printing. z first runs the duplicate-number step for
     * the current index and GUID. z2 to z4 go to the print call, and z2 also goes to
     * refreshTableLock when table transfer printing is on. Under partial sync the print is sent
     * with no host activity and the screen quits. Otherwise ReportTotalUpdater is posted to the UI
     * thread with the bill's GUID and index. Any exception is logged as Acc272 and not rethrown,
     * so callers never see a failure.
     */
    public static void saveAndExit(PosTouchBase base, boolean z, boolean z2, boolean z3, boolean z4) {
        try {
            if (z) {
                base.fixDuplicateNumber(base.currentIndex, base.currentGuid);
            }
            if (SettingsActivity.isTableTransferPrint) {
                base.refreshTableLock(z2);
            }
            // The GUID and index are copied before the print call, so ReportTotalUpdater receives
            // the values held at this point.
            String str = base.currentGuid;
            int i = base.currentIndex;
            if (AppStorage.isPartialSync()) {
                // The null host here, against base in the other branch, is the only difference
                // between the two print calls.
                base.sendPrintOrder(null, z2, z3, z4);
                base.quit();
                return;
            }
            base.sendPrintOrder(base, z2, z3, z4);
            base.runOnUiThread(new ReportTotalUpdater(base, str, i));
        } catch (Exception e) {
            ArbGlobal.addError("Acc272", e);
        }
    }

    /**
     * Saves through saveBillWithSnapshot and then decides what follows. Partial sync quits. When
     * neither z4 nor isNewAfterSave is set, the record (i, str) is reselected. Otherwise
     * onSaveDone starts a new bill.
     */
    public static void saveAndContinue(PosTouchBase base, boolean z, boolean z2, boolean z3, boolean z4, String str, int i,
            boolean z5, boolean z6) {
        try {
            if (z) {
                base.fixDuplicateNumber(base.currentIndex, base.currentGuid);
            }
            // The printer, the user and the auto-print choice come from the screen's settings and
            // the logged-in user. The snapshot carries the pattern GUID and the customer's
            // displayed name to sendPrintPos.
            CustomerSettings posSettings = base.settings;
            String printerGuid = posSettings.printerGuid;
            String userGuid = AppContext.currentUserGuid;
            boolean printOrdersAuto = posSettings.isPrintOrdersAuto;
            AccountSnapshot snapshot = new AccountSnapshot(0);
            snapshot.posGuid = base.patternGuid;
            snapshot.subtitle = base.customerEdit.getName();
            // str, the GUID passed in by the caller, is what gets printed. z3 and z2 are passed in
            // swapped order relative to this method's own parameters.
            base.sendPrintPos(str, printerGuid, z3, z2, userGuid, z5, z6, printOrdersAuto, snapshot);
            if (AppStorage.isPartialSync()) {
                base.quit();
                return;
            }
            if (!z4 && !AppOptions.isNewAfterAdd) {
                base.selectRecord(i, str);
                return;
            }
            base.onSaveDone();
        } catch (Exception e) {
            ArbGlobal.addError("Acc272", e);
        }
    }

    /**
     * Closes the current bill as paid. checkConnectionAndSave must pass first. Then, inside one
     * transaction, it either keeps the already-saved bill (a locked record, or suppressClose set)
     * or saves it with saveWithCheck under the current user. When a bill counts as saved, its Pos
     * row is marked closed with StateBill 2. Success calls onSaveDone, and any failure logs
     * Acc713, rolls back and shows the save-failed dialog.
     */
    public static void closeBill(PosTouchBase base, View view) {
        String guid = base.currentGuid;
        boolean saved = false;
        try {
            // The early return still runs the finally block with saved false, so a failed
            // connection check also shows the save-failed dialog. No transaction has been opened
            // at that point.
            if (!base.checkConnectionAndSave(view)) {
                return;
            }
            // Opened before the save, so the Pos update below and anything written through the
            // same database before it are committed together or rolled back in the catch.
            AppContext.getDatabase().transactionBegin();
            // A locked record is not saved again, so its current GUID is closed as it stands.
            if (base.isLockedRecord() || base.suppressClose) {
                base.suppressClose = false;
                guid = base.currentGuid;
                saved = true;
            } else {
                // isQuickSave is raised only for this save and lowered in the finally block, even
                // when saveWithCheck throws.
                if (SettingsActivity.isKeepUserOnPaid) {
                    base.isQuickSave = true;
                }
                try {
                    // The bill's user becomes the logged-in user before the save.
                    base.userEdit.setGUID(AppContext.currentUserGuid);
                    if (base.saveWithCheck(false, false)) {
                        guid = base.currentGuid;
                        saved = true;
                    }
                } finally {
                    base.isQuickSave = false;
                }
            }
            if (saved) {
                // getTableBillState treats StateBill 2 as free: only bills below 2 hold a table,
                // and a state spinner index of 2 skips the table check. Closing a bill therefore
                // releases its table.
                String sql = " update Pos set  CloseType = 0 , UserGUID = '" + AppContext.currentUserGuid + "'";
                sql = sql + ", EditorGUID = '" + AppContext.currentUserGuid + "'";
                sql = sql + ", StateBill = " + Integer.toString(2);
                // sqlLiteral doubles any single quote in the GUID before it is placed between
                // quotes.
                sql = sql + " where GUID = '" + sqlLiteral(guid) + "'";
                AppContext.getDatabase().execSQL(sql);
            }
            AppContext.getDatabase().transactionSuccess();
        } catch (Exception e) {
            // An exception from the save or from the update rolls back the whole transaction and
            // is reported as a failed save.
            ArbGlobal.addError("Acc713", e);
            saved = false;
            AppContext.getDatabase().transactionRollback();
        } finally {
            // The outcome is reported from the saved flag: onSaveDone when it is set, an error
            // dialog when it is not.
            if (saved) {
                base.onSaveDone();
            } else {
                base.showMesDialog(R.string.pos_msg_save_failed);
            }
        }
    }

    /**
     * Hooks for the screens built on this one (PosMenu, PosWaiter): the bill state spinner
     * changed, setup finished, and the bill is to be reloaded.
     */
    public void onStateChanged(int index) {
    }

    public void onInitDone() {
    }

    /** Loads the pattern and sets the screen up (PosBillActivity.initScreen); PosMenu adds its menu. */
    public void reloadBill() {
        initScreen();
    }

    /**
     * 1 when the device works in table mode, otherwise 0.
     */
    public final int getTableMode() {
        return AppStorage.isRemoteMode() ? 1 : 0;
    }

    /**
     * 1 when the device takes orders as a waiter, otherwise 0.
     */
    public final int getOrderMode() {
        return AppStorage.isMode2() ? 1 : 0;
    }

    /**
     * True when the open database is the local SQLite one.
     */
    public final boolean isSqliteLocal() {
        return AppContext.connectionInfo.type == ArbSQLClass.TypeSQL.SQLite2;
    }

    /**
     * Puts the customer on the bill: its GUID goes to the customer field, which loads the name
     * itself (the second argument is the picked row's name, or the zero GUID for the default
     * customer, and is not shown; customerNameEdit is the register-number field).
     */
    public final void applyCustomer(String guid, String name) throws Exception {
        customerEdit.setGUID(guid);
    }

    /**
     * Finds the host whose password and name match. The password is encrypted with
     * AppContext.encrypt and trimmed, and only Hosts rows holding that stored value are read. The
     * first row whose Name or LatinName equals the given name, exactly or after toUpperCase, gives
     * the result. No match, or any exception (logged Acc1087), yields the all-zero GUID. Example:
     * the name "ali" matches a row named "ALI" through the upper-case comparison.
     */
    public static String findHostGuid(PosTouchBase base, String name, String password) {
        try {
            String where = " Password = '" + sqlLiteral(AppContext.encrypt(password).trim()) + "' ";
            ArbDbCursor cursor = null;
            // The cursor is closed in the finally block, including when a match returns from
            // inside the loop.
            try {
                cursor = AppContext.getDatabase().rawQuery("select GUID, Name, LatinName from Hosts where " + where);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String hostName = cursor.getStr("Name");
                    String latinName = cursor.getStr("LatinName");
                    if (name.equals(hostName) || name.equals(latinName) || name.toUpperCase().equals(hostName.toUpperCase())
                            || name.toUpperCase().equals(latinName.toUpperCase())) {
                        return cursor.getGuid("GUID");
                    }
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return "00000000-0000-0000-0000-000000000000";
        } catch (Exception e) {
            ArbGlobal.addError("Acc1087", e);
            return "00000000-0000-0000-0000-000000000000";
        }
    }

    /**
     * Set by SaveTransactionThread while it saves with isSaveDatePrinting: saveBillInternal then
     * stamps the bill with the current date and time.
     */
    public boolean isEditMode = false;

    /**
     * Set by SaveTask once its save has committed.
     */
    public boolean isSaved = false;

    /**
     * After SaveTransactionThread saved a bill for printing, the print is logged as a UserStatus
     * row of state 4 (done) with the bill's total and item count; the save itself was logged by
     * afterSave.
     */
    public final void logSave(String guid, boolean isPrint) {
        if (!isPrint) {
            return;
        }
        try {
            insertUserStatus(currentIndex, guid, 4, totalEdit.getDouble(), billItems.countActiveItems());
        } catch (Exception e) {
            ArbGlobal.addError("Acc1091", e);
        }
    }

    /**
     * Redraws the bill after ReportTotalUpdater reset or reselected it: the item rows and the
     * totals panel.
     */
    public final void refreshView() {
        try {
            if (billItems != null) {
                billItems.refresh();
            }
            totalChanged();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1092", e);
        }
    }

    /**
     * The extended-action button (shown with showExtendedAction when the clinic module is
     * allowed) opens the appointments screen.
     */
    public final void clickMore() {
        try {
            startActivity(new Intent(this, Appointments.class));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1089", e);
        }
    }

    /**
     * The combo button (shown when the pattern names a combo group) lists that group's
     * materials in the grid.
     */
    public final void clickOptions() {
        try {
            if (!settings.comboGroupGuid.equals("00000000-0000-0000-0000-000000000000")) {
                loadMaterials(settings.comboGroupGuid);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1090", e);
        }
    }

    /**
     * Shows the confirmation dialog prefilled with AppOptions.homeMessage. Both buttons share one
     * PosButtonListener and are told apart by tag: 1 for the first button, 0 for the second.
     */
    public static void showConfirmDialog(PosTouchBase posTouchBase) {
        try {
            String str = "";
            posTouchBase.confirmDialog = new LocalizedDialog(posTouchBase, R.layout.pos_host_confirm_dialog, R.string.pos_confirm_title);
            ArbDBEditText editText = (ArbDBEditText) posTouchBase.confirmDialog.findViewById(R.id.editTextInput);
            String str2 = AppOptions.homeMessage;
            // Either branch leaves str equal to homeMessage, so the field always shows that
            // message.
            if (!str2.equals(str)) {
                str = str2;
            }
            editText.setText(str);
            Button button = (Button) posTouchBase.confirmDialog.findViewById(R.id.btnInventoryOk);
            button.setTag(Integer.valueOf(1));
            button.setOnClickListener(new PosButtonListener(posTouchBase, 5));
            Button button2 = (Button) posTouchBase.confirmDialog.findViewById(R.id.btnInventoryCancel);
            button2.setTag(Integer.valueOf(0));
            button2.setOnClickListener(new PosButtonListener(posTouchBase, 5));
            posTouchBase.confirmDialog.setOnDismissListener(new DialogDismissListener(3));
            posTouchBase.confirmDialog.setCanceledOnTouchOutside(false);
            posTouchBase.confirmDialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("Acc737", e);
        }
    }

    /**
     * Offers the notes for the selected bill line's material. No selection (-1) or an unreadable
     * line gives the zero GUID, and the method returns without a dialog. Notes linked to the
     * material or to its group come first. If there are none, general notes with both GUIDs zero
     * are used, and if those are also absent nothing is shown. z picks the Latin name column. Rows
     * are sorted by Ord and shown in a SearchDialog through a TableStatusList, with
     * PosTouchCallback handling the pick.
     */
    public final void loadMaterialNotes(boolean z) {
        String materialGuid;
        try {
            PosItemsAdapter items = billItems;
            int selectedIndex = items.selectedIndex;
            if (selectedIndex == -1) {
                materialGuid = "00000000-0000-0000-0000-000000000000";
            } else {
                try {
                    // An index past the end of the items array lands in this catch and is treated
                    // as no selection.
                    materialGuid = items.items[selectedIndex].partGuid;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc725", e);
                    materialGuid = "00000000-0000-0000-0000-000000000000";
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc831", e);
            return;
        }
        try {
            if (materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                return;
            }
            // Example: a line for material M in group G matches notes whose MaterialGUID is M or
            // whose GroupGUID is G. The group is looked up from Materials by M.
            String materialWhere = "IsView = 1 and (MaterialGUID = '" + sqlLiteral(materialGuid)
                    + "' or GroupGUID in (select GroupGUID from Materials where GUID = '" + sqlLiteral(materialGuid) + "'))";
            String str5;
            if (AppContext.getDatabase().getCount("Notes", materialWhere) > 0) {
                str5 = materialWhere;
            } else {
                str5 = "IsView = 1 and MaterialGUID = '00000000-0000-0000-0000-000000000000' and GroupGUID = '00000000-0000-0000-0000-000000000000' ";
            }
            // Counted again because the fallback set can also be empty, and then no dialog opens.
            if (AppContext.getDatabase().getCount("Notes", str5) == 0) {
                return;
            }
            String nameColumn = AppContext.getNameColumn();
            // Columns are aliased to the row shape the list expects: Code is always empty, and the
            // note's Price is shown as Hold.
            String str12 = " select GUID, Number, '' as Code, " + (z ? AppContext.getLatinNameColumn() : nameColumn)
                    + " as Name, Color as Color, Price as Hold from Notes ";
            String sb6 = str12 + " where " + str5;
            String str21 = sb6 + " order by Ord ";
            SearchDialog searchDialog = new SearchDialog(this);
            TableStatusList eventListAdapter = new TableStatusList(13);
            eventListAdapter.loadRows(null, searchDialog.dialog, AppContext.getDatabase(), str21, true,
                    StoragePaths.getDatabaseFolder(), "Name", -1, AppOptions.isShowImagePOS);
            searchDialog.showWithAdapter(eventListAdapter, true);
            eventListAdapter.pickerHelper = new PosTouchCallback(this, searchDialog, 1);
        } catch (Exception e7) {
            ArbGlobal.addError("Acc831", e7);
        }
    }

    /**
     * Waiter, partial-sync and remote modes replace the requested modify level with 2. Any other
     * mode returns i unchanged.
     */
    @Override
    public int filterModifyAccess(int i) {
        return (AppStorage.isMode2() || AppStorage.isPartialSync() || AppStorage.isRemoteMode()) ? 2 : i;
    }

    /**
     * Applies the same rule as filterModifyAccess to the add level.
     */
    @Override
    public int filterAddAccess(int i) {
        return (AppStorage.isMode2() || AppStorage.isPartialSync() || AppStorage.isRemoteMode()) ? 2 : i;
    }

    @Override
    public final void onNoteChanged(String s) {
        customerEdit.setGUID(s);
    }

    /**
     * runOnUiThread runs the update at once when already on the UI thread and posts it otherwise.
     * The activity used is the one that owns the customer field.
     */
    @Override
    public final void onDiscountNoteChanged(String s) {
        CustomersEdit edit = this.customerEdit;
        edit.activity.runOnUiThread(new TextUpdateRunnable(edit, s, 2));
    }

    /**
     * Posting through runOnUiThread lets a background thread report both numbers to CountUpdater.
     */
    @Override
    public final void setBillNumbers(int i, int i2) {
        runOnUiThread(new CountUpdater(this, i, i2, 1));
    }

    /**
     * Asks before closing. setCancelable(false) blocks back and outside touches, so one of the two
     * buttons must be chosen: yes goes to ConfirmDialogDispatcher mode 9 and no goes to
     * DialogButtonListener mode 8.
     */
    @Override
    public final void onPrepare() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getLang(R.string.pos_msg_confirm_close));
        builder.setCancelable(false);
        builder.setPositiveButton(getLang(R.string.btn_yes_confirm), new ConfirmDialogDispatcher(this, 9));
        builder.setNegativeButton(getLang(R.string.pos_no), new DialogButtonListener(8));
        builder.create().show();
    }

    @Override
    public final void afterLoad() {
        runOnUiThread(new PosTouchTask(this, 3));
    }

    @Override
    public final void onItemsLoaded(String s) {
        if (!s.equals("00000000-0000-0000-0000-000000000000")
                && !SettingsActivity.openTableMaterials1.equals("00000000-0000-0000-0000-000000000000")) {
            PosItemsAdapter items = billItems;
            if (items.itemCount != 0) {
                try {
                    if (items.items[0].partGuid.toUpperCase().equals(SettingsActivity.openTableMaterials1.toUpperCase())) {
                        billItems.items[0].isFixed = true;
                    }
                    if (!SettingsActivity.openTableMaterials2.equals("00000000-0000-0000-0000-000000000000")) {
                        PosItemsAdapter items2 = billItems;
                        if (items2.itemCount > 1 && items2.items[1].partGuid.toUpperCase()
                                .equals(SettingsActivity.openTableMaterials2.toUpperCase())) {
                            billItems.items[1].isFixed = true;
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc825", e);
                }
            }
        }
    }

    /**
     * Both payment callbacks only move the payment spinner to the given number.
     */
    @Override
    public final void onPaymentDone(int i) {
        paymentSpinner.setNumber(i);
    }

    @Override
    public final void onPaymentTypeChanged(int i) {
        paymentSpinner.setNumber(i);
    }

    /**
     * The base saveRecord runs first and its result is not used. The returned value comes from
     * saveBillInternal in update mode (z3 false).
     */
    @Override
    public final boolean saveRecord(boolean z, boolean z2) throws Exception {
        super.saveRecord(z, z2);
        return saveBillInternal(z, z2, false);
    }

    /**
     * Starts the background save that ends a print or payment. z6 is the Latin flag after
     * isPrintLatinDefault, so with that default on, z false becomes true. When z5 is set and the
     * bill is editable, validateBeforeSave and isSaveAllowed must both pass, and z2 first puts the
     * logged-in user on the bill; SaveTransactionThread then gets all flags. With z5 false or in
     * read-only mode, SaveTask starts without these checks.
     */
    @Override
    public final void onCashChanged(View view, boolean z, boolean z2, boolean z3, boolean z4, boolean z5) {
        boolean z6 = SettingsActivity.isPrintLatinDefault ? !z : z;
        if (z5 && !isReadOnlyMode()) {
            if (!validateBeforeSave() || !isSaveAllowed()) {
                return;
            }
            if (z2) {
                try {
                    userEdit.setGUID(AppContext.currentUserGuid);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1072", e);
                    return;
                }
            }
            try {
                // The saving message is shown before the thread starts, so it is visible while the
                // save runs.
                showMessageOnUi(view, R.string.pos_saving, false);
                new SaveTransactionThread(this, view, z5, z2, z6, z3, z4).start();
            } catch (Exception e2) {
                ArbGlobal.addError("Acc1072", e2);
            }
            return;
        }
        showMessageOnUi(view, R.string.pos_saving, false);
        new SaveTask(this, z6, z3, z4, view).start();
    }

    /**
     * A scanned code is taken as a customer GUID. Any open customer search dialog is closed and
     * forgotten first. A failure there is logged as DB200 and does not stop the GUID from being
     * set.
     */
    @Override
    public final void onBarcodeScanned(String str) {
        try {
            CustomersEdit edit = this.customerEdit;
            try {
                Dialog dialog = edit.searchDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    edit.searchDialog = null;
                }
            } catch (Exception e) {
                ArbGlobal.addError("DB200", e);
            }
            this.customerEdit.setGUID(str);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1088", e);
        }
    }

    /**
     * syncStateWithType runs first, so the forced state and any offers are in place before the
     * base checks see the bill.
     */
    @Override
    public final boolean validateBeforeSave() {
        syncStateWithType();
        return super.validateBeforeSave();
    }

    /**
     * Same as saveRecord, except that saveBillInternal takes the new-bill path (z3 true).
     */
    @Override
    public final boolean saveNewRecord(boolean z, boolean z2) throws Exception {
        super.saveNewRecord(z, z2);
        return saveBillInternal(z, z2, true);
    }

    @Override
    public final String getCustomerGuid() {
        return this.customerEdit.getGUID();
    }

    /**
     * Returns dateEdit's date text. The getDateNow call's result is not kept.
     */
    @Override
    public final String getBillMode() {
        AppContext.getDateNow();
        return this.dateEdit.getDate();
    }

    @Override
    public final String getBillState() {
        return this.dateEdit.getDateEnd();
    }

    /**
     * Returns the text of the register-number field.
     */
    @Override
    public final String getAccountGuid() {
        return customerNameEdit.getStr();
    }

    @Override
    public final int getPaymentType() {
        return this.paymentSpinner.getNumber();
    }

    /**
     * An override set through setGroupFilter wins. Otherwise type index 3, 2 or 1 picks price3,
     * price2 or price1. Any other index, or an exception (logged Acc956), picks price0. Example:
     * with no override and type index 2 the result is settings.price2.
     */
    @Override
    public final String getPriceField() {
        CustomerSettings posSettings = settings;
        try {
            if (!defaultPriceColumn.equals("")) {
                return defaultPriceColumn;
            }
            int index = typeSpinner.getIndex();
            if (index == 3) {
                return posSettings.price3;
            }
            if (index == 2) {
                return posSettings.price2;
            }
            if (index == 1) {
                return posSettings.price1;
            }
            return posSettings.price0;
        } catch (Exception e) {
            ArbGlobal.addError("Acc956", e);
            return posSettings.price0;
        }
    }

    /**
     * Prints the bill as a delivery. With no waiter set and exactly one delivery host, that host
     * becomes the waiter; with two or more hosts, none is picked. The type becomes index 3, which
     * isPayAllowed ties to a required driver. The close flag is isCloseAfterDeliver, or true
     * whenever the user is not a cashier, and it is passed as printBillOrPreview's z2.
     */
    public void clickDelivery(View view) {
        try {
            if (waiterEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")
                    && AppContext.getDatabase().getCount("Hosts", "IsDelivery = 1") == 1) {
                waiterEdit.setGUID(AppContext.getDatabase().getValueGuid("Hosts", "GUID", "IsDelivery = 1"));
            }
            typeSpinner.setSelection(3);
            boolean z = SettingsActivity.isCloseAfterDeliver;
            if (!z) {
                z = !AppOptions.isCashier();
            }
            printBillOrPreview(view, false, z, SettingsActivity.isPrintPreview, false, true, false);
        } catch (Exception e) {
            ArbGlobal.addError("Acc846", e);
        }
    }

    /**
     * Hides the pay panel, which in quick-pay mode brings the right panel back.
     */
    public void clickGroups(View view) {
        setPayPanelVisible(false);
    }

    /**
     * Opens the payment-type dialog with a zero amount. The flag passed is true only when the
     * bill's customer is not the default customer.
     */
    public void clickPaid(View view) {
        boolean z;
        if (settings.defCustGuid.equals(customerEdit.getGUID())) {
            z = false;
        } else {
            z = true;
        }
        showPayTypeDialog(0.0d, view, false, false, false, true, z, true);
    }

    /**
     * Uses the configured Latin default, the editor flag and the preview setting, with the
     * payment-related dialogs allowed (z5 true).
     */
    public void clickPrint(View view) {
        printBillOrPreview(view, SettingsActivity.isPrintLatinDefault, settings.isShowEditor, SettingsActivity.isPrintPreview,
                false, true, false);
    }

    /**
     * Runs the base handler. Only validateBeforeSave gates the PosTouchThread mode 0 save here.
     */
    @Override
    public void cloaseBillPaid(View anchorView) {
        super.cloaseBillPaid(anchorView);
        if (!validateBeforeSave()) {
            return;
        }
        showMessageOnUi(anchorView, R.string.pos_saving, false);
        new PosTouchThread(this, anchorView, 0).start();
    }

    /**
     * Prepares a blank bill from the POS defaults. isReady stays false and isClearing true for the
     * whole reset. The finally block restores both and recalculates totals even when a step throws
     * (logged Acc095). The base reset and edit mode come first, then the grid and the price filter
     * are cleared, and the default customer is applied with updatingGuid raised. Only afterwards
     * are waiter, table, dates, notes, amounts and spinners reset and the default tax, discount
     * and extra locked in.
     */
    @Override
    public final void resetForm() {
        CustomerSettings posSettings = settings;
        // paidAmount is cleared before isClearing is set, outside the try block.
        paidAmount = 0.0;
        isReady = false;
        isClearing = true;
        try {
            super.resetForm();
            setEditMode(true);
            lastTableGuid = "00000000-0000-0000-0000-000000000000";
            selectedItem = -1;
            // Clears the customer price override. If a column override was set, this also reloads
            // materials.
            setGroupFilter(-1, "");
            isGridReady = false;
            runOnUiThread(new PosTouchTask(this, 7));
            loadItems(true);
            // Percent modes come from the POS settings. discTableMode follows the discount mode and
            // extraTableMode follows the extra mode.
            boolean discount = discountMode = posSettings.isUseDiscRatio;
            taxMode = posSettings.isUseTaxRatio;
            boolean extra = extraMode = posSettings.isUseExtraRatio;
            discTableMode = discount;
            extraTableMode = extra;
            // Raised so loadBillFromTable applies only the default customer, hold label and price
            // filter, skipping the payment, discount and address steps. The zero GUID is the name
            // argument and 0.0 means no discount. Its own finally block already lowers the flag,
            // so lowering it again afterwards changes nothing.
            updatingGuid = true;
            customerEdit.setHint("");
            customerEdit.setGUID(posSettings.defCustGuid);
            loadBillFromTable(posSettings.defCustGuid, "00000000-0000-0000-0000-000000000000", 0.0);
            updatingGuid = false;
            // Plain mode leaves no waiter. Waiter, partial-sync and remote modes start with the
            // default waiter.
            if (!AppStorage.isMode2() && !AppStorage.isPartialSync() && !AppStorage.isRemoteMode()) {
                waiterEdit.clear();
            } else {
                waiterEdit.setGUID(AppContext.defaultWaiterGuid);
            }
            this.tableEdit.clear();
            // With the table lock setting on, the table field keeps its current enabled state.
            if (!SettingsActivity.isLockTable) {
                this.tableEdit.setEnabled(true);
            }
            dateEdit.setToday();
            setTimeLabel(AppContext.getDateTimeNow());
            dateEndEdit.setToday();
            firstNoteEdit.setText("");
            secondNoteEdit.setText("");
            firstNoteEdit.setText("");
            discountEdit.setText("");
            discTableEdit.setText("");
            extraEdit.setText("");
            extraTableEdit.setText("");
            taxEdit.setText("");
            secondNoteEdit.setText("");
            totalEdit.setText("");
            payCashEdit.setText("");
            payBankEdit.setText("");
            payPointsEdit.setText("");
            stateSpinner.setNumber(posSettings.defStateBill);
            typeSpinner.setNumber(posSettings.defTypeBill);
            paymentSpinner.setNumber(posSettings.defPayType);
            lastCustomerGuid = "00000000-0000-0000-0000-000000000000";
            double tax = posSettings.defTax;
            // A nonzero default tax is written and locked: removing the key listener stops typing
            // into the field, and its edit button is disabled. A zero default leaves the field
            // editable.
            if (tax != 0.0) {
                taxEdit.setText(priceFormat(tax));
                taxEdit.setKeyListener(null);
                btnTaxEdit.setEnabled(false);
            }
            double discountValue = posSettings.defDisc;
            if (discountValue != 0.0) {
                // setDiscountField locks the value into whichever discount field the settings
                // choose.
                setDiscountField(discountValue, posSettings.isUseDiscRatio);
            }
            double extraValue = posSettings.defExtra;
            if (extraValue != 0.0) {
                // With isShowExtraTable the value goes into extraEdit and its button is disabled.
                // Otherwise it goes into extraTableEdit, where no button is touched.
                if (posSettings.isShowExtraTable) {
                    extraEdit.setText(priceFormat(extraValue));
                    extraEdit.setKeyListener(null);
                    btnExtraEdit.setEnabled(false);
                } else {
                    extraTableEdit.setText(priceFormat(extraValue));
                    extraTableEdit.setKeyListener(null);
                }
            }
            // In quick-pay remote mode the right panel is shown again instead of reloading
            // materials. Otherwise the selected group's materials reload with the cleared price
            // filter.
            if (groupsAdapter != null) {
                if (quickPayMode && AppStorage.isRemoteMode()) {
                    setPayPanelVisible(false);
                } else {
                    loadMaterials(groupsAdapter.getSelectedGuid());
                }
            }
            totalChanged();
        } catch (Exception e) {
            ArbGlobal.addError("Acc095", e);
        } finally {
            isClearing = false;
            isReady = true;
            totalChanged();
        }
    }

    /**
     * Keeps the save button's enabled state in step with edit mode. Errors are logged as Acc814.
     */
    @Override
    public final void setEditMode(boolean z) {
        try {
            super.setEditMode(z);
            findViewById(R.id.pos_save_btn).setEnabled(z);
        } catch (Exception e) {
            ArbGlobal.addError("Acc814", e);
        }
    }

    @Override
    public final int getHoldFlag() {
        return stateSpinner.getIndex();
    }

    @Override
    public final void setRecordState(int state) {
        stateSpinner.setIndex(state);
    }

    /**
     * Offers a choice between a customer's two addresses. z true marks an automatic check, which
     * needs isShowAddressCust and a customer that is set, not the default and not the last one
     * offered. z false always proceeds. Both addresses are read. When they are equal or either is
     * empty there is nothing to choose, and only an explicit request says so. An address dialog
     * already showing is left alone. Example: Address "A" with an empty Address2 on an explicit
     * request shows pos_msg_one_address.
     */
    public final void loadCustomerAddresses(String str, boolean z) {
        try {
            // && binds tighter than ||, so everything after !z forms one condition.
            if (!z || SettingsActivity.isShowAddressCust && !str.equals("00000000-0000-0000-0000-000000000000")
                    && !str.equals(settings.defCustGuid) && !str.equals(this.lastCustomerGuid)) {
                // Remembered before the query, so an explicit request also stops the next
                // automatic check for this customer.
                this.lastCustomerGuid = str;
                String sql = " select Address, Address2 from Customers  where GUID = '" + sqlLiteral(str) + "'";
                ArbDbCursor rawQuery = AppContext.getDatabase().rawQuery(sql);
                rawQuery.moveToFirst();
                if (!rawQuery.isAfterLast()) {
                    String str2 = rawQuery.getStr("Address");
                    String str3 = rawQuery.getStr("Address2");
                    // The cursor is closed on each return path inside the found-row branch.
                    if (str2.equals(str3) || str2.equals("") || str3.equals("")) {
                        rawQuery.close();
                        if (!z) {
                            showMes(R.string.pos_msg_one_address);
                        }
                        return;
                    }
                    Dialog dialog = this.addressDialog;
                    if (dialog != null && dialog.isShowing()) {
                        rawQuery.close();
                        return;
                    }
                    this.addressDialog = new LocalizedDialog(this, R.layout.pos_address_dialog, R.string.pos_choose_address);
                    Button button = (Button) this.addressDialog.findViewById(R.id.pos_address_btn_first);
                    button.setText(str2);
                    // Tags 0 and 1 tell the shared listener which address was picked. The button
                    // matching the current addressId is highlighted.
                    button.setTag(Integer.valueOf(0));
                    button.setOnClickListener(new PosButtonListener(this, 1));
                    Button button2 = (Button) this.addressDialog.findViewById(R.id.pos_address_btn_second);
                    button2.setText(str3);
                    button2.setTag(Integer.valueOf(1));
                    button2.setOnClickListener(new PosButtonListener(this, 1));
                    if (addressId == 0) {
                        button.setBackgroundColor(-16736285);
                    } else {
                        button2.setBackgroundColor(-16736285);
                    }
                    // Touching outside closes this dialog, unlike the confirmation dialog.
                    this.addressDialog.setCanceledOnTouchOutside(true);
                    this.addressDialog.show();
                }
                rawQuery.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc328", e);
        }
    }

    @Override
    public final int getBillTypeCode() {
        return this.typeSpinner.getIndex();
    }

    /**
     * Applies customer str to the bill. The GUID goes to the customer field, the hold label is
     * refreshed, and the customer's hold1 value, parsed as an int, picks a price level: above 0
     * sets the column from StoragePaths.priceLevels, anything else clears it. Unless updatingGuid
     * is already set, it then picks the payment default, locks a positive discount d as a ratio
     * and runs the automatic address check. Example: hold1 "2" gives setGroupFilter(2,
     * priceLevels[2]).
     */
    public final void loadBillFromTable(String str, String str2, double d) {
        CustomerSettings posSettings = settings;
        try {
            applyCustomer(str, str2);
            updateHoldLabel();
            int priceIndex = ArbConvert.StrToInt(this.customerEdit.getHold1());
            if (priceIndex > 0) {
                AccountMainActivity mainActivity = AppContext.mainActivity;
                setGroupFilter(priceIndex, StoragePaths.priceLevels[priceIndex]);
            } else {
                setGroupFilter(-1, "");
            }
            // Returning here still runs the finally block, which lowers updatingGuid for the
            // caller.
            if (this.updatingGuid) {
                return;
            }
            this.updatingGuid = true;
            // Acts only when the two defaults differ: the default customer gets defPayType and any
            // other customer gets defPayCust. Equal defaults leave the spinner untouched.
            if (posSettings.defPayType != posSettings.defPayCust) {
                if (str.equals(posSettings.defCustGuid)) {
                    this.paymentSpinner.setNumber(posSettings.defPayType);
                } else {
                    this.paymentSpinner.setNumber(posSettings.defPayCust);
                }
            }
            if (d > 0.0d) {
                setDiscountField(d, true);
            }
            loadCustomerAddresses(str, true);
        } catch (Exception e) {
            ArbGlobal.addError("Acc523", e);
        } finally {
            this.updatingGuid = false;
        }
    }

    /**
     * In quick-pay mode with the pay panel up, finish only hides the panel, so leaving takes a
     * second call. An exception while hiding falls through to the normal finish.
     */
    @Override
    public void finish() {
        try {
            if (this.quickPayMode && this.showingPayPanel) {
                setPayPanelVisible(false);
                return;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc732", e);
        }
        super.finish();
    }

    /**
     * Aligns the bill before validation or printing. If defStateExternal is configured (not -1)
     * and the type index is 1, the state spinner is set to it when the current index differs. With
     * isOffersTotalMaterials, offers are applied and totals recomputed on every call.
     */
    public final void syncStateWithType() {
        CustomerSettings posSettings = settings;
        if (posSettings.defStateExternal != -1) {
            int index = stateSpinner.getIndex();
            if (typeSpinner.getIndex() == 1) {
                int i = posSettings.defStateExternal;
                if (i != index) {
                    stateSpinner.setNumber(i);
                }
            }
        }
        if (SettingsActivity.isOffersTotalMaterials) {
            applyItemOffers();
            totalChanged();
        }
    }

    /**
     * Returns the stock shown in the loaded material grid for material str, matched ignoring case.
     * The grid must exist and show quantities. No grid, hidden quantities, no match or an
     * exception (logged Acc1117) all give -9999999.0. Example: a grid row for that GUID with the
     * value "5" returns 5.0.
     */
    @Override
    public final double getExternalStock(String str) {
        try {
            PosTouchSyncAdapter loader = this.materialsData;
            if (loader != null) {
                if (loader.showQty) {
                    int i = 0;
                    while (true) {
                        AccountRow[] accountRowArr = loader.items;
                        if (i >= accountRowArr.length) {
                            return -9999999.0d;
                        }
                        if (accountRowArr[i].guid.toUpperCase().equals(str.toUpperCase())) {
                            return ArbConvert.StrToDouble(loader.items[i].value);
                        }
                        i++;
                    }
                }
                return -9999999.0d;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1117", e);
        }
        return -9999999.0d;
    }

    /**
     * Saves and prints the order. z becomes the Latin flag after isPrintLatinDefault. In waiter or
     * remote mode, unless skipDeliveryCheck is set, a bill without a table posts PosTouchTask 6
     * and stops. After validation and isSaveAllowed, printPending is raised and SaveTask starts
     * with the view first, followed by the Latin, z2 and z3 flags.
     */
    public final void printOrder(View view, boolean z, boolean z2, boolean z3) {
        boolean z4 = SettingsActivity.isPrintLatinDefault ? !z : z;
        if ((AppStorage.isMode2() || AppStorage.isRemoteMode()) && !this.skipDeliveryCheck) {
            try {
                if (tableEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                    runOnUiThread(new PosTouchTask(this, 6));
                    return;
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc656", e);
                return;
            }
        }
        this.isOffersEnabled = false;
        boolean valid;
        try {
            valid = validateBeforeSave();
        } finally {
            this.isOffersEnabled = true;
        }
        if (!valid) {
            return;
        }
        if (!isSaveAllowed()) {
            return;
        }
        this.printPending = true;
        try {
            showMessageOnUi(view, R.string.pos_saving, false);
            new SaveTask(this, view, z4, z2, z3).start();
        } catch (Exception e2) {
            ArbGlobal.addError("Acc257", e2);
        }
    }

    /**
     * Central print route. As the callers use them, z is the Latin flag, z3 the preview flag and
     * z4 is set by the A4 variants. z5 is cleared by the variants without payment, and z6 skips
     * the dialogs. After syncStateWithType and the showroom check, at most one dialog can take
     * over, in this order: payment type, bill type, calculator. Each needs z5 set, z6 clear and an
     * unlocked record. Otherwise onCashChanged runs directly with the same flags.
     */
    public final void printBillOrPreview(View view, boolean z, boolean z2, boolean z3, boolean z4, boolean z5, boolean z6) {
        syncStateWithType();
        // In waiter mode with openTableMaterials1 set, the table's hold2 value must equal it,
        // ignoring case, or the print is refused.
        if (AppStorage.isMode2() && !SettingsActivity.openTableMaterials1.equals("00000000-0000-0000-0000-000000000000")
                && !tableEdit.getHold2().toLowerCase().equals(SettingsActivity.openTableMaterials1.toLowerCase())) {
            showMesDialog(R.string.pos_msg_table_other_showroom);
            return;
        }
        if (SettingsActivity.isShowPaymentPrint && !z6 && !isLockedRecord() && z5) {
            showPayTypeDialog(totalEdit.getDouble(), view, z, z3, z4, z2,
                    !settings.defCustGuid.equals(customerEdit.getGUID()), false);
            return;
        }
        // The bill-type dialog has three buttons, tagged 0, 1 and 3 (cash, credit and card by
        // their ids), which share CardActionClickListener mode 6. The ViewState carries the print
        // flags and the total to that listener.
        if (SettingsActivity.isShowTypeBillPrint && !z6 && !isLockedRecord() && z5) {
            int index = paymentSpinner.getNumber();
            double d = totalEdit.getDouble();
            ViewState cardViewState = new ViewState();
            try {
                Dialog adapter = cardViewState.adapter;
                if (adapter != null && adapter.isShowing()) {
                    return;
                }
                cardViewState.index = index;
                cardViewState.touchBase = this;
                cardViewState.view = view;
                cardViewState.selected = z;
                cardViewState.enabled = z2;
                cardViewState.visible = z3;
                cardViewState.dirty = z4;
                cardViewState.amount = d;
                LocalizedDialog dialog = new LocalizedDialog(this, R.layout.pos_cardaction_dialog, R.string.pos_bill_type);
                cardViewState.adapter = dialog;
                Button button = (Button) dialog.findViewById(R.id.pos_cardaction_btn_cash);
                button.setTag(Integer.valueOf(0));
                button.setOnClickListener(new CardActionClickListener(cardViewState, 6));
                Button button2 = (Button) dialog.findViewById(R.id.pos_cardaction_btn_credit);
                button2.setTag(Integer.valueOf(1));
                button2.setOnClickListener(new CardActionClickListener(cardViewState, 6));
                Button button3 = (Button) dialog.findViewById(R.id.pos_cardaction_btn_card);
                button3.setTag(Integer.valueOf(3));
                button3.setOnClickListener(new CardActionClickListener(cardViewState, 6));
                dialog.setOnDismissListener(new DialogDismissListener(4));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception e) {
                ArbGlobal.addError("Acc545", e);
            }
            return;
        }
        // The calculator appears only while the payment spinner number is 0.
        if (SettingsActivity.isShowCalculatorAfterPrinting && !z6 && !isLockedRecord() && z5 && paymentSpinner.getNumber() == 0) {
            showPayDialog(totalEdit.getDouble(), view, z, z3, z4, z2);
            return;
        }
        onCashChanged(view, z, z2, z3, z4, z5);
    }

    /**
     * In waiter mode with requireWaiterSelect, a waiter other than none or the default waiter is
     * refused. Any other mode or setting allows it. Example: waiter W set while the default is D
     * gives false.
     */
    public final boolean canUseWaiter() {
        if (AppStorage.isMode2() && AppContext.requireWaiterSelect) {
            String guid = waiterEdit.getGUID();
            if (!guid.equals("00000000-0000-0000-0000-000000000000") && !guid.equals(AppContext.defaultWaiterGuid)) {
                return false;
            }
        }
        return true;
    }

    /**
     * With isMandatoryDeliver, a delivery bill (type index 3) with no waiter is refused with the
     * driver-required message.
     */
    @Override
    public final boolean isPayAllowed() {
        if (settings.isMandatoryDeliver && typeSpinner.getIndex() == 3
                && waiterEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
            showMes(R.string.pos_msg_driver_required);
            return false;
        }
        return true;
    }

    /**
     * Reports whether another open bill holds the selected table. Without table use, or with no
     * table chosen, the result is unlocked. A state spinner index of 2 returns unlocked at once
     * with stateBill 2. Otherwise the other Pos rows on the table that are not exported, not in
     * the recycle bin and below StateBill 2 are read, excluding the current bill. Any such row
     * locks, and the last row read gives billGuid and stateBill. Example: bill B with StateBill 1
     * on table T gives locked, B, 1.
     */
    public final BillLockInfo getTableBillState() throws Exception {
        BillLockInfo billLockInfo = new BillLockInfo();
        // The defaults start locked, so every path that unlocks sets isLocked false explicitly.
        billLockInfo.stateBill = 0;
        billLockInfo.isLocked = true;
        billLockInfo.billGuid = "00000000-0000-0000-0000-000000000000";
        if (settings.isTableUsed) {
            if ((billLockInfo.stateBill = stateSpinner.getIndex()) == 2) {
                billLockInfo.isLocked = false;
                return billLockInfo;
            }
            String guid = tableEdit.getGUID();
            if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                // Only bills below StateBill 2 count, so a bill closed by closeBill never holds a
                // table.
                String str = " TableGUID = '" + sqlLiteral(guid) + "' and IsExport = 0 and IsRecycleBin = 0 and StateBill < " + 2;
                if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    str = str + " and GUID <> '" + sqlLiteral(currentGuid) + "' ";
                }
                // -1 marks that no row was read, which is what the test after the loop checks.
                billLockInfo.stateBill = -1;
                ArbDbCursor arbDbCursor = null;
                try {
                    arbDbCursor = AppContext.getDatabase().rawQuery("select GUID, StateBill from Pos where " + str);
                    arbDbCursor.moveToFirst();
                    while (!arbDbCursor.isAfterLast()) {
                        billLockInfo.billGuid = arbDbCursor.getGuid("GUID");
                        billLockInfo.stateBill = arbDbCursor.getInt("StateBill");
                        arbDbCursor.moveToNext();
                    }
                } catch (Throwable th) {
                    if (arbDbCursor != null) {
                        arbDbCursor.close();
                    }
                    throw th;
                }
                arbDbCursor.close();
                if (billLockInfo.stateBill != -1) {
                    billLockInfo.isLocked = true;
                    return billLockInfo;
                }
            }
        }
        billLockInfo.isLocked = false;
        return billLockInfo;
    }

    /**
     * With table service on, a dine-in bill (type index 0) needs a table. Other types need none.
     */
    @Override
    public final boolean hasTableIfRequired() {
        if (settings.isTable && typeSpinner.getIndex() == 0
                && tableEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
            showMes(R.string.pos_msg_table_required);
            return false;
        }
        return true;
    }

    /**
     * Posts a TaskRunnable with the current bill and the remembered table when the remembered
     * table differs from the table field. Nothing happens for an unsaved bill, when table transfer
     * is off, or on a non-MSSQL database. z is passed on unchanged, and exceptions are logged as
     * Acc272.
     */
    public final void refreshTableLock(boolean z) {
        try {
            if (this.lastTableGuid.equals("00000000-0000-0000-0000-000000000000")
                    || this.lastTableGuid.equals(tableEdit.getGUID())) {
                return;
            }
            String tableGuid = this.lastTableGuid;
            if (!tableGuid.equals("00000000-0000-0000-0000-000000000000")
                    && !currentGuid.equals("00000000-0000-0000-0000-000000000000") && AppOptions.isTransferTables
                    && AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                runOnUiThread(new TaskRunnable(currentGuid, tableGuid, z));
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc272", e);
        }
    }

    /**
     * Builds and shows the group list, where str is the parent group and the zero GUID means top
     * level. In master mode the top level lists the parents of visible groups, and other levels
     * list the children of str. Outside master mode, every group with visible materials is listed.
     * When the warehouse is hidden and the bill is not in return mode, that list is narrowed to
     * groups with stock in the current store. Configured group lists, per-user groups and the
     * waiter filter narrow it further, ordered by Ord and then name.
     */
    public final void loadGroupList(String str) {
        CustomerSettings posSettings = settings;
        try {
            String waitersFilter = "";
            // z is true only in master mode below the top level. It becomes the adapter's extra
            // row, and row 1 is then preselected.
            boolean z;
            if (posSettings.isShowGroupMaster) {
                z = !str.equals("00000000-0000-0000-0000-000000000000");
            } else {
                z = false;
            }
            ListView listView = (ListView) findViewById(R.id.pos_groups_list);
            String sb2 = " select GUID, Number, Code, " + AppContext.getNameColumn()
                    + " as Name, Color as Color, ParentGUID as Extra0GUID from Groups ";
            String sb4 = sb2 + " where (IsView = 1) and (IsViewPos = 1) ";
            // Waiter, partial-sync and remote modes list only waiter-visible groups. The filter is
            // appended to the parent subquery and to the end of the main query.
            if (AppStorage.isMode2() || AppStorage.isPartialSync() || AppStorage.isRemoteMode()) {
                waitersFilter = " and (IsViewWaiters = 1) ";
            }
            String str3;
            if (posSettings.isShowGroupMaster && str.equals("00000000-0000-0000-0000-000000000000")) {
                str3 = sb4 + " and GUID in (select ParentGUID from Groups where IsView = 1 and IsViewPos = 1 "
                        + waitersFilter + ") ";
            } else {
                if (posSettings.isShowGroupMaster) {
                    sb4 = sb4 + " and Groups.ParentGUID = '" + str + "' ";
                }
                if (SettingsActivity.isWarehouseHidden() && !isReturnMode()) {
                    str3 = sb4
                            + " and GUID in ( select Materials.GroupGUID from Materials  left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '"
                            + getStoreGuid()
                            + "')  left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '"
                            + getStoreGuid()
                            + "')  where (IsView = 1) and (IsViewPos = 1) and (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) > 0)) ";
                } else {
                    str3 = sb4 + " and GUID in (select GroupGUID from Materials where (IsView = 1) and (IsViewPos = 1)) ";
                }
            }
            // When defGroupGuid is set, it wins as an include list. Otherwise groupsPosDef is an
            // exclude list with isNotShowGroups and an include list without it.
            if (!SettingsActivity.groupsPosDef.equals("00000000-0000-0000-0000-000000000000")
                    || !posSettings.defGroupGuid.equals("00000000-0000-0000-0000-000000000000")) {
                if (!posSettings.defGroupGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    str3 = str3 + " and (GUID in (" + AppState.toSqlList(posSettings.defGroupGuid) + "))";
                } else if (SettingsActivity.isNotShowGroups) {
                    str3 = str3 + " and (GUID not in (" + AppState.toSqlList(SettingsActivity.groupsPosDef) + "))";
                } else {
                    str3 = str3 + " and (GUID in (" + AppState.toSqlList(SettingsActivity.groupsPosDef) + "))";
                }
            }
            AccessScope userSettings = AppStorage.settings;
            // A non-admin user with customization and a group setting sees only those groups.
            // Example: a groupGuid listing A and B adds GUID in the list built by
            // AppState.toSqlList.
            String str13 = (userSettings.isUserCustomization && !AppStorage.isAdmin
                    && !userSettings.groupGuid.equals("00000000-0000-0000-0000-000000000000")
                            ? str3 + " and (GUID in (" + AppState.toSqlList(AppStorage.settings.groupGuid) + "))"
                            : str3) + waitersFilter;
            String str14 = str13 + " order by Ord, " + AppContext.getNameColumn();
            GroupSelectDialog adapter = new GroupSelectDialog();
            // mode and isTree are assigned again below, so listMode and posSettings.isShowGroupMaster
            // are the values that stay.
            adapter.limit = SettingsActivity.groupCount;
            adapter.isMaster = false;
            this.groupsAdapter = adapter;
            adapter.hasExtraRow = z;
            adapter.isMaster = posSettings.isShowGroupMaster;
            adapter.limit = this.listMode;
            adapter.highlightSelected = true;
            ArbDbSQL database = AppContext.getDatabase();
            String databaseFolder = StoragePaths.getDatabaseFolder();
            int resId = this.layoutResId;
            boolean showImages = AppOptions.isShowImagePOS;
            adapter.posScreen = this;
            adapter.loadRows(this, null, database, str14, false, databaseFolder, "Name", resId, showImages);
            listView.setAdapter(this.groupsAdapter);
            // Quick-pay mode selects no row. Master mode selects row 1 only below the top level,
            // and non-master mode selects row 0.
            if (!this.quickPayMode) {
                if (posSettings.isShowGroupMaster) {
                    if (z) {
                        this.groupsAdapter.selectRow(1);
                    }
                } else {
                    this.groupsAdapter.selectRow(0);
                }
            }
            // An empty non-master list hides the list and the group panel and shows the empty text
            // and the materials caption. Master mode keeps the list visible even when it is empty.
            if (this.groupsAdapter.getCount() == 0 && !posSettings.isShowGroupMaster) {
                listView.setVisibility(View.GONE);
                findViewById(R.id.pos_groups_empty_text).setVisibility(View.VISIBLE);
                findViewById(R.id.pos_groups_panel).setVisibility(View.GONE);
                findViewById(R.id.pos_materials_caption).setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.pos_groups_empty_text).setVisibility(View.GONE);
            }
            // Exactly one group hides the whole right panel, and any other count shows it.
            if (this.groupsAdapter.getCount() == 1) {
                findViewById(R.id.pos_right_panel).setVisibility(View.GONE);
                return;
            }
            findViewById(R.id.pos_right_panel).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ArbGlobal.addError("Acc054", e);
        }
    }

    /**
     * Loads materials for group str one load at a time. While saveInProgress is set, calls are
     * dropped, not queued. A local database loads synchronously and then clears the flag. On
     * MSSQL, ActionRunnable mode 4 is posted to the UI thread and the flag stays set here.
     */
    public final void loadMaterials(String str) {
        if (saveInProgress) {
            return;
        }
        saveInProgress = true;
        if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
            loadMaterialsNow(str);
            saveInProgress = false;
            return;
        }
        runOnUiThread(new ActionRunnable(this, str, 4));
    }

    /**
     * Builds the material query for group str and fills the grid. The zero GUID does nothing.
     * MSSQL calls the stored procedure proPosMaterialsAndroid with store, user, price level,
     * visibility and display options. Other databases run a SELECT that left-joins StoresInventory
     * and StoresPos for the current store, capped by AppOptions.maxRows. An unchanged query is
     * skipped. Otherwise a new PosTouchSyncAdapter becomes materialsData and loads its rows, then
     * PosTouchTask 0 and 1 are posted. Errors are logged as Acc1215.
     */
    public final void loadMaterialsNow(String str) {
        CustomerSettings posSettings = settings;
        try {
            if (str.equals("00000000-0000-0000-0000-000000000000")) {
                return;
            }
            boolean z = false;
            boolean waitersOnly = AppStorage.isMode2() || AppStorage.isPartialSync() || AppStorage.isRemoteMode();
            String query;
            if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                String userGuid = AppContext.currentUserGuid;
                // The fifth argument is true only when no stop-sale option is on, the warehouse is
                // not hidden and the user has allow_sale_none_material.
                StringBuilder builder = new StringBuilder(" execute proPosMaterialsAndroid '").append(str).append("', '")
                        .append(getStoreGuid()).append("', ")
                        .append(ArbConvert.BoolToSql(Boolean.valueOf(AppOptions.isImposeTaxCardMaterial)))
                        .append(", 1, ")
                        .append(ArbConvert.BoolToSql(Boolean.valueOf(!AppOptions.isStopSaleInventory
                                && !AppOptions.isStopSaleOrder && !AppOptions.isStopSaleReturn
                                && !AppOptions.isStopSaleTransfer && !SettingsActivity.isWarehouseHidden()
                                && AppStorage.isViewIdState("allow_sale_none_material"))))
                        .append(", '").append(userGuid).append("', 0, ")
                        .append(ArbConvert.BoolToSql(Boolean.valueOf(SettingsActivity.isWarehouseHidden() && !isReturnMode())))
                        .append(", ");
                int level;
                try {
                    level = priceLevel;
                    // priceLevel, set through setGroupFilter, wins. -1 falls back to defPrice3,
                    // defPrice2, defPrice1 or defPrice0 for type index 3, 2, 1 or anything else.
                    // Example: with no customer level and type index 1 the level is defPrice1.
                    if (level == -1) {
                        int index = typeSpinner.getIndex();
                        if (index == 3) {
                            level = posSettings.defPrice3;
                        } else if (index == 2) {
                            level = posSettings.defPrice2;
                        } else if (index == 1) {
                            level = posSettings.defPrice1;
                        } else {
                            level = posSettings.defPrice0;
                        }
                    }
                } catch (Exception e1) {
                    ArbGlobal.addError("Acc956", e1);
                    level = posSettings.defPrice0;
                }
                String s3 = builder.append(level).append(" , ").append(ArbConvert.BoolToSql(Boolean.valueOf(waitersOnly)))
                        .toString();
                // This text argument gains " as Price " when prices are shown, and " as Qty " when
                // quantities are shown and inventory exists.
                String columns = " as Color ";
                if (SettingsActivity.isShowPrice) {
                    columns = " as Color  as Price ";
                }
                String s5 = s3 + ", '"
                        + (AppOptions.isShowQty && AppOptions.hasInventory() ? columns.concat(" as Qty ") : columns)
                        + "'";
                String s6 = s5 + ", " + ArbConvert.BoolToSql(AppOptions.isShowCode);
                String s7 = s6 + ", '" + sqlLiteral(AppContext.userName) + "'";
                String s8 = s7 + ", " + ArbConvert.BoolToSql(AppOptions.isShowImagePOS);
                query = s8 + ", " + posSettings.materialsView;
            } else {
                String s3 = " select Materials.GUID, Materials.Number, Materials.Code, " + AppContext.getNameColumn()
                        + " as Name, ";
                if (SettingsActivity.isShowPrice) {
                    // Price is the column from getPriceField divided by the exchange rate.
                    // Example: column P and rate 2.0 give P/2.0 as Price.
                    s3 = s3 + getPriceField() + "/" + getExchangeRate() + " as Price, ";
                }
                // Quantity is the store inventory plus the POS quantity, each taken as 0 when no
                // joined row exists.
                String s4 = (AppOptions.isShowQty && AppOptions.hasInventory()
                        ? s3 + " Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Qty, " : s3)
                        + " Materials.Color as Color, Materials.CurrencyGUID as CurrencyGUID, Materials.CurrencyVal as CurrencyVal from Materials ";
                String s5 = s4
                        + " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '"
                        + getStoreGuid() + "') ";
                String s6 = s5
                        + " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '"
                        + getStoreGuid() + "') ";
                String s7 = s6 + " where (Materials.GroupGUID = '" + str
                        + "') and (Materials.IsView = 1)  and (Materials.IsViewPos = 1) ";
                if (waitersOnly) {
                    s7 = s7 + " and (Materials.IsViewWaiters = 1) ";
                }
                // A hidden warehouse outside return mode keeps only materials whose combined
                // quantity is above 0.
                String s8 = (SettingsActivity.isWarehouseHidden() && !isReturnMode()
                        ? s7 + " and (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) > 0) " : s7)
                        + " order by Materials.Ord, " + AppContext.getNameColumn();
                query = s8 + " LIMIT " + Integer.toString(AppOptions.maxRows);
            }
            // The full query text is compared, so any change in store, price level, mode or
            // options triggers a reload.
            if (lastMaterialsQuery.equals(query)) {
                return;
            }
            lastMaterialsQuery = query;
            PosTouchSyncAdapter loader = new PosTouchSyncAdapter();
            // mode is assigned twice, and materialsLimit, assigned below, is the value kept.
            loader.mode = SettingsActivity.materialCount;
            materialsData = loader;
            loader.posAccountGuid = posSettings.posAccountGuid;
            // z is always false here, so hasDefaultDiscount is true only when a default discount
            // or default extra is nonzero.
            loader.hasDefaultDiscount = AppOptions.defaultDiscount != 0.0 || AppOptions.defaultExtra != 0.0 ? true : z;
            loader.mode = materialsLimit;
            if (isCompactMode) {
                loader.compactMode = true;
                loader.compactColumns = posSettings.compactColumns;
            }
            ArbDbSQL database = AppContext.getDatabase();
            String databaseFolder = StoragePaths.getDatabaseFolder();
            int resId = layoutResId;
            boolean showImages = AppOptions.isShowImagePOS;
            loader.baseActivity = this;
            loader.loadRows(this, null, database, query, false, databaseFolder, "Name", resId, showImages);
            runOnUiThread(new PosTouchTask(this, 0));
            runOnUiThread(new PosTouchTask(this, 1));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1215", e);
        }
    }

    /**
     * Builds the view. The base onCreate runs first. patternGuid comes from the PatternsGUID extra
     * and selects the stylePos_ option, which defaults to -1. Style 1 outside compact mode uses
     * the style layouts for the orientation. Any other style picks custom layouts by orientation
     * and tablet, chooses the grid item layout, hides the minus and plus actions and limits the
     * date field. reloadBill then runs, and a configured summary thread starts even when setup
     * threw (logged Acc950).
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            AppState.current = this;
            if ((this.styleId = AppOptions.getIntOption(-1, "stylePos_" + (patternGuid = getExtrasGUID("PatternsGUID")))) == 1
                    && !isCompactMode) {
                if (isScreenLandscape()) {
                    setContentView(R.layout.pos_touch_style_land);
                    bottomLayoutId = R.layout.pos_bottom_land;
                } else {
                    setContentView(R.layout.pos_touch_style_port);
                    bottomLayoutId = R.layout.pos_bottom_port;
                }
                bindViews();
            } else {
                useCustomLayout = true;
                if (AppOptions.isShowImagePOS) {
                    // The compact grid item needs listMode 2, quick-pay mode and compact mode
                    // together. Otherwise, with images on, the image item is used.
                    if (this.listMode == 2 && this.quickPayMode && isCompactMode) {
                        layoutResId = R.layout.pos_grid_item_compact;
                    } else {
                        layoutResId = R.layout.pos_grid_item_images;
                    }
                } else {
                    layoutResId = R.layout.pos_grid_item;
                }
                bottomLayoutId = R.layout.pos_bottom_custom;
                if (isScreenLandscape()) {
                    setContentView(R.layout.pos_touch_land);
                } else if (AppOptions.isTablet()) {
                    setContentView(R.layout.pos_touch_tablet);
                } else {
                    setContentView(R.layout.pos_touch_phone);
                }
                bindViews();
                findViewById(R.id.pos_action_minus).setVisibility(View.GONE);
                findViewById(R.id.pos_action_plus).setVisibility(View.GONE);
                if (SettingsActivity.isUsePosRequestsOnly) {
                    dateEdit.setReadOnly();
                }
                if (!AppStorage.isViewIdState("allow_changes_date")) {
                    dateEdit.setEnabled(false);
                }
            }
            this.isQuickAdd = true;
            reloadBill();
        } catch (Exception e) {
            ArbGlobal.addError("Acc950", e);
        }
        if (settings.runSummary) {
            new SummaryThread(this, 1).start();
        }
    }

    /**
     * Opens the cash drawer path. The printer is always initialised first. A cashier without
     * isCloseAfterDrawer stops there, as does a bill failing validateBeforeSave or isSaveAllowed.
     * Otherwise PosTouchThread mode 1 saves in the background.
     */
    public void openCashDrawerNew(View view) {
        AppState.printManager.initPrinterOnUiThread(this, AppContext.currentUserGuid);
        // && binds tighter than ||, so the first two terms form one condition.
        if (!SettingsActivity.isCloseAfterDrawer && AppOptions.isCashier() || !validateBeforeSave() || !isSaveAllowed()) {
            return;
        }
        showMessageOnUi(view, R.string.pos_saving, false);
        new PosTouchThread(this, view, 1).start();
    }

    /**
     * Wires the action strip. Each action is a LinearLayout with an integer tag and its own
     * PosButtonListener mode 2, and the tag is the only thing that differs between them, so tags
     * must stay distinct: 0 minus, 1 plus, 2 notes, 3 group lock, 4 drawer, 5 zero, 6 and 7 the
     * two bill layouts, 8 ticket, 9 location, 10 delivery, 11 search, 12 address, 13 sync, 14
     * combo, 15 paid, 16 call log, 17 more. Some actions are hidden when their option is off, and
     * others are only made visible when an option is on. Errors are logged as Acc957.
     */
    public final void bindActionButtons() {
        CustomerSettings posSettings = settings;
        try {
            LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.bill_first_layout);
            linearLayout2.setTag(Integer.valueOf(6));
            linearLayout2.setOnClickListener(new PosButtonListener(this, 2));
            LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.bill_second_layout);
            linearLayout3.setTag(Integer.valueOf(7));
            linearLayout3.setOnClickListener(new PosButtonListener(this, 2));
            LinearLayout linearLayout4 = (LinearLayout) findViewById(R.id.pos_action_zero);
            linearLayout4.setTag(Integer.valueOf(5));
            linearLayout4.setOnClickListener(new PosButtonListener(this, 2));
            if (!posSettings.showTableAction) {
                linearLayout4.setVisibility(View.GONE);
            }
            LinearLayout linearLayout5 = (LinearLayout) findViewById(R.id.pos_action_minus);
            linearLayout5.setTag(Integer.valueOf(0));
            linearLayout5.setOnClickListener(new PosButtonListener(this, 2));
            LinearLayout linearLayout6 = (LinearLayout) findViewById(R.id.pos_action_plus);
            linearLayout6.setTag(Integer.valueOf(1));
            linearLayout6.setOnClickListener(new PosButtonListener(this, 2));
            LinearLayout linearLayout7 = (LinearLayout) findViewById(R.id.pos_action_notes);
            linearLayout7.setTag(Integer.valueOf(2));
            linearLayout7.setOnClickListener(new PosButtonListener(this, 2));
            linearLayout7.setOnLongClickListener(new PosTouchLongClickListener(this, 1));
            if (!posSettings.showAction4) {
                linearLayout7.setVisibility(View.GONE);
            }
            LinearLayout linearLayout8 = (LinearLayout) findViewById(R.id.pos_action_groups_lock);
            linearLayout8.setTag(Integer.valueOf(3));
            linearLayout8.setOnClickListener(new PosButtonListener(this, 2));
            if (!posSettings.showAction5) {
                linearLayout8.setVisibility(View.GONE);
            }
            LinearLayout linearLayout9 = (LinearLayout) findViewById(R.id.pos_action_ticket);
            linearLayout9.setTag(Integer.valueOf(8));
            linearLayout9.setOnClickListener(new PosButtonListener(this, 2));
            // The ticket action is hidden unless the device is a tablet with showExtraAction. In
            // local mode it also needs patternsReadyProductIn to be set.
            if (!AppOptions.isTablet() || !posSettings.showExtraAction
                    || AppStorage.isLocalMode() && SettingsActivity.patternsReadyProductIn.equals("00000000-0000-0000-0000-000000000000")) {
                linearLayout9.setVisibility(View.GONE);
            }
            LinearLayout linearLayout10 = (LinearLayout) findViewById(R.id.pos_action_drawer);
            linearLayout10.setTag(Integer.valueOf(4));
            linearLayout10.setOnClickListener(new PosButtonListener(this, 2));
            int appType = AppStorage.appType;
            if ((appType == 1 || appType == 4) && SettingsActivity.isShowButtonPaid) {
                linearLayout10.setVisibility(View.VISIBLE);
            }
            LinearLayout linearLayout11 = (LinearLayout) findViewById(R.id.pos_action_more);
            linearLayout11.setTag(Integer.valueOf(17));
            linearLayout11.setOnClickListener(new PosButtonListener(this, 2));
            if (posSettings.showExtendedAction && AppContext.isExtendedEnabled()) {
                linearLayout11.setVisibility(View.VISIBLE);
            }
            LinearLayout linearLayout12 = (LinearLayout) findViewById(R.id.pos_action_delivery);
            linearLayout12.setTag(Integer.valueOf(10));
            linearLayout12.setOnClickListener(new PosButtonListener(this, 2));
            if (!posSettings.showAction7) {
                linearLayout12.setVisibility(View.GONE);
            }
            LinearLayout linearLayout13 = (LinearLayout) findViewById(R.id.pos_action_search);
            linearLayout13.setTag(Integer.valueOf(11));
            linearLayout13.setOnClickListener(new PosButtonListener(this, 2));
            if (!posSettings.showSum) {
                linearLayout13.setVisibility(View.GONE);
            }
            LinearLayout linearLayout14 = (LinearLayout) findViewById(R.id.pos_action_address);
            linearLayout14.setTag(Integer.valueOf(12));
            linearLayout14.setOnClickListener(new PosButtonListener(this, 2));
            if (posSettings.showAction6) {
                linearLayout14.setVisibility(View.VISIBLE);
            }
            LinearLayout linearLayout15 = (LinearLayout) findViewById(R.id.pos_action_sync);
            linearLayout15.setTag(Integer.valueOf(13));
            linearLayout15.setOnClickListener(new PosButtonListener(this, 2));
            LinearLayout linearLayout16 = (LinearLayout) findViewById(R.id.pos_action_combo);
            linearLayout16.setTag(Integer.valueOf(14));
            linearLayout16.setOnClickListener(new PosButtonListener(this, 2));
            if (!posSettings.comboGroupGuid.equals("00000000-0000-0000-0000-000000000000") && !isReturnMode()) {
                linearLayout16.setVisibility(View.VISIBLE);
            }
            LinearLayout linearLayout17 = (LinearLayout) findViewById(R.id.pos_action_paid);
            linearLayout17.setTag(Integer.valueOf(15));
            linearLayout17.setOnClickListener(new PosButtonListener(this, 2));
            if (SettingsActivity.isShowButtonSavePos && AppOptions.isCashier()) {
                linearLayout17.setVisibility(View.VISIBLE);
            }
            LinearLayout linearLayout18 = (LinearLayout) findViewById(R.id.pos_action_call_log);
            linearLayout18.setTag(Integer.valueOf(16));
            linearLayout18.setOnClickListener(new PosButtonListener(this, 2));
            if (SettingsActivity.isShowCallLogFlag) {
                linearLayout18.setVisibility(View.VISIBLE);
            }
            // The sync action appears only when online and not on local SQLite.
            if (!AppContext.settingsHolder.isOffline && AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.SQLite2) {
                linearLayout15.setVisibility(View.VISIBLE);
            }
            // App types other than 2 without showLinkButton return here, so the location action
            // stays unwired.
            if (AppStorage.appType != 2 && !posSettings.showLinkButton) {
                return;
            }
            LinearLayout linearLayout19 = (LinearLayout) findViewById(R.id.pos_action_location);
            linearLayout19.setTag(Integer.valueOf(9));
            linearLayout19.setOnClickListener(new PosButtonListener(this, 2));
            linearLayout19.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ArbGlobal.addError("Acc957", e);
        }
    }

    /**
     * Each preview and printing override runs the base handler, then routes to printBillOrPreview
     * or printOrder. Preview variants pass true for the preview flag, A4 variants set z4 (or
     * printOrder's z3), and Latin variants invert isPrintLatinDefault. The Without variants pass
     * z5 false, which skips the payment, bill-type and calculator dialogs and makes onCashChanged
     * start SaveTask.
     */
    @Override
    public void previewA4(View view) {
        super.previewA4(view);
        printBillOrPreview(view, SettingsActivity.isPrintLatinDefault, settings.isShowEditor, true, true, true, false);
    }

    @Override
    public void previewA4Latin(View view) {
        super.previewA4Latin(view);
        printBillOrPreview(view, !SettingsActivity.isPrintLatinDefault, settings.isShowEditor, true, true, true, false);
    }

    @Override
    public void previewBill(View view) {
        super.previewBill(view);
        printBillOrPreview(view, SettingsActivity.isPrintLatinDefault, settings.isShowEditor, true, false, true, false);
    }

    @Override
    public void previewLatin(View view) {
        super.previewLatin(view);
        printBillOrPreview(view, !SettingsActivity.isPrintLatinDefault, settings.isShowEditor, true, false, true, false);
    }

    /**
     * The order variants pass the Latin, preview and A4 flags to printOrder; this one is not
     * Latin, is a preview, and is not A4.
     */
    @Override
    public void previewOrder(View view) {
        super.previewOrder(view);
        printOrder(view, false, true, false);
    }

    @Override
    public void previewOrderA4(View view) {
        super.previewOrderA4(view);
        printOrder(view, false, true, true);
    }

    @Override
    public void previewOrderA4Latin(View view) {
        super.previewOrderA4Latin(view);
        printOrder(view, true, true, true);
    }

    @Override
    public void previewOrderLatin(View view) {
        super.previewOrderLatin(view);
        printOrder(view, true, true, false);
    }

    @Override
    public void previewWithout(View view) {
        super.previewWithout(view);
        printBillOrPreview(view, SettingsActivity.isPrintLatinDefault, settings.isShowEditor, true, false, false, false);
    }

    @Override
    public void printingBill(View view) {
        super.printingBill(view);
        printBillOrPreview(view, SettingsActivity.isPrintLatinDefault, settings.isShowEditor, SettingsActivity.isPrintPreview,
                false, true, false);
    }

    @Override
    public void printingLatin(View view) {
        super.printingLatin(view);
        printBillOrPreview(view, !SettingsActivity.isPrintLatinDefault, settings.isShowEditor, SettingsActivity.isPrintPreview,
                false, true, false);
    }

    /**
     * Uses the preview setting rather than forcing a preview.
     */
    @Override
    public void printingOrderLatin(View view) {
        super.printingOrderLatin(view);
        printOrder(view, true, SettingsActivity.isPrintPreview, false);
    }

    @Override
    public void printingWithout(View view) {
        super.printingWithout(view);
        printBillOrPreview(view, SettingsActivity.isPrintLatinDefault, settings.isShowEditor, SettingsActivity.isPrintPreview,
                false, false, false);
    }

    /**
     * Saves the bill from the screen fields. All values are read first, including totals at the
     * current exchange rate. A disallowed waiter, or a table held by another open bill, then
     * refuses the save with a message and returns false. z3 chooses saveNewBill, which also
     * receives z and z2, over updateBill, and both paths return true.
     */
    public final boolean saveBillInternal(boolean z, boolean z2, boolean z3) throws Exception {
        if (isEditMode) {
            dateEdit.setToNow();
        }
        String date = dateEdit.getDate();
        String dateTime = dateEdit.getDateTime();
        String date2 = dateEndEdit.getDate();
        String guid = customerEdit.getGUID();
        String guid2 = waiterEdit.getGUID();
        String str3 = firstNoteEdit.getStr();
        String str4 = secondNoteEdit.getStr();
        // Waiter and partial-sync modes always save the default waiter, and remote mode does too
        // unless isMergeTableTaxAndroid is set. canUseWaiter below still checks the waiter field
        // itself.
        if (AppStorage.isMode2() || AppStorage.isPartialSync()) {
            guid2 = AppContext.defaultWaiterGuid;
        }
        if (AppStorage.isRemoteMode() && !SettingsActivity.isMergeTableTaxAndroid) {
            guid2 = AppContext.defaultWaiterGuid;
        }
        String guid3 = tableEdit.getGUID();
        // The note argument reads firstNoteEdit a second time.
        String str6 = firstNoteEdit.getStr();
        int index = stateSpinner.getIndex();
        int index2 = typeSpinner.getIndex();
        int number = paymentSpinner.getNumber();
        String str7 = customerNameEdit.getStr();
        CalculatedBillTotals totals = getTotalsFor(getExchangeRate());
        if (!canUseWaiter()) {
            showMes(R.string.pos_msg_waiter_not_allowed);
            return false;
        }
        if (getTableBillState().isLocked) {
            showMes(R.string.pos_msg_table_busy);
            return false;
        }
        if (z3) {
            saveNewBill(z, z2, date, dateTime, date2, guid, guid2, guid3, index2, number, str6, index, str7, str3, str4,
                    totals);
            return true;
        }
        updateBill(date, dateTime, date2, guid, guid2, guid3, index2, number, str6, index, str7, str3, str4, totals);
        return true;
    }

    /**
     * Moves the current lines into another open bill on the same table. This needs waiter, remote
     * or partial-sync mode with a table chosen, a lock reported by getTableBillState with a bill
     * GUID, and a current bill that is new or is that bill. The lines are saved into that bill
     * inside a transaction; a failure rolls back, shows the error and still returns true. On
     * success the order is printed by socket or by UiActionTask mode 4, PosTouchTask 5 is posted,
     * and true is returned. Every other case returns false, including a lookup error (Acc656).
     */
    public final boolean hasUnlockedTable() {
        if ((AppStorage.isMode2() || AppStorage.isRemoteMode() || AppStorage.isPartialSync())
                && !tableEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
            try {
                BillLockInfo tableBillState = getTableBillState();
                if (tableBillState.isLocked) {
                    // A disallowed waiter returns false with a message, the same value as when
                    // nothing is moved.
                    if (!canUseWaiter()) {
                        showMes(R.string.pos_msg_waiter_not_allowed);
                        return false;
                    }
                    String str = tableBillState.billGuid;
                    if (!str.equals("00000000-0000-0000-0000-000000000000")
                            && (currentGuid.equals(str) || currentGuid.equals("00000000-0000-0000-0000-000000000000"))) {
                        AppContext.getDatabase().transactionBegin();
                        try {
                            billItems.saveBill(str);
                            AppContext.getDatabase().transactionSuccess();
                        } catch (Exception e2) {
                            AppContext.getDatabase().transactionRollback();
                            ArbGlobal.addError("Acc1122", e2);
                            showMesDialog(R.string.pos_msg_save_failed, e2.getMessage() != null ? e2.getMessage() : "");
                            return true;
                        }
                        if (AppState.isSocketPrint()) {
                            try {
                                AppContext.mainActivity.setPrintOrderSocket(str);
                            } catch (Exception e) {
                                ArbGlobal.addError("Acc992", e);
                            }
                        } else {
                            runOnUiThread(new UiActionTask(this, str, 4));
                        }
                        runOnUiThread(new PosTouchTask(this, 5));
                        return true;
                    }
                }
            } catch (Exception e3) {
                ArbGlobal.addError("Acc656", e3);
                return false;
            }
        }
        return false;
    }

    /**
     * addressId 1 shows the second address (hold3) and any other value shows the first (hold2).
     * Empty text leaves the visibility unchanged.
     */
    public final void updateHoldLabel() {
        try {
            if (addressId == 1) {
                this.holdText.setText(this.customerEdit.getHold3());
            } else {
                this.holdText.setText(this.customerEdit.getHold2());
            }
            if (!this.holdText.getText().toString().equals("")) {
                this.holdText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc523", e);
        }
    }

    /**
     * Binds the screen once the view exists. str records progress codes, so an exception logged as
     * Acc953 shows how far setup got. The base table fields (Pos, Number, Date) and permissions
     * come first, then fields, panels, customer and waiter fields, buttons and watchers.
     * super.startSetting runs after the buttons and before the group list, and resetForm runs
     * last. A TableGUID extra then selects that table.
     */
    @Override
    public final void startSetting() {
        SwitchTextWatcher watcher = this.amountWatcher;
        String str = null;
        try {
            str = "00-01";
            isInitialized = true;
            updateCustomers = true;
            numberField = "Number";
            dateField = "Date";
            sortField = "Date";
            tableName = "Pos";
            str = "00-01-02";
            loadPermissions(this.patternGuid, true, false);
            str = "00-01-02-03";
            boolean isPartialSync = AppStorage.isPartialSync();
            CustomerSettings posSettings = settings;
            if (isPartialSync) {
                posSettings.showAccount = false;
            }
            str = "00-01-02-03-04";
            this.dateEdit = (CalendarEdit) findViewById(R.id.bill_date_edit);
            this.dateEdit.bindHost(this);
            this.timeLabel = (TextView) findViewById(R.id.bill_view_level4_c);
            this.timeLabel.setText(getLang(R.string.pos_time) + ": " + AppContext.getTimeNow());
            this.dateEndEdit = (CalendarEdit) findViewById(R.id.pos_date_end_edit);
            this.dateEndEdit.bindHost(this);
            this.paymentSpinner = (PaymentSpinner) findViewById(R.id.bill_payment_spinner);
            this.paymentSpinner.loadOptions(this, posSettings.allowCash, posSettings.bankEnabled, posSettings.isShowPayFirstPoints,
                    posSettings.allowLater);
            this.typeSpinner = (TypeBillSpinner) findViewById(R.id.pos_type_spinner);
            this.typeSpinner.loadTypeBills(this, false);
            this.tableEdit = (TablesEdit) findViewById(R.id.pos_table_edit);
            this.tableEdit.keepOpen = true;
            this.tableEdit.hold1Field = "IsMaterialOpen";
            this.tableEdit.hold2Field = "ShowroomGUID";
            this.tableEdit.setupTables(this);
            this.holdText = (TextView) findViewById(R.id.pos_hold_text);
            this.holdText.setText("");
            String str3 = "00-01-02-03-04-05";
            str = "00-01-02-03-04-05-05A";
            // Several panels need a tablet as well as their option, so on phones they are always
            // hidden.
            if (!posSettings.showAccount || !AppOptions.isTablet()) {
                findViewById(R.id.pos_account_panel).setVisibility(View.GONE);
            }
            str = str + "-05B";
            if (!posSettings.showBillSell || !AppOptions.isTablet()) {
                findViewById(R.id.pos_bill_sell_panel).setVisibility(View.GONE);
            }
            str = str + "-05C";
            if (!posSettings.showFirstNote) {
                findViewById(R.id.pos_first_note_panel).setVisibility(View.GONE);
            }
            str = str + "-05D";
            if (!posSettings.showDiscountLabel) {
                findViewById(R.id.bill_view_level4_d).setVisibility(View.GONE);
            }
            str = str + "-05E";
            if (!posSettings.showExtraLabel) {
                findViewById(R.id.pos_extra_label_panel).setVisibility(View.GONE);
            }
            str = str + "-05F";
            if (!posSettings.showSeller || !AppOptions.isTablet()) {
                findViewById(R.id.pos_seller_panel).setVisibility(View.GONE);
            }
            str = str + "-06A";
            if (!posSettings.showNoteCenter) {
                findViewById(R.id.pos_note_center_panel).setVisibility(View.GONE);
            }
            str = str + "-06B";
            if (!posSettings.showPaySource) {
                findViewById(R.id.pos_pay_source_panel).setVisibility(View.GONE);
            }
            str = str + "-06C";
            if (!posSettings.showTypeCustom) {
                findViewById(R.id.pos_type_custom_panel).setVisibility(View.GONE);
            }
            str = str + "-06D";
            // App type 3 hides two fixed views and the note-center panel regardless of settings.
            if (AppStorage.appType == 3) {
                findViewById(R.id.pos_apptype3_hidden_a).setVisibility(View.GONE);
                findViewById(R.id.pos_apptype3_hidden_b).setVisibility(View.GONE);
                findViewById(R.id.pos_note_center_panel).setVisibility(View.GONE);
            }
            str = str + "-07";
            // Raised while the customer field is configured, so a call to loadBillFromTable made
            // meanwhile stops after the price filter.
            this.updatingGuid = true;
            this.customerEdit = (CustomersEdit) findViewById(R.id.bill_customer_edit);
            if (!AppStorage.isRemoteMode()) {
                this.customerEdit.labelView = (TextView) findViewById(R.id.bill_customer_label);
            }
            // Customer columns attached to the hold slots. loadBillFromTable reads getHold1 as a
            // price level, and updateHoldLabel shows getHold2 or getHold3.
            this.customerEdit.hold1Field = "DefPrice";
            this.customerEdit.hold2Field = "Address";
            this.customerEdit.hold3Field = "Address2";
            this.customerEdit.hold4Field = "AccountGUID";
            this.customerEdit.hold5Field = "DefDiscount";
            this.customerEdit.useBarcodeCard = SettingsActivity.isUseBarcodeCard;
            this.customerEdit.loadCustomers(this);
            this.customerEdit.addPosAccountFilter(posSettings.posAccountGuid, posSettings.isAccountCustomers);
            this.userEdit = (UsersEdit) findViewById(R.id.pos_user_edit);
            this.userEdit.setupUsers(this);
            str = str + "-08";
            this.accountName = (TextView) findViewById(R.id.account_balance_label);
            this.customerNameEdit = (ArbDBEditText) findViewById(R.id.bill_register_number_edit);
            str = str + "-09";
            this.customerEdit.setOnSetGuid(new PosTouchHandler(this, 0));
            this.updatingGuid = false;
            this.waiterEdit = (WaitersEdit) findViewById(R.id.pos_waiter_edit);
            this.waiterEdit.allowAll = true;
            this.waiterEdit.setupDefaults(this);
            this.firstNoteEdit = (ArbDBEditText) findViewById(R.id.pos_first_note_edit);
            this.secondNoteEdit = (ArbDBEditText) findViewById(R.id.pos_second_note_edit);
            str = str + "-10";
            this.extraLabel1 = (TextView) findViewById(R.id.pos_extra_label1);
            this.extraLabel2 = (TextView) findViewById(R.id.pos_extra_label2);
            str = str + "-11";
            if (!AppOptions.isShowNotes) {
                this.extraLabel1.setVisibility(View.GONE);
            }
            initGetData();
            str = str + "-12";
            this.stateSpinner = (StateBillSpinner) findViewById(R.id.pos_state_spinner);
            this.stateSpinner.loadStateBills(this, false);
            str = str + "-13";
            TextView textView6 = (TextView) findViewById(R.id.pos_groups_empty_text);
            textView6.setTag(Integer.valueOf(0));
            textView6.setOnClickListener(new PosButtonListener(this, 0));
            TextView textView7 = (TextView) findViewById(R.id.pos_materials_caption);
            textView7.setTag(Integer.valueOf(1));
            textView7.setOnClickListener(new PosButtonListener(this, 0));
            str = str + "-14";
            bindActionButtons();
            str = str + "-15";
            this.logoView = (ImageView) findViewById(R.id.pos_logo_image);
            this.isGridReady = false;
            // isGridReady is cleared before PosTouchTask 7 is posted, the same pairing used in
            // resetForm and selectRecord.
            runOnUiThread(new PosTouchTask(this, 7));
            ArbDbButton closeButton = (ArbDbButton) findViewById(R.id.pos_close_btn);
            closeButton.setIconResource(R.drawable.pos_icon_close);
            // The buttons share PosButtonListener with different modes: 3 for close, 6 for the two
            // print buttons, 7 for save, 9 for bill print, 8 for OK, 4 for the header menu, and 0
            // for the two group labels tagged 0 and 1.
            closeButton.setOnClickListener(new PosButtonListener(this, 3));
            ArbDbButton printingButton = (ArbDbButton) findViewById(R.id.bill_count_button);
            printingButton.setIconForOrientation(this, R.drawable.pos_icon_print);
            printingButton.setOnClickListener(new PosButtonListener(this, 6));
            printingButton.setOnLongClickListener(new PosLongClickListener(this, 1));
            ArbDbButton button = (ArbDbButton) findViewById(R.id.pos_print_btn);
            button.setIconForOrientation(this, R.drawable.pos_icon_print);
            button.setOnClickListener(new PosButtonListener(this, 6));
            button.setOnLongClickListener(new PosLongClickListener(this, 1));
            this.saveButton = (ArbDbButton) findViewById(R.id.pos_save_btn);
            this.saveButton.setOnClickListener(new PosButtonListener(this, 7));
            this.saveButton.setOnLongClickListener(new PosTouchLongClickListener(this, 2));
            str = str + "-16";
            ArbDbButton button2 = (ArbDbButton) findViewById(R.id.bill_print_button);
            button2.setIconForOrientation(this, R.drawable.ic_bill_print);
            button2.setOnClickListener(new PosButtonListener(this, 9));
            str = str + "-17";
            initCashText();
            str = str + "-18";
            if (AppStorage.isRemoteMode()) {
                findViewById(R.id.pos_remote_hidden_panel).setVisibility(View.GONE);
                findViewById(R.id.pos_view_step4).setVisibility(View.GONE);
                findViewById(R.id.pos_view_step3).setVisibility(View.GONE);
                findViewById(R.id.pos_view_step2).setVisibility(View.GONE);
                findViewById(R.id.pos_view_counter).setVisibility(View.GONE);
            }
            str = str + "-19";
            if (posSettings.showOkButton) {
                LinearLayout okLayout = (LinearLayout) findViewById(R.id.layout_ok);
                okLayout.setVisibility(View.VISIBLE);
                okLayout.setOnClickListener(new PosButtonListener(this, 8));
            }
            str = str + "-20";
            if (posSettings.showExtendedButton && AppContext.isExtendedEnabled()) {
                findViewById(R.id.pos_extended_btn).setVisibility(View.VISIBLE);
            }
            if (posSettings.showExtraButton) {
                findViewById(R.id.pos_extra_btn).setVisibility(View.VISIBLE);
            }
            if (posSettings.showUrgentButton) {
                int appType = AppStorage.appType;
                if (appType == 1 || appType == 4 || AppStorage.isPartialSync()) {
                    findViewById(R.id.pos_urgent_btn).setVisibility(View.VISIBLE);
                }
            }
            str = str + "-21";
            // Applies the stored counter without stepping it, so no BackgroundWorker starts.
            updateCounterButtons(0);
            super.startSetting();
            loadGroupList("00000000-0000-0000-0000-000000000000");
            str = str + "-22";
            if (!posSettings.showLeftPanel) {
                findViewById(R.id.pos_row_unity_layout).setVisibility(View.GONE);
            }
            if (!posSettings.showPayPanel) {
                findViewById(R.id.pos_row_barcode_layout).setVisibility(View.GONE);
            }
            if (!posSettings.showSalesReport) {
                findViewById(R.id.pos_row_size_layout).setVisibility(View.GONE);
            }
            if (!posSettings.showOrderLatin) {
                findViewById(R.id.pos_row_color_layout).setVisibility(View.GONE);
            }
            if (!posSettings.showPrintingWithout) {
                findViewById(R.id.pos_row_expire_layout).setVisibility(View.GONE);
            }
            if (!posSettings.showCancelButton) {
                findViewById(R.id.pos_row_notes_layout).setVisibility(View.GONE);
            }
            if (!posSettings.showContinueButton) {
                findViewById(R.id.pos_row_vat_layout).setVisibility(View.GONE);
            }
            if (!posSettings.showPaidButton) {
                findViewById(R.id.pos_row_vat_celsius_layout).setVisibility(View.GONE);
            }
            if (!posSettings.showImportLink) {
                findViewById(R.id.pos_row_disc_layout).setVisibility(View.GONE);
            }
            if (!posSettings.showImport) {
                findViewById(R.id.pos_row_disc_celsius_layout).setVisibility(View.GONE);
            }
            if (!posSettings.showPrintAntenna) {
                findViewById(R.id.pos_row_extra_layout).setVisibility(View.GONE);
            }
            if (!posSettings.showCashDrawer) {
                findViewById(R.id.pos_row_extra_celsius_layout).setVisibility(View.GONE);
            }
            if (!posSettings.showOrderList) {
                findViewById(R.id.pos_row_bonus_layout).setVisibility(View.GONE);
            }
            if (posSettings.showOrderPaidPrint && AppStorage.appType == 1) {
                findViewById(R.id.pos_order_paid_print_panel).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.bill_hidden_row).setVisibility(View.GONE);
            if (!SettingsActivity.isShowWidthButton) {
                findViewById(R.id.pos_width_btn).setVisibility(View.GONE);
            }
            str = str + "-23";
            // discTableEdit and extraEdit get their own watchers, and the other six amount fields
            // share amountWatcher.
            this.discountEdit.addTextChangedListener(watcher);
            this.extraTableEdit.addTextChangedListener(watcher);
            this.taxEdit.addTextChangedListener(watcher);
            this.payCashEdit.addTextChangedListener(watcher);
            this.payBankEdit.addTextChangedListener(watcher);
            this.payPointsEdit.addTextChangedListener(watcher);
            str = str + "-24";
            this.discTableEdit.addTextChangedListener(this.discountWatcher);
            this.extraEdit.addTextChangedListener(this.extraWatcher);
            this.tableEdit.setOnSetGuid(new PosTouchHandler(this, 1));
            loadItems(true);
            setupTotalsLayout();
            totalChanged();
            applyRightPanelWeight();
            applyLeftPanelWeight();
            // Quick-pay mode starts with the right panel showing.
            setPayPanelVisible(false);
            str = str + "-25";
            // The spinner listeners are attached before resetForm sets the spinners to their
            // defaults.
            this.paymentSpinner.setOnItemSelectedListener(new PosItemSelectedListener(this, 0));
            this.typeSpinner.setOnItemSelectedListener(new PosItemSelectedListener(this, 1));
            resetForm();
            str = str + "-26";
            if (!SettingsActivity.isFieldCustomerPos) {
                findViewById(R.id.bill_customer_row).setVisibility(View.GONE);
            }
            if (SettingsActivity.isCustMapOnlyDistribution && AppStorage.appType == 2) {
                this.customerEdit.setReadOnly();
            }
            ImageView imageView = (ImageView) findViewById(R.id.btnHeaderMenu);
            imageView.setImageResource(R.drawable.btn_list_report);
            imageView.setOnClickListener(new PosButtonListener(this, 4));
            imageView.setOnLongClickListener(new PosTouchLongClickListener(this, 0));
            str = str + "-27";
            if (AppStorage.appType == 6) {
                findViewById(R.id.pos_seller_panel).setVisibility(View.GONE);
                findViewById(R.id.pos_view_step5).setVisibility(View.GONE);
                findViewById(R.id.pos_view_step4).setVisibility(View.GONE);
                findViewById(R.id.pos_view_step2).setVisibility(View.GONE);
                findViewById(R.id.pos_view_step1).setVisibility(View.GONE);
                findViewById(R.id.pos_view_counter).setVisibility(View.INVISIBLE);
            }
            str = str + "-28";
            if (styleId == 1) {
                findViewById(R.id.pos_width_btn).setVisibility(View.GONE);
                findViewById(R.id.pos_seller_panel).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc953", e, str);
        }
        // A TableGUID extra preselects a table and, unless tableLoadPending is set, posts
        // PosTouchTask 4. Exceptions here are swallowed, so a missing or unusable extra leaves the
        // bill without a table.
        try {
            String extrasGUID = getExtrasGUID("TableGUID");
            if (!extrasGUID.equals("00000000-0000-0000-0000-000000000000")) {
                this.isLoadingTable = false;
                this.tableEdit.setGetGUID(extrasGUID);
                if (!this.tableLoadPending) {
                    runOnUiThread(new PosTouchTask(this, 4));
                }
            }
        } catch (Exception e3) {
            // opening without a table is allowed
        }
    }

    /**
     * Applies a locked discount. Non-positive values are ignored. isTableDiscount routes the value
     * to the table discount field, with z stored in discTableMode; otherwise it goes to the discount
     * field, with z stored in discountMode.
     */
    public final void setDiscountField(double d, boolean z) {
        if (d <= 0.0d) {
            return;
        }
        if (settings.isShowDiscTable) {
            this.discTableMode = z;
            discTableEdit.setText(priceFormat(d));
            discTableEdit.setKeyListener(null);
            return;
        }
        this.discountMode = z;
        discountEdit.setText(priceFormat(d));
        discountEdit.setKeyListener(null);
    }

    /**
     * A detailsWidth of 0 or 10 keeps the layout's own size. Other values set the left panel's
     * weight to detailsWidth / 10. The width is 0 in landscape and the height is 0 in portrait, so
     * the weight decides that dimension (-1 is MATCH_PARENT). Example: 6 gives weight 0.6.
     */
    public final void applyLeftPanelWeight() {
        if (SettingsActivity.detailsWidth != 10 && SettingsActivity.detailsWidth != 0) {
            try {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.pos_left_panel);
                boolean isScreenLandscape = isScreenLandscape();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(isScreenLandscape ? 0 : -1,
                        isScreenLandscape ? -1 : 0);
                params.weight = SettingsActivity.detailsWidth / 10.0f;
                linearLayout.setLayoutParams(params);
            } catch (Exception e) {
                ArbGlobal.addError("Acc959", e);
            }
        }
    }

    /**
     * Asking for exit confirmation clears suppressClose, so a later closeBill saves again.
     */
    @Override
    public final void setExitConfirm(boolean z) {
        super.setExitConfirm(z);
        if (z) {
            this.suppressClose = false;
        }
    }

    /**
     * Applies the same rule to the right panel's height, using groupHeight. Example: 4 gives
     * weight 0.4 with a height of 0.
     */
    public final void applyRightPanelWeight() {
        if (SettingsActivity.groupHeight != 10 && SettingsActivity.groupHeight != 0) {
            try {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.pos_right_panel);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                params.weight = SettingsActivity.groupHeight / 10.0f;
                linearLayout.setLayoutParams(params);
            } catch (Exception e) {
                ArbGlobal.addError("Acc958", e);
            }
        }
    }

    /**
     * Loads bill s into the screen. After the base selection, the grid is reset and the Pos row is
     * read by GUID. A found row sets the reference name, the fields and the exchange rate
     * (CurrencyVal with foreign currency, else 1.0). The cursor is then handed to ActionRunnable
     * mode 5 on the UI thread before items and totals reload. A missing row changes nothing
     * further. isLoadingBill is cleared in finally, but loadingRecord stays set.
     */
    @Override
    public final void selectRecord(int i, String s) throws Exception {
        isLoadingBill = true;
        loadingRecord = true;
        ArbDbCursor cursor = null;
        boolean handedOff = false;
        try {
            super.selectRecord(i, s);
            isGridReady = false;
            runOnUiThread(new PosTouchTask(this, 7));
            selectedItem = -1;
            String where = " where GUID = '" + sqlLiteral(s) + "'";
            String sql = " select Number, NumberDay, GUID, CustName, CustPhone, EditorGUID, Printer, ReferenceGUID, NumberRegester, CustomerGUID, AddressID, HostGUID, TableGUID, Date, DateTime, StateBill, TypeBill, PayType, WebGUID, Notes, Total, Disc, Paid, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, PayCash, PayBank, PayPoints, SecurityID, IsRecycleBin, CurrencyVal, IsExport, ModifiedDate, UserGUID from "
                    + tableName;
            cursor = AppContext.getDatabase().rawQuery(sql + where);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                showReferenceName(referenceGuid = cursor.getGuid("ReferenceGUID"));
                loadFromCursor(cursor);
                if (settings.isForeignCurrency) {
                    exchangeRate = cursor.getDouble("CurrencyVal");
                } else {
                    exchangeRate = 1.0;
                }
                runOnUiThread(new ActionRunnable(this, cursor, 5));
                // Once handed off, the cursor is not closed by this method. The finally block
                // closes it only when the row was missing or a step before the hand-off threw.
                handedOff = true;
                loadItems(true);
                totalChanged();
            }
        } finally {
            isLoadingBill = false;
            if (cursor != null && !handedOff) {
                cursor.close();
            }
        }
    }

    /**
     * Changes the customer price override. Only a different column name does anything: it stores
     * the column and the level and reloads the selected group's materials. Example: calling with
     * level 3 and the same column leaves priceLevel unchanged.
     */
    public final void setGroupFilter(int i, String str) {
        if (!defaultPriceColumn.equals(str)) {
            try {
                defaultPriceColumn = str;
                priceLevel = i;
                try {
                    RecordGridAdapter adapter = this.groupsAdapter;
                    if (adapter != null) {
                        loadMaterials(adapter.getSelectedGuid());
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc520", e);
                }
            } catch (Exception e2) {
                ArbGlobal.addError("Acc407", e2);
            }
        }
    }

    /**
     * Doubles single quotes for use inside a quoted SQL literal, and null stays null. Example:
     * O'Hara becomes O''Hara.
     */
    private static String sqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Shows characters 11 to 15 of the date-time text after the localized label. A string shorter
     * than 16 characters throws StringIndexOutOfBoundsException.
     */
    public final void setTimeLabel(String str) {
        timeLabel.setText(getLang(R.string.pos_time) + ": " + str.substring(11, 16));
    }

    /**
     * Steps the counter SettingsActivity.indexViewRest by i (+1, -1, or 0 to only refresh). Each step
     * hides one more view from the fixed sequence. Plain mode allows 0 to 6. Mode2 and partial
     * sync allow 0 to 2 with twoStepLayout and 0 to 1 without, clamping a larger stored value
     * first. A step at the limit changes nothing, and BackgroundWorker runs only after an actual
     * step.
     */
    public final void updateCounterButtons(int i) {
        // App type 6 and remote mode return at once. The finally block still runs and hides step 5
        // for app type 6.
        try {
            if (AppStorage.appType == 6) {
                return;
            }
            if (AppStorage.isRemoteMode()) {
                return;
            }
            if (!AppStorage.isMode2() && !AppStorage.isPartialSync()) {
                if (i == 1 && SettingsActivity.indexViewRest >= 6) {
                    return;
                }
                if (i == -1 && SettingsActivity.indexViewRest == 0) {
                    return;
                }
                if (i == 1) {
                    SettingsActivity.indexViewRest++;
                }
                if (i == -1) {
                    SettingsActivity.indexViewRest--;
                }
                if (SettingsActivity.indexViewRest > 0) {
                    findViewById(R.id.pos_view_step1).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.pos_view_step1).setVisibility(View.VISIBLE);
                }
                if (SettingsActivity.indexViewRest > 1) {
                    findViewById(R.id.pos_view_step2).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.pos_view_step2).setVisibility(View.VISIBLE);
                }
                if (SettingsActivity.indexViewRest > 2) {
                    findViewById(R.id.pos_view_step3).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.pos_view_step3).setVisibility(View.VISIBLE);
                }
                if (SettingsActivity.indexViewRest > 3) {
                    findViewById(R.id.pos_view_step4).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.pos_view_step4).setVisibility(View.VISIBLE);
                }
                if (SettingsActivity.indexViewRest > 4) {
                    findViewById(R.id.pos_view_step5).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.pos_view_step5).setVisibility(View.VISIBLE);
                }
                // Step 6 shows only while the counter is 5 or less and the database is not local
                // SQLite. Example: counter 3 hides steps 1 to 3, shows steps 4 and 5, and shows
                // step 6 on a server database.
                if (SettingsActivity.indexViewRest <= 5 && !isSqliteLocal()) {
                    findViewById(R.id.pos_view_step6).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.pos_view_step6).setVisibility(View.GONE);
                }
                findViewById(R.id.pos_view_less).setEnabled(SettingsActivity.indexViewRest != 0);
                findViewById(R.id.pos_view_more).setEnabled(SettingsActivity.indexViewRest != 6);
                if (i != 0) {
                    new BackgroundWorker(5).start();
                }
                return;
            }
            // The two-step layout uses steps 1, 3 and 5, and the other layout uses steps 1 and 5.
            // Step 6 is always hidden in these modes.
            if (twoStepLayout) {
                if (SettingsActivity.indexViewRest > 2) {
                    SettingsActivity.indexViewRest = 2;
                }
                if (i == 1 && SettingsActivity.indexViewRest >= 2) {
                    return;
                }
                if (i == -1 && SettingsActivity.indexViewRest == 0) {
                    return;
                }
                if (i == 1) {
                    SettingsActivity.indexViewRest++;
                }
                if (i == -1) {
                    SettingsActivity.indexViewRest--;
                }
                if (SettingsActivity.indexViewRest > 0) {
                    findViewById(R.id.pos_view_step1).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.pos_view_step1).setVisibility(View.VISIBLE);
                }
                if (SettingsActivity.indexViewRest > 1) {
                    findViewById(R.id.pos_view_step3).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.pos_view_step3).setVisibility(View.VISIBLE);
                }
                if (SettingsActivity.indexViewRest > 2) {
                    findViewById(R.id.pos_view_step5).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.pos_view_step5).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.pos_view_less).setEnabled(SettingsActivity.indexViewRest != 0);
                findViewById(R.id.pos_view_more).setEnabled(SettingsActivity.indexViewRest != 2);
                findViewById(R.id.pos_view_step6).setVisibility(View.GONE);
            } else {
                // Example: a stored 4 becomes 1 here, and a +1 step then returns with the views
                // unchanged.
                if (SettingsActivity.indexViewRest > 1) {
                    SettingsActivity.indexViewRest = 1;
                }
                if (i == 1 && SettingsActivity.indexViewRest >= 1) {
                    return;
                }
                if (i == -1 && SettingsActivity.indexViewRest == 0) {
                    return;
                }
                if (i == 1) {
                    SettingsActivity.indexViewRest++;
                }
                if (i == -1) {
                    SettingsActivity.indexViewRest--;
                }
                if (SettingsActivity.indexViewRest > 0) {
                    findViewById(R.id.pos_view_step1).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.pos_view_step1).setVisibility(View.VISIBLE);
                }
                if (SettingsActivity.indexViewRest > 1) {
                    findViewById(R.id.pos_view_step5).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.pos_view_step5).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.pos_view_less).setEnabled(SettingsActivity.indexViewRest != 0);
                findViewById(R.id.pos_view_more).setEnabled(SettingsActivity.indexViewRest != 1);
                findViewById(R.id.pos_view_step6).setVisibility(View.GONE);
            }
            if (i != 0) {
                new BackgroundWorker(5).start();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc463", e);
        } finally {
            if (AppStorage.appType == 6) {
                findViewById(R.id.pos_view_step5).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Records the request even outside quick-pay mode, but swaps panels only in it. Showing hides
     * the right panel and shows the pay panel and the close button. Hiding restores the right
     * panel and hides the pay panel, leaving the close button as it is.
     */
    public final void setPayPanelVisible(boolean z) {
        this.showingPayPanel = z;
        if (!this.quickPayMode) {
            return;
        }
        if (z) {
            findViewById(R.id.pos_right_panel).setVisibility(View.GONE);
            findViewById(R.id.pos_pay_panel).setVisibility(View.VISIBLE);
            findViewById(R.id.pos_close_btn).setVisibility(View.VISIBLE);
            return;
        }
        findViewById(R.id.pos_right_panel).setVisibility(View.VISIBLE);
        findViewById(R.id.pos_pay_panel).setVisibility(View.GONE);
    }

}
