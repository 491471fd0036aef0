/*
 * Works on a background thread. It replaces all ten value arrays of SmartMaterials with fresh
 * 10000-slot arrays set to defaults, then lets SmartMaterials.fillValues fill each array from the
 * text of its matching edit field. It calls applyValues once every array is filled. The progress
 * dialog passed in is cancelled in finally, so it closes whether loading succeeds or fails.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Thread that fills the value lists of SmartMaterials from ten edit fields.
 */
public final class MaterialsLoadThread extends Thread {
    public final SmartMaterials materials;
    public final ArbDBEditNull codeField;
    public final ArbDBEditNull nameField;
    public final ArbDBEditNull priceField;
    public final ArbDBEditNull costField;
    public final ArbDBEditNull unitField;
    public final ArbDBEditNull noteField;
    public final ArbDBEditNull barcodeField;
    public final ArbDBEditNull groupField;
    public final ArbDBEditNull typeField;
    public final ArbDBEditNull brandField;
    /**
     * Cancelled by this thread when run ends, whatever the outcome.
     */
    public final ProgressDialog progressDialog;

    public MaterialsLoadThread(
        SmartMaterials smartMaterials,
        ArbDBEditNull codeEdit,
        ArbDBEditNull nameEdit,
        ArbDBEditNull priceEdit,
        ArbDBEditNull costEdit,
        ArbDBEditNull unitEdit,
        ArbDBEditNull noteEdit,
        ArbDBEditNull barcodeEdit,
        ArbDBEditNull groupEdit,
        ArbDBEditNull typeEdit,
        ArbDBEditNull brandEdit,
        ProgressDialog progressDialog
    ) {
        this.materials = smartMaterials;
        this.codeField = codeEdit;
        this.nameField = nameEdit;
        this.priceField = priceEdit;
        this.costField = costEdit;
        this.unitField = unitEdit;
        this.noteField = noteEdit;
        this.barcodeField = barcodeEdit;
        this.groupField = groupEdit;
        this.typeField = typeEdit;
        this.brandField = brandEdit;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        Dialog dialog = this.progressDialog;
        SmartMaterials refs = this.materials;

        try {
            // The arrays are replaced, not cleared, so earlier contents on refs are dropped. All
            // ten have the same length as codes, which the loop below relies on when it indexes
            // every array with the same i.
            refs.codes = new String[10000];
            refs.names = new String[10000];
            refs.prices = new String[10000];
            refs.costs = new String[10000];
            refs.units = new String[10000];
            refs.notes = new String[10000];
            refs.barcodes = new String[10000];
            refs.groups = new String[10000];
            refs.types = new String[10000];
            refs.brands = new String[10000];

            // Prices and costs start as "0", units as the translated default unit name, and codes,
            // names, barcodes, groups, types and brands as empty strings. Any slot that fillValues
            // leaves untouched keeps these values.
            for(int i = 0; i < refs.codes.length; ++i) {
                refs.codes[i] = "";
                refs.names[i] = "";
                refs.prices[i] = "0";
                refs.costs[i] = "0";
                refs.units[i] = AppContext.translate(R.string.default_unit_name);
                refs.notes[i] = AppContext.translate(R.string.default_unit_name);
                refs.barcodes[i] = "";
                refs.groups[i] = "";
                refs.types[i] = "";
                refs.brands[i] = "";
            }

            // Each call pairs one field's text with the array of the same kind; swapping arguments
            // would put, for example, names into codes.
            SmartMaterials.fillValues(refs, this.codeField.getStr(), refs.codes);

            SmartMaterials.fillValues(refs, this.nameField.getStr(), refs.names);

            SmartMaterials.fillValues(refs, this.priceField.getStr(), refs.prices);

            SmartMaterials.fillValues(refs, this.costField.getStr(), refs.costs);

            SmartMaterials.fillValues(refs, this.unitField.getStr(), refs.units);

            SmartMaterials.fillValues(refs, this.noteField.getStr(), refs.notes);

            SmartMaterials.fillValues(refs, this.barcodeField.getStr(), refs.barcodes);

            SmartMaterials.fillValues(refs, this.groupField.getStr(), refs.groups);

            SmartMaterials.fillValues(refs, this.typeField.getStr(), refs.types);

            SmartMaterials.fillValues(refs, this.brandField.getStr(), refs.brands);

            // Runs only after all ten arrays are filled; an exception in any fill skips it, and
            // the exception is logged.
            SmartMaterials.applyValues(refs);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1239", ex);
        } finally {
            dialog.cancel();
        }
    }
}
