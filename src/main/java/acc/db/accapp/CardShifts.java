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
        // These flags are set before the parent initViews runs. The name field is hidden on this
        // card.
        showNameField = false;
        allowNameWrap = false;
        compactMode = false;
        super.initViews();
    }

    /**
     * Initializes the form.
     */
    @Override
    public final void startSetting() {
        mesClose = AppContext.getLang(2131888987);
        currentTableName = "Shifts";
        setSystemName("card_work_shift", false, false);
        super.startSetting();
    }
}
