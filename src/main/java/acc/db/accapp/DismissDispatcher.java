/*
 * Runs one action when a dialog closes, chosen by kind: 0 saves CustomerInfoDialog settings, 1
 * re-shows a LoginHelper's host if it has changes, 2 hides the keyboard and reruns a
 * DbLookupEditText lookup, and any other value recycles BillPreview bitmaps.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class DismissDispatcher implements DialogInterface.OnDismissListener {

    public final int kind;
    /**
     * Must be of the type that kind implies, or the cast in onDismiss throws ClassCastException.
     */
    public final Object target;

    public DismissDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
                CustomerInfoDialog.saveSettings((CustomerInfoDialog) target);
                return;
            case 1: {
                LoginHelper u = (LoginHelper) target;
                if (u.hasChanges) u.host.show();
                return;
            }
            case 2: {
                DbLookupEditText l = (DbLookupEditText) target;
                l.activity.hideKeyboard();
                l.lookupByText(false);
                return;
            }
            default:
                BillPreview.recycleBitmaps((BillPreview) target);
        }
    }
}
