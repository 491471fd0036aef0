/*
 * Generates record codes and moves records to the recycle bin. Each of these works two ways: with
 * MSSQL sync enabled it calls a stored procedure, otherwise it builds the SQL itself. To make a
 * code, generateCodeFromDb finds the highest numeric Code, or failing that the highest Number.
 * incrementCode adds one to its last digit run, and nextUniqueCode steps on until no filtered row
 * holds that code. When a parent GUID is used and this yields "" or "1", a child code is built
 * from the parent's own code plus a zero-padded counter.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbFormat;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class BondCodes {

    /**
     * Table names in a fixed order; the number before each entry is its array index, so inserting
     * or removing an entry shifts every later index.
     */
    public static final String tableNames[] = {
            /* 0*/"Users",
            /* 1*/"Currency",
            /* 2*/"Accounts",
            /* 3*/"Customers",
            /* 4*/"Hosts",
            /* 5*/"Tables",
            /* 6*/"Showrooms",
            /* 7*/"Printers",
            /* 8*/"Tickets",
            /* 9*/"Prices",
            /* 10*/"Parts",
            /* 11*/"Groups",
            /* 12*/"Materials",
            /* 13*/"Cost",
            /* 14*/"Stores",
            /* 15*/"Notes",
            /* 16*/"NotesCancel",
            /* 17*/"Gallery",
            /* 18*/"Taxes",
            /* 19*/"Serial",
            /* 20*/"BillsPatterns",
            /* 21*/"BondsPatterns",
            /* 22*/"PosPatterns",
            /* 23*/"PosBondsPatterns",
            /* 24*/"EntryBonds",
            /* 25*/"EntryBondsItems",
            /* 26*/"Bills",
            /* 27*/"BillItems",
            /* 28*/"Pos",
            /* 29*/"PosItems",
            /* 30*/"PosBonds",
            /* 31*/"Bonds",
            /* 32*/"TransferPatterns",
            /* 33*/"TransferOperation",
            /* 34*/"UserPower",
            /* 35*/"Patients",
            /* 36*/"Appointments",
            /* 37*/"TypeApp",
            /* 38*/"Reviews",
            /* 39*/"SalarySystems",
            /* 40*/"Shifts",
            /* 41*/"Jobs",
            /* 42*/"HrParts",
            /* 43*/"Employees",
            /* 44*/"Permanences",
            /* 45*/"OrdersWeb",
            /* 46*/"OrdersItemsWeb",
            /* 47*/"PaymentsWeb",
            /* 48*/"CurrencyBulletin",
            /* 49*/"UserStatus",
            /* 50*/"Options",
            /* 51*/"UserAcc",
            /* 52*/"Network",
            /* 53*/"StoresInventory",
            /* 54*/"StoresPos",
            /* 55*/"LocationUser",
            /* 56*/"OffersForm",
            /* 57*/"OffersFormItems",
            /* 58*/"OffersFormWithout",
            /* 59*/"OffersFormSource",
            /* 60*/"Branchs",
            /* 61*/"AssemblePatterns",
            /* 62*/"Fav",
            /* 63*/"PriceBranch",
            /* 64*/"Addy",
            /* 65*/"AssembleMaterial",
            /* 66*/"Reservations",
            /* 67*/"BillExtra",
            /* 68*/"Subscriptions",
            /* 69*/"SubscriptionBonds",
            /* 70*/"SubscriptionBondItems",
            /* 71*/"SubscriptionSystem",
            /* 72*/"PosSeparate",
            /* 73*/"AssembleOperation",
            /* 74*/"BarcodeMat",
            /* 75*/"Banknotes",
            /* 76*/"CostItems",
            /* 77*/"BalanceReconciliation",
            /* 78*/"RoleSystem",
            /* 79*/"PaymentTerms",
            /* 80*/"ListOptions",
            /* 81*/"Translation",
            /* 82*/"AccountItems",
            /* 83*/"PartItems",
            /* 84*/"Property",
            /* 85*/"PropertyItems",
            /* 86*/"InventoryStore",
    };

    /**
     * Returns seedCode when no row matching where has it. Otherwise it parses seedCode as a number
     * and adds 1 until a free code is found, returning that number formatted by ArbFormat.Double.
     * Example: with codes 5 and 6 taken, seed "5" checks 6, then 7, and returns the formatted 7. A
     * non-empty where is joined with " and " in front of the Code test.
     */
    public static String nextUniqueCode(String tableName, String seedCode, String where) {
        String codeWhere = SqlHelpers.concatFourPlain(!where.equals("") ? where.concat(" and ") : "", "Code = '", seedCode, "'");
        if (AppContext.getDatabase().getCount(tableName, codeWhere) == 0) {
            return seedCode;
        }
        double nextCode = ArbConvert.StrToDouble(seedCode) + 1.0;
        String newWhere = SqlHelpers.newBuilderTwo(!where.equals("") ? where.concat(" and ") : "", "Code = '").append(ArbFormat.Double(nextCode)).append("'").toString();
        while (AppContext.getDatabase().getCount(tableName, newWhere) > 0) {
            nextCode += 1.0;
            newWhere = SqlHelpers.newBuilderTwo(!where.equals("") ? where.concat(" and ") : "", "Code = '").append(ArbFormat.Double(nextCode)).append("'").toString();
        }
        return ArbFormat.Double(nextCode);
    }

    /**
     * Flat code for a table: the zero parent GUID with useParentGuid false adds no parent filter
     * and skips the child-code fallback.
     */
    public static String generateCode(String tableName, String where) {
        return generateCodeFromDb(tableName, "00000000-0000-0000-0000-000000000000", where, false);
    }

    /**
     * Adds 1 to the last run of digits in seed and returns only that number, dropping any letters
     * around it; blank input gives "1".
     */
    public static String incrementCode(String seed) {
        String trimmed = seed.trim();
        if (trimmed.equals("")) {
            return "1";
        }
        if (!trimmed.equals("")) {
            int index = trimmed.length() - 1;
            String suffix = "";
            double startIndex = -1.0;
            double stopIndex = -1.0;
            // Walking from the end, non-digits before the first digit are skipped while startIndex
            // is still -1, and digits are prepended to suffix. The first non-digit after them sets
            // stopIndex, and nothing more is collected. Example: "AB12C3" yields suffix "3" and
            // result 4; "A12B" yields "12" and result 13.
            while (index >= 0) {
                String currentChar = trimmed.substring(index, index + 1);
                if (currentChar.equals("0") || currentChar.equals("1") || currentChar.equals("2") || currentChar.equals("3") || currentChar.equals("4") || currentChar.equals("5") || currentChar.equals("6") || currentChar.equals("7") || currentChar.equals("8") || currentChar.equals("9")) {
                    if (startIndex == -1.0) {
                        startIndex = index;
                    }
                    if (startIndex >= 0.0 && stopIndex == -1.0) {
                        suffix = SqlHelpers.concatTwo(currentChar, suffix);
                    }
                    index--;
                } else if (startIndex <= index || stopIndex != -1.0) {
                    index--;
                } else {
                    stopIndex = index;
                    index--;
                }
            }
            // With no digits at all, suffix stays empty, number stays 0 and the result is
            // ArbFormat.Double(1.0).
            double number = 0.0;
            if (!suffix.equals("")) {
                number = ArbConvert.StrToDouble(suffix, 0.0);
            }
            return ArbFormat.Double(1.0 + number);
        }
        return "1";
    }

    /**
     * Returns the next Code for tableName within extraFilter, and under parentGuid when
     * useParentGuid is set; errors are logged with a DB code instead of thrown.
     */
    public static String generateCodeFromDb(String tableName, String parentGuid, String extraFilter, boolean useParentGuid) {
        if (AppOptions.isMssqlSyncEnabled()) {
            try {
                String str19 = extraFilter;
                // The filter reaches the procedure as a text argument, so its quotes are doubled
                // and " and " is put in front.
                if (!extraFilter.equals("")) {
                    str19 = " and " + extraFilter.replace("'", "''");
                }

                // Arguments in order: table name, parent GUID, the parent flag, the two
                // code-length settings, the fixed value 2, the filter and 1.
                String str20 = "exec proGenerateCode " + SqlQuoting.quoteSqlText(tableName);
                String str21 = str20 + ", " + SqlQuoting.quotedGuid(parentGuid);
                String str22 = str21 + ", " + SqlQuoting.boolToFlag(useParentGuid);
                String str23 = str22 + ", " + Integer.toString(SettingsActivity.countAdditionalCode);
                String str24 = str23 + ", " + Integer.toString(SettingsActivity.countCodeMaterials);
                String str25 = str24 + ", " + Integer.toString(2);
                String str26 = str25 + ", " + SqlQuoting.quoteGuidOrDefault(str19);
                String str27 = str26 + ", 1";

                ArbDbCursor csr = AppContext.getDatabase().rawQuery(str27);
                try {
                    csr.moveToFirst();
                    // The first row's NewCode column is the result; an empty result set gives "".
                    if (csr.isAfterLast() == false) {
                        return csr.getStr("NewCode");
                    }
                } finally {
                    if (csr != null) {
                        csr.close();
                    }
                }
                return "";
            } catch (Exception e) {
                ArbGlobal.addError("DB506", e, false);
                return "";
            }
        } else {
            double number;
            String str;
            String str3;
            String str5;
            try {
                String extraFilter2 = extraFilter;
                // Materials are grouped by GroupGUID, every other table by ParentGUID; the
                // condition is ANDed onto extraFilter.
                if (useParentGuid) {
                    if (!extraFilter.equals("")) {
                        extraFilter2 = extraFilter.concat(" and ");
                    }

                    if (tableName.equals("Materials")) {
                        extraFilter2 = extraFilter2 + " (GroupGUID = '" + parentGuid + "') ";
                    } else {
                        extraFilter2 = extraFilter2 + " (ParentGUID = '" + parentGuid + "') ";
                    }

                }

                // Selects the Code whose integer value equals the largest integer Code; MySQL and
                // Web use CONVERT to UNSIGNED INTEGER, MSSQL and the rest CAST to bigint. The
                // filter is applied both inside the subquery and to the outer rows, so the maximum
                // is taken within the same subset.
                String str4 = " select Code from " + tableName + " where ";
                if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    str4 = str4 + " (CAST([Code] as bigint) = (SELECT Max(COALESCE(CAST([Code] as bigint), 0)) ";
                } else if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MySQL || AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.Web) {
                    str4 = str4 + " (CONVERT(Code, UNSIGNED INTEGER) = (SELECT Max(COALESCE(CONVERT(Code, UNSIGNED INTEGER), 0)) ";
                } else {
                    str4 = str4 + " (CAST([Code] as bigint) = (SELECT Max(COALESCE(CAST([Code] as bigint), 0)) ";
                }

                str = str4 + " from " + tableName + " ";

                if (!extraFilter2.equals("")) {
                    str = str + " where " + extraFilter2;
                }

                str = str + " )) ";

                if (!extraFilter2.equals("")) {
                    str = str + " and " + extraFilter2;
                }

                String seed = AppContext.getDatabase().getValueSQL(str, "Code", "");
                // With no matching Code row, the table's highest Number under the same filter
                // seeds the code instead.
                if (seed.equals("")) {
                    seed = Integer.toString(AppContext.getDatabase().getValueMax(tableName, "Number", extraFilter2));
                }

                ArbGlobal.addMes("code00:" + seed);
                String codeStep = incrementCode(seed);
                ArbGlobal.addMes("code01:" + codeStep);
                str3 = nextUniqueCode(tableName, codeStep, extraFilter2);
            } catch (Exception e4) {
                ArbGlobal.addError("DB507", e4);
                str3 = "";
            }

            // Without a parent, or when the code found is neither "" nor "1", that code is
            // returned; otherwise a code is built from the parent's own code.
            if (!useParentGuid || !str3.equals("") && !str3.equals("1")) {
                return str3;
            }

            try {
                // Child digit count is the code-length setting plus one, never fewer than 3;
                // Accounts use countAdditionalCode, every other table countCodeMaterials.
                if (tableName.equals("Accounts")) {
                    number = SettingsActivity.countAdditionalCode;
                } else {
                    number = SettingsActivity.countCodeMaterials;
                }
                int countZero = (int) number + 1;
                if (countZero < 3) {
                    countZero = 3;
                }
                // For Materials, the group's Code is padded on the right with zeros to countZero
                // characters and "1" is appended; group code "12" with countZero 3 gives "1201".
                if (tableName.equals("Materials")) {
                    str5 = AppContext.getDatabase().getValueStr("Groups", "Code", " GUID = '" + parentGuid + "'", "");
                    while (str5.length() < countZero) {
                        str5 = str5 + "0";
                    }
                    return str5 + "1";
                }
                // Other tables take the parent's Code plus a counter left-padded to countZero
                // digits, tried from 1 upward until no row has it; parent "4" with countZero 3
                // gives "4001", or "4002" if that exists.
                String valueSQL = AppContext.getDatabase().getValueSQL("select Code from " + tableName + " where GUID = '" + parentGuid + "'", "Code", "");
                int n4 = 1;
                while (n4 != 0) {
                    String str7 = Integer.toString(n4);
                    while (str7.length() < countZero) {
                        str7 = "0" + str7;
                    }
                    String codeCandidate = valueSQL + str7;
                    if (AppContext.getDatabase().getCount(tableName, "Code = '" + codeCandidate + "'") == 0) {
                        str3 = codeCandidate;
                        n4 = 0;
                    } else {
                        n4++;
                    }
                }
            } catch (Exception e5) {
                // On failure str3 keeps the "" or "1" found above.
                ArbGlobal.addError("DB508", e5);
            }

            return str3;
        }
    }

    /**
     * Marks one record as recycled instead of deleting it; database errors propagate to the
     * caller.
     */
    public static void moveToRecycleBin(String tableName, String entityGuid) throws Exception {
        if (AppOptions.isMssqlSyncEnabled()) {
            // Sync mode calls the table's own proSend<table>RecycleBin procedure with the GUID,
            // current user, device save value and device ID.
            String str52 = SqlHelpers.newBuilderFive("exec proSend", tableName, "RecycleBin '", entityGuid, "', '")
                    .append(AppContext.currentUserGuid).append("', ").append(AppContext.getDeviceSave())
                    .append(", ").append(AppContext.deviceId).toString();
            AppContext.getDatabase().execSQL(str52);
            return;
        }
        String str = " update ";
        // Locally the row is updated through bound parameters, matched by GUID: the recycled flag,
        // the device fields, the current date-time as ModifiedDate and the current user.
        String str2 = SqlHelpers.concatThree(str, tableName, " set "
                + " IsRecycleBin = ?, "
                + " DeviceSave = ?, "
                + " DeviceID = ?,"
                + " ModifiedDate = ?, "
                + " UserGUID = ? "
                + " where GUID = ? ");
        ArbDbStatement csr = AppContext.getDatabase().compileStatement(str2);
        try {
            csr.bindBool(1, true);
            csr.bindInt(2, AppContext.getDeviceSave());
            csr.bindInt(3, AppContext.deviceId);
            csr.bindDateTime(4, AppContext.getDateTimeNow());
            csr.bindGuid(5, AppContext.currentUserGuid);
            csr.bindGuid(6, entityGuid);
            csr.executeUpdate();
        } finally {
            csr.close();
        }
    }
}
