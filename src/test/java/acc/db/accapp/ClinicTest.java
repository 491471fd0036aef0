/*
 * Covers the clinic screens: appointment types, the day-by-day appointment list and its
 * appointment card, the patient card, and the review card together with its report. Rows the tests
 * depend on are inserted by SQL, the cards are filled through their fields, and the results are
 * checked by SQL, by the text of list rows, or by report columns.
 */
package acc.db.accapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Clinic: appointment types, the appointments by day and their card, patients, reviews and their report. */
@RunWith(RobolectricTestRunner.class)
public class ClinicTest {

    /**
     * GUID of the patient inserted for the review test and then picked on the review card.
     */
    static final String PATIENT = "A1000000-0000-4000-8000-000000000061";

    /**
     * Clicks a view and then waits 1200 ms so that saves and screen changes settle before the next
     * step.
     */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppTestSupport.idle(1200);
    }

    static void sql(String sql) throws Exception {
        AppContext.getDatabase().execSQL(sql);
    }

    @Test
    public void appointmentAddedFromItsDayShowsUnderThatDay() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // The customer Huda is later picked on the appointment card by this GUID.
        sql("insert into Customers (GUID, Code, Name) values ('A1000000-0000-4000-8000-000000000062', '1', 'Huda')");
        CardTypeAppointments types = AppTestSupport.openPart(main, "card_type_appointments");
        click(types, R.id.imgSearchRecord);
        types.codeField.setText("1");
        types.nameField.setText("Checkup");
        click(types, R.id.imgSave);
        types.finish();
        // TypeApp is expected to hold only the type just saved, so later steps read its GUID
        // without a filter.
        assertEquals("Checkup", DocTestSupport.queryRow("select Name from TypeApp"));

        Appointments days = AppTestSupport.openPart(main, "appointments");
        ViewGroup list = days.findViewById(R.id.boxList1);
        // Takes the first eight characters of today's date: the year, the month and the dash after
        // it, which becomes the prefix of each day's date.
        String month = AppContext.getDateNow().substring(0, 8);
        // The list starts at day 1 of the current month, so child 9 is the 10th. The second line
        // of its texts is that day's date.
        View day = list.getChildAt(9);
        assertEquals(month + "10", AppTestSupport.texts(day).split("\n")[1]);
        day.findViewById(R.id.btn_more).performClick();
        CardAppointments card = AppTestSupport.startNext(days);
        // The card opened from the day's more button starts on that day.
        assertEquals(month + "10", card.calendarEdit.getDate().substring(0, 10));
        card.codeField.setText("1");
        card.startTime.setTime(9, 0);
        card.endTime.setTime(9, 30);
        card.typeEdit.setGUID(DocTestSupport.queryRow("select GUID from TypeApp"));
        card.customerEdit.setGUID("A1000000-0000-4000-8000-000000000062");
        card.priceEdit.setText("50");
        click(card, R.id.imgSave);
        card.onBackPressed();
        AppTestSupport.idle(500);
        // After going back, the list's first child is expected to show the saved appointment's
        // type and customer.
        String texts = AppTestSupport.texts(list.getChildAt(0));
        assertTrue(texts, texts.contains("Checkup") && texts.contains("Huda"));
    }

    @Test
    public void daysAfterTheLastAppointmentAreInItsMonth() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        java.util.Calendar next = java.util.Calendar.getInstance();
        next.add(java.util.Calendar.MONTH, 1);
        // Locale.US keeps the digits ASCII so the prefix matches the dates the list shows.
        String month = new java.text.SimpleDateFormat("yyyy-MM-", java.util.Locale.US).format(next.getTime());
        sql("insert into Appointments (GUID, Code, Date) values ('A1000000-0000-4000-8000-000000000063', '1', '" + month + "01 00:00:00')");
        Appointments days = AppTestSupport.openPart(main, "appointments");
        ViewGroup list = days.findViewById(R.id.boxList1);
        // With the only appointment on the 1st of next month, child 1 of the list reads the 02 of
        // that same month.
        assertEquals(month + "02", AppTestSupport.texts(list.getChildAt(1)).split("\n")[1]);
    }

    @Test
    public void patientCardSavesThePatient() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        CardPatients card = AppTestSupport.openPart(main, "card_patients");
        click(card, R.id.imgSearchRecord);
        card.codeField.setText("P1");
        card.nameField.setText("Omar");
        card.phone.setText("0551112222");
        // the calendar field keeps years from 2000 on (ArbDbCalendarEdit.getChangeDate): 1990 would be saved as 2000
        card.birthday.setDate("2005-04-01");
        card.female.setChecked(true);
        card.bloodCode.setText("3");
        click(card, R.id.imgSave);
        // Checking female stores Gender 1. substr keeps just the date part of the stored birthday.
        assertEquals("Omar|0551112222|2005-04-01|1|3", DocTestSupport.queryRow("select Name, Phone, substr(Birthday, 1, 10), Gender, BloodCode from Patients"));
    }

    @Test
    public void reviewCardSavesAVisitAndTheReportListsIt() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        sql("insert into Patients (GUID, Code, Name) values ('" + PATIENT + "', '1', 'Omar')");
        CardReviews card = AppTestSupport.openPart(main, "reviews");
        click(card, R.id.imgSearchRecord);
        card.codeField.setText("R1");
        click(card, R.id.imgSave);
        // Saving with only a code leaves Reviews empty. The second save, made after the patient
        // and visit details are set, is the one checked by the report.
        assertEquals("0", DocTestSupport.queryRow("select count(*) from Reviews"));
        card.patientEdit.setGUID(PATIENT);
        card.maladyEdit.setText("Flu");
        card.treatmentEdit.setText("Rest");
        card.drugEdit.setText("Paracetamol");
        card.priceEdit.setText("40");
        click(card, R.id.imgSave);
        card.finish();
        ReviewsReport report = ReportSteps.open(main, "revisions_report");
        ReportPreview preview = ReportSteps.run(report);
        // The report's PatientName and Malady columns must show the visit just saved.
        assertEquals("Omar", ReportSteps.column(preview, "PatientName"));
        assertEquals("Flu", ReportSteps.column(preview, "Malady"));
    }
}
