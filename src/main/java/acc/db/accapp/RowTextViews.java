/*
 * Applies one style to a whole group of row views in a single call: the nine view fields take a
 * shared background color or are reset to black text, and the six cell fields take a shared
 * background or text color or gain and lose strike-through. Each method touches only its own
 * group.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.widget.TextView;

/**
 * Holds the text views of one row so they can be restyled together: nine views for one row kind,
 * six cells (cell1..cell6, PosItemAdapter's order lines) for another. The views a method touches
 * must all be set before it is called.
 */
public final class RowTextViews {
    /**
     * Fields of the nine-view row kind, used only by setBackgrounds and resetTextColors.
     */
    public TextView view1;
    public TextView view2;
    public TextView view3;
    public TextView view4;
    public TextView view5;
    public TextView view6;
    public TextView view7;
    public TextView view8;
    public TextView view9;

    /**
     * The argument goes to setBackgroundColor, so it is read as a color, not as a drawable
     * resource id. If a view is null the call stops there, and the views before it have already
     * changed.
     */
    public void setBackgrounds(int drawResource) {
        this.view1.setBackgroundColor(drawResource);
        this.view2.setBackgroundColor(drawResource);
        this.view3.setBackgroundColor(drawResource);
        this.view4.setBackgroundColor(drawResource);
        this.view5.setBackgroundColor(drawResource);
        this.view6.setBackgroundColor(drawResource);
        this.view7.setBackgroundColor(drawResource);
        this.view8.setBackgroundColor(drawResource);
        this.view9.setBackgroundColor(drawResource);
    }

    /**
     * Text always becomes black, whatever color the views had.
     */
    public void resetTextColors() {
        this.view1.setTextColor(Color.BLACK);
        this.view2.setTextColor(Color.BLACK);
        this.view3.setTextColor(Color.BLACK);
        this.view4.setTextColor(Color.BLACK);
        this.view5.setTextColor(Color.BLACK);
        this.view6.setTextColor(Color.BLACK);
        this.view7.setTextColor(Color.BLACK);
        this.view8.setTextColor(Color.BLACK);
        this.view9.setTextColor(Color.BLACK);
    }

    /**
     * Fields of the six-cell row kind, used only by the cell methods below and independent of
     * view1 to view9.
     */
    public TextView cell1;
    public TextView cell2;
    public TextView cell3;
    public TextView cell4;
    public TextView cell5;
    public TextView cell6;

    public final void setCellsBackground(int color) {
        cell1.setBackgroundColor(color);
        cell2.setBackgroundColor(color);
        cell3.setBackgroundColor(color);
        cell4.setBackgroundColor(color);
        cell5.setBackgroundColor(color);
        cell6.setBackgroundColor(color);
    }

    /**
     * Sets text color only; the strike-through state set by the methods below is kept.
     */
    public final void setCellsTextColor(int color) {
        cell1.setTextColor(color);
        cell2.setTextColor(color);
        cell3.setTextColor(color);
        cell4.setTextColor(color);
        cell5.setTextColor(color);
        cell6.setTextColor(color);
    }

    /**
     * OR-ing the flag keeps the other paint flags, and calling this again changes nothing.
     */
    public final void strikeThroughCells() {
        cell1.setPaintFlags(cell1.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cell2.setPaintFlags(cell2.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cell3.setPaintFlags(cell3.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cell4.setPaintFlags(cell4.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cell5.setPaintFlags(cell5.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cell6.setPaintFlags(cell6.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * This clears only strike-through, keeping the cells' other paint flags.
     */
    public final void clearStrikeThroughCells() {
        // AND-ing with the flag's complement leaves cells that were not struck through unchanged.
        cell1.setPaintFlags(cell1.getPaintFlags() & ~android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cell2.setPaintFlags(cell2.getPaintFlags() & ~android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cell3.setPaintFlags(cell3.getPaintFlags() & ~android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cell4.setPaintFlags(cell4.getPaintFlags() & ~android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cell5.setPaintFlags(cell5.getPaintFlags() & ~android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cell6.setPaintFlags(cell6.getPaintFlags() & ~android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
