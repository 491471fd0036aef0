package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import pos.ui.LabelledItem;

/**
 * ItemSelectionHandler handles selection of a material item from an AccountRow
 * in the BillBaseActivity editing workflow.
 *
 * Responsibilities: - Respond to item selection - Apply offers if enabled -
 * Update the default price - Set quantity - Load the unit list - Select the
 * matching unit if provided, else the default unit
 */
public final class ItemSelectionHandler implements ItemSelectListener,
        LabelledItem, ValueCallback {
    public final BillBaseActivity editor;

    public ItemSelectionHandler(BillBaseActivity editor) {
        this.editor = editor;
    }

    /**
     * Choosing the material that is already selected does nothing, so a price or quantity typed by
     * hand is not overwritten.
     */
    @Override
    public void onItemSelected(AccountRow row, String unitName) {
        String materialGuid = row.guid;
        String relatedData = ArbConvert.StrToGUID(row.hold6);
        BillSettings settings = this.editor.settings;

        try {
            if (materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // No valid material selected
                this.editor.priceEdit.setText("");
                this.editor.qtyEdit.setText("");
                // The tag records how the quantity was set: 0 after clearing, 1 after a selection
                // filled it.
                this.editor.qtyEdit.setTag(0);
                this.editor.currentMaterialGUID = materialGuid;
                this.editor.loadUnits(materialGuid);
                return;
            }

            // Only update if selection has changed
            if (!editor.currentMaterialGUID.equals(materialGuid)) {
                editor.currentMaterialGUID = materialGuid;

                double quantity = SettingsActivity.qtyDef;

                // Offers apply only when both the setting and isPosted are true.
                if (SettingsActivity.isOffersDiscountBill && editor.isPosted) {
                    editor.applyOffers(editor.currentMaterialGUID);
                }

                if (!settings.autoPrice) {
                    editor.updateDefaultPrice(materialGuid);
                }

                editor.qtyEdit.setQty(quantity);
                editor.qtyEdit.setTag(1);

                if (!relatedData.equals("00000000-0000-0000-0000-000000000000")) {
                    editor.costEdit.setGUID(relatedData);
                }

                // The units must be loaded before the lookup below, which reads the unit adapter.
                editor.loadUnits(materialGuid);

                try {
                    // A matching unit name wins, and the return skips the default unit. An empty
                    // name goes straight to the default.
                    if (editor.unitAdapter != null && !unitName.equals("")) {
                        for (int i = 0; i < editor.unitAdapter.itemCount; i++) {
                            if (editor.unitAdapter.units[i].code.equals(unitName)) {
                                editor.unitSpinner.setSelection(i);
                                return;
                            }
                        }
                    }

                    int defaultUnit = settings.defUnitIndex;
                    // A value of -1 means no default unit; the bound check covers a default index
                    // past the end of a shorter unit list.
                    if (defaultUnit != -1 && defaultUnit < editor.unitAdapter.itemCount) {
                        editor.unitSpinner.setSelection(defaultUnit);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc491", ex);
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc861", ex);
        }
    }

    /**
     * Returns the editor's store GUID.
     */
    @Override
    public String getLabel() {
        return editor.getStoreGUID();
    }

    /**
     * Passes the value on to the editor.
     */
    @Override
    public void onValueSelected(String value) {
        BillBaseActivity.handleBarcodeInput(editor, value);
    }
}
