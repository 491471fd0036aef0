package arb.mhm.arbstandard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Developer switches: isApp logs every statement and keeps longer logs, isDraw logs the drawing
 * of list rows, isAds shows the ads of other apps.
 */
public class ArbDeveloper {
    public static boolean isApp = false;
    public static boolean isDraw = false;
    public static boolean isAds = false;

    public static void writeDeveloperOption(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ArbDeveloper", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isApp", isApp);
        editor.putBoolean("isDraw", isDraw);
        editor.putBoolean("isAds", isAds);
        editor.apply();
    }
}
