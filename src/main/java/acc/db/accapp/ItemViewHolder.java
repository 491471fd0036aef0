/*
 * Holds the container, the two text views and the icon of one list row.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder {
	public LinearLayout container;
	public TextView subtitleView;
	public TextView titleView;
	public ImageView iconView;

}
