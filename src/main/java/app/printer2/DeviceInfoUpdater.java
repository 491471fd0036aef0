/*
 * A Runnable, posted to the UI thread, that writes one discovery or status result into a printer
 * object chosen by action. Action 0 copies a DeviceInfo into the EpsonPrinter behind a
 * PrinterDiscoveryListener. Action 1 passes a PrinterStatusInfo to a LegacyEpsonPrinter and starts
 * a DispatchRunnable thread. Any other action does the same copy for a LegacyEpsonPrinter. The
 * copy also derives connectionType from the target string, stops discovery and clears the
 * printer's ready flag.
 */
package app.printer2;

import acc.db.accapp.DispatchRunnable;

import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.printer.PrinterStatusInfo;

public final class DeviceInfoUpdater implements Runnable {
	public final int action;
	/**
	 * For actions 0 and 2 this is a PrinterDiscoveryListener whose context is the printer; for
	 * action 1 it is the LegacyEpsonPrinter itself.
	 */
	public final Object printerRef;
	/**
	 * A DeviceInfo for actions 0 and 2, and a PrinterStatusInfo for action 1.
	 */
	public final Object deviceInfo;

	public DeviceInfoUpdater(Object printerRef, Object deviceInfo, int action) {
		this.action = action;
		this.printerRef = printerRef;
		this.deviceInfo = deviceInfo;
	}

	/**
	 * address is set to the device name and billCheckCount to the model parsed from that name;
	 * synchronized locks only this runnable, not the printer.
	 */
	private final synchronized void applyDeviceInfo() {
		((EpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).deviceName = ((DeviceInfo) this.deviceInfo).getDeviceName();
		EpsonPrinter printer = (EpsonPrinter) ((PrinterDiscoveryListener) printerRef).context;
		printer.address = printer.deviceName;
		printer.billCheckCount = printer.parseModel(((DeviceInfo) this.deviceInfo).getDeviceName());
		((EpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).target = ((DeviceInfo) this.deviceInfo).getTarget();
		// Target matching ignores case and is checked in order: USB gives 3, otherwise TCP: gives
		// 2, otherwise 1; a target containing both counts as 3.
		if (((EpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).target.toUpperCase().contains("USB")) {
			((EpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).connectionType = 3;
		} else if (((EpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).target.toUpperCase().contains("TCP:")) {
			((EpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).connectionType = 2;
		} else
			((EpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).connectionType = 1;
		// keep retrying while stop() fails with status 6
		while (true) {
			try {
				Discovery.stop();
			} catch (Epos2Exception e) {
				ArbGlobal.addError("Printer012", e);
				// Any other error status is only logged, and the loop ends.
				if (e.getErrorStatus() == 6)
					continue;
			}
			break;
		}
		((EpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).ready = false;
	}

	private final synchronized void reportStatus() {
		((LegacyEpsonPrinter) printerRef).dispPrinterWarnings((PrinterStatusInfo) deviceInfo);
		// The DispatchRunnable runs on a new thread, off the UI thread this method runs on.
		new Thread(new DispatchRunnable(this, 29)).start();
	}

	/**
	 * Same steps as applyDeviceInfo, but for a LegacyEpsonPrinter, whose model comes from
	 * modelCode.
	 */
	private final synchronized void applyDeviceInfoSecondary() {
		((LegacyEpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).deviceName = ((DeviceInfo) this.deviceInfo).getDeviceName();
		LegacyEpsonPrinter printer = (LegacyEpsonPrinter) ((PrinterDiscoveryListener) printerRef).context;
		printer.address = printer.deviceName;
		printer.billCheckCount = printer.modelCode(((DeviceInfo) this.deviceInfo).getDeviceName());
		((LegacyEpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).target = ((DeviceInfo) this.deviceInfo).getTarget();
		if (((LegacyEpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).target.toUpperCase().indexOf("USB") >= 0) {
			((LegacyEpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).connectionType = 3;
		} else if (((LegacyEpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).target.toUpperCase().indexOf("TCP:") >= 0) {
			((LegacyEpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).connectionType = 2;
		} else
			((LegacyEpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).connectionType = 1;
		// keep retrying while stop() fails with status 6
		while (true) {
			try {
				Discovery.stop();
			} catch (Epos2Exception e) {
				ArbGlobal.addError("Printer012", e);
				if (e.getErrorStatus() == 6)
					continue;
			}
			break;
		}
		((LegacyEpsonPrinter) ((PrinterDiscoveryListener) printerRef).context).ready = false;
	}

	@Override
	public final void run() {
		// Any action other than 0 or 1 runs the LegacyEpsonPrinter update, which
		// PrinterDiscoveryListener requests with action 2.
		switch (this.action) {
		case 0:
			applyDeviceInfo();
			break;
		case 1:
			reportStatus();
			break;
		default:
			applyDeviceInfoSecondary();
			break;
		}
	}
}
