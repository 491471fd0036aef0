/*
 * Grid adapter for role system rows that opens an action dialog per row and records role system
 * timestamps. updateRoleSystem goes through the proUpdateRoleSystem procedure when MSSQL sync is
 * on; otherwise it inserts or updates a local RoleSystem row. bindExtra turns each row's value
 * into its detail text. onRowActivated wires the dialog buttons to DialogButtonListener, which
 * calls back into roleSystem.
 */
package pos.ui;

import acc.db.accapp.R;
import acc.db.accapp.AccountRow;
import acc.db.accapp.SettingsActivity;
import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppState;
import acc.db.accapp.DialogCloseListener;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.LocalizedDialog;
import acc.db.accapp.RoleSystem;
import acc.db.accapp.SqlHelpers;

import android.widget.Button;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class RoleSystemDialog extends RecordGridAdapter {

    /**
     * Used by DialogButtonListener for the filter action, so it has to be set before that button
     * is pressed.
     */
    public RoleSystem roleSystem;

    public static void updateRoleSystem(String guid, boolean setWorking) throws Exception {
        String worker;
        if (AppOptions.isMssqlSyncEnabled()) {
            // On the procedure path the GUID is the first argument; a second, boolean argument is
            // appended only when setWorking is true.
            worker = SqlHelpers.appendEscaped(guid, new StringBuilder(" exec proUpdateRoleSystem "));
            if (setWorking) {
                worker = SqlHelpers.appendBool(SqlHelpers.newBuilderTwo(worker, ", "), setWorking);
            }

            ArbDbSQL sql = AppContext.getDatabase();
            sql.execSQL(worker);
            return;
        }

        // setWorking is not used on this local path; the existence check alone decides between
        // insert and update.
        if (AppContext.getDatabase().getCount("RoleSystem", "GUID = '" + guid + "'") == 0) {
            // A new row starts with State 0 and the current date-time.
            worker = "insert into RoleSystem  (GUID, DateTime, State)  values  (?, ?, ?)";
            ArbDbStatement stmt1 = AppContext.getDatabase().compileStatement(worker);
            try {
                stmt1.bindGuid(1, guid);
                stmt1.bindDateTime(2, AppContext.getDateTimeNow());
                stmt1.bindInt(3, 0);
                stmt1.executeInsert();
            } finally {
                stmt1.close();
            }
        } else {
            // An existing row only gets its DateTime refreshed; State keeps its stored value.
            worker = "update RoleSystem set  DateTime = ?  where GUID = ?";
            ArbDbStatement stmt2 = AppContext.getDatabase().compileStatement(worker);
            try {
                stmt2.bindDateTime(1, AppContext.getDateTimeNow());
                stmt2.bindGuid(2, guid);
                stmt2.executeUpdate();
            } finally {
                stmt2.close();
            }
        }
    }

    @Override
    public final void bindExtra(ArbDbCursor cursor, int n) {
        AccountRow cr = this.items[n];
        // value holds a count as text; it is converted and kept as the row's detail text.
        int available = ArbConvert.StrToInt(cr.value);
        cr.detail = AppState.formatNumberDay(available);
    }

    @Override
    public final void onRowActivated(AccountRow item) {
        try {
            // Button role_row_btn_open uses action 0 (PosWaiter) and role_row_btn_filter uses action 1
            // (showLoadingWithFilter); the cancel button uses DialogCloseListener. Touching
            // outside the dialog also closes it.
            LocalizedDialog dialog = new LocalizedDialog(this.host, R.layout.role_row_dialog, R.string.pos_item_dialog_title);
            Button emptyTicketBtn = (Button) dialog.findViewById(R.id.role_row_btn_open);
            emptyTicketBtn.setOnClickListener(new DialogButtonListener(this, item, dialog, 0));
            Button emtpyTableBtn = (Button) dialog.findViewById(R.id.role_row_btn_filter);
            emtpyTableBtn.setOnClickListener(new DialogButtonListener(this, item, dialog, 1));
            Button cancelBtn = (Button) dialog.findViewById(R.id.btnInventoryCancel);
            cancelBtn.setOnClickListener(new DialogCloseListener(dialog, 13));
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc465", ex);
        }

    }

    @Override
    public final void prepareState() {
        // Columns per page come from SettingsActivity.roteCount.
        this.columnCount = SettingsActivity.roteCount;
    }
}
