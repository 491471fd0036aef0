/*
 * Holds the views of one bill item row so a caller can recolor the whole row with one call. The
 * fields are public and assigned by other code, and both methods use them directly, so every view
 * a method touches must be set before it is called or a NullPointerException follows.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class BillItemRowViews {
    /**
     * The only layout that setRowBackground paints; layoutTop, layoutBottom and iconView are never
     * touched by either method.
     */
    public LinearLayout layoutMain;
    public LinearLayout layoutTop;
    public LinearLayout layoutBottom;

    public TextView textView1;
    public TextView textView2;
    public TextView textView3;
    public TextView textView4;
    public TextView textView5;
    public TextView textView6;
    public TextView textView7;
    public TextView textView8;
    public TextView textView9;
    public TextView textView10;
    public TextView textView11;
    public TextView textView12;
    public TextView textView13;
    public TextView textView14;
    public TextView textView15;
    public TextView textView16;
    public TextView textView17;
    public ImageView iconView;

    /**
     * Gives all seventeen text views the same text color, including 11, 12 and 17, which are set
     * after the others. The order of the calls does not change the result.
     */
    public void setRowTextColor(int color) {
        textView1.setTextColor(color);
        textView2.setTextColor(color);
        textView3.setTextColor(color);
        textView4.setTextColor(color);
        textView6.setTextColor(color);
        textView5.setTextColor(color);
        textView7.setTextColor(color);
        textView8.setTextColor(color);
        textView9.setTextColor(color);
        textView10.setTextColor(color);
        textView13.setTextColor(color);
        textView14.setTextColor(color);
        textView15.setTextColor(color);
        textView16.setTextColor(color);

        textView11.setTextColor(color);
        textView12.setTextColor(color);
        textView17.setTextColor(color);
    }

    /**
     * Paints layoutMain and then each of the seventeen text views with the same color, so no text
     * view keeps a background that differs from the row behind it.
     */
    public void setRowBackground(int color) {
        layoutMain.setBackgroundColor(color);
        textView1.setBackgroundColor(color);
        textView2.setBackgroundColor(color);
        textView3.setBackgroundColor(color);
        textView4.setBackgroundColor(color);
        textView6.setBackgroundColor(color);
        textView5.setBackgroundColor(color);
        textView7.setBackgroundColor(color);
        textView8.setBackgroundColor(color);
        textView9.setBackgroundColor(color);
        textView10.setBackgroundColor(color);
        textView13.setBackgroundColor(color);
        textView14.setBackgroundColor(color);
        textView15.setBackgroundColor(color);
        textView16.setBackgroundColor(color);

        textView11.setBackgroundColor(color);
        textView12.setBackgroundColor(color);
        textView17.setBackgroundColor(color);
    }

}
