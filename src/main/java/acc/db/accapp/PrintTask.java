/*
 * Sends rendered bill pages to a device printer, intended to run from a Runnable. run picks a
 * printer class from reportType and the legacy settings, copies autoCut and landscape onto it, and
 * prints the first bitmap. Any exception is logged under Acc573 rather than thrown.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.printer2.GoldenPrinter;
import app.printer2.EpsonPrinter;
import app.printer2.LegacyEpsonPrinter;
import app.printer2.BasePrinter;
import app.printer2.SunmiPrinter;
import arb.mhm.arbstandard.ArbGlobal;

public final class PrintTask implements Runnable {
    public final boolean autoCut;
    public final Bitmap[] bitmaps;
    public final String billGuid;
    public final int copies;
    public final boolean landscape;
    public final int reportType;
    public final int rowId;

    public PrintTask(int pReportType, String gui, int pRow, int pCopies,
                     boolean isAutocut, boolean isLandscape, Bitmap[] bitmaps1) {
        this.reportType = pReportType;
        this.billGuid = gui;
        this.rowId = pRow;
        this.copies = pCopies;
        this.autoCut = isAutocut;
        this.landscape = isLandscape;
        this.bitmaps = bitmaps1;
    }

    @Override
    public final void run() {
        try {
            BasePrinter printer = null;
            // reportType 2 uses GoldenPrinter, 5 uses Sunmi and 3 uses Epson. Any other value
            // leaves printer null, and nothing is printed.
            if (this.reportType == 2) {
                printer = new GoldenPrinter(AppContext.mainActivity, this.billGuid, this.rowId, this.copies, 2);
            } else if (this.reportType == 5) {
                // With the old Sunmi setting, GoldenPrinter is used with the model code mapped
                // through SunmiPrinter.mapModelCode.
                if (SettingsActivity.isUsePrinterSunmiOld)
                    printer = new GoldenPrinter(AppContext.mainActivity, this.billGuid,
                            SunmiPrinter.mapModelCode(this.rowId), this.copies, 2);
                else
                    printer = new SunmiPrinter(AppContext.mainActivity, this.billGuid, this.rowId, this.copies, 2);
            } else if (this.reportType == 3) {
                if (SettingsActivity.isUsePrinterEpsonOld)
                    printer = new LegacyEpsonPrinter(AppContext.mainActivity, this.billGuid, this.rowId, this.copies, 3);
                else
                    printer = new EpsonPrinter(AppContext.mainActivity, this.billGuid, this.rowId, this.copies, 3);
            }

            if (printer != null) {
                printer.autoCut = this.autoCut;
                printer.landscape = landscape;
                // Only bitmaps[0] is printed. Copies are passed to the constructor, and an empty
                // or null array throws, which is logged.
                printer.printBitmap(this.bitmaps[0]);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc573", e);
        }
    }
}
