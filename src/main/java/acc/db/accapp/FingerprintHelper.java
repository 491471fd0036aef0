/*
 * Static helpers around Android's fingerprint and keystore APIs: USE_FINGERPRINT permission
 * checks, a CryptoObject wrapping a cipher, a key spec builder for the fixed golden_accounting
 * alias, and a pass-through to FingerprintManager.authenticate. onStart and onStop are empty.
 */
package acc.db.accapp;

import android.Manifest;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import arb.mhm.arbactivity.ArbCompatActivity;

import javax.crypto.Cipher;

public abstract class FingerprintHelper {
    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkPermission(Context app) {
        return app.checkSelfPermission(Manifest.permission.USE_FINGERPRINT);
    }

    public static int checkPermission(ArbCompatActivity act) {
        return act.checkSelfPermission(Manifest.permission.USE_FINGERPRINT);
    }

    public static FingerprintManager.CryptoObject createCryptoObject(Cipher cipher) {
        return new FingerprintManager.CryptoObject(cipher);
    }

    public static KeyGenParameterSpec.Builder newKeyBuilder() {
        KeyGenParameterSpec.Builder b = new KeyGenParameterSpec.Builder(
                "golden_accounting", KeyProperties.PURPOSE_ENCRYPT |
                KeyProperties.PURPOSE_DECRYPT);
        return b;
    }

    /**
     * Returns the same builder, so it chains onto newKeyBuilder before build().
     */
    public static KeyGenParameterSpec.Builder requireUserAuth(KeyGenParameterSpec.Builder b) {
        return b.setUserAuthenticationRequired(true);
    }

    public static void onStart(){
    }

    public static void authenticate(FingerprintManager fp, FingerprintManager.CryptoObject cryptoObject, CancellationSignal cancel, FingerprintAuthCallback cb) {
        // Passes flags 0 and a null handler; results arrive through cb.
        fp.authenticate(cryptoObject, cancel, 0 /* flags */, cb, null);
    }

    public static void onStop(){
    }

}
