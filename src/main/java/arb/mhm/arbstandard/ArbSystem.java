/*
 * Reads the app's own version name, returning an empty string and logging the error on failure,
 * and puts plain text on the system clipboard under the label "text".
 */
package arb.mhm.arbstandard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Static system helpers.
 */
public class ArbSystem {

    public static String getVersionName(Context context) {
        try {
            // Flags 0 requests no extra package data.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ArbGlobal.addError("ArbSystem001", e);
            return "";
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
