/*
 * Prints a batch of queued page bitmaps on a printer through the ePOS2 Printer object, building a
 * new Printer for each run. printAllPages creates it, queues every pending page (image, cut, and a
 * drawer or buzzer command where asked), then connectPrinter connects, opens a transaction, checks
 * status and sends everything at once. waitIdle then polls the volatile received flag, and
 * releasePrinter drops the Printer. Pages are recycled only after a successful send; if connecting
 * or sending fails, their pending flags are set again. Printer status callbacks are passed to the
 * UI thread through DeviceInfoUpdater.
 */
package app.printer2;

import acc.db.accapp.R;
import acc.db.accapp.LoadRunnable;
import acc.db.accapp.SqlHelpers;

import android.graphics.Bitmap;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

public final class LegacyEpsonPrinter extends BasePrinter implements ReceiveListener {

	public Printer printer;
	public final PrinterDiscoveryListener callback;
	/**
	 * printAllPages sets this to true before queuing, and waitIdle spins while it stays true;
	 * volatile so a change made on another thread is seen in that loop.
	 */
	public volatile boolean received;
	public boolean offline;
	/**
	 * Set while Epson discovery runs; DeviceInfoUpdater clears it when a device is found.
	 */
	public boolean ready;


	/**
	 * Unlike EpsonPrinter, no Printer is created here; createPrinter builds one at the start of
	 * each printAllPages run.
	 */
	public LegacyEpsonPrinter(ArbCompatActivity activity, String printerName, int model, int connectionType, int pageCount) {
		printer = null;
		received = false;
		offline = false;
		this.callback = new PrinterDiscoveryListener(this, 1);

		ArbGlobal.addMes("ArbPrinterEpson OLD: " + printerName);

		this.activity = activity;
		this.connectionType = connectionType;
		this.deviceName = printerName.trim();
		this.address = printerName.trim();
		this.billCheckCount = model;
		this.pageCount = pageCount;

		// connection type 2 is TCP/IP
		if (connectionType == 2 && !this.address.equals("") && this.address.toUpperCase().indexOf("TCP:") < 0) {
			this.address = "TCP:" + this.address;
		}

		this.initPages();
		received = false;
	}


	/**
	 * Only logs the combined warning text and shows nothing on screen. A null status is ignored,
	 * and the message is logged only when at least one flag is set.
	 */
	public final void dispPrinterWarnings(PrinterStatusInfo status) {
		String warningsMsg;

		if (status == null) {
			return;
		}

		warningsMsg = "";

		if (status.getPaper() == 1) {
			warningsMsg += this.activity.getString(R.string.printer_warning_paper);
		}

		if (status.getBatteryLevel() == 1) {
			// Adds the battery text after any paper text, so with both flags set the message holds
			// both.
			warningsMsg = SqlHelpers.newBuilderOne(warningsMsg).append(this.activity.getString(R.string.printer_warning_battery)).toString();
		}

		if (!warningsMsg.equals("")) {
			BasePrinter.logMessage("------dispPrinterWarnings: " + warningsMsg);
		}
	}


	/**
	 * Uses the same key order as EpsonPrinter.parseModel, with longer keys first, but a key counts
	 * only when indexOf is greater than 0, that is, when it appears after the first character of
	 * the stripped, upper-cased text. Text with no match returns TM_T70.
	 */
	public final int modelCode(String modl)
    {   int r_modl;
        modl = modl.replace("TM-", "").toUpperCase();
        if(modl.indexOf("M10") > 0)
            r_modl = Printer.TM_M10;
        else if(modl.indexOf("M30") > 0)
            r_modl = Printer.TM_M30;
        else if(modl.indexOf("P20") > 0)
            r_modl = Printer.TM_P20;
		else if(modl.indexOf("P60II") > 0)
			r_modl = Printer.TM_P60II;
        else if(modl.indexOf("P60") > 0)
            r_modl = Printer.TM_P60;
        else if(modl.indexOf("P80") > 0)
            r_modl = Printer.TM_P80;
        else if(modl.indexOf("T20") > 0)
            r_modl = Printer.TM_T20;
        else if(modl.indexOf("T60") > 0)
            r_modl = Printer.TM_T60;
		else if(modl.indexOf("T70") > 0)
			r_modl = Printer.TM_T70;
        else if(modl.indexOf("T81") > 0)
            r_modl = Printer.TM_T81;
        else if(modl.indexOf("T82") > 0)
            r_modl = Printer.TM_T82;
		else if(modl.indexOf("T83III") > 0)
			r_modl = Printer.TM_T83III;
		else if(modl.indexOf("T83") > 0)
			r_modl = Printer.TM_T83;
		else if(modl.indexOf("T88") > 0)
			r_modl = Printer.TM_T88;
		else if(modl.indexOf("T90KP") > 0)
			r_modl = Printer.TM_T90KP;
		else if(modl.indexOf("T90") > 0)
			r_modl = Printer.TM_T90;
		else if(modl.indexOf("U220") > 0)
			r_modl = Printer.TM_U220;
		else if(modl.indexOf("U330") > 0)
			r_modl = Printer.TM_U330;
        else if(modl.indexOf("L90") > 0)
            r_modl = Printer.TM_L90;
        else if(modl.indexOf("H6000") > 0)
            r_modl = Printer.TM_H6000;
		else if(modl.indexOf("T100") > 0)
			r_modl = Printer.TM_T100;
		else
			r_modl = Printer.TM_T70;

        return r_modl;
    }


	/**
	 * Requires createPrinter to have run first; with a null printer it returns false without
	 * trying to connect.
	 */
	public final boolean connectPrinter() {
		if (printer == null) {
			return false;
		}

		try {
			if (connectionType == 2 && address.toUpperCase().indexOf("TCP:") < 0) {
				address = "TCP:" + address;
			}
			saveSetting(R.string.printer_status_connected, deviceName, true);
			printer.connect(address, Printer.PARAM_DEFAULT);
		}
		catch (Exception ex) {
			ArbGlobal.addError("Printer031", ex);
			this.showMessage(R.string.msg_printer_connect_failed);
			BasePrinter.logMessage("Connect printer error: " + address);
			return false;
		}

		try {
			printer.beginTransaction();
		}
		catch (Exception ex) {
			ArbGlobal.addError("Printer005", ex);
			this.closeDevice();
		}

		PrinterStatusInfo status;
		// The status is read after connecting; a null status, or a zero connection or online
		// value, closes the device and returns false.
		status = printer.getStatus();
		this.dispPrinterWarnings(status);

		if (status == null || status.getConnection() == 0 || status.getOnline() == 0) {
			this.closeDevice();
			return false;
		}

		try {
			// Sends every page queued by printPage in one call. A true result only means the send
			// was accepted; waitIdle waits for it to finish.
			printer.sendData(Printer.PARAM_DEFAULT);
		}
		catch (Exception ex) {
			ArbGlobal.addError("Printer003", ex);
			this.closeDevice();
			return false;
		}

		return true;
	}


	/**
	 * Returns at once if received is already false. Otherwise, with timesleep at 1, it makes at
	 * most 100001 sleeps while count runs from 0 to 100000, then returns silently without
	 * reporting a timeout.
	 */
	public final void waitIdle() {
		Boolean fin;
		int count;
		int timesleep;

		timesleep = 1;
		try {
			fin = true;
			count = 0;
			while (fin && count <= 100000 / timesleep) {
				if (received) {
					ArbGlobal.sleepThread(timesleep);
					count ++;
				}
				else {
					fin = false;
				}
			}
		}
		catch (Exception ex) {
			ArbGlobal.addError("Printer024", ex);
		}
	}


	@Override
	public final void cutPaper() {
		// Adds the drawer-or-buzzer step after the cut; printPage uses cutAndSignal(false) to cut
		// without it.
		cutAndSignal(true);
	}


	@Override
	public final void closeDevice()
	{
		// deviceOpened is cleared only if disconnect does not throw. Any exception, including the
		// one from a null printer, is swallowed.
		try {
			printer.disconnect();
			deviceOpened = false;
		}
		catch (Exception ignored) {
		}
	}


	@Override
	public final void openCashDrawer() {
		try {
			BasePrinter.logMessage("openCashDrawer");
			byte command[];
			command = new byte[5];
			// Same choice as in EpsonPrinter: model codes 6, 8 and 18 get the second byte
			// sequence, and all other values, including codes with no branch, get the first.
			if (billCheckCount == 0) {
				//TM-M10
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (billCheckCount == 1) {
				//TM-M30
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (billCheckCount == 2) {
				//TM-P20
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (billCheckCount == 3) {
				//TM-P60
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (billCheckCount == 4) {
				//TM-P60II
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (billCheckCount == 5) {
				//TM P80
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (billCheckCount == 6) {
				//TM T20II
				command[0] = 27;
				command[1] = 112;
				command[2] = 48;
				command[3] = 55;
				command[4] = 121;
			} else if (billCheckCount == 8) {
				//TM T70II
				command[0] = 27;
				command[1] = 112;
				command[2] = 48;
				command[3] = 55;
				command[4] = 121;
			} else if (billCheckCount == 9) {
				//TM T81 II
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (billCheckCount == 10) {
				//TM T82 II
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;

			} else if (billCheckCount == 11 || billCheckCount == 19) {
				//TM T83 / T83III
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (billCheckCount == 12) {
				//TM T88 V P Series
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (billCheckCount == 13) {
				//TM T90
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (billCheckCount == 14) {
				//TM T90KP
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (billCheckCount == 15) {
				//TM U220
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (billCheckCount == 16) {
				//TM U330
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (billCheckCount == 17) {
				//TM L90
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (billCheckCount == 18) {
				//TM H6000
				command[0] = 27;
				command[1] = 112;
				command[2] = 48;
				command[3] = 55;
				command[4] = 121;
			} else {
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			}

			printer.addCommand(command);
		} catch (Exception ex) {
			ArbGlobal.addError("Printer019", ex);
		}
	}


	@Override
	public final void startPrintThread() {
		LoadRunnable imprimir = new LoadRunnable(this, 20);
		imprimir.start();
	}


	@Override
	public final boolean printAllPages() {
		Boolean ret;
		boolean abierto;
		PrintItem item;
		int idx;
		int[] impresos;
		int impresospnt;

		// The base class runs first, then this class handles its own Printer lifecycle.
		super.printAllPages();
		try {
			// Marks a send as outstanding; waitIdle keeps waiting while this stays true, and
			// releasePrinter resets it.
			received = true;
			ret = true;

			if (this.createPrinter()) {
				// Indices of pages queued in this run, so they can be recycled after a successful
				// send or marked pending again after a failure; it holds at most 1000 entries.
				impresos = new int[1000];
				impresospnt = -1;
				// Covers index 0 through lastPageIndex inclusive and skips pages that are not
				// pending.
				for (idx = 0; idx <= this.lastPageIndex; idx ++) {
					item = this.pages[idx];
					if (item.pending) {
						if (this.printPage(item.bitmap, item.cutAfter)) {
							impresospnt ++;
							impresos[impresospnt] = idx;
						}
						else {
							// releasePrinter sets printer to null, so later pages also fail in
							// printPage. For example, if page 2 of pages 0–4 fails, pages 3 and 4
							// fail too, connectPrinter returns false, and pages 0 and 1 are marked
							// pending again.
							this.pages[idx].pending = true;
							this.releasePrinter();
							ret = false;
						}
					}
				}

				// Nothing reaches the device until this point; every page above was only queued.
				abierto = connectPrinter();
				if (!abierto) {
					BasePrinter.logMessage("---------------Error: printData---------------");
					// Marks the queued pages pending again, so the next printAllPages run tries
					// them again instead of losing them.
					for (idx = 0; idx <= impresospnt; idx ++) {
						this.pages[impresos[idx]].pending = true;
					}
					this.releasePrinter();
					return false;
				}
				else {
					// Waits for the send to finish, frees the Printer, and only then recycles the
					// pages that were sent.
					waitIdle();
					this.releasePrinter();
					for (idx = 0; idx <= impresospnt; idx ++) {
						this.recyclePage(impresos[idx]);
					}
				}
			}
			else {
				return false;
			}
		}
		catch (Exception ex) {
			ArbGlobal.addError("Printer015", ex);
			ret = false;
		}

		return ret;
	}


	@Override
	public final void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
		// Does not touch received or offline itself; the status is handled on the UI thread by
		// DeviceInfoUpdater, created with tag 1.
		activity.runOnUiThread(new DeviceInfoUpdater(this, status, 1));
	}


	@Override
	public final boolean printPage(Bitmap bitmap, boolean canopen) {
		// A null printer returns false, which printAllPages treats as a failed page. A null or
		// recycled bitmap returns true, so that page counts as printed and is later recycled.
		if (printer == null) {
			return false;
		}
		if (bitmap == null || bitmap.isRecycled()) {
			return true;
		}
		try {
			// When canopen is true (printAllPages passes the page's cutAfter flag), the drawer
			// command is queued before the image if connected; otherwise the buzzer is queued if
			// billCheckPending is set.
			if (canopen) {
				if (connected) {
					this.openCashDrawer();
				}
				else if (billCheckPending) {
					sendBuzzer();
				}
			}
			printer.addImage(bitmap, 0, 0,
					bitmap.getWidth(),
					bitmap.getHeight(),
					1,
					0,
					0,
					Printer.PARAM_DEFAULT,
					2);
			// Every page ends with a cut; false keeps the drawer or buzzer from being queued a
			// second time.
			cutAndSignal(false);
		} catch (Exception e) {
			ArbGlobal.addError("Printer011", e);
			return false;
		}
		return true;
	}


	/**
	 * Queues the cut first, then, if cashdrawer is true, the drawer command when connected, or
	 * otherwise the buzzer when billCheckPending is set. Errors are only logged.
	 */
	public final void cutAndSignal(boolean cashdrawer) {
		try {
			BasePrinter.logMessage("cutPaper");
			printer.addCut(1);
			if (cashdrawer) {
				if (connected) {
					this.openCashDrawer();
				}
				else if (billCheckPending) {
					sendBuzzer();
				}
			}
		}
		catch (Exception e) {
			ArbGlobal.addError("Printer016", e);
		}
	}


	@Override
	public final void sendBuzzer() {
		try {
			BasePrinter.logMessage("sendBuzzer");
			byte[] command = new byte[1];
			command[0] = 7;
			printer.addCommand(command);
		} catch (Exception e) {
			ArbGlobal.addError("Printer016", e);
		}
	}


	/**
	 * printer is set to null and received reset even when clearing or detaching throws, so
	 * waitIdle stops spinning and the next run must call createPrinter.
	 */
	public final void releasePrinter() {
		try {
			if (printer == null) {
				return;
			}

			printer.clearCommandBuffer();
			printer.setReceiveEventListener(null);
		}
		catch (Exception e) {
			ArbGlobal.addError("Printer007", e);
		}
		printer = null;
		received = false;
	}


	public final boolean createPrinter()
	{
		try {
			// A new Printer is made for each run, using billCheckCount as the model code. The
			// listener is registered only after creation succeeds, so onPtrReceive gets this run's
			// results.
			printer = new Printer(billCheckCount, Printer.MODEL_ANK, activity);
		} catch (Exception ex) {
			ArbGlobal.addError("Printer001", ex);
			return false;
		}
		printer.setReceiveEventListener(this);
		return true;
	}


}
