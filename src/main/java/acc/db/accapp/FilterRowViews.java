/*
 * Holds the title and value TextViews of one filter row.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class FilterRowViews {
    public TextView titleView;
    public TextView valueView;
}
