package acc.db.accapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public abstract class AppStorage {

    public static boolean autoPost = true;
    public static int selectedIndex = -1;
    public static AccessScope settings = new AccessScope ();
    public static String bondsPatternGuids = "";

    public static String postJson (String url, boolean ssl, List<KeyValuePair> items, boolean showErrors) {
        try {

            HttpURLConnection urlc = ssl ? (HttpsURLConnection) new URL (url).openConnection () : (HttpURLConnection) new URL (url).openConnection ();
            urlc.setRequestMethod ("POST");
            urlc.setRequestProperty ("Content-Type", "application/json;charset=UTF-8");
            urlc.setRequestProperty ("Accept", "application/json");
            urlc.setDoOutput (true);
            urlc.setDoInput (true);

            JSONObject jsonParam = new JSONObject ();
            for (int i = 0; i < items.size (); i++) {
                jsonParam.put (items.get (i).key, items.get (i).value);
                if (ArbDeveloper.isApp)
                    ArbGlobal.addMes (items.get (i).key + ":" + items.get (i).value.toString ());
            }

            DataOutputStream wr = new DataOutputStream (urlc.getOutputStream ());
            byte[] bytesToPost = jsonParam.toString ().getBytes ("UTF-8");
            wr.write (bytesToPost);

            InputStreamReader in = new InputStreamReader (urlc.getInputStream ());
            BufferedReader br = new BufferedReader (in);

            String tmp, result = "";
            while ((tmp = br.readLine ()) != null) {
                result = result + tmp.trim () + "\n";
            }

            wr.flush ();
            wr.close ();

            urlc.disconnect ();
            if (ArbDeveloper.isApp)
                ArbGlobal.addMes (result);
            return result;

        } catch (Exception e) {
            if (showErrors) ArbGlobal.addError ("DB055", e);
        }
        return "";
    }

    public static Bitmap loadBitmapFromDocument (Context context, String subFolder, File rootPath, String subPath) {
        try {
            DocumentFile file = findDocumentFile (context, rootPath, subFolder, subPath, true);
            if (file == null) return null;

            InputStream s = AppContext.application.getContentResolver ().openInputStream (file.getUri ());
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

    public static void showBitmapDialog (final AccountMainActivity activity, Bitmap bmp) {
        if (bmp == null) return;
        try {
            LocalizedDialog dialog = new LocalizedDialog (activity, 2131558477, 2131888137);
            ((TextView) dialog.findViewById (R.id.deviceID)).setText ("ID: " + AppContext.deviceInfo.id);
            ((ImageView) dialog.findViewById (R.id.image)).setImageBitmap (bmp);
            ((Button) dialog.findViewById (R.id.ok)).setOnClickListener (new DialogActionListener (dialog, 2));

            dialog.show ();
        } catch (Exception ex) {
            ArbGlobal.addError ("DB331", ex);
        }
    }

    public static String formatAmount2 (double value, boolean useThousandsSeparator) {
        if (AppOptions.maxUsers < 0) AppOptions.maxUsers = 0;
        return formatNumber (value, useThousandsSeparator, AppOptions.maxUsers, false);
    }

    public static String formatAmountString (String value) {
        double num = ArbConvert.StrToDouble (value);
        return formatAmount2 (num, false);
    }

    public static void setAssemble (MigrateBilling migrateBilling, String guids, String assembleGUID, int matDirection) throws Exception {
        ArbGlobal.addMes ("setAssemble: 00");
        if (guids.equals ("")) return;
        ArbGlobal.addMes ("setAssemble: 01");
        boolean in = matDirection == 2;

        String matsCondition =
                "AssembleMaterial.ParentGUID in (" +
                        "  select BillItems.MaterialGUID from BillItems" +
                        "  inner join Bills on Bills.GUID = BillItems.ParentGUID" +
                        "  inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID" +
                        "  where BillsPatterns.IsInput = " + SqlQuoting.boolToFlag (in) +
                " and BillItems.ParentGUID in (" + guids + ")" +
                        "  )";

        if (AppContext.getDatabase ().getCount (
                "AssembleMaterial",
                matsCondition) > 0) {

            ArbGlobal.addMes ("setAssemble: 02");
            String sql =
                    " select BillsPatterns.* from AssemblePatterns " +
                            " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID " +
                            " where AssemblePatterns.GUID = " + SqlQuoting.quotedGuid (assembleGUID) + " ";

            ArbDbCursor c = AppContext.getReadDatabase ().rawQuery (sql);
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
                    return;
                }
            } finally {
                if (c != null) c.close ();
            }

            ArbGlobal.addMes ("setAssemble: 03");
            sql = " select BillsPatterns.* from AssemblePatterns " +
                    " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsInGUID " +
                    " where AssemblePatterns.GUID = " + SqlQuoting.quotedGuid (assembleGUID) + " ";

            c = AppContext.getReadDatabase ().rawQuery (sql);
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
                    return;
                }
            } finally {
                if (c != null) c.close ();
            }

            ArbGlobal.addMes ("setAssemble: 04");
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

                    if (c.getDouble ("Qty") != 0) {

                        double Fact = c.getDouble ("Fact");
                        if (Fact == 0) Fact = 1;
                        ReportFilter rep = new ReportFilter ();
                        rep.hostGuid = c.getGuid ("MatGuid");
                        rep.totalAmount = 0;
                        rep.taxAmount = c.getDouble ("Qty");
                        rep.qtyGiftAmount = c.getDouble ("BonusQty");
                        rep.count = c.getInt ("Unity");
                        rep.rate = Fact;
                        itemQty.add (rep);
                    }

                    c.moveToNext ();
                    // A new bill pair is written whenever the date or store changes
                    if ((c.isAfterLast () || !newDate.equals (c.getDate ("Date", false))
                            || !StoreGUID.toUpperCase ().equals (c.getGuid ("StoreGUID").toUpperCase ()))
                            && itemQty.size () > 0) {
                        String BranchGUID = AppContext.sessionInfo.getCurrentBranch ().guid;
                        int AssembleNumber = AppContext.getMaxNumber ("AssembleOperation", "AssemblePatternsGUID = " + SqlQuoting.quotedGuid (assembleGUID)) + 1;
                        String AssGUID = ArbSQLGlobal.newGuid ();
                        String BillInGUID = ArbSQLGlobal.newGuid ();
                        String BillOutGUID = ArbSQLGlobal.newGuid ();
                        String DateTime = AppContext.toDateTime (newDate);

                        ArbGlobal.addMes ("setAssemble: 07");
                        updateItemAmounts (DefCostPrice_Out, newDate, itemQty);
                        ArrayList<ReportFilter> itemMats = buildExpandedItems (DefCostPrice_Out, newDate, itemQty);

                        if (matDirection == 1) {
                            saveBill (migrateBilling, BillInGUID, InPattern, newDate, DateTime, "", 0, "00000000-0000-0000-0000-000000000000"
                                    , DefCashAcc_In, StoreGUID, 0, 0, 0, 0, 0, false, AppContext.currentUserGuid, BranchGUID
                                    , 1, itemQty, IsAutoWarehouses_Out);

                            saveBill (migrateBilling, BillOutGUID, OutPattern, newDate, DateTime, "", 0, "00000000-0000-0000-0000-000000000000"
                                    , DefCashAcc_Out, StoreGUID, 0, 0, 0, 0, 0, false, AppContext.currentUserGuid, BranchGUID
                                    , 1, itemMats, IsAutoWarehouses_Out);
                        } else {
                            saveBill (migrateBilling, BillOutGUID, OutPattern, newDate, DateTime, "", 0, "00000000-0000-0000-0000-000000000000"
                                    , DefCashAcc_Out, StoreGUID, 0, 0, 0, 0, 0, false, AppContext.currentUserGuid, BranchGUID
                                    , 1, itemQty, IsAutoWarehouses_Out);

                            saveBill (migrateBilling, BillInGUID, InPattern, newDate, DateTime, "", 0, "00000000-0000-0000-0000-000000000000"
                                    , DefCashAcc_In, StoreGUID, 0, 0, 0, 0, 0, false, AppContext.currentUserGuid, BranchGUID
                                    , 1, itemMats, IsAutoWarehouses_Out);

                        }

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

                        itemQty.clear ();

                    }
                }

            } finally {
                if (c != null) c.close ();
            }

        }
    }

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

    public static String saveEntryBond (int mode, String entryGuid, String entryDate, String entryDateTime
            , String entryDescription1, String entryCurrencyGuid, double entryCurrencyValue, int entrySecurityID
            , boolean entryIsPosted, String userGUID, String billGuid, String bondGuid) throws Exception {

        if (AppOptions.databaseLocked) throw new Exception ("The database is locked, cannot be saved");
        if (AppOptions.isMssqlSyncEnabled ()) {
            String sql2x = SqlHelpers.appendEscaped (entryGuid, new StringBuilder (" exec proCreateEntryBond "));
            sql2x = SqlHelpers.builderOf (sql2x, ", ").append (SqlQuoting.quoteText (entryDate)).toString ();
            sql2x = SqlHelpers.builderOf (sql2x, ", ").append (SqlQuoting.quoteOrEmpty (entryDateTime)).toString ();
            sql2x = SqlHelpers.builderOf (sql2x, ", ").append (SqlQuoting.quoteSqlText (entryDescription1)).toString ();
            sql2x = SqlHelpers.appendEscaped (entryCurrencyGuid, SqlHelpers.builderOf (sql2x, ", "));
            sql2x = SqlHelpers.appendDouble (SqlHelpers.builderOf (sql2x, ", "), entryCurrencyValue);
            sql2x = SqlHelpers.appendInt (entrySecurityID, SqlHelpers.builderOf (sql2x, ", "));
            sql2x = SqlHelpers.appendBool (SqlHelpers.builderOf (sql2x, ", "), AppContext.sessionInfo.offline);
            sql2x = SqlHelpers.appendBool (SqlHelpers.builderOf (sql2x, ", "), entryIsPosted);
            sql2x = SqlHelpers.appendEscaped (userGUID, SqlHelpers.builderOf (sql2x, ", "));
            sql2x = SqlHelpers.appendEscaped (billGuid, SqlHelpers.builderOf (sql2x, ", "));
            sql2x = SqlHelpers.appendEscaped (bondGuid, SqlHelpers.builderOf (sql2x, ", "));
            sql2x = SqlHelpers.builderOf (sql2x, ", ").append (Integer.toString (AppContext.getDeviceSaveType ())).toString ();
            sql2x = SqlHelpers.appendInt (AppContext.deviceInfo.id, SqlHelpers.builderOf (sql2x, ", "));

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
            int int1 = AppContext.getMaxNumber ("EntryBonds", "");
            int1++;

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
            stmt.bindBool (9, AppContext.sessionInfo.offline);
            stmt.bindBool (10, entryIsPosted);
            stmt.bindInt (11, AppContext.getDeviceSaveType ());
            stmt.bindInt (12, AppContext.deviceInfo.id);
            stmt.bindDateTime (13, AppContext.getDateTimeNow ());
            stmt.bindGuid (14, userGUID);

            stmt.executeInsert ();
        } else {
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
            stmt.bindBool (7, AppContext.sessionInfo.offline);
            stmt.bindBool (8, entryIsPosted);
            stmt.bindDateTime (9, AppContext.getDateTimeNow ());
            stmt.bindGuid (10, userGUID);

            stmt.bindGuid (11, entryGuid);

            stmt.executeUpdate ();
            entryGuid_new = entryGuid;
        }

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

    public static String trimZeroDecimal (double value) {
        String result = Double.toString (value);
        if (result.indexOf (".0") == result.length () - 2)
            result = result.substring (0, result.indexOf (".0"));
        return result;
    }
}
