/*
 * Drives a printer through the jpos POSPrinter and CashDrawer controls held by a BxlPrinter.
 * openPort opens the connection chosen by connectionType (1 Bluetooth, 2 network, 3 USB), then
 * polls deviceOpened and deviceReady, which it does not set itself. printBitmapData, cutPaper and
 * openCashDrawer act only on an enabled or claimed control, and afterPrint disables and closes the
 * printer control. After a network open, cutAfterPrint is false and closing is true, so later
 * openPort calls reuse the connection and BasePrinter.printPage stops closing it.
 */
package app.printer2;

import acc.db.accapp.R;
import android.graphics.Bitmap;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import java.nio.ByteBuffer;
import java.util.Arrays;

import jpos.BaseJposControl;
import jpos.CashDrawer;
import jpos.JposException;
import jpos.POSPrinter;

public final class BixolonPrinter extends BasePrinter {
    public BxlPrinter deviceHolder = null;
    /**
     * Polled by openPort for up to about 5 s after opening; this class never assigns it.
     */
    public boolean deviceReady = false;
    public String modelName = "";
    /**
     * True after a network open; together with cutAfterPrint false it lets openPort return at once
     * while the device stays open. afterPrint clears it.
     */
    public boolean closing = false;
    /**
     * Counts openPort calls that find the device already open, so every 50th such call closes the
     * device and opens it again; each network open resets it.
     */
    public int retryCount = 0;

    /**
     * model is both the index into the bixolonPrinterModels string array and the value kept in
     * billCheckCount. Failures are only logged, which can leave deviceHolder null or modelName
     * empty.
     */
    public BixolonPrinter(ArbCompatActivity activity, String name, int model, int connectionType, int pageCount) {
        BasePrinter.logMessage("ArbPrinterBixolon: " + name);
        this.activity = activity;
        this.connectionType = connectionType;
        this.deviceName = name.trim();
        this.billCheckCount = model;
        this.pageCount = pageCount;
        initPages();
        this.deviceHolder = null;
        this.deviceOpened = false;
        try {
            this.deviceHolder = new BxlPrinter(this.activity, this);
            this.modelName = Arrays.asList(this.activity.getResources().getStringArray(R.array.bixolonPrinterModels)).get(model);
            BasePrinter.logMessage("modelPrinter: " + this.modelName);
        } catch (Exception e) {
            BasePrinter.logMessage("_" + name);
            ArbGlobal.addError("Printer037", e);
        }
    }

    @Override // app.printer2.BasePrinter
    public final void cutPaper() {
        try {
            BasePrinter.logMessage("cutPaper");
            POSPrinter posPrinter = this.deviceHolder.printer;
            try {
                if (posPrinter.getDeviceEnabled()) {
                    ArbGlobal.addMes("cutPaper: Bixolon Printer");
                    posPrinter.cutPaper(100);
                }
            } catch (JposException e) {
                ArbGlobal.addError("Printer016", e);
            }
        } catch (Exception e2) {
            ArbGlobal.addError("Printer016", e2);
        }
    }

    @Override // app.printer2.BasePrinter
    public final void closeDevice() {
        if (this.deviceOpened) {
            try {
                BxlPrinter bxlPrinter = this.deviceHolder;
                if (bxlPrinter != null) {
                    BaseJposControl baseJposControl = bxlPrinter.printer;
                    try {
                        if (baseJposControl.getClaimed()) {
                            baseJposControl.setDeviceEnabled(false);
                            baseJposControl.close();
                        }
                    } catch (JposException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                ArbGlobal.addError("Printer014", e2);
            }
        }
    }

    @Override // app.printer2.BasePrinter
    public final void openCashDrawer() {
        try {
            BasePrinter.logMessage("openCashDrawer Bixolon");
            BaseJposControl baseJposControl = this.deviceHolder.cashDrawer;
            try {
                if (baseJposControl.getClaimed()) {
                    baseJposControl.setDeviceEnabled(true);
                    ((CashDrawer) baseJposControl).openDrawer();
                }
            } catch (JposException e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            ArbGlobal.addError("Drawer", e2);
        }
    }

    @Override // app.printer2.BasePrinter
    public final void afterPrint() {
        this.closing = false;
        BasePrinter.logMessage("Close: " + this.deviceName);
        try {
            this.deviceOpened = false;
            BxlPrinter bxlPrinter = this.deviceHolder;
            if (bxlPrinter != null) {
                BaseJposControl baseJposControl = bxlPrinter.printer;
                try {
                    if (baseJposControl.getClaimed()) {
                        baseJposControl.setDeviceEnabled(false);
                        baseJposControl.close();
                    }
                } catch (JposException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            ArbGlobal.addError("Printer014", e2);
        }
    }

    @Override // app.printer2.BasePrinter
    public final boolean openPort() {
        try {
            BasePrinter.logMessage("portOpen: 00");
            // Skips opening and returns true only for a kept-open network connection, where
            // cutAfterPrint is false and closing and deviceOpened are both true.
            if (this.cutAfterPrint || !this.closing || !this.deviceOpened) {
                BasePrinter.logMessage("portOpen: 01");
                if (this.deviceOpened) {
                    // an open connection is reused; it is reopened on every 50th call
                    int count = this.retryCount + 1;
                    this.retryCount = count;
                    // E.g. retryCount 49 becomes 50, and 50 % 50 is 0, so the device is closed,
                    // the thread pauses 100 ms and opening continues below.
                    if (count % 50 != 0) {
                        return true;
                    }
                    BasePrinter.logMessage("portClose: Auto");
                    afterPrint();
                    ArbGlobal.sleepThread(100L);
                }
                BasePrinter.logMessage("portOpen: 02");
                int type = this.connectionType;
                String model = this.modelName;
                BxlPrinter bxlPrinter = this.deviceHolder;
                // Each connection type passes its own constant as the first openPrinter argument;
                // any other type opens nothing and falls through to the waits.
                if (type == 1) {
                    bxlPrinter.openPrinter(0, model, this.deviceName);
                } else if (type == 2) {
                    this.retryCount = 0;
                    BasePrinter.logMessage("OpenNetwork: " + this.deviceName);
                    // Clearing cutAfterPrint and setting closing make later calls reuse this
                    // connection and stop BasePrinter.printPage from calling afterPrint.
                    this.cutAfterPrint = false;
                    bxlPrinter.openPrinter(3, model, this.deviceName);
                    this.closing = true;
                } else if (type == 3) {
                    BasePrinter.logMessage("connectPrinter: USB");
                    bxlPrinter.openPrinter(2, model, this.deviceName);
                }
                // Waits up to about 5000 one-millisecond sleeps for deviceOpened, then as long
                // again for deviceReady. Only deviceOpened decides the result, so a device that
                // opens but never reports ready is still used.
                int waited = 0;
                while (!this.deviceOpened) {
                    waited++;
                    ArbGlobal.sleepThread(1L);
                    if (waited > 5000) {
                        break;
                    }
                }
                int waitedReady = 0;
                while (!this.deviceReady) {
                    waitedReady++;
                    ArbGlobal.sleepThread(1L);
                    if (waitedReady > 5000) {
                        break;
                    }
                }
                if (!this.deviceOpened) {
                    showMessage(R.string.msg_printer_not_connected);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            // Any error while opening shows the connect-failed message and returns false, so
            // printPage leaves the page pending.
            ArbGlobal.addError("Printer038", e);
            showMessage(R.string.msg_printer_connect_failed);
            BasePrinter.logMessage("namePrinter: " + this.deviceName);
            return false;
        }
    }

    @Override // app.printer2.BasePrinter
    public final void printBitmapData(Bitmap bitmap) {
        BasePrinter.logMessage("printBmp");
        try {
            if (this.deviceHolder.printer.getDeviceEnabled()) {
                ByteBuffer allocate = ByteBuffer.allocate(4);
                allocate.put((byte) 2);
                allocate.put((byte) 50);
                allocate.put((byte) 1);
                allocate.put((byte) 0);
                this.deviceHolder.printer.printBitmap(allocate.getInt(0), bitmap, 512, -1);
            }
        } catch (JposException e) {
            e.printStackTrace();
        }
    }

    @Override // app.printer2.BasePrinter
    public final void sendBuzzer() {
        try {
            BasePrinter.logMessage("sendBuzzer");
        } catch (Exception e) {
            ArbGlobal.addError("Printer016", e);
        }
    }

    @Override // app.printer2.BasePrinter
    public final void waitForIdle() {
        int i = 0;
        try {
            do {
                if (this.portReady) {
                    return;
                }
                ArbGlobal.sleepThread(1L);
            } while (++i <= 50000);
        } catch (Exception e) {
        }
    }
}
