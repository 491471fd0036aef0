/*
 * Background worker for AccountMainActivity with three modes fixed at construction. Mode 0 runs
 * the activation check. Mode 1 runs the automatic backup when the stored backup date differs from
 * today. Any other mode gathers balances and names for the configured box, bank, expenses and
 * revenue accounts, plus POS bill and bond totals, and posts each figure to the UI thread. Those
 * balances come from one stored-procedure call when MSSQL sync is on, and from separate
 * per-account queries otherwise. Every mode logs exceptions through ArbGlobal.addError, so they do
 * not end the thread.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class BalanceLoaderThread extends Thread {

    public final int mode;
    public final AccountMainActivity activity;

    /**
     * Wraps a value in single quotes and doubles any quote inside it, so ab'c becomes 'ab''c'. A
     * null value throws.
     */
    private static String quoteLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    public BalanceLoaderThread(AccountMainActivity value1, int value2) {
        mode = value2;
        this.activity = value1;
    }

    /**
     * This constructor always selects mode 0, and the handler argument is not stored.
     */
    public BalanceLoaderThread(ActivationHandler value1, AccountMainActivity value2) {
        mode = 0;
        this.activity = value2;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                try {
                    ActivationHandler.checkActivation(activity, false);
                } catch (Exception ex) {
                    ArbGlobal.addError("DB055", ex);
                }
                break;

            default:
                try {
                    // Each flag means the account is configured (not the nil GUID) and the app
                    // type shows it. Box and bank show for types 1, 5 and 7; expenses and revenue
                    // for 1 and 5; POS totals for 1, 2 and 4. The same flags later decide which
                    // labels are updated, so in procedure mode a hidden account's figures are
                    // fetched but never displayed.
                    boolean boxFlag = !SettingsActivity.accountBox.equals("00000000-0000-0000-0000-000000000000") && (AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 7);
                    boolean bankFlag = !SettingsActivity.accountBank.equals("00000000-0000-0000-0000-000000000000") && (AppStorage.appType == 1 || AppStorage.appType == 5 || AppStorage.appType == 7);
                    boolean expensesFlag = !SettingsActivity.accountExpenses.equals("00000000-0000-0000-0000-000000000000") && (AppStorage.appType == 1 || AppStorage.appType == 5);
                    boolean revenueFlag = !SettingsActivity.accountRevenue.equals("00000000-0000-0000-0000-000000000000") && (AppStorage.appType == 1 || AppStorage.appType == 5);
                    boolean posFlag = AppStorage.appType == 1 || AppStorage.appType == 2 || AppStorage.appType == 4;
                    boolean useProcedure = AppOptions.isMssqlSyncEnabled();

                    double boxTotal = 0.0d;
                    double bankTotal = 0.0d;
                    double expensesTotal = 0.0d;
                    double revenueTotal = 0.0d;
                    double billsTotal = 0.0d;

                    String boxName = "";
                    String bankName = "";
                    String expensesName = "";
                    String revenueName = "";
                    double bondTotal = 0.0d;

                    if (useProcedure) {
                        // In case of procedure calculate all balances once
                        String sql = " execute proQuickBalances " + SqlQuoting.quotedGuid(SettingsActivity.accountBox);
                        sql += ", " + SqlQuoting.quotedGuid(SettingsActivity.accountBank);
                        sql += ", " + SqlQuoting.quotedGuid(SettingsActivity.accountExpenses);
                        sql += ", " + SqlQuoting.quotedGuid(AppContext.currentUserGuid);
                        sql += ", " + SqlQuoting.boolToFlag(AppOptions.isActiveProfile());
                        sql += ", " + SqlQuoting.quotedGuid(SettingsActivity.accountRevenue);
                        sql += ", " + SqlQuoting.boolToFlag(AppOptions.isBackupAllowed());
                        sql += ", " + 0;
                        sql += ", " + SqlQuoting.quotedGuid(AppContext.currentUserGuid);
                        sql += ", " + "1";
                        sql += ", " + "0";
                        sql += ", " + "0";

                        sql += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
                        sql += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
                        sql += ", " + SqlQuoting.boolToFlag(AppOptions.quickBalancesOption);
                        sql += ", " + "0";
                        sql += ", " + SqlQuoting.quotedGuid(AppStorage.settings.currencyGuid);
                        sql += ", " + "null";
                        sql += ", " + "0";

                        sql += ", " + Integer.toString(0);

                        ArbDbCursor allBalances = null;
                        try {
                            allBalances = AppContext.getDatabase().rawQuery(sql);
                            // Only the first row is read, and an empty result leaves every total
                            // at 0 and every name empty.
                            allBalances.moveToFirst();
                            if (!allBalances.isAfterLast()) {
                                boxTotal = allBalances.getDouble("AccBoxBalance");
                                bankTotal = allBalances.getDouble("AccBankBalance");
                                expensesTotal = allBalances.getDouble("AccExpensesBalance");
                                revenueTotal = allBalances.getDouble("AccRevenueBalance");
                                billsTotal = allBalances.getDouble("PosBillBalance");
                                bondTotal = allBalances.getDouble("PosBondBalance");

                                boxName = allBalances.getStr("AccBoxName");
                                bankName = allBalances.getStr("AccBankName");
                                expensesName = allBalances.getStr("AccExpensesName");
                                revenueName = allBalances.getStr("AccRevenueName");
                            }
                        } catch (Throwable th) {
                            // On failure the cursor is closed before rethrowing, and the outer
                            // catch logs the error as Acc522. On success it is closed after the
                            // try instead.
                            if (allBalances != null) allBalances.close();
                            throw th;
                        }
                        allBalances.close();

                    } else {

                        if (boxFlag) {
                            // Each balance is computed in the settings currency, and the account
                            // name is looked up by its quoted GUID.
                            boxTotal = AccountUtils.getAccountTotal(SettingsActivity.accountBox, AppStorage.settings.currencyGuid);
                            boxName = AppContext.getDatabase().getValueStr("Accounts", AppContext.getAccountsSelect(), "GUID = " + quoteLiteral(SettingsActivity.accountBox), "");
                        }

                        if (bankFlag) {
                            bankTotal = AccountUtils.getAccountTotal(SettingsActivity.accountBank, AppStorage.settings.currencyGuid);
                            bankName = AppContext.getDatabase().getValueStr("Accounts", AppContext.getAccountsSelect(), "GUID = " + quoteLiteral(SettingsActivity.accountBank), "");
                        }

                        if (expensesFlag) {
                            expensesTotal = AccountUtils.getAccountTotal(SettingsActivity.accountExpenses, AppStorage.settings.currencyGuid);
                            expensesName = AppContext.getDatabase().getValueStr("Accounts", AppContext.getAccountsSelect(), "GUID = " + quoteLiteral(SettingsActivity.accountExpenses), "");
                        }

                        if (revenueFlag) {
                            revenueTotal = AccountUtils.getAccountTotal(SettingsActivity.accountRevenue, AppStorage.settings.currencyGuid);
                            revenueName = AppContext.getDatabase().getValueStr("Accounts", AppContext.getAccountsSelect(), "GUID = " + quoteLiteral(SettingsActivity.accountRevenue), "");
                        }

                        // POS bill and bond totals are not read from the Accounts table; the
                        // activity computes them.
                        if (posFlag) {
                            billsTotal = AccountMainActivity.getUserBillsTotal(activity);
                            bondTotal = activity.getBalanceBondsPOS();
                        }

                    }

                    // Labels are changed through runOnUiThread because this code runs on a
                    // background thread. Each account gets its own code, 0 to 3, in the updater.
                    if (boxFlag) {
                        activity.runOnUiThread(new AmountLabelUpdater(this, boxName, boxTotal, 0));
                    }

                    if (bankFlag) {
                        activity.runOnUiThread(new AmountLabelUpdater(this, bankName, bankTotal, 1));
                    }

                    if (expensesFlag) {
                        activity.runOnUiThread(new AmountLabelUpdater(this, expensesName, expensesTotal, 2));
                    }

                    if (revenueFlag) {
                        activity.runOnUiThread(new AmountLabelUpdater(this, revenueName, revenueTotal, 3));
                    }

                    // The bills total is posted with code 0 and the bonds total with code 1, in
                    // that order.
                    if (posFlag) {
                        activity.runOnUiThread(new TotalLabelUpdater(this, billsTotal, 0));
                        activity.runOnUiThread(new TotalLabelUpdater(this, bondTotal, 1));
                    }

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc522", ex);
                }

                break;

            case 1:
                try {
                    // The automatic backup is skipped when ArbGlobal.indexRunApp is 1 or less.
                    if (ArbGlobal.indexRunApp > 1) {
                        String backupAutoDate = AppContext.getDateNow();
                        String lastAutoBackup = AppOptions.getOptionForUser("backupAutoDate", "", "00000000-0000-0000-0000-000000000000");
                        // The backupAutoDate option is written only after runBackup returns, so a
                        // backup that throws is tried again on the next run that same day.
                        if (!backupAutoDate.equals(lastAutoBackup)) {
                            BackupHelper.runBackup(activity, AppContext.getDatabase(), AppOptions.isBackupPro, AppOptions.isBackupBudget, false);
                            AppOptions.saveOption("backupAutoDate", backupAutoDate, "00000000-0000-0000-0000-000000000000");
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1123", ex);
                }

                break;

        }
    }

}
