package acc.db.accapp;

import android.widget.TextView;

/**
 * Holds a row's title and detail text views.
 */
public final class RowViews5 {
    public TextView titleView;
    public TextView valueView;
}
