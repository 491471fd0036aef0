package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row whose layout and text views share one background color.
 */
public final class ColorizedRow {
    public LinearLayout rowLayout;
    public ImageView iconView;
    public TextView titleView, subtitleView, valueView;

    public ColorizedRow() {
    }


    /**
     * Changes the background color of the row.
     *
     * @param color the new background color.
     */
    public final void setRowColor(int color) {
        // rowLayout and all three text views must be set before this call. iconView keeps its own
        // background.
        rowLayout.setBackgroundColor(color);

        titleView.setBackgroundColor(color);
        subtitleView.setBackgroundColor(color);
        valueView.setBackgroundColor(color);
    }
}
