/*
 * Minimal name-and-code card for Jobs: initViews switches off picture, colour and order options
 * before the base initViews, and startSetting sets the title, table and permissions.
 */
package acc.db.accapp;

public class CardJobs extends NameCodeEditor {

    @Override
    public final void initViews() {

        hasPicture = false;
        hasColorButton = false;
        hasOrdColumn = false;

        super.initViews();
    }

    @Override
    public final void startSetting() {
        titleText = AppContext.translate(R.string.jobs);
        tableName = "Jobs";
        loadPermissions("card_jobs", false, false);
        super.startSetting();
    }
}
