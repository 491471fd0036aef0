/*
 * Runnable that updates one balance total label on the screen held by a BalanceLoaderThread. Kind
 * 1 sets the debit total and any other kind sets the credit total. Each label shows a localized
 * caption with the formatted amount and is hidden when the amount is zero.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class TotalLabelUpdater implements Runnable {

    public final BalanceLoaderThread holder;
    public final double amount;
    public final int kind;

    public TotalLabelUpdater(BalanceLoaderThread _v, double _double1, int _i) {
        this.kind= _i;
        this.holder=_v;
        this.amount=_double1;
    }

    @Override
    public void run() {
        BalanceLoaderThread holder = this.holder;
        double amount = this.amount;
        // Only 1 selects the debit label; every other value updates the credit label.
        switch (kind) {
            case 1: {
                setTotalDebtor(holder,amount);
                break;
            }
            default: {
                setTotalCreditor(holder,amount);
            }
        }
    }

    private static void setTotalCreditor(BalanceLoaderThread holder, double amount) {
        try {
            final TextView txt = holder.activity.findViewById(R.id.textViewTotalCreditor);
            txt.setText(holder.activity.getLocalized(R.string.balance_credit) + ": " + AppStorage.formatAmount(amount, false));
            // Exact comparison, so 0.0 and -0.0 hide the label while 0.001 shows it.
            if (amount == 0) {
                txt.setVisibility(View.GONE);
            } else {
                txt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc683", e);
        }
    }
    private static void setTotalDebtor(BalanceLoaderThread holder, double amount) {
        try {
            final TextView txt = holder.activity.findViewById(R.id.textViewTotalDebtor);
            txt.setText(holder.activity.getLocalized(R.string.balance_debit) + ": " + AppStorage.formatAmount(amount, false));
            // Same rule as the credit label: a zero debit total hides the label.
            if (amount == 0) {
                txt.setVisibility(View.GONE);
            } else {
                txt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc683", e);
        }
    }

}
