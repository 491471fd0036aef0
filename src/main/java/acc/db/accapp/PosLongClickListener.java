/*
 * Handles long clicks on a POS bill screen, choosing the work by the action code fixed at
 * construction. Both paths return true, so the long click is always consumed, even when nothing
 * opens or an error is logged.
 */
package acc.db.accapp;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class PosLongClickListener implements View.OnLongClickListener {
    public final int action;
    public final PosBillActivity activity;

    public PosLongClickListener(PosBillActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Action 0 reopens the current bill in its pattern's screen; any other action opens the bill
        // print menu.
        switch (this.action) {
            case 0:
                final PosBillActivity owner2 = this.activity;
                try {
                    // The lookup runs only when currentGuid is not the all-zero GUID.
                    if (!owner2.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        // The join returns the bill's pattern GUID and that pattern's Type in a
                        // single row.
                        String query = " select Pos.PosPatternsGUID, PosPatterns.Type, Pos.CustomerGUID from Pos "
                                + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                                + " where Pos.GUID = '" + owner2.currentGuid + "' ";
                        ArbDbCursor pc = AppContext.getDatabase().rawQuery(query);
                        try {
                            pc.moveToFirst();
                            // With no matching row the cursor is already after last, so nothing
                            // opens.
                            if (!pc.isAfterLast()) {
                                Intent intent;
                                int type = pc.getInt("Type");
                                String pattern = pc.getGuid("PosPatternsGUID");
                                // The screen opens only when isViewIdState accepts the pattern
                                // GUID; Type 1 opens PosSales and any other type PosTouchBase,
                                // both given the bill and pattern GUIDs as extras.
                                if (AppStorage.isViewIdState(pattern)) {
                                    if (type == 1) {
                                        intent = new Intent(owner2, PosSales.class);
                                    } else {
                                        intent = new Intent(owner2, PosTouchBase.class);
                                    }
                                    intent.putExtra("GUID", owner2.currentGuid);
                                    intent.putExtra("PatternsGUID", pattern);
                                    owner2.startActivity(intent);
                                }
                            }
                        } finally {
                            // Closed in finally so the cursor is released even if reading it or
                            // starting the activity throws.
                            pc.close();
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc136", ex);
                }
                return true;
            default:
                new AssembleMenuHandler(1).runWith(this.activity, view);
                return true;
        }
    }
}
