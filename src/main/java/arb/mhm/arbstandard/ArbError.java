package arb.mhm.arbstandard;

import android.util.Log;

/**
 * Writes the errors that ArbGlobal.addError reports to the error log.
 */
public class ArbError {
    public static void addErrorFile(String error, String textSQL) {
        Log.e("ArbError", textSQL.equals("") ? error : error + "\n" + textSQL);
    }
}
