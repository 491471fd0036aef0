/*
 * Draws a report's header band onto one bitmap whose width and height come from the first type-2
 * element. It puts the cursor on the first row, applies totals and clears the cell grid first. No
 * rows or other bands are drawn.
 */
package app.print;

import acc.db.accapp.TicketDialog;

import android.graphics.Bitmap;
import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Renders only the header band of a report onto one bitmap sized by the page element.
 */
public final class SinglePageRenderer extends ReportLayout {
    public final Bitmap render(ReportElement[] reportElementArr, ArbDbCursor arbDbCursor) {
        try {
            this.elements = reportElementArr;
            this.cursor = arbDbCursor;
            this.cursor.moveToFirst();
            for (int i = 0; i < this.elements.length; i++) {
                if (this.elements[i].type == 2) {
                    this.gridCols = this.elements[i].width;
                    this.gridRows = this.elements[i].height;
                    break;
                }
            }
            applyAllTotals();
            resetCellGrid();
            Bitmap createBitmap = Bitmap.createBitmap(this.gridCols, this.gridRows, Bitmap.Config.ARGB_8888);
            TicketDialog dialog = new TicketDialog(createBitmap);
            dialog.canvas.drawColor(Color.WHITE);
            // Only band 3 is drawn, starting at the top; its returned bottom is not used.
            drawBand(dialog, 0, 3, false, false);
            return createBitmap;
        } catch (Exception e) {
            // Any failure is logged and yields null.
            ArbGlobal.addError("DB468", e);
            return null;
        }
    }
}
