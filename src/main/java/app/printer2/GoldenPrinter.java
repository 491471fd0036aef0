/*
 * Drives a printer through a PrinterConnection for one shop-printer profile chosen by model and
 * connection type. The constructor maps the connection type, creates the connection and decides
 * whether to cut after each print. openPort blocks until the connection reports itself connected
 * and records the outcome in the settings. Printing, cutting, the drawer and the buzzer all
 * forward to the connection. afterPrint closes the link and clears deviceOpened, so the next
 * openPort reconnects.
 */
package app.printer2;

import acc.db.accapp.ActivationHandler;
import acc.db.accapp.R;
import acc.db.accapp.ScreenBaseActivity;

import android.graphics.Bitmap;

import app.printer.PrinterConnection;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.IOException;

final public class GoldenPrinter extends BasePrinter {

	public PrinterConnection connection = null;

	public GoldenPrinter(ScreenBaseActivity activity, String deviceAddress, int model,
				  int connectionType, int pageCount) {

		logMessage("ArbPrinterGolden: " + deviceAddress + "____" + Integer.toString(model));

		this.activity = activity;
		this.connectionType = connectionType;
		this.deviceName = deviceAddress.trim();
		// The model number is kept in billCheckCount, and cutPaper and endJob branch on it.
		this.billCheckCount = model;

		this.pageCount = pageCount;
		initPages();

		connection = null;
		deviceOpened = false;

		try {

			int connectionModel = 3;

			// Types 2 and 3 pass through unchanged and every other value becomes 1; the initial
			// value of 3 is always overwritten.
			if (connectionType == 2) {
				connectionModel = 2;
			} else if (connectionType == 3) {
				connectionModel = 3;
			} else {
				connectionModel = 1;
			}

			connection = new PrinterConnection(this.activity, connectionModel, deviceAddress, model);

			// Only on connection type 2 is cutAfterPrint set here, true for any model except 5;
			// other types keep the value already held.
			if (connectionType == 2) {
				cutAfterPrint = model != 5;
			}

			if (!cutAfterPrint) {
				ArbGlobal.addMes("Printer Fast:" + deviceAddress);
			}

			connection.callback = new PrinterDiscoveryListener(this, 3);
			connection.log = new ActivationHandler(7);

		} catch (Exception e) {
			logMessage("_" + deviceAddress);
			ArbGlobal.addError("Printer032", e);
		}

	}

	@Override
	public final void printBitmapData(Bitmap bitmap) throws IOException {

		connection.printImage(bitmap);

	}

	@Override
	public final boolean openPort() {

		try {

			// A port that is already open is reused with no check of the live link.
			if (deviceOpened) {
				return true;
			}

			connection.open();

			// The loop polls connection.connected, sleeping 1 between checks, and gives up after
			// 50000 failed checks, saving a failed-connection setting for this device.
			int maxCount = 50000;
			int count = 0;
			while (true) {
				if (!connection.connected) {
					count++;
					ArbGlobal.sleepThread(1);
					if (count > maxCount) {
						saveSetting(R.string.conn, deviceName, false);
						return false;
					}
				} else {
					break;
				}
			}

			logMessage("portOpen OK: " + this.deviceName);
			saveSetting(R.string.support, deviceName, true);
			deviceOpened = true;
			return true;

		} catch (Exception e) {
			ArbGlobal.addError("Printer040", e);
			showMessage(R.string.printrNotFound);
			logMessage("namePrinter: " + deviceName);
			saveSetting(R.string.conn, deviceName, false);
			return false;
		}

	}

	@Override
	public final void cutPaper() throws IOException {

		// Models 6 and 7 skip the cut altogether. Models 10 and 11 wait 1000 and 100 respectively
		// before feedAndCut.
		if (billCheckCount == 6) {
			return;
		}
		if (billCheckCount == 7) {
			return;
		}

		if (billCheckCount == 10) {
			ArbGlobal.sleepThread(1000);
			ArbGlobal.addMes("");
		}
		if (billCheckCount == 11) {
			ArbGlobal.sleepThread(100);
			ArbGlobal.addMes("");
		}
		connection.feedAndCut();

	}

	@Override
	public final void openCashDrawer() {

		try {
			logMessage("openCashDrawer");
			connection.openDrawer();
		} catch (Exception e) {
			ArbGlobal.addError("Drawer", e);
		}

	}

	@Override
	public final void sendBuzzer() {

		try {
			connection.sendBuzzer();
		} catch (Exception e) {
			ArbGlobal.addError("Printer016", e);
		}

	}

	@Override
	public final void closeDevice() {

		try {

			// Unlike afterPrint, this leaves deviceOpened unchanged.
			if (deviceOpened == true) {

				if (connection != null) {
					connection.closeConnection();
				}

			}

		} catch (Exception e) {

			ArbGlobal.addError("Printer014", e);

		}
	}

	@Override
	public final void afterPrint() {

		try {

			deviceOpened = false;

			if (connection != null) {
				connection.closeConnection();
			}

			logMessage("PortClose: " + this.deviceName);

		} catch (Exception e) {

			ArbGlobal.addError("Printer014", e);

		}

	}

	@Override
	public final void endJob() throws IOException {

		// For models 2, 6, 7, 8, 9 and 11 the pause is 400; every other model waits only 10.
		if ((billCheckCount == 2) || (billCheckCount == 11)
				|| (billCheckCount == 8) || (billCheckCount == 9) || (billCheckCount == 6) || (billCheckCount == 7)) {

			ArbGlobal.sleepThread(400);

		} else {

			ArbGlobal.sleepThread(10);

		}

		super.endJob();
	}

}
