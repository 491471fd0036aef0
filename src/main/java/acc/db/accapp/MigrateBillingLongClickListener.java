/*
 * Routes a long click on the billing screen to a BillingMenuHandler created with 0 for mode 0 and
 * with 1 for any other mode.
 */
package acc.db.accapp;

import android.view.View;

public final class MigrateBillingLongClickListener implements View.OnLongClickListener{

    public final int mode ;
    public final MigrateBilling billing ;
    public MigrateBillingLongClickListener(MigrateBilling billing, int mode){
        this.mode = mode ;
        this.billing = billing ;
    }
    @Override
    public final boolean onLongClick(View view)
    {
        switch (mode)
        {
            case 0 :
                new BillingMenuHandler(0).executeWith(billing, view);
                break ;
            default :
                new BillingMenuHandler(1).executeWith(billing, view);
        }

        // Returning true marks the long click as consumed, so no plain click follows it.
        return true;
    }
}
