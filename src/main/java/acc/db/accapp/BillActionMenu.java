/*
 * Builds and handles the action menu of the point-of-sale bill screen. showFor stores the activity
 * and then calls execute. startMenu adds rows by numeric id, depending on the app type, view
 * permissions, the enable flags and the connection settings. clickMenu sends the chosen id back to
 * the stored activity. Both startMenu and clickMenu read the stored activity, so it must be set
 * through showFor before either runs. The exit row is always added, and always last.
 */
package acc.db.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

public final class BillActionMenu extends ArbMenu {

    /**
     * Set by showFor. clickMenu uses it for every action, and startMenu reads its currentGuid.
     */
    public PosBillActivity activity;
    /**
     * Gates the save row (id 2). The flags below gate search (6), settings (5), cost prices (4)
     * and pay (3).
     */
    public boolean showOpenItem = true;
    public boolean searchEnabled = true;
    public boolean settingsEnabled = true;
    public boolean costPricesEnabled = true;
    public boolean payEnabled = true;


    public final void showFor(PosBillActivity activity, View anchor) {
        // Stored before execute because the menu callbacks read this field, not the argument.
        this.activity = activity;
        super.execute(activity, anchor);
    }


    @Override
    public final void clickMenu(int id) {
        PosBillActivity a = this.activity;
        Intent intent;

        if (id == 6) {// search items
            try {
                // Static shared reference, set before the search screen starts, pointing at this
                // bill activity.
                PosMenu.sharedMenu = a;
                String priceMenu = a.getPriceField();
                intent = new Intent(a, PosMenu.class);
                intent.putExtra("PatternsGUID", a.patternGuid);
                intent.putExtra("TypeMenu", 0);
                intent.putExtra("PriceFieldMenu", priceMenu);
                a.startActivity(intent);
            } catch (Exception e) {
                ArbGlobal.addError("Acc1086", e);
            }

        } else if (id == 4) // cost prices
        {
            // Cost prices need at least one active item. Otherwise a message is shown and no
            // SummaryThread starts.
            if (a.billItems.countActiveItems() == 0) {
                a.showMes(R.string.thereisnodata);
            } else {
                a.showProgress(null, R.string.retrievingdata_t, false);
                new SummaryThread(a, 0).start();
            }
        } else if (id == 3) // pay
        {
            // The seventh argument is true only when the bill's customer differs from the default
            // customer in the settings.
            a.showPayTypeDialog(0.0d, null, false, false, false, true, !a.settings.defCustGuid.equals(a.getCustomerGuid()), true);

        } else if (id == 2) // save
        {
            a.onPrepare();

        } else if (id == 5) // settings
        {
            intent = new Intent(a, SettingPOS.class);
            a.startActivity(intent);

        } else if (id == 7) // discount
        {
            try {
                // Does nothing when currentGuid is the all-zero GUID string. The usage-status row
                // uses the same check in startMenu.
                if (!a.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    String g = a.currentGuid;

                    boolean isExport = AppContext.getDatabase().getValueBool("Pos", "IsExport",
                            "GUID = '" + g + "'", true);

                    // Runs only when the IsExport lookup for this GUID is false. The record is
                    // reloaded by GUID, set to state 1, saved, and then the form is reset.
                    // saveRecord acts on the record just selected, so the order matters.
                    if (!isExport) {
                        a.isDataModified = false;
                        a.resetToNew();
                        a.selectRecord(-1, g);
                        a.setRecordState(1);
                        a.saveRecord(true, true);
                        a.resetForm();
                        a.showMesDialog(R.string.payment_done);
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc1085", e);
            }
        } else if (id == 1) // exit
        {
            a.finish();

        } else if (id == 8) // usage status
        {
            AppContext.mainActivity.openStatusRecordReport(a.currentGuid);

        } else if (id == 9) // show data
        {
            // With no rows, a dialog is shown and the method returns before the header is shown or
            // the scanner opens.
            if (a.billItems.itemCount == 0) {
                a.showMesDialog(R.string.no_row);
                return;
            }

            a.billItems.setHeaderVisible(a, true);

            AppContext.openBarcodeScanner(a, 22);

        } else if (id == 10) // help
        {
            a.clickHelpForm();
        }
    }

    @Override
    public final void setSizeTextView(TextView tv) {
        AppContext.applyTextSize(this.activity, tv);
    }


    @Override
    public final void startMenu() {
        // Menu title. Rows follow in the order they are added.
        menu = AppContext.translate("menu");

        // search
        //app1
        //app4
        //app2
        if (searchEnabled && (
                AppStorage.appType == 1 ||
                        AppStorage.appType == 4 ||
                        (AppStorage.appType == 2 && AppStorage.isViewIdState("search_window")) ||
                        AppStorage.isMode2())) {
            addRow(6, AppContext.translate(R.string.search_angel));
        }

        // cost prices
        if (costPricesEnabled &&
                //app1
                //app5
                //app3
                (AppStorage.appType == 1 ||
                        AppStorage.appType == 5 ||
                        AppStorage.appType == 3)
                && AppStorage.isViewIdState("show_cost_prices_materials")) {
            addRow(4, AppContext.translate(R.string.show_cost_prices));
        }

        if (showOpenItem) {
            addRow(2, AppContext.translate(R.string.action_save));
        }

        // pay
        //app1
        //app4
        if (payEnabled && (AppStorage.appType == 1
                || AppStorage.appType == 4)) {
            addRow(3, AppContext.translate(R.string.pay));
        }

        // settings
        //app1
        //app4
        //app6
        if (settingsEnabled && AppStorage.isViewIdState("setting")
                && (AppStorage.appType == 1 || AppStorage.appType == 4 || AppStorage.appType == 6)) {
            addRow(5, AppContext.translate(R.string.settings));
        }

        // discount
        if (AppStorage.discountAllowed && AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.MSSQL) {
            //app1
            //app4
            if (AppStorage.appType == 1 || AppStorage.appType == 4) {
                addRow(7, AppContext.translate(R.string.discount));
            }
        }

        // usage status
        if (AppOptions.isSqliteLocal() && AppStorage.isViewIdState("record_usage_status")) {
            if (!activity.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                addRow(8, AppContext.translate(R.string.frm_usage_status));
            }
        }

        // show data
        //app1
        //app4
        //app2
        if (AppStorage.appType == 1 || AppStorage.appType == 4 ||
                AppStorage.appType == 2 || AppStorage.isPartialSync()) {
            addRow(9, AppContext.translate(R.string.show_data));
        }

        // help
        if (AppContext.isHelpAvailable()) {
            addRow(10, AppContext.translate(R.string.help));
        }

        // Added unconditionally, so the menu always has at least the exit row.
        addRow(1, AppContext.translate(R.string.menu_exit));
    }
}
