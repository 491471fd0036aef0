/*
 * Receives the result of a Drive contents request. On success it hands the contents and the owning
 * helper to a new DriveBackupThread, so the backup work runs off this callback; a failed status
 * does nothing.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;

public final class DriveResultCallback implements ResultCallback {
    public final GoogleDriveHelper owner;

    public DriveResultCallback(GoogleDriveHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(Result result) {
        // The result must be a DriveContentsResult; this cast sits outside the try, so a result of
        // another type throws out of onResult instead of being logged.
        DriveApi.DriveContentsResult res = (DriveApi.DriveContentsResult) result;
        try {
            if(res.getStatus().isSuccess()) {
                GoogleDriveHelper driveHelper = this.owner;
                DriveContents contents = res.getDriveContents();
                
                Thread thread = new DriveBackupThread(driveHelper, contents);
                thread.start();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc672", e);
        }
    }
}
