// STAND-IN for the old Google Drive Android API (Google Play services), which no registry serves any
// more: the client never connects; connect() reports to the failure listeners that the service is
// missing, so a backup stays on the device as the app does without Drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = null;
}
