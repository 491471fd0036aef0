/*
 * Handles the result of a search dialog by adding the chosen row as an item to the bill activity,
 * with the quantity scaled by hold1 over fact, then closing the dialog. The two constructors take
 * the same values in a different order and set mode. Mode 0 selects the row before and after
 * adding and may offer a unit choice; mode 1 closes the dialog first and then selects the row.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/** Callback لنتيجة البحث: يضيف الصف المختار عبر addItemRow ثم يغلق مربع البحث. */
public final class ReportRowTask implements EventCallback {
	// 0 أو 1 حسب المنشئ المستخدم
	public final int mode;
	public final PosBillActivity activity;
	public final double quantity;
	public final int column;
	public final int row;
	public final SearchDialog dialog;

	/**
	 * Sets mode 0.
	 */
	public ReportRowTask(PosBillActivity activity, double quantity, int column, int row, SearchDialog dialog) {
		mode = 0;
		this.activity = activity;
		this.quantity = quantity;
		this.column = column;
		this.row = row;
		this.dialog = dialog;
	}

	/**
	 * Sets mode 1; only the swapped order of row and dialog tells this constructor apart.
	 */
	public ReportRowTask(PosBillActivity activity, double quantity, int column, SearchDialog dialog, int row) {
		mode = 1;
		this.activity = activity;
		this.quantity = quantity;
		this.column = column;
		this.dialog = dialog;
		this.row = row;
	}

	@Override
	public final void onEvent(AccountRow result) {
		final PosBillActivity activity = this.activity;
		switch (mode) {
			case 0:
				try {
					activity.billItems.onItemSelected(row);
					// Quantity example: hold1 6, fact 12 and quantity 2 give 6 / 12 * 2 = 1.
					activity.addItem(
							result.guid,
							ArbConvert.StrToDouble(result.hold1) / ArbConvert.StrToDouble(result.fact) * quantity,
							ArbConvert.StrToDouble(result.priceText),
							ArbConvert.StrToInt(result.unityId),
							result.unityName,
							"",
							ArbConvert.StrToDouble(result.fact),
							"", "", true, false, column, 0.0, 0.0);
					if (SettingsActivity.isOffersShowUnity)
						activity.showUnitChoice(null, result.guid, 1.0, activity.billItems.selectedIndex);
					// Selects the row again after the add and the optional unit choice.
					activity.billItems.onItemSelected(row);
					dialog.close();
				} catch (Exception e) {
					// On failure the error is logged and the dialog stays open, since close comes
					// after addItem.
					ArbGlobal.addError("Acc719", e);
				}
				break;
			default:
				try {
					activity.addItem(
							result.guid,
							ArbConvert.StrToDouble(result.hold1) / ArbConvert.StrToDouble(result.fact) * quantity,
							ArbConvert.StrToDouble(result.priceText),
							ArbConvert.StrToInt(result.unityId),
							result.unityName,
							"",
							ArbConvert.StrToDouble(result.fact),
							"", "", true, false, column, 0.0, 0.0);
					// In this mode the dialog closes before the row is selected.
					dialog.close();
					activity.billItems.onItemSelected(row);
				} catch (Exception e) {
					ArbGlobal.addError("Acc717", e);
				}
				break;
		}
	}
}
