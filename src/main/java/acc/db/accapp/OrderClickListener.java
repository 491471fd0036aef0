/*
 * Handles PosOrder buttons by id: 0 shows a saving message and starts LoadRunnable with 8, 1
 * finishes the screen, and any other id reloads the orders.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class OrderClickListener implements View.OnClickListener {
    public final int id;
    public final PosOrder target;

    public OrderClickListener(PosOrder posOrder, int n) {
        this.id = n;
        this.target = posOrder;
    }

    @Override
    public final void onClick(View view) {
        int n = this.id;
        if (n != 0) {
            if (n != 1) {
                this.target.reloadOrders(true);
            } else {
                this.target.finish();
            }
        } else {
            PosOrder posOrder = this.target;
            try {
                posOrder.showMessageById(R.string.pos_saving);
                // A failure while starting is logged as Acc298 rather than thrown.
                new LoadRunnable(posOrder, 8).start();
            }
            catch (Exception exception) {
                ArbGlobal.addError("Acc298", exception);
            }
        }
    }
}
