/*
 * Holds the views of two rows and gives both rows one background color.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowHighlighter {
    public TextView firstText;
    public TextView secondText;
    public LinearLayout firstLayout;
    public LinearLayout secondLayout;
    public ImageView firstIcon;
    public ImageView secondIcon;

    /**
     * Colors both texts and both layouts, while the icons keep their background. Any unset view
     * throws NullPointerException.
     */
    public final void setRowColor(int color) {
        this.firstText.setBackgroundColor(color);
        this.secondText.setBackgroundColor(color);
        this.firstLayout.setBackgroundColor(color);
        this.secondLayout.setBackgroundColor(color);
    }
}
