/*
 * Lookup field for work shifts that adds only the card access rules and the translated card title
 * to DbLookupEditText.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardShifts;
import acc.db.accapp.DbLookupEditText;

import android.content.Context;
import android.util.AttributeSet;

public class ShiftsEdit extends DbLookupEditText {
    public ShiftsEdit(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    public final Class getCardClass() {
        // Returns null for app types 8 and 2; otherwise card_work_shift must be enabled to get
        // CardShifts.
        if (AppStorage.appType == 8) return null;
        if (AppStorage.appType == 2) return null;
        if (!AppStorage.isViewIdState("card_work_shift")) return null;

        return CardShifts.class;
    }

    @Override
    public String getCardText() {
        return AppContext.translate(R.string.card_shifts_title);
    }
}
