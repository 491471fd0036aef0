package acc.db.accapp;

import android.widget.TextView;

/**
 * Holder for two related text views.
 */
public final class LabelPair {
	public TextView first;
	public TextView second;
}
