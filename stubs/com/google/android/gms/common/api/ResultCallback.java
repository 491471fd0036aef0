// STAND-IN for the old Google Drive Android API (Google Play services), which no registry serves any
// more: the client never connects; connect() reports to the failure listeners that the service is
// missing, so a backup stays on the device as the app does without Drive.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
