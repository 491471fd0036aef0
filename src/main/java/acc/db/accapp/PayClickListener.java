package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Keys of the payment dialog (PosBillActivity.showPayDialog). Each key edits the active amount of
 * the TotalEditDialog: 0 clears it, 1 deletes its last character, 2 adds the banknote in the
 * Integer tag, 3 appends the digit, 00 or point in the String tag, 4 accepts the payment, and 5
 * makes the tapped amount (tag 0 cash, 1 bank) the active one. Every edit refreshes the rest.
 */
public final class PayClickListener implements View.OnClickListener {
    public final int action;
    public final TotalEditDialog pay;

    public PayClickListener(TotalEditDialog pay, int action) {
        this.action = action;
        this.pay = pay;
    }

    @Override
    public final void onClick(View v) {
        TotalEditDialog editor = pay;
        try {
            ArbDBEditTotal edit = TotalEditDialog.getActiveEdit(editor);
            switch (action) {
                case 0:
                    edit.setText("");
                    break;
                case 1: {
                    String text = edit.getStr();
                    edit.setText(text.length() > 1 ? text.substring(0, text.length() - 1) : "");
                    break;
                }
                case 2:
                    // A banknote adds its value to the amount: 20 then 5 gives 25.
                    edit.setPrice(edit.getDouble() + (Integer) v.getTag());
                    break;
                case 3: {
                    String key = (String) v.getTag();
                    String current = edit.getStr();
                    // Same rules as the calculator keys: a lone 0 is replaced and a second point
                    // is ignored.
                    if (!key.equals(".") || current.indexOf(".") < 0) {
                        String value = current.equals("0") ? key : current + key;
                        if (value.equals("00")) {
                            value = "0";
                        }
                        if (value.equals(".")) {
                            value = "0.";
                        }
                        edit.setText(value);
                    }
                    break;
                }
                case 4:
                    TotalEditDialog.applyTotal(editor);
                    return;
                default:
                    editor.secondActive = (Integer) v.getTag() == 1;
                    editor.highlightActiveEdit();
                    return;
            }
            editor.updateResult();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc639", ex);
        }
    }
}
