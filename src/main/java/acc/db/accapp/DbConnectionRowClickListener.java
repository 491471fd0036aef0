/*
 * Click handler for rows of a DbConnectionAdapter that reads the row index from the clicked view's
 * tag. Mode 0 selects the row, refreshes the list and applies the choice to the parent spinner.
 * Any other mode selects the row and asks the adapter to confirm its deletion. Each step has its
 * own error code, so a failed refresh does not stop the step after it.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class DbConnectionRowClickListener implements View.OnClickListener {

    public final int mode;
    public final DbConnectionAdapter adapter;

    public DbConnectionRowClickListener(DbConnectionAdapter value1, int value2) {
        this.mode = value2;
        this.adapter = value1;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            default: {
                DbConnectionAdapter owner = this.adapter;
                try {
                    // A missing tag or an index past the end of items throws, and the error is
                    // logged as DB167 here or DB168 in mode 0.
                    int index = (Integer) v.getTag();
                    if (index >= 0 && owner.items[index] != null) {
                        owner.selectedIndex = index;
                        try {
                            // A refresh failure is caught separately and logged as DB166, so
                            // confirmDelete still runs.
                            owner.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ArbGlobal.addError("DB166", ex);
                        }

                        owner.confirmDelete(index);
                    }

                } catch (Exception ex) {
                    ArbGlobal.addError("DB167", ex);
                }
                break;
            }

            case 0: {
                DbConnectionAdapter owner = this.adapter;
                try {
                    int index = (Integer) v.getTag();
                    if (index >= 0 && owner.items[index] != null) {
                        owner.selectedIndex = index;

                        try {
                            owner.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ArbGlobal.addError("DB166", ex);
                        }

                        try {
                            // selectedIndex is set again after applySelection, so the adapter
                            // holds this row whatever that call did.
                            owner.parentSpinner.applySelection(index);
                            owner.selectedIndex = index;
                            owner.lista.setSelection(index);

                        } catch (Exception ex) {
                            ArbGlobal.addError("DB047", ex);
                        }
                    }

                } catch (Exception ex) {
                    ArbGlobal.addError("DB168", ex);
                }
            }

        }
    }

}
