/*
 * Handles clicks on the role screen by mode: 0 and 1 start loading with true or false. Any other
 * mode asks for confirmation before refreshing app data.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.view.View;

public final class RoleDialogClickListener implements View.OnClickListener {
	public final int mode;
	public final RoleSystem system;

	public RoleDialogClickListener(RoleSystem system, int mode) {
		this.mode = mode;
		this.system = system;
	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 0: {
				int state = RoleSystem.DEFAULT_STATE;
				system.showLoadingThenLoad(true);
				break;
			}
			case 1: {
				int state = RoleSystem.DEFAULT_STATE;
				system.showLoadingThenLoad(false);
				break;
			}
			default: {
				// The dialog can only be left through its buttons; yes hands this listener to a
				// dispatcher with code 12.
				AlertDialog.Builder builder = new AlertDialog.Builder(system);
				builder.setMessage(system.getLang(R.string.msg_refresh_app_data_confirm));
				builder.setCancelable(false);
				builder.setPositiveButton(system.getLang(R.string.app_yes), new ConfirmDialogDispatcher(this, 12));
				builder.setNegativeButton(system.getLang(R.string.app_no), new DialogButtonListener(12));
				builder.create().show();
				break;
			}
		}
	}
}
