/*
 * Holds the title and value text views of one row; it has no behavior.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class DeliveryRowViews
{
    public TextView titleView;
    public TextView valueView;

    public DeliveryRowViews()
    {
    }
}
