/*
 * Runnable that sends each bitmap in turn to a printer obtained from
 * AppPrintManager.findOrCreateBase for the given settings. Any failure is caught and logged under
 * one code. asCopies decides whether the copy count goes on the printer object or into each
 * printBill call.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.printer2.BasePrinter;

import arb.mhm.arbstandard.ArbGlobal;

public final class BitmapPrintTask implements Runnable
{
    public final AppPrintManager printer;
    public final Bitmap[] bitmaps;
    public final CellInfo settings;
    public final boolean asCopies;
    public final int copies;
    public final boolean feedPaper;

    public BitmapPrintTask(AppPrintManager printer, Bitmap[] bitmaps, CellInfo settings, boolean asCopies, int copies, boolean feedPaper)
    {
        this.printer = printer;
        this.bitmaps = bitmaps;
        this.settings = settings;
        this.asCopies = asCopies;
        this.copies = copies;
        this.feedPaper = feedPaper;
    }

    @Override
    public final void run()
    {
        try
        {
            for(int i = 0; i < this.bitmaps.length; i++)
            {
                // Looked up again for every bitmap rather than once before the loop.
                BasePrinter basePrinter = AppPrintManager.findOrCreateBase(this.printer, this.settings);

                // With asCopies, printing is raised, copies goes into basePrinter.copies and
                // printBill gets 1; otherwise printing is cleared and copies is passed to
                // printBill directly.
                if(this.asCopies)
                {
                    basePrinter.printing = true;
                    basePrinter.copies = this.copies;
                    basePrinter.printBill(this.bitmaps[i], 1, this.feedPaper);
                }

                else
                {
                    basePrinter.printing = false;
                    basePrinter.printBill(this.bitmaps[i], this.copies, this.feedPaper);
                }
            }
        }

        catch(Exception e)
        {
            // An exception ends the loop, so bitmaps after the failing one are not printed.
            ArbGlobal.addError("Acc345", e);
        }
    }
}
