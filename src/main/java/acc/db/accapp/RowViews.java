/*
 * Holds the views of one list row so callers can set them directly; setRowColor paints the layout
 * and its four text views with one color and leaves iconView untouched.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowViews {
    public LinearLayout rowLayout;
    public TextView nameV2;
    public TextView nameV1;
    public TextView numberV1;
    public TextView numberV2;
    public ImageView iconView;

    public final void setRowColor(int color) {
        rowLayout.setBackgroundColor(color);
        nameV2.setBackgroundColor(color);
        nameV1.setBackgroundColor(color);
        numberV2.setBackgroundColor(color);
        numberV1.setBackgroundColor(color);
    }
}
