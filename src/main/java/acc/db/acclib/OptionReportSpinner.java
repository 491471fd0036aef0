package acc.db.acclib;

import acc.db.accapp.DataSpinner;
import acc.db.accapp.ScreenBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds no behaviour of its own; everything comes from DataSpinner.
 */
public class OptionReportSpinner extends DataSpinner {
	/**
	 * @param context constract params
	 * @param attrs config attributes
	 */
	public OptionReportSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Fills the options: titleIds give the texts and the codes (the text when codes is null). */
	public final void setOptions(ScreenBaseActivity act, String[] codes, int[] titleIds) {
		loadItems(act, codes, titleIds);
	}

}
