/*
 * Turns a flat list of attendance punches, sorted by employee and time, into a grouped grid with
 * one header row per employee followed by one row per day. Consecutive punches are paired as entry
 * and exit. Worked minutes are summed per day and per employee, and an entry with no acceptable
 * exit is marked with the missing-punch text. setFilter either keeps the adapter's rows or calls
 * buildRows. buildRows fills the table field, then replaces the adapter's cells with the grouped
 * rows, using formatMinutes to show totals and balances. toMinutes turns the time strings back
 * into minute counts.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

public class PermanencePreview extends ReportPreview
{
    /**
     * Working grid indexed [column][row] and filled by buildRows. Column 0 is non-empty only on
     * employee header rows. Column 6 holds a minute total as plain text: per employee on header
     * rows and per day on day rows.
     */
    public String[][] table;

    /**
     * Converts a non-negative minute count to zero-padded HH:MM by repeated subtraction. With
     * lp_ends_check set, whole days are removed first and shown as their hour count in brackets,
     * so 1500 gives "(24) 01:00". Without it, 1500 gives "25:00". Hour counts of 100 or more print
     * with three digits.
     */
    public static String formatMinutes(long lp_minutes, boolean lp_ends_check)
    {
        int v_hours = 0;
        int v_minutes;

        String v_result;
        long v_time;

        v_result = "";
        v_time = lp_minutes;

        if (lp_ends_check)
        {
            v_hours = 0;

            // whole days are shown as a leading "(hours) " part, the rest as HH:MM
            while (v_time >= 1440L)
            {
                v_time = v_time - 1440L;
                v_hours++;
            }

            if (v_hours > 0)
            {
                v_result = Integer.toString(24 * v_hours);
                v_result = "("+ v_result + ") ";
            }
        }

        // Reset so that only the leftover minutes are split into hours and minutes; these are
        // under one day when lp_ends_check is set.
        v_hours = 0;

        while(v_time >= 60L)
        {
            v_time = v_time - 60L;
            v_hours++;
        }

        v_minutes = (int) v_time;

        if (v_hours < 10) v_result += "0";
        v_result += Integer.toString(v_hours);
        v_result += ":";
        if (v_minutes < 10) v_result += "0";
        v_result += Integer.toString(v_minutes);

        return v_result;
    }

    /**
     * Reads hours from characters 0-1 and minutes from characters 3-4, so "08:30" gives 510; the
     * separator character is never checked. Any exception, such as substring failing on a null or
     * too-short string, yields 0.
     */
    public static int toMinutes(String lp_hour)
    {
        int v_hours;
        int v_minutes;

        try
        {
            v_hours = ArbConvert.StrToInt(lp_hour.substring(0, 2));
            v_minutes = ArbConvert.StrToInt(lp_hour.substring(3, 5));

            return (v_hours * 60) + v_minutes;
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    @Override
    public final void setFilter(ReportAdapter pr_adapter)
    {
        try
        {
            // When noConversion is set, the adapter keeps its rows and only row colours are
            // applied; otherwise buildRows replaces the rows with the grouped layout. Any
            // exception is logged under "Acc037".
            if (noConversion)
            {
                pr_adapter.applyRowColors(0, 1);
                for (int i = 0; i < pr_adapter.cells[0].length; i++)
                {
                }
            }
            else buildRows(pr_adapter);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc037", ex);
        }
    }

    /**
     * Expects records sorted by employee and then punch time. The column numbers follow the plain
     * query in PermanenceReport: 0 name, 1 date, 2 date-time, 7 hours per day, 9 monthly hours, 10
     * 24-hour flag, 11-13 GUIDs. v_is_odd is true while waiting for an entry, and v_time holds the
     * open entry's date-time.
     */
    public final void buildRows(ReportAdapter lp_adapter)
    {
        int v_record;
        int v_row;

        String v_employee;
        String v_date;
        String v_time;
        String v_temp;

        int v_minutes;
        boolean v_is_odd;

        int v_total_within_day;
        int v_total_within_person;

        int v_employee_row;

        boolean v_is_24_hours;

        int[] v_backgrounds;
        int[] v_fonts;

        // The grid has the input's columns, room for a header row and a day row per record, and
        // starts as empty strings, so the later equals("") checks can tell filled cells from
        // unfilled ones.
        this.table = new String[lp_adapter.cells.length][2 * lp_adapter.cells[1].length];

        // Background and font values for each output row. They are defaulted here, changed while
        // rows are built, and copied to the adapter at the end.
        v_backgrounds = new int[2 * lp_adapter.cells[1].length];
        v_fonts = new int[2 * lp_adapter.cells[1].length];

        for (v_row = 0; v_row < this.table[1].length; v_row++)
        {
            for (v_record = 0; v_record < this.table.length; v_record++)
            {
                this.table[v_record][v_row] = "";
            }

            v_backgrounds[v_row] = -1;
            v_fonts[v_row] = -723724;
        }

        v_employee = "";
        v_date = "";
        v_time = "";
        // Starts at -1 so the first header row lands at index 0; from then on it always points at
        // the last row written.
        v_row = -1;
        v_is_odd = true;
        v_is_24_hours = true;
        v_total_within_day = 0;
        v_total_within_person = 0;
        v_employee_row = 0;

        for (v_record = 0; v_record < lp_adapter.cells[0].length; v_record++)
        {
            // The date is truncated in place before any comparison, so every later equals check on
            // column 1 sees the truncated form.
            lp_adapter.cells[1][v_record] = AppStorage.truncateDate(lp_adapter.cells[1][v_record]);

            // A change of name starts a header row and resets the date, pairing state and employee
            // total. An entry left open for the previous employee is therefore not paired with
            // this employee's punches.
            if (!lp_adapter.cells[0][v_record].equals(v_employee))
            {
                v_row++;
                this.table[0][v_row] = lp_adapter.cells[0][v_record];
                this.table[9][v_row] = lp_adapter.cells[9][v_record];
                this.table[13][v_row] = lp_adapter.cells[13][v_record];
                this.table[12][v_row] = lp_adapter.cells[12][v_record];
                // Only the value 1 allows a punch on the next date to close an entry.
                if (1 == ArbConvert.StrToInt(lp_adapter.cells[10][v_record]))
                    v_is_24_hours = true;
                else v_is_24_hours = false;

                v_backgrounds[v_row] = -65537;
                v_fonts[v_row] = -10559619;

                v_employee = lp_adapter.cells[0][v_record];
                v_employee_row = v_row;

                v_date = "";
                v_is_odd = true;
                v_total_within_person = 0;
            }

            // an entry without a matching exit on the same day (or a short night shift) is marked as missing
            if ((!v_is_odd) && (!lp_adapter.cells[1][v_record].equals(v_date)))
            {
                if (v_is_24_hours)
                {
                    // For a 24-hour employee, a punch on the next date may be an exit. For
                    // example, entry 22:00 (1320) and punch 06:00 (360) give 360 + 1440 - 1320 =
                    // 480. Any other date gap gets the sentinel 10000, which is always over the
                    // limit.
                    if (ArbDateTime.incDay(v_date, 1).equals(lp_adapter.cells[1][v_record]))
                    {
                        v_minutes = toMinutes(AppStorage.getTimePart(lp_adapter.cells[2][v_record])) + (24 * 60);
                        v_minutes -= toMinutes(AppStorage.getTimePart(v_time));
                    }
                    else
                    {
                        v_minutes = 10000;
                    }
                }
                else v_minutes = 10000;

                // Gaps above 1000 minutes are not paired. The open day row's exit column gets the
                // missing-punch text, the row is highlighted, and v_is_odd is reset so the current
                // record becomes a fresh entry below. A gap of 1000 or less leaves v_is_odd false,
                // and the record falls through to the exit branch.
                if (v_minutes > 1000)
                {
                    if (this.table[4][v_row].equals(""))
                        this.table[4][v_row] = AppContext.translate(R.string.permanence_missing_punch);
                    else this.table[4][v_row] += "/"+ AppContext.translate(R.string.permanence_missing_punch);

                    v_backgrounds[v_row]= -1898989;
                    v_is_odd = true;
                }
            }

            if (v_is_odd)
            {
                // A day row is added only for the first entry on a new date. Further pairs on the
                // same date are appended to that row with "/".
                if (!lp_adapter.cells[1][v_record].equals(v_date))
                {
                    v_row++;
                    this.table[1][v_row] = lp_adapter.cells[1][v_record];
                    this.table[7][v_row] = lp_adapter.cells[7][v_record];
                    this.table[11][v_row] = lp_adapter.cells[11][v_record];
                    v_date = lp_adapter.cells[1][v_record];
                    v_total_within_day = 0;
                }

                // Keeps the full entry date-time so that the overnight check and the exit branch
                // can both recompute the entry's minutes.
                v_time = lp_adapter.cells[2][v_record];

                if (this.table[3][v_row].equals(""))
                    this.table[3][v_row] = AppStorage.getTimePart(lp_adapter.cells[2][v_record]);
                else this.table[3][v_row] += "/"+AppStorage.getTimePart(lp_adapter.cells[2][v_record]);
                v_is_odd = false;
            }
            else
            {
                // Exit branch. The duration is exit minus entry on the same date, or exit plus
                // 1440 minus entry when the exit falls on the next date; that case was accepted
                // above only at 1000 minutes or less.
                v_temp = AppStorage.getTimePart(v_time);

                v_minutes = toMinutes(v_temp);

                v_temp = AppStorage.getTimePart(lp_adapter.cells[2][v_record]);
                if (lp_adapter.cells[1][v_record].equals(v_date))
                {
                    v_minutes = toMinutes(v_temp) - v_minutes;
                }
                else
                {
                    v_minutes = toMinutes(v_temp);
                    v_minutes += (24 * 60);
                    v_minutes -= toMinutes(AppStorage.getTimePart(v_time));
                }

                // Both totals are stored as minute strings. The day total goes on the current day
                // row, and the running employee total overwrites the header row's value on each
                // exit.
                v_total_within_day += v_minutes;
                v_total_within_person += v_minutes;

                this.table[6][v_row] = Integer.toString(v_total_within_day);
                this.table[6][v_employee_row] = Integer.toString(v_total_within_person);

                v_temp = AppStorage.getTimePart(lp_adapter.cells[2][v_record]);

                // v_date is still the entry's date here, so an overnight exit is written on the
                // entry's day row, combined with "T" through concatToBuilder.
                if (!lp_adapter.cells[1][v_record].equals(v_date))
                    v_temp = SqlHelpers.concatToBuilder("T", v_temp);

                if (this.table[4][v_row].equals(""))
                    this.table[4][v_row] = v_temp;
                else this.table[4][v_row] = SqlHelpers.appendThree( new StringBuilder(), this.table[4][v_row], "/", v_temp);

                v_is_odd = true;
            }
        }

        // Turns the last used row index into a row count; with no records, -1 becomes 0.
        v_row++;
        // initRows sizes the colour and state arrays for the output rows.
        lp_adapter.cells = new String[this.table.length][v_row];
        lp_adapter.initRows(lp_adapter.cells[1].length);

        // Rows are told apart by column 0 of the table. Employee header rows have a name there,
        // and day rows hold an empty string.
        for(v_row = 0; v_row < lp_adapter.cells[1].length; v_row++)
        {
            lp_adapter.bgColors[v_row] = v_backgrounds[v_row];
            lp_adapter.fgColors[v_row] = v_fonts[v_row];

            for (v_record = 0; v_record < lp_adapter.cells.length; v_record++)
            {
                if (!this.table[0][v_row].equals(""))
                {
                    // Header row: the balance is the employee total minus 60 times the monthly
                    // hours. For example, 9000 minutes against 160 hours gives -600, shown as
                    // "-10:00". Totals are shown without the bracketed day prefix.
                    if (6 == v_record)
                    {
                        double v_bal = ArbConvert.StrToDouble( this.table[6][v_row]);
                        double v_bal2 = v_bal - (60 * ArbConvert.StrToDouble(this.table[9][v_row]));

                        if (v_bal2 < 0)
                            lp_adapter.cells[8][v_row] = "-"+ formatMinutes((long)(-1 * v_bal2), false);
                        else lp_adapter.cells[8][v_row] = formatMinutes((long) v_bal2, false);

                        lp_adapter.cells[7][v_row] = this.table[9][v_row];

                        lp_adapter.cells[6][v_row] = formatMinutes((long) ArbConvert.StrToDouble(this.table[6][v_row]), false);
                        // guid2 and guid9 take the header row's columns 13 and 12.
                        lp_adapter.rowStates[v_row].guid2 = this.table[13][v_row];
                        lp_adapter.rowStates[v_row].guid9 = this.table[12][v_row];
                    }
                    else
                    {
                        // Columns 7 and 8 are filled when column 6 is handled, and they come later
                        // in this loop. Skipping them here stops the plain copy from overwriting
                        // those values.
                        if ((8 == v_record) || (7 == v_record)) continue;
                        lp_adapter.cells[v_record][v_row] = this.table[v_record][v_row];
                    }
                }
                else
                {
                    if (6 == v_record)
                    {
                        // Day row: the balance is the day total minus 60 times the hours per day.
                        // For example, 540 minutes against 8 hours gives 60, shown as "01:00".
                        // Values of a day or more get the bracketed hours prefix.
                        double v_bal = ArbConvert.StrToDouble(this.table[6][v_row]);
                        double v_bal2= v_bal - (60 * ArbConvert.StrToDouble(this.table[7][v_row]));

                        if (v_bal2 < 0)
                            lp_adapter.cells[8][v_row] = "-"+ formatMinutes((long)(-1 * v_bal2), true);
                        else lp_adapter.cells[8][v_row] = formatMinutes((long) v_bal2, true);

                        lp_adapter.cells[6][v_row] = formatMinutes(ArbConvert.StrToInt(this.table[6][v_row]), true);

                        // The font value follows the sign of the day balance. Header rows keep the
                        // font set earlier in v_fonts.
                        if (v_bal2 == 0) lp_adapter.fgColors[v_row] = -2;
                        else if (v_bal2 > 0) lp_adapter.fgColors[v_row] = -1118482;
                        else lp_adapter.fgColors[v_row] = -1710619;

                        // Column 1 was already copied earlier in this loop, so the date can be
                        // repeated into column 0. The copy branch below never writes column 0.
                        lp_adapter.cells[0][v_row] = lp_adapter.cells[1][v_row];
                    }
                    else
                    {
                        // Column 8 is skipped to keep the computed balance, and column 0 to keep
                        // the date set above.
                        if ((8 != v_record) && (0 != v_record))
                            lp_adapter.cells[v_record][v_row] = this.table[v_record][v_row];
                    }

                    // Takes the PermanenceGUID stored when the day row was created, which is the
                    // one from the day's first entry.
                    lp_adapter.rowStates[v_row].guid10 = this.table[11][v_row];
                }
            }
        }
    }
}
