/*
 * Runnable that fills a screen's status bar with the app version name, the database connection
 * text and the given status text, each in its own TextView. A missing view or other failure is
 * logged as DB181 rather than thrown.
 */
package acc.db.accapp;

import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class StatusUpdater implements Runnable {
    public final AccountBaseActivity activity;
    public final String statusText;

    public StatusUpdater(AccountBaseActivity activity, String statusText) {
        this.activity = activity;
        this.statusText = statusText;
    }

    @Override
    public final void run() {
        AccountBaseActivity main = this.activity;
        try {
            ((TextView) main.findViewById(R.id.version)).setText(ArbGlobal.getVersionName(main));
            ((TextView) main.findViewById(R.id.app_sharp)).setText(AppContext.getDatabase().connection.text);
            ((TextView) main.findViewById(R.id.stat_text)).setText(this.statusText);
        } catch (final Exception ex) {
            ArbGlobal.addError("DB181", ex);
        }
    }
}
