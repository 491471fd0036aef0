/*
 * Groups the views of one scan result row: three text views, an icon and the row's layout.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ScanResultRowViews {
	
    public TextView titleView;
    public TextView subtitleView;
    public TextView valueView;
    public ImageView iconView;
    public LinearLayout rowLayout;
}
