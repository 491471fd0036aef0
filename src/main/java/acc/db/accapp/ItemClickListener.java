/*
 * Handles clicks on bill item rows, where the view tag is the row index into presenter.items.
 * Action 0 selects the row, refreshes and opens its details, but only when the presenter is not
 * read-only and activity2 is set. Any other action toggles the row's GUID in presenter.guidSlots,
 * then refreshes and calls onAfterSave.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ItemClickListener implements View.OnClickListener {

	public final BillItemsAdapter presenter;
	public final int action;

 
	public ItemClickListener(BillItemsAdapter presenter, int action) {
		this.action = action;
		this.presenter = presenter;
	}

	@Override
	public final void onClick(View v) {
		switch (action) {
		case 0:
			try {
				if (!presenter.readOnly && presenter.activity2 != null) {
					int p = (int) v.getTag();
					if (p >= 0) {
						PosItemData data = presenter.items[p];
						// Rows that are null or whose guid is empty or the all-zero GUID are
						// ignored.
						if (data != null && !data.guid.equals("") && !presenter.items[p].guid.equals("00000000-0000-0000-0000-000000000000")) {
							
							presenter.selectedIndex = p;
							presenter.refresh();

							presenter.openDetails(presenter.activity2, presenter.items[p]);
						}
					}
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc219", e);
			}

			break;

		default:
			try {
				int p = (int) v.getTag();
				if (p >= 0) {
					PosItemData data = presenter.items[p];
					if (data != null && !data.guid.equals("") && !presenter.items[p].guid.equals("00000000-0000-0000-0000-000000000000")) {

						String guid = presenter.items[p].guid;

						String[] cache = presenter.guidSlots;
						try {
							// A found GUID has its slot overwritten with the all-zero GUID;
							// otherwise it is appended at ++maxIndex, so with maxIndex 1 it lands
							// in slot 2. Failures are logged as Acc221.
							int index = presenter.indexOf( guid);
							if (index != -1) {
								cache[index] = "00000000-0000-0000-0000-000000000000";
							} else {
								cache[++presenter.maxIndex] = guid;
							}
						} catch (Exception e) {
							ArbGlobal.addError("Acc221", e);
						}

						presenter.refresh();
						 presenter.onAfterSave();

					}
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc217", e);
			}

			break;
		}

	}

}
