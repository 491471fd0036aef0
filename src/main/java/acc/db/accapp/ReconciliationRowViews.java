package acc.db.accapp;

import android.widget.TextView;

/**
 * Holder for the eight text cells of a list row.
 */
public final class ReconciliationRowViews {
    /** Cell references for each column. */
    public TextView cellOne;
    /** Cell references for each column. */
    public TextView cellTwo;
    /** Cell references for each column. */
    public TextView cellThree;
    /** Cell references for each column. */
    public TextView cellFour;
    /** Cell references for each column. */
    public TextView cellFive;
    /** Cell references for each column. */
    public TextView cellSix;
    /** Cell references for each column. */
    public TextView cellSeven;
    /** Cell references for each column. */
    public TextView cellEight;


    /** Paints every cell of the row with the same text color. */
    public void setRowTextColor(int color) {
        // All eight cells must be bound first; a null cell throws after the earlier ones were
        // already recolored.
        cellOne.setTextColor(color);
        cellTwo.setTextColor(color);
        cellThree.setTextColor(color);
        cellFour.setTextColor(color);
        cellFive.setTextColor(color);
        cellSix.setTextColor(color);
        cellSeven.setTextColor(color);
        cellEight.setTextColor(color);
    }

    /** Applies the given background color to all cells in the row. */
    public void setRowBackground(int color) {
        // Same rule as the text color: all eight cells must be bound, or earlier cells keep the
        // new color when a later one throws.
        cellOne.setBackgroundColor(color);
        cellTwo.setBackgroundColor(color);
        cellThree.setBackgroundColor(color);
        cellFour.setBackgroundColor(color);
        cellFive.setBackgroundColor(color);
        cellSix.setBackgroundColor(color);
        cellSeven.setBackgroundColor(color);
        cellEight.setBackgroundColor(color);
    }
}
