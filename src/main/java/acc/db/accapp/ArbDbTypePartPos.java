package acc.db.accapp;

import android.content.Context;
import android.util.AttributeSet;

public class ArbDbTypePartPos extends DataSpinner {

	public ArbDbTypePartPos(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * One item per header string, numbered by position.
	 */
	public final void initItems(AccountBaseActivity activity, int[] headerResIds) {
		String[] title = new String[headerResIds.length];
		int[] id = new int[headerResIds.length];
		for (int i = 0; i < headerResIds.length; i++) {
			title[i] = activity.getLang(headerResIds[i]);
			id[i] = i;
		}
		initSimpleAdapter(activity, title, id);
	}
}
