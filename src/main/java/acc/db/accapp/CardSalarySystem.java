/*
 * Sets up a NameCodeEditor for the SalarySystems table: initViews turns off picture, color button
 * and order column before the base builds the views, and startSetting sets title, table and
 * permissions before the base runs.
 */
package acc.db.accapp;

/**
 * Salary Systems card editor.
 */
public class CardSalarySystem extends NameCodeEditor {

    /**
     * Initializes the form.
     */
    @Override
    public final void startSetting() {
        titleText = AppContext.translate(R.string.card_salary_systems_title);
        tableName = "SalarySystems";
        loadPermissions("card_salary_system", false, false);
        super.startSetting();
    }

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
}
