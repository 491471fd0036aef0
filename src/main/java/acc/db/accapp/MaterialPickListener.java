/*
 * Selection listener for a MaterialRowAdapter row. When a different material is picked, it resets
 * the row's price, quantity and unit list for that material. getLabel exposes the row's
 * selectedGuid.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class MaterialPickListener implements ItemSelectListener, pos.ui.LabelledItem {
	public final MaterialRowAdapter owner;

	public MaterialPickListener(MaterialRowAdapter row) {
		owner = row;
	}

	@Override
	public String getLabel() {
		return owner.selectedGuid;
	}

	@Override
	public void onItemSelected(AccountRow item, String prevGuid) {
		// Selections made while the row is loading are ignored so programmatic setup does not
		// overwrite loaded values.
		if (owner.loading)
			return;
		// Picking the material that is already stored changes nothing.
		if (!owner.storeGuid.equals(item.guid)) {
			owner.storeGuid = item.guid;
			owner.selectedUnit = -1;
			double defaultPrice = 0;
			try {
				// The price is read from the Materials column named by owner.parentGuid, unless
				// that is "0", in which case it stays 0. Quotes in the GUID are doubled to fit the
				// SQL literal.
				if (!owner.parentGuid.equals("0"))
					defaultPrice = AppContext.getDatabase().getValueDouble("Materials", owner.parentGuid,
								"GUID = '" + item.guid.replace("'", "''") + "'", 0);
			} catch (Exception ex) {
				ArbGlobal.addError("Acc491", ex);
			}
			try {
				// The price is divided by the row's getTotalValue before formatting, and the
				// quantity is reset to 1, both as text and as the tag.
				defaultPrice /= owner.getTotalValue();
				owner.priceEdit.setText(owner.formatPriceNone(defaultPrice));
				owner.quantityEdit.setText(AppStorage.formatNumber(1));
				owner.quantityEdit.setTag(1);
				// Units must be loaded before the spinner search so that unitAdapter holds this
				// material's units. The first unit whose code equals prevGuid is selected.
				owner.loadUnits(item.guid);
				if (owner.showUnitSpinner && owner.unitAdapter != null) {
					for (int i = 0; i < owner.unitAdapter.itemCount; i++) {
						if (owner.unitAdapter.units[i].code.equals(prevGuid)) {
							owner.unitSpinner.setSelection(i);
							break;
						}
					}
				}
			} catch (Exception ex) {
				ArbGlobal.addError("Acc491", ex);
			}
		}
	}
}
