/*
 * Reacts to a dialog button according to kind: 0 opens another installed app by its package name,
 * 1 opens the folder settings screen, and any other value closes the owner activity.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

public final class FileManagerClickListener implements DialogInterface.OnClickListener {

	public final int kind;
	public final ScreenBaseActivity owner;

	public FileManagerClickListener(ScreenBaseActivity owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.kind) {
			case 0:
				final String fileManagerPackage = "com.goldensoft.filemanager";
				ArbInternet.openApp(owner, fileManagerPackage);
				break;
			case 1:
				// A failure opening the settings is logged under DB396 and the click ends there.
				try {
					AppContext.mainActivity.showSettingFolder(owner);
				} catch (Exception e) {
					ArbGlobal.addError("DB396", e);
				}
				break;
			default:
				owner.finish();
				break;
		}
	}

}
