/*
 * Reacts to a compound button's checked change by calling DatabaseManager.applyTypeSelection on
 * the stored owner. The mode value picks a switch branch, but every branch, the default included,
 * makes the same call, so neither mode nor the new checked state changes the outcome.
 */
package acc.db.accapp;

import android.widget.CompoundButton;

/**
 * Checked-change listener that forwards every change to
 * DatabaseManager.applyTypeSelection for its owner.
 */
public final class CheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final DatabaseManager owner;

    /**
     * The DatabaseManager argument is stored in owner and the int argument in mode, whatever the
     * parameter names suggest.
     */
    public CheckedListener(DatabaseManager report, int owner) {
        mode = owner;
        this.owner = report;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton,
                                       boolean isChecked) {
        switch (mode) {
            case 0:
                DatabaseManager.applyTypeSelection(owner);

                break;

            case 1:
                DatabaseManager.applyTypeSelection(owner);

                break;

            case 2:
                DatabaseManager.applyTypeSelection(owner);

                break;

            case 3:
                DatabaseManager.applyTypeSelection(owner);

                break;

            default:
                DatabaseManager.applyTypeSelection(owner);
        }
    }

}
