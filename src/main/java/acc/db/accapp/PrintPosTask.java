package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * A client asked the POS server to print a bill ("print_pos"): the server prints it with its own
 * printers.
 */
public final class PrintPosTask implements Runnable {
    public final PosServerScreen screen;
    public final boolean isNotSaved;
    public final String billGuid;
    public final boolean printImage;
    public final String terminalGuid;

    public PrintPosTask(PosServerScreen screen, boolean isNotSaved, String billGuid, boolean printImage, String terminalGuid) {
        this.screen = screen;
        this.isNotSaved = isNotSaved;
        this.billGuid = billGuid;
        this.printImage = printImage;
        this.terminalGuid = terminalGuid;
    }

    @Override
    public final void run() {
        try {
            AppState.printManager.startPrintThread(screen, billGuid, terminalGuid, isNotSaved, "", false, false, printImage, false, null);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc565", ex);
        }
    }
}
