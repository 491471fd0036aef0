/*
 * Shows appointments grouped into one section per day, starting from the calendar's start month
 * and optionally limited to one patient or customer. onCreate wires the header buttons and the
 * patient, customer and calendar pickers, then calls loadAppointments. loadAppointments reads each
 * distinct appointment date and builds a section for it through createDaySection, then adds empty
 * sections for the rest of the month. Each section queries its own rows and builds them with
 * createRow. Every row holder goes into the shared items array, which is rebuilt on each load, so
 * rows from all days share one running index.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.PatientsEdit;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Appointments extends ScreenBaseActivity {
    public String title = "";
    public PatientsEdit patientEdit;
    public CustomersEdit customerEdit;
    public CalendarEdit calendarEdit;
    /**
     * itemCount is the index of the last filled slot in items, not a count. selectedIndex is reset
     * to -1 on every load.
     */
    public int itemCount = 0, selectedIndex = -1;
    public RowViewHolder[] items;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointments);
        try {
            title = getString(R.string.title_appointments);
            TextView titleText = findViewById(R.id.title_text);
            titleText.setText(title);
            setLayoutColorAndLang();
            ImageView btnAdd = findViewById(R.id.btn_add);
            // Click handlers are told apart by the int they receive: 1 for add, 2 for save, 3 for
            // an appointment row and 0 for a day section's add button.
            btnAdd.setOnClickListener(new AppointmentsClickHandler(this, 1));
            ImageView btnSave = findViewById(R.id.btn_save);
            btnSave.setOnClickListener(new AppointmentsClickHandler(this, 2));
            patientEdit = findViewById(R.id.patient);
            patientEdit.loadPatients(this);
            patientEdit.setHint(getLang(R.string.Patients));
            // The watchers carry modes 0, 1 and 2 to distinguish the patient, customer and
            // calendar pickers.
            patientEdit.addTextChangedListener(new AppointmentsTextWatcher(this, 0));
            customerEdit = findViewById(R.id.customer);
            customerEdit.loadCustomers(this);
            customerEdit.setHint(getLang(R.string.Customers));
            customerEdit.addTextChangedListener(new AppointmentsTextWatcher(this, 1));
            // Exactly one of the two sub layouts stays visible, and the extended option chooses
            // which.
            if (AppOptions.isExtendedAllowed()) {
                findViewById(R.id.sub_layout1).setVisibility(View.GONE);
            } else {
                findViewById(R.id.sub_layout2).setVisibility(View.GONE);
            }
            calendarEdit = findViewById(R.id.calendar);
            calendarEdit.bindHost(this);
            calendarEdit.addTextChangedListener(new AppointmentsTextWatcher(this, 2));
            // The list is built only after all three pickers are found, because loadAppointments
            // reads the selected GUID and the calendar's start month.
            loadAppointments();
        } catch (Exception e) {
            // A failure anywhere in setup is logged under this code, and the screen keeps whatever
            // was set up before it.
            ArbGlobal.addError("Acc462", e);
        }
    }

    /**
     * Builds one appointment row from values that are already formatted and returns its holder, or
     * null after logging if inflation or lookup fails. The holder fields receive this content:
     * titleText the date, subtitleText the time range, amountText the state, dateText the type,
     * separatorView the name and checkView the notes.
     */
    public final RowViewHolder createRow(String GUID, String dtDate, int index, String strFrom, String strState, String strType, String strName, String Notes) {
        try {
            RowViewHolder holder = new RowViewHolder();
            holder.tag = GUID;
            View rowView = getLayoutInflater().inflate(R.layout.appointment_row, null);
            holder.rowLayout = rowView.findViewById(R.id.row_bounds);
            // The view tag is the row's position in items, and the mode 3 click handler receives
            // that view.
            holder.rowLayout.setTag(index);
            holder.rowLayout.setOnClickListener(new AppointmentsClickHandler(this, 3));
            holder.titleText = rowView.findViewById(R.id.row_name);
            holder.subtitleText = rowView.findViewById(R.id.row_type);
            holder.amountText = rowView.findViewById(R.id.row_state);
            holder.dateText = rowView.findViewById(R.id.row_date);
            holder.separatorView = rowView.findViewById(R.id.row_sep);
            holder.checkView = rowView.findViewById(R.id.row_notes);
            holder.actionLayout = rowView.findViewById(R.id.action_layout);
            ImageView btnMore = rowView.findViewById(R.id.btn_more);
            // The per-row more button is hidden; the day section header has its own add button.
            btnMore.setVisibility(View.GONE);
            AppContext.applyTextStyle(holder.titleText);
            AppContext.applyTextStyle(holder.subtitleText);
            AppContext.applyTextStyle(holder.amountText);
            AppContext.applyTextStyle(holder.dateText);
            AppContext.applyTextStyle((TextView) holder.separatorView);
            AppContext.applyTextStyle((TextView) holder.checkView);
            if (AppContext.isCompactLayout()) {
                rowView.findViewById(R.id.row_separator).setVisibility(View.GONE);
            }
            // These colors are set after applyTextStyle, so they override any colors it applied.
            holder.titleText.setBackgroundColor(Color.WHITE);
            holder.subtitleText.setBackgroundColor(Color.WHITE);
            holder.amountText.setBackgroundColor(Color.WHITE);
            holder.dateText.setBackgroundColor(Color.WHITE);
            ((TextView) holder.separatorView).setBackgroundColor(Color.WHITE);
            ((TextView) holder.checkView).setBackgroundColor(Color.WHITE);
            holder.actionLayout.setBackgroundColor(Color.WHITE);
            holder.titleText.setTextColor(Color.BLACK);
            holder.subtitleText.setTextColor(Color.BLACK);
            holder.amountText.setTextColor(Color.BLACK);
            holder.dateText.setTextColor(Color.BLACK);
            ((TextView) holder.separatorView).setTextColor(Color.BLACK);
            ((TextView) holder.checkView).setTextColor(Color.BLACK);
            holder.titleText.setText(dtDate);
            // strFrom carries font tags added in createDaySection, so it is parsed as HTML rather
            // than set as plain text.
            holder.subtitleText.setText(Html.fromHtml(strFrom, null, null));
            holder.amountText.setText(strState);
            holder.dateText.setText(strType);
            ((TextView) holder.separatorView).setText(strName);
            ((TextView) holder.checkView).setText(Notes);
            return holder;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1240", e);
            return null;
        }
    }

    /**
     * Builds the widget for one day: a header with the date, the day number and the day name, and
     * one row per appointment on dtDate, optionally limited to PatGUID. dtDate must be at least
     * ten characters in yyyy-MM-dd form, because the header cuts it by position. Returns null
     * after logging if any step fails.
     */
    public final LinearLayout createDaySection(String dtDate, String PatGUID) {
        try {
            View sectionView = getLayoutInflater().inflate(R.layout.dayappoint_widget, null);
            LinearLayout dayWidget = sectionView.findViewById(R.id.day_widget);
            LinearLayout boxList = sectionView.findViewById(R.id.boxList);
            TextView headerTitle = sectionView.findViewById(R.id.row_name);
            TextView headerSubtitle = sectionView.findViewById(R.id.row_type);
            TextView headerAmount = sectionView.findViewById(R.id.row_state);
            TextView headerDate = sectionView.findViewById(R.id.row_date);
            TextView headerSep = sectionView.findViewById(R.id.row_sep);
            TextView headerNotes = sectionView.findViewById(R.id.row_notes);
            ImageView addButton = sectionView.findViewById(R.id.btn_more);
            // The add button stores this section's date as its tag for the mode 0 click handler.
            addButton.setTag(dtDate);
            addButton.setOnClickListener(new AppointmentsClickHandler(this, 0));
            AppContext.applyTextStyle(headerTitle);
            AppContext.applyTextStyle(headerSubtitle);
            AppContext.applyTextStyle(headerAmount);
            AppContext.applyTextStyle(headerDate);
            AppContext.applyTextStyle(headerSep);
            AppContext.applyTextStyle(headerNotes);
            AppContext.applyTextSize(headerTitle);
            AppContext.applyTextSize(headerSubtitle);
            AppContext.applyTextSize(headerAmount);
            AppContext.applyTextSize(headerDate);
            AppContext.applyTextSize(headerSep);
            AppContext.applyTextSize(headerNotes);
            // For app types 1 and 2, the name column header reads Customers and row_separator is
            // hidden.
            if ((AppStorage.appType == 1) || (AppStorage.appType == 2)) {
                headerSep.setText(AppContext.translate(R.string.Customers));
                sectionView.findViewById(R.id.row_separator).setVisibility(View.GONE);
            }
            TextView txtDay = sectionView.findViewById(R.id.row_value1);
            TextView txtWeek = sectionView.findViewById(R.id.row_value2);
            TextView txtNum = sectionView.findViewById(R.id.row_value3);
            // Characters 0 to 9 are the yyyy-MM-dd part and characters 8 to 9 are the two-digit
            // day, so a date on day 07 shows 07 as its number.
            txtDay.setText(dtDate.subSequence(0, 10));
            txtNum.setText(dtDate.subSequence(8, 10));
            txtWeek.setText(AppContext.getDayName(dtDate));
            // The name comes from Patients when the extended option is on and from Customers
            // otherwise. Both joins use Appointments.PatientGUID, and Coalesce turns a missing
            // type or name into an empty string.
            String sSQL = " select Appointments.GUID, Appointments.Date, Appointments.StartTime, Appointments.EndTime, Appointments.State, Coalesce(TypeApp." + AppContext.getNameColumn() + ", '') as Type ";
            if (AppOptions.isExtendedAllowed()) {
                sSQL += " , Coalesce(Patients.Name, '') as Name ";
            } else {
                sSQL += " , Coalesce(Customers." + AppContext.getNameColumn() + ", '') as Name ";
            }
            sSQL += " , Appointments.Notes from Appointments ";
            if (AppOptions.isExtendedAllowed()) {
                sSQL += " Left join Patients on Patients.GUID = Appointments.PatientGUID ";
            } else {
                sSQL += " Left join Customers on Customers.GUID = Appointments.PatientGUID ";
            }
            sSQL += "  left join TypeApp on TypeApp.GUID = Appointments.TypeGUID ";
            // The date and the GUID go through sqlText, which wraps them in quotes and doubles any
            // single quote.
            sSQL += "  where Appointments.Date = " + sqlText(dtDate) + " ";
            // The PatientGUID condition is added only when PatGUID differs from the all-zero GUID.
            if (!PatGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sSQL += " and PatientGUID = " + sqlText(PatGUID) + " ";
            }
            ArbDbCursor rs = null;
            try {
                rs = AppContext.getDatabase().rawQuery(sSQL);
                rs.moveToFirst();
                while (!rs.isAfterLast()) {
                    String GUID = rs.getGuid("GUID");
                    String dtDate2 = rs.getDate("Date");
                    String strFrom = rs.getDateTime("StartTime");
                    strFrom = AppStorage.formatTime(strFrom);
                    String strTo = rs.getDateTime("EndTime");
                    strTo = AppStorage.formatTime(strTo);
                    // The start time is wrapped in a blue font tag and the end time in a green
                    // one, joined by " .. ", for Html.fromHtml in createRow.
                    strFrom = "<font color='#0505c7'>" + strFrom + "</font> .. <font color='#009640'>" + strTo + "</font>";
                    int state = rs.getInt("State");
                    String strState;
                    try {
                        // State is used as an index into stringKeys. A negative or too large value
                        // throws, and entry 0 is used instead.
                        strState = ResourceIdTables.stringKeys[state];
                    } catch (Exception e) {
                        strState = ResourceIdTables.stringKeys[0];
                    }
                    String strType = rs.getStr("Type");
                    String strName = rs.getStr("Name");
                    String Notes = rs.getStr("Notes");
                    // itemCount starts at -1, so the first row lands in items[0]. items starts with
                    // 1000 slots across all days and grows when full.
                    itemCount++;
                    if (itemCount >= items.length) items = Arrays.copyOf(items, items.length * 2);
                    items[itemCount] = createRow(GUID, dtDate2, itemCount, strFrom, strState, strType, strName, Notes);
                    // Rows are appended to this section's boxList in the order the cursor returns
                    // them.
                    boxList.addView(items[itemCount].rowLayout);
                    rs.moveToNext();
                }
            } finally {
                // The cursor is closed even when building a row throws, before the outer catch
                // logs the error.
                if (rs != null) {
                    rs.close();
                }
            }
            return dayWidget;
        } catch (Exception e) {
            ArbGlobal.addError("Acc516", e);
            return null;
        }
    }

    /**
     * Makes a SQL string literal. Null becomes a pair of quotes with nothing between them, and
     * each single quote is doubled, so it's becomes 'it''s'.
     */
    private static String sqlText(String value) {
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }

    /**
     * Rebuilds the whole list. It resets items and both indexes, then reads each appointment date
     * from the calendar's start month onward and adds a section for each one. Finally it pads the
     * month with empty sections. The filter uses the customer GUID for app types 1 and 2 and the
     * patient GUID otherwise.
     */
    public final void loadAppointments() {
        String strValue = "", strDateTime;
        ArbDbCursor rs = null;
        try {
            // A new array on each load drops the holders from the previous load; createDaySection
            // grows it when it fills.
            items = new RowViewHolder[1000];
            itemCount = -1;
            selectedIndex = -1;
            String PatGUID = "";
            if ((AppStorage.appType == 1) || (AppStorage.appType == 2)) {
                PatGUID = customerEdit.getGUID();
            } else {
                PatGUID = patientEdit.getGUID();
            }
            LinearLayout boxList = findViewById(R.id.boxList1);
            // Old sections are removed first, so loading again does not repeat days.
            boxList.removeAllViews();
            String sSQL = " select Date from Appointments ";
            sSQL += " where Date >= " + sqlText(String.valueOf(calendarEdit.getStartMonth())) + " ";
            if (!PatGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sSQL += " and PatientGUID = " + sqlText(PatGUID) + " ";
            }
            // Grouping returns each appointment date once, and ordering makes the last date read
            // the latest one.
            sSQL += " group by Date ";
            sSQL += " order by Date ";
            try {
                rs = AppContext.getDatabase().rawQuery(sSQL);
                rs.moveToFirst();
                strDateTime = "";
                while (!rs.isAfterLast()) {
                    strDateTime = rs.getDate("Date");
                    LinearLayout dayView = createDaySection(strDateTime, PatGUID);
                    boxList.addView(dayView);
                    rs.moveToNext();
                }
                // If the query returned no dates, strDateTime keeps its initial value and every
                // day of the current month gets a section.
                if (strDateTime.equals("")) {
                    Calendar calteDate = Calendar.getInstance();
                    // getActualMaximum gives the length of the month, for example 28, 30 or 31
                    // days.
                    int maxDay = calteDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                    calteDate.set(Calendar.DAY_OF_MONTH, maxDay);
                    maxDay = calteDate.get(Calendar.DAY_OF_MONTH);
                    for (int i = 1; i <= maxDay; i++) {
                        strValue = Integer.toString(i);
                        if (i <= 9) strValue = "0" + strValue;
                        Date date = new Date();
                        // The zero-padded day is placed in the pattern as literal text, because
                        // digits are not pattern letters. With day 5, formatting the current date
                        // gives the current year and month followed by -05 00:00:00.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-" + strValue + " 00:00:00", Locale.US);
                        strValue = sdf.format(date);
                        LinearLayout dayView = createDaySection(strValue, PatGUID);
                        boxList.addView(dayView);
                    }
                } else {
                    // Year, month and day are cut by position from the latest date read, which
                    // must be in yyyy-MM-dd form.
                    int cyear = ArbConvert.StrToInt(strDateTime.substring(0, 4));
                    int cmonth = ArbConvert.StrToInt(strDateTime.substring(5, 5 + 2));
                    int cday = ArbConvert.StrToInt(strDateTime.substring(8, 8 + 2));
                    Calendar calteDate = Calendar.getInstance();
                    // Calendar months are zero-based, so one is subtracted from cmonth.
                    calteDate.set(cyear, cmonth - 1, cday);
                    int maxDay = calteDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                    calteDate.set(Calendar.DAY_OF_MONTH, maxDay);
                    maxDay = calteDate.get(Calendar.DAY_OF_MONTH);
                    // Only the days after the latest appointment date get empty sections. If the
                    // latest date is day 28 of a 30-day month, sections for days 29 and 30 are
                    // added. Earlier days with no appointments get no section.
                    for (int i = cday + 1; i <= maxDay; i++) {
                        strValue = Integer.toString(i);
                        if (i <= 9) strValue = "0" + strValue;
                        // The date formatted here is the latest appointment's date, so the padding
                        // stays in that year and month, not the current ones.
                        Date date = calteDate.getTime();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-" + strValue + " 00:00:00", Locale.US);
                        strValue = sdf.format(date);
                        LinearLayout dayView = createDaySection(strValue, PatGUID);
                        boxList.addView(dayView);
                    }
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1242", e);
        }
    }
}
