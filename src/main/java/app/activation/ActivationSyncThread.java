/*
 * Background thread that records an activation through AppState.activation.recordActivation with
 * the server, credentials, database and key it was given. It waits for the activity's isBusy flag
 * to clear and then holds that flag for the duration. It posts UiUpdateTask2 with false before the
 * work and true after it. When showDialog is set, it then closes the progress dialog and shows the
 * sync-done message.
 */
package app.activation;

import acc.db.accapp.AppState;
import acc.db.accapp.R;
import acc.db.accapp.UiUpdateTask2;
import acc.db.acclva.ActivationActivity;

import arb.mhm.arbstandard.ArbGlobal;

public final class ActivationSyncThread extends Thread {

    public final ActivationActivity activity;
    public final int retries;
    public final String server, user, password, key;
    public final String database;
    public final boolean showDialog;

    public ActivationSyncThread(ActivationActivity activity, int retries, String server, String user, String password, String database, String key, boolean showDialog) {
        this.activity = activity;
        this.retries = retries;
        this.server = server;
        this.user = user;
        this.password = password;
        this.database = database;
        this.key = key;
        this.showDialog = showDialog;
    }

    @Override
    public final void run() {
        final ActivationActivity activity = this.activity;
        final boolean showDialog = this.showDialog;

        // Wait until no other task holds the activity
        while (activity.isBusy) {
            // Polls with a short sleep until no other task holds the activity.
            ArbGlobal.sleepThread(1);
        }

        // The flag is set before any work and cleared in finally, so a failed sync does not leave
        // later tasks waiting forever.
        activity.isBusy = true;
        try {

            activity.runOnUiThread(new UiUpdateTask2(false, 8, activity));

            AppState.activation.recordActivation(activity, retries, server, user, password, database, key);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1130", ex);
        } finally {
            activity.isBusy = false;
            activity.runOnUiThread(new UiUpdateTask2(true, 8, activity));

            // Dialog errors are caught separately so they cannot hide the release of the busy flag
            // above.
            if (showDialog) {
                try {
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }

                    activity.showMesDialog(R.string.sync_done);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1130", ex);
                }
            }
        }
    }
}
