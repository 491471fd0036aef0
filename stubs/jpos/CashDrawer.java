/*
 * Stand-in for Bixolon's JavaPOS for Android (jpos; no registry serves it), with only the members
 * this project calls. It is a device: what a POSPrinter is given to print is kept in
 * POSPrinter.printed, and an opened device reports itself present and online.
 */
package jpos;

public class CashDrawer extends BaseJposControl {
    /** Set when an enabled drawer is told to open; the stand-in has no drawer to kick. */
    public boolean opened;

    public void openDrawer() throws JposException {
        opened = deviceEnabled;
    }
}
