/*
 * Long-press handler for the database manager: mode 0 reveals the backup button in its list
 * dialog, any other mode makes every db row visible again and refreshes the list.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class LongClickListener implements View.OnLongClickListener {
    public final int mode;
    public final DatabaseManager manager;

    public LongClickListener(DatabaseManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (mode) {
            case 0:
                try {
                    manager.listDialog.findViewById(R.id.backupButtonView).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    ArbGlobal.addError("DB172", e);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            default:
                try {
                    // The update has no where clause, so IsView becomes 1 on every row.
                    AppContext.connectionsDb.execSQL("update db set IsView = 1");
                    manager.refreshList(false);
                } catch (Exception e) {
                    ArbGlobal.addError("DB246", e);
                }
                return true;
        }
    }
}
