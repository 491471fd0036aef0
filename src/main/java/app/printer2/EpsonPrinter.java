/*
 * Drives a receipt printer through the ePOS2 Printer object, filling in BasePrinter's print hooks.
 * The constructor stores the connection settings, adds a "TCP:" prefix to network addresses and
 * creates the Printer with this object as its receive listener. openPort connects when needed, and
 * the print steps (image, cut, drawer or buzzer bytes) only queue commands in the Printer's
 * buffer. finishPrint sends that buffer, then polls until onPtrReceive sets the shared received
 * and offline flags. closeDevice tears the connection down and sets printer to null, so the next
 * openPort has to build a new Printer.
 */
package app.printer2;

import acc.db.accapp.R;
import android.graphics.Bitmap;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

public final class EpsonPrinter extends BasePrinter implements ReceiveListener {

	/**
	 * Set to null by closeDevice and rebuilt by openPort, so any method that runs after a close
	 * and before the next openPort sees null.
	 */
	public Printer printer;
	public PrinterDiscoveryListener callback;
	/**
	 * finishPrint writes and polls this flag, and onPtrReceive sets it; volatile makes the
	 * callback's write visible to the polling loop.
	 */
	public volatile boolean received;
	/**
	 * True when the last status report showed no connection or an offline printer; finishPrint
	 * turns it into an exception.
	 */
	public boolean offline;
	/**
	 * Set after a TCP connect and never cleared here; openPort still reconnects when deviceOpened
	 * is false, and closeDevice clears deviceOpened.
	 */
	public boolean networkOpened;
	public boolean ready;

	@Override
	public final void beforePrint()
	{
		// Drops any commands left over from an earlier job, so this job's sendData carries only
		// its own content.
		this.printer.clearCommandBuffer();
	}

	/**
	 * The model argument is kept in billCheckCount, which later picks the Printer model in
	 * openPort and the drawer bytes in openCashDrawer.
	 */
	public EpsonPrinter(ArbCompatActivity activity, String printerName, int model, int connectionType, int pageCount) {
		printer = null;
		this.callback = new PrinterDiscoveryListener(this, 0);

		received = false;
		offline = false;
		networkOpened = false;
		ready = false;

		ArbGlobal.addMes("ArbPrinterEpson New: " + printerName);

		this.activity = activity;
		this.connectionType = connectionType;
		this.deviceName = printerName.trim();
		this.billCheckCount = model;
		this.pageCount = pageCount;

		this.address = printerName.trim();

		this.initPages();

		printer = null;
		deviceOpened = false;
		// connection type 2 is TCP/IP
		if (this.connectionType == 2 && !this.address.equals("") && !this.address.toUpperCase().contains("TCP:")) {
			this.address = "TCP:" + this.address;
		}

		try {
			// If creation fails, the error is only logged and printer stays null; openPort then
			// tries to create it again before connecting.
			printer = new Printer(model, 0, this.activity);
			printer.setReceiveEventListener(this);
			BasePrinter.logMessage("ArbPrinterEpson2: Create");
		} catch (Exception ex) {
			BasePrinter.logMessage("_" + printerName);
			ArbGlobal.addError("Printer037", ex);
		}
	}

	@Override
	public final void cutPaper() {
		try {
			BasePrinter.logMessage("cutPaper:00");
			// Only queues the cut; nothing reaches the device until finishPrint calls sendData.
			printer.addCut(1);
			BasePrinter.logMessage("cutPaper:01");
		} catch (Exception e) {
			ArbGlobal.addError("Printer016", e);
		}
	}


	@Override
	public final void closeDevice()
	{
		// Cleared first so the next openPort reconnects even if a step below throws. Each teardown
		// call has its own try, so a failing endTransaction does not skip the disconnect.
		deviceOpened = false;
		try {
			if (printer != null) {
				printer.endTransaction();
			}
		} catch (Exception ignored) {
		}
		try {
			if (printer != null) {
				printer.setReceiveEventListener(null);
			}
		} catch (Exception ignored) {
		}
		try {
			if (printer != null) {
				printer.disconnect();
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Printer015", ex);
		}
		// A null printer makes openPort build a new Printer and register the listener again before
		// the next job.
		printer = null;
		BasePrinter.logMessage("*****----*****disconnectEpson: set Null");
	}

	@Override
	public final void finishPrint() throws Exception
	{
		int count;
		// With timesleep at 1 the loop gives up when count reaches 250001, after that many sleeps
		// with no report.
		int timesleep = 1;
		try {
			count = 0;
			// Both flags are reset before sending, so a result left from an earlier job cannot end
			// this wait early.
			received = false;
			offline = false;
			printer.sendData(Printer.PARAM_DEFAULT);
			// wait until onPtrReceive reports the result
			while (!received) {
				ArbGlobal.sleepThread(timesleep);
				count += 1;
				if (count > 250000 / timesleep) {
					throw new Exception("Printer communication error");
				}
			}
			if (this.offline) {
				BasePrinter.logMessage("****isErrorPrintEpson:OK");
				throw new Exception("Printer communication error");
			}
		} catch (Exception e) {
			ArbGlobal.addError("Printer035", e);
			// The timeout and offline exceptions thrown above land here as well, so every failure
			// is logged, closes the device and goes back to the caller wrapped.
			this.closeDevice();
			throw new Exception(e);
		}
	}

	@Override
	public final void openCashDrawer() {
		try {
			BasePrinter.logMessage("openCashDrawer");
			// Chooses one of two 5-byte sequences by the model code in billCheckCount. Codes 6, 8
			// and 18 get the second sequence; every other value, including codes with no branch,
			// gets the first.
			byte command[];
			command = new byte[5];
			if (this.billCheckCount == 0) {                //TM-M10
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (this.billCheckCount == 1) {                //TM-M30
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (this.billCheckCount == 2) {                //TM-P20
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (this.billCheckCount == 3) {                //TM-P60
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (this.billCheckCount == 4) {                //TM-P60II
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			}
			else if (this.billCheckCount == 5) {			//TM P80
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (this.billCheckCount == 6) {		//TM T20II
				command[0] = 27;
				command[1] = 112;
				command[2] = 48;
				command[3] = 55;
				command[4] = 121;
			} else if (this.billCheckCount == 8) {			//TM T70II
				command[0] = 27;
				command[1] = 112;
				command[2] = 48;
				command[3] = 55;
				command[4] = 121;
			} else if (this.billCheckCount == 9) {			//TM T81 II
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			} else if (this.billCheckCount == 10) {			//TM T82 II
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;

			} else if (this.billCheckCount == 11 || this.billCheckCount ==19) {			//TM T83 / T83III
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			}
			else if (this.billCheckCount == 12) {			//TM T88 V P Series
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			}
			else if (this.billCheckCount == 13) {			//TM T90
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			}
			else if (this.billCheckCount == 14) {			//TM T90KP
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			}
			else if (this.billCheckCount == 15) {			//TM U220
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			}
			else if (this.billCheckCount == 16) {			//TM U330
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			}
			else if (this.billCheckCount == 17) {			//TM L90
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			}
			else if (this.billCheckCount == 18) {			//TM H6000
				command[0] = 27;
				command[1] = 112;
				command[2] = 48;
				command[3] = 55;
				command[4] = 121;
			}
			else {
				command[0] = 27;
				command[1] = 112;
				command[2] = 0;
				command[3] = 25;
				command[4] = -6;
			}

			// Queued only; it is sent with the rest of the buffer in finishPrint.
			printer.addCommand(command);

		} catch (Exception ex) {
			ArbGlobal.addError("Drawer", ex);
		}
	}

	@Override
	public final void afterPrint() {
		this.closeDevice();
	}

	@Override
	public final boolean openPort()
	{
		try {
			// closeDevice leaves printer null after every job, so this step runs at the start of
			// each print after the first.
			if (this.printer == null) {
				BasePrinter.logMessage("***********mPrinter: Create Printer New");
				this.printer = new Printer(billCheckCount, 0, this.activity);
				this.printer.setReceiveEventListener(this);
				ArbGlobal.sleepThread(100);
			}

			// connection types: 1 Bluetooth, 2 TCP/IP, 3 USB
			if (cutAfterPrint ||
					!networkOpened ||
					!deviceOpened) {
				// Connects only when cutAfterPrint is set, no TCP connection has been made, or
				// deviceOpened is false. Any other connectionType skips connecting but still marks
				// the device opened and returns true.
				if (connectionType == 1) {
					printer.connect(address, Printer.PARAM_DEFAULT);
					BasePrinter.saveSetting(R.string.printer_status_connected, deviceName, true);
				} else if (connectionType == 2) {
					// Adds the prefix again, since address may have been changed after the
					// constructor ran.
					if (!address.toUpperCase().contains("TCP:")) {
						address = "TCP:" + address;
					}
					BasePrinter.logMessage("OpenNetwork: " + address);
					cutAfterPrint = false;
					printer.connect(address, Printer.PARAM_DEFAULT);
					BasePrinter.saveSetting(R.string.printer_status_connected, deviceName, true);
					networkOpened = true;
				} else if (connectionType == 3) {
					BasePrinter.logMessage("connectPrinter: USB");
					printer.connect(address, Printer.PARAM_DEFAULT);
					BasePrinter.saveSetting(R.string.printer_status_connected, deviceName, true);
				}
			}
			deviceOpened = true;
			return true;
		} catch (Exception ex) {
			// On any failure the user sees the connect-failed message, the Printer is torn down
			// and false is returned, so the caller must not send.
			ArbGlobal.addError("Printer038", ex);
			this.showMessage(R.string.msg_printer_connect_failed);
			BasePrinter.logMessage("namePrinter: " + deviceName);
			this.closeDevice();
			return false;
		}
	}

	@Override
	public final void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
		BasePrinter.logMessage("/////////onPtrReceive: 00");
		try {
			// Counts as online only when status is non-null and both getConnection and getOnline
			// are nonzero.
			boolean online = !(status == null || status.getConnection() == 0 || status.getOnline() == 0);
			if (!online) {
				this.closeDevice();
				offline = true;
			} else {
				offline = false;
			}
			// Written after offline. Because received is volatile, a finishPrint that sees true
			// also sees the offline value written before it.
			received = true;
		} catch (Exception ex) {
			ArbGlobal.addError("Printer037", ex);
		}
	}

	@Override
	public final void printBitmapData(Bitmap pBitmap) throws Epos2Exception {
		BasePrinter.logMessage("printBmp:00");
		// Queues the whole bitmap from (0,0) at its full width and height. Unlike the other steps,
		// the Epos2Exception is passed to the caller, and the data is sent only by finishPrint.
		printer.addImage(pBitmap, 0, 0,
				pBitmap.getWidth(),
				pBitmap.getHeight(),
				1,
				0,
				0,
				Printer.PARAM_DEFAULT,
				2);
		BasePrinter.logMessage("printBmp:01");
	}

	@Override
	public final void sendBuzzer() {
		try {
			BasePrinter.logMessage("sendBuzzer");
			// Queues a single-byte command in the buffer. Failures are only logged, so the print
			// continues.
			byte[] command = new byte[1];
			command[0] = 7;
			printer.addCommand(command);
		} catch (Exception e) {
			ArbGlobal.addError("Printer016", e);
		}
	}

	public final int parseModel(String p_modl)
	{
		// "TM-" is removed before upper-casing, so only an upper-case prefix is stripped;
		// "TM-T88V" becomes "T88V".
		p_modl = p_modl.replace("TM-", "").toUpperCase();
		ArbGlobal.addMes(p_modl);
		// Matches by prefix (indexOf == 0), with longer keys tested before their shorter stems:
		// "P60II" would otherwise map to TM_P60, and "T90KP" to TM_T90. "T20II" matches "T20". Any
		// text with no match returns TM_T70.
		if(p_modl.indexOf("M10") == 0)
			return Printer.TM_M10;
		else if(p_modl.indexOf("M30") == 0)
			return Printer.TM_M30;
		else if(p_modl.indexOf("P20") == 0)
			return Printer.TM_P20;
		else if(p_modl.indexOf("P60II") == 0)
			return Printer.TM_P60II;
		else if(p_modl.indexOf("P60") == 0)
			return Printer.TM_P60;
		else if(p_modl.indexOf("P80") == 0)
			return Printer.TM_P80;
		else if(p_modl.indexOf("T20") == 0)
			return Printer.TM_T20;
		else if(p_modl.indexOf("T60") == 0)
			return Printer.TM_T60;
		else if(p_modl.indexOf("T70") == 0)
			return Printer.TM_T70;
		else if(p_modl.indexOf("T81") == 0)
			return Printer.TM_T81;
		else if(p_modl.indexOf("T82") == 0)
			return Printer.TM_T82;
		else if(p_modl.indexOf("T83III") == 0)
			return Printer.TM_T83III;
		else if(p_modl.indexOf("T83") == 0)
			return Printer.TM_T83;
		else if(p_modl.indexOf("T88") == 0)
			return Printer.TM_T88;
		else if(p_modl.indexOf("T90KP") == 0)
			return Printer.TM_T90KP;
		else if(p_modl.indexOf("T90") == 0)
			return Printer.TM_T90;
		else if(p_modl.indexOf("U220") == 0)
			return Printer.TM_U220;
		else if(p_modl.indexOf("U330") == 0)
			return Printer.TM_U330;
		else if(p_modl.indexOf("L90") == 0)
			return Printer.TM_L90;
		else if(p_modl.indexOf("H6000") == 0)
			return Printer.TM_H6000;
		else if(p_modl.indexOf("T100") == 0)
			return Printer.TM_T100;
		else
			return Printer.TM_T70;
	}

	public EpsonPrinter() {
		super(0);
	}
}
