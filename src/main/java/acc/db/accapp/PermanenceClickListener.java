/*
 * Runs one of three actions for the permanence screen, fixed by the code given at construction: 0
 * launches the barcode scanner, 1 opens a file picker under request code 7, which the screen's
 * onActivityResult treats as an import file, and any other code finishes the screen.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class PermanenceClickListener implements View.OnClickListener {

    public final int code;
    public final EmployeePermanence owner;


    public PermanenceClickListener(EmployeePermanence employeePermanence, int refresh) {
        code = refresh;
        owner = employeePermanence;
    }


    // 0: add screen, 1: choose import file, anything else: close the screen
    @Override
    public final void onClick(View v) {
        switch (code) {
            case 0:
                try {
                    // Only this branch catches exceptions; a failure in the other two propagates
                    // to the caller.
                    AppContext.openBarcodeScanner(owner);

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc986", ex);
                }
                break;
            case 1:
                AppContext.pickFile(owner, 7);
                break;
            default:
                owner.finish();
                break;
        }
    }
}
