package acc.db.accapp;

import android.content.Context;
import androidx.documentfile.provider.DocumentFile;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;
import java.io.File;

/**
 * Holds app-wide settings in static fields shared by the whole process. Its helpers cover user
 * balances, branch and currency loading, bill totals and file moves.
 */
public abstract class AppStorage {

    public static boolean flagOne = true;
    public static boolean autoPost = true;
    public static StatRecord[] entries;

    public static String[] assetImageNames;
    public static int appType = 1;
    public static AccessScope settings = new AccessScope();
    public static String basePath = "";
    public static String lastError = "";
    public static String billsPatternGuids = "";
    public static String bondsPatternGuids = "";
    public static boolean discountAllowed = true;


    /**
     * Returns per-user totals plus an overall amount. The data comes from the stored procedure
     * when MSSQL sync is on, and from local tables otherwise. Any failure in either path is logged
     * and gives null, so callers must handle null.
     */
    public static LineTotals getUserBalances() {
        try {
            int itemCount = -1;
            if (AppOptions.isMssqlSyncEnabled()) {
                // The procedure's parameters are positional: profile flag, branch GUID, user GUID,
                // the localized unassigned label, an empty text and null. The appends below must
                // stay in this order.
                String sql = "exec proMigrateBalance " + SqlQuoting.boolToFlag(AppOptions.isActiveProfile());
                SettingsHolder sh = AppContext.settingsHolder;
                BranchRecord acct = sh.findAccount(sh.uuid);
                // Passes the device's branch only when its GUID differs from the all-zero one,
                // branch restriction is on and discountAllowed is false. Otherwise the all-zero
                // GUID is sent. The local query below uses the same condition.
                if (!acct.guid.equals("00000000-0000-0000-0000-000000000000") && settings.restrictedByBranches && !discountAllowed)
                    sql += ", " + SqlQuoting.quotedGuid(AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).guid);
                else
                    sql += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");

                // When the merger_and_send_user_billing view is present and appType is not 2, the
                // all-zero GUID is sent instead of the current user. The local query below keeps
                // the same rule by adding the user filter only in the opposite case.
                if (hasViewId("merger_and_send_user_billing") && appType != 2)
                    sql += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
                else
                    sql += ", " + SqlQuoting.quotedGuid(AppContext.currentUserGuid);

                sql += ", " + SqlQuoting.quoteSqlText((AppContext.getLocalized(R.string.unassigned_edi)));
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
                    // itemCount is the index of the last row read. With exactly one row it is 0
                    // and no row is flagged.
                    if (itemCount != 0)
                        items[itemCount].flagged = true;
                    // Rewinds so that OpenAll is taken from the first row. An empty result leaves
                    // total at 0.
                    oCur.moveToFirst();
                    double total = 0;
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
                String sql = " select GUID, " + AppContext.getPrimaryNameField() + " as Name from Users  where IsView = 1 ";
                if (!hasViewId("merger_and_send_user_billing") || appType == 2) {
                    sql += " and GUID = '" + AppContext.currentUserGuid + "'";
                }
                SettingsHolder sh = AppContext.settingsHolder;
                BranchRecord acct = sh.findAccount(sh.uuid);
                if (!acct.guid.equals("00000000-0000-0000-0000-000000000000") && settings.restrictedByBranches && !discountAllowed) {
                    sql += " and BranchGUID = '" + AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).guid + "'";
                }
                ArbDbCursor oCur = null;
                try {
                    oCur = AppContext.getSecondaryDatabase().rawQuery(sql);
                    // There is one slot more than the user rows, for the summary row appended at
                    // itemCount + 1. With no users that row lands at index 0.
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
                    items[itemCount + 1].text = (AppContext.getLocalized(R.string.unassigned_edi));
                    oCur.close();
                    // Only bills with StateBill 2 that are neither exported nor in the recycle bin
                    // count here. Bills whose pattern has TypeMerge 1 enter negated.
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
                                // Types 0 to 2 accumulate while types 3 to 5 overwrite. The query
                                // groups by EditorGUID and PayType, so a user normally meets one
                                // row per type.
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

                                // Bank and cash payments are added for every pay type, on top of
                                // the per-type amount above. So discount and subtotal each mix two
                                // sources.
                                items[i].discount += payBank;
                                items[i].subtotal += payCash;
                            }
                        }
                        oCur.moveToNext();
                    }
                    oCur.close();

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

                    // This must run after the Debit minus Credit assignment above, which
                    // overwrites grandTotal. Running it first would lose the VAT.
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
                    // Cleared so that the finally block does not close the cursor a second time.
                    oCur = null;

                    double subtotal, tax, discount, grandTotal, paidAmount, changeAmount, balance;
                    subtotal = 0.0;
                    tax = 0.0;
                    discount = 0.0;
                    grandTotal = 0.0;
                    paidAmount = 0.0;
                    changeAmount = 0.0;
                    balance = 0.0;
                    // The summary row is part of items and is summed too, so its amounts must
                    // still be zero when this loop runs.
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
                    // The overall total covers the other bills, those with StateBill not 2, with
                    // the same TypeMerge negation and export and recycle-bin filters.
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
     * Rebuilds the settingsHolder accounts and items arrays from Branchs and Currency.
     */
    public static void loadBranchesAndCurrencies() throws Exception {
        ArbDbCursor oCur = AppContext.getDatabase().rawQuery(" select * from Branchs ");
        try {
            // An empty table still yields one default record, so lookups always find an entry.
            if (oCur.getCountRow() == 0) {
                AppContext.settingsHolder.accounts = new BranchRecord[1];
                ((BranchRecord[]) AppContext.settingsHolder.accounts)[0] = new BranchRecord();
            } else {
                AppContext.settingsHolder.accounts = new BranchRecord[oCur.getCountRow()];
                int branchIndex = -1;
                oCur.moveToFirst();
                while (!oCur.isAfterLast()) {
                    BranchRecord acct = new BranchRecord();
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
                    // TaxBillSystem is optional. Without that column the record keeps its default,
                    // and developer builds log it.
                    if (oCur.isFieldFound("TaxBillSystem"))
                        acct.taxBillSystem = oCur.getInt("TaxBillSystem");
                    else
                    if (ArbDeveloper.isApp)
                        AppContext.logDebug("Error TaxBillSystem");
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
                    // Each row fills the next slot. decimalPlaces is the digit count of the whole
                    // part of PartPrecision minus one: 100 gives 2, 1000 gives 3, and 1 or 0.5
                    // gives 0.
                    curIndex += 1;
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex] = new CurrencyRecord();
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].isDefault = oCur.getBool("IsDef");
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].guid = oCur.getGuid("GUID");
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].code = oCur.getStr("Code");
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].name = oCur.getStr(AppContext.getPrimaryNameField());
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].secondaryName = oCur.getStr(AppContext.getSecondaryNameField());
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].precision = oCur.getDouble("PartPrecision");
                    ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].decimalPlaces = Integer.toString((int) ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].precision).length() - 1;
                    if (((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].decimalPlaces < 0)
                        ((CurrencyRecord[]) AppContext.settingsHolder.items)[curIndex].decimalPlaces = 0;

                    oCur.moveToNext();
                }
            }
        } finally {
            oCur.close();
        }
    }


    /**
     * Uses the default account's code, unless a device GUID is set and that device's account has a
     * non-empty code.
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
     * Sums Qty times price over the bill's items. On failure the error is logged and the sum
     * reached so far is returned.
     */
    public static double calculateBillItemsTotal(String billGuid, String date, String priceStr, int warehouse, boolean excludeRoot) {
        double result = 0;
        try {
            boolean isNullPrice = priceStr.equals("PriceNull");
            // A 10-character date gets an end-of-day time so that the whole day falls in the cost
            // range.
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
                    // "PriceNull" selects the costing method over 2000-01-01 to date. Any other
                    // value is read as a Materials column name, and a material not found counts as
                    // 0.
                    if (isNullPrice) {
                        price = MaterialQueries.getCostByMethod(matGuid, warehouse, excludeRoot, false, "2000-01-01", date);
                    } else {
                        price = AppContext.getSecondaryDatabase().getValueDouble("Materials", priceStr, "GUID = '" + matGuid + "'", 0.0);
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
     * Renames directly when external storage is writable. Otherwise it goes through the document
     * folder in documentExternal, and with no folder configured nothing happens. Errors are
     * logged, not thrown.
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
                            // DocumentFile.renameTo takes only a display name. On this path the
                            // file stays in its folder and only to's name is used.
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
     * Builds bill totals from the editors and the precomputed subtotals. Each percent flag decides
     * whether its editor holds a percent or an amount, and the other member stays 0 until the
     * passes below fill it.
     */
    public static BillTotals2 calculateTotals(AmountValues amountValues, ArbDBEditTotal editDiscount, ArbDBEditTotal editExtra, ArbDBEditTotal editTax, ArbDBEditTotal editAdditional1, ArbDBEditTotal editAdditional2, ArbDBEditTotal editAdditional3, boolean discountPercent, boolean extraPercent, boolean isPercent, double coefficient) {

        BillTotals2 result = new BillTotals2();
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

        // Gross starts from subtotalD. Discount, extra, tax and then the deductions are applied to
        // it in that order.
        result.grossTotal = result.subtotalD;
        // two passes so the discount and the extra can each be based on the other, in the configured order
        boolean toggle = AppOptions.numberB == 1;
        // Each pass handles only one of discount and extra, so each is computed exactly once.
        // numberB 1 computes the discount first and bases the extra on subtotalD minus the
        // discount. numberB 2 computes the extra first and bases the discount on subtotalD plus
        // the extra. Any other value bases both on subtotalD. With subtotalD 200, a 10% discount
        // and a 5% extra: numberB 1 gives 20 and 9 (gross 189), numberB 2 gives 10 and 21 (gross
        // 189), and any other value gives 20 and 10 (gross 190).
        for (int index = 0; index < 2; index++) {
            boolean flag = toggle;
            if (flag) {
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


        result.grossTotal = (result.grossTotal - result.discountAmount) + result.extraAmount;
        if (isPercent) {
            // The tax percent applies to the amount after discount and extra. A gross of 189 at
            // 15% gives 28.35 tax and a gross of 217.35.
            result.taxAmount = (result.taxPercent * result.grossTotal) / 100.0;
        }
        result.grossTotal += result.taxAmount;
        // netTotal is the gross less the three deductions, so 217.35 with deductions of 10, 5 and
        // 2 gives 200.35.
        result.netTotal = result.grossTotal - ((result.deductionOne + result.deductionTwo) + result.deductionThree);

        // Scaling happens after all the arithmetic. The percents, subtotalA, subtotalB, amount and
        // count keep their unscaled values.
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

}
