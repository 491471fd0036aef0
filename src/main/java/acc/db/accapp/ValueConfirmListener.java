/*
 * Dialog button listener that, on any button, passes the text, amount and flag fixed at
 * construction to the bill screen's setCurrency; the button index is not read.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class ValueConfirmListener implements DialogInterface.OnClickListener {
    public final double amount;
    public final boolean flag;
    public final BillEditActivity owner;
    public final String text;

    public ValueConfirmListener(BillEditActivity billEditActivity, String str, double d, boolean z) {
        this.owner = billEditActivity;
        this.text = str;
        this.amount = d;
        this.flag = z;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.owner.setCurrency(this.text, this.amount, this.flag);
    }
}
