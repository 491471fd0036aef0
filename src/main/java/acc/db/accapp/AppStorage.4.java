package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLConst;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import java.util.ArrayList;

/**
 * Static-only holder; nothing here is instance state.
 */
public abstract class AppStorage {

    public static String basePath = "";
    public static StatRecord[] entries;
    public static boolean dirty;

    public static String bondsPatternGuids = "";

    // ==================== Operation Persistence: رصيد ====================

    public static void saveEntryBondItems(ScreenBaseActivity activity, String parentGUID, ArrayList<EntryData> itemsList, boolean currencySplit, boolean enforceBalance, int mode) throws Exception {
        // Saves the items of one entry either through server procedures, when MSSQL sync is on, or
        // by rewriting EntryBondsItems locally. An all-zero parent GUID is rejected before
        // anything is written.
        if (parentGUID.equals("00000000-0000-0000-0000-000000000000")) {
            throw new Exception("Error Entry GUID");
        }

        String value;

        if (AppSettings.isMssqlSyncEnabled()) {
            value = SqlHelpers.newBuilderOne(
                    SqlHelpers.appendEscaped(parentGUID, new StringBuilder("exec proDeleteDetailsBond ")))
                    .append(ArbSQLConst.NewLineSQL).toString();

            int cntCommand = 1;
            int cnt = 0;

            // Only rows with a non-zero b and a nonzero e or f are sent. With currencySplit, pass
            // 0 sends rows with e > 0 and pass 1 rows with f > 0, and cnt numbers them across both
            // passes.
            for (int a = 0; a <= (currencySplit ? 1 : 0); a++) {
                for (int i = 0; i < itemsList.size(); i++) {
                    if (!itemsList.get(i).b.equals("00000000-0000-0000-0000-000000000000")
                            && (itemsList.get(i).e != 0 || itemsList.get(i).f != 0)) {
                        if (!currencySplit || ((itemsList.get(i).e > 0 && a == 0) || (itemsList.get(i).f > 0 && a == 1))) {
                            if (itemsList.get(i).n.equals("") || itemsList.get(i).o.equals("")) {
                                throw new Exception("Error Date Items");
                            } else if (itemsList.get(i).i.equals("00000000-0000-0000-0000-000000000000")) {
                                throw new Exception("Error CurrencyGUID Items");
                            } else {
                                cnt++;

                                // One proAddEntryItem call per item; the batch is flushed every 100 calls
                                StringBuilder sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(parentGUID,
                                        SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(value, "exec proAddEntryItem ")
                                                .append(SqlQuoting.boolToFlag(AppSettings.isActiveProfile())).toString(), ", ")), ", ");
                                sql = SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.appendInt(cnt,
                                        SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(itemsList.get(i).a, sql), ", ")), ", ")
                                        .append(SqlQuoting.quoteText(itemsList.get(i).n)).toString(), ", ")
                                        .append(SqlQuoting.quoteOrEmpty(itemsList.get(i).o)).toString(), ", ");
                                sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(itemsList.get(i).b, sql), ", ");
                                sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendDouble(SqlHelpers.newBuilderTwo(
                                        SqlHelpers.appendDouble(SqlHelpers.newBuilderTwo(SqlHelpers.appendDouble(
                                                SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(itemsList.get(i).d, sql), ", "),
                                                itemsList.get(i).e), ", "), itemsList.get(i).f), ", "),
                                        itemsList.get(i).g), ", ");
                                sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(itemsList.get(i).h, sql), ", ");
                                sql = SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.appendDouble(
                                        SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(itemsList.get(i).i, sql), ", "),
                                        itemsList.get(i).l), ", ")
                                        .append(SqlQuoting.quoteSqlText(itemsList.get(i).m)).toString(), ", ");
                                value = SqlHelpers.newBuilderOne(SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(itemsList.get(i).j, sql), ", ")
                                        .append(SqlQuoting.quoteSqlText(AppGlobal.getString(2131886173))).toString())
                                        .append(ArbSQLConst.NewLineSQL).toString();
                                cntCommand++;

                                // The first batch also carries the proDeleteDetailsBond call
                                // because cntCommand starts at 1. It therefore goes out after 100
                                // items, and later batches, restarting at 0, after 101. Calls that
                                // remain are sent together with proEndSaveEntry below.
                                if (cntCommand > 100) {
                                    AppGlobal.getDb().execSQL(value);
                                    value = "";
                                    cntCommand = 0;
                                }
                            }
                        }
                    }
                }
            }

            // Balance enforcement is sent to the server only if posting is enabled, and never
            // while appState.locked is set unless flagK is.
            if (enforceBalance) {
                enforceBalance = EntryPosting.isPostEnabled();
            }

            if (AppGlobal.appState.locked && !AppSettings.flagK) {
                enforceBalance = false;
            }

            value = SqlHelpers.newBuilderOne(
                    SqlHelpers.appendBool(
                            SqlHelpers.newBuilderTwo(
                                    SqlHelpers.appendBool(
                                            SqlHelpers.newBuilderTwo(
                                                    SqlHelpers.appendBool(
                                                            SqlHelpers.newBuilderTwo(
                                                                    SqlHelpers.newBuilderTwo(
                                                                            SqlHelpers.appendEscaped(parentGUID, SqlHelpers.newBuilderTwo(value, "exec proEndSaveEntry ")),
                                                                            ", ").append(SqlQuoting.boolToFlag(AppSettings.isActiveProfile())).toString(),
                                                                    ", "), enforceBalance),
                                                    ", "), AppSettings.flagP3Opt),
                                    ", "), AppSettings.flagQ3Opt))
                    .append(ArbSQLConst.NewLineSQL).toString();

            // The first row's State decides the outcome. 1 returns, after applying the post result
            // only when enforceBalance survived the checks above. 2 throws with a message, any
            // other value throws with an empty message, and no row at all returns silently.
            ArbDbCursor cur = AppGlobal.getDb().rawQuery(value);
            cur.moveToFirst();
            if (cur.isAfterLast() == false) {
                int invoicePostingState = cur.getInt("State");
                if (invoicePostingState == 1) {
                    if (enforceBalance) {
                        EntryPosting.applyPostResult(activity, cur);
                    }
                    return;
                } else {
                    if (invoicePostingState == 2) value = "There was an error generating the entry bond";
                    else {
                        value = "";
                    }

                    throw new Exception(value);
                }
            } else {
                return;
            }
        } else {
            value = "";
            // Builds a quoted, comma-separated IN list of the distinct b values. The contains
            // check on the whole string is what skips repeats.
            for (int i = 0; i < itemsList.size(); i++) {
                if (!itemsList.get(i).b.equals("00000000-0000-0000-0000-000000000000")) {
                    if (!value.contains(itemsList.get(i).b)) {
                        if (!value.equals("")) {
                            value = value + ",";
                        }
                        value = value + "'" + itemsList.get(i).b + "'";
                    }
                }
            }

            if (!value.equals("")) {
                // Accounts of Type 4 among the listed ones are expanded into their AccountItems
                // children, taken in Number order.
                String sql = " select GUID from Accounts where Type = 4 and GUID in (" + value + ")";

                ArbDbCursor cur = AppGlobal.getReadDb().rawQuery(sql);
                try {
                    if (cur.getCountRow() != 0) {

                        cur.moveToFirst();
                        while (cur.isAfterLast() == false) {
                            String GUID_Parent = cur.getGuid("GUID");

                            sql = " select Accounts.GUID, Accounts.Name, AccountItems.Rate, Accounts.IsForceCostCenter, Accounts.CostGUID from AccountItems " +
                                    " inner join Accounts on Accounts.GUID = AccountItems.AccountGUID " +
                                    " where AccountItems.ParentGUID = '" + GUID_Parent + "'" +
                                    " order by AccountItems.Number ";

                            ArbDbCursor cur2 = AppGlobal.getReadDb().rawQuery(sql);
                            try {
                                // Rows appended in this loop are reached later in the same loop
                                // because size() is read on every pass.
                                for (int i = 0; i < itemsList.size(); i++) {
                                    if (itemsList.get(i).b.equals(GUID_Parent)) {
                                        if (itemsList.get(i).e != 0 || itemsList.get(i).f != 0) {
                                            cur2.moveToFirst();
                                            while (cur2.isAfterLast() == false) {

                                                String GUID_Child = cur2.getGuid("GUID");

                                                // Each child row gets the parent's amounts scaled by
                                                // its Rate as a percentage, e.g. e = 200 with Rate
                                                // 25 gives 50. Nothing checks that the rates add up
                                                // to 100, so the children's total matches the parent
                                                // only when they do.
                                                double e = itemsList.get(i).e * cur2.getDouble("Rate") / 100;
                                                double f = itemsList.get(i).f * cur2.getDouble("Rate") / 100;
                                                double g = itemsList.get(i).g * cur2.getDouble("Rate") / 100;

                                                EntryData ed = new EntryData();

                                                ed.b = GUID_Child;
                                                ed.d = itemsList.get(i).d;
                                                ed.e = e;
                                                ed.f = f;
                                                ed.g = g;
                                                ed.h = itemsList.get(i).h;
                                                ed.i = itemsList.get(i).i;
                                                ed.l = itemsList.get(i).l;
                                                ed.m = itemsList.get(i).m;
                                                ed.n = itemsList.get(i).n;
                                                ed.o = itemsList.get(i).o;
                                                ed.j = itemsList.get(i).j;
                                                itemsList.add(ed);

                                                cur2.moveToNext();
                                            }

                                            // The split parent is zeroed and its b cleared so that
                                            // merging, insertion and the IN lists skip it.
                                            // Clearing b to the all-zero GUID is how every dropped
                                            // row is marked in this method.
                                            itemsList.get(i).e = 0;
                                            itemsList.get(i).f = 0;
                                            itemsList.get(i).b = "00000000-0000-0000-0000-000000000000";

                                        }
                                    }
                                }
                            } finally {
                                cur2.close();
                            }

                            cur.moveToNext();
                        }
                    }
                } finally {
                    cur.close();
                }
            }

            if (AppSettings.isReportAllowed()) {
                distributeCostItems(itemsList);
            }

            // Mode 1 skips merging, so each row is written as given.
            if (mode != 1) {

                // Modes 2 and 4 blank every m first, so rows that differ only in m can still
                // merge, and their m values are lost.
                if (mode == 2 || mode == 4) {
                    for (int i = 0; i < itemsList.size(); i++) {
                        itemsList.get(i).m = "";
                    }
                }

                for (int i = 0; i < itemsList.size(); i++) {
                    if (!itemsList.get(i).b.equals("00000000-0000-0000-0000-000000000000")) {
                        if (itemsList.get(i).e != 0 || itemsList.get(i).f != 0) {
                            for (int ix = i + 1; ix < itemsList.size(); ix++) {

                                // Rows merge only when b, m, h, i and l all match. d must match
                                // too unless mode is 2 or 5, and a merge across different d values
                                // resets d on the kept row.
                                if (itemsList.get(i).b.equals(itemsList.get(ix).b)
                                        && itemsList.get(i).m.equals(itemsList.get(ix).m)
                                        && itemsList.get(i).h.equals(itemsList.get(ix).h)
                                        && itemsList.get(i).i.equals(itemsList.get(ix).i)
                                        && itemsList.get(i).l == itemsList.get(ix).l
                                        && (mode == 2 || mode == 5 || itemsList.get(i).d.equals(itemsList.get(ix).d))
                                ) {
                                    if (itemsList.get(ix).e != 0 || itemsList.get(ix).f != 0) {
                                        if (!itemsList.get(i).d.equals(itemsList.get(ix).d)) {
                                            itemsList.get(i).d = "00000000-0000-0000-0000-000000000000";
                                        }

                                        itemsList.get(i).e = itemsList.get(i).e + itemsList.get(ix).e;
                                        itemsList.get(i).f = itemsList.get(i).f + itemsList.get(ix).f;

                                        // The merged row is netted to a single side, e.g. e = 300
                                        // plus f = 120 from the absorbed row becomes e = 180, f =
                                        // 0.
                                        if (itemsList.get(i).e != 0 && itemsList.get(i).f != 0) {
                                            if (itemsList.get(i).e >= itemsList.get(i).f) {
                                                itemsList.get(i).e = itemsList.get(i).e - itemsList.get(i).f;
                                                itemsList.get(i).f = 0;
                                            } else if (itemsList.get(i).e < itemsList.get(i).f) {
                                                itemsList.get(i).f = itemsList.get(i).f - itemsList.get(i).e;
                                                itemsList.get(i).e = 0;
                                            }
                                        }

                                        itemsList.get(ix).e = 0;
                                        itemsList.get(ix).f = 0;
                                        itemsList.get(ix).b = "00000000-0000-0000-0000-000000000000";
                                    }
                                }
                            }
                        }
                    }
                }
            }

            boolean balanceEntry = false;
            for (int i = 0; i < itemsList.size(); i++) {
                if (itemsList.get(i).g != 0) {
                    balanceEntry = true;
                }
            }

            ArrayList<EntryData> temp = itemsList;

            //=====> رصيد
            if (balanceEntry) {
                ArrayList<EntryData> itemsListNew = new ArrayList<EntryData>();

                // Rows with both e and f zero are dropped from the new list. When no row has g,
                // temp stays the same list and those rows are skipped at insert time instead.
                for (int i = 0; i < itemsList.size(); i++) {
                    if (itemsList.get(i).e != 0 || itemsList.get(i).f != 0) {

                        // A row with nonzero g keeps its place with g cleared, and a second row is
                        // added on account j for the amount g. That row is on the same side as the
                        // original (debit when e > 0, otherwise credit). It links back through k
                        // to the original's a, which is why a is generated here when it is still
                        // all-zero.
                        if (itemsList.get(i).g != 0) {

                            String accountName = AppGlobal.getReadDb().getValueStr("Accounts", "Name", "GUID = '" + itemsList.get(i).b + "'", "");

                            double DebitNew;
                            double CreditNew;

                            if (itemsList.get(i).e > 0) {
                                DebitNew = itemsList.get(i).g;
                                CreditNew = 0;
                            } else {
                                DebitNew = 0;
                                CreditNew = itemsList.get(i).g;
                            }
                            itemsList.get(i).g = 0;

                            if (itemsList.get(i).a.equals("00000000-0000-0000-0000-000000000000")){
                                itemsList.get(i).a = ArbSQLGlobal.newGuid();
                            }

                            itemsListNew.add(itemsList.get(i));

                            EntryData ed = new EntryData();
                            ed.b = itemsList.get(i).j;
                            ed.d = itemsList.get(i).d;
                            ed.n = itemsList.get(i).n;
                            ed.o = itemsList.get(i).o;
                            ed.i = itemsList.get(i).i;
                            ed.l = itemsList.get(i).l;
                            ed.e = DebitNew;
                            ed.f = CreditNew;
                            ed.g = 0;
                            ed.m = AppGlobal.getString(2131886173) + ": " + accountName;
                            ed.k = itemsList.get(i).a;
                            itemsListNew.add(ed);
                        } else {
                            itemsListNew.add(itemsList.get(i));
                        }
                    }
                }

                temp = itemsListNew;

            } //end of رصيد
            if (AppSettings.isReportAllowed()) {
                String accID = "";
                for (int i = 0; i < temp.size(); i++) {
                    // Only rows still without a cost GUID in h are filled. The value comes from
                    // accounts that force a cost center and carry a nonzero CostGUID, and every
                    // matching row of that account gets it.
                    if (!accID.contains(temp.get(i).b) && temp.get(i).h.equals("00000000-0000-0000-0000-000000000000")) {
                        if (!accID.equals("")) {
                            accID = accID + ",";
                        }
                        accID = accID + "'" + temp.get(i).b + "'";
                    }
                }

                if (!accID.equals("")) {
                    String sql = " select GUID, CostGUID from Accounts " +
                            " where IsForceCostCenter = 1 and CostGUID <> '00000000-0000-0000-0000-000000000000' and GUID in (" + accID + ")";

                    ArbDbCursor cur = AppGlobal.getReadDb().rawQuery(sql);
                    try {
                        cur.moveToFirst();
                        while (cur.isAfterLast() == false) {
                            String GUID_Parent = cur.getGuid("GUID");

                            for (int i = 0; i < temp.size(); i++) {
                                if (temp.get(i).b.equals(GUID_Parent) && temp.get(i).h.equals("00000000-0000-0000-0000-000000000000")) {
                                    temp.get(i).h = cur.getGuid("CostGUID");

                                }
                            }

                            cur.moveToNext();
                        }

                    } finally {
                        cur.close();
                    }
                }
            }

            // The updating flag is set around the delete and the reinsert and cleared once all
            // batches are written.
            EntryPosting.setEntryUpdating(parentGUID, true);

            // The parent's stored items are replaced entirely: all are deleted and the current
            // list is reinserted.
            value = "delete from EntryBondsItems where ParentGUID = '" + parentGUID + "'";
            AppGlobal.getDb().execSQL(value);

            value = " insert into EntryBondsItems " +
                    " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, ParentVatGUID, Date, DateTime, Notes, ParentGUID) values ";
            int cnt = 0;
            int cntCommand = 0;

            for (int a = 0; a <= (currencySplit ? 1 : 0); a++) {
                for (int i = 0; i < temp.size(); i++) {
                    if (!temp.get(i).b.equals("00000000-0000-0000-0000-000000000000") && (temp.get(i).e != 0 || temp.get(i).f != 0)) {
                        // With currencySplit, pass 0 writes only rows with nonzero e and pass 1
                        // only rows with nonzero f. All rows of the first kind therefore come
                        // before all of the second in Number order, and a row with both nonzero is
                        // written in both passes.
                        if (currencySplit && (temp.get(i).e == 0 || a != 0) && (temp.get(i).f == 0 || a != 1)) {
                            continue;
                        }


                        // Each written row must have both n and o, no negative amount in e or f, a
                        // currency GUID in i that is not all-zero, and l above zero.
                        if (temp.get(i).n.equals("") || temp.get(i).o.equals("")) {
                            throw new Exception("Error Date Items");
                        } else if (temp.get(i).e < 0 || temp.get(i).f < 0) {
                            throw new Exception("Error Balance Items");
                        } else if (temp.get(i).i.equals("00000000-0000-0000-0000-000000000000") || temp.get(i).l <= 0) {
                            throw new Exception("Error Currency Items");
                        } else {
                            // Rows are given a fresh GUID here if they reach insertion without
                            // one.
                            if (temp.get(i).a.equals("00000000-0000-0000-0000-000000000000")){
                                temp.get(i).a = ArbSQLGlobal.newGuid();
                            }

                            cnt++;

                            if (cntCommand > 0) {
                                value = value + ArbSQLConst.NewInsertSQL;
                            }

                            StringBuilder sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendInt(cnt,
                                    SqlHelpers.newBuilderOne(SqlHelpers.concatTwo(value, " ("))), ", ");
                            sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(temp.get(i).a, sql), ", ");
                            sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(temp.get(i).b, sql), ", ");
                            sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendDouble(
                                    SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(temp.get(i).d, sql), ", "),
                                    temp.get(i).e), ", ");
                            sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendDouble(sql, temp.get(i).f), ", ");
                            sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(temp.get(i).h, sql), ", ");
                            sql = SqlHelpers.newBuilderTwo(SqlHelpers.appendDouble(
                                    SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(temp.get(i).i, sql), ", "),
                                    temp.get(i).l), ", ");
                            String row = SqlHelpers.concatTwo(SqlHelpers.appendEscaped(parentGUID,
                                    SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(
                                            SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(temp.get(i).k, sql), ", ")
                                                    .append(SqlQuoting.quoteText(temp.get(i).n)).toString(), ", ")
                                            .append(SqlQuoting.quoteOrEmpty(temp.get(i).o)).toString(), ", ")
                                            .append(SqlQuoting.quoteSqlText(temp.get(i).m)).toString(), ", ")), " )");
                            cntCommand++;

                            // With cntCommand starting at 0, a statement goes out once it holds
                            // 101 rows, and value restarts with the bare column list so the next
                            // row gets no leading separator. cnt is never reset, so Number keeps
                            // counting across batches (the second statement starts at 102).
                            // Whatever is left is sent after the loop.
                            if (cntCommand > 100) {
                                AppGlobal.getDb().execSQL(row);
                                value = " insert into EntryBondsItems " +
                                        " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, ParentVatGUID, Date, DateTime, Notes, ParentGUID) values ";
                                cntCommand = 0;
                            } else {
                                value = row;
                            }
                        }
                    }
                }
            }
            if (cntCommand > 0) {
                AppGlobal.getDb().execSQL(value);
            }

            EntryPosting.setEntryUpdating(parentGUID, false);

            // After insertion, the stored Debit minus Credit for this parent must pass isBalanced,
            // or the save throws with the formatted difference.
            value = "select sum(Debit-Credit) as Balance from EntryBondsItems where ParentGUID = '" + parentGUID + "'";
            double entryDiff = AppGlobal.getDb().getDoubleSQL(value, "Balance", 0);

            if (!AppGlobal.isBalanced(entryDiff)) {
                String entryDiffString = AppStorage.formatAmount(entryDiff, false);
                throw new Exception(AppGlobal.getString(2131887601) + ": " + entryDiffString);
            }

        }
    }

}
