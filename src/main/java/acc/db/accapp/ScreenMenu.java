/*
 * Menu that serves three kinds of screens, fixed once by screenType: 0 a bond screen, 1 a generic
 * screen, any other value a report. An execute method stores the activity in screen and hands it
 * to ArbMenu.execute. The overridden startMenu, clickMenu and setSizeTextView then switch on
 * screenType to build rows, act on a chosen row id and size the row text. screenType must match
 * the stored activity, because the bond and report handlers cast screen to BondActivity or
 * BaseReportActivity.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

public final class ScreenMenu extends ArbMenu
{
    /**
     * Set only by the execute methods; read by the bond row check and by the click and text-size
     * handlers.
     */
    public ScreenBaseActivity screen;
    public final int screenType;

    public ScreenMenu(int screenType)
    {
        this.screenType = screenType;
    }

    public void executeForScreen(ScreenBaseActivity activity, View anchor)
    {
        this.screen = activity;
        super.execute(activity, anchor);
    }

    public void executeForBond(BondActivity activity, View anchor)
    {
        this.screen = activity;
        super.execute(activity, anchor);
    }

    public void executeForReport(BaseReportActivity activity, View anchor)
    {
        this.screen = activity;
        super.execute(activity, anchor);
    }

    /**
     * Row ids are shared across the three modes: 10 help, 2 quit, 4 show bond, 8 usage status, 1
     * close; the click handlers map them back.
     */
    protected void startMenuForScreen()
    {
        this.menu = AppContext.translate("menu");

        // The help row appears only when help is available at the moment the rows are built.
        if(AppContext.isHelpAvailable())
        {
            this.addRow(10, AppContext.translate(R.string.menu_help));
        }

        this.addRow(2, AppContext.translate(R.string.menu_quit));
    }

    protected void startMenuForBond()
    {
        this.menu = AppContext.translate("menu");
        this.addRow(4, AppContext.translate(R.string.menu_show_bond));

        // The usage-status row needs a local SQLite setup, the record_usage_status view state and
        // a bond whose currentGuid is not the all-zero GUID.
        if(AppOptions.isSqliteLocal())
        {
            if(AppStorage.isViewIdState("record_usage_status"))
            {
                if(!((BondActivity)this.screen).currentGuid.equals("00000000-0000-0000-0000-000000000000"))
                {
                    this.addRow(8, AppContext.translate(R.string.menu_usage_status));
                }
            }
        }

        if(AppContext.isHelpAvailable())
        {
            this.addRow(10, AppContext.translate(R.string.menu_help));
        }

        this.addRow(2, AppContext.translate(R.string.menu_quit));
    }

    protected void startMenuForReport()
    {
        this.menu = AppContext.translate("menu");

        if(AppContext.isHelpAvailable())
        {
            this.addRow(10, AppContext.translate(R.string.menu_help));
        }

        // Reports offer close (id 1) instead of quit (id 2).
        this.addRow(1, AppContext.translate(R.string.menu_close));
    }

    @Override
    public final void startMenu()
    {
        switch(this.screenType)
        {
            case 0:
                this.startMenuForBond();
                break;
            case 1:
                this.startMenuForScreen();
                break;
            default:
                this.startMenuForReport();
                break;
        }
    }

    protected void clickMenuForScreen(int id)
    {
        try
        {
            // Ids not handled here are ignored.
            if(id == 2)
            {
                this.screen.finish();
            }

            else if(id == 10)
            {
                this.screen.clickHelpForm();
            }
        }

        catch(Exception e)
        {
            ArbGlobal.addError("Acc1092", e);
        }
    }

    protected void clickMenuForBond(int id)
    {
        try
        {
            if(id == 2)
            {
                ((BondActivity)this.screen).finish();
            }

            else if(id == 4)
            {
                ((BondActivity)this.screen).launchReport(false);
            }

            else if(id == 8)
            {
                // Passes the same currentGuid that was checked before row 8 was added.
                AppContext.mainActivity.openStatusRecordReport(((BondActivity)this.screen).currentGuid);
            }

            else if(id == 10)
            {
                ((BondActivity)this.screen).clickHelpForm();
            }
        }

        catch(Exception e)
        {
            ArbGlobal.addError("Acc1091", e);
        }
    }

    /**
     * Unlike the other two handlers this one has no try block, so an exception from finish or
     * clickHelpForm reaches the caller.
     */
    protected void clickMenuForReport(int id)
    {
        if(id == 1)
        {
            ((BaseReportActivity)this.screen).finish();
        }

        else if(id == 10)
        {
            ((BaseReportActivity)this.screen).clickHelpForm();
        }
    }

    @Override
    public final void clickMenu(int id)
    {
        switch(this.screenType)
        {
            case 0:
                this.clickMenuForBond(id);
                break;
            case 1:
                this.clickMenuForScreen(id);
                break;
            default:
                this.clickMenuForReport(id);
                break;
        }
    }

    protected void setMenuTextSizeForBond(TextView textView)
    {
        AppContext.applyTextSize((BondActivity)this.screen, textView);
    }

    protected void setMenuTextSizeForScreen(TextView textView)
    {
        AppContext.applyTextSize(this.screen, textView);
    }

    protected void setMenuTextSizeForReport(TextView textView)
    {
        AppContext.applyTextSize((BaseReportActivity)this.screen, textView);
    }

    @Override
    public final void setSizeTextView(TextView textView)
    {
        switch(this.screenType)
        {
            case 0:
                this.setMenuTextSizeForBond(textView);
                break;
            case 1:
                this.setMenuTextSizeForScreen(textView);
                break;
            default:
                this.setMenuTextSizeForReport(textView);
                break;
        }
    }

    /**
     * Always takes the generic-screen path, whatever screenType holds.
     */
    public final void show(ScreenBaseActivity activity, View anchor) {
        executeForScreen(activity, anchor);
    }
}
