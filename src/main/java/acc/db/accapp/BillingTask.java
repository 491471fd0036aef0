/*
 * Background thread that runs one of two jobs chosen by mode, which the constructor used fixes:
 * mode 0 prints a bill report, mode 1 runs a billing migration. The fields are shared by both jobs
 * and hold different types in each, so run casts them back according to mode. Errors in either job
 * are logged rather than thrown.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class BillingTask extends Thread {

    /**
     * AppPrintManager in mode 0, MigrateBilling in mode 1.
     */
    public final Object target;
    public final boolean flag;
    /**
     * BillReportBase in mode 0, ProgressDialog in mode 1.
     */
    public final Object dialog;
    /**
     * Printer name in mode 0, email in mode 1.
     */
    public final String text;
    /**
     * The screen in mode 0, a View in mode 1; only mode 0 reads it.
     */
    public final KeyEvent.Callback callback;
    public final int mode;

    public BillingTask(AppPrintManager manager, String printer, boolean hide, ScreenBaseActivity adapter, BillReportBase reportBase) {
        super();
        this.mode = 0;
        this.target = manager;
        this.text = printer;
        this.flag = hide;
        this.callback = adapter;
        this.dialog = reportBase;
    }

    public BillingTask(MigrateBilling copier, boolean enableTransport, String email, View print, ProgressDialog dialog) {
        super();
        this.mode = 1;
        this.target = copier;
        this.flag = enableTransport;
        this.text = email;
        this.callback = print;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:

                try {
                    AppPrintManager manager = ((AppPrintManager) target);
                    CellInfo row = AppPrintManager.loadPrinterConfig(text);
                    if (flag)
                        row.x = 1;
                    manager.printPages((ScreenBaseActivity) callback, (BillReportBase) dialog, row, false, 1, false);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc596", ex);
                }
                break;
            case 1:

                MigrateBilling copier = (MigrateBilling) target;
                ProgressDialog dialog = (ProgressDialog) this.dialog;
                try {
                    // Without permission only a message is shown; with MSSQL sync enabled
                    // migrateFirstPhase runs, otherwise checkAndMigrate.
                    if (!AppContext.checkPermission(copier))
                        copier.showMes(R.string.ending_security);
                    else if (AppOptions.isMssqlSyncEnabled())
                        MigrateBilling.migrateFirstPhase(copier, flag, text);
                    else
                        MigrateBilling.checkAndMigrate(copier, flag, text);

                } catch (Exception ex) {

                    ArbGlobal.addError("Acc1165", ex);
                } finally {

                    // The finally block runs even after a refused or failed migration, so in every
                    // case the screen is refreshed, a backup is made when the sync box is checked,
                    // a UI update is posted, and the progress dialog is closed.
                    MigrateBilling.refreshAfterMigrate(copier);
                    if (copier.checkBoxSync.isChecked())
                        AppContext.mainActivity.backupAutoTime(AppContext.getDatabase());
                    copier.runOnUiThread(new UiUpdateTask3(this, 27));
                    dialog.cancel();
                }
                break;
        }

    }
}
