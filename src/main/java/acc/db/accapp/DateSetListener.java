/*
 * Copies the date chosen in the picker into the owning ArbDbCalendarEdit's year, month and day
 * fields, then calls setDate. Month is 0-based as DatePicker reports it and is passed through
 * unchanged.
 */
package acc.db.accapp;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final ArbDbCalendarEdit owner;

    public DateSetListener(ArbDbCalendarEdit arbDbCalendarEdit) {
        super();
        this.owner = arbDbCalendarEdit;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        this.owner.year = year;
        this.owner.month = month;
        this.owner.day = day;
        this.owner.setDate(year, month, day);
    }
}
