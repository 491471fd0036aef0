/*
 * Base activity that hides the system bars. enableImmersiveMode applies a fixed set of system UI
 * visibility flags to the window's decor view and registers a SystemUiVisibilityListener on it.
 * onWindowFocusChanged reapplies the same flags when the window regains focus.
 */
package acc.db.accapp;

import android.os.Build;
import android.view.View;
import android.view.Window;

import arb.mhm.arbstandard.ArbGlobal;

public abstract class PosHostActivity extends ScreenBaseActivity {
    public int sdkVersion;

    public final void enableImmersiveMode() {
        try {
            // sdkVersion is recorded only here, so until enableImmersiveMode runs it stays 0 and
            // focus changes reapply nothing.
            sdkVersion = Build.VERSION.SDK_INT;
            Window wind = getWindow();
            View decor = wind.getDecorView();
            decor.setSystemUiVisibility(
                    0 |
                            0x00000100 |
                            0x00000200 |
                            0x00000400 |
                            0x00000004 | 0x00000002
                            | 0x00001000);
            final View rootView = getWindow().getDecorView();
            // The listener receives the decor view and action 0, and is notified when the system
            // changes bar visibility.
            rootView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(rootView, 0));
        } catch (Exception e) {
            ArbGlobal.addError("Acc334", e);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {

            // The flags are reapplied only on API level 19 or higher, and only when focus is
            // gained.
            if (sdkVersion >= 19 && hasFocus) {
                this.getWindow().getDecorView()
                        .setSystemUiVisibility(
                                0 |
                                        0x00000100 |
                                        0x00000200 |
                                        0x00000400 |
                                        0x00000004 | 0x00000002
                                        | 0x00001000);

            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc334", e);
        }

    }
}
