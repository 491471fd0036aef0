/*
 * Fetches a list of promoted apps from a web endpoint, caches each entry with its image in a local
 * SQL database, and shows one picked at random in a fullscreen dialog that opens that app when
 * tapped. Construction calls execute, which picks a language code, opens the database (running the
 * ads table script when the stored Version option differs), then calls syncText. syncText shows a
 * cached ad at once when the Data table has rows and the stored YEAR and MONTH match today;
 * otherwise a background thread refreshes the cache through syncTextWeb and then calls showAds.
 * The Options table holds the key/value settings that the getValue and setValue helpers share.
 */
package arb.mhm.arbads;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;

public class ArbMoreOnline {
    private ArbCompatActivity act;
    private ArbDbSQL con;
    public final static String golden_gamesID = "new_games";
    public final static String golden_softID = "new_soft";
    /**
     * Base endpoint: syncTextWeb posts the ty and hl parameters to it, and downloadImage derives
     * image addresses by replacing index.php with images/<name>.jpg.
     */
    private final String connectionURL = "https://ads.example/ideas/ads/index.php";
    /**
     * Name of the local database opened in openConnection.
     */
    private final String dataName = "ads2";
    private final String tableName = "Data";
    /**
     * Error codes are tags given to ArbGlobal.addError so a logged failure shows which catch block
     * caught it; Error011 is public static because the static isShowAds uses it.
     */
    private final String Error001 = "MoreOnline001";
    private final String Error002 = "MoreOnline002";
    private final String Error003 = "MoreOnline003";
    private final String Error004 = "MoreOnline004";
    private final String Error005 = "MoreOnline005";
    private final String Error006 = "MoreOnline006";
    private final String Error007 = "MoreOnline007";
    private final String Error008 = "MoreOnline008";
    private final String Error009 = "MoreOnline009";
    private final String Error010 = "MoreOnline010";
    public final static String Error011 = "MoreOnline011";
    private final String Error012 = "MoreOnline012";
    private final String Error013 = "MoreOnline013";
    private final String Error014 = "MoreOnline014";
    /**
     * typePage and langCode are set in execute and sent as the ty and hl parameters in
     * syncTextWeb.
     */
    private String typePage = "";
    private String langCode = "";

    /**
     * All the work starts here: the database is opened and a network thread may be started before
     * the constructor returns.
     */
    public ArbMoreOnline(ArbCompatActivity act, String typePage) {
        super();
        execute(act, typePage);
    }

    /**
     * For name "puzzle" the image is read from images/puzzle.jpg beside index.php. Any exception,
     * or a stream BitmapFactory cannot decode, gives null; the finally block closes the stream
     * even when decoding throws.
     */
    private Bitmap downloadImage(String name) {
        Bitmap bmp;
        try {
            String url = connectionURL.replace("index.php", "images/" + name + ".jpg");
            URL connection = new URL(url);
            InputStream in = connection.openConnection().getInputStream();
            try {
                bmp = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bmp != null) ArbGlobal.addMes("bmp: " + "Not null");
        } catch (Exception err) {
            ArbGlobal.addError(Error012, err);
            return null;
        }
        if (bmp == null) return null;
        return bmp;
    }

    /**
     * One ad entry; color starts as 0xff787474, the same value syncTextWeb passes when parsing a
     * color, and imageID is looked up from drawable resources by ImageName.
     */
    public class TRowMore {
        public String packageName = "";
        public String name = "";
        public String imageName = "";
        public int color = 0xff787474;
        public int imageID = 0;
        public Bitmap bmp;
    }

    /**
     * Reads every cached row, skips rows whose Package equals the running app's package, and
     * returns one of the rest at random, or null when the table is empty or an error is logged.
     */
    private TRowMore getRowMore() {
        String sql;
        ArbDbCursor cursor;
        int i, index, count, ran;
        TRowMore rows[], row;
        try {
            sql = " select NameEn, NameAr, Package, Color, ImageName, Image from " + tableName;
            cursor = con.rawQuery(sql);
            try {
                if (cursor.getCountRow() == 0) return null;
                String packageName = act.getPackageName();
                count = cursor.getCountRow();
                rows = new TRowMore[count];
                index = -1;
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    // Example: with 3 rows, one of them this app's own, index ends at 1, so count
                    // becomes 2 and ran is 0 or 1; rows is sized for all 3 but only the first
                    // index+1 slots are filled.
                    if (!cursor.getStr("Package").equals(packageName)) {
                        index++;
                        rows[index] = new TRowMore();
                        if (ArbInfo.isAutoArabic(act)) {
                            rows[index].name = cursor.getStr("NameAr");
                        } else {
                            rows[index].name = cursor.getStr("NameEn");
                        }
                        rows[index].color = cursor.getColor("Color");
                        rows[index].packageName = cursor.getStr("Package");
                        rows[index].imageName = cursor.getStr("ImageName");
                        rows[index].imageID = ArbFile.getDrawableID(act, cursor.getStr("ImageName"));
                        rows[index].bmp = cursor.getBitmap("Image");
                    }
                    cursor.moveToNext();
                }
                Random random = new Random();
                count = index + 1;
                ran = random.nextInt(count);
                // Free the bitmaps of every row except the chosen one
                for (i = 0; i < count; i++) {
                    if (i != ran) {
                        row = rows[i];
                        if (row != null)
                            if (row.bmp != null) {
                                ArbImage.freeBitmap(row.bmp);
                                row.bmp = null;
                                rows[i] = null;
                            }
                    }
                }
                return rows[ran];
            } finally {
                // The cursor is closed here on every path, including the early null return for an
                // empty table.
                cursor.close();
            }
        } catch (Exception error) {
            ArbGlobal.addError(Error013, error);
        }
        return null;
    }

    /**
     * Reads the Name column of the Options row whose KeyName matches; any exception leaves the
     * default in place.
     */
    private int getValueInt(String keyName, int _default) {
        int value = _default;
        try {
            String sqlWhere = "KeyName = '" + keyName + "'";
            value = con.getValueInt("Options", "Name",
                    sqlWhere, _default);
        } catch (Exception err) {
        }
        return value;
    }

    /**
     * indexRunApp counts app runs: ads are due on run 7 and on every multiple of 15 (15, 30, ...).
     * Run 0 is ruled out first because 0 % 15 is also 0.
     */
    public static boolean isShowAds() {
        try {
            if (ArbGlobal.indexRunApp == 0) return false;
            return ((ArbGlobal.indexRunApp == 7) || (ArbGlobal.indexRunApp % 15 == 0));
        } catch (Exception error) {
            ArbGlobal.addError(Error011, error);
        }
        return false;

    }

    /**
     * The Version option marks whether the ads tables exist: when it is absent or differs, the raw
     * SQL script runs and the marker is stored, so later opens skip the script. checkOptionsExists
     * keeps the read from hitting an Options table that does not exist yet.
     */
    private boolean openConnection(ArbCompatActivity act) {
        try {
            String version;
            con = new ArbDbSQL(act, dataName, true);
            if (con.open()) {
                if (con.checkOptionsExists() == true)
                    version = getValueStr("Version", "");
                else version = "";
                if (!version.equals("VersionADS")) {
                    con.executeFile(R.raw.arb_tables_ads, ArbSQLClass.ConvertFile.None, false);
                    setValueStr("Version", "VersionADS");
                }
                return true;
            }
        } catch (Exception error) {
            ArbGlobal.addError(Error001, error);
        }
        return false;
    }

    /**
     * Stores the current year and month (Calendar.MONTH is zero-based, so March is 2) and the
     * version code; syncText compares these so, while cached rows exist, a download happens at
     * most once per calendar month.
     */
    private void saveInfoSync(String versionCode) {
        try {
            Calendar calendar = Calendar.getInstance();
            int curYear = calendar.get(Calendar.YEAR);
            int curMonth = calendar.get(Calendar.MONTH);
            setValueInt("YEAR", curYear);
            setValueInt("MONTH", curMonth);
            setValueStr("versionCode", versionCode);
        } catch (Exception error) {
            ArbGlobal.addError(Error010, error);
        }
    }

    private void setValueInt(String keyName, int value) {
        setValueStr(keyName, Integer.toString(value));
    }

    /**
     * Delete then insert keeps at most one row per KeyName. Errors are swallowed, so a failed
     * write leaves the key missing and later reads get their default.
     */
    private void setValueStr(String keyName, String value) {
        try {
            String sql = "";
            sql = " delete from Options where KeyName = '" + keyName + "'";
            con.execSQL(sql);
            sql = " insert into Options (KeyName, Name) values (?, ?)";
            ArbDbStatement stmt = con.compileStatement(sql);
            stmt.bindStr(1, keyName);
            stmt.bindStr(2, value);
            stmt.executeInsert();
        } catch (Exception err) {
        }
    }

    /**
     * Must run on the UI thread, which showAds arranges. No dialog appears when no other app's row
     * exists or the chosen row has no bitmap.
     */
    private void showAdsFull() {
        try {
            final TRowMore rowMore = getRowMore();
            if (rowMore == null) return;
            if (rowMore.bmp == null) return;

            final Dialog dialog = new Dialog(act,
                    android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arb_dialog_ads);
            dialog.setTitle(R.string.arb_more_apps);

            final ImageView ibClose = (ImageView) dialog.findViewById(R.id.imageClose);
            dialog.setCanceledOnTouchOutside(true);

            LinearLayout layoutAds = (LinearLayout) dialog.findViewById(R.id.layoutAds);
            LinearLayout layoutBackAds = (LinearLayout) dialog.findViewById(R.id.layoutBackAds);
            TextView textName = (TextView) dialog.findViewById(R.id.textName);
            ImageView imageAds = (ImageView) dialog.findViewById(R.id.imageAds);

            textName.setText(rowMore.name);
            imageAds.setImageBitmap(rowMore.bmp);
            // The package travels on the view tag so the click listener can read it back from the
            // clicked view.
            layoutAds.setTag(rowMore.packageName);

            int color;
            color = rowMore.color;
            color = ArbConvert.getColorHexTrans(color);
            layoutBackAds.setBackgroundColor(color);

            layoutAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String packageName;
                        packageName = (String) view.getTag();
                        // An empty package only closes the dialog without opening anything.
                        if (!packageName.equals(""))
                            ArbInternet.openApp(act, packageName);
                        dialog.dismiss();
                    } catch (Exception error) {
                        ArbGlobal.addError(Error014, error);
                    }
                }
            });

            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception error) {
            ArbGlobal.addError(Error005, error);
        }
    }

    /**
     * Decides between showing cached ads and refreshing them from the web.
     */
    private void syncText() {
        int yearID, lastYear;
        int monthID, lastMonth;
        try {
            Calendar calendar = Calendar.getInstance();
            yearID = calendar.get(Calendar.YEAR);
            monthID = calendar.get(Calendar.MONTH);
            // An empty Data table takes the empty branch and falls through to the download below,
            // as does a stored month that differs from today.
            if (con.getCount("Data", "") == 0) {
            } else
                if ((getValueInt("YEAR", 0) == yearID) &&
                        (getValueInt("MONTH", 0) == monthID)) {
                    showAds();
                    return;
                }
        } catch (Exception error) {
            ArbGlobal.addError(Error006, error);
        }
        //The time has come. We'll update the data
        new Thread() {
            @Override
            public void run() {
                try {
                    // Without a network nothing is shown on this path, so ads from an earlier
                    // month are not displayed offline.
                    if (!ArbInternet.isNetworkAvailable(act)) {
                        ArbGlobal.addMes("NetworkAvailable: " + "false");
                        return;
                    }
                    ArbGlobal.addMes("NetworkAvailable: " + "true");
                    // The refresh runs first so showAds sees the new rows; showAds posts the
                    // dialog to the UI thread because this runs on a background thread.
                    syncTextWeb();
                    showAds();
                } catch (Exception error) {
                    ArbGlobal.addError(Error007, error);
                }
            }
        }.start();
    }

    /**
     * Parses the server reply, rebuilds the Data table from it and stores the sync date only when
     * something was inserted.
     */
    private void syncTextWeb() {
        int i, loopIndex;
        String data, row, data1, row1;
        String versionCode;
        String nameEn, nameAr, packageName, imageName, color;
        boolean isInsert;
        Bitmap bmp;
        ArbDbStatement stmt;

        ArbGlobal.addMes("syncTextWeb");
        try {
            String params = "ty=" + typePage + "&hl=" + langCode;
            data = ArbInternet.getURL(connectionURL, params, false);
            // Reply: versionCode;row;row;... where a row is nameEn,nameAr,package,color,...
            if (!data.trim().equals("")) {
                // Example: reply "versionCode5;A,B,a.b.puzzle,123,;" gives versionCode
                // "versionCode5" and leaves "A,B,a.b.puzzle,123,;" in data.
                i = data.indexOf(";");
                versionCode = data.substring(0, i);
                data = data.substring(i + 1, data.length());

                ArbGlobal.addMes("versionCode: " + versionCode);
                // A version without the text "versionCode" is treated as a bad reply and nothing
                // changes. A version equal to the stored one only refreshes the date, keeping the
                // cached rows until next month.
                if (versionCode.contains("versionCode")) {
                    if (versionCode.equals(getValueStr("versionCode", ""))) {
                        saveInfoSync(versionCode);
                        return;
                    }
                } else {
                    ArbGlobal.addMes("Erro: " + "versionCode");
                    return;
                }
                // The old rows are cleared before the reply's rows are inserted, so the table then
                // holds only this reply's entries.
                con.execSQL("delete from " + tableName);

                isInsert = false;
                // At most 1001 rows are read; the loop stops once the remaining text has no ';'
                // past its first character. The date is saved only if a row was inserted, so a
                // sync that stored nothing is tried again on the next run.
                for (loopIndex = 0; loopIndex <= 1000; loopIndex++) {
                    data1 = data;
                    if (data1.indexOf(";") <= 0) {
                        if (isInsert) saveInfoSync(versionCode);
                        break;
                    }
                    i = data1.indexOf(";");
                    row = data1.substring(0, i);
                    data = data1.substring(i + 1, data1.length());
                    if (!row.equals("")) {
                        row1 = row;
                        // Each field is cut at the next comma, so the color field must be followed
                        // by a comma; anything after it is ignored.
                        i = row1.indexOf(",");
                        nameEn = row1.substring(0, i);
                        row1 = row1.substring(i + 1, row1.length());
                        i = row1.indexOf(",");
                        nameAr = row1.substring(0, i);
                        row1 = row1.substring(i + 1, row1.length());
                        i = row1.indexOf(",");
                        packageName = row1.substring(0, i);
                        row1 = row1.substring(i + 1, row1.length());
                        i = row1.indexOf(",");
                        color = row1.substring(0, i);
                        // The second argument, 0xff787474, is the same value as the TRowMore
                        // default color.
                        int iColor = ArbConvert.StrToInt(color, 0xff787474);
                        if (!packageName.equals("")) {
                            // The image name is the package name after its second dot
                            i = packageName.indexOf(".");
                            i = packageName.indexOf(".", i + 1);
                            imageName = packageName.substring(i + 1, packageName.length());
                            bmp = downloadImage(imageName);
                            // Entries whose image cannot be downloaded are left out of the table.
                            if (bmp != null) {
                                isInsert = true;
                                String sql = " insert into " + tableName +
                                        " (NameEn, NameAr, Package, Color, ImageName, Image) " +
                                        " values " +
                                        " (?, ?, ?, ?, ?, ?) ";
                                stmt = con.compileStatement(sql);
                                stmt.bindStr(1, nameEn);
                                stmt.bindStr(2, nameAr);
                                stmt.bindStr(3, packageName);
                                stmt.bindInt(4, iColor);
                                stmt.bindStr(5, imageName);
                                stmt.bindBitmap(6, bmp);
                                stmt.executeInsert();
                            }
                        }
                    }
                }
            }
        } catch (Exception error) {
            // On any failure the table is cleared so a partly rebuilt list is not kept, and since
            // the date is not saved the next run tries again.
            ArbGlobal.addError(Error008, error);
            try {
                con.execSQL("delete from " + tableName);
            } catch (Exception err) {
                ArbGlobal.addError(Error009, err);
            }
        }
    }

    /**
     * French is checked before Arabic, and any other locale gets "en"; syncText runs only after
     * the database opened.
     */
    public void execute(ArbCompatActivity act, String type_page) {
        try {
            this.act = act;
            this.typePage = type_page;

            this.langCode = "";
            if (ArbInfo.isCountryFrench(act)) langCode = "fr";
            else if (ArbInfo.isCountryArabic(act)) langCode = "ar";
            else langCode = "en";

            if (openConnection(act)) {
                syncText();
            }
        } catch (Exception error) {
            ArbGlobal.addError(Error001, error);
        }
    }

    /**
     * Same lookup as getValueInt but for text; on any exception the caller's default is returned.
     */
    public String getValueStr(String keyName, String _default) {
        String value = _default;
        try {
            String sqlWhere = "KeyName = '" + keyName + "'";
            value = con.getValueStr("Options", "Name",
                    sqlWhere, _default);
        } catch (Exception err) {
        }
        return value;
    }

    /**
     * Does nothing when Data is empty; otherwise the dialog is built through runOnUiThread,
     * because syncText may call this from its background thread.
     */
    public void showAds() {
        try {
            if (con.getCount("Data", "") == 0) return;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showAdsFull();
                    } catch (Exception error) {
                        ArbGlobal.addError(Error002, error);
                    }
                }
            });
        } catch (Exception error) {
            ArbGlobal.addError(Error003, error);
        }
    }
}
