package acc.db.accapp;

import android.app.AlertDialog;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Runs on the UI thread for OfflineSync: kind 0 tells the user which materials, customers and
 * accounts the offline documents use but the local database lacks, so the sync stopped.
 */
public final class DatabaseRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final String message;
    public final ArrayList<String> materialGuids;
    public final ArrayList<String> customerGuids;
    public final ArrayList<String> accountGuids;

    public DatabaseRunnable(OfflineSync owner, String message, ArrayList<String> materialGuids,
                            ArrayList<String> customerGuids, ArrayList<String> accountGuids) {
        this.kind = 0;
        this.owner = owner;
        this.message = message;
        this.materialGuids = materialGuids;
        this.customerGuids = customerGuids;
        this.accountGuids = accountGuids;
    }

    @Override
    public final void run() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.mainActivity);
            builder.setMessage(message);
            // OK adds a placeholder for each missing reference (ConfirmDialogDispatcher case 3).
            builder.setPositiveButton(AppContext.translate(R.string.Ok), new ConfirmDialogDispatcher(this, 3));
            builder.setNegativeButton(AppContext.translate(R.string.cancel), null);
            builder.create().show();
        } catch (Exception ex) {
            ArbGlobal.addError("DB197", ex);
        }
    }
}
