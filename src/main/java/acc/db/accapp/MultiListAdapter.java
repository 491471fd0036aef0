/*
 * Supplies rows to Android list views in five layouts, chosen by which constructor ran and
 * recorded in mode. Modes 0 and 1 build their rows from arrays passed in. Modes 2 to 4 run a SQL
 * query in the constructor, copy every cursor row into a record array, close the cursor and attach
 * a ListRowClickDispatcher to the list. getCount, getView and the helpers then switch on mode and
 * cast the shared Object fields back to that mode's array and activity types. The int fields hold
 * counts, colors or a selected position depending on mode, so each branch must read them the way
 * its own constructor set them. Most failures are caught and logged with a short code instead of
 * being thrown.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

public final class MultiListAdapter extends BaseAdapter {
/**
 * Set once by the constructor to 0 through 4; every switch below branches on it, and values
 * outside that range yield an empty list.
 */
public final int mode;
/**
 * Row count in modes 0 and 1, odd-row background color in mode 2, and the selected position in
 * modes 3 and 4, where -1 means no row is selected.
 */
public int itemCount = 0;
/**
 * Odd-row background color in mode 0, selected position in mode 1 (-1 for none), index of the last
 * row in mode 2, and the row count in modes 3 and 4.
 */
public int rowCount = 0;
/**
 * Selected position in mode 0 (-1 for none); in modes 1 to 4 it is the background color of the
 * selected or marked row.
 */
public int specialColor = -1;
/**
 * Highlight background in mode 0, text color of unselected rows in mode 1, alternate stripe color
 * in modes 3 and 4; mode 2 reuses it as described there.
 */
public int highlightColor = -1;
// row array, or the owning activity in mode 2
public Object items;
// owning activity, or the row array in mode 2
public Object context;

// Doubles single quotes so a value can sit inside a quoted SQL literal.
private static String escapeSql(final String value) {
// Null passes through unchanged; for example O'Hara becomes O''Hara, which keeps the quote from
// closing the literal early.
return value == null ? null : value.replace("'", "''");
}

// mode == 0 - totals rows
public MultiListAdapter(final ScreenBaseActivity context, final BillTotals[] allPayment) {
this.mode = 0;
try {
    // With no input, items stays null and itemCount stays 0, so getCount returns 0 and getView
    // never indexes the array.
    if (allPayment == null) {
        this.itemCount = 0;
        return;
    }

    this.specialColor = -1;
    this.context = context;

    this.itemCount = 0;
    // Two passes are needed because the array must be sized before it is filled: the first counts
    // the entries that have any non-zero amount, the second copies them in order.
    for (int ir = 0; ir < allPayment.length; ir++) {
        final BillTotals bt = allPayment[ir];
        if (bt.subtotal != 0 || bt.discount != 0 || bt.tax != 0 || bt.grandTotal != 0 || bt.paidAmount != 0
                || bt.changeAmount != 0 || bt.balance != 0) {
            this.itemCount++;
        }
    }
    // For example, three entries where only the middle one has all seven amounts at zero give
    // itemCount 2 and items holding the first and third entries.
    this.items = new BillTotals[this.itemCount];
    int ii = -1;
    for (int ir = 0; ir < allPayment.length; ir++) {
        final BillTotals bt = allPayment[ir];
        if (bt.subtotal != 0 || bt.discount != 0 || bt.tax != 0 || bt.grandTotal != 0 || bt.paidAmount != 0
                || bt.changeAmount != 0 || bt.balance != 0) {
            ii++;
            ((BillTotals[]) this.items)[ii] = bt;
        }
    }

    // In this mode rowCount is not a count but the color used for odd-numbered rows in getView.
    this.rowCount = context.getResources().getColor(R.color.row_background2);
    this.highlightColor = context.getResources().getColor(R.color.highlight_color);

} catch (final Exception e) {
    // An exception part way through leaves the adapter with whatever fields were already set; it
    // is logged, not rethrown.
    ArbGlobal.addError("Acc417", e);
}
}

// mode == 1 - menu rows
public MultiListAdapter(final ScreenBaseActivity context, final int[] ranks,
        final String[] nameArray, final int[] ids, final String[] title,
        final String[] details, final String[] memos) {
this.mode = 1;
// No row starts out selected; getView compares this value with each position.
this.rowCount = -1;
try {
    this.highlightColor = AppContext.mainActivity.getResources().getColor(R.color.button_click);
    this.specialColor = AppContext.mainActivity.getResources().getColor(R.color.highlight_color);
    this.context = context;

    // ids take precedence over title: when ids is given, every label is a translated resource
    // string and title is ignored, so the count comes from ids.
    if (ids != null) {
        this.itemCount = ids.length;
    } else {
        this.itemCount = title.length;
    }

    int itemValue = -1;
    this.items = new SpinnerItem[this.itemCount];
    for (int i = 0; i < this.itemCount; i++) {
        // itemValue advances in step with i, so it always equals the loop index and every parallel
        // array is read at the same position.
        itemValue = itemValue + 1;
        ((SpinnerItem[]) this.items)[itemValue] = new SpinnerItem();
        ((SpinnerItem[]) this.items)[itemValue].rank = 0;
        ((SpinnerItem[]) this.items)[itemValue].title = "";
        ((SpinnerItem[]) this.items)[itemValue].code = "";
        ((SpinnerItem[]) this.items)[itemValue].details = "";
        ((SpinnerItem[]) this.items)[itemValue].memo = "";

        if (ids != null) {
            ((SpinnerItem[]) this.items)[itemValue].title = AppContext.translate(ids[itemValue]);
        } else {
            ((SpinnerItem[]) this.items)[itemValue].title = title[itemValue];
        }

        // Without nameArray the code of each item falls back to its title.
        if (nameArray == null) {
            ((SpinnerItem[]) this.items)[itemValue].code = ((SpinnerItem[]) this.items)[itemValue].title;
        } else {
            ((SpinnerItem[]) this.items)[itemValue].code = nameArray[itemValue];
        }

        if (details != null) {
            ((SpinnerItem[]) this.items)[itemValue].details = details[itemValue];
        }
        if (memos != null) {
            ((SpinnerItem[]) this.items)[itemValue].memo = memos[itemValue];
        }

        // Without ranks, each item's rank is its position, e.g. the third item gets rank 2.
        if (ranks != null) {
            ((SpinnerItem[]) this.items)[itemValue].rank = ranks[itemValue];
        } else {
            ((SpinnerItem[]) this.items)[itemValue].rank = itemValue;
        }
    }
} catch (final Exception e) {
    // If both ids and title are null, reading title.length throws and lands here, leaving
    // itemCount at 0 and items null.
    ArbGlobal.addError("DB061", e);
}
}

// Select all Permanences
// mode == 2 - EmployeePermanence
public MultiListAdapter(final EmployeePermanence context, final ListView listView,
        final String date) {
// Mode 2 swaps the two Object fields: items holds the activity and context holds the
// PermanenceRecord array.
this.mode = 2;
this.items = context;
try {
    // Rows on or after the given date, with the employee name taken from the language-dependent
    // name column, oldest time first.
    String sql = " select Permanences.GUID, Permanences.Date, Permanences.DateTime, Employees."
            + AppContext.getNameColumn() + " as Name, '' as TypeName from Permanences ";
    sql += " inner join Employees on Employees.GUID = EmployeeGUID ";
    sql += " where Permanences.Date >= '" + escapeSql(date) + "'";
    sql += " order by Permanences.DateTime ";

    // When MSSQL sync is on, the local query is discarded and a stored procedure call with
    // thirteen arguments is run instead; that call must still return the GUID, Date, DateTime,
    // Name and TypeName columns read below.
    if (AppOptions.isMssqlSyncEnabled()) {
        String sqlS = "";

        sqlS += " execute proPermanences ";

        sqlS += "'" + escapeSql(date) + "'";
        sqlS += ", " + SqlQuoting.quoteText(AppContext.getDateNow());
        sqlS += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
        sqlS += ", " + SqlQuoting.boolToFlag(AppOptions.isActiveProfile());
        sqlS += ", " + "0";
        sqlS += ", " + Integer.toString(SettingsActivity.typeMoveHR);
        sqlS += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
        sqlS += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
        sqlS += ", " + SqlQuoting.quoteSqlText(AppContext.translate(R.string.label_list_name));
        sqlS += ", " + SqlQuoting.quoteSqlText(AppContext.translate(R.string.label_date));
        sqlS += ", " + SqlQuoting.quoteSqlText(AppContext.translate(R.string.label_time));
        sqlS += ", " + SqlQuoting.quoteSqlText(AppContext.translate(R.string.label_day));
        sqlS += ", " + Integer.toString(0);

        sql = sqlS;
    }

    // itemCount holds the odd-row color and specialColor the color of the last row in this mode.
    this.itemCount = context.getResources().getColor(R.color.row_background2);
    this.specialColor = context.getResources().getColor(R.color.highlight_color);

    ArbDbCursor dt = null;
    try {
        dt = AppContext.getDatabase().rawQuery(sql);
        // in this mode highlightColor holds the row count
        this.highlightColor = dt.getCountRow();
        // The array is sized from the cursor's row count before the loop, so the loop relies on
        // that count matching the rows it visits.
        this.context = new PermanenceRecord[this.highlightColor];
        int p = -1;
        // Each record is blanked, then filled, and rowNumber is the 1-based position as text, e.g.
        // the first row shows "1".
        dt.moveToFirst();
        while (!dt.isAfterLast()) {
            p++;
            ((PermanenceRecord[]) this.context)[p] = new PermanenceRecord();
            ((PermanenceRecord[]) this.context)[p].rowNumber = "";
            ((PermanenceRecord[]) this.context)[p].guid = "";
            ((PermanenceRecord[]) this.context)[p].employeeName = "";
            ((PermanenceRecord[]) this.context)[p].date = "";
            ((PermanenceRecord[]) this.context)[p].dateTime = "";
            ((PermanenceRecord[]) this.context)[p].dayName = "";
            ((PermanenceRecord[]) this.context)[p].typeName = "";

            ((PermanenceRecord[]) this.context)[p].rowNumber = Integer.toString(p + 1);
            ((PermanenceRecord[]) this.context)[p].guid = dt.getGuid("GUID");
            ((PermanenceRecord[]) this.context)[p].employeeName = dt.getStr("Name");
            ((PermanenceRecord[]) this.context)[p].date = AppStorage.truncateDate(dt.getDate("Date"));
            ((PermanenceRecord[]) this.context)[p].dateTime = AppStorage
                    .getTimePart(dt.getDateTime("DateTime"));
            ((PermanenceRecord[]) this.context)[p].dayName = AppContext.translate(AppStorage.getDayName(dt.getDate("Date")));
            ((PermanenceRecord[]) this.context)[p].typeName = dt.getStr("TypeName");

            // The finally block closes the cursor whether the loop finishes or throws.
            dt.moveToNext();
        }
    } finally {
        if (dt != null)
            dt.close();
    }
} catch (final Exception e) {
    ArbGlobal.addError("Acc090", e);
    // Resetting the count to 0 makes getCount report an empty list after any failure, so getView
    // never reads a half-built array.
    this.highlightColor = 0;
}

// rowCount becomes the last index, e.g. 5 rows give 4, and getView paints that row with
// specialColor; after a failure it is -1 and matches no row.
this.rowCount = this.highlightColor - 1;
// The click listener is registered outside the try, so it is attached even when loading failed.
listView.setOnItemClickListener(new ListRowClickDispatcher(this, 14));
}

// Select the BalanceReconciliation rows of one account
// mode == 3 - ReconciliationBalance
public MultiListAdapter(final ReconciliationBalance context, final ListView listView,
        final String accountGUID) {
this.mode = 3;
this.highlightColor = 0;
try {
    // -1 means no row is selected; buildView compares this field with each position.
    this.itemCount = -1;
    this.context = context;

    this.specialColor = AppContext.getSelectedRowColor();
    this.highlightColor = AppContext.getAlternateRowColor();

    String sql = " select BalanceReconciliation.GUID, BalanceReconciliation.Date, BalanceReconciliation.Debit,"
            + " BalanceReconciliation.Credit, BalanceReconciliation.Notes, "
            + " BalanceReconciliation.AccountGUID, BalanceReconciliation.UserGUID,"
            + " Accounts.Code as AccountCode, Users.Code as UserCode,"
            + " Accounts."
            + AppContext.getNameColumn()
            + " as AccountName, Users."
            + AppContext.getNameColumn()
            + " as UserName"
            + " from BalanceReconciliation ";
    sql += " inner join Accounts on Accounts.GUID = BalanceReconciliation.AccountGUID ";
    sql += " inner join Users on Users.GUID = BalanceReconciliation.UserGUID ";

    // Only reconciliation rows of one account, in date order; the account GUID is quote-escaped
    // before it goes into the literal.
    sql += " where BalanceReconciliation.AccountGUID = '" + escapeSql(accountGUID) + "'";

    sql += " order by BalanceReconciliation.Date";

    ArbDbCursor dt = null;
    try {
        dt = AppContext.getDatabase().rawQuery(sql);
        // The row count sizes the array and is what getCount returns for this mode.
        this.rowCount = dt.getCountRow();
        this.items = new BalanceRecord[this.rowCount];
        int p = -1;
        dt.moveToFirst();
        while (!dt.isAfterLast()) {
            p++;
            ((BalanceRecord[]) this.items)[p] = new BalanceRecord();
            ((BalanceRecord[]) this.items)[p].rowNumber = 0;
            ((BalanceRecord[]) this.items)[p].guid = "00000000-0000-0000-0000-000000000000";

            ((BalanceRecord[]) this.items)[p].accountName = "";
            ((BalanceRecord[]) this.items)[p].accountCode = "";
            ((BalanceRecord[]) this.items)[p].date = "";
            ((BalanceRecord[]) this.items)[p].debit = 0;
            ((BalanceRecord[]) this.items)[p].credit = 0;
            ((BalanceRecord[]) this.items)[p].notes = "";
            ((BalanceRecord[]) this.items)[p].userName = "";

            ((BalanceRecord[]) this.items)[p].rowNumber = p + 1;
            ((BalanceRecord[]) this.items)[p].guid = dt.getGuid("GUID");
            dt.getGuid("AccountGUID");

            ((BalanceRecord[]) this.items)[p].accountCode = dt.getStr("AccountCode");
            ((BalanceRecord[]) this.items)[p].accountName = dt.getStr("AccountName");
            ((BalanceRecord[]) this.items)[p].date = dt.getDate("Date");
            ((BalanceRecord[]) this.items)[p].debit = dt.getDouble("Debit");
            ((BalanceRecord[]) this.items)[p].credit = dt.getDouble("Credit");
            ((BalanceRecord[]) this.items)[p].notes = dt.getStr("Notes");
            ((BalanceRecord[]) this.items)[p].userName = dt.getStr("UserName");

            dt.moveToNext();
        }
        // The count is also written to the app message log.
        ArbGlobal.addMes("rowCount: " + Integer.toString(this.rowCount));
    } finally {
        if (dt != null)
            dt.close();
    }

    // The listener is attached only when the query succeeded, because it sits inside the try.
    listView.setOnItemClickListener(new ListRowClickDispatcher(this, 18));
} catch (final Exception e) {
    ArbGlobal.addError("Acc808", e);
}
}

// Today's visits of the current user
// mode == 4 - VisitedList
public MultiListAdapter(final VisitedList context, final ListView listView) {
this.mode = 4;
this.highlightColor = 0;
// Declared outside the try so the catch below can log the query text along with the error.
String sql = "";
try {
    this.itemCount = -1;
    this.context = context;

    this.specialColor = AppContext.getSelectedRowColor();
    this.highlightColor = AppContext.getAlternateRowColor();

    // Today's visits entered by the current user that are not in the recycle bin; the left join
    // keeps customers that have no Addy row.
    sql = " select VisitsList.GUID, Customers.GUID as CustomerGUID,"
            + " Accounts.GUID as AccountGUID,"
            + " Accounts.Code as AccountCode,"
            + " Accounts."
            + AppContext.getNameColumn()
            + " as AccountName,"
            + " Addy."
            + AppContext.getNameColumn()
            + " as AddyName, VisitsList.Notes, VisitsList.IsConform, Customers.Latitude, "
            + "Customers.Longitude from Visits "
            + " inner join VisitsList on VisitsList.ParentGUID = Visits.GUID"
            + " inner join Customers on Customers.GUID = VisitsList.CustomerGUID"
            + " inner join Accounts on Accounts.GUID = Customers.AccountGUID"
            + " left join Addy on Addy.GUID = Customers.AddyGUID"
            + " where Visits.EditorGUID = '"
            + AppContext.currentUserGuid
            + "'"
            + " and Visits.IsRecycleBin = 0 "
            + " and Visits.Date = '"
            + AppContext.getDateNow()
            + "'";

    // Rows follow the visit list's Number column, which fixes the order openRouteInMaps uses for
    // its waypoints.
    sql += " order by VisitsList.Number ";

    ArbDbCursor dt = null;
    try {
        dt = AppContext.getDatabase().rawQuery(sql);
        this.rowCount = dt.getCountRow();
        this.items = new RecordValues[this.rowCount];
        int p = -1;
        dt.moveToFirst();
        while (!dt.isAfterLast()) {
            p++;
            ((RecordValues[]) this.items)[p] = new RecordValues();
            ((RecordValues[]) this.items)[p].guid = "";
            ((RecordValues[]) this.items)[p].name = "";
            ((RecordValues[]) this.items)[p].code = "";
            ((RecordValues[]) this.items)[p].parentGuid = "";
            ((RecordValues[]) this.items)[p].unit = "";
            ((RecordValues[]) this.items)[p].active = false;
            ((RecordValues[]) this.items)[p].quantity = 0;
            ((RecordValues[]) this.items)[p].price = 0;

            ((RecordValues[]) this.items)[p].guid = dt.getGuid("GUID");
            ((RecordValues[]) this.items)[p].code = dt.getGuid("CustomerGUID");
            ((RecordValues[]) this.items)[p].name = dt.getStr("AccountName");
            ((RecordValues[]) this.items)[p].parentGuid = dt.getStr("AddyName");
            ((RecordValues[]) this.items)[p].unit = dt.getStr("Notes");
            ((RecordValues[]) this.items)[p].active = dt.getBool("IsConform");
            ((RecordValues[]) this.items)[p].quantity = dt.getDouble("Latitude");
            ((RecordValues[]) this.items)[p].price = dt.getDouble("Longitude");
            // RecordValues fields are reused for other data here: code holds the customer GUID,
            // parentGuid the Addy name, unit the notes, active the IsConform flag, quantity the
            // latitude and price the longitude.
            dt.moveToNext();
        }
        ArbGlobal.addMes("rowCount: " + Integer.toString(this.rowCount));
    } finally {
        if (dt != null)
            dt.close();
    }

    // Click code 20 identifies this list to the dispatcher; like mode 3, it is only registered
    // when loading succeeded.
    listView.setOnItemClickListener(new ListRowClickDispatcher(this, 20));
} catch (final Exception e) {
    ArbGlobal.addError("Acc1169", e, sql);
}
}

/**
 * Builds a mode 3 row: the eight TextViews are looked up once per inflated view and cached in its
 * tag, so recycled views skip findViewById.
 */
private final View buildView(int position, View convertView, ViewGroup parent) {
ReconciliationRowViews rowHolder = null;
View rowView = convertView;
final BalanceRecord[] recordValues = (BalanceRecord[]) this.items;
try {
    final LayoutInflater inflater = ((ReconciliationBalance) this.context)
            .getLayoutInflater();
    // A recycled view already carries its holder in the tag; only a new view is inflated and
    // styled.
    if (convertView == null) {
        rowHolder = new ReconciliationRowViews();
        rowView = inflater.inflate(R.layout.list_row_balance_reconciliation, null);

        rowHolder.cellOne = (TextView) rowView.findViewById(R.id.txtValueOne);
        AppContext.applyTextStyle(rowHolder.cellOne);
        rowHolder.cellTwo = (TextView) rowView.findViewById(R.id.txtValueTwo);
        AppContext.applyTextStyle(rowHolder.cellTwo);
        rowHolder.cellThree = (TextView) rowView.findViewById(R.id.txtValueThree);
        AppContext.applyTextStyle(rowHolder.cellThree);
        rowHolder.cellFour = (TextView) rowView.findViewById(R.id.txtValueFour);
        AppContext.applyTextStyle(rowHolder.cellFour);
        rowHolder.cellFive = (TextView) rowView.findViewById(R.id.txtValueFive);
        AppContext.applyTextStyle(rowHolder.cellFive);
        rowHolder.cellSix = (TextView) rowView.findViewById(R.id.txtValueSix);
        AppContext.applyTextStyle(rowHolder.cellSix);
        rowHolder.cellSeven = (TextView) rowView.findViewById(R.id.txtValueSeven);
        AppContext.applyTextStyle(rowHolder.cellSeven);
        rowHolder.cellEight = (TextView) rowView.findViewById(R.id.txtValueEight);
        AppContext.applyTextStyle(rowHolder.cellEight);

        rowView.setTag(rowHolder);
    } else {
        rowView = convertView;
        rowHolder = (ReconciliationRowViews) convertView.getTag();
    }

    // A null record blanks all cells and resets the colors, so a recycled view keeps no stale
    // values.
    if (recordValues[position] != null) {
        rowHolder.cellOne.setText(Integer.toString(recordValues[position].rowNumber));

        // With codes shown, the account cell reads code, a dash and the name.
        if (AppOptions.isShowCode) {
            rowHolder.cellTwo.setText(recordValues[position].accountCode + "- "
                    + recordValues[position].accountName);
        } else {
            rowHolder.cellTwo.setText(recordValues[position].accountName);
        }

        rowHolder.cellThree.setText(recordValues[position].date);
        rowHolder.cellFour.setText(AppStorage.formatAmount(recordValues[position].debit, false));
        rowHolder.cellFive.setText(AppStorage.formatAmount(recordValues[position].credit, false));

        // Balance is debit minus credit, e.g. debit 150 and credit 40 give 110.
        final double balance = recordValues[position].debit - recordValues[position].credit;
        rowHolder.cellSix.setText(AppStorage.formatAmount(balance, false));

        rowHolder.cellSeven.setText(recordValues[position].notes);
        rowHolder.cellEight.setText(recordValues[position].userName);

        // Text color is decided by debit first: a row with any debit uses the first color, a
        // credit-only row is black, and a row with both zero is red.
        if (recordValues[position].debit != 0) {
            rowHolder.setRowTextColor(0xFF009640);
        } else if (recordValues[position].credit != 0) {
            rowHolder.setRowTextColor(Color.rgb(0, 0, 0));
        } else {
            rowHolder.setRowTextColor(Color.rgb(255, 0, 0));
        }

        // The selected position, kept in itemCount, wins over striping; otherwise even rows are
        // white and odd rows use the alternate color.
        if (this.itemCount == position) {
            rowHolder.setRowBackground(specialColor);
        } else if (position % 2 == 0) {
            rowHolder.setRowBackground(Color.rgb(255, 255, 255));
        } else {
            rowHolder.setRowBackground(this.highlightColor);
        }
    } else {
        rowHolder.cellOne.setText("");
        rowHolder.cellTwo.setText("");
        rowHolder.cellThree.setText("");
        rowHolder.cellFour.setText("");
        rowHolder.cellFive.setText("");
        rowHolder.cellSix.setText("");
        rowHolder.cellSeven.setText("");
        rowHolder.cellEight.setText("");

        rowHolder.setRowTextColor(Color.rgb(0, 0, 0));
        rowHolder.setRowBackground(Color.rgb(255, 255, 255));
    }
} catch (final Exception e) {
    ArbGlobal.addError("Acc980", e);
}
return rowView;
}

/**
 * Sums the seven amounts of every unflagged row in a mode 0 adapter, the same sum getView shows in
 * each row's total cell; e.g. subtotal 100 and tax 15 add 115, while flagged rows add nothing.
 */
public final double getTotalAmount() {
double result = 0;

try {
    for (int j = 0; j < this.itemCount; j++) {
        final BillTotals mt = ((BillTotals[]) this.items)[j];
        // itemCount bounds the loop, so an adapter built from null input returns 0.
        if (!mt.flagged) {
            result += mt.subtotal + mt.discount + mt.tax + mt.grandTotal + mt.paidAmount
                    + mt.changeAmount + mt.balance;
        }
    }
} catch (final Exception e) {
    ArbGlobal.addError("Acc734", e);
}
return result;
}

@Override
public final int getCount() {
// Each mode keeps its row count in a different field set by its constructor; any other mode
// reports no rows.
switch (this.mode) {
case 0:
    return this.itemCount;
case 1:
    return this.itemCount;
case 2:
    // EmployeePermanence, row count kept in highlightColor
    return this.highlightColor;
case 3:
    // ReconciliationBalance
    return this.rowCount;
case 4:
    // VisitedList
    return this.rowCount;
}
return 0;
}

@Override
public final Object getItem(int position) {
// Every mode returns the position itself rather than a row object, so callers must look rows up in
// the mode's own array.
switch (this.mode) {
case 0:
    return position;
case 1:
    return position;
case 2:
    // EmployeePermanence
    return position;
case 3:
    // ReconciliationBalance
    return position;
case 4:
    // VisitedList
    return position;
}
return position;
}

@Override
public final long getItemId(int position) {
switch (this.mode) {
case 0:
    return position;
case 1:
    return position;
case 2:
    // EmployeePermanence
    return position;
case 3:
    // ReconciliationBalance
    return position;
case 4:
    // VisitedList
    return position;
}
return position;
}

/**
 * Stores the color and forces every visible row to redraw; what the field means depends on mode,
 * as noted at its declaration.
 */
public void setHighlightColor(int color) {
this.highlightColor = color;
try {
    notifyDataSetChanged();
} catch (final Exception e) {
    ArbGlobal.addError("DB060", e);
}
}

@Override
public final View getView(final int position, View convertView, final ViewGroup parent) {

// position - item number in the list (0-...)

switch (this.mode) {

// Mode 0 shows one bill totals row per entry using layout list_row_menu_9.
case 0: {
BillTotals[] allList = (BillTotals[]) this.items;
try {
    final ScreenBaseActivity context = (ScreenBaseActivity) this.context;

    final LayoutInflater inflater = context.getLayoutInflater();
    RowHolder2 rowHolder = null;

    // Column hiding is applied only when a row is first inflated, so option changes affect newly
    // inflated rows, not recycled ones.
    if (convertView == null) {
        rowHolder = new RowHolder2();
        convertView = inflater.inflate(R.layout.list_row_menu_9, null);
        rowHolder.titleView = (TextView) convertView.findViewById(R.id.txtValueEight);
        AppContext.applyTextStyle(rowHolder.titleView);
        rowHolder.subtotalView = (TextView) convertView.findViewById(R.id.txtSubTotal);
        AppContext.applyTextStyle(rowHolder.subtotalView);
        rowHolder.grandTotalView = (TextView) convertView.findViewById(R.id.txtGrandTotal);
        AppContext.applyTextStyle(rowHolder.grandTotalView);
        rowHolder.discountView = (TextView) convertView.findViewById(R.id.txtDiscountTotal);
        AppContext.applyTextStyle(rowHolder.discountView);
        rowHolder.taxView = (TextView) convertView.findViewById(R.id.txtTaxTotal);
        AppContext.applyTextStyle(rowHolder.taxView);
        rowHolder.paidView = (TextView) convertView.findViewById(R.id.txtPaidTotal);
        AppContext.applyTextStyle(rowHolder.paidView);
        rowHolder.changeView = (TextView) convertView.findViewById(R.id.txtChangeTotal);
        AppContext.applyTextStyle(rowHolder.changeView);
        rowHolder.balanceView = (TextView) convertView.findViewById(R.id.txtBalanceTotal);
        AppContext.applyTextStyle(rowHolder.balanceView);
        rowHolder.totalView = (TextView) convertView.findViewById(R.id.txtTotal);
        AppContext.applyTextStyle(rowHolder.totalView);

        // For app type 6 the change, discount, tax, balance and grand total blocks are hidden; the
        // option checks below can hide tax, discount and change independently.
        if (AppStorage.appType == 6) {
            convertView.findViewById(R.id.layoutChange).setVisibility(View.GONE);
            convertView.findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
            convertView.findViewById(R.id.layoutTax).setVisibility(View.GONE);
            convertView.findViewById(R.id.layoutBalance).setVisibility(View.GONE);
            convertView.findViewById(R.id.layoutGrand).setVisibility(View.GONE);
        }
        if (!AppOptions.showTaxColumn) {
            convertView.findViewById(R.id.layoutTax).setVisibility(View.GONE);
        }
        if (!AppOptions.showDiscountColumn) {
            convertView.findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
        }
        if (!AppOptions.showChangeColumn) {
            convertView.findViewById(R.id.layoutChange).setVisibility(View.GONE);
        }
        convertView.setTag(rowHolder);
    } else {
        rowHolder = (RowHolder2) convertView.getTag();
    }

    if (allList[position] != null) {
        rowHolder.titleView.setText(allList[position].text);
        final double val = allList[position].subtotal;
        rowHolder.subtotalView.setText(AppStorage.formatAmount(val, false));
        final double val2 = allList[position].grandTotal;
        rowHolder.grandTotalView.setText(AppStorage.formatAmount(val2, false));
        final double val3 = allList[position].discount;
        rowHolder.discountView.setText(AppStorage.formatAmount(val3, false));
        final double val4 = allList[position].tax;
        rowHolder.taxView.setText(AppStorage.formatAmount(val4, false));
        final double val5 = allList[position].paidAmount;
        rowHolder.paidView.setText(AppStorage.formatAmount(val5, false));
        final double val6 = allList[position].changeAmount;
        rowHolder.changeView.setText(AppStorage.formatAmount(val6, false));
        final double val7 = allList[position].balance;
        rowHolder.balanceView.setText(AppStorage.formatAmount(val7, false));
        // The row total adds all seven amounts, e.g. subtotal 50, tax 5 and paid 55 give 110.
        final double val8 = allList[position].subtotal + allList[position].discount
                + allList[position].tax + allList[position].grandTotal
                + allList[position].paidAmount + allList[position].changeAmount
                + allList[position].balance;
        rowHolder.totalView.setText(AppStorage.formatAmount(val8, false));
    } else {
        rowHolder.titleView.setText("");
        rowHolder.subtotalView.setText("");
        rowHolder.grandTotalView.setText("");
        rowHolder.discountView.setText("");
        rowHolder.taxView.setText("");
        rowHolder.paidView.setText("");
        rowHolder.changeView.setText("");
        rowHolder.balanceView.setText("");
        rowHolder.totalView.setText("");
    }

    // A flagged entry's fixed color wins, then the selected position in specialColor, then even
    // rows white and odd rows the stripe color held in rowCount.
    if (allList[position] != null && allList[position].flagged) {
        rowHolder.setRowColor(0xFFC5F4C5);
    } else if (this.specialColor == position) {
        rowHolder.setRowColor(this.highlightColor);
    } else if (position % 2 == 0) {
        rowHolder.setRowColor(Color.rgb(255, 255, 255));
    } else {
        rowHolder.setRowColor(this.rowCount);
    }

    // Runs after the color is set, on both new and recycled rows.
    rowHolder.refreshStyle();
} catch (final Exception e) {
    ArbGlobal.addError("Acc324", e);
}
return convertView;
}

// Mode 1 shows one label per SpinnerItem using layout list_row_menu_7.
case 1: {
// rowCount is the selected position in this mode, -1 until something is selected.
final int ss = this.rowCount;
final ScreenBaseActivity context = (ScreenBaseActivity) this.context;
LabelHolder holder = null;
try {
    final LayoutInflater inflater = context.getLayoutInflater();
    if (convertView == null) {
        holder = new LabelHolder();
        convertView = inflater.inflate(R.layout.list_row_menu_7, null);
        holder.titleView = (TextView) convertView.findViewById(R.id.txtValueTwo);
        AppContext.applyTextStyle(context, holder.titleView);
        convertView.setTag(holder);
    } else {
        holder = (LabelHolder) convertView.getTag();
    }

    // Positions beyond the array show an empty label instead of throwing.
    if (position >= ((SpinnerItem[]) this.items).length) {
        holder.titleView.setText("");
    } else if (((SpinnerItem[]) this.items)[position] != null) {
        holder.titleView
                .setText(((SpinnerItem[]) this.items)[position].title);
    } else {
        holder.titleView.setText("");
    }

    // The selected row gets specialColor behind blue text; the others get a white background with
    // text in highlightColor.
    if (ss == position) {
        holder.titleView.setBackgroundColor(this.specialColor);
    } else {
        holder.titleView.setBackgroundColor(Color.rgb(255, 255, 255));
    }

    if (ss == position) {
        holder.titleView.setTextColor(Color.rgb(0, 0, 255));
    } else {
        holder.titleView.setTextColor(this.highlightColor);
    }
} catch (final Exception e) {
    ArbGlobal.addError("DB367", e);
}

return convertView;
}

// Mode 2 reads its records from context and its activity from items, the reverse of the other
// modes.
case 2: { // PermanenceRecord[]

PermanenceRecord[] permanenceRecord = (PermanenceRecord[])this.context;

try {
    final EmployeePermanence context = (EmployeePermanence) this.items;
    final LayoutInflater inflater = context.getLayoutInflater();
    PermanenceRowViews rowViews = null;
    if (convertView == null) {
        rowViews = new PermanenceRowViews();
        convertView = inflater.inflate(R.layout.list_row_view_3, null);

        rowViews.codeView = (TextView) convertView.findViewById(R.id.txtNumber);
        rowViews.nameView = (TextView) convertView.findViewById(R.id.txtValueTwo);
        rowViews.quantityView = (TextView) convertView
                .findViewById(R.id.txtValueThree);
        rowViews.priceView = (TextView) convertView.findViewById(R.id.txtTime);
        rowViews.totalView = (TextView) convertView.findViewById(R.id.txtDay);
        rowViews.unitView = (TextView) convertView.findViewById(R.id.txtType);

        AppContext.applyTextStyle(rowViews.codeView);
        AppContext.applyTextStyle(rowViews.nameView);
        AppContext.applyTextStyle(rowViews.quantityView);
        AppContext.applyTextStyle(rowViews.priceView);
        AppContext.applyTextStyle(rowViews.totalView);
        AppContext.applyTextStyle(rowViews.unitView);

        convertView.setTag(rowViews);
    } else {
        rowViews = (PermanenceRowViews) convertView.getTag();
    }

    if (permanenceRecord[position] != null) {

        rowViews.codeView.setText(permanenceRecord[position].rowNumber);
        rowViews.nameView.setText(permanenceRecord[position].employeeName);
        rowViews.quantityView.setText(permanenceRecord[position].date);
        rowViews.priceView.setText(permanenceRecord[position].dateTime);
        rowViews.totalView.setText(permanenceRecord[position].dayName);
        rowViews.unitView.setText(permanenceRecord[position].typeName);

    } else {
        rowViews.codeView.setText("");
        rowViews.nameView.setText("");
        rowViews.quantityView.setText("");
        rowViews.priceView.setText("");
        rowViews.totalView.setText("");
        rowViews.unitView.setText("");
    }

    // Only the last row, whose index is in rowCount, gets specialColor; the others alternate white
    // and the stripe color held in itemCount.
    if (this.rowCount == position) {
        rowViews.setRowColor(specialColor);
    } else if (position % 2 == 0) {
        rowViews.setRowColor(Color.rgb(255, 255, 255));
    } else {
        rowViews.setRowColor(this.itemCount);
    }

    // Text is set to black on every call so recycled views stay consistent.
    rowViews.codeView.setTextColor(Color.rgb(0, 0, 0));
    rowViews.nameView.setTextColor(Color.rgb(0, 0, 0));
    rowViews.quantityView.setTextColor(Color.rgb(0, 0, 0));
    rowViews.priceView.setTextColor(Color.rgb(0, 0, 0));
    rowViews.totalView.setTextColor(Color.rgb(0, 0, 0));
    rowViews.unitView.setTextColor(Color.rgb(0, 0, 0));

} catch (final Exception e) {
    ArbGlobal.addError("Acc308", e);
}
return convertView;
}

case 3: { // ReconciliationBalance
// Mode 3 rows are built by buildView.
return buildView(position, convertView, parent);
}

case 4: { // VisitedList
// Mode 4 shows the account name, Addy name and notes of each visit using layout list_row_view_7.
RecordValues[] allList = (RecordValues[]) this.items;
try {
    final VisitedList context = (VisitedList) this.context;
    final LayoutInflater inflater = context.getLayoutInflater();
    ColorableTextViews colorableTextViews = null;

    if (convertView == null) {
        colorableTextViews = new ColorableTextViews();
        convertView = inflater.inflate(R.layout.list_row_view_7, null);

        colorableTextViews.firstView = (TextView) convertView.findViewById(R.id.txtAccountName);
        AppContext.applyTextStyle(colorableTextViews.firstView);
        colorableTextViews.secondView = (TextView) convertView.findViewById(R.id.txtAddress);
        AppContext.applyTextStyle(colorableTextViews.secondView);
        colorableTextViews.thirdView = (TextView) convertView.findViewById(R.id.txtValueSeven);
        AppContext.applyTextStyle(colorableTextViews.thirdView);

        LinearLayout flagOne = (LinearLayout)convertView.findViewById(R.id.flagOne);
        LinearLayout flagTwo = (LinearLayout)convertView.findViewById(R.id.flagTwo);
        LinearLayout flagThree = (LinearLayout)convertView.findViewById(R.id.flagThree);

        convertView.setTag(colorableTextViews);
    } else {
        colorableTextViews = (ColorableTextViews)convertView.getTag();
    }

    // A null record blanks the three cells and paints the row white.
    if (allList[position] != null) {

        colorableTextViews.firstView.setText(allList[position].name);
        colorableTextViews.secondView.setText(allList[position].parentGuid);
        colorableTextViews.thirdView.setText(allList[position].unit);

        colorableTextViews.firstView.setTextColor(Color.rgb(0, 0, 0));
        colorableTextViews.secondView.setTextColor(Color.rgb(0, 0, 0));
        colorableTextViews.thirdView.setTextColor(Color.rgb(0, 0, 0));

        // Visits with IsConform set get a fixed color ahead of the selection and striping rules;
        // the selected position is held in itemCount.
        if (allList[position].active) {
            colorableTextViews.applyBackgroundColor(0xFFFAB9A4);
        } else if (this.itemCount == position) {
            colorableTextViews.applyBackgroundColor(specialColor);
        } else if (position % 2 == 0) {
            colorableTextViews.applyBackgroundColor(Color.rgb(255, 255, 255));
        } else {
            colorableTextViews.applyBackgroundColor(this.highlightColor);
        }

    } else {
        colorableTextViews.firstView.setText("");
        colorableTextViews.secondView.setText("");
        colorableTextViews.thirdView.setText("");

        colorableTextViews.firstView.setTextColor(Color.rgb(0, 0, 0));
        colorableTextViews.secondView.setTextColor(Color.rgb(0, 0, 0));
        colorableTextViews.thirdView.setTextColor(Color.rgb(0, 0, 0));
        colorableTextViews.applyBackgroundColor(Color.rgb(255, 255, 255) );
    }
} catch (final Exception e) {
    ArbGlobal.addError("Acc977", e);
}
return convertView;
}

}

// Modes outside 0 to 4 fall through here and return convertView as passed in.
return convertView;
}

/**
 * Builds a multi-stop map directions URL from the coordinates of the loaded visits in list order;
 * it relies on the mode 4 layout of items and context.
 */
public void openRouteInMaps() {
RecordValues[] allList = (RecordValues[]) this.items;

String destinationGPS = "";
for (int j = 0; j < allList.length; j++) {

    RecordValues recordValues =  allList[j];

    if(recordValues == null) continue;
    // Rows with zero latitude or zero longitude are skipped.
    if(recordValues.quantity == 0) continue;
    if(recordValues.price == 0) continue;

    // Each stop is written as latitude,longitude from the repurposed quantity and price fields.
    String gps = String.valueOf(allList[j].quantity) + "," +  String.valueOf(allList[j].price);
    gps = SqlHelpers.concatTwo(gps, "/");

    // Prefixing "/" to both sides makes the test match only whole stops, so a coordinate like
    // 1.5,2 is not mistaken for part of 11.5,2, and a repeated coordinate is added only once.
    if( ("/" + destinationGPS).indexOf("/" + gps) < 0) {
        destinationGPS = SqlHelpers.concatTwo(destinationGPS, gps);
    }
}
// When no visit had usable coordinates, a no-results message is shown instead of opening a URL.
if(!destinationGPS.equals("")) {

    // The stops are appended after the directions path to form the route URL opened in the
    // browser.
    String url = "https://www.google.com/maps/dir/";
    String route = url.concat(destinationGPS);
    VisitedList context = (VisitedList) this.context;

    ArbInternet.openURL(context, route);
} else {
    AppContext.showMessage(R.string.label_no_results);
}

}

} // class ends
