// STAND-IN for the old Google Drive Android API (Google Play services), which no registry serves any
// more: the client never connects; connect() reports to the failure listeners that the service is
// missing, so a backup stays on the device as the app does without Drive.
package com.google.android.gms.common;

import android.app.Activity;

public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        throw new IllegalStateException("ConnectionResult: no resolution");
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=SERVICE_MISSING}";
    }
}
