/*
 * A background thread fills the report's graph data for a date range. It first clears the old
 * data, then runs up to five queries (box, POS, bank, expenses, revenue), each gated by its flag.
 * Each query groups by date, and every row's total is added to the graph and to that section's
 * running sum. Afterwards it reads the four account names and posts them with the totals to the UI
 * thread. Any exception is logged, and the progress dialog is cancelled in every case.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class ReportLoaderThread extends Thread {
    public final GraphReport report;
    /**
     * The numbered flags map to sections in order: One is the box account, Two the bank, Three
     * expenses, Four revenue.
     */
    public final boolean includeAccountOne;
    public final String startDate;
    public final String endDate;
    /**
     * The cost filter is added only when this differs from the constant GUID string. The raw value
     * is compared, while the escaped copy is what goes into the SQL.
     */
    public final String costGuid;
    public final boolean includePos;
    public final boolean includeAccountTwo;
    public final boolean includeAccountThree;
    public final boolean includeAccountFour;
    public final ProgressDialog progressDialog;

    public ReportLoaderThread(GraphReport report, boolean includeAccountOne, String startDate, String endDate,
                       String costGuid, boolean includePos, boolean includeAccountTwo,
                       boolean includeAccountThree, boolean includeAccountFour, ProgressDialog progressDialog) {
        this.report = report;
        this.includeAccountOne = includeAccountOne;
        this.startDate = startDate;
        this.endDate = endDate;
        this.costGuid = costGuid;
        this.includePos = includePos;
        this.includeAccountTwo = includeAccountTwo;
        this.includeAccountThree = includeAccountThree;
        this.includeAccountFour = includeAccountFour;
        this.progressDialog = progressDialog;
    }

    /**
     * Doubles each single quote so the value stays inside its quoted SQL literal, e.g. a'b becomes
     * a''b. A null value is returned as null.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public final void run() {
        try {
            // Clearing first keeps a rerun from adding to the previous run's points.
            GraphReport.getGraphData(report).clear();
            String fromDate = escapeSqlLiteral(startDate);
            String toDate = escapeSqlLiteral(endDate);
            String costValue = escapeSqlLiteral(costGuid);
            // Each total starts at zero and stays zero when its section is skipped, so the labels
            // still receive a number.
            double totalBox = 0.0;

            // The section runs only when its flag is set and a box account is configured, meaning
            // it differs from the constant GUID string.
            if (includeAccountOne && !SettingsActivity.accountBox.equals("00000000-0000-0000-0000-000000000000")) {
                String querySql = " select EntryBonds.Date, sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds ";
                querySql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                // Debit minus Credit gives the net movement per date for the accounts in the IN
                // list.
                querySql += " where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID in (" + AccountUtils.getAccountGuidsSql(SettingsActivity.accountBox) + ") ";
                // Both date bounds are inclusive.
                querySql += " and EntryBonds.Date >= '" + fromDate + "' and  EntryBonds.Date <= '" + toDate + "'";
                if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    // This matches the cost itself or any cost whose ParentGUID is that cost,
                    // which is one level down only.
                    querySql += " and (EntryBondsItems.CostGUID = '" + costValue + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costValue + "'))";
                }
                querySql += " group by EntryBonds.Date ";
                querySql += " order by EntryBonds.Date ";

                ArbDbCursor cursor = null;
                try {
                    cursor = AppContext.getDatabase().rawQuery(querySql);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // One row per date, because the query groups by EntryBonds.Date.
                        String date = AppStorage.truncateDate(cursor.getDate("Date"));
                        double total = cursor.getDouble("Total");
                        totalBox += total;
                        GraphReport.getGraphData(report).addBoxValue(date, total);
                        cursor.moveToNext();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            double totalPos = 0.0;
            if (includePos) {
                String querySql = " select Pos.Date, sum(TotalNet";
                // Rows whose pattern has TypeMerge 1 count negatively. For example, TotalNet 100
                // adds -100 there and +100 for any other TypeMerge.
                querySql += " *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end";
                querySql += ") as Total from Pos ";
                querySql += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
                // Only bills with StateBill 2 that are not in the recycle bin are summed.
                querySql += " where (StateBill = " + Integer.toString(2) + ") and (IsRecycleBin = 0) ";
                querySql += " and Pos.Date >= '" + fromDate + "' and  Pos.Date <= '" + toDate + "'";
                querySql += " group by Pos.Date ";
                querySql += " order by Pos.Date ";

                ArbDbCursor cursor = null;
                try {
                    cursor = AppContext.getDatabase().rawQuery(querySql);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String date = AppStorage.truncateDate(cursor.getDate("Date"));
                        double total = cursor.getDouble("Total");
                        GraphReport.getGraphData(report).addPosValue(date, total);
                        cursor.moveToNext();
                        // Adding after moveToNext is harmless because total already holds this
                        // row's value.
                        totalPos += total;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // Bank Account
            double totalBank = 0.0;
            // Same query shape as the box section, run against the configured bank account.
            if (includeAccountTwo && !SettingsActivity.accountBank.equals("00000000-0000-0000-0000-000000000000")) {
                String querySql = " select EntryBonds.Date, sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds ";
                querySql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                querySql += " where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID in (" + AccountUtils.getAccountGuidsSql(SettingsActivity.accountBank) + ") ";
                querySql += " and EntryBonds.Date >= '" + fromDate + "' and  EntryBonds.Date <= '" + toDate + "'";
                if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    querySql += " and (EntryBondsItems.CostGUID = '" + costValue + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costValue + "'))";
                }
                querySql += " group by EntryBonds.Date ";
                querySql += " order by EntryBonds.Date ";

                ArbDbCursor cursor = null;
                try {
                    cursor = AppContext.getDatabase().rawQuery(querySql);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String date = AppStorage.truncateDate(cursor.getDate("Date"));
                        double total = cursor.getDouble("Total");
                        totalBank += total;
                        GraphReport.getGraphData(report).addBankValue(date, total);
                        cursor.moveToNext();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // Expenses Account
            double totalExpenses = 0.0;
            // Same query shape again, run against the expenses account, with Debit minus Credit.
            if (includeAccountThree && !SettingsActivity.accountExpenses.equals("00000000-0000-0000-0000-000000000000")) {
                String querySql = " select EntryBonds.Date, sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds ";
                querySql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                querySql += " where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID in (" + AccountUtils.getAccountGuidsSql(SettingsActivity.accountExpenses) + ") ";
                querySql += " and EntryBonds.Date >= '" + fromDate + "' and  EntryBonds.Date <= '" + toDate + "'";
                if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    querySql += " and (EntryBondsItems.CostGUID = '" + costValue + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costValue + "'))";
                }
                querySql += " group by EntryBonds.Date ";
                querySql += " order by EntryBonds.Date ";

                ArbDbCursor cursor = null;
                try {
                    cursor = AppContext.getDatabase().rawQuery(querySql);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String date = AppStorage.truncateDate(cursor.getDate("Date"));
                        double total = cursor.getDouble("Total");
                        totalExpenses += total;
                        GraphReport.getGraphData(report).addExpensesValue(date, total);
                        cursor.moveToNext();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // Revenue Account
            double totalRevenue = 0.0;
            if (includeAccountFour && !SettingsActivity.accountRevenue.equals("00000000-0000-0000-0000-000000000000")) {
                // Revenue is Credit minus Debit so that income plots as positive. For example,
                // credit 500 and debit 50 give 450.
                String querySql = " select EntryBonds.Date, sum(EntryBondsItems.Credit-EntryBondsItems.Debit) as Total from EntryBonds ";
                querySql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                querySql += " where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID in (" + AccountUtils.getAccountGuidsSql(SettingsActivity.accountRevenue) + ") ";
                querySql += " and EntryBonds.Date >= '" + fromDate + "' and  EntryBonds.Date <= '" + toDate + "'";
                if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    querySql += " and (EntryBondsItems.CostGUID = '" + costValue + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costValue + "'))";
                }
                querySql += " group by EntryBonds.Date ";
                querySql += " order by EntryBonds.Date ";

                ArbDbCursor cursor = null;
                try {
                    cursor = AppContext.getDatabase().rawQuery(querySql);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String date = AppStorage.truncateDate(cursor.getDate("Date"));
                        double total = cursor.getDouble("Total");
                        totalRevenue += total;
                        GraphReport.getGraphData(report).addRevenueValue(date, total);
                        cursor.moveToNext();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // All four names are fetched whatever the flags were, and each GUID is placed in the
            // condition unescaped.
            String accountBoxName = AppContext.getDatabase().getValueStr("Accounts", AppContext.getNameColumn(), "GUID = '" + SettingsActivity.accountBox + "'", "");
            String accountBankName = AppContext.getDatabase().getValueStr("Accounts", AppContext.getNameColumn(), "GUID = '" + SettingsActivity.accountBank + "'", "");
            String accountExpensesName = AppContext.getDatabase().getValueStr("Accounts", AppContext.getNameColumn(), "GUID = '" + SettingsActivity.accountExpenses + "'", "");
            String accountRevenueName = AppContext.getDatabase().getValueStr("Accounts", AppContext.getNameColumn(), "GUID = '" + SettingsActivity.accountRevenue + "'", "");

            // Labels are views, and Android only allows views to be touched on the UI thread, so
            // the results are posted there instead of set from this thread.
            report.runOnUiThread(new GraphLabelUpdater(this, totalPos, accountBoxName, totalBox, accountBankName, totalBank, accountExpensesName, totalExpenses, accountRevenueName, totalRevenue));

        } catch (Exception ex) {
            // A failure skips every later section and the label update. It is only logged, under
            // the code "Acc526".
            ArbGlobal.addError("Acc526", ex);
        } finally {
            // Cancelled on both success and failure, so the progress dialog never stays open.
            progressDialog.cancel();
        }
    }
}
