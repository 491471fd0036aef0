package acc.db.accapp;

import android.graphics.Color;
import android.widget.TextView;

/**
 * Holds the nine text views of one row so they can be restyled together. All nine fields must be
 * set before either method is called.
 */
public final class RowTextViews {
    public TextView view1;
    public TextView view2;
    public TextView view3;
    public TextView view4;
    public TextView view5;
    public TextView view6;
    public TextView view7;
    public TextView view8;
    public TextView view9;

    /**
     * drawResource is applied as a background color value to every view.
     */
    public void setBackgrounds(int drawResource) {
        this.view1.setBackgroundColor(drawResource);
        this.view2.setBackgroundColor(drawResource);
        this.view3.setBackgroundColor(drawResource);
        this.view4.setBackgroundColor(drawResource);
        this.view5.setBackgroundColor(drawResource);
        this.view6.setBackgroundColor(drawResource);
        this.view7.setBackgroundColor(drawResource);
        this.view8.setBackgroundColor(drawResource);
        this.view9.setBackgroundColor(drawResource);
    }

    /**
     * Restores black text on all nine views.
     */
    public void resetTextColors() {
        this.view1.setTextColor(Color.BLACK);
        this.view2.setTextColor(Color.BLACK);
        this.view3.setTextColor(Color.BLACK);
        this.view4.setTextColor(Color.BLACK);
        this.view5.setTextColor(Color.BLACK);
        this.view6.setTextColor(Color.BLACK);
        this.view7.setTextColor(Color.BLACK);
        this.view8.setTextColor(Color.BLACK);
        this.view9.setTextColor(Color.BLACK);
    }
}
