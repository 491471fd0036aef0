/*
 * Holds the eight TextView cells of one row and recolours them together. setRowBackground paints
 * all eight cells with one colour, and resetRowTextColor turns all their text black. All eight
 * fields must be assigned before either method runs, because an unset cell throws a
 * NullPointerException.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.widget.TextView;

public final class SavedPosItemRowViews
{
    public TextView cell1;
    public TextView cell2;
    public TextView cell3;
    public TextView cell4;
    public TextView cell5;
    public TextView cell6;
    public TextView cell7;
    public TextView cell8;

    public final void setRowBackground(int color)
    {
        this.cell1.setBackgroundColor(color);
        this.cell2.setBackgroundColor(color);
        this.cell3.setBackgroundColor(color);
        this.cell4.setBackgroundColor(color);
        this.cell5.setBackgroundColor(color);
        this.cell6.setBackgroundColor(color);
        this.cell7.setBackgroundColor(color);
        this.cell8.setBackgroundColor(color);
    }

    public final void resetRowTextColor()
    {
        this.cell1.setTextColor(Color.BLACK);
        this.cell2.setTextColor(Color.BLACK);
        this.cell3.setTextColor(Color.BLACK);
        this.cell4.setTextColor(Color.BLACK);
        this.cell5.setTextColor(Color.BLACK);
        this.cell6.setTextColor(Color.BLACK);
        this.cell7.setTextColor(Color.BLACK);
        this.cell8.setTextColor(Color.BLACK);
    }
}
