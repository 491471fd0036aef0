package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Updates the kitchen order screen on the UI thread. Built with a BackgroundTask3 it detaches or
 * reattaches the order list adapter (task.context must be a PosOrder, or the cast fails and is
 * logged). Built with a PosOrderAdapter it selects an order: mode 0 the first one, any other mode
 * the row whose guid equals the static selectedGuid.
 */
public final class OrderRunnable implements Runnable {
    public final BackgroundTask3 task;
    public final PosOrderAdapter adapter;
    public final int mode;

    public OrderRunnable(BackgroundTask3 task, int mode) {
        this.mode = mode;
        this.task = task;
        this.adapter = null;
    }

    public OrderRunnable(PosOrderAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.task = null;
    }

    @Override
    public void run() {
        if (adapter != null) {
            selectOrder();
            return;
        }
        // Mode 0 clears the adapter and any other mode sets orderAdapter back.
        switch (mode) {
            case 0:
                try {
                    PosOrder order = (PosOrder) task.context;
                    order.orderList.setAdapter(null);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc270", e);
                }
                break;
            default:
                try {
                    PosOrder order = (PosOrder) task.context;
                    order.orderList.setAdapter(order.orderAdapter);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc270", e);
                }
                break;
        }
    }

   private void selectOrder() {
      switch(this.mode) {
      case 0:
    	PosOrderAdapter adapteru = this.adapter;
         try {

         	// With no rows, loadOrder gets the fixed all-zero GUID and selectedRow is left as it
         	// was.
         	if (adapteru.rowCount == 0) {
         		adapteru.activity.searchParts("00000000-0000-0000-0000-000000000000");

         	} else {
         		// selectedGuid is static, so it is shared by every PosOrderAdapter.
         		String guid = PosOrderAdapter.selectedGuid = adapteru.orders[0].title;
         		adapteru.activity.searchParts(guid);
         		adapteru.selectedIndex = 0;
         		adapteru.notifyDataSetChanged();
            }
         } catch (Exception e) {
            ArbGlobal.addError("Acc094", e);
         }

         return;
      default:
    	PosOrderAdapter adapterd = this.adapter;
         try {
         	// With no matching row, selectedRow is unchanged and no refresh is made.
         	for(int i = 0; i < adapterd.rowCount; ++i) {
         		if (adapterd.orders[i].title.equals(PosOrderAdapter.selectedGuid)) {
         			adapterd.selectedIndex = i;
         			adapterd.notifyDataSetChanged();
         			return;
         		}
         	}

         } catch (Exception e) {
            ArbGlobal.addError("Acc094", e);
         }
      }
   }
}
