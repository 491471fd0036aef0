package app.printer2;

import android.graphics.Bitmap;

/**
 * One page in a printer's queue (BasePrinter.pages): the page image, whether it still waits to
 * be printed, and whether the paper is cut after it.
 */
public final class PrintItem {
    public Bitmap bitmap;
    public boolean pending;
    public boolean cutAfter;

    public PrintItem(Bitmap bitmap, boolean cutAfter) {
        this.bitmap = bitmap;
        this.cutAfter = cutAfter;
        this.pending = true;
    }
}
