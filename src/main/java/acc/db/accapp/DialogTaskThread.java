/*
 * Runs one dialog-closing job on a background thread, chosen by mode. Mode 0 fetches images for
 * five tables when the database connection answers, then repairs material images, and always
 * dismisses the dialog. Mode 2 waits one second, repairs the database and then cancels the dialog.
 * Mode 1 and any other mode only cancel it, the latter after a one-millisecond pause. Errors are
 * logged with codes and never rethrown, so the thread ends quietly.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogTaskThread extends Thread{
    public final ProgressDialog dialog;
    public final int mode;

    public DialogTaskThread(ProgressDialog dialog2, int mode) {
        this.mode = mode;
        this.dialog = dialog2;
    }

    /**
     * The sync argument only selects this overload and is not stored; the mode is fixed at 0, the
     * image-sync job.
     */
    public DialogTaskThread(OfflineSync sync, ProgressDialog dialog2) {
        this.mode = 0;
        this.dialog = dialog2;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    // Each table's images are fetched only when the database connection answers; otherwise the
                    // dialog simply closes.
                    if (AppContext.getDatabase().checkConnect()) {
                        OfflineSync.syncImageTable("Groups", "", "", "", "");
                        OfflineSync.syncImageTable("Materials", "", "", "", "");
                        OfflineSync.syncImageTable("Notes", "", "", "", "");
                        // Branchs is the only table synced with named image columns; the other
                        // four pass empty strings for all four column arguments.
                        OfflineSync.syncImageTable("Branchs", "ScreenGUID", "Photo00GUID", "Photo01GUID", "Photo02GUID");
                        OfflineSync.syncImageTable("Tickets", "", "", "", "");
                        DatabaseRepair repair = new DatabaseRepair(AppContext.getDatabase());
                        // Material images are repaired only after all the tables' images have been
                        // fetched.
                        repair.repairMaterialImages();
                    }
                }
                catch (Exception e){
                    ArbGlobal.addError("DB316", e);
                }
                finally {
                    // Placed in finally so the progress dialog closes whether the sync finishes or
                    // throws.
                    dialog.dismiss();
                }
                break;
            case 1:
                try {
                    dialog.cancel();
                }
                catch (Exception e2){
                    ArbGlobal.addError("Acc479", e2);
                }
                break;
            case 2:
                try {
                    // An interrupt during this pause lands in the catch and skips the repair, and
                    // the dialog is still cancelled by the finally.
                    sleep(1000);
                    new DatabaseRepair(AppContext.getDatabase()).repairDatabase(false);
                }
                catch (Exception e){
                    ArbGlobal.addError("Acc624", e);
                }
                finally {
                    dialog.cancel();
                }
                break;
            default:
                try {
                    // An interrupt during this one-millisecond sleep skips the cancel and is only
                    // logged.
                    sleep(1);
                    dialog.cancel();
                }
                catch (Exception e2){
                    ArbGlobal.addError("Acc479", e2);
                }
                break;
        }
    }
}
