/*
 * Sets immersive full-screen flags on a view again whenever a reported visibility has the
 * fullscreen bit cleared. All three mode branches make the same check and set the same flags, so
 * mode does not change the behavior.
 */
package acc.db.accapp;

import android.view.View;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    public final int mode;
    public final View localView;

    public SystemUiVisibilityListener(View localView, int mode) {
        this.mode = mode;
        this.localView = localView;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        switch (mode) {
            case 0:
                // Example: a visibility of 0 has the fullscreen bit clear, so the flags are
                // applied again. A value with the bit set leaves the view unchanged.
                // IMMERSIVE_STICKY makes bars that are later swiped into view show only briefly.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    localView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                break;

            case 1:
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    localView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                break;

            default:
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    localView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
