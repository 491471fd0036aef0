/*
 * Builds the SQL for the activation balance report from the date range and an optional customer,
 * and passes it to BalanceActivePreview through putReportExtras. startReport binds the customer
 * field, so it must run before applyScanResult reads it.
 */
package acc.db.acclva;

import acc.db.accapp.AppState;
import acc.db.accapp.BaseReportActivity;
import acc.db.accapp.SelectionFilter;
import acc.db.acclib.CustomersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

import app.activation.ActivationUtils;

public class BalanceActiveReport extends BaseReportActivity {
    public CustomersEdit customerEdit;

    @Override
    public final void applyScanResult(final boolean selectMode, final SelectionFilter scanFilter) {
        super.applyScanResult(selectMode, scanFilter);
        try {
            final String customerGuid = this.customerEdit.getGUID();
            this.dateFrom = this.dateFromEdit.getDate();
            this.dateTo = this.dateToEdit.getDateEnd();
            this.customerEdit.getName();

            final String where = " where DateTime >= '" + this.dateFrom + "' ";
            // Rows are limited to non-zero prices and to the agent GUID returned by
            // agentGuidForDatabase.
            String whereClause = where + " and DateTime <= '" + this.dateTo + "'" + " and (Price <> 0) "
                + " and (Agent = '" + ActivationUtils.agentGuidForDatabase() + "') ";

            // The all-zero customer GUID leaves out the customer condition, so every customer of
            // the agent is listed.
            if (!customerGuid.equals("00000000-0000-0000-0000-000000000000"))
                whereClause += " and (CustomerGUID = '" + customerGuid + "') ";


            // Sums Price per ID, customer, app and current activation state. Rows are sorted by
            // CustomerGUID first because the preview opens a new header whenever that GUID
            // changes. The empty CustomerName, SystemName and Type columns are filled in by the
            // preview.
            String sql = " select '' as CustomerName, ID, sum(Price) as Price, '' as SystemName,"
            + " '' as Type, CustomerGUID, AppID, CurrentActive from ActivationMovement " + whereClause +
                    " group by ID, CustomerGUID, AppID, CurrentActive " +
            " order by CustomerGUID, AppID, ID ";

            // The query text is logged only when ArbDeveloper.isApp is set.
            if(ArbDeveloper.isApp)
                ArbGlobal.addMes(sql);

            this.reportType = this.getLang(R.string.act_balance_report);
            final Intent i = new Intent(this, BalanceActivePreview.class);
            this.putReportExtras(i, sql, selectMode);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc307", ex);
        }
    }

    @Override
    public final int getTitleId() {
        return R.string.act_balance_report;
    }

    @Override
    public final int getLayoutId() {
        this.reportKey = "activation_balance_report";
        return R.layout.activation_balance_report;
    }

    @Override
    public final void onLoadData() {
        // This order fixes the indices the preview uses: name 0, ID 1, price 2, system 3, type 4,
        // CustomerGUID 5, AppID 6, CurrentActive 7.
        this.addItem(1.5F, 2, R.string.rep_customer, "CustomerName");
        this.addItem(1.0F, 2, R.string.act_id, "ID");
        this.addItem(1.0F, 2, R.string.price_label, "Price");
        this.addItem(1.0F, 2, R.string.act_system_name, "SystemName");
        this.addItem(2.5F, 2, R.string.act_balance_type, "Type");
        this.addTextRow("CustomerGUID");
        this.addTextRow("AppID");
        this.addTextRow("CurrentActive");
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);
        this.customerEdit = view.findViewById(R.id.customerEdit);
        TextView tx = view.findViewById(R.id.customerText);
        customerEdit.labelView = tx;
        this.customerEdit.loadCustomers(this);
        if(AppState.activation.db == null) {
            this.errorSettingClose();
        }
    }
}
