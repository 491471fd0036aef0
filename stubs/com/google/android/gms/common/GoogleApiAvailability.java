// STAND-IN for the old Google Drive Android API (Google Play services), which no registry serves any
// more: the client never connects; connect() reports to the failure listeners that the service is
// missing, so a backup stays on the device as the app does without Drive.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Drive is not available on this device.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
