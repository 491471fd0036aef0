/*
 * Runs database and connection work off the UI thread for three screens, chosen by mode, and posts
 * results back through runOnUiThread. The untyped target, dialog and extra fields are cast per
 * mode. The caller must pass a BondActivity for mode 1, a DbLookupEditText and ProgressDialog for
 * mode 0, and a TicketDialog, ProgressDialog and String for any other mode. A wrong type throws
 * ClassCastException, which only mode 1 catches.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Background worker; {@code mode} selects the task: 0 checks the connection,
 * 1 looks up an account balance, any other value moves the open bill of one
 * table to another table.
 */
public final class GuidLookupThread extends Thread {

    public final Object target;
    public final String firstKey;
    public final String secondKey;
    public final Object extra;
    public final Object dialog;
    public final int mode;

    public GuidLookupThread(Object target, String firstKey, String secondKey, Object extra, Object dialog, int mode) {
        this.mode = mode;
        this.target = target;
        this.firstKey = firstKey;
        this.secondKey = secondKey;
        this.extra = extra;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.mode) {
        case 1: {
            try {
                String personGUID = firstKey;
                String materialGUID = secondKey;

                // The balance is computed on this thread, and only the result is handed to
                // PriceLabelUpdater with code 1 on the UI thread.
                double accountBalance = AccountUtils.getAccountBalance(personGUID, materialGUID, false);
                BondActivity bond = (BondActivity) target;
                bond.runOnUiThread(new PriceLabelUpdater(this, accountBalance, 1));
            } catch (Exception ex) {
                ArbGlobal.addError("Acc857", ex);
            }
            break;
        }
        case 0: {

            DbLookupEditText dbEditText = (DbLookupEditText) target;
            // These casts sit outside the try, so a wrong type is not logged. Once inside the try,
            // finally cancels the progress dialog whether the check succeeds or fails.
            ProgressDialog pg = (ProgressDialog) this.dialog;
            try {
                if (AppContext.isConnected(dbEditText.activity)) {
                    dbEditText.activity.runOnUiThread(new UiTask(this, 14));
                } else {
                    AppContext.showMessage(R.string.msg_no_connection);
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB357", ex);
            } finally {
                pg.cancel();
            }
            break;
        }
        default: {
            TicketDialog dialog = (TicketDialog) this.target;
            String destTblGUID = secondKey;
            String srcTblGUID = firstKey;
            ProgressDialog pg = (ProgressDialog) this.dialog;
            try {

                // Both table keys must differ from the all-zero GUID and from each other.
                // Returning here still dismisses the progress dialog in finally.
                if (srcTblGUID.equals("00000000-0000-0000-0000-000000000000")
                        || destTblGUID.equals("00000000-0000-0000-0000-000000000000")
                        || srcTblGUID.equals(destTblGUID)) {
                    AppContext.showMessage(R.string.pos_msg_table_required);
                    return;
                }

                // Reads the first Pos row for the source table with StateBill 0 that is neither
                // exported nor in the recycle bin. Single quotes are doubled, so a key such as a'b
                // becomes a''b inside the SQL literal.
                String sql = " select GUID, HostGUID from Pos  where IsExport = 0 and IsRecycleBin = 0 and StateBill = "
                        + Integer.toString(0) + " and TableGUID = '" + srcTblGUID.replace("'", "''") + "'";
                ArbDbCursor cur = AppContext.getDatabase().rawQuery(sql);

                String posGUID1;
                String hostGUID1;

                cur.moveToFirst();
                try {
                    // With no matching row, both values fall back to the all-zero GUID, which the
                    // check below turns into a save-failed message.
                    if (!cur.isAfterLast()) {
                        posGUID1 = cur.getGuid("GUID");
                        hostGUID1 = cur.getGuid("HostGUID");
                    } else {
                        hostGUID1 = "00000000-0000-0000-0000-000000000000";
                        posGUID1 = "00000000-0000-0000-0000-000000000000";
                    }
                } finally {
                    cur.close();
                }

                sql = " select GUID, HostGUID from Pos  where IsExport = 0 and IsRecycleBin = 0 and StateBill = "
                        + Integer.toString(0) + " and TableGUID = '" + destTblGUID.replace("'", "''") + "'";
                cur = AppContext.getDatabase().rawQuery(sql);

                String posGUID2;
                String hostGUID2;

                // The destination table is looked up the same way; each cursor is closed in
                // finally even if reading a column throws.
                cur.moveToFirst();
                try {
                    if (!cur.isAfterLast()) {
                        posGUID2 = cur.getGuid("GUID");
                        hostGUID2 = cur.getGuid("HostGUID");
                    } else {
                        posGUID2 = "00000000-0000-0000-0000-000000000000";
                        hostGUID2 = "00000000-0000-0000-0000-000000000000";
                    }

                } finally {
                    cur.close();
                }

                ArbGlobal.addMes("posGUID1: " + posGUID1);
                ArbGlobal.addMes("posGUID2: " + posGUID2);
                ArbGlobal.addMes("hostGUID1: " + hostGUID1);
                ArbGlobal.addMes("hostGUID2: " + hostGUID2);

                if (posGUID1.equals("00000000-0000-0000-0000-000000000000")
                        || posGUID2.equals("00000000-0000-0000-0000-000000000000")) {
                    AppContext.showMessage(R.string.pos_msg_save_failed);
                    return;
                }

                // In network mode with storage mode 2, both bills must carry a host GUID equal to
                // the current user. For example, if host1 is the user and host2 belongs to someone
                // else, the move is refused.
                if (AppContext.isNetworkMode && AppStorage.isMode2()) {
                    if ((hostGUID1.equals("00000000-0000-0000-0000-000000000000")
                            || hostGUID2.equals("00000000-0000-0000-0000-000000000000"))
                            || (!hostGUID1.equals(AppContext.currentUserGuid) || !hostGUID2.equals(AppContext.currentUserGuid))) {
                        AppContext.showMessage(R.string.pos_msg_waiter_not_allowed);
                        return;
                    }
                }

                // posGUID1, posGUID2 and the extra string go to TicketDialog.updateItemParent.
                // Afterwards task 25 is posted with posGUID1 and the ticket dialog is dismissed. A
                // failure in any step is logged, and the progress dialog still closes.
                TicketDialog.updateItemParent(dialog, posGUID1, posGUID2, ((String) extra));
                dialog.pos.runOnUiThread(new UiActionTask(this, posGUID1, 25));
                dialog.dialog.dismiss();

            } catch (Exception ex) {
                ArbGlobal.addError("Acc1164", ex);
            } finally {
                pg.dismiss();
            }
        }
        }
    }
}
