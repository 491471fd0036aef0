/*
 * Recolors the first length cells of a report row held in views, which must be set and at least
 * that long.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.widget.TextView;

public final class ReportCellPainter {
    public final ReportAdapter adapter;
    public TextView[] views;

    public ReportCellPainter(ReportAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAllBackgrounds(int drawResource, int length) {
        for (int i = 0; i < length; i++) {
            // drawResource is used as a color value.
            views[i].setBackgroundColor(drawResource);
        }
    }

    public void setAllTextColors(int color, int length) {
        for (int i = 0; i < length; i++) {
            // Checks run in order, so if defaultRow and amountColumn are both 2, cell 2 turns red,
            // not blue.
            if (adapter.defaultRow == i)
                views[i].setTextColor(Color.RED);
            else if (adapter.defaultColumn == i)
                views[i].setTextColor(Color.GREEN);
            else if (adapter.amountColumn == i)
                views[i].setTextColor(Color.BLUE);
            else
                views[i].setTextColor(color);
        }
    }
}
