/*
 * Builds a bar-chart report over a date range and an optional cost center, with five series chosen
 * by check boxes. onCreate finds the controls and creates a BarChart with 400 empty entries. It
 * then restores saved view settings, and hides and unchecks any series ruled out by app type or by
 * a linked account setting. Finally it runs the report once and only then attaches the check
 * listeners. runReport saves the current settings, shows an indeterminate progress dialog and
 * starts a ReportLoaderThread with the inputs and that dialog. onDestroy releases the rendered
 * chart bitmap.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

public class GraphReport extends ScreenBaseActivity
{
    public ImageView chartImage;
    public CalendarEdit startDate;
    public CalendarEdit endDate;
    public CheckBox showTotal;
    public CheckBox showQuantity;
    public CheckBox showPrice;
    public CheckBox showCost;
    public CheckBox showValue;
    public CostEdit reportSelector;
    public String reportKey;
    public TextView totalLabel;
    public TextView quantityLabel;
    public TextView priceLabel;
    public TextView costLabel;
    public TextView valueLabel;
    /**
     * Chart model: five hasAmount flags, an entry count and a fixed entry array, all set up in
     * onCreate; its chart bitmap is freed in onDestroy.
     */
    public BarChart graphData;

    /**
     * Static accessor for a report's chart model; it returns null until onCreate has created it.
     */
    public static BarChart getGraphData(GraphReport reportObject) {
        return reportObject.graphData;
    }

    /**
     * Inputs are read at call time, so a later change to a box, a date or the cost center needs
     * another call. The end date comes from getDateEnd rather than getDate. The check states go to
     * the loader under its own names: total as sales, quantity as purchase, price as box, cost as
     * bank and value as expenses.
     */
    public final void runReport() {
        String costCenterGuid = reportSelector.getReportGUID();
        String sDate = startDate.getDate();
        String eDate = endDate.getDateEnd();
        boolean sales = showTotal.isChecked();
        boolean purchase = showQuantity.isChecked();
        boolean box = showPrice.isChecked();
        boolean bank = showCost.isChecked();
        boolean expenses = showValue.isChecked();

        // Saves the current view settings under reportKey before the report starts; onCreate
        // restores them with transferViewSettings.
        SettingsActivity.runSettingsSaveThread(this, R.id.settings, reportKey, true, false);

        String pdTitle = "";
        String pdBody = AppContext.translate(R.string.report_making);
        boolean indeterminate = true;
        // The dialog has an empty title and is handed to the loader thread; nothing in this class
        // dismisses it.
        ProgressDialog progressDialog = ProgressDialog.show(this, pdTitle, pdBody, indeterminate);

        // The loader runs off the UI thread, and each call starts a new thread with its own
        // progress dialog, even while an earlier one is still loading.
        new ReportLoaderThread(this, purchase, sDate, eDate, costCenterGuid, sales, box, bank, expenses, progressDialog).start();
    }

    /** A series box was toggled: the report runs again with the boxes now checked. */
    public final void updateGraph() {
        runReport();
    }

    /** The report button of the title bar. */
    public final void onSecondaryClick() {
        runReport();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Any setup exception is logged under DB369 and the activity stays open with whatever was
        // built so far. If the failure happens before graphData is created, it stays null, and
        // onDestroy checks for that.
        try
        {
            // Vars
            reportKey = "report_graph";

            // Set content view
            setContentView(R.layout.graph_report);

            // Set layout colors
            setLayoutColorAndLang();

            // Set buttons listeners
            ((ImageView) findViewById(R.id.nav_btn)).setOnClickListener(new ActivityClickListener(this, 0));
            ((ImageView) findViewById(R.id.nav_btn2)).setOnClickListener(new GraphClickListener(this, 1));

            // Find controls
            totalLabel = (TextView) findViewById(R.id.total_lbl);
            quantityLabel = (TextView) findViewById(R.id.quantity_lbl);
            priceLabel = (TextView) findViewById(R.id.price_lbl);
            costLabel = (TextView) findViewById(R.id.cost_lbl);
            valueLabel = (TextView) findViewById(R.id.value_lbl);
            showTotal = (CheckBox) findViewById(R.id.show_total);
            showQuantity = (CheckBox) findViewById(R.id.show_quantity);
            showPrice = (CheckBox) findViewById(R.id.show_price);
            showCost = (CheckBox) findViewById(R.id.show_cost);
            showValue = (CheckBox) findViewById(R.id.show_value);

            reportSelector = (CostEdit) findViewById(R.id.cost_center);
            // The picker is loaded whether or not the permission check below makes it visible, and
            // runReport reads its GUID in both cases.
            reportSelector.loadCostCenters(this);

            if (AppOptions.isReportAllowed())
            {
                reportSelector.setVisibility(View.VISIBLE);

                // Set visibility
                findViewById(R.id.cost_center_lbl).setVisibility(View.VISIBLE);
            }

            TextView titleLabel = (TextView) findViewById(R.id.title_lbl);
            titleLabel.setText(AppContext.translate(R.string.app_full_name));

            // Image
            chartImage = (ImageView) findViewById(R.id.image_chart);
            chartImage.setOnClickListener(new GraphClickListener(this, 0));

            // Calendar edit
            startDate = (CalendarEdit) findViewById(R.id.start_cal);
            startDate.bindHost(this);

            endDate = (CalendarEdit) findViewById(R.id.end_cal);
            endDate.bindHost(this);

            // Sets the start date to month index 0, day 1 of the year the edit already holds.
            startDate.setYearMonthDay(startDate.year, 0, 1);

            gravityTextView(R.id.settings);

            // Set picture center
            TextView toolsLabel = (TextView) findViewById(R.id.tools_lbl);
            TextView operationLabel = (TextView) findViewById(R.id.operation_lbl);
            TextView reportLabel = (TextView) findViewById(R.id.cost_center_lbl);

            toolsLabel.setGravity(Gravity.CENTER);
            operationLabel.setGravity(Gravity.CENTER);
            reportLabel.setGravity(Gravity.CENTER);

            AppContext.translate(R.string.app_full_name);

            // Init
            graphData = new BarChart();

            // Data
            graphData.hasAmount1 = false;
            graphData.hasAmount2 = false;
            graphData.hasAmount3 = false;
            graphData.hasAmount4 = false;
            graphData.hasAmount5 = false;
            graphData.count = 0;
            // All 400 slots are created up front so none is null; count starts at 0 and every
            // series flag is off, so the chart stays empty until a report fills it.
            graphData.entries = new ChartEntry[400];

            for (int i = 0; i < graphData.entries.length; i++)
                graphData.entries[i] = new ChartEntry();

            // Recover settings
            SettingsActivity.transferViewSettings(this, R.id.settings, reportKey, false, false);

            // Set visibility
            if (!AppOptions.isSalesEnabled || AppStorage.appType == 5 || AppStorage.appType == 7)
            {
                // These rules run after the saved settings are restored, so a hidden series is
                // also unchecked even if it was saved as on. The total box is hidden when sales
                // are disabled or for app types 5 and 7.
                showTotal.setVisibility(View.GONE);
                totalLabel.setVisibility(View.GONE);

                showTotal.setChecked(false);
            }

            if (AppStorage.appType == 4)
            {
                // App type 4 hides and unchecks the other four series, which leaves only the total
                // box.
                showQuantity.setVisibility(View.GONE);
                quantityLabel.setVisibility(View.GONE);

                showQuantity.setChecked(false);

                showPrice.setVisibility(View.GONE);
                priceLabel.setVisibility(View.GONE);

                showPrice.setChecked(false);

                showCost.setVisibility(View.GONE);
                costLabel.setVisibility(View.GONE);

                showCost.setChecked(false);

                showValue.setVisibility(View.GONE);
                valueLabel.setVisibility(View.GONE);

                showValue.setChecked(false);
            }

            // Each of the next four checks hides and unchecks one series when its linked account
            // setting equals the zero GUID: box for quantity, bank for price, expenses for cost
            // and revenue for value.
            if (SettingsActivity.accountBox.equals("00000000-0000-0000-0000-000000000000"))
            {
                showQuantity.setVisibility(View.GONE);
                quantityLabel.setVisibility(View.GONE);

                showQuantity.setChecked(false);
            }

            if (SettingsActivity.accountBank.equals("00000000-0000-0000-0000-000000000000"))
            {
                showPrice.setVisibility(View.GONE);
                priceLabel.setVisibility(View.GONE);

                showPrice.setChecked(false);
            }

            if (SettingsActivity.accountExpenses.equals("00000000-0000-0000-0000-000000000000"))
            {
                showCost.setVisibility(View.GONE);
                costLabel.setVisibility(View.GONE);

                showCost.setChecked(false);
            }

            if (SettingsActivity.accountRevenue.equals("00000000-0000-0000-0000-000000000000"))
            {
                showValue.setVisibility(View.GONE);
                valueLabel.setVisibility(View.GONE);

                showValue.setChecked(false);
            }

            // Run report
            runReport();

            // Handle checks
            showTotal.setOnCheckedChangeListener(new ReportCheckListener(this, 0));
            // Listeners are attached only after the first runReport, so the restored settings and
            // the setChecked(false) calls above do not trigger extra runs. Indices 0 to 4 follow
            // the box order total, quantity, price, cost, value.
            showQuantity.setOnCheckedChangeListener(new ReportCheckListener(this, 1));
            showPrice.setOnCheckedChangeListener(new ReportCheckListener(this, 2));
            showCost.setOnCheckedChangeListener(new ReportCheckListener(this, 3));
            showValue.setOnCheckedChangeListener(new ReportCheckListener(this, 4));
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB369", ex);
        }
    }
    
    @Override
    public final void onDestroy()
    {
        // Un init
        try
        {
            // graphData is null when onCreate failed before creating it.
            if (graphData != null)
            {
                // Free the chart bitmap
                try
                {
                    // The bitmap is freed and the field cleared. An error here is logged, and
                    // because both levels catch, super.onDestroy still runs.
                    Bitmap bitmap = graphData.chart;

                    if (bitmap != null)
                    {
                        ArbImage.freeBitmap(bitmap);
                        graphData.chart = null;
                    }
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc526", ex);
                }
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc526", ex);
        }

        super.onDestroy();
    }
}
