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

    /**
     * Rebuilds all ten arrays, fills each from its field, then applies them. The progress dialog
     * is cancelled even on failure.
     */
    @Override
    public final void run() {
        Dialog dialog = this.progressDialog;
        SmartMaterials refs = this.materials;

        try {
            // Capacity is fixed at 10000 entries per list. New arrays replace the old ones, so
            // earlier values are dropped.
            refs.unitNames = new String[10000];
            refs.prices = new String[10000];
            refs.groupNames = new String[10000];
            refs.quantities = new String[10000];
            refs.partNames = new String[10000];
            refs.printerNames = new String[10000];
            refs.stores = new String[10000];
            refs.codes = new String[10000];
            refs.barcodes = new String[10000];
            refs.units = new String[10000];

            // Every slot gets a default before filling, so no entry stays null. Text lists start
            // empty, price and quantity start at "0", and units start with the localized default
            // unit name.
            for(int i = 0; i < refs.unitNames.length; ++i) {
                refs.unitNames[i] = "";
                refs.prices[i] = "0";
                refs.groupNames[i] = "";
                refs.quantities[i] = "0";
                refs.partNames[i] = "";
                refs.printerNames[i] = "";
                refs.stores[i] = "";
                refs.codes[i] = "";
                refs.barcodes[i] = "";
                refs.units[i] = AppContext.translate(2131887254);
            }

            ArbDBEditNull codeRef = this.codeField;
            // Each field's text goes with the list of the same kind (clickOK passes names, price,
            // group, quantity, part, printer, store, code, barcode and unit in this order).
            SmartMaterials.splitLines(refs, codeRef.getStr(), refs.unitNames);

            ArbDBEditNull nameRef = this.nameField;
            SmartMaterials.splitLines(refs, nameRef.getStr(), refs.prices);

            ArbDBEditNull priceRef = this.priceField;
            SmartMaterials.splitLines(refs, priceRef.getStr(), refs.groupNames);

            ArbDBEditNull costRef = this.costField;
            SmartMaterials.splitLines(refs, costRef.getStr(), refs.quantities);

            ArbDBEditNull unitRef = this.unitField;
            SmartMaterials.splitLines(refs, unitRef.getStr(), refs.partNames);

            ArbDBEditNull noteRef = this.noteField;
            SmartMaterials.splitLines(refs, noteRef.getStr(), refs.printerNames);

            ArbDBEditNull barcodeRef = this.barcodeField;
            SmartMaterials.splitLines(refs, barcodeRef.getStr(), refs.stores);

            ArbDBEditNull groupRef = this.groupField;
            SmartMaterials.splitLines(refs, groupRef.getStr(), refs.codes);

            ArbDBEditNull typeRef = this.typeField;
            SmartMaterials.splitLines(refs, typeRef.getStr(), refs.barcodes);

            ArbDBEditNull brandRef = this.brandField;
            SmartMaterials.splitLines(refs, brandRef.getStr(), refs.units);

            // Runs only after all ten lists are filled.
            SmartMaterials.saveMaterialLists(refs);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1239", ex);
        } finally {
            // Cancelling in finally closes the dialog whether loading succeeded or threw.
            dialog.cancel();
        }
    }
}
