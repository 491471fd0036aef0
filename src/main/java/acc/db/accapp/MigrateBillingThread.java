/*
 * Runs the migrate-mode print of a MigrateBilling document on its own thread through
 * AppPrintManager.printDocument. It passes document type 7, the current user, the remote-print
 * setting and a snapshot titled with the migrate-mode text. Failures are logged, not thrown.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class MigrateBillingThread extends Thread {

    public final AppPrintManager billForm;
    public final MigrateBilling billing;
    public final String guid;
    public final String name;
    public final boolean showProgress;
    public final boolean silent;


    public MigrateBillingThread(AppPrintManager billForm, MigrateBilling billing, String guid,
                         String name, boolean showProgress, boolean silent) {
        this.billForm = billForm;
        this.billing = billing;
        this.guid = guid;
        this.name = name;
        this.showProgress = showProgress;
        this.silent = silent;
    }


    @Override
    public final void run() {
        try {
            // A new AccountSnapshot is built on each run, and its title is set before printing.
            AccountSnapshot si = new AccountSnapshot(0);
            si.title = AppContext.translate(R.string.pos_migrate_mode);
            billForm.printDocument(billing, guid, name, 7, showProgress, AppContext.currentUserGuid,
                    SettingsActivity.isPrintRemoteSystem, silent, false, si, 1);
        } catch (Exception e) {
            ArbGlobal.addError("Acc492", e);
        }
    }
}
