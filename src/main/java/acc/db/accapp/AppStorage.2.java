package acc.db.accapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLConst;
import arb.mhm.arbstandard.ArbGlobal;
import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class AppStorage {
    public static int selectedIndex = -1;
    public static String bondsPatternGuids = "";
    /**
     * Cleared by createDefaultPaths after its first run.
     */
    public static boolean dirty;
    public static boolean autoPost = true;
    public static AccessScope settings = new AccessScope();
    public static String basePath = "";
    /**
     * Null until the first asset lookup in loadImageWithFallback.
     */
    public static String[] assetImageNames = null;

    public static boolean isMode6() {
        return mapModeCode() == 6;
    }

    /**
     * Ensures relativePath exists in up to three roots, in this order: internal files, external
     * storage, and alternate storage. External storage uses the documentExternal tree. Alternate
     * storage uses the SD-card tree only when useSdCardTree is set. Each root is skipped when
     * canWriteFile rejects it.
     */
    public static void copyToStorage(String relativePath) {
        {
            File internal = AppStorage.getInternalFilesDir(AppContext.mainActivity);
            AccountMainActivity mActElmt = AppContext.mainActivity;
            String treeId = "";
            if (canWriteFile(internal, treeId)) {
                AppStorage.createFolders(mActElmt, treeId, AppStorage.getInternalFilesDir(AppContext.mainActivity), relativePath);
            }
            treeId = AppOptions.documentExternal;
            if (canWriteFile(getExternalStorageDir(), treeId)) {
                copyToDefault(relativePath);
            }
            treeId = "";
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
     * asPart is false, so docu is the parent of the last path segment. The last segment is created
     * there only if no entry of that name exists.
     */
    public static void createDocumentDirectory(Context cntAct, String treeId, File folderDef, String directory) {
        try {
            DocumentFile docu = findDocumentFile(cntAct, folderDef, treeId, directory, false);
            if (docu == null) {
                return;
            }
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

    public static void createDirectory(File folderDef, String directoryTemp) {
        // The result of mkdirs is not checked.
        File dirc1 = new File(folderDef, directoryTemp);
        if (!dirc1.isDirectory()) {
            ArbGlobal.addMes("create: " + directoryTemp);
            dirc1.mkdirs();
        }
    }

    /**
     * Same codes as isRemoteMode2 plus 1.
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

    public static void copyToDefault(String relativePath) {
        AccountMainActivity mActElmt = AppContext.mainActivity;
        File external = AppStorage.getExternalStorageDir();
        String treeElmt = AppOptions.documentExternal;
        AppStorage.createFolders(mActElmt, treeElmt, external, relativePath);
    }

    /**
     * Returns false only when external storage is not writable and no document tree has been
     * chosen. An exception counts as writable.
     */
    public static boolean checkWritableOrWarn(final BaseActivity3 actElmt, final String mes, boolean showWarning) {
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

    public static void createDefaultPaths(boolean force) {
        // A forced call runs only while autoPost is still true, so at most once. Unforced calls
        // always run. The finally block clears autoPost even when folder creation fails.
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
     * Commas, single quotes and backslashes become spaces, so the length is unchanged.
     */
    public static String sanitizeName(String name) {
        name = name.replace(",", " ");
        name = name.replace("'", " ");
        name = name.replace("\\", " ");
        return name;
    }

    public static boolean isModifiedIdState(String otherA) {
        return AppStorage.getWindowIdentifier("ModifiedID", otherA) == 2;
    }

    // Fix Java floating point error
    public static double fixFloatingError(double fix) {
        try {
            String fixStr = Double.toString(fix);
            int fixPos = fixStr.indexOf(".");
            if (fixPos > 0 && fixStr.indexOf("999") > 0) {
                String fixLast = fixStr.substring(fixPos + 1, fixStr.length());
                String fixLast1 = fixLast.substring(fixLast.length() - 1, fixLast.length());
                if (fixLast1.equals("9") && fixLast.indexOf("999") >= 0) {
                    String fixLast3 = "0.";
                    for (int fixPos2 = 1; fixPos2 < fixLast.length(); fixPos2++) {
                        fixLast3 = fixLast3 + "0";
                    }
                    return fix + Double.parseDouble(fixLast3 + "1");
                } else {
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
     * True only when requireDeviceGuid is set and the account found for the stored uuid has a
     * non-zero GUID.
     */
    public static boolean hasDeviceGuid() {
        String guidDevice = "";
        boolean needGuidDevice = AppOptions.requireDeviceGuid;
        if (needGuidDevice) {
            SettingsHolder sHolder = AppContext.settingsHolder;
            guidDevice = sHolder.uuid;
            EntityItem userItem = sHolder.findAccount(guidDevice);
            if (!userItem.guid.equals("00000000-0000-0000-0000-000000000000")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the first 10 characters, the yyyy-MM-dd part. Blank input gives "", and null comes
     * back as null.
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

    public static boolean isViewIdState(String otherA) {
        return AppStorage.getWindowIdentifier("ViewID", otherA) == 2;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-ddTHH:mm:ssZ". The Z is appended whatever zone the
     * stored text was in.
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
     * Reads directly when the root is writable, else through the document tree if treeId is set.
     * Returns null when the file is missing, the tree cannot resolve it, or decoding fails.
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
                        bitmap = loadBitmapFromDocument(mainElmt, treeId, external, new File(external, relativePath).getPath());
                    }
                }
            }
        } catch (Exception ex2) {
            ArbGlobal.addError("SD015", ex2);
        }
        return bitmap;
    }

    public static String formatDateWithDay(String date) {
        String shortDate = truncateDate(date);
        shortDate = shortDate.replace("-", "/");
        return shortDate + " " + formatTime(date);
    }

    public static Bitmap loadExternalImage(String guidImage) {
        if (guidImage.equals("") || guidImage.equals("00000000-0000-0000-0000-000000000000")) {
            return null;
        }
        String relativePath = StoragePaths.getDatabaseFolder() + "images";
        relativePath = relativePath + File.separator + guidImage;
        return loadBitmap(AppContext.mainActivity, AppOptions.documentExternal, AppStorage.getExternalStorageDir(), relativePath);
    }

    /**
     * Only the leading yyyy-MM-dd is parsed, so a trailing time is accepted. Day names are English
     * in every locale, and blank or unparseable input gives "".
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
     * Internal storage is tried first. With useDefaultImages, the bundled assets/images entry
     * whose name equals guidImage is tried next.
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
                // The asset listing is cached for later calls. If listing fails it stays null, the
                // loop below throws, the error is logged, and the next call lists again.
                if (assetImageNames == null) {
                    try {
                        assetImageNames = cntAct.getAssets().list("images");
                    } catch (Exception ex3) {
                        ArbGlobal.addError("DB339", ex3);
                    }
                }
                for (int i = 0; i < assetImageNames.length; i++) {
                    if (assetImageNames[i].equals(guidImage)) {
                        InputStream inputStream = cntAct.getAssets().open("images/" + guidImage);
                        return BitmapFactory.decodeStream(inputStream);
                    }
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB339", ex);
            }
        }
        return bitmap;
    }

    public static void clearFolder(String path) {
        File internal = AppStorage.getInternalFilesDir(AppContext.mainActivity);
        if (!internal.canWrite()) {
            return;
        }
        deleteRecursive(internal, path);
    }

    public static Bitmap loadLogoBitmap(String guidLogo) {
        if (guidLogo.equals("") || guidLogo.equals("00000000-0000-0000-0000-000000000000")) {
            return null;
        }
        String logoPath = StoragePaths.getDatabaseFolder() + "logo";
        logoPath = logoPath + File.separator + guidLogo;
        return loadBitmap(AppContext.mainActivity, AppOptions.documentExternal, AppStorage.getExternalStorageDir(), logoPath);
    }


    /**
     * Children are removed before their folder, because File.delete does not remove a non-empty
     * directory. listFiles is null for a plain file or a missing path, which is then deleted
     * directly. Returns true even when individual deletes fail, and false only on an exception.
     */
    public static boolean deleteRecursive(File folderDef, String directoryTemp) {
        try {
            File fileTemp = new File(folderDef, directoryTemp);
            File[] fileArr = fileTemp.listFiles();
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

    public static Bitmap loadInternalLogo(String guidLogo) {
        if (guidLogo.equals("") || guidLogo.equals("00000000-0000-0000-0000-000000000000")) {
            return null;
        }
        String logoPath = StoragePaths.getDatabaseFolder() + "logo";
        logoPath = logoPath + File.separator + guidLogo;
        return loadBitmap(AppContext.mainActivity, "", AppStorage.getInternalFilesDir(AppContext.mainActivity), logoPath);
    }

    /**
     * A writable root is deleted from directly. Otherwise, with a non-empty treeId, deletion goes
     * through the document tree. Returns false when neither route applies or the entry is not
     * found.
     */
    public static boolean deleteFile(Context cntAct, String treeId, File external, String relativePath) {
        try {
            if (external.canWrite()) {
                File imgFile1 = new File(external, relativePath);
                return imgFile1.delete();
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
     * Resolves a file-system path to a DocumentFile under the granted tree treeId. The external
     * root prefix and a leading separator are stripped first, so the path is relative to the tree
     * root. For "db/images/abc", "db" and then "images" are walked. With asPart, findFile("abc")
     * is returned; without it, the "images" folder is returned. Any missing segment, or a tree URI
     * that cannot be opened, gives null.
     */
    public static DocumentFile findDocumentFile(Context cntAct, File external, String treeId, String relativePath, boolean asPart) {
        try {
            String relDir = external.getPath();
            if (relativePath.indexOf(relDir) >= 0) {
                relativePath = relativePath.replace(relDir, "");
            }

            if (relativePath.indexOf(File.separator) == 0) {
                relativePath = relativePath.substring(1, relativePath.length());
            }

            DocumentFile itemDoc = null;
            try {
                String relDir1 = treeId;
                Uri uri = Uri.parse(relDir1);
                itemDoc = DocumentFile.fromTreeUri(cntAct, uri);
                // Permission is granted and persisted again on every lookup so the tree stays
                // usable after restarts. If this throws, the tree counts as unavailable.
                cntAct.grantUriPermission(cntAct.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                cntAct.getContentResolver().takePersistableUriPermission(uri, takeFlags);
            } catch (Exception ex31) {
                itemDoc = null;
            }

            if (itemDoc == null) {
                return null;
            }

            while (true) {
                int relEnd = relativePath.indexOf(File.separator);
                // A separator at index 0, e.g. from a doubled separator, also ends the walk.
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

            // A trailing separator leaves an empty remainder, so the folder itself is returned.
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
     * With MSSQL sync the stored procedure does the whole delete. Otherwise balances are updated
     * while the rows still exist, then items are deleted before their header in a single execSQL
     * batch.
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
     * A negative decimalPlaces is clamped to 0 in AppOptions itself, not just for this call.
     */
    public static String formatAmount(double dbValue, boolean isClear) {
        if (AppOptions.decimalPlaces < 0) {
            AppOptions.decimalPlaces = 0;
        }
        String value = formatNumber(dbValue, isClear, AppOptions.decimalPlaces, AppOptions.useGrouping);
        return value;
    }


    /**
     * Stock is adjusted from BillItems and EntryGUID is read before those rows are deleted. The
     * linked entry bond is removed last.
     */
    public static void deleteBill(String billGuid, String fieldName, boolean modAdd) throws Exception {
        if (AppOptions.isMssqlSyncEnabled()) {
            String mssql = "exec proDeleteBill '" + billGuid + "'";
            AppContext.getDatabase().execSQL(mssql);
            return;
        }

        MaterialQueries.adjustStockFromBill("BillItems", billGuid, fieldName, modAdd, false);
        String guidEntry = AppContext.getDatabase().getValueGuid("Bills", "EntryGUID", StringConcat.concatThree("GUID = '", billGuid, "'"));
        String sql = StringConcat.newBuilderThree("delete from BillItems where ParentGUID = '",
                billGuid, "'").append(ArbSQLConst.NewLineSQL).toString();
        sql += "delete from Bills where GUID = '" + billGuid + "'" + ArbSQLConst.NewLineSQL;

        AppContext.getDatabase().execSQL(sql);
        deleteEntryBond(guidEntry);
    }


    /**
     * Turns a double into display text. With useFixedDecimals and usMode, 1234.5 at 2 places goes
     * through "#,###.00" to "1,234.50". With useFixedDecimals only, String.format gives "1234.50".
     * Without either, the Double.toString text is cut, not rounded, so 2.456 at 2 places becomes
     * "2.45". In every branch trailing fraction zeros and a bare dot are then removed, so
     * "1,234.50" ends as "1,234.5".
     */
    public static String formatNumber(double dbValue, boolean isClear, int decimalPlaces, boolean usMode) {
        dbValue = fixFloatingError(dbValue);
        try {
            boolean opt1 = AppOptions.useFixedDecimals;
            String value = "0";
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
                    DecimalFormat decFrmt = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
                    decFrmt.applyPattern(locale);
                    value = decFrmt.format(dbValue);
                    // The "#,###" pattern prints zero with no integer digit, e.g. ".00", which is
                    // mapped back to "0".
                    if (value.equals(frmtVal)) {
                        value = "0";
                    }
                } else {
                    value = String.format(Locale.US, "%." + Integer.toString(decimalPlaces) + "f", dbValue);
                }

            } else {
                value = Double.toString(dbValue);
                // Scientific text such as "1.0E-5" is reformatted with the default-locale
                // NumberFormat, which keeps at most three fraction digits, so 1.0E-5 shows as "0".
                if (value.indexOf("E") > 0) {
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setGroupingUsed(false);
                    value = nf.format(dbValue);
                }

                if (value.indexOf(".") > 0) {
                    int valDot = value.indexOf(".");
                    if (valDot > 0 && valDot < (value.length() - 1 - decimalPlaces)) {
                        value = value.substring(0, valDot + 1 + decimalPlaces);
                    }
                }
            }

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

            if (value.indexOf(".") == (value.length() - 1)) {
                value = value.replace(".", "");
            }
            // Negative zero would otherwise show as "-0".
            if (value.equals("-0")) {
                value = "0";
            }
            boolean isZero = false;

            isZero = value.equals("0");
            // Zero shows as an empty string unless isClear asks for a literal "0".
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
     * Removes the GUID's file from internal images, external images and external logo. Empty and
     * zero GUIDs are ignored.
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
     * Like formatNumber without padding or grouping. A fraction that starts with four zeros is cut
     * off, so 3.00001 shows as "3". Zero becomes "" unless isClear.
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
     * Splits entries whose cost is of Type 2 into one entry per CostItems row, in Number order.
     * Each new entry gets Rate percent of the debit, credit and balance. For example, debit 200
     * with rates 60 and 40 adds rows of 120 and 80. The new rows are appended to list. The source
     * row keeps its place with debit and credit zeroed and the zero-GUID account.
     */
    public static void distributeCostItems(ArrayList<EntryData> list) {
        String costGuids = "";
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // This is a substring test on the growing quoted list, so it only keeps the IN
                // clause free of repeats.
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
        ArbDbCursor cur = AppContext.getReadDatabase().rawQuery(sql);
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
                ArbDbCursor cur20 = AppContext.getReadDatabase().rawQuery(sql);
                try {
                    // list.size() is read on each pass, so rows appended here are visited too.
                    // They carry the child cost GUID and are skipped unless it equals costGuid.
                    for (int i = 0; i < list.size(); i++) {
                        if (!list.get(i).costGuid.equals(costGuid)) {
                            continue;
                        }
                        // Rows with neither debit nor credit are not split and keep their account.
                        if (list.get(i).debit == 0
                                && list.get(i).credit == 0) {
                            continue;
                        }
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
                            item.contraAccountGuid = list.get(i).contraAccountGuid;
                            item.branchGuid = list.get(i).branchGuid;
                            item.number = list.get(i).number;
                            item.currencyValue = list.get(i).currencyValue;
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

    public static String formatNumberPlain(double dbValue) {
        return formatAmount2(dbValue, false);
    }
}
