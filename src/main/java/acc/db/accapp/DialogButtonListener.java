/*
 * Serves as a button listener in two roles. As a dialog button listener it acts on the code given
 * at construction, cancelling the dialog for some codes and closing all screens for code 7. As a
 * view click listener it dismisses the dialog of the DialogShower it was built with. The
 * single-argument constructor leaves shower null, so a view click then does nothing.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener, android.view.View.OnClickListener {
    /**
     * Selects the action of onClick(DialogInterface, int); the view onClick does not read it.
     */
    public final int code;
    /** The choice dialog whose buttons this listens to (DialogShower's constructor form). */
    public final DialogShower shower;

    public DialogButtonListener(int code) {
        this.code = code;
        this.shower = null;
    }

    /**
     * A button of DialogShower's choice dialog; its tag holds the choice (guid, buttonIndex,
     * label, mode). Mode 0 (updateDelete -1) and mode 1 both close the dialog.
     */
    public DialogButtonListener(DialogShower shower, int code) {
        this.code = code;
        this.shower = shower;
    }

    @Override
    public void onClick(android.view.View v) {
        try {
            // Both checks are needed: for a listener built without a shower, or for a shower whose
            // dialog is not yet set, the click does nothing.
            if (shower != null && shower.dialog != null) {
                ((LocalizedDialog) shower.dialog).dismiss();
            }
        } catch (Exception e) {
            arb.mhm.arbstandard.ArbGlobal.addError("Acc729", e);
        }
    }

    private void ignoreClick1(DialogInterface dialog, int which) {
    }

    private void ignoreClick2(DialogInterface dialog, int which) {
    }

    private void ignoreClick3(DialogInterface dialog, int which) {
    }

    private void ignoreClick4(DialogInterface dialog, int which) {
    }

    private void ignoreClick5(DialogInterface dialog, int which) {
    }

    private void ignoreClick6(DialogInterface dialog, int which) {
    }

    private void ignoreClick7(DialogInterface dialog, int which) {
    }

    private void ignoreClick8(DialogInterface dialog, int which) {
    }

    private void ignoreClick9(DialogInterface dialog, int which) {
    }

    private void ignoreClick10(DialogInterface dialog, int which) {
    }

    private void ignoreClick11(DialogInterface dialog, int which) {
    }

    private void ignoreClick12(DialogInterface dialog, int which) {
    }

    private void ignoreClick13(DialogInterface dialog, int which) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int choice) {
        // The choice argument is ignored; only code matters. Codes 0, 9, 10, 16, 18, 19 and any
        // unlisted code such as 20 or -1 cancel the dialog. Codes 1 to 6, 8, 11 to 15 and 17 do
        // nothing. Code 7 closes all screens through the main activity without cancelling.
        switch (this.code) {
        case 0:
            dialog.cancel();
            return;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            break;
        case 7:
            AppContext.mainActivity.closeAll();
            break;
        case 9:
            dialog.cancel();
            // fall through
        case 8:
            return;
        case 10:
            dialog.cancel();
            return;
        case 16:
            dialog.cancel();
            // fall through
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
            return;
        case 18:
            dialog.cancel();
            // fall through
        case 17:
            return;
        case 19:
            dialog.cancel();
            return;
        default:
            dialog.cancel();
            return;
        }
    }
}
