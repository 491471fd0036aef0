/*
 * Runs one of two hooks on a BaseRecordActivity on its own thread. The choice depends on modeFlag,
 * and both hooks receive the two skip flags. Any exception is logged rather than ending the
 * thread.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class AfterSaveHookThread extends Thread {
	public final boolean modeFlag;
	public final boolean skipFirst;
	public final boolean skipSecond;
	public final BaseRecordActivity target;

	public AfterSaveHookThread(BaseRecordActivity target, boolean modeFlag, boolean skipFirst,
					boolean skipSecond){
		this.target = target;
		this.modeFlag = modeFlag;
		this.skipFirst = skipFirst;
		this.skipSecond = skipSecond;
	}

	@Override
	public final void run() {
		boolean loadFlag = this.modeFlag;
		boolean skipSaleMatter = this.skipSecond;
		boolean skipReciept = this.skipFirst;
		BaseRecordActivity owner = this.target;
		try {
			// modeFlag true runs onPreSave, false runs onResetHook. Both get skipFirst then
			// skipSecond, in that order.
			if (loadFlag)
				owner.onPreSave(skipReciept, skipSaleMatter);
			else
				owner.onResetHook(skipReciept, skipSaleMatter);
		} catch (Exception ex) {
			ArbGlobal.addError("DB272", ex);
		}
	}
}
