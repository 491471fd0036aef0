/*
 * Static shortcuts for report and card screens: appending formatted or localized text to a
 * StringBuilder, setting two views' visibility in one call, reading boolean options and
 * registering four patterns at once.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbConvert;

public abstract class ReportHelpers {
    /**
     * Returns the whole builder content after appending, not only the formatted price.
     */
    public static String appendPrice(SalesBillPreview preview, double price, boolean flag,
                                     StringBuilder builder) {
        String formatted = preview.priceFormat(price, flag);
        return builder.append(formatted).toString();
    }

    public static String appendLangText(RecordUsageStatusPreview preview, String key,
                                        StringBuilder builder, String suffix) {
        return builder.append(preview.getLang(key)).append(suffix).toString();
    }

    /**
     * E.g. number 3, suffix " items" and an empty builder give "3 items"; any earlier builder
     * content stays in front of it.
     */
    public static String appendNumberText(String suffix, int number, StringBuilder builder) {
        return builder.append(number).append(suffix).toString();
    }

    /**
     * Both ids must exist under view, because findViewById returns null for a missing id and the
     * call on it would throw.
     */
    public static void setViewVisibilities(View view, int firstId, int firstVisibility, int secondId, int secondVisibility) {
        view.findViewById(firstId).setVisibility(firstVisibility);
        view.findViewById(secondId).setVisibility(secondVisibility);
    }

    public static void appendLangLabel(SalesBillPreview preview, int resId, StringBuilder builder,
                                       String suffix) {
        builder.append(preview.getLang(resId)).append(suffix);
    }

    /**
     * The default goes in as the string true or false, and the stored or default text is turned
     * back into a boolean by ArbConvert.StrToBool; owner is passed as the option lookup's third
     * argument.
     */
    public static boolean readBoolSetting(String key, String owner, boolean defaultValue) {
        String guid = AppOptions.userGuid;
        return ArbConvert.StrToBool(AppOptions.getOptionForUser(key, Boolean.toString(defaultValue), owner));
    }

    public static boolean readBoolOrDefault(String key, boolean defaultValue) {
        return AppOptions.getBoolOption(key, defaultValue);
    }

    /**
     * Adds the four strings in the given order; empty or repeated strings are passed on as they
     * are.
     */
    public static void addPosPatterns(CardPosPatterns patterns, String first, String second,
                                      String third, String fourth) {
        patterns.addPattern(first);
        patterns.addPattern(second);
        patterns.addPattern(third);
        patterns.addPattern(fourth);
    }

    public static void addBillPatterns(CardBillsPatterns patterns, String first, String second, String third, String fourth) {
        patterns.addPattern(first);
        patterns.addPattern(second);
        patterns.addPattern(third);
        patterns.addPattern(fourth);
    }
}
