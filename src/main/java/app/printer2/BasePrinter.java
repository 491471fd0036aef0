/*
 * Holds the shared state and print pipeline for receipt printers, while subclasses supply the
 * device steps: opening, sending the bitmap, cutting, opening the drawer, sounding the buzzer and
 * closing. Pages are queued as PrintItem entries in pages[0..lastPageIndex]. printPages guards a
 * pass with the busy flag, and printAllPages sends each pending page through printPage, which
 * opens the port, sends the bitmap, waits, ends the job and recycles the page's bitmap.
 * startBillCheck and startPrintThread hand work to PrinterWorkerThread, and printBill hands
 * bitmaps to PrintBillThread. A static table keeps per-name settings shared by all instances.
 */
package app.printer2;

import acc.db.accapp.R;
import acc.db.accapp.BackgroundTask2;
import acc.db.accapp.IpScanner;
import acc.db.accapp.PrintBillThread;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.IOException;

public abstract class BasePrinter {
    public ArbCompatActivity activity;
    /**
     * Set while printPages runs a pass, so a second pass returns at once; the mode-0 worker also
     * waits for it to clear before its delay starts.
     */
    public boolean busy;
    public int connectionType;
    public int copies;
    public boolean cutAfterPrint;
    public boolean deviceOpened;
    public String deviceName;
    public boolean portReady;
    /**
     * Allocated with 250 slots by initPages; only indices 0..lastPageIndex are read, and each of
     * those slots must be non-null.
     */
    public PrintItem[] pages;
    public int pageCount;
    public int billCheckCount;
    /**
     * When true, endJob sounds the buzzer after cutting.
     */
    public boolean billCheckPending;
    public int currentPage;
    public int lastPageIndex;
    public int billCheckAttempts;
    public boolean printing;
    public boolean connected;
    public String address;
    public String target;
    /**
     * True while a bill-check worker is running; it stops startBillCheck from starting another,
     * and clearing it early makes that worker exit without printing.
     */
    public boolean billChecking;
    public static int printCount = 0;
    /**
     * A 25-slot table created lazily by saveSetting and matched on each entry's listener name.
     */
    public static IpScanner[] printerSettings = null;
    public static int recycledBitmapCount = 0;

    public BasePrinter() {
        printing = false;
        copies = 1;
        cutAfterPrint = true;
        billCheckCount = 0;
        connected = false;
        connectionType = 2;
        deviceName = "";
        pageCount = 1;
        address = "";
        target = "";
        busy = false;
        portReady = true;
        deviceOpened = false;
        billCheckPending = false;
        billChecking = false;
        currentPage = -1;
        lastPageIndex = -1;
        billCheckAttempts = 0;
    }

    /**
     * Leaves every field at its Java default, such as currentPage 0 instead of -1, copies 0 and
     * deviceName null, so callers of this form must set them.
     */
    public BasePrinter(int i) {
    }

    public void beforePrint() {
    }

    /**
     * Starts at most one bill-check worker at a time; billCheckAttempts counts every start, and
     * the worker only retries through this method while that count is below 10.
     */
    public final void startBillCheck() {
        if (this.billChecking) {
            return;
        }
        logMessage("---------------checkAbiderBills: " + Integer.toString(this.billCheckAttempts));
        this.billCheckAttempts++;
        this.billChecking = true;
        new PrinterWorkerThread(this, 0).start();
    }

    public void finishPrint() throws Exception {
    }

    public static void logMessage(String str) {
        if (ArbDeveloper.isApp) {
            ArbGlobal.addMes(str);
        }
    }

    /**
     * Updates the entry whose listener equals name, otherwise fills the first empty slot; when all
     * 25 slots hold other names the call does nothing. Any exception, such as a listener that is
     * not a String, is logged rather than thrown.
     */
    public static void saveSetting(int port, String name, boolean cancelled) {
        try {
            int slot = 0;
            if (printerSettings == null) {
                printerSettings = new IpScanner[25];
            }
            for (int i = 0; i < printerSettings.length; i++) {
                IpScanner[] settings = printerSettings;
                if (settings[i] != null && ((String) settings[i].listener).equals(name)) {
                    printerSettings[i].cancelled = cancelled;
                    printerSettings[i].port = port;
                    return;
                }
            }
            while (true) {
                IpScanner[] settings = printerSettings;
                if (slot < settings.length) {
                    if (settings[slot] == null) {
                        settings[slot] = new IpScanner();
                        printerSettings[slot].listener = "";
                        printerSettings[slot].cancelled = true;
                        printerSettings[slot].port = 0;
                        printerSettings[slot].listener = name;
                        printerSettings[slot].cancelled = cancelled;
                        printerSettings[slot].port = port;
                        return;
                    }
                    slot++;
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer018", e);
        }
    }

    /**
     * Marks the page as no longer pending even if its bitmap is already gone, then recycles and
     * drops the bitmap only once; index -1 (nothing printed yet) and out-of-range indices are
     * ignored.
     */
    public final void recyclePage(int index) {
        if (index != -1) {
            try {
                PrintItem[] items = this.pages;
                if (items != null && index < items.length && items[index] != null) {
                    items[index].pending = false;
                    if (this.pages[index].bitmap == null || this.pages[index].bitmap.isRecycled()) {
                        return;
                    }
                    recycledBitmapCount++;
                    this.pages[index].bitmap.recycle();
                    this.pages[index].bitmap = null;
                }
            } catch (Exception e) {
                ArbGlobal.addError("Printer018", e);
            }
        }
    }

    /**
     * Runs the worker's drawer mode on a new thread.
     */
    public void startPrintThread() {
        new PrinterWorkerThread(this, 1).start();
    }

    public void afterPrint() {
    }

    public boolean openPort() {
        return false;
    }

    /**
     * A count below 1 is treated as 1. With one copy, the caller's bitmap goes straight to a
     * PrintBillThread. With more, each thread gets its own ARGB_8888 copy, and the original is
     * recycled only after every copy has been drawn from it, e.g. count 3 starts three threads on
     * three copies.
     */
    public final void printBill(Bitmap bitmap, int count, boolean openDrawer) {
        if (count < 1) {
            count = 1;
        }
        try {
            if (count == 1) {
                logMessage("printBill:00");
                new PrintBillThread(this, bitmap, openDrawer).start();
                return;
            }
            for (int i = 0; i < count; i++) {
                Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                new Canvas(copy).drawBitmap(bitmap, rect, rect, null);
                logMessage("printBill:00");
                new PrintBillThread(this, copy, openDrawer).start();
            }
            bitmap.recycle();
        } catch (Exception e) {
            ArbGlobal.addError("Printer028", e);
        }
    }

    /**
     * Runs a pass only if some page up to lastPageIndex is still pending. It returns false when
     * nothing is pending or the pass fails, and true when another pass already holds busy.
     */
    public final boolean printPages() {
        for (int i = 0; i <= this.lastPageIndex; i++) {
            if (this.pages[i].pending) {
                if (this.busy) {
                    return true;
                }
                this.busy = true;
                try {
                    return printAllPages();
                } catch (Exception e) {
                    return false;
                } finally {
                    // busy is cleared in finally so that a page error does not block later passes.
                    this.busy = false;
                }
            }
        }
        return false;
    }

    /**
     * Sends pending pages in index order and records currentPage so that printPage recycles the
     * right page. It stops at the first page that reports failure, and that page stays pending for
     * the next pass.
     */
    public boolean printAllPages() {
        try {
            int last = this.lastPageIndex;
            for (int i = 0; i <= last; i++) {
                PrintItem printItem = this.pages[i];
                if (printItem.pending) {
                    this.currentPage = i;
                    // The page's cutAfter flag is what printPage receives as openDrawer.
                    if (!printPage(printItem.bitmap, printItem.cutAfter)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("Printer025", e);
            return false;
        }
    }

    /**
     * Returns true for a null or recycled bitmap and for any unexpected exception, so such pages
     * do not stop the pass; returns false when the port cannot be opened or the send fails.
     */
    public boolean printPage(Bitmap bitmap, boolean openDrawer) {
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                return true;
            }
            try {
                if (openPort()) {
                    beforePrint();
                    boolean printed = false;
                    try {
                        if (this.connected) {
                            this.portReady = false;
                            if (openDrawer) {
                                openCashDrawer();
                                ArbGlobal.sleepThread(10L);
                            }
                        }
                        // portReady is cleared before sending, so a waitForIdle that polls it (as
                        // in BixolonPrinter) waits for the device to report readiness again.
                        this.portReady = false;
                        boolean sent = true;
                        try {
                            printBitmapData(bitmap);
                        } catch (Exception e) {
                            ArbGlobal.addError("Printer020", e);
                            // On Bluetooth (type 1) a send failure marks the device as not open,
                            // so the next openPort opens it again instead of reusing it.
                            if (this.connectionType == 1) {
                                logMessage("isConnected Bluetooth: False");
                                this.deviceOpened = false;
                            }
                            sent = false;
                        }
                        if (sent) {
                            waitForIdle();
                            endJob();
                            printed = true;
                        }
                        ArbGlobal.sleepThread(10L);
                    } finally {
                        // finishPrint runs even when sending throws, and the page is recycled only
                        // after a successful print, so failed pages stay pending.
                        finishPrint();
                        if (printed) {
                            recyclePage(this.currentPage);
                        }
                    }
                    return printed;
                }
                // cutAfterPrint is read here and in the finally below after openPort, which may
                // change it. BixolonPrinter clears it when it opens a network connection, so that
                // connection is then kept open instead of being closed by afterPrint.
                if (this.connectionType == 2 && this.cutAfterPrint) {
                    // string resource id of the connection error message
                    saveSetting(R.string.msg_printer_not_connected, this.deviceName, false);
                }
            } finally {
                if (this.cutAfterPrint) {
                    afterPrint();
                }
            }
            return false;
        } catch (Exception e) {
            ArbGlobal.addError("Printer030", e);
            return true;
        }
    }

    public void printBitmapData(Bitmap bitmap) throws Exception {
    }

    public abstract void closeDevice();

    /**
     * Shows an indeterminate progress dialog on the activity and passes it, the bitmap and this
     * printer to BackgroundTask2; a failure to create the dialog is logged.
     */
    public final void showProgressAndPrint(Bitmap bitmap) {
        try {
            new BackgroundTask2(this, bitmap, ProgressDialog.show(this.activity, "", this.activity.getString(R.string.msg_printing), true), 15).start();
        } catch (Exception e) {
            ArbGlobal.addError("Printer023", e);
        }
    }

    /**
     * The cut always comes first; the buzzer only follows when billCheckPending is set.
     */
    public void endJob() throws IOException {
        cutPaper();
        if (this.billCheckPending) {
            sendBuzzer();
        }
    }

    public abstract void cutPaper() throws IOException;

    public abstract void openCashDrawer();

    public abstract void sendBuzzer();

    public final void showMessage(int i) {
        ArbGlobal.showMes(this.activity, i);
        logMessage("mes: " + this.activity.getString(i));
    }

    /**
     * Network printers (type 2) start with cutAfterPrint true, so afterPrint closes the device
     * after each page until a subclass changes the flag; the new 250-slot array replaces any
     * earlier queue.
     */
    public final void initPages() {
        this.cutAfterPrint = this.connectionType == 2;
        this.currentPage = -1;
        this.lastPageIndex = -1;
        this.pages = new PrintItem[250];
    }

    /**
     * The default wait is a fixed 10 ms pause; BixolonPrinter overrides it to poll portReady.
     */
    public void waitForIdle() {
        try {
            ArbGlobal.sleepThread(10L);
        } catch (Exception e) {
            ArbGlobal.addError("Printer029", e);
        }
    }
}
