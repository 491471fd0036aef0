/*
 * Wraps Android fingerprint authentication plus two follow-up roles in one class, whose untyped
 * fields are cast differently in each role. authenticate checks hardware, permission, enrolled
 * fingerprints and a secure lock screen, reporting each problem as text when callback is a
 * TextCallback. With a secure lock screen it creates a key-store AES key, initializes a cipher
 * with it and starts FingerprintHelper.authenticate, sending the result to ActionDispatcher(this,
 * 6). onResult then updates the login dialog and submits it on success. findCustomer resolves a
 * POS record and builds its item list adapter.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

// The fields hold different objects depending on the role: fingerprint setup, login result or customer lookup.
public final class FingerprintLogin implements ResultCallback2
{
    /**
     * authenticate stores the KeyguardManager here; onResult reads it as the encrypted password
     * string and findCustomer as the PosBillActivity.
     */
    public Object keyguardManager;

    /**
     * Holds the FingerprintManager during authenticate, the user-name string that onResult copies
     * into the first edit field, and the resolved POS GUID after findCustomer.
     */
    public Object fingerprintManager;

    public Object keyGenerator;

    public Object cipher;

    /**
     * The AndroidKeyStore during authentication, the status TextView in onResult, and the
     * LocalizedDialog in findCustomer.
     */
    public Object keyStore;

    public Object cryptoObject;

    /**
     * A TextCallback for status text during authenticate, the submit Button in onResult, and the
     * CustomerSettings in findCustomer; in authenticate a value of another type makes the cast
     * throw, and the empty catch skips the message.
     */
    public Object callback;

    public Object dialogController;

    public void authenticate(ArbCompatActivity activity)
    {
        // Below API 23 the method does nothing and reports nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Initializing both Android Keyguard Manager and Fingerprint Manager
            keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);

            // Check whether the device has a fingerprint sensor
            if (fingerprintManager == null || !((FingerprintManager) fingerprintManager).isHardwareDetected())
            {
                try
                {
                    TextCallback textCallback = (TextCallback) callback;
                    if (textCallback != null)
                    {
                        textCallback.onTextChosen("Your device doesn't support fingerprint authentication");
                    }
                } catch (Exception e)
                {
                }
                // Only a null manager stops here. When the manager exists but reports no hardware,
                // the message is sent and the checks continue.
                if (fingerprintManager == null) return;
            }

            // A missing permission is only reported here. The permission check just before
            // authenticate decides whether scanning starts.
            if (FingerprintHelper.checkPermission(activity) != PackageManager.PERMISSION_GRANTED)
            {
                try
                {
                    //If your app doesn't have this permission, then display the following text
                    TextCallback textCallback = (TextCallback) callback;
                    if (textCallback != null)
                    {
                        textCallback.onTextChosen("Please enable the fingerprint permission");
                    }
                } catch (Exception e)
                {
                }
            }

            //If your device doesn't have fingerprint authentication enabled
            if (!((FingerprintManager) fingerprintManager).hasEnrolledFingerprints())
            {
                try
                {
                    // No fingerprints are registered
                    TextCallback textCallback = (TextCallback) callback;
                    if (textCallback != null)
                    {
                        textCallback.onTextChosen("No fingerprint configured. Please register at least one fingerprint in your device's Settings");
                    }
                } catch (Exception e)
                {
                }
            }

            // Key creation and scanning happen only with a secure lock screen; otherwise the
            // method ends after the message.
            if (!((KeyguardManager) keyguardManager).isKeyguardSecure())
            {
                // Show a message that the user hasn't set up a lock screen
                try
                {
                    TextCallback textCallback = (TextCallback) callback;
                    if (textCallback != null)
                    {
                        textCallback.onTextChosen("Please enable lockscreen security in your device's Settings");
                    }
                } catch (Exception e)
                {
                }
            } else
            {
                try
                {
                    // createKey swallows its own exceptions. A missing key store or key then makes
                    // the cipher setup below throw, and the method returns without scanning.
                    createKey();
                } catch (Exception e)
                {
                }

                try
                {
                    // The transformation matches the CBC block mode and PKCS7 padding that
                    // createKey sets. load(null) loads the Android key store without an input
                    // stream before getKey looks up the alias.
                    cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    ((KeyStore) keyStore).load(null);
                    SecretKey key = (SecretKey) ((KeyStore) keyStore).getKey("golden_accounting", null);
                    ((Cipher) cipher).init(Cipher.ENCRYPT_MODE, key);
                } catch (Exception e)
                {
                    return;
                }

                FingerprintHelper.onStart();
                cryptoObject = FingerprintHelper.createCryptoObject((Cipher) cipher);

                // The scan result goes through ActionDispatcher with code 6, and the cancellation
                // signal is created here and passed to authenticate.
                FingerprintAuthCallback authenticationHandler = new FingerprintAuthCallback(activity);
                authenticationHandler.callback = new ActionDispatcher(this, 6);
                authenticationHandler.cancelSignal = new CancellationSignal();
                if (FingerprintHelper.checkPermission(authenticationHandler.context) == PackageManager.PERMISSION_GRANTED)
                {
                    FingerprintHelper.authenticate((FingerprintManager) fingerprintManager,
                        (FingerprintManager.CryptoObject) cryptoObject, authenticationHandler.cancelSignal, authenticationHandler);
                }
            }
        }
    }

    /**
     * Creates a new AES key in the Android key store with CBC mode, PKCS7 padding and the
     * user-authentication setting that FingerprintHelper.requireUserAuth adds to the spec. It sets
     * keyStore and keyGenerator as a side effect, and below API 23 or on any exception it does
     * nothing further.
     */
    public void createKey()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            try
            {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                ((KeyStore) keyStore).load(null);

                KeyGenerator generator = (KeyGenerator) keyGenerator;
                FingerprintHelper.onStart();
                generator.init(
                    FingerprintHelper.requireUserAuth(FingerprintHelper.newKeyBuilder()
                            .setBlockModes("CBC"))
                        .setEncryptionPaddings(
                            "PKCS7Padding").build());

                ((KeyGenerator) keyGenerator).generateKey();
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * In this role keyStore is the status TextView, cipher the ImageView, dialogController the
     * LoginHelper and callback the submit Button. keyGenerator and cryptoObject are the two
     * edit fields being filled.
     */
    @Override
    public void onResult(String text, boolean isSucc)
    {
        TextView textView = (TextView) keyStore;
        ImageView imageView = (ImageView) cipher;
        LoginHelper me = (LoginHelper) this.dialogController;
        try
        {
            // When the login dialog has closed before the scan result arrives, the result is
            // ignored.
            if (!me.host.isShowing()) return;
            if (isSucc)
            {
                imageView.setImageResource(R.drawable.finger1_success);
                textView.setText(text);

                ((ArbDBEditText) keyGenerator).setText((String) fingerprintManager);
                ((ArbDBEditText) cryptoObject).setText(AppContext.decrypt((String) keyguardManager));

                // loginEnabled is static, so clearing it affects every LoginHelper.
                LoginHelper.loginEnabled = false;

                me.hasChanges = false;
                // Both edit fields are filled before the submit starts, so startAsyncSubmit sees
                // the stored user name and the decrypted password.
                me.startAsyncSubmit((Button) callback);
                ArbGlobal.addMes(text);
            } else
            {
                imageView.setImageResource(R.drawable.finger1_fail);
                textView.setText(text);
                ArbGlobal.addMes(text);
            }
        } catch (Exception e)
        {
            ArbGlobal.addError("DB331", e);
        }
    }

    /**
     * Accepts a GUID, a POS number or any other text. A GUID is used as it is, an integer is
     * looked up in Pos.Number, and other text becomes the all-zero GUID, which clears the customer
     * edit and the adapter. Example: "12" uses the GUID of the Pos row whose Number is 12.
     */
    public void findCustomer(String text)
    {
        CustomersEdit edit = (CustomersEdit) this.cryptoObject;
        String customerName;
        try
        {
            text = text.trim();
            if (ArbSQLGlobal.isValueGUID(text))
            {
                customerName = text;
            } else if (ArbSQLGlobal.isValueInt(text))
            {
                customerName = AppContext.getDatabase().getValueGuid("Pos", "GUID", "Number = " + text);
            } else
            {
                customerName = "00000000-0000-0000-0000-000000000000";
            }
            this.fingerprintManager = customerName;

            if (!customerName.equals("00000000-0000-0000-0000-000000000000"))
            {
                // The adapter is built from the other fields, reused here as PosBillActivity,
                // LocalizedDialog, CustomerSettings and ListView.
                dialogController = new SavedPosItemsAdapter((PosBillActivity) keyguardManager, (LocalizedDialog) keyStore, customerName, (CustomerSettings) callback, (ListView) cipher);
                edit.setGUID(AppContext.getDatabase().getValueGuid("Pos", "CustomerGUID", "GUID = '" + customerName + "'"));
            } else
            {
                dialogController = null;
                edit.clear();
            }
            ((ListView) cipher).setAdapter((SavedPosItemsAdapter) dialogController);
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc103", e);
        }
    }
}
