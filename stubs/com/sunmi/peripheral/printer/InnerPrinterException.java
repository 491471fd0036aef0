/*
 * Stand-in for the Sunmi printer library (com.sunmi.peripheral.printer; no registry serves it),
 * with only the members this project calls. It is a device: what it is given to print is kept in
 * SunmiPrinterService.printed, and it reports a printer that is present and online.
 */
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
