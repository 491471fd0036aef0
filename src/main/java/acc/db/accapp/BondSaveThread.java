/*
 * Runs one AppPrintManager.printDocument call on its own thread with the fields set in the
 * constructor. It also passes the zero GUID, the remote-print setting as read when run() starts,
 * and 1 as the last argument. mode selects the document type argument: 0 passes 4, any other value
 * passes 8.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class BondSaveThread extends Thread {
    public final AppPrintManager owner;
    public final ScreenBaseActivity target;
    public final String guid;
    public final boolean flag;
    public final String notes;
    public final boolean printable;
    public final boolean latin;
    public final AccountSnapshot callback;
    public final int mode;

    public BondSaveThread(AppPrintManager owner, ScreenBaseActivity target, String guid, boolean flag, String notes, boolean printable, boolean latin, AccountSnapshot callback, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
        this.target = target;
        this.guid = guid;
        this.flag = flag;
        this.notes = notes;
        this.printable = printable;
        this.latin = latin;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Each branch logs and swallows its exception (Acc255 for mode 0, Acc263 otherwise), so a
        // failed print never reaches the thread that started it.
        switch (this.mode) {
            case 0: {
                try {
                   this.owner.printDocument(this.target, this.guid, "00000000-0000-0000-0000-000000000000", 4, this.flag, this.notes, SettingsActivity.isPrintRemoteSystem, this.printable, this.latin, this.callback, 1);
                } catch (Exception e) {
                   ArbGlobal.addError("Acc255", e);
                }
                return;
            }
            default: {
                try {
                   this.owner.printDocument(this.target, this.guid, "00000000-0000-0000-0000-000000000000", 8, this.flag, this.notes, SettingsActivity.isPrintRemoteSystem, this.printable, this.latin, this.callback, 1);
                } catch (Exception e2) {
                   ArbGlobal.addError("Acc263", e2);
                }
            }
        }
    }
}
