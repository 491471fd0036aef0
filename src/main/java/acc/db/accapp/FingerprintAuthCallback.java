/*
 * Fingerprint authentication callback that turns each system outcome into a translated message and
 * passes it to the optional callback. Success sets the flag to true and every other outcome sets
 * it to false. Exceptions thrown by the callback are swallowed silently.
 */
package acc.db.accapp;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import arb.mhm.arbactivity.ArbCompatActivity;

public final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
	
	public final Context context;
	/**
	 * May stay null, and every event then does nothing beyond translating its message.
	 */
	public ActionDispatcher callback = null;
	
	public CancellationSignal cancelSignal;
	
	public FingerprintAuthCallback(ArbCompatActivity scan) {
		context = scan;
	}
	
	@Override
	public final void onAuthenticationError(int errMsgId, CharSequence errString) {
		String errorMsg = AppContext.translate( R.string.fingerRequest);
		try {
			if (callback != null) {
				callback.onResult(errorMsg,false);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public final void onAuthenticationFailed() {
		String errorMsg = AppContext.translate( R.string.fingerprint_not_recognized);
		try {
			if (callback != null) {
				callback.onResult(errorMsg,false);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		String errorMsg = AppContext.translate( R.string.fingerprint_help);
		errorMsg += "\n" + helpString;
		try {
			if (callback != null) {
				callback.onResult(errorMsg,false);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		String errorMsg = AppContext.translate( R.string.fingerprint_recognized);
		try {
			if (callback != null) {
				callback.onResult(errorMsg, true);
			}
		} catch (Exception ex) {
		}
	}

}
