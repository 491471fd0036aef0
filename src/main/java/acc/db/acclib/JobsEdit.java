/*
 * Lookup field for jobs that supplies the translated card title and the CardJobs class, returned
 * only when the app type is neither 8 nor 2 and the card_jobs view state is set; null otherwise.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardJobs;
import acc.db.accapp.DbLookupEditText;

import android.content.Context;
import android.util.AttributeSet;

public class JobsEdit extends DbLookupEditText {
	public JobsEdit(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	public String getCardText() {
		return AppContext.translate(R.string.card_jobs_title);
	}

	/** Get jobs card class */
	@Override
	public final Class<?> getCardClass() {
		int t = AppStorage.appType;
		if ((t==8)||(t==2))
			return null;
		if (AppStorage.isViewIdState("card_jobs")) {
			return CardJobs.class;
		} else {
			return null;
		}
	}
	
}
