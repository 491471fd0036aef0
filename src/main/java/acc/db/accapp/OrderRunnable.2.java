package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Mode 0 selects the first order. Any other mode reselects the row whose guid equals the static
 * selectedGuid.
 */
public final class OrderRunnable implements Runnable {
   public final int mode;
   public final PosOrderAdapter adapter;

   public OrderRunnable(PosOrderAdapter adapter, int mode) {
      this.mode = mode;
      this.adapter = adapter;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
    	PosOrderAdapter adapteru = this.adapter;
         try {

         	// With no rows, loadOrder gets the fixed all-zero GUID and selectedRow is left as it
         	// was.
         	if (adapteru.count == 0) {
         		adapteru.order.loadOrder("00000000-0000-0000-0000-000000000000");

         	} else {
         		// selectedGuid is static, so it is shared by every PosOrderAdapter.
         		String guid = PosOrderAdapter.selectedGuid = adapteru.items[0].guid;
         		adapteru.order.loadOrder(guid);
         		adapteru.selectedRow = 0;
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
         	for(int i = 0; i < adapterd.count; ++i) {
         		if (adapterd.items[i].guid.equals(PosOrderAdapter.selectedGuid)) {
         			adapterd.selectedRow = i;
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
