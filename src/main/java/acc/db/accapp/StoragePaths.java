/*
 * Builds storage folder paths and file names for the running app kind, chosen by
 * AppStorage.appType. It also holds fixed tables of price levels, company types and header string
 * ids. The database folder depends on AppOptions.documentExternal and, when
 * AppContext.useDatabaseFolder() holds, on the connected database name, so callers must read it
 * only after those are set.
 */
package acc.db.accapp;

import java.io.File;

public abstract class StoragePaths {
    public static final String appDataFolder;

    static {
        // Computed once at class load from File.separator, joining separator, Android, separator,
        // db and a final separator in that order.
        StringBuilder sb = new StringBuilder();
        String s = File.separator;
        SqlHelpers.appendAll(sb, s, "Android", s, "db");
        sb.append(s);
        appDataFolder = sb.toString();
    }
    public final static String[] priceLevels = new String[]{
            "PriceNull", "Wholesale", "WholesaleHalf", "Distributor",
            "Export", "Mafraq", "Consumer",
            "Offer", "Last", "LastCustom"};
    /**
     * Holds the first eight entries of priceLevels, leaving out Last and LastCustom.
     */
    public final static String[] basicPriceLevels = new String[]{
            "PriceNull", "Wholesale", "WholesaleHalf", "Distributor",
            "Export", "Mafraq", "Consumer",
            "Offer"};
    public final static String[] companyTypes = new String[]{
            "None", "Windows",
            "Golden Accounting", "Business Accounting",
            "Golden POS", "Waiter",

            "Distribution System",
            "Delivery",

            "Catalogue", "Smart POS",
            "Administrator System",
            "Display Screen",
            "Orders Screen",
            "Simplified Accounting"
    };
    /**
     * Holds four string resource ids, read in array order.
     */
    public final static int[] headerResIds = new int[]{
            R.string.entry_bond_header,
            R.string.bill_trans1_header,
            R.string.bill_trans2_header,
            R.string.bill_prices_header

    };


    /**
     * When documentExternal already contains GoldenAccount, only the separator is returned so the
     * folder name is not repeated. Otherwise the name is placed between separators.
     */
    public static String getGoldenAccountFolder() {
        if (AppOptions.documentExternal.contains("GoldenAccount"))
            return File.separator;
        StringBuilder sb = new StringBuilder();
        String s = File.separator;
        return SqlHelpers.appendThree(sb, s, "GoldenAccount", s);
    }

    public static String getDatabaseFolder() {

        // Types 5, 7, 4, 8, 2 and 6 each get their own folder name. Every other value, including 1
        // and 3, keeps the default name.
        String appType = "Account & POS";
        if (AppStorage.appType == 5)
            appType = "Business";
        else if (AppStorage.appType == 7)
            appType = "Activation";
        else if (AppStorage.appType == 4)
            appType = "POS";
        else if (AppStorage.appType == 8)
            appType = "Waiter";
        else if (AppStorage.appType == 2)
            appType = "Distribution";
        else if (AppStorage.appType == 6)
            appType = "SmartPOS";
        String database;
        // The same rule as getGoldenAccountFolder applies: the GoldenAccount level is added only
        // when documentExternal lacks it. For example, type 4 without it is built from separator,
        // GoldenAccount, separator, POS and separator.
        if (AppOptions.documentExternal.contains("GoldenAccount")) {
            StringBuilder sb = new StringBuilder();
            String s = File.separator;
            database = SqlHelpers.appendThree(sb, s, appType, s);
        } else {
            StringBuilder sb = new StringBuilder();
            String s = File.separator;
            SqlHelpers.appendAll(sb, s, "GoldenAccount", s, appType);
            sb.append(s);
            database = sb.toString();
        }

        // Appends the connected database name as one more folder and ends with the separator, so
        // callers can append a file name directly.
        if (AppContext.useDatabaseFolder()) {
            StringBuilder sb = SqlHelpers.newBuilderOne(database);

            sb.append(AppContext.connectionInfo.database);
            sb.append(File.separator);
            database = sb.toString();
        }
        return database;
    }

    public static String getMediaBackupName() {
        final String mediaName;
        // Types 1, 5, 7, 4, 8, 2 and 3 each get their own name. Any other value, type 6 included,
        // gets momedia_b.db.
        if (AppStorage.appType == 1) {
            mediaName = "nomedia_b.db";
        } else if (AppStorage.appType == 5) {
            mediaName = "bomedia_b.db";
        } else if (AppStorage.appType == 7) {
            mediaName = "aomedia_b.db";
        } else if (AppStorage.appType == 4) {
            mediaName = "pomedia_b.db";
        } else if (AppStorage.appType == 8) {
            mediaName = "womedia_b.db";
        } else if (AppStorage.appType == 2) {
            mediaName = "dimedia_b.db";
        } else if (AppStorage.appType == 3) {
            mediaName = "admedia_b.db";
        } else {
            mediaName = "momedia_b.db";
        }
        return mediaName;
    }

    public static String getMediaDbName() {
        final String mediaName;
        // Uses the same type mapping as getMediaBackupName, but without the _b suffix.
        if (AppStorage.appType == 1) {
            mediaName = "nomedia.db";
        } else if (AppStorage.appType == 5) {
            mediaName = "bomedia.db";
        } else if (AppStorage.appType == 7) {
            mediaName = "aomedia.db";
        } else if (AppStorage.appType == 4) {
            mediaName = "pomedia.db";
        } else if (AppStorage.appType == 8) {
            mediaName = "womedia.db";
        } else if (AppStorage.appType == 2) {
            mediaName = "dimedia.db";
        } else if (AppStorage.appType == 3) {
            mediaName = "admedia.db";
        } else {
            mediaName = "momedia.db";
        }
        return mediaName;
    }

    public static String getInfoFileName() {
        String appName;

        // Here type 6 has its own name and type 3 falls to the default. For example, type 2 gives
        // info_distribution.ap and type 3 gives info_info.ap.
        if (AppStorage.appType == 1) {
            appName = "accounting";
        } else if (AppStorage.appType == 5) {
            appName = "business";
        } else if (AppStorage.appType == 7) {
            appName = "activation";
        } else if (AppStorage.appType == 4) {
            appName = "pos";
        } else if (AppStorage.appType == 8) {
            appName = "waiter";
        } else if (AppStorage.appType == 2) {
            appName = "distribution";
        } else if (AppStorage.appType == 6) {
            appName = "smartpos";
        } else {
            appName = "info";
        }
        return SqlHelpers.concatThree("info_", appName, ".ap");
    }

    /** The app's own folder on the storage (the database folder); backups go under it. */
    public static String getRootPath() {
        return getDatabaseFolder();
    }

    /** ConfirmDialogDispatcher's name for getRootPath. */
    public static String getRoot() {
        return getRootPath();
    }
}
