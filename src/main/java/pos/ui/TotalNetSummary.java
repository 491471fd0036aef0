/*
 * Table grid adapter that also captures a TotalNet figure. loadRows forwards host, string2 and bl2
 * but fixes the dialog to null, bl to true, the string3 slot to "Name" and n to -1. bindExtra
 * stores TotalNet from the first row when MSSQL sync is on.
 */
package pos.ui;

import acc.db.accapp.R;
import acc.db.accapp.SettingsActivity;
import acc.db.accapp.AppOptions;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;

import android.app.Dialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;

public final class TotalNetSummary extends RecordGridAdapter {

    public double totalNet;

    @Override
    public final void loadRows(ScreenBaseActivity host, Dialog dlg, ArbDbSQL db, String sql, boolean bl, String string2, String sectionEnd, int n, boolean bl2) {
        super.loadRows(host, null, db, sql, true, string2, "Name", -1, bl2);
        this.placeholderResId = R.drawable.pos_table_icon;
    }

    @Override
    public final void prepareState() {
        this.highlightSelected = false;
        this.columnCount = SettingsActivity.tableCount;
    }

    @Override
    public final void bindExtra(ArbDbCursor cursor, int n) {
        // Only row 0 is read; without MSSQL sync, totalNet keeps its previous value, which is 0.0
        // at first.
        if (n != 0) {
            return;
        }

        if (AppOptions.isMssqlSyncEnabled()) {
            this.totalNet = cursor.getDouble("TotalNet");
        }
    }
}
