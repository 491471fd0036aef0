/*
 * A thread that makes a single AppPrintManager.printDocument call with the arguments captured at
 * construction. Only the fourth and last arguments vary: firstPass sends 6 and 1, else secondPass
 * sends 9 and 1, else 2 with SettingsActivity.countPrint. Exceptions are logged, not rethrown.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class PrintTask3 extends Thread {
    public final ScreenBaseActivity printer;
    public final String currentGuid;
    public final String  reportName;
    public final boolean withTitle;
    public final String subtitle;
    public final boolean useDefaults;
    public final boolean silent;
    public final AccountSnapshot params;
    public final AppPrintManager host;
    public final boolean firstPass;
    public final boolean secondPass;

    /**
     * Stores every argument unchanged with no checks; a null host fails only in run, where the
     * exception is logged.
     */
    public PrintTask3(AppPrintManager host, boolean firstPass, ScreenBaseActivity printer, String currentGuid, String reportName, boolean withTitle, String subtitle, boolean useDefaults, boolean silent, AccountSnapshot params, boolean secondPass) {
        this.host = host;
        this.firstPass = firstPass;
        this.printer = printer;
        this.currentGuid = currentGuid;
        this.reportName = reportName;
        this.withTitle = withTitle;
        this.subtitle = subtitle;
        this.useDefaults = useDefaults;
        this.silent = silent;
        this.params = params;

        this.secondPass = secondPass;
    }

    @Override
    public final void run() {
        try {

            // firstPass is tested first, so when both flags are true the value 9 is never sent.
            // SettingsActivity.isPrintRemoteSystem and countPrint are read when the thread runs,
            // not when it is built.
            if(firstPass)
                host.printDocument(printer, currentGuid,  reportName, 6, withTitle, subtitle, SettingsActivity.isPrintRemoteSystem, useDefaults, silent, params, 1);
            else{
                if(secondPass)
                    host.printDocument(printer, currentGuid,  reportName, 9, withTitle, subtitle, SettingsActivity.isPrintRemoteSystem, useDefaults, silent, params, 1);
                else
                    host.printDocument(printer, currentGuid,  reportName, 2, withTitle, subtitle, SettingsActivity.isPrintRemoteSystem, useDefaults, silent, params, SettingsActivity.countPrint);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc512",ex);
        }
    }
}
