/*
 * Looks for a reachable server by opening TCP connections to port. It first tries the configured
 * AppOptions.serverDB, then scans addresses on the device's own subnet in three widening passes.
 * Setting cancelled stops the scan after the current probe. Each probe also posts a progress
 * update to listener on the UI thread.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class IpScanner {

	public int port;
	public Object listener;
	public boolean cancelled;

	/**
	 * A probe counts as reachable only if a TCP connect to ip:port succeeds within waitTime
	 * milliseconds. Any exception returns false.
	 */
	public boolean isReachable(final String ip, int waitTime) {
		try {
			if (listener != null)
				AppContext.mainActivity.runOnUiThread(new UiActionTask((ActionDispatcher)listener,ip,17));
		} catch (Exception ex) {
			ArbGlobal.addError("DB195", ex);
		}
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), waitTime);
			socket.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the device's last address octet minus depth when that is positive, 0 otherwise, and
	 * 1 if reading the address fails. For example, last octet 40 with depth 25 gives 15.
	 */
	public static int parseOctetOffset(int depth) {
		try {
			String selectedIp = AppStorage.getLocalIpAddress(AppContext.mainActivity);
			if (selectedIp.indexOf(".") > 0) {

				// Strips up to each dot in turn until only the last octet is left.
				while (selectedIp.indexOf(".") >= 0) {
					selectedIp = selectedIp.substring(selectedIp.indexOf(".") + 1, selectedIp.length());
				}
				int std = (ArbConvert.StrToInt(selectedIp) - depth);
				if (std > 0)
					return std;
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB047", ex);
			return 1;
		}
		return 0;
	}

	/**
	 * Returns the first reachable address, or "" when cancelled, when nothing answers or on error.
	 * Passes get more addresses and longer timeouts each time: 50 at 100 ms, 100 at 150 ms, then
	 * 255 at 200 ms.
	 */
	public String findServerAddress() {
		try {
			String originIP = "";
			String selectedIP = "192.168.2.";
			if (!AppOptions.serverDB.equals("")) {
				originIP = AppOptions.serverDB;
				if (isReachable(AppOptions.serverDB, 1000)) {
					ArbGlobal.addMes("SettingIP: " + originIP);
					return originIP;
				}
			}

			Thread.sleep(1);
			try {
				String localIP = AppStorage.getLocalIpAddress(AppContext.mainActivity);
				if (localIP.indexOf(".") > 0) {
					originIP = localIP;
					selectedIP = localIP;

					while (selectedIP.indexOf(".") >= 0) {
						selectedIP = selectedIP.substring(selectedIP.indexOf(".") + 1, selectedIP.length());
					}

					// Keeps the prefix up to and including the last dot by cutting off the last
					// octet's length. If the local address has no dot, the preset prefix stays.
					selectedIP = originIP.substring(0, originIP.length() - selectedIP.length());
				}
			} catch (Exception ex) {
				ArbGlobal.addError("DB077", ex);
			}

			int octetStart;

			// scan addresses near the device's own last octet, widening the range on each pass
			octetStart = parseOctetOffset(25);
			Thread.sleep(1000);
			// With offset 15 this pass tries octets 16 to 65. cancelled is only checked after a
			// failed probe.
			for (int i = 1; i <= 50; i++) {
				originIP = selectedIP + Integer.toString(octetStart + i);
				if (isReachable(originIP, 100))
					return originIP;
				else if (cancelled)
					return "";
				Thread.sleep(100);
			}

			Thread.sleep(1000);
			octetStart = parseOctetOffset(50);

			for (int i = 1; i <= 100; i++) {
				originIP = selectedIP + Integer.toString(octetStart + i);
				if (isReachable(originIP, 150))
					return originIP;
				else if (cancelled)
					return "";
				Thread.sleep(50);
			}

			Thread.sleep(1000);
			// A depth of 255 almost always gives offset 0, so the last pass covers octets 1 to
			// 255.
			octetStart = parseOctetOffset(255);

			for (int i = 1; i <= 255; i++) {
				originIP = selectedIP + Integer.toString(octetStart + i);
				if (isReachable(originIP, 200))
					return originIP;
				else if (cancelled)
					return "";
				Thread.sleep(10);
			}

		} catch (Exception ex) {
			ArbGlobal.addError("DB505", ex);
		}
		return "";
	}
}
