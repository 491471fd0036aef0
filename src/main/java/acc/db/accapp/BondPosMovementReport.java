/*
 * Builds the POS bond movement report. The activity collects the date range, account and user
 * filters and builds one SQL query over PosBonds joined to its pattern, accounts and users. It
 * passes that query and a deleted-bills flag to BondPosMovementPreview through an intent. The
 * isDeletedBill extra, read in initBeforeLayout, makes the same screen list either recycled or
 * live bonds; the title and report type follow it. When AppStorage.appType is 2, rows are limited
 * to the current user and the user picker is hidden.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public class  BondPosMovementReport extends BaseReportActivity {

    // ui
    public AccountsEdit accountEdit;

    // internalVars
    public boolean showDeleted = false;

    /**
     * This runs before the layout, so showDeleted is already set when getTitleId picks the title.
     */
    @Override
    public final void initBeforeLayout() {
        showDeleted = getExtrasBool("isDeletedBill");
    }

    @Override
    public final int getLayoutId() {
        // reportKey is assigned as a side effect whenever the layout id is requested.
        reportKey = "bond_movement_report_pos";
        return R.layout.bond_movement_report_pos;
    }

    @Override
    public final int getTitleId() {
        return (showDeleted ? R.string.deleted_bills : R.string.report_bond_movement_pos);
    }

    @Override
    public final void refreshReport(boolean isAlt) {

        // The account is read before super.refreshReport runs.
        String accountGuid = accountEdit.getReportGUID();
        super.refreshReport(isAlt);

        try
        {
            // isAlt switches every name column in the query from the main name column to the Latin
            // one.
            String langColumn = AppContext.getNameColumn();
            if (isAlt) {
                langColumn = AppContext.getLatinNameColumn();
            }

            String tableName = "PosBonds";
            dateFrom = dateFromEdit.getDateBegin();
            dateTo = dateToEdit.getDateEnd();
            String userGuid = usersEdit.getGUID();

            // account not choose it result all accounts
            String nullAccount = "00000000-0000-0000-0000-000000000000";
            setAccountFilter(null, accountEdit, null, null);

            // Debit and Credit are selected swapped: PosBonds.Credit becomes Debit and
            // PosBonds.Debit becomes Credit. The Accounts alias joins on ContraAccGUID, while
            // ContraAcc joins on AccountGUID. The inner joins drop bonds without a pattern or
            // either account. Editor and Users are left joins, so bonds with missing users still
            // appear.
            String sql = " select " +
                    " " + tableName + ".Number as BondNumber, " +
                    " PosBondsPatterns." +langColumn + " as TypeName, " +
                    " " + tableName + ".NumberRegester as NumRegester, " +
                    " " + tableName + ".Date as Date, " +
                    " Accounts.Code as AccCode, " +
                    " Accounts." +langColumn + " as AccName, " +
                    " " + tableName + ".Credit as Debit, " +
                    " " + tableName + ".Debit as Credit, " +
                    " " + tableName + ".VAT as VAT, " +
                    " ContraAcc.Code as ContraAccCode, " +
                    " ContraAcc." + langColumn + " as ContraAccName, " +
                    " " + tableName + ".Notes as NotesMain, " +
                    " Editor." + langColumn + " as EditorName, " +
                    " Users." + langColumn + " as UserName, " +
                    " " + tableName + ".GUID as BondGUID, " +

                    " " +
                    " Accounts.GUID as AccGUID, " +
                    " ContraAcc.GUID as ContraAccGUID, " +

                    " " + tableName + ".IsRecycleBin " +

                    " from " + tableName + "  " +

                    // accounts
                    "  inner join Accounts on Accounts.GUID = " + tableName + ".ContraAccGUID " +
                    " inner join PosBondsPatterns on PosBondsPatterns.GUID = " + tableName + ".BondsPatternsGUID " +
                    // contra accounts
                    " inner join Accounts as ContraAcc on ContraAcc.GUID = " + tableName + ".AccountGUID " +
                    // users
                    " left join Users as Editor on Editor.GUID = " + tableName + ".EditorGUID " +
                    " left join Users on Users.GUID = " + tableName + ".UserGUID " +

                    "  ";

            // Both date bounds are inclusive and come from getDateBegin and getDateEnd.
            String condition = " where " + tableName + ".Date >= '" + dateFrom + "' ";
            condition = condition + " and " + tableName + ".Date <= '" + dateTo + "' ";

            // Bonds with zero debit and zero credit are left out.
            condition = condition + " and ((" + tableName + ".Debit <> 0) or (" + tableName + ".Credit <> 0)) ";

            // Only one recycle-bin state is listed: deleted bonds when showDeleted is true, live
            // bonds otherwise.
            if (showDeleted) {
                condition = condition + " and (" + tableName + ".IsRecycleBin = 1) ";
            }
            else {
                condition = condition + " and (" + tableName + ".IsRecycleBin = 0) ";
            }

            // The account filter is added only when the chosen account differs from nullAccount.
            // It matches either side of the bond against the list from
            // AccountUtils.getAccountGuidsSql.
            if (!accountGuid.equals(nullAccount)) {
                condition += " and (" + tableName + ".AccountGUID in (" + AccountUtils.getAccountGuidsSql(accountGuid) + ") or " + tableName + ".ContraAccGUID in (" + AccountUtils.getAccountGuidsSql(accountGuid) + ") ) ";
            }

            if (!userGuid.equals(nullAccount)) {
                // A chosen user matches bonds they created or last edited.
                condition = condition + " and (" + tableName + ".UserGUID = '" + userGuid + "' or " + tableName + ".EditorGUID = '" + userGuid + "') ";
            }

            if (AppStorage.appType == 2) {
                // appType 2 adds a current-user restriction on top of any chosen user.
                condition += " and (" + tableName + ".UserGUID = '" + AppContext.currentUserGuid + "' or " + tableName + ".EditorGUID = '" + AppContext.currentUserGuid + "') ";
            }

            // Rows are ordered by date, then debit, then number. The order clause must come after
            // all the where conditions.
            condition = condition + " order by " + tableName + ".Date, " + tableName + ".Debit, " + tableName + ".Number ";

            sql = sql + condition;

            if (showDeleted) {
                reportType = getLang(R.string.deleted_bills);
            }
            else {
                reportType = getLang(R.string.report_bond_movement_pos);
            }

            // showDeleted travels as isDeletedBill, and the preview uses it to fill guid13.
            Intent intent = new Intent(this, BondPosMovementPreview.class);
            intent.putExtra("isDeletedBill", showDeleted);
            putReportExtras(intent, sql, isAlt);
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc239", ex);
        }
    }

    @Override
    public final void onLoadData() {
        // The entry order here gives the indices the preview reads. Hidden items still take a
        // slot, so BondGUID lands at 13, AccGUID at 14 and IsRecycleBin at 15.
        addTextRow("BondNumber");
        addItem(1.5, 2, R.string.bond_type, "TypeName");
        addItem(1.0, 2, R.string.serial_number, "NumRegester").visible = false;
        addDateRow(1.0);
        addItem(1.0, 2, R.string.account_code, "AccCode").visible = false;
        addItem(1.5, 2, R.string.account_name, "AccName");
        addRow(R.string.total_debit2, "Debit");
        addRow(R.string.total_credit, "Credit");
        addItem(1.0, 5, R.string.total_vat, "VAT").visible = false;
        addItem(1.0, 2, R.string.contra_account_code, "ContraAccCode").visible = false;
        addItem(1.5, 2, R.string.contra_account_name, "ContraAccName");
        addItem(2.0, 2, R.string.notes, "NotesMain");
        addItem(1.0, 2, R.string.user_name, "UserName").visible = false;

        addTextRow("BondGUID");
        addTextRow("AccGUID");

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
        
        // The editor is looked up after super.startReport and offered main accounts, unlike
        // BondPosReport, which offers leaf accounts.
        accountEdit = view.findViewById(R.id.accountEdit);
        accountEdit.loadMainAccounts(this);
        
        // For appType 2 the user picker is hidden, because refreshReport already restricts rows to
        // the current user.
        if (AppStorage.appType == 2) {
            View userRow = view.findViewById(R.id.user_row);
            userRow.setVisibility(View.GONE);
        }
    }
}
