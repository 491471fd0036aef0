package acc.db.accapp;

import android.graphics.Bitmap;

import app.activation.ActivationUtils;
import app.print.PrintTemplate;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Static state the screens share while the program runs: the activation helper, the print manager
 * and the print data of the last bill, the screens that are open (the POS touch screen, the POS
 * sales screen, the customer display), and the SQL lists that the reports filter on (a group, store,
 * cost center or part with everything below it).
 */
public final class AppState {
    public static ActivationUtils activation = new ActivationUtils();
    public static AppPrintManager printManager = new AppPrintManager();
    public static CustomerPresentation customerScreen = null;
    /**
     * The POS touch screen that is open, set in its onCreate.
     */
    public static PosTouchBase current = null;
    public static PosSales currentPosSales = null;
    public static String lastSearch = "";
    public static double defaultRate = 1.0;
    /**
     * The Latin letters that RoleSystemScreen strips from a queue number before it is shown.
     */
    public static final String[] letters = {
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
            "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z",
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public static boolean isLicensed() {
        return !LicenseManager.isLicenseExpired();
    }

    public static ArbDbSQL getSqlSource() {
        return AppContext.getDatabase();
    }

    /**
     * The GUID quoted for an IN list, followed by every row of the table that lies below it through
     * ParentGUID (ten levels at most), each quoted and separated by commas.
     */
    public static String getChildGuids(String table, String parentGuid, boolean includeSelf) {
        return childGuids(table, parentGuid, includeSelf, 0);
    }

    private static String childGuids(String table, String parentGuid, boolean includeSelf, int level) {
        String list = includeSelf ? SqlQuoting.quotedGuid(parentGuid) : "";
        if (level > 10) {
            return list;
        }
        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDatabase().rawQuery(" select GUID from " + table + " where ParentGUID = " + SqlQuoting.quotedGuid(parentGuid));
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String child = childGuids(table, cursor.getGuid("GUID"), true, level + 1);
                list = list.equals("") ? child : list + ", " + child;
                cursor.moveToNext();
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB498", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public static String getGroupGuids(String groupGuid) {
        return getChildGuids("Groups", groupGuid, true);
    }

    public static String getStoreGuids(String storeGuid, boolean includeSelf) {
        return getChildGuids("Stores", storeGuid, includeSelf);
    }

    public static String getCostGuids(String costGuid, boolean includeSelf) {
        return getChildGuids("Cost", costGuid, includeSelf);
    }

    public static String getPartGuids(String partGuid, boolean includeSelf) {
        return getChildGuids("Parts", partGuid, includeSelf);
    }

    /**
     * A stored list of GUIDs separated by commas, as the IN list of SQL: each one quoted.
     */
    public static String toSqlList(String guids) {
        String list = "";
        for (String guid : guids.split(",")) {
            if (guid.trim().equals("")) continue;
            list = list.equals("") ? SqlQuoting.quotedGuid(guid.trim()) : list + ", " + SqlQuoting.quotedGuid(guid.trim());
        }
        return list.equals("") ? SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000") : list;
    }

    /**
     * The start date of an account statement moves to the account's last balance reconciliation
     * on or before it, whose balance the statement then starts from.
     */
    public static String resolveDateForGuid(String dateFrom, String accountGuid) {
        try {
            String date = AppContext.getDatabase().getValue("BalanceReconciliation", "max(Date)",
                    "AccountGUID = " + SqlQuoting.quotedGuid(accountGuid) + " and Date <= " + SqlQuoting.quoteSqlText(dateFrom), "");
            if (!date.equals("")) {
                return date;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB499", e);
        }
        return dateFrom;
    }

    /**
     * A barcode split by the lengths set in the general defaults: an optional prefix, then the
     * material code, quantity, price, size and colour parts. key is the code, name the quantity,
     * description the price, value the size and extra the colour; key is "" when the barcode does
     * not start with the prefix or is too short for the code.
     */
    public static ParamItem buildKeyValue(String barcode, int codeLength, int qtyLength, String prefix,
                                          int priceLength, int sizeLength, int colorLength) {
        ParamItem item = new ParamItem();
        item.key = "";
        item.name = "";
        item.description = "";
        item.value = "";
        item.extra = "";
        String text = barcode.trim();
        if (!text.startsWith(prefix)) {
            return item;
        }
        int pos = prefix.length();
        if (codeLength <= 0 || pos + codeLength > text.length()) {
            return item;
        }
        int[] lengths = {codeLength, qtyLength, priceLength, sizeLength, colorLength};
        String[] parts = {"", "", "", "", ""};
        for (int i = 0; i < lengths.length; i++) {
            int end = Math.min(pos + Math.max(lengths[i], 0), text.length());
            parts[i] = text.substring(pos, end);
            pos = end;
        }
        item.key = parts[0];
        item.name = parts[1];
        item.description = parts[2];
        item.value = parts[3];
        item.extra = parts[4];
        return item;
    }

    /**
     * The number of a bill within its day, as printed and shown.
     */
    public static String formatNumberDay(int numberDay) {
        return Integer.toString(numberDay);
    }

    /**
     * The caption shown before the count of today's bills when numbering restarts each day.
     */
    public static String getNumberDayTitle(int count) {
        return AppContext.translate(R.string.number_day);
    }

    /**
     * The state of a delivery order as its caption.
     */
    public static String getOrderStateText(int state) {
        int[] ids = ResourceIdTables.stateBillIds;
        if (state < 0 || state >= ids.length) {
            return "";
        }
        return AppContext.translate(ids[state]);
    }

    public static String combine(String first, String second) {
        return first + " " + second;
    }

    public static Bitmap getLogoBitmap(boolean forScreen) {
        return PrintTemplate.getLogo();
    }

    /**
     * Bills go to the printers through the POS server's socket when this terminal is a client of
     * a SQL server and printing there is on ("isPrintBillServer").
     */
    public static boolean isSocketPrint() {
        return AppOptions.isPrintBillServer && AppContext.getDatabase().connection.isClientSQL();
    }
}
