/*
 * Brings a stored database up to the current schema in version-gated steps, then records 2500000
 * as the version code. readVersionFromOptions fills version from the options and posts UI action
 * 6; updateDatabase compares that version against four ascending thresholds and runs every step
 * whose threshold is higher, oldest first. Each step applies an upgrade script, then on engines
 * other than MSSQL runs a repair script inside a transaction followed by repair routines, logging
 * failures rather than rethrowing them.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class DatabaseUpgrader {
    /**
     * Version read from the options; updateDatabase runs each block whose threshold exceeds it, so
     * this must be set before that call.
     */
    public int version;

    public static void updateDatabase(DatabaseUpgrader upgrader) {
        // Example: version 2300302 skips this block and the next, since neither threshold exceeds
        // it, and runs only the 2400000 and 2500000 blocks.
        if(upgrader.version < 218234){
            // The upgrade script receives the stored version and the conversion type of the
            // current engine, and runs for MSSQL as well.
            AppContext.database.updateFile(R.raw.upgrade_218234, upgrader.version, AppContext.database.typeToConvert(AppContext.database.typeSQL), false);

            if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                // The transaction opens outside the try, so when the repair script throws it is
                // rolled back and logged, and the upgrade still goes on to the routines below.
                AppContext.getDatabase().transactionBegin();
                try {
                    ArbGlobal.addMes("RepairDatabase00");
                    AppContext.getDatabase().executeFileMssql(R.raw.repair_218234, AppContext.getDatabase().typeSQL, false);
                    ArbGlobal.addMes("RepairDatabase03");
                    AppContext.getDatabase().transactionSuccess();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB228", ex);
                    AppContext.getDatabase().transactionRollback();
                }

                // These routines sit in their own try, so they run even when the repair script
                // failed; a failure in one skips the rest of this block but not later versions.
                try {
                    // make sure the US dollar currency exists
                    if (AppContext.getDatabase().getCount("Currency", "GUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9'") == 0) {
                        // The count check keeps a rerun from inserting a second row with this
                        // GUID.
                        AppContext.getDatabase().execSQL("insert into Currency (Number, GUID, Code, Name, LatinName, PartName, PartLatinName, Notes, CurrencyVal, PartPrecision, IsDef, IsView, UserGUID, ModifiedDate) " +
                                " values (1, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 'USD', 'US Dollar', 'US Dollar', 'Cent', 'Cent', '', 1, 100, 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '2015-10-06 16:21:02')  ");
                    }

                    ArbGlobal.addMes("RepairDatabase08");
                    AppContext.mainActivity.uploadFileInfo();
                    ArbGlobal.addMes("RepairDatabase09");
                    CurrencyRepair.repairBills();
                    ArbGlobal.addMes("RepairDatabase10");
                    CurrencyRepair.repairPos();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB006", ex);
                }
            }
        }

        if(upgrader.version < 2300302){
            AppContext.database.updateFile(R.raw.upgrade_2300302, upgrader.version, AppContext.database.typeToConvert(AppContext.database.typeSQL), false);

            if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                AppContext.getDatabase().transactionBegin();
                try {
                    ArbGlobal.addMes("RepairDatabase00");
                    AppContext.getDatabase().executeFileMssql(R.raw.repair_2300302, AppContext.getDatabase().typeSQL, false);
                    ArbGlobal.addMes("RepairDatabase03");
                    AppContext.getDatabase().transactionSuccess();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB441", ex);
                    AppContext.getDatabase().transactionRollback();
                }
                try {
                    ArbGlobal.addMes("RepairDatabase06");
                    UpgradeRepairSteps.repairStep6();
                    ArbGlobal.addMes("RepairDatabase08");
                    AppContext.mainActivity.uploadFileInfo();
                    ArbGlobal.addMes("RepairDatabase09");
                    UpgradeRepairSteps.repairStep9();
                    ArbGlobal.addMes("RepairDatabase10");
                    UpgradeRepairSteps.repairStep10();
                    ArbGlobal.addMes("RepairDatabase15");
                    // Steps 15 to 15d share one progress message and run in this order; if one
                    // throws, those after it are skipped.
                    UpgradeRepairSteps.repairStep15();
                    UpgradeRepairSteps.repairStep15b();
                    UpgradeRepairSteps.repairStep15c();
                    UpgradeRepairSteps.repairStep15d();

                } catch (Exception ex) {
                    ArbGlobal.addError("DB482", ex);
                }
            }
        }

        if(upgrader.version < 2400000){
            AppContext.database.updateFile(R.raw.upgrade_2400000, upgrader.version, AppContext.database.typeToConvert(AppContext.database.typeSQL), false);

            if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                AppContext.getDatabase().transactionBegin();
                try {
                    ArbGlobal.addMes("RepairDatabase00");
                    AppContext.getDatabase().executeFileMssql(R.raw.repair_2400000, AppContext.getDatabase().typeSQL, false);
                    ArbGlobal.addMes("RepairDatabase03");
                    AppContext.getDatabase().transactionSuccess();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB441", ex);
                    AppContext.getDatabase().transactionRollback();
                }
                try {
                    ArbGlobal.addMes("RepairDatabase06");
                    // Merged bonds are imported after the repair script has run, whether or not
                    // that script succeeded.
                    BondsImporter.importMergedBonds();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB482", ex);
                }
            }
        }

        if(upgrader.version < 2500000){
            AppContext.database.updateFile(R.raw.upgrade_2500000, upgrader.version, AppContext.database.typeToConvert(AppContext.database.typeSQL), false);

            if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                AppContext.getDatabase().transactionBegin();
                try {
                    ArbGlobal.addMes("RepairDatabase00");
                    AppContext.getDatabase().executeFileMssql(R.raw.repair_2500000, AppContext.getDatabase().typeSQL, false);
                    ArbGlobal.addMes("RepairDatabase03");
                    AppContext.getDatabase().transactionSuccess();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB441", ex);
                    AppContext.getDatabase().transactionRollback();
                }
                try {
                    ArbGlobal.addMes("RepairDatabase06");
                } catch (Exception ex) {
                    ArbGlobal.addError("DB482", ex);
                }
            }
        }

        // Written after every block, even when steps failed, because their errors are only logged;
        // the value matches the highest threshold above.
        AppOptions.setIntOptionForUser(2500000, "VersionCode", "00000000-0000-0000-0000-000000000000");
    }

    public final void readVersionFromOptions(final ScreenBaseActivity activity) {
        try {
            // version is assigned inside the expression from element 1 of the version info, and
            // that number is saved as a setting; if reading or parsing throws, the catch logs
            // DB331 and the UI task is never posted.
            AppContext.saveSetting(Integer.toString(version = ArbConvert.StrToInt(AppOptions.getVersionInfo(AppContext.database, "Options")[1])));
            // The follow-up work runs as UiActionTask code 6 on the activity's UI thread, only
            // after version has been set.
            activity.runOnUiThread(new UiActionTask(this, activity, 6));
        } catch (Exception ex) {
            ArbGlobal.addError("DB331", ex);
        }
    }

}
