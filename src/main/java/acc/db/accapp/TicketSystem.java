/*
 * Ticket list screen. onCreate sets up the layout and the return text, then shows a waiting dialog
 * and starts a background task. The static loadTickets queries the visible tickets into
 * ticketTable and posts follow-up work to the UI thread. The ticket creation tab is kept
 * invisible.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import pos.ui.TableStatusList;

public class TicketSystem extends ScreenBaseActivity {

    public ListView ticketListView;
    /**
     * The rows loaded by loadTickets are held in this table, and its pickerHelper is set there
     * once loading is done.
     */
    public final TableStatusList ticketTable = new TableStatusList(23);

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_system);

        try {

            setLayoutColorAndLang();

            ImageView titleImage = (ImageView) findViewById(R.id.tital_image);
            titleImage.setOnLongClickListener(new ItemLongClickListener(this, 24));

            View v = findViewById(R.id.ticket_create_tab);
            v.setVisibility(View.INVISIBLE);

            ticketListView = (ListView) findViewById(R.id.ticket_list_view);

            TextView returnText = (TextView) findViewById(R.id.return_text);
            returnText.setText(AppContext.translate(R.string.return_word));
            returnText.setOnClickListener(new MenuClickListener(6));
            returnText.setOnLongClickListener(new LongClickConfirmListener(this, 1));

            // The dialog and task have their own try, so a failure there is logged as Acc1209.
            // Earlier setup failures are logged as Acc960 and skip the remaining setup steps.
            try {

                ProgressDialog progressDialog = ProgressDialog.show(this, "", AppContext.translate(R.string.waiting), true);
                new BackgroundTask3(this, progressDialog, 20).start();

            } catch (Exception e) {
                ArbGlobal.addError("Acc1209", e);
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc960", e);
        }
    }

    /**
     * Static, with the activity passed in explicitly. Only rows with IsView 1 are loaded, and the
     * localized name column is aliased to Name, which is the column name passed to loadRows below.
     */
    public static void loadTickets(TicketSystem ticketSystem) {

        String sql = " select Tickets.Number,  Tickets.Code,  Tickets.GUID,  Tickets." + AppContext.getNameColumn() + " as Name, ";

        sql = SqlHelpers.concatTwo(sql, " Tickets.Notes as Notes, ");
        sql = SqlHelpers.concatTwo(sql, " Tickets.Color as Color ");
        sql = SqlHelpers.concatTwo(sql, " from Tickets ");
        sql = SqlHelpers.concatTwo(sql, " where Tickets.IsView = 1 ");

        ticketSystem.ticketTable.loadRows(ticketSystem, null, AppContext.getDatabase(), sql, false, StoragePaths.getDatabaseFolder(), "Name", -1, AppOptions.isShowImageCard);

        // The DispatchRunnable goes through runOnUiThread, so it runs on the UI thread whichever
        // thread calls loadTickets. pickerHelper is assigned only after the rows are loaded.
        ticketSystem.runOnUiThread(new DispatchRunnable(ticketSystem, 25));
        ticketSystem.ticketTable.pickerHelper = new ActionDispatcher(ticketSystem, 28);

    }

}
