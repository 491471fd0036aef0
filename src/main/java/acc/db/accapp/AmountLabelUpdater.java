/*
 * Runnable that writes one labelled, formatted balance into one of four balance TextViews of the
 * owner thread's activity. It hides that view when the amount is exactly zero. The constructor
 * fixes the target through type: 0 customer, 1 supplier, 2 stock, any other value wallet. Because
 * run touches views, Android requires it to run on the UI thread. Each branch catches and logs its
 * own exceptions, and only the customer branch also stores the value through
 * SettingsActivity.saveLastFastBalance.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class AmountLabelUpdater implements Runnable
{
    /**
     * Chooses the target view in run; values outside 0 to 2 fall through to the wallet view.
     */
    public final int type;
    public final BalanceLoaderThread owner;
    public final String label;
    public final double amount;

    public AmountLabelUpdater(BalanceLoaderThread owner, String label, double amount, int type)
    {
        this.type = type;
        this.owner = owner;
        this.label = label;
        this.amount = amount;
    }

    @Override
    public final void run()
    {
        switch(this.type)
        {
            case 0:
                this.updateCustomerBalance(this.label, this.amount);
                break;
            case 1:
                this.updateSupplierBalance(this.label, this.amount);
                break;
            case 2:
                this.updateStockBalance(this.label, this.amount);
                break;
            default:
                this.updateWalletBalance(this.label, this.amount);
                break;
        }
    }

    private void updateCustomerBalance(String label, double value)
    {
        try
        {
            TextView balanceView = (TextView)this.owner.activity.findViewById(R.id.jornal_text_cust_balance);
            // The text is the label, a colon and a space, then formatAmount(value, false), so
            // label "Balance" gives "Balance: " followed by the formatted amount.
            balanceView.setText(label + ": " + AppStorage.formatAmount(value, false));

            // Exact comparison: only a value of precisely 0.0 hides the view, while a tiny residue
            // such as 0.0000001 keeps it visible.
            if(value == 0.0)
            {
                balanceView.setVisibility(View.GONE);
            }
            else
            {
                balanceView.setVisibility(View.VISIBLE);
            }

            // Reached only when the lookup and the view updates above succeeded, since an
            // exception skips it; the supplier, stock and wallet branches save nothing.
            SettingsActivity.saveLastFastBalance(value);
        }
        catch(Exception e)
        {
            // A missing view makes findViewById return null, so setText throws a
            // NullPointerException that is only logged here; all four branches log under the same
            // code Acc683.
            ArbGlobal.addError("Acc683", e);
        }
    }

    private void updateSupplierBalance(String label, double value)
    {
        try
        {
            TextView balanceView = (TextView)this.owner.activity.findViewById(R.id.jornal_text_sup_balance);
            balanceView.setText(label + ": " + AppStorage.formatAmount(value, false));

            if(value == 0.0)
            {
                balanceView.setVisibility(View.GONE);
            }
            else
            {
                balanceView.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc683", e);
        }
    }

    private void updateStockBalance(String label, double value)
    {
        try
        {
            TextView balanceView = (TextView)this.owner.activity.findViewById(R.id.jornal_text_stock_balance);
            balanceView.setText(label + ": " + AppStorage.formatAmount(value, false));

            if(value == 0.0)
            {
                balanceView.setVisibility(View.GONE);
            }
            else
            {
                balanceView.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc683", e);
        }
    }

    private void updateWalletBalance(String label, double value)
    {
        try
        {
            TextView balanceView = (TextView)this.owner.activity.findViewById(R.id.jornal_text_wallet_balance);
            balanceView.setText(label + ": " + AppStorage.formatAmount(value, false));

            if(value == 0.0)
            {
                balanceView.setVisibility(View.GONE);
            }
            else
            {
                balanceView.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc683", e);
        }
    }
}
