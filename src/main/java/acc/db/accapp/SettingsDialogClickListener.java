/*
 * Button handler for the settings screen's dialog. Action 0 saves and finishes, and action 1
 * checks the stored "setting" state first. Any other action quits the activity.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener
{
    public final int action;
    public final SettingsActivity activity;

    public SettingsDialogClickListener(SettingsActivity activity, int action)
    {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface unused, int which)
    {
        // The which argument is ignored; only the action fixed at construction decides.
        switch (this.action)
        {
            case 0:
              this.activity.saveAndFinish();
              return;
            case 1:
            {
                // With no changes, the user is told so and saveAndFinish still runs. Otherwise a
                // progress dialog is shown and BackgroundTask3 with code 18 is started with that
                // dialog.
                boolean isModified = AppStorage.isModifiedIdState("setting");
                SettingsActivity ac = this.activity;
                if (!isModified)
                {
                    AppContext.showMessage(R.string.there_are_no_changes);
                    ac.saveAndFinish();
                } else
                {
                    ProgressDialog pr = ProgressDialog.show(ac, "", ac.getLang(R.string.please_wait_state), true);
                    new BackgroundTask3(ac, pr, 18).start();
                }
                return;
            }
            default:
            this.activity.quit();
            return;
        }
    }
}
