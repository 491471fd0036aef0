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
        mesClose = AppContext.getLang(2131886821);
        currentTableName = "SalarySystems";
        setSystemName("card_salary_system", false, false);
        super.startSetting();
    }

    /**
     * Initializes view layout.
     */
    @Override
    public final void initViews() {
        // These flags are set before the parent initViews runs. The name field is hidden on this
        // card.
        showNameField = false;
        allowNameWrap = false;
        compactMode = false;
        super.initViews();
    }
}
