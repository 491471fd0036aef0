/*
 * Static helpers for the SQL client layer: AES encryption and decryption of text, US-locale date
 * strings, simple GUID and integer checks, and the upper-case random GUIDs that tag client
 * requests. The encryption and date helpers return an empty string instead of throwing.
 */
package arb.mhm.arbsqlserver;

import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class ArbSQLGlobal extends ArbGlobal {
    /**
     * ArbSQLClient routes frames tagged with this id to its operation listener instead of a
     * waiting request.
     */
    public static final String nullGUID = "00000000-0000-0000-0000-000000000000";

	public static String currectString(String input) {
		return ArbGlobal.currectString(input);
	}
	public static String decrypt( String input) {
		try {
			return new ArbAES().decrypt(input, "ENCRYPTION_KEY_PLACEHOLDER");
		} catch (Exception e) {
			return "";
		}
	}
	public static String encrypt( String input) {
		try {
			return new ArbAES().encrypt(input, "ENCRYPTION_KEY_PLACEHOLDER");
		} catch (Exception e) {
			return "";
		}
	}
	public static String getDateNow() {
		try {
			Date inD = new Date();
			// The time part is literal text, so every call yields the current date followed by
			// 00:00:00.
			SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
			return localDateFormat.format(inD);
		} catch (Exception e) {
			return "";
		}
	}

    public static String getDateTimeNow() {
		try {
			Date inD = new Date();
			SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			return localDateFormat.format(inD);
		} catch (Exception e) {
			return "";
		}
	}
    /**
     * Checks only that the length is 36 and that splitting on hyphens gives five parts; the
     * characters are not checked, and null throws.
     */
    public static boolean isValueGUID(String value) {
		if(value.length() != 36)
			return false;
		String[] helper = value.split("-");
		int count = helper.length - 1;
		return count == 4;
	}
    public static boolean isValueInt(String value) {
		// -1 doubles as the failure value, so the string "-1" itself reports false.
		return ArbConvert.StrToInt(value, -1) != -1;
	}
    public static String newGuid() {
        UUID uuid = UUID.randomUUID();
        if(uuid.equals(nullGUID))
            uuid = UUID.randomUUID();
        // This upper-case form is what sendClient puts into each frame and what receiveData
        // compares against.
        return uuid.toString().toUpperCase();
    }
	public static String restoreCurrect(String input) {
		return ArbGlobal.restoreCurrect(input);
	}
}
