/*
 * Lookup field for HR parts that supplies the translated card title and the CardHrParts class, or
 * null when the app type is 8 or 2 or the card_parts_hr view state is off.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardHrParts;
import acc.db.accapp.DbLookupEditText;

import android.content.Context;
import android.util.AttributeSet;

public class HrPartsEdit extends DbLookupEditText {
	public HrPartsEdit(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	

	/** Get card text */
	@Override
	public String getCardText() {
		return AppContext.translate(R.string.card_hr_parts_title);
	}

	/** Get HR parts card class */
	@Override
	public final Class<?> getCardClass() {
		int t = AppStorage.appType;
		if ((t==8)||(t==2))
			return null;
		if (AppStorage.isViewIdState("card_parts_hr")) {
			return CardHrParts.class;
		} else {
			return null;
		}
	}
}
