/*
 * On its own thread once started, asks MapDelivery to update the bill's state, shows the
 * resultCode message only when the update reports success, and logs any error.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class MapDeliveryThread extends Thread {
    public final String guid;
    public final MapDelivery delivery;
    public final int index;
    public final int resultCode;

    public MapDeliveryThread(MapDelivery object, String guid2, int state, int resultCode2){
        this.delivery = object;
        this.guid = guid2;
        this.index = state;
        this.resultCode = resultCode2;
    }
    @Override
    public final void run(){
        try {
            // No message is shown when the update returns false.
            if (MapDelivery.updateBillState(this.delivery, this.guid, this.index)){
                AppContext.showMessage(this.resultCode);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc259", ex);
        }
    }
}
