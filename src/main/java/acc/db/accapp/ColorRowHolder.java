package acc.db.accapp;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holder for a row layout and its six text cells.
 */
public final class ColorRowHolder {
    /** Layout of the row. */
    public LinearLayout layout;
    public TextView cellOne;
    public TextView cellTwo;
    public TextView cellThree;
    public TextView cellFour;
    public TextView cellFive;
    public TextView cellSix;

    /** Applies the given background color to all cells in the row. */
    public void setRowBackground(int color) {
        // Every cell must be bound first; an unset cell throws NullPointerException after the
        // earlier cells were already repainted.
        cellOne.setBackgroundColor(color);
        cellTwo.setBackgroundColor(color);
        cellThree.setBackgroundColor(color);
        cellFour.setBackgroundColor(color);
        cellFive.setBackgroundColor(color);
        cellSix.setBackgroundColor(color);
    }
}
