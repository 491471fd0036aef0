/*
 * Inserts Permanences rows for employees found by barcode and lists the rows for the date chosen
 * in the calendar field. onCreate wires the click listeners and the enter-key handler, hides the
 * manual barcode row when MSSQL sync is on, binds the calendar and fills the list. A scan result
 * goes to addPermanenceByBarcode, which looks up the employee, inserts one row, clears the field
 * and reloads the list; a Timer task is then queued a second later. An import-file result passes
 * its path to a background task shown behind a progress dialog.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;

public class EmployeePermanence extends ScreenBaseActivity {


    public static final int defaultCode = 0;


    public String title = "";
    public CalendarEdit dateEdit;
    public ArbDBEditText barcodeEdit;

    /**
     * Created on the first successful scan and reused for later scans; onDestroy cancels it and
     * drops the reference, which discards any task still queued.
     */
    private Timer scanTimer;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resident);


        try {
            title = getString(R.string.permanence);

            TextView zTitle = findViewById(R.id.resident_title);
            zTitle.setText(title);

            setLayoutColorAndLang();


            ImageView zImage = findViewById(R.id.resident_finish);
            // The code picks the action in PermanenceClickListener: 2 closes the screen, 0 opens
            // the barcode scanner, and 1 opens the file picker with request code 7.
            zImage.setOnClickListener(new PermanenceClickListener(this, 2));

            zImage = findViewById(R.id.resident_add_table);
            zImage.setOnClickListener(new PermanenceClickListener(this, 0));


            zImage = findViewById(R.id.permanence_barcode_scan);
            zImage.setOnClickListener(new PermanenceClickListener(this, 1));

            barcodeEdit = findViewById(R.id.permanence_barcode_edittext);
            barcodeEdit.setOnKeyListener(new EnterKeyHandler(this, 1));


            // With sync on, the separator, the barcode view and the edit field are all hidden, so
            // barcodes can then come only from the scanner.
            if (AppOptions.isMssqlSyncEnabled()) {
                View zView = findViewById(R.id.permanence_barcode_separator);
                zView.setVisibility(View.GONE);

                zView = findViewById(R.id.permanence_barcode);
                zView.setVisibility(View.GONE);

                barcodeEdit.setVisibility(View.GONE);
            }


            dateEdit = findViewById(R.id.resident_calendar_text);
            dateEdit.bindHost(this);
            // dateEdit must be assigned before this call, because refreshList reads its date; the
            // text watcher is attached only after this first fill.
            refreshList();

            dateEdit.addTextChangedListener(new SwitchTextWatcher(this, 7));


        } catch (Exception ex) {
            ArbGlobal.addError("Acc462", ex);
        }


    }


    @Override
    protected void onDestroy() {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        super.onDestroy();
    }


    // Request 6 returns a scanned barcode, request 7 a chosen import file
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 6) {
                if (resultCode == RESULT_OK) {
                    String zBarcode = data.getStringExtra("SCAN_RESULT").trim();

                    addPermanenceByBarcode(zBarcode);

                    // A Handler made here is bound to this thread's looper, so the task that the
                    // Timer runs on its own thread one second later gets a way back to this
                    // thread.
                    final Handler zHandler = new Handler();
                    if (scanTimer == null) {
                        scanTimer = new Timer();
                    }
                    // The task is queued after every OK scan, whether or not
                    // addPermanenceByBarcode found an employee.
                    scanTimer.schedule(new DelayedPostTask(this, zHandler, 1), 1000);
                }


            } else if (requestCode == 7) {
                if (resultCode == RESULT_OK) {
                    String zPath = data.getData().getPath();

                    ProgressDialog zADLoading = ProgressDialog.show(this, "",
                            AppContext.translate(R.string.please_wait_loading), true);

                    BackgroundTask2 zBT2 =
                            new BackgroundTask2(this, zPath, zADLoading, 4);
                    zBT2.start();
                }
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc046", ex);
        }
    }


    /**
     * Builds a fresh MultiListAdapter for the calendar's current date each time; it runs at
     * startup and after each successful insert.
     */
    public final void refreshList() {
        try {
            ListView zList = findViewById(R.id.resident_list);
            zList.setAdapter(new MultiListAdapter(this, zList, dateEdit.getDate()));


        } catch (Exception ex) {
            ArbGlobal.addError("Acc462", ex);
        }
    }


    /**
     * Matches the trimmed text against Employees.Barcode. Single quotes are doubled, so ab'c
     * becomes 'ab''c' in the condition text. On a match it inserts a row and returns true.
     * Otherwise it selects the field text so the next typing replaces it, and returns false. Any
     * exception is logged and gives false.
     */
    public final boolean addPermanenceByBarcode(String asBarcode) {
        ArbDbStatement zStatement;


        try {
            String zGuid;
            String zBarcode = asBarcode.trim();


            String zSatement = "Barcode = '" + zBarcode.replace("'", "''") + "'";
            zGuid = AppContext.getDatabase().getValueGuid("Employees", "GUID", zSatement);

            if (!zGuid.equals("00000000-0000-0000-0000-000000000000")) {

                // One past the current maximum, e.g. a max of 41 gives 42, which is bound as
                // Number and, as the text "42", as Code, Name and LatinName.
                int zNumber = AppContext.getMaxNumber("Permanences", "") + 1;

                zSatement = " insert into Permanences " +
                        " (Number, " + "GUID" +
                        ", Date, DateTime" +
                        ", EmployeeGUID, Code, Name, LatinName" +
                        ", Notes, IsView, ModifiedDate, UserGUID" +
                        ") ";
                zSatement += " values ";
                zSatement += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

                zStatement = AppContext.getDatabase().compileStatement(zSatement);
                zStatement.bindInt(1, zNumber);
                zStatement.bindGuid(2, ArbSQLGlobal.newGuid());

                // Date and DateTime come from the calendar field, not the clock; only ModifiedDate
                // (parameter 11) takes the current time.
                zStatement.bindDate(3, dateEdit.getDate());
                zStatement.bindDateTime(4, dateEdit.getDateTime());

                zStatement.bindGuid(5, zGuid);
                zStatement.bindStr(6, Integer.toString(zNumber));
                zStatement.bindStr(7, Integer.toString(zNumber));
                zStatement.bindStr(8, Integer.toString(zNumber));
                zStatement.bindStr(9, "");

                zStatement.bindBool(10, true);
                zStatement.bindDateTime(11, AppContext.getDateTimeNow());

                zStatement.bindGuid(12, AppContext.currentUserGuid);

                zStatement.executeInsert();

                // The field is cleared and the list reloaded only after executeInsert returns
                // without throwing.
                barcodeEdit.setText("");

                refreshList();

                return true;

            } else {
                barcodeEdit.selectAll();

                ArbGlobal.addMes("searchBarcode: Select ALL");

                return false;
            }


        } catch (Exception ex) {
            ArbGlobal.addError("Acc294", ex);
            return false;
        }
    }
}
