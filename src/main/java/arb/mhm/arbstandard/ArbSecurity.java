package arb.mhm.arbstandard;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device's identity: getIMEI gives the id the licence is bound to, "NotAllowed" when the
 * device gives none.
 */
public class ArbSecurity {

    public static String getIMEI(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id != null && !id.equals("")) {
                return id;
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbSecurity001", e);
        }
        return "NotAllowed";
    }

    public static String getDiviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
