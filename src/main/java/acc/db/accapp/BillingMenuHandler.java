/*
 * Supplies a two-entry popup menu for a MigrateBilling screen and starts a migration run when an
 * entry is clicked. executeWith stores the screen in billing before handing off to
 * MenuBase.execute, so it must run before clickMenu or setSizeTextView, which both read that
 * field. startMenu always adds row 8 and adds row 10 only when isSettingChanged() is true. Both
 * rows set billing.previous, check that storage is writable, then call AppContext.startMigrate;
 * mode only changes the number passed there.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class BillingMenuHandler extends MenuBase {

	public MigrateBilling billing;
	/**
	 * Fixed at construction; 0 makes clicks pass 15 to startMigrate, and any other value passes
	 * 17.
	 */
	public final int mode;

	public BillingMenuHandler(int kind) {
		mode = kind;
	}

	public final void executeWith(MigrateBilling billing, View anchor) {
		switch (mode) {
			case 0:
				this.billing = billing;
				super.execute(billing, anchor);
				break;
			default:
				this.billing = billing;
				super.execute(billing, anchor);
				break;
		}
	}

	@Override
	public final void clickMenu(int code) {
		switch (mode) {
			case 0:
				try {
					if (code == 8) {
						final MigrateBilling w = billing;
						// Row 8 copies AppOptions.fullMigrate into previous, while row 10 stores
						// its negation; e.g. with fullMigrate true, row 8 sets previous to true
						// and row 10 sets it to false.
						w.previous = AppOptions.fullMigrate;
						AppStorage.checkWritableOrWarn(w, w.getLang(R.string.pos_choose_printer), true);
						AppContext.startMigrate(w, 15);
					} else if (code == 10) {
						final MigrateBilling w = billing;
						w.previous = !AppOptions.fullMigrate;
						AppStorage.checkWritableOrWarn(w, w.getLang(R.string.pos_choose_printer), true);
						AppContext.startMigrate(w, 15);
					}
				} catch (Exception e) {
					// Any failure, including billing still being null because executeWith never
					// ran, is logged and the click is dropped.
					ArbGlobal.addError("Acc1097", e);
				}
				break;
			default:
				try {
					if (code == 8) {
						final MigrateBilling w = billing;
						w.previous = AppOptions.fullMigrate;
						AppStorage.checkWritableOrWarn(w, w.getLang(R.string.pos_choose_printer), true);
						AppContext.startMigrate(w, 17);
					} else if (code == 10) {
						final MigrateBilling w = billing;
						w.previous = !AppOptions.fullMigrate;
						AppStorage.checkWritableOrWarn(w, w.getLang(R.string.pos_choose_printer), true);
						AppContext.startMigrate(w, 17);
					}
				} catch (Exception e) {
					ArbGlobal.addError("Acc1097", e);
				}
				break;
		}
	}

	@Override
	public final void setSizeTextView(TextView view) {
		switch (mode) {
			case 0:
				AppContext.applyTextSize(billing, view);
				break;
			default:
				AppContext.applyTextSize(billing, view);
				break;
		}
	}

	@Override
	public final void startMenu() {
		switch (mode) {
			case 0:
				menu = AppContext.translate("menu");
				addRow(8, AppContext.translate(R.string.pos_migrate_import_report));
				if (isSettingChanged()) {
					addRow(10, AppContext.translate(R.string.pos_migrate_import_report_second));
				}
				break;
			default:
				menu = AppContext.translate("menu");
				addRow(8, AppContext.translate(R.string.pos_migrate_import_report));
				if (isSettingChanged()) {
					addRow(10, AppContext.translate(R.string.pos_migrate_import_report_second));
				}
				break;
		}
	}

}
