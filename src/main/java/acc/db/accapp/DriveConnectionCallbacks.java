/*
 * Receives connection events for the helper's Google API client. On connect it asks Drive for new
 * contents on that same client and sends the result to the helper's resultCallbacks; a suspension
 * is only logged.
 */
package acc.db.accapp;

import android.os.Bundle;

import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

public final class DriveConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
	public final GoogleDriveHelper manager;
	public DriveConnectionCallbacks(GoogleDriveHelper driveHelper) {
		manager = driveHelper;
	}

	@Override
	public final void onConnected(Bundle bundle) {
		ArbGlobal.addMes("Connected: Drive");
		try {
			Drive.DriveApi.newDriveContents(manager.apiClient)
					.setResultCallback(manager.resultCallbacks);
		} catch (Exception e) {
			ArbGlobal.addError("Acc671", e);
		}
	}

	@Override
	public final void onConnectionSuspended(int mode) {
		ArbGlobal.addMes("ConnectionSuspended: Drive");
	}
}
