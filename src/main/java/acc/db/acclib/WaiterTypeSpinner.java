package acc.db.acclib;

import acc.db.accapp.DataSpinner;
import acc.db.accapp.R;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Declares only the layout constructor; all behaviour comes from DataSpinner.
 */
public class WaiterTypeSpinner extends DataSpinner {
    /**
     * The Hosts.Type values in order: 0 waiter, 1 captain, 2 delivery driver (CardWaiters ticks
     * IsDelivery for type 2).
     */
    public static final int[] WAITER_TYPES = { R.string.waiter_type_waiter, R.string.waiter_type_captain,
            R.string.waiter_type_delivery };

    public WaiterTypeSpinner(Context c, AttributeSet attrs) {
        super(c, attrs);
    }
}
