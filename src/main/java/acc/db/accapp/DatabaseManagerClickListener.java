/*
 * Routes clicks in the DatabaseManager screen by the clicked view's Integer tag. Tag 4 opens the
 * online demo. Tags 3 and 2 connect to the selected entry with AppContext.syncMode on or off. Tag
 * 1 calls showFieldEditor(-1). Any other value dismisses the list dialog and calls closeAll on the
 * main activity.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class DatabaseManagerClickListener implements View.OnClickListener {
    public final DatabaseManager owner;

    public DatabaseManagerClickListener(DatabaseManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        try {
            // A view without an Integer tag throws here when the tag is cast or unboxed, and the
            // click is only logged as DB172.
            int action = (Integer) v.getTag();
            dialogAction(action);
        } catch (Exception ex) {
            ArbGlobal.addError("DB172", ex);
        }
    }

    private final void dialogAction(int action) {
        DatabaseManager manager = owner;

        try {
            if (action == 4) {
                DatabaseManager.openOnlineDemo(manager);
            } else if (action == 3) {
                int index = manager.connectionsAdapter.selectedIndex;

                // Sync mode is refused when nothing is selected (index below 0) or the selected
                // connection is of type SQLite2; the click then does nothing.
                if (index < 0 || manager.connectionsAdapter.items[index].type == ArbSQLClass.TypeSQL.SQLite2)
                    return;
                AppContext.syncMode = true;
                // Action 3 clears AppContext.database before connecting, while action 2 leaves it
                // as it is.
                AppContext.database = null;
                manager.connectSelected();
            } else if (action == 2) {
                AppContext.syncMode = false;
                manager.connectSelected();
            } else if (action == 1) {
                manager.showFieldEditor(-1);
            } else {
                manager.listDialog.dismiss();
                AppContext.mainActivity.closeAll();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB172", ex);
        }
    }
}
