/*
 * Diagnostic screen with a processor tab and an SQL tab. When created, it logs cursor, printer
 * bitmap and database counters kept in ArbGlobal, BasePrinter, DbLookupEditText and the AppContext
 * databases, and shows the SQL logs. Its static helpers receive the activity explicitly and write
 * results into messageView: executeSql runs a statement, queryToView prints rows and remembers the
 * query, and executeScriptFile runs the text returned by request 6. resetStatistics zeroes the
 * same shared counters that onCreate reports, so the screen shows counts since the last reset.
 */
package acc.db.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import app.printer2.BasePrinter;
import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

public class ArbDbProcessorActivity extends ScreenBaseActivity {
    /**
     * Output area for every helper below; it is assigned in onCreate, so the helpers work only
     * after the activity has been created.
     */
    public TextView messageView;
    public ArbDBEditText sqlInput;

    @Override
    public final void onActivityResult(final int qRequestCode, final int pResultCode, final Intent pIntent) {
        super.onActivityResult(qRequestCode, pResultCode, pIntent);
        // Request code 6 is handled here; the SCAN_RESULT string is passed as the path argument to
        // executeScriptFile. A null intent on RESULT_OK throws and is logged as DB018.
        if (qRequestCode == 6) {
            try {
                if (pResultCode == RESULT_OK) {
                    String contents = pIntent.getStringExtra("SCAN_RESULT");
                    executeScriptFile(AppContext.getDatabase(), contents);
                } else if (pResultCode == RESULT_CANCELED) {
                    showMes(AppContext.translate(R.string.scan_canceled_msg));
                }
            } catch (Exception e) {
                ArbGlobal.addError("DB018", e);
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arb_db_processor);
        try {

            TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
            // TabHost.setup() must run before addTab when the host is found by id rather than
            // through a TabActivity.
            tabHost.setup();

            TabHost.TabSpec spec1 = tabHost.newTabSpec("tabProcessor");
            spec1.setIndicator(getLang(R.string.list_all_items));
            spec1.setContent(R.id.tabMenu1);
            tabHost.addTab(spec1);

            TabHost.TabSpec spec4 = tabHost.newTabSpec("tabSQL");
            spec4.setIndicator(getLang(R.string.sql_tab));
            spec4.setContent(R.id.tabMenu4);
            tabHost.addTab(spec4);

        } catch (Exception e) {
            ArbGlobal.addError("DB153", e);
        }

        // Kept in a separate try so that a failure while building the tabs does not stop the
        // statistics and buttons from loading.
        try {
            String mes = "";
            float dimension = AppContext.mainActivity.getResources().getDimension(arb.mhm.arbstandard.R.dimen.arb_dimens);
            ArbGlobal.addMes("----------------------------------------------");
            ArbGlobal.addMes("Dimens: " + Float.toString(dimension));
            ArbGlobal.addMes("indexOpenCloseCursor: " + Integer.toString(ArbGlobal.indexOpenCloseCursor));
            // Without a local database, only "con Master: NULL" is logged; logs1 and the SQL input
            // are then left as the layout defines them.
            if (AppContext.getDatabase() != null) {
                ArbGlobal.addMes("IndexBmpPrint: " + Integer.toString(BasePrinter.printCount));
                ArbGlobal.addMes("IndexBmpRecycle: " + Integer.toString(BasePrinter.recycledBitmapCount));
                // Bitmaps still held are the printed count minus the recycled count; for example,
                // 10 printed and 7 recycled gives 3.
                ArbGlobal.addMes("IndexBmpMemory: " + Integer.toString(BasePrinter.printCount - BasePrinter.recycledBitmapCount));
                ArbGlobal.addMes("ProcessorTotal: " + Integer.toString(AppContext.getDatabase().getTotalProcessor()));
                ArbGlobal.addMes("ProcessorEdit: " + Integer.toString(DbLookupEditText.callCount));
                mes = "ProcessorExecute: " + Integer.toString(AppContext.getDatabase().indexProcessorExecute);
                ArbGlobal.addMes(mes);
                mes = "ProcessorQuery: " + Integer.toString(AppContext.getDatabase().indexProcessorQuery);
                ArbGlobal.addMes(mes);
                mes = "ProcessorSelect: " + Integer.toString(AppContext.getDatabase().indexProcessorSelect);
                ArbGlobal.addMes(mes);
                mes = "ProcessorStatement: " + Integer.toString(AppContext.getDatabase().indexProcessorStatement);
                ArbGlobal.addMes(mes);
                mes = "TransactionBegin: " + Integer.toString(AppContext.getDatabase().indexTransactionBegin);
                ArbGlobal.addMes(mes);
                mes = "TransactionSuccessful: " + Integer.toString(AppContext.getDatabase().indexTransactionSuccessful);
                ArbGlobal.addMes(mes);
                mes = "TransactionRollback: " + Integer.toString(AppContext.getDatabase().indexTransactionRollback);
                ArbGlobal.addMes(mes);

                // The sync counters, the trSync2 row and logs8 are filled only when a server
                // database exists and sync is enabled, which is the same condition resetStatistics
                // uses.
                if (AppContext.serverDb != null) {
                    if (!AppContext.isSyncDisabled) {
                        findViewById(R.id.trSync2).setVisibility(View.VISIBLE);

                        mes = "ProcessorSyncTotal: " + Integer.toString(AppContext.serverDb.getTotalProcessor());
                        ArbGlobal.addMes(mes);
                        mes = "ProcessorSyncExecute: " + Integer.toString(AppContext.serverDb.indexProcessorExecute);
                        ArbGlobal.addMes(mes);
                        mes = "ProcessorSyncQuery: " + Integer.toString(AppContext.serverDb.indexProcessorQuery);
                        ArbGlobal.addMes(mes);
                        mes = "ProcessorSyncSelect: " + Integer.toString(AppContext.serverDb.indexProcessorSelect);
                        ArbGlobal.addMes(mes);
                        mes = "ProcessorSyncStatement: " + Integer.toString(AppContext.serverDb.indexProcessorStatement);
                        ArbGlobal.addMes(mes);
                        mes = "Message Sync _ Count: " + Integer.toString(AppContext.serverDb.getTotalProcessor());
                        mes = mes + "\n" + AppContext.serverDb.mesSQL;
                        TextView scan = (TextView) findViewById(R.id.logs8);
                        scan.setText(mes);
                    }
                }

                mes = "Message SQL _ Count: " + Integer.toString(AppContext.getDatabase().getTotalProcessor());
                mes = mes + "\n" + AppContext.getDatabase().mesSQL;
                TextView scan = (TextView) findViewById(R.id.logs1);
                scan.setText(mes);
            } else {
                ArbGlobal.addMes("con Master: NULL");
            }

            TextView scan = (TextView) findViewById(R.id.logs2);
            scan.setText(ArbGlobal.messageMain);

            // Every button shares a ClickActionListener built with 3, so only the Integer tag
            // tells them apart; the tags do not follow button order, since btnEx_1 has 2 and
            // btnEx_2 has 1.
            final Button edtEx_0 = (Button) findViewById(R.id.btnEx_0);
            edtEx_0.setTag(Integer.valueOf(0));
            edtEx_0.setOnClickListener(new ClickActionListener(ArbDbProcessorActivity.this, 3));
            edtEx_0.setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());

            final ImageView edtScan_1 = (ImageView) findViewById(R.id.btnScan_1);
            edtScan_1.setTag(Integer.valueOf(3));
            edtScan_1.setOnClickListener(new ClickActionListener(ArbDbProcessorActivity.this, 3));

            final Button edtEx_1 = (Button) findViewById(R.id.btnEx_1);
            edtEx_1.setTag(Integer.valueOf(2));
            edtEx_1.setOnClickListener(new ClickActionListener(ArbDbProcessorActivity.this, 3));

            final Button edtEx_2 = (Button) findViewById(R.id.btnEx_2);
            edtEx_2.setTag(Integer.valueOf(1));
            edtEx_2.setOnClickListener(new ClickActionListener(ArbDbProcessorActivity.this, 3));

            final Button edtEx_3 = (Button) findViewById(R.id.btnEx_3);
            edtEx_3.setTag(Integer.valueOf(4));
            edtEx_3.setOnClickListener(new ClickActionListener(ArbDbProcessorActivity.this, 3));
            // btnEx_3 to btnEx_5 also get a long-click listener built with 8.
            edtEx_3.setOnLongClickListener(new ItemLongClickListener(ArbDbProcessorActivity.this, 8));

            final Button edtEx_4 = (Button) findViewById(R.id.btnEx_4);
            edtEx_4.setTag(Integer.valueOf(5));
            edtEx_4.setOnClickListener(new ClickActionListener(ArbDbProcessorActivity.this, 3));
            edtEx_4.setOnLongClickListener(new ItemLongClickListener(ArbDbProcessorActivity.this, 8));

            final Button edtEx_5 = (Button) findViewById(R.id.btnEx_5);
            edtEx_5.setTag(Integer.valueOf(6));
            edtEx_5.setOnClickListener(new ClickActionListener(ArbDbProcessorActivity.this, 3));
            edtEx_5.setOnLongClickListener(new ItemLongClickListener(ArbDbProcessorActivity.this, 8));

            final Button edtEx_6 = (Button) findViewById(R.id.btnEx_6);
            edtEx_6.setTag(Integer.valueOf(7));
            edtEx_6.setOnClickListener(new ClickActionListener(ArbDbProcessorActivity.this, 3));

            final ImageView edtScan_4 = (ImageView) findViewById(R.id.btnDone_4);
            edtScan_4.setOnClickListener(new ActivityClickListener(ArbDbProcessorActivity.this, 0));

            messageView = (TextView) findViewById(R.id.messageView);
            sqlInput = (ArbDBEditText) findViewById(R.id.sqlInput);
            if (AppContext.getDatabase() != null) {
                // Pre-fills the last query that queryToView saved under select_sql_last, or
                // "select * from Groups" when none has been saved.
                String strTemp = "select * from Groups";
                strTemp = AppOptions.getStr("select_sql_last", strTemp);
                sqlInput.setText(strTemp);
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB153", e);
        }
    }

    /**
     * On success it shows sql_done; on failure it shows the exception message followed by the SQL.
     * Unlike queryToView, it never saves the statement.
     */
    public static void executeSql(final ArbDbProcessorActivity activity, final ArbDbSQL pConnection, final String pSql) {
        try {
            pConnection.execSQL(pSql);
            activity.messageView.setText(activity.getLang(R.string.sql_done));
        } catch (final Exception ex) {
            ArbGlobal.addError("DB018", ex);
            activity.messageView.setText(ex.getMessage() + "\n" + pSql);
        }
    }

    /**
     * Zeroes the counters and logs that onCreate displays, but leaves the BasePrinter bitmap
     * counts as they are. The server database is reset only when sync is enabled.
     */
    public static void resetStatistics() {
        try {
            ArbGlobal.messageMain = "";
            DbLookupEditText.callCount = 0;
            ArbGlobal.indexOpenCloseCursor = 0;
            if (AppContext.getDatabase() != null) {
                AppContext.getDatabase().mesSQL = "";
                AppContext.getDatabase().indexProcessorTotal = 0;
                AppContext.getDatabase().indexProcessorExecute = 0;
                AppContext.getDatabase().indexProcessorQuery = 0;
                AppContext.getDatabase().indexProcessorSelect = 0;
                AppContext.getDatabase().indexProcessorStatement = 0;
                AppContext.getDatabase().indexTransactionBegin = 0;
                AppContext.getDatabase().indexTransactionSuccessful = 0;
                AppContext.getDatabase().indexTransactionRollback = 0;
            }
            if (AppContext.serverDb != null) {
                if (!AppContext.isSyncDisabled) {
                    AppContext.serverDb.mesSQL = "";
                    AppContext.serverDb.indexProcessorTotal = 0;
                    AppContext.serverDb.indexProcessorExecute = 0;
                    AppContext.serverDb.indexProcessorQuery = 0;
                    AppContext.serverDb.indexProcessorSelect = 0;
                    AppContext.serverDb.indexProcessorStatement = 0;
                    AppContext.serverDb.indexTransactionBegin = 0;
                    AppContext.serverDb.indexTransactionSuccessful = 0;
                    AppContext.serverDb.indexTransactionRollback = 0;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB146", e);
        }
    }


    /**
     * Columns are joined with tab, pipe, tab, and rows are separated by a blank line; for example,
     * a row 1, Main shows as "1\t|\tMain".
     */
    public static void queryToView(final ArbDbProcessorActivity activity, final ArbDbSQL pConnection, final String pSql) {

        try {
            activity.messageView.setText("");
            final ArbDbCursor cursor = pConnection.rawQuery(pSql);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String toWrite = "";
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        if (!toWrite.equals("")) {
                            toWrite += "\t|\t";
                        }
                        toWrite += cursor.getStr(i);
                    }
                    if (!toWrite.equals("")) {
                        // Each row is appended to the text already shown, which was cleared at the
                        // start of the call.
                        final String currentMessage = activity.messageView.getText().toString();
                        if (!currentMessage.equals("")) {
                            activity.messageView.setText(currentMessage + "\n\n" + toWrite);
                        } else {
                            activity.messageView.setText(toWrite);
                        }
                    }

                    cursor.moveToNext();
                }
            } finally {
                // The finally block closes the cursor even when reading a row throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Saved only after every row was read without error, so a failing query does not
            // replace the remembered one.
            AppOptions.setStr("select_sql_last", pSql);
        } catch (final Exception ex) {
            ArbGlobal.addError("DB018", ex);
            activity.messageView.setText(ex.getMessage());
        }
    }

    public final void executeScriptFile(final ArbDbSQL pConnection, final String pPath) {
        try {
            // Clearing messageError first means anything in it after executeFileStr came from this
            // run; empty means success and shows sql_done.
            ArbGlobal.messageError = "";
            pConnection.executeFileStr(pPath);
            if (ArbGlobal.messageError.equals("")) {
                messageView.setText(getLang(R.string.sql_done));
            } else {
                messageView.setText(ArbGlobal.messageError);
            }
        } catch (final Exception ex) {
            ArbGlobal.addError("DB018", ex);
            // On an exception, it shows whatever messageError holds, which may be empty.
            messageView.setText(ArbGlobal.messageError);
        }
    }

}
