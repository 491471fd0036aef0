/*
 * Filter screen for the activations report. onLoadData declares the report columns in a fixed
 * order, which the select in applyScanResult repeats and SalesActivePreview reads by position.
 * startReport binds the filter views and shows or hides sections according to the activation
 * object's state. applyScanResult then reads the filters, sets column visibility, builds a WHERE
 * clause and one of two SELECTs over the activates table, and passes flags to SalesActivePreview
 * as intent extras. finish reloads the main activity's balance before closing.
 */
package acc.db.acclva;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;
import acc.db.accapp.AppStorage;
import acc.db.accapp.AppState;
import acc.db.accapp.ArbDBEditText;
import acc.db.accapp.BaseReportActivity;
import acc.db.accapp.ReportPreview;
import acc.db.accapp.SelectionFilter;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GeneralSpinner;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

import app.activation.ActivationUtils;

import java.util.ArrayList;

public class SalesActiveReport extends BaseReportActivity {

    // Public Functions
    @Override
    public final int getLayoutId() {
        // Besides returning the layout, this sets reportKey.
        reportKey = "activation_report";
        return R.layout.acclva_sales_active_report;
    }

    @Override
    public final int getTitleId() {
        return R.string.Incoming;
    }

    @Override
    public final void onLoadData() {
        // Columns are added in the same order as the select lists its columns. SalesActivePreview
        // reads positions such as 21 to 25 (AppID, Bills, CustomerGUID, UserGUID, IsBlock) by
        // number, so inserting or moving an entry here or in the select shifts them.
        addItem(1.5, 2, R.string.Customer, "Customer");
        addItem(1, 2, R.string.ID, "ID");
        addItem(1, 9, R.string.Date, "Date").visible = false;
        addItem(1, 9, R.string.Modify, "Modify").visible = false;
        addItem(1, 9, R.string.Version, "Version").visible = false;

        addItem(1.5, 2, R.string.Name, "Name").visible = false;
        addItem(1, 2, R.string.Qty, "Qty").visible = false;
        addItem(1, 2, R.string.App, "SystemName");
        addItem(2.5, 2, R.string.Type, "Type");

        // Price is a titled item only for the country "Turkey"; otherwise it goes through
        // addTextRow in the same place, and Bill below follows the same rule.
        if (AppState.activation.country.equals("Turkey")) {
            addItem(1, 2, R.string.PriceOf, "Price");
        } else {
            addTextRow("Price");
        }

        addTextRow("DiscValue");
        addTextRow("DiscRate");
        addItem(1, 2, R.string.Disc, "Disc").visible = false;
        addItem(1, 2, R.string.PriceNet, "PriceNet");

        if (AppState.activation.country.equals("Turkey")) {
            addItem(1, 2, R.string.BillID, "Bill");
        } else {
            addTextRow("Bill");
        }

        addItem(1, 2, R.string.State, "State");
        addItem(1, 2, R.string.User, "User").visible = false;

        addItem(1, 2, R.string.PhoneNumber, "Phone").visible = false;
        addItem(1, 2, R.string.Email, "Email").visible = false;
        addItem(1, 2, R.string.Notes, "Notes").visible = false;
        addItem(1, 2, R.string.Country, "Country").visible = false;
        addTextRow("AppID");
        addTextRow("Bills");
        addTextRow("CustomerGUID");
        addTextRow("UserGUID");
        addTextRow("IsBlock");

        // DateKey
        addItem(1, 9, R.string.DateKey, "DateKey").visible = false;

        // Agent
        if (AppState.activation.isKnownDevice) {
            // Agent is a titled item only on known devices.
            addItem(1, 2, R.string.Agent, "Agent").visible = false;
        } else {
            addTextRow("Agent");
        }
    }

    @Override
    public final void finish() {
        // If reloadBalance throws, the error is logged under DB202 and quitFinish still runs.
        try {
            try {
                AppContext.mainActivity.reloadBalance("report");
            } catch (Exception e) {
                ArbGlobal.addError("DB202", e);
            }

            // Finish
            quitFinish();
        } catch (Exception e) {
            // If quitFinish itself throws, the error is logged under the same code.
            ArbGlobal.addError("DB202", e);
        }
    }

    // Protected Functions
    @Override
    public final void setEndHistory() {
        // After the base step, a mainGuid other than the all-zero GUID preselects that customer.
        super.setEndHistory();

        // Customer
        if (!mainGuid.equals("00000000-0000-0000-0000-000000000000")) {
            customerEdit.setGUID(mainGuid);
        }
    }

    @Override
    public void startReport(View view) {
        // The views bound here are read later by applyScanResult, so this must run first.
        super.startReport(view);

        // Customers
        customerEdit = view.findViewById(R.id.customerEdit);
        customerEdit.labelView = view.findViewById(R.id.customerRef);
        customerEdit.loadCustomers(this);

        // Accounts
        accountEdit = view.findViewById(R.id.accountEdit);
        accountEdit.labelView = view.findViewById(R.id.accountRef);
        accountEdit.loadAssemblyAccounts(this);

        // Report Mode
        detailCheck = view.findViewById(R.id.detailCheck);
        fullOnlyCheck = view.findViewById(R.id.fullOnlyCheck);
        billCheck = view.findViewById(R.id.billCheck);
        autoPriceCheck = view.findViewById(R.id.autoPriceCheck);
        calculateBalanceCheck = view.findViewById(R.id.calculateBalanceCheck);

        // IdEdit
        idEdit = view.findViewById(R.id.idEdit);

        // AppSpinner
        appSpinner = view.findViewById(R.id.appSpinner);
        // The spinner labels are the translated titleIds in order, and applyScanResult maps the
        // chosen index to an app id by position.
        int[] appNameIds = AppState.activation.titleIds;
        String[] appNames = new String[appNameIds.length];
        for (int index = 0; index < appNameIds.length; index++) {
            appNames[index] = AppContext.translate(appNameIds[index]);
        }
        appSpinner.setItems(this, null, appNames, null, appNames, appNames, null);

        // Check Db
        if (AppState.activation.db == null) {
            // Without an activation database, the screen closes through errorSettingClose.
            errorSettingClose();
        }

        // Overseas
        if (AppState.activation.isKnownDevice) {
            // The overseas section shows only on known devices, and the bill section only for the
            // country "Turkey".
            view.findViewById(R.id.overseasLayout).setVisibility(View.VISIBLE);
        }

        if (AppState.activation.country.equals("Turkey")){
            view.findViewById(R.id.billLayout).setVisibility(View.VISIBLE);
        }
    }

    // Finish Select Data
    @Override
    public final void applyScanResult(boolean isQuick, SelectionFilter filter) {
        // Work happens in two phases. Reading the filters comes first, and any exception there
        // logs Acc307 and returns before a query is built; building the SQL and the preview intent
        // comes second.
        super.applyScanResult(isQuick, filter);

        String customerGuid, userGuid, appID, reportsGuid;
        boolean isGroupCustomer, isFullOnly, isCheckBill, isCalculateBalance;

        int id = 0;

        try {
            // Filter customer
            customerGuid = customerEdit.getGUID();
            // The Customer column shows only when no single customer is chosen.
            findItem("Customer").visible = customerGuid.equals("00000000-0000-0000-0000-000000000000");
            setAccountFilter(customerEdit, accountEdit, null, null);
            isCalculateBalance = calculateBalanceCheck.isChecked();

            // Filter
            dateFrom = dateFromEdit.getDate();
            dateTo = dateToEdit.getDateEnd();
            // detailCheck sets the query shape: checked selects one row per activation, unchecked
            // groups rows and counts them.
            isGroupCustomer = detailCheck.isChecked();
            isFullOnly = fullOnlyCheck.isChecked();
            isCheckBill = billCheck.isChecked();
            userGuid = usersEdit.getGUID();

            // Reports GUID
            reportsGuid = accountEdit.getReportGUID();

            // AppID
            appID = "";
            int appIndex = appSpinner.getIndex();
            // Index 0 leaves appID empty, so no app condition is added. Index k uses case k - 1,
            // so index 3 gives the third id in this switch, and unknown indexes fall back to "".
            if (appIndex > 0) {
                switch (appIndex - 1) {
                    case 0: appID = "com.taldavik.windows"; break;
                    case 1: appID = "com.taldavik.account"; break;
                    case 2: appID = "com.taldavik.business"; break;
                    case 3: appID = "com.taldavik.pos"; break;
                    case 4: appID = "com.taldavik.distribution"; break;
                    case 5: appID = "com.taldavik.waiter"; break;
                    case 6: appID = "com.taldavik.menu"; break;
                    case 7: appID = "com.taldavik.delivery"; break;
                    case 8: appID = "com.taldavik.admin"; break;
                    case 9: appID = "com.taldavik.orders"; break;
                    case 10: appID = "com.taldavik.display"; break;
                    case 11: appID = "com.taldavik.smartpos"; break;
                    case 12: appID = "com.taldavik.shop"; break;
                    default: appID = ""; break;
                }
            }

            // ID
            if (idEdit.getInt() > 0) {
                // An ID of zero or below leaves id at 0, which adds no ID condition.
                id = idEdit.getInt();
            }

            // Columns
            if (!AppStorage.isViewIdState("activation_options")) {
                // Without the activation_options view state, Disc and PriceNet are hidden, which
                // also turns off isShowDisc and isShowTotal for the preview.
                findItem("Disc").visible = false;
                findItem("PriceNet").visible = false;
            }

            if (!isCheckBill) {
                // The Bill column shows only when the bill check is on.
                findItem("Bill").visible = false;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc307", e);
            return;
        }

        // Filter
        ArrayList items = reportItems;
        try {
            // Visibility follows the checkbox values read above, before the balance overrides
            // below, so the shown columns follow the form even when the query is forced. Both
            // branches hide State in full-only mode and pass the item list to copyRowsFromList.
            if (isGroupCustomer) {
                findItem("State").visible = !isFullOnly;
                findItem("Qty").visible = false;
                ReportPreview.copyRowsFromList(items);
            } else {
                // Detail
                findItem("State").visible = !isFullOnly;
                findItem("ID").visible = false;
                findItem("Date").visible = false;

                findItem("Name").visible = false;
                findItem("Qty").visible = true;
                findItem("Modify").visible = false;
                findItem("Version").visible = false;
                findItem("Phone").visible = false;
                findItem("Email").visible = false;
                findItem("Notes").visible = false;
                findItem("Country").visible = false;

                findItem("DateKey").visible = false;

                ReportPreview.copyRowsFromList(items);
            }

            // Calculate Balance
            if (isCalculateBalance) {
                // Init
                userGuid = "00000000-0000-0000-0000-000000000000";
                // Balance mode ignores the user, customer and app filters and forces the
                // per-activation, full-only query, whatever the form shows.
                customerGuid = "00000000-0000-0000-0000-000000000000";
                isGroupCustomer = true;
                appID = "";
                isFullOnly = true;
            }

            // Cond
            String sCond = " where (IsBlockFull = 0)  and (Agent = '" + ActivationUtils.agentGuidForDatabase() + "') ";

            // ID
            if (id != 0) {
                // Each query starts limited to IsBlockFull = 0 and the current agent's value; each
                // active filter appends one more and-clause.
                sCond += " and ID = " + Integer.toString(id);
            }

            // User
            if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sCond += " and UserGUID = '" + userGuid + "' ";
            }

            // App
            if (!appID.equals("")) {
                sCond += " and (AppID = '" + appID + "') ";
            }

            // Customer
            if (!customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sCond += " and (CustomerGUID = '" + customerGuid + "') ";
            }

            // Account
            if (!reportsGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // The account filter keeps customers whose GUIDs come from the subquery returned
                // by getCustomerGuidsSql.
                sCond += " and (CustomerGUID in (" + AccountUtils.getCustomerGuidsSql(reportsGuid) + ")) ";
            }

            // Full Only Mode
            if (isFullOnly) {
                // Full-only mode keeps rows with a non-empty Key1, IsBlock 0 and Bills starting
                // with full_.
                sCond += " and (Key1 <> '') and (IsBlock = 0) and (Bills like 'full_%') ";
            }

            // Calculate Balance
            if (isCalculateBalance) {
                // Balance mode also excludes this fixed list of customer GUIDs.
                sCond += " and CustomerGUID not in ('C4AE6D92-6B6F-4FCB-BDC4-9313143AA287', "
                        + "'D4AE6D92-6B6F-4FCB-BDC4-9313143AA287', '48741095-C39D-4799-98C3-BFCE600DF0EF', "
                        + "'D790D6BB-4632-4BBA-AC4B-D2B40CE90ACF', '45DDF169-648D-450E-9AF1-F3F4C220E614', "
                        + "'906C9719-3264-4763-B36D-2140850B2B1D', '4C9D8C3B-095D-4F84-8D44-B03BD71D5120') ";
            }

            // Select Report
            String sql;

            // The per-activation select returns one row per record, with Qty fixed at 1 and
            // Customer empty so that the preview treats each row as a detail.
            if (isGroupCustomer) {
                // Customer
                sql = " select '' as Customer, ID, Date, Modify, Version, Customer as Name, " +
                        "1 as Qty, '' as SystemName, '' as Type, "
                        + "Price, DiscValue, DiscRate, '' as Disc, '' as PriceNet, '' as Bill, '' "
                        + "as State, '' as User, Phone, Email, "
                        + "Notes, Country, AppID, Bills, CustomerGUID, UserGUID, IsBlock, DateKey,"
                        + " Agent "
                        + " from activates " + sCond;

                // Group
                sql += " order by CustomerGUID, ";
                // CustomerGUID sorts first, which the preview needs to start a header at each
                // change of GUID. App ids then rank by this CASE (unlisted ids get 1000), followed
                // by newest Modify and then ID.
                sql += " case AppID";
                sql += "    when 'com.taldavik.windows' then 1";
                sql += "    when 'com.taldavik.account' then 2";
                sql += "    when 'com.taldavik.business' then 3";
                sql += "    when 'com.taldavik.pos' then 4";
                sql += "    when 'com.taldavik.smartpos' then 5";
                sql += "    when 'com.taldavik.distribution' then 6";
                sql += "    when 'com.taldavik.waiter' then 7";
                sql += "    when 'com.taldavik.menu' then 8";
                sql += "    when 'com.taldavik.delivery' then 9";
                sql += "    when 'com.taldavik.admin' then 10";
                sql += "    when 'com.taldavik.orders' then 11";
                sql += "    when 'com.taldavik.display' then 12";
                sql += "    else 1000 ";
                sql += " end, ";
                sql += " Modify DESC, ID ";
            } else {
                // Details
                sql = " select '' as Customer, '' as ID, '' as Date, '' as Modify, '' as Version, "
                        + "'' as Name, count(*) as Qty, '' as SystemName, '' as Type, "
                        + "Price, DiscValue, DiscRate, '' as Disc, '' as PriceNet, '' as Bill, '' "
                        + "as State, '' as User, '' as Phone, '' as Email, "
                        + "'' as Notes, '' as Country, AppID, Bills, CustomerGUID,"
                        + " '00000000-0000-0000-0000-000000000000' as UserGUID, "
                        + "IsBlock, '' as DateKey, '' as Agent "
                        + " from activates " + sCond;

                // Group
                sql += " group by AppID, Bills, CustomerGUID, IsBlock, Price, DiscValue, DiscRate ";

                // Order
                sql += " order by CustomerGUID, ";
                // The grouped select counts rows per app, bill type, customer, block state and
                // price fields into Qty, and leaves per-record columns empty. UserGUID is a
                // constant literal that getUserName turns into "". Sorting matches the other query
                // but ends with Bills.
                sql += " case AppID";
                sql += "    when 'com.taldavik.windows' then 1";
                sql += "    when 'com.taldavik.account' then 2";
                sql += "    when 'com.taldavik.business' then 3";
                sql += "    when 'com.taldavik.pos' then 4";
                sql += "    when 'com.taldavik.smartpos' then 5";
                sql += "    when 'com.taldavik.distribution' then 6";
                sql += "    when 'com.taldavik.waiter' then 7";
                sql += "    when 'com.taldavik.menu' then 8";
                sql += "    when 'com.taldavik.delivery' then 9";
                sql += "    when 'com.taldavik.admin' then 10";
                sql += "    when 'com.taldavik.orders' then 11";
                sql += "    when 'com.taldavik.display' then 12";
                sql += "    else 1000 ";
                sql += " end , ";

                sql += " Bills ";
            }

            if (ArbDeveloper.isApp) {
                // The SQL text is logged only when ArbDeveloper.isApp is set.
                ArbGlobal.addMes(sql);
            }

            reportType = getLang(R.string.Incoming);

            // These extras are read by SalesActivePreview.setFilter; isAutoPrice also requires a
            // known device.
            Intent reportIntent = new Intent(this, SalesActivePreview.class);
            reportIntent.putExtra("isCalculateBalance", isCalculateBalance);
            reportIntent.putExtra("isCheckBill", isCheckBill);
            reportIntent.putExtra("isAutoPrice", (autoPriceCheck.isChecked()) && AppState.activation.isKnownDevice);
            reportIntent.putExtra("isShowTotal", findItem("PriceNet").visible);
            reportIntent.putExtra("isShowDisc", findItem("Disc").visible);

            putReportExtras(reportIntent, sql, isQuick);
        } catch (Exception e) {
            ArbGlobal.addError("Acc307", e);
        }
    }

    // Members
    public CheckBox detailCheck;
    public CheckBox fullOnlyCheck;
    public CheckBox billCheck;
    public CheckBox autoPriceCheck;
    public CheckBox calculateBalanceCheck;
    public GeneralSpinner appSpinner;
    public ArbDBEditText idEdit;
    public CustomersEdit customerEdit;
    public AccountsEdit accountEdit;
}
