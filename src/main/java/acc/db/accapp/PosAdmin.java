/*
 * Sets up a point-of-sale admin screen. After the layout is inflated, startSetting translates the
 * main text, hides buttons whose AppOptions flags are off, attaches the image click handler and
 * starts a background load behind a progress dialog. onCreate then adds click and long-click
 * handlers to the text view and a handler to the home button.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class PosAdmin extends ScreenBaseActivity
{
    public static final int initialIndex = 0;

    @Override
    public final void onCreate(Bundle lp_saved)
    {
        super.onCreate(lp_saved);

        try
        {
            setContentView(R.layout.pos_admin);
            // Must come after setContentView because startSetting looks up views. It also starts
            // the background load, so each call begins a new task.
            startSetting();
            setLayoutColorAndLang();

            TextView v_view = findViewById(R.id.text_view);

            v_view.setOnClickListener(new MenuClickListener(6));
            v_view.setOnLongClickListener(new LongClickConfirmListener(this, 1));

            ImageView v_view_2 = findViewById(R.id.home_button);

            v_view_2.setOnClickListener(new ActivityClickListener(this, 0));
        }
        catch (Exception ex)
        {
            // On any setup failure the error is logged and errorSettingClose is called.
            ArbGlobal.addError("Acc334", ex);
            errorSettingClose();
        }
    }

    public final void startLoading()
    {
        try
        {
            // The dialog is indeterminate, shows the translated wait message, and is handed to
            // BackgroundTask3 together with the value 14.
            ProgressDialog v_progress = ProgressDialog.show(this, "", getLang(R.string.msg_please_wait), true);
            BackgroundTask3 v_task = new BackgroundTask3(this, v_progress, 14);

            v_task.start();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1211", ex);
        }
    }

    @Override
    public final void startSetting()
    {
        super.startSetting();

        TextView v_view_0 = findViewById(R.id.text_view);

        v_view_0.setText(AppContext.translate(R.string.rep_balance));

        if (!AppOptions.showDeactivateActive) findViewById(R.id.deactivate_active).setVisibility(View.GONE);
        if (!AppOptions.showRequestButton) findViewById(R.id.request_button).setVisibility(View.GONE);
        if (!AppOptions.showTransferTicketsButton) findViewById(R.id.transfer_tickets_button).setVisibility(View.GONE);

        ImageView v_view_1 = findViewById(R.id.image_view);
        v_view_1.setOnClickListener(new ClickActionListener(this, 0x1d));

        startLoading();
    }
}
