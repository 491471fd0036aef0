/*
 * Runs one of two MapDelivery steps picked by the action code: 0 calls reloadInBackground with 3,
 * and any other code binds billLoader to billList. Failures are logged as Acc464.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class MapDeliveryRunnable implements Runnable {
	public final MapDelivery owner;
	public final int action;

	public MapDeliveryRunnable(MapDelivery owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (action) {
		case 0: {
			try {
				owner.reloadInBackground(3);
			} catch (Exception e1) {
				ArbGlobal.addError("Acc464", e1);
			}
			break;
		}
		default:

			try {
				owner.billList.setAdapter(owner.billLoader);
			} catch (Exception ee) {
				ArbGlobal.addError("Acc464", ee);
			}

			break;
		}

	}

}
