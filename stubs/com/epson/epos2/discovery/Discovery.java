/*
 * Stand-in for the Epson ePOS2 SDK (no registry serves it), with only the members this project
 * calls. It is a device: what it is given to print is kept in Printer.printed, and it reports a
 * printer that is present and online.
 */
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

/**
 * Discovery finds the one printer this stand-in provides, on this machine.
 */
public class Discovery {
    public static void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
        if (listener != null) {
            listener.onDiscovery(new DeviceInfo("TM-T20", "TCP:127.0.0.1"));
        }
    }

    public static void stop() throws Epos2Exception {
    }
}
