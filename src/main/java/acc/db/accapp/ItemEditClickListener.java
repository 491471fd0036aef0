/*
 * Handles the buttons of a MaterialRowAdapter's edit dialogs for the row at selectedIndex. When
 * kind is 0 it serves the price dialog, and the clicked view's tag carries the chosen price. Other
 * kinds serve the material dialog, where tag 1 means confirm: the click validates quantity and
 * material, reads the material and its tax from the database, and copies every dialog field into
 * the row. It then recalculates, saves, refreshes and closes the dialog. Any other tag only closes
 * the dialog.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class ItemEditClickListener implements View.OnClickListener {

	public final int kind;
	public final MaterialRowAdapter owner;

	public ItemEditClickListener(MaterialRowAdapter owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		switch (this.kind) {
			case 0:
				double ret;
				try {
					// The tag must unbox to a double; a missing or differently typed tag throws,
					// is logged and the click is ignored.
					ret = (double) v.getTag();
				} catch (Exception e) {
					ArbGlobal.addError("Acc488", e);
					return;
				}
				final MaterialRowAdapter a0 = owner;
				try {
					// -1 means no price was picked, so the row is left alone but the dialog still
					// closes.
					if (ret != -1) {
						a0.items[a0.selectedIndex].price = ret;
						a0.refresh();
						a0.onSubmit();
					}
					a0.priceDialog.dismiss();
				} catch (Exception e) {
					ArbGlobal.addError("Acc488", e);
				}
				break;
			default:
				int index;
				try {
					// The tag must unbox to an int; a missing or differently typed tag is logged
					// under Acc765 and the click is ignored.
					index = (int) v.getTag();
				} catch (Exception e) {
					ArbGlobal.addError("Acc765", e);
					return;
				}
				final MaterialRowAdapter a = owner;
				try {
					if (index == 1) {
						final double quatity = a.quantityEdit.getDouble();
						// A negative quantity such as -2 is accepted only when showCostPrice is
						// set; a rejected quantity returns early, leaving the dialog open and the
						// keyboard shown.
						if (!a.showCostPrice && quatity < 0) {
							AppContext.showMessage(R.string.msg_qty_negative);
							return;
						}
						String materialGuid = a.materialsEdit.getGUID();
						if (materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
							AppContext.showMessage(R.string.msg_item_material_required);
							return;
						}
						// The Price column is 0 when parentGuid is empty; otherwise parentGuid is
						// placed into the select list as written.
						String select = " select Materials.GUID, Materials."
								+ AppContext.getNameColumn() + " as Name, Materials.Barcode, ";
						if (a.parentGuid.equals("")) {
							select += " 0 as Price ";
						} else {
							select += a.parentGuid + " as Price ";
						}
						select += " , Coalesce(Taxes."
								+ AppContext.getNameColumn()
								+ ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType ";
						select += " from Materials ";
						select += " left join Taxes on Taxes.GUID = Materials.TaxGUID ";
						select += " where Materials.GUID = " + "'" + materialGuid + "'" + " ";
						// The cursor is closed in finally even when the query or a read throws;
						// when no row matches, the row keeps its earlier material, name and tax
						// fields.
						ArbDbCursor c = null;
						try {
							c = AppContext.getDatabase().rawQuery(select);
							c.moveToFirst();
							if (!c.isAfterLast()) {
								a.items[a.selectedIndex].partGuid = c.getGuid("GUID");
								a.items[a.selectedIndex].extraText = c.getStr("Name");
								a.items[a.selectedIndex].barcode = c.getStr("Barcode");
								c.getStr("TaxName");
								a.items[a.selectedIndex].remainderBase = c.getDouble("TaxPrice");
								a.items[a.selectedIndex].remainderMode = c.getInt("TaxType");
								// applyRemainder runs only after remainderBase and remainderMode
								// have been filled from the tax row.
								a.items[a.selectedIndex].applyRemainder(a.lockedRows, a.includeTax);
							}
						} finally {
							if (c != null) {
								c.close();
							}
						}
						// The dialog's values are written whether or not the query found a row.
						a.items[a.selectedIndex].qty = quatity;
						a.items[a.selectedIndex].unitPrice = a.priceEdit.getDouble();
						// selectedUnit -1 means no unit was chosen; a chosen unit's description
						// replaces the barcode just read from Materials.
						if (a.selectedUnit != -1) {
							a.items[a.selectedIndex].unityName = a.unitAdapter.units[a.selectedUnit].code;
							a.items[a.selectedIndex].factor = a.unitAdapter.units[a.selectedUnit].factor;
							a.items[a.selectedIndex].unityId = a.unitAdapter.units[a.selectedUnit].type;
							a.items[a.selectedIndex].barcode = a.unitAdapter.units[a.selectedUnit].description;
						}
						a.items[a.selectedIndex].discount = a.discountAmountEdit.getDouble();
						a.items[a.selectedIndex].discountCelsius = a.discountRateEdit.getDouble();
						a.items[a.selectedIndex].extra = a.extraAmountEdit.getDouble();
						a.items[a.selectedIndex].extraCelsius = a.extraRateEdit.getDouble();
						a.items[a.selectedIndex].vatDifference = a.discountEdit.getDouble();
						a.items[a.selectedIndex].remainder = a.extraEdit.getDouble();
						final ArbDBEditText edtNotes = (ArbDBEditText) a.materialDialog.findViewById(R.id.row_notes_edit);
						// A bill line keeps its bonus in price and its note in remarks, a POS line in bonusQty and itemNote.
						if (a instanceof BillItemsAdapter) {
							a.items[a.selectedIndex].price = a.vatEdit.getDouble();
							a.items[a.selectedIndex].remarks = edtNotes.getStr();
						} else {
							a.items[a.selectedIndex].bonusQty = a.vatEdit.getDouble();
							a.items[a.selectedIndex].itemNote = edtNotes.getStr();
						}
						a.items[a.selectedIndex].costName = a.costEdit.getStr();
						a.items[a.selectedIndex].storeName = a.storesEdit.getStr();
						a.items[a.selectedIndex].costGuid = a.costEdit.getGUID();
						a.items[a.selectedIndex].storeGuid = a.storesEdit.getGUID();
						if ((a.showCalendar) && AppContext.showItemDate) {
							a.items[a.selectedIndex].date = a.calendarEdit.getDate();
						}
						// Totals are recalculated from the updated row before onAfterSave and
						// refresh run.
						a.recalculateTotals();
						a.onAfterSave();
						a.refresh();
						a.materialDialog.dismiss();
					} else {
						a.materialDialog.dismiss();
					}
					// This is reached after both confirm and plain close, but not after a
					// validation return.
					final PosSyncActivity b = a.activity;
					if (b != null) {
						b.hideKeyboard();
					}
				} catch (Exception e) {
					ArbGlobal.addError("Acc765", e);
				}
				break;
		}
	}

}
