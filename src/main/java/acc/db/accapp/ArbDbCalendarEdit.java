/*
 * Date input field that keeps a date two ways: as the visible yyyy-MM-dd text, and as numeric
 * year, month and day fields, with separate hour and minute values. The setters parse strings or
 * read the clock into those fields, and all date setters write the text through setYearMonthDay;
 * setTime touches only hour and minute. The getters first rebuild dateText from whatever is
 * currently typed, using getChangeDate, then append a fixed time or the hour and minute fields.
 * The month field is 0-based like Calendar and DatePickerDialog, while the text always shows a
 * 1-based month.
 */
package acc.db.accapp;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Calendar;

public class ArbDbCalendarEdit extends AmountEditText {

    /**
     * Field defaults hold only until a setter runs; once setYearMonthDay has run, month holds a
     * 0-based value, so 1 would mean February.
     */
    public int year = 2015;
    public int month = 1;
    public int day = 1;
    /**
     * Last normalized date text; it stays empty until a setter or getter fills it, and
     * getChangeDate returns it when the typed text cannot be parsed.
     */
    public String dateText = "";
    /**
     * Hour and minute are never shown in the text; only getChangeTime reads them, through
     * getDateTime.
     */
    public int hour = 1;
    public int minute = 1;
    /**
     * Host that the date picker is shown on; it must be assigned before clickButton is used.
     */
    public ScreenBaseActivity activity;

    public ArbDbCalendarEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Normalizes the typed text to a valid yyyy-MM-dd date, falling back to the last date on bad input
    private String getChangeDate() {
        // Parsed values are local and 1-based; the year, month and day fields are left unchanged.
        String result = dateText;
        try {
            String dateStr = getText().toString().trim();
            int index = dateStr.indexOf("-");
            // A first dash anywhere but position 4 means the text is not yyyy-..., so the previous
            // dateText is kept; a missing second dash makes substring(0, -1) throw, which also
            // ends in dateText.
            if (index != 4) {
                return result;
            }
            String yearStr = dateStr.substring(0, index);
            int year = ArbConvert.StrToInt(yearStr);
            dateStr = dateStr.substring(index + 1, dateStr.length());
            index = dateStr.indexOf("-");
            String monthStr = dateStr.substring(0, index);
            int month = ArbConvert.StrToInt(monthStr);
            String dayStr = dateStr.substring(index + 1, dateStr.length());
            index = dayStr.indexOf(" ");
            int day;
            if (index > 0) {
                dayStr = dayStr.substring(0, index);
                day = ArbConvert.StrToInt(dayStr);
                String timeStr = dayStr.substring(index, dayStr.length());
            } else {
                day = ArbConvert.StrToInt(dayStr);
            }
            // Clamping order matters: first 1..31, then 30 for April, June, September and
            // November, then 28 for February. For example, 2023-02-30 becomes 2023-02-28, and
            // 2021-02-29 becomes 28 because 2021 % 4 is 1.
            if (day < 1)
                day = 1;
            if (day > 31)
                day = 31;
            if (day > 30) {
                if ((month == 4) || (month == 6) || (month == 9) || (month == 11)) {
                    day = 30;
                }
            }
            if (day > 29) {
                if (month == 2) {
                    day = 28;
                }
            }
            if (day == 29) {
                if (month == 2) {
                    if (year % 4 != 0) {
                        day = 28;
                    }
                }
            }
            dayStr = Integer.toString(day);
            // Single digits are zero-padded, so day 7 gives "-07", and month 3 later gives
            // "-03-07".
            if (day <= 9) {
                dayStr = "0" + dayStr;
            }
            dayStr = "-" + dayStr;
            if (month > 12) {
                month = 1;
            }
            if (month < 1) {
                month = 1;
            }
            monthStr = Integer.toString(month) + dayStr;
            if (month <= 9) {
                monthStr = "0" + monthStr;
            }
            monthStr = "-" + monthStr;
            // Years below 2000 are raised to 2000; for example, typed 1999-13-05 comes out as
            // 2000-01-05.
            if (year < 2000) {
                year = 2000;
            }
            yearStr = Integer.toString(year) + monthStr;
            return yearStr;
        } catch (Exception e) {
            return dateText;
        }
    }

    /**
     * Builds HH:mm:ss from the fields, padding values up to 9; for example, hour 7 and minute 5
     * give "07:05:00", and 14 and 30 give "14:30:00". Seconds are always "00".
     */
    private String getChangeTime() {
        try {
            String tmp;
            String hourStr = Integer.toString(hour);
            String minuteStr = Integer.toString(minute);
            if (minute <= 9) {
                minuteStr = "0" + minuteStr;
            }
            tmp = hourStr + ":" + minuteStr;
            if (hour <= 9) {
                hourStr = "0" + hourStr;
                tmp = hourStr + ":" + minuteStr;
            }
            hourStr = tmp + ":00";
            return hourStr;
        } catch (Exception e) {
            return "00:00:00";
        }
    }

    @Override
    public final void clickFocus(boolean stat) {
        // Only a call with false normalizes the text and writes it back; a true call leaves the
        // field untouched.
        if (!stat) {
            dateText = getChangeDate();
            this.setText(dateText);
        }
    }

    @Override
    public final void reloadImage() {
        // The icon is loaded only once; later calls keep the drawable already set.
        if (icon == null)
            icon = this.getResources().getDrawable(R.drawable.ic_calendar_edit);
    }

    @Override
    public final void clickButton() {
        if (readOnly == true) {
            return;
        }
        try {
            DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);
            // The month field is passed as is, because DatePickerDialog also counts months from 0.
            DatePickerDialog dialog = new DatePickerDialog(activity, dateSetListener, year, month, day);
            dialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("DB113", e);
        }

        // Runs even when showing the dialog failed and the error was logged as DB113.
        this.setTextColor(Color.BLACK);
    }

    public final void setToNow() {
        try {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, which matches what setYearMonthDay expects.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            setYearMonthDay(year, month, day);
            this.hour = hour;
            this.minute = minute;
        } catch (Exception e) {
            ArbGlobal.addError("DB105", e);
        }
    }

    /**
     * Stores the month 0-based and shows it plus one; for example, (2024, 0, 5) sets the text to
     * "2024-01-05".
     */
    public final void setYearMonthDay(int year, int month, int day) {
        try {
            this.year = year;
            this.month = month;
            this.day = day;
            String yearStr = Integer.toString(year);
            String monthStr;
            String tmp;
            if (Integer.toString(month + 1).length() == 1) {
                monthStr = yearStr + "-" + "0" + Integer.toString(month + 1);
            } else {
                monthStr = yearStr + "-" + Integer.toString(month + 1);
            }
            if (Integer.toString(day).length() == 1) {
                tmp = monthStr + "-" + "0" + Integer.toString(day);
            } else {
                tmp = monthStr + "-" + Integer.toString(day);
            }

            dateText = tmp;
            this.setText(dateText);
        } catch (Exception e) {
            ArbGlobal.addError("DB112", e);
        }
    }

    public void setDate(String dateStr) {
        try {
            int index = dateStr.indexOf("-");
            // Input without a dash at position 4 resets the field to the current date and time.
            if (index != 4) {
                setToNow();
                return;
            }
            String yearStr = dateStr.substring(0, index);
            dateStr = dateStr.substring(index + 1, dateStr.length());
            index = dateStr.indexOf("-");
            String monthStr = dateStr.substring(0, index);
            String dayStr = dateStr.substring(index + 1, dateStr.length());
            String timeStr;
            // A space after the day starts a time part; only the part before it is kept as the
            // day, so "2024-03-09 10:15" gives day "09".
            index = dayStr.indexOf(" ");
            if (index > 0) {
                timeStr = dayStr.substring(0, index);
                String endStr = dayStr.substring(index, dayStr.length());
                dayStr = timeStr;
            }
            year = ArbConvert.StrToInt(yearStr, year);
            // The fallback is month + 1, so that after the - 1 an unparsed month maps back to the
            // stored 0-based value; text "03" is stored as 2.
            month = ArbConvert.StrToInt(monthStr, month + 1) - 1;
            day = ArbConvert.StrToInt(dayStr, day);
            setYearMonthDay(year, month, day);
        } catch (Exception e) {
            ArbGlobal.addError("DB115", e);
            setToNow();
        }
    }

    /**
     * Accepts "HH:mm" or "HH:mm:ss" with exactly two hour digits; "08:45:00" sets 8 and 45, while
     * "8:45" has its colon at index 1 and falls back to the clock.
     */
    public void setTime(String time) {
        try {
            int index = time.indexOf(":");
            String hourStr;
            String minuteStr;
            if (index != 2) {
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                this.hour = hour;
                this.minute = minute;
            } else {
                hourStr = time.substring(0, index);
                String pmStr;
                pmStr = time.substring(index + 1, time.length());
                index = pmStr.indexOf(":");
                // Without a second colon at index 2, the whole rest of the string is taken as the
                // minutes.
                if (index != 2) {
                    minuteStr = pmStr;
                } else {
                    minuteStr = pmStr.substring(0, index);
                }
                int hour = ArbConvert.StrToInt(hourStr, this.hour);
                int minute = ArbConvert.StrToInt(minuteStr, this.minute);
                this.hour = hour;
                this.minute = minute;
            }
        } catch (Exception e) {
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            this.hour = hour;
            this.minute = minute;
        }
    }

    public void setDateTime(String dateTime) {
        try {
            dateTime = dateTime.trim();
            int index = dateTime.indexOf(" ");
            String date, time;
            // Position 10 is just past a full yyyy-MM-dd date; any other layout is handed whole to
            // setDate, which drops any time part, so the hour and minute keep their values.
            if (index != 10) {
                setDate(dateTime);
                return;
            }
            date = dateTime.substring(0, index);
            time = dateTime.substring(index + 1, dateTime.length());
            date = date.trim();
            time = time.trim();
            setDate(date);
            setTime(time);
        } catch (Exception e) {
            ArbGlobal.addError("DB115", e);
            setToNow();
        }
    }

    public String getDate() {
        dateText = getChangeDate();
        return dateText + " " + "00:00:00";
    }

    public String getDateNoTime() {
        dateText = getChangeDate();
        return dateText;
    }

    public String getDateTime() {
        try {
            dateText = getChangeDate();
            // The date comes from the typed text, but the time comes from the hour and minute
            // fields.
            return dateText + " " + getChangeTime();
        } catch (Exception e) {
            ArbGlobal.addError("DB106", e);
            return dateText;
        }
    }

    public String getDateBegin() {
        dateText = getChangeDate();
        return dateText;
    }

    public String getDateEnd() {
        dateText = getChangeDate();
        // Ends on 23:59:59, so the value works as the inclusive end of a day range.
        return dateText + " " + "23:59:59";
    }

    public String getStartMonth() {
        try {
            dateText = getChangeDate();
            // The first 8 characters are "yyyy-MM-"; for example, 2024-03-09 gives "2024-03-01
            // 00:00:00". Text shorter than 8 characters throws, and the method then returns
            // dateText.
            return dateText.substring(0, 8) + "01" + " " + "00:00:00";
        } catch (Exception e) {
            ArbGlobal.addError("DB115", e);
            return dateText;
        }
    }

    public String getStartTear() {
        try {
            dateText = getChangeDate();
            // Keeps only the year; for example, 2024-03-09 gives "2024-01-01 00:00:00".
            return dateText.substring(0, 4) + "-" + "01" + "-" + "01" + " " + "00:00:00";
        } catch (Exception e) {
            ArbGlobal.addError("DB115", e);
            return dateText;
        }
    }

    /**
     * Today at 00:00.
     */
    public final void setStartDay() {
        setToNow();
        // Clears the time after setToNow has filled it, so getDateTime reports today at 00:00:00.
        this.hour = 0;
        this.minute = 0;
    }

    /** PosTouchBase's name for setToNow. */
    public final void setToday() {
        setToNow();
    }

    /** Date from a Calendar/DatePicker triple (month 0-based), as MovementFund sets it. */
    public final void setDate(int year, int month, int day) {
        setYearMonthDay(year, month, day);
    }
}
