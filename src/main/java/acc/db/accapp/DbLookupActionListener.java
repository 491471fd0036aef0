/*
 * Handles lookup-field long clicks by a fixed action code: 1 shows the processor message, codes
 * other than 0, 1 and 2 reopen the customers card screen, and 0 and 2 do nothing.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class DbLookupActionListener implements View.OnLongClickListener {
    public final int action;

    public DbLookupActionListener(int action) {
        this.action = action;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (action) {
            case 0:
                // Every branch returns true, so the long click is always consumed.
                return true;
            case 1:
                AppContext.mainActivity.showProcessorMes();
                return true;
            case 2:
                return true;
            default:
                try {
                    AppContext.mainActivity.showActivityReconnect(CardCustomers.class);
                } catch (final Exception ex) {
                    ArbGlobal.addError("DB388", ex);
                }
                return true;
        }
    }
}
