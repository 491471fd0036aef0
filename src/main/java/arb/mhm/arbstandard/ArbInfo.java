package arb.mhm.arbstandard;

import android.content.Context;

import java.util.Locale;

/**
 * Language helpers: the language the interface shows, the device's language, and the language
 * files (raw lang_xx and acc_xx) of a language index (0 English, 1 Arabic, 2 French).
 */
public class ArbInfo {
    private static final String[] langCodes = {"en", "ar", "fr"};

    private static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** True when the interface is shown in Arabic. */
    public static boolean isAutoArabic(Context context) {
        return getLanguage(context).equals("ar");
    }

    /** True when the text holds an Arabic letter. */
    public static boolean isWordArabic(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeBlock.of(text.charAt(i)) == Character.UnicodeBlock.ARABIC) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCountryFrench(Context context) {
        return Locale.getDefault().getLanguage().equals("fr");
    }

    public static boolean isCountryArabic(Context context) {
        return Locale.getDefault().getLanguage().equals("ar");
    }

    private static int getFile(Context context, String prefix, int index) {
        String code = (index >= 0 && index < langCodes.length) ? langCodes[index] : "en";
        int id = ArbFile.getRawID(context, prefix + code);
        return id != 0 ? id : ArbFile.getRawID(context, prefix + "en");
    }

    /** The interface texts of language index (raw lang_xx). */
    public static int getFileLang(Context context, int index) {
        return getFile(context, "lang_", index);
    }

    /** The account and pattern names of language index (raw acc_xx). */
    public static int getFileLangAcc(Context context, int index) {
        return getFile(context, "acc_", index);
    }
}
