/*
 * Passes the hour (0-23, as TimePicker reports it) and the minute chosen in the picker dialog to
 * the owning TimeInputView's setHourMinute.
 */
package acc.db.accapp;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final TimeInputView owner;

    public TimeSetListener(TimeInputView owner0) {
        super();
        this.owner = owner0;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        this.owner.setHourMinute(hourOfDay, minute);
    }
}
