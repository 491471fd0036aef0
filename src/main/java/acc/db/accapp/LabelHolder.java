package acc.db.accapp;

import android.widget.TextView;

/**
 * Holder for a single label view.
 */
public final class LabelHolder {
    /**
     * null until the caller assigns a view.
     */
    public TextView titleView;
}
