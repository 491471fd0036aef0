/*
 * Prints a MovementFund document on its own thread through AppPrintManager.printDocument. It
 * passes type 5, the zero GUID, the remote-print setting as read when run() starts, and 1 as the
 * last argument. printable and notes follow the type; latin and then false follow the remote
 * setting.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class FundPrintThread extends Thread {

    public final AppPrintManager owner;
    public final MovementFund fund;
    public final String guid;
    public final boolean printable;
    public final String notes;
    public final boolean latin;
    public final AccountSnapshot callback;

    public FundPrintThread(AppPrintManager owner, MovementFund fund, String guid, boolean printable, String notes, boolean latin, AccountSnapshot callback) {
        super();
        this.owner = owner;
        this.fund = fund;
        this.guid = guid;
        this.printable = printable;
        this.notes = notes;
        this.latin = latin;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Exceptions are logged as Acc633 and not rethrown, so a failed print never reaches the
        // starting thread.
        try {
            owner.printDocument(this.fund, this.guid, "00000000-0000-0000-0000-000000000000", 5, this.printable, this.notes, SettingsActivity.isPrintRemoteSystem, this.latin, false, this.callback, 1);
        } catch (Exception e) {
            ArbGlobal.addError("Acc633", e);
        }
    }
}
