/*
 * One listener class serves many PosSales buttons, chosen by action code. Codes 1–4, 6–8 and any
 * unlisted code apply the default quantity to their price field and recalculate totals. Code 9
 * builds a price-type dialog and gives each of its buttons a new listener with code 10 and an
 * integer tag. Code 10 reads that tag, updates the price label and dismisses the dialog held in
 * salesHelper, the state shared by codes 9 and 10. Code 0 opens the customer dialog, 5 shows the
 * bill action menu, 11 prints and 12 saves.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.Button;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosSalesClickListener implements View.OnClickListener {
    public final PosSales sales;
    public final int action;
    public PosSalesClickListener(PosSales s, int a) {
        this.action = a;
        this.sales = s;
    }
    @Override
    public void onClick(View v) {
        int id = this.action;
        PosSales parent = this.sales;
        // Shared by all price-field cases; each reads it from getDefaultQuantity just before use.
        double qty;
        switch (id) {
            case 0: {
                int flag = PosSales.NONE;
                // Opens the customer dialog with an empty string argument.
                parent.showCustomerDialog("");
                break;
            }
            case 1:
                try {
                    // The amount text is trimmed, so blank or whitespace-only input skips the
                    // price update and recalculation. Every price-field case logs failures under
                    // the same code, Acc281.
                    if (!parent.amountInput.getStr().trim().equals("")) {
                        qty = parent.getDefaultQuantity();
                        parent.priceField1.setPrice(qty);
                        parent.recalcTotals();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
                break;
            case 2:
                try {
                    if (!parent.amountInput.getStr().trim().equals("")) {
                        qty = parent.getDefaultQuantity();
                        parent.priceField2.setPrice(qty);
                        parent.recalcTotals();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
                break;
            case 3:
                try {
                    if (!parent.amountInput.getStr().trim().equals("")) {
                        qty = parent.getDefaultQuantity();
                        parent.priceField3.setPrice(qty);
                        parent.recalcTotals();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
                break;
            case 4:
                try {
                    if (!parent.amountInput.getStr().trim().equals("")) {
                        qty = parent.getDefaultQuantity();
                        parent.priceField4.setPrice(qty);
                        parent.recalcTotals();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
                break;
            case 5:
                try {
                    BillActionMenu menu = new BillActionMenu();
                    // showOpenItem is cleared before showFor, so the menu is built without that
                    // option.
                    menu.showOpenItem = false;
                    menu.showFor(parent, v);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc955", ex);
                }
                break;
            case 6:
                try {
                    if (!parent.amountInput.getStr().trim().equals("")) {
                        qty = parent.getDefaultQuantity();
                        parent.priceField6.setPrice(qty);
                        parent.recalcTotals();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
                break;
            case 7:
                try {
                    if (!parent.amountInput.getStr().trim().equals("")) {
                        qty = parent.getDefaultQuantity();
                        parent.priceField7.setPrice(qty);
                        parent.recalcTotals();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
                break;
            case 8:
                try {
                    if (!parent.amountInput.getStr().trim().equals("")) {
                        qty = parent.getDefaultQuantity();
                        parent.priceField8.setPrice(qty);
                        parent.recalcTotals();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
                break;
            case 9: {
                int flag = PosSales.NONE;
                CustomerSettings cfg = parent.settings;
                // When showMenu is off, the click returns without building a dialog.
                if (cfg.showMenu) {
                    try {
                        // The dialog is kept in salesHelper so the code 10 listener can dismiss it
                        // later.
                        parent.salesHelper = new LocalizedDialog(parent, R.layout.dialog_menu2, R.string.price_type_title);
                        Button btnOpt1 = parent.salesHelper.findViewById(R.id.option_1);
                        // Tags 0 to 5 on the option buttons become the choice passed to
                        // updatePriceLabel; the cancel button gets -1.
                        btnOpt1.setTag(0);
                        btnOpt1.setOnClickListener(new PosSalesClickListener(parent, 10));
                        Button btnOpt2 = parent.salesHelper.findViewById(R.id.option_2);
                        btnOpt2.setTag(1);
                        btnOpt2.setOnClickListener(new PosSalesClickListener(parent, 10));
                        Button btnOpt3 = parent.salesHelper.findViewById(R.id.option_3);
                        btnOpt3.setTag(2);
                        btnOpt3.setOnClickListener(new PosSalesClickListener(parent, 10));
                        Button btnOpt4 = parent.salesHelper.findViewById(R.id.option_4);
                        btnOpt4.setTag(3);
                        btnOpt4.setOnClickListener(new PosSalesClickListener(parent, 10));
                        // Only the group layout is hidden; the buttons inside it still receive
                        // listeners.
                        if (!cfg.showOption1) {
                            parent.salesHelper.findViewById(R.id.option_group1).setVisibility(View.GONE);
                        }
                        Button btnOpt5 = parent.salesHelper.findViewById(R.id.option_5);
                        btnOpt5.setTag(4);
                        btnOpt5.setOnClickListener(new PosSalesClickListener(parent, 10));
                        if (!cfg.showOption2) {
                            parent.salesHelper.findViewById(R.id.option_group2).setVisibility(View.GONE);
                        }
                        Button btnOpt6 = parent.salesHelper.findViewById(R.id.option_6);
                        btnOpt6.setTag(5);
                        btnOpt6.setOnClickListener(new PosSalesClickListener(parent, 10));
                        if (!cfg.showOption3) {
                            parent.salesHelper.findViewById(R.id.option_group3).setVisibility(View.GONE);
                        }
                        Button btnCancel = parent.salesHelper.findViewById(R.id.option_cancel);
                        btnCancel.setTag(-1);
                        btnCancel.setOnClickListener(new PosSalesClickListener(parent, 10));
                        // Touching outside closes the dialog without a choice; the code 10 path
                        // dismisses it only after a button press.
                        parent.salesHelper.setCanceledOnTouchOutside(true);
                        parent.salesHelper.show();
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc725", ex);
                    }
                } else return;
                break;
            }
            case 10:
                // The tag must be the boxed Integer set by code 9, or the cast throws; for example
                // option_3 carries 2, so updatePriceLabel(2) runs.
                int choice = (int) v.getTag();
                if (choice != -1) {
                    parent.updatePriceLabel(choice);
                }
                // Dismissal happens for every button, cancel included, so code 9 must have set
                // salesHelper first.
                parent.salesHelper.dismiss();
                break;
            case 11:
                parent.clickPrint(v);
                break;
            case 12:
                parent.clickSave(v);
                break;
            default:
                // Any unlisted code, including negative ones, updates the default price field in
                // the same way as codes 1–4.
                try {
                    if (!parent.amountInput.getStr().trim().equals("")) {
                        qty = parent.getDefaultQuantity();
                        parent.priceFieldDefault.setPrice(qty);
                        parent.recalcTotals();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
        }
    }
}
