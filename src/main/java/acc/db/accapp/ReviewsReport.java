/*
 * Builds the query for a report of patient reviews between two dates, with optional patient and
 * user filters, and hands it to ReportPreview through an Intent. startReport binds this class's
 * own date, patient and user editors, and refreshReport reads them, so startReport has to run
 * first.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.PatientsEdit;
import acc.db.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public class ReviewsReport extends BaseReportActivity {

    public CalendarEdit fromDateEdit, toDateEdit;
    public PatientsEdit patientsEdit;
    public UsersEdit usersEdit4;

    @Override
    public final int getLayoutId() {
        // reportKey is set as a side effect of asking for the layout id.
        reportKey = "revisions_report";
        return R.layout.revisions_report;
    }

    @Override
    public final int getTitleId() {
        return R.string.revisions_report_title;
    }

    @Override
    public final void onLoadData() {
        // These column names match the fields and aliases selected in refreshReport.
        addItem(2.0, 2, R.string.commission_patient, "PatientName");
        addDateRow(1.0);
        addItem(1.0, 2, R.string.price, "Price");
        addItem(1.0, 2, R.string.col_malady, "Malady");
        addItem(1.0, 2, R.string.col_treatment, "Treatment");
        addItem(1.0, 2, R.string.drug_title, "Drug");
        addItem(1.0, 2, R.string.account_name_title, "UserName");
    }

    public void clickCancel(View view) {
        finish();
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);
        try {
            fromDateEdit = (CalendarEdit) view.findViewById(R.id.txtDateFrom);
            fromDateEdit.bindHost(this);
            // Only the start date is preset, to AppOptions.currentDate. Any failure while binding
            // is logged as Acc155, and the editors after it stay unbound.
            fromDateEdit.setDate(AppOptions.currentDate);
            toDateEdit = (CalendarEdit) view.findViewById(R.id.txtDateTo);
            toDateEdit.bindHost(this);
            patientsEdit = (PatientsEdit) view.findViewById(R.id.patientEdit);
            patientsEdit.loadPatients(this);
            usersEdit4 = (UsersEdit) view.findViewById(R.id.userEdit);
            usersEdit4.setupUsers(this);
        }catch (Exception err){
            ArbGlobal.addError("Acc155",err);
        }
    }

    @Override
    public final void refreshReport(boolean newReport) {
        super.refreshReport(newReport);
        try {
            String fieldName = newReport ? AppContext.getLatinNameColumn() : AppContext.getNameColumn();
            String fromDate = fromDateEdit.getDate();
            String toDate = toDateEdit.getDateEnd();
            String patientGUID = patientsEdit.getGUID();
            String userGUID = usersEdit4.getGUID();

            // Both joins are left joins, so reviews without a patient or user still appear. A
            // missing user gives an empty UserName, while PatientName has no Coalesce.
            String sql = " select Patients." + fieldName + " as PatientName, Reviews.Date, Reviews.Price, Reviews.Malady, Reviews.Treatment, Reviews.Drug " +
                    " , Coalesce(Users." + fieldName + ", '') as UserName " +
                    " from Reviews " +
                    " left join Patients on Patients.Guid = Reviews.PatientGUID " +
                    " left join Users on Users.Guid = Reviews.UserGUID ";

            String where = " where Reviews.Date >= '" + fromDate + "' ";
            where += " and Reviews.Date <= '" + toDate + "'";

            // Each GUID filter is added only when the picked GUID differs from the all-zero GUID.
            if(!patientGUID.equals("00000000-0000-0000-0000-000000000000"))
                where += " and Reviews.PatientGUID = '" + patientGUID + "' ";

            if(!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                where += " and Reviews.UserGUID = '" + userGUID + "' ";

            sql += where;

            sql += " order by Reviews.Date ";

            // Rows ordered by review date are shown through the generic ReportPreview.
            Intent i = new Intent(this, ReportPreview.class);
            putReportExtras(i,sql,newReport);

        }catch (Exception err){
            ArbGlobal.addError("Acc307",err);
        }
    }
}
