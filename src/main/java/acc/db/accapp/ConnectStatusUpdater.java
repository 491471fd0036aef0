/*
 * Runnable that writes the connect-please-wait text, followed directly by the given message with
 * no separator, into the activity's tvConnectStatus view; it touches a view, so it must run on the
 * UI thread.
 */
package acc.db.accapp;

import android.widget.TextView;

import arb.mhm.arbstandard.R;

public final class ConnectStatusUpdater implements Runnable {
    public final AccountBaseActivity view;
    public final String message;

    public ConnectStatusUpdater(AccountBaseActivity view, String message) {
        this.view = view;
        this.message = message;
    }

    @Override
    public final void run() {
        AccountBaseActivity activity = this.view;
        TextView statusTextView = (TextView) activity.findViewById(R.id.tvConnectStatus);
        statusTextView.setText(activity.getString(R.string.arb_meg_connect_please_wait) + this.message);
    }
}
