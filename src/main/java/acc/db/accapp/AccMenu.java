/*
 * Builds and handles a popup menu for a record screen, with two row sets chosen by kind. Kind 0
 * offers find-first, reports, help and close, and any other kind offers new, edit and delete,
 * which switch the screen's mode icon. executeMenu stores the screen in activity and only then
 * passes control to super.execute. startMenu, clickMenu and setSizeTextView all dereference
 * activity, so it has to be set before they run.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

public final class AccMenu extends ArbMenu {
    /**
     * Selects the rows built in startMenu and the branch taken in clickMenu: 0 is the record menu
     * and any other value is the new/edit/delete menu; getIcon tests for 1 on its own.
     */
    public final int kind;

    /**
     * Both branches do the same thing: activity is assigned before super.execute because later
     * callbacks read it.
     */
    public void executeMenu(BaseRecordActivity frm, View tv) {
        switch (kind) {
            case 0: {
                this.activity = frm;
                super.execute(frm, tv);
                break;
            }
            default: {
                this.activity = frm;
                super.execute(frm, tv);
                break;
            }
        }
    }

    @Override
    public void clickMenu(int id) {
        switch (kind) {
            case 0: {
                switch (id) {
                    case 0: {
                        BaseRecordActivity f1 = activity;
                        try {
                            f1.findFirst(false);
                            // save every record, stopping once the index no longer moves
                            while (true) {
                                // Worked case for records 0, 1 and 2: records 0, 1 and 2 are
                                // saved, then findNext leaves the index at 2, so i equals
                                // currentIndex and the loop ends.
                                int i = f1.currentIndex;
                                ArbGlobal.addMes("currentNumber00:" + Integer.toString(f1.currentIndex));
                                f1.saveRecord(false, false);
                                f1.findNext(false);
                                ArbGlobal.addMes("currentNumber01:" + Integer.toString(f1.currentIndex));
                                if (i == f1.currentIndex)
                                    break;
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("DB162", e);
                        } finally {
                            // Runs in finally, so the screen returns to the first record even when
                            // a save throws partway through.
                            f1.findFirst(false);
                        }
                        break;
                    }
                    case 1: {
                        activity.finish();
                        break;
                    }
                    case 8: {
                        // Row 8 exists only when startMenu's storage and GUID checks passed, so a
                        // report is opened only for a real current record.
                        AppContext.mainActivity.openStatusRecordReport(activity.currentGuid);
                        break;
                    }
                    case 10: {
                        activity.clickHelpForm();
                        break;
                    }
                }
                break;
            }
            default: {
                try {
                    // Ids 1, 2 and 3 map to mode icons 0, 1 and 2; any other id does nothing.
                    if (id == 1)
                        activity.setModeIcon(0);
                    else if (id == 2)
                        activity.setModeIcon(1);
                    else if (id == 3)
                        activity.setModeIcon(2);
                } catch (Exception ex) {
                    ArbGlobal.addError("DB323", ex);
                }
                break;
            }
        }
    }

    @Override
    public int getIcon(int id) {
        // For kind 1 every row gets the same save icon, whatever its id.
        switch (kind) {
            case 1:
                return R.drawable.save3;
            default:
                return super.getIcon(id);
        }
    }


    /**
     * Set by executeMenu and read by clickMenu, setSizeTextView and startMenu.
     */
    public BaseRecordActivity activity;

    @Override
    public void setSizeTextView(TextView view) {
        switch (kind) {
            case 0:
                AppContext.applyTextSize(activity, view);
                break;
            default:
                AppContext.applyTextSize(activity, view);
                break;
        }
    }

    @Override
    public void startMenu() {
        switch (kind) {
            case 0: {
                menu = AppContext.translate("menu");
                // The find-first row is added only while ArbDeveloper.isApp is true.
                if (ArbDeveloper.isApp)
                    addRow(0, AppContext.translate(R.string.caption_findfirst));
                if (AppOptions.isSqliteLocal() && AppStorage.isViewIdState("record_usage_status")) {
                    // The reports row needs a local SQLite store, the enabled view state and a
                    // current GUID that differs from the constant compared here.
                    if (!activity.currentGuid.equals("00000000-0000-0000-0000-000000000000"))
                        addRow(8, AppContext.translate(R.string.caption_reports));
                }
                if (AppContext.isHelpAvailable())
                addRow(10, AppContext.translate(R.string.caption_help));
                // Close is added unconditionally, so it is always the last row.
                addRow(1, AppContext.translate(R.string.caption_close));
                break;
            }
            default:
                menu = AppContext.translate("menu");
                addRow(1, AppContext.translate(R.string.caption_new));
                addRow(2, AppContext.translate(R.string.caption_edit));
                addRow(3, AppContext.translate(R.string.caption_delete));
                break;
        }
    }

    public AccMenu(int kind) {
        super();
        this.kind = kind;
    }
}
