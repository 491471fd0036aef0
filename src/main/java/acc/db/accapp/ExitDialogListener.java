/*
 * Handles a dialog button for a BaseRecordActivity, with the action fixed by kind: 0 shows an
 * unsaved-changes message, 1 and 3 quit, 2 saves in the background, 4 opens the setting constants,
 * and any other value deletes on an ActionThread.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

public final class ExitDialogListener implements DialogInterface.OnClickListener {

	public final int kind;
	public final BaseRecordActivity owner;

	public ExitDialogListener(BaseRecordActivity owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.kind) {
			case 0:
				owner.showMes(R.string.exit_unsaved_message);
				break;
			case 1:
				owner.quit();
				break;
			case 2: {
				final BaseRecordActivity b = owner;
				// Saving starts only when both checks pass; otherwise the click does nothing and
				// the record stays open.
				if (b.validateBeforeSave() && b.isSaveAllowed()) {
					b.showProgress(null, R.string.please_wait_saving, false);
					new BackgroundActionThread(b, null, false, false, true).start();
				}
				break;
			}
			case 3:
				owner.quit();
				break;
			case 4:
				try {
					AppContext.mainActivity.openSettingConstants(owner);
				} catch (Exception e) {
					ArbGlobal.addError("DB189", e);
				}
				break;
			default: {
				final BaseRecordActivity b = owner;
				b.showWait(R.string.deleting_please_wait);
				new ActionThread(b, 2).start();
				break;
			}
		}
	}

}
