package acc.db.accapp;

import android.view.View;

/**
 * Layout listener of an ArbDbButton: a layout pass (for example after the text or the
 * orientation changed) can drop the compound drawables, so the button's icon is placed again
 * with setButton(false).
 */
public final class IconLayoutListener implements View.OnLayoutChangeListener {

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v instanceof ArbDbButton && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
            ((ArbDbButton) v).setButton(false);
        }
    }
}
