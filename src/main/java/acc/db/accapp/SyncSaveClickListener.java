package acc.db.accapp;

import android.content.DialogInterface;
import android.view.View;

/**
 * The save button of the sync settings: saves the settings and closes the screen, as the "Yes"
 * of the closing question does.
 */
public final class SyncSaveClickListener implements View.OnClickListener {
    public final SettingSync owner;

    public SyncSaveClickListener(SettingSync owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        new SettingsDialogClickListener(owner, 1).onClick(null, DialogInterface.BUTTON_POSITIVE);
    }
}
