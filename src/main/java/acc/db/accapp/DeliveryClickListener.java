package acc.db.accapp;

import android.view.View;

public final class DeliveryClickListener implements View.OnClickListener {
    public final int action;
    public final MapDelivery m;

    /**
     * Create a new listener for delivery actions.
     *
     * @param m     The {@link MapDelivery} activity.
     * @param action The action code to perform when clicked.
     */
    public DeliveryClickListener(MapDelivery m, int action) {
        this.action = action;
        this.m = m;
    }

    /**
     * Handles click events for the delivery action.
     */
    @Override
    public final void onClick(View v) {
        // Action 0 opens screen 6. Any other value reloads in the background with argument 1.
        switch (action) {
        case 0:
            AppContext.openBarcodeScanner(m, 6);
            return;
        default:
            int zero = MapDelivery.ZERO;
            m.reloadInBackground(1);
            return;
        }
    }
}
