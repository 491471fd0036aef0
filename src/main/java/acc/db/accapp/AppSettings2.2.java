package acc.db.accapp;

import android.content.Context;
import android.content.Intent;

import androidx.documentfile.provider.DocumentFile;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import app.print.ReportElement;
import app.print.ReportPrinter;

public abstract class AppSettings2 {
    public static boolean enabled = true;
    public static int selectedIndex = -1;
    public static String[] defaultValues;
    public static UserSettings settings = new UserSettings();
    public static String billsPatternGuids = "";
    public static String secondaryText = "";

    public static String formatTime(String time) {
        // When 24-hour printing is off, only a value of exactly "HH:MM" is converted to 12-hour
        // form. For example, "00:05" becomes "12:05 AM", "12:30" becomes "12:30 PM" and "13:07"
        // becomes "01:07 PM". Any other shape is returned with '-' replaced by '/'.
        String result = AppSettings2.normalizeDateTime(time).replace("-", "/");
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

                // The hour is zero-padded to two digits so the output keeps the "hh:mm" width.
                result = StringUtils.concat(hour > 9 ? Integer.toString(hour) : StringUtils.appendInt(hour, new StringBuilder("0")), ":");
                result = min > 9 ? StringUtils.appendInt(min, StringUtils.newBuilder(result)) : StringUtils.appendInt(min, StringUtils.newBuilderWith(result, "0"));
                result = StringUtils.concatThree(result, " ", period);
            }
        }

        return result;
    }

    public static String resolveReportName(String path, String suffix) {
        String result = StringUtils.concat(path, suffix);
        try {
            // The asset listing is read once and kept for later calls. A failed listing leaves it
            // null, so the next call tries again.
            if (defaultValues == null) {
                defaultValues = AppContext.context.getAssets().list("reports");
            }

            for (int i = 0; i < defaultValues.length; i++) {
                // The match ignores case, and the asset name must be the joined name plus ".rpg".
                if (defaultValues[i].toLowerCase().equals(result.toLowerCase() + ".rpg")) {
                    return StringUtils.concat(path, suffix);
                }
            }

            // With no matching asset, the bare path is used without the suffix. The same happens
            // on any error.
            result = path;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard012", e);
            result = path;
        }

        return result;
    }
    public static CacheEntry[] entries;

    public static String readLastLine(String s) {
        String line = "";
        try {
            File file = getExternalStorageDir();
            File file2 = new File(file, s);
            // The file is read directly only when the folder is writable. Otherwise it is read
            // through the document-based reader.
            if (file.canWrite()) {
                if (file2.exists()) {
                    InputStream inputStream = new FileInputStream(file2);
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader in = new BufferedReader(inputStreamReader);

                    try {
                        // Each line overwrites the previous one, so only the last line survives.
                        // An empty file gives "".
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

            return AppSettings2.readFileLastLine(AppContext.context, AppOptions.documentExternal, getExternalStorageDir(), s);
        } catch (Exception e) {
            ArbGlobal.addError("DB398", e);
            // On a failure partway through, the last line read so far is returned.
            return line;
        }
    }

    public static boolean discountAllowed = true;

    /**
     * Each record's price is rebuilt from its assembled materials as the sum of price * quantity /
     * factor, scaled by the record's own factor. For example, materials (10, 2, 1) and (6, 3, 2)
     * give 20 + 9 = 29, and a record factor of 12 sets the price to 348. Null entries are skipped.
     */
    public static void updateItemAmounts(int i, String s, ArrayList records) throws Exception {
        for (int j = 0; j < records.size(); j++) {
            if (records.get(j) != null) {
                if (!((ReportFilter) records.get(j)).guid.equals("00000000-0000-0000-0000-000000000000")) {
                    ReportFilter record = (ReportFilter) records.get(j);
                    ArrayList list = AppSettings2.loadAssembleMaterials(i, ((ReportFilter) records.get(j)).guid, ((ReportFilter) records.get(j)).unitGuid, ((ReportFilter) records.get(j)).storeGuid, s);
                    double cost = 0.0D;

                    for (int i2 = 0; i2 < list.size(); i2++) {
                        if (list.get(i2) != null) {
                            cost += ((ReportFilter) list.get(i2)).price * ((ReportFilter) list.get(i2)).quantity / ((ReportFilter) list.get(i2)).factor;
                        }
                    }

                    record.price = cost * ((ReportFilter) records.get(j)).factor;
                }
            }
        }
    }

    /**
     * The limit is enforced only when discounts are not freely allowed, the maximum is below 100
     * and the view state flag is set. A percentage, when positive, is checked in preference to a
     * value. A value is turned into a percentage of the amount: 15 off 200 is 7.5%. A zero amount
     * or any error allows the discount.
     */
    public static boolean checkDiscountLimit(double amount, double discountValue, double discountPercent, String locationName) {
        try {
            if (AppSettings2.discountAllowed) {
                return true;
            }
            if (AppSettings2.settings.maxDiscountPercent == 100.0D) {
                return true;
            }
            if (!AppSettings2.isViewIdState("allow_modife_disc")) {
                return true;
            }
            ArbGlobal.addMes("total: " + amount);
            ArbGlobal.addMes("disc: " + discountValue);
            ArbGlobal.addMes("discCelsius: " + discountPercent);
            if (discountPercent > 0.0D) {
                if (discountPercent > AppSettings2.settings.maxDiscountPercent) {
                    AppContext.showMessage(AppContext.getString(2131887599) + "\n" + locationName);
                    return false;
                }
            } else if (discountValue > 0.0D) {
                // A zero amount is accepted before the division below.
                if (amount == 0.0D) {
                    return true;
                }
                if (discountValue * 100.0D / amount > AppSettings2.settings.maxDiscountPercent) {
                    AppContext.showMessage(AppContext.getString(2131887599) + "\n" + locationName);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("DB162", e);
            return true;
        }
    }

    public static String getFileExtension(String path) {
        try {
            int lastDotIndex = -1;
            // The scan runs from the second-to-last character down to index 1. A dot at either end
            // therefore never counts: "a.txt" gives "txt", while ".profile" and "name." give "". A
            // null path gives "".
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
     * Values 0 to 4 map to 1 to 5; anything else maps to 2.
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

    /**
     * Indexes 0 and 1 map to 2, 2 to 3, 3 to 4, 4 to 6 and 5 to 5. Any other index, including the
     * initial -1, maps to 1.
     */
    public static int mapModeCode() {
        int mappedMode = 1;
        if (AppSettings2.selectedIndex != 1) {
            if (AppSettings2.selectedIndex != 0) {
                if (AppSettings2.selectedIndex == 2) {
                    mappedMode = 3;
                } else if (AppSettings2.selectedIndex == 3) {
                    mappedMode = 4;
                } else if (AppSettings2.selectedIndex == 4) {
                    mappedMode = 6;
                } else if (AppSettings2.selectedIndex == 5) {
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

    public static boolean copyFileSafe(Context context, String fallbackUriPath, File externalDir, File source, File target, boolean forceOverwrite) {
        // A writable folder gets a plain file copy. Without forceOverwrite, an existing target
        // makes this return false.
        if (externalDir.canWrite()) {

            if (!forceOverwrite && target.exists()) {
                return false;
            }

            if (target.exists()) {
                target.delete();
            }

            return AppSettings2.copyFile(source, target);
        }

        // Without a writable folder, the copy needs the document tree path. An empty path fails at
        // once.
        if (fallbackUriPath.equals("")) {
            return false;
        }

        boolean success = false;
        try {
            InputStream inputStream = new FileInputStream(source);
            boolean copied;

            try {
                target.exists();
                String createFileName = AppSettings2.getFileNameFromPath(target.getPath());
                DocumentFile root = AppSettings2.findDocumentFile(context, externalDir, fallbackUriPath, target.getPath(), false);

                if (root == null) {
                    return false;
                }

                if (forceOverwrite) {
                    // The target's path relative to the external folder is used to locate the
                    // document to delete.
                    String relativePath = target.getPath().replace(externalDir.getPath(), "");
                    AppSettings2.deleteFile(context, fallbackUriPath, externalDir, relativePath);
                }

                boolean exists = root.findFile(AppSettings2.getFileNameFromPath(target.getPath())) != null;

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
     * The imported file is kept only when its report type fits the mode. With mbChool the type
     * must be 1, and without it the type must be other than 1. A mismatch shows a message and
     * removes the copy.
     */
    public static void importReport(ScreenBaseActivity activity, Intent intent, String val2, boolean mbChool) {
        ArbGlobal.addMes("********importReport");

        try {
            File fileRestore = AppSettings2.getFileFromIntent(activity, intent);
            if (fileRestore == null) {
                AppContext.showMessageById(2131887880);
                return;
            }
            ArbGlobal.addMes("restoreDB: " + fileRestore.getPath());
            // Null, missing or files under 2024 bytes are rejected with the same message.
            if (fileRestore.length() < 2024L) {
                AppContext.showMessageById(2131887880);
                return;
            }
            if (!fileRestore.exists()) {
                AppContext.showMessageById(2131887880);
                return;
            }
            String val = StoragePaths.getDatabaseFolder() + "reports" + File.separator + val2 + ".rpg";
            File c = new File(AppSettings2.getInternalFilesDir(AppContext.context), val);
            // Any earlier report of the same name is removed before copying.
            if (c.exists()) {
                c.delete();
            }

            ArbGlobal.addMes(fileRestore.getPath());
            ArbGlobal.addMes(c.getPath());
            AppSettings2.copyFile(fileRestore, c);
            ReportPrinter report = new ReportPrinter();
            String path = c.getPath();
            // report type as stored in the first element of kind 2, 1 when none is found
            int reportType = 1;

            try {
                // All 1000 elements are created up front, so the scan below never meets a null.
                ReportElement[] cols = new ReportElement[1000];

                for (int i = 0; i < 1000; i++) {
                    cols[i] = new ReportElement();
                }

                report.loadReport(path, cols, true);

                for (int i = 0; i < 1000; i++) {
                    ReportElement element = cols[i];
                    if (element.kind == 2) {
                        reportType = element.value;
                        break;
                    }
                }
            } catch (Exception e) {
                // If loading fails, reportType stays 1 and the mode check still runs.
                ArbGlobal.addError("DB480", e);
            }

            if (mbChool && reportType != 1) {
                String message = AppContext.getString(2131887857) + "\n" + AppContext.getString(2131888289);
                AppContext.showMessage(message + "\n" + AppContext.getString(2131887209));
            } else if (!mbChool && reportType == 1) {
                String message = AppContext.getString(2131887857) + "\n" + AppContext.getString(2131888786);
                AppContext.showMessage(message + "\n" + AppContext.getString(2131887208));
            } else {
                // A matching type keeps the copied file and returns here.
                AppContext.showMessageById(2131888747);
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
     * Returns whether the destination exists after copying. Any exception is logged and gives
     * false. Both streams are closed even when writing fails.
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
     * The stream is read to its end but not closed here. An existing report of the same name is
     * replaced.
     */
    public static void saveReportStream(InputStream inputStream, String reportName) {
        try {
            if (inputStream == null) {
                AppContext.showMessageById(2131887880);
                return;
            }

            String filePath = StoragePaths.getDatabaseFolder() + "reports" + File.separator + reportName + ".rpg";
            File reportFile = new File(AppSettings2.getInternalFilesDir(AppContext.context), filePath);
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

            AppContext.showMessageById(2131888747);
        } catch (Exception e) {
            ArbGlobal.addError("DB473", e);
        }
    }

    /**
     * A blank value gives "". A value longer than ten characters keeps its first ten and has its
     * time set to " 00:00:00". Shorter values are returned unchanged.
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
     * Splits the value into whole 60s and a remainder, each padded to at least two digits. For
     * example, 125 gives "02:05", -75 gives "-01:15" and 6000 gives "100:00".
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
}
