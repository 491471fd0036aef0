/*
 * Static helpers over the accounting tables: they check account balances against limits, insert
 * new accounts, compute balances and debit/credit totals from posted entry items, and build
 * comma-separated quoted GUID lists for SQL IN clauses. The list builders getDescendantGuids,
 * getChildAccountGuids, getAccountGuidsSql and getCustomerGuidsSql feed the IN clauses of the
 * totals queries. getAccountGuidsSql chooses between the item-based list for type 3 accounts and
 * the ParentGUID tree for other types. Queries are built by string concatenation. Tree and
 * account-setting lookups read the server database (getServerDb), while balance and total sums
 * read the local one (getDatabase). Several read methods catch exceptions, log them through
 * ArbGlobal.addError with a code, and return a default, while checkBalanceWarnings, insertAccount
 * and updateAccountBalances declare throws Exception.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared abstract and holds only static methods, so callers use it through the class name.
 */
public abstract class  AccountUtils
{

    /**
     * Checks each distinct AccGUID in the cursor against two limits, the maximum balance
     * (WarnBalance) and the account nature (TypeBalance). A check runs when its app option is on
     * or the matching allow_..._account view state is off. A violation throws an Exception
     * carrying the message when that state is off; otherwise it is shown with
     * activity.showMesDialog and the scan continues. The cursor is left after its last row.
     */
    public static void checkBalanceWarnings(
            ScreenBaseActivity activity,
            ArbDbCursor account
    ) throws Exception
    {
        String accGuid;
        String accName;
        double maxBalance;
        double accBalance;
        int warnBalance, typeBalance;

        // AccGUIDs already checked, so an account repeated over several cursor rows is reported at
        // most once, using the values of its first row.
        List<String> done = new ArrayList<>();

        for ( account.moveToFirst(); !account.isAfterLast(); account.moveToNext())
        {
            accGuid = account.getGuid("AccGUID");
            if (done.contains(accGuid))
                continue;

            done.add(accGuid);
            accName = account.getStr("AccName");
            maxBalance = account.getDouble("MaxBalance");
            accBalance = account.getDouble("AccBalance");
            warnBalance = account.getInt("WarnBalance");
            typeBalance = account.getInt("TypeBalance");

            // Because a disallowed violation throws, the first one ends the loop and later
            // accounts in the cursor are not checked.
            if (AppOptions.isWarnBalance || !AppStorage.isViewIdState("allow_balance_account")) {
                // WarnBalance 1 treats MaxBalance as an upper bound: MaxBalance 500 with
                // AccBalance 650 triggers the message, and 500 itself does not.
                if (warnBalance == 1) {
                    if (maxBalance < accBalance) {
                        String text = SqlHelpers
                                .newBuilderTwo(AppContext.translate("Account") + ": " + accName, "\n")
                                .append(AppContext.translate("Account exceeded the maximum balance"))
                                .append("\n")
                                .append(AppContext.translate("Estimated budget")).append(": ")
                                .append(AppStorage.formatAmount(maxBalance, true))
                                .append("\n")
                                .append(AppContext.translate("Current balance")).append(": ")
                                .append(AppStorage.formatAmount(accBalance, true))
                                .toString();

                        // Without the allow state the message becomes an exception; with it, only
                        // a dialog is shown.
                        if (!AppStorage.isViewIdState("allow_balance_account"))
                            throw new Exception(text);

                        activity.showMesDialog(text);
                    }
                } else if (warnBalance == 2) {
                    // WarnBalance 2 mirrors the check on the negative side: MaxBalance 500 becomes
                    // -500, so AccBalance -650 triggers it and -400 does not. The negated value is
                    // what the message shows as the estimated budget.
                    maxBalance = maxBalance * -1;
                    if (maxBalance > accBalance) {
                        String text = SqlHelpers
                                .newBuilderTwo(AppContext.translate("Account") + ": " + accName, "\n")
                                .append(AppContext.translate("Account exceeded the maximum balance"))
                                .append("\n")
                                .append(AppContext.translate("Estimated budget")).append(": ")
                                .append(AppStorage.formatAmount(maxBalance, true))
                                .append("\n")
                                .append(AppContext.translate("Current balance")).append(": ")
                                .append(AppStorage.formatAmount(accBalance, true))
                                .toString();

                        // Same throw-or-dialog rule as the upper-bound case.
                        if (!AppStorage.isViewIdState("allow_balance_account"))
                            throw new Exception(text);

                        activity.showMesDialog(text);
                    }
                }
            }

            // TypeBalance 1 flags a balance below zero, 2 flags one above zero, and 0 skips the
            // check; a balance of exactly zero never triggers either.
            if (AppOptions.isWarnNature || !AppStorage.isViewIdState("allow_nature_account")) {
                if (typeBalance != 0)
                {

                    if (typeBalance == 1 && accBalance < 0)
                    {
                        String text = SqlHelpers
                                .newBuilderTwo(AppContext.translate("Account") + ": " + accName, "\n")
                                .append(AppContext.translate("Please note the nature of the account has become creditor"))
                                .append("\n")
                                .append(AppContext.translate("Current balance")).append(": ")
                                .append(AppStorage.formatAmount(accBalance, true))
                                .toString();

                        // Same throw-or-dialog rule, keyed on the nature view state instead of the
                        // balance one.
                        if (!AppStorage.isViewIdState("allow_nature_account"))
                            throw new Exception(text);

                        activity.showMesDialog(text);
                    }
                    else if (typeBalance == 2 && accBalance > 0)
                    {
                        String text = SqlHelpers
                                .newBuilderTwo(AppContext.translate("Account") + ": " + accName, "\n")
                                .append(AppContext.translate("Please note the nature of the account has become debitor"))
                                .append("\n")
                                .append(AppContext.translate("Current balance")).append(": ")
                                .append(AppStorage.formatAmount(accBalance, true))
                                .toString();

                        if (!AppStorage.isViewIdState("allow_nature_account"))
                            throw new Exception(text);

                        activity.showMesDialog(text);
                    }
                }
            }

        }

    }

    /**
     * Static function to insert record into database data table
     *
     * @return the Guid
     */
    public static String insertAccount(
            String parentAccGuid,
            boolean isDown,
            String customerName,
            String customerLatinName,
            String newGuid,
            int typeBalance
    ) throws Exception {
        // Copies GUID (as ParentGUID), FinalGUID and Type from the parent row through INSERT ...
        // SELECT. If parentAccGuid matches no account, no row is inserted, yet the GUID is still
        // returned.
        String q;

        // Check if guid is empty
        if (newGuid.equals("00000000-0000-0000-0000-000000000000"))
            newGuid = ArbSQLGlobal.newGuid();

        // If latin name is empty then use Name for it
        if (customerLatinName.equals(""))
            customerLatinName = customerName;

        // Next number is one above the current maximum; the default 0 makes the first account on
        // an empty table number 1.
        int num = AppContext.getDatabase().getIntSQL(" select Max(Number) As Num from Accounts ", "Num", 0) + 1;

        // Code is generated from the Accounts table relative to parentAccGuid before the insert
        // runs.
        String curCode = BondCodes.generateCodeFromDb("Accounts", parentAccGuid, "", true);
        // Name and LatinName go through sqlText for quote doubling, while the code, dates and
        // GUIDs are placed inside single quotes unchanged. Notes is set to an empty string and
        // IsView to 1.
        q = " insert into Accounts (" +
                " Number, " +
                " Code, " +
                " Name, " +
                " LatinName, " +
                " ParentGUID, " +
                " FinalGUID, " +
                " Type, " +
                " TypeBalance, " +
                " Notes, " +
                " IsView, " +
                " ModifiedDate, " +
                " UserGUID, " +
                " Guid " +
                " ) " +
                " Select " + Integer.toString(num) + ", " +
                "'" + curCode + "', " +
                sqlText(customerName) + ", " +
                sqlText(customerLatinName) + ", " +
                "GUID, " +
                " FinalGUID, " +
                " Type, " +
                Integer.toString(typeBalance) + ", " +
                " '', " +
                "1, " +
                "'" + AppContext.getDateTimeNow() + "', " +
                "'" + AppContext.currentUserGuid + "', " +
                "'" + newGuid + "' " +
                " from Accounts " +
                " where GUID = '" + parentAccGuid + "'";

        AppContext.getDatabase().execSQL(q);
        // The same statement text, with the same Number, Code and Guid literals, is replayed on
        // the server database only when online sync is ready and isDown is set.
        if (AppOptions.isSyncOnlineReady() && isDown)
            AppContext.getServerDb().execSQL(q);

        boolean flagUpdate = false;
        // UserAcc access is granted only for appType 2 with account-only view, no discount
        // permission, an all-zero settings accountGuid and isCustomizeAcc on.
        if (AppStorage.appType == 2)
        {
            if (AppStorage.settings.isShowAccountOnly &&
                    !AppStorage.discountAllowed &&
                    AppStorage.settings.accountGuid.equals("00000000-0000-0000-0000-000000000000"))
                flagUpdate = AppStorage.settings.isCustomizeAcc;
        }

        // ************************************************
        // Make access
        if (flagUpdate) {

            q = " insert into UserAcc (" +
                    "GUID, " +
                    "UserGUID, " +
                    "AccountGUID" +
                    ") values (" +
                    "'" + ArbSQLGlobal.newGuid() + "', " +
                    "'" + AppContext.currentUserGuid + "', " +
                    "'" + newGuid + "'" +
                    ")";

            AppContext.getDatabase().execSQL(q);
            // Unlike the account insert, this replay does not depend on isDown.
            if (AppOptions.isSyncOnlineReady())
                AppContext.getServerDb().execSQL(q);

            //update user details
            try {
                // Touching the user's ModifiedDate is best effort: it is skipped when read-only, a
                // failure is logged under DB108, and the new Guid is still returned.
                if (!AppContext.isReadOnly) {
                    q = " update Users set" +
                            " ModifiedDate = '" + AppContext.getDateTimeNow() + "'" +
                            " where GUID = '" + AppContext.currentUserGuid + "'";

                    AppContext.getDatabase().execSQL(q);
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB108", ex);
            }

        }

        return newGuid;
    }

    private static String sqlText(String value)
    {
        // Wraps value in single quotes and doubles embedded quotes, so it's becomes 'it''s'; a
        // null value throws NullPointerException.
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Function get child items guid sql
     */
    public static String getChildAccountGuids(
            String parentGuid
    )
    {
        // Builds a list like " 'g1', 'g2', 'g3'" from the AccountItems rows under parentGuid in
        // Number order. Each item is followed by its Accounts descendants from getDescendantGuids,
        // starting at level 1. The result is empty when there are no items, and parentGuid itself
        // is not included.
        String guid, q;
        String guidsTxt = "";
        ArbDbCursor cursor = null;

        q = " select AccountGUID from AccountItems " +
                "where ParentGUID = '" + parentGuid + "' order by Number ";

        // Reads the server database, as the descendant lookup does.
        cursor = AppContext.getServerDb().rawQuery(q);

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                guid = cursor.getGuid("AccountGUID");

                if (guidsTxt.equals(""))
                    guidsTxt += " '" + guid + "'";
                else
                    guidsTxt += ", '" + guid + "'";

                // isItem false keeps the item GUID from being added a second time at the start of
                // its own subtree.
                String txt = getDescendantGuids(1, guid, false);
                if (!txt.equals("")) {
                    if (guidsTxt.equals(""))
                        guidsTxt += " " + txt;
                    else
                        guidsTxt += ", " + txt;
                }

                cursor.moveToNext();
            }

        } catch (Throwable th) {
            // On failure the cursor is closed and the error rethrown unchanged; on success it is
            // closed after the loop.
            if (cursor != null)
                cursor.close();
            throw th;
        }
        cursor.close();

        return guidsTxt;
    }

    // account balance statics
    public static double getAccountBalance(
            String accGuid,
            String cusGuid,
            boolean isBulk
    )
    {
        // Returns 0 for an all-zero accGuid. With MSSQL sync, one stored procedure supplies the
        // whole result. Otherwise the result is the account part plus, for a non-zero cusGuid, POS
        // invoice totals and POS bond amounts.
        double celBalance = 0;
        ArbDbCursor cursor = null;
        String q;

        if (accGuid.equals("00000000-0000-0000-0000-000000000000"))
            return celBalance;

        try {

            if (AppOptions.isMssqlSyncEnabled()) {
                // The procedure receives the current time, the account, the GUID of the account
                // settingsHolder finds for its uuid, an all-zero GUID, an empty string and 1. Its
                // Balance column is returned, defaulting to 0, and the customer parts below are
                // skipped.
                q = " exec proGetBalanceAccount '" +
                        AppContext.getDateTimeNow() +
                        "', '" + accGuid +
                        "', '" + AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).guid +
                        "', '" + "00000000-0000-0000-0000-000000000000" +
                        "', '" + "" +
                        "', " + 1;
                return AppContext.getDatabase().getDoubleSQL(q, "Balance", 0);
            }

            // isBulk reads the Debit and Credit stored on the Accounts row, which
            // updateAccountBalances adjusts, instead of summing entry items.
            if (isBulk)
            {
                q = " select (Accounts.Debit - Accounts.Credit) as Total" +
                        " from Accounts " +
                        " where Accounts.GUID = '" + accGuid + "' ";
            } else {
                q = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total" +
                        " from EntryBonds " +
                        " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                        " where EntryBondsItems.AccountGUID = '" + accGuid + "' ";
                // Only posted entries outside the recycle bin count, the same filter used by the
                // totals methods.
                q += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
            }

            cursor = AppContext.getDatabase().rawQuery(q);
            try {
                cursor.moveToFirst();

                // Adds Total only when the query produced a row.
                if (!cursor.isAfterLast())
                    celBalance += cursor.getDouble("Total");
            } finally {
                cursor.close();
            }

            if (!cusGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // Non-exported, non-recycled POS invoices of pay type 1 for the customer add
                // TotalNet, negated when the pattern's TypeMerge is 1. For example, an invoice of
                // 300 and a TypeMerge 1 invoice of 50 add 250.
                q = "  select " +
                        " sum(Pos.TotalNet *      case PosPatterns.TypeMerge        when 1 then -1        else 1      end  ) as Total" +
                        " from Pos " +
                        " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID" +
                        " where (Pos.CustomerGUID = '" + cusGuid + "')" +
                        " and (Pos.IsRecycleBin = 0)" +
                        " and (Pos.PayType = " + Integer.toString(1) + ")" +
                        " and (Pos.IsExport = " + "0)" + " ";

                cursor = AppContext.getDatabase().rawQuery(q);
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast())
                        celBalance = celBalance + cursor.getDouble("Total");
                } finally {
                    cursor.close();
                }

                // Non-exported, non-recycled POS bonds whose ContraAccGUID is the account add
                // Credit-Debit; this filter uses accGuid, not cusGuid.
                q = " select sum(Credit-Debit) as Total" +
                        " from PosBonds where (ContraAccGUID = '" + accGuid +"')" +
                        " and (IsExport = " + "0)" +
                        " and (PosBonds.IsRecycleBin = 0) ";

                cursor = AppContext.getDatabase().rawQuery(q);
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast())
                        celBalance += cursor.getDouble("Total");
                } finally {
                    cursor.close();
                }
            }

        } catch (Exception ex) {
            // Errors are logged under DB481 and the balance gathered so far is returned, so a
            // failure in a later query yields the earlier parts only.
            ArbGlobal.addError("DB481", ex);
        }

        return celBalance;
    }

    public static Totals getDebitCreditTotals(
            String dateFrom,
            String dateUntil,
            String accGuid,
            String curGuid,
            String costGuid,
            String patternsGuid,
            boolean isUntil,
            boolean isAllType
    )
    {
        // Sums debit and credit of posted, non-recycled entry items in accGuid's account set (from
        // getAccountGuidsSql). The entries are dated from dateFrom through dateUntil, and isUntil
        // makes dateUntil exclusive. Amounts are converted to currency curGuid, and any failure
        // returns a fresh Totals, discarding partial sums.
        String q;
        ArbDbCursor cursor = null;
        Totals total = new Totals();

        try {
            // The Bills, BillsPatterns, Bonds and BondsPatterns joins serve the pattern filter
            // below.
            q = " select " +
                        "    EntryBondsItems.Date, " +
                        "    EntryBondsItems.Debit, " +
                        "    EntryBondsItems.Credit," +
                        "    EntryBondsItems.CurrencyGUID," +
                        "    EntryBondsItems.CurrencyVal " +
                        "  from EntryBonds " +
                        "    inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                        "    inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
                        "    left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID " +
                        "    left join Bills on EntryBonds.GUID = Bills.EntryGUID " +
                        "   left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
                        "  left join Bonds on EntryBonds.GUID = Bonds.EntryGUID " +
                        "   left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID " +
                        "  left join Cost on Cost.GUID = EntryBondsItems.CostGUID " +
                        "    left join Users on Users.GUID = EntryBonds.UserGUID " +
                        "   where ";

            // For a non-group account the list holds accGuid and its descendants; for type 3 it
            // holds the AccountItems members and their descendants.
            q += "EntryBondsItems.AccountGUID in (" + getAccountGuidsSql(accGuid) + ") ";

            // From
            q += " and EntryBonds.Date >= '" + dateFrom + "' ";

            // Until
            if (isUntil)
                q += " and EntryBonds.Date < '" + dateUntil + "' ";
            else
                q += " and EntryBonds.Date <= '" + dateUntil + "' ";

            q += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

            // Cost
            if (!costGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                // The cost filter matches the cost itself or its direct children only; deeper cost
                // levels are not included.
                q += " and (" +
                        "EntryBondsItems.CostGUID = '" + costGuid + "'" +
                        " or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGuid + "')" +
                        ")";
            }

            // patterns
            if (!patternsGuid.equals(""))
            {
                // patternsGuid must already be a quoted, comma-separated GUID list. Entries from a
                // bill or bond pass only when its pattern is listed. When isAllType is true,
                // entries linked to neither a bond nor a bill also pass.
                q += " and (" +
                        ArbConvert.BoolToSql(isAllType) + " = 1" +
                        " and (Coalesce(Bonds.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' and " +
                        "Coalesce(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') " +
                        "or BillsPatternsGUID in (" + patternsGuid + ") " +
                        "or BondsPatternsGUID in (" + patternsGuid + ") " +
                        ")";
            }

            try {
                cursor = AppContext.getDatabase().rawQuery(q);
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {

                    // Rate of curGuid on this row's date; it is used when the entry's own currency
                    // differs from curGuid.
                    double cur = AppContext.getCurrencyRate(curGuid, cursor.getDate("Date"));

                    String curEntryGuid = cursor.getGuid("CurrencyGUID");
                    double curEntryVal = cursor.getDouble("CurrencyVal");
                    double de = cursor.getDouble("Debit");
                    double cr = cursor.getDouble("Credit");

                    // only entries with a currency are counted
                    if (!curEntryGuid.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        // When the entry is already in curGuid (compared case-insensitively) and
                        // has a non-zero CurrencyVal, that stored value replaces the looked-up
                        // rate. For example, Debit 1500 with CurrencyVal 1.5 adds 1000 to low.
                        if (curGuid.toUpperCase().equals(curEntryGuid.toUpperCase()) && curEntryVal != 0)
                            cur = curEntryVal;

                        de /= cur;
                        cr /= cur;

                        // Converted debit accumulates in total.low and credit in total.high.
                        total.low += de;
                        total.high += cr;
                    }

                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc027", ex);
            return new Totals();
        }

        return total;
    }

    public static double getAccountTotal(String accountGuid, String costGuid)
    {
        // Debit minus credit, unconverted, over posted, non-recycled entry items of accountGuid's
        // account set, optionally narrowed to a cost and its direct children. Returns 0 for an
        // all-zero accountGuid, or when the query fails, with the error logged under DB481.
        String q;
        double total = 0;

        if (accountGuid.equals("00000000-0000-0000-0000-000000000000"))
            return total;

        try {

            q = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total" +
                    " from EntryBonds " +
                    " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                    " where ";

            q += "EntryBondsItems.AccountGUID in (" + getAccountGuidsSql(accountGuid) + ") ";

            q += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

            if (!costGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                q += " and (" +
                        "EntryBondsItems.CostGUID = '" + costGuid + "'" +
                        " or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGuid + "')" +
                        ")";
            }

            // Closed in finally so an error while reading still releases the cursor before the
            // outer catch logs it.
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDatabase().rawQuery(q);
                cursor.moveToFirst();

                if (!cursor.isAfterLast())
                    total = cursor.getDouble("Total");
            } finally {
                if (cursor != null)
                    cursor.close();
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB481", ex);
        }

        return total;
    }

    /**
     * Function get force cost guid
     */
    public static String getForcedCostCenter(
            String accountGuid
    ) {
        // Returns the account's CostGUID only when reports are allowed, the GUID is non-zero and
        // the row has IsForceCostCenter set. Every other path, including errors logged under
        // DB201, returns the all-zero GUID.
        ArbDbCursor cursor = null;
        String res = "00000000-0000-0000-0000-000000000000";
        String q;

        if (!AppOptions.isReportAllowed())
            return res;

        if (accountGuid.equals("00000000-0000-0000-0000-000000000000"))
            return res;

        try {

            q = " select IsForceCostCenter, CostGUID" +
                    " from Accounts " +
                    " where GUID = '" + accountGuid + "'";

            // Account settings are read from the server database.
            cursor = AppContext.getServerDb().rawQuery(q);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
                if (cursor.getBool("IsForceCostCenter")) {
                    res = cursor.getGuid("CostGUID");
                }

        } catch (Exception ex) {
            ArbGlobal.addError("DB201", ex);
        } finally {
            // Close failures are logged separately so they cannot replace the value already
            // chosen.
            if (cursor != null)
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB201", ex);
                }
        }

        return res;
    }

    // ********************************************
    // ***** Statics Function

    public static double getMaterialsValue(
            String webExprVal,
            boolean isByPay,
            String dateFrom,
            String dateTo,
            String costGuid,
            int method
    ) {
        // Values the net quantity of each material moved by posted, non-recycled bills dated from
        // dateFrom through dateTo. Input patterns count positive and all others negative, and each
        // row's qty times price is summed. For example, 10 in and 4 out at price 2 adds 12. Errors
        // propagate; only the cursor is closed.
        String q;
        ArbDbCursor cursor = null;
        double total = 0;

        try {
            String qtAs = " \t  case BillsPatterns.IsInput " +
                    " \t    When 1 then 1 " +
                    " \t    else -1 " +
                    " \t  end ";

            // webExprVal is raw SQL used both as the Price column and in GROUP BY, so a material
            // with several price values yields one row per value.
            q = " select Materials.GUID as MatGUID " +
                    " ,sum(  " +
                    "\t  BillItems.Qty * " + qtAs +
                    "  ) as Qty " +
                    " ," + webExprVal + " as Price " +
                    " from Bills  " +
                    " inner join BillItems ON Bills.GUID = BillItems.ParentGUID  " +
                    " inner join BillsPatterns ON Bills.BillsPatternsGUID = BillsPatterns.GUID " +
                    " inner join Materials ON Materials.GUID = BillItems.MaterialGUID " +
                    " where Bills.Date >= '" + dateFrom + "' " +
                    "and Bills.Date <= '" + dateTo + "' " +
                    "and (Bills.IsRecycleBin = 0)  and (Bills.IsPosted = 1) ";

            // cost guid
            if (!costGuid.equals("00000000-0000-0000-0000-000000000000"))
                q += " and (" +
                        "Bills.CostGUID = '" + costGuid + "'" +
                        " or Bills.CostGUID in (select GUID from Cost where ParentGUID = '" + costGuid + "')" +
                        ")";

            // Grouping by the same expression keeps Price a single value per row, as SQL requires
            // for a non-aggregated column.
            q += " group by Materials.GUID, " + webExprVal;

            cursor = AppContext.getDatabase().rawQuery(q);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String materialGuid = cursor.getGuid("MatGUID");
                double qty = cursor.getDouble("Qty");
                double price = cursor.getDouble("Price");

                // if material should re-calling prices
                if (isByPay) {
                    // With isByPay the queried price is replaced by
                    // MaterialQueries.getCostByMethod over the same date range, once per row, so a
                    // material split over several price rows is costed each time.
                    price = MaterialQueries.getCostByMethod(
                            materialGuid,
                            method,
                            false,
                            false,
                            dateFrom,
                            dateTo);
                }

                total += qty * price;

                cursor.moveToNext();
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return total;
    }

    /**
     * service functions
     */
    public static String getDescendantGuids(
            int level,
            String parentGuid,
            boolean isItem
    ) {
        // Depth-first walk of Accounts by ParentGUID, ordered by Code at each level. It produces a
        // list such as " 'P', 'C1', 'G1', 'C2'", where each child is followed by its own subtree,
        // and isItem prepends parentGuid. Called with level 0, levels 0 through 10 each query
        // their children, so at most 11 generations are listed.
        String guidsTxt, guid;
        guidsTxt = "";

        // escape on over looping
        if (level > 10)
            return guidsTxt;

        if (isItem)
            guidsTxt = SqlHelpers.concatThree(" '", parentGuid, "'");

        String q = SqlHelpers.concatThree(" select GUID from Accounts where ParentGUID = '",
                                                 parentGuid,
                                                 "' order by Code ");

        // One server query runs per visited account, since each recursive call opens its own
        // cursor.
        ArbDbCursor cursor = AppContext.getServerDb().rawQuery(q);

        try {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                guid = cursor.getGuid("GUID");
                if (guidsTxt.equals(""))
                    guidsTxt += " '" + guid + "'";
                else
                    guidsTxt += ", '" + guid + "'";

                // Descendants are appended with the same separator rule, so the list has no
                // leading comma whether or not the parent was included.
                String txt = getDescendantGuids(level + 1, guid, false);
                if (!txt.equals("")) {
                    if (guidsTxt.equals(""))
                        guidsTxt += " " + txt;
                    else
                        guidsTxt += ", " + txt;
                }

                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return guidsTxt;
    }

    /**
     * Static Function Get Account Guids Txtlist
     */
    public static String getAccountGuidsSql(
            String parentGuid
    )
    {
        // Picks the list builder by the account's Type. Type 3 uses getChildAccountGuids, with the
        // parent excluded; any other type uses getDescendantGuids with the parent included. An
        // all-zero parentGuid counts as type 1 without a lookup, and a missing row defaults to 1.
        // Errors are logged under DB009 and give an empty string.
        String strRet = "";
        int type;

        try
        {

            // Load type
            if (!parentGuid.equals("00000000-0000-0000-0000-000000000000"))
                type = AppContext.getServerDb().getValueInt("Accounts", "Type", "GUID = " + SqlQuoting.quotedGuid(parentGuid), 1);
            else
                type = 1;

            // If group
            if (type == 3)
            {
                strRet = getChildAccountGuids(parentGuid);
            }
            else
            {
                strRet = getDescendantGuids(0, parentGuid, true);
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB009", ex);
        }

        return  strRet;
    }

    public static String getCustomerGuidsSql(String accountGuid)
    {
        // Lists the Customers whose AccountGUID falls in accountGuid's account set, in the same
        // quoted list format. Returns an empty string when none match or on error (DB009).
        ArbDbCursor cursor = null;
        String q, guid, strRet = "";

        try  {
            q = "select GUID from Customers where AccountGUID in (" + getAccountGuidsSql(accountGuid) + ") ";

            cursor = AppContext.getServerDb().rawQuery(q);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    guid = cursor.getGuid("GUID");
                    if (strRet.equals(""))
                        strRet += " '" + guid + "'";
                    else
                        strRet += ", '" + guid + "'";

                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB009", ex);
            return "";
        }

        return  strRet;
    }


    /**
     * Function has balance restrictions or not
     * @return boolean
     */
    public static boolean hasBalanceRestrictions()
    {
        // True under the same conditions that gate either check in checkBalanceWarnings, so
        // callers can skip that scan when it returns false.
        return AppOptions.isWarnNature || AppOptions.isWarnBalance || !AppStorage.isViewIdState("allow_nature_account") || !AppStorage.isViewIdState("allow_balance_account");
    }

    public static void updateAccountBalances(String guid, boolean isInvert) throws Exception
    {
        // Applies the items of entry guid to the Debit and Credit stored on each affected Accounts
        // row: isInvert subtracts their sums, otherwise they are added. It runs only when SQL sync
        // is supported and the local database is SQLite2. Two calls with the same sign apply the
        // entry twice, so adding and inverting calls must pair up.
        String q;

        if (!AppOptions.isSqlSyncSupported())
            return;

        if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.SQLite2)
            return;

        String sign;
        if (isInvert)
            sign = "-";
        else
            sign = "+";

        // Correlated subqueries give each account the sums of its own items in that entry only.
        // The WHERE leaves accounts without items untouched, so no NULL sum is added to their
        // columns.
        q = " update Accounts set " +
                " Debit = Debit " + sign + " (select sum(Debit) from EntryBondsItems " +
                                        "where EntryBondsItems.ParentGUID = '" + guid + "' " +
                                        "and EntryBondsItems.AccountGUID = Accounts.GUID)," +
                " Credit = Credit " + sign + " (select sum(Credit) from EntryBondsItems " +
                                        "where EntryBondsItems.ParentGUID = '" + guid + "' " +
                                        "and EntryBondsItems.AccountGUID = Accounts.GUID)," +
                " ModifiedDate = '" + AppContext.getDateTimeNow() + "' " +
                " where GUID in (select AccountGUID from EntryBondsItems where EntryBondsItems.ParentGUID = '" + guid + "')";
        AppContext.getDatabase().execSQL(q);
    }
}
