package acc.db.accapp;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * An item selection listener that either does nothing or loads the materials of the selected group.
 */
public final class PosItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final PosTouchBase owner;

    /**
     * Constructor.
     *
     * @param owner the <code>PosTouchBase</code> object that contains this listener.
     * @param mode 0 = no action; other = load the materials of the selected group
     */
    public PosItemSelectedListener(PosTouchBase owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    private void onEmptySelection(AdapterView<?> parent) {
    }

    private void onEmptyDeselection(AdapterView<?> parent) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view,
                                     int position, long id) {
        PosTouchBase mode1 = owner;

        // mode 0 ignores selections. Other modes reload from groupsAdapter's selection, not from
        // position, and do nothing while groupsAdapter is null.
        switch (mode) {
            case 0:
                break;

            default:
                try {
                    if (mode1.groupsAdapter != null) {
                        mode1.loadMaterials(mode1.groupsAdapter.getSelectedGuid());
                    }

                } catch (Exception e) {
                    // Errors are logged and not rethrown, so a failed load does not stop the
                    // selection.
                    ArbGlobal.addError("Acc520", e);
                }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> arg0) {
    }

}
