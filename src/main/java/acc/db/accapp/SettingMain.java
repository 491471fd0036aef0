/*
 * Builds the settings screen as up to two menu sections and routes taps on their entries. onCreate
 * adds the settings section through addSettingsPart and, for some app types, the patterns section
 * through addPatternsPart. Each of these methods writes an id into the matching public field for
 * every entry it enables, then passes parallel id, label and icon arrays to getPartMain. clickPart
 * and clickLongPart compare the tapped item's id against those same fields to open a settings
 * activity, a pattern card, a dialog or a backup or restore action. Restore picks a file under
 * request code 20, and onActivityResult checks that file before starting the restore in a
 * background task.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;

/**
 * Menu ids live in the fields below and start out empty. addSettingsPart or addPatternsPart assign
 * them during onCreate, so they hold their final values only after that call, and the click
 * handlers read them afterwards.
 */
public class SettingMain extends PartSelectionScreen
{
    /**
     * The fields from here to sync are ids for the settings section. addSettingsPart fills them
     * according to app type, connection type and option flags.
     */
    public String folderSetting = "";
    public String backupSetting = "";
    public String constants = "";
    public String screen = "";
    public String defaultSetting = "";
    public String pos = "";
    public String accounts = "";
    public String printer = "";
    public String rename = "";
    public String subprograms = "";
    public String clinic = "";
    public String backup = "";
    public String restore = "";
    public String export = "";
    public String sync = "";

    /**
     * Balance recycling and database rebuilding share one handler in clickPart and differ only in
     * the first flag passed to showRecycleBalancesID.
     */
    public String recycleBalancesID = "";
    public String rebuildDatabaseID = "";

    /**
     * Set only when discounts are allowed, the database is not MSSQL and the app type is 1, 4, 5
     * or 6.
     */
    public String maintenanceDatabaseID = "";

    // Patterns
    public String patternsPos = "";
    /**
     * The pattern ids are assigned by addPatternsPart, which runs only when onCreate shows the
     * patterns section.
     */
    public String patternsBondsPos = "";
    public String patternsBills = "";
    public String patternsStandardBills = "";
    public String patternsSmartInput = "";
    public String patternsBonds = "";
    public String patternsMovementFund = "";
    public String patternsEmployeeBonds = "";
    public String patternsMovementEmployee = "";
    public String patternsTransfer = "";
    public String patternsAssembleType = "";
    public String patternsDisassemblyType = "";

    /**
     * Although it belongs to the settings section, this id is set unconditionally at the start of
     * addSettingsPart and then cleared for app types other than 1, 2, 4 and 5.
     */
    public String inventorySettlementID = "";

    @Override
    public boolean clickLongPart(TextPair item) {
        // The base handler runs first. This override then reacts only to the restore entry and
        // returns true for every item, so the long press counts as handled.
        super.clickLongPart(item);
        if (item.first.equals(restore)) {
            AppStorage.checkWritableOrWarn(this, getLang(R.string.privates_disabled), true);
            // Same file dialog and request code 20 as a short tap on restore, except that the last
            // argument is true here and false there. onActivityResult handles both cases alike.
            AppContext.openFileDialog(this, "file/gbak", 20, true);

            // Default paths are created right after the dialog is opened, while the user is still
            // choosing a file.
            AppStorage.createDefaultPaths(true);
        }
        return true;
    }

    @Override
    public boolean clickPart(TextPair item) {

        // The checks below run in order, and each matching branch returns at once. Only backup and
        // restore, at the end, fall through to the final return true.
        super.clickPart(item);

        if (item.first.equals(folderSetting)) {
            final Intent intentS = new Intent(this, SettingFolder.class);
            startActivity(intentS);
            return true;
        }
        if (item.first.equals(backupSetting)) {
            final Intent intentS = new Intent(this, SettingBackup.class);
            startActivity(intentS);
            return true;
        }

        if (item.first.equals(constants)) {
            final Intent intentS = new Intent(this, SettingConstants.class);
            startActivity(intentS);
            return true;
        }
        if (item.first.equals(screen)) {
            final Intent intentS = new Intent(this, SettingScreen.class);
            startActivity(intentS);
            return true;
        }
        if (item.first.equals(sync)) {
            final Intent intentS = new Intent(this, SettingSync.class);
            startActivity(intentS);
            return true;
        }
        if (item.first.equals(defaultSetting)) {
            final Intent intentS = new Intent(this, SettingDefault.class);
            startActivity(intentS);
            return true;
        }
        if (item.first.equals(pos)) {
            final Intent intentS = new Intent(this, SettingPOS.class);
            startActivity(intentS);
            return true;
        }
        if (item.first.equals(inventorySettlementID)) {
            final Intent intentS = new Intent(this, SettingInventory.class);
            startActivity(intentS);
            return true;
        }
        if (item.first.equals(accounts)) {
            final Intent intentS = new Intent(this, SettingAccounts.class);
            startActivity(intentS);
            return true;
        }
        if (item.first.equals(rename)) {
            final Intent intentS = new Intent(this, SettingRename.class);
            startActivity(intentS);
            return true;
        }
        if (item.first.equals(printer)) {
            final Intent intentS = new Intent(this, SettingPrinter.class);
            startActivity(intentS);
            return true;
        }
        if (item.first.equals(subprograms)) {
            final Intent intentS = new Intent(this, SettingSubprograms.class);
            startActivity(intentS);
            return true;
        }

        if (item.first.equals(clinic)) {
            final Intent intentS = new Intent(this, SettingClinic.class);
            startActivity(intentS);
            return true;
        }

        if (item.first.equals(export)) {
            // Export only delegates to the main activity. This screen stays open, unlike the two
            // database actions below it.
            AppContext.mainActivity.showImportExport();
            return true;
        }

        if (item.first.equals(recycleBalancesID)) {
            // The first flag chooses between recycling balances (false) and rebuilding the
            // database (true). This screen is then finished, so the user returns to the main
            // activity that runs the action.
            AppContext.mainActivity.showRecycleBalancesID(false, false);
            super.finish();
            return true;
        }

        if (item.first.equals(rebuildDatabaseID)) {
            AppContext.mainActivity.showRecycleBalancesID(true, false);
            super.finish();
            return true;
        }

        if (item.first.equals(maintenanceDatabaseID)) {
            // The warning is built from four translated lines joined by newlines, so each warning
            // shows on its own line in the dialog.
            String message =
                    getLang("The process may take a long time") + "\n" +
                    getLang("All subsidiary devices must be shut down") + "\n" +
                    getLang("It is best to disconnect the network connection to the server") + "\n" +
                    getLang("Do you want to continue?");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            // Not cancelable, so the dialog closes only through one of its two buttons: OK
            // dispatches code 13 back to this activity, and Cancel sends code 14.
            builder.setCancelable(false);

            builder.setPositiveButton(getLang(R.string.ok), new ConfirmDialogDispatcher(SettingMain.this, 13));
            builder.setNegativeButton(getLang(R.string.cancel), new DialogButtonListener(14));

            AlertDialog alert11 = builder.create();
            alert11.show();
            return true;
        }

        if (item.first.equals(patternsMovementEmployee)) {
            // CardBondsPatterns is opened for five entries with different Type values: smart input
            // 0, bonds 1, movement fund 2, employee bonds 3 and employee movement 5. The value
            // returned by getParameterInt is passed on to the card.
            AppContext.mainActivity.showActivityReconnect(CardBondsPatterns.class, AppContext.mainActivity.getParameterInt("Type", 5));
            return true;
        }

        if (item.first.equals(patternsEmployeeBonds)) {
            AppContext.mainActivity.showActivityReconnect(CardBondsPatterns.class, AppContext.mainActivity.getParameterInt("Type", 3));
            return true;
        }

        if (item.first.equals(patternsPos)) {
            AppContext.mainActivity.showActivityReconnect(CardPosPatterns.class);
            return true;
        }

        if (item.first.equals(patternsBondsPos)) {
            AppContext.mainActivity.showActivityReconnect(CardPosBondsPatterns.class);
            return true;
        }

        if (item.first.equals(patternsBills)) {
            // CardBillsPatterns uses Type 1 for ordinary bills and Type 2 for standard bills.
            AppContext.mainActivity.showActivityReconnect(CardBillsPatterns.class, AppContext.mainActivity.getParameterInt("Type", 1));
            return true;
        }

        if (item.first.equals(patternsStandardBills)) {
            AppContext.mainActivity.showActivityReconnect(CardBillsPatterns.class, AppContext.mainActivity.getParameterInt("Type", 2));
            return true;
        }

        if (item.first.equals(patternsSmartInput)) {
            AppContext.mainActivity.showActivityReconnect(CardBondsPatterns.class, AppContext.mainActivity.getParameterInt("Type", 0));
            return true;
        }

        if (item.first.equals(patternsBonds)) {
            AppContext.mainActivity.showActivityReconnect(CardBondsPatterns.class, AppContext.mainActivity.getParameterInt("Type", 1));
            return true;
        }

        if (item.first.equals(patternsMovementFund)) {
            AppContext.mainActivity.showActivityReconnect(CardBondsPatterns.class, AppContext.mainActivity.getParameterInt("Type", 2));
            return true;
        }

        if (item.first.equals(patternsAssembleType)) {
            // Assembly and disassembly share CardAssemblePatterns, with Type 1 and Type 2.
            AppContext.mainActivity.showActivityReconnect(CardAssemblePatterns.class, AppContext.mainActivity.getParameterInt("Type", 1));
            return true;
        }

        if (item.first.equals(patternsDisassemblyType)) {
            AppContext.mainActivity.showActivityReconnect(CardAssemblePatterns.class, AppContext.mainActivity.getParameterInt("Type", 2));
            return true;
        }

        if (item.first.equals(patternsTransfer)) {
            AppContext.mainActivity.showActivityReconnect(CardTransferPatterns.class);
            return true;
        }

        if (item.first.equals(backup)) {
            try {
                // If createBackupFile returns null, the user sees the copy error. Otherwise the
                // created file is handed to the share flow.
                File fd = DatabaseBackup.createBackupFile(this, AppContext.getDatabase(), true, true);
                if (fd == null) AppContext.showMessage(R.string.error_copy);
                else AppStorage.shareBackupFile(this, fd);
            } catch (Exception ex) {
                // A failed backup is logged under this code, and the user is shown an error message.
                ArbGlobal.addError("Acc1238", ex);
                AppContext.showMessage(R.string.error_copy);
            }



        } else if (item.first.equals(restore)) {

            // Same sequence as the long-press restore, but with false as the last dialog argument.
            // The chosen file comes back through onActivityResult with request code 20.
            AppStorage.checkWritableOrWarn(this, getLang(R.string.privates_disabled), true);
            AppContext.openFileDialog(this, "file/gbak", 20, false);

            AppStorage.createDefaultPaths(true);
        }

        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed picker is ignored without any message.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == 20) {
            try {
                // The picked file is resolved from the returned intent. A null result stops the
                // restore and shows the copy error.
                File file = AppStorage.getFileFromIntent(this, data);

                if (file == null) {
                    AppContext.showMessage(R.string.error_copy);
                    return;
                }

                ArbGlobal.addMes("restoreDB: " + file.getPath());

                // File.length() is in bytes, so any file shorter than 2024 bytes is rejected
                // before a restore starts. An empty file, or one that File cannot read, reports 0
                // and is rejected as well.
                if (file.length() < 2024) {
                    AppContext.showMessage(R.string.error_copy);
                    return;
                }

                // An indeterminate wait dialog is shown first, then passed together with the file
                // and code 11 to the background task that performs the restore.
                ProgressDialog waitDlg = ProgressDialog.show(SettingMain.this, "", AppContext.translate(R.string.please_wait_restoring), true);
                new BackgroundTask2(this, file, waitDlg, 11).start();

            } catch (Exception ex) {
                // Errors here are only logged under this code, and no message is shown to the
                // user.
                ArbGlobal.addError("Acc352", ex);
                return;
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both sections are added into this shared layout: settings into llt_part_main, and
        // patterns into llt_part_main_2.
        setContentView(R.layout.report_main);

        try {

            final TextView textView = (TextView) findViewById(R.id.txt_name);
            textView.setText(R.string.vr_settings);
            // A long press on the title is handled by the listener with code 22.
            textView.setOnLongClickListener(new ItemLongClickListener(this, 22));


            setLayoutMainLang();

            restartButtonMain();

            // Each section is shown only when its view id state is on. Patterns also require app
            // type 1, 4 or 5.
            if (AppStorage.isViewIdState("setting")) {
                addSettingsPart();
            }

            if ((AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 4) && AppStorage.isViewIdState("bills_patterns")) {
                addPatternsPart();
            }

            // The color is applied after both sections are added, presumably so it reaches their
            // views as well.
            setLayoutMainColor();

            final ImageView closeButton = findViewById(R.id.btn_back_row);
            closeButton.setOnClickListener(new ActivityClickListener(this, 0));

        } catch (Exception ex) {
            // Any failure while building the screen is logged, and errorSettingClose is called
            // instead of leaving a half-built screen.
            ArbGlobal.addError("Acc105", ex);
            errorSettingClose();
        }
    }

    @Override
    public boolean quit() {
        // Quitting simply finishes the activity and reports that the request was handled.
        super.finish();
        return true;
    }

    /**
     * Ids are set and then cleared in sequence, so a later condition can cancel an earlier one.
     * Example: export is enabled for app type 1 with discounts, but it is cleared again at the
     * MSSQL connection check.
     */
    public void addSettingsPart() {
        folderSetting = "folder_setting";
        inventorySettlementID = "inventorySettlementID";

        SettingsHolder holder = AppContext.settingsHolder;

        // Backup, restore and backup settings are first enabled by the backup setting or by
        // available sync. They may still be cleared by the connection-type check further down.
        if (holder.isBackupSetting ||
                (AppStorage.isViewIdState("sync") && AppContext.isSyncAvailable() && AppStorage.appType != 2)) {
            backup = "backup";
            restore = "restore";
            backupSetting = "backup_setting";
        }


        if (AppStorage.discountAllowed && (AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 4)) {
            export = "export";
        }

        if (AppStorage.discountAllowed && (AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 4)) {
            recycleBalancesID = "recycleBalancesID";
            rebuildDatabaseID = "rebuildDatabaseID";
        }

        // This condition reads the database object's typeSQL, while the export and backup checks
        // below read connectionInfo.type.
        if (AppStorage.discountAllowed && AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL && (AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 4 || AppStorage.appType == 6)) {
            maintenanceDatabaseID = "maintenanceDatabaseID";
        }

        // Example: with app type 6 this clears the inventory id, skips the default entry and still
        // sets pos.
        if (AppStorage.appType != 1 && AppStorage.appType != 5 && AppStorage.appType != 4 && AppStorage.appType != 2) {
            inventorySettlementID = "";
        }

        screen = "screen";
        constants = "constants";

        if (AppStorage.appType != 6)
            defaultSetting = "default";

        if (AppStorage.appType == 1 || AppStorage.appType == 4 || AppStorage.appType == 6 || AppStorage.appType == 2 ||
                AppStorage.isMode2() || AppStorage.isPartialSync() || AppStorage.isRemoteMode() || AppStorage.isMode5() || AppStorage.isMode6())
            pos = "pos";

        if (AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 7) {
            accounts = "accounts";
        }

        if (AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 3 || AppStorage.appType == 4 ||
            AppStorage.appType == 2 || AppStorage.isMode2() || AppStorage.isRemoteMode() || AppStorage.isPartialSync()) {
            printer = "printer";
        }

        if (AppStorage.appType == 1 || AppStorage.appType == 4 || AppStorage.appType == 5) {
            rename = "rename";
        }

        if (AppOptions.isExtendedAllowed() && (AppStorage.appType == 5 || AppStorage.appType == 1)) {
            clinic = "clinic";
        }

        if (AppContext.connectionInfo.type == ArbSQLClass.TypeSQL.MSSQL)
            export = "";

        sync = "sync";

        subprograms = "subprograms";

        // Backup entries survive only on an SQLite2 connection, or when both the backup setting
        // and discounts are on. Example: with MSSQL, isBackupSetting true and discounts off, the
        // condition is true and all three are cleared, even if they were set above.
        if (AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.SQLite2 && (!holder.isBackupSetting || !AppStorage.discountAllowed)) {
            backup = "";
            restore = "";
            backupSetting = "";
        }

        // Constants are hidden in these modes and, on the next check, whenever discounts are not
        // allowed.
        if (AppStorage.appType == 3 || AppStorage.isMode2() || AppStorage.isRemoteMode() || AppStorage.isPartialSync() || AppStorage.isMode6() || AppStorage.isMode5()) {
            constants = "";
        }

        if (!AppStorage.discountAllowed)
            constants = "";

        // The items, names and icons arrays are parallel: the same index describes one row, 21 in
        // all, with "-" separators at index 13 and 17 that have icon 0. Any added or removed entry
        // must change all three arrays in the same position.
        String[] items = new String[] {
                folderSetting,
                backupSetting,
                screen,
                sync,
                constants,
                defaultSetting,

                pos,
                accounts,
                inventorySettlementID,
                printer,
                rename,
                subprograms,
                clinic,

                "-",

                backup,
                restore,
                export,

                "-",

                recycleBalancesID,
                rebuildDatabaseID,
                maintenanceDatabaseID

        };

        String[] names = new String[] {
                getLang(R.string.folder_setting),
                getLang(R.string.backup_setting),
                getLang(R.string.settings_screen),
                getLang(R.string.settings_sync),
                getLang(R.string.settings_constants),
                getLang(R.string.settings_default),
                getLang(R.string.settings_pos_title),
                getLang(R.string.settings_accounts),
                getLang(R.string.settings_inventory_settlement),
                getLang(R.string.settings_printer),
                getLang(R.string.settings_rename),
                getLang(R.string.settings_subprograms),
                getLang(R.string.settings_clinics),
                "-",
                getLang(R.string.backup),
                getLang(R.string.restore),
                getLang(R.string.export),
                "-",
                getLang(R.string.packages_balnces_rebuilding),
                getLang(R.string.database_indexing),
                getLang(R.string.database_maintenance)
        };

        // Here the rename entry at index 10 uses the database icon.
        int[] icons = new int[] {
                R.drawable.ic_folder,
                R.drawable.ic_database,
                R.drawable.ic_screen_1,
                R.drawable.ic_sync,
                R.drawable.ic_constants,
                R.drawable.ic_date,
                R.drawable.ic_pos,
                R.drawable.ic_account,
                R.drawable.ic_inventory_settlement,
                R.drawable.ic_printer,
                R.drawable.ic_database,
                R.drawable.ic_setting_more,
                R.drawable.ic_clinic,
                0,
                R.drawable.ic_database,
                R.drawable.ic_database,
                R.drawable.ic_database_export,
                0,
                R.drawable.ic_database_refresh,
                R.drawable.ic_database_indexing,
                R.drawable.ic_database_minimize
        };
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llt_part_main);
        // The section is built from the three arrays and appended to the main layout.
        View partV = getPartMain(getLang(R.string.settings), items, names, icons, false);
        linearLayout.addView(partV);
    }

    /**
     * Builds the patterns section the same way: ids are set, then cleared by later conditions, so
     * the order of the checks decides the result.
     */
    public void addPatternsPart() {

        patternsPos = "patternsPos";
        patternsBondsPos = "patternsBondsPos";
        patternsBills = "patternsBills";
        patternsStandardBills = "patternsStandardBills";
        patternsSmartInput = "patternsSmartInput";
        patternsBonds = "patternsBonds";
        patternsMovementFund = "patternsMovementFund";
        patternsEmployeeBonds = "patternsEmployeeBonds";
        patternsMovementEmployee = "patternsMovementEmployee";

        patternsTransfer = "";

        if (AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.MSSQL) {
            // The assembly and disassembly ids are set only on connections other than MSSQL.
            // Otherwise they keep their current value.
            patternsAssembleType = "patternsAssembleType";
            patternsDisassemblyType = "patternsDisassemblyType";
        }

        if (!AppOptions.isPrintAllowed())
            patternsEmployeeBonds = "";

        patternsMovementEmployee = "";

        // App type 4 clears every pattern except the two POS entries, which the next check may
        // clear too. Example: app type 4 without backup allowed leaves all twelve ids empty.
        if (AppStorage.appType == 4) {
            patternsBills = "";
            patternsStandardBills = "";
            patternsSmartInput = "";
            patternsBonds = "";
            patternsMovementFund = "";
            patternsEmployeeBonds = "";
            patternsMovementEmployee = "";
            patternsTransfer = "";
            patternsAssembleType = "";
            patternsDisassemblyType = "";
        }

        if (!AppOptions.isBackupAllowed()) {
            patternsPos = "";
            patternsBondsPos = "";
        }

        // These arrays are parallel as well, 12 rows each, with matching positions for id, label
        // and icon.
        String[] items = new String[] {
                patternsPos,
                patternsBondsPos,
                patternsBills,
                patternsStandardBills,
                patternsSmartInput,
                patternsBonds,
                patternsMovementFund,
                patternsEmployeeBonds,
                patternsMovementEmployee,
                patternsTransfer,
                patternsAssembleType,
                patternsDisassemblyType
        };

        String[] names = new String[] {
                getLang(R.string.patterns_pos),
                getLang(R.string.patterns_pos_bonds),
                getLang(R.string.patterns_bills),
                getLang(R.string.patterns_bills_standard),
                getLang(R.string.patterns_smart_input),
                getLang(R.string.patterns_bonds),
                getLang(R.string.patterns_bonds_movement_fund),
                getLang(R.string.patterns_bonds_employees),
                getLang(R.string.patterns_bonds_employees_movement),
                getLang(R.string.patterns_transfer),
                getLang(R.string.patterns_assembly),
                getLang(R.string.patterns_disassembly)
        };

        int[] icons = new int[] {
                R.drawable.ic_cash_register,
                R.drawable.ic_receipt,
                R.drawable.ic_list,
                R.drawable.ic_list,
                R.drawable.ic_receipt,
                R.drawable.ic_bonds,
                R.drawable.ic_receipt,
                R.drawable.ic_print,
                R.drawable.ic_print,
                R.drawable.ic_receipt,
                R.drawable.ic_receipt,
                R.drawable.ic_receipt

        };
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llt_part_main_2);
        // The second layout is made visible before the section is added to it.
        linearLayout.setVisibility(View.VISIBLE);
        View partV = getPartMain(getLang(R.string.patterns), items, names, icons, false);
        linearLayout.addView(partV);
    }
}
