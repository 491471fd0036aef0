/*
 * Exercises the HR screens in Robolectric: plain code/name cards, the employee card with its
 * required salary system and barcode scan, manual and imported attendance, the punch screen and
 * the attendance report. Some tests build records through the screens with saveRecord. Others seed
 * rows with sql and employee(), which share the EMPLOYEE and SHIFT GUIDs the assertions compare
 * against. Each test starts a logged-in home before any insert.
 */
package acc.db.accapp;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.taldavik.pos.Main;

import arb.mhm.arbbarcode.ArbBarcodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** HR: jobs, departments, shifts, salary systems, employees, attendance and its report. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

    /**
     * Fixed upper-case GUIDs, so queries wrap the stored GUID in upper() before comparing it with
     * these constants.
     */
    static final String EMPLOYEE = "A1000000-0000-4000-8000-000000000041";
    static final String SHIFT = "A1000000-0000-4000-8000-000000000042";

    /**
     * Clicks and then waits 1200 ms, so the work started by the click is done before the test
     * reads views or the database.
     */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppTestSupport.idle(1200);
    }

    /**
     * Runs a raw statement on the app database; an exception propagates, so a bad seed fails the
     * test.
     */
    static void sql(String sql) throws Exception {
        AppContext.getDatabase().execSQL(sql);
    }

    /** Opens a plain code/name card from the home and saves one record. */
    static void saveRecord(Main main, String part, String code, String name) {
        NameCodeEditor card = AppTestSupport.openPart(main, part);
        // The search-record button puts the card on a new record before the code and name are
        // typed.
        click(card, R.id.imgSearchRecord);
        card.codeField.setText(code);
        card.nameField.setText(name);
        click(card, R.id.imgSave);
        card.finish();
    }

    /** An employee with barcode E7 on an 8-hour shift. */
    static void employee() throws Exception {
        // Seeds one salary system, an 8-hour shift, and employee Rami with code 1 and barcode E7,
        // linked to both. The report test relies on NumberHours 8 for HoursDay and the balance,
        // and the file import relies on code 1.
        sql("insert into SalarySystems (GUID, Code, Name) values ('A1000000-0000-4000-8000-000000000043', '1', 'Monthly')");
        sql("insert into Shifts (GUID, Code, Name, NumberHours) values ('" + SHIFT + "', '1', 'Day', 8)");
        sql("insert into Employees (GUID, Code, Name, Barcode, SalarySystemGUID, ShiftGUID) values ('" + EMPLOYEE + "', '1', 'Rami', 'E7', 'A1000000-0000-4000-8000-000000000043', '" + SHIFT + "')");
    }

    @Test
    public void employeeCardSavesAnEmployeeWithTheHrRecordsAndAnAccount() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        saveRecord(main, "card_jobs", "1", "Cashier");
        saveRecord(main, "card_parts_hr", "1", "Sales");
        saveRecord(main, "card_work_shift", "1", "Morning");
        saveRecord(main, "card_salary_system", "1", "Monthly");
        // Each scalar subquery reads the single row its table holds after the four saves, giving
        // one line with four names.
        assertEquals("Cashier|Sales|Morning|Monthly", DocTestSupport.queryRow("select (select Name from Jobs), (select Name from HrParts), (select Name from Shifts), (select Name from SalarySystems)"));

        CardEmployees card = AppTestSupport.openPart(main, "card_employees");
        click(card, R.id.imgSearchRecord);
        card.codeField.setText("1");
        card.nameField.setText("Rami");
        card.job.setGUID(DocTestSupport.queryRow("select GUID from Jobs"));
        card.hrPart.setGUID(DocTestSupport.queryRow("select GUID from HrParts"));
        card.shift.setGUID(DocTestSupport.queryRow("select GUID from Shifts"));
        card.salary.setText("3000");
        // This first save has no salary system, so it must be refused with the salary-system
        // message and leave no employee row.
        click(card, R.id.imgSave);
        assertEquals(card.getLang(R.string.msg_salary_system_reguired), DocTestSupport.toast());
        card.salarySystem.setGUID(DocTestSupport.queryRow("select GUID from SalarySystems"));
        card.costCenterEdit.setGUID("B0000000-0000-4000-8000-000000000009");
        // The scan button starts the barcode activity for a result; the reply's SCAN_RESULT extra
        // fills the barcode that is saved as E7.
        click(card, R.id.scan_barcode);
        Intent asked = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(ArbBarcodeActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(card).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "E7"));
        click(card, R.id.imgSave);
        // The inner joins make the query return no row unless every link is set. The join to
        // Accounts on AccountGUID, with the account named Rami, shows that the save also made an
        // account for the employee.
        assertEquals("Rami|E7|3000|Cashier|Sales|Morning|Monthly|Rami", DocTestSupport.queryRow("select e.Name, e.Barcode, e.Salary, j.Name, h.Name, s.Name, y.Name, a.Name from Employees e"
                + " join Jobs j on j.GUID = e.JobGUID join HrParts h on h.GUID = e.HrPartGUID join Shifts s on s.GUID = e.ShiftGUID"
                + " join SalarySystems y on y.GUID = e.SalarySystemGUID join Accounts a on a.GUID = e.AccountGUID"));
    }

    @Test
    public void attendanceCardRecordsTheTimesOfTwoEmployees() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        employee();
        // A second employee on the same shift and salary system, without a barcode.
        sql("insert into Employees (GUID, Code, Name, SalarySystemGUID, ShiftGUID) values ('A1000000-0000-4000-8000-000000000044', '2', 'Lina', 'A1000000-0000-4000-8000-000000000043', '" + SHIFT + "')");
        CardPermanences card = AppTestSupport.openPart(main, "card_permanences");
        String[] employees = {EMPLOYEE, "A1000000-0000-4000-8000-000000000044"};
        // Two records on the same day, one per employee, at hour 8 + i with 15 minutes: 08:15 and
        // 09:15. queryRow joins columns with '|' and rows with a newline.
        for (int i = 0; i < 2; i++) {
            click(card, R.id.imgSearchRecord);
            card.employeeEdit.setGUID(employees[i]);
            card.dateEdit.setDate("2024-05-02");
            card.timeEdit.setTime(8 + i, 15);
            click(card, R.id.imgSave);
        }
        // each record is numbered and coded by its number, as the punch and the file import do
        assertEquals(EMPLOYEE + "|2024-05-02 08:15|1|1\nA1000000-0000-4000-8000-000000000044|2024-05-02 09:15|2|2",
                DocTestSupport.queryRow("select upper(EmployeeGUID), substr(DateTime, 1, 16), Code, Name from Permanences order by Number"));
    }

    @Test
    public void attendanceFileImportsTheKnownCodesAndListsTheUnknownOne() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        employee();
        // The first ten characters of the current date-time, used as the day of every punch line.
        String day = AppContext.getDateNow().substring(0, 10);
        EmployeePermanence punch = AppTestSupport.openPart(main, "employee_permanence");
        java.io.File file = new java.io.File(punch.getCacheDir(), "punches.csv");
        // Three lines of code,date-time: two for code 1 (Rami's employee code) and one for code
        // 77, which no employee has.
        java.nio.file.Files.write(file.toPath(), ("1," + day + " 08:00:00\n77," + day + " 08:05:00\n1," + day + " 17:00:00\n").getBytes());
        // This button starts a file picker for a result; the file's URI comes back as the result's
        // data.
        click(punch, R.id.permanence_barcode_scan);
        Intent picker = shadowOf(punch).getNextStartedActivityForResult().intent;
        shadowOf(punch).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        android.widget.ListView list = punch.findViewById(R.id.resident_list);
        // Polls up to 10 s until the list shows two rows, the two punches of code 1.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
        // Only the code-1 lines became Permanences rows; substr(12, 5) takes the hour and minute
        // from the stored date-time.
        assertEquals(EMPLOYEE + "|08:00\n" + EMPLOYEE + "|17:00", DocTestSupport.queryRow("select upper(EmployeeGUID), substr(DateTime, 12, 5) from Permanences order by DateTime"));
        // the code no employee has is listed to the user
        assertTrue(DocTestSupport.dialogText(), DocTestSupport.dialogText().contains("77"));
    }

    @Test
    public void attendancePunchByTheEmployeesCode() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        employee();
        EmployeePermanence punch = AppTestSupport.openPart(main, "employee_permanence");
        // Enter on the barcode field makes the punch, and the employee is found by the Barcode
        // column (E7), not by the code.
        punch.barcodeEdit.setText("E7");
        punch.barcodeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppTestSupport.idle(500);
        assertEquals(EMPLOYEE + "|" + AppContext.getDateNow().substring(0, 10), DocTestSupport.queryRow("select upper(EmployeeGUID), substr(Date, 1, 10) from Permanences"));
        // After a successful punch the field is emptied for the next scan.
        assertEquals("", punch.barcodeEdit.getStr());
        // An unknown barcode must add no row, and the list still shows only Rami's punch.
        punch.barcodeEdit.setText("X9");
        punch.barcodeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppTestSupport.idle(500);
        assertEquals("1", DocTestSupport.queryRow("select count(*) from Permanences"));
        assertEquals(1, ((android.widget.ListView) punch.findViewById(R.id.resident_list)).getAdapter().getCount());
    }

    @Test
    public void attendanceReportSetsWorkedMinutesAgainstTheShift() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        employee();
        String day = AppContext.getDateNow().substring(0, 10);
        // Two punches on one day, 08:00 and 17:30, give 09:30 worked. Against the 8-hour shift
        // this leaves a balance of 01:30.
        sql("insert into Permanences (GUID, Number, Date, DateTime, EmployeeGUID) values ('A1000000-0000-4000-8000-000000000051', 1, '" + day + "', '" + day + " 08:00:00', '" + EMPLOYEE + "')");
        sql("insert into Permanences (GUID, Number, Date, DateTime, EmployeeGUID) values ('A1000000-0000-4000-8000-000000000052', 2, '" + day + "', '" + day + " 17:30:00', '" + EMPLOYEE + "')");
        PermanenceReport report = ReportSteps.open(main, "permanence_report");
        ReportPreview preview = ReportSteps.run(report);
        assertEquals("Rami|" + day, ReportSteps.column(preview, "Name"));
        // row 0 is the employee's heading, row 1 the day
        StringBuilder day1 = new StringBuilder();
        for (String column : new String[]{"TimeBegin", "TimeEnd", "Hours", "HoursDay", "Balance"}) {
            // Each column string holds that column's rows joined by '|', so index 1 is the day
            // row.
            day1.append(day1.length() == 0 ? "" : "|").append(ReportSteps.column(preview, column).split("\\|")[1]);
        }
        assertEquals("08:00|17:30|09:30|8|01:30", day1.toString());
    }

    @Test
    public void attendanceReportShowsAnEmployeeWithASinglePunch() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        employee();
        String day = AppContext.getDateNow().substring(0, 10);
        // With a single punch and no later time, the report must still list the employee and the
        // day.
        sql("insert into Permanences (GUID, Number, Date, DateTime, EmployeeGUID) values ('A1000000-0000-4000-8000-000000000051', 1, '" + day + "', '" + day + " 08:00:00', '" + EMPLOYEE + "')");
        ReportPreview preview = ReportSteps.run(ReportSteps.open(main, "permanence_report"));
        assertEquals("Rami|" + day, ReportSteps.column(preview, "Name"));
    }
}
