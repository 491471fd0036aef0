/*
 * Stand-in for the Sunmi printer library (com.sunmi.peripheral.printer; no registry serves it),
 * with only the members this project calls. It is a device: what it is given to print is kept in
 * SunmiPrinterService.printed, and it reports a printer that is present and online.
 */
package com.sunmi.peripheral.printer;

import android.content.Context;

/**
 * Binding connects at once to the built-in printer this stand-in provides.
 */
public class InnerPrinterManager {
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        callback.onConnected(new SunmiPrinterService());
        return true;
    }

    public void unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        callback.onDisconnected();
    }

    public boolean hasPrinter(SunmiPrinterService service) throws InnerPrinterException {
        return service != null;
    }
}
