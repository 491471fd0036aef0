package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AppStorage {

    public static StatRecord[] entries;
    public static boolean flagOne = true;
    public static boolean autoPost = true;

    public static String[] backColorsK;
    public static String[] backColorsN;

    public static boolean dirty;

    public static int selectedIndex = -1;

    public static int appType = 1;
    public static AccessScope settings = new AccessScope();
    public static String basePath = "";

    public static String lastError = "";

    public static String billsPatternGuids = "";
    public static String bondsPatternGuids = "";

    public static boolean discountAllowed = true;

    /**
     * Each non-null item whose d is not the zero GUID is expanded into the rows returned by
     * loadAssembleMaterials. Children whose d is the zero GUID are dropped.
     */
    public static ArrayList buildExpandedItems(int modeCode, String costGuid, ArrayList items) throws Exception {
        ArrayList result = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == null) continue;
            if (((ReportFilter) items.get(i)).d.equals("00000000-0000-0000-0000-000000000000")) continue;

            ArrayList children = loadAssembleMaterials(modeCode, ((ReportFilter) items.get(i)).d, ((ReportFilter) items.get(i)).g, ((ReportFilter) items.get(i)).f, costGuid);
            for (int j = 0; j < children.size(); j++) {
                if (children.get(j) == null) continue;
                if (((ReportFilter) children.get(j)).d.equals("00000000-0000-0000-0000-000000000000")) continue;

                ReportFilter row = new ReportFilter();
                row.d = ((ReportFilter) children.get(j)).d;
                row.i = ((ReportFilter) children.get(j)).i;
                // The child's j is scaled by the parent's j; a child j of 2 under a parent j of 3
                // gives 6.
                row.j = ((ReportFilter) children.get(j)).j * (((ReportFilter) items.get(i)).j);
                row.v = 0.0;
                row.o = ((ReportFilter) children.get(j)).o;
                row.p = ((ReportFilter) children.get(j)).p;
                row.e = "00000000-0000-0000-0000-000000000000";
                // t, r, f and g come from the parent item, while the remaining fields come from
                // the child. v is reset to 0.
                row.t = (((ReportFilter) items.get(i)).t);
                row.r = (((ReportFilter) items.get(i)).r);
                row.k = ((ReportFilter) children.get(j)).k;
                row.l = ((ReportFilter) children.get(j)).l;
                row.f = (((ReportFilter) items.get(i)).f);
                row.g = (((ReportFilter) items.get(i)).g);
                row.m = ((ReportFilter) children.get(j)).m;
                row.n = ((ReportFilter) children.get(j)).n;
                result.add(row);
            }
        }
        return result;
    }

    public static boolean isAddIdEnabled(String value) {
        // This is true only when the window identifier for "AddID" equals 2.
        return (getWindowIdentifier("AddID", value) == 2);
    }

    public static void saveBill(ScreenBaseActivity windowActivity, String billGuid, String patternGuid, String date, String time, String notes,
                                int payType, String customerGuid, String customerAccountGuid, String storeGuid,
                                double allDisc, double allExtra, double allTax, double payCash, double payBank,
                                boolean isAudited, String userGuid, String currencyGuid, double currencyRate,
                                List list, boolean isVerified) throws Exception {

        // Every row is checked before anything is written, so a negative j aborts the whole save.
        // The exception message carries the material's code and name.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && ((ReportFilter) list.get(i)).j < 0) {
                String code = AppContext.getReadDatabase().getValue("Materials", "Code", "GUID = '" + quoteLiteral(((ReportFilter) list.get(i)).d) + "'", "");
                String name = AppContext.getReadDatabase().getValue("Materials", "Name", "GUID = '" + quoteLiteral(((ReportFilter) list.get(i)).d) + "'", "");
                String text = AppContext.getString(R.string.msgMatBalNegative) + ": " + code + "-" + name + " = " + formatAmount2(((ReportFilter) list.get(i)).j, false);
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
            String sql = " select IsInput, CostGUID, IsAutoEntry from BillsPatterns  where GUID = '" + quoteLiteral(patternGuid) + "' ";

            cursor = AppContext.getReadDatabase().rawQuery(sql);
            cursor.moveToFirst();
            // If the pattern row is missing, costGuid becomes the zero GUID, and doPost and
            // isImport stay false.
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

        double sumTotalFinal = 0.0;
        double qtyItems = 0.0;
        double sumDisc = 0.0;

        // The totals are summed before the in-place conversion further down, and multiplied by
        // currencyRate here. Moving this loop after the conversion would apply the rate twice.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) continue;

            qtyItems += (((ReportFilter) list.get(i)).j + ((ReportFilter) list.get(i)).v) / ((ReportFilter) list.get(i)).l;

            // z = fixPrice(i * j / l) - o, and A = fixPrice(z + r - t + p + o). Ignoring fixPrice,
            // with i=10, j=3, l=1, o=2, r=5, t=1, p=0: z=28 and A=34.
            double mult = (((ReportFilter) list.get(i)).i) * (((ReportFilter) list.get(i)).j);

            ((ReportFilter) list.get(i)).z = windowActivity.fixPrice(mult / (((ReportFilter) list.get(i)).l)) - ((ReportFilter) list.get(i)).o;
            ((ReportFilter) list.get(i)).A = windowActivity.fixPrice(((ReportFilter) list.get(i)).z + ((ReportFilter) list.get(i)).r - ((ReportFilter) list.get(i)).t + ((ReportFilter) list.get(i)).p + ((ReportFilter) list.get(i)).o);

            sumTotalFinal += ((ReportFilter) list.get(i)).A * currencyRate;
            sumDisc += ((ReportFilter) list.get(i)).z * currencyRate;
        }

        ArbGlobal.addMes("currencyVal: " + currencyRate);
        ArbGlobal.addMes("totalAll: " + sumTotalFinal);
        ArbGlobal.addMes("extraAll: " + allExtra);
        ArbGlobal.addMes("taxAll: " + allTax);
        ArbGlobal.addMes("discAll: " + allDisc);

        // Bill-level figures are applied once, on top of the row sums. For example 100 + 5 extra +
        // 15 tax - 10 discount = 110; paying 60 cash and 20 bank leaves remaining = 30.
        double sumTotal = sumTotalFinal + allExtra + allTax - allDisc;

        double remaining = sumTotal - payCash - payBank;

        {
            ArbDbCursor _cursor = null;

            try {
                // The existence check runs on the write database and decides between insert and
                // update. On update, the bill keeps its existing EntryGUID.
                String sql = "select GUID, EntryGUID from Bills where GUID = '" + quoteLiteral(billGuid) + "'";
                _cursor = AppContext.getWriteDatabase().rawQuery(sql);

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

        // Number, Color and DeviceID are set only on the first save; the update branch leaves them
        // as they are.
        if (isFirstSave) {
            // insert ===============================================================================================
            billNumber = AppContext.nextBillNumber(patternGuid);

            // Placeholder positions must follow this column list exactly. EditorGUID and UserGUID
            // both get userGuid, or defaultUserGuid when userGuid is the zero GUID.
            String sql_0 = " insert into Bills  (Number, Date, DateTime, DeliveryDate, Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID, CostGUID, QtyItems, TotalMats, Total, TotalFinal, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, PayCash, PayBank, IsImport, EntryGUID, Color, GUID, CurrencyGUID, CurrencyVal, IsPosted, DeviceSave, DeviceID, IsOffline, ModifiedDate, EditorGUID, UserGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            ArbDbStatement _statement = AppContext.getWriteDatabase().compileStatement(sql_0);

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
            if (isVerified) {
                _statement.bindInt(31, 1);
            } else {
                _statement.bindInt(31, 0);
            }
            _statement.bindInt(32, AppContext.getSessionCode());
            _statement.bindInt(33, AppContext.device.deviceId);
            _statement.bindBool(34, AppContext.session.isOffline);
            _statement.bindDateTime(35, AppContext.getDateTimeNow());
            if (userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                _statement.bindGuid(36, AppContext.defaultUserGuid);
            } else {
                _statement.bindGuid(36, userGuid);
            }
            if (userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                _statement.bindGuid(37, AppContext.defaultUserGuid);
            } else {
                _statement.bindGuid(37, userGuid);
            }
            _statement.executeInsert();
        } else {
            // update ==================================================================================================
            String sql_0 = " update Bills set  Date = ?,  DateTime = ?,  DeliveryDate = ?,  Notes = ?,  BillsPatternsGUID = ?, PayType = ?,  CustGUID = ?,  CustAccGUID = ?,  StoreGUID = ?,  CostGUID = ?,  QtyItems = ?,  TotalMats = ?,  Total = ?,  TotalFinal = ?,  TotalNet = ?,  Disc = ?,  DiscCelsius = ?,  Extra = ?,  ExtraCelsius = ?,  Tax = ?,  TaxCelsius = ?,  PayCash = ?,  PayBank = ?,  IsImport = ?,  EntryGUID = ?,  CurrencyGUID = ?,  CurrencyVal = ?,  IsPosted = ?,  DeviceSave = ?,  IsOffline = ?,  ModifiedDate = ?,  EditorGUID = ?,  UserGUID = ?  where GUID = ? ";
            ArbDbStatement _statement = AppContext.getWriteDatabase().compileStatement(sql_0);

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
            _statement.bindBool(30, AppContext.session.isOffline);
            _statement.bindDateTime(31, AppContext.getDateTimeNow());
            if (userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                _statement.bindGuid(32, AppContext.defaultUserGuid);
            } else {
                _statement.bindGuid(32, userGuid);
            }
            if (userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                _statement.bindGuid(33, AppContext.defaultUserGuid);
            } else {
                _statement.bindGuid(33, userGuid);
            }
            _statement.bindGuid(34, billGuid);

            _statement.executeUpdate();
        }

        // ***** Bills Items ====================================================================================
        {
            // This converts the row's i, o, p, t, r, z and A to the local currency in place, so
            // the caller's list comes back changed. Passing the same list to saveBill again would
            // apply the rate twice.
            for (int idx = 0; idx < list.size(); idx++) {
                if (list.get(idx) == null) continue;

                if (((ReportFilter) list.get(idx)).d.equals("00000000-0000-0000-0000-000000000000")) continue;

                ((ReportFilter) list.get(idx)).i *= currencyRate;
                ((ReportFilter) list.get(idx)).o *= currencyRate;
                ((ReportFilter) list.get(idx)).p *= currencyRate;
                ((ReportFilter) list.get(idx)).t *= currencyRate;
                ((ReportFilter) list.get(idx)).r *= currencyRate;
                ((ReportFilter) list.get(idx)).z *= currencyRate;
                ((ReportFilter) list.get(idx)).A *= currencyRate;

                // Rows with a zero f or g take the bill's cost and store. Rows whose d is the zero
                // GUID are skipped here but still reach saveBillItems unconverted.
                if (((ReportFilter) list.get(idx)).f.equals("00000000-0000-0000-0000-000000000000")) ((ReportFilter) list.get(idx)).f = costGuid;
                if (((ReportFilter) list.get(idx)).g.equals("00000000-0000-0000-0000-000000000000")) ((ReportFilter) list.get(idx)).g = storeGuid;
            }
            saveBillItems(billGuid, list, true, false, isImport);
        }

        endSaveBill(windowActivity, billGuid, false, false, -1, -1, -1);

        if (doPost) {
            String editorUserGuid = userGuid.equals("00000000-0000-0000-0000-000000000000") ? AppContext.defaultUserGuid : userGuid;
            // Poster 2 is used when the bill had no entry yet, and 3 when it already had one.
            int poster = (entryGuid.equals("00000000-0000-0000-0000-000000000000")) ? 2 : 3;
            String posted = saveEntryBond(poster, "00000000-0000-0000-0000-000000000000", date, time, "", currencyGuid, currencyRate, 0, true, editorUserGuid, billGuid, "00000000-0000-0000-0000-000000000000");
            // The bill entry is generated only when saveEntryBond returns a non-zero GUID.
            if (!posted.equals("00000000-0000-0000-0000-000000000000")) {
                new BillPoster(AppContext.getWriteDatabase()).generateBillEntry(windowActivity, billGuid);
            }
        }
    }

    public static boolean isPriceChangeAllowed() {
        return isViewIdState("allow_price_change");
    }

    /**
     * The entry is saved before the bond row, and its GUID links the two. CurrencyVal is always 1.
     */
    public static String saveBond(ScreenBaseActivity windowActivity, String bondGuid, String patternGuid, String date, String time, String notes, String currencyGuid, String customerGuid, ArrayList list) throws Exception {
        int poster = 2;
        String entryGuid = saveEntryBond(poster, "00000000-0000-0000-0000-000000000000", date, time, notes, currencyGuid, 1, 0, true, AppContext.defaultUserGuid, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000");

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) continue;

            ((EntryData) list.get(i)).n = date;
            ((EntryData) list.get(i)).o = time;
            // Items with no currency take the bond's currency, with l set to 1. Every item gets
            // the bond's date and time.
            if (((EntryData) list.get(i)).i.equals("00000000-0000-0000-0000-000000000000")) {
                ((EntryData) list.get(i)).i = currencyGuid;
                ((EntryData) list.get(i)).l = 1;
            }
        }

        saveEntryBondItems(windowActivity, entryGuid, list, false, false, 1);

        // If no entry was produced, the zero GUID is returned and no Bonds row is inserted. The
        // items have already been passed to saveEntryBondItems at that point.
        if (entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return "00000000-0000-0000-0000-000000000000";
        }

        if (bondGuid.equals("00000000-0000-0000-0000-000000000000")) {
            // A zero bondGuid gets a fresh GUID, and that GUID is what the method returns.
            bondGuid = ArbSQLGlobal.newGuid();
        }
        // The editor is customerGuid, falling back to defaultUserGuid when customerGuid is the
        // zero GUID.
        String editorGuid = customerGuid.equals("00000000-0000-0000-0000-000000000000") ? AppContext.defaultUserGuid : customerGuid;

        // The number is the count of bonds with this pattern plus one; with 4 existing bonds the
        // new one gets 5.
        int bondNo = AppContext.countRecords("Bonds", "BondsPatternsGUID = '" + quoteLiteral(patternGuid) + "'") + 1;

        String sql = " insert into Bonds  (Number, GUID, Date, DateTime, NumberRegester, Notes, BondsPatternsGUID, CurrencyGUID, CurrencyVal, IsImport, AccountGUID, EntryGUID, IsOffline, DeviceSave, DeviceID, EditorGUID, ModifiedDate, UserGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        ArbDbStatement statement = AppContext.getWriteDatabase().compileStatement(sql);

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
        statement.bindBool(13, AppContext.session.isOffline);
        statement.bindInt(14, AppContext.getSessionCode());
        statement.bindInt(15, AppContext.device.deviceId);
        statement.bindGuid(16, editorGuid);
        statement.bindDateTime(17, AppContext.getDateTimeNow());
        statement.bindGuid(18, AppContext.defaultUserGuid);
        statement.executeInsert();

        return bondGuid;
    }

    public static boolean isRemoteMode() {
        // True only when mapModeCode returns 4.
        return mapModeCode() == 4;
    }

    /**
     * Single quotes are doubled for use inside a quoted SQL literal, so O'Neil becomes O''Neil. A
     * null value becomes the text "null" through String.valueOf.
     */
    private static String quoteLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * The account is inserted first, and the value it returns is bound as the customer's
     * AccountGUID. The trimmed name fills both Name and LatinName.
     */
    public static void insertCustomer(String guid, String accountGuid, String name) throws Exception {
        String code = "";
        String custName = name.trim();
        String password = "";
        String address = "";

        if (custName.equals("")) {
        }

        String customerGuid = guid.equals("00000000-0000-0000-0000-000000000000") ? ArbSQLGlobal.newGuid() : guid;
        // A zero accountGuid is replaced by AppOptions.lastDeviceGuid.
        accountGuid = accountGuid.equals("00000000-0000-0000-0000-000000000000") ? AppOptions.lastDeviceGuid : accountGuid;

        // The customer number is the current maximum plus one.
        int custNo = AppContext.getWriteDatabase().getValueMax("Customers", "Number", "");
        custNo++;

        code = BondCodes.generateCode("Customers", "");

        String custEmail = AccountUtils.insertAccount(accountGuid, false, custName, custName, "00000000-0000-0000-0000-000000000000", 0);

        code.equals("");

        String lastDate = AppContext.getDateNow();

        String userGuid = AppContext.defaultUserGuid;

        String sql = " insert into Customers  (Number, GUID, Code, Name, LatinName, Password, DefExtra, Phone, Mobile, Address, Address2, AddyGUID, Addy2GUID, Email, Latitude, Longitude, Notes, Fingerprint, DefPrice, DateJoin, City, City2, StreetName, StreetName2, BuildingNumber, BuildingNumber2, Postbox, Postbox2, PlotIdentification, PlotIdentification2, Barcode, AccountGUID, IsViewPos, IsWeb, IsView, ModifiedDate, UserGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        ArbDbStatement statement = AppContext.getWriteDatabase().compileStatement(sql);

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
        // True only when mapModeCode returns 3.
        return mapModeCode() == 3;
    }

    /**
     * Each separator-delimited prefix of relativePath is created in turn. For "a/b/c", that means
     * "/a", then "/a/b", then "/a/b/c".
     */
    public static void createFolders(AccountMainActivity activity, String documentsUri, File extCardRoot, String relativePath) {
        String separator = File.separator;
        try {
            if (extCardRoot == null) return;

            int index = relativePath.indexOf(separator);
            String dir = "";
            while (index >= 0) {
                // A separator at index 0 is stripped without creating anything. This handles
                // leading and doubled separators, and lets a trailing one end the walk with an
                // empty remainder.
                if (index == 0) {
                    relativePath = relativePath.substring(1);
                } else {
                    dir = dir + separator + relativePath.substring(0, index);
                    relativePath = relativePath.substring(index);
                    // When the root is writable, directories are created directly; otherwise they
                    // go through the documents URI. If that URI is empty, nothing is created.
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
            // Failures are logged under "SD001" and not rethrown, so callers cannot tell whether
            // the folders exist.
            ArbGlobal.addError("SD001", exc);
        }
    }

}
