package acc.db.accapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbShare;
import arb.mhm.arbstandard.ArbText;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public abstract class AppStorage {

    public static int selectedIndex = -1;
    public static String lastError = "";

    public static int getCountryRegion(boolean isSubCountry) {
        try {

            // An agent match returns its region before the country is read, and regardless of
            // isSubCountry.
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
            // An empty configured country falls back to the device locale's country code.
            if (coun.equals("")) {
                coun = AppContext.mainActivity.getResources().getConfiguration().locale.getCountry();
            }

            coun = coun.toUpperCase();
            ArbGlobal.addMes("displayCountry: " + coun);

            // Without sub-country detection, any country that no agent matched is region 1.
            if (!isSubCountry) {
                return 1;
            }

            // Matches either the exact code or a name substring of the upper-cased value; the
            // first matching branch wins.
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
            // Any failure, such as a missing activity, yields region 1.
            ArbGlobal.addError("DB065", e);
        }

        return 1;
    }



    public static int appType = 1;

    public static StatRecord[] entries;


    public static AccessScope settings = new AccessScope();
    public static String basePath = "";


    public static void createFolders() {
        try {

            // All five clears share one try block, so a failure on one folder skips the ones after
            // it.
            clearFolder(AppPaths.getDatabaseFolder() + "files");
            clearFolder(AppPaths.getDatabaseFolder() + "backups");
            clearFolder(AppPaths.getDatabaseFolder() + "print");
            clearFolder(AppPaths.getDatabaseFolder() + "documents");
            clearFolder(AppPaths.getDatabaseFolder() + "temp");


        } catch (Exception e) {
            ArbGlobal.addError("DB339", e);
        }
    }


    /**
     * Each getCompany method starts from the main settings and lets the entry for the device GUID
     * override a field only when that entry's value is non-empty.
     */
    public static String getCompanyName() {

        SettingsHolder sv = AppContext.companySettings;
        String com = sv.getMain().companyName;

        if (AppStorage.hasDeviceGuid()) {
            if (!sv.getByGuid( sv.uuid).companyName.equals("")) {
                com = sv.getByGuid( sv.uuid).companyName;
            }
        }
        return com;
    }

    public static String getCompanyAddress() {
        SettingsHolder sv = AppContext.companySettings;
        String com = sv.getMain().companyAddress;

        // An empty address falls back to the main company name, before the device override is
        // considered.
        if (com.equals("")) {
            com = sv.getMain().companyName;
        }
        if (AppStorage.hasDeviceGuid()) {
            if (!sv.getByGuid( sv.uuid).companyAddress.equals("")) {
                com = sv.getByGuid( sv.uuid).companyAddress;
            }
        }
        return com;
    }

    public static String getCompanyTaxNo() {
        SettingsHolder sv = AppContext.companySettings;
        String com = sv.getMain().taxNo;
        if (AppStorage.hasDeviceGuid()) {
            if (!sv.getByGuid( sv.uuid).taxNo.equals("")) {
                com = sv.getByGuid( sv.uuid).taxNo;
            }
        }
        return com;
    }

    public static String getCompanyCity() {
        SettingsHolder sv = AppContext.companySettings;
        String com = sv.getMain().city;

        if (AppStorage.hasDeviceGuid()) {
            if (!sv.getByGuid( sv.uuid).city.equals("")) {
                com = sv.getByGuid( sv.uuid).city;
            }
        }
        return com;
    }

    public static String getCompanyPhone() {
        SettingsHolder sv = AppContext.companySettings;
        String com = sv.getMain().companyPhone;
        // An empty phone falls back to the main email.
        if (com.equals("")) {
            com = sv.getMain().companyEmail;
        }
        if (AppStorage.hasDeviceGuid()) {
            if (!sv.getByGuid( sv.uuid).companyPhone.equals("")) {
                com = sv.getByGuid( sv.uuid).companyPhone;
            }
        }
        return com;
    }

    public static String getCompanyFax() {
        SettingsHolder sv = AppContext.companySettings;
        String com = sv.getMain().fax;

        // An empty fax falls back to the main tax number.
        if (com.equals("")) {
            com = sv.getMain().taxNo;
        }
        if (AppStorage.hasDeviceGuid()) {
            if (!sv.getByGuid( sv.uuid).fax.equals("")) {
                com = sv.getByGuid( sv.uuid).fax;
            }
        }
        return com;
    }

    public static String getCompanyWebsite() {
        SettingsHolder sv = AppContext.companySettings;
        String com = sv.getMain().website;

        if (AppStorage.hasDeviceGuid()) {
            if (!sv.getByGuid( sv.uuid).website.equals("")) {
                com = sv.getByGuid( sv.uuid).website;
            }
        }
        return com;
    }

    public static String getCompanyEmail() {
        SettingsHolder sv = AppContext.companySettings;
        String com = sv.getMain().companyEmail;
        if (AppStorage.hasDeviceGuid()) {
            if (!sv.getByGuid( sv.uuid).companyEmail.equals("")) {
                com = sv.getByGuid( sv.uuid).companyEmail;
            }
        }
        return com;
    }

    public static int getDecimalPlaces() {
        SettingsHolder sv = AppContext.companySettings;
        int pri = sv.getMain().decimalPlaces;

        if (AppStorage.hasDeviceGuid()) {
            // Zero in the device entry counts as no value of its own, so the main setting is kept.
            if (sv.getByGuid( sv.uuid).decimalPlaces != 0) {
                pri = sv.getByGuid( sv.uuid).decimalPlaces;
            }
        }
        return pri;
    }

    public static String getDefaultPosReport(int billType, int orderType, int returnType) {
        return getPosReport(billType, orderType, returnType, -1, false);
    }

    // Picks the POS report layout for the bill kind, then applies the language and A4 variant
    public static String getPosReport(int billType, int orderType, int returnType, int language, boolean isA4) {
        // Delivery needs all three: order type 3, delivery enabled and a restaurant. Because
        // isSales is true for every non-restaurant, only restaurants can reach the delivery or
        // plain layouts. Example: restaurant, billType 2, orderType 3, returnType 0 gives
        // "Pos_delivery".
        boolean isDelivery = orderType == 3 && AppOptions.deliveryEnabled && AppOptions.isRestaurant();
        boolean isReturn = returnType == 1;
        boolean isSales = billType == 1 || !AppOptions.isRestaurant();

        String report;
        // A return wins over every other kind, so a restaurant sales return still gets
        // "Pos_return".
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

    public static String getReportVariant(int language, String report, boolean isA4) {
        // Language -1 leaves the name untouched and also skips the A4 suffix. A language code
        // other than 1, 3 or 4 gets no language suffix but can still get "_a4". Example: language
        // 1, "Pos", isA4 true appends "_ar" and then "_a4".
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
     * Returns a fragment starting with " and" for appending to an existing WHERE clause, or ""
     * when accounts are not limited or the user is admin. A main account takes precedence over a
     * cost centre, which takes precedence over the user-accounts-only rule; only one of the three
     * branches applies.
     */
    public static String getAccountFilterSql() {
        String ret = "";

        if (AppStorage.settings.limitAccounts && !isAdmin) {
            if (!AppStorage.settings.mainAccountGuid.equals("00000000-0000-0000-0000-000000000000")) {

                String act = " and (  AccountGUID in (select GUID from Accounts where ParentGUID = '" +
                        AppStorage.settings.mainAccountGuid + "') ";

                if (!AppStorage.settings.secondAccountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    act += " or AccountGUID in (select GUID from Accounts where ParentGUID = '" +
                            AppStorage.settings.secondAccountGuid + "') ";
                }

                // The user's own accounts stay allowed alongside the children of the main and
                // second accounts.
                act += " or AccountGUID in (select UserAcc.AccountGUID from UserAcc where UserAcc.UserGUID = '" +
                        AppContext.userGuid + "') ";

                act += " ) ";

                return act;
            } else if (!AppStorage.settings.costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // Rows with the all-zero cost GUID stay visible together with the chosen cost and
                // its direct children.
                ret = " and (CostGUID = '" + AppStorage.settings.costGuid +
                        "' or CostGUID = '00000000-0000-0000-0000-000000000000'" +
                        " or CostGUID in (select GUID from Cost where ParentGUID = '" +
                        AppStorage.settings.costGuid + "')) ";
            } else {

                if ( AppStorage.settings.userAccountsOnly) {
                    ret = " and AccountGUID in (select UserAcc.AccountGUID from UserAcc where UserAcc.UserGUID = '" +
                            AppContext.userGuid + "') ";
                }
            }
        }

        return ret;
    }


    public static int getWindowIdentifier(String field, String tag) {

        // Admin always gets 2 without looking at the entries.
        if (AppStorage.isAdmin) return 2;

        try {
            if (AppStorage.entries != null) {
                for (int windows = 0; windows < AppStorage.entries.length; windows++) {
                    // The first entry whose label matches and whose field name is known returns;
                    // an unknown field keeps scanning later entries and finally falls through to
                    // 2.
                    if (AppStorage.entries[windows].label.equals(tag)) {

                        if (field.equals("ViewID")) {
                            return AppStorage.entries[windows].count;
                        }

                        if (field.equals("AddID")) {
                            return AppStorage.entries[windows].total;
                        }

                        if (field.equals("ModifiedID")) {
                            return AppStorage.entries[windows].done;
                        }

                        if (field.equals("DeleteID")) {
                            return AppStorage.entries[windows].failed;
                        }

                        if (field.equals("BrowseID")) {
                            return AppStorage.entries[windows].skipped;
                        }
                    }
                }
            }

            // These tags get 1 for ViewID when no entry matched them, but only once entries have
            // been loaded.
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

    public static boolean canWriteFile(File folder, String path) {

        boolean wr = false;

        try {
            if (folder != null) {
                wr = folder.canWrite();
                // A non-empty path makes the result true even when the folder itself is not
                // writable; a null folder always gives false.
                if (!path.equals("")) wr = true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("SD006", e);
        }

        return wr;
    }

    /**
     * Returns null when the directory is missing or the call fails; callers here dereference it
     * inside try blocks, so a null ends that operation with a logged error.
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
        AccountMainActivity parent = AppContext.mainActivity;
        try {
            String internalPath = getInternalFilesDir(parent).getPath();
            String externalPath = getExternalStorageDir().getPath();
            File[] volumes = new File("/storage/").listFiles();
            if (volumes != null) {
                for (File volume : volumes) {
                    // Path comparisons ignore case, and a volume must list at least one child to
                    // count as present.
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

    public static File getInternalFilesDir(Context to) {
        try {
            return to.getFilesDir();
        } catch (Exception e) {
            ArbGlobal.addError("SD005", e);
        }
        return null;
    }

    public static void saveImage(Bitmap blp, String nam) {
        // An empty name or the all-zero GUID stores nothing.
        if (nam.equals("")) return;
        if (nam.equals("00000000-0000-0000-0000-000000000000")) return;
        nam = AppPaths.getDatabaseFolder() + "images" + File.separator + nam;
        saveBitmapToFolder(AppContext.mainActivity, AppOptions.documentExternal,
                getExternalStorageDir(), blp, nam);
    }

    public static void saveImageToInternal(Bitmap blp, String nam) {
        if (nam.equals("")) return;

        if (nam.equals("00000000-0000-0000-0000-000000000000")) return;

        nam = AppPaths.getDatabaseFolder() + "images" + File.separator + nam;
        // The empty category disables the fallback copy in saveBitmapToFolder, so an unwritable
        // internal folder stores nothing.
        saveBitmapToFolder(AppContext.mainActivity, "", getInternalFilesDir(
                AppContext.mainActivity), blp, nam);
    }

    public static void saveLogo(Bitmap blp, String nam) {
        if (nam.equals("")) return;

        if (nam.equals("00000000-0000-0000-0000-000000000000")) return;

        nam = AppPaths.getDatabaseFolder() + "logo" + File.separator + nam;
        saveBitmapToFolder(AppContext.mainActivity, AppOptions.documentExternal,
                getExternalStorageDir(), blp, nam);
    }

    public static void saveLogoToInternal(Bitmap blp, String nam) {
        if (nam.equals("")) return;

        if (nam.equals("00000000-0000-0000-0000-000000000000")) return;

        nam = AppPaths.getDatabaseFolder() + "logo" + File.separator + nam;
        saveBitmapToFolder(AppContext.mainActivity, "", getInternalFilesDir(
                AppContext.mainActivity), blp, nam);
    }

    public static void saveReportFile(final byte[] inFile, String nam) {
        if (nam.equals("")) return;

        nam = AppPaths.getDatabaseFolder() + "reports" + File.separator + nam;
        File file = getInternalFilesDir(AppContext.mainActivity);
        FileOutputStream fos = null;
        File mFile;

        try {
            if (file.canWrite()) {
                mFile = new File(file, nam);
                // An existing report is replaced; the target directory must already exist,
                // otherwise createNewFile fails and the error is logged.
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
     * Returns the written path, or "" when the bitmap is null or recycled, the folder is
     * unwritable and no category is given, or writing fails. The name is relative to the folder.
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
                // JPEG at quality 85; JPEG has no alpha channel, so any transparency in the bitmap
                // is lost.
                blp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                bos.flush();
                bos.close();

                return btFile.getPath();
            } else {

                // Without write access the bitmap is written to a GUID-named file in the internal
                // files folder, then copied into place through copyFileSafe with the category, and
                // the temporary file is deleted afterwards.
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
     * With MSSQL sync off, stock is adjusted and the bill's entry bond is reversed locally before
     * the bill goes to the recycle bin; with sync on only the recycle-bin move happens.
     */
    public static void addBillItem(String bil, String bis,
                                   boolean qty) throws Exception {

        if (!AppOptions.isMssqlSyncEnabled()) {
            StockUtils.adjustStockFromBill("BillItems",
                    bil, bis, qty, false);

            // The EntryGUID is read while the bill row still exists, before moveToRecycleBin runs.
            String enr = AppContext.getDb().getValueGuid("Bills",
                    "EntryGUID", "GUID = '" + bil + "'");
            deleteEntryBond2(enr);
        }

        RecycleBin.moveToRecycleBin("Bills", bil);
    }

    public static void deleteEntryBond2(String hid) throws Exception {

        // The all-zero GUID is skipped with no balance update and no recycle-bin move.
        if (hid.equals("00000000-0000-0000-0000-000000000000")) return;

        if (!AppOptions.isMssqlSyncEnabled()) {
            AccountUtils.updateAccountBalances(hid, true);
        }

        RecycleBin.moveToRecycleBin("EntryBonds", hid);
    }

    public static void shareBackupFile(ScreenBaseActivity par, File btFile) {
        try {

            // ".zip" anywhere in the path selects the zip share type; every other file is shared
            // as ".gbak".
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
     * Always the same temp/hold path, so each call discards the previous hold file.
     */
    public static File getTempHoldFile() {
        File file = new File(getInternalFilesDir(AppContext.mainActivity),
                AppPaths.getDatabaseFolder() + "temp" + File.separator + "hold");
        if (file.exists()) file.delete();
        return file;
    }

    public static boolean loadDb = true;


    public static boolean isStkLocOk;



    /**
     * First treats the URI path as a plain file path; if that fails or the file is too small, the
     * content is copied through the ContentResolver into the temp hold file. Either way the file
     * must exceed 2024 bytes, otherwise null is returned.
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





    public static String[] defaultValues;
    public static String[] listValues;
    public static boolean autoPost = true;

    public static void writeShareFile(String nam, String msg) {

        try {

            File share = getExternalStorageDir();

            File btFile = new File(share, nam);

            // Writable storage gets the file directly; otherwise it is written as UTF-8 to
            // share_file/hold.f in the cache folder and copied into place with copyFileSafe.
            if (share.canWrite()) {

                copyToDefault(AppPaths.getGoldenAccountFolder());

                if (btFile.exists()) btFile.delete();
                FileOutputStream fOut = new FileOutputStream(btFile);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "UTF-8");

                try {
                    myOutWriter.append(msg);
                } finally {
                    // Flushing and closing in finally releases the writer even if append throws.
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


    public static String billsPatternGuids = "";
    public static String bondsPatternGuids = "";

    public static void loadDefaultSettings() {
        try {

            InputStream xmlFile = AppContext.mainActivity.getResources().openRawResource(R.raw.deafult);
            BufferedReader reader = new BufferedReader(new InputStreamReader(xmlFile));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                // Only lines with ";" after the first character are used, so blank lines and lines
                // starting with ";" are skipped.
                if (mLine.indexOf(";") > 0) {
                    String[] arr = ArbText.getArray(mLine, ";");
                    // The second field is resolved through getSettingGuidNew and stored under the
                    // first field plus "_Default_DB".
                    arr[1] = AppContext.getDb().getSettingGuidNew(arr[1]);
                    AppOptions.insertOption(AppContext.getDb(), arr[0] + "_Default_DB", arr[1],
                            "00000000-0000-0000-0000-000000000000");
                }
            }
            xmlFile.close();
            reader.close();

        } catch (Exception e) {
            // A failure on one line stops reading the rest of the file.
            ArbGlobal.addError("Acc788", e);
        }
    }


    /**
     * Defaults to true, so until it is cleared getAccountFilterSql adds no filter and
     * getWindowIdentifier returns 2 for every window.
     */
    public static boolean isAdmin = true;

}
