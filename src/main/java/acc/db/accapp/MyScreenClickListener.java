package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Buttons of the POS bill screen. Action 0 (the camera image beside the barcode field) opens the
 * barcode scanner, whose result comes back as request 6; any other action (the reference button)
 * opens the reference dialog.
 */
public final class MyScreenClickListener implements View.OnClickListener {
    public final int action;
    public final PosBillActivity activity;

    public MyScreenClickListener(PosBillActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (action == 0) {
                AppContext.openBarcodeScanner(activity, 6);
            } else {
                activity.showReferenceDialog();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc298", ex);
        }
    }
}
