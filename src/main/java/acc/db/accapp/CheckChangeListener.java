/*
 * Forwards a checkbox change to the host screen by action code: codes 0 to 2 all call
 * CardCustomers.syncGuid on the host, and any other code shows the background-preference info
 * message. The checked state itself is not read.
 */
package acc.db.accapp;

import android.widget.CompoundButton;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final ScreenBaseActivity host;

    public CheckChangeListener(ScreenBaseActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        int id = this.action;
        ScreenBaseActivity parent =  this.host;
        switch (id) {
            // For codes 0 to 2 the host must be a CardCustomers, or the cast throws.
            case 0:
                CardCustomers.syncGuid((CardCustomers)parent);
                return;
            case 1:
                CardCustomers.syncGuid((CardCustomers)parent);
                return;
            case 2:
                CardCustomers.syncGuid((CardCustomers)parent);
                return;
            default:
                ((SettingsActivity)parent).getClass();
                AppContext.showMessage(R.string.pref_background_info);
        }
    }
}
