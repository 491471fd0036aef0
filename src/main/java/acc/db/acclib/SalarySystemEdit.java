/*
 * Lookup field for salary systems that adds only the card access rules and the translated card
 * title to DbLookupEditText.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardSalarySystem;
import acc.db.accapp.DbLookupEditText;

import android.content.Context;
import android.util.AttributeSet;

public class SalarySystemEdit extends DbLookupEditText {
    public SalarySystemEdit(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    public final Class getCardClass() {
        // Returns null for app types 8 and 2, and whenever card_salary_system is off.
        if (AppStorage.appType == 8) return null;
        if (AppStorage.appType == 2) return null;
        if (!AppStorage.isViewIdState("card_salary_system")) return null;

        return CardSalarySystem.class;
    }

    @Override
    public String getCardText() {
        return AppContext.translate(R.string.card_salary_systems_title);
    }
}
