/*
 * Builds the POS bond statement for one account. The activity requires an account, then queries
 * that account's live bonds within the date range. A second, aggregate query sums debit minus
 * credit and VAT before the range. Both queries and the previous-balance checkbox are passed to
 * BondPosPreview. The main query returns a constant 0 Balance column, which the preview fills with
 * a running balance.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class BondPosReport extends BaseReportActivity {

    // ui
    public AccountsEdit accountEdit;
    public CheckBox previousBalanceBox;

    @Override
    public final int getLayoutId() {
        reportKey = "bond_report";
        return R.layout.bond_report_pos;
    }

    @Override
    public final int getTitleId() {
        return R.string.report_bond_pos;
    }

    @Override
    public final void refreshReport(boolean isAlt) {

        // When the editor returns the nullAccount string, a must-select-account message is shown.
        // The method then returns before super.refreshReport, so no report is built.
        String accountGuid = accountEdit.getReportGUID();

        if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            AppContext.showMessage(R.string.must_select_account);
            return;
        }

        super.refreshReport(isAlt);

        try
        {
            // read data from ui
            String langColumn = AppContext.getNameColumn();
            if (isAlt) {
                langColumn = AppContext.getLatinNameColumn();
            }

            String tableName = "PosBonds";
            dateFrom = dateFromEdit.getDateBegin();
            dateTo = dateToEdit.getDateEnd();
            String userGuid = usersEdit.getGUID();

            String nullAccount = "00000000-0000-0000-0000-000000000000";
            setAccountFilter(null, accountEdit, null, null);

            // Balance is a constant 0 placeholder. AccName is built by sumFieldString from the
            // contra code, '-' and the contra name, and Coalesce turns a missing left-joined
            // contra account into ''. ContraAccGUID falls back to a fixed GUID string.
            String sql = " select " +
            		" " + tableName + ".Date as Date, " +
            		" " + tableName + ".Notes as Notes, " +
            		" " + tableName + ".Debit as Debit, " +
            		" " + tableName + ".Credit as Credit, " +
            		" " + tableName + ".VAT as VAT, " +
            		" 0 as Balance, " +
            		" " + tableName + ".Number as NumBonds, " +
                    " Coalesce(" + AppContext.getDatabase().sumFieldString("ContraAcc.Code", "'-'", "ContraAcc." + langColumn) + ", '') as AccName, " +
            		" " + tableName + ".GUID as PosBondsGUID, " +
            		" Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID, " +
                    " " + tableName + ".IsRecycleBin " +
            		" from " + tableName + " " +
            		"  inner join Accounts on Accounts.GUID = " + tableName + ".AccountGUID " +
                    " left join Accounts as ContraAcc on ContraAcc.GUID = " + tableName + ".ContraAccGUID " +
            		" ";

            String condition = " where " + tableName + ".Date >= '" + dateFrom + "' ";
            condition = condition + " and " + tableName + ".Date <= '" + dateTo + "' ";

            condition = condition + " and ((" + tableName + ".Debit <> 0) or (" + tableName + ".Credit <> 0)) ";

            condition = condition + " and (" + tableName + ".IsRecycleBin = 0) ";

            // The main query matches the account exactly on either side of the bond, while
            // condition2 matches the list from AccountUtils.getAccountGuidsSql.
            condition = condition + " and (" + tableName + ".AccountGUID = '" + accountGuid + "' or " + tableName + ".ContraAccGUID = '" + accountGuid + "') ";

            if (!userGuid.equals(nullAccount)) {
                condition = condition + " and (" + tableName + ".UserGUID = '" + userGuid + "' or " + tableName + ".EditorGUID = '" + userGuid + "') ";
            }

            if (AppStorage.appType == 2) {
                condition += " and (" + tableName + ".UserGUID = '" + AppContext.currentUserGuid + "' or " + tableName + ".EditorGUID = '" + AppContext.currentUserGuid + "') ";
            }

            // Rows are ordered by date then number, and the preview's running balance follows this
            // order.
            condition = condition + " order by " + tableName + ".Date, " + tableName + ".Number ";

            sql = sql + condition;

            // remain balance
            String condition2 = "select sum(" + tableName + ".Debit - " + tableName + ".Credit) as Balance, sum(" + tableName + ".VAT) as VAT" +
                    " from " + tableName + "  where " + tableName + ".Date < '" + dateFrom + "' and ((" + tableName + ".Debit <> 0) or (" + tableName + ".Credit <> 0)) " +
                    " ";
            condition2 = condition2 + " and (" + tableName + ".AccountGUID in (" + AccountUtils.getAccountGuidsSql(accountGuid) + ") or " + tableName + ".ContraAccGUID in (" + AccountUtils.getAccountGuidsSql(accountGuid) + ")) ";

            // The opening-balance query gets the same user restrictions as the main query, so the
            // opening and period rows cover the same bonds.
            if (!userGuid.equals(nullAccount)) {
                condition2 = condition2 + " and (" + tableName + ".UserGUID = '" + userGuid + "' or " + tableName + ".EditorGUID = '" + userGuid + "') ";
            }

            if (AppStorage.appType == 2) {
                condition2 += " and (" + tableName + ".UserGUID = '" + AppContext.currentUserGuid + "' or " + tableName + ".EditorGUID = '" + AppContext.currentUserGuid + "') ";
            }

            // Only live bonds count toward the opening balance.
            condition2 = condition2 + " and (" + tableName + ".IsRecycleBin = 0) ";

            reportType = getLang(R.string.bond_report_title);

            Intent intent = new Intent(this, BondPosPreview.class);
            intent.putExtra("sql2", condition2);
            // The checkbox decides whether the preview inserts the opening-balance row.
            intent.putExtra("isPreviousBalance", previousBalanceBox.isChecked());

            putReportExtras(intent, sql, isAlt);
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc239", ex);
        }
    }

    @Override
    public final void onLoadData() {
        // The order of these entries fixes the cell indices BondPosPreview uses, and Balance at
        // index 5 receives the running balance.
        addDateRow(1.0);
        addItem(2.0, 2, R.string.notes, "Notes");
        addRow(R.string.total_debit2, "Debit");
        addRow(R.string.total_credit, "Credit");
        addRow(R.string.total_vat, "VAT");
        addRow(R.string.balance, "Balance");
        addItem(1.0, 2, R.string.number2, "NumBonds");
        addItem(1.5, 2, R.string.account_name, "AccName");

        addTextRow("PosBondsGUID");
        addTextRow("ContraAccGUID");

        addTextRow("IsRecycleBin");
    }

    public void clickCancel(View view) {
        finish();
    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        // set last account
        if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            accountEdit.setGUID(accountGuid);
        }
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);

        accountEdit = view.findViewById(R.id.accountEdit);
        // Only leaf accounts are offered, and the editor is preset from
        // SettingsActivity.accountBox.
        accountEdit.loadLeafAccounts(this);
        accountEdit.setGUID(SettingsActivity.accountBox);
        previousBalanceBox = view.findViewById(R.id.previousBalanceBox);

        if (AppStorage.appType == 2) {
            // For appType 2 the user row is hidden, since both queries already restrict rows to
            // the current user.
            View userRow = view.findViewById(R.id.user_row);
            userRow.setVisibility(View.GONE);
        }
    }
}
