/*
 * Loads table rows through the base grid loader with a table icon and, when colorRows is set,
 * colors each row from the open bills on its table. loadRows collects the loaded row GUIDs into a
 * quoted, comma-separated list and hands it on. On the SQLite2 database type it calls
 * colorTableRows directly; otherwise it starts a BackgroundTask3 with code 23. colorTableRows
 * queries Pos, writes backColor on the matching items and then posts a DispatchRunnable with code
 * 28 to the main activity's UI thread.
 */
package pos.ui;

import acc.db.accapp.R;
import acc.db.accapp.SettingsActivity;
import acc.db.accapp.AppContext;
import acc.db.accapp.BackgroundTask3;
import acc.db.accapp.DispatchRunnable;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;
import acc.db.accapp.SqlHelpers;

import android.app.Dialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class ColoredTableList extends RecordGridAdapter {

    /**
     * Off by default; while false, loadRows stops after the base load and no bill query runs.
     */
    public boolean colorRows = false;

    @Override
    public final void loadRows(ScreenBaseActivity host, Dialog dlg, ArbDbSQL db, String sql, boolean bl, String string2, String string3, int n, boolean bl2) {
        // The host is passed as null and n as -1, whatever the caller gave.
        super.loadRows(null, dlg, db, sql, bl, "", string3, -1, bl2);
        this.placeholderResId = R.drawable.pos_table_icon;
        if (!this.colorRows) {
            return;
        }

        try {
            String allBills = "";

            for(int i = 0; i < this.lastRow; ++i) {
                // The first GUID gets no leading separator; example: rows with GUIDs A and B give
                // 'A', 'B'.
                if (allBills.equals("")) {
                    allBills = "'" + this.items[i].guid + "'";
                } else {
                    allBills = allBills + ", '" + this.items[i].guid + "'";
                }
            }

            // With no loaded rows the list stays empty and the query step is skipped, so no query
            // with an empty IN list is built.
            if (!allBills.equals("")) {
                if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                    this.colorTableRows(allBills);
                } else {
                    new BackgroundTask3(this, allBills, 23).start();
                }
            }
        } catch (Exception e6) {
            // Exceptions from colorTableRows on the direct path also land here, since that method
            // declares throws Exception.
            ArbGlobal.addError("Acc237", e6);
        }
    }

    @Override
    public final void prepareState() {
        this.columnCount = SettingsActivity.tableCount;
    }

    public final void colorTableRows(String str) throws Exception {
        String str2 = "select StateBill, TypeBill, TableGUID, Printer from Pos where TableGUID in (";
        // The GUID list goes inside the IN clause, and the last value of the filter is the integer
        // 2 given to SqlHelpers.appendInt.
        String string = SqlHelpers.appendInt(2, SqlHelpers.newBuilderThree(str2, str, ") and IsRecycleBin = 0 and StateBill < "));

        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDatabase().rawQuery(string);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int stateBill = cursor.getInt("StateBill");
                String str4 = cursor.getGuid("TableGUID");
                int typeBill = cursor.getInt("TypeBill");
                int printer = cursor.getInt("Printer");

                // Each bill row scans all loaded items; when several bills share a table, the bill
                // read last sets its color.
                for (int j2 = 0; j2 < this.lastRow; j2++) {
                    if (str4.equals(this.items[j2].guid)) {
                        // StateBill 0 picks one of three colors: first for TypeBill 3, then for
                        // Printer above 0, then for neither. StateBill 1 has its own color, and
                        // every other state gets -1.
                        if (stateBill == 0) {
                            if (typeBill == 3) {
                                this.items[j2].backColor = -3430795;
                            } else if (printer > 0) {
                                this.items[j2].backColor = -814592;
                            } else {
                                this.items[j2].backColor = -1218694;
                            }
                        } else if (stateBill == 1) {
                            this.items[j2].backColor = -4730521;
                        } else {
                            this.items[j2].backColor = -1;
                        }
                    }
                }

                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        // Reached only when the query loop finishes without throwing; the cursor has already been
        // closed in the finally block.
        AppContext.mainActivity.runOnUiThread(new DispatchRunnable(this, 28));
    }
}
