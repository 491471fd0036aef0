/*
 * Holds two text views as public fields that start out null.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class LabelPair {
	public TextView firstLabel;
	public TextView secondLabel;
}
