/*
 * Activity that lists POS bills in StateBill 2 that are not in the recycle bin, split by whether
 * their GUID is already in the RoleSystem table. onCreate wires the toolbar images and title to
 * listener objects selected by integer kinds, sets the title style, records indexRunActivity as 2
 * and starts a background load behind a progress dialog. loadPosList builds the SQL for the active
 * backend and hands it to a new RoleSystemDialog kept in listLoader. onResume rebuilds the list
 * each time the activity returns to the front, and also right after onCreate.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import pos.ui.RoleSystemDialog;

public class RoleSystem extends ScreenBaseActivity {
    public TextView titleView;
    public ListView listView;
    /**
     * Sent as the second positional argument of the proRoleSystem stored procedure.
     */
    public final static int DEFAULT_STATE = 0;
    /**
     * Replaced by a new instance on every loadPosList call, so any earlier loader is dropped.
     */
    public RoleSystemDialog listLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_system_screen);
        try {
            setLayoutColorAndLang();
            ((ImageView) findViewById(R.id.exit_form)).setOnClickListener(new ActivityClickListener(this, 0));
            ((ImageView) findViewById(R.id.new_form)).setOnClickListener(new RoleDialogClickListener(this, 1));
            {
                // The search image opens the same dialog listener type as the new-form image, only
                // with kind 0 instead of 1.
                ImageView mimage = findViewById(R.id.search_form);
                mimage.setOnClickListener(new RoleDialogClickListener(this, 0));
                mimage.setImageResource(R.drawable.search);
                findViewById(R.id.search_frame).setVisibility(View.VISIBLE);
            }
            {
                TextView titleText = findViewById(R.id.title);
                titleText.setOnClickListener(new MenuClickListener(6));
                titleText.setOnLongClickListener(new LongClickConfirmListener(this, 1));
            }
            {
                ImageView mimage = findViewById(R.id.refresh_form);
                mimage.setOnClickListener(new ActivityClickListener(this, 1));
                mimage.setOnLongClickListener(new LongClickConfirmListener(this, 0));
            }
            // The scale frame is shown only for appType 1 or 5 and otherwise keeps its layout
            // visibility.
            if (AppStorage.appType == 1 || AppStorage.appType == 5) {
                findViewById(R.id.scale_frame).setVisibility(View.VISIBLE);
            }
            {
                ImageView mimage = findViewById(R.id.report_form);
                mimage.setOnClickListener(new RoleDialogClickListener(this, 2));
                mimage.setImageResource(R.drawable.printer);
                findViewById(R.id.report_frame).setVisibility(View.VISIBLE);
            }
            listView = findViewById(R.id.theRole);
            setupTitle();
            {
                // The value is written and saved only when it differs, so repeated openings don't
                // rewrite the settings; RoleSystemScreen stores 1 in the same field.
                if (AppOptions.indexRunActivity != 2) {
                    AppOptions.indexRunActivity = 2;
                    AppOptions.saveSettings();
                }
            }
            // Runs last, so every view and listener above exists before the background thread and
            // its progress dialog start.
            showLoadingThenLoad(false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc967", ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on the UI thread without a progress dialog; the search flag is always false
        // here.
        loadPosList(false);
    }

    public void setupTitle() {
        try {
            ColorStateList myColor;
            titleView = findViewById(R.id.title);
            // The colours are saved first because setTextAppearance also applies the style's text
            // colour, which would replace the layout colour that is restored below.
            myColor = titleView.getTextColors();
            if (AppOptions.screenSize == Size.Small)
                titleView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            else titleView.setTextAppearance(this, android.R.style.TextAppearance_Large);
            titleView.setTextColor(myColor);
            titleView.setText(AppContext.translate(R.string.RoleSystem));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc968", ex);
        }
    }

    public void loadPosList(boolean isSearch) {
        try {
            String mSel;
                // With MSSQL sync on, the query is a stored-procedure call whose positional
                // arguments must keep this order: search flag, DEFAULT_STATE, active-profile flag,
                // quoted branch GUID, roleSystemOption.
                if (AppOptions.isMssqlSyncEnabled()) {
                    mSel = "exec proRoleSystem " + SqlQuoting.boolToFlag(isSearch);
                    mSel = mSel + ", " + Integer.toString(DEFAULT_STATE);
                    mSel = mSel + ", " + SqlQuoting.boolToFlag(AppOptions.isActiveProfile());
                    mSel = mSel + ", " + SqlQuoting.quotedGuid(AppStorage.settings.branchGuid);
                    mSel = mSel + ", " + Integer.toString(AppOptions.roleSystemOption);
                    mSel = mSel + "-- as Number" + " as Color" + " as Time"
                            + " as Extra2GUID" + " as Notes ";
                    if (SettingsActivity.isShowTypeRole) {
                        mSel =  mSel + " as Notes2 ";
                    }
                } else {
                    mSel = " select   ";
                    // Search mode lists bills whose GUID is already in RoleSystem, newest
                    // NumberDay first; the other branch lists bills not yet in it, oldest first.
                    if (isSearch) {
                        // The row cap is placed by dialect: MSSQL needs TOP right after SELECT,
                        // while other engines get LIMIT at the end, both using AppOptions.maxRows.
                        if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                            mSel += " top " + Integer.toString(AppOptions.maxRows);
                        }
                        mSel += "  '' as Code, " +
                                "   Pos.NumberDay as Number, " +
                                "  Pos.GUID, " +
                                "  Pos.NumberDay as Name, " +
                                "   Pos.NumberDay as LatinName, " +
                                "  case Pos.CustName " +
                                "    when '' then Customers." + AppContext.getNameColumn() +
                                "    else Pos.CustName " +
                                "  end as Notes, " +
                                "  Pos.PosPatternsGUID as Extra2GUID, " +
                                "  coalesce(Pos.DateTime, '') as Time, " +
                                "    11119017 as Color " +
                                " from Pos " +
                                " inner join Customers on Customers.GUID = Pos.CustomerGUID " +
                                " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
                                " where (Pos.StateBill = 2) and (Pos.IsRecycleBin = 0) "
                                + " and (Pos.IsExport = 0) "
                                + " and Pos.GUID in (select GUID from RoleSystem) ";
                        // The PosPatterns branch condition is added only when branchGuid differs
                        // from the zero-GUID literal; otherwise bills of every pattern are kept.
                        if (! AppStorage.settings.branchGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            mSel += " and (PosPatterns.BranchGUID = '" + AppStorage.settings.branchGuid + "') ";
                        }
                        mSel += " order by Pos.NumberDay DESC ";
                        if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                            mSel += " LIMIT " + Integer.toString(AppOptions.maxRows);
                        }
                    } else {
                        if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                            mSel += " top " + Integer.toString(AppOptions.maxRows);
                        }
                        // Code is always empty and NumberDay fills Number, Name and LatinName;
                        // Notes takes the bill's own customer name, falling back to the Customers
                        // name column when that is empty.
                        mSel += "  '' as Code, " +
                                "   Pos.NumberDay as Number, " +
                                "  Pos.GUID, " +
                                "  Pos.NumberDay as Name, " +
                                "   Pos.NumberDay as LatinName, " +
                                "    case Pos.CustName " +
                                "    when '' then Customers." + AppContext.getNameColumn() +
                                "    else Pos.CustName " +
                                "  end as Notes, " +
                                "  Pos.PosPatternsGUID as Extra2GUID, " +
                                "  coalesce(Pos.DateTime, '') as Time, " +
                                "    Case coalesce(Pos.StateBill, -1) " +
                                "     When 0 then " +
                                "      Case coalesce(Pos.TypeBill, -1) " +
                                "          When 3 then 13346421" +
                                "         else 16358569" +
                                "      end" +
                                "     When 1 then 12046695" +
                                "     else 16777215" +
                                "    end as Color " +
                                "  from Pos " +
                                " inner join Customers on Customers.GUID = Pos.CustomerGUID " +
                                " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
                                " where (Pos.StateBill = 2) and (Pos.IsRecycleBin = 0) ";
                        // Exported bills are left out unless isShowPostedBillRole is set; the
                        // search branch always leaves them out.
                        if (!SettingsActivity.isShowPostedBillRole) {
                            mSel += " and (Pos.IsExport = 0) ";
                        }
                        mSel += " and Pos.GUID not in (select GUID from RoleSystem) ";
                        if (!AppStorage.settings.branchGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            mSel += " and (PosPatterns.BranchGUID = '" + AppStorage.settings.branchGuid + "') ";
                        }
                        mSel += " order by Pos.NumberDay ";
                        if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                            mSel += " LIMIT " + Integer.toString(AppOptions.maxRows);
                        }
                    }
                }
            // The loader gets the query, the database, its folder and "Name" as the display
            // column.
            listLoader = new RoleSystemDialog();
            listLoader.loadRows(this, null, AppContext.getDatabase(), mSel, false, StoragePaths.getDatabaseFolder(), "Name", -1, false);
            // The back-reference and picker helper are set only after loadRows has returned.
            listLoader.roleSystem = this;
            // Posted to the UI thread because loadPosList can also be reached from the background
            // loading thread.
            runOnUiThread(new DispatchRunnable(this, 19));
            listLoader.pickerHelper = new ActionDispatcher(this, 27);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc464", ex);
        }
    }

    public void showLoadingThenLoad(final boolean isSearch) {
        try {
            // The dialog is indeterminate and is passed to the thread, which is left to close it.
            ProgressDialog pdProgress = ProgressDialog.show(this,  "",AppContext.translate(R.string.titleProgress), true);
            PrintBillThread printbillthread = new PrintBillThread(this,isSearch,pdProgress,1);
            printbillthread.start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1212", ex);
        }
    }

    /**
     * Same as showLoadingThenLoad, but runs a caller-supplied SQL query on a DialogTask thread.
     */
    public void showLoadingWithFilter(final String sqlQuery, final boolean isSearch) {
        try {
            ProgressDialog pdProgress = ProgressDialog.show(this,  "",AppContext.translate(R.string.titleProgress), true);
            DialogTask taskthread = new DialogTask(this,sqlQuery,isSearch,pdProgress, 1);
            taskthread.start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1218", ex);
        }
    }
}
