/*
 * Prints one migrate bill on a background thread. The constructor stores every argument in a final
 * field, and run passes them to AppPrintManager.printDocument with fixed values, the remote-system
 * print setting and a new AccountSnapshot.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Background thread that hands a migrate bill to the print manager.
 */
public final class BillingMigrateThread extends Thread {
    public final AppPrintManager printManager;
    public final MigrateBilling billing;
    public final int userId;
    public final String dataKey;
    public final boolean flagOne;
    public final String title;
    public final boolean flagTwo;

    /**
     * Stores the arguments so the call can run outside the UI thread.
     */
    public BillingMigrateThread(AppPrintManager printManager, MigrateBilling billing, int userId, String dataKey, boolean flagOne, String title, boolean flagTwo) {

        this.printManager = printManager;
        this.billing = billing;
        this.userId = userId;
        this.dataKey = dataKey;
        this.flagOne = flagOne;
        this.title = title;
        this.flagTwo = flagTwo;

    }

    @Override
    public void run() {
        try {
            // The snapshot's title is always the translated account text, separate from
            // this.title, which is passed as its own argument.
            AccountSnapshot snapshot = new AccountSnapshot(0);
            snapshot.title = AppContext.translate(R.string.txt_acc);
            // The user id is sent as its decimal string, for example 42 becomes "42". Any
            // exception is logged under Acc512 and the thread ends.
            printManager.printDocument(billing, Integer.toString(this.userId), this.dataKey, 10, this.flagOne, this.title, SettingsActivity.isPrintRemoteSystem, this.flagTwo, false, snapshot, 1);
        } catch (Exception e) {
            ArbGlobal.addError("Acc512", e);
        }
    }
}
