package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of one list row so they can be recolored together.
 */
public final class RowViews {
    public LinearLayout rowLayout;
    public TextView nameView;
    public TextView codeView;
    public TextView qtyView;
    public TextView priceView;
    public ImageView iconView;

    /**
     * iconView is not recolored. All five other views must be set before calling this.
     */
    public final void setRowColor(int color) {
        rowLayout.setBackgroundColor(color);
        nameView.setBackgroundColor(color);
        codeView.setBackgroundColor(color);
        priceView.setBackgroundColor(color);
        qtyView.setBackgroundColor(color);
    }
}
