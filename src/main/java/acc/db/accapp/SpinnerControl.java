package acc.db.accapp;

import android.view.View;

/**
 * Layout listener of an AmountEditText: its drop-down icon is sized from the field's height,
 * which is 0 until the first layout. Once the field has been laid out with a real height and
 * the icon still waits for sizing, initialize() runs again and sizes it.
 */
public final class SpinnerControl implements View.OnLayoutChangeListener {
    public final AmountEditText edit;

    public SpinnerControl(AmountEditText edit) {
        this.edit = edit;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (edit.needsSizing && bottom - top > 0) {
            edit.initialize();
        }
    }
}
