/*
 * Holds the icon views, a title view and ten row layouts of one list entry, so that all of them
 * can be recolored with a single call.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowColorHolder {
    public ImageView icon1, icon2, icon3, icon4, icon5, icon6, icon7, icon8, icon9, icon10;
    public TextView titleView;
    public LinearLayout row1, row2, row3, row4, row5, row6, row7, row8, row9, row10;

    /**
     * All eleven views must be assigned beforehand; if any of them is null, the call throws
     * partway through.
     */
    public void setBackgroundColors(int color) {
        titleView.setBackgroundColor(color);
        row1.setBackgroundColor(color);
        row2.setBackgroundColor(color);
        row3.setBackgroundColor(color);
        row4.setBackgroundColor(color);
        row5.setBackgroundColor(color);
        row6.setBackgroundColor(color);
        row7.setBackgroundColor(color);
        row8.setBackgroundColor(color);
        row9.setBackgroundColor(color);
        row10.setBackgroundColor(color);
    }
}
