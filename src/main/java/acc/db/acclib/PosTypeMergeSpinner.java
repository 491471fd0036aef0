package acc.db.acclib;

import acc.db.accapp.DataSpinner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds no behaviour of its own; everything comes from DataSpinner.
 */
public class PosTypeMergeSpinner extends DataSpinner {
	/**
	 * @param context  constract params
	 * @param attrs config attributes
	 */
	public PosTypeMergeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
