package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Long-click handler of the login dialog (sqlite_opendb, UiTask 7), by kind. Kind 5 is a long
 * press on Cancel: it exports the first user's data as a code image (LoginHelper.exportUserData),
 * as DatabaseDialogClickListener's other actions do.
 */
public final class SearchActivityListener implements View.OnLongClickListener {
    public final LoginHelper helper;
    public final int kind;

    public SearchActivityListener(LoginHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            if (kind == 5) {
                LoginHelper.exportUserData(helper);
                return true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB513", e);
        }
        return false;
    }
}
