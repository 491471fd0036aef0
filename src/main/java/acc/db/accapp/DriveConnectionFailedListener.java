/*
 * Reacts to a failed Google Drive client connection by telling the user and letting Google Play
 * services try to recover. When the result carries a resolution, it is started from the helper's
 * activity. Otherwise Play services' own error dialog for the error code is shown. An inner and an
 * outer catch keep any failure from leaving the callback.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

public final class DriveConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    public final GoogleDriveHelper owner;

    public DriveConnectionFailedListener(GoogleDriveHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            ArbGlobal.addMes("ConnectionFailed: Drive");
            AppContext.showMessage(R.string.appEnableProcess);

            GoogleDriveHelper driveHelper = this.owner;

            try {
                if (!connectionResult.hasResolution()) {
                    GoogleApiAvailability.getInstance()
                            .getErrorDialog(driveHelper.activity, connectionResult.getErrorCode(), 0)
                            .show();
                    ArbGlobal.addMes("connectionFailed:00");
                } else {
                    // The outcome of the resolution comes back to the helper's activity under
                    // request code 15.
                    connectionResult.startResolutionForResult(driveHelper.activity, 15);
                    ArbGlobal.addMes("connectionFailed:01");
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc679", e);
            }
            // Logged even when the resolution or dialog step above failed, because the inner catch
            // has already absorbed that error.
            ArbGlobal.addMes(connectionResult.toString());
        } catch (Exception e) {
            ArbGlobal.addError("Acc679", e);
        }
    }
}
