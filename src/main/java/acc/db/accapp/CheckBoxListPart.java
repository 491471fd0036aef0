/*
 * Base screen that fills a LinearLayout with a checkbox list built from up to four SQL queries. It
 * keeps parallel guids and names arrays for the rows and saves each box's state as a boolean
 * option keyed by prefix, "_" and the row name. loadItems must run first because it allocates the
 * arrays the other methods walk. After that, restoreChecks applies saved states, saveChecks writes
 * them back, and the two getChecked methods return the checked GUIDs as text.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class CheckBoxListPart extends PartSelectionScreen {

    /**
     * With the default empty prefix, option keys take the form "_" plus the row name.
     */
    public String prefix = "";
    /**
     * guids and names are parallel arrays of equal length, null until loadItems runs. When
     * includeDefault is set, slot 0 holds the nil GUID with the "all of them" label.
     */
    public String[] guids;
    public String[] names;

    /**
     * Joins the checked GUIDs as quoted SQL literals separated by comma and space, so checked a
     * and b give 'a', 'b'. Returns "" when nothing is checked, or when an exception occurs,
     * including before loadItems.
     */
    public final String getCheckedGuidsQuoted() {

        int index = 0;

        String result = "";

        try {
            while (index < guids.length) {
                CompoundButton current = getCheckBoxPart(guids[index], names[index]);
                // Rows whose checkbox getCheckBoxPart cannot find are skipped.
                if (current != null)
                    if (current.isChecked()) {
                        if (!result.equals("")) result = result + ", ";
                        result = result + "'" + guids[index].replace("'", "''") + "'";
                    }
                index++;
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB210", ex);
            return "";
        }

        return result;
    }

    /**
     * Performs the same walk, but joins the raw GUIDs with a bare comma, giving a,b.
     */
    public final String getCheckedGuids() {

        int index = 0;

        String result = "";

        try {
            while (index < guids.length) {
                CompoundButton current = getCheckBoxPart(guids[index], names[index]);
                if (current != null)
                    if (current.isChecked()) {
                        if (!result.equals("")) result = result + ",";
                        result = result + guids[index];
                    }
                index++;
            }

        } catch (Exception ex) {
            // Unlike the quoted variant, this returns whatever was joined before the failure
            // rather than "".
            ArbGlobal.addError("DB210", ex);
        }

        return result;
    }

    /**
     * Only boxes that are currently checked are changed. A saved false unchecks a box, and a
     * missing option defaults to true and leaves it checked. No box is ever turned on from saved
     * state.
     */
    public final void restoreChecks() {

        int index = 0;

        try {
            while (index < guids.length) {
                CompoundButton current = getCheckBoxPart(guids[index], names[index]);
                if (current != null && current.isChecked()) {
                    current.setChecked(AppOptions.getBoolOption(prefix + "_" + names[index], true));
                }
                index++;
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB213", ex);
        }
    }

    public final void saveChecks() {

        int index = 0;

        // The null guard makes a call before loadItems do nothing. The other methods lack this
        // guard and log an exception instead.
        if (guids != null)
            try {
                while (index < guids.length) {
                    CompoundButton current = getCheckBoxPart(guids[index], names[index]);
                    if (current != null) {
                        // Rows that share a name share one option key, so the last such row's
                        // state is what gets saved.
                        AppOptions.setBoolOption(prefix + "_" + names[index], current.isChecked());
                    }
                    index++;
                }

            } catch (Exception ex) {
                ArbGlobal.addError("DB214", ex);
            }
    }

    /**
     * Each of the four string arguments is query text run through rawQuery, and an empty string
     * means that query is skipped. Returns the number of rows loaded, including the default row.
     */
    public final int loadItems(ArbDbSQL sqlWork, String validGuids, String branchGuids, String costCenterGuids, String projectGuids, boolean includeDefault, int layout, int tagString) {
        int rows = 0;
        int index;

        // If the main query is empty, the first non-empty query among branch, cost center and
        // project takes its place and is cleared so it does not run twice. For example, ("", "",
        // q2, q3) becomes main q2 and project q3. Only one such move happens.
        if (validGuids.equals("") && !branchGuids.equals("")) {
            validGuids = branchGuids;
            branchGuids = "";
        } else {
            if (validGuids.equals("") && !costCenterGuids.equals("")) {
                validGuids = costCenterGuids;
                costCenterGuids = "";
            } else {
                if (validGuids.equals("") && !projectGuids.equals("")) {
                    validGuids = projectGuids;
                    projectGuids = "";
                }
            }
        }

        try {
            LinearLayout layoutMain = (LinearLayout) findViewById(layout);
            layoutMain.setVisibility(View.VISIBLE);

            ArbDbCursor allItems = null;
            ArbDbCursor branchItems = null;
            ArbDbCursor costItems = null;
            ArbDbCursor projectItems = null;

            try {
                allItems = sqlWork.rawQuery(validGuids);

                if (!branchGuids.equals(""))
                    branchItems = sqlWork.rawQuery(branchGuids);

                if (!costCenterGuids.equals(""))
                    costItems = sqlWork.rawQuery(costCenterGuids);

                if (!projectGuids.equals(""))
                    projectItems = sqlWork.rawQuery(projectGuids);

                // The arrays are sized to the sum of the cursor row counts plus one for the
                // default row, so the fill loops below must write exactly that many slots.
                int rowCount = allItems.getCountRow();

                if (!branchGuids.equals(""))
                    rowCount = rowCount + branchItems.getCountRow();

                if (!costCenterGuids.equals(""))
                    rowCount = rowCount + costItems.getCountRow();

                if (!projectGuids.equals(""))
                    rowCount = rowCount + projectItems.getCountRow();

                if (includeDefault) rowCount = rowCount + 1;

                guids = new String[rowCount];
                names = new String[rowCount];

                rows = 0;

                // Starting at -1, the pre-increment writes the first query row to slot 0, or to
                // slot 1 when slot 0 holds the default row.
                index = -1;
                if (includeDefault) {
                    index = 0;
                    guids[index] = "00000000-0000-0000-0000-000000000000";
                    names[index] = getLang(R.string.allOfThem);
                    rows++;
                }

                allItems.moveToFirst();
                while (!allItems.isAfterLast()) {
                    index++;
                    guids[index] = allItems.getGuid("GUID");
                    names[index] = allItems.getStr("Name");
                    allItems.moveToNext();
                    rows++;
                }

                if (!branchGuids.equals("")) {
                    branchItems.moveToFirst();

                    while (!branchItems.isAfterLast()) {
                        index++;
                        guids[index] = branchItems.getGuid("GUID");
                        names[index] = branchItems.getStr("Name");
                        branchItems.moveToNext();
                        rows++;
                    }
                }

                if (!costCenterGuids.equals("")) {
                    costItems.moveToFirst();

                    while (!costItems.isAfterLast()) {
                        index++;
                        guids[index] = costItems.getGuid("GUID");
                        names[index] = costItems.getStr("Name");
                        costItems.moveToNext();
                        rows++;
                    }
                }

                if (!projectGuids.equals("")) {
                    projectItems.moveToFirst();

                    while (!projectItems.isAfterLast()) {
                        index++;
                        guids[index] = projectItems.getGuid("GUID");
                        names[index] = projectItems.getStr("Name");
                        projectItems.moveToNext();
                        rows++;
                    }
                }

            } finally {
                // Every cursor that was opened is closed here, even if a later query threw.
                if (allItems != null) allItems.close();
                if (branchItems != null) branchItems.close();
                if (costItems != null) costItems.close();
                if (projectItems != null) projectItems.close();
            }

            // The list view is added before restoreChecks runs, because restoreChecks looks up the
            // boxes through getCheckBoxPart.
            layoutMain.addView(getPartMain(AppContext.translate(tagString), guids, names, false, false));

            restoreChecks();

        } catch (Exception ex) {
            ArbGlobal.addError("DB211", ex);
        }

        // After an exception, rows holds the count reached before the failure.
        return rows;
    }

}
