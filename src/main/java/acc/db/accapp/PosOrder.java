/*
 * Shows the order screen: onCreate binds the order list and buttons, starts an order reload at
 * page 0, and schedules one delayed task one second later through a Timer and a main-thread
 * Handler. searchParts and reloadOrders show a status message and start background threads; active
 * and filterTimer record the screen's lifetime so finish and onDestroy can stop further work. The
 * home label combines the settings title with a part name read from the Parts table.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;

public class PosOrder extends InventoryBaseActivity {

    public boolean active = true;
    public ListView partsList;
    public static final int DEFAULT_MODE = 0;
    public int pageIndex = 0;
    public ListView orderList;
    public PosItemAdapter orderAdapter;
    public PosOrderAdapter pendingDialog;
    private Timer filterTimer;

    /**
     * Shows the loading message first, then hands the filter to BackgroundTask3 code 13 on its own
     * thread.
     */
    public final void searchParts(String filter) {
        showMessageById(R.string.load_areas_items);

        new BackgroundTask3(this, filter, 13).start();
    }

    public final void reloadOrders(boolean showProgress) {
        // Every reload restarts from the first page; the progress message appears only when
        // showProgress is true.
        pageIndex = 0;

        if (showProgress)
            showMessageById(R.string.title_working);

        new ActionThread3(showProgress, 2, this).start();
    }

    @Override
    public final void finish() {
        // Cleared before closing so that work started by this screen can see it has finished.
        active = false;

        super.finish();
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer drops the delayed task if it has not run yet; the field is nulled
        // so a second call does nothing.
        if (filterTimer != null) {
            filterTimer.cancel();
            filterTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.pos_order);
            setLayoutColorAndLang();

            TextView homeButton = (TextView) findViewById(R.id.imgLabel);
            homeButton.setOnClickListener(new MenuClickListener(6));
            homeButton.setOnLongClickListener(new LongClickConfirmListener(this, 1));

            ((ImageView) findViewById(R.id.imgNew)).setOnClickListener(new OrderClickListener(this, 1));
            ((ImageView) findViewById(R.id.imgState)).setOnClickListener(new OrderClickListener(this, 2));

            partsList = (ListView) findViewById(R.id.listParts);

            // Errors in the list setup are logged as Acc298 in their own try block, so the order
            // reload and the timer below still run.
            try {
                orderList = (ListView) findViewById(R.id.listOrder);

                // Adapter
                orderList.setAdapter(orderAdapter);

                ((Button) findViewById(R.id.buttonPrevious)).setOnClickListener(new OrderClickListener(this, 0));

                findViewById(R.id.layout_fast).setVisibility(View.GONE);

            } catch (Exception e) {
                ArbGlobal.addError("Acc298", e);
            }

            // Reload orders
            reloadOrders(true);

            // Run a delayed task once a second has passed
            if (active) {
                // The Handler is created on the thread running onCreate, so the timer task can
                // post work back to it after 1000 ms.
                Handler handler = new Handler();

                filterTimer = new Timer();
                filterTimer.schedule(new DelayedPostTask(this, handler, 5), 1000);
            }

            String origin = getLang(R.string.settings);
            String manager;

            // Unless partDef equals the literal compared here, the name-column value of the
            // matching Parts row is appended as "settings / name"; an empty default is used when
            // no row matches.
            if (!SettingsActivity.partDef.equals("00000000-0000-0000-0000-000000000000")) {
                manager = AppContext.getDatabase().getValueStr("Parts", AppContext.getNameColumn(), "GUID = '" + SettingsActivity.partDef + "'", "");
                homeButton.setText(origin + " / " + manager);
            } else
                homeButton.setText(origin);

        } catch (Exception e) {
            ArbGlobal.addError("Acc1223", e);
        }
    }
}
