/*
 * Click listener whose fixed action code selects a main-activity operation. Code 0 calls
 * showNewWhat(false), 1 opens the menu, 2 calls openActive1, 3 opens the barcode scanner with code
 * 8, 4 starts SettingFolder and 5 shows remote support. Code 6 resets statistics only while the
 * license has not expired, 7 does nothing, and any other code resets statistics unconditionally.
 */
package acc.db.accapp;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class MenuClickListener implements View.OnClickListener {
	public final int action;

	public MenuClickListener(int action) {
		this.action = action;
	}

	private void ignoreClick(View v) {
		// Ignore
	}

	@Override
	public void onClick(View v) {
		switch (action) {
			case 6: {
				if (!LicenseManager.isLicenseExpired()) {
					ArbDbProcessorActivity.resetStatistics();
				}
				break;
			}
			case 4: {
				try {
					Intent intent = new Intent(AppContext.mainActivity, SettingFolder.class);
					AppContext.mainActivity.startActivity(intent);
				} catch (Exception e) {
					ArbGlobal.addError("DB171", e);
				}
				break;
			}
			case 2: {
				try {
					AppContext.mainActivity.openActive1();
				} catch (Exception e) {
					ArbGlobal.addError("DB171", e);
				}
				break;
			}
			case 3: {
				try {
					AppContext.openBarcodeScanner(AppContext.mainActivity, 8);
				} catch (Exception e) {
					ArbGlobal.addError("DB200", e);
				}
				break;
			}
			case 5: {
				try {
					AppContext.mainActivity.showRemoteSupport();
				} catch (Exception e) {
					ArbGlobal.addError("DB171", e);
				}
				break;
			}
			// Unlike the other cases, 0 and 1 have no try block, so their exceptions reach the
			// caller.
			case 0:
				AppContext.mainActivity.showNewWhat(false);
				break;
			case 1:
				AppContext.openMenu();
				break;
			case 7:
				break;
			default:
				ArbDbProcessorActivity.resetStatistics();
				break;
		}
	}
}
