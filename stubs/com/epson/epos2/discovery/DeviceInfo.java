/*
 * Stand-in for the Epson ePOS2 SDK (no registry serves it), with only the members this project
 * calls. It is a device: what it is given to print is kept in Printer.printed, and it reports a
 * printer that is present and online.
 */
package com.epson.epos2.discovery;

public class DeviceInfo {
    private final String deviceName;
    private final String target;

    public DeviceInfo(String deviceName, String target) {
        this.deviceName = deviceName;
        this.target = target;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getTarget() {
        return target;
    }
}
