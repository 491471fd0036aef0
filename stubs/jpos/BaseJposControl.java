/*
 * Stand-in for Bixolon's JavaPOS for Android (jpos; no registry serves it), with only the members
 * this project calls. It is a device: what a POSPrinter is given to print is kept in
 * POSPrinter.printed, and an opened device reports itself present and online.
 */
package jpos;

public abstract class BaseJposControl {
    protected String logicalName = "";
    protected boolean claimed;
    protected boolean deviceEnabled;

    public void open(String logicalName) throws JposException {
        this.logicalName = logicalName;
    }

    public void claim(int timeout) throws JposException {
        claimed = true;
    }

    public boolean getClaimed() throws JposException {
        return claimed;
    }

    public void setDeviceEnabled(boolean enabled) throws JposException {
        deviceEnabled = enabled && claimed;
    }

    public boolean getDeviceEnabled() throws JposException {
        return deviceEnabled;
    }

    public void close() throws JposException {
        claimed = false;
        deviceEnabled = false;
    }
}
