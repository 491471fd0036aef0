/*
 * Refreshes which fields of the RecyclingDatabase screen are enabled whenever a checkbox it
 * listens to is ticked or cleared.
 */
package acc.db.accapp;

import android.widget.CompoundButton;

public final class DeleteCheckListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Selects a branch of onCheckedChanged; modes 0, 1 and any other value all end in the same
     * updateFieldsEnabled call.
     */
    public final int mode;
    public final RecyclingDatabase activity;

    public DeleteCheckListener(RecyclingDatabase activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        RecyclingDatabase activity0;
        // The isChecked value is not read, so ticking and clearing both trigger the refresh.
        switch (this.mode) {
            case 0: {
                activity0 = this.activity;
                activity0.updateFieldsEnabled();
                return;
            }
            case 1: {
                activity0 = this.activity;
                activity0.updateFieldsEnabled();
                return;
            }
            default: {
                activity0 = this.activity;
                activity0.updateFieldsEnabled();
            }
        }
    }
}
