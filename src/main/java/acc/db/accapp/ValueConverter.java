/*
 * Adds two static helpers to ArbConvert: decoding Base64 into UTF-8 text, and reducing a double to
 * a set precision by formatting it and then parsing it back.
 */
package acc.db.accapp;

import android.util.Base64;

import arb.mhm.arbstandard.ArbConvert;

import java.nio.charset.StandardCharsets;

public abstract class ValueConverter extends ArbConvert {
    public static String decodeBase64(String data) {
        // Empty input returns empty without decoding; a null argument throws at equals.
        if(data.equals("")) return "";
        byte[] sourceBytes = Base64.decode(data, Base64.DEFAULT);
        data = new String(sourceBytes, StandardCharsets.UTF_8);

        return data;
    }

    public static double formatDecimal(double value, int precision) {
        // The value is formatted with the given precision and the app's number format, then parsed
        // back, so the result carries whatever rounding that formatted string has.
        String dispString= AppStorage.formatNumber(value, true, precision, AppOptions.numberFormat);
        return ArbConvert.StrToDouble(dispString);
    }

}
