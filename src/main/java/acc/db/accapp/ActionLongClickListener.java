package acc.db.accapp;

import android.view.View;

/**
 * Long clicks: 0 consumes the long click (no text selection on a page view), 1 shows the
 * screen's processor messages, 3 opens the customers card.
 */
public final class ActionLongClickListener implements View.OnLongClickListener {
    public final ScreenBaseActivity owner;
    public final int mode;

    public ActionLongClickListener(int mode) {
        this(null, mode);
    }

    public ActionLongClickListener(ScreenBaseActivity owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (mode) {
            case 1:
                owner.showProcessorMes();
                break;
            case 3:
                AppContext.mainActivity.showActivityReconnect(CardCustomers.class);
                break;
            default:
                break;
        }
        return true;
    }
}
