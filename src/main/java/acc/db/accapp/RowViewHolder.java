package acc.db.accapp;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain holder for one list row's views plus an arbitrary tag object.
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
}
