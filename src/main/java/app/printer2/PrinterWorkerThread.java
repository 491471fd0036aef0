/*
 * Background thread for a BasePrinter with two modes: 0 prints queued bill pages after a delay and
 * retries on failure, and any other value opens the cash drawer.
 */
package app.printer2;

import arb.mhm.arbstandard.ArbGlobal;

public final class PrinterWorkerThread extends Thread {
	public final int mode;
	public final BasePrinter printer;

	public PrinterWorkerThread(BasePrinter printer, int mode) {
		this.mode = mode;
		this.printer = printer;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0:
			try {
				// Waits for any print pass already running before the delay starts.
				while (printer.busy) {
					ArbGlobal.sleepThread(1L);
				}
				// waits about a second; stops early if the bill check was cleared
				int i = 0;
				do {
					if (i >= 1000) {
						BasePrinter.logMessage("---------------printAbiderBills: " + Integer.toString(printer.billCheckAttempts));
						// printPages also returns false when nothing is pending, so an empty queue
						// is retried too. startBillCheck increments billCheckAttempts on each
						// start, so no retry starts once ten checks have run, e.g. after the tenth
						// start the count is 10.
						if (!printer.printPages()) {
							// billChecking must be cleared before calling startBillCheck, or its
							// guard would return at once.
							printer.billChecking = false;
							if (printer.billCheckAttempts < 10) {
								printer.startBillCheck();
							}
						} else {
							printer.billChecking = false;
						}
						return;
					}
					ArbGlobal.sleepThread(1L);
					i++;
				} while (printer.billChecking);
			} catch (Exception e) {
				ArbGlobal.addError("Printer015", e);
			}
			break;
		default:
			try {
				// Network printers (type 2) need the port opened around the drawer command, with
				// finishPrint always run and the device closed only when cutAfterPrint is set;
				// other types send the command directly.
				if (printer.connectionType == 2) {
					if (printer.openPort()) {
						printer.beforePrint();
						try {
							printer.openCashDrawer();
						} finally {
							printer.finishPrint();
						}
						if (printer.cutAfterPrint) {
							printer.afterPrint();
						}
					}
				} else {
					printer.openCashDrawer();
				}
			} catch (Exception e) {
				ArbGlobal.addError("Printer034", e);
			}
			break;
		}
	}
}
