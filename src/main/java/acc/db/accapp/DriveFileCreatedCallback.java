/*
 * Handles the result of a Google Drive file-creation request. It casts the result to
 * DriveFileResult and shows a success or failure message based on its status. It then logs the
 * close and posts a DriveConnectTask with value 1 to the helper's activity on the UI thread.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFolder;

public final class DriveFileCreatedCallback implements ResultCallback{

   public final GoogleDriveHelper activity;

   public DriveFileCreatedCallback(GoogleDriveHelper googleDriveHelper) {
      this.activity = googleDriveHelper;
   }

   @Override
   public final void onResult(Result result) {
      if (((DriveFolder.DriveFileResult)result).getStatus().isSuccess()) {
         AppContext.showMessage(R.string.message_file_created);
      } else {
         AppContext.showMessage(R.string.error_message_file_creation_failed);
      }

      ArbGlobal.addMes("--------AppGoogleDrive: Close--------");
      GoogleDriveHelper helper = this.activity;
      // This follow-up runs whether creation succeeded or failed.
      helper.activity.runOnUiThread(new DriveConnectTask(helper, 1));
   }
}
