/*
 * Holds the app's shared state in static fields and offers static helpers that every screen calls
 * for database queries, translation, currency maths, colours, fonts, file and scanner intents, and
 * licence checks. onCreate stores the running activity in mainActivity before anything else, and
 * most helpers that touch resources or show messages depend on that field. SQL text is built by
 * string concatenation: values pass through quote, while column names and extra where clauses are
 * inserted as given. Text for display goes through translate, which first uses the loaded language
 * table and then any caption the user renamed. Currency helpers take rates from the Currency table
 * and treat the flagged main currency as rate 1.
 */
package acc.db.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import arb.mhm.arbabout.ArbAbout;
import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbbarcode.ArbBarcodeActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

/**
 * The main activity of every launcher (com.taldavik.*.Main extend it) and the app's static
 * facade: the open databases, the logged-in user, the company's branches and currencies, the
 * language table, and the helpers the screens share. onCreate fills the facade and starts the
 * connection; AccountMainActivity holds the main screen's behaviour.
 */
public class AppContext extends AccountMainActivity {

    // ---------------------------------------------------------------- the running main activity
    public static AccountMainActivity mainActivity;

    // ---------------------------------------------------------------- databases
    /** The open company database. */
    public static ArbDbSQL database;
    /** The offline database of sync mode (sync_offline_<db>), null when none is open. */
    public static ArbDbSQL localDb;
    /** The server database that offline sync sends to, null when none is open. */
    public static ArbDbSQL serverDb;
    /** The connections registry (table db) the database manager lists. */
    public static ArbDbSQL connectionsDb;
    /** Connection settings of the open company database. */
    public static ArbSQLClass.TConnection connectionInfo = new ArbSQLClass.TConnection();

    // ---------------------------------------------------------------- company, user, session
    public static SettingsHolder settingsHolder = new SettingsHolder();
    /**
     * Stays null until loadLanguage finishes loading a table, and translate returns the English
     * text unchanged while it is null.
     */
    public static ArbLang lang;

    public static String currentUserGuid = ArbSQLGlobal.nullGUID;
    /**
     * While this is still the null GUID, getLanguageIndex takes its language from
     * AppOptions.indexLangDB instead of AppOptions.numberV0.
     */
    public static String userBillGuid = ArbSQLGlobal.nullGUID;
    public static String posPatternsGuid = ArbSQLGlobal.nullGUID;
    public static String posPatterns2Guid = ArbSQLGlobal.nullGUID;
    public static String defaultWaiterGuid = ArbSQLGlobal.nullGUID;
    public static String companyGuid = ArbSQLGlobal.nullGUID;
    public static String currentId = ArbSQLGlobal.nullGUID;
    public static String currentUser = ArbSQLGlobal.nullGUID;
    public static String userName = "";
    /**
     * allowNegative lets admins through without checking the allow_futures state.
     */
    public static boolean isAdminUser = false;
    /**
     * getDefaultStoreGuid reads storeGuid from this scope.
     */
    public static AccessScope accessScope = new AccessScope();
    public static boolean isViewPos = false;
    public static boolean isOrdersUserOnly = false;
    /**
     * isAdvancedUser returns the negation of this flag.
     */
    public static boolean isReadOnly = false;
    public static boolean isLocked = false;
    public static boolean isUpdateEnabled = true;
    public static boolean isRestricted = false;
    public static int licenseType = 0;
    public static boolean isSessionActive = false;
    public static boolean isLegacyLogin = false;

    /**
     * Used as text by getSystemId and joined into getRegisterInfo and getUrlParams.
     */
    public static int deviceId = 0;
    /**
     * Returned by getSessionCode and sent as the id parameter by getUrlParams.
     */
    public static int activeId = 0;
    public static int activityIndex = 0;
    public static String appName = "";
    public static String adsUrl = "";

    // ---------------------------------------------------------------- sync and network state
    public static boolean syncEnabled = false;
    /**
     * isSyncReady needs syncEnabled and also a connection type other than SQLite2.
     */
    public static boolean syncMode = false;
    /**
     * Starts true, so isNetworkReady reports a network until something clears it.
     */
    public static boolean isNetworkConnected = true;
    public static boolean isNetworkMode = false;
    public static boolean isSyncDisabled = false;
    public static boolean isSyncRunning = false;
    public static boolean isSyncCancelled = false;
    public static boolean skipTables = false;
    public static boolean skipCheck = false;
    public static boolean isServerOlder = false;
    public static String serverVersion = "";
    public static String serverSuffix = "";
    public static int serverMode = 0;
    public static int syncCounter = 0;
    public static int runCounter = 0;
    public static CounterInfo savedCounter = new CounterInfo();
    public static double progress = 0;
    public static String statusText = "";
    public static String lastError = "";
    public static String pendingMessage = "";

    // ---------------------------------------------------------------- screen options
    public static boolean showItemDate = false;
    public static boolean noStockColor = false;
    /**
     * isAppendCode returns this flag.
     */
    public static boolean useCodePrefix = false;
    public static boolean useAccountTotals = false;
    public static boolean requireWaiterSelect = false;
    public static boolean setupDone = false;
    public static String listFilter = "";
    public static String printerName = "";
    public static String exchangeCurrency = "";
    public static double exchangeRate = 1.0;
    public static int billCount = 0;
    public static int versionCodeDB = 0;

    // ================================================================ the activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate so that anything the parent runs during creation can
        // already reach the activity through the static helpers; while it is null, translate(int)
        // falls back to lang.act or to an empty string.
        mainActivity = this;
        super.onCreate(savedInstanceState);
        // Runs only after the parent's onCreate has set up the activity.
        startMain();
    }

    // ================================================================ databases
    public static ArbDbSQL getDatabase() {
        return database;
    }

    /** The offline database when one is open, else the company database. */
    public static ArbDbSQL getLocalDatabase() {
        return localDb != null ? localDb : database;
    }

    /** The server database when one is open, else the company database. */
    public static ArbDbSQL getServerDb() {
        return serverDb != null ? serverDb : database;
    }

    /**
     * Returns false only for SQLite2 connections and true for every other connection type.
     */
    public static boolean prepareTransaction(ArbDbSQL db) {
        return db.typeSQL != ArbSQLClass.TypeSQL.SQLite2;
    }

    /**
     * The where clause is passed through unchanged, so callers must quote any values inside it.
     */
    public static int getMaxNumber(String table, String where) {
        return database.getValueMax(table, "Number", where);
    }

    public static int countRecords(String table, String where) {
        return database.getCount(table, where);
    }

    public static int getTableCounter(String table) {
        return database.getCount(table);
    }

    /**
     * Adds the row counts of the Bills and Pos tables; for example, 40 bills and 10 POS bills give
     * 50.
     */
    public static int countBills() {
        return database.getCount("Bills") + database.getCount("Pos");
    }

    /** The documents counted against the free version's limit (bills and POS bills). */
    public static int getRecordCount() {
        return countBills();
    }

    public static int nextBillNumber(String patternGuid) {
        // Gives one more than the highest Number among bills of this pattern. For example, if that
        // maximum is 17 the result is 18.
        return getMaxNumber("Bills", "BillsPatternsGUID = '" + quote(patternGuid) + "'") + 1;
    }

    /** Next number of a document dated on the given day, as text. */
    public static String nextNumber(String date) {
        // A date-time text is cut to its first ten characters, the yyyy-MM-dd part; shorter text
        // is used as it is.
        String day = date.length() >= 10 ? date.substring(0, 10) : date;
        // The maximum is taken over all Bills dated that day, whatever their pattern.
        return Integer.toString(getMaxNumber("Bills", "Date = '" + quote(day) + "'") + 1);
    }

    public static boolean checkBarcode(String table, String barcode, String guid) {
        String b = quote(barcode);
        // Returns true only when no row with a different GUID has this barcode in any of the four
        // barcode columns. Because the record's own GUID is excluded, saving it again with an
        // unchanged barcode passes.
        return database.getCount(table, "(GUID <> '" + quote(guid) + "') and (Barcode = '" + b
                + "' or Barcode2 = '" + b + "' or Barcode3 = '" + b + "' or Barcode4 = '" + b + "')") == 0;
    }

    public static boolean isCodeAvailable(String table, String code, String guid, String where) {
        // Excluding the record's own GUID lets an unchanged code pass on a second save.
        String w = "(Code = '" + quote(code) + "') and (GUID <> '" + quote(guid) + "')";
        // A null or empty where adds nothing. Otherwise the text is joined with "and" exactly as
        // given, so it must be a complete condition.
        if (where != null && !where.equals("")) {
            w += " and " + where;
        }
        return database.getCount(table, w) == 0;
    }

    public static String getAccountsSelect() {
        // Follows the language, so it returns Name or LatinName.
        return getNameColumn();
    }

    public static String getCodeColumn() {
        return "Code";
    }

    /** A where clause matching the text in the given name column. */
    public static String buildNameSearch(String nameField, String text) {
        // The text is quoted and wrapped in % on both sides, so it matches anywhere in the column;
        // nameField is inserted raw. For example, ("Name", "Al") gives " (Name like '%Al%') ". The
        // outer spaces let the result be joined straight onto other clauses.
        return " (" + nameField + " like '%" + quote(text) + "%') ";
    }

    public static String getBillsSql(int billType, String patternGuid, String branchGuid) {
        // Only rows with IsView = 1 are listed.
        String sql = " select * from Bills where (IsView = 1) ";
        // The pattern and branch filters are added only for a real GUID, so null, empty or the
        // null GUID leave that filter out. For example, a pattern with a null-GUID branch gives
        // "... IsView = 1 and BillsPatternsGUID = '...' order by Number".
        if (patternGuid != null && !patternGuid.equals("") && !patternGuid.equals(ArbSQLGlobal.nullGUID)) {
            sql += " and BillsPatternsGUID = '" + quote(patternGuid) + "' ";
        }
        if (branchGuid != null && !branchGuid.equals("") && !branchGuid.equals(ArbSQLGlobal.nullGUID)) {
            sql += " and BranchGUID = '" + quote(branchGuid) + "' ";
        }
        return sql + " order by Number ";
    }

    public static boolean useDatabaseFolder() {
        // True only when the open connection is SQLite2.
        return connectionInfo.type == ArbSQLClass.TypeSQL.SQLite2;
    }

    public static void runOnDatabase(ArbDbSQL db) {
        // The database and its connection settings are swapped together, so useDatabaseFolder and
        // isOnlineEnabled follow the new database straight away.
        database = db;
        connectionInfo = db.connection;
    }

    static String quote(String text) {
        // Doubles each apostrophe so the text can sit inside a single-quoted SQL literal. Null
        // becomes an empty string.
        return text == null ? "" : text.replace("'", "''");
    }

    // ================================================================ language
    /** The English resource text in the current language. */
    public static String translate(int resId) {
        Context c = mainActivity;
        // Reads the resource through the main activity when it is set, otherwise through the
        // language table's activity, otherwise uses an empty string.
        String text = c != null ? c.getString(resId) : (lang != null ? lang.act.getString(resId) : "");
        // Goes through the text overload so that renamed captions also apply to resource strings.
        return translate(text);
    }

    /** An English text in the current language, or the caption the user gave it (SettingRename). */
    public static String translate(String englishText) {
        if (englishText == null) {
            return null;
        }
        // Without a loaded table the English text is used unchanged.
        String text = lang == null ? englishText : lang.getLang(englishText);
        // A rename stored under the translated caption comes first, and one stored under the
        // English text is the fallback. For example, if only "Customers" was renamed, the Arabic
        // screen still shows the new text.
        String renamed = captions.get(text);
        if (renamed == null) {
            renamed = captions.get(englishText);
        }
        return renamed != null ? renamed : text;
    }

    /** Captions renamed by the user: Translation rows, Name = the caption shown, Value = its new text. */
    public static java.util.HashMap<String, String> captions = new java.util.HashMap<String, String>();

    /** Reads the renamed captions (at login and after each rename). */
    public static void loadCaptions() {
        // The rows go into a new map that replaces captions at the end, so readers never see a
        // half-filled map. If the query fails partway, the error is logged and the rows read so
        // far still become the captions. When a Name appears twice, the later row wins.
        java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
        ArbDbCursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(" select Name, Value from Translation ");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                map.put(cursor.getStr("Name"), cursor.getStr("Value"));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB067", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        captions = map;
    }

    /** Shapes translated text for display. */
    public static String shapeText(String text) {
        // Returns the text unchanged.
        return text;
    }

    /** Loads the language table of language index (0 English, 1 Arabic, 2.. Latin languages). */
    public static void loadLanguage(Context context, int index) {
        try {
            // The table is built in a local variable and assigned to lang only after it loads. A
            // failure is logged, and the previous table stays in use.
            ArbLang l = new ArbLang(context);
            int en = ArbFile.getRawID(context, "lang_en");
            int ar = ArbFile.getRawID(context, "lang_ar");
            int file = ArbInfo.getFileLang(context, index);
            if (index >= 2) {
                l.load(en, ar, file, ArbLang.TConvertType.EngToLat);
            } else if (index == 1) {
                l.load(en, ar, file, ArbLang.TConvertType.EngToArb);
            } else {
                l.load(en, ar, file, ArbLang.TConvertType.None);
            }
            lang = l;
        } catch (Exception e) {
            ArbGlobal.addError("DB066", e);
        }
    }

    /** Translates the views of a layout of the activity. */
    public static void applyLayoutLanguage(LocalizedActivity activity, int layoutId) {
        View v = activity.findViewById(layoutId);
        // Only a LinearLayout root is translated. A missing id gives null, and null fails
        // instanceof, so that case is skipped too.
        if (v instanceof LinearLayout) {
            activity.setElement((LinearLayout) v);
        }
    }

    public static int getLanguageIndex() {
        // The other language helpers compare this index: 1 means Arabic layout, 2 and above means
        // a Latin locale, and anything other than 1 means a Latin report.
        return userBillGuid.equals(ArbSQLGlobal.nullGUID) ? AppOptions.indexLangDB : AppOptions.numberV0;
    }

    public static boolean isArabicLayout() {
        return getLanguageIndex() == 1;
    }

    public static boolean isLatinLocale() {
        return getLanguageIndex() >= 2;
    }

    public static boolean isLatinReport() {
        // Index 0 (English) also counts as a Latin report.
        return getLanguageIndex() != 1;
    }

    public static String getLangSuffix() {
        // Arabic uses no suffix, and every other language uses "_en".
        return isArabicLayout() ? "" : "_en";
    }

    public static String getNameColumn() {
        // Gives Name for index 0 and 1 and LatinName for 2 and above. For example, index 3 gives
        // LatinName, and getLatinNameColumn then gives Name.
        return isArabicLayout() || getLanguageIndex() == 0 ? "Name" : "LatinName";
    }

    public static String getLatinNameColumn() {
        return getNameColumn().equals("Name") ? "LatinName" : "Name";
    }

    public static String getDayName(String date) {
        try {
            // Parses the first ten characters as yyyy-MM-dd, formats the weekday in US English
            // such as "Monday", then translates it. Text shorter than ten characters or a bad date
            // throws, and the result is then "".
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.substring(0, 10));
            return translate(new SimpleDateFormat("EEEE", Locale.US).format(d));
        } catch (Exception e) {
            return "";
        }
    }

    // ================================================================ messages
    public static void showMessage(int resId) {
        showMessage(translate(resId));
    }

    /** Shows the text on the main activity and returns it (callers throw with it). */
    public static String showMessage(String text) {
        AccountMainActivity a = mainActivity;
        // The message is shown only when the main activity exists, but it is logged in every case.
        // The text is returned so callers can write throw new Exception(showMessage(...)).
        if (a != null) {
            ArbGlobal.showMes(a, text);
        }
        ArbGlobal.addMes("Message: " + text);
        return text;
    }

    /** A save was rolled back: the screen shows the failure. */
    public static void handleSaveError(Activity activity) {
        showMessage(R.string.error_saving_data);
    }

    // ================================================================ dates
    public static String getDateNow() {
        return ArbSQLGlobal.getDateNow();
    }

    public static String getDateTimeNow() {
        return ArbSQLGlobal.getDateTimeNow();
    }

    public static String getTimeNow() {
        // Uses 24-hour time and Locale.US so the digits stay Latin whatever the device locale.
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    public static String toSqlDate(String date) {
        return date.length() >= 10 ? date.substring(0, 10) : date;
    }

    public static String toDateTime(String date) {
        // Only a date of exactly ten characters gets the current time appended. Longer text is
        // treated as a full date-time and returned as it is.
        return date.length() == 10 ? date + " " + getTimeNow() : date;
    }

    public static int getCurrentMonth() {
        // Calendar months start at zero, so adding one gives 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonthFiscalYear() {
        return 12;
    }

    public static int getFinalYear() {
        return getCurrentYear();
    }

    // ================================================================ currencies
    public static boolean isMainCurrency(String currencyGuid) {
        // The comparison ignores letter case, so a GUID stored in other case still counts as the
        // main currency.
        return settingsHolder.findFlaggedItem().guid.equalsIgnoreCase(currencyGuid);
    }

    public static boolean isMultiBranch() {
        // True only when the accounts holder is a BranchRecord array with more than one entry. Any
        // other type, or a single branch, gives false.
        return settingsHolder.accounts instanceof BranchRecord[] && ((BranchRecord[]) settingsHolder.accounts).length > 1;
    }

    public static double getCurrencyRate(String currencyGuid, String date) {
        if (isMainCurrency(currencyGuid)) {
            return 1.0;
        }
        // Reads CurrencyVal by GUID with 1.0 as the fallback passed in. A stored 0 is also turned
        // into 1.0, so callers that divide by this rate never divide by zero.
        double rate = database.getValueDouble("Currency", "CurrencyVal", "GUID = '" + quote(currencyGuid) + "'", 1.0);
        return rate == 0 ? 1.0 : rate;
    }

    public static double convertCurrency(String currencyGuid, double value, double rate) {
        // The main currency and a zero rate leave the value unchanged. Otherwise the value is
        // multiplied: 50 at rate 3.75 gives 187.5.
        if (isMainCurrency(currencyGuid) || rate == 0) {
            return value;
        }
        return value * rate;
    }

    public static double convertToBase(String currencyGuid, double value) {
        // Always uses today's rate from the Currency table.
        return convertCurrency(currencyGuid, value, getCurrencyRate(currencyGuid, getDateNow()));
    }

    public static double toCurrency(String currencyGuid, double value) {
        double rate = getCurrencyRate(currencyGuid, getDateNow());
        // The reverse of convertToBase: 187.5 at rate 3.75 gives 50.
        return rate == 0 ? value : value / rate;
    }

    public static double convertPrice(String guid, double value) {
        // Returns the value unchanged.
        return value;
    }

    public static double roundPrice(int decimals, double value) {
        // The step is 10 to the power of minus decimals: 2 decimals give 0.01 and 3 give 0.001.
        return ArbConvert.round(value, Math.pow(10, -decimals));
    }

    public static double roundPrice(String currencyGuid, double value) {
        // Always rounds to two decimals, whatever the currency.
        return roundPrice(2, value);
    }

    public static boolean isZero(double value) {
        // Anything below 0.001 in magnitude counts as zero: 0.0009 is zero, 0.001 is not.
        return Math.abs(value) < 0.001;
    }

    // ================================================================ users and device
    public static String encrypt(String text) {
        return ArbSQLGlobal.encrypt(text);
    }

    public static String decrypt(String text) {
        return ArbSQLGlobal.decrypt(text);
    }

    public static int getDeviceSave() {
        // Returns the app type from AppStorage.
        return AppStorage.appType;
    }

    public static String getSystemId() {
        return Integer.toString(deviceId);
    }

    public static int getSessionCode() {
        return activeId;
    }

    public static String getRegisterInfo() {
        // For example, database "shop" and device 7 give "shop;7".
        return connectionInfo.database + ";" + deviceId;
    }

    public static String getUrlParams() {
        // For example, activeId 12 and deviceId 7 give "id=12&device=7".
        return "id=" + activeId + "&device=" + deviceId;
    }

    /** Users log in from the Users table; appType 8 (waiter) logs hosts in from Hosts. */
    public static boolean isMultiUser() {
        // False only for app type 8.
        return AppStorage.appType != 8;
    }

    public static boolean isAdvancedUser() {
        return !isReadOnly;
    }

    // ================================================================ connectivity
    public static boolean isNetworkReady() {
        return isNetworkConnected;
    }

    public static boolean isConnected(Activity activity) {
        try {
            // Succeeds only when a database is open and its checkConnect passes. A missing
            // database, a failed check or an exception (logged as DB060) all show the
            // no-connection message and return false.
            if (database != null && database.checkConnect()) {
                return true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB060", e);
        }
        showMessage(R.string.arb_mes_no_connection);
        return false;
    }

    public static boolean isOffline(Activity activity) {
        // Reads the offline flag from the settings holder.
        return settingsHolder.isOffline;
    }

    public static boolean isOnlineEnabled() {
        // False only for SQLite2 connections, so sync availability depends on the connection type
        // alone.
        return connectionInfo.type != ArbSQLClass.TypeSQL.SQLite2;
    }

    public static boolean isSyncReady() {
        return syncEnabled && isOnlineEnabled();
    }

    public static boolean isSyncAvailable() {
        return isOnlineEnabled();
    }

    // ================================================================ styles
    public static Typeface getAppFont(Context context) {
        int mode = AppOptions.indexScreenFont;
        // Only font modes 1 to 4 pick a font; any other mode returns null, and applyTextStyle then
        // leaves the view's typeface alone.
        if (mode < 1 || mode > 4) {
            return null;
        }
        int[] arabic = {R.font.arabic_regular_1, R.font.arabic_regular_2, R.font.arabic_regular_3, R.font.arabic_regular_4};
        int[] english = {R.font.english_regular_1, R.font.english_regular_2, R.font.english_regular_3, R.font.english_regular_4};
        // The Arabic or English set is chosen by AppOptions.numberV0 alone. For example, mode 3
        // with numberV0 1 gives arabic_regular_3.
        return ResourcesCompat.getFont(context, AppOptions.numberV0 == 1 ? arabic[mode - 1] : english[mode - 1]);
    }

    public static void applyTextStyle(TextView view) {
        applyTextStyle(mainActivity, view);
    }

    public static void applyTextStyle(Context context, TextView view) {
        try {
            // A null context falls back to the main activity. A font that fails to load is logged
            // as DB307 and not thrown.
            Typeface font = getAppFont(context != null ? context : mainActivity);
            if (font != null) {
                view.setTypeface(font);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB307", e);
        }
    }

    public static void applyStyle(TextView view) {
        applyTextStyle(view);
    }

    public static void applyTextSize(TextView view) {
        applyTextSize(mainActivity, view);
    }

    public static void applyTextSize(Context context, TextView view) {
        Size size = AppOptions.screenSize;
        // Any size other than Large, Medium or Small leaves the view's text appearance as it is.
        if (size == Size.Large) {
            view.setTextAppearance(android.R.style.TextAppearance_Large);
        } else if (size == Size.Medium) {
            view.setTextAppearance(android.R.style.TextAppearance_Medium);
        } else if (size == Size.Small) {
            view.setTextAppearance(android.R.style.TextAppearance_Small);
        }
    }

    public static void applyRtlAlignment(TextView view) {
        // Arabic text sits on the right and other languages on the left, centred vertically in
        // both cases.
        view.setGravity((isArabicLayout() ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
    }

    public static void applyRowStyle(View view) {
        view.setBackgroundColor(getAlternateRowColor());
    }

    /** Colours and sizes a layout of an activity, or of a dialog when activity is null. */
    public static void applyStyle(LayoutStyler activity, Dialog dialog, int layoutId, boolean isSize) {
        applyLayoutStyle(activity, dialog, layoutId, isSize);
    }

    public static void applyLayoutStyle(LayoutStyler activity, Dialog dialog, int layoutId, boolean isSize) {
        // The given activity styles its own layout. Without one, the main activity styles the
        // dialog's layout, and nothing happens when the main activity is also missing.
        LayoutStyler styler = activity != null ? activity : mainActivity;
        if (styler == null) {
            return;
        }
        ThemeColors[] colors = AccountMainActivity.getThemeColors();
        if (activity != null) {
            styler.setColorLayout(activity, layoutId, colors);
            // isSize decides whether the size pass runs after the colour pass.
            if (isSize) {
                styler.setSizeLayout(activity, layoutId, AppOptions.screenSize);
            }
        } else if (dialog != null) {
            styler.setColorLayout(dialog, layoutId, colors);
            if (isSize) {
                styler.setSizeLayout(dialog, layoutId, AppOptions.screenSize);
            }
        }
    }

    public static void applyDialogStyle(Dialog dialog) {
        // A dialog without a window gets no background colour.
        View root = dialog.getWindow() != null ? dialog.getWindow().getDecorView() : null;
        if (root != null) {
            root.setBackgroundColor(getNormalColor());
        }
    }

    public static void applyMode(View menu, int mode) {
        // GONE, not INVISIBLE, so a hidden menu also gives up its space.
        menu.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
    }

    public static int getSelectedRowColor() {
        // Reads a resource colour through the main activity, so it needs mainActivity to be set.
        return mainActivity.getResources().getColor(R.color.arb_colorMainSoftA);
    }

    public static int getAlternateRowColor() {
        return Color.rgb(0xF2, 0xF2, 0xF2);
    }

    public static int getNormalColor() {
        return Color.WHITE;
    }

    public static int getTextColor() {
        return Color.BLACK;
    }

    public static int toDisplayColor(int color) {
        // Forces full alpha on a colour stored without it: 0x336699 becomes 0xFF336699.
        return color | 0xFF000000;
    }

    public static int colorToDb(int color) {
        // Removes the alpha byte before storing: 0xFF336699 becomes 0x336699. With toDisplayColor
        // it makes a round trip of the RGB value.
        return color & 0x00FFFFFF;
    }

    public static int toDarkColor(int color) {
        float[] hsv = new float[3];
        // Alpha is forced first, then only the HSV brightness is scaled to 80 percent (1.0 becomes
        // 0.8), with hue and saturation kept.
        Color.colorToHSV(toDisplayColor(color), hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    public static boolean isCompactLayout() {
        // Exactly the opposite of isTwoPage: phones are compact and tablets show two pages.
        return !ArbGlobal.isTab(mainActivity);
    }

    public static boolean isTwoPage() {
        return ArbGlobal.isTab(mainActivity);
    }

    // ================================================================ bitmaps, scanner, files
    public static Bitmap createQrBitmap(int size, String text) {
        try {
            // Encodes a size by size matrix and copies it pixel by pixel into a black and white
            // ARGB_8888 bitmap, making size squared setPixel calls. Any failure is logged as DB061
            // and returns null, which callers must handle.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;
        } catch (Exception e) {
            ArbGlobal.addError("DB061", e);
            return null;
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // The check stops a bitmap from being recycled twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Starts the barcode scanner; the result comes back in onActivityResult as SCAN_RESULT. */
    public static void openBarcodeScanner(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ArbBarcodeActivity.class), requestCode);
    }

    public static void openBarcodeScanner(Activity activity) {
        // Uses request code 6 when none is given.
        openBarcodeScanner(activity, 6);
    }

    public static void pickFile(Activity activity, int requestCode) {
        // Accepts any MIME type but only openable content, in a chooser titled with the translated
        // select caption.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, translate(R.string.arb_select)), requestCode);
    }

    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** Picks an existing file (SettingMain's Restore on a click and on a long click, a report file to import). */
    public static void openFileDialog(Activity activity, String type, int requestCode, boolean isLongClick) {
        // Uses the storage access framework with any type, limited to openable documents.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode) {
        // Asks for the Bluetooth connect permission; the answer comes back to the activity's
        // onRequestPermissionsResult with this request code.
        activity.requestPermissions(new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, requestCode);
    }


    // ================================================================ options and licence
    public static Object appInfo = null;

    public static boolean hasTaxModule(int taxSystem) {
        // Depends only on whether the licence has expired.
        return !LicenseManager.isLicenseExpired();
    }

    public static boolean isExtendedEnabled() {
        return AppOptions.isExtendedAllowed();
    }

    /** With an expired licence only the main currency may be reported. */
    public static boolean isGuidAllowed(String currencyGuid) {
        return !LicenseManager.isLicenseExpired() || isMainCurrency(currencyGuid);
    }

    public static boolean checkPermission(Activity activity) {
        // True while the licence has not expired.
        return !LicenseManager.isLicenseExpired();
    }

    public static boolean canMigrate(Activity activity) {
        // True only when a database is open and its Pos table has rows.
        return database != null && database.getCount("Pos") > 0;
    }

    public static boolean hasPermission(Object screen) {
        // Comes down to the connection check, so a false result also shows the no-connection
        // message.
        return isConnected(mainActivity);
    }

    public static boolean allowNegative(double total) {
        // Admins are always allowed; other users only when the allow_futures view state is set.
        return isAdminUser || AppStorage.isViewIdState("allow_futures");
    }

    public static boolean isAppendCode() {
        return useCodePrefix;
    }

    public static boolean isA4Hidden() {
        return AppStorage.appType == 6;
    }

    public static boolean isA4Mode() {
        // A4 needs app type other than 6 and a tablet screen.
        return !isA4Hidden() && !isCompactLayout();
    }

    public static int getDefaultPriceLevel() {
        return AppOptions.defaultPriceIndex;
    }

    public static String getDefaultStoreGuid() {
        return accessScope.storeGuid;
    }

    /** Whether the default report printer prints A4 pages. */
    public static boolean getDefaultReportKey() {
        return isA4Mode();
    }

    /** Whether the printer reportGuid prints A4 pages (paper size 0 of its card). */
    public static boolean getReportKey(String reportGuid) {
        // Paper size 0 means A4, and 0 is also the default passed to getValueInt.
        return database.getValueInt("Printers", "Size", "GUID = '" + quote(reportGuid) + "'", 0) == 0;
    }

    public static String getReportsPath() {
        // No separator is added, so the database folder text must end with one.
        return StoragePaths.getDatabaseFolder() + "reports";
    }

    /** Folder of the automatic backups, null when storage cannot be written. */
    public static File getBackupTarget() {
        File folder = new File(StoragePaths.getDatabaseFolder() + "backups");
        // Creates the folder when it is missing. It returns null only when the folder neither
        // exists nor can be made.
        return folder.exists() || folder.mkdirs() ? folder : null;
    }

    public static void loadSettings() {
        // Register settings load first. loadCaptions then queries the company database, so one
        // must already be open.
        AppOptions.loadRegisterSettings(mainActivity);
        loadCaptions();
    }

    public static void persistMode(Activity activity, int originalMode) {
        AppOptions.saveSettings();
    }

    public static void saveSetting(String versionCode) {
        // Stores the version code under the option name VersionCode, with the null GUID as the
        // third argument.
        AppOptions.saveOption("VersionCode", versionCode, ArbSQLGlobal.nullGUID);
    }

    public static void selectChoice(ScreenBaseActivity owner, String label, int index) {
        owner.showMes(label);
    }

    public static void refreshActivity(EmployeePermanence screen) {
        screen.refreshList();
    }

    public static void showDefaultDialog() {
        // Opens the backup settings through the main activity's reconnect path.
        mainActivity.showActivityReconnect(SettingBackup.class);
    }

    public static void openBillOptions(BillBaseActivity bill) {
        // Runs the bill menu for this bill with a null second argument.
        new BillMenu().execute(bill, null);
    }

    // ================================================================ scanned codes
    /** A scanned code: a GUID selects the record, a number its Number, other text a code. */
    public static SelectionFilter parseScanResult(String text) {
        SelectionFilter filter = new SelectionFilter(0);
        filter.label = text;
        // The label always keeps the raw text. A GUID fills guid, and any other text sets the null
        // GUID and stores its StrToInt value in type; for example, "1042" gives type 1042.
        if (ArbSQLGlobal.isValueGUID(text)) {
            filter.guid = text;
        } else {
            filter.guid = ArbSQLGlobal.nullGUID;
            filter.type = ArbConvert.StrToInt(text);
        }
        return filter;
    }

    public static SelectionFilter parseCode(String text) {
        return parseScanResult(text);
    }

    public static BarcodeResult parseBarcode(String text) {
        return new BarcodeResult(text);
    }

    // ================================================================ files of other screens
    public static void startMigrate(Activity activity, int requestCode) {
        // Lets the user pick any openable file for the migration.
        pickFile(activity, requestCode);
    }

    public static void startPrinterSelect(Activity activity, int requestCode) {
        // Goes through openFileDialog as a plain click, not a long click.
        openFileDialog(activity, "application/pdf", requestCode, false);
    }

    // ================================================================ help
    public static boolean isHelpAvailable() {
        return true;
    }

    public static void showHelp() {
        // Starts the help screen from the main activity.
        mainActivity.startActivity(new Intent(mainActivity, HelpActivity.class));
    }

    public static void showAbout() {
        new ArbAbout(mainActivity, ArbAbout.TAboutInfo.GoldenGames);
    }

    public static void openMenu() {
        // Opens the main activity's menu with no anchor view.
        mainActivity.showMenu(null);
    }
}
