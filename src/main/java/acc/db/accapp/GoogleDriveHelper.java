/*
 * Holds the activity, file and API client that a Google Drive operation works on, and starts the
 * connection by handing DriveConnectTask to the activity's UI thread. The four callback objects
 * are built by field initializers, so they exist before the constructor body runs and all share
 * this helper's state.
 */
package acc.db.accapp;

import android.os.Build;

import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;

public final class GoogleDriveHelper
{
    public ScreenBaseActivity activity;
    public File file;
    public GoogleApiClient apiClient;
    
    public GoogleDriveHelper(final ScreenBaseActivity activity, final File file)
    {
        // Only runs on API level 30 and below...
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
            return;
        try
        {
            this.activity = activity;
            this.file = file;
            // activity and file are assigned first because runOnUiThread runs the task at once
            // when already on the UI thread, and the task needs to see them.
            activity.runOnUiThread(new DriveConnectTask(this, 0));
        }
        catch (Exception ex) { ArbGlobal.addError("Acc674", ex); }
    }
    
    public final DriveConnectionCallbacks connectionCallbacks = new DriveConnectionCallbacks(this);
    public final DriveConnectionFailedListener connectionFailedCallbacks = new DriveConnectionFailedListener(this);
    public final DriveResultCallback resultCallbacks = new DriveResultCallback(this);
    public final DriveFileCreatedCallback statusCallbacks = new DriveFileCreatedCallback(this);
}
