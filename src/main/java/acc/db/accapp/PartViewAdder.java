/*
 * Runnable that appends one section to a LinearLayout, built by the activity's getPartMain from a
 * BillInfo's titles, values and widths. type picks the heading: 0, 5 and 9 get operations; 1 and 6
 * documents; 2 and 7 cards; 4 favorites; 3, 8 and any other value settings. Favorites is built
 * with the vertical flag false and also switches between its empty and filled panels. The other
 * cases take the flag from isVerticalMain.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.LinearLayout;

import arb.mhm.arbstandard.ArbGlobal;

public final class PartViewAdder implements Runnable
{
    public final int type;
    public final AccountMainActivity activity;
    public final LinearLayout layout;
    /**
     * titles, values and widths are cast to String[], String[] and int[] on each use, so the
     * BillInfo has to hold those types; only case 9 catches a failure.
     */
    public final BillInfo partData;
    
    public PartViewAdder(final AccountMainActivity activity, final LinearLayout layout, final BillInfo partData, final int type)
    {
        this.type = type;
        this.activity = activity;
        this.layout = layout;
        this.partData = partData;
    }
    
    @Override
    public final void run()
    {
        switch (type)
        {
            case 0:
            case 5:
                layout.addView(activity.getPartMain(
                        activity.getLang(R.string.lbl_operations), (String[]) partData.titles, (String[]) partData.values, (int[]) partData.widths,
                        AccountMainActivity.isVerticalMain(activity)));
                return;
            case 1:
            case 6:
                layout.addView(activity.getPartMain(
                        activity.getLang(R.string.home_documents), (String[]) partData.titles, (String[]) partData.values, (int[]) partData.widths,
                        AccountMainActivity.isVerticalMain(activity)));
                return;
            case 2:
            case 7:
                layout.addView(activity.getPartMain(
                        activity.getLang(R.string.home_cards), (String[]) partData.titles, (String[]) partData.values, (int[]) partData.widths,
                        AccountMainActivity.isVerticalMain(activity)));
                return;
            case 4:
                layout.addView(activity.getPartMain(
                        activity.getLang(R.string.home_favorites), (String[]) partData.titles, (String[]) partData.values, (int[]) partData.widths,
                        false));
                // Toggle which panel is shown depending on whether there is any data...
                if (partData.count > 0)
                {
                    // With count zero or below, the empty panel shows and layFavorites is hidden.
                    // Any positive count swaps them and reapplies the layout style to
                    // layFavorites.
                    activity.findViewById(R.id.layFavoritesEmpty).setVisibility(View.GONE);
                    activity.findViewById(R.id.layFavorites).setVisibility(View.VISIBLE);
                    AppContext.applyLayoutStyle(activity, null, R.id.layFavorites, true);
                }
                else
                {
                    activity.findViewById(R.id.layFavoritesEmpty).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.layFavorites).setVisibility(View.GONE);
                }
                return;
            case 9:
                try
                {
                    // Same section as case 0, but a failure in getPartMain or the casts is logged
                    // here instead of propagating out of run.
                    layout.addView(activity.getPartMain(
                            activity.getLang(R.string.lbl_operations), (String[]) partData.titles, (String[]) partData.values, (int[]) partData.widths,
                            AccountMainActivity.isVerticalMain(activity)));
                }
                catch (Exception ex) { ArbGlobal.addError("Acc210", ex); }
                return;
            case 3:
            case 8:
            // Any type not listed, including 3 and 8, gets the settings heading.
            default:
                layout.addView(activity.getPartMain(
                        activity.getLang(R.string.home_settings), (String[]) partData.titles, (String[]) partData.values, (int[]) partData.widths,
                        AccountMainActivity.isVerticalMain(activity)));
                return;
        }
    }
}
