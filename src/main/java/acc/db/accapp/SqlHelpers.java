/*
 * Provides static helpers that record-saving and query-building code uses to build SQL text and
 * bind editor values to prepared statements. The string methods join their arguments either with +
 * or with a StringBuilder. The append methods add to a builder the caller owns and return its
 * whole text so far. The bind methods put one widget's value into one statement parameter and
 * return a moved column position. Many later methods simply forward to an earlier one under
 * another name.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;

import android.widget.CheckBox;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;

import java.sql.SQLException;

public abstract class SqlHelpers
{
    /**
     * With +, a null argument becomes the text "null" instead of throwing.
     */
    public static String concatTwo(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        // new StringBuilder(a) throws NullPointerException when a is null. The + based forms such
        // as concatFourPlain print "null" instead.
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static String concatFour(String a, String b, String c, String d) {
        return new StringBuilder(a).append(b).append(c).append(d).toString();
    }

    public static String concatFourPlain(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    public static String concatFive(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e).toString();
    }

    /**
     * The builder is changed in place, and the result is its entire content, not just the quoted
     * value. For example, a builder holding "where G = " returns "where G = " followed by
     * SqlQuoting.quotedGuid(value).
     */
    public static String appendEscaped(String value, StringBuilder builder) {
        builder.append(SqlQuoting.quotedGuid(value));
        return builder.toString();
    }

    /**
     * Double.toString gives Java's plain form, for example 2.5 becomes "2.5" and 1e10 becomes
     * "1.0E10".
     */
    public static String appendDouble(StringBuilder builder, double value) {
        builder.append(Double.toString(value));
        return builder.toString();
    }

    public static String appendInt(int value, StringBuilder builder) {
        builder.append(Integer.toString(value));
        return builder.toString();
    }

    public static String appendTwo(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    public static String appendThree(StringBuilder builder, String a, String b, String c) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        return builder.toString();
    }

    public static String appendFour(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
        return builder.toString();
    }

    /**
     * The builder gets SqlQuoting.boolToFlag(flag), and the method returns its whole text.
     */
    public static String appendBool(StringBuilder builder, boolean flag) {
        builder.append(SqlQuoting.boolToFlag(flag));
        return builder.toString();
    }

    /**
     * Unlike newBuilderThree and newBuilderFive, a null value here is appended as "null" instead
     * of throwing.
     */
    public static StringBuilder newBuilderOne(String value) {
        return new StringBuilder().append(value);
    }

    public static StringBuilder newBuilderTwo(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder newBuilderThree(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static StringBuilder newBuilderFive(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    /**
     * The translated text of resId comes first, followed by value.
     */
    public static void appendLocalized(String value, int resId, StringBuilder builder) {
        builder.append(AppContext.translate(resId));
        builder.append(value);
    }

    public static void appendAll(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
    }

    /**
     * Calls getOptionForUser with the key, defaultFlag as "true" or "false", and defaultValue, in
     * that order. The returned text is turned into a boolean by ArbConvert.StrToBool.
     */
    public static boolean readBoolSetting(String key, String defaultValue, boolean defaultFlag) {
        return ArbConvert.StrToBool(AppOptions.getOptionForUser(key, Boolean.toString(defaultFlag), defaultValue));
    }

    /**
     * Binds the editor's value to parameter start and returns pos + offset, so the parameter index
     * and the returned position are independent. For example, start 4, pos 4 and offset 1 bind
     * parameter 4 and return 5. getDouble may throw SQLException, which is passed on.
     */
    public static int bindDoubleField(ArbDBEditText editText, ArbDbStatement stmtUpdate, int start, int pos, int offset) throws SQLException {
        stmtUpdate.bindDouble(start, editText.getDouble());
        return pos + offset;
    }

    public static int bindStrField(ArbDBEditText editText, ArbDbStatement stmtUpdate, int start, int pos, int offset) {
        stmtUpdate.bindStr(start, editText.getStr());
        return pos + offset;
    }

    /**
     * Binds the account picker's current GUID at parameter start.
     */
    public static int bindGuidField(AccountsEdit edit, ArbDbStatement stmtUpdate, int start, int pos, int offset) {
        stmtUpdate.bindGuid(start, edit.getGUID());
        return pos + offset;
    }

    /**
     * Binds the checkbox state as a boolean.
     */
    public static int bindBoolField(CheckBox checkBox, ArbDbStatement stmtUpdate, int start, int pos, int offset) {
        stmtUpdate.bindBool(start, checkBox.isChecked());
        return pos + offset;
    }

    public static String concatToBuilder(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    /**
     * Holds the values 1 to 77 in order, so copySequence can take any count from 0 to 77.
     */
    public static final int[] sequence = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
            25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46,
            47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68,
            69, 70, 71, 72, 73, 74, 75, 76, 77
    };

    /**
     * For example, copySequence(3) returns {1, 2, 3}. A count above 77 throws
     * ArrayIndexOutOfBoundsException, and a negative count throws NegativeArraySizeException.
     */
    public static int[] copySequence(int count) {
        int[] diff = new int[count];
        System.arraycopy(sequence, 0, diff, 0, count);
        return diff;
    }

    /**
     * Maps 1 to 10 to the names listed. Any other value reaches throw null, which raises a
     * NullPointerException.
     */
    public static String countryName(int capabilities) {
        switch (capabilities) {
            case 1: return "None";
            case 2: return "Turkey";
            case 3: return "Saudi";
            case 4: return "Kurdistan";
            case 5: return "Iraq";
            case 6: return "Malaysia";
            case 7: return "Lebanon";
            case 8: return "Yemen";
            case 9: return "Egypt";
            case 10: return "Manager";
            default: throw null;
        }
    }

    /**
     * suffix comes first in the result. For example, (5, "Acc") gives "Acc5".
     */
    public static String concatIntAndString(int value, String suffix) {
        return new StringBuilder(suffix).append(value).toString();
    }

    /**
     * The value goes between the two strings. For example, (3, "a", "b") gives "a3b".
     */
    public static String concatIntAndStrings(int value, String middle, String suffix) {
        return new StringBuilder(middle).append(value).append(suffix).toString();
    }

    public static String concatStrings(String a, String b, String c) {
        return a + b + c;
    }

    // The same builders under the names other callers use.

    public static StringBuilder appendText(String a, String b) {
        return newBuilderTwo(a, b);
    }

    public static StringBuilder newBuilderWith(String a, String b) {
        return newBuilderTwo(a, b);
    }

    public static StringBuilder builderOf(String a, String b) {
        return newBuilderTwo(a, b);
    }

    public static StringBuilder builderOf(String value) {
        return newBuilderOne(value);
    }

    public static StringBuilder toBuilder(String value) {
        return newBuilderOne(value);
    }

    public static StringBuilder newBuilder(String value) {
        return newBuilderOne(value);
    }

    public static String concat(String a, String b) {
        return concatTwo(a, b);
    }

    public static String concat(String a, String b, String c) {
        return concatThree(a, b, c);
    }

    public static String appendAndGet(StringBuilder builder, String a, String b, String c) {
        return appendThree(builder, a, b, c);
    }

    public static String appendBoolean(StringBuilder builder, boolean flag) {
        return appendBool(builder, flag);
    }

    public static String quoteGuidOrDefault(String s) {
        return SqlQuoting.quoteGuidOrDefault(s);
    }

    public static String quoteSqlText(String s) {
        return SqlQuoting.quoteSqlText(s);
    }

    // Names the record cards' save code calls (CardCustomers, CardBillsPatterns, CardBondsPatterns,
    // BillItemsAdapter): the same binders under their first names.
    public static int bindCheckField(CheckBox checkBox, ArbDbStatement stmtUpdate, int start, int pos, int offset) {
        return bindBoolField(checkBox, stmtUpdate, start, pos, offset);
    }

    public static int bindCheck(CheckBox checkBox, ArbDbStatement stmtUpdate, int start, int pos, int offset) {
        return bindBoolField(checkBox, stmtUpdate, start, pos, offset);
    }

    public static int bindAccount(AccountsEdit edit, ArbDbStatement stmtUpdate, int start, int pos, int offset) {
        return bindGuidField(edit, stmtUpdate, start, pos, offset);
    }

    public static int bindPrice(ArbDBEditText editText, ArbDbStatement stmtUpdate, int start, int pos, int offset) throws SQLException {
        return bindDoubleField(editText, stmtUpdate, start, pos, offset);
    }

    public static int bindStr(ArbDBEditText editText, ArbDbStatement stmtUpdate, int start, int pos, int offset) {
        return bindStrField(editText, stmtUpdate, start, pos, offset);
    }

    public static void appendLang(String value, int resId, StringBuilder builder) {
        appendLocalized(value, resId, builder);
    }

    // Builder forms BackgroundTask2 (case 9, stock balance call) uses.
    public static StringBuilder appendTo(String guid, StringBuilder builder) {
        builder.append(SqlQuoting.quotedGuid(guid));
        return builder;
    }

    public static StringBuilder append(StringBuilder builder, String value) {
        return builder.append(value);
    }

    public static String appendAndBuild(StringBuilder builder, boolean flag) {
        return appendBool(builder, flag);
    }
}
