/*
 * Runs on a worker or UI thread to open or close the helper's Google API client, chosen by opCode.
 * Op 0 builds the client once with Drive file scope and the helper's callbacks, then connects; any
 * other value disconnects.
 */
package acc.db.accapp;

import android.content.Context;

import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

public final class DriveConnectTask implements Runnable {
	public final int opCode;
	public final GoogleDriveHelper manager;

	public DriveConnectTask(GoogleDriveHelper driveHelper, int op) {
		opCode = op;
		manager = driveHelper;
	}

	@Override
	public final void run() {
		switch (opCode) {
			case 0: {
				Context ctxt = manager.activity;
				try {
					ArbGlobal.addMes("--------AppGoogleDrive: Open--------");
					// The client is built only on the first open; later opens reconnect the same
					// instance.
					if (null == manager.apiClient) {
						ArbGlobal.addMes(ctxt.getString(R.string.msg_connect_google_drive));
						manager.apiClient = new GoogleApiClient.Builder(ctxt)
								.addApi(Drive.API)
								.addScope(Drive.SCOPE_FILE)
								.addConnectionCallbacks(manager.connectionCallbacks)
								.addOnConnectionFailedListener(manager.connectionFailedCallbacks)
								.build();
					}
					manager.apiClient.connect();
				} catch (Exception e) {
					ArbGlobal.addError("Acc670", e);
				}
				break;
			}
			default: {
				try {
					// If no open ever built the client, this throws and the exception is only
					// logged as Acc673.
					manager.apiClient.disconnect();
				} catch (Exception e) {
					ArbGlobal.addError("Acc673", e);
				}
				break;
			}
		}
	}
}
