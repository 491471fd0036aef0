/*
 * Edits the automatic-backup switch and five backup options, and can start a backup on demand.
 * onCreate binds the check boxes and hides or disables the ones that do not fit the current
 * storage, app type, database and discount permission. It then calls loadSettings to show the
 * stored values, and onSettingsLoaded copies the boxes back into isAutoBackup and AppOptions.
 * clickAutoBackup calls BackupHelper directly with the on-screen states rather than the stored
 * settings.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class SettingBackup extends SettingsActivity {

    public CheckBox mainCheck,option1Check,option2Check, option3Check,option4Check,option5Check;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_backup);

        try {
            ImageView imgDone = (ImageView) findViewById(R.id.button_header_right);
            imgDone.setOnClickListener(new CardActionClickListener(this, 2));


            TextView txtTitle = (TextView) findViewById(R.id.text_header_title);
            txtTitle.setText(R.string.set_backup);
            txtTitle.setOnClickListener(new MenuClickListener(6));
            txtTitle.setOnLongClickListener(new LongClickConfirmListener(this,1));

            setLayoutColorAndLang();

            mainCheck  = (CheckBox) findViewById(R.id.check_autobackup);
            option1Check  = (CheckBox) findViewById(R.id.check_ask_restore);
            option2Check  = (CheckBox) findViewById(R.id.check_back_alternate);
            option3Check  = (CheckBox) findViewById(R.id.check_back_pro);
            option4Check  = (CheckBox) findViewById(R.id.check_back_budget);
            option5Check  = (CheckBox) findViewById(R.id.check_back_report);

            // The alternate-location option is hidden when no removable storage directory is
            // reported.
            if(AppStorage.getRemovableStorageDir()==null) {
                option2Check.setVisibility(View.GONE);
            }

            // Sections a and n are kept only for app types 1, 4, 5 and 6, and the next check also
            // requires an open database; for example appType 7 hides both even when a database
            // exists.
            if(!(AppStorage.appType == 1
                    || AppStorage.appType == 5
                    || AppStorage.appType == 4
                    || AppStorage.appType == 6)){
                findViewById(R.id.lay_setting_backup_a).setVisibility(View.GONE);
                findViewById(R.id.lay_setting_backup_n).setVisibility(View.GONE);
            }

            if(AppContext.getDatabase() ==null){
                findViewById(R.id.lay_setting_backup_a).setVisibility(View.GONE);
                findViewById(R.id.lay_setting_backup_n).setVisibility(View.GONE);
            }

            // Option5 stays visible but locked without the discount permission.
            if(!AppStorage.discountAllowed) {
                option5Check.setEnabled(false);
            }

            loadSettings();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }


    @Override
    public final void onSettingsLoaded() {
        try {

            isAutoBackup = mainCheck.isChecked();

            AppOptions.isAskRestore = option1Check.isChecked();
            AppOptions.isBackupAlternate = option2Check.isChecked();
            AppOptions.isBackupPro = option3Check.isChecked();
            AppOptions.isBackupBudget = option4Check.isChecked();
            AppOptions.isBackupReport = option5Check.isChecked();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }


    /**
     * Hidden or disabled boxes are still set here and read back in onSettingsLoaded, so their
     * stored values survive a save unchanged.
     */
    public final void loadSettings() {
        mainCheck.setChecked(isAutoBackup);

        option1Check.setChecked(AppOptions.isAskRestore);
        option2Check.setChecked(AppOptions.isBackupAlternate);
        option3Check.setChecked(AppOptions.isBackupPro);
        option4Check.setChecked(AppOptions.isBackupBudget);
        option5Check.setChecked(AppOptions.isBackupReport);
    }



    /**
     * The signature fits an android:onClick handler. It passes the current, possibly unsaved,
     * states of option3 and option4 rather than the AppOptions values, so the backup follows what
     * is on screen; errors are logged under Acc458.
     */
    public void clickAutoBackup(View view) {
        try {
            BackupHelper.runBackup(this, AppContext.getDatabase(),
                    option3Check.isChecked(),
                    option4Check.isChecked(),
                    true
            );
        } catch(Exception e){
            ArbGlobal.addError("Acc458", e);
        }
    }
}
