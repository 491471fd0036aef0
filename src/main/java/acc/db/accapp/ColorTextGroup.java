/*
 * Groups four text views so one call gives them all the same background color; each must be
 * assigned first, or the call throws.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class ColorTextGroup {
    public TextView firstView;
    public TextView secondView;
    public TextView thirdView;
    public TextView fourthView;

    public final void setBackgroundColors(int color) {
        this.firstView.setBackgroundColor(color);
        this.secondView.setBackgroundColor(color);
        this.thirdView.setBackgroundColor(color);
        this.fourthView.setBackgroundColor(color);
    }
}
