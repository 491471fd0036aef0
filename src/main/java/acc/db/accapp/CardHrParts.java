/*
 * Minimal name-and-code card for HrParts: initViews switches off picture, colour and order options
 * before the base initViews, and startSetting sets the title, table and permissions.
 */
package acc.db.accapp;

public class CardHrParts extends NameCodeEditor {

    @Override
    public final void initViews() {

        hasPicture = false;
        hasColorButton = false;
        hasOrdColumn = false;

        super.initViews();
    }

    @Override
    public final void startSetting() {
        titleText = AppContext.translate(R.string.hr_parts);
        tableName = "HrParts";
        loadPermissions("card_parts_hr", false, false);
        super.startSetting();
    }
}
