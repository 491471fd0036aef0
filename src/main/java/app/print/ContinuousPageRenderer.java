/*
 * Draws a whole report onto one tall bitmap with no page breaks. `measure` sizes the canvas: the
 * width comes from the type-2 element, and the height is the fixed band heights plus one row
 * height per cursor row. `renderContinuous` then draws bands 3, 4 and 5 once, band 6 once per
 * cursor row, then bands 8 and 9. Afterwards it crops the bitmap to the height actually drawn.
 * When the caller passes a dialog, `measure` is skipped, so `elements`, `cursor` and the grid size
 * must already be set.
 */
package app.print;

import acc.db.accapp.R;
import acc.db.accapp.AppContext;
import acc.db.accapp.TicketDialog;

import android.graphics.Bitmap;
import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Renders the report as a single continuous bitmap without page breaks.
 */
public final class ContinuousPageRenderer extends ReportLayout {

    /**
     * Starts at 50 and is replaced in `measure` by the height of the first type-6 element, if
     * there is one.
     */
    public int rowHeight;

    public ContinuousPageRenderer() {
        this.rowHeight = 50;
    }

    public final Bitmap renderContinuous(ReportElement[] reportElementArr, ArbDbCursor arbDbCursor, TicketDialog dialog) {
        // A progress trail that grows at each stage and is passed to `addError`, so a logged
        // failure shows how far rendering got.
        String str = "00";
        if (dialog == null) {
            try {
                measure(reportElementArr, arbDbCursor);
            } catch (Exception e) {
                ArbGlobal.addError("DB468", e, str);
                return null;
            }
        }
        try {
            applyAllTotals();
            resetCellGrid();
            str = "00,01";
            // The bitmap height equals `gridRows`, so anything taller than 23250 is refused with a
            // message instead of being allocated.
            if (this.gridRows > 23250) {
                AppContext.showMessage(R.string.msg_report_too_long);
                ArbGlobal.addMes("Max: " + this.gridRows);
                return null;
            }
            Bitmap createBitmap;
            boolean created;
            // `created` records whether this method owns the bitmap. Only an owned bitmap is
            // cropped and recycled.
            if (dialog == null) {
                createBitmap = Bitmap.createBitmap(this.gridCols, this.gridRows, Bitmap.Config.ARGB_8888);
                dialog = new TicketDialog(createBitmap);
                created = true;
            } else {
                createBitmap = null;
                created = false;
            }
            str = "00,01,02";
            dialog.canvas.drawColor(Color.WHITE);
            // `drawBand` returns the next free top, so each call starts where the previous band
            // ended.
            int top = drawBand(dialog, 0, 3, false, false);
            str = "00,01,02,03";
            top = drawBand(dialog, top, 4, false, false);
            str = "00,01,02,03,04";
            top = drawBand(dialog, top, 5, false, true);
            str = "00,01,02,03,04,05";
            // Band 6 is drawn once per cursor row while the cursor sits on that row. It is the
            // only call that passes true as the fourth argument.
            this.cursor.moveToFirst();
            while (!this.cursor.isAfterLast()) {
                top = drawBand(dialog, top, 6, true, false);
                this.cursor.moveToNext();
            }
            // Returns the cursor to the first row before the closing bands 8 and 9 are drawn.
            this.cursor.moveToFirst();
            str = "00,01,02,03,04,05" + ",06";
            top = drawBand(dialog, top, 8, false, true);
            str = str + ",07";
            top = drawBand(dialog, top, 9, false, true);
            str = str + ",08";
            ArbGlobal.addMes("pageWidth: " + this.gridCols);
            ArbGlobal.addMes("PageHeight: " + this.gridRows + " / " + top);
            // Crops to the height really used. For example, with `gridRows` 1250 and `top` 950 the
            // result is a 950-pixel-tall copy and the full-size bitmap is recycled. With a
            // caller-supplied dialog `created` is false, so no crop happens.
            if (this.gridRows > top && top > 0 && created) {
                Bitmap croppedBitmap = Bitmap.createBitmap(createBitmap, 0, 0, createBitmap.getWidth(), top);
                AppContext.recycleBitmap(createBitmap);
                return croppedBitmap;
            }
            // Returns null when the caller supplied the dialog, because the drawing went onto that
            // dialog's canvas.
            return createBitmap;
        } catch (Exception e) {
            ArbGlobal.addError("DB468", e, str);
            return null;
        }
    }

    /**
     * Sets `gridCols` from the first type-2 element, keeping the earlier value if there is none.
     * Sets `rowHeight` from the first type-6 element. Every element of type 3, 4, 5, 8 or 9 adds
     * its height, so duplicates count twice. For example, band heights 100+40+30+60+20 = 250,
     * `rowHeight` 50 and 20 rows give `gridRows` = 50*20 + 250 = 1250.
     */
    public final void measure(ReportElement[] reportElementArr, ArbDbCursor arbDbCursor) {
        this.elements = reportElementArr;
        this.cursor = arbDbCursor;
        arbDbCursor.moveToFirst();
        this.gridRows = 0;
        int index = 0;
        while (index < this.elements.length) {
            if (this.elements[index].type == 2) {
                this.gridCols = this.elements[index].width;
                break;
            } else {
                index++;
            }
        }
        index = 0;
        while (index < this.elements.length) {
            if (this.elements[index].type == 6) {
                this.rowHeight = this.elements[index].height;
                break;
            } else {
                index++;
            }
        }
        for (index = 0; index < this.elements.length; index++) {
            if (this.elements[index].type == 3 || this.elements[index].type == 4 || this.elements[index].type == 5 || this.elements[index].type == 8 || this.elements[index].type == 9) {
                this.gridRows += this.elements[index].height;
            }
        }
        int countRow = this.cursor.getCountRow();
        this.gridRows = this.rowHeight * countRow + this.gridRows;
    }
}
