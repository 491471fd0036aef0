/*
 * Runnable that shows a TableStatusList in a SearchDialog. It attaches an ActionDispatcher to the
 * list with code 20 (mode 0) or 21 (any other mode). The dialog closes straight away when the
 * list's selectedIndex is 0.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;
import pos.ui.TableStatusList;

public final class ScanTask implements Runnable {
	public final PosBillActivity owner;
	public final SearchDialog printer;
	public final TableStatusList job;
	public final int mode;
	public ScanTask(PosBillActivity own,SearchDialog printManager2,TableStatusList jobs,int modeInt) {
		mode = modeInt;
		owner = own;
		printer = printManager2;
		job = jobs;
	}

	@Override
	public final void run() {
		switch (mode){
			case 0:{
				TableStatusList jobs = job;
				SearchDialog printerPage = printer;
				try {
					printerPage.showWithAdapter(jobs,false);
					// The dispatcher is attached after the dialog is shown, and this runnable is
					// passed in as its first argument.
					jobs.pickerHelper = new ActionDispatcher(this,20);
					// A selectedIndex of 0 closes the dialog right after it is shown.
					if (jobs.selectedIndex == 0) {
						printerPage.close();
					}
				} catch (Exception ex) {
					ArbGlobal.addError("Acc1216", ex);
				}
				break;
			}
			default: {
				TableStatusList jobs = job;
				SearchDialog printerPage = printer;
				try {
					printerPage.showWithAdapter(jobs, false);
					jobs.pickerHelper = new ActionDispatcher(this, 21);
					if (jobs.selectedIndex == 0) {
						printerPage.close();
					}
				} catch (Exception ex) {
					ArbGlobal.addError("Acc1216", ex);
				}
			}
		}
	}
}
