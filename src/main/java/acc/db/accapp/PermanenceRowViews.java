/*
 * Holds the six TextViews of one row, so that a single call paints the whole row's background.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class PermanenceRowViews {
    public TextView codeView;
    public TextView nameView;
    public TextView quantityView;
    public TextView priceView;
    public TextView totalView;
    public TextView unitView;

    /**
     * All six views must be assigned before this is called; any one left null throws a
     * NullPointerException.
     */
    public final void setRowColor(int color) {
        this.codeView.setBackgroundColor(color);
        this.nameView.setBackgroundColor(color);
        this.quantityView.setBackgroundColor(color);
        this.priceView.setBackgroundColor(color);
        this.totalView.setBackgroundColor(color);
        this.unitView.setBackgroundColor(color);
    }
}
