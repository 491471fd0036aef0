package acc.db.acclib;

import acc.db.accapp.DataSpinner;
import acc.db.accapp.ResourceIdTables;
import acc.db.accapp.ScreenBaseActivity;
import acc.db.accapp.SpinnerMode;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds no behaviour of its own; everything comes from DataSpinner.
 */
public class OfferTypeSpinner extends DataSpinner {
	/**
	 * @param context constract params
	 * @param attrs config attributes
	 */
	public OfferTypeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Fills the offer types (OffersForm.Type 0-4, see ResourceIdTables.offerTypes); codes, when
	 * given, are the items' codes.
	 */
	public final void init(ScreenBaseActivity activity, String[] codes, SpinnerMode mode) {
		loadItems(activity, codes, ResourceIdTables.offerTypes);
	}
}
