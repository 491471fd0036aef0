/*
 * Shows the visit list screen. onCreate sets the layout, applies colors and language, wires the
 * header buttons to click listeners by action code, shows the report area for some app types and
 * then loads the list. loadList starts background task 22 behind a progress dialog and is skipped
 * while the loading flag is set. runWithCallback requests the device location and passes the
 * result, with the given code and action, to VisitLocationCallback.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class VisitedList extends ScreenBaseActivity
{
    public MultiListAdapter adapter;
    public ListView listView;

    public static final int defaultMode = 0;
    /**
     * Read by loadList to skip starting a second load while this is true.
     */
    public boolean loading = false;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below.
        this.setContentView(R.layout.wayin);

        try {
            this.setLayoutColorAndLang();

            ImageView backBtn = this.findViewById(R.id.button_back_image);
            backBtn.setOnClickListener(new ActivityClickListener(this, 0));
            ImageView addBtn = this.findViewById(R.id.button_operation);
            ImageView printBtn = this.findViewById(R.id.wa_print);
            printBtn.setImageResource(R.drawable.ic_format_list_bulleted_black_24dp);
            this.findViewById(R.id.wa_print_layout).setVisibility(View.VISIBLE);
            ImageView calcBtn = this.findViewById(R.id.wa_calculate);
            calcBtn.setImageResource(R.drawable.ic_menu_black_24dp);
            this.findViewById(R.id.wa_layout_calculate).setVisibility(View.VISIBLE);
            ImageView refreshBtn = this.findViewById(R.id.button_refresh1);
            refreshBtn.setOnClickListener(new ActivityClickListener(this, 1));
            // A long-click on refresh goes to a confirm listener with code 0, separate from the
            // plain click.
            refreshBtn.setOnLongClickListener(new LongClickConfirmListener(this, 0));

            int appType = AppStorage.appType;
            // The report area becomes visible only for app types 1 and 5; otherwise it keeps its
            // layout setting.
            if(appType == 1 || appType == 5)
                this.findViewById(R.id.report_layout).setVisibility(View.VISIBLE);

            this.listView = this.findViewById(R.id.wayin_list);
            TextView titleView = this.findViewById(R.id.wayin_text);
            titleView.setOnClickListener(new MenuClickListener(6));
            titleView.setOnLongClickListener(new LongClickConfirmListener(this, 1));
            titleView.setText(this.getLang(R.string.sync_wayin_title));

            // The three header buttons share one listener class with codes 2, 0 and 1; their icons
            // were set above.
            addBtn.setOnClickListener(new VisitedListClickListener(this, 2));
            printBtn.setOnClickListener(new VisitedListClickListener(this, 0));
            calcBtn.setOnClickListener(new VisitedListClickListener(this, 1));

            // The print button is hidden after its listener is attached when AppStorage does not
            // enable "visited_list".
            if(!AppStorage.isAddIdEnabled("visited_list"))printBtn.setVisibility(View.GONE);

            // Loading runs last, after listView is assigned, and inside the try so a failure is
            // logged under Acc800.
            this.loadList();
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc800", ex);
        }
    }

    public final void runWithCallback(String code, String action)
    {
        try
        {
            LocationRequester requester = new LocationRequester();
            // The location result is delivered to VisitLocationCallback along with the code and action
            // given here.
            requester.listener = new VisitLocationCallback(this,code,action);
            requester.requestLocation(this);
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc1173", ex);
        }
    }

    public final void loadList()
    {
        if (this.loading) return;
        // An indeterminate dialog with an empty title is shown and handed to the background task
        // with mode 22.
        ProgressDialog pd = ProgressDialog.show(this, "", this.getLang(R.string.wait_message), true);
        BackgroundTask3 bt = new BackgroundTask3(this, pd, 22);
        bt.start();
    }
}
