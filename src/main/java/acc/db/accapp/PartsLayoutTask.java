package acc.db.accapp;

import android.view.View;
import android.widget.LinearLayout;

public final class PartsLayoutTask implements Runnable
{

    public final int mode;
    public final AccountMainActivity activity;
    public final LinearLayout layout;
    public final String[] labels;
    public final String[] values;
    public final int[] colors;

    public PartsLayoutTask(AccountMainActivity activity, LinearLayout layout, String[] labels, String[] values, int[] colors, int version)
    {
        // version picks the title text below.
        mode = version;
        this.activity = activity;
        this.layout = layout;
        this.labels = labels;
        this.values = values;
        this.colors = colors;
    }

    @Override
    public final void run()
    {
        // Each mode uses a different title string, but modes 1 and 4 share one, and mode 7 and the
        // default share one. Modes other than 6 append to the layout.
        switch (mode)
        {
            case 0:
                View view = activity.getPartMain(activity.getLang(R.string.home_accounts), labels, values, colors, AccountMainActivity.isVerticalMain(activity));
                layout.addView(view);
                return;
            case 1:
                View view1 = activity.getPartMain(activity.getLang(R.string.home_materials), labels, values, colors, AccountMainActivity.isVerticalMain(activity));
                layout.addView(view1);
                return;
            case 2:
                View view2 = activity.getPartMain(activity.getLang(R.string.home_pos), labels, values, colors, AccountMainActivity.isVerticalMain(activity));
                layout.addView(view2);
                return;
            case 3:
                View view3 = activity.getPartMain(activity.getLang(R.string.home_reports), labels, values, colors, AccountMainActivity.isVerticalMain(activity));
                layout.addView(view3);
                return;
            case 4:
                View view4 = activity.getPartMain(activity.getLang(R.string.home_materials), labels, values, colors, AccountMainActivity.isVerticalMain(activity));
                layout.addView(view4);
                return;
            case 5:
                View view5 = activity.getPartMain(activity.getLang(R.string.home_customers_staff), labels, values, colors, AccountMainActivity.isVerticalMain(activity));
                layout.addView(view5);
                return;
            case 6:
                // Mode 6 clears the layout first, so the new part replaces earlier content.
                layout.removeAllViews();
                View view6 = activity.getPartMain(activity.getLang(R.string.home_part_barcode), labels, values, colors, AccountMainActivity.isVerticalMain(activity));
                layout.addView(view6);
                return;
            case 7:
                View view7 = activity.getPartMain(activity.getLang(R.string.home_others), labels, values, colors, AccountMainActivity.isVerticalMain(activity));
                layout.addView(view7);
                return;
            default:
                View view8 = activity.getPartMain(activity.getLang(R.string.home_others), labels, values, colors, AccountMainActivity.isVerticalMain(activity));
                layout.addView(view8);
                return;
        }
    }

}
