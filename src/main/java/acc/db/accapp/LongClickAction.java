/*
 * Handles long-clicks on a bill screen by action code: 0 reloads data through onDataReady, 1 opens
 * the current entry in the Bills screen, and any other code binds a print menu to the pressed
 * view. Every path returns true, so the long-click is always consumed.
 */
package acc.db.accapp;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class LongClickAction implements View.OnLongClickListener {
    public final int action;
    public final BillBaseActivity activity;

    public LongClickAction(BillBaseActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        switch(this.action) {
            case 0:
                this.activity.onDataReady();
                return true;
            case 1:
                BillBaseActivity activity = this.activity;
                try {
                    // Unless entryGUID equals this constant string, the bill's pattern GUID is
                    // looked up by the entry's GUID, and Bills opens only if AppStorage accepts
                    // that pattern.
                    if (!activity.entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        // The entry GUID is placed into the where clause as a quoted literal.
                        String patternsGUID = AppContext.getDatabase().getValueGuid("Bills", "BillsPatternsGUID", "GUID = '" + activity.entryGUID + "'");
                        if (AppStorage.isViewIdState(patternsGUID)) {
                            Intent intent = new Intent(activity, Bills.class);
                            intent.putExtra("GUID", activity.entryGUID);
                            intent.putExtra("PatternsGUID", patternsGUID);
                            activity.startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                    // Lookup or start failures are logged and the click is still reported as
                    // handled.
                    ArbGlobal.addError("Acc136", ex);
                }

                return true;
        }
        // Reached only for codes other than 0 and 1, since both of those return.
        new PrintMenu(1).bindBillScreen(this.activity, v);
        return true;
    }
}
