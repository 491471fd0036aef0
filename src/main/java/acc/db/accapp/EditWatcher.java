/*
 * Only afterTextChanged does work; the other two callbacks return at once for every mode. Each
 * mode guards its work with its own flag on BillBaseActivity, set before the work and cleared in
 * finally. Any afterTextChanged that arrives while that work runs, including one caused by the
 * work itself, therefore returns without recursing.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * EditWatcher is a TextWatcher on BillBaseActivity: mode 0 refreshes the
 * totals, mode 1 spreads the discount and other modes the extra over the items
 * before refreshing.
 */
public final class EditWatcher implements TextWatcher {
    public final BillBaseActivity owner;

    public EditWatcher(BillBaseActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Fixed per instance; any value other than 0 and 1, for example 2 or -1, takes the extra
     * branch in afterTextChanged.
     */
    public final int mode;


    private void ignoreFirst(CharSequence charSequence, int i, int i1, int i2) {
    }
    private void ignoreSecond(CharSequence sequence, int start, int count, int after) {}
    private void ignoreThird(CharSequence sequence, int start, int count, int after) {}
    private void ignoreFourth(CharSequence charSequence, int i, int i1, int i2) {
    }
    private void ignoreFifth(CharSequence charSequence, int i, int i1, int i2) {
    }
    private void ignoreSixth(CharSequence sequence, int start, int count, int after) {}

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        switch (this.mode) {
        case 0: {
            return;
        }
        case 1: {
            return;
        }
        default:
            return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        switch (this.mode) {
        case 0: {
            return;
        }
        }
        return;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch(this.mode) {
        case 0: {
            BillBaseActivity activity = this.owner;
            if (!activity.refreshingTotals) {
                activity.refreshingTotals = true;

                // Unlike the other branches, this one has no catch, so an exception from the
                // refresh reaches the caller after finally resets the flag.
                try {
                    activity.refreshButtonsAndTotals();
                } finally {
                    // Clearing the flag in finally matters: if it stayed set after an exception,
                    // every later edit would skip the refresh.
                    activity.refreshingTotals = false;
                }
            }
            return;
        }
        case 1: {
            BillBaseActivity activity = this.owner;
            if (!activity.updatingDiscTable) {
                activity.updatingDiscTable = true;

                try {
                    // With auto-distribution off, the edit changes nothing else. With it on, the
                    // discount value and its rate flag go to the item adapter if one exists, and
                    // the totals are refreshed even when no adapter is set.
                    if (activity.settings.autoDistributeDiscount) {
                        MaterialRowAdapter adapter = activity.itemsAdapter;
                        if (adapter != null) {
                            adapter.distributePrice(activity.discTableEdit.getDouble(), activity.discTableIsRate);
                        }

                        activity.refreshButtonsAndTotals();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1017", ex);
                } finally {
                    activity.updatingDiscTable = false;
                }
            }
            return;
        }
        default: {
            BillBaseActivity activity = this.owner;
            if (!activity.updatingExtraTable) {
                activity.updatingExtraTable = true;

                try {
                    // Same pattern as the discount branch, but the extra value and
                    // extraTableIsRate go to distributeRate instead.
                    if (activity.settings.autoDistributeExtra) {
                        MaterialRowAdapter adapter = activity.itemsAdapter;
                        if (adapter != null) {
                            adapter.distributeRate(activity.extraTableEdit.getDouble(), activity.extraTableIsRate);
                        }

                        activity.refreshButtonsAndTotals();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1017", ex);
                } finally {
                    activity.updatingExtraTable = false;
                }
            }
            return;
        }
        }
    }
}
