/*
 * Edits a time of day as HH:mm text, keeping the picked hour and minute in fields and the last
 * formatted text in time. The button opens a time picker seeded from hour and minute; losing focus
 * rewrites whatever was typed into padded form. Every getter reparses the current text with
 * getChangeTime first, so typed edits count even before focus is lost, and the date-time getters
 * join the first ten characters of a date, a space, that time and seconds.
 */
package acc.db.accapp;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbConvert;

import java.util.Calendar;

public abstract class TimeInputView extends AmountEditText
{
    public ScreenBaseActivity activity;
    public int hour;
    public int minute;
    public String time;

    public TimeInputView(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    /**
     * Splits the text at the first colon, takes the minute up to the first space after it, and
     * pads both parts to two digits: "9:5 PM" gives "09:05". hour and minute are not updated. Text
     * with no colon throws and the last stored time is returned.
     */
    private String getChangeTime()
    {
        try
        {
            String timeLabel = getText().toString().trim();
            int colon = timeLabel.indexOf(":");
            int hour = ArbConvert.StrToInt(timeLabel.substring(0, colon));
            String remaining = timeLabel.substring(colon + 1, timeLabel.length());
            int space = remaining.indexOf(" ");
            int minute;
            if (space > 0)
            {
                minute = ArbConvert.StrToInt(remaining.substring(0, space));
                remaining.substring(space, remaining.length());
            }
            else
                minute = ArbConvert.StrToInt(remaining);
            String minuteLabel = Integer.toString(minute);
            if (minute <= 9)
                minuteLabel = "0" + minuteLabel;
            String result = Integer.toString(hour) + ":" + minuteLabel;
            if (hour <= 9)
                result = "0" + result;
            return result;
        }
        catch (Exception e)
        {
            return time;
        }
    }

    @Override
    public final void clickButton()
    {
        // The picker opens in 12-hour mode at the stored hour and minute, not at the typed text.
        new TimePickerDialog(activity, new TimeSetListener(this), hour, minute, false).show();
        setTextColor(Color.BLACK);
    }

    @Override
    public final void clickFocus(boolean gainedFocus)
    {
        if (!gainedFocus)
        {
            time = getChangeTime();
            setText(time);
        }
    }

    public final String getEndDateTime(String date)
    {
        time = getChangeTime();
        // Ending in ":59" makes the end cover its whole minute, while getStartDateTime uses ":00".
        // date must have at least ten characters.
        return SqlHelpers.appendTwo(SqlHelpers.newBuilderTwo(date.substring(0, 10), " "), time, ":59");
    }

    public final String getStartDateTime(String date)
    {
        time = getChangeTime();
        return SqlHelpers.appendTwo(SqlHelpers.newBuilderTwo(date.substring(0, 10), " "), time, ":00");
    }

    public final void setNow()
    {
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY gives the hour in 0-23.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        setHourMinute(hour, minute);
    }

    /**
     * A one-digit value gets a leading zero: (7, 3) gives "07:03" and (14, 30) gives "14:30".
     */
    public final void setHourMinute(int hour, int minute)
    {
        this.hour = hour;
        this.minute = minute;
        String hourString;
        if (Integer.toString(hour).length() == 1)
            hourString = SqlHelpers.appendInt(hour, new StringBuilder("0"));
        else
            hourString = SqlHelpers.appendInt(hour, new StringBuilder(""));
        String timeString;
        if (Integer.toString(minute).length() == 1)
            timeString = SqlHelpers.appendInt(minute, SqlHelpers.newBuilderTwo(hourString, ":0"));
        else
            timeString = SqlHelpers.appendInt(minute, SqlHelpers.newBuilderTwo(hourString, ":"));
        time = timeString;
        setText(time);
    }

    public String getDateTime()
    {
        String baseTime;
        time = getChangeTime();
        // Same as getStartDateTime, but the date part comes from AppContext.getDateNow.
        String datePrefix = AppContext.getDateNow().substring(0, 10);
        baseTime = SqlHelpers.appendTwo(SqlHelpers.newBuilderTwo(datePrefix, " "), time, ":00");

        return baseTime;
    }

    public int getHour()
    {
        return hour;
    }

    public int getMinute()
    {
        return minute;
    }

    public String getTime()
    {
        time = getChangeTime();
        return time;
    }

    @Override
    public final void reloadImage()
    {
        if (icon == null)
            icon = getResources().getDrawable(R.drawable.ic_time_edit);
    }

    public void setDate(String date)
    {
        // Reads characters 11 to 15, the time part of a date-time string; this substring is
        // outside setTime's catch, so a string shorter than 16 characters throws to the caller.
        setTime(date.substring(11, 16));
    }

    public void setTime(String value)
    {
        try
        {
            int colon = value.indexOf(":");
            // Only a two-digit hour is parsed; "9:30" has its colon at index 1 and resets the
            // field to the current time instead.
            if (colon == 2)
            {
                String hourString = value.substring(0, colon);
                String minuteString = value.substring(colon + 1, value.length());
                int hour = ArbConvert.StrToInt(hourString, this.hour);
                int minute = ArbConvert.StrToInt(minuteString, this.minute);
                setHourMinute(hour, minute);
                return;
            }
            setNow();
            return;
        }
        catch (Exception e)
        {
            setNow();
            return;
        }
    }

    public final void setTime(int hour, int minute) {
        setHourMinute(hour, minute);
    }

    public final String getDateTimeStart(String date) {
        return getStartDateTime(date);
    }

    public final String getDateTimeEnd(String date) {
        return getEndDateTime(date);
    }
}
