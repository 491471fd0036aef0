/*
 * Supplies the product-group grid of a POS screen. prepareState counts the groups marked for POS
 * display and caps the grid's column count at limit. When a group is tapped, onRowSelected either
 * dispatches it at once or, while server mode is allowed but sync is not ready, shows a wait
 * dialog and hands the row to BackgroundTask3. dispatchSelection then asks posScreen to list
 * either the sub-groups or the materials of that group.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

public final class GroupSelectDialog extends RecordGridAdapter {
    
    public ProgressDialog progress;
    public PosTouchBase posScreen;
    

    @Override
    public final ArbDbSQL getDatabase() {
        return AppContext.getDatabase();
    }

    

    @Override
    public final void prepareState() {
        try {
            String filter = " (IsView = 1) and (IsViewPos = 1) ";
            // In mode 2, groups must also be flagged for waiters.
            if (AppStorage.isMode2()) {
                filter = filter + " and (IsViewWaiters = 1) ";
            }

            int totalRows = AppContext.getDatabase().getCount("Groups",  filter );

            // The count is capped at limit. For example, 30 matching groups with limit 12 give 12
            // columns, while 5 groups give 5. If limit is left at 0, any non-empty result gives 0
            // columns.
            if (totalRows > limit) {
                columnCount = limit;
            } else {
                columnCount = totalRows;
            }
            placeholderResId = R.drawable.no_pic;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc234", ex);
        }
    }

    public int limit;

    public boolean isMaster;
    @Override
    public final void onRowSelected(AccountRow m) {
        try {
            // The row is dispatched at once when server mode is off or sync is ready. If this
            // check throws, the error is logged and control falls through to the background path.
            if (!AppOptions.isServerModeAllowed() || AppOptions.isSyncReady()) {
                dispatchSelection(m);
                return;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc235", ex);
        }

        // Execution gets here when server mode is allowed but sync is not ready, or after the
        // check above threw. The spinner is kept in progress, and BackgroundTask3 gets this
        // adapter and the row with code 6.
        if (AppOptions.isServerModeAllowed())
            progress =
                ProgressDialog.show(host, "",
                        AppContext.translate(R.string.please_wait), true);

        (new BackgroundTask3(this, m, 6)).start();

    }


    /**
     * When `posScreen` is null, every row is ignored.
     */
    public final void dispatchSelection(AccountRow final_g_row) {
        // a row without parent group opens its sub groups, any other row its materials
        if (isMaster && final_g_row.extra0Guid.equals("00000000-0000-0000-0000-000000000000")) {
            if (posScreen != null)
                posScreen.loadGroupList(final_g_row.guid);
        } else if (posScreen != null) {
            posScreen.loadMaterials(final_g_row.guid);
        }
    }
}
