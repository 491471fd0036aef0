/*
 * Keeps process-wide session state and does the app's bill, bond, entry and POS saving, its
 * permission lookups, its number and date formatting, and its file and image storage, all as
 * static members of one abstract class. A bill save runs saveBill. It writes the Bills row, hands
 * the lines to saveBillItems and checks the sums through endSaveBill. For auto-entry patterns it
 * then creates the journal entry through saveEntryBond and calls BillPoster.GenerateBillEntry.
 * saveBond and setAssemble reuse these pieces, and saveEntryBondItems splits, merges and inserts
 * entry lines. Most writers branch on AppOptions.isMssqlSyncEnabled(): they call stored procedures
 * when it is true and build SQL text locally otherwise. initSession must run before the permission
 * helpers, because it fills entries and the pattern lists they read, and loadBranchesAndCurrencies
 * fills the branch records that the company getters read.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import androidx.documentfile.provider.DocumentFile;
import arb.mhm.arbsqlserver.ArbSQLConst;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDeveloper;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import javax.net.ssl.HttpsURLConnection;
import org.json.JSONObject;
import android.os.Environment;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbShare;
import arb.mhm.arbstandard.ArbText;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import arb.mhm.arbstandard.ArbDateTime;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.io.FileInputStream;
import java.io.OutputStream;
import app.print.ReportElement;
import app.print.ReportPrinter;

/**
 * Static-only holder; nothing here is instance state.
 *
 * Static state for the current user session, plus routines that save bill and POS item lines as
 * SQL scripts. All fields are shared by every caller.
 *
 * Holds app-wide settings in static fields shared by the whole process. Its helpers cover user
 * balances, branch and currency loading, bill totals and file moves.
 *
 * Static helpers plus process-wide mutable state; every field here is a shared static that any
 * caller can overwrite.
 */
public abstract class AppStorage {

    /**
     * Per-window permission rows that initSession loads from UserPower for a non-admin user;
     * getWindowIdentifier scans them by keyName. While this is null and isAdmin is off, every
     * lookup falls through to the default code 2.
     */
    public static StatRecord[] entries;
    public static boolean flagOne = true;
    /**
     * Guards createDefaultPaths. A forced call does nothing once this is false, and every call
     * that gets past the guard clears it in its finally block.
     */
    public static boolean autoPost = true;

    public static String[] backColorsK;
    public static String[] backColorsN;

    /**
     * Set to true by initAppInfo when the package requests the REQUEST_INSTALL_PACKAGES
     * permission; initAppInfo logs it as isSuperUser.
     */
    public static boolean dirty;

    /**
     * Read only through mapModeCode. Index 0 or 1 maps to mode 2, 2 to 3, 3 to 4, 4 to 6 and 5 to
     * 5; the default -1, or any other value, gives mode 1.
     */
    public static int selectedIndex = -1;

    /**
     * Set by initAppInfo from the installed package name. getUserBalances treats value 2 as
     * limiting the local user list to the current user.
     */
    public static int appType = 1;
    /**
     * initSession replaces this with a fresh copy, so a caller that kept the old reference still
     * sees the previous user's values.
     */
    public static AccessScope settings = new AccessScope();
    /**
     * initSession stores here the parenthesised list of quoted POS pattern GUIDs whose ViewID
     * permission is 2. It is empty for admins or when no such pattern exists.
     */
    public static String basePath = "";

    /**
     * initSession stores here the matching parenthesised list of viewable POS bond pattern GUIDs,
     * in the same "('a','b')" form.
     */
    public static String lastError = "";

    /**
     * Parenthesised IN-list of viewable bill pattern GUIDs, built by initSession. It is empty for
     * admins or when none are visible.
     */
    public static String billsPatternGuids = "";
    public static String bondsPatternGuids = "";

    /**
     * initSession copies isAdmin into this. When true it bypasses checkDiscountLimit, and it turns
     * off the per-branch restriction in getUserBalances.
     */
    public static boolean discountAllowed = true;

    /**
     * Each non-null item whose materialGuid is not the zero GUID is expanded into the rows returned by
     * loadAssembleMaterials. Children whose materialGuid is the zero GUID are dropped.
     */
    public static ArrayList buildExpandedItems(int modeCode, String costGuid, ArrayList items) throws Exception {
        // The result is flat: every component of every item lands in one list in item order, with
        // no reference back to the parent row.
        ArrayList result = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == null) continue;
            if (((ReportFilter) items.get(i)).materialGuid.equals("00000000-0000-0000-0000-000000000000")) continue;

            // loadAssembleMaterials receives the item's materialGuid, storeGuid and costGuid, then
            // this method's costGuid argument, in that order. Its local path uses only the first
            // and the last of these.
            ArrayList children = loadAssembleMaterials(modeCode, ((ReportFilter) items.get(i)).materialGuid, ((ReportFilter) items.get(i)).storeGuid, ((ReportFilter) items.get(i)).costGuid, costGuid);
            for (int j = 0; j < children.size(); j++) {
                if (children.get(j) == null) continue;
                if (((ReportFilter) children.get(j)).materialGuid.equals("00000000-0000-0000-0000-000000000000")) continue;

                ReportFilter row = new ReportFilter();
                row.materialGuid = ((ReportFilter) children.get(j)).materialGuid;
                row.price = ((ReportFilter) children.get(j)).price;
                // The child's qty is scaled by the parent's qty; a child qty of 2 under a parent qty of 3
                // gives 6.
                row.qty = ((ReportFilter) children.get(j)).qty * (((ReportFilter) items.get(i)).qty);
                row.bonusQty = 0.0;
                row.disc = ((ReportFilter) children.get(j)).disc;
                row.extra = ((ReportFilter) children.get(j)).extra;
                // The all-zero guid makes saveBillItems generate a fresh GUID for the row when it
                // writes it.
                row.guid = "00000000-0000-0000-0000-000000000000";
                // total, totalFinal, costGuid and storeGuid come from the parent item, while the remaining fields come from
                // the child. bonusQty is reset to 0.
                row.total = (((ReportFilter) items.get(i)).total);
                row.totalFinal = (((ReportFilter) items.get(i)).totalFinal);
                row.unity = ((ReportFilter) children.get(j)).unity;
                row.unitFact = ((ReportFilter) children.get(j)).unitFact;
                row.costGuid = (((ReportFilter) items.get(i)).costGuid);
                row.storeGuid = (((ReportFilter) items.get(i)).storeGuid);
                row.notes = ((ReportFilter) children.get(j)).notes;
                row.printer = ((ReportFilter) children.get(j)).printer;
                result.add(row);
            }
        }
        return result;
    }

    /**
     * True only when getWindowIdentifier returns 2 for the AddID field of this key. It always does
     * when isAdmin is set.
     */
    public static boolean isAddIdEnabled(String value) {
        return (getWindowIdentifier("AddID", value) == 2);
    }

    /**
     * Saves a bill header and its lines in one call. It rejects negative quantities, reads the
     * pattern, computes header totals from the lines, inserts or updates the Bills row, rewrites
     * the lines through saveBillItems, checks the sums with endSaveBill and can post an entry. The
     * ReportFilter rows in list are changed in place: VAT fields, currency conversion, default
     * cost and store, and new GUIDs and numbers.
     */
    public static void saveBill(ScreenBaseActivity windowActivity, String billGuid, String patternGuid, String date, String time, String notes,
                                int payType, String customerGuid, String customerAccountGuid, String storeGuid,
                                double allDisc, double allExtra, double allTax, double payCash, double payBank,
                                boolean isAudited, String userGuid, String currencyGuid, double currencyRate,
                                List list, boolean isVerified) throws Exception {

        // Every row is checked before anything is written, so a negative qty aborts the whole save.
        // The exception message carries the material's code and name.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && ((ReportFilter) list.get(i)).qty < 0) {
                // The code and name are read only to build the error text. quoteLiteral doubles
                // any single quote so the GUID text stays inside the SQL literal.
                String code = AppContext.getDatabase().getValue("Materials", "Code", "GUID = '" + quoteLiteral(((ReportFilter) list.get(i)).materialGuid) + "'", "");
                String name = AppContext.getDatabase().getValue("Materials", "Name", "GUID = '" + quoteLiteral(((ReportFilter) list.get(i)).materialGuid) + "'", "");
                String text = AppContext.translate(R.string.msgMatBalNegative) + ": " + code + "-" + name + " = " + formatWithQtyDecimals(((ReportFilter) list.get(i)).qty, false);
                throw new Exception(text);
            }
        }

        String costGuid;
        String entryGuid;
        boolean isFirstSave;
        int billNumber;
        boolean doPost = false;
        boolean isImport = false;

        ArbDbCursor cursor = null;
        try {
            // The pattern decides three things. IsAutoEntry turns on posting after the save,
            // IsInput is passed to saveBillItems as isReturn, and CostGUID becomes the bill's cost
            // center.
            String sql = " select IsInput, CostGUID, IsAutoEntry from BillsPatterns  where GUID = '" + quoteLiteral(patternGuid) + "' ";

            cursor = AppContext.getDatabase().rawQuery(sql);
            cursor.moveToFirst();
            // An unknown pattern GUID leaves posting and IsInput off and uses the zero cost GUID
            // for the bill and its lines.
            if (!(cursor.isAfterLast())) {
                doPost = cursor.getBool("IsAutoEntry");
                isImport = cursor.getBool("IsInput");
                costGuid = cursor.getGuid("CostGUID");
            } else {
                costGuid = "00000000-0000-0000-0000-000000000000";
            }

        } finally {
            if (cursor != null) cursor.close();
        }

        // The three sums are in local currency, because each line value is multiplied by
        // currencyRate as it is added.
        double sumTotalFinal = 0.0;
        double qtyItems = 0.0;
        double sumDisc = 0.0;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) continue;

            // Quantity in base units: qty plus bonus, divided by the unit factor. For example, qty
            // 3 plus bonusQty 1 at unitFact 4 adds 1.0 to qtyItems.
            qtyItems += (((ReportFilter) list.get(i)).qty + ((ReportFilter) list.get(i)).bonusQty) / ((ReportFilter) list.get(i)).unitFact;

            // From this product the code sets vatInclusive = fixPrice(price*qty/unitFact) - disc
            // and vatExclusive = fixPrice(vatInclusive + totalFinal - total + extra + disc). With
            // price 10, qty 3, unitFact 1, disc 2, extra 1, total 28 and totalFinal 30, and
            // fixPrice leaving values unchanged, these are 28 and 33. Both overwrite the caller's
            // row.
            double mult = (((ReportFilter) list.get(i)).price) * (((ReportFilter) list.get(i)).qty);

            ((ReportFilter) list.get(i)).vatInclusive = windowActivity.fixPrice(mult / (((ReportFilter) list.get(i)).unitFact)) - ((ReportFilter) list.get(i)).disc;
            ((ReportFilter) list.get(i)).vatExclusive = windowActivity.fixPrice(((ReportFilter) list.get(i)).vatInclusive + ((ReportFilter) list.get(i)).totalFinal - ((ReportFilter) list.get(i)).total + ((ReportFilter) list.get(i)).extra + ((ReportFilter) list.get(i)).disc);

            // sumTotalFinal adds the converted vatExclusive values and is bound to the Total
            // column. sumDisc adds the converted vatInclusive values and is bound to TotalMats.
            sumTotalFinal += ((ReportFilter) list.get(i)).vatExclusive * currencyRate;
            sumDisc += ((ReportFilter) list.get(i)).vatInclusive * currencyRate;
        }

        // Log output only; these messages do not affect the save.
        ArbGlobal.addMes("currencyVal: " + currencyRate);
        ArbGlobal.addMes("totalAll: " + sumTotalFinal);
        ArbGlobal.addMes("extraAll: " + allExtra);
        ArbGlobal.addMes("taxAll: " + allTax);
        ArbGlobal.addMes("discAll: " + allDisc);

        // Header total bound to TotalFinal. For example, 100 from the lines plus extra 5 and tax
        // 15, minus discount 10, gives 110.
        double sumTotal = sumTotalFinal + allExtra + allTax - allDisc;

        // Bound to TotalNet. A total of 110 paid 50 in cash and 20 by bank leaves 40, which
        // endSaveBill later rechecks against the stored lines and header amounts.
        double remaining = sumTotal - payCash - payBank;

        {
            ArbDbCursor _cursor = null;

            try {
                // Whether the GUID already exists decides insert versus update. For an existing
                // bill the current EntryGUID is kept, so posting later updates that entry instead
                // of creating a second one.
                String sql = "select GUID, EntryGUID from Bills where GUID = '" + quoteLiteral(billGuid) + "'";
                _cursor = AppContext.getDatabase().rawQuery(sql);

                _cursor.moveToFirst();
                if (_cursor.isAfterLast()) {
                    isFirstSave = true;
                    entryGuid = "00000000-0000-0000-0000-000000000000";
                } else {
                    isFirstSave = false;
                    entryGuid = _cursor.getGuid("EntryGUID");
                }
            } finally {
                if (_cursor != null) _cursor.close();
            }
        }

        // Only a new bill takes a number from nextBillNumber. The update branch leaves Number,
        // Color and DeviceID as stored.
        if (isFirstSave) {
            // insert ===============================================================================================
            billNumber = AppContext.nextBillNumber(patternGuid);

            // The 37 placeholders are bound below in column order. DiscCelsius, ExtraCelsius and
            // TaxCelsius are always 0 here.
            String sql_0 = " insert into Bills  (Number, Date, DateTime, DeliveryDate, Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID, CostGUID, QtyItems, TotalMats, Total, TotalFinal, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, PayCash, PayBank, IsImport, EntryGUID, Color, GUID, CurrencyGUID, CurrencyVal, IsPosted, DeviceSave, DeviceID, IsOffline, ModifiedDate, EditorGUID, UserGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            ArbDbStatement _statement = AppContext.getDatabase().compileStatement(sql_0);

            _statement.bindInt(1, billNumber);
            _statement.bindDate(2, date);
            _statement.bindDateTime(3, time);
            _statement.bindDate(4, date);
            _statement.bindStr(5, notes);
            _statement.bindGuid(6, patternGuid);
            _statement.bindInt(7, payType);
            _statement.bindGuid(8, customerGuid);
            _statement.bindGuid(9, customerAccountGuid);
            _statement.bindGuid(10, storeGuid);
            _statement.bindGuid(11, costGuid);
            _statement.bindDouble(12, qtyItems);
            _statement.bindDouble(13, sumDisc);
            _statement.bindDouble(14, sumTotalFinal);
            _statement.bindDouble(15, sumTotal);
            _statement.bindDouble(16, remaining);
            _statement.bindDouble(17, allDisc);
            _statement.bindDouble(18, 0.0);
            _statement.bindDouble(19, allExtra);
            _statement.bindDouble(20, 0.0);
            _statement.bindDouble(21, allTax);
            _statement.bindDouble(22, 0.0);
            _statement.bindDouble(23, payCash);
            _statement.bindDouble(24, payBank);
            // The IsImport column receives isAudited. The pattern's IsInput flag (isImport) goes
            // to saveBillItems instead.
            if (isAudited) {
                _statement.bindInt(25, 1);
            } else {
                _statement.bindInt(25, 0);
            }
            _statement.bindGuid(26, entryGuid);
            _statement.bindInt(27, 0xFFFFFF);
            _statement.bindGuid(28, billGuid);
            _statement.bindGuid(29, currencyGuid);
            _statement.bindDouble(30, currencyRate);
            // The IsPosted column receives isVerified.
            if (isVerified) {
                _statement.bindInt(31, 1);
            } else {
                _statement.bindInt(31, 0);
            }
            _statement.bindInt(32, AppContext.getSessionCode());
            _statement.bindInt(33, AppContext.deviceId);
            _statement.bindBool(34, AppContext.settingsHolder.isOffline);
            _statement.bindDateTime(35, AppContext.getDateTimeNow());
            // A zero userGuid falls back to AppContext.userBillGuid, for both EditorGUID and
            // UserGUID.
            if (userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                _statement.bindGuid(36, AppContext.userBillGuid);
            } else {
                _statement.bindGuid(36, userGuid);
            }
            if (userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                _statement.bindGuid(37, AppContext.userBillGuid);
            } else {
                _statement.bindGuid(37, userGuid);
            }
            _statement.executeInsert();
        } else {
            // update ==================================================================================================
            String sql_0 = " update Bills set  Date = ?,  DateTime = ?,  DeliveryDate = ?,  Notes = ?,  BillsPatternsGUID = ?, PayType = ?,  CustGUID = ?,  CustAccGUID = ?,  StoreGUID = ?,  CostGUID = ?,  QtyItems = ?,  TotalMats = ?,  Total = ?,  TotalFinal = ?,  TotalNet = ?,  Disc = ?,  DiscCelsius = ?,  Extra = ?,  ExtraCelsius = ?,  Tax = ?,  TaxCelsius = ?,  PayCash = ?,  PayBank = ?,  IsImport = ?,  EntryGUID = ?,  CurrencyGUID = ?,  CurrencyVal = ?,  IsPosted = ?,  DeviceSave = ?,  IsOffline = ?,  ModifiedDate = ?,  EditorGUID = ?,  UserGUID = ?  where GUID = ? ";
            // Binds the same values as the insert, minus Number, Color and DeviceID, with the bill
            // GUID last for the WHERE clause.
            ArbDbStatement _statement = AppContext.getDatabase().compileStatement(sql_0);

            _statement.bindDate(1, date);
            _statement.bindDateTime(2, time);
            _statement.bindDate(3, date);
            _statement.bindStr(4, notes);
            _statement.bindGuid(5, patternGuid);
            _statement.bindInt(6, payType);
            _statement.bindGuid(7, customerGuid);
            _statement.bindGuid(8, customerAccountGuid);
            _statement.bindGuid(9, storeGuid);
            _statement.bindGuid(10, costGuid);
            _statement.bindDouble(11, qtyItems);
            _statement.bindDouble(12, sumDisc);
            _statement.bindDouble(13, sumTotalFinal);
            _statement.bindDouble(14, sumTotal);
            _statement.bindDouble(15, remaining);
            _statement.bindDouble(16, allDisc);
            _statement.bindDouble(17, 0.0);
            _statement.bindDouble(18, allExtra);
            _statement.bindDouble(19, 0.0);
            _statement.bindDouble(20, allTax);
            _statement.bindDouble(21, 0.0);
            _statement.bindDouble(22, payCash);
            _statement.bindDouble(23, payBank);
            if (isAudited) {
                _statement.bindInt(24, 1);
            } else {
                _statement.bindInt(24, 0);
            }
            _statement.bindGuid(25, entryGuid);
            _statement.bindGuid(26, currencyGuid);
            _statement.bindDouble(27, currencyRate);
            if (isVerified) {
                _statement.bindInt(28, 1);
            } else {
                _statement.bindInt(28, 0);
            }
            _statement.bindInt(29, AppContext.getSessionCode());
            _statement.bindBool(30, AppContext.settingsHolder.isOffline);
            _statement.bindDateTime(31, AppContext.getDateTimeNow());
            if (userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                _statement.bindGuid(32, AppContext.userBillGuid);
            } else {
                _statement.bindGuid(32, userGuid);
            }
            if (userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                _statement.bindGuid(33, AppContext.userBillGuid);
            } else {
                _statement.bindGuid(33, userGuid);
            }
            _statement.bindGuid(34, billGuid);

            _statement.executeUpdate();
        }

        // ***** Bills Items ====================================================================================
        {
            // This converts the row's price, disc, extra, total, totalFinal, vatInclusive and vatExclusive to the local currency in place, so
            // the caller's list comes back changed. Passing the same list to saveBill again would
            // apply the rate twice.
            for (int idx = 0; idx < list.size(); idx++) {
                if (list.get(idx) == null) continue;

                if (((ReportFilter) list.get(idx)).materialGuid.equals("00000000-0000-0000-0000-000000000000")) continue;

                ((ReportFilter) list.get(idx)).price *= currencyRate;
                ((ReportFilter) list.get(idx)).disc *= currencyRate;
                ((ReportFilter) list.get(idx)).extra *= currencyRate;
                ((ReportFilter) list.get(idx)).total *= currencyRate;
                ((ReportFilter) list.get(idx)).totalFinal *= currencyRate;
                ((ReportFilter) list.get(idx)).vatInclusive *= currencyRate;
                ((ReportFilter) list.get(idx)).vatExclusive *= currencyRate;

                // Rows with a zero costGuid or storeGuid take the bill's cost and store. Rows whose materialGuid is the zero
                // GUID are skipped here but still reach saveBillItems unconverted.
                if (((ReportFilter) list.get(idx)).costGuid.equals("00000000-0000-0000-0000-000000000000")) ((ReportFilter) list.get(idx)).costGuid = costGuid;
                if (((ReportFilter) list.get(idx)).storeGuid.equals("00000000-0000-0000-0000-000000000000")) ((ReportFilter) list.get(idx)).storeGuid = storeGuid;
            }
            // clearExisting true reverses the stock of the stored lines before they are deleted.
            // useCost is false, and the pattern's IsInput flag, passed as isReturn, sets the stock
            // direction of the new lines.
            saveBillItems(billGuid, list, true, false, isImport);
        }

        // Runs the local sum checks, or the server-side end-of-save, against what was just
        // written. A mismatch throws after the rows are stored. The three -1 price levels ask for
        // no price dialog.
        endSaveBill(windowActivity, billGuid, false, false, -1, -1, -1);

        // Posting happens only for patterns marked IsAutoEntry, and only after the lines and the
        // sum check succeeded.
        if (doPost) {
            String editorUserGuid = userGuid.equals("00000000-0000-0000-0000-000000000000") ? AppContext.userBillGuid : userGuid;
            // Poster 2 inserts a new entry and 3 updates the bill's existing one, matching
            // saveEntryBond's mode values.
            int poster = (entryGuid.equals("00000000-0000-0000-0000-000000000000")) ? 2 : 3;
            // Because billGuid is not zero, saveEntryBond also points Bills.EntryGUID at the
            // returned entry.
            String posted = saveEntryBond(poster, entryGuid, date, time, "", currencyGuid, currencyRate, 0, true, editorUserGuid, billGuid, "00000000-0000-0000-0000-000000000000");
            // BillPoster fills the entry lines only when a real entry GUID came back.
            if (!posted.equals("00000000-0000-0000-0000-000000000000")) {
                new BillPoster(AppContext.getDatabase()).GenerateBillEntry(windowActivity, billGuid);
            }
        }
    }

    /**
     * True when the allow_price_change key has ViewID permission 2.
     */
    public static boolean isPriceChangeAllowed() {
        return isViewIdState("allow_price_change");
    }

    /**
     * Creates a new journal entry first, stamps the date, time and default currency on the lines,
     * and saves them without merging. It then inserts the Bonds header pointing at that entry.
     * Returns the bond GUID, and generates one when the zero GUID is passed.
     */
    public static String saveBond(ScreenBaseActivity windowActivity, String bondGuid, String patternGuid, String date, String time, String notes, String currencyGuid, String customerGuid, ArrayList list) throws Exception {
        int poster = 2;
        // Mode 2 with the zero GUID always inserts a new entry. The entry uses rate 1 and security
        // id 0, is marked posted, is saved under userBillGuid and is linked to no bill or bond
        // here.
        String entryGuid = saveEntryBond(poster, "00000000-0000-0000-0000-000000000000", date, time, notes, currencyGuid, 1, 0, true, AppContext.userBillGuid, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000");

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) continue;

            ((EntryData) list.get(i)).date = date;
            ((EntryData) list.get(i)).dateTime = time;
            // Lines that carry their own currency keep it and their own currencyVal; only lines
            // without one get the bond currency at rate 1.
            if (((EntryData) list.get(i)).currencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
                ((EntryData) list.get(i)).currencyGuid = currencyGuid;
                ((EntryData) list.get(i)).currencyVal = 1;
            }
        }

        // currencySplit and enforceBalance are both off, and mode 1 keeps equal lines separate
        // instead of merging them.
        saveEntryBondItems(windowActivity, entryGuid, list, false, false, 1);

        if (entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return "00000000-0000-0000-0000-000000000000";
        }

        if (bondGuid.equals("00000000-0000-0000-0000-000000000000")) {
            bondGuid = ArbSQLGlobal.newGuid();
        }
        // EditorGUID takes customerGuid when one is given, otherwise the current bill user.
        String editorGuid = customerGuid.equals("00000000-0000-0000-0000-000000000000") ? AppContext.userBillGuid : customerGuid;

        // The bond number is the count of bonds already on the pattern plus one; for example, 7
        // existing bonds give number 8.
        int bondNo = AppContext.countRecords("Bonds", "BondsPatternsGUID = '" + quoteLiteral(patternGuid) + "'") + 1;

        String sql = " insert into Bonds  (Number, GUID, Date, DateTime, NumberRegester, Notes, BondsPatternsGUID, CurrencyGUID, CurrencyVal, IsImport, AccountGUID, EntryGUID, IsOffline, DeviceSave, DeviceID, EditorGUID, ModifiedDate, UserGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        ArbDbStatement statement = AppContext.getDatabase().compileStatement(sql);

        statement.bindInt(1, bondNo);
        statement.bindGuid(2, bondGuid);
        statement.bindDate(3, date);
        statement.bindDateTime(4, time);
        statement.bindStr(5, "");
        statement.bindStr(6, notes);
        statement.bindGuid(7, patternGuid);
        statement.bindGuid(8, currencyGuid);
        statement.bindDouble(9, 1);
        statement.bindBool(10, true); // IsImport
        statement.bindGuid(11, "00000000-0000-0000-0000-000000000000");
        statement.bindGuid(12, entryGuid);
        statement.bindBool(13, AppContext.settingsHolder.isOffline);
        statement.bindInt(14, AppContext.getSessionCode());
        statement.bindInt(15, AppContext.deviceId);
        statement.bindGuid(16, editorGuid);
        statement.bindDateTime(17, AppContext.getDateTimeNow());
        statement.bindGuid(18, AppContext.userBillGuid);
        statement.executeInsert();

        return bondGuid;
    }

    public static boolean isRemoteMode() {
        return mapModeCode() == 4;
    }

    /**
     * Doubles single quotes for use inside a '...' SQL literal. A null argument becomes the text
     * "null" through String.valueOf.
     */
    private static String quoteLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Inserts a customer whose ledger account comes from AccountUtils.insertAccount. The trimmed
     * name is used as both Name and LatinName, and most other columns get empty or zero values.
     */
    public static void insertCustomer(String guid, String accountGuid, String name) throws Exception {
        String code = "";
        String custName = name.trim();
        String password = "";
        String address = "";

        if (custName.equals("")) {
        }

        // A zero guid gets a fresh GUID; any other value is used unchanged as the customer's GUID.
        String customerGuid = guid.equals("00000000-0000-0000-0000-000000000000") ? ArbSQLGlobal.newGuid() : guid;
        // A zero accountGuid is replaced by AppOptions.parentCustomerDef.
        accountGuid = accountGuid.equals("00000000-0000-0000-0000-000000000000") ? AppOptions.parentCustomerDef : accountGuid;

        // The customer number is the highest existing Number plus one.
        int custNo = AppContext.getDatabase().getValueMax("Customers", "Number", "");
        custNo++;

        code = BondCodes.generateCode("Customers", "");

        // The GUID returned here is bound to the AccountGUID column, so the customer row points at
        // the account just created under accountGuid.
        String custEmail = AccountUtils.insertAccount(accountGuid, false, custName, custName, "00000000-0000-0000-0000-000000000000", 0);

        code.equals("");

        String lastDate = AppContext.getDateNow();

        String userGuid = AppContext.userBillGuid;

        String sql = " insert into Customers  (Number, GUID, Code, Name, LatinName, Password, DefExtra, Phone, Mobile, Address, Address2, AddyGUID, Addy2GUID, Email, Latitude, Longitude, Notes, Fingerprint, DefPrice, DateJoin, City, City2, StreetName, StreetName2, BuildingNumber, BuildingNumber2, Postbox, Postbox2, PlotIdentification, PlotIdentification2, Barcode, AccountGUID, IsViewPos, IsWeb, IsView, ModifiedDate, UserGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        ArbDbStatement statement = AppContext.getDatabase().compileStatement(sql);

        statement.bindInt(1, custNo);
        statement.bindGuid(2, customerGuid);
        statement.bindStr(3, code);
        statement.bindStr(4, custName);
        statement.bindStr(5, custName);
        statement.bindStr(6, password);
        statement.bindDouble(7, 0);
        statement.bindStr(8, "");
        statement.bindStr(9, "");
        statement.bindStr(10, address);
        statement.bindStr(11, "");
        statement.bindGuid(12, "00000000-0000-0000-0000-000000000000");
        statement.bindGuid(13, "00000000-0000-0000-0000-000000000000");
        statement.bindStr(14, "");
        statement.bindDouble(15, 0.0);
        statement.bindDouble(16, 0.0);
        statement.bindStr(17, "");
        statement.bindStr(18, "");
        statement.bindInt(19, 0);
        statement.bindDate(20, lastDate);
        statement.bindStr(21, "");
        statement.bindStr(22, "");
        statement.bindStr(23, "");
        statement.bindStr(24, "");
        statement.bindStr(25, "");
        statement.bindStr(26, "");
        statement.bindStr(27, "");
        statement.bindStr(28, "");
        statement.bindStr(29, "");
        statement.bindStr(30, "");
        statement.bindStr(31, "");
        statement.bindGuid(32, custEmail);
        statement.bindBool(33, true);
        statement.bindBool(34, true);
        statement.bindBool(35, true);
        statement.bindDateTime(36, AppContext.getDateTimeNow());
        statement.bindGuid(37, userGuid);
        statement.executeInsert();
    }

    public static boolean isPartialSync() {
        return mapModeCode() == 3;
    }

    /**
     * Creates relativePath and each of its parent folders under extCardRoot, one level at a time.
     * A writable root uses File.mkdirs; otherwise a non-empty documentsUri sends creation through
     * the document tree; with neither, nothing is created. Errors are logged, not thrown.
     */
    public static void createFolders(AccountMainActivity activity, String documentsUri, File extCardRoot, String relativePath) {
        String separator = File.separator;
        try {
            if (extCardRoot == null) return;

            // Trace for "db/files": the separator at index 2 makes dir "/db" and leaves "/files".
            // The separator now at index 0 is dropped, leaving "files" for the last step, which
            // makes "/db/files". Building level by level lets the document path work, because
            // createDocumentDirectory adds only one folder inside an existing parent.
            int index = relativePath.indexOf(separator);
            String dir = "";
            while (index >= 0) {
                if (index == 0) {
                    relativePath = relativePath.substring(1);
                } else {
                    dir = dir + separator + relativePath.substring(0, index);
                    relativePath = relativePath.substring(index);
                    if (extCardRoot.canWrite()) {
                        createDirectory(extCardRoot, dir);
                    } else if (!documentsUri.equals("")) {
                        createDocumentDirectory(activity, documentsUri, extCardRoot, dir);
                    }
                }

                index = relativePath.indexOf(separator);
            }

            // Last dir
            if (relativePath.equals("")) return;

            dir = dir + separator + relativePath;
            if (extCardRoot.canWrite()) {
                createDirectory(extCardRoot, dir);
            } else {
                if (documentsUri.equals("")) return;
                createDocumentDirectory(activity, documentsUri, extCardRoot, dir);
            }
        } catch (Exception exc) {
            ArbGlobal.addError("SD001", exc);
        }
    }
    /**
     * Names under assets/images, listed by loadImageWithFallback on its first fallback lookup and
     * reused afterwards.
     */
    public static String[] assetImageNames = null;

    public static boolean isMode6() {
        return mapModeCode() == 6;
    }

    /**
     * Creates the relativePath folders on up to three roots: internal storage, external storage
     * through copyToDefault, and a removable volume. No file content is copied.
     */
    public static void copyToStorage(String relativePath) {
        {
            File internal = AppStorage.getInternalFilesDir(AppContext.mainActivity);
            AccountMainActivity mActElmt = AppContext.mainActivity;
            String treeId = "";
            // With an empty treeId, canWriteFile is simply the folder's canWrite.
            if (canWriteFile(internal, treeId)) {
                AppStorage.createFolders(mActElmt, treeId, AppStorage.getInternalFilesDir(AppContext.mainActivity), relativePath);
            }
            treeId = AppOptions.documentExternal;
            // A non-empty documentExternal tree makes canWriteFile true even for a read-only root,
            // so folder creation then goes through the tree.
            if (canWriteFile(getExternalStorageDir(), treeId)) {
                copyToDefault(relativePath);
            }
            treeId = "";
            // The SD-card tree is used only when useSdCardTree is set. Otherwise the removable
            // root must itself be writable.
            if (AppOptions.useSdCardTree) {
                treeId = AppOptions.documentSDCard;
            }
            if (canWriteFile(findAlternateStorage(), treeId)) {
                String treeId2 = "";
                if (AppOptions.useSdCardTree) {
                    treeId2 = AppOptions.documentSDCard;
                }
                AppStorage.createFolders(AppContext.mainActivity, treeId2, findAlternateStorage(), relativePath);
            }
        }

    }

    public static boolean isMode5() {
        return mapModeCode() == 5;
    }

    /**
     * Creates the last folder named in directory inside the document tree, assuming its parents
     * exist. It does nothing when the parent document is not found or the folder is already there.
     */
    public static void createDocumentDirectory(Context cntAct, String treeId, File folderDef, String directory) {
        try {
            // asPart false returns the document that holds the last path segment, not the segment
            // itself.
            DocumentFile docu = findDocumentFile(cntAct, folderDef, treeId, directory, false);
            if (docu == null) {
                return;
            }
            // Only the final name is created. For example, "/db/files" yields a "files" folder
            // inside the "db" document.
            directory = AppStorage.getFileNameFromPath(directory);
            if (docu.findFile(directory) != null) {
                return;
            }

            docu.createDirectory(directory);

        } catch (Exception ex) {
            ArbGlobal.addError("SD002", ex);
        }
    }

    public static boolean isMode2() {
        return mapModeCode() == 2;
    }

    /**
     * mkdirs also creates missing parents. An existing directory is left alone, and the result of
     * mkdirs is not checked.
     */
    public static void createDirectory(File folderDef, String directoryTemp) {
        File dirc1 = new File(folderDef, directoryTemp);
        if (!dirc1.isDirectory()) {
            ArbGlobal.addMes("create: " + directoryTemp);
            dirc1.mkdirs();
        }
    }

    /**
     * getDecimalPlaces returns the branch taxSystem value. Values 1, 2, 3, 5, 7 and 9 count as
     * local; anything else, including 0, does not.
     */
    public static boolean isLocalMode() {
        int mapMode = getDecimalPlaces();
        if (mapMode == 3
                || mapMode == 1
                || mapMode == 2
                || mapMode == 9
                || mapMode == 5
                || mapMode == 7) {
            return true;
        }
        return false;
    }

    /**
     * Creates relativePath on external storage, through the documentExternal tree when the root
     * itself is not writable.
     */
    public static void copyToDefault(String relativePath) {
        AccountMainActivity mActElmt = AppContext.mainActivity;
        File external = AppStorage.getExternalStorageDir();
        AppStorage.createFolders(mActElmt, AppOptions.documentExternal, external, relativePath);
    }

    /**
     * Returns false only when external storage is not writable and no document tree is configured;
     * when showWarning is set it first posts UiActionTask code 7 to the UI thread. Any exception
     * is logged and the method returns true.
     */
    public static boolean checkWritableOrWarn(final ScreenBaseActivity actElmt, final String mes, boolean showWarning) {
        try {
            if (!AppStorage.getExternalStorageDir().canWrite() && AppOptions.documentExternal.equals("")) {
                if (showWarning) {
                    actElmt.runOnUiThread(new UiActionTask(actElmt, mes, 7));
                }
                return false;
            }
        } catch (Exception ex3) {
            ArbGlobal.addError("DB398", ex3);
        }
        return true;
    }

    /**
     * Creates the database sub-folders on every storage root. With force true it runs only while
     * autoPost is still true; with force false it always runs. autoPost is cleared afterwards in
     * both cases.
     */
    public static void createDefaultPaths(boolean force) {
        if (!autoPost && force) {
            return;
        }

        try {
            ArbGlobal.addMes("********************************createPathDef01");
            AppStorage.copyToStorage(StoragePaths.getDatabaseFolder() + "files");
            AppStorage.copyToStorage(StoragePaths.getDatabaseFolder() + "backups");
            AppStorage.copyToStorage(StoragePaths.getDatabaseFolder() + "images");
            AppStorage.copyToStorage(StoragePaths.getDatabaseFolder() + "logo");
            AppStorage.copyToStorage(StoragePaths.getDatabaseFolder() + "print");
            AppStorage.copyToStorage(StoragePaths.getDatabaseFolder() + "documents");
            AppStorage.copyToStorage(StoragePaths.getDatabaseFolder() + "reports");
            AppStorage.copyToStorage(StoragePaths.getDatabaseFolder() + "temp");

            ArbGlobal.addMes("****createPathDef02");
        } catch (Exception ex2) {
            ArbGlobal.addError("DB339", ex2);
        } finally {
            autoPost = false;
        }
    }

    /**
     * Same test as isLocalMode but without value 1: taxSystem 2, 3, 5, 7 or 9.
     */
    public static boolean isRemoteMode2() {
        int mapMode = getDecimalPlaces();
        if (mapMode == 3
                || mapMode == 2
                || mapMode == 9
                || mapMode == 5
                || mapMode == 7) {
            return true;
        }
        return false;
    }

    /**
     * Replaces commas, apostrophes and backslashes with spaces, so "a'b,c" becomes "a b c". The
     * length of the text is unchanged.
     */
    public static String sanitizeName(String name) {
        name = name.replace(",", " ");
        name = name.replace("'", " ");
        name = name.replace("\\", " ");
        return name;
    }

    /**
     * True when the ModifiedID permission for the key is 2.
     */
    public static boolean isModifiedIdState(String otherA) {
        return AppStorage.getWindowIdentifier("ModifiedID", otherA) == 2;
    }

    // Fix Java floating point error
    public static double fixFloatingError(double fix) {
        // Only values whose text has a dot and a "999" run that starts after the first character
        // are changed. Every other value, and any parsing failure, comes back as it was.
        try {
            String fixStr = Double.toString(fix);
            int fixPos = fixStr.indexOf(".");
            if (fixPos > 0 && fixStr.indexOf("999") > 0) {
                // fixLast is the text after the dot, for example "7999999999999999" for
                // 0.7999999999999999.
                String fixLast = fixStr.substring(fixPos + 1, fixStr.length());
                String fixLast1 = fixLast.substring(fixLast.length() - 1, fixLast.length());
                // When the last digit is 9, one unit of the last printed place is added. Sixteen
                // digits give 0.0000000000000001, which turns 0.7999999999999999 into 0.8.
                if (fixLast1.equals("9") && fixLast.indexOf("999") >= 0) {
                    String fixLast3 = "0.";
                    for (int fixPos2 = 1; fixPos2 < fixLast.length(); fixPos2++) {
                        fixLast3 = fixLast3 + "0";
                    }
                    return fix + Double.parseDouble(fixLast3 + "1");
                } else {
                    // Otherwise, when the second-last digit is 9, one unit of that place is added
                    // instead: 10 to the power minus (digits - 1).
                    fixLast1 = fixLast.substring(fixLast.length() - 2, fixLast.length() - 1);
                    if (fixLast1.equals("9") && fixLast.indexOf("999") >= 0) {
                        String fixLast3 = "0.";
                        for (int fixPos2 = 2; fixPos2 < fixLast.length(); fixPos2++) {
                            fixLast3 = fixLast3 + "0";
                        }
                        return fix + Double.parseDouble(fixLast3 + "1");
                    }
                }
            }
            return fix;
        } catch (Exception ex3) {
            return fix;
        }
    }

    /**
     * True only when requireDeviceGuid is set and the branch record found for the device uuid has
     * a non-zero GUID. The company getters use this to decide whether the device's branch may
     * replace the default branch's values.
     */
    public static boolean hasDeviceGuid() {
        String guidDevice = "";
        boolean needGuidDevice = AppOptions.requireDeviceGuid;
        if (needGuidDevice) {
            SettingsHolder sHolder = AppContext.settingsHolder;
            guidDevice = sHolder.uuid;
            BranchRecord userItem = sHolder.findAccount(guidDevice);
            if (!userItem.guid.equals("00000000-0000-0000-0000-000000000000")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the first 10 characters, the yyyy-MM-dd part of a stored date-time. Blank input gives
     * "", and shorter input is returned as it is.
     */
    public static String truncateDate(String date) {
        try {
            if (date.trim().equals("")) {
                return "";
            }
            if (date.length() > 10) {
                date = date.substring(0, 10);
            }
        } catch (Exception ex) {
        }
        return date;
    }

    /**
     * True when the ViewID permission for the key is 2. Most feature checks in the app go through
     * this method or its aliases.
     */
    public static boolean isViewIdState(String otherA) {
        return AppStorage.getWindowIdentifier("ViewID", otherA) == 2;
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-ddTHH:mm:ssZ" by text replacement only; no
     * time-zone conversion takes place.
     */
    public static String toIsoDateTime(String dbDate) {
        try {
            String isoDate = dbDate.replace(" ", "T");
            isoDate += "Z";
            return isoDate;
        } catch (Exception ex3) {
            ArbGlobal.addError("DB394", ex3);
            return dbDate;
        }
    }

    /**
     * Decodes an image by file path when the root is writable, otherwise through the document tree
     * named by treeId. Returns null when the file is absent, the tree is empty or not found, or
     * decoding fails.
     */
    public static Bitmap loadBitmap(AccountMainActivity mainElmt, String treeId, File external, String relativePath) {
        Bitmap bitmap = null;
        try {
            if (external.canWrite()) {
                File imgFile = new File(external, relativePath);

                if (imgFile.exists()) {
                    bitmap = BitmapFactory.decodeFile(imgFile.getPath());
                }
            } else {
                if (!treeId.equals("")) {
                    DocumentFile doc = null;
                    try {
                        doc = findDocumentFile(mainElmt, external, treeId, relativePath, true);
                    } catch (Exception ex) {
                        ArbGlobal.addError("SD013", ex);
                    }

                    if (doc != null) {
                        // The absolute path is passed on; findDocumentFile strips the root path
                        // again before it walks the tree.
                        bitmap = loadBitmapFromDocument(mainElmt, treeId, external, new File(external, relativePath).getPath());
                    }
                }
            }
        } catch (Exception ex2) {
            ArbGlobal.addError("SD015", ex2);
        }
        return bitmap;
    }

    /**
     * Returns the date part with '-' replaced by '/', then a space and formatTime of the same
     * text, e.g. "yyyy/MM/dd 01:05 PM" in 12-hour mode.
     */
    public static String formatDateWithDay(String date) {
        String shortDate = truncateDate(date);
        shortDate = shortDate.replace("-", "/");
        return shortDate + " " + formatTime(date);
    }

    /**
     * Looks in external storage under <database folder>/images/<guid>. Empty or zero GUIDs return
     * null without touching storage.
     */
    public static Bitmap loadExternalImage(String guidImage) {
        if (guidImage.equals("") || guidImage.equals("00000000-0000-0000-0000-000000000000")) {
            return null;
        }
        String relativePath = StoragePaths.getDatabaseFolder() + "images";
        relativePath = relativePath + File.separator + guidImage;
        return loadBitmap(AppContext.mainActivity, AppOptions.documentExternal, AppStorage.getExternalStorageDir(), relativePath);
    }

    /**
     * Parses the yyyy-MM-dd prefix and returns the English weekday name. Blank or unparseable text
     * gives "".
     */
    public static String getDayName(String dateTime) {
        try {
            if (dateTime.trim().equals("")) {
                return "";
            }
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date dates = format1.parse(dateTime);
            Calendar c = Calendar.getInstance();
            c.setTime(dates);
            int day = c.get(Calendar.DAY_OF_WEEK);
            switch (day) {
                case Calendar.SUNDAY:
                    return "Sunday";
                case Calendar.MONDAY:
                    return "Monday";
                case Calendar.TUESDAY:
                    return "Tuesday";
                case Calendar.WEDNESDAY:
                    return "Wednesday";
                case Calendar.THURSDAY:
                    return "Thursday";
                case Calendar.FRIDAY:
                    return "Friday";
                case Calendar.SATURDAY:
                    return "Saturday";
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Loads an image from internal storage. When it is absent and useDefaultImages is set, it
     * tries an asset named exactly guidImage under assets/images.
     */
    public static Bitmap loadImageWithFallback(String guidImage, boolean useDefaultImages) {
        if (guidImage.equals("") || guidImage.equals("00000000-0000-0000-0000-000000000000")) {
            return null;
        }
        String relativePath = StoragePaths.getDatabaseFolder() + "images";
        relativePath = relativePath + File.separator + guidImage;
        Bitmap bitmap = loadBitmap(AppContext.mainActivity, "", AppStorage.getInternalFilesDir(AppContext.mainActivity), relativePath);
        if (bitmap == null && useDefaultImages) {
            Context cntAct = AppContext.mainActivity;
            try {
                if (assetImageNames == null) {
                    try {
                        assetImageNames = cntAct.getAssets().list("images");
                    } catch (Exception ex3) {
                        ArbGlobal.addError("DB339", ex3);
                    }
                }
                // Names must match exactly, so a bundled default image must be stored under the
                // bare GUID with no extension.
                for (int i = 0; i < assetImageNames.length; i++) {
                    if (assetImageNames[i].equals(guidImage)) {
                        InputStream inputStream = cntAct.getAssets().open("images/" + guidImage);
                        try {
                            return BitmapFactory.decodeStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                    }
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB339", ex);
            }
        }
        return bitmap;
    }

    /**
     * Deletes path and everything under it in internal storage, including the folder itself. A
     * read-only internal folder leaves everything in place.
     */
    public static void clearFolder(String path) {
        File internal = AppStorage.getInternalFilesDir(AppContext.mainActivity);
        if (!internal.canWrite()) {
            return;
        }
        deleteRecursive(internal, path);
    }

    /**
     * Same lookup as loadExternalImage, but in the logo folder.
     */
    public static Bitmap loadLogoBitmap(String guidLogo) {
        if (guidLogo.equals("") || guidLogo.equals("00000000-0000-0000-0000-000000000000")) {
            return null;
        }
        String logoPath = StoragePaths.getDatabaseFolder() + "logo";
        logoPath = logoPath + File.separator + guidLogo;
        return loadBitmap(AppContext.mainActivity, AppOptions.documentExternal, AppStorage.getExternalStorageDir(), logoPath);
    }


    /**
     * Depth-first delete: files are removed, sub-folders recurse, and then the folder itself is
     * removed. Returns true unless an exception is thrown, even when single deletes fail.
     */
    public static boolean deleteRecursive(File folderDef, String directoryTemp) {
        try {
            File fileTemp = new File(folderDef, directoryTemp);
            File[] fileArr = fileTemp.listFiles();
            // listFiles returns null for a plain file or a missing path, which is then deleted
            // directly.
            if (fileArr == null) {
                boolean done = fileTemp.delete();
                return true;
            }

            for (int i = 0; i < fileArr.length; i++) {
                if (fileArr[i].isDirectory()) {
                    deleteRecursive(fileTemp, fileArr[i].getName());
                } else {
                    boolean done = fileArr[i].delete();
                }
            }

            boolean done = fileTemp.delete();
            return true;
        } catch (Exception ex) {
            ArbGlobal.addError("SD012", ex);
            return false;
        }
    }

    /**
     * Logo lookup in internal storage. The empty treeId gives no document-tree fallback.
     */
    public static Bitmap loadInternalLogo(String guidLogo) {
        if (guidLogo.equals("") || guidLogo.equals("00000000-0000-0000-0000-000000000000")) {
            return null;
        }
        String logoPath = StoragePaths.getDatabaseFolder() + "logo";
        logoPath = logoPath + File.separator + guidLogo;
        return loadBitmap(AppContext.mainActivity, "", AppStorage.getInternalFilesDir(AppContext.mainActivity), logoPath);
    }

    /**
     * Deletes relativePath under external: with File.delete when the root is writable, otherwise
     * through the treeId document tree. Returns false when neither route is available or the
     * document is not found.
     */
    public static boolean deleteFile(Context cntAct, String treeId, File external, String relativePath) {
        try {
            if (external.canWrite()) {
                return new File(external, relativePath).delete();
            }

            if (!treeId.equals("")) {
                try {
                    DocumentFile doc = findDocumentFile(cntAct, external, treeId, relativePath, true);
                    if (doc != null) {
                        doc.delete();
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception ex3) {
                    ArbGlobal.addError("SD013", ex3);
                    return false;
                }
            }
            return false;
        } catch (Exception ex) {
            ArbGlobal.addError("SD014", ex);
            return false;
        }
    }

    /**
     * Resolves a path to a DocumentFile under the tree URI treeId; external is the real folder the
     * tree stands for. Returns null when the tree cannot be opened, a segment is missing, or
     * anything throws.
     */
    public static DocumentFile findDocumentFile(Context cntAct, File external, String treeId, String relativePath, boolean asPart) {
        try {
            // Paths may come in absolute or relative. The root path prefix and one leading
            // separator are removed, so only the part below the tree root is walked.
            String relDir = external.getPath();
            if (relativePath.indexOf(relDir) >= 0) {
                relativePath = relativePath.replace(relDir, "");
            }

            if (relativePath.indexOf(File.separator) == 0) {
                relativePath = relativePath.substring(1, relativePath.length());
            }

            DocumentFile itemDoc = null;
            try {
                // Persistable read and write permission is taken on every call. Any failure here,
                // such as a bad URI or a refused grant, makes the lookup return null.
                Uri uri = Uri.parse(treeId);
                itemDoc = DocumentFile.fromTreeUri(cntAct, uri);
                cntAct.grantUriPermission(cntAct.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                cntAct.getContentResolver().takePersistableUriPermission(uri, takeFlags);
            } catch (Exception ex31) {
                itemDoc = null;
            }

            if (itemDoc == null) {
                return null;
            }

            // Walks one segment per pass. For example, "db/images/x" descends into db, then into
            // images, and leaves "x".
            while (true) {
                int relEnd = relativePath.indexOf(File.separator);
                if (relEnd <= 0) {
                    break;
                }
                relEnd = relativePath.indexOf(File.separator);
                String partTmp = relativePath.substring(0, relEnd);
                itemDoc = itemDoc.findFile(partTmp);
                if (itemDoc == null) {
                    return null;
                }
                relEnd = relativePath.indexOf(File.separator);
                relEnd++;
                relativePath = relativePath.substring(relEnd);
            }

            // asPart true also resolves the final segment and returns null when it is missing.
            // asPart false returns the folder that holds it, which is what createDocumentDirectory
            // and copyFileSafe need.
            if (asPart && !relativePath.equals("")) {
                return itemDoc.findFile(relativePath);
            }
            return itemDoc;
        } catch (Exception ex) {
            ArbGlobal.addError("SD019", ex);
        }
        return null;
    }

    /**
     * Deletes an entry and its lines. On the stored-procedure path the procedure does all of it.
     * Locally the account balances are reversed first, while the lines still exist, and both
     * deletes then run as one batch.
     */
    public static void deleteEntryBond(String guidEntrybond) throws Exception {
        if (AppOptions.isMssqlSyncEnabled()) {
            String mssql = "exec proDeleteEntryBond '" + guidEntrybond + "'";
            AppContext.getDatabase().execSQL(mssql);
            return;
        }

        AccountUtils.updateAccountBalances(guidEntrybond, true);
        String sql = "delete from EntryBondsItems where ParentGUID = '"
                + guidEntrybond + "'" + ArbSQLConst.NewLineSQL;
        sql += "delete from EntryBonds where GUID = '"
                + guidEntrybond + "'" + ArbSQLConst.NewLineSQL;
        AppContext.getDatabase().execSQL(sql);
    }

    /**
     * A negative decimalPlaces is clamped to 0 in AppOptions itself before formatting with the
     * useGrouping option.
     */
    public static String formatAmount(double dbValue, boolean isClear) {
        if (AppOptions.decimalPlaces < 0) {
            AppOptions.decimalPlaces = 0;
        }
        return formatNumber(dbValue, isClear, AppOptions.decimalPlaces, AppOptions.useGrouping);
    }


    /**
     * Deletes a bill, its lines and its entry. Locally, stock is adjusted from the stored lines
     * first, and the EntryGUID is read before the Bills row is removed, since it cannot be read
     * afterwards.
     */
    public static void deleteBill(String billGuid, String fieldName, boolean modAdd) throws Exception {
        if (AppOptions.isMssqlSyncEnabled()) {
            String mssql = "exec proDeleteBill '" + billGuid + "'";
            AppContext.getDatabase().execSQL(mssql);
            return;
        }

        MaterialQueries.adjustStockFromBill("BillItems", billGuid, fieldName, modAdd, false);
        String guidEntry = AppContext.getDatabase().getValueGuid("Bills", "EntryGUID", SqlHelpers.concatThree("GUID = '", billGuid, "'"));
        String sql = SqlHelpers.newBuilderThree("delete from BillItems where ParentGUID = '",
                billGuid, "'").append(ArbSQLConst.NewLineSQL).toString();
        sql += "delete from Bills where GUID = '" + billGuid + "'" + ArbSQLConst.NewLineSQL;

        AppContext.getDatabase().execSQL(sql);
        deleteEntryBond(guidEntry);
    }


    /**
     * Formats a number for display. Trailing fractional zeros are stripped in every mode, so fixed
     * decimals only cap the digits: 1234.5 with 2 places and usMode gives "1,234.5". A zero result
     * becomes "" unless isClear is true, and any exception gives "0".
     */
    public static String formatNumber(double dbValue, boolean isClear, int decimalPlaces, boolean usMode) {
        dbValue = fixFloatingError(dbValue);
        try {
            boolean opt1 = AppOptions.useFixedDecimals;
            String value = "0";
            // useFixedDecimals rounds to decimalPlaces through DecimalFormat (grouped, usMode) or
            // String.format (ungrouped). Otherwise the raw Double text is cut without rounding.
            if (opt1) {
                String locale = "";
                if (usMode) {
                    String frmtVal = "";
                    for (int i = 0; i < decimalPlaces; i++) {
                        frmtVal += "0";
                    }
                    if (!frmtVal.equals("")) {
                        frmtVal = "." + frmtVal;
                    }
                    locale = "#,###" + frmtVal;
                    if (!usMode) {
                        locale = locale.replace(",", "");
                    }
                    // A US-locale format keeps ',' for grouping and '.' for decimals whatever the
                    // device locale, so the later "." checks work.
                    DecimalFormat decFrmt = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
                    decFrmt.applyPattern(locale);
                    value = decFrmt.format(dbValue);
                    // A pattern such as "#,###.00" prints zero as ".00", which equals frmtVal, so
                    // that text is turned back into "0".
                    if (value.equals(frmtVal)) {
                        value = "0";
                    }
                } else {
                    // With decimalPlaces 2 the format is "%.2f", so 1234.567 becomes "1234.57".
                    value = String.format(Locale.US, "%." + Integer.toString(decimalPlaces) + "f", dbValue);
                }

            } else {
                value = Double.toString(dbValue);
                // Scientific text such as "1.0E10" is replaced by the default-locale NumberFormat
                // output without grouping.
                if (value.indexOf("E") > 0) {
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setGroupingUsed(false);
                    value = nf.format(dbValue);
                }

                if (value.indexOf(".") > 0) {
                    int valDot = value.indexOf(".");
                    // Truncates rather than rounds: "3.14159" with 2 places becomes "3.14".
                    if (valDot > 0 && valDot < (value.length() - 1 - decimalPlaces)) {
                        value = value.substring(0, valDot + 1 + decimalPlaces);
                    }
                }
            }

            // These three checks only remove the suffix when it ends the text, e.g. "12.0" to "12"
            // and "10.00" to "10".
            if ((value.indexOf(".") > 0) && (value.indexOf(".0") == (value.length() - 2))) {
                value = value.replace(".0", "");
            }
            if ((value.indexOf(".") > 0) && (value.indexOf(".00") == (value.length() - 3))) {
                value = value.replace(".00", "");
            }
            if ((value.indexOf(".") > 0) && (value.indexOf(".000") == (value.length() - 4))) {
                value = value.replace(".000", "");
            }


            // Any trailing zeros left after the dot are removed one by one, so "1.2500" becomes
            // "1.25".
            if (value.indexOf(".") > 0) {
                int valDot = value.indexOf(".");
                boolean isZero = true;
                for (int i = value.length() - 1; i > valDot; i--) {
                    if (!isZero) {
                        continue;
                    }
                    String vVal = value.substring(i, i + 1);
                    if (vVal.equals("0")) {
                        value = value.substring(0, i);
                    } else {
                        isZero = false;
                    }
                }

            }

            // A dot left at the very end is removed, e.g. "5." becomes "5".
            if (value.indexOf(".") == (value.length() - 1)) {
                value = value.replace(".", "");
            }
            // Negative zero prints as "0".
            if (value.equals("-0")) {
                value = "0";
            }
            boolean isZero = false;

            isZero = value.equals("0");
            // Zero shows as empty text unless isClear asks to keep it.
            if (isZero) {
                if (!isClear) {
                    value = "";
                }
            }

            return value;
        } catch (Exception ex) {
            return "0";
        }
    }


    /**
     * Deletes the image from the internal and external images folders, and the same name from the
     * external logo folder. Empty and zero GUIDs are ignored.
     */
    public static void deleteImages(String guidImage) {
        if (guidImage.equals("")
                || guidImage.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }

        if (!(guidImage.equals("")
                || guidImage.equals("00000000-0000-0000-0000-000000000000"))) {
            String relativePath = StoragePaths.getDatabaseFolder() + "images";
            relativePath = relativePath + File.separator + guidImage;
            boolean isDel = deleteFile(AppContext.mainActivity, "", AppStorage.getInternalFilesDir(AppContext.mainActivity), relativePath);
        }

        if (!(guidImage.equals("")
                || guidImage.equals("00000000-0000-0000-0000-000000000000"))) {
            String relativePath = StoragePaths.getDatabaseFolder() + "images";
            relativePath = relativePath + File.separator + guidImage;
            boolean isDel = deleteFile(AppContext.mainActivity,
                    AppOptions.documentExternal,
                    AppStorage.getExternalStorageDir(),
                    relativePath);
        }

        if (!(guidImage.equals("")
                || guidImage.equals("00000000-0000-0000-0000-000000000000"))) {
            String relativePath = StoragePaths.getDatabaseFolder() + "logo";
            relativePath = relativePath + File.separator + guidImage;
            boolean isDel = deleteFile(AppContext.mainActivity,
                    AppOptions.documentExternal,
                    AppStorage.getExternalStorageDir(),
                    relativePath);
        }

    }


    /**
     * Like formatNumber without a decimal limit. It trims ".0", ".00" or ".000" at the end and
     * cuts the text at the first ".0000", so 2.00001 gives "2" and 2.5 stays "2.5".
     */
    public static String formatDecimal(double dbValue, boolean isClear) {
        try {
            dbValue = fixFloatingError(dbValue);
            String value = Double.toString(dbValue);
            if ((value.indexOf(".") > 0) && (value.indexOf(".0") == (value.length() - 2))) {
                value = value.replace(".0", "");
            }
            if ((value.indexOf(".") > 0) && (value.indexOf(".00") == (value.length() - 3))) {
                value = value.replace(".00", "");
            }
            if ((value.indexOf(".") > 0) && (value.indexOf(".000") == (value.length() - 4))) {
                value = value.replace(".000", "");
            }
            if (value.indexOf(".") > 0) {
                int valDot = value.indexOf(".0000");
                if (valDot > 0) {
                    value = value.substring(0, valDot);
                }
            }
            if (value.equals("-0")) {
                value = "0";
            }
            boolean isZero = false;
            isZero = value.equals("0");
            if (isZero) {
                if (!isClear) {
                    value = "";
                }
            }

            return value;
        } catch (Exception ex) {
            return "0";
        }
    }


    /**
     * Splits lines whose cost center has Type 2 into one line per CostItems row, each carrying
     * Rate percent of the original debit, credit and balance; debit 200 at rates 60 and 40 gives
     * 120 and 80. The original line is zeroed and its accountGuid cleared, and the new lines are
     * appended to the same list.
     */
    public static void distributeCostItems(ArrayList<EntryData> list) {
        String costGuids = "";
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // The contains test on the text already built skips GUIDs that are listed.
                if (!costGuids.contains(list.get(i).costGuid)) {
                    if (!costGuids.equals("")) {
                        costGuids += ",";
                    }
                    costGuids += "'" + list.get(i).costGuid + "'";
                }
            }
        }
        if (costGuids.equals("")) {
            return;
        }
        String sql = " select GUID from Cost";
        sql += " where Type = 2 and GUID in (" + costGuids + ")";
        ArbDbCursor cur = AppContext.getDatabase().rawQuery(sql);
        try {
            if (cur.getCountRow() == 0) {
                return;
            }
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String costGuid = cur.getGuid("GUID");
                sql = " select CostItems.CostGUID, CostItems.Rate from Cost ";
                sql += " inner join CostItems on CostItems.ParentGUID = Cost.GUID ";
                sql += " where Type = 2 and Cost.GUID = '" + costGuid + "'";
                sql += " order by CostItems.Number ";
                ArbDbCursor cur20 = AppContext.getDatabase().rawQuery(sql);
                try {
                    // New lines are appended during the scan. They carry the child cost GUIDs, so
                    // they match costGuid again only if a child repeats the parent.
                    for (int i = 0; i < list.size(); i++) {
                        if (!list.get(i).costGuid.equals(costGuid)) {
                            continue;
                        }
                        // Lines with nothing to split keep their cost center and account.
                        if (list.get(i).debit == 0
                                && list.get(i).credit == 0) {
                            continue;
                        }
                        // The rate cursor is rewound for every matching line.
                        cur20.moveToFirst();
                        while (!cur20.isAfterLast()) {
                            String costItemGuid = cur20.getGuid("CostGUID");
                            double v1 = list.get(i).debit * cur20.getDouble("Rate") / 100;
                            double v2 = list.get(i).credit * cur20.getDouble("Rate") / 100;
                            double vBal = list.get(i).balance * cur20.getDouble("Rate") / 100;
                            EntryData item = new EntryData();
                            item.accountGuid = list.get(i).accountGuid;
                            item.notes = list.get(i).notes;
                            item.debit = v1;
                            item.credit = v2;
                            item.balance = vBal;
                            item.costGuid = costItemGuid;
                            item.currencyGuid = list.get(i).currencyGuid;
                            item.date = list.get(i).date;
                            item.contraAccGuid = list.get(i).contraAccGuid;
                            item.vatAccountGuid = list.get(i).vatAccountGuid;
                            item.dateTime = list.get(i).dateTime;
                            item.currencyVal = list.get(i).currencyVal;
                            list.add(item);
                            cur20.moveToNext();
                        }
                        list.get(i).debit = 0;
                        list.get(i).credit = 0;
                        list.get(i).accountGuid = "00000000-0000-0000-0000-000000000000";
                    }
                } finally {
                    cur20.close();
                }
                cur.moveToNext();
            }

        } finally {
            cur.close();
        }
    }

    /**
     * Shorthand for formatWithQtyDecimals with isClear false, so zero comes back as "".
     */
    public static String formatNumberPlain(double dbValue) {
        return formatWithQtyDecimals(dbValue, false);
    }

    /**
     * POSTs the key/value pairs as one JSON object and returns the response body, each line
     * trimmed and ending in a newline. Returns "" on any failure, and logs it only when showErrors
     * is set.
     */
    public static String postJson (String url, boolean ssl, List<KeyValuePair> items, boolean showErrors) {
        try {

            // The URL scheme decides which connection openConnection returns; ssl only chooses the
            // cast.
            HttpURLConnection urlc = ssl ? (HttpsURLConnection) new URL (url).openConnection () : (HttpURLConnection) new URL (url).openConnection ();
            urlc.setRequestMethod ("POST");
            urlc.setRequestProperty ("Content-Type", "application/json;charset=UTF-8");
            urlc.setRequestProperty ("Accept", "application/json");
            urlc.setDoOutput (true);
            urlc.setDoInput (true);

            JSONObject jsonParam = new JSONObject ();
            for (int i = 0; i < items.size (); i++) {
                // Values are put as given, so their Java types decide the JSON types. Each pair is
                // logged when ArbDeveloper.isApp is set.
                jsonParam.put (items.get (i).key, items.get (i).value);
                if (ArbDeveloper.isApp)
                    ArbGlobal.addMes (items.get (i).key + ":" + items.get (i).value.toString ());
            }

            DataOutputStream wr = new DataOutputStream (urlc.getOutputStream ());
            String tmp, result = "";
            try {
                byte[] bytesToPost = jsonParam.toString ().getBytes ("UTF-8");
                wr.write (bytesToPost);

                // Reading the response sends the request. An error status makes getInputStream
                // throw, and the method then returns "".
                InputStreamReader in = new InputStreamReader (urlc.getInputStream ());
                BufferedReader br = new BufferedReader (in);

                try {
                    while ((tmp = br.readLine ()) != null) {
                        result = result + tmp.trim () + "\n";
                    }
                } finally {
                    br.close ();
                }

                wr.flush ();
            } finally {
                try {
                    wr.close ();
                } finally {
                    urlc.disconnect ();
                }
            }
            if (ArbDeveloper.isApp)
                ArbGlobal.addMes (result);
            return result;

        } catch (Exception e) {
            if (showErrors) ArbGlobal.addError ("DB055", e);
        }
        return "";
    }

    /**
     * Opens the document found under the tree and decodes it as a bitmap. Returns null when it is
     * not found or anything fails.
     */
    public static Bitmap loadBitmapFromDocument (Context context, String subFolder, File rootPath, String subPath) {
        try {
            DocumentFile file = findDocumentFile (context, rootPath, subFolder, subPath, true);
            if (file == null) return null;

            InputStream s = AppContext.mainActivity.getContentResolver ().openInputStream (file.getUri ());
            BufferedInputStream bufferedInputStream = new BufferedInputStream (s);
            try {
                return BitmapFactory.decodeStream (bufferedInputStream);
            } finally {
                s.close ();
                bufferedInputStream.close ();
            }
        } catch (Exception ex) {
            ArbGlobal.addError ("SD008", ex);
            return null;
        }
    }

    /**
     * Shows the bitmap and the device id in a dialog whose OK button closes it. A null bitmap
     * shows nothing.
     */
    public static void showBitmapDialog (final AccountMainActivity activity, Bitmap bmp) {
        if (bmp == null) return;
        try {
            LocalizedDialog dialog = new LocalizedDialog (activity, R.layout.dialog_device_image, R.string.device_image_title);
            ((TextView) dialog.findViewById (R.id.deviceID)).setText ("ID: " + AppContext.deviceId);
            ((ImageView) dialog.findViewById (R.id.image)).setImageBitmap (bmp);
            ((Button) dialog.findViewById (R.id.ok)).setOnClickListener (new DialogCloseListener (dialog, 2));

            dialog.show ();
        } catch (Exception ex) {
            ArbGlobal.addError ("DB331", ex);
        }
    }

    /**
     * Uses decimalNumberQty without grouping; a negative value is clamped to 0 in AppOptions. The
     * boolean goes to formatNumber as isClear, so with false a zero comes back as "".
     */
    public static String formatWithQtyDecimals (double value, boolean useThousandsSeparator) {
        if (AppOptions.decimalNumberQty < 0) AppOptions.decimalNumberQty = 0;
        return formatNumber (value, useThousandsSeparator, AppOptions.decimalNumberQty, false);
    }

    /**
     * Parses the text with ArbConvert.StrToDouble and formats it as a quantity.
     */
    public static String formatAmountString (String value) {
        return formatWithQtyDecimals (ArbConvert.StrToDouble (value), false);
    }

    /**
     * For the given bills, turns assembled materials on their lines into bill pairs per store and
     * date. One bill holds the assembled materials and the other their components, and an
     * AssembleOperation row links the two. guids goes verbatim into SQL IN lists, so it must
     * already be a comma list of quoted bill GUIDs.
     */
    public static void setAssemble (MigrateBilling migrateBilling, String guids, String assembleGUID, int matDirection) throws Exception {
        ArbGlobal.addMes ("setAssemble: 00");
        if (guids.equals ("")) return;
        ArbGlobal.addMes ("setAssemble: 01");
        // matDirection 2 selects lines of input patterns (IsInput true); any other value selects
        // lines of output patterns.
        boolean in = matDirection == 2;

        String matsCondition =
                "AssembleMaterial.ParentGUID in (" +
                        "  select BillItems.MaterialGUID from BillItems" +
                        "  inner join Bills on Bills.GUID = BillItems.ParentGUID" +
                        "  inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID" +
                        "  where BillsPatterns.IsInput = " + SqlQuoting.boolToFlag (in) +
                " and BillItems.ParentGUID in (" + guids + ")" +
                        "  )";

        // Nothing happens unless at least one selected line is a parent in AssembleMaterial.
        if (AppContext.getDatabase ().getCount (
                "AssembleMaterial",
                matsCondition) > 0) {

            ArbGlobal.addMes ("setAssemble: 02");
            String sql =
                    " select BillsPatterns.* from AssemblePatterns " +
                            " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID " +
                            " where AssemblePatterns.GUID = " + SqlQuoting.quotedGuid (assembleGUID) + " ";

            // Reads the output bill pattern's defaults. IsAutoWarehouses_Out is forced off when
            // IsNotPostWarehouses is set, and it is passed as isVerified to both saveBill calls.
            ArbDbCursor c = AppContext.getDatabase ().rawQuery (sql);
            String OutPattern, DefBillAcc_Out, DefDiscAcc_Out
                    , DefCashAcc_Out, DefBankAcc_Out, DefStore_Out, DefExtraAcc_Out
                    , DefTaxAcc_Out, CostGUID_Out;
            int DefCostPrice_Out = 0;
            boolean IsAutoEntry_Out = false, IsAutoWarehouses_Out = false, IsNotPostWarehouses_out = false;
            try {

                c.moveToFirst ();
                if (!c.isAfterLast ()) {
                    OutPattern = c.getGuid ("GUID");
                    DefBillAcc_Out = c.getGuid ("DefBillAccGUID");
                    DefDiscAcc_Out = c.getGuid ("DefDiscAccGUID");
                    DefCashAcc_Out = c.getGuid ("DefCashAccGUID");
                    DefBankAcc_Out = c.getGuid ("DefBankAccGUID");
                    DefStore_Out = c.getGuid ("DefStoreGUID");
                    DefExtraAcc_Out = c.getGuid ("DefExtraAccGUID");
                    DefTaxAcc_Out = c.getGuid ("DefTaxAccGUID");
                    CostGUID_Out = c.getGuid ("CostGUID");
                    DefCostPrice_Out = c.getInt ("DefCostPrice");
                    IsAutoEntry_Out = c.getBool ("IsAutoEntry");
                    IsAutoWarehouses_Out = c.getBool ("IsAutoWarehouses");
                    IsNotPostWarehouses_out = c.getBool ("IsNotPostWarehouses");
                    if (IsNotPostWarehouses_out) IsAutoWarehouses_Out = false;
                } else {
                    // Without an output pattern for assembleGUID nothing is written.
                    return;
                }
            } finally {
                if (c != null) c.close ();
            }

            ArbGlobal.addMes ("setAssemble: 03");
            sql = " select BillsPatterns.* from AssemblePatterns " +
                    " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsInGUID " +
                    " where AssemblePatterns.GUID = " + SqlQuoting.quotedGuid (assembleGUID) + " ";

            c = AppContext.getDatabase ().rawQuery (sql);
            String InPattern, DefBillAcc_In, DefDiscAcc_In
                    , DefCashAcc_In, DefBankAcc_In, DefStore_In, DefExtraAcc_In
                    , DefTaxAcc_In, CostGUID_In;
            try {

                c.moveToFirst ();
                if (!c.isAfterLast ()) {
                    InPattern = c.getGuid ("GUID");
                    DefBillAcc_In = c.getGuid ("DefBillAccGUID");
                    DefDiscAcc_In = c.getGuid ("DefDiscAccGUID");
                    DefCashAcc_In = c.getGuid ("DefCashAccGUID");
                    DefBankAcc_In = c.getGuid ("DefBankAccGUID");
                    DefStore_In = c.getGuid ("DefStoreGUID");
                    DefExtraAcc_In = c.getGuid ("DefExtraAccGUID");
                    DefTaxAcc_In = c.getGuid ("DefTaxAccGUID");
                    CostGUID_In = c.getGuid ("CostGUID");
                } else {
                    // Same for the input pattern; of its values only the GUID and DefCashAcc are
                    // used below.
                    return;
                }
            } finally {
                if (c != null) c.close ();
            }

            ArbGlobal.addMes ("setAssemble: 04");
            // Lines are grouped and sorted by store, date, material and unit, so all lines of one
            // store and date are consecutive and can be closed as one group. Fact is the
            // material's factor for Unity 1 to 4, otherwise 1.
            sql = " select Bills.StoreGUID, Bills.Date, it.MaterialGUID as MatGuid" +
                    ", sum(it.Price*it.Qty) as Total, sum(it.Qty) as Qty, sum(it.BonusQty) as BonusQty" +
                    "  ,it.Unity as Unity" +
                    "  ,case it.Unity" +
                    "    When 1 then Materials.Unit2Fact" +
                    "    When 2 then Materials.Unit3Fact" +
                    "    When 3 then Materials.Unit4Fact" +
                    "    When 4 then Materials.Unit5Fact" +
                    "    else 1" +
                    "  end as Fact" +
                    "  from BillItems as it" +
                    "  inner join Bills on Bills.GUID = it.ParentGUID" +
                    "  inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID" +
                    "  inner join Materials on Materials.GUID = MaterialGUID" +
                    "  where it.ParentGUID in (" + guids + ")" +
                    " and MaterialGUID in (select ParentGUID from AssembleMaterial)" +
                    " and BillsPatterns.IsInput = " + SqlQuoting.boolToFlag (in) +
                    " group by Bills.StoreGUID, Bills.Date, it.MaterialGUID" +
                    ", it.Unity, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact " +
                    " order by Bills.StoreGUID, Bills.Date, it.MaterialGUID, it.Unity ";

            c = AppContext.getDatabase ().rawQuery (sql);

            ArbGlobal.addMes ("setAssemble: 05");
            try {

                ArrayList<ReportFilter> itemQty = new ArrayList<ReportFilter> ();

                String newDate, StoreGUID;

                c.moveToFirst ();
                while (!c.isAfterLast ()) {
                    StoreGUID = c.getGuid ("StoreGUID");
                    newDate = c.getDate ("Date", false);

                    // A group whose summed Qty is 0 adds no row, even when it has BonusQty.
                    if (c.getDouble ("Qty") != 0) {

                        double Fact = c.getDouble ("Fact");
                        // A stored factor of 0 is treated as 1.
                        if (Fact == 0) Fact = 1;
                        ReportFilter rep = new ReportFilter ();
                        rep.materialGuid = c.getGuid ("MatGuid");
                        rep.price = 0;
                        rep.qty = c.getDouble ("Qty");
                        rep.bonusQty = c.getDouble ("BonusQty");
                        rep.unity = c.getInt ("Unity");
                        rep.unitFact = Fact;
                        itemQty.add (rep);
                    }

                    // Moving first lets the check below compare the group just read with the next
                    // row. isAfterLast is tested first, so the next row's Date and StoreGUID are
                    // read only when a row exists, and store GUIDs compare case-insensitively.
                    c.moveToNext ();
                    // A new bill pair is written whenever the date or store changes
                    if ((c.isAfterLast () || !newDate.equals (c.getDate ("Date", false))
                            || !StoreGUID.toUpperCase ().equals (c.getGuid ("StoreGUID").toUpperCase ()))
                            && itemQty.size () > 0) {
                        // The currency is the flagged settings item at rate 1. The operation
                        // number is the highest for this assembly pattern plus one.
                        String CurrencyGUID = AppContext.settingsHolder.findFlaggedItem().guid;
                        int AssembleNumber = AppContext.getMaxNumber ("AssembleOperation", "AssemblePatternsGUID = " + SqlQuoting.quotedGuid (assembleGUID)) + 1;
                        String AssGUID = ArbSQLGlobal.newGuid ();
                        String BillInGUID = ArbSQLGlobal.newGuid ();
                        String BillOutGUID = ArbSQLGlobal.newGuid ();
                        String DateTime = AppContext.toDateTime (newDate);

                        ArbGlobal.addMes ("setAssemble: 07");
                        // updateItemAmounts prices each assembled row from its components, and
                        // buildExpandedItems then turns those rows into component rows. Both get
                        // DefCostPrice_Out as the mode code and newDate as their last string
                        // argument.
                        updateItemAmounts (DefCostPrice_Out, newDate, itemQty);
                        ArrayList<ReportFilter> itemMats = buildExpandedItems (DefCostPrice_Out, newDate, itemQty);

                        // With matDirection 1 the assembled rows are saved on the input pattern
                        // and the components on the output pattern; otherwise the roles swap. Each
                        // pattern's cash account is used as the customer account.
                        if (matDirection == 1) {
                            saveBill (migrateBilling, BillInGUID, InPattern, newDate, DateTime, "", 0, "00000000-0000-0000-0000-000000000000"
                                    , DefCashAcc_In, StoreGUID, 0, 0, 0, 0, 0, false, AppContext.currentUserGuid, CurrencyGUID
                                    , 1, itemQty, IsAutoWarehouses_Out);

                            saveBill (migrateBilling, BillOutGUID, OutPattern, newDate, DateTime, "", 0, "00000000-0000-0000-0000-000000000000"
                                    , DefCashAcc_Out, StoreGUID, 0, 0, 0, 0, 0, false, AppContext.currentUserGuid, CurrencyGUID
                                    , 1, itemMats, IsAutoWarehouses_Out);
                        } else {
                            saveBill (migrateBilling, BillOutGUID, OutPattern, newDate, DateTime, "", 0, "00000000-0000-0000-0000-000000000000"
                                    , DefCashAcc_Out, StoreGUID, 0, 0, 0, 0, 0, false, AppContext.currentUserGuid, CurrencyGUID
                                    , 1, itemQty, IsAutoWarehouses_Out);

                            saveBill (migrateBilling, BillInGUID, InPattern, newDate, DateTime, "", 0, "00000000-0000-0000-0000-000000000000"
                                    , DefCashAcc_In, StoreGUID, 0, 0, 0, 0, 0, false, AppContext.currentUserGuid, CurrencyGUID
                                    , 1, itemMats, IsAutoWarehouses_Out);

                        }

                        // The operation row stores both bill GUIDs, so the pair can be found
                        // together later.
                        String sql2
                                = " insert into AssembleOperation "
                                + " (Number, GUID, Date, DateTime, Notes, BillInGUID, BillOutGUID"
                                + ", AssemblePatternsGUID, ModifiedDate, UserGUID) "
                                + " values ";

                        sql2 = sql2
                                + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

                        ArbDbStatement stmt = AppContext.getDatabase ().compileStatement (sql2);
                        stmt.bindInt (1, AssembleNumber);
                        stmt.bindGuid (2, AssGUID);
                        stmt.bindDate (3, newDate);
                        stmt.bindDateTime (4, DateTime);
                        stmt.bindStr (5, "");
                        stmt.bindGuid (6, BillInGUID);
                        stmt.bindGuid (7, BillOutGUID);
                        stmt.bindGuid (8, assembleGUID);
                        stmt.bindDateTime (9, AppContext.getDateTimeNow ());
                        stmt.bindGuid (10, AppContext.currentUserGuid);
                        stmt.executeInsert ();

                        // Clearing starts the next store and date group empty.
                        itemQty.clear ();

                    }
                }

            } finally {
                if (c != null) c.close ();
            }

        }
    }

    /**
     * Only the first matching suffix of ".0", ".00" or ".000" is dropped, so 3.0 gives "3" and 2.5
     * stays "2.5". There is no decimal limit, and zero stays "0" instead of becoming empty.
     */
    public static String formatPlainNumber (double value) {
        try {
            String text = Double.toString (fixFloatingError (value));
            if (text.indexOf (".") > 0 && text.indexOf (".0") == text.length () - 2) {
                text = text.replace (".0", "");
            } else if (text.indexOf (".") > 0 && text.indexOf (".00") == text.length () - 3) {
                text = text.replace (".00", "");
            } else if (text.indexOf (".") > 0 && text.indexOf (".000") == text.length () - 4) {
                text = text.replace (".000", "");
            }
            if (text.equals ("-0")) text = "0";
            if (text.equals ("0")) text = "0";
            return text;
        } catch (Exception ex) {
        }
        return "0";
    }

    /**
     * Inserts or updates an EntryBonds header, links it to a bill or bond, and returns the entry
     * GUID. Mode 1 chooses insert or update itself, 2 inserts, and any other value updates. The
     * stored-procedure path ignores mode.
     */
    public static String saveEntryBond (int mode, String entryGuid, String entryDate, String entryDateTime
            , String entryDescription1, String entryCurrencyGuid, double entryCurrencyValue, int entrySecurityID
            , boolean entryIsPosted, String userGUID, String billGuid, String bondGuid) throws Exception {

        // A locked database rejects the save before anything is written.
        if (AppOptions.databaseLocked) throw new Exception ("The database is locked, cannot be saved");
        if (AppOptions.isMssqlSyncEnabled ()) {
            String sql2x = SqlHelpers.appendEscaped (entryGuid, new StringBuilder (" exec proCreateEntryBond "));
            sql2x = SqlHelpers.builderOf (sql2x, ", ").append (SqlQuoting.quoteText (entryDate)).toString ();
            sql2x = SqlHelpers.builderOf (sql2x, ", ").append (SqlQuoting.quoteOrEmpty (entryDateTime)).toString ();
            sql2x = SqlHelpers.builderOf (sql2x, ", ").append (SqlQuoting.quoteSqlText (entryDescription1)).toString ();
            sql2x = SqlHelpers.appendEscaped (entryCurrencyGuid, SqlHelpers.builderOf (sql2x, ", "));
            sql2x = SqlHelpers.appendDouble (SqlHelpers.builderOf (sql2x, ", "), entryCurrencyValue);
            sql2x = SqlHelpers.appendInt (entrySecurityID, SqlHelpers.builderOf (sql2x, ", "));
            sql2x = SqlHelpers.appendBool (SqlHelpers.newBuilderTwo(sql2x, ", "), AppContext.settingsHolder.isOffline);
            sql2x = SqlHelpers.appendBool (SqlHelpers.builderOf (sql2x, ", "), entryIsPosted);
            sql2x = SqlHelpers.appendEscaped (userGUID, SqlHelpers.builderOf (sql2x, ", "));
            sql2x = SqlHelpers.appendEscaped (billGuid, SqlHelpers.builderOf (sql2x, ", "));
            sql2x = SqlHelpers.appendEscaped (bondGuid, SqlHelpers.builderOf (sql2x, ", "));
            sql2x = SqlHelpers.newBuilderTwo(sql2x, ", ").append (Integer.toString (AppContext.getDeviceSave ())).toString ();
            sql2x = SqlHelpers.appendInt (AppContext.deviceId, SqlHelpers.newBuilderTwo(sql2x, ", "));

            // Returns the procedure's EntryGUID when it gives a row, otherwise the GUID that was
            // passed in.
            ArbDbCursor c2 = AppContext.getDatabase ().rawQuery (sql2x);
            try {

                c2.moveToFirst ();
                if (!c2.isAfterLast ()) {
                    return c2.getGuid ("EntryGUID");
                }
                return entryGuid;

            } finally {
                if (c2 != null) c2.close ();
            }
        }

        String entryGuid_new;

        // Mode 1 inserts when the GUID is zero or not yet in EntryBonds, and updates otherwise.
        if (mode == 1) {
            if (entryGuid.equals ("00000000-0000-0000-0000-000000000000")) {
                mode = 2;
            } else {
                if (AppContext.getDatabase ().getCount (
                        "EntryBonds",
                        "GUID = " + SqlQuoting.quotedGuid (entryGuid)) == 0)
                    mode = 2;
                else
                    mode = 3;
            }
        }
        if (mode == 2) {
            // The entry number is one above the highest over all entries, not per pattern.
            int int1 = AppContext.getMaxNumber ("EntryBonds", "");
            int1++;

            // A caller-chosen GUID is kept, so an entry can be inserted under a GUID that is
            // already known.
            if (entryGuid.equals ("00000000-0000-0000-0000-000000000000")) {
                entryGuid_new = ArbSQLGlobal.newGuid ();
            } else {
                entryGuid_new = entryGuid;
            }
            String sql2 = "";
            sql2 = " insert into EntryBonds "
                    + " (Number, GUID, Date, DateTime, Notes, CurrencyGUID, CurrencyVal, SecurityID, IsOffline, IsPosted, DeviceSave, DeviceID, ModifiedDate, UserGUID) "
                    + " values "
                    + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            ArbDbStatement stmt = AppContext.getDatabase ().compileStatement (sql2);

            stmt.bindInt (1, int1);
            stmt.bindGuid (2, entryGuid_new);
            stmt.bindDate (3, entryDate);
            stmt.bindDateTime (4, entryDateTime);
            stmt.bindStr (5, entryDescription1);
            stmt.bindGuid (6, entryCurrencyGuid);
            stmt.bindDouble (7, entryCurrencyValue);
            stmt.bindInt (8, entrySecurityID);
            stmt.bindBool (9, AppContext.settingsHolder.isOffline);
            stmt.bindBool (10, entryIsPosted);
            stmt.bindInt (11, AppContext.getDeviceSave ());
            stmt.bindInt (12, AppContext.deviceId);
            stmt.bindDateTime (13, AppContext.getDateTimeNow ());
            stmt.bindGuid (14, userGUID);

            stmt.executeInsert ();
        } else {
            // Updating needs a real GUID. Number, DeviceSave and DeviceID are left as stored.
            if (entryGuid.equals ("00000000-0000-0000-0000-000000000000")) {
                throw new Exception ("Error Entry GUID");
            }
            String sql2 = "";
            sql2 = " update EntryBonds set "
                    + " Date = ?, DateTime = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?, SecurityID = ?, IsOffline = ?, IsPosted = ?, ModifiedDate = ?, UserGUID = ? "
                    + " where GUID = ? ";

            ArbDbStatement stmt = AppContext.getDatabase ().compileStatement (sql2);

            stmt.bindDate (1, entryDate);
            stmt.bindDateTime (2, entryDateTime);
            stmt.bindStr (3, entryDescription1);
            stmt.bindGuid (4, entryCurrencyGuid);
            stmt.bindDouble (5, entryCurrencyValue);
            stmt.bindInt (6, entrySecurityID);
            stmt.bindBool (7, AppContext.settingsHolder.isOffline);
            stmt.bindBool (8, entryIsPosted);
            stmt.bindDateTime (9, AppContext.getDateTimeNow ());
            stmt.bindGuid (10, userGUID);

            stmt.bindGuid (11, entryGuid);

            stmt.executeUpdate ();
            entryGuid_new = entryGuid;
        }

        // The bill and bond links are written only when the stored EntryGUID differs, so repeated
        // saves do not rewrite an already correct row.
        if (!billGuid.equals ("00000000-0000-0000-0000-000000000000"))
            if (!entryGuid_new.equals ("00000000-0000-0000-0000-000000000000")) {
                String sql = SqlHelpers.appendEscaped (entryGuid_new, new StringBuilder (" update Bills set "
                        + " EntryGUID = ").append (SqlQuoting.quotedGuid (entryGuid_new))
                        .append (" where GUID = ").append (SqlQuoting.quotedGuid (billGuid))
                        .append (" and EntryGUID <> "));
                AppContext.getDatabase ().execSQL (sql);
            }

        if (!bondGuid.equals ("00000000-0000-0000-0000-000000000000"))
            if (!entryGuid_new.equals ("00000000-0000-0000-0000-000000000000")) {
                String sql = SqlHelpers.appendEscaped (entryGuid_new, new StringBuilder (" update Bonds set "
                        + " EntryGUID = ").append (SqlQuoting.quotedGuid (entryGuid_new))
                        .append (" where GUID = ").append (SqlQuoting.quotedGuid (bondGuid))
                        .append (" and EntryGUID <> "));
                AppContext.getDatabase ().execSQL (sql);
            }

        return entryGuid_new;
    }

    /**
     * Drops a trailing ".0" only, so 5.0 gives "5" and 5.25 stays "5.25".
     */
    public static String trimZeroDecimal (double value) {
        String result = Double.toString (value);
        if (result.indexOf (".0") == result.length () - 2)
            result = result.substring (0, result.indexOf (".0"));
        return result;
    }

    // ==================== Operation Persistence: رصيد ====================

    public static void saveEntryBondItems(ScreenBaseActivity activity, String parentGUID, ArrayList<EntryData> itemsList, boolean currencySplit, boolean enforceBalance, int mode) throws Exception {
        // saveEntryBondItems rewrites all lines of entry parentGUID from itemsList and changes
        // that list in place. currencySplit writes debit lines before credit lines, and
        // enforceBalance asks the procedure for balance checks. mode controls local merging: 1
        // none, 2 and 4 ignore notes, 2 and 5 ignore the contra account. A zero parent GUID throws
        // before anything happens.
        if (parentGUID.equals("00000000-0000-0000-0000-000000000000")) {
            throw new Exception("Error Entry GUID");
        }

        String value;

        // The procedure path deletes the old details and then sends one exec per line. The local
        // account split, cost split, merging and balance-line steps do not run there.
        if (AppOptions.isMssqlSyncEnabled()) {
            value = SqlHelpers.newBuilderOne(
                    SqlHelpers.appendEscaped(parentGUID, new StringBuilder("exec proDeleteDetailsBond ")))
                    .append(ArbSQLConst.NewLineSQL).toString();

            // cntCommand counts the delete already in value, and a flush happens once it passes
            // 100.
            int cntCommand = 1;
            int cnt = 0;

            // Only rows with a non-zero accountGuid and a nonzero debit or credit are sent. With currencySplit, pass
            // 0 sends rows with debit > 0 and pass 1 rows with credit > 0, and cnt numbers them across both
            // passes.
            for (int a = 0; a <= (currencySplit ? 1 : 0); a++) {
                for (int i = 0; i < itemsList.size(); i++) {
                    if (!itemsList.get(i).accountGuid.equals("00000000-0000-0000-0000-000000000000")
                            && (itemsList.get(i).debit != 0 || itemsList.get(i).credit != 0)) {
                        if (!currencySplit || ((itemsList.get(i).debit > 0 && a == 0) || (itemsList.get(i).credit > 0 && a == 1))) {
                            // A line to be sent must have a date, a dateTime and a non-zero
                            // currency, or the save throws before the final exec.
                            if (itemsList.get(i).date.equals("") || itemsList.get(i).dateTime.equals("")) {
                                throw new Exception("Error Date Items");
                            } else if (itemsList.get(i).currencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                throw new Exception("Error CurrencyGUID Items");
                            } else {
                                cnt++;

                                // One proAddEntryItem call per item; the batch is flushed every 100 calls
                                StringBuilder sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(parentGUID,
                                        SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(value, "exec proAddEntryItem ")
                                                .append(SqlQuoting.boolToFlag(AppOptions.isActiveProfile())).toString(), ", ")), ", ");
                                sql = SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.appendInt(cnt,
                                        SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(itemsList.get(i).guid, sql), ", ")), ", ")
                                        .append(SqlQuoting.quoteText(itemsList.get(i).date)).toString(), ", ")
                                        .append(SqlQuoting.quoteOrEmpty(itemsList.get(i).dateTime)).toString(), ", ");
                                sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(itemsList.get(i).accountGuid, sql), ", ");
                                sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendDouble(SqlHelpers.newBuilderTwo(
                                        SqlHelpers.appendDouble(SqlHelpers.newBuilderTwo(SqlHelpers.appendDouble(
                                                SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(itemsList.get(i).contraAccGuid, sql), ", "),
                                                itemsList.get(i).debit), ", "), itemsList.get(i).credit), ", "),
                                        itemsList.get(i).balance), ", ");
                                sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(itemsList.get(i).costGuid, sql), ", ");
                                sql = SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.appendDouble(
                                        SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(itemsList.get(i).currencyGuid, sql), ", "),
                                        itemsList.get(i).currencyVal), ", ")
                                        .append(SqlQuoting.quoteSqlText(itemsList.get(i).notes)).toString(), ", ");
                                value = SqlHelpers.newBuilderOne(SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(itemsList.get(i).vatAccountGuid, sql), ", ")
                                        .append(SqlQuoting.quoteSqlText(AppContext.translate(R.string.entry_vat_line))).toString())
                                        .append(ArbSQLConst.NewLineSQL).toString();
                                cntCommand++;

                                if (cntCommand > 100) {
                                    AppContext.getDatabase().execSQL(value);
                                    value = "";
                                    cntCommand = 0;
                                }
                            }
                        }
                    }
                }
            }

            // Balance enforcement is sent to the server only if balance restrictions apply, and never
            // while appState.locked is set unless flagK is.
            if (enforceBalance) {
                enforceBalance = AccountUtils.hasBalanceRestrictions();
            }

            if (AppContext.isRestricted && !AppOptions.flagK) {
                enforceBalance = false;
            }

            // proEndSaveEntry runs behind any commands not yet flushed, and its State column
            // decides the result. 1 succeeds, with balance warnings when enforceBalance is still
            // on; 2 throws a generation error; any other state throws an empty message; no row
            // returns quietly.
            value = SqlHelpers.newBuilderOne(
                    SqlHelpers.appendBool(
                            SqlHelpers.newBuilderTwo(
                                    SqlHelpers.appendBool(
                                            SqlHelpers.newBuilderTwo(
                                                    SqlHelpers.appendBool(
                                                            SqlHelpers.newBuilderTwo(
                                                                    SqlHelpers.newBuilderTwo(
                                                                            SqlHelpers.appendEscaped(parentGUID, SqlHelpers.newBuilderTwo(value, "exec proEndSaveEntry ")),
                                                                            ", ").append(SqlQuoting.boolToFlag(AppOptions.isActiveProfile())).toString(),
                                                                    ", "), enforceBalance),
                                                    ", "), AppOptions.flagP3Opt),
                                    ", "), AppOptions.flagQ3Opt))
                    .append(ArbSQLConst.NewLineSQL).toString();

            ArbDbCursor cur = AppContext.getDatabase().rawQuery(value);
            try {
                cur.moveToFirst();
                if (cur.isAfterLast() == false) {
                    int invoicePostingState = cur.getInt("State");
                    if (invoicePostingState == 1) {
                        if (enforceBalance) {
                            AccountUtils.checkBalanceWarnings(activity, cur);
                        }
                        return;
                    } else {
                        if (invoicePostingState == 2) value = "There was an error generating the entry bond";
                        else {
                            value = "";
                        }

                        throw new Exception(value);
                    }
                } else {
                    return;
                }
            } finally {
                cur.close();
            }
        } else {
            // Local path, first step: each line whose account is of Type 4 is split into that
            // account's AccountItems children.
            value = "";
            // Builds a quoted, comma-separated IN list of the distinct accountGuid values. The contains
            // check on the whole string is what skips repeats.
            for (int i = 0; i < itemsList.size(); i++) {
                if (!itemsList.get(i).accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    if (!value.contains(itemsList.get(i).accountGuid)) {
                        if (!value.equals("")) {
                            value = value + ",";
                        }
                        value = value + "'" + itemsList.get(i).accountGuid + "'";
                    }
                }
            }

            if (!value.equals("")) {
                // Only accounts of Type 4 among the listed GUIDs are split.
                String sql = " select GUID from Accounts where Type = 4 and GUID in (" + value + ")";

                ArbDbCursor cur = AppContext.getDatabase().rawQuery(sql);
                try {
                    if (cur.getCountRow() != 0) {

                        cur.moveToFirst();
                        while (cur.isAfterLast() == false) {
                            String GUID_Parent = cur.getGuid("GUID");

                            // Children come in AccountItems.Number order, so the appended lines
                            // keep that order.
                            sql = " select Accounts.GUID, Accounts.Name, AccountItems.Rate, Accounts.IsForceCostCenter, Accounts.CostGUID from AccountItems " +
                                    " inner join Accounts on Accounts.GUID = AccountItems.AccountGUID " +
                                    " where AccountItems.ParentGUID = '" + GUID_Parent + "'" +
                                    " order by AccountItems.Number ";

                            ArbDbCursor cur2 = AppContext.getDatabase().rawQuery(sql);
                            try {
                                for (int i = 0; i < itemsList.size(); i++) {
                                    if (itemsList.get(i).accountGuid.equals(GUID_Parent)) {
                                        if (itemsList.get(i).debit != 0 || itemsList.get(i).credit != 0) {
                                            cur2.moveToFirst();
                                            while (cur2.isAfterLast() == false) {

                                                String GUID_Child = cur2.getGuid("GUID");

                                                // Each child row gets the parent's amounts scaled by
                                                // its Rate as a percentage, e.g. debit = 200 with Rate
                                                // 25 gives 50. Nothing checks that the rates add up
                                                // to 100, so the children's total matches the parent
                                                // only when they do.
                                                double e = itemsList.get(i).debit * cur2.getDouble("Rate") / 100;
                                                double f = itemsList.get(i).credit * cur2.getDouble("Rate") / 100;
                                                double g = itemsList.get(i).balance * cur2.getDouble("Rate") / 100;

                                                EntryData ed = new EntryData();

                                                ed.accountGuid = GUID_Child;
                                                ed.contraAccGuid = itemsList.get(i).contraAccGuid;
                                                ed.debit = e;
                                                ed.credit = f;
                                                ed.balance = g;
                                                ed.costGuid = itemsList.get(i).costGuid;
                                                ed.currencyGuid = itemsList.get(i).currencyGuid;
                                                ed.currencyVal = itemsList.get(i).currencyVal;
                                                ed.notes = itemsList.get(i).notes;
                                                ed.date = itemsList.get(i).date;
                                                ed.dateTime = itemsList.get(i).dateTime;
                                                ed.vatAccountGuid = itemsList.get(i).vatAccountGuid;
                                                // Appended children keep the parent's cost center,
                                                // currency, notes, dates, contra account and VAT
                                                // account.
                                                itemsList.add(ed);

                                                cur2.moveToNext();
                                            }

                                            // The split parent is zeroed and its accountGuid cleared so that
                                            // merging, insertion and the IN lists skip it.
                                            // Clearing accountGuid to the all-zero GUID is how every dropped
                                            // row is marked in this method.
                                            itemsList.get(i).debit = 0;
                                            itemsList.get(i).credit = 0;
                                            itemsList.get(i).accountGuid = "00000000-0000-0000-0000-000000000000";

                                        }
                                    }
                                }
                            } finally {
                                cur2.close();
                            }

                            cur.moveToNext();
                        }
                    }
                } finally {
                    cur.close();
                }
            }

            // Cost-center splitting runs after the account split, so the children of a split
            // account can be split again by cost center.
            if (AppOptions.isReportAllowed()) {
                distributeCostItems(itemsList);
            }

            // Mode 1 keeps every line as given; every other mode merges duplicate lines.
            if (mode != 1) {

                // Modes 2 and 4 blank every notes first, so rows that differ only in notes can still
                // merge, and their notes values are lost.
                if (mode == 2 || mode == 4) {
                    for (int i = 0; i < itemsList.size(); i++) {
                        itemsList.get(i).notes = "";
                    }
                }

                for (int i = 0; i < itemsList.size(); i++) {
                    if (!itemsList.get(i).accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        if (itemsList.get(i).debit != 0 || itemsList.get(i).credit != 0) {
                            for (int ix = i + 1; ix < itemsList.size(); ix++) {

                                // Rows merge only when accountGuid, notes, costGuid, currencyGuid and currencyVal all match. contraAccGuid must match
                                // too unless mode is 2 or 5, and a merge across different contraAccGuid values
                                // resets contraAccGuid on the kept row.
                                if (itemsList.get(i).accountGuid.equals(itemsList.get(ix).accountGuid)
                                        && itemsList.get(i).notes.equals(itemsList.get(ix).notes)
                                        && itemsList.get(i).costGuid.equals(itemsList.get(ix).costGuid)
                                        && itemsList.get(i).currencyGuid.equals(itemsList.get(ix).currencyGuid)
                                        && itemsList.get(i).currencyVal == itemsList.get(ix).currencyVal
                                        && (mode == 2 || mode == 5 || itemsList.get(i).contraAccGuid.equals(itemsList.get(ix).contraAccGuid))
                                ) {
                                    if (itemsList.get(ix).debit != 0 || itemsList.get(ix).credit != 0) {
                                        if (!itemsList.get(i).contraAccGuid.equals(itemsList.get(ix).contraAccGuid)) {
                                            itemsList.get(i).contraAccGuid = "00000000-0000-0000-0000-000000000000";
                                        }

                                        itemsList.get(i).debit = itemsList.get(i).debit + itemsList.get(ix).debit;
                                        itemsList.get(i).credit = itemsList.get(i).credit + itemsList.get(ix).credit;

                                        // The merged row is netted to a single side, e.g. debit = 300
                                        // plus credit = 120 from the absorbed row becomes debit = 180, credit =
                                        // 0.
                                        if (itemsList.get(i).debit != 0 && itemsList.get(i).credit != 0) {
                                            if (itemsList.get(i).debit >= itemsList.get(i).credit) {
                                                itemsList.get(i).debit = itemsList.get(i).debit - itemsList.get(i).credit;
                                                itemsList.get(i).credit = 0;
                                            } else if (itemsList.get(i).debit < itemsList.get(i).credit) {
                                                itemsList.get(i).credit = itemsList.get(i).credit - itemsList.get(i).debit;
                                                itemsList.get(i).debit = 0;
                                            }
                                        }

                                        itemsList.get(ix).debit = 0;
                                        itemsList.get(ix).credit = 0;
                                        itemsList.get(ix).accountGuid = "00000000-0000-0000-0000-000000000000";
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Any line with a non-zero balance switches to building a new list with separate VAT
            // lines.
            boolean balanceEntry = false;
            for (int i = 0; i < itemsList.size(); i++) {
                if (itemsList.get(i).balance != 0) {
                    balanceEntry = true;
                }
            }

            // temp is the list that gets written; when no line has a balance it is itemsList
            // itself.
            ArrayList<EntryData> temp = itemsList;

            //=====> رصيد
            if (balanceEntry) {
                ArrayList<EntryData> itemsListNew = new ArrayList<EntryData>();

                // Rows with both debit and credit zero are dropped from the new list. When no row has balance,
                // temp stays the same list and those rows are skipped at insert time instead.
                for (int i = 0; i < itemsList.size(); i++) {
                    if (itemsList.get(i).debit != 0 || itemsList.get(i).credit != 0) {

                        // A row with nonzero balance keeps its place with balance cleared, and a second row is
                        // added on account vatAccountGuid for the amount balance. That row is on the same side as the
                        // original (debit when debit > 0, otherwise credit). It links back through parentVatGuid
                        // to the original's guid, which is why guid is generated here when it is still
                        // all-zero.
                        if (itemsList.get(i).balance != 0) {

                            // The account name goes into the notes of the VAT line.
                            String accountName = AppContext.getDatabase().getValueStr("Accounts", "Name", "GUID = '" + itemsList.get(i).accountGuid + "'", "");

                            double DebitNew;
                            double CreditNew;

                            if (itemsList.get(i).debit > 0) {
                                DebitNew = itemsList.get(i).balance;
                                CreditNew = 0;
                            } else {
                                DebitNew = 0;
                                CreditNew = itemsList.get(i).balance;
                            }
                            itemsList.get(i).balance = 0;

                            if (itemsList.get(i).guid.equals("00000000-0000-0000-0000-000000000000")){
                                itemsList.get(i).guid = ArbSQLGlobal.newGuid();
                            }

                            itemsListNew.add(itemsList.get(i));

                            EntryData ed = new EntryData();
                            ed.accountGuid = itemsList.get(i).vatAccountGuid;
                            ed.contraAccGuid = itemsList.get(i).contraAccGuid;
                            ed.date = itemsList.get(i).date;
                            ed.dateTime = itemsList.get(i).dateTime;
                            ed.currencyGuid = itemsList.get(i).currencyGuid;
                            ed.currencyVal = itemsList.get(i).currencyVal;
                            ed.debit = DebitNew;
                            ed.credit = CreditNew;
                            ed.balance = 0;
                            ed.notes = AppContext.translate(R.string.entry_vat_line) + ": " + accountName;
                            ed.parentVatGuid = itemsList.get(i).guid;
                            itemsListNew.add(ed);
                        } else {
                            itemsListNew.add(itemsList.get(i));
                        }
                    }
                }

                temp = itemsListNew;

            } //end of رصيد
            // Forced cost centers are filled after the VAT lines exist, so VAT lines on such
            // accounts get them as well.
            if (AppOptions.isReportAllowed()) {
                String accID = "";
                for (int i = 0; i < temp.size(); i++) {
                    // Only rows still without a cost GUID in costGuid are filled. The value comes from
                    // accounts that force a cost center and carry a nonzero CostGUID, and every
                    // matching row of that account gets it.
                    if (!accID.contains(temp.get(i).accountGuid) && temp.get(i).costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        if (!accID.equals("")) {
                            accID = accID + ",";
                        }
                        accID = accID + "'" + temp.get(i).accountGuid + "'";
                    }
                }

                if (!accID.equals("")) {
                    String sql = " select GUID, CostGUID from Accounts " +
                            " where IsForceCostCenter = 1 and CostGUID <> '00000000-0000-0000-0000-000000000000' and GUID in (" + accID + ")";

                    ArbDbCursor cur = AppContext.getDatabase().rawQuery(sql);
                    try {
                        cur.moveToFirst();
                        while (cur.isAfterLast() == false) {
                            String GUID_Parent = cur.getGuid("GUID");

                            for (int i = 0; i < temp.size(); i++) {
                                if (temp.get(i).accountGuid.equals(GUID_Parent) && temp.get(i).costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                    temp.get(i).costGuid = cur.getGuid("CostGUID");

                                }
                            }

                            cur.moveToNext();
                        }

                    } finally {
                        cur.close();
                    }
                }
            }

            // The account balances lose this entry's old rows before the delete and gain the new
            // rows once all batches are written.
            AccountUtils.updateAccountBalances(parentGUID, true);

            // All old lines of the entry are replaced; nothing is updated in place.
            value = "delete from EntryBondsItems where ParentGUID = '" + parentGUID + "'";
            AppContext.getDatabase().execSQL(value);

            // value holds the INSERT header and the growing VALUES list; rows are joined with
            // NewInsertSQL.
            value = " insert into EntryBondsItems " +
                    " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, ParentVatGUID, Date, DateTime, Notes, ParentGUID) values ";
            int cnt = 0;
            int cntCommand = 0;

            // The same two-pass rule as the procedure path; without currencySplit there is a
            // single pass over every line.
            for (int a = 0; a <= (currencySplit ? 1 : 0); a++) {
                for (int i = 0; i < temp.size(); i++) {
                    if (!temp.get(i).accountGuid.equals("00000000-0000-0000-0000-000000000000") && (temp.get(i).debit != 0 || temp.get(i).credit != 0)) {
                        // With currencySplit, pass 0 writes only rows with nonzero debit and pass 1
                        // only rows with nonzero credit. All rows of the first kind therefore come
                        // before all of the second in Number order, and a row with both nonzero is
                        // written in both passes.
                        if (currencySplit && (temp.get(i).debit == 0 || a != 0) && (temp.get(i).credit == 0 || a != 1)) {
                            continue;
                        }


                        // Each written row must have both date and dateTime, no negative amount in debit or credit, a
                        // currency GUID in currencyGuid that is not all-zero, and currencyVal above zero.
                        if (temp.get(i).date.equals("") || temp.get(i).dateTime.equals("")) {
                            throw new Exception("Error Date Items");
                        } else if (temp.get(i).debit < 0 || temp.get(i).credit < 0) {
                            throw new Exception("Error Balance Items");
                        } else if (temp.get(i).currencyGuid.equals("00000000-0000-0000-0000-000000000000") || temp.get(i).currencyVal <= 0) {
                            throw new Exception("Error Currency Items");
                        } else {
                            // A fresh GUID is stored back on the caller's row, so the caller sees
                            // the GUID that was written.
                            if (temp.get(i).guid.equals("00000000-0000-0000-0000-000000000000")){
                                temp.get(i).guid = ArbSQLGlobal.newGuid();
                            }

                            cnt++;

                            if (cntCommand > 0) {
                                value = value + ArbSQLConst.NewInsertSQL;
                            }

                            StringBuilder sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendInt(cnt,
                                    SqlHelpers.newBuilderOne(SqlHelpers.concatTwo(value, " ("))), ", ");
                            sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(temp.get(i).guid, sql), ", ");
                            sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(temp.get(i).accountGuid, sql), ", ");
                            sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendDouble(
                                    SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(temp.get(i).contraAccGuid, sql), ", "),
                                    temp.get(i).debit), ", ");
                            sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendDouble(sql, temp.get(i).credit), ", ");
                            sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(temp.get(i).costGuid, sql), ", ");
                            sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendDouble(
                                    SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(temp.get(i).currencyGuid, sql), ", "),
                                    temp.get(i).currencyVal), ", ");
                            String row = SqlHelpers.concatTwo(SqlHelpers.appendEscaped(parentGUID,
                                    SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(
                                            SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(temp.get(i).parentVatGuid, sql), ", ")
                                                    .append(SqlQuoting.quoteText(temp.get(i).date)).toString(), ", ")
                                            .append(SqlQuoting.quoteOrEmpty(temp.get(i).dateTime)).toString(), ", ")
                                            .append(SqlQuoting.quoteSqlText(temp.get(i).notes)).toString(), ", ")), " )");
                            cntCommand++;

                            // The 101st row triggers execution of the text built so far, that row
                            // included, and value restarts with a new header.
                            if (cntCommand > 100) {
                                AppContext.getDatabase().execSQL(row);
                                value = " insert into EntryBondsItems " +
                                        " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, ParentVatGUID, Date, DateTime, Notes, ParentGUID) values ";
                                cntCommand = 0;
                            } else {
                                value = row;
                            }
                        }
                    }
                }
            }
            // Executes the last partial batch.
            if (cntCommand > 0) {
                AppContext.getDatabase().execSQL(value);
            }

            // The balances are added back from the lines now stored.
            AccountUtils.updateAccountBalances(parentGUID, false);

            // The stored lines must net to zero. For example, debit 150 against credit 149.5
            // leaves 0.5 and throws with that amount formatted; the lines stay written.
            value = "select sum(Debit-Credit) as Balance from EntryBondsItems where ParentGUID = '" + parentGUID + "'";
            double entryDiff = AppContext.getDatabase().getDoubleSQL(value, "Balance", 0);

            if (!AppContext.isZero(entryDiff)) {
                String entryDiffString = AppStorage.formatAmount(entryDiff, false);
                throw new Exception(AppContext.translate(R.string.msg_entry_not_balanced) + ": " + entryDiffString);
            }

        }
    }
    public static boolean optionEnabled = true;
    public static boolean extraOptionEnabled = true;
    public static String[] extraNames;
    public static boolean stateChanged;
    public static int startNumber = 1;

    // ══════════════════════════════════════════════════════════════════
    // loadAssembleMaterials
    // ══════════════════════════════════════════════════════════════════

    public static ArrayList loadAssembleMaterials(
            int p_Quick, String p_Parth_GUid, String p_MaterialGUID,
            String p_StoreGUID, String p_LCID
    ) throws Exception {
        // loadAssembleMaterials returns component rows (material, qty, price, unit, factor) for
        // assembly p_Parth_GUid. The local path passes only p_Parth_GUid, p_LCID and p_Quick to
        // collectAssembleMaterials, with p_LCID as its storeGuid and a starting multiplier of 1.
        // p_MaterialGUID and p_StoreGUID reach only the stored procedure.
        ArrayList list = new ArrayList();

        if (AppOptions.isMssqlSyncEnabled()) {
            // The material and store filters are sent only when enabled; otherwise the zero GUID
            // is passed.
            String arg2 = AppOptions.filterByMaterial ? p_MaterialGUID : "00000000-0000-0000-0000-000000000000";
            String arg3 = AppOptions.filterByStore    ? p_StoreGUID    : "00000000-0000-0000-0000-000000000000";
            // Procedure arguments in order: assembly GUID, expandAssemblies, mapped price level,
            // material, store, the device branch GUID and p_LCID.
            StringBuilder builder =
                    SqlHelpers.newBuilderTwo(
                            SqlHelpers.appendEscaped(arg3,
                                    SqlHelpers.newBuilderTwo(
                                            SqlHelpers.appendEscaped(arg2,
                                                    SqlHelpers.newBuilderTwo(
                                                            SqlHelpers.newBuilderTwo(
                                                                    SqlHelpers.appendBool(
                                                                            SqlHelpers.newBuilderTwo(
                                                                                    SqlHelpers.appendEscaped(p_Parth_GUid,
                                                                                            new StringBuilder(" exec proAssembleMaterial ")),
                                                                                    " , "),
                                                                            AppOptions.expandAssemblies),
                                                                    " , ").append(Integer.toString(MaterialQueries.mapPriceLevel(p_Quick))).toString(),
                                                            " , ")),
                                            " , ")),
                            " , ");

            String sql = SqlHelpers.appendText(
                    SqlHelpers.appendEscaped(AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).guid, builder),
                    " , ").append(SqlQuoting.quoteText(p_LCID)).toString();
            ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
            try {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String guid =  cursor.getGuid("MaterialGUID");
                    // The procedure supplies Price directly; no cost lookup is made on this path.
                    double fact = cursor.getDouble("Fact");
                    ReportFilter draft = new ReportFilter();
                    draft.materialGuid = guid;
                    draft.qty  = cursor.getDouble("Qty");
                    draft.price = cursor.getDouble("Price");
                    draft.unity  = cursor.getInt("Unity");
                    draft.unitFact  = fact;
                    list.add(draft);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        } else {
            collectAssembleMaterials(list, p_Parth_GUid, p_LCID, 1.0, p_Quick);
        }

        return list;
    }

    // ══════════════════════════════════════════════════════════════════
    // readFileLastLine
    // ══════════════════════════════════════════════════════════════════

    public static String readFileLastLine(
            AccountMainActivity activity, String subDir, File legacyDir, String file
    ) {
        // readFileLastLine reads a document in the subDir tree line by line and returns its last
        // line. It returns "" when the file is missing, empty or unreadable.
        try {
            DocumentFile existing = findDocumentFile(activity, legacyDir, subDir, file, true);
            if (existing == null)
                return "";

            InputStream inputStream = AppContext.mainActivity
                    .getContentResolver()
                    .openInputStream(existing.getUri());
            InputStreamReader reader = new InputStreamReader(inputStream);
            BufferedReader bufReader = new BufferedReader(reader);

            String last = "";
            try {
                while (true) {
                    String line = bufReader.readLine();
                    if (line == null) break;
                    last = line;
                }
            } finally {
                inputStream.close();
                bufReader.close();
            }
            return last;
        } catch (Exception e) {
            ArbGlobal.addError("SD008", e);
            return "";
        }
    }

    // ══════════════════════════════════════════════════════════════════
    // savePosItems
    // ══════════════════════════════════════════════════════════════════

    public static void savePosItems(
            String parentGuid, ArrayList list,
            boolean isDelete, boolean useCost, String storeGuid
    ) throws Exception {
        // savePosItems writes POS lines for parentGuid as batched INSERT text. isDelete deletes
        // only the GUIDs in list; otherwise the stored lines' stock is adjusted back and all of
        // the parent's lines are deleted. In both cases the listed lines with a quantity are then
        // inserted and their stock updated.
        String out = "";

        if (isDelete) {
            for (int i = 0; i < list.size(); i++) {
                out = SqlHelpers.newBuilderOne(SqlHelpers.appendEscaped(((ReportFilter) list.get(i)).guid,
                                SqlHelpers.toBuilder(SqlHelpers.concatTwo(out,
                                        "delete from PosItems where GUID = "))))
                        .append(ArbSQLConst.NewLineSQL)
                        .toString();
            }
        } else {
            MaterialQueries.adjustStockFromBill("PosItems", parentGuid, storeGuid, useCost, true);
            out = SqlHelpers.newBuilderOne(SqlHelpers.appendEscaped(parentGuid,
                            new StringBuilder("delete from PosItems where ParentGUID = ")))
                    .append(ArbSQLConst.NewLineSQL)
                    .toString();
        }

        // Locally the delete runs at once. On the procedure path it stays in out and runs together
        // with the first insert batch.
        if (!AppOptions.isMssqlSyncEnabled()) {
            AppContext.getDatabase().execSQL(out);
            out = "";
        }

        boolean firstBatch = true;
        int rowsInBatch = 0;
        int counter = 0;

        for (int i = 0; i < list.size(); i++) {
            // Lines with no quantity and no bonus are skipped entirely, with no check and no stock
            // change.
            if (((ReportFilter) list.get(i)).qty == 0.0 &&
                    ((ReportFilter) list.get(i)).bonusQty == 0.0)
                continue;

            if (((ReportFilter) list.get(i)).price < 0.0)
                throw new Exception(SqlHelpers.concatIntAndString(i, "Error Items: "));

            // Amounts must share the quantity's sign. A positive qty needs all of them to be
            // non-negative, and a negative qty needs them to be non-positive, so qty -2 with disc
            // 1 throws. The message includes the list index.
            if (((ReportFilter) list.get(i)).qty > 0.0 &&
                    (((ReportFilter) list.get(i)).bonusQty < 0.0 ||
                            ((ReportFilter) list.get(i)).disc < 0.0 ||
                            ((ReportFilter) list.get(i)).extra < 0.0 ||
                            ((ReportFilter) list.get(i)).vatInclusive < 0.0 ||
                            ((ReportFilter) list.get(i)).vatExclusive < 0.0))
                throw new Exception(SqlHelpers.concatIntAndString(i, "Error Items: "));

            if (((ReportFilter) list.get(i)).qty < 0.0 &&
                    (((ReportFilter) list.get(i)).bonusQty > 0.0 ||
                            ((ReportFilter) list.get(i)).disc > 0.0 ||
                            ((ReportFilter) list.get(i)).extra > 0.0 ||
                            ((ReportFilter) list.get(i)).vatInclusive > 0.0 ||
                            ((ReportFilter) list.get(i)).vatExclusive > 0.0))
                throw new Exception(SqlHelpers.concatIntAndString(i, "Error Items: "));

            // An empty expiry date gets the fixed default text, which is also written back to the
            // caller's row.
            if (((ReportFilter) list.get(i)).expireDate.equals(""))
                ((ReportFilter) list.get(i)).expireDate = "2000-01-01";

            // A header is added for the first row and again after each flush empties out.
            // firstBatch covers the procedure path, where out already holds the delete text.
            if (firstBatch || out.equals("")) {
                out = SqlHelpers.concatTwo(out,
                        " insert into PosItems  (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, BonusQty, VAT, VATInclusive, VATExclusive, VatCelsius, VatGUID, IndexOffer, Notes, Size, Color, ExpireDate, Printer, Unity, Disc, DiscCelsius, Extra, ExtraCelsius, Total, TotalFinal, ParentGUID) values ");
                firstBatch = false;
            }

            if (((ReportFilter) list.get(i)).guid.equals("00000000-0000-0000-0000-000000000000"))
                ((ReportFilter) list.get(i)).guid = ArbSQLGlobal.newGuid();

            counter++;
            // counter counts written lines only; a row that already has a non-zero number keeps
            // it.
            if (((ReportFilter) list.get(i)).number == 0)
                ((ReportFilter) list.get(i)).number = counter;

            if (rowsInBatch > 0)
                out = SqlHelpers.toBuilder(out).append(ArbSQLConst.NewInsertSQL).toString();

            StringBuilder builder =
                    SqlHelpers.toBuilder(SqlHelpers.concatTwo(out, " ("));
            StringBuilder builder1 = SqlHelpers.appendText(
                    SqlHelpers.appendInt(((ReportFilter) list.get(i)).number, builder),
                    ", ");
            StringBuilder builder2 = SqlHelpers.appendText(
                    SqlHelpers.appendInt(((ReportFilter) list.get(i)).numberOrder, builder1),
                    ", ");
            StringBuilder builder3 = SqlHelpers.appendText(
                    SqlHelpers.appendEscaped(((ReportFilter) list.get(i)).guid, builder2),
                    ", ");
            // VAT is written as vatExclusive minus vatInclusive, e.g. 33 - 28 = 5.
            StringBuilder builder4 = SqlHelpers.appendText(
                    SqlHelpers.appendDouble(
                            SqlHelpers.newBuilderTwo(
                                    SqlHelpers.appendDouble(
                                            SqlHelpers.newBuilderTwo(
                                                    SqlHelpers.appendDouble(
                                                            SqlHelpers.newBuilderTwo(
                                                                    SqlHelpers.newBuilderTwo(
                                                                            SqlHelpers.appendDouble(
                                                                                    SqlHelpers.newBuilderTwo(
                                                                                            SqlHelpers.appendDouble(
                                                                                                    SqlHelpers.newBuilderTwo(
                                                                                                            SqlHelpers.appendDouble(
                                                                                                                    SqlHelpers.newBuilderTwo(
                                                                                                                            SqlHelpers.appendEscaped(((ReportFilter) list.get(i)).materialGuid, builder3),
                                                                                                                            ", "),
                                                                                                                    ((ReportFilter) list.get(i)).price),
                                                                                                            ", "),
                                                                                                    ((ReportFilter) list.get(i)).qty),
                                                                                            ", "),
                                                                                    ((ReportFilter) list.get(i)).bonusQty),
                                                                            ", ").append(Double.toString(((ReportFilter) list.get(i)).vatExclusive - ((ReportFilter) list.get(i)).vatInclusive)).toString(),
                                                                    ", "),
                                                            ((ReportFilter) list.get(i)).vatInclusive),
                                                    ", "),
                                            ((ReportFilter) list.get(i)).vatExclusive),
                                    ", "),
                            ((ReportFilter) list.get(i)).vatCelsius),
                    ", ");
            StringBuilder builder5 = SqlHelpers.appendText(
                    SqlHelpers.appendEscaped(((ReportFilter) list.get(i)).vatGuid, builder4),
                    ", ");
            StringBuilder builder6 = SqlHelpers.appendText(
                    SqlHelpers.newBuilderTwo(
                            SqlHelpers.newBuilderTwo(
                                    SqlHelpers.newBuilderTwo(
                                            SqlHelpers.newBuilderTwo(
                                                    SqlHelpers.appendInt(((ReportFilter) list.get(i)).indexOffer, builder5),
                                                    ", ").append(SqlQuoting.quoteSqlText(((ReportFilter) list.get(i)).notes)).toString(),
                                            ", ").append(SqlQuoting.quoteSqlText(((ReportFilter) list.get(i)).size)).toString(),
                                    ", ").append(SqlQuoting.quoteSqlText(((ReportFilter) list.get(i)).color)).toString(),
                            ", ").append(SqlQuoting.quoteText(((ReportFilter) list.get(i)).expireDate)).toString(),
                    ", ");
            StringBuilder builder7 = SqlHelpers.appendText(
                    SqlHelpers.appendInt(((ReportFilter) list.get(i)).printer, builder6),
                    ", ");
            out = SqlHelpers.concatTwo(
                    SqlHelpers.appendEscaped(parentGuid,
                            SqlHelpers.newBuilderTwo(
                                    SqlHelpers.appendDouble(
                                            SqlHelpers.newBuilderTwo(
                                                    SqlHelpers.appendDouble(
                                                            SqlHelpers.newBuilderTwo(
                                                                    SqlHelpers.appendDouble(
                                                                            SqlHelpers.newBuilderTwo(
                                                                                    SqlHelpers.appendDouble(
                                                                                            SqlHelpers.newBuilderTwo(
                                                                                                    SqlHelpers.appendDouble(
                                                                                                            SqlHelpers.newBuilderTwo(
                                                                                                                    SqlHelpers.appendDouble(
                                                                                                                            SqlHelpers.newBuilderTwo(
                                                                                                                                    SqlHelpers.appendInt(((ReportFilter) list.get(i)).unity, builder7),
                                                                                                                                    ", "),
                                                                                                                            ((ReportFilter) list.get(i)).disc),
                                                                                                                    ", "),
                                                                                                            ((ReportFilter) list.get(i)).discCelsius),
                                                                                                    ", "),
                                                                                            ((ReportFilter) list.get(i)).extra),
                                                                                    ", "),
                                                                            ((ReportFilter) list.get(i)).extraCelsius),
                                                                    ", "),
                                                            ((ReportFilter) list.get(i)).total),
                                                    ", "),
                                            ((ReportFilter) list.get(i)).totalFinal),
                                    ", ")),
                    " )");

            rowsInBatch++;
            // Once 101 rows have built up, the batch is executed and out starts again empty.
            if (rowsInBatch > 100) {
                AppContext.getDatabase().execSQL(out);
                out = "";
                rowsInBatch = 0;
            }

            // useCost decides the direction: true adds qty and bonus to the store's POS quantity,
            // false subtracts them.
            int sign = useCost ? 1 : -1;
            MaterialQueries.updatePosQty(
                    ((ReportFilter) list.get(i)).materialGuid,
                    storeGuid,
                    ((ReportFilter) list.get(i)).qty * sign,
                    ((ReportFilter) list.get(i)).bonusQty * sign);
        }

        if (!out.equals(""))
            AppContext.getDatabase().execSQL(out);
    }

    // ══════════════════════════════════════════════════════════════════
    // collectAssembleMaterials
    // ══════════════════════════════════════════════════════════════════

    public static void collectAssembleMaterials(
            ArrayList list, String parentGuid, String storeGuid,
            double multiplier, int priceLevel
    ) throws Exception {
        // collectAssembleMaterials appends the leaf components of assembly parentGuid to list in
        // AssembleMaterial.Number order, multiplying quantities down nested levels. The query
        // returns rows only when parentGuid is marked IsAssemble, which is what ends the
        // recursion.
        String sql = SqlHelpers.newBuilderOne(SqlHelpers.appendEscaped(parentGuid, new StringBuilder(
                " select it.MaterialGUID as MaterialGUID, 0 as Price, it.Qty as Qty  " +
                        ",it.Unity as Unity, MatMain.IsPriceFromDetail  " +
                        ",case it.Unity    When 1 then Materials.Unit2Fact    " +
                        "When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    " +
                        "When 4 then Materials.Unit5Fact    else 1  end as Fact  from AssembleMaterial as it  " +
                        "inner join Materials on Materials.GUID = it.MaterialGUID  " +
                        "inner join Materials as MatMain on MatMain.GUID = it.ParentGUID  " +
                        "where it.ParentGUID = ")))
                .append(" and MatMain.IsAssemble = 1  Order by it.Number ").toString();

        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDatabase().rawQuery(sql);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                double fact = cursor.getDouble("Fact");
                // A stored factor of 0 is treated as 1, so later divisions by unitFact stay
                // finite.
                if (fact == 0.0) fact = 1.0;

                // nested assemblies add their own parts; a material added nothing is added itself
                int sizeBefore = list.size();
                // Recursion ends at materials that are not assemblies, since the query then
                // returns no rows. The nested call receives this row's Qty times the caller's
                // multiplier as its multiplier.
                if (AppOptions.expandAssemblies)
                    collectAssembleMaterials(list, cursor.getGuid("MaterialGUID"),
                            storeGuid, cursor.getDouble("Qty") * multiplier, priceLevel);

                if (sizeBefore == list.size()) {
                    ReportFilter draft = new ReportFilter();
                    draft.materialGuid = cursor.getGuid("MaterialGUID");
                    draft.qty  = cursor.getDouble("Qty") * multiplier;
                    draft.price = cursor.getDouble("Price");
                    draft.unity  = cursor.getInt("Unity");
                    draft.unitFact  = fact;
                    boolean isPriceFromDetail = cursor.getBool("IsPriceFromDetail");

                    // Price stays 0 unless priceLevel is not -1 and the parent assembly has
                    // IsPriceFromDetail. In that case it is the base-unit cost from
                    // getCostByMethod times the unit factor, so a cost of 2.5 for a unit of 12
                    // gives 30.
                    if (priceLevel != -1 && isPriceFromDetail)
                        draft.price = MaterialQueries.getCostByMethod(
                                draft.materialGuid, priceLevel, false, false, "", storeGuid) * fact;

                    list.add(draft);
                }
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    // ══════════════════════════════════════════════════════════════════
    // initSession
    // ══════════════════════════════════════════════════════════════════

    public static void initSession(
            boolean isAdmin, String userGuid,
            AccessScope p_UserSettings
    ) throws Exception {
        // initSession sets up a user session. It copies the user settings into a new AccessScope,
        // sets discountAllowed from isAdmin and clears the four pattern lists. For non-admins it
        // then loads UserPower rows into entries and builds the viewable-pattern lists; it must
        // load entries first because isViewIdState reads it.
        AccessScope copy = new AccessScope();
        copy.name = p_UserSettings.name;
        copy.latinName = p_UserSettings.latinName;
        copy.storeGuid = p_UserSettings.storeGuid;
        copy.costGuid = p_UserSettings.costGuid;
        copy.branchGuid = p_UserSettings.branchGuid;
        copy.supplierAccGuid = p_UserSettings.supplierAccGuid;
        copy.printerGuid = p_UserSettings.printerGuid;
        copy.groupGuid = p_UserSettings.groupGuid;
        copy.custAccGuid = p_UserSettings.custAccGuid;
        copy.bankAccGuid = p_UserSettings.bankAccGuid;
        copy.cardAccGuid = p_UserSettings.cardAccGuid;
        copy.storeAccGuid = p_UserSettings.storeAccGuid;
        copy.cashAccGuid = p_UserSettings.cashAccGuid;
        copy.isCustomizeAcc = p_UserSettings.isCustomizeAcc;
        copy.maxDiscRate = p_UserSettings.maxDiscRate;
        copy.alertPrice = p_UserSettings.alertPrice;
        copy.banPrice = p_UserSettings.banPrice;
        copy.isShowAccountOnly = p_UserSettings.isShowAccountOnly;
        copy.isShowPatternsOnly = p_UserSettings.isShowPatternsOnly;
        copy.isUserCustomization = p_UserSettings.isUserCustomization;
        copy.accountGuid = p_UserSettings.accountGuid;
        copy.priceListGuid = p_UserSettings.priceListGuid;
        copy.fixedPayType = p_UserSettings.fixedPayType;
        copy.fixedStateBill = p_UserSettings.fixedStateBill;
        copy.defaultPayType = p_UserSettings.defaultPayType;
        copy.userId = userGuid;
        settings = copy;
        // discountAllowed mirrors the isAdmin argument; the static isAdmin field is not changed
        // here.
        discountAllowed = isAdmin;
        basePath = "";
        lastError = "";
        billsPatternGuids = "";
        bondsPatternGuids = "";

        // Admins return here with the pattern lists empty and entries left as it was.
        if (isAdmin) {
            ArbGlobal.addMes("isAdmin: true");
            return;
        }

        ArbGlobal.addMes("isAdmin: false");
        String sql = SqlHelpers.newBuilderOne(SqlHelpers.appendEscaped(userGuid, new StringBuilder(
                " select KeyName, ViewID, AddID, ModifiedID, DeleteID, BrowseID from UserPower where ParentGUID = ")))
                .append(" ").toString();
        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDatabase().rawQuery(sql);
            // The array is sized from the row count, so the loop fills every slot.
            entries = new StatRecord[cursor.getCountRow()];
            cursor.moveToFirst();
            int idx = -1;
            while (!cursor.isAfterLast()) {
                entries[++idx] = new StatRecord();
                entries[idx].keyName = "";
                // These defaults of 3 are overwritten by the mapped values just below.
                entries[idx].viewId = 3;
                entries[idx].addId = 3;
                entries[idx].modifiedId = 3;
                entries[idx].deleteId = 3;
                entries[idx].browseId = 3;
                entries[idx].keyName = cursor.getStr("KeyName");
                // toReportCode maps the stored codes: 0 to 1, 1 to 2, 2 to 3, 3 to 4, 4 to 5, and
                // others to 2. The permission checks then compare the mapped value against 2.
                entries[idx].viewId  = toReportCode(cursor.getInt("ViewID"));
                entries[idx].addId  = toReportCode(cursor.getInt("AddID"));
                entries[idx].modifiedId  = toReportCode(cursor.getInt("ModifiedID"));
                entries[idx].deleteId  = toReportCode(cursor.getInt("DeleteID"));
                entries[idx].browseId  = toReportCode(cursor.getInt("BrowseID"));
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        if (discountAllowed) return;

        basePath = "";
        lastError = "";
        billsPatternGuids = "";
        bondsPatternGuids = "";

        // The left joins from a one-row base return every combination of visible patterns of the
        // four kinds, or one row of zero GUIDs when there are none. The contains checks below keep
        // each GUID once; for example, 2 POS patterns and 3 bill patterns give 6 rows.
        sql = " select coalesce(PosPatterns.GUID, '00000000-0000-0000-0000-000000000000') as PosPatternsGUID, coalesce(PosBondsPatterns.GUID, '00000000-0000-0000-0000-000000000000') as PosBondsPatternsGUID, coalesce(BillsPatterns.GUID, '00000000-0000-0000-0000-000000000000') as BillsPatternsGUID, coalesce(BondsPatterns.GUID, '00000000-0000-0000-0000-000000000000') as BondsPatternsGUID from (select 1 as One) as Base  left join PosPatterns on PosPatterns.IsView = 1  left join PosBondsPatterns on PosBondsPatterns.IsView = 1  left join BillsPatterns on BillsPatterns.IsView = 1  left join BondsPatterns on BondsPatterns.IsView = 1";

        cursor = AppContext.getDatabase().rawQuery(sql);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String posPatternGuid = cursor.getGuid("PosPatternsGUID");
                if (!posPatternGuid.equals("00000000-0000-0000-0000-000000000000") && isViewIdState(posPatternGuid) && !basePath.contains(posPatternGuid)) {
                    if (!basePath.equals(""))
                        basePath += ",";
                    basePath += ("'" + posPatternGuid + "'");
                }

                String posBondsGuid = cursor.getGuid("PosBondsPatternsGUID");
                if (!posBondsGuid.equals("00000000-0000-0000-0000-000000000000") && isViewIdState(posBondsGuid) && !lastError.contains(posBondsGuid)) {
                    if (!lastError.equals(""))
                        lastError += ",";
                    lastError += ("'" + posBondsGuid + "'");
                }

                String billsGuid = cursor.getGuid("BillsPatternsGUID");
                if (!billsGuid.equals("00000000-0000-0000-0000-000000000000") && isViewIdState(billsGuid) && !billsPatternGuids.contains(billsGuid)) {
                    if (!billsPatternGuids.equals(""))
                        billsPatternGuids += ",";
                    billsPatternGuids += ("'" + billsGuid + "'");
                }

                String bondsGuid = cursor.getGuid("BondsPatternsGUID");
                if (!bondsGuid.equals("00000000-0000-0000-0000-000000000000") && isViewIdState(bondsGuid) && !bondsPatternGuids.contains(bondsGuid)) {
                    if (!bondsPatternGuids.equals(""))
                        bondsPatternGuids += ",";
                    bondsPatternGuids += ("'" + bondsGuid + "'");
                }

                cursor.moveToNext();
            }

            // Non-empty lists are wrapped as "('a','b')" so callers can put them directly after
            // IN.
            if (!basePath.equals(""))
                basePath = "(" + basePath + ")";
            if (!lastError.equals(""))
                lastError = "(" + lastError + ")";
            if (!billsPatternGuids.equals(""))
                billsPatternGuids = "(" + billsPatternGuids + ")";
            if (!bondsPatternGuids.equals(""))
                bondsPatternGuids = "(" + bondsPatternGuids + ")";
        } finally {
            cursor.close();
        }
    }

    // ══════════════════════════════════════════════════════════════════
    // saveBillItems
    // ══════════════════════════════════════════════════════════════════

    public static void saveBillItems(
            String parentGuid, List list,
            boolean clearExisting, boolean useCost, boolean isReturn
    ) throws Exception {
        // saveBillItems replaces all lines of bill parentGuid. With clearExisting, stock is first
        // adjusted back from the stored lines, and each new line's stock is applied after it is
        // added. isReturn sets the direction and useCost whether a unit cost is passed.
        if (clearExisting)
            MaterialQueries.adjustStockFromBill("BillItems", parentGuid,
                    "00000000-0000-0000-0000-000000000000", isReturn, false);

        String out =
                SqlHelpers.newBuilderOne(SqlHelpers.appendEscaped(parentGuid,
                                new StringBuilder("delete from BillItems where ParentGUID = ")))
                        .append(ArbSQLConst.NewLineSQL)
                        .toString();

        // Locally the delete runs at once. On the procedure path it stays in out and runs with the
        // first insert batch.
        if (!AppOptions.isMssqlSyncEnabled()) {
            AppContext.getDatabase().execSQL(out);
            out = "";
        }

        boolean firstBatch = true;
        int counter = 0;
        int rowsInBatch = 0;

        for (int i = 0; i < list.size(); i++) {
            if (((ReportFilter) list.get(i)).qty == 0.0 &&
                    ((ReportFilter) list.get(i)).bonusQty == 0.0)
                continue;

            // Unlike POS lines, every amount here must be non-negative; the error message includes
            // the list index.
            if (((ReportFilter) list.get(i)).qty < 0.0 ||
                    ((ReportFilter) list.get(i)).bonusQty < 0.0 ||
                    ((ReportFilter) list.get(i)).price < 0.0 ||
                    ((ReportFilter) list.get(i)).disc < 0.0 ||
                    ((ReportFilter) list.get(i)).extra < 0.0 ||
                    ((ReportFilter) list.get(i)).vatInclusive < 0.0 ||
                    ((ReportFilter) list.get(i)).vatExclusive < 0.0)
                throw new Exception(SqlHelpers.concatIntAndString(i, "Error Items: "));

            if (firstBatch || out.equals("")) {
                out = SqlHelpers.concatTwo(out,
                        " insert into BillItems  (Number, GUID, MaterialGUID, Price, Qty, BonusQty, VAT, VATInclusive, VATExclusive, VatCelsius, VatGUID, Disc, DiscCelsius, Extra, ExtraCelsius, Total, TotalFinal, Unity, CostGUID, StoreGUID, Notes, Printer, Size, Color, ParentGUID)  values ");
                firstBatch = false;
            }

            if (((ReportFilter) list.get(i)).guid.equals("00000000-0000-0000-0000-000000000000"))
                ((ReportFilter) list.get(i)).guid = ArbSQLGlobal.newGuid();

            counter++;
            if (((ReportFilter) list.get(i)).number == 0)
                ((ReportFilter) list.get(i)).number = counter;

            if (rowsInBatch > 0)
                out = SqlHelpers.toBuilder(out).append(ArbSQLConst.NewInsertSQL).toString();

            StringBuilder builder =
                    SqlHelpers.toBuilder(SqlHelpers.concatTwo(out, " ("));
            StringBuilder builder1 = SqlHelpers.appendText(
                    SqlHelpers.appendInt(((ReportFilter) list.get(i)).number, builder),
                    ", ");
            StringBuilder builder2 = SqlHelpers.appendText(
                    SqlHelpers.appendEscaped(((ReportFilter) list.get(i)).guid, builder1),
                    ", ");
            StringBuilder builder3 = SqlHelpers.appendText(
                    SqlHelpers.appendDouble(
                            SqlHelpers.newBuilderTwo(
                                    SqlHelpers.appendDouble(
                                            SqlHelpers.newBuilderTwo(
                                                    SqlHelpers.appendDouble(
                                                            SqlHelpers.newBuilderTwo(
                                                                    SqlHelpers.newBuilderTwo(
                                                                            SqlHelpers.appendDouble(
                                                                                    SqlHelpers.newBuilderTwo(
                                                                                            SqlHelpers.appendDouble(
                                                                                                    SqlHelpers.newBuilderTwo(
                                                                                                            SqlHelpers.appendDouble(
                                                                                                                    SqlHelpers.newBuilderTwo(
                                                                                                                            SqlHelpers.appendEscaped(((ReportFilter) list.get(i)).materialGuid, builder2),
                                                                                                                            ", "),
                                                                                                                    ((ReportFilter) list.get(i)).price),
                                                                                                            ", "),
                                                                                                    ((ReportFilter) list.get(i)).qty),
                                                                                            ", "),
                                                                                    ((ReportFilter) list.get(i)).bonusQty),
                                                                            ", ").append(Double.toString(((ReportFilter) list.get(i)).vatExclusive - ((ReportFilter) list.get(i)).vatInclusive)).toString(),
                                                                    ", "),
                                                            ((ReportFilter) list.get(i)).vatInclusive),
                                                    ", "),
                                            ((ReportFilter) list.get(i)).vatExclusive),
                                    ", "),
                            ((ReportFilter) list.get(i)).vatCelsius),
                    ", ");
            StringBuilder builder4 = SqlHelpers.appendText(
                    SqlHelpers.appendDouble(
                            SqlHelpers.newBuilderTwo(
                                    SqlHelpers.appendDouble(
                                            SqlHelpers.newBuilderTwo(
                                                    SqlHelpers.appendDouble(
                                                            SqlHelpers.newBuilderTwo(
                                                                    SqlHelpers.appendDouble(
                                                                            SqlHelpers.newBuilderTwo(
                                                                                    SqlHelpers.appendDouble(
                                                                                            SqlHelpers.newBuilderTwo(
                                                                                                    SqlHelpers.appendDouble(
                                                                                                            SqlHelpers.newBuilderTwo(
                                                                                                                    SqlHelpers.appendEscaped(((ReportFilter) list.get(i)).vatGuid, builder3),
                                                                                                                    ", "),
                                                                                                            ((ReportFilter) list.get(i)).disc),
                                                                                                    ", "),
                                                                                            ((ReportFilter) list.get(i)).discCelsius),
                                                                                    ", "),
                                                                            ((ReportFilter) list.get(i)).extra),
                                                                    ", "),
                                                            ((ReportFilter) list.get(i)).extraCelsius),
                                                    ", "),
                                            ((ReportFilter) list.get(i)).total),
                                    ", "),
                            ((ReportFilter) list.get(i)).totalFinal),
                    ", ");
            // costGuid, storeGuid, notes, size and color are written as quoted text.
            StringBuilder builder5 = SqlHelpers.appendText(
                    SqlHelpers.newBuilderTwo(
                            SqlHelpers.newBuilderTwo(
                                    SqlHelpers.newBuilderTwo(
                                            SqlHelpers.appendInt(((ReportFilter) list.get(i)).unity, builder4),
                                            ", ").append(SqlQuoting.quoteSqlText(((ReportFilter) list.get(i)).costGuid)).toString(),
                                    ", ").append(SqlQuoting.quoteSqlText(((ReportFilter) list.get(i)).storeGuid)).toString(),
                            ", ").append(SqlQuoting.quoteSqlText(((ReportFilter) list.get(i)).notes)).toString(),
                    ", ");
            out = SqlHelpers.concatTwo(
                    SqlHelpers.appendEscaped(parentGuid,
                            SqlHelpers.newBuilderTwo(
                                    SqlHelpers.newBuilderTwo(
                                            SqlHelpers.newBuilderTwo(
                                                    SqlHelpers.appendInt(((ReportFilter) list.get(i)).printer, builder5),
                                                    ", ").append(SqlQuoting.quoteSqlText(((ReportFilter) list.get(i)).size)).toString(),
                                            ", ").append(SqlQuoting.quoteSqlText(((ReportFilter) list.get(i)).color)).toString(),
                                    ", ")),
                    " )");

            rowsInBatch++;
            if (rowsInBatch > 100) {
                AppContext.getDatabase().execSQL(out);
                out = "";
                rowsInBatch = 0;
            }

            // Stock moves by qty in the line's own unit: added when isReturn is set, subtracted
            // otherwise.
            if (clearExisting) {
                int sign = isReturn ? 1 : -1;
                // The cost per base unit is price / unitFact, so 24 for a unit of 12 gives 2. It
                // is 0 unless both useCost and isReturn are set.
                double cost = (useCost && isReturn)
                        ? ((ReportFilter) list.get(i)).price / ((ReportFilter) list.get(i)).unitFact
                        : 0.0;
                MaterialQueries.updateStockQty(
                        ((ReportFilter) list.get(i)).materialGuid,
                        ((ReportFilter) list.get(i)).storeGuid,
                        ((ReportFilter) list.get(i)).qty * sign,
                        cost);
            }
        }

        if (!out.equals(""))
            AppContext.getDatabase().execSQL(out);
    }


    /**
     * Builds per-user POS takings for the balance screen, together with an overall total. Returns
     * null after logging when anything throws.
     */
    public static LineTotals getUserBalances() {
        try {
            int itemCount = -1;
            if (AppOptions.isMssqlSyncEnabled()) {
                // Procedure arguments: the active profile flag, the device branch GUID or zero,
                // the user GUID or zero for all users, the label for unassigned sales, an empty
                // text and null.
                String sql = "exec proMigrateBalance " + SqlQuoting.boolToFlag(AppOptions.isActiveProfile());
                SettingsHolder sh = AppContext.settingsHolder;
                BranchRecord acct = sh.findAccount(sh.uuid);
                // The branch filter applies only to non-admin sessions with per-user
                // customization, on a device whose branch record has a non-zero GUID.
                if (!acct.guid.equals("00000000-0000-0000-0000-000000000000") && settings.isUserCustomization && !discountAllowed)
                    sql += ", " + SqlQuoting.quotedGuid(AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).guid);
                else
                    sql += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");

                // With the merger_and_send_user_billing permission, and appType other than 2, all
                // users are included and the zero GUID is sent; otherwise only the current user
                // is.
                if (hasViewId("merger_and_send_user_billing") && appType != 2)
                    sql += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
                else
                    sql += ", " + SqlQuoting.quotedGuid(AppContext.currentUserGuid);

                sql += ", " + SqlQuoting.quoteSqlText((AppContext.translate(R.string.unassigned_edi)));
                sql += ", " + SqlQuoting.quoteSqlText("");
                sql += ", null ";
                ArbDbCursor oCur = null;
                try {
                    oCur = AppContext.getDatabase().rawQuery(sql);
                    BillTotals[] items = new BillTotals[oCur.getCountRow()];
                    oCur.moveToFirst();
                    while (!oCur.isAfterLast()) {
                        itemCount += 1;
                        items[itemCount] = new BillTotals();
                        items[itemCount].guid = oCur.getGuid("GUID");
                        items[itemCount].text = oCur.getStr("Name");
                        // Procedure columns map to the fields as follows: BoxPOS to subtotal,
                        // FuturesPOS to tax, BankPOS to discount, CardPOS to paidAmount, GiftPOS
                        // to changeAmount, PaypalPOS to balance and BondPOS to grandTotal.
                        items[itemCount].subtotal = oCur.getDouble("BoxPOS");
                        items[itemCount].tax = oCur.getDouble("FuturesPOS");
                        items[itemCount].discount = oCur.getDouble("BankPOS");
                        items[itemCount].paidAmount = oCur.getDouble("CardPOS");
                        items[itemCount].changeAmount = oCur.getDouble("GiftPOS");
                        items[itemCount].balance = oCur.getDouble("PaypalPOS");
                        items[itemCount].grandTotal = oCur.getDouble("BondPOS");
                        // read but not stored
                        oCur.getDouble("ReturnPos");
                        oCur.getDouble("PointsPOS");
                        oCur.moveToNext();
                    }
                    // The last row is flagged as the summary row when more than one row came back.
                    if (itemCount != 0)
                        items[itemCount].flagged = true;
                    oCur.moveToFirst();
                    double total = 0;
                    // OpenAll is read from the first row as the overall open total.
                    if (!oCur.isAfterLast())
                        total = oCur.getDouble("OpenAll");

                    LineTotals pka = new LineTotals();
                    pka.rows = items;
                    pka.total = total;
                    return pka;
                } finally {
                    if (oCur != null)
                        oCur.close();
                }
            } else {
                // Local path: one slot per visible user plus a final slot with the unassigned
                // label. That last slot ends up holding the sums over all slots.
                String sql = " select GUID, " + AppContext.getNameColumn() + " as Name from Users  where IsView = 1 ";
                if (!hasViewId("merger_and_send_user_billing") || appType == 2) {
                    sql += " and GUID = '" + AppContext.currentUserGuid + "'";
                }
                SettingsHolder sh = AppContext.settingsHolder;
                BranchRecord acct = sh.findAccount(sh.uuid);
                if (!acct.guid.equals("00000000-0000-0000-0000-000000000000") && settings.isUserCustomization && !discountAllowed) {
                    sql += " and BranchGUID = '" + AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).guid + "'";
                }
                ArbDbCursor oCur = null;
                try {
                    oCur = AppContext.getDatabase().rawQuery(sql);
                    BillTotals[] items = new BillTotals[oCur.getCountRow() + 1];
                    oCur.moveToFirst();
                    while (!oCur.isAfterLast()) {
                        itemCount += 1;
                        items[itemCount] = new BillTotals();
                        items[itemCount].guid = oCur.getGuid("GUID");
                        items[itemCount].text = oCur.getStr("Name");
                        items[itemCount].subtotal = 0.0;
                        items[itemCount].tax = 0.0;
                        items[itemCount].discount = 0.0;
                        items[itemCount].paidAmount = 0.0;
                        items[itemCount].changeAmount = 0.0;
                        items[itemCount].balance = 0.0;
                        oCur.moveToNext();
                    }
                    items[itemCount + 1] = new BillTotals();
                    items[itemCount + 1].text = (AppContext.translate(R.string.unassigned_edi));
                    oCur.close();
                    // Sums by editor and pay type over POS bills in StateBill 2 that are neither
                    // exported nor recycled. Rows of patterns with TypeMerge 1 count as negative.
                    sql = " select EditorGUID, sum(TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total, sum(PayCash *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayCash, sum(PayBank *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayBank, PayType from Pos  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  where (Pos.IsRecycleBin = 0) and (StateBill = " + Integer.toString(2) + ") and (IsExport = 0)  group by EditorGUID, PayType ";
                    oCur = AppContext.getDatabase().rawQuery(sql);
                    oCur.moveToFirst();
                    while (!oCur.isAfterLast()) {
                        for (int i = 0; i < items.length; i++) {
                            // GUIDs are compared case-insensitively.
                            if (items[i].guid.toUpperCase().equals(oCur.getGuid("EditorGUID").toUpperCase())) {
                                int payType = oCur.getInt("PayType");
                                double tempAmount = oCur.getDouble("Total");
                                double payBank = oCur.getDouble("PayBank");
                                double payCash = oCur.getDouble("PayCash");
                                // Pay types 0 to 2 add into subtotal, tax and discount; types 3 to
                                // 5 overwrite paidAmount, changeAmount and balance.
                                if (payType == 0)
                                    items[i].subtotal += tempAmount;
                                else if (1 == payType)
                                    items[i].tax += tempAmount;
                                else if (2 == payType)
                                    items[i].discount += tempAmount;
                                else if (3 == payType)
                                    items[i].paidAmount = tempAmount;
                                else if (4 == payType)
                                    items[i].changeAmount = tempAmount;
                                else if (5 == payType)
                                    items[i].balance = tempAmount;

                                // The bank and cash parts of every group are added as well. A
                                // type-0 group with total 100, paid 60 in cash and 40 by bank,
                                // gives subtotal 160 and adds 40 to discount.
                                items[i].discount += payBank;
                                items[i].subtotal += payCash;
                            }
                        }
                        oCur.moveToNext();
                    }
                    oCur.close();

                    // grandTotal is set to the editor's net PosBonds amount (debit minus credit)
                    // and then raised by that editor's positive VAT.
                    sql = " select sum(Debit-Credit) as Total, EditorGUID from PosBonds  where (IsExport = 0) and (PosBonds.IsRecycleBin = 0)  group by EditorGUID ";
                    oCur = AppContext.getDatabase().rawQuery(sql);
                    oCur.moveToFirst();
                    while (!oCur.isAfterLast()) {
                        for (int i = 0; i < items.length; i++) {
                            if (items[i].guid.toUpperCase().equals(oCur.getGuid("EditorGUID").toUpperCase())) {
                                items[i].grandTotal = oCur.getDouble("Total");
                            }
                        }
                        oCur.moveToNext();
                    }
                    oCur.close();

                    sql = " select sum(VAT) as VAT, EditorGUID from PosBonds  where (IsExport = 0) and (VAT > 0) and (PosBonds.IsRecycleBin = 0)  group by EditorGUID ";
                    oCur = AppContext.getDatabase().rawQuery(sql);
                    oCur.moveToFirst();
                    while (!oCur.isAfterLast()) {
                        for (int i = 0; i < items.length; i++) {
                            if (items[i].guid.toUpperCase().equals(oCur.getGuid("EditorGUID").toUpperCase())) {
                                items[i].grandTotal += oCur.getDouble("VAT");
                            }
                        }
                        oCur.moveToNext();
                    }
                    oCur.close();
                    oCur = null;

                    double subtotal, tax, discount, grandTotal, paidAmount, changeAmount, balance;
                    subtotal = 0.0;
                    tax = 0.0;
                    discount = 0.0;
                    grandTotal = 0.0;
                    paidAmount = 0.0;
                    changeAmount = 0.0;
                    balance = 0.0;
                    for (int i = 0; i < items.length; i++) {
                        subtotal += items[i].subtotal;
                        discount += items[i].discount;
                        tax += items[i].tax;
                        grandTotal += items[i].grandTotal;
                        paidAmount += items[i].paidAmount;
                        changeAmount += items[i].changeAmount;
                        balance += items[i].balance;
                    }
                    items[itemCount + 1].subtotal = subtotal;
                    items[itemCount + 1].discount = discount;
                    items[itemCount + 1].tax = tax;
                    items[itemCount + 1].grandTotal = grandTotal;
                    items[itemCount + 1].paidAmount = paidAmount;
                    items[itemCount + 1].changeAmount = changeAmount;
                    items[itemCount + 1].balance = balance;
                    items[itemCount + 1].flagged = true;

                    LineTotals pka = new LineTotals();
                    pka.rows = items;
                    // total is the net of POS bills not in StateBill 2, with TypeMerge 1 rows
                    // counted as negative.
                    pka.total = AppContext.getDatabase().getDoubleSQL(" select sum(TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as TotalNet from Pos  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  where IsExport = 0 and (Pos.IsRecycleBin = 0) and StateBill <> " + Integer.toString(2) + " ", "TotalNet", 0);
                    return pka;
                } finally {
                    if (oCur != null)
                        oCur.close();
                }
            }
        } catch (Exception exc) {
            ArbGlobal.addError("Acc333", exc);
        }
        return null;
    }

    /**
     * Loads all branches into settingsHolder.accounts and all currencies into
     * settingsHolder.items. An empty table yields one blank record instead of an empty array.
     */
    public static void loadBranchesAndCurrencies() throws Exception {
        ArbDbCursor oCur = AppContext.getDatabase().rawQuery(" select * from Branchs ");
        try {
            if (oCur.getCountRow() == 0) {
                AppContext.settingsHolder.accounts = new BranchRecord[1];
                ((BranchRecord[]) AppContext.settingsHolder.accounts)[0] = new BranchRecord();
            } else {
                AppContext.settingsHolder.accounts = new BranchRecord[oCur.getCountRow()];
                int branchIndex = -1;
                oCur.moveToFirst();
                while (!oCur.isAfterLast()) {
                    BranchRecord acct = new BranchRecord();
                    // notExpired and versionName are the same for every branch record.
                    acct.notExpired = !LicenseManager.isLicenseExpired();
                    acct.versionName = ArbGlobal.getVersionName(AppContext.mainActivity);
                    acct.guid = oCur.getGuid("GUID");
                    acct.taxSystem = oCur.getInt("TaxSystem");
                    acct.screenGuid = oCur.getGuid("ScreenGUID");
                    acct.photo00Guid = oCur.getGuid("Photo00GUID");
                    acct.photo01Guid = oCur.getGuid("Photo01GUID");
                    acct.photo02Guid = oCur.getGuid("Photo02GUID");
                    acct.name = oCur.getStr("Name");
                    acct.latinName = oCur.getStr("LatinName");
                    acct.taxNumber = oCur.getStr("TaxNumber");
                    acct.vatNumber = oCur.getStr("VatNumber");
                    acct.code = oCur.getStr("Code");
                    // read but not stored
                    oCur.getStr("Floor");
                    oCur.getStr("Room");
                    oCur.getStr("Address");
                    acct.phone = oCur.getStr("Phone");
                    acct.mobile = oCur.getStr("Mobile");
                    acct.email = oCur.getStr("Email");
                    acct.latitude = oCur.getDouble("Latitude");
                    acct.longitude = oCur.getDouble("Longitude");
                    acct.companyInfo = oCur.getStr("CompanyInfo");
                    acct.printInfo = oCur.getStr("PrintInfo");
                    acct.buildingNo = oCur.getStr("BuildingNo"); //الرقم ‏المبنى
                    acct.district = oCur.getStr("District"); //الحي‏
                    acct.city = oCur.getStr("City"); //‏المدينة
                    acct.country = oCur.getStr("Country"); // ‏الدولة
                    acct.postalCode = oCur.getStr("PostalCode"); // ‏‏الرمز‏ ‏البريدي
                    acct.streetName = oCur.getStr("StreetName");
                    acct.notes = oCur.getStr("Notes");
                    acct.commercialRegistry = oCur.getStr("CommercialRegistry");
                    acct.companyLatinInfo = oCur.getStr("CompanyLatinInfo");
                    acct.printLatinInfo = oCur.getStr("PrintLatinInfo");
                    acct.countryCode = oCur.getStr("CountryCode");
                    acct.plotIdentification = oCur.getStr("PlotIdentification");
                    acct.webUrl = oCur.getStr("WebURL");
                    acct.dialingCode = oCur.getStr("DialingCode");
                    // TaxBillSystem is read only when the column exists; otherwise a developer
                    // build logs a message.
                    if (oCur.isFieldFound("TaxBillSystem"))
                        acct.taxBillSystem = oCur.getInt("TaxBillSystem");
                    else
                    if (ArbDeveloper.isApp)
                        ArbGlobal.addMes("Error TaxBillSystem");
                    branchIndex += 1;
                    ((BranchRecord[]) AppContext.settingsHolder.accounts)[branchIndex] = acct;
                    oCur.moveToNext();
                }
            }
        } finally {
            oCur.close();
        }
        oCur = AppContext.getDatabase().rawQuery(" select * from Currency ");
        try {
            int curIndex = -1;
            if (oCur.getCountRow() == 0) {
                AppContext.settingsHolder.items = new CurrencyRecord[1];
                ((CurrencyRecord[]) AppContext.settingsHolder.items)[0] = new CurrencyRecord();
            } else {
                AppContext.settingsHolder.items = new CurrencyRecord[oCur.getCountRow()];
                oCur.moveToFirst();
                while (!oCur.isAfterLast()) {
                    // Each row fills the next slot. decimals is the digit count of the whole
                    // part of PartPrecision minus one: 100 gives 2, 1000 gives 3, and 1 or 0.5
                    // gives 0.
                    curIndex += 1;
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex] = new CurrencyRecord();
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].isDefault = oCur.getBool("IsDef");
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].guid = oCur.getGuid("GUID");
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].code = oCur.getStr("Code");
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].name = oCur.getStr(AppContext.getNameColumn());
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].latinName = oCur.getStr(AppContext.getLatinNameColumn());
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].precision = oCur.getDouble("PartPrecision");
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].decimals = Integer.toString((int) ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].precision).length() - 1;
                    if (((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].decimals < 0)
                        ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].decimals = 0;

                    oCur.moveToNext();
                }
            }
        } finally {
            oCur.close();
        }
    }


    /**
     * Code of the default branch, replaced by the device branch's code when hasDeviceGuid holds
     * and that code is not empty.
     */
    public static String getBranchName() {
        SettingsHolder sh = AppContext.settingsHolder;
        BranchRecord acc = sh.findDefaultAccount();
        String result = acc.code;
        if (hasDeviceGuid()) {
            acc = sh.findAccount(sh.uuid);
            if (!acc.code.equals(""))
                result = acc.code;
        }
        return result;
    }

    /**
     * Sums qty times a unit price over the stored lines of a bill. priceStr "PriceNull" takes the
     * price from getCostByMethod up to date; any other value is read as the Materials column of
     * that name. Errors are logged and the sum reached so far is returned.
     */
    public static double calculateBillItemsTotal(String billGuid, String date, String priceStr, int warehouse, boolean excludeRoot) {
        double result = 0;
        try {
            boolean isNullPrice = priceStr.equals("PriceNull");
            // A bare yyyy-MM-dd date is extended to 23:59:59, so the whole day is included.
            if (date.length() == 10)
                date += " 23:59:59";

            String sql = " select * from BillItems where ParentGUID = '" + billGuid + "'";
            ArbDbCursor oCur = null;
            try {
                oCur = AppContext.getDatabase().rawQuery(sql);
                oCur.moveToFirst();
                while (!oCur.isAfterLast()) {
                    double price;
                    double qty;
                    String matGuid;
                    matGuid = oCur.getGuid("MaterialGUID");
                    qty = oCur.getDouble("Qty");
                    if (isNullPrice) {
                        price = MaterialQueries.getCostByMethod(matGuid, warehouse, excludeRoot, false, "2000-01-01", date);
                    } else {
                        price = AppContext.getDatabase().getValueDouble("Materials", priceStr, "GUID = '" + matGuid + "'", 0.0);
                    }
                    result += qty * price;
                    oCur.moveToNext();
                }
            } finally {
                if (oCur != null)
                    oCur.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc863", e);
        }
        return result;
    }

    /**
     * Moves fr to to with File.renameTo on writable external storage. Otherwise it renames the
     * document in place through the documentExternal tree, using only to's file name.
     */
    public static void moveFile(File fr, File to) {
        Context actContext = AppContext.mainActivity;
        String documentFolder = AppOptions.documentExternal;
        File ext = getExternalStorageDir();
        try {
            if (ext.canWrite()) {
                fr.renameTo(to);
            } else {
                if (!documentFolder.equals("")) {
                    try {
                        DocumentFile dir = AppStorage.findDocumentFile(actContext, ext, documentFolder, fr.getPath(), true);
                        if (dir != null) {
                            dir.renameTo(to.getName());
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("SD017", e);
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("SD018", e);
        }
    }

    /**
     * Turns the edit fields and the line subtotals into bill totals: discount, extra, tax, the
     * three deductions, grossTotal and netTotal, all finally scaled by coefficient.
     */
    public static CalculatedBillTotals calculateTotals(AmountValues amountValues, ArbDBEditTotal editDiscount, ArbDBEditTotal editExtra, ArbDBEditTotal editTax, ArbDBEditTotal editAdditional1, ArbDBEditTotal editAdditional2, ArbDBEditTotal editAdditional3, boolean discountPercent, boolean extraPercent, boolean isPercent, double coefficient) {

        CalculatedBillTotals result = new CalculatedBillTotals();
        result.discountAmount = 0.0;
        result.extraAmount = 0.0;
        result.taxAmount = 0.0;
        result.discountPercent = 0.0;
        result.extraPercent = 0.0;
        result.taxPercent = 0.0;
        result.subtotalC = 0.0;
        result.subtotalD = 0.0;
        result.deductionOne = 0.0;
        result.deductionTwo = 0.0;
        result.deductionThree = 0.0;
        result.netTotal = 0.0;
        result.grossTotal = 0.0;
        result.subtotalA = 0.0;
        result.subtotalB = 0.0;
        result.amount = 0.0;
        result.count = 0;

        // Each edit field holds either a percent or an amount. The other field of the pair starts
        // at 0, and a percent is turned into an amount below.
        if (discountPercent) {
            result.discountPercent = editDiscount.getDouble();
        } else {
            result.discountAmount = editDiscount.getDouble();
        }

        if (extraPercent) {
            result.extraPercent = editExtra.getDouble();
        } else {
            result.extraAmount = editExtra.getDouble();
        }


        if (isPercent) {
            result.taxPercent = editTax.getDouble();
        } else {
            result.taxAmount = editTax.getDouble();
        }

        result.deductionOne = editAdditional1.getDouble();
        result.deductionTwo = editAdditional2.getDouble();
        result.deductionThree = editAdditional3.getDouble();

        result.subtotalD = amountValues.subtotalD;
        result.subtotalC = amountValues.subtotalC;
        result.subtotalA = amountValues.subtotalA;
        result.subtotalB = amountValues.subtotalB;
        result.amount = amountValues.amount;
        result.count = amountValues.count;

        result.grossTotal = result.subtotalD;
        // two passes so the discount and the extra can each be based on the other, in the configured order
        boolean toggle = AppOptions.numberB == 1;
        // With numberB 1, the discount is taken from subtotalD and the extra from subtotalD minus
        // the discount, so 200 at 10% and 5% gives 20 and 9. Otherwise the extra comes from
        // subtotalD first, and the discount from subtotalD, or from subtotalD plus the extra when
        // numberB is 2; 200 at 5% extra and 10% discount then gives 10 and 21.
        for (int index = 0; index < 2; index++) {
            if (toggle) {
                if (discountPercent) {
                    double discountBase = AppOptions.numberB == 2 ? (result.extraAmount + result.subtotalD) : result.subtotalD;
                    result.discountAmount = discountBase * result.discountPercent / 100.0;
                } else {
                    result.discountPercent = 0.0;
                }
            }
            if (!toggle) {
                if (extraPercent) {
                    double extraBase = AppOptions.numberB == 1 ? (result.subtotalD - result.discountAmount) : result.subtotalD;
                    result.extraAmount = extraBase * result.extraPercent / 100.0;
                } else {
                    result.extraPercent = 0.0;
                }
            }
            toggle = !toggle;
        }


        // Continuing the first example: 200 - 20 + 9 = 189. A 15% tax adds 28.35 for 217.35, and
        // netTotal subtracts the three deductions from that.
        result.grossTotal = (result.grossTotal - result.discountAmount) + result.extraAmount;
        if (isPercent) {
            result.taxAmount = (result.taxPercent * result.grossTotal) / 100.0;
        }
        result.grossTotal += result.taxAmount;
        result.netTotal = result.grossTotal - ((result.deductionOne + result.deductionTwo) + result.deductionThree);

        // coefficient scales the amounts and totals, but not subtotalA, subtotalB, amount or the
        // percents.
        if (coefficient != 1) {
            result.discountAmount *= coefficient;
            result.extraAmount *= coefficient;
            result.taxAmount *= coefficient;
            result.subtotalD *= coefficient;
            result.deductionOne *= coefficient;
            result.deductionTwo *= coefficient;
            result.deductionThree *= coefficient;
            result.subtotalC *= coefficient;
            result.grossTotal *= coefficient;
            result.netTotal *= coefficient;
        }

        return result;
    }

    /**
     * Returns a region code. A known displayAgent GUID decides it outright. Otherwise isSubCountry
     * false gives 1, and true maps displayCountry, or the device locale's country when that is
     * empty, by code or name. Anything unmatched or failing gives 1.
     */
    public static int getCountryRegion(boolean isSubCountry) {
        try {

            switch (AppOptions.displayAgent.trim()) {
                case "82E6BEDC-F6BD-41C2-A08F-FB7B5007A295":
                    return 3;//KSA
                case "C4C751DD-700C-43C1-B69C-F3B902E2EE1C":
                    return 2;//Turkiya
                case "13936A7E-FF11-4987-8307-D57D9FB8B7B5":
                    return 4;

                case "55E482A9-9EF9-44F5-BF3B-A345DDF06390":
                    return 5;
                case "1472883E-0BED-4B61-8172-237894CF9A08":
                    return 8;
                case "6D5C8790-119D-4307-A0B7-0ECCD62D1DD2":
                    return 7;
                case "030EF173-2B4D-4774-A04D-3962149A2BA7":
                    return 6;
                case "774FAD89-9666-456F-AA42-D762F5D4E96A":
                    return 10;
                case "1BDB70E0-20DE-41BD-94E5-811358A48DA0":
                    return 9;
            }

            String coun = AppOptions.displayCountry;
            if (coun.equals("")) {
                // Configuration.locale is the primary locale of the device configuration.
                coun = AppContext.mainActivity.getResources().getConfiguration().locale.getCountry();
            }

            coun = coun.toUpperCase();
            ArbGlobal.addMes("displayCountry: " + coun);

            if (!isSubCountry) {
                return 1;
            }

            if (coun.equals("TR") || coun.contains("TURKEY"))
                return 2;//Turkiya

            else if (coun.equals("SA") || coun.contains("SAUDI"))
                return 3;//KSA

            else if (coun.equals("MY") || coun.contains("MALAYSIA"))
                return 6;//Malaysian

            else if (coun.equals("YE") || coun.contains("YEMEN"))
                return 8;//Yemen

            else if (coun.equals("IQ") || coun.contains("IRAQ"))
                return 5;//Iraq

            else if (coun.equals("LE") || coun.contains("LEBANON"))
                return 7;//Lebanon

            else if (coun.equals("EG") || coun.contains("EGYPT"))
                return 9;//Egypt


            else return 1;//Other country

        } catch (Exception e) {
            ArbGlobal.addError("DB065", e);
        }

        return 1;
    }


    /**
     * Empties and removes the files, backups, print, documents and temp folders in internal
     * storage; images, logo and reports are kept.
     */
    public static void createFolders() {
        try {

            clearFolder(StoragePaths.getDatabaseFolder() + "files");
            clearFolder(StoragePaths.getDatabaseFolder() + "backups");
            clearFolder(StoragePaths.getDatabaseFolder() + "print");
            clearFolder(StoragePaths.getDatabaseFolder() + "documents");
            clearFolder(StoragePaths.getDatabaseFolder() + "temp");


        } catch (Exception e) {
            ArbGlobal.addError("DB339", e);
        }
    }


    /**
     * Default branch name, replaced by the device branch's name when hasDeviceGuid holds and that
     * name is not empty.
     */
    public static String getCompanyName() {

        SettingsHolder sv = AppContext.settingsHolder;
        String com = sv.findDefaultAccount().name;

        if (AppStorage.hasDeviceGuid()) {
            if (!sv.findAccount(sv.uuid).name.equals("")) {
                com = sv.findAccount(sv.uuid).name;
            }
        }
        return com;
    }

    /**
     * Street name of the default branch, falling back to its name when empty. A non-empty street
     * name on the device branch wins.
     */
    public static String getCompanyAddress() {
        SettingsHolder sv = AppContext.settingsHolder;
        String com = sv.findDefaultAccount().streetName;

        if (com.equals("")) {
            com = sv.findDefaultAccount().name;
        }
        if (AppStorage.hasDeviceGuid()) {
            if (!sv.findAccount(sv.uuid).streetName.equals("")) {
                com = sv.findAccount(sv.uuid).streetName;
            }
        }
        return com;
    }

    /**
     * Tax number, with the same device-branch override as the other company getters.
     */
    public static String getCompanyTaxNo() {
        SettingsHolder sv = AppContext.settingsHolder;
        String com = sv.findDefaultAccount().taxNumber;
        if (AppStorage.hasDeviceGuid()) {
            if (!sv.findAccount(sv.uuid).taxNumber.equals("")) {
                com = sv.findAccount(sv.uuid).taxNumber;
            }
        }
        return com;
    }

    public static String getCompanyCity() {
        SettingsHolder sv = AppContext.settingsHolder;
        String com = sv.findDefaultAccount().city;

        if (AppStorage.hasDeviceGuid()) {
            if (!sv.findAccount(sv.uuid).city.equals("")) {
                com = sv.findAccount(sv.uuid).city;
            }
        }
        return com;
    }

    /**
     * Phone, falling back to the default branch's email when empty. A non-empty phone on the
     * device branch wins.
     */
    public static String getCompanyPhone() {
        SettingsHolder sv = AppContext.settingsHolder;
        String com = sv.findDefaultAccount().phone;
        if (com.equals("")) {
            com = sv.findDefaultAccount().email;
        }
        if (AppStorage.hasDeviceGuid()) {
            if (!sv.findAccount(sv.uuid).phone.equals("")) {
                com = sv.findAccount(sv.uuid).phone;
            }
        }
        return com;
    }

    /**
     * Returns the mobile field, falling back to the default branch's tax number when empty. A
     * non-empty mobile on the device branch wins.
     */
    public static String getCompanyFax() {
        SettingsHolder sv = AppContext.settingsHolder;
        String com = sv.findDefaultAccount().mobile;

        if (com.equals("")) {
            com = sv.findDefaultAccount().taxNumber;
        }
        if (AppStorage.hasDeviceGuid()) {
            if (!sv.findAccount(sv.uuid).mobile.equals("")) {
                com = sv.findAccount(sv.uuid).mobile;
            }
        }
        return com;
    }

    public static String getCompanyWebsite() {
        SettingsHolder sv = AppContext.settingsHolder;
        String com = sv.findDefaultAccount().webUrl;

        if (AppStorage.hasDeviceGuid()) {
            if (!sv.findAccount(sv.uuid).webUrl.equals("")) {
                com = sv.findAccount(sv.uuid).webUrl;
            }
        }
        return com;
    }

    public static String getCompanyEmail() {
        SettingsHolder sv = AppContext.settingsHolder;
        String com = sv.findDefaultAccount().email;
        if (AppStorage.hasDeviceGuid()) {
            if (!sv.findAccount(sv.uuid).email.equals("")) {
                com = sv.findAccount(sv.uuid).email;
            }
        }
        return com;
    }

    /**
     * Returns the branch taxSystem value: the default branch's, or the device branch's when
     * hasDeviceGuid holds and it is non-zero. isLocalMode and isRemoteMode2 test this value.
     */
    public static int getDecimalPlaces() {
        SettingsHolder sv = AppContext.settingsHolder;
        int pri = sv.findDefaultAccount().taxSystem;

        if (AppStorage.hasDeviceGuid()) {
            if (sv.findAccount(sv.uuid).taxSystem != 0) {
                pri = sv.findAccount(sv.uuid).taxSystem;
            }
        }
        return pri;
    }

    /**
     * language -1 keeps the base report name, with no language or A4 suffix.
     */
    public static String getDefaultPosReport(int billType, int orderType, int returnType) {
        return getPosReport(billType, orderType, returnType, -1, false);
    }

    // Picks the POS report layout for the bill kind, then applies the language and A4 variant
    public static String getPosReport(int billType, int orderType, int returnType, int language, boolean isA4) {
        // Priority is return, then sales, then delivery, then plain. Outside single-session mode
        // every bill counts as sales, so delivery needs single session, orderType 3,
        // deliveryEnabled and a billType other than 1.
        boolean isDelivery = orderType == 3 && AppOptions.deliveryEnabled && AppOptions.isSingleSession();
        boolean isReturn = returnType == 1;
        boolean isSales = billType == 1 || !AppOptions.isSingleSession();

        String report;
        if (isReturn) {
            report = "Pos_return";
        } else if (isSales) {
            report = "Pos_sales";
        } else if (isDelivery) {
            report = "Pos_delivery";
        } else {
            report = "Pos";
        }
        return getReportVariant(language, report, isA4);
    }

    /**
     * Appends a language suffix for languages 1, 4 and 3, then "_a4" when isA4, each only when a
     * matching report asset exists; language -1 returns the name unchanged. "Pos_sales" with
     * language 1 and A4 becomes "Pos_sales_ar_a4" when both assets exist, or "Pos_sales_a4" when
     * only that one does.
     */
    public static String getReportVariant(int language, String report, boolean isA4) {
        if (language != -1) {
            if (language == 1) {
                report = appendSuffix(report, "_ar");
            } else if (language == 4) {
                report = appendSuffix(report, "_tr");
            } else if (language == 3) {
                report = appendSuffix(report, "_de");
            }
            if (isA4) {
                return appendSuffix(report, "_a4");
            }
        }
        return report;
    }


    /**
     * Builds an extra WHERE fragment, starting with " and", that limits rows to the user's
     * accounts or cost center. It is empty when isAdmin is set or isShowAccountOnly is off.
     */
    public static String getAccountFilterSql() {
        String ret = "";

        if (AppStorage.settings.isShowAccountOnly && !isAdmin) {
            // With a customer account set, the fragment allows accounts under it, accounts under
            // the supplier account when that is set, and accounts linked to the user in UserAcc.
            if (!AppStorage.settings.custAccGuid.equals("00000000-0000-0000-0000-000000000000")) {

                String act = " and (  AccountGUID in (select GUID from Accounts where ParentGUID = '" +
                        AppStorage.settings.custAccGuid + "') ";

                if (!AppStorage.settings.supplierAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    act += " or AccountGUID in (select GUID from Accounts where ParentGUID = '" +
                            AppStorage.settings.supplierAccGuid + "') ";
                }

                act += " or AccountGUID in (select UserAcc.AccountGUID from UserAcc where UserAcc.UserGUID = '" +
                        AppContext.currentUserGuid + "') ";

                act += " ) ";

                return act;
            } else if (!AppStorage.settings.costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // Otherwise, with a cost center set, it allows rows on that center, on no center,
                // or on its direct children.
                ret = " and (CostGUID = '" + AppStorage.settings.costGuid +
                        "' or CostGUID = '00000000-0000-0000-0000-000000000000'" +
                        " or CostGUID in (select GUID from Cost where ParentGUID = '" +
                        AppStorage.settings.costGuid + "')) ";
            } else {

                // Otherwise only isCustomizeAcc narrows the rows, to the UserAcc accounts.
                if ( AppStorage.settings.isCustomizeAcc) {
                    ret = " and AccountGUID in (select UserAcc.AccountGUID from UserAcc where UserAcc.UserGUID = '" +
                            AppContext.currentUserGuid + "') ";
                }
            }
        }

        return ret;
    }


    /**
     * Returns the stored permission code for field on window tag; 2 is the value the is...State
     * helpers accept. isAdmin returns 2 at once. Otherwise the first entry with the key and a
     * known field wins, and when none matches, ViewID of a few report tags gives 1 and everything
     * else gives 2, including lookups before entries is loaded.
     */
    public static int getWindowIdentifier(String field, String tag) {

        if (AppStorage.isAdmin) return 2;

        try {
            if (AppStorage.entries != null) {
                for (int windows = 0; windows < AppStorage.entries.length; windows++) {
                    if (AppStorage.entries[windows].keyName.equals(tag)) {

                        if (field.equals("ViewID")) {
                            return AppStorage.entries[windows].viewId;
                        }

                        if (field.equals("AddID")) {
                            return AppStorage.entries[windows].addId;
                        }

                        if (field.equals("ModifiedID")) {
                            return AppStorage.entries[windows].modifiedId;
                        }

                        if (field.equals("DeleteID")) {
                            return AppStorage.entries[windows].deleteId;
                        }

                        if (field.equals("BrowseID")) {
                            return AppStorage.entries[windows].browseId;
                        }
                    }
                }
            }

            if (AppStorage.entries != null && field.equals("ViewID")) {

                if (tag.equals("bond_movement_report_acc") ||
                        tag.equals("bond_movement_report_pos")) {
                    return 1;
                }

                if (tag.equals("recycle_bin_pos_report")) return 1;


                if (tag.equals("visited_list")) return 1;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB429", e);
        }

        return 2;
    }

    /**
     * True for a non-null writable folder, or for any non-null folder when a document-tree path is
     * given.
     */
    public static boolean canWriteFile(File folder, String path) {

        boolean wr = false;

        try {
            if (folder != null) {
                wr = folder.canWrite();
                if (!path.equals("")) wr = true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("SD006", e);
        }

        return wr;
    }

    /**
     * The primary external storage directory, or null when it is not a directory or the call
     * fails.
     */
    public static File getExternalStorageDir() {
        try {
            File folder = Environment.getExternalStorageDirectory();
            if (folder.isDirectory()) return folder;
        } catch (Exception e) {
            ArbGlobal.addError("SD004", e);
        }
        return null;
    }

    // Looks under /storage/ for a readable, non-empty volume other than the internal and primary external ones
    public static File getRemovableStorageDir() {
        // Callers receive null when no volume qualifies; copyToStorage then skips the removable
        // root.
        AccountMainActivity parent = AppContext.mainActivity;
        try {
            String internalPath = getInternalFilesDir(parent).getPath();
            String externalPath = getExternalStorageDir().getPath();
            File[] volumes = new File("/storage/").listFiles();
            if (volumes != null) {
                for (File volume : volumes) {
                    if (!volume.getAbsolutePath().equalsIgnoreCase(getExternalStorageDir().getAbsolutePath())
                            && volume.isDirectory() && volume.canRead()) {
                        File[] children = volume.listFiles();
                        String volumePath = volume.getPath().toLowerCase();
                        if (children != null && children.length > 0
                                && !volumePath.equals(internalPath.toLowerCase())
                                && !volumePath.equals(externalPath.toLowerCase())
                                && !volumePath.equals("/storage/sdcard0")
                                && !volumePath.equals("/storage/emulated")) {
                            return volume;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("SD011", e);
        }
        return null;
    }

    /**
     * Context.getFilesDir, or null after a logged failure.
     */
    public static File getInternalFilesDir(Context to) {
        try {
            return to.getFilesDir();
        } catch (Exception e) {
            ArbGlobal.addError("SD005", e);
        }
        return null;
    }

    /**
     * Saves as JPEG under <database folder>/images/<name> on external storage, through the
     * document tree when needed. Empty and zero names are ignored.
     */
    public static void saveImage(Bitmap blp, String nam) {
        if (nam.equals("")) return;
        if (nam.equals("00000000-0000-0000-0000-000000000000")) return;
        nam = StoragePaths.getDatabaseFolder() + "images" + File.separator + nam;
        saveBitmapToFolder(AppContext.mainActivity, AppOptions.documentExternal,
                getExternalStorageDir(), blp, nam);
    }

    /**
     * Same as saveImage, but in internal storage. There is no tree fallback because the category
     * is empty.
     */
    public static void saveImageToInternal(Bitmap blp, String nam) {
        if (nam.equals("")) return;

        if (nam.equals("00000000-0000-0000-0000-000000000000")) return;

        nam = StoragePaths.getDatabaseFolder() + "images" + File.separator + nam;
        saveBitmapToFolder(AppContext.mainActivity, "", getInternalFilesDir(
                AppContext.mainActivity), blp, nam);
    }

    /**
     * Logo variant of saveImage: external logo folder, with the documentExternal tree as fallback.
     */
    public static void saveLogo(Bitmap blp, String nam) {
        if (nam.equals("")) return;

        if (nam.equals("00000000-0000-0000-0000-000000000000")) return;

        nam = StoragePaths.getDatabaseFolder() + "logo" + File.separator + nam;
        saveBitmapToFolder(AppContext.mainActivity, AppOptions.documentExternal,
                getExternalStorageDir(), blp, nam);
    }

    public static void saveLogoToInternal(Bitmap blp, String nam) {
        if (nam.equals("")) return;

        if (nam.equals("00000000-0000-0000-0000-000000000000")) return;

        nam = StoragePaths.getDatabaseFolder() + "logo" + File.separator + nam;
        saveBitmapToFolder(AppContext.mainActivity, "", getInternalFilesDir(
                AppContext.mainActivity), blp, nam);
    }

    /**
     * Overwrites <database folder>/reports/<name> in internal storage with the bytes. A read-only
     * folder writes nothing.
     */
    public static void saveReportFile(final byte[] inFile, String nam) {
        if (nam.equals("")) return;

        nam = StoragePaths.getDatabaseFolder() + "reports" + File.separator + nam;
        File file = getInternalFilesDir(AppContext.mainActivity);
        FileOutputStream fos = null;
        File mFile;

        try {
            if (file.canWrite()) {
                mFile = new File(file, nam);
                if (mFile.exists()) mFile.delete();
                mFile.createNewFile();
                fos = new FileOutputStream(mFile);
                fos.write(inFile);
                fos.close();

                mFile.getPath();
            }
        } catch (Exception e) {
            ArbGlobal.addError("SD015", e);
        }
    }



    /**
     * Compresses the bitmap as JPEG at quality 85 to folder/nam and returns that path. It returns
     * "" when the bitmap is null or recycled, when the folder is read-only and no category is
     * given, or when writing fails.
     */
    public static String saveBitmapToFolder(AccountMainActivity parent, String category,
                                            File folder, Bitmap blp, String nam) {

        String path = "";

        try {

            if (blp == null) return "";
            if (blp.isRecycled()) return "";

            FileOutputStream fos;
            BufferedOutputStream bos;

            if (folder.canWrite()) {
                File btFile = new File(folder, nam);
                if (btFile.exists()) btFile.delete();

                fos = new FileOutputStream(btFile);
                bos = new BufferedOutputStream(fos);
                blp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                bos.flush();
                bos.close();

                return btFile.getPath();
            } else {

                // Read-only folder: the old document is deleted and the image is written to a
                // temporary file, named by a new GUID, in internal storage. That file is copied
                // into the tree without overwrite and then removed.
                if (category.equals("")) return path;

                deleteFile(parent, category, folder, nam);

                File hid = getInternalFilesDir(parent);

                String hold = ArbSQLGlobal.newGuid();

                deleteFile(parent, category, hid, hold);

                File tmoFile = new File(hid, hold);

                fos = new FileOutputStream(tmoFile);
                bos = new BufferedOutputStream(fos);
                blp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                bos.flush();
                bos.close();

                tmoFile = new File(hid, hold);

                if (tmoFile != null) {
                    if (tmoFile.exists()) {

                        File btFile = new File(folder, nam);
                        copyFileSafe(parent, category, folder, tmoFile, btFile, false);
                        tmoFile.delete();
                        return btFile.getPath();
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("SD015", e);
        }

        return path;
    }




    /**
     * Moves a bill to the recycle bin. Locally the stock is adjusted from its lines and its entry
     * is recycled first; on the procedure path only the bill is moved.
     */
    public static void recycleBill(String bil, String bis,
                                   boolean qty) throws Exception {

        if (!AppOptions.isMssqlSyncEnabled()) {
            MaterialQueries.adjustStockFromBill("BillItems",
                    bil, bis, qty, false);

            String enr = AppContext.getDatabase().getValueGuid("Bills",
                    "EntryGUID", "GUID = '" + bil + "'");
            recycleEntryBond(enr);
        }

        BondCodes.moveToRecycleBin("Bills", bil);
    }

    /**
     * A zero GUID is skipped. Locally the entry's balances are reversed before it is moved to the
     * recycle bin.
     */
    public static void recycleEntryBond(String hid) throws Exception {

        if (hid.equals("00000000-0000-0000-0000-000000000000")) return;

        if (!AppOptions.isMssqlSyncEnabled()) {
            AccountUtils.updateAccountBalances(hid, true);
        }

        BondCodes.moveToRecycleBin("EntryBonds", hid);
    }

    /**
     * A path containing ".zip" is shared as zip, anything else as .gbak.
     */
    public static void shareBackupFile(ScreenBaseActivity par, File btFile) {
        try {

            if (btFile.getPath().contains(".zip")) {
                ArbShare.shareFile(par, btFile, ".zip");
            } else {
                ArbShare.shareFile(par, btFile, ".gbak");
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB398", e);
        }

    }


    /**
     * Returns the temp/hold file in internal storage after deleting any earlier one, so callers
     * always write a fresh copy.
     */
    public static File getTempHoldFile() {
        File file = new File(getInternalFilesDir(AppContext.mainActivity),
                StoragePaths.getDatabaseFolder() + "temp" + File.separator + "hold");
        if (file.exists()) file.delete();
        return file;
    }

    public static boolean loadDb = true;


    public static boolean isStkLocOk;



    /**
     * Gets the file picked through an Intent: first as a direct path, then by copying the content
     * URI into the temp hold file. Either route must give an existing file longer than 2024 bytes,
     * otherwise null is returned.
     */
    public static File getFileFromIntent(ScreenBaseActivity parent, Intent data) {

        File hldFile = null;

        try {
            setLogAutomaticallyHook(true);


            String flp = data.getData().getPath();
            ArbGlobal.addMes("filePath01: " + flp);

            hldFile = new File(flp);

            if (hldFile != null) {
                if (hldFile.exists() && hldFile.length() > 2024) {
                    ArbGlobal.addMes("getFile01: OK");
                    return hldFile;
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB474", e);
        }


        try {
            Uri uri = data.getData();
            ArbGlobal.addMes("fileUri: " + uri.toString());

            InputStream inputStream = parent.getContentResolver().openInputStream(uri);

            File file = AppStorage.getTempHoldFile();

            ArbFile.copyFileSystem(inputStream, file);

            if (file != null) {
                if (file.exists() && file.length() > 2024) {
                    ArbGlobal.addMes("getFile02: OK");
                    return file;
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB473", e);
        }


        return null;
    }





    /**
     * Names under assets/reports, listed by resolveReportName on first use and reused afterwards.
     */
    public static String[] defaultValues;
    public static String[] listValues;

    /**
     * Writes msg as UTF-8 to nam on external storage. It writes directly when the root is
     * writable; otherwise it writes a cache file and copies it through the documentExternal tree
     * with overwrite.
     */
    public static void writeShareFile(String nam, String msg) {

        try {

            File share = getExternalStorageDir();

            File btFile = new File(share, nam);

            if (share.canWrite()) {

                copyToDefault(StoragePaths.getGoldenAccountFolder());

                if (btFile.exists()) btFile.delete();
                FileOutputStream fOut = new FileOutputStream(btFile);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "UTF-8");

                try {
                    myOutWriter.append(msg);
                } finally {
                    myOutWriter.flush();
                    myOutWriter.close();
                }

            } else {

                File outCache = new File(AppContext.mainActivity.getCacheDir(), "share_file");
                outCache.mkdirs();

                File outFile = new File(outCache, "hold.f");

                if (outFile.exists()) outFile.delete();
                FileOutputStream fOut = new FileOutputStream(outFile);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "UTF-8");

                try {
                    myOutWriter.append(msg);
                } finally {
                    myOutWriter.flush();
                    myOutWriter.close();
                }

                copyFileSafe(AppContext.mainActivity, AppOptions.documentExternal, getExternalStorageDir(), outFile, btFile, true);
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB398", e);
        }
    }

    /**
     * Each raw line "key;value" whose first ';' comes after position 0 becomes the option key +
     * "_Default_DB", with its value passed through getSettingGuidNew.
     */
    public static void loadDefaultSettings() {
        try {

            InputStream xmlFile = AppContext.mainActivity.getResources().openRawResource(R.raw.deafult);
            BufferedReader reader = new BufferedReader(new InputStreamReader(xmlFile));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                if (mLine.indexOf(";") > 0) {
                    String[] arr = ArbText.getArray(mLine, ";");
                    arr[1] = AppContext.getDatabase().getSettingGuidNew(arr[1]);
                    AppOptions.insertOption(AppContext.getDatabase(), arr[0] + "_Default_DB", arr[1],
                            "00000000-0000-0000-0000-000000000000");
                }
            }
            xmlFile.close();
            reader.close();

        } catch (Exception e) {
            ArbGlobal.addError("Acc788", e);
        }
    }


    /**
     * Default true. getWindowIdentifier and getAccountFilterSql read it, and initSession does not
     * change it.
     */
    public static boolean isAdmin = true;
	public static String statusText = "";

	/**
	 * Doubles single quotes for SQL literals; a null becomes the text "null".
	 */
	private static String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Returns the next numbers for a POS bill: count is the next bill number, limit the next
	 * number of the day, index the count of open bills on the pattern, and filter and sortOrder
	 * the current date and date-time. The procedure path returns whatever its row gives.
	 */
	public static SearchParams getPosStats(String typePosGUID, String date, boolean isCountRequired, boolean isNumberDayRequired, int typeMerging, String posDeviceSavedToGUID, boolean isCountRequiredHold) throws Exception {
		SearchParams params = new SearchParams();

		// The merge time must be exactly five characters (HH:mm). Any other length is reset to
		// "00:00" globally in AppOptions before it is sent as a time parameter.
		if(AppOptions.mergeTime.trim().length() != 5)	AppOptions.mergeTime = "00:00";

		if(AppOptions.isMssqlSyncEnabled()) {
			// Sends the zero GUID, the pattern, the numbering flags, the merge time and a null.
			// The row fills count, limit, filter, sortOrder and index; DateMigrate is read but not
			// kept.
			String sql = "exec proGetInfoBillPos" + SqlQuoting.quoteText("00000000-0000-0000-0000-000000000000") + ", "
					+ SqlQuoting.quoteText(typePosGUID) + ", "
					+ SqlQuoting.boolToFlag(AppOptions.isConsolidateNumberPOS) + ", "
					+ SqlQuoting.quoteText(AppOptions.mergeTime)
					+ ", null, "
					+ SqlQuoting.boolToFlag(isCountRequired) + ", "
					+ SqlQuoting.boolToFlag(isNumberDayRequired) + ", "
					+ SqlQuoting.boolToFlag(AppOptions.isConsolidateNumDayPOS) + ", "
					+ SqlQuoting.boolToFlag(AppOptions.isConsolidateTypePOS) + ", "
					+ typeMerging + ", "
					+ SqlQuoting.quoteText(posDeviceSavedToGUID) + ", "
					+ SqlQuoting.boolToFlag(AppOptions.isConsolidateNumberBranch) + ", "
					+ SqlQuoting.boolToFlag(isCountRequiredHold);

			ArbDbCursor cur = AppContext.getDatabase().rawQuery(sql);
			try {
				cur.moveToFirst();
				if (!cur.isAfterLast()) {
					params.count = cur.getInt("Number");
					params.limit = cur.getInt("NumberDay");
					params.filter = cur.getDate("Date", false);
					params.sortOrder = cur.getDateTime("DateTime");
					cur.getDateTime("DateMigrate");
					params.index = cur.getInt("CountRow");
				}
			} finally {
				cur.close();
			}

			return params;
		}

		// Local path: filter and sortOrder are always the current date and date-time, and the
		// three numbers are set only when requested.
		params.filter = AppContext.getDateNow();
		params.sortOrder = AppContext.getDateTimeNow();
		String sql = "";

		// A non-zero branch GUID limits the max lookups to patterns of that branch, except for
		// plain per-pattern numbering.
		if(!posDeviceSavedToGUID.equals("00000000-0000-0000-0000-000000000000")) sql = " and (Pos.PosPatternsGUID in (select GUID from PosPatterns where BranchGUID = '" + sqlText(posDeviceSavedToGUID) + "')) ";

		if(isCountRequired) {
			int typeMergingAsk = typeMerging;
			if(AppOptions.isConsolidateNumberPOS) {
				// Numbering scope: isConsolidateTypePOS counts across all patterns (within the branch),
				// otherwise across patterns sharing the same TypeMerge. With isConsolidateNumberPOS off it is
				// per pattern and ignores the branch filter. The "(1 = 1)" gives the appended "
				// and ..." fragment something to attach to.
				if(AppOptions.isConsolidateTypePOS)
					params.count	= AppContext.getMaxNumber("Pos", "(1 = 1)" + sql) + 1;
				else {
					if(typeMerging == -1)
						typeMergingAsk = AppContext.getDatabase().getValueInt("PosPatterns", "TypeMerge", "GUID = '" + sqlText(typePosGUID) + "'", 0);

					params.count	= AppContext.getMaxNumber("Pos", " PosPatternsGUID in (select GUID from PosPatterns where TypeMerge = " + typeMergingAsk + ") " + sql) + 1;
				}
			}
			else
				params.count	= AppContext.getMaxNumber("Pos", "PosPatternsGUID = '" + sqlText(typePosGUID) + "'") + 1;
		}

		if(isNumberDayRequired) {
			date = AppContext.toDateTime(date);
			// A date later than now counts from one day earlier. The day number is one above the
			// highest NumberDay since then, per pattern unless isConsolidateNumDayPOS is set.
			String dateFrom = date.compareTo(AppContext.getDateTimeNow()) > 0 ? ArbDateTime.incDay(date, -1) : date;
			String where =  "DateTime >= '" + sqlText(dateFrom) + "'";
			where += !AppOptions.isConsolidateNumDayPOS ? " and PosPatternsGUID = '" + sqlText(typePosGUID) + "'" : "";

			where += sql;
			params.limit = AppContext.getDatabase().getValueMax("Pos", "NumberDay", where) + 1;
		}

		if(isCountRequiredHold) {
			// index counts the pattern's bills that are neither recycled nor exported.
			String where =  "(IsRecycleBin = 0) and (IsExport = 0) and PosPatternsGUID = '" + sqlText(typePosGUID) + "'";
			params.index = AppContext.getDatabase().getCount("Pos", where);
		}

		return params;
	}

	/**
	 * Shares an invoice file, either through ArbShare.shareWhatsapp with a normalised number or as
	 * a plain file share. A warning is shown first when external storage is not writable.
	 */
	public static void shareInvoice(ScreenBaseActivity context, File file, String subject, String mobileNo, boolean sendWhatsApp) {

		try {

			checkWritableOrWarn(context, context.getLang(R.string.factur), true);

			if (sendWhatsApp) {
				// Normalises the number. With countryCodeSMS 12, "+12345" and "0012345" become
				// "12345", and "0345" becomes "12345" by dropping the leading 0 and adding the
				// code.
				if(mobileNo.indexOf("+") == 0) mobileNo = mobileNo.substring(1);
				if(mobileNo.indexOf("00") == 0) mobileNo = mobileNo.substring(2);

				if(mobileNo.indexOf(SettingsActivity.countryCodeSMS) != 0) {
					if(mobileNo.indexOf("0") == 0) mobileNo = mobileNo.substring(1);
					mobileNo = SettingsActivity.countryCodeSMS.concat(mobileNo);
				}

				ArbShare.shareWhatsapp(context, file, subject, mobileNo, AppOptions.isUseWhatsappBusiness);
			} else
				ArbShare.shareFile(context, file, subject);

		} catch (Exception e) {
			ArbGlobal.addError("DB397", e);
		}
	}

	/**
	 * False when external storage is not writable or cannot be reached.
	 */
	public static boolean canWriteStorage() {
		boolean writable = true;
		try {
			File dbFile = getExternalStorageDir();
			if (!dbFile.canWrite()) writable = false;
		} catch (Exception ie) {
			writable = false;
		}

		return writable;
	}

	/**
	 * Returns the Wi-Fi IPv4 address, else the first non-loopback IPv4 address of any interface,
	 * else 127.0.0.1. Errors lead to the last fallback.
	 */
	public static String getLocalIpAddress(AccountMainActivity activity) {
		try {

			String ip = "";
			WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(activity.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			ip = Formatter.formatIpAddress(ipAddress);

			if(!ip.equals("0.0.0.0") && !ip.equals(""))
				return ip;

			// Fall back to the first non-loopback IPv4 address of any interface
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
						return inetAddress.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return "127.0.0.1";
	}

	/**
	 * Sets dirty from the requested permissions and appType from the package name. An unknown
	 * package leaves appType unchanged.
	 */
	public static void initAppInfo(AccountMainActivity activity) {
		try {
			PackageManager pm = activity.getPackageManager();
			String packageName = activity.getPackageName();
			int flags = PackageManager.GET_PERMISSIONS;
			PackageInfo pinfo = pm.getPackageInfo(packageName, flags);
			String[] permissions = pinfo.requestedPermissions;
			for (int i = 0; i < permissions.length; i++)
				if (permissions[i].equals("android.permission.REQUEST_INSTALL_PACKAGES"))
					AppStorage.dirty = true;
		} catch (Exception e) {
		}

		ArbGlobal.addMes("isSuperUser: " + AppStorage.dirty);

		// App type by package name
		String packageName = activity.getPackageName();
		if (packageName.equals("com.taldavik.account")) AppStorage.appType = 1;
		else if (packageName.equals("com.taldavik.business")) AppStorage.appType = 5;
		else if (packageName.equals("com.taldavik.pos")) AppStorage.appType = 4;
		else if (packageName.equals("com.taldavik.distribution")) AppStorage.appType = 2;
		else if (packageName.equals("com.taldavik.waiter")) AppStorage.appType = 8;
		else if (packageName.equals("com.taldavik.admin")) AppStorage.appType = 3;
		else if (packageName.equals("com.taldavik.smartpos")) AppStorage.appType = 6;
		else if (packageName.equals("com.taldavik.activation")) AppStorage.appType = 7;
	}

	/**
	 * Checks a saved bill. The procedure path finishes the save on the server and runs the stock
	 * and price checks. The local path compares stored line sums with the header and throws the
	 * translated sum error on any mismatch.
	 */
	public static void endSaveBill(ScreenBaseActivity context, String itemGUID, boolean isDialogQtyStockRequired, boolean isDialogQtyMinumimRequired, int newPriceMain, int newPriceFactored, int newPriceModify) throws Exception {
		if(AppOptions.isMssqlSyncEnabled()) {
			boolean isDialogPriceRequired = false;
			// Any price level other than -1 turns on the price-dialog check, and each such level
			// is mapped for the procedure.
			if(newPriceMain != -1 || newPriceFactored != -1 || newPriceModify != -1) isDialogPriceRequired = true;

			if(newPriceMain != -1) newPriceMain = MaterialQueries.mapPriceLevel(newPriceMain);
			if(newPriceFactored != -1) newPriceFactored = MaterialQueries.mapPriceLevel(newPriceFactored);
			if(newPriceModify != -1) newPriceModify = MaterialQueries.mapPriceLevel(newPriceModify);

			// A restricted context without flagK skips the stock dialogs.
			if(AppContext.isRestricted && !AppOptions.flagK) {
				isDialogQtyStockRequired = false;
				isDialogQtyMinumimRequired = false;
			}

			String sql = " exec proEndSaveBill "
			+ SqlQuoting.quoteText(itemGUID) + ", "
			+ SqlQuoting.boolToFlag(AppOptions.isActiveProfile()) + ", "
			+ SqlQuoting.quoteText("00000000-0000-0000-0000-000000000000")
			+ ", 0"
			+ ", 0"
			+ ", " + 1.0 + ", "
			+ SqlQuoting.boolToFlag(isDialogQtyStockRequired || isDialogQtyMinumimRequired) + ", "
			+ SqlQuoting.boolToFlag(AppOptions.isIncludeQtyBalancePOS) + ", "
			+ SqlQuoting.boolToFlag(AppOptions.flagJ) + ", "
			+ newPriceMain + ", "
			+ newPriceFactored + ", "
			+ newPriceModify + ", "
			+ SqlQuoting.boolToFlag(AppOptions.flagM) + ", "
			+ 0 + ", "
			+ SqlQuoting.boolToFlag(AppOptions.isConsolidateTypeAcc) + ", "
			+ SqlQuoting.boolToFlag(AppOptions.isConsolidateNumberAcc) + ", "
			+ SqlQuoting.boolToFlag(AppOptions.isConsolidateNumberBranch);

			ArbDbCursor cur = AppContext.getDatabase().rawQuery(sql);
			try {
				cur.moveToFirst();
				if (!cur.isAfterLast()) {
					int result = cur.getInt("State");
	
					// State 1 is success; 2 and 3 throw translated messages, and any other state
					// throws too. When no row comes back the method returns normally.
					if (result == 1) {
						if(isDialogQtyStockRequired || isDialogQtyMinumimRequired || isDialogPriceRequired) {
							
							MaterialQueries.validateStockLevels(context, cur);
						}
						return;
					}

					String error = "";
					if (result == 2)	error = "There is an error in the invoice sum";
					else if (result == 3)	error = "Error generating invoice number";

					error = AppContext.translate(error);
					throw new Exception(error);
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		else {
			ArbDbCursor cur = null;
			try {
				// Per bill: SumFinalItems is the sum of price*qty/unit factor + Extra +
				// VATExclusive - Disc, QtyItemsTotal the base-unit quantity, and TotalHold = Extra
				// + Tax - Disc - PayCash - PayBank - PayPoints from the header. The left joins
				// keep a bill that has no lines.
				String sql = " select sum(   BillItems.Price *   BillItems.Qty    /   case BillItems.Unity        When 1 then Materials.Unit2Fact        When 2 then Materials.Unit3Fact        When 3 then Materials.Unit4Fact        When 4 then Materials.Unit5Fact        else 1     end   + BillItems.Extra + BillItems.VATExclusive - BillItems.Disc) as SumFinalItems ,   sum(    (BillItems.Qty + BillItems.BonusQty)     /     case BillItems.Unity           When 1 then Materials.Unit2Fact           When 2 then Materials.Unit3Fact           When 3 then Materials.Unit4Fact           When 4 then Materials.Unit5Fact          else 1       end   ) as QtyItemsTotal,   SUM(BillItems.Total) as TotalNetItems,  SUM(BillItems.TotalFinal) as TotalFinalItems,   Bills.QtyItems as QtyItemsBill,   (Bills.Extra+Bills.Tax-Bills.Disc-Bills.PayCash-Bills.PayBank-Bills.PayPoints) as TotalHold,   Bills.TotalMats, Bills.TotalNet   from Bills   left join BillItems on BillItems.ParentGUID = Bills.GUID   left join Materials on Materials.GUID = BillItems.MaterialGUID    where Bills.GUID = '"
						+ sqlText(itemGUID)
						+ "'   group by Bills.TotalMats, Bills.TotalNet, Bills.Extra, Bills.Tax, Bills.Disc, Bills.PayCash, Bills.PayBank, Bills.PayPoints, Bills.QtyItems ";
	
				cur = AppContext.getDatabase().rawQuery(sql);
	
				// Move to first row
				cur.moveToFirst();
	
				if (!cur.isAfterLast()) {
					double sumItemsBill = cur.getDouble("SumFinalItems");
					double sumItemsInfo = cur.getDouble("TotalMats");
					double sumBillMain = cur.getDouble("TotalNet");
					double sumQtyItemsTotal = cur.getDouble("QtyItemsTotal");
					double sumQtyItemsBill = cur.getDouble("QtyItemsBill");
					double totalHold = cur.getDouble("TotalHold");
	
					double totalNetItems = cur.getDouble("TotalNetItems");
					double totalFinalItems = cur.getDouble("TotalFinalItems");
	
					// Four checks: the summed line Total equals TotalMats; SumFinalItems equals
					// the summed TotalFinal; TotalNet equals TotalHold + SumFinalItems (e.g. 40 =
					// 5 + 15 - 10 - 50 - 20 + 100); and a non-zero QtyItems equals QtyItemsTotal.
					if (!AppContext.isZero(totalNetItems - sumItemsInfo)) {
						ArbGlobal.addMes("checkPos totalNetItems: " + totalNetItems);
						ArbGlobal.addMes("checkPos totalMatsMain: " + sumItemsInfo);
						throw new Exception(AppContext.translate(R.string.txtErrorInSumInvoice));
					}
					if (!AppContext.isZero(sumItemsBill - totalFinalItems)) {
						ArbGlobal.addMes("checkPos totalNetItems: " + totalNetItems);
						ArbGlobal.addMes("checkPos totalFinalItems: " + totalFinalItems);
						throw new Exception(AppContext.translate(R.string.txtErrorInSumInvoice));
					}
					if (!AppContext.isZero(sumBillMain - (totalHold + sumItemsBill))) throw new Exception(AppContext.translate(R.string.txtErrorInSumInvoice));
					if (sumQtyItemsBill != 0) if (!AppContext.isZero(sumQtyItemsTotal - sumQtyItemsBill)) throw new Exception(AppContext.translate(R.string.txtErrorInSumInvoice));
					
					return;
				}
	
				// No header row means the bill was not found, which is reported as a check error.
				throw new Exception(context.getLang(R.string.txtCheckError));			
				
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
	}

	public static String getFileNameFromPath(String pathSource) {
		try {
			int start = -1;
			for (int i = pathSource.length() - 2; i > 0; i--) {
				String c = pathSource.substring(i, i + 1);
				if (c.equals(File.separator)) {
					start = i;
					break;
				}
			}

			if (start == -1) return pathSource.replace(File.separator, "");
			return pathSource.substring(start + 1).replace(File.separator, "");
		} catch (Exception e) {
			ArbGlobal.addError("SD009", e);
			return "";
		}
	}

	public static String getTimePart(String dateTime) {		
		try {
			if(dateTime.trim().equals("")) return "";

			if(dateTime.length() >= 16) 
				dateTime = dateTime.substring(11, 16);
		} catch(Exception ee) {
			return dateTime;
		}
		return dateTime;
	}

	/**
	 * Same checks as endSaveBill for Pos rows. The balance dialog is also gated on isShowAlertAccPos, and
	 * server error texts are thrown untranslated.
	 */
	public static void endSavePos(ScreenBaseActivity context, String itemGUID, boolean isDialogQtyStockRequired, boolean isDialogQtyMinumimRequired, boolean isDialogBalanceRequired, int newPriceMain, int newPriceFactored) throws Exception {
		// endSavePos runs the same checks for POS bills. The procedure also receives the balance,
		// points and numbering flags, and its State 3 means no points balance.
		if(AppOptions.isMssqlSyncEnabled()) {
			if(!AppOptions.isShowAlertAccPos) isDialogBalanceRequired = false;
			if(AppContext.isRestricted && !AppOptions.flagK) {
				isDialogQtyStockRequired = false;
				isDialogQtyMinumimRequired = false;
				isDialogBalanceRequired = false;
			}

			boolean isDialogPriceRequired = false;
			if(newPriceMain != -1	|| newPriceFactored != -1) isDialogPriceRequired = true;

			if(newPriceMain != -1) newPriceMain = MaterialQueries.mapPriceLevel(newPriceMain);
			if(newPriceFactored != -1) newPriceFactored = MaterialQueries.mapPriceLevel(newPriceFactored);


			String sql = " exec proEndSavePos ";

			sql += SqlQuoting.quoteText(itemGUID);

			sql += ", " + SqlQuoting.boolToFlag(AppOptions.isActiveProfile());
			sql += ", " + SqlQuoting.quoteText("00000000-0000-0000-0000-000000000000");
			sql += ", 0";
			sql += ", 0";
			sql += ", " + Double.toString(1.0);
			sql += ", " + SqlQuoting.boolToFlag(isDialogQtyStockRequired || isDialogQtyMinumimRequired);
			sql += ", " + SqlQuoting.boolToFlag(AppOptions.isIncludeQtyBalancePOS);
			sql += ", " + SqlQuoting.boolToFlag(isDialogBalanceRequired);
			sql += ", " + SqlQuoting.boolToFlag(AppOptions.flagJ);
			sql += ", " + Integer.toString(newPriceMain);
			sql += ", " + Integer.toString(newPriceFactored);
			sql += ", " + SqlQuoting.boolToFlag(AppOptions.flagM);
			sql += ", " + SqlQuoting.boolToFlag(AppOptions.flagQ3Opt);
			sql += ", " + Integer.toString(0);
			sql += ", " + SqlQuoting.boolToFlag(AppOptions.isConsolidateNumberPOS);
			sql += ", " + SqlQuoting.boolToFlag(AppOptions.isConsolidateTypePOS);
			sql += ", " + Integer.toString(-1);
			sql += ", " + SqlQuoting.quoteText("00000000-0000-0000-0000-000000000000");
			sql += ", " + SqlQuoting.boolToFlag(AppOptions.isConsolidateNumberBranch);

			ArbDbCursor cur = AppContext.getDatabase().rawQuery(sql);

			try {
				cur.moveToFirst();
				if (!cur.isAfterLast()) {
					int result = cur.getInt("State");
	
					if (result == 1) {
						if(isDialogQtyStockRequired || isDialogQtyMinumimRequired || isDialogPriceRequired) {

							MaterialQueries.validateStockLevels(context, cur);
						}
						if(isDialogBalanceRequired)	AccountUtils.checkBalanceWarnings(context, cur);
						return;
					}

					String error = "";
					if (result == 2) error = "There is an error in the invoice sum";
					else if (result == 3) error = "No points balance available";
					else if (result == 4) error = "Error generating invoice number";

					throw new Exception(error);
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}	else {
			ArbDbCursor cur = null;
			try {

				String sql = " select sum(   PosItems.Price *   PosItems.Qty    /   case PosItems.Unity        When 1 then Materials.Unit2Fact        When 2 then Materials.Unit3Fact        When 3 then Materials.Unit4Fact        When 4 then Materials.Unit5Fact        else 1     end   + PosItems.Extra + PosItems.VATExclusive - PosItems.Disc) as SumFinalItems ,   sum(    (PosItems.Qty + PosItems.BonusQty)     /     case PosItems.Unity           When 1 then Materials.Unit2Fact           When 2 then Materials.Unit3Fact           When 3 then Materials.Unit4Fact           When 4 then Materials.Unit5Fact          else 1       end   ) as QtyItemsTotal,   SUM(PosItems.Total) as TotalNetItems,  SUM(PosItems.TotalFinal) as TotalFinalItems,   Pos.QtyItems as QtyItemsBill,   (Pos.Extra+Pos.Tax-Pos.Disc-Pos.PayCash-Pos.PayBank-Pos.PayPoints) as TotalHold,   Pos.TotalMats, Pos.TotalNet   from Pos   left join PosItems on PosItems.ParentGUID = Pos.GUID   left join Materials on Materials.GUID = PosItems.MaterialGUID    where Pos.GUID = '"
						+ sqlText(itemGUID)
						+ "'   group by Pos.TotalMats, Pos.TotalNet, Pos.Extra, Pos.Tax, Pos.Disc, Pos.PayCash, Pos.PayBank, Pos.PayPoints, Pos.QtyItems ";

				cur = AppContext.getDatabase().rawQuery(sql);

				cur.moveToFirst();

				if (!cur.isAfterLast()) {

					double sumItemsBill = cur.getDouble("SumFinalItems");
					double sumItemsInfo = cur.getDouble("TotalMats");
					double sumBillMain = cur.getDouble("TotalNet");
					double sumQtyItemsTotal = cur.getDouble("QtyItemsTotal");
					double sumQtyItemsBill = cur.getDouble("QtyItemsBill");
					double totalHold = cur.getDouble("TotalHold");

					double totalNetItems = cur.getDouble("TotalNetItems");
					double totalFinalItems = cur.getDouble("TotalFinalItems");


					if (!AppContext.isZero(totalNetItems - sumItemsInfo)) {
						ArbGlobal.addMes("checkPos totalNetItems: " + totalNetItems);
						ArbGlobal.addMes("checkPos totalMatsMain: " + sumItemsInfo);
						throw new Exception(AppContext.translate(R.string.txtErrorInSumInvoice));
					}

					if (!AppContext.isZero(sumItemsBill - totalFinalItems)) {
						ArbGlobal.addMes("checkPos sumFinalItems: " + sumItemsBill);
						ArbGlobal.addMes("checkPos totalFinalItems: " + totalFinalItems);
						throw new Exception(AppContext.translate(R.string.txtErrorInSumInvoice));
					}

					if (!AppContext.isZero(sumBillMain - (totalHold + sumItemsBill))) {
						ArbGlobal.addMes("checkPos totalNetMain: " + sumBillMain);
						ArbGlobal.addMes("checkPos totalHold: " + (totalHold + sumItemsBill));
						throw new Exception(AppContext.translate(R.string.txtErrorInSumInvoice));
					}

					if (sumQtyItemsBill != 0) {
						if (!AppContext.isZero(sumQtyItemsTotal - sumQtyItemsBill)) {
							ArbGlobal.addMes("checkPos qtyItemsTotal: " + sumQtyItemsTotal);
							ArbGlobal.addMes("checkPos qtyItemsBill: " + sumQtyItemsBill);
							throw new Exception(AppContext.translate(R.string.txtErrorInSumInvoice));
						}
					}
					return;
				}

				throw new Exception(context.getLang(R.string.txtCheckError));

			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
	}

	/**
	 * Builds <root>/backups/<yyyy_MM>/ for the date. When create is set, it also creates those
	 * folders on every storage root.
	 */
	public static String getBackupPath(Date dateBackup, boolean create) {
		String pathBackup = StoragePaths.getRootPath() + "backups" + File.separator;

		pathBackup = pathBackup + new SimpleDateFormat("yyyy_MM", Locale.US).format(dateBackup) + File.separator;

		if(create) copyToStorage(pathBackup);
		
		return pathBackup;
	}
    public static boolean enabled = true;
    public static String secondaryText = "";

    /**
     * Takes the HH:mm part and, unless isPrintTime24 is set, turns it into 12-hour text: "13:05"
     * to "01:05 PM", "00:30" to "12:30 AM" and "12:00" to "12:00 PM". Text not shaped as HH:mm is
     * returned unchanged.
     */
    public static String formatTime(String time) {
        String result = AppStorage.getTimePart(time).replace("-", "/");
        if (!SettingsActivity.isPrintTime24) {
            if (result.indexOf(":") == 2 && result.length() == 5) {
                int hour = ArbConvert.StrToInt(result.substring(0, 2));
                int min = ArbConvert.StrToInt(result.substring(3, 5));
                String period = "AM";
                if (hour > 12) {
                    period = "PM";
                    hour -= 12;
                } else if (hour == 12) {
                    period = "PM";
                }

                if (hour == 0) {
                    hour = 12;
                }

                result = SqlHelpers.concatTwo(hour > 9 ? Integer.toString(hour) : SqlHelpers.appendInt(hour, new StringBuilder("0")), ":");
                result = min > 9 ? SqlHelpers.appendInt(min, SqlHelpers.newBuilderOne(result)) : SqlHelpers.appendInt(min, SqlHelpers.newBuilderTwo(result, "0"));
                result = SqlHelpers.concatThree(result, " ", period);
            }
        }

        return result;
    }

    /**
     * Returns path + suffix when an asset reports/<path><suffix>.rpg exists, compared
     * case-insensitively, else path alone. The asset list is cached in defaultValues.
     */
    public static String resolveReportName(String path, String suffix) {
        String result = SqlHelpers.concatTwo(path, suffix);
        try {
            if (defaultValues == null) {
                defaultValues = AppContext.mainActivity.getAssets().list("reports");
            }

            for (int i = 0; i < defaultValues.length; i++) {
                if (defaultValues[i].toLowerCase().equals(result.toLowerCase() + ".rpg")) {
                    return SqlHelpers.concatTwo(path, suffix);
                }
            }

            result = path;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard012", e);
            result = path;
        }

        return result;
    }

    /**
     * Last line of file s on external storage, read directly when writable and otherwise through
     * the documentExternal tree. Returns "" when the file is missing.
     */
    public static String readLastLine(String s) {
        String line = "";
        try {
            File file = getExternalStorageDir();
            File file2 = new File(file, s);
            if (file.canWrite()) {
                if (file2.exists()) {
                    InputStream inputStream = new FileInputStream(file2);
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader in = new BufferedReader(inputStreamReader);

                    try {
                        for (String string; (string = in.readLine()) != null; line = string) {
                        }

                        return line;
                    } finally {
                        inputStream.close();
                        in.close();
                    }
                }

                return "";
            }

            return AppStorage.readFileLastLine(AppContext.mainActivity, AppOptions.documentExternal, getExternalStorageDir(), s);
        } catch (Exception e) {
            ArbGlobal.addError("DB398", e);
            return line;
        }
    }

    /**
     * Prices each assembled row from its components: the sum over components of price * qty /
     * unitFact, times the row's own unitFact. Parts (5, 2, 1) and (12, 1, 4) give 10 + 3 = 13, and
     * a unitFact of 6 gives price 78.
     */
    public static void updateItemAmounts(int i, String s, ArrayList records) throws Exception {
        for (int j = 0; j < records.size(); j++) {
            if (records.get(j) != null) {
                if (!((ReportFilter) records.get(j)).materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    ReportFilter record = (ReportFilter) records.get(j);
                    ArrayList list = AppStorage.loadAssembleMaterials(i, ((ReportFilter) records.get(j)).materialGuid, ((ReportFilter) records.get(j)).storeGuid, ((ReportFilter) records.get(j)).costGuid, s);
                    double cost = 0.0D;

                    for (int i2 = 0; i2 < list.size(); i2++) {
                        if (list.get(i2) != null) {
                            cost += ((ReportFilter) list.get(i2)).price * ((ReportFilter) list.get(i2)).qty / ((ReportFilter) list.get(i2)).unitFact;
                        }
                    }

                    record.price = cost * ((ReportFilter) records.get(j)).unitFact;
                }
            }
        }
    }

    /**
     * Checks a discount against the user's maxDiscRate. It shows a message and returns false when
     * the discount is over the limit, and returns true in every other case, including errors.
     */
    public static boolean checkDiscountLimit(double amount, double discountValue, double discountPercent, String locationName) {
        try {
            if (AppStorage.discountAllowed) {
                return true;
            }
            // No check applies when the limit is 100%. The check runs only when allow_modife_disc
            // has ViewID permission 2.
            if (AppStorage.settings.maxDiscRate == 100.0D) {
                return true;
            }
            if (!AppStorage.isViewIdState("allow_modife_disc")) {
                return true;
            }
            ArbGlobal.addMes("total: " + amount);
            ArbGlobal.addMes("disc: " + discountValue);
            ArbGlobal.addMes("discCelsius: " + discountPercent);
            // A percent discount is compared directly. An amount is first turned into a percent of
            // amount: 30 off 200 is 15%, which fails a 10% limit and shows the message.
            if (discountPercent > 0.0D) {
                if (discountPercent > AppStorage.settings.maxDiscRate) {
                    AppContext.showMessage(AppContext.translate(R.string.msg_discount_over_limit) + "\n" + locationName);
                    return false;
                }
            } else if (discountValue > 0.0D) {
                if (amount == 0.0D) {
                    return true;
                }
                if (discountValue * 100.0D / amount > AppStorage.settings.maxDiscRate) {
                    AppContext.showMessage(AppContext.translate(R.string.msg_discount_over_limit) + "\n" + locationName);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("DB162", e);
            return true;
        }
    }

    /**
     * Text after the last dot, scanning from the second-last character down to index 1.
     * "report.rpg" gives "rpg", while "file." or ".hidden" give "".
     */
    public static String getFileExtension(String path) {
        try {
            int lastDotIndex = -1;
            for (int i = path.length() - 2; i > 0; --i) {
                String currentChar = path.substring(i, i + 1);
                if (currentChar.equals(".")) {
                    lastDotIndex = i;
                    break;
                }
            }
            return (lastDotIndex == -1) ? "" : path.substring(lastDotIndex + 1);
        } catch (Exception e) {
            ArbGlobal.addError("SD010", e);
            return "";
        }
    }

    /**
     * Maps stored codes 0 to 4 onto 1 to 5, and every other value onto 2.
     */
    public static int toReportCode(int value) {
        if (value == 0) {
            return 1;
        } else if (value != 1) {
            if (value == 2) {
                return 3;
            } else if (value == 3) {
                return 4;
            } else if (value == 4) {
                return 5;
            } else {
                return value != 5 ? 2 : 2;
            }
        } else {
            return 2;
        }
    }

    public static int mapModeCode() {
        int mappedMode = 1;
        if (AppStorage.selectedIndex != 1) {
            if (AppStorage.selectedIndex != 0) {
                if (AppStorage.selectedIndex == 2) {
                    mappedMode = 3;
                } else if (AppStorage.selectedIndex == 3) {
                    mappedMode = 4;
                } else if (AppStorage.selectedIndex == 4) {
                    mappedMode = 6;
                } else if (AppStorage.selectedIndex == 5) {
                    mappedMode = 5;
                }
            } else {
                mappedMode = 2;
            }
        } else {
            mappedMode = 2;
        }

        return mappedMode;
    }

    /**
     * Copies source to target by stream when externalDir is writable, refusing to replace an
     * existing file unless forceOverwrite is set. Otherwise it copies into the fallbackUriPath
     * document tree. Success is what File.exists reports for target afterwards.
     */
    public static boolean copyFileSafe(Context context, String fallbackUriPath, File externalDir, File source, File target, boolean forceOverwrite) {
        if (externalDir.canWrite()) {

            if (!forceOverwrite && target.exists()) {
                return false;
            }

            if (target.exists()) {
                target.delete();
            }

            return AppStorage.copyFile(source, target);
        }

        if (fallbackUriPath.equals("")) {
            return false;
        }

        boolean success = false;
        try {
            InputStream inputStream = new FileInputStream(source);
            boolean copied;

            try {
                target.exists();
                String createFileName = AppStorage.getFileNameFromPath(target.getPath());
                DocumentFile root = AppStorage.findDocumentFile(context, externalDir, fallbackUriPath, target.getPath(), false);

                if (root == null) {
                    return false;
                }

                // With forceOverwrite the old document is deleted first. Otherwise an existing
                // document counts as success and is left unchanged.
                if (forceOverwrite) {
                    String relativePath = target.getPath().replace(externalDir.getPath(), "");
                    AppStorage.deleteFile(context, fallbackUriPath, externalDir, relativePath);
                }

                boolean exists = root.findFile(AppStorage.getFileNameFromPath(target.getPath())) != null;

                // an existing document is left as it is
                if (exists) {
                    return true;
                }

                DocumentFile docTarget = root.createFile("*/*", createFileName);
                OutputStream outputStream = context.getContentResolver().openOutputStream(docTarget.getUri());

                byte[] buffer = new byte[4096];
                int read;

                try {
                    while ((read = inputStream.read(buffer)) >= 0) {
                        outputStream.write(buffer, 0, read);
                    }
                } finally {
                    outputStream.close();
                }

                copied = target.exists();
            } finally {
                inputStream.close();
            }

            success = copied;
        } catch (Exception e) {
            ArbGlobal.addError("SD008", e);
        }

        return success;
    }

    /**
     * Copies a report chosen through an Intent into the internal reports folder as <val2>.rpg and
     * checks its kind: mbChool needs report type 1, and otherwise type 1 is refused. A rejected
     * file is deleted after the message.
     */
    public static void importReport(ScreenBaseActivity activity, Intent intent, String val2, boolean mbChool) {
        ArbGlobal.addMes("********importReport");

        try {
            File fileRestore = AppStorage.getFileFromIntent(activity, intent);
            if (fileRestore == null) {
                AppContext.showMessage(R.string.msg_file_not_found);
                return;
            }
            ArbGlobal.addMes("restoreDB: " + fileRestore.getPath());
            if (fileRestore.length() < 2024L) {
                AppContext.showMessage(R.string.msg_file_not_found);
                return;
            }
            if (!fileRestore.exists()) {
                AppContext.showMessage(R.string.msg_file_not_found);
                return;
            }
            String val = StoragePaths.getDatabaseFolder() + "reports" + File.separator + val2 + ".rpg";
            File c = new File(AppStorage.getInternalFilesDir(AppContext.mainActivity), val);
            if (c.exists()) {
                c.delete();
            }

            ArbGlobal.addMes(fileRestore.getPath());
            ArbGlobal.addMes(c.getPath());
            AppStorage.copyFile(fileRestore, c);
            ReportPrinter report = new ReportPrinter();
            String path = c.getPath();
            // report type as stored in the first element of kind 2, 1 when none is found
            int reportType = 1;

            try {
                // The loader fills a fixed array of 1000 preallocated elements. The first element
                // of type 2 carries the report type in its height field.
                ReportElement[] cols = new ReportElement[1000];

                for (int i = 0; i < 1000; i++) {
                    cols[i] = new ReportElement();
                }

                report.loadReport(path, cols, true);

                for (int i = 0; i < 1000; i++) {
                    ReportElement element = cols[i];
                    if (element.type == 2) {
                        reportType = element.height;
                        break;
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("DB480", e);
            }

            if (mbChool && reportType != 1) {
                String message = AppContext.translate(R.string.report_error) + "\n" + AppContext.translate(R.string.report_error_template);
                AppContext.showMessage(message + "\n" + AppContext.translate(R.string.report_error_printer));
            } else if (!mbChool && reportType == 1) {
                String message = AppContext.translate(R.string.report_error) + "\n" + AppContext.translate(R.string.report_error_data);
                AppContext.showMessage(message + "\n" + AppContext.translate(R.string.report_error_file));
            } else {
                AppContext.showMessage(R.string.msg_report_imported);
                return;
            }

            if (c.exists()) {
                c.delete();
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB473", e);
        }
    }

    /**
     * Stream copy in 4096-byte blocks. Returns whether dst exists afterwards, or false after a
     * logged failure.
     */
    public static boolean copyFile(File src, File dst) {
        boolean vReturn = false;

        try {
            InputStream inputStream = new FileInputStream(src);

            try {
                OutputStream outputStream = new FileOutputStream(dst);
                byte[] buffer = new byte[4096];

                int read;
                try {
                    while ((read = inputStream.read(buffer)) >= 0) {
                        outputStream.write(buffer, 0, read);
                    }
                } finally {
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }

            vReturn = dst.exists();
        } catch (Exception e) {
            ArbGlobal.addError("SD007", e);
        }

        return vReturn;
    }

    /**
     * Writes the stream to <database folder>/reports/<name>.rpg in internal storage, replacing any
     * old file, then shows the imported message.
     */
    public static void saveReportStream(InputStream inputStream, String reportName) {
        try {
            if (inputStream == null) {
                AppContext.showMessage(R.string.msg_file_not_found);
                return;
            }

            String filePath = StoragePaths.getDatabaseFolder() + "reports" + File.separator + reportName + ".rpg";
            File reportFile = new File(AppStorage.getInternalFilesDir(AppContext.mainActivity), filePath);
            if (reportFile.exists()) {
                reportFile.delete();
            }

            try {
                OutputStream outputStream = new FileOutputStream(reportFile);
                byte[] buffer = new byte[4096];

                int read;
                try {
                    while ((read = inputStream.read(buffer)) >= 0) {
                        outputStream.write(buffer, 0, read);
                    }
                } finally {
                    outputStream.close();
                }

                reportFile.exists();
            } catch (Exception e) {
                ArbGlobal.addError("SD007", e);
            }

            AppContext.showMessage(R.string.msg_report_imported);
        } catch (Exception e) {
            ArbGlobal.addError("DB473", e);
        }
    }

    /**
     * For values longer than 10 characters, keeps the date part and sets the time to midnight.
     * Blank input gives "".
     */
    public static String truncateToDate(String val1) {
        try {
            if (val1.trim().equals("")) {
                return "";
            }

            if (val1.length() > 10) {
                val1 = val1.substring(0, 10) + " 00:00:00";
            }
        } catch (Exception e) {
        }

        return val1;
    }

    /**
     * Splits a count into whole units of 60 and the remainder, as two-digit text: 125 gives
     * "02:05" and -75 gives "-01:15". Values of 6000 and above give three digits before the colon.
     */
    public static String formatDuration(int val) {
        String returnValue = "";
        int iv = 0;
        boolean negative = val < 0;
        if (negative) {
            val *= -1;
        }

        while (val >= 60) {
            ++iv;
            val -= 60;
        }

        try {
            String sv = Integer.toString(val);
            if (sv.length() == 1) {
                sv = "0" + sv;
            }

            String iiv = Integer.toString(iv);
            if (iiv.length() == 1) {
                iiv = "0" + iiv;
            }

            returnValue = iiv + ":" + sv;
            if (negative) {
                returnValue = "-" + returnValue;
            }
        } catch (Exception e) {
            returnValue = "00:00";
        }

        return returnValue;
    }


    // ==================== the same helpers under the names other callers use ====================

    public static String applyLanguageSuffix(int language, String report, boolean isA4) { return getReportVariant(language, report, isA4); }

    /**
     * Ignores language and returns resolveReportName(report, suffix).
     */
    public static String applyLanguageSuffix(int language, String report, String suffix) { return resolveReportName(report, suffix); }

    public static String getOrderReportFile(int language, String report, boolean isA4) { return getReportVariant(language, report, isA4); }

    public static String getPosReportFile(int billType, int orderType, int returnType, int language, boolean isA4) { return getPosReport(billType, orderType, returnType, language, isA4); }

    public static String getPosTitle(int billType, int orderType, int returnType) { return getDefaultPosReport(billType, orderType, returnType); }

    /**
     * The suffix is added only when that report exists among the assets.
     */
    public static String appendSuffix(String path, String suffix) { return resolveReportName(path, suffix); }

    public static boolean canChangePrice() { return isPriceChangeAllowed(); }

    /**
     * Runs endSavePos, the POS end-of-save check.
     */
    public static void checkBeforeBill(ScreenBaseActivity context, String guid, boolean stock, boolean minimum, boolean balance, int priceMain, int priceFactored) throws Exception { endSavePos(context, guid, stock, minimum, balance, priceMain, priceFactored); }

    /**
     * Also runs endSavePos; no stock update is made here beyond what that check does.
     */
    public static void updateStock(ScreenBaseActivity context, String guid, boolean stock, boolean minimum, boolean balance, int priceMain, int priceFactored) throws Exception { endSavePos(context, guid, stock, minimum, balance, priceMain, priceFactored); }

    public static boolean checkDiscountAllowed(double amount, double discountValue, double discountPercent, String locationName) { return checkDiscountLimit(amount, discountValue, discountPercent, locationName); }

    public static void deleteImage(String guid) { deleteImages(guid); }

    public static boolean clearStorageFile(File folder, String path) { return deleteRecursive(folder, path); }

    public static File findAlternateStorage() { return getRemovableStorageDir(); }

    public static String formatAmountValue(double value, boolean isClear) { return formatAmount(value, isClear); }

    public static String formatDate(String date) { return truncateDate(date); }

    /**
     * Returns only the HH:mm part, not a full date-time.
     */
    public static String formatDateTime(String dateTime) { return getTimePart(dateTime); }

    /**
     * Same as formatDateTime: the HH:mm part.
     */
    public static String normalizeDateTime(String dateTime) { return getTimePart(dateTime); }

    /**
     * formatPlainNumber has no decimal limit and keeps zero as "0".
     */
    public static String formatQty(double value) { return formatPlainNumber(value); }

    public static String formatQuantity(double value) { return formatPlainNumber(value); }

    public static String formatRate(double value) { return formatPlainNumber(value); }

    public static int getCountry(boolean isSubCountry) { return getCountryRegion(isSubCountry); }

    public static int getRegion(boolean isSubCountry) { return getCountryRegion(isSubCountry); }

    public static int getPermission(String field, String tag) { return getWindowIdentifier(field, tag); }

    public static boolean getRemoteMode() { return isRemoteMode(); }

    /**
     * Returns getDecimalPlaces, the branch taxSystem value.
     */
    public static int getUserNumber() { return getDecimalPlaces(); }

    public static boolean hasPermission(String key) { return isViewIdState(key); }

    public static boolean hasViewId(String key) { return isViewIdState(key); }

    /**
     * True for mapModeCode 2, i.e. selectedIndex 0 or 1.
     */
    public static boolean isSalesPointMode() { return isMode2(); }

    public static boolean isClientMode() { return isMode2(); }

    /**
     * True for mapModeCode 5, i.e. selectedIndex 5.
     */
    public static boolean isBranchMode() { return isMode5(); }

    public static boolean isMirrorMode() { return isMode5(); }

    /**
     * True for mapModeCode 6, i.e. selectedIndex 4.
     */
    public static boolean isSubsidiaryMode() { return isMode6(); }

    public static boolean isViewerMode() { return isMode6(); }

    public static Bitmap loadImage(String guid, boolean useDefaultImages) { return loadImageWithFallback(guid, useDefaultImages); }

    public static Bitmap loadPicture(String guid, boolean useDefaultImages) { return loadImageWithFallback(guid, useDefaultImages); }

    public static Bitmap loadImageBitmap(String guid) { return loadExternalImage(guid); }

    public static SearchParams nextNumbers(String typePosGUID, String date, boolean isCountRequired, boolean isNumberDayRequired, int typeMerging, String deviceGuid, boolean isCountRequiredHold) throws Exception { return getPosStats(typePosGUID, date, isCountRequired, isNumberDayRequired, typeMerging, deviceGuid, isCountRequiredHold); }

    public static void postAssemble(MigrateBilling migrateBilling, String guids, String assembleGUID, int matDirection) throws Exception { setAssemble(migrateBilling, guids, assembleGUID, matDirection); }

    /**
     * twoPage is passed as importReport's mbChool, so true expects report type 1.
     */
    public static void printReport(ScreenBaseActivity activity, Intent intent, String report, boolean twoPage) { importReport(activity, intent, report, twoPage); }

    public static void saveOriginalImage(Bitmap bitmap, String guid) { saveImage(bitmap, guid); }

    /**
     * Forwards to AppOptions.setLogAutomatically; getFileFromIntent calls it with true.
     */
    public static void setLogAutomaticallyHook(boolean isNew) { AppOptions.setLogAutomatically(isNew); }

    /** Quantity text without grouping (AssemblyMaterialsAdapter, MaterialPickListener). */
    public static String formatNumber(double value) { return formatPlainNumber(value); }

    /** Amount text; isClear as in formatAmount. */
    public static String formatNumber(double value, boolean isClear) { return formatAmount(value, isClear); }

    /** True when the user has its own customization (Users.IsUserCustomization). */
    public static boolean isPerUserSettings() { return settings.isUserCustomization; }
}
