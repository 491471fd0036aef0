/*
 * Stand-in for the Sunmi printer library (com.sunmi.peripheral.printer; no registry serves it),
 * with only the members this project calls. It is a device: what it is given to print is kept in
 * SunmiPrinterService.printed, and it reports a printer that is present and online.
 */
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class SunmiPrinterService {
    /** Everything printed: bitmaps, and "cut", "drawer", "wrap" for the commands. */
    public static final List<Object> printed = new ArrayList<>();

    /** 0 is the normal receipt mode; 2 would be label mode. */
    public int getPrinterMode() throws RemoteException {
        return 0;
    }

    public void printBitmap(Bitmap bitmap, Object callback) throws RemoteException {
        synchronized (printed) {
            printed.add(bitmap);
        }
    }

    public void lineWrap(int lines, Object callback) throws RemoteException {
        synchronized (printed) {
            printed.add("wrap");
        }
    }

    public void labelLocate() throws RemoteException {
    }

    public void labelOutput() throws RemoteException {
    }

    public void cutPaper(Object callback) throws RemoteException {
        synchronized (printed) {
            printed.add("cut");
        }
    }

    public void openDrawer(Object callback) throws RemoteException {
        synchronized (printed) {
            printed.add("drawer");
        }
    }
}
