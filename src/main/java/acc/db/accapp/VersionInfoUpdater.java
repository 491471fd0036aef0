package acc.db.accapp;

import android.widget.TextView;

/**
 * Shows a status text in the main screen's message line; runs on the UI thread.
 */
public final class VersionInfoUpdater implements Runnable {
    public final AccountBaseActivity view;
    public final String message;

    public VersionInfoUpdater(AccountBaseActivity view, String message) {
        this.view = view;
        this.message = message;
    }

    @Override
    public final void run() {
        TextView label = (TextView) view.findViewById(R.id.lblMessage);
        label.setText(message);
    }
}
