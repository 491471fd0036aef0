/*
 * Keeps display settings in static fields and saves them in SharedPreferences named after the
 * app_name string through saveRegister and reloadRegister. It also reads and writes key/value rows
 * in an options table through ArbGlobal.con. Keys and values are quoted with escapeSql before
 * being placed in the SQL text.
 */
package arb.mhm.arbactivity;

import android.content.Context;
import android.content.SharedPreferences;

import arb.mhm.arbstandard.ArbGlobal;

public class ArbLangSetting extends ArbCompatActivity {
    public static final int addSizeFont = 10;

    public static int indexLang = 0;

    public static int numberType = 0;

    public static int angleType = 0;

    public static int sizeFont = 6;

    public static String version = "";

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static void deleteValue(String tag) throws Exception {
        String sql = " delete from options where key = '" + escapeSql(tag) + "'";
        ArbGlobal.con.execSQL(sql);
    }

    /**
     * Returns def when the query throws, for example when the options table cannot be read.
     */
    public static String getStr(String key, String def) {
        try {
            return ArbGlobal.con.getValueStr("options", "Name", "key = '" + escapeSql(key)
                    + "'", def);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Returns "" when the options table does not exist, without querying it.
     */
    public static String getVersion() {
        String ret = "";
        if (ArbGlobal.con.checkOptionsExists()) {
            ret = ArbLangSetting.getStr("Version", ret);
        }
        return ret;
    }

    /**
     * Each read uses the current static value as its default, so keys missing from the preferences
     * leave the field unchanged.
     */
    public static void reloadRegister(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                context.getString(arb.mhm.arbstandard.R.string.app_name), MODE_PRIVATE);
        indexLang = preferences.getInt("indexLang", indexLang);
        numberType = preferences.getInt("numberType", numberType);
        angleType = preferences.getInt("angleType", angleType);
        sizeFont = preferences.getInt("sizeFont", sizeFont);

        version = preferences.getString("version", version);
    }

    /**
     * commit writes synchronously before returning.
     */
    public static void saveRegister(Context c) {
        SharedPreferences pref = c.getSharedPreferences(
                c.getString(arb.mhm.arbstandard.R.string.app_name), MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("indexLang", indexLang);
        editor.putInt("numberType", numberType);
        editor.putInt("angleType", angleType);
        editor.putInt("sizeFont", sizeFont);

        editor.putString("version", version);
        editor.commit();
    }

    /**
     * Deleting first keeps one row per key. With isDel false a second row for the same key can be
     * inserted, and any database error is ignored.
     */
    public static void setStr(String key, String value, boolean isDel) {
        try {
            if (isDel) {
                deleteValue(key);
            }
            setValue(key, value);
        } catch (Exception ignored) {
        }
    }

    public static void setValue(String tag, String value) throws Exception {
        String sql = " insert into options ( key, Name) values ('" + escapeSql(tag)
                + "' , '" + escapeSql(value) + "')";

        ArbGlobal.con.execSQL(sql);
    }

    /**
     * Writes the "Version" row in the options table, which is separate from the static version
     * field stored in preferences.
     */
    public static void setVersion(String version1) {
        ArbLangSetting.setStr("Version", version1);
    }

    public static void setStr(String key, String value) {
        setStr(key, value, true);
    }
}
