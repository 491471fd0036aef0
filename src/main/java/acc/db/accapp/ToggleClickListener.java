/*
 * Click listener for the rows of a UserPowerAdapter: the clicked view's tag gives the row index
 * into powers, and the listener flips one 0/1 permission field of that row, chosen by mode. Before
 * each flip it marks the users screen as needing exit confirmation, and after it redraws the list.
 * Any failure in a branch is caught and logged, so a bad tag or index never leaves this method.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ToggleClickListener implements View.OnClickListener {
    public final UserPowerAdapter adapter;
    public final int mode;

    public ToggleClickListener(UserPowerAdapter adapter, int i) {
        this.mode = i;
        this.adapter = adapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Mode 0 flips addPower, 1 browsePower, 2 deletePower, 3 modifiedPower, and any other value
        // viewPower; each branch logs failures under its own error code.
        switch (this.mode) {
            case 0:
                UserPowerAdapter userPowerAdapter = this.adapter;
                try {
                    // Exit confirmation is set before the tag is read, so even a click whose
                    // toggle then fails marks the screen as changed.
                    userPowerAdapter.cardUsers.setExitConfirm(true);
                    // The tag must be an Integer row index; a missing tag or an index outside
                    // powers throws and is caught and logged below.
                    int index = ((Integer) v.getTag()).intValue();
                    CardItem item = userPowerAdapter.powers[index];
                    // Any value other than 1 becomes 1, so 0 becomes 1, 1 becomes 0, and a stored
                    // 2 becomes 1.
                    if (item.addPower == 1) {
                        item.addPower = 0;
                    } else {
                        item.addPower = 1;
                    }
                    // Redraws the rows so the control shows the new value at once.
                    userPowerAdapter.notifyDataSetChanged();
                    return;
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc342", ex);
                    return;
                }
            case 1:
                UserPowerAdapter userPowerAdapter2 = this.adapter;
                try {
                    userPowerAdapter2.cardUsers.setExitConfirm(true);
                    int index2 = ((Integer) v.getTag()).intValue();
                    CardItem item2 = userPowerAdapter2.powers[index2];
                    if (item2.browsePower == 1) {
                        item2.browsePower = 0;
                    } else {
                        item2.browsePower = 1;
                    }
                    userPowerAdapter2.notifyDataSetChanged();
                    return;
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc344", ex);
                    return;
                }
            case 2:
                UserPowerAdapter userPowerAdapter3 = this.adapter;
                try {
                    userPowerAdapter3.cardUsers.setExitConfirm(true);
                    int index3 = ((Integer) v.getTag()).intValue();
                    CardItem item3 = userPowerAdapter3.powers[index3];
                    if (item3.deletePower == 1) {
                        item3.deletePower = 0;
                    } else {
                        item3.deletePower = 1;
                    }
                    userPowerAdapter3.notifyDataSetChanged();
                    return;
                } catch (Exception ex) {
                    // Modes 1 and 2 log under the same code, Acc344.
                    ArbGlobal.addError("Acc344", ex);
                    return;
                }
            case 3:
                UserPowerAdapter userPowerAdapter4 = this.adapter;
                try {
                    userPowerAdapter4.cardUsers.setExitConfirm(true);
                    int index4 = ((Integer) v.getTag()).intValue();
                    CardItem item4 = userPowerAdapter4.powers[index4];
                    if (item4.modifiedPower == 1) {
                        item4.modifiedPower = 0;
                    } else {
                        item4.modifiedPower = 1;
                    }
                    userPowerAdapter4.notifyDataSetChanged();
                    return;
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc343", ex);
                    return;
                }
            default:
                // Runs for mode 4 and for every other value outside 0 to 3.
                UserPowerAdapter userPowerAdapter5 = this.adapter;
                try {
                    userPowerAdapter5.cardUsers.setExitConfirm(true);
                    int index5 = ((Integer) v.getTag()).intValue();
                    CardItem item5 = userPowerAdapter5.powers[index5];
                    if (item5.viewPower == 1) {
                        item5.viewPower = 0;
                    } else {
                        item5.viewPower = 1;
                    }
                    userPowerAdapter5.notifyDataSetChanged();
                    return;
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc341", ex);
                    return;
                }
        }
    }
}
