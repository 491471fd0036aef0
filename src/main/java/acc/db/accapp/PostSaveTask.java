/*
 * Runnable that finishes adding an item to a PosBillActivity. It reloads the items, selects the
 * row at itemsLast and loads quick prices. It then offers size, color and expiry choices as the
 * settings require, optionally shows the calculator, applies offers when flag is set, and ends
 * with totalChanged. second is the bill type handed to each loader.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class PostSaveTask implements Runnable {

	public final PosBillActivity owner;
	public final String first;
	public final String second;
	public final String third;
	public final String fourth;
	public final String fifth;
	public final String sixth;
	public final boolean flag;

	public PostSaveTask(PosBillActivity owner, String first, String second,
			String third, String fourth, String fifth, String sixth,
			boolean flag) {
		super();
		this.owner = owner;
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.fifth = fifth;
		this.sixth = sixth;
		this.flag = flag;
	}

	@Override
	public final void run() {
		final String byDesc = this.fifth;
		final String intCode = this.third;
		final String currentBillType = this.second;
		final PosBillActivity b = this.owner;
		try {
			b.loadItems(false);
			b.billItems.selectItemByGuid(b.items[b.itemsLast].guid);
			PosBillActivity.loadQuickPrices(b, first, currentBillType);
			if (b.settings.isFieldSize && !b.isReturnMode()) {
				// A non-empty preset size in third is applied directly, while an empty one loads
				// size options using fourth; color below follows the same rule with fifth and
				// sixth.
				if (!intCode.equals("")) {
					b.billItems.applySize(intCode);
				} else {
					b.loadSizeOptions(fourth, currentBillType);
				}
			}
			if (b.settings.isFieldColor && !b.isReturnMode()) {
				if (!byDesc.equals("")) {
					b.billItems.applyColor(byDesc);
				} else {
					b.loadColorOptions(sixth, currentBillType);
				}
			}
			if (b.settings.isExpireDate
					&& b.items[b.itemsLast].isExpireOut) {
				b.loadExpiryOptions(currentBillType);
			}
			if (SettingsActivity.isShowCalculatorAfterMaterial) {
				PosBillActivity.showCalculator(b);
			}
			if (flag) {
				b.applyItemOffers();
			}
			// This runs last, so the totals see any offers applied just before.
			b.totalChanged();
		} catch (Exception e) {
			ArbGlobal.addError("Acc478", e);
		}

	}

}
