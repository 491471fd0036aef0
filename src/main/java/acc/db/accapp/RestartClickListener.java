package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Positive button of the "sync failed" dialog (UiTask 17): the offline copy is thrown away and
 * the app restarts, so the next start builds the offline database again from the server.
 * backupMade tells that UiTask already shared a backup of the pending rows; only then are the
 * offline tables dropped even though rows are still pending (dropOfflineTables alone refuses).
 */
public final class RestartClickListener implements DialogInterface.OnClickListener {
    public final OfflineSync sync;
    public final boolean backupMade;

    public RestartClickListener(OfflineSync sync, boolean backupMade) {
        this.sync = sync;
        this.backupMade = backupMade;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (!OfflineSync.dropOfflineTables() && backupMade && AppContext.localDb != null) {
                for (int i = 0; i < 87; i++) {
                    try {
                        AppContext.localDb.execSQL("DROP TABLE " + BondCodes.tableNames[i]);
                    } catch (Exception ignored) {
                    }
                }
                try {
                    AppContext.localDb.execSQL("DROP TABLE Offline ");
                } catch (Exception ignored) {
                }
            }
            dialog.dismiss();
            AppContext.mainActivity.restartApp();
        } catch (Exception e) {
            ArbGlobal.addError("DB401", e);
        }
    }
}
