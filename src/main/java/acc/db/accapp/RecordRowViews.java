package acc.db.accapp;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one RecordListAdapter row: the row and its six cells (code, name, three additions,
 * notes). All seven must be set before setRowBackgroundColor is called.
 */
public final class RecordRowViews {
    public LinearLayout rowContainer;

    public TextView cell1;

    public TextView cell2;

    public TextView cell3;

    public TextView cell4;

    public TextView cell5;

    public TextView cell6;

    /**
     * Each cell is painted as well, so no cell shows its own background over the row colour.
     */
    public final void setRowBackgroundColor(int color) {
        rowContainer.setBackgroundColor(color);
        cell1.setBackgroundColor(color);
        cell2.setBackgroundColor(color);
        cell3.setBackgroundColor(color);
        cell4.setBackgroundColor(color);
        cell5.setBackgroundColor(color);
        cell6.setBackgroundColor(color);
    }
}
