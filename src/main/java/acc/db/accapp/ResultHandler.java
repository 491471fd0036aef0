/*
 * Receives results from the POS bill screen's input sources and passes each to the activity.
 * Scanned or typed text goes to processScannedCode, and a picked row's GUID goes to onItemPicked,
 * after which the search dialog is dismissed. Exceptions are logged, not thrown.
 */
package acc.db.accapp;

import android.app.Dialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class ResultHandler implements EventCallback, ValueCallback {

    public final acc.db.accapp.PosBillActivity activity;

    public ResultHandler(acc.db.accapp.PosBillActivity _activity) {
        this.activity = _activity;
    }

    // ValueCallback: text entered or scanned by the user
    @Override
    public void onValueSelected(String value) {
        try {
            activity.processScannedCode(value);
        } catch (Exception e) {
            ArbGlobal.addError("Acc294", e);
        }
    }

    // EventCallback: a row was chosen
    @Override
    public void onEvent(AccountRow k) {
        acc.db.accapp.PosBillActivity s = activity;
        try {
            s.onItemPicked(-1, k.guid);
            Dialog dialog = s.searchDialog;
            // The null and isShowing checks let this run whether or not a search dialog was ever
            // opened.
            if (dialog != null && dialog.isShowing())
                s.searchDialog.dismiss();
        } catch (Exception e) {
            ArbGlobal.addError("Acc118", e);
        }
    }
}
