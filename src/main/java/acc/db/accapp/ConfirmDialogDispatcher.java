/*
 * Handles a dialog button press by running one of many actions, chosen by the integer given to the
 * constructor, against a target object that each branch casts to the type it expects. Cases 0 to
 * 15 cover deletes, quitting screens, clearing favourites, adding placeholder records, resetting
 * settings, backups, inventory and bill migration, style switching and data resets; any other
 * number runs activation. Most branches catch exceptions and log them through ArbGlobal.addError
 * under their own code, so the caller's dialog does not see the failure. Action and target must be
 * paired as each case expects, because several casts happen outside any try block and a mismatch
 * there throws out of onClick.
 */
package acc.db.accapp;

import acc.db.acclva.ActivationActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

import pos.ui.RoleSystemDialog;

public final class ConfirmDialogDispatcher implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 15 each have their own case, and every other value falls
     * to the activation default.
     */
    public final int action;
    /**
     * Object the chosen branch casts to its own type and acts on; its type depends on action.
     */
    public final Object target;

    public ConfirmDialogDispatcher(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // The pressed button index (which) is not read by any branch except case 0, which forwards
        // it to the wrapped listener.
        switch (this.action) {
            case 0:
                try {
                    // The DB-connection delete (DB236) of DialogOptionClickListener kind 0 (it holds the row).
                    ((DialogOptionClickListener) this.target).onClick(dialog, which);
                } catch (Exception e) {
                    ArbGlobal.addError("DB236", e);
                } finally {
                    // The dialog is cancelled in finally, so it closes whether the delete
                    // succeeded or threw; no other case cancels the dialog itself.
                    dialog.cancel();
                }
                return;
            case 1:
                {
                    ((ScreenBaseActivity) this.target).quit();
                    return;
                }
            case 2:
                try {
                    // Removes every favourite row of the current user; removeAfterFav on the
                    // long-click target runs only if this delete did not throw.
                    AppContext.getDatabase().execSQL("delete from Fav where UserGUID = '" + AppContext.currentUserGuid + "'");
                    ((LongClickConfirmListener) this.target).target.removeAfterFav();
                } catch (Exception e) {
                    ArbGlobal.addError("DB102", e);
                }
                return;
            case 3:
                {
                    // Creates placeholder records for every missing code and reports what was added
                    DatabaseRunnable refs = (DatabaseRunnable) this.target;
                    // Each list holds code strings gathered by the DatabaseRunnable; materials,
                    // customers and accounts are processed in that order.
                    ArrayList materials = (ArrayList) refs.materialGuids;
                    ArrayList customers = (ArrayList) refs.customerGuids;
                    ArrayList accounts = (ArrayList) refs.accountGuids;
                    String added = "";
                    for (int i = 0; i < materials.size(); i++) {
                        String code = (String) materials.get(i);
                        // The placeholder name is the translated "Unknown" text followed by the
                        // code, so code "M12" gives that text plus "M12".
                        String name = AppContext.translate("Unknown") + code;
                        try {
                            MaterialQueries.insertMaterial(code, name);
                        } catch (Exception e) {
                            ArbGlobal.addError("DB197", e);
                        }
                        // The line is added to the report after the catch, so a material whose
                        // insert threw is still listed.
                        added = SqlHelpers.newBuilderTwo(added, "\n").append(AppContext.translate("Material")).append(": ").append(name).toString();
                    }
                    for (int i = 0; i < customers.size(); i++) {
                        String code = (String) customers.get(i);
                        String name = AppContext.translate("Unknown") + code;
                        try {
                            // Each placeholder customer is tied to the account returned by
                            // OfflineSync.findDefaultAccountGuid.
                            AppStorage.insertCustomer(code, OfflineSync.findDefaultAccountGuid(), name);
                        } catch (Exception e) {
                            ArbGlobal.addError("DB197", e);
                        }
                        added = SqlHelpers.newBuilderTwo(added, "\n").append(AppContext.translate("Customer")).append(": ").append(name).toString();
                    }
                    for (int i = 0; i < accounts.size(); i++) {
                        String code = (String) accounts.get(i);
                        String name = AppContext.translate("Unknown") + code;
                        try {
                            // The placeholder name is passed for both name arguments, with the
                            // code and 0 after it.
                            AccountUtils.insertAccount(OfflineSync.findDefaultAccountGuid(), false, name, name, code, 0);
                        } catch (Exception e) {
                            ArbGlobal.addError("DB197", e);
                        }
                        added = SqlHelpers.newBuilderTwo(added, "\n").append(AppContext.translate("Account")).append(": ").append(name).toString();
                    }
                    // When all three lists are empty nothing is shown; otherwise the header, the
                    // added lines and a reminder to check them form one message.
                    if (!added.equals("")) {
                        String message = SqlHelpers.newBuilderTwo(AppContext.translate(R.string.msg_missing_codes_added) + "\n" + added, "\n\n").append(AppContext.translate(R.string.msg_check_added_records)).toString();
                        Activity activity = AppContext.mainActivity;
                        // The message is posted to the main activity's UI thread as a UiActionTask
                        // of kind 3.
                        activity.runOnUiThread(new UiActionTask(activity, message, 3));
                    }
                    return;
                }
            case 4:
                {
                    ReportButtonClickListener confirm = (ReportButtonClickListener) this.target;
                    try {
                        BaseReportActivity screen = confirm.host;
                        // Deletes the report's saved settings, then shows a message and closes the screen; if any
                        // step throws, the later steps are skipped and the screen stays open.
                        SettingsActivity.runSettingsSaveThread(screen, R.id.settings, screen.reportKey, false, true);
                        AppContext.showMessage(R.string.msg_report_settings_reset);
                        confirm.host.finish();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc1126", e);
                    }
                    return;
                }
            case 5:
                {
                    AccountMainActivity screen = (AccountMainActivity) this.target;
                    try {
                        // A null file means the backup could not be created, which shows the copy
                        // error; otherwise the file is handed to the share step.
                        java.io.File fd = DatabaseBackup.createBackupFile(screen, AppContext.getDatabase(), true, true);
                        if (fd == null) AppContext.showMessage(R.string.error_copy);
                        else AppStorage.shareBackupFile(screen, fd);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc1126", e);
                    }
                    return;
                }
            case 6:
                {
                    ManualInventory inventory = (ManualInventory) this.target;
                    String reportGUID = inventory.storesEdit.getReportGUID();
                    if (reportGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        inventory.showMes(R.string.msg_choose_store_first);
                    } else {
                        // The indeterminate progress dialog is passed to BackgroundTask2 (kind 6),
                        // which is started on its own thread with the chosen store's GUID.
                        ProgressDialog progress = ProgressDialog.show(inventory, "", inventory.getLang(R.string.msg_please_wait), true);
                        new BackgroundTask2(inventory, reportGUID, progress, 6).start();
                    }
                    return;
                }
            case 7:
                {
                    MigrateBilling billing = (MigrateBilling) this.target;
                    try {
                        // Picks bills that are not in the recycle bin, not exported and have
                        // StateBill 0, ordered by bill number.
                        String sql = "select Pos.GUID, Pos.Number from Pos  where (Pos.IsRecycleBin = 0) and Pos.IsExport = 0 and Pos.StateBill = "
                                + Integer.toString(0);
                        String query = sql + " order by Pos.Number";
                        ArbDbCursor cursor = AppContext.getDatabase().rawQuery(query);
                        String failed;
                        try {
                            cursor.moveToFirst();
                            failed = "";
                            while (!cursor.isAfterLast()) {
                                String guid = cursor.getGuid("GUID");
                                boolean migrated = false;
                                try {
                                    // A bill counts as migrated only when endSavePos returns
                                    // without throwing; the exception itself is dropped.
                                    AppStorage.endSavePos(billing, guid, false, false, false, -1, -1);
                                    migrated = true;
                                } catch (Exception e) {
                                }
                                if (migrated) {
                                    // Migrated bills are set to StateBill 2, so the StateBill 0
                                    // query above no longer selects them on a later run.
                                    String update = " update Pos set  StateBill = " + Integer.toString(2)
                                            + " where GUID = '" + cursor.getGuid("GUID") + "'";
                                    AppContext.getDatabase().execSQL(update);
                                } else {
                                    // Failed bill numbers build up one per line, e.g. bills 5 and
                                    // 9 failing give "\n 5\n 9".
                                    failed = failed + "\n " + cursor.getInt("Number");
                                }
                                cursor.moveToNext();
                            }
                        } finally {
                            // The cursor is closed in finally, even when an update inside the loop
                            // throws.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // The list is reloaded after the cursor is closed, and the failed numbers
                        // are shown only if at least one bill failed.
                        billing.startLoadingData();
                        if (!failed.equals("")) {
                            billing.showMes(billing.getLang(R.string.msg_bills_not_sent) + ": " + failed);
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc334", e);
                    }
                    return;
                }
            case 8:
                ((PosBillActivity) this.target).isPhoneChecked = false;
                return;
            case 9:
                {
                    PosTouchBase base = (PosTouchBase) this.target;
                    try {
                        // Flips the stored style for this pattern: styleId 1 stores 0 under
                        // "stylePos_" plus patternGuid, and any other styleId stores 1; the screen
                        // then closes.
                        if (base.styleId == 1) {
                            AppOptions.setIntOption("stylePos_" + base.patternGuid, 0);
                        } else {
                            AppOptions.setIntOption("stylePos_" + base.patternGuid, 1);
                        }
                        base.finish();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc1089", e);
                    }
                    return;
                }
            case 10:
                {
                    MultiListAdapter selection = (MultiListAdapter) this.target;
                    try {
                        // Deletes the reconciliation row at selection.itemCount (mode 3: the selected row); an index outside items
                        // goes to the catch and nothing is deleted.
                        String sql = " delete from BalanceReconciliation where GUID = '" + ((BalanceRecord[]) selection.items)[selection.itemCount].guid + "'";
                        AppContext.getDatabase().execSQL(sql);
                        ((ReconciliationBalance) selection.context).loadReport();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc810", e);
                    }
                    return;
                }
            case 11:
                try {
                    RecyclingDatabase database = (RecyclingDatabase) this.target;
                    // The progress dialog is kept on the RecyclingDatabase, and LoadRunnable (kind
                    // 16) is given this dispatcher, so it reaches that screen through target.
                    database.progressDialog = ProgressDialog.show(database, "", database.getLang(R.string.msg_please_wait), true);
                    new LoadRunnable(this, 16).start();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1126", e);
                }
                return;
            case 12:
                {
                    RoleSystem roleSystem = ((RoleDialogClickListener) this.target).system;
                    try {
                        AccountRowAdapter adapter = roleSystem.listLoader;
                        // Null slots are skipped; every other row's bill is entered in RoleSystem, then
                        // the list is refreshed once.
                        for (int i = 0; i < adapter.items.length; i++) {
                            AccountRow row = adapter.items[i];
                            if (row != null) {
                                RoleSystemDialog.updateRoleSystem(row.guid, false);
                            }
                        }
                        roleSystem.showLoadingThenLoad(false);
                        return;
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc1180", e);
                    }
                    return;
                }
            case 13:
                try {
                    // If showing the recycle balances throws, the settings screen's quit is
                    // skipped and only the error is logged.
                    AppContext.mainActivity.showRecycleBalancesID(true, true);
                    ((SettingMain) this.target).quit();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1126", e);
                }
                return;
            case 14:
                {
                    SettingPrinter settings = (SettingPrinter) this.target;
                    try {
                        try {
                            // Clearing the reports folder has its own catch, so the reset message
                            // still shows when the clear fails.
                            AppStorage.clearFolder(StoragePaths.getRoot() + "reports");
                        } catch (Exception e) {
                            ArbGlobal.addError("DB339", e);
                        }
                        settings.showMes(R.string.msg_settings_reset);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc403", e);
                    }
                    return;
                }
            case 15:
                try {
                    // The message and app restart happen only when dropOfflineTables returns true;
                    // a false result leaves the app running with no message.
                    if (OfflineSync.dropOfflineTables()) {
                        ((SettingSync) ((ItemLongClickListener) this.target).target).showMes(R.string.msg_sync_data_cleared);
                        AppContext.mainActivity.restartApp();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc458", e);
                }
                return;
            default:
                {
                    // Every action number not matched above, not only one value, runs activation
                    // on the target.
                    ActivationActivity activity = (ActivationActivity) this.target;
                    activity.activate(true, 0, false);
                    return;
                }
        }
    }
}
