/*
 * Base activity that checks and requests Android runtime permissions and can restart or end the
 * app process. Each permission helper calls checkPermission, which returns true only when the
 * permission is already granted or the check throws. The process-exit helpers finish the activity
 * and then call System.exit.
 */
package acc.db.accapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import arb.mhm.arbstandard.ArbGlobal;

public abstract class PermissionActivity extends PartSelectionScreen {

    public boolean isDoubleClose, isShowProgram;


    /**
     * Returns true when granted or when the check throws; otherwise it returns false, and it
     * starts a request with code 23 only when no rationale should be shown, so the result of that
     * request is not reflected here.
     */
    public boolean checkPermission(@NonNull String permsion) {
        try {
            if (ContextCompat.checkSelfPermission(PermissionActivity.this, permsion) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, permsion)) {
                    ActivityCompat.requestPermissions(
                            PermissionActivity.this,
                            new String[]{permsion},
                            23
                    );
                    return false;
                }
                return false;
            }
        } catch (Exception ex) {
            addError("DB486", ex);
        }
        return true;
    }

    /**
     * Finishes the activity and then ends the whole process with exit code 0, so no further code
     * in this process runs after it.
     */
    public void closeAll() {
        super.finish();
        System.exit(0);
    }

    public boolean permissionACCESS_COARSE_LOCATION() {
        boolean result = true;
        ArbGlobal.addMes("******permissionACCESS_COARSE_LOCATION***********");
        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        result = checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        return result;
    }

    public boolean permissionBLUETOOTH() {
        boolean result = true;
        result = checkPermission(Manifest.permission.BLUETOOTH);
        result = checkPermission(Manifest.permission.BLUETOOTH_ADMIN);
        return result;
    }

    public void permissionCAMERA() {
        checkPermission(Manifest.permission.CAMERA);
    }

    public void permissionFullWifi() {
        checkPermission(Manifest.permission.INTERNET);
        checkPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        checkPermission(Manifest.permission.CHANGE_WIFI_STATE);
        checkPermission(Manifest.permission.ACCESS_WIFI_STATE);
        checkPermission(Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
    }

    public boolean permissionREAD_BLUETOOTH_CONNECT() {
        boolean result = true;
        try {
            // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (API level 31), so
            // older systems report true without checking.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                return result;
            result = checkPermission(Manifest.permission.BLUETOOTH_CONNECT);
        } catch (Exception ex) {
            result = true;
        }
        return result;
    }

    public boolean permissionREAD_CALL_LOG() {
        return checkPermission(Manifest.permission.READ_CALL_LOG);
    }

    public boolean permissionREAD_PHONE_STATE() {
        boolean result = false;
        result = checkPermission(Manifest.permission.READ_PHONE_STATE);
        return result;
    }

    public boolean permissionWRITE_EXTERNAL_STORAGE() {
        boolean result = false;
        result = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result;
    }

    /**
     * Starts the app's own launch intent and then ends the current process through closeAll.
     */
    public void restartApp() {
        try {
            Intent nextIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(nextIntent);
            this.closeAll();
        } catch (Exception ex) {
            ArbGlobal.addError("DB349", ex);
        }
    }


    @Override
    public void showProcessorMes() {
        // Posts a UiTask with code 12 so the message is shown on the UI thread even when called
        // from a worker.
        this.runOnUiThread(new UiTask(this, 12));
    }


}
