/*
 * Holds the views of one journal list row: a container, nine text cells and an icon, assigned by
 * the code that inflates the row. Its two methods restyle the whole row at once. One paints the
 * container and all nine cells with a single background colour, and the other sets all nine cells'
 * text to black. Every field those methods touch must be assigned first, since none is checked for
 * null.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class JournalRowViews {
    public LinearLayout rowContainer;

    public TextView cell1;

    public TextView cell2;

    public TextView cell3;

    public TextView cell4;

    public TextView cell5;

    public TextView cell6;

    public TextView cell7;

    public TextView cell8;

    public TextView cell9;

    public ImageView icon;

    /**
     * The icon is left as it is; only the container and the nine cells receive the colour.
     */
    public final void setRowBackgroundColor(int color) {
        rowContainer.setBackgroundColor(color);
        cell1.setBackgroundColor(color);
        cell2.setBackgroundColor(color);
        cell3.setBackgroundColor(color);
        cell4.setBackgroundColor(color);
        cell5.setBackgroundColor(color);
        cell6.setBackgroundColor(color);
        cell7.setBackgroundColor(color);
        cell8.setBackgroundColor(color);
        cell9.setBackgroundColor(color);
    }

    /**
     * The icon has no text and is not touched; only the nine cells change.
     */
    public final void setTextColorsBlack() {
        cell1.setTextColor(Color.BLACK);
        cell2.setTextColor(Color.BLACK);
        cell3.setTextColor(Color.BLACK);
        cell4.setTextColor(Color.BLACK);
        cell5.setTextColor(Color.BLACK);
        cell6.setTextColor(Color.BLACK);
        cell7.setTextColor(Color.BLACK);
        cell8.setTextColor(Color.BLACK);
        cell9.setTextColor(Color.BLACK);
    }
}
