/*
 * Runs one startup step on the given activity. Mode 0 shows a blocking notice only when
 * AppOptions.isAppOffline is set, with two buttons handled by DialogClickListener4 codes 13 and
 * 11. Any other mode calls setEndHistory.
 */
package acc.db.accapp;

import android.app.AlertDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class StartupTask implements Runnable {
    public final int mode;
    public final ScreenBaseActivity activity;

    public StartupTask(ScreenBaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {

        switch (this.mode) {
            case 0:
                ScreenBaseActivity screen = this.activity;
                // When the app is not offline, mode 0 returns without showing anything.
                if (AppOptions.isAppOffline) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(screen);
                        builder.setMessage(AppContext.translate(R.string.str552));
                        // Without cancel, the dialog can only be closed through one of its two
                        // buttons.
                        builder.setCancelable(false);
                        // The numbers passed to DialogClickListener4 choose what each button does
                        // there.
                        builder.setPositiveButton(AppContext.translate(R.string.str181), new DialogClickListener4(13));
                        builder.setNeutralButton(AppContext.translate(R.string.str136), new DialogClickListener4(11));
                        AlertDialog hint = builder.create();
                        hint.show();
                    } catch (Exception ex) {
                        ArbGlobal.addError("DB433", ex);
                    }
                } else {
                    return;
                }
                return;
            default:
                try {
                    // Failures are logged under their own code and do not stop the caller.
                    this.activity.setEndHistory();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc458", ex);
                }
        }
    }
}
