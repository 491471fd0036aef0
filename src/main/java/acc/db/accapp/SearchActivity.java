/*
 * Base for screens that let the user pick a record from a table through a search dialog.
 * showPicker builds the dialog, then loadSearchResults turns the typed text into SQL with
 * buildFilterSql, which uses buildSelectColumns and the subclass's getFromClause text. The list is
 * filled either by queryPickerRows or, when softInputEnabled is set, by a grid adapter from
 * createDataAdapter. The column-name fields shape that SQL, and subclasses supply the pick
 * handling and optional extra WHERE text. A barcode scan returning with request code 6 writes its
 * key into the open dialog's search box.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public abstract class SearchActivity extends ChangeTrackingActivity {
    /**
     * Holds StringPair entries, with first a table and second a column or empty; it stays null
     * until the first addEntry.
     */
    public ArrayList items;
    public ListView listView;
    public LocalizedDialog searchDialog;
    /**
     * Source column names that buildSelectColumns aliases as Number, Code and Name (LatinName
     * replaces Name under an active profile); an empty value selects the literal '' instead.
     */
    public String numberColumn = "Number";
    public final String guidColumn = "GUID";
    public String codeColumn = "Code";
    public String nameColumn = "Name";
    public String latinNameColumn = "LatinName";
    /**
     * Final and empty, so buildSelectColumns always emits '' as Hold.
     */
    public final String holdColumn = "";
    /**
     * Raw SQL condition ANDed after the search group in buildFilterSql; empty means no extra
     * condition.
     */
    public String extraFilter = "";
    public String dateColumn = "Date";
    public String orderColumn = "Date";
    public String ownerColumn = "";
    /**
     * These columns match only when equal to the whole search text, not by LIKE.
     */
    public String filterColumn1 = "";
    public String filterColumn2 = "";
    public String filterColumn3 = "";
    public String filterColumn4 = "";
    public String filterColumn5 = "";
    /** Two more search columns (CardCustomers: Phone and Mobile), matched like filterColumn1..5. */
    public String phoneColumn = "";
    public String mobileColumn = "";
    /**
     * When true the dialog hides the soft keyboard and search header, and results go through
     * createDataAdapter instead of queryPickerRows.
     */
    public boolean softInputEnabled = false;
    /**
     * Table named after FROM in the search query.
     */
    public String tableName = "";
    /**
     * showAddButton alone shows the add icon; showAddIfAllowed shows it only when
     * AppOptions.addRecordPermission is above 0.
     */
    public boolean showAddIfAllowed = false;
    public boolean showAddButton = false;

    /**
     * Adds a table with an empty column name.
     */
    public final void addPendingItem(String stringValue) {
        this.addEntry(stringValue, "");
    }

    // The cards name the tables that use their records under these names; each adds the table
    // (and the column holding the record's GUID) to the list checked before a delete.

    public final void addRelatedTable(String table) { addPendingItem(table); }

    public final void addLinkedTable(String table) { addPendingItem(table); }

    public final void addChild(String table) { addPendingItem(table); }

    public final void addUsageTable(String table) { addPendingItem(table); }

    public final void addRelatedColumn(String table, String column) { addEntry(table, column); }

    public final void addRelation(String table, String column) { addEntry(table, column); }

    public final void addReferenceCheck(String table, String column) { addEntry(table, column); }

    public final void addSafeTable(String table, String column) { addEntry(table, column); }

    public final void addUsedInTable(String table, String column) { addEntry(table, column); }

    public final void setUsageTable(String table, String column) { addEntry(table, column); }

    public final void addUsageColumn(String table, String column) { addEntry(table, column); }

    public final void addEntry(String stringValue, String valueName) {
        // The list is created lazily and there is no duplicate check, so the same pair added twice
        // appears twice.
        if (this.items == null) {
            this.items = new ArrayList();
        }

        StringPair pair = new StringPair();
        pair.first = stringValue;
        pair.second = valueName;
        this.items.add(pair);
    }

    public final void showPicker() {
        try {
            // A fresh dialog is built only when none exists or the previous one is no longer
            // showing, so a second call while it is open does nothing.
            if (this.searchDialog == null || !this.searchDialog.isShowing()) {
                int layoutResId;
                if (AppOptions.altSearchLayout) {
                    layoutResId = R.layout.lookup_search;
                } else {
                    layoutResId = R.layout.lookup_search2;
                }

                this.searchDialog = new LocalizedDialog(this, layoutResId, 0);
                if (this.softInputEnabled) {
                    Dialog dialog = this.searchDialog;
                    dialog.getClass();

                    try {
                        // A failure to get or adjust the window is ignored, and the header is
                        // still hidden below.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                    }

                    this.searchDialog.findViewById(R.id.searchHeader).setVisibility(View.GONE);
                }

                // && binds tighter than ||: e.g. showAddButton false, showAddIfAllowed true and
                // permission 0 leave the icon hidden.
                if (this.showAddButton || this.showAddIfAllowed && AppOptions.addRecordPermission > 0) {
                    ImageView addView = (ImageView) this.searchDialog.findViewById(R.id.imageViewSearch);
                    addView.setVisibility(View.VISIBLE);
                    // The casts here require the concrete screen to be a BaseRecordActivity;
                    // otherwise ClassCastException is thrown and logged as DB490.
                    addView.setOnClickListener(new ClickActionListener((BaseRecordActivity) this, 4));
                }

                ArbDBEditText searchText = (ArbDBEditText) this.searchDialog.findViewById(R.id.editTextSearch);
                searchText.setText("");
                // listView is set before the first load because loadSearchResults returns 0 while
                // it is null.
                this.listView = (ListView) this.searchDialog.findViewById(R.id.listViewSearch);
                searchText.addTextChangedListener(new SearchTextWatcher((BaseRecordActivity) this, searchText));
                this.searchDialog.setCanceledOnTouchOutside(true);
                // The first load uses an empty filter, so every LIKE '%%' condition matches; with
                // zero rows the user sees a message and the dialog is dropped, so the next call
                // rebuilds it.
                if (this.loadSearchResults("") > 0) {
                    this.searchDialog.show();
                    this.hideKeyboard();
                } else {
                    AppContext.showMessage(R.string.msg_no_items);
                    this.searchDialog.dismiss();
                    this.searchDialog = null;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB490", ex);
        }
    }

    /**
     * Runs sql and copies each row into an AccountRow array, reading optional columns only when
     * the SQL text names their alias. It never returns null: with an empty result or any error
     * count is 0, items may be unallocated or partly filled, and the error is logged.
     */
    public static SearchResultAdapter queryPickerRows(Dialog progDlg, String sql) {
        String sqlText = sql;
        ArbDbSQL db = AppContext.getDatabase();
        SearchResultAdapter result = new SearchResultAdapter();
        result.count = 0;
        result.stripeColor = 0;
        result.useWideName = false;
        result.useShortName = false;
        result.useRowColor = false;
        result.stripeColor = AppContext.getAlternateRowColor();
        // Alias detection is a case-sensitive text search that needs the alias after position 0;
        // e.g. "Code as Hold1" in the select list turns on reading Hold1.
        boolean needHold1 = sql.indexOf("as Hold1") > 0;
        boolean needHold2 = sql.indexOf("as Hold2") > 0;
        boolean needHold3 = sql.indexOf("as Hold3") > 0;
        boolean needHold4 = sql.indexOf("as Hold4") > 0;
        boolean needHold5 = sql.indexOf("as Hold5") > 0;
        boolean needHold6 = sql.indexOf("as Hold6") > 0;
        // The Date alias sets useWideName and the Time alias sets useShortName, which switch on
        // reading those columns below.
        result.useWideName = sql.indexOf("as Date") > 0;
        result.useShortName = sql.indexOf("as Time") > 0;
        result.useRowColor = sql.indexOf("as Color") > 0;

        try {
            result.dialog = progDlg;
            ArbDbCursor arbDbCursor = null;

            try {
                // Only non-MSSQL databases get a row cap: e.g. with maxRows 200, "select ... from
                // T" becomes "select ... from T LIMIT 200". SQL that already contains LIMIT, in
                // any letter case, after its first character is left alone.
                if (db.typeSQL != ArbSQLClass.TypeSQL.MSSQL && sql.toUpperCase().indexOf("LIMIT") <= 0) {
                    sqlText = sql + " LIMIT " + Integer.toString(AppOptions.maxRows);
                }

                arbDbCursor = db.rawQuery(sqlText);
                // The row count sizes the array up front, so the cursor must yield no more rows
                // than it reports.
                result.count = arbDbCursor.getCountRow();
                if (result.count <= 0) {
                    return result;
                }

                result.items = new AccountRow[result.count];
                // index starts at -1 and is incremented before use, so the first row lands at 0.
                int index = -1;
                arbDbCursor.moveToFirst();

                while (!arbDbCursor.isAfterLast()) {
                    String curGuid = arbDbCursor.getGuid("GUID");
                    int curNum = arbDbCursor.getInt("Number");
                    String curCode = arbDbCursor.getStr("Code");
                    String curName = arbDbCursor.getStr("Name");
                    ++index;
                    result.items[index] = new AccountRow();
                    result.items[index].number = curNum;
                    result.items[index].code = curCode;
                    result.items[index].name = curName;
                    result.items[index].guid = curGuid;
                    if (needHold1) {
                        result.items[index].hold1 = arbDbCursor.getStr("Hold1");
                    }

                    if (needHold2) {
                        result.items[index].hold2 = arbDbCursor.getStr("Hold2");
                    }

                    if (needHold3) {
                        result.items[index].hold3 = arbDbCursor.getStr("Hold3");
                    }

                    if (needHold4) {
                        result.items[index].hold4 = arbDbCursor.getStr("Hold4");
                    }

                    if (needHold5) {
                        result.items[index].hold5 = arbDbCursor.getStr("Hold5");
                    }

                    if (needHold6) {
                        result.items[index].hold6 = arbDbCursor.getStr("Hold6");
                    }

                    if (result.useWideName) {
                        result.items[index].date = AppStorage
                                .truncateDate(arbDbCursor.getDateTime("Date"));
                    }

                    if (result.useShortName) {
                        result.items[index].time = AppStorage
                                .getTimePart(arbDbCursor.getDateTime("Time"));
                    }

                    if (result.useRowColor) {
                        int argb = arbDbCursor.getInt("Color");
                        int rowColor = argb;
                        // -1 is kept as is; any other value goes through
                        // ArbConvert.getColorHexTrans.
                        if (argb != -1) {
                            rowColor = ArbConvert.getColorHexTrans(argb);
                        }

                        result.items[index].color = rowColor;
                    }

                    arbDbCursor.moveToNext();
                }
            } finally {
                // Closes the cursor on the early empty-result return as well as after errors.
                if (arbDbCursor != null) {
                    arbDbCursor.close();
                }

            }
        } catch (Exception ex) {
            // The SQL actually run, including any appended LIMIT, is logged with the error.
            ArbGlobal.addError("DB345", ex, sqlText);
            result.count = 0;
            return result;
        }

        // Clamps a negative row count from the cursor to 0.
        if (result.count < 0) {
            result.count = 0;
        }

        return result;
    }

    public abstract void onItemPicked(int pos, String guid);

    /**
     * Builds the column list for the search select: always five aliased columns in the order
     * Number, Code, Name, GUID, Hold, followed directly by getFromClause's text. With the defaults
     * and no active profile this gives "Number as Number , Code as Code , Name as Name , GUID as
     * GUID , '' as Hold". If an exception occurs, whatever was built up to that point is returned.
     */
    public final String buildSelectColumns() {
        String hold = this.holdColumn;
        String guid = this.guidColumn;
        String number = this.numberColumn;
        String columns = "";

        try {
            if (!number.equals("")) {
                columns = number + " as Number";
            } else {
                columns = "'' as Number";
            }

            // The first step always leaves columns non-empty, so each later check always adds the
            // " , " separator.
            if (!this.codeColumn.equals("")) {
                if (!columns.equals("")) {
                    columns = columns + " , ";
                }

                columns = columns + this.codeColumn + " as Code";
            } else {
                if (!columns.equals("")) {
                    columns = columns + " , ";
                }

                columns = columns + "'' as Code";
            }

            // An active profile with a LatinName column shows the Latin name under the Name alias
            // instead of nameColumn.
            if (AppOptions.isActiveProfile() && !this.latinNameColumn.equals("")) {
                if (!columns.equals("")) {
                    columns = columns + " , ";
                }

                columns = columns + this.latinNameColumn + " as Name ";
            } else if (!this.nameColumn.equals("")) {
                if (!columns.equals("")) {
                    columns = columns + " , ";
                }

                columns = columns + this.nameColumn + " as Name ";
            } else {
                if (!columns.equals("")) {
                    columns = columns + " , ";
                }

                columns = columns + "'' as Name";
            }

            if (!guid.equals("")) {
                if (!columns.equals("")) {
                    columns = columns + " , ";
                }

                columns = columns + guid + " as GUID ";
            } else {
                if (!columns.equals("")) {
                    columns = columns + " , ";
                }

                columns = columns + "'' as GUID";
            }

            if (!hold.equals("")) {
                if (!columns.equals("")) {
                    columns = columns + " , ";
                }

                columns = columns + hold + " as Hold ";
            } else {
                if (!columns.equals("")) {
                    columns = columns + " , ";
                }

                columns = columns + "'' as Hold";
            }

            // Appended with no separator, so any comma or space has to come from the subclass
            // text.
            columns = columns + this.getFromClause();
        } catch (Exception ex) {
            ArbGlobal.addError("DB023", ex);
        }

        return columns;
    }

    /**
     * Text placed right after the Hold column and before the FROM that buildFilterSql adds.
     */
    public abstract String getFromClause();

    /**
     * The same two steps under the names the record cards give them (BaseRecordActivity
     * overrides both): the list's Color column and loading the picked row's record.
     */
    public abstract String getColorField();

    public abstract void loadRecordThread(int number, String guid);

    /**
     * Builds the full search query. The name (or Latin name) and code are matched with LIKE, and
     * the code-name expression and each non-empty filter column are matched by equality, all ORed
     * together. extraFilter and extraWhereSql are then ANDed on, and rows are sorted by Number
     * descending. E.g. text ab with the defaults starts the WHERE with (Name LIKE '%ab%') or (Code
     * LIKE '%ab%'). Returns an empty string if anything throws.
     */
    public String buildFilterSql(String search) {
        try {
            // Quotes are doubled so the typed text stays inside the SQL literals.
            String text = search == null ? null : search.replace("'", "''");
            // A null search is concatenated as the text null, so the query searches for that word.
            String searchFieldName = this.nameColumn;
            if (AppOptions.isActiveProfile() && !this.latinNameColumn.equals("")) {
                searchFieldName = this.latinNameColumn;
            }

            String condition = " (" + searchFieldName + " LIKE '%" + text + "%') ";
            if (!this.codeColumn.equals("")) {
                String withCode = condition + " or (" + this.codeColumn + " LIKE '%" + text + "%') ";
                // The expression sumFieldString builds from the code column, a '-' literal and the
                // name field is compared for exact equality with the text.
                String codeAndName = AppContext.getDatabase().sumFieldString(this.codeColumn, "'-'", searchFieldName);
                condition = withCode + " or (" + codeAndName + " = '" + text + "') ";
            }

            // The parenthesis opened here is closed after the filter columns, keeping all the ORs
            // grouped before extraFilter is ANDed.
            String filterText = " where ( ( " + condition + " ) ";

            if (!this.filterColumn1.equals("")) {
                filterText = filterText + " or (" + this.filterColumn1 + " = '" + text + "')";
            }

            if (!this.filterColumn2.equals("")) {
                filterText = filterText + " or (" + this.filterColumn2 + " = '" + text + "')";
            }

            if (!this.filterColumn3.equals("")) {
                filterText = filterText + " or (" + this.filterColumn3 + " = '" + text + "')";
            }

            if (!this.filterColumn4.equals("")) {
                filterText = filterText + " or (" + this.filterColumn4 + " = '" + text + "')";
            }

            if (!this.filterColumn5.equals("")) {
                filterText = filterText + " or (" + this.filterColumn5 + " = '" + text + "')";
            }

            if (!this.phoneColumn.equals("")) {
                filterText = filterText + " or (" + this.phoneColumn + " = '" + text + "')";
            }

            if (!this.mobileColumn.equals("")) {
                filterText = filterText + " or (" + this.mobileColumn + " = '" + text + "')";
            }

            filterText = filterText + " ) ";
            if (!this.extraFilter.equals("")) {
                filterText = filterText + " and (" + this.extraFilter + ")";
            }

            String selectSql = " select " + this.buildSelectColumns() + " from " + this.tableName;
            String sql = selectSql + " " + filterText;
            String extraWhere = this.extraWhereSql();
            // Ordering uses the Number alias, so rows sort by numberColumn, or by the constant ''
            // when that is empty.
            return (!extraWhere.equals("") ? sql + " and (" + extraWhere + ")" : sql) + " order by Number DESC ";
        } catch (Exception ex) {
            ArbGlobal.addError("DB175", ex);
            return "";
        }
    }

    /**
     * Hook for subclasses; a non-empty result is ANDed after all other conditions.
     */
    public String extraWhereSql() {
        return "";
    }

    /**
     * Returns the number of rows shown, or 0 when no list exists yet or loading fails; a failure
     * is also shown to the user with the exception message.
     */
    public final int loadSearchResults(String filter) {
        int rowCount = 0;
        // no search list shown yet (a refresh after a delete): nothing to refresh
        if (this.listView == null) {
            return 0;
        }

        try {
            String query = this.buildFilterSql(filter);
            if (!this.softInputEnabled) {
                // The click listener is replaced on every load so it refers to the new adapter's
                // rows.
                SearchResultAdapter rows = queryPickerRows(this.searchDialog, query);
                this.listView.setAdapter(rows);
                this.listView.setOnItemClickListener(new ItemClickDispatcher(this, rows, 0));
                rowCount = rows.count;
            } else {
                AccountRowAdapter dataAdapter = this
                        .createDataAdapter(this.searchDialog, query);
                this.listView.setAdapter(dataAdapter);
                // In the grid path the count returned is the adapter's selectedIndex.
                rowCount = dataAdapter.selectedIndex;
            }
        } catch (Exception ex) {
            this.showMes(" Error: " + ex.getMessage());
            ArbGlobal.addError("DB025", ex);
            rowCount = 0;
        }

        return rowCount;
    }

    /**
     * Loads the grid rows through RecordGridAdapter.loadRows with the database, the SQL, the code
     * and image display options and the database folder, using nameColumn as the title field;
     * picks go through ActionDispatcher mode 1.
     */
    public RecordGridAdapter createDataAdapter(Dialog progDlg, String sql) {
        RecordGridAdapter result = new RecordGridAdapter();
        String titleField = this.nameColumn;
        result.loadRows(
                null,
                progDlg,
                AppContext.getDatabase(),
                sql,
                AppOptions.isShowCode,
                StoragePaths.getDatabaseFolder(),
                titleField,
                -1,
                AppOptions.isShowImageCard
        );
        result.pickerHelper = new ActionDispatcher(this, 1);
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 6 is the barcode scan; other codes are handled only by the superclass.
        if (requestCode == 6) {
            try {
                if (resultCode == RESULT_OK) {
                    Dialog dialog = this.searchDialog;
                    // A scan result that arrives after the dialog is gone is ignored.
                    if (dialog == null) {
                        return;
                    }

                    TextView searchEditText = (ArbDBEditText) dialog
                            .findViewById(R.id.editTextSearch);
                    // A null intent, or a missing extra for which getStringExtra returns null,
                    // throws here and is logged as DB154.
                    String decodedContent = data.getStringExtra("SCAN_RESULT").trim();
                    BarcodeResult selection = AppContext.parseBarcode(decodedContent);
                    // setText fires the SearchTextWatcher that showPicker attached to this field.
                    searchEditText.setText(selection.key());
                    ArbGlobal.addMes("barcode: " + selection.label);
                    ArbGlobal.addMes("num: " + selection.type);
                    ArbGlobal.addMes("guid: " + selection.guid);
                } else if (resultCode == RESULT_CANCELED) {
                    AppContext.showMessage(R.string.scan_canceled_msg);
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB154", ex);
            }

        }
    }
}
