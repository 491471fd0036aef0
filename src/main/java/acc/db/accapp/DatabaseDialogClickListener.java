/*
 * Click handler for the login dialog's buttons. Action 0 either submits asynchronously or opens
 * database management and dismisses the host. Any other action exports user data through
 * LoginHelper.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class DatabaseDialogClickListener implements View.OnClickListener {
	public final LoginHelper dialogHolder;
	public final int action;

	public DatabaseDialogClickListener(LoginHelper dialogHolder, int action) {
		this.action = action;
		this.dialogHolder = dialogHolder;
	}

	@Override
	public void onClick(View v) {
		switch (action) {
			case 0: {
				LoginHelper h = dialogHolder;
				try {
					h.hasChanges = false;
					// The clicked view's tag must be an Integer; a missing or non-integer tag
					// throws, and the exception is logged as DB512.
					int db = (int) v.getTag();
					if (db == 1) {
						h.startAsyncSubmit(v);
					} else {
						AppContext.mainActivity.showDatabaseManagement(false, "");
						h.host.dismiss();
					}
				} catch (Exception e) {
					ArbGlobal.addError("DB512", e);
				}
				break;
			}
			default: {
				try {
					LoginHelper.exportUserData(dialogHolder);
				} catch (Exception e) {
					ArbGlobal.addError("DB513", e);
				}
				break;
			}
		}
	}
}
