/*
 * Prints on a built-in Sunmi printer through the service that a TicketDialog holds. The
 * constructor creates the dialog, and openPort asks it to bind and waits until SunmiCallback marks
 * this printer opened. printBitmapData then either prints label copies in label mode or prints the
 * bitmap once, and cutting, the drawer and the buzzer go to the service or the dialog. While
 * cutAfterPrint is set, an open connection is reused, except that every 50th openPort closes and
 * reopens it.
 */
package app.printer2;

import acc.db.accapp.R;
import acc.db.accapp.TicketDialog;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.RemoteException;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.Arrays;
import java.util.List;

final public class SunmiPrinter extends BasePrinter {

    public TicketDialog ticketDialog = null;
    /**
     * Counts openPort calls made while the device is already open; it is used only for the
     * every-50th reconnect.
     */
    public int callCount = 0;
    public SunmiPrinter(ArbCompatActivity activity, String portName, int model,
                 int connectionType, int pageCount) {

        logMessage("ArbPrinterSunmi: " + portName);

        this.activity = activity;
        this.connectionType = connectionType;
        this.deviceName = portName.trim();
        this.billCheckCount = model;

        this.pageCount = pageCount;
        initPages();
        ticketDialog = null;
        deviceOpened = false;

        try {

            ticketDialog = new TicketDialog(this.activity,this);

            Resources res = activity.getResources();
            String[] bxlModels = res.getStringArray(R.array.bixolonPrinterModels);
            List<String> list = Arrays.asList(bxlModels);

            // Looks the model up in the bixolonPrinterModels array only to log it; an index
            // outside the array throws and is caught below.
            logMessage("modelPrinter: " + list.get(model));

        } catch (Exception e) {

            logMessage("_" + portName);
            ArbGlobal.addError("Printer037", e);

        }

    }

    /**
     * Groups six inputs into three codes: 0 or 3 gives 6, 1 or 4 gives 7, and 2 or 5 gives 8. Any
     * other value keeps the default of 6, so for example input 9 gives 6.
     */
    public static int mapModelCode(int input) {

        int modelCode = 6;
        if ((input == 0) || (input == 3)) {
            modelCode = 6;
        } else if ((input == 1) || (input == 4)) {
            modelCode = 7;
        } else if ((input == 2) || (input == 5)) {
            modelCode = 8;
        }

        return modelCode;
    }

    @Override
    public final void printBitmapData(Bitmap bitmap) {
        logMessage("printBmp Start");
        // When printing is set, the printer must report mode 2 (label mode); otherwise
        // notBarcodeMode is shown and nothing is printed. This branch returns before the closing
        // log line.
        if (printing) {
            logMessage("**************isBarcodeMode");
            SunmiPrinterService as = ticketDialog.sunmiPrinterService;
            if (as != null) {
                try {
                    if (as.getPrinterMode() == 2) {
                        // A copy count of zero or less is raised to 1 and written back to the
                        // field, so at least one label is produced.
                        if (copies <= 0) {
                            copies = 1;
                        }
                        int q = copies;
                        if (ticketDialog.sunmiPrinterService == null) {
                            return;
                        } else {
                            try {
                                ArbGlobal.addMes("Sunmi PrintBarcode:" + q);
                                // Each copy locates the next label, prints the bitmap and wraps
                                // one line, with wrap errors ignored. labelOutput runs once after
                                // the loop, so copies = 3 gives three locate-and-print passes and
                                // a single output.
                                for (int x = 0; x < q; x++) {
                                    ticketDialog.sunmiPrinterService.labelLocate();
                                    ticketDialog.sunmiPrinterService.printBitmap(bitmap, null);
                                    try {
                                        ticketDialog.sunmiPrinterService.lineWrap(1, null);
                                    } catch (Exception e) {
                                    }
                                }
                                ticketDialog.sunmiPrinterService.labelOutput();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        showMessage(R.string.notBarcodeMode);
                    }
                } catch (RemoteException e) {
                    showMessage(R.string.notBarcodeMode);
                }
            } else {
                ArbGlobal.addMes("sunmiPrinterService:NULL");
                showMessage(R.string.notBarcodeMode);
            }
            return;
        } else {
            // Without a bound service, a normal print does nothing and shows no message.
            if (ticketDialog.sunmiPrinterService != null) {
                try {
                    ArbGlobal.addMes("Sunmi PrintBitmap");
                    ticketDialog.sunmiPrinterService.printBitmap(bitmap, null);
                    try {
                        ticketDialog.sunmiPrinterService.lineWrap(1, null);
                    } catch (Exception e) {
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        logMessage("printBmp End");
    }

    @Override
    public final boolean openPort() {

        try {

            logMessage("portOpen: 00");

            // Nothing is done when the device is open and cutAfterPrint is false. When it is open
            // and cutAfterPrint is true, calls 1 to 49 return true at once. The 50th call, where
            // callCount % 50 == 0, closes the link, pauses 100 and falls through to reopen it.
            if (this.cutAfterPrint == true || deviceOpened != true) {

                logMessage("portOpen: 01");

                if (deviceOpened) {

                    callCount++;

                    int n = callCount % 50;

                    if (n != 0) {
                        return true;
                    }

                    logMessage("portClose: Auto");

                    afterPrint();

                    ArbGlobal.sleepThread(100);

                }

                logMessage("portOpen: 02");

                ticketDialog.openPrinter();

                // Waits up to 5000 polls of 1 for SunmiCallback.onConnected to set deviceOpened.
                // If the flag is still false after that, the conn message is shown and false is
                // returned.
                int maxCount = 5000;
                int count = 0;
                while (true) {
                    if (!deviceOpened) {
                        count++;
                        ArbGlobal.sleepThread(1);
                        if (count > maxCount) {
                            break;
                        }
                    } else {
                        break;
                    }
                }

                if(!deviceOpened){
                    showMessage(R.string.conn);
                    return false;
                }

            }

            return  true;

        } catch (Exception e) {
            ArbGlobal.addError("Printer038", e);
            showMessage(R.string.printrNotFound);
            logMessage("namePrinter: " + deviceName);
            return false;
        }

    }

    @Override
    public final void cutPaper() {

        try {
            logMessage("cutPaper");
            SunmiPrinterService sps = ticketDialog.sunmiPrinterService;
            // The cut is skipped when no service is bound, and a RemoteException from the service
            // is ignored.
            if (sps != null) {
                try {
                    sps.cutPaper(null);
                } catch (RemoteException e) {
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Printer016", e);
        }

    }

    @Override
    public final void openCashDrawer() {
        try {
            logMessage("openCashDrawer Sunmi");
            boolean draw = false;
            SunmiPrinterService sps = ticketDialog.sunmiPrinterService;
            if (sps != null) {
                draw = true;
            }
            if (draw) {
                try {
                    sps.openDrawer(null);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Drawer", e);
        }
    }

    @Override
    public final void sendBuzzer() {

        try {

            logMessage("sendBuzzer");
            ticketDialog.sendBuzzer();

        } catch (Exception e) {
            ArbGlobal.addError("Printer016", e);
        }

    }

    @Override
    public final void closeDevice() {

        try {

            // Closes the dialog's printer only when it is marked open, and leaves deviceOpened
            // set; afterPrint is the method that clears it.
            if (deviceOpened == true) {

                if (ticketDialog != null) {
                    ticketDialog.closePrinter();
                }

            }

        } catch (Exception e) {

            ArbGlobal.addError("Printer014", e);

        }
    }

    @Override
    public final void afterPrint() {

        logMessage("Close Sunmi: " + deviceName);

        try {

            // The flag is cleared before closing, so even if closePrinter throws, the next
            // openPort still rebinds.
            deviceOpened = false;

            if (this.ticketDialog != null) {
                this.ticketDialog.closePrinter();
            }

        } catch (Exception e) {

            ArbGlobal.addError("Printer014", e);

        }
    }

}
