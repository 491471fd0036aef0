/*
 * Reads the report's filter controls, builds a SQL query over ActivationMovement, and passes it
 * with the report title to ActivationRecordPreview through putReportExtras. startReport binds the
 * customer, ID and check-box views, so it must run before applyScanResult, which reads them.
 * onLoadData declares the columns, and their order, from ID at index 0 to AppID at 17, lines up
 * with the indices ActivationRecordPreview reads.
 */
package acc.db.acclva;

import acc.db.accapp.ArbDbBarcodeEdit;
import acc.db.accapp.AppState;
import acc.db.accapp.BaseReportActivity;
import acc.db.accapp.SelectionFilter;
import acc.db.acclib.CustomersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

public class ActivationRecordReport extends BaseReportActivity {
    public CheckBox priceFilterCheck;
    public ArbDbBarcodeEdit idEdit;
    public CustomersEdit customerEdit;
    public CheckBox zeroFilterCheck;

    @Override
    public final void applyScanResult(final boolean selectMode, final SelectionFilter scanFilter) {
        super.applyScanResult(selectMode, scanFilter);
        try {
            final int recordID = this.idEdit.getInt();
            final String customerGuid = this.customerEdit.getGUID();
            dateFrom = this.dateFromEdit.getDate();
            dateTo = this.dateToEdit.getDateEnd();
            this.customerEdit.getName();
            // The date bounds are quoted into the text. dateFrom comes from getDate and dateTo
            // from getDateEnd.
            final String where = " where DateTime >= '" + dateFrom + "' ";
            String whereClause = where + " and DateTime <= '" + dateTo + "'";
            // The customer and ID conditions are added only when set: the all-zero customer GUID
            // or an ID of 0 leaves them out.
            if (!customerGuid.equals("00000000-0000-0000-0000-000000000000"))
                whereClause = whereClause + " and (CustomerGUID = '" + customerGuid + "') ";
            if (recordID != 0)
                whereClause = whereClause + " and (ID = " + recordID + ") ";
            // With the zero box unticked and no ID, Daily rows priced zero are dropped;
            // zero-priced rows of other operations stay unless the price filter below also
            // applies.
            if (!zeroFilterCheck.isChecked() && (recordID == 0))
                whereClause = whereClause + " and (Operation <> 'Daily' or Price <> 0) ";
            String sql = " select '' as CustomerName, ID, DateTime as Date, DateTime as Time,"
                    + " Price, PreviousBalance, CurrentBalance, PreviousBox, CurrentBox,"
                    + " Operation, '' as PreviousType, '' as CurrentType, '' as UserName,"
                    + " UserGUID, CustomerGUID, PreviousActive, CurrentActive, AppID"
                    + " from ActivationMovement " + whereClause;
            // With no box ticked and no ID, every zero-priced row is dropped. Ticking only the
            // price box keeps zero-priced non-Daily rows, and ticking the zero box or entering an
            // ID keeps every row.
            if (!priceFilterCheck.isChecked() && !zeroFilterCheck.isChecked() && (recordID == 0)) {
                sql = sql + " and (Price <> 0) ";
            }
            // Newest first. The query text is logged only when ArbDeveloper.isApp is set.
            sql = sql + " order by DateTime DESC  ";
            if(ArbDeveloper.isApp)
                ArbGlobal.addMes(sql);

            this.reportType = this.getLang(R.string.act_movement_report);
            final Intent i = new Intent(this, ActivationRecordPreview.class);
            this.putReportExtras(i, sql, selectMode);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc307", ex);
        }
    }

    @Override
    public final int getTitleId() {
        return R.string.act_movement_report;
    }

    @Override
    public final int getLayoutId() {
        this.reportKey = "activation_movement_report";
        return R.layout.activation_movement_report;
    }

    @Override
    public final void onLoadData() {
        // The preview indexes cells by this declaration order: ID at 0, CustomerName at 1, then
        // the date row, and so on up to AppID at 17.
        this.addItem(1.0F, 2, R.string.act_id, "ID");
        this.addItem(2.0F, 2, R.string.rep_customer, "CustomerName");
        this.addDateRow(1.0F);
        this.addItem(1.0F, 8, R.string.rep_time, "Time").visible = false;
        this.addRow(R.string.price_label, "Price");
        this.addItem(1.0F, 5, R.string.act_previous_balance, "PreviousBalance").visible = false;
        this.addItem(1.0F, 5, R.string.act_current_balance, "CurrentBalance").visible = false;
        this.addItem(1.0F, 5, R.string.rep_previous_balance, "PreviousBox").visible = false;
        this.addRow(R.string.rep_closing_balance, "CurrentBox");
        this.addItem(1.5F, 2, R.string.act_operation, "Operation");
        this.addItem(2.0F, 2, R.string.act_previous_type, "PreviousType");
        this.addItem(2.0F, 2, R.string.act_current_type, "CurrentType");
        this.addItem(1.0F, 2, R.string.rep_user, "UserName").visible = false;
        this.addTextRow("UserGUID");
        this.addTextRow("CustomerGUID");
        this.addTextRow("PreviousActive");
        this.addTextRow("CurrentActive");
        this.addTextRow("AppID");
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);
        this.customerEdit = view.findViewById(R.id.customerEdit);
        TextView tx = view.findViewById(R.id.customerText);
        customerEdit.labelView = tx;
        this.customerEdit.loadCustomers(this);
        this.idEdit = view.findViewById(R.id.idEdit);
        this.idEdit.setActivity(this);
        this.zeroFilterCheck = view.findViewById(R.id.zeroFilterCheck);
        this.priceFilterCheck = view.findViewById(R.id.priceFilterCheck);
        if(AppState.activation.db == null) {
            this.errorSettingClose();
        }
        // A positive ID in the intent extras preselects one record. A set ID also turns off both
        // zero-price filters in applyScanResult.
        final int id = this.getExtrasInt("ID");
        if(id > 0)
            this.idEdit.setInt(id);
    }
}
