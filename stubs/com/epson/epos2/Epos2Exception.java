/*
 * Stand-in for the Epson ePOS2 SDK (no registry serves it), with only the members this project
 * calls. It is a device: what it is given to print is kept in Printer.printed, and it reports a
 * printer that is present and online.
 */
package com.epson.epos2;

public class Epos2Exception extends Exception {
    private final int status;

    public Epos2Exception(int status) {
        super("Epos2 error " + status);
        this.status = status;
    }

    public int getErrorStatus() {
        return status;
    }
}
