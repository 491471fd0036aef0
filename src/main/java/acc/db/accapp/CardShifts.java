/*
 * Sets up a NameCodeEditor for the Shifts table: initViews turns off picture, color button and
 * order column before the base builds the views, and startSetting sets title, table and
 * permissions first.
 */
package acc.db.accapp;

/**
 * Shift card editor.
 */
public class CardShifts extends NameCodeEditor {

    /**
     * Initializes view layout.
     */
    @Override
    public final void initViews() {
        hasPicture = false;
        hasColorButton = false;
        hasOrdColumn = false;
        super.initViews();
    }

    /**
     * Initializes the form.
     */
    @Override
    public final void startSetting() {
        titleText = AppContext.translate(R.string.card_shifts_title);
        tableName = "Shifts";
        loadPermissions("card_work_shift", false, false);
        super.startSetting();
    }
}
