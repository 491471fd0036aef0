/*
 * A button that can show an icon next to its text. The icon is sized from dimension resources and
 * placed according to iconRight and the right-to-left option. setIconResource loads and sizes the
 * drawable and places it through setButton. On its first call only, it also attaches a text
 * watcher and a layout listener.
 */
package acc.db.accapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbCompatButton;
import arb.mhm.arbstandard.ArbGlobal;

public class ArbDbButton extends ArbCompatButton {
    public boolean iconRight = false;
    /**
     * The right-to-left setting is read once, when the button is created.
     */
    public final boolean rtl = AppOptions.rightToLeft;
    public Drawable icon = null;
    public int iconRes = 0;

    public ArbDbButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This flag makes sure the listeners are attached only once, so later setIconResource calls
     * just replace the drawable.
     */
    public boolean firstLayout = true;

    public final void setIconResource(int db) {
        try {
            iconRes = db;
            int icoSize = 0;
            // ico_size1 is used when iconRight is set and ico_size2 otherwise. The bounds form a
            // square starting at 0,0.
            if (iconRight)
                icoSize = (int) AppContext.mainActivity.getResources().getDimension(R.dimen.ico_size1);
            else
                icoSize = (int) AppContext.mainActivity.getResources().getDimension(R.dimen.ico_size2);
            icon = getResources().getDrawable(iconRes);
            icon.setBounds(0, 0, icoSize, icoSize);
            setButton(false);
            if (!firstLayout) return;
            firstLayout = false;
            addTextChangedListener(new SwitchTextWatcher(
                    this, 0));
            addOnLayoutChangeListener(new IconLayoutListener());
        } catch (Exception e) {
            ArbGlobal.addError("DB143", e);
        }
    }

    /**
     * The icon is set only in landscape or on a tablet; otherwise the current drawables stay as
     * they are.
     */
    public final void setIconForOrientation(PosSyncActivity activity, int icon) {
        if ((activity.isScreenLandscape()) || (ArbGlobal.isTab(AppContext.mainActivity))) {
            setIconResource(icon);
        }
    }

    public Drawable getBitmap() {
        return icon;
    }

    /**
     * Does nothing when there is no icon resource or the show-icon option is off. A null bitmap is
     * skipped unless visibility is true, in which case null is written into the slot and clears
     * it. With iconRight the icon goes into the top slot, index 1. Otherwise it goes left in
     * left-to-right layouts and right in right-to-left layouts. The other three drawables are
     * kept.
     */
    public void setButton(boolean visibility) {
        if (iconRes != 0) {
            if (AppOptions.isShowIcon) {
                Drawable bitmap = getBitmap();
                if ((bitmap != null) || (visibility)) {
                    if (iconRight)
                        setCompoundDrawables(getCompoundDrawables()[0], bitmap, getCompoundDrawables()[2], getCompoundDrawables()[3]);
                    else {
                        if (!rtl)
                            setCompoundDrawables(bitmap, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
                        else
                            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], bitmap, getCompoundDrawables()[3]);
                    }
                }
            }
        }
    }
}
