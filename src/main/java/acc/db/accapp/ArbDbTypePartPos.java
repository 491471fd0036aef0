package acc.db.accapp;

import android.content.Context;
import android.util.AttributeSet;

public class ArbDbTypePartPos extends DataSpinner {

	public ArbDbTypePartPos(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * One item per header string (MultiListAdapter reads the ids as string resources), numbered
	 * by position.
	 */
	public final void initItems(AccountBaseActivity activity, int[] headerResIds) {
		initSimpleAdapter(activity, null, headerResIds);
	}
}
