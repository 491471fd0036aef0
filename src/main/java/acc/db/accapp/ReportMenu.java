/*
 * Tools menu built from an array of TextPair items. Each row is added under its array index, so a
 * click index maps straight back to its item. The entry whose first value is "sync" starts a sync
 * for the owning screen, and every other entry goes to the main activity's clickPart.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

public final class ReportMenu extends ArbMenu {

	public TextPair[] items = null;
	public ScreenBaseActivity owner = null;

	/**
	 * owner is stored before execute so the click handler can use it later.
	 */
	public final void showMenu(ScreenBaseActivity own, View view) {
		owner = own;
		execute(owner,view);
	}

	@Override
	public final void clickMenu(int ind) {
		try {
			if (items[ind].first.equals("sync")) {
				AppContext.mainActivity.syncInActivity(owner);
			} else {
				AppContext.mainActivity.clickPart(items[ind]);
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB384", ex);
		}
	}

	@Override
	public final void setSizeTextView(TextView txtTmp) {
		AppContext.applyTextSize(txtTmp);
	}

	@Override
	public final void startMenu() {
		try {
			menu = AppContext.translate( R.string.tools);

			// Null entries are skipped but the others keep their array index as row id, so
			// clickMenu can index items directly.
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					addRow(i,items[i].second);
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB383", ex);
		}
	}
}
