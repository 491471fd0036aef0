/*
 * Builds the data source for the attendance (permanence) report and opens PermanencePreview with
 * it. onLoadData declares the report columns in one of two layouts, chosen by pricesEnabled.
 * refreshReport then builds the matching source: a stored-procedure call in that mode, otherwise a
 * SELECT over Permanences joined to Employees, SalarySystems and Shifts.
 * PermanencePreview.buildRows relies on the SELECT's column order and on its sort by employee name
 * and then punch date-time. startReport presets the start date to the first of the current month
 * and loads the employee picker.
 */
package acc.db.accapp;

import acc.db.acclib.EmployeesEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Calendar;

public class PermanenceReport extends BaseReportActivity
{
    public EmployeesEdit employeeEdit;

    @Override
    public final int getTitleId()
    {
        return R.string.title_permanence_report;
    }

    @Override
    public final void onLoadData()
    {
        if (!pricesEnabled)
        {
            addItem(1.5, 2, R.string.col_employee, "Name");
            addTextRow("Date");
            addTextRow("DateTime");
            addItem(1.5, 8, R.string.col_time_in, "TimeBegin");
            addItem(1.5, 8, R.string.col_time_out, "TimeEnd");
            addTextRow("NetHours");
            addItem(1.0, 8, R.string.col_work_hours, "Hours");
            addItem(1.0, 8, R.string.col_hours_per_day, "HoursDay");
            addItem(1.0, 2, R.string.rep_balance, "Balance");
            addTextRow("HoursMonth");
            addTextRow("IsSystem24Hours");
            addTextRow("PermanenceGUID");
            addTextRow("EmployeeGUID");
            addTextRow("AccountGUID");
        }
        else
        {
            addTextRow("BackColor");
            addTextRow("FontColor");
            addItem(1.5, 2, R.string.col_employee, "Name");
            addItem(1.0, 11, R.string.col_day, "Day");
            addDateRow(1.0);
            addItem(1.0, 2, R.string.col_start_time, "TimeBegin");
            addItem(1.0, 2, R.string.col_end_time, "TimeEnd");
            addItem(1.0, 12, R.string.col_net_hours, "NetHours").visible = false;
            addItem(1.0, 12, R.string.col_work_hours, "WorkHours");
            addItem(1.0, 12, R.string.col_extra_hours, "ExtraHours");
            addItem(1.0, 12, R.string.col_delay_hours, "DelayHours");
            addItem(1.0, 12, R.string.col_absence_hours, "AbsenceHours");
            addOptionalRow(R.string.col_absence_days, "AbsenceDays");
            addItem(1.0, 2, R.string.col_state, "StateText");
        }
    }

    @Override
    public final void refreshReport(boolean lp_for_printing)
    {
        super.refreshReport(lp_for_printing);

        String v_sql;

        String v_employee;
        String v_account;
        String v_employee_name;

        try
        {
            this.dateFrom = this.dateFromEdit.getDate();
            this.dateTo = this.dateToEdit.getDateEnd();

            v_employee = this.employeeEdit.getGUID();
            v_account = this.usersEdit.getGUID();

            v_employee_name = "";

            if (!v_employee.equals("00000000-0000-0000-0000-000000000000"))
                v_employee_name = this.employeeEdit.getName();

            if (v_employee_name.equals(""));

            if (pricesEnabled)
            {
                // EXECUTE passes these arguments by position, so their order must match the
                // procedure's parameter list. Translated strings are sent as quoted text, and the
                // print flag goes through boolToFlag.
                v_sql = "EXECUTE proPermanenceReport '" + this.dateFrom + "', ";
                v_sql += "'" + this.dateTo + "' ";
                v_sql += ", " + SqlQuoting.quotedGuid(v_employee);
                v_sql += ", " + SqlQuoting.quotedGuid(v_account);
                v_sql += ", " + SqlQuoting.quoteSqlText(getLang(R.string.permanence_missing_punch));
                v_sql += ", " + SqlQuoting.boolToFlag(lp_for_printing);

                v_sql += ", 0";
                v_sql += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
                v_sql += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
                v_sql += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
                v_sql += ", " + SqlQuoting.quoteSqlText(getLang(R.string.permanence_state_delay));
                v_sql += ", " + SqlQuoting.quoteSqlText(getLang(R.string.permanence_state_work));
                v_sql += ", " + Integer.toString(SettingsActivity.typeMoveHR);
                v_sql += ", " + SqlQuoting.quoteSqlText(getLang(R.string.permanence_state_extra));
            }
            else
            {
                v_sql = " select Employees.Name as Name, ";
                v_sql += "Permanences.Date, ";
                v_sql += "Permanences.DateTime, ";
                v_sql += "'' as TimeBegin, ";
                v_sql += "'' as TimeEnd, ";
                v_sql += "'' as NetHours, ";
                v_sql += "'' as Hours, ";
                // Coalesce yields 0 when no shift hours are available. HoursMonth is that daily
                // figure times 30, so 8 gives 240.
                v_sql += "Coalesce(Shifts.NumberHours , 0) as HoursDay, ";
                v_sql += "'' as Balance, ";
                v_sql += "Coalesce(Shifts.NumberHours * 30 , 0) as HoursMonth, ";
                v_sql += "Coalesce(Shifts.IsSystem24Hours , 0) as IsSystem24Hours, ";
                v_sql += "Permanences.GUID as PermanenceGUID, ";
                v_sql += "EmployeeGUID, ";
                v_sql += "Employees.AccountGUID ";
                v_sql += "from Permanences ";

                // Inner joins drop punches whose employee, salary system or shift row is not
                // found. SalarySystems adds no columns but still restricts the rows.
                v_sql += " inner join Employees on Employees.GUID = EmployeeGUID ";
                v_sql += " inner join SalarySystems on SalarySystems.GUID = SalarySystemGUID ";
                v_sql += " inner join Shifts on Shifts.GUID = ShiftGUID ";

                // Both ends of the date range are inclusive, and the dates are inserted as the
                // text taken from the date controls.
                v_sql += " where Permanences.Date >= '" + this.dateFrom + "' ";
                v_sql += " and Permanences.Date <= '" + this.dateTo + "' ";

                // The employee condition and the user condition are each appended only when their
                // GUID differs from the constant it is compared with.
                if (!v_employee.equals("00000000-0000-0000-0000-000000000000"))
                    v_sql += " and EmployeeGUID = '" + v_employee + "' ";

                if (!v_account.equals("00000000-0000-0000-0000-000000000000"))
                    v_sql += " and Permanences.UserGUID = '" + v_account + "' ";

                // PermanencePreview.buildRows needs this order: it starts a header row on each
                // name change and pairs consecutive punches as entry and exit.
                v_sql += " order by Employees.Name, Permanences.DateTime ";
            }

            // The SQL and the print flag go to PermanencePreview through putReportExtras. Any
            // exception is logged under "Acc239".
            putReportExtras(new Intent(this, PermanencePreview.class), v_sql, lp_for_printing);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc239", ex);
        }
    }

    @Override
    public final int getLayoutId()
    {
        // Sets reportKey as a side effect of returning the layout.
        reportKey = "permanence_report";
        return R.layout.permanence_report_filter;
    }

    @Override
    public void startReport(View lp_parent)
    {
        int v_year;
        int v_month;
        Calendar v_calendar;

        // Runs the base setup first, then sets the start date to day 1 of the current month. The
        // Calendar.MONTH value, which is zero-based, is passed through unchanged.
        super.startReport(lp_parent);

        v_calendar = Calendar.getInstance();
        v_year = v_calendar.get(Calendar.YEAR);
        v_month = v_calendar.get(Calendar.MONTH);
        this.dateFromEdit.setYearMonthDay(v_year, v_month, 1);

        // refreshReport reads employeeEdit, so it depends on this lookup and load having run.
        this.employeeEdit = lp_parent.findViewById(R.id.employee_edit);
        this.employeeEdit.loadEmployees(this);
    }
}
