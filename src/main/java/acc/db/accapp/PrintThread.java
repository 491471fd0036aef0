/*
 * Thread that makes one printDocument call on the owner with the stored printer, texts, flag,
 * settings and copies. The constructor only stores its arguments.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

// The thread that will print the document...
public final class PrintThread extends Thread
{
    public final AppPrintManager owner;
    public final BarcodePrinter printer;
    public final String text, text2;
    public final boolean flag;
    public final AccountSnapshot settings;
    public final int copies;
    
    public PrintThread(final AppPrintManager owner, final BarcodePrinter printer, final String text,
    final String text2, final boolean flag, final AccountSnapshot settings, final int copies)
    {
        super();
        this.owner = owner;
        this.printer = printer;
        this.text = text;
        this.text2 = text2;
        this.flag = flag;
        this.settings = settings;
        this.copies = copies;
    }
    
    @Override
    public final void run()
    {
        try
        {
            // isPrintRemoteSystem is read when the thread runs, not when it was built. Any
            // exception is logged instead of ending the thread uncaught.
            owner.printDocument(printer, text, text2, 11, false, "00000000-0000-0000-0000-000000000000", SettingsActivity.isPrintRemoteSystem,
                flag, false, settings, copies);
        }
        catch (Exception ex) { ArbGlobal.addError("Acc612", ex); }
    }
}
