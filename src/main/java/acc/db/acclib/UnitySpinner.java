/*
 * Drop-down of unit names taken from ResourceIdTables.unitNames. getUnity turns the selected
 * position into text for use in a query.
 */
package acc.db.acclib;

import acc.db.accapp.ResourceIdTables;
import acc.db.accapp.DataSpinner;
import acc.db.accapp.ScreenBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class UnitySpinner extends DataSpinner {
    public UnitySpinner(Context c, AttributeSet attrs) {
            super(c, attrs);
    }


    public final void loadUnits(ScreenBaseActivity activity) {
        try {
            initSimpleAdapter(activity, null, ResourceIdTables.unitNames);

        } catch (Exception ex) {

            ArbGlobal.addError("Acc" + Integer.toString(229), ex);
        }
    }

    public String getUnity() {
        int seg = getIndex();
        // Index 0 gives the column reference Materials.DefUnit, and any other index gives the
        // index minus one as text; for example, index 3 returns "2".
        if (seg == 0)
            return "Materials.DefUnit";
        else
            return Integer.toString(seg - 1);
    }
}
