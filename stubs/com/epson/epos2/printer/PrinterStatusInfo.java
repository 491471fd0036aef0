/*
 * Stand-in for the Epson ePOS2 SDK (no registry serves it), with only the members this project
 * calls. It is a device: what it is given to print is kept in Printer.printed, and it reports a
 * printer that is present and online.
 */
package com.epson.epos2.printer;

public class PrinterStatusInfo {
    public int getConnection() {
        return 1;
    }

    public int getOnline() {
        return 1;
    }

    public int getPaper() {
        return 0;
    }

    public int getBatteryLevel() {
        return 0;
    }
}
