/*
 * Lookup field for appointment types that adds only the card access rules and the translated card
 * title to DbLookupEditText.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardTypeAppointments;
import acc.db.accapp.DbLookupEditText;

import android.content.Context;
import android.util.AttributeSet;

public class TypeAppointmentsEdit extends DbLookupEditText {
    public TypeAppointmentsEdit(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    public final Class getCardClass() {
        // Returns null for app types 8 and 2; otherwise the card_type_appointments permission
        // decides between CardTypeAppointments and null.
        if (AppStorage.appType == 8) return null;
        if (AppStorage.appType == 2) return null;
        if (!AppStorage.isViewIdState("card_type_appointments")) return null;

        return CardTypeAppointments.class;
    }

    @Override
    public String getCardText() {
        return AppContext.translate(R.string.card_type_appointments_title);
    }
}
