package acc.db.accapp;

import androidx.documentfile.provider.DocumentFile;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLConst;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Static state for the current user session, plus routines that save bill and POS item lines as
 * SQL scripts. All fields are shared by every caller.
 */
public abstract class AppStorage {

    /**
     * Permission rows of a non-admin user, filled by initSession.
     */
    public static StatRecord[] entries;
    public static boolean optionEnabled = true;
    public static boolean extraOptionEnabled = true;
    public static String[] assetImageNames;
    public static String[] extraNames;
    public static boolean stateChanged;
    public static int selectedIndex = -1;
    public static int startNumber = 1;
    /**
     * Replaced as a whole by initSession.
     */
    public static AccessScope settings = new AccessScope();
    /**
     * Filled by initSession for non-admin users. basePath and lastError hold POS and POS bond
     * pattern GUIDs, and the next two hold bill and bond pattern GUIDs. Each is "" or a
     * parenthesized list.
     */
    public static String basePath = "";
    public static String lastError = "";
    public static String billsPatternGuids = "";
    public static String bondsPatternGuids = "";
    public static boolean discountAllowed = true;

    // ══════════════════════════════════════════════════════════════════
    // loadAssembleMaterials
    // ══════════════════════════════════════════════════════════════════

    public static ArrayList loadAssembleMaterials(
            int p_Quick, String p_Parth_GUid, String p_MaterialGUID,
            String p_StoreGUID, String p_LCID
    ) throws Exception {
        // Returns ReportFilter parts of assembly p_Parth_GUid, each with materialGuid, qty, price,
        // unity and unitFact set. They come from proAssembleMaterial in sync mode, otherwise from
        // local tables.
        ArrayList list = new ArrayList();

        if (AppOptions.isMssqlSyncEnabled()) {
            // When a filter is off, the procedure gets the all-zero GUID in place of the material
            // or store.
            String arg2 = AppOptions.filterByMaterial ? p_MaterialGUID : "00000000-0000-0000-0000-000000000000";
            String arg3 = AppOptions.filterByStore    ? p_StoreGUID    : "00000000-0000-0000-0000-000000000000";
            // Procedure arguments in order: assembly GUID, expandAssemblies, mapped price level,
            // material, store, current session GUID, then p_LCID. The nesting reads inside out.
            StringBuilder builder =
                    SqlHelpers.appendText(
                            SqlHelpers.appendEscaped(arg3,
                                    SqlHelpers.appendText(
                                            SqlHelpers.appendEscaped(arg2,
                                                    SqlHelpers.appendText(
                                                            SqlHelpers.appendText(
                                                                    SqlHelpers.appendBoolean(
                                                                            SqlHelpers.appendText(
                                                                                    SqlHelpers.appendEscaped(p_Parth_GUid,
                                                                                            new StringBuilder(" exec proAssembleMaterial ")),
                                                                                    " , "),
                                                                            AppOptions.expandAssemblies),
                                                                    " , ").append(Integer.toString(MaterialQueries.mapPriceLevel(p_Quick))).toString(),
                                                            " , ")),
                                            " , ")),
                            " , ");

            String sql = SqlHelpers.appendText(
                    SqlHelpers.appendEscaped(AppContext.session.getCurrent().guid, builder),
                    " , ").append(SqlQuoting.quoteText(p_LCID)).toString();
            ArbDbCursor cursor = AppContext.getDb().rawQuery(sql);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String guid =  cursor.getGuid("MaterialGUID");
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
        } else {
            // The local path starts at multiplier 1, and p_Quick is passed through unmapped as the
            // price level, where -1 leaves prices at 0.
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
        // Returns the last line of the file, or "" when the file is not found, is empty, or any
        // step throws. Errors are logged under SD008.
        try {
            DocumentFile existing = findDocumentFile(activity, legacyDir, subDir, file, true);
            if (existing == null)
                return "";

            InputStream inputStream = AppContext.context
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
                // Both closes run even when reading throws. The reader wraps the same stream.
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
        String out = "";

        // isDelete removes only the rows whose GUID is in list, one statement each. Otherwise
        // adjustStockFromBill runs while the old rows still exist, and then every row of
        // parentGuid is deleted.
        if (isDelete) {
            for (int i = 0; i < list.size(); i++) {
                out = SqlHelpers.appendEscaped(((ReportFilter) list.get(i)).guid,
                                SqlHelpers.toBuilder(SqlHelpers.concatTwo(out,
                                        "delete from PosItems where GUID = ")))
                        .append(ArbSQLConst.NewLineSQL)
                        .toString();
            }
        } else {
            MaterialQueries.adjustStockFromBill("PosItems", parentGuid, storeGuid, useCost, true);
            out = SqlHelpers.appendEscaped(parentGuid,
                            new StringBuilder("delete from PosItems where ParentGUID = "))
                    .append(ArbSQLConst.NewLineSQL)
                    .toString();
        }

        // In sync mode the delete statements stay in out and are sent with the first insert batch,
        // or alone at the end when no row is inserted. Otherwise they run right here, before any
        // insert is built.
        if (!AppOptions.isMssqlSyncEnabled()) {
            AppContext.getDb().execSQL(out);
            out = "";
        }

        boolean firstBatch = true;
        int rowsInBatch = 0;
        int counter = 0;

        // Rows with both quantity and bonus at zero are neither inserted, numbered nor applied to
        // stock.
        for (int i = 0; i < list.size(); i++) {
            if (((ReportFilter) list.get(i)).qty == 0.0 &&
                    ((ReportFilter) list.get(i)).bonusQty == 0.0)
                continue;

            // A throw here leaves work already done in place. In non-sync mode the delete has run,
            // every earlier row has had its stock updated, and rows in a flushed batch have been
            // inserted.
            if (((ReportFilter) list.get(i)).price < 0.0)
                throw new Exception(SqlHelpers.concatIntAndString(i, "Error Items: "));

            // Sign rule per line: a positive quantity needs bonus, discount, extra and both VAT
            // amounts at zero or above. A negative quantity needs them at zero or below. The
            // message reports the list index, which counts skipped rows too.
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

            // expireDate must not be null. An empty one is stored as 2000-01-01, and the item
            // itself is changed.
            if (((ReportFilter) list.get(i)).expireDate.equals(""))
                ((ReportFilter) list.get(i)).expireDate = "2000-01-01";

            // The header is needed for the first row and again after each flush empties out. On
            // the first row out may still hold the delete statements, so the insert follows them
            // in the same script.
            if (firstBatch || out.equals("")) {
                out = SqlHelpers.concatTwo(out,
                        " insert into PosItems  (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, BonusQty, VAT, VATInclusive, VATExclusive, VatCelsius, VatGUID, IndexOffer, Notes, Size, Color, ExpireDate, Printer, Unity, Disc, DiscCelsius, Extra, ExtraCelsius, Total, TotalFinal, ParentGUID) values ");
                firstBatch = false;
            }

            // The generated GUID is written back into the caller's item, so after saving, the list
            // holds the GUIDs stored in the table.
            if (((ReportFilter) list.get(i)).guid.equals("00000000-0000-0000-0000-000000000000"))
                ((ReportFilter) list.get(i)).guid = ArbSQLGlobal.newGuid();

            // The counter advances only for rows actually inserted, so skipped zero rows leave no
            // gaps. With quantities 0, 2 and 1, the two saved rows get numbers 1 and 2 unless they
            // already carry a number.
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
                    SqlHelpers.appendInt(((ReportFilter) list.get(i)).numberOrder, builder1),
                    ", ");
            StringBuilder builder3 = SqlHelpers.appendText(
                    SqlHelpers.appendEscaped(((ReportFilter) list.get(i)).guid, builder2),
                    ", ");
            // The VAT column is vatExclusive minus vatInclusive, e.g. 15 and 5 give 10. The
            // nesting reads inside out, and the value order must match the column list of the
            // insert header.
            StringBuilder builder4 = SqlHelpers.appendText(
                    SqlHelpers.appendDouble(
                            SqlHelpers.appendText(
                                    SqlHelpers.appendDouble(
                                            SqlHelpers.appendText(
                                                    SqlHelpers.appendDouble(
                                                            SqlHelpers.appendText(
                                                                    SqlHelpers.appendText(
                                                                            SqlHelpers.appendDouble(
                                                                                    SqlHelpers.appendText(
                                                                                            SqlHelpers.appendDouble(
                                                                                                    SqlHelpers.appendText(
                                                                                                            SqlHelpers.appendDouble(
                                                                                                                    SqlHelpers.appendText(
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
                    SqlHelpers.appendText(
                            SqlHelpers.appendText(
                                    SqlHelpers.appendText(
                                            SqlHelpers.appendText(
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
                            SqlHelpers.appendText(
                                    SqlHelpers.appendDouble(
                                            SqlHelpers.appendText(
                                                    SqlHelpers.appendDouble(
                                                            SqlHelpers.appendText(
                                                                    SqlHelpers.appendDouble(
                                                                            SqlHelpers.appendText(
                                                                                    SqlHelpers.appendDouble(
                                                                                            SqlHelpers.appendText(
                                                                                                    SqlHelpers.appendDouble(
                                                                                                            SqlHelpers.appendText(
                                                                                                                    SqlHelpers.appendDouble(
                                                                                                                            SqlHelpers.appendText(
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
            // A statement carries at most 101 value tuples, because the flush happens once the
            // count passes 100. The reset makes the next row start a new insert header with no
            // leading separator.
            if (rowsInBatch > 100) {
                AppContext.getDb().execSQL(out);
                out = "";
                rowsInBatch = 0;
            }

            // With useCost the line quantities are added to stock, otherwise subtracted. This
            // happens per row, while that row's insert may still be waiting in out.
            int sign = useCost ? 1 : -1;
            MaterialQueries.updatePosQty(
                    ((ReportFilter) list.get(i)).materialGuid,
                    storeGuid,
                    ((ReportFilter) list.get(i)).qty * sign,
                    ((ReportFilter) list.get(i)).bonusQty * sign);
        }

        // Sends whatever is left. In sync mode, when every row was skipped, that is the delete
        // statements alone.
        if (!out.equals(""))
            AppContext.getDb().execSQL(out);
    }

    // ══════════════════════════════════════════════════════════════════
    // collectAssembleMaterials
    // ══════════════════════════════════════════════════════════════════

    public static void collectAssembleMaterials(
            ArrayList list, String parentGuid, String storeGuid,
            double multiplier, int priceLevel
    ) throws Exception {
        // Lists the parts of assembly parentGuid in Number order. Nothing is returned unless
        // parentGuid is a material with IsAssemble = 1. Unity 1 to 4 picks Unit2Fact to Unit5Fact,
        // and any other unity uses 1.
        String sql = SqlHelpers.appendEscaped(parentGuid, new StringBuilder(
                " select it.MaterialGUID as MaterialGUID, 0 as Price, it.Qty as Qty  " +
                        ",it.Unity as Unity, MatMain.IsPriceFromDetail  " +
                        ",case it.Unity    When 1 then Materials.Unit2Fact    " +
                        "When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    " +
                        "When 4 then Materials.Unit5Fact    else 1  end as Fact  from AssembleMaterial as it  " +
                        "inner join Materials on Materials.GUID = it.MaterialGUID  " +
                        "inner join Materials as MatMain on MatMain.GUID = it.ParentGUID  " +
                        "where it.ParentGUID = "))
                .append(" and MatMain.IsAssemble = 1  Order by it.Number ").toString();

        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDb().rawQuery(sql);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                double fact = cursor.getDouble("Fact");
                // A factor of 0 is treated as 1, so it never wipes out a price computed below.
                if (fact == 0.0) fact = 1.0;

                // nested assemblies add their own parts; a material added nothing is added itself
                int sizeBefore = list.size();
                // Recursion ends at materials that are not assemblies, since the query then
                // returns no rows. The nested call receives this row's Qty as its multiplier.
                if (AppOptions.expandAssemblies)
                    collectAssembleMaterials(list, cursor.getGuid("MaterialGUID"),
                            storeGuid, cursor.getDouble("Qty"), priceLevel);

                if (sizeBefore == list.size()) {
                    ReportFilter draft = new ReportFilter();
                    draft.materialGuid = cursor.getGuid("MaterialGUID");
                    // Quantity is scaled by the caller's multiplier, e.g. 3 per assembly with
                    // multiplier 2 gives 6.
                    draft.qty  = cursor.getDouble("Qty") * multiplier;
                    draft.price = cursor.getDouble("Price");
                    draft.unity  = cursor.getInt("Unity");
                    draft.unitFact  = fact;
                    boolean isPriceFromDetail = cursor.getBool("IsPriceFromDetail");

                    // Price stays 0 unless a price level other than -1 is given and the assembly
                    // is marked IsPriceFromDetail. In that case it is the cost per base unit times
                    // the unit factor, e.g. 2.5 × 12 = 30.
                    if (priceLevel != -1 && isPriceFromDetail)
                        draft.price = MaterialQueries.getCostByMethod(
                                draft.materialGuid, priceLevel, false, false, "", storeGuid) * fact;

                    list.add(draft);
                }
                cursor.moveToNext();
            }
        } finally {
            // Nested calls open their own cursors while this one is still open. Each cursor is
            // closed in its own finally.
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
        // Copies the twenty settings fields into a fresh AccessScope, so reassigning a field of
        // p_UserSettings later does not change settings. p_UserSettings must not be null.
        AccessScope copy = new AccessScope();
        copy.firstSetting = p_UserSettings.firstSetting;
        copy.secondSetting = p_UserSettings.secondSetting;
        copy.fifthSetting = p_UserSettings.fifthSetting;
        copy.thirdSetting = p_UserSettings.thirdSetting;
        copy.fourthSetting = p_UserSettings.fourthSetting;
        copy.ninthSetting = p_UserSettings.ninthSetting;
        copy.seventhSetting = p_UserSettings.seventhSetting;
        copy.sixthSetting = p_UserSettings.sixthSetting;
        copy.eighthSetting = p_UserSettings.eighthSetting;
        copy.eleventhSetting = p_UserSettings.eleventhSetting;
        copy.twelfthSetting = p_UserSettings.twelfthSetting;
        copy.thirteenthSetting = p_UserSettings.thirteenthSetting;
        copy.tenthSetting = p_UserSettings.tenthSetting;
        copy.twentiethSetting = p_UserSettings.twentiethSetting;
        copy.fourteenthSetting = p_UserSettings.fourteenthSetting;
        copy.fifteenthSetting = p_UserSettings.fifteenthSetting;
        copy.sixteenthSetting = p_UserSettings.sixteenthSetting;
        copy.seventeenthSetting = p_UserSettings.seventeenthSetting;
        copy.eighteenthSetting = p_UserSettings.eighteenthSetting;
        copy.nineteenthSetting = p_UserSettings.nineteenthSetting;
        settings = copy;
        // Admins get discountAllowed and keep all four pattern lists empty. They return before
        // entries is rebuilt, so entries keeps whatever a previous session left.
        discountAllowed = isAdmin;
        basePath = "";
        lastError = "";
        billsPatternGuids = "";
        bondsPatternGuids = "";

        if (isAdmin) {
            ArbGlobal.addMes("isAdmin: true");
            return;
        }

        ArbGlobal.addMes("isAdmin: false");
        String sql = SqlHelpers.appendEscaped(userGuid, new StringBuilder(
                " select KeyName, ViewID, AddID, ModifiedID, DeleteID, BrowseID from UserPower where ParentGUID = "))
                .append(" ").toString();
        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDb().rawQuery(sql);
            // The array is sized from the row count, one entry per UserPower row. Each permission
            // value passes through toReportCode.
            entries = new StatRecord[cursor.getCountRow()];
            cursor.moveToFirst();
            int idx = -1;
            while (!cursor.isAfterLast()) {
                entries[++idx] = new StatRecord();
                entries[idx].keyName = "";
                entries[idx].viewId = 3;
                entries[idx].addId = 3;
                entries[idx].modifiedId = 3;
                entries[idx].deleteId = 3;
                entries[idx].browseId = 3;
                entries[idx].keyName = cursor.getStr("KeyName");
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

        // The joins test only IsView, so rows are combinations of the four pattern tables and one
        // GUID repeats across rows. The contains checks below keep each GUID once.
        sql = " select PosPatterns.GUID as PosPatternsGUID, PosBondsPatterns.GUID as PosBondsPatternsGUID, BillsPatterns.GUID as BillsPatternsGUID, BondsPatterns.GUID as BondsPatternsGUID from PosPatterns  inner join PosBondsPatterns on PosBondsPatterns.IsView = 1  inner join BillsPatterns on PosBondsPatterns.IsView = 1  inner join BondsPatterns on PosBondsPatterns.IsView = 1  where PosPatterns.IsView = 1";

        // The pattern query runs against the second database. The cursor is assigned before try,
        // so a failing rawQuery leaves nothing to close.
        cursor = AppContext.getSecondDb().rawQuery(sql);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String posPatternGuid = cursor.getGuid("PosPatternsGUID");
                // Only GUIDs passing isViewIdState are kept, each quoted and comma separated.
                if (isViewIdState(posPatternGuid) && !basePath.contains(posPatternGuid)) {
                    if (!basePath.equals(""))
                        basePath += ",";
                    basePath += ("'" + posPatternGuid + "'");
                }

                String posBondsGuid = cursor.getGuid("PosBondsPatternsGUID");
                if (isViewIdState(posBondsGuid) && !lastError.contains(posBondsGuid)) {
                    if (!lastError.equals(""))
                        lastError += ",";
                    lastError += ("'" + posBondsGuid + "'");
                }

                String billsGuid = cursor.getGuid("BillsPatternsGUID");
                if (isViewIdState(billsGuid) && !billsPatternGuids.contains(billsGuid)) {
                    if (!billsPatternGuids.equals(""))
                        billsPatternGuids += ",";
                    billsPatternGuids += ("'" + billsGuid + "'");
                }

                String bondsGuid = cursor.getGuid("BondsPatternsGUID");
                if (isViewIdState(bondsGuid) && !bondsPatternGuids.contains(bondsGuid)) {
                    if (!bondsPatternGuids.equals(""))
                        bondsPatternGuids += ",";
                    bondsPatternGuids += ("'" + bondsGuid + "'");
                }

                cursor.moveToNext();
            }

            // Non-empty lists are wrapped as ('g1','g2'). Empty lists stay "" with no parentheses,
            // so callers must check for that before using them.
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
        // This runs before the delete below, while the old rows of parentGuid still exist.
        if (clearExisting)
            MaterialQueries.adjustStockFromBill("BillItems", parentGuid,
                    "00000000-0000-0000-0000-000000000000", isReturn, false);

        // Existing rows of parentGuid are always deleted, whether or not clearExisting is set.
        // clearExisting only controls the stock steps.
        String out =
                SqlHelpers.appendEscaped(parentGuid,
                                new StringBuilder("delete from BillItems where ParentGUID = "))
                        .append(ArbSQLConst.NewLineSQL)
                        .toString();

        if (!AppOptions.isMssqlSyncEnabled()) {
            AppContext.getDb().execSQL(out);
            out = "";
        }

        boolean firstBatch = true;
        int counter = 0;
        int rowsInBatch = 0;

        for (int i = 0; i < list.size(); i++) {
            if (((ReportFilter) list.get(i)).qty == 0.0 &&
                    ((ReportFilter) list.get(i)).bonusQty == 0.0)
                continue;

            // Bill lines allow no negative amounts at all, unlike POS lines. Throwing here keeps
            // earlier stock updates and flushed batches, and in non-sync mode the delete has
            // already run.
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

            // The generated GUID is written back into the caller's item.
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
            // The nesting reads inside out. Values must stay in the order of the insert header's
            // column list, with VAT being vatExclusive minus vatInclusive.
            StringBuilder builder3 = SqlHelpers.appendText(
                    SqlHelpers.appendDouble(
                            SqlHelpers.appendText(
                                    SqlHelpers.appendDouble(
                                            SqlHelpers.appendText(
                                                    SqlHelpers.appendDouble(
                                                            SqlHelpers.appendText(
                                                                    SqlHelpers.appendText(
                                                                            SqlHelpers.appendDouble(
                                                                                    SqlHelpers.appendText(
                                                                                            SqlHelpers.appendDouble(
                                                                                                    SqlHelpers.appendText(
                                                                                                            SqlHelpers.appendDouble(
                                                                                                                    SqlHelpers.appendText(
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
                            SqlHelpers.appendText(
                                    SqlHelpers.appendDouble(
                                            SqlHelpers.appendText(
                                                    SqlHelpers.appendDouble(
                                                            SqlHelpers.appendText(
                                                                    SqlHelpers.appendDouble(
                                                                            SqlHelpers.appendText(
                                                                                    SqlHelpers.appendDouble(
                                                                                            SqlHelpers.appendText(
                                                                                                    SqlHelpers.appendDouble(
                                                                                                            SqlHelpers.appendText(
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
            StringBuilder builder5 = SqlHelpers.appendText(
                    SqlHelpers.appendText(
                            SqlHelpers.appendText(
                                    SqlHelpers.appendText(
                                            SqlHelpers.appendInt(((ReportFilter) list.get(i)).unity, builder4),
                                            ", ").append(SqlQuoting.quoteSqlText(((ReportFilter) list.get(i)).costGuid)).toString(),
                                    ", ").append(SqlQuoting.quoteSqlText(((ReportFilter) list.get(i)).storeGuid)).toString(),
                            ", ").append(SqlQuoting.quoteSqlText(((ReportFilter) list.get(i)).notes)).toString(),
                    ", ");
            out = SqlHelpers.concatTwo(
                    SqlHelpers.appendEscaped(parentGuid,
                            SqlHelpers.appendText(
                                    SqlHelpers.appendText(
                                            SqlHelpers.appendText(
                                                    SqlHelpers.appendInt(((ReportFilter) list.get(i)).printer, builder5),
                                                    ", ").append(SqlQuoting.quoteSqlText(((ReportFilter) list.get(i)).size)).toString(),
                                            ", ").append(SqlQuoting.quoteSqlText(((ReportFilter) list.get(i)).color)).toString(),
                                    ", ")),
                    " )");

            rowsInBatch++;
            if (rowsInBatch > 100) {
                AppContext.getDb().execSQL(out);
                out = "";
                rowsInBatch = 0;
            }

            // Stock moves only when clearExisting is set: added for a return, subtracted
            // otherwise. It uses each item's own storeGuid, while the reversal above used the
            // all-zero GUID.
            if (clearExisting) {
                int sign = isReturn ? 1 : -1;
                // A cost per base unit is sent only for a return with useCost. For example, price
                // 24 with unitFact 12 gives 2. unitFact must not be 0 here, or the cost becomes
                // infinite or NaN.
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

        // Sends whatever is left, including the delete alone in sync mode when every row was
        // skipped.
        if (!out.equals(""))
            AppContext.getDb().execSQL(out);
    }
}
