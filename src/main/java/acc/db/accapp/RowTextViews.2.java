package acc.db.accapp;

import android.widget.TextView;

/**
 * The six text cells of one table row, styled together. All six must be set before any method
 * runs, since none is null-checked.
 */
public final class RowTextViews {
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

    public final void setCellsTextColor(int color) {
        cell1.setTextColor(color);
        cell2.setTextColor(color);
        cell3.setTextColor(color);
        cell4.setTextColor(color);
        cell5.setTextColor(color);
        cell6.setTextColor(color);
    }

    public final void strikeThroughCells() {
        cell1.setPaintFlags(cell2.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cell2.setPaintFlags(cell2.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cell3.setPaintFlags(cell2.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cell4.setPaintFlags(cell2.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cell5.setPaintFlags(cell2.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cell6.setPaintFlags(cell2.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * This resets every paint flag on the cells, not only strike-through.
     */
    public final void clearStrikeThroughCells() {
        cell1.setPaintFlags(0);
        cell2.setPaintFlags(0);
        cell3.setPaintFlags(0);
        cell4.setPaintFlags(0);
        cell5.setPaintFlags(0);
        cell6.setPaintFlags(0);
    }
}
