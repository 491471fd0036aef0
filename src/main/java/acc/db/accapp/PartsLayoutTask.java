/*
 * Adds one titled section, built by getPartMain from the given labels, values and colors, to a
 * layout of the home screen; as a Runnable, the caller chooses the thread that runs it. The mode
 * picks the section title. Modes 1 and 4 both use the materials title, 7 and any unknown mode use
 * the others title, and mode 6 clears the layout first so the barcode section ends up alone in it.
 */
package acc.db.accapp;

import android.widget.LinearLayout;

public final class PartsLayoutTask implements Runnable
{

    public final int mode;
    public final AccountMainActivity activity;
    public final LinearLayout layout;
    public final String[] labels;
    public final String[] values;
    public final int[] colors;

    /**
     * version is stored as mode; the arrays are kept as given and passed to getPartMain unchanged.
     */
    public PartsLayoutTask(AccountMainActivity activity, LinearLayout layout, String[] labels, String[] values, int[] colors, int version)
    {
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
        // Whether a section is laid out vertically is asked of isVerticalMain when the task runs,
        // not at construction.
        switch (mode)
        {
            case 0:
                layout.addView(activity.getPartMain(activity.getLang(R.string.home_accounts), labels, values, colors, AccountMainActivity.isVerticalMain(activity)));
                return;
            case 1:
                layout.addView(activity.getPartMain(activity.getLang(R.string.home_materials), labels, values, colors, AccountMainActivity.isVerticalMain(activity)));
                return;
            case 2:
                layout.addView(activity.getPartMain(activity.getLang(R.string.home_pos), labels, values, colors, AccountMainActivity.isVerticalMain(activity)));
                return;
            case 3:
                layout.addView(activity.getPartMain(activity.getLang(R.string.home_reports), labels, values, colors, AccountMainActivity.isVerticalMain(activity)));
                return;
            case 4:
                layout.addView(activity.getPartMain(activity.getLang(R.string.home_materials), labels, values, colors, AccountMainActivity.isVerticalMain(activity)));
                return;
            case 5:
                layout.addView(activity.getPartMain(activity.getLang(R.string.home_customers_staff), labels, values, colors, AccountMainActivity.isVerticalMain(activity)));
                return;
            case 6:
                // Removing the existing views first means running this task twice leaves one
                // barcode section, unlike the other modes, which each add another.
                layout.removeAllViews();
                layout.addView(activity.getPartMain(activity.getLang(R.string.home_part_barcode), labels, values, colors, AccountMainActivity.isVerticalMain(activity)));
                return;
            case 7:
                layout.addView(activity.getPartMain(activity.getLang(R.string.home_others), labels, values, colors, AccountMainActivity.isVerticalMain(activity)));
                return;
            default:
                layout.addView(activity.getPartMain(activity.getLang(R.string.home_others), labels, values, colors, AccountMainActivity.isVerticalMain(activity)));
                return;
        }
    }

}
