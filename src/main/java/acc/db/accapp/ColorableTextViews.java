/*
 * Groups three text views so one call sets the same background color on all; any unassigned view
 * throws.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class ColorableTextViews {
    public TextView firstView;
    public TextView secondView;
    public TextView thirdView;

    public final void applyBackgroundColor(int color) {
        this.firstView.setBackgroundColor(color);
        this.secondView.setBackgroundColor(color);
        this.thirdView.setBackgroundColor(color);
    }
}
