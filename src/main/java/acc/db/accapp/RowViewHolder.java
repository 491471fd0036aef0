package acc.db.accapp;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain holder for one list row's views plus an arbitrary tag object. The second set (two layouts
 * and eight text views) belongs to another row kind; all eight views must be set before restyling,
 * and neither method touches the layouts.
 */
public final class RowViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public TextView dateText;
    public TextView amountText;
    public LinearLayout rowLayout;
    public View checkView;
    public LinearLayout actionLayout;
    public View separatorView;
    public Object tag;

    public LinearLayout layout1;
    public TextView view1;
    public TextView view2;
    public TextView view3;
    public TextView view4;
    public TextView view5;
    public TextView view6;
    public TextView view7;
    public TextView view8;
    public LinearLayout layout2;

    /**
     * drawResource is applied as a background color value.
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
    }

    /**
     * Applies one text color to all eight views.
     */
    public void setTextColors(int color) {
        this.view1.setTextColor(color);
        this.view2.setTextColor(color);
        this.view3.setTextColor(color);
        this.view4.setTextColor(color);
        this.view5.setTextColor(color);
        this.view6.setTextColor(color);
        this.view7.setTextColor(color);
        this.view8.setTextColor(color);
    }
}
