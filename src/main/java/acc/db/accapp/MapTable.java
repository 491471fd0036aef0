/*
 * Shows a map of restaurant tables, grouped by showroom, and opens, prints and colours each
 * table's bill. onCreate wires the toolbar and styles the title, then calls loadShowrooms once;
 * after that, every onResume calls reloadTables, which shows a wait dialog and starts
 * BackgroundTask2 with the current showroom GUID. The static loadTables fills the shared
 * tableAdapter, either through the proTableMap stored procedure when MSSQL sync is enabled or
 * through a local join of Tables with open Pos bills, and then posts the money total to the UI
 * thread. showroomGuid and firstLoad hold state between reloads, and printTable and openTableBill
 * act on the rows the map shows.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;
import pos.ui.TableStatusList;
import pos.ui.TotalNetSummary;

public class MapTable extends ScreenBaseActivity {

    /**
     * Passed to printManager.startDocumentThread as an argument in printTable; it is final and
     * always true.
     */
    public final boolean allowEdit = true;

    /**
     * The showroom whose tables are listed. loadShowrooms sets it when the default showroom has no
     * visible children, loadTables records each value it loads, and onResume and printTable reload
     * with it.
     */
    public String showroomGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Lets loadTables attach the adapter's row handlers only on its first run; later runs reuse
     * them because tableAdapter is the same instance.
     */
    public boolean firstLoad = true;

    public TextView titleView;

    public ListView showroomsList;
    public ListView tablesList;

    public static final int defaultType = 0;
    /**
     * One adapter for the life of the activity; each loadTables call refills it through loadRows,
     * and in sync mode its totalNet supplies the displayed total.
     */
    public final TotalNetSummary tableAdapter = new TotalNetSummary();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_table);

        try {
            setLayoutColorAndLang();

            ImageView imageBack;
            imageBack = findViewById(R.id.imageBack);
            imageBack.setOnClickListener(new ActivityClickListener(this, 0));

            ImageView imageRefresh;
            imageRefresh = findViewById(R.id.imageRefresh);
            imageRefresh.setOnClickListener(new ClickActionListener(this, 23));

            ImageView imageExportExcel;
            imageExportExcel = findViewById(R.id.imageExportExcel);
            imageExportExcel.setOnClickListener(new ActivityClickListener(this, 1));

            imageExportExcel.setOnLongClickListener(new LongClickConfirmListener(this, 0));

            // Only app types 1 and 5 make the edit-table button visible; for other types it keeps
            // the visibility set in the layout.
            if (AppStorage.appType == 1
                    || AppStorage.appType == 5) {
                //Edit table layout
                View bt_edit_table = findViewById(R.id.bt_edit_table);
                bt_edit_table.setVisibility(View.VISIBLE);
            }

            tablesList = findViewById(R.id.tables_list);
            showroomsList = findViewById(R.id.showrooms_list);

            // applyTitleStyle also assigns titleView. loadShowrooms runs before the title
            // listeners are set, and it catches its own exceptions, so a failed query there does
            // not stop the rest of onCreate.
            applyTitleStyle();
            loadShowrooms();

            titleView = findViewById(R.id.bt_title);

            titleView.setOnClickListener(new MenuClickListener(6));

            titleView.setOnLongClickListener(new LongClickConfirmListener(this, 1));

        } catch (Exception ex) {
            ArbGlobal.addError("Acc960", ex);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs after onCreate and again whenever the activity returns, for example after a bill
        // screen closes, so table colours and totals reflect bills changed elsewhere.
        reloadTables(showroomGuid);
    }

    public final void applyTitleStyle() {
        try {
            TextView titleLabel = titleView = findViewById(R.id.bt_title);

            // setTextAppearance also applies the style's text colour, so the colours read here are
            // put back afterwards.
            ColorStateList currentStateList = titleLabel.getTextColors();

            if (AppOptions.screenSize == Size.Small)
                titleLabel.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            else
                titleLabel.setTextAppearance(this, android.R.style.TextAppearance_Large);

            titleLabel.setTextColor(currentStateList);

            titleLabel.setText(AppContext.translate(R.string.tables_map_title));
        } catch (Exception e) {
            ArbGlobal.addError("Acc961", e);
        }
    }

    public final void loadShowrooms() {
        try {

            // When a default showroom is configured, its visible child showrooms are counted. With
            // none, the showroom list is hidden and the map stays fixed on that default showroom.
            if (!SettingsActivity.showroomsDef.equals("00000000-0000-0000-0000-000000000000")) {
                long showCount = 0;

                String tmpSQL = "(IsView = 1)";
                showCount = AppContext.getDatabase().getCount("Showrooms", tmpSQL + " and ParentGUID = '" + SettingsActivity.showroomsDef + "'");

                if (showCount == 0) {
                    showroomsList.setVisibility(ListView.GONE);
                    showroomGuid = SettingsActivity.showroomsDef;
                    return;
                }
            }

            // Code is selected as an empty string, and Color comes from the showroom's own column.
            String sql = " select Number, GUID, '' as Code, " + AppContext.getNameColumn() + " as Name, Color as Color from Showrooms ";

            sql = sql + " where IsView = 1 ";
            // A showroom is listed only if at least one visible table points to it.
            sql = sql + " and GUID in (select ShowroomGUID from Tables where IsView = 1)";

            if (!SettingsActivity.showroomsDef.equals("00000000-0000-0000-0000-000000000000")) {
                sql = sql + " and ParentGUID = '" + SettingsActivity.showroomsDef + "'";
            }

            sql = sql + " order by Ord, Name ";

            TableStatusList showroomAdapter = new TableStatusList(20);
            showroomAdapter.loadRows(this, null, AppContext.getDatabase(), sql, false, StoragePaths.getDatabaseFolder(),
                    "Name", -1, AppOptions.isShowImageCard);
            showroomAdapter.summaryInfo = new MapRowHandler(this, 0);

            // The adapter is loaded on the current thread and then handed to a UiActionTask run on
            // the UI thread.
            runOnUiThread(new UiActionTask(this, showroomAdapter, 24));

        } catch (Exception e) {
            ArbGlobal.addError("Acc464", e);
        }
    }

    public final void reloadTables(String showroomGuidIn) {
        try {
            // The dialog is indeterminate and is passed with the showroom GUID to BackgroundTask2.
            ProgressDialog dialog = ProgressDialog.show(this, "", AppContext.translate(R.string.wait_moment), true);

            BackgroundTask2 taskMethod;
            taskMethod = new BackgroundTask2(this
                    , showroomGuidIn, dialog, 7);
            taskMethod.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1209", e);
        }
    }

    /**
     * Static and given the activity explicitly. It stores showroomGuidIn first, so later reloads
     * reuse it. It then builds one of two queries that return the same column aliases (Name, Code,
     * Notes, Time, Price, Extra0GUID, Extra1GUID, Color).
     */
    public static void loadTables(final MapTable context, String showroomGuidIn) {
        TotalNetSummary tableAdapter = context.tableAdapter;
        context.showroomGuid = showroomGuidIn;

        String sql;
        // Local path: the sum of open table bills in normal mode, otherwise 0. Sync path: replaced
        // after loadRows by the adapter's totalNet.
        double totalNet = 0;

        if (AppOptions.isMssqlSyncEnabled()) {
            boolean isAway = (!AppStorage.isRemoteMode());
            boolean isAllowChooseCustomers = SettingsActivity.isShowCustomerTablesMap;

            // The Notes alias is added to the procedure's column list only when the
            // customer-on-map option is on.
            String customerSubstitute = isAllowChooseCustomers ? " as Notes " : "";

            boolean isMode2OrPartialSyncOrRemoteMode = AppStorage.isMode2()
                    || AppStorage.isPartialSync()
                    || AppStorage.isRemoteMode();

            String defaultHosts = "00000000-0000-0000-0000-000000000000";

            // The flag is inverted. If mode2, partial sync or remote mode is active, the procedure
            // gets flag 0 and the current user's GUID as host. Otherwise it gets flag 1 and the
            // zero GUID.
            if (isMode2OrPartialSyncOrRemoteMode) {
                isMode2OrPartialSyncOrRemoteMode = false;
                defaultHosts = AppContext.currentUserGuid;
            } else {
                isMode2OrPartialSyncOrRemoteMode = true;
            }

            // One quoted string of alias names, appended after a comma as the procedure's last
            // argument.
            String List =
                    ", ' as Color as Code as Price as Time as Extra0GUID as Extra1GUID " + customerSubstitute + " '";

            // Argument order: showroom, host, active-profile flag, the inverted mode flag, isAway,
            // alias list.
            sql = " exec proTableMap "
                    + SqlQuoting.quotedGuid(showroomGuidIn)
                    + ", " + SqlQuoting.quotedGuid(defaultHosts)
                    + ", " + SqlQuoting.boolToFlag(AppOptions.isActiveProfile())
                    + ", " + SqlQuoting.boolToFlag(isMode2OrPartialSyncOrRemoteMode)
                    + ", " + SqlQuoting.boolToFlag(isAway)
                    + List;
        } else {
            if (!AppStorage.isMode2() && !AppStorage.isPartialSync() && !AppStorage.isRemoteMode()) {
                // Sums TotalNet over bills that are not recycled, have StateBill below 2 and are
                // attached to any table.
                sql = " select sum(Pos.TotalNet) as Total from Pos where TableGUID <> '00000000-0000-0000-0000-000000000000' and IsRecycleBin = 0 and StateBill < 2";
                totalNet = AppContext.getDatabase().getDoubleSQL(sql, "Total", 0.0);
            } else
                totalNet = 0;

            sql = " select Tables.Number, "
                    + " Tables.GUID, "
                    + " Tables." + AppContext.getNameColumn() + " as Name, "
                    + " coalesce(Hosts." + AppContext.getNameColumn() + ", '') as Code, ";

            if (SettingsActivity.isShowCustomerTablesMap) {
                sql += " coalesce(Customers." + AppContext.getNameColumn() + ", '') as Notes, ";
            }

            sql = sql + " coalesce(Pos.DateTime, '') as Time, ";

            // Remote mode shows 0 as each table's price instead of its bill total.
            boolean isTurnOff = AppStorage.isRemoteMode();

            if (isTurnOff)
                sql = sql + " 0 as Price, ";
            else

                sql = sql + " coalesce(Pos.TotalNet, 0) as Price, ";

            // The open bill's GUID and pattern, or the zero GUID when a table has no open bill;
            // openTableBill compares posGuid against that same zero GUID to decide between a new
            // bill and an existing one.
            sql = sql + " coalesce(Pos.GUID, '00000000-0000-0000-0000-000000000000') as Extra0GUID, ";
            sql = sql + " coalesce(Pos.PosPatternsGUID, '00000000-0000-0000-0000-000000000000') as Extra1GUID, ";
            // Colour by bill state. StateBill 0 splits by TypeBill 3, and otherwise by whether the
            // Printer counter is still 0. StateBill 1 has its own colour, and a table with no bill
            // (coalesced to -1) gets the else colour. markPrinted raising Printer moves a state-0
            // bill to the second colour.
            sql = sql + " Case coalesce(Pos.StateBill, -1)"
                    + "    When 0 then "
                    + "     Case coalesce(Pos.TypeBill, -1)"
                    + "      When 3 then 13346421"
                    + "        else "
                    + "       Case coalesce(Pos.Printer, 0)"
                    + "        When 0 then 16358569"
                    + "          else 15962624"
                    + "       end "
                    + "        end"
                    + "    When 1 then 12046695"
                    + "    else 16777215 "
                    + "  end as Color ";

            sql = sql + " from Tables ";
            // Only open bills are joined, so a freed table shows no bill; a table with several
            // open bills yields one row per bill.
            sql = sql + " left join Pos on Pos.TableGUID = Tables.GUID and IsRecycleBin = 0 and StateBill < 2";
            sql = sql + " left join Hosts on Pos.HostGUID = Hosts.GUID ";
            sql = sql + " left join Customers on Pos.CustomerGUID = Customers.GUID ";
            sql = sql + " where Tables.IsView = 1 ";

            // A chosen showroom also includes tables with the zero showroom GUID and tables in its
            // direct child showrooms.
            if (!showroomGuidIn.equals("00000000-0000-0000-0000-000000000000")) {
                sql = sql + " and (";
                sql = sql + " ShowroomGUID = '" + showroomGuidIn + "'";
                sql = sql + " or ShowroomGUID = '00000000-0000-0000-0000-000000000000'";
                sql = sql + " or ShowroomGUID in (select sh.GUID from Showrooms as sh where sh.ParentGUID = '" + showroomGuidIn + "')";
                sql = sql + " )";
            }

            // In these modes a user sees only tables with no host or with themselves as host.
            if (AppStorage.isMode2() || AppStorage.isPartialSync() || AppStorage.isRemoteMode()) {
                sql = sql + " and ((Tables.HostGUID = '00000000-0000-0000-0000-000000000000') or (Tables.HostGUID = '" + AppContext.currentUserGuid + "'))";
            }

            sql = sql + " order by Tables.Ord, Tables.Name ";
        }

        PriceLabelUpdater mComputeBill = null;

        tableAdapter.loadRows(context,
                null,
                AppContext.getDatabase(),
                sql,
                true,
                StoragePaths.getDatabaseFolder(),
                "Name",
                -1,
                AppOptions.isShowImageCard);

        // In the sync path the procedure's rows carry the total, so it is read from the adapter
        // after loading.
        if(AppOptions.isMssqlSyncEnabled()) {
            totalNet = tableAdapter.totalNet;

        }

        // runOnUiThread runs the label update at once when already on the UI thread and posts it
        // otherwise.
        mComputeBill = new PriceLabelUpdater(context, totalNet, 2);
        context.runOnUiThread(mComputeBill);

        if (context.firstLoad) {
            context.firstLoad = false;

            tableAdapter.pickerHelper = new MapRowHandler(context, 1);

            // App type 3 gets no summaryInfo handler on the table adapter.
            if (AppStorage.appType != 3) {
                tableAdapter.summaryInfo = new MapRowHandler(context, 2);
            }
        }
    }

    @Override
    public final void finish() {
        try {
            // Before closing, the main activity's balance is reloaded; a failure there is logged
            // and the activity still finishes.
            AppContext.mainActivity.reloadBalance("quit");
        } catch (Exception ex) {
            ArbGlobal.addError("DB202", ex);
        }
        super.finish();
    }

    /**
     * Picks the bill screen: remote mode opens PosMenu with TypeMenu 0, mode2 or partial sync
     * opens PosWaiter, and any other mode opens PosTouchBase.
     */
    public static void openTableBill(final MapTable context, String posGuid, String patternsGuid, String tableGuid) {
        try {
            Intent i;
            final Intent finalI;
            if (AppStorage.isRemoteMode()) {
                i = new Intent(context, PosMenu.class);

                i.putExtra("TypeMenu", 0);
            } else {
                boolean isTouch = (AppStorage.isMode2() || AppStorage.isPartialSync());

                if (!isTouch)
                    i = new Intent(context, PosTouchBase.class);
                else
                    i = new Intent(context, PosWaiter.class);
            }

            //open new bill
            if (posGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // A new bill uses the session pattern in mode2, partial sync or remote mode, and
                // the settings' default pattern otherwise; the table GUID tells the bill screen
                // where to attach it.
                if (AppStorage.isMode2() || AppStorage.isPartialSync() || AppStorage.isRemoteMode())
                    i.putExtra("PatternsGUID", AppContext.posPatternsGuid);
                else
                    i.putExtra("PatternsGUID", SettingsActivity.posPatternsDef);

                i.putExtra("TableGUID", tableGuid);
            } else {
                //open previous bill
                i.putExtra("GUID", posGuid);
                // An existing bill is reopened by its GUID with the pattern it was created under.
                i.putExtra("PatternsGUID", patternsGuid);
            }

            finalI = i;
            context.startActivity(finalI);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc465", ex);
        }

    }

    /**
     * Before the table's bill is printed from the map: its print counter goes up (the map then
     * colours the table as printed) and, when the pattern closes bills after printing, the bill
     * is closed (StateBill 2), which frees the table.
     */
    public static void markPrinted(String guid, boolean close) throws Exception {
        String sql = " update Pos set Printer = Printer + 1";
        if (close) {
            sql += ", StateBill = " + Integer.toString(2);
        }
        // Doubling single quotes keeps the GUID a single SQL string literal.
        sql += " where GUID = '" + guid.replace("'", "''") + "'";
        AppContext.getDatabase().execSQL(sql);
    }

    /**
     * Acts only outside mode2 and partial sync and when the app type is not 3; otherwise it does
     * nothing. It marks the bill printed before the print thread starts, then reloads the map so
     * the new colour or the freed table shows.
     */
    public static void printTable(MapTable context, String guid, String patternsGuid) {
        String sql;

        try {
            if (!AppStorage.isMode2() && !AppStorage.isPartialSync() && AppStorage.appType != 3) {
                boolean isCloseAfterPrint = false;
                ArbDbCursor cur = null;

                try {
                    sql = " select IsCloseAfterPrint from PosPatterns "
                            + " where GUID = '" + patternsGuid + "' ";

                    cur = AppContext.getDatabase().rawQuery(sql);
                    cur.moveToFirst();

                    // If the pattern row is missing, isCloseAfterPrint stays false and the bill is
                    // only counted as printed.
                    if (!cur.isAfterLast()) {
                        isCloseAfterPrint = cur.getBool("IsCloseAfterPrint");
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }

                // If the update throws, no print job is started and the error is both logged and
                // shown.
                markPrinted(guid, isCloseAfterPrint);

                AccountSnapshot title = new AccountSnapshot(0);
                title.title = AppContext.translate(R.string.print);

                AppState.printManager.startDocumentThread(context,
                        guid,
                        "00000000-0000-0000-0000-000000000000",
                        true,
                        false,
                        AppContext.currentUserGuid,
                        SettingsActivity.isPrintRemoteSystem,
                        SettingsActivity.isPrintPreview,
                        false,
                        context.allowEdit,
                        title);

                context.reloadTables(context.showroomGuid);
            }
        } catch (Exception ex) {
            // Errors from the lookup, update or print start are logged and their message is shown
            // to the user.
            ArbGlobal.addError("Acc466", ex);
            context.showMes(ex.getMessage());
        }
    }
}
