/*
 * Drives the reconciliation dialog's buttons, chosen by mode. Mode 0 opens the dialog, mode 1
 * cancels it and mode 2 reloads the report. Any other mode saves a reconciliation row for the
 * chosen account and date, replacing any row already there: it deletes first, then inserts the
 * refreshed debit and credit totals. It then closes the dialog and reloads the report.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class ReconciliationClickListener implements View.OnClickListener {
    public final ReconciliationBalance balance;
    public final int mode;

    public ReconciliationClickListener(ReconciliationBalance balance, int mode) {
        this.mode = mode;
        this.balance = balance;
    }

    @Override
    public final void onClick(View view) {
        switch (mode){
            case 0:
                try {
                    balance.showBalanceDialog();
                }
                catch (Exception e){
                    ArbGlobal.addError("Acc806", e);
                }
                break;
            case 1:
                try {
                    balance.balanceDialog.cancel();
                }catch (Exception e){
                    ArbGlobal.addError("Acc708", e);
                }
                break;
            case 2:
                // Unlike the other modes this call has no catch, so an exception from loadReport
                // leaves onClick.
                balance.loadReport();
                break;
            default:
                try {
                    ReconciliationBalance reconciliationBalance = balance;
                    String accountGUID = reconciliationBalance.dialogAccountEdit.getGUID();
                    // When the account edit returns the all-zero GUID, the whole save is skipped.
                    if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        // Refreshed before the insert so totalDebit and totalCredit are current
                        // when bound below.
                        reconciliationBalance.refreshBalances();
                        // The currency is taken from the account the settings holder finds for its
                        // own uuid, not from the reconciled account.
                        String currencyGUID = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).currencyGuid;
                        String notes = reconciliationBalance.filterEdit.getStr();
                        String dateStr = reconciliationBalance.dialogDateEdit.getDate();
                        String deleteQuery = "delete from BalanceReconciliation  where AccountGUID = '" + sqlText(accountGUID) + "' and Date = '" + sqlText(dateStr) + "'";
                        
                        // Deleting before inserting leaves a single row for this account and date
                        // once the insert succeeds.
                        AppContext.getDatabase().execSQL(deleteQuery);
                        ArbDbStatement statement = AppContext.getDatabase().compileStatement(" insert into BalanceReconciliation  (AccountGUID, Date, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, Notes, GUID, ModifiedDate, UserGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                        statement.bindGuid(1, accountGUID);
                        statement.bindDate(2, dateStr);
                        statement.bindDouble(3, reconciliationBalance.totalDebit);
                        statement.bindDouble(4, reconciliationBalance.totalCredit);
                        // Every saved row gets the all-zero cost GUID and a currency rate of 1.0.
                        statement.bindGuid(5, "00000000-0000-0000-0000-000000000000");
                        statement.bindGuid(6, currencyGUID);
                        statement.bindDouble(7, 1.0);
                        statement.bindStr(8, notes);
                        // Each save gets a new row GUID, stamped with the current time and the
                        // current user.
                        statement.bindGuid(9, ArbSQLGlobal.newGuid());
                        statement.bindDateTime(10, AppContext.getDateTimeNow());
                        statement.bindGuid(11, AppContext.currentUserGuid);
                        statement.executeInsert();
                        reconciliationBalance.balanceDialog.cancel();
                        reconciliationBalance.loadReport();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc807", e);
                }
                break;
        }
    }

    /**
     * Doubles each single quote so the value fits inside a quoted SQL literal, e.g. O'Neil becomes
     * O''Neil; null becomes the text null.
     */
    private static String sqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }
}
