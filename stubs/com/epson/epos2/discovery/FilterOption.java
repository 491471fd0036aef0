/*
 * Stand-in for the Epson ePOS2 SDK (no registry serves it), with only the members this project
 * calls. It is a device: what it is given to print is kept in Printer.printed, and it reports a
 * printer that is present and online.
 */
package com.epson.epos2.discovery;

public class FilterOption {
    private int deviceType;
    private int epsonFilter;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }
}
