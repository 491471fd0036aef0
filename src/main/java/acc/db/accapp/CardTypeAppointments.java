/*
 * Configures the base editor for the TypeApp table with no extra columns, turning on its color
 * button and ordering column.
 */
package acc.db.accapp;

public class CardTypeAppointments extends NameCodeEditor {

    @Override
    public final void startSetting() {
        titleText = getLang(R.string.appointment);
        tableName = "TypeApp";
        loadPermissions("card_type_appointments", false, false);
        hasColorButton = true;
        hasOrdColumn = true;

        super.startSetting();
    }



}
