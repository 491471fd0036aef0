/*
 * Time input that starts at hour 1, minute 1 with empty text. bindSource stores the activity
 * before calling setNow.
 */
package acc.db.acclib;

import acc.db.accapp.ScreenBaseActivity;
import acc.db.accapp.TimeInputView;

import android.content.Context;
import android.util.AttributeSet;

public class TimeEdit extends TimeInputView {
    public TimeEdit(Context c, AttributeSet attrs) {
        super(c, attrs);
        hour = 1;
        minute = 1;
        time = "";
    }

    public final void bindSource(ScreenBaseActivity activity) {
        this.activity = activity;
        setNow();
    }
}
