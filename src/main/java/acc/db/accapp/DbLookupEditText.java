/*
 * Binds a text field to one row of a configurable database table and keeps that row in currentRow.
 * A subclass sets tableName, the column-name fields and optional filters, and getField turns them
 * into a SELECT list with fixed aliases that every query reads back. A row is resolved in one of
 * two ways: loadByGuid matches a GUID, and lookupByText matches the typed text in three stages.
 * showSearch opens a dialog whose list showSearchList fills from a query that buildSearchWhere
 * filters. Text, color and listener updates are posted through activity.runOnUiThread. init must
 * run before the search button works and before any path that needs activity or database.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Random;

/**
 * Subclasses configure this by assigning the column fields, and they may override the get...Class
 * and get...Text hooks, wrapQuery, getWhereSearch and createLookupDialog.
 */
public abstract class DbLookupEditText extends AmountEditText {

    /**
     * Stays null until init runs. While it is null, loadByGuid and lookupByText reset to an empty
     * row without querying.
     */
    public ArbDbSQL database = null;
    public ScreenBaseActivity activity;
    /**
     * Pasted as is into every FROM clause and into the count query. When it is empty, both lookups
     * reset to an empty row without querying.
     */
    public String tableName = "";
    /**
     * numberField and guidField are final, so getField always selects the Number and GUID aliases.
     */
    public final String numberField = "Number";
    public final String guidField = "GUID";
    /**
     * When empty, getField drops the Code alias, lookupByText skips its first query, the displayed
     * text gets no code prefix, and setOrder falls back to ordering by name.
     */
    public String codeField = "Code";
    /**
     * Used without any check in buildSearchWhere and in the name stages of lookupByText, and it is
     * the default sort column in showSearchList.
     */
    public String nameField = "Name";
    public final String notesField = "";
    /**
     * Only showSearchList reads this. When it is empty, the list is ordered by nameField.
     */
    public String orderByClause = "";
    /**
     * alternateField1 to alternateField5 are extra columns. buildSearchWhere and the first stage
     * of lookupByText test each one for exact equality with the typed text, and an empty value
     * skips that column.
     */
    public String alternateField1 = "";
    public String alternateField2 = "";
    public String alternateField3 = "";
    public String alternateField4 = "";
    public String alternateField5 = "";
    /**
     * When set, getField selects this column in place of nameField whenever the name value is the
     * empty string. It also joins the exact-match tests.
     */
    public String caseNameField = "";
    /**
     * hold1Field to hold6Field name optional columns that are read under the aliases Hold1 to
     * Hold6 into currentRow.hold1 to hold6. An empty value means the column is neither selected
     * nor read.
     */
    public String hold1Field = "";
    public String hold2Field = "";
    public String hold3Field = "";
    public String hold4Field = "";
    public String hold5Field = "";
    public String hold6Field = "";
    /**
     * Read with getDouble under the alias HoldDouble, unlike the hold columns, which are read as
     * strings.
     */
    public String holdDoubleField = "";
    /**
     * addition1Field to addition3Field are also read into currentRow, and a non-empty value makes
     * the matching column visible in the search dialog.
     */
    public String addition1Field = "";
    public String addition2Field = "";
    public String addition3Field = "";
    /**
     * A raw SQL condition joined with " and " to every query, including the dialog's row count.
     * The only query that can omit it is loadByGuid when ignoreWhere is true.
     */
    public String whereClause = "";
    /**
     * Static, so it counts rawQuery calls made by every instance together.
     */
    public static int callCount = 0;
    /**
     * Controls three things: the "code-" prefix in the displayed text, the code column in the
     * search dialog, and whether setOrder may sort by code.
     */
    public boolean showCodeField = true;
    public boolean showSearchButton = false;
    /**
     * A re-entry guard for clickAfterText. It is true while no Enter-triggered lookup is running.
     */
    public boolean inTextChange = true;
    /**
     * Set by init. clickButton returns immediately while it is false.
     */
    public boolean ready = false;
    /**
     * cardGuid and cardName are stored by showCard and read by openCurrent. cardGuid starts null,
     * so openCurrent needs showCard to have run first.
     */
    public String cardGuid;
    public String cardName;
    public boolean hasDefaultImage = true;
    public boolean useAltImage = false;
    /**
     * When true, the dialog list comes from createLookupDialog rather than RecordListAdapter, and
     * the search header is hidden.
     */
    public boolean useFullList = false;
    public LocalizedDialog searchDialog;
    public ArbDBEditText searchEditText;
    /**
     * Turns on the one-time row count in showSearch that can switch useFullList on.
     */
    public boolean searchOnOpen = false;
    /**
     * Set by clickAfterText on every edit. While it is false, both lookups return early when the
     * text already agrees with currentRow.
     */
    public boolean textChanged = false;
    /**
     * Must be assigned before init, because init decides only then whether the label becomes a
     * clickable detail link.
     */
    public TextView labelView = null;
    /**
     * The resolved record. Failed or cleared lookups replace it with a new AccountRow, while
     * successful lookups overwrite the fields of the existing object.
     */
    public AccountRow currentRow = new AccountRow();
    public boolean labelEnabled = false;
    public boolean firstOpen = true;
    /**
     * When null, applyRow still records lastGuid but posts nothing.
     */
    public ItemSelectListener guidListener;
    /**
     * The guid given to the most recent applyRow call. A repeat of the same guid is not passed on
     * to the listener.
     */
    public String lastGuid = "";
    /**
     * Lets only one delayed UiTask be scheduled by scheduleFocusReset until setGUID sets it true
     * again.
     */
    public boolean guidPending = true;

    /**
     * Joins every configured column with " , " and aliases each one to a fixed name, so the cursor
     * readers use the same aliases whatever the real column names are. For example, with the
     * defaults and no extra columns the result is roughly "Number as Number , Code as Code , Name
     * as Name , GUID as GUID ".
     */
    private String getField() {
        String res = "";
        try {
            if (!numberField.equals("")) {
                res = numberField + " as Number ";
            }

            if (!codeField.equals("")) {
                // Adds a separator only after an earlier column. numberField is never empty, so
                // every later column gets one.
                if (!res.equals("")) {
                    res += " , ";
                }
                res += codeField + " as Code ";
            }

            if (!nameField.equals("")) {
                if (!res.equals("")) {
                    res += " , ";
                }

                if (caseNameField.equals("")) {
                    res += nameField + " as Name ";
                }
                else {
                    // A SQL CASE that yields caseNameField when the nameField value equals '' and
                    // nameField otherwise. Both cases come back under the single alias Name.
                    res += " Case " + nameField + "     When '' then " + caseNameField + "     else " + nameField + " end as Name ";
                }
            }

            if (!notesField.equals("")) {
                if (!res.equals("")) {
                    res += " , ";
                }
                res += notesField + " as Notes ";
            }

            if (!guidField.equals("")) {
                if (!res.equals("")) {
                    res += " , ";
                }
                res += guidField + " as GUID ";
            }

            if (!hold1Field.equals("")) {
                if (!res.equals("")) {
                    res += " , ";
                }
                res += hold1Field + " as Hold1 ";
            }

            if (!hold2Field.equals("")) {
                if (!res.equals("")) {
                    res += " , ";
                }
                res += hold2Field + " as Hold2 ";
            }

            if (!hold3Field.equals("")) {
                if (!res.equals("")) {
                    res += " , ";
                }
                res += hold3Field + " as Hold3 ";
            }

            if (!hold4Field.equals("")) {
                if (!res.equals("")) {
                    res += " , ";
                }
                res += hold4Field + " as Hold4 ";
            }

            if (!hold5Field.equals("")) {
                if (!res.equals("")) {
                    res += " , ";
                }
                res += hold5Field + " as Hold5 ";
            }

            if (!hold6Field.equals("")) {
                if (!res.equals("")) {
                    res += " , ";
                }
                res += hold6Field + " as Hold6 ";
            }

            if (!holdDoubleField.equals("")) {
                if (!res.equals("")) {
                    res += " , ";
                }
                res += holdDoubleField + " as HoldDouble ";
            }

            if (!addition1Field.equals("")) {
                if (!res.equals("")) {
                    res += " , ";
                }
                res += addition1Field + " as Addition1 ";
            }

            if (!addition2Field.equals("")) {
                if (!res.equals("")) {
                    res += " , ";
                }
                res += addition2Field + " as Addition2 ";
            }

            if (!addition3Field.equals("")) {
                if (!res.equals("")) {
                    res += " , ";
                }
                res += addition3Field + " as Addition3 ";
            }
        } catch (Exception ex) {
            // The error is logged and whatever has been built so far is returned.
            ArbGlobal.addError("DB139", ex);
        }


        return res;
    }

    public DbLookupEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the activity and database, marks the field ready and attaches the focus listener. It
     * then sets up the label link and finally calls initView and setButton.
     */
    public final void init(ScreenBaseActivity activity, ArbDbSQL database) {
        try {
            this.database = database;
            this.activity = activity;

            this.ready = true;
            // The focus listener is attached here rather than in the constructor, so focus
            // handling begins only once database and activity are set.
            setOnFocusChangeListener(new FocusListener(this, 1));
        } catch (Exception ex) {
            ArbGlobal.addError("DB134", ex);
        }

        // A separate try block, so a failure in the label setup is logged together with the table
        // name and initView and setButton still run.
        try {
            boolean useDetail = labelView != null;

            // The label only opens details when a card or report class exists
            useDetail = useDetail && (
                    getCardClass() != null ||
                    getReportClass() != null ||
                    getReport2Class() != null ||
                    getReport3Class() != null);


            if (useDetail) {
                // The bold typeface and the click listener mark the label as a link that opens the
                // details menu.
                labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
                labelView.setOnClickListener(new DbLookupClickListener(this, 1));
                labelEnabled = true;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB184", ex);
            ArbGlobal.addMes(tableName);
        }

        initView();
        setButton();
    }

    /**
     * A hook that subclasses may override. It builds the grid adapter used when useFullList is
     * true, passing showCodeField, nameField and AppOptions.isShowImageCard to loadRows.
     */
    public RecordGridAdapter createLookupDialog(Dialog pickerDialog, ArbDbSQL database, String sql) {
        RecordGridAdapter adapter = new RecordGridAdapter();
        adapter.loadRows(null, pickerDialog, database, sql, showCodeField, "", nameField, -1, AppOptions.isShowImageCard);
        return adapter;
    }

    /**
     * Receives "SELECT <fields> from <table>" before any WHERE or ORDER BY is added. Whatever it
     * returns has the search condition appended to it directly. The default returns the query
     * unchanged.
     */
    public String wrapQuery(String query) {
        return query;
    }

    /**
     * This getter and the other hold and addition getters return the cached currentRow values
     * without a lookup. getGUID and getDBRow resolve pending text first.
     */
    public String getAddition1() {
        return currentRow.addition1;
    }

    public String getAddition2() {
        return currentRow.addition2;
    }

    public String getAddition3() {
        return currentRow.addition3;
    }

    public String getCardText() {
        return "";
    }

    /**
     * Returns the code cached by the last successful lookup and does not query.
     */
    public String getCode() {
        String result = "";
        if (!currentRow.code.equals("")) {
            result = currentRow.code;
        }

        return result;
    }

    /**
     * Runs lookupByText(false) first, so text typed since the last resolve is matched. When
     * nothing matches, this returns a new empty row and the text turns red.
     */
    public AccountRow getDBRow() {
        lookupByText(false);
        return currentRow;
    }

    /**
     * Resolves pending typed text in the same way as getDBRow before it reads the guid.
     */
    public String getGUID() {
        lookupByText(false);
        return currentRow.guid;
    }

    public String getHold1() {
        return currentRow.hold1;
    }

    public String getHold2() {
        return currentRow.hold2;
    }

    public String getHold3() {
        return currentRow.hold3;
    }

    public String getHold4() {
        return currentRow.hold4;
    }

    public String getHold5() {
        return currentRow.hold5;
    }

    public String getHold6() {
        return currentRow.hold6;
    }

    public double getHoldDouble() {
        return currentRow.holdDouble;
    }

    /**
     * When no name has been resolved, it falls back to the raw field text, so text that matched
     * nothing is still returned.
     */
    public String getName() {
        String result = "";
        if (!currentRow.name.equals("")) {
            result = currentRow.name;
        } else {
            result = getText().toString();
        }

        return result;
    }

    /**
     * This and the other text hooks supply the menu labels that showCard uses. They are read only
     * when the matching class hook returns non-null.
     */
    public String getReport2Text() {
        return "";
    }

    public String getReport3Text() {
        return "";
    }

    public String getReportText() {
        return "";
    }

    /**
     * Appended directly after the WHERE that buildSearchWhere returns, with nothing in between, so
     * an override's text has to fit that position. The default adds nothing.
     */
    public String getWhereSearch() {
        return "";
    }

    /**
     * ORs several tests together: a partial name match with LIKE, the same match in upper case,
     * exact equality on the code, alternate and case-name columns, the sumFieldString expression,
     * and AppContext.buildNameSearch. The result is wrapped as " where ( ... ) ", with whereClause
     * ANDed after it. For the text "ab'c" it begins " where (  (Name LIKE '%ab''c%')  or
     * (UPPER(Name) LIKE '%AB''C%') ".
     */
    public final String buildSearchWhere(String text) {
        try {
            // Blank text produces only the whereClause filter, or an empty string when whereClause
            // is empty, so the search lists every row.
            boolean isEmpty = text.trim().equals("");

            String sql = "";
            if (!isEmpty) {
                // Doubles single quotes so an apostrophe in the typed text stays inside the SQL
                // string literal.
                String value = text.replace("'", "''");

                sql = " (" + nameField + " LIKE '%" + value + "%') ";

                sql += " or (UPPER(" + nameField + ") LIKE '%" + value.toUpperCase() + "%') ";

                if (!alternateField1.equals("")) {
                    sql += " or (" + alternateField1 + " = '" + value + "')";
                }

                if (!alternateField2.equals("")) {
                    sql += " or (" + alternateField2 + " = '" + value + "')";
                }

                if (!alternateField3.equals("")) {
                    sql += " or (" + alternateField3 + " = '" + value + "')";
                }

                if (!alternateField4.equals("")) {
                    sql += " or (" + alternateField4 + " = '" + value + "')";
                }

                if (!alternateField5.equals("")) {
                    sql += " or (" + alternateField5 + " = '" + value + "')";
                }

                if (!caseNameField.equals("")) {
                    sql += " or (" + caseNameField + " = '" + value + "')";
                }

                if (!notesField.equals("")) {
                    sql += " or (" + notesField + " = '" + value + "')";
                }

                if (!codeField.equals("")) {
                    sql += " or (" + codeField + " = '" + value + "') ";
                    sql += " or (" + database.sumFieldString(codeField, "'-'", nameField) + " = '" + value + "') ";
                }

                // Receives the unescaped text. Its result is added as one more OR branch only when
                // it is non-empty.
                String whereSearch = AppContext.buildNameSearch(nameField, text);
                if (!whereSearch.equals("")) {
                    sql += " or (" + whereSearch + ") ";
                }

                sql = " where ( " + sql + " ) ";

                // whereClause is added outside the parentheses, so it limits every OR branch
                // rather than only the last one.
                if (!whereClause.equals("")) {
                    sql += " and " + whereClause;
                }
            } else {
                sql = "";
                if (!whereClause.equals("")) {
                    sql = " where " + whereClause;
                }
            }

            return sql;
        } catch (Exception ex) {
            ArbGlobal.addError("DB142", ex);
        }

        // Reached only after an exception, and the query then runs without a WHERE.
        return "";
    }

    @Override
    public final void clear() {
        try {
            setTextThread("");

            currentRow = new AccountRow();
            applyRow(currentRow, "");
        } catch (Exception ex) {
            ArbGlobal.addError("DB138", ex);
        }
    }

    /**
     * Goes through getGUID, so pending typed text is resolved before the guid is compared with the
     * all-zero value.
     */
    public final boolean isEmptyGuid() {
        return getGUID().equals("00000000-0000-0000-0000-000000000000");
    }

    public Class getCardClass() {
        return null;
    }

    /**
     * Returns without doing anything unless at least one class hook is non-null. Otherwise it
     * remembers guid and name for openCurrent and fills menu labels 1 to 4 from the card, report,
     * report2 and report3 hooks. Each label whose hook returns null stays empty.
     */
    public final void showCard(View v, String guid, String name) {
        try {
            boolean mustEnable = getCardClass() != null ||
                    getReportClass() != null ||
                    getReport2Class() != null ||
                    getReport3Class() != null;

            if (!mustEnable) {
                return;
            }

            cardGuid = guid;
            cardName = name;

            DocumentMenu menu = new DocumentMenu();
            menu.label1 = "";
            menu.label2 = "";
            menu.label3 = "";
            menu.label4 = "";
            if (getCardClass() != null) {
                menu.label1 = getCardText();
            }

            if (getReportClass() != null) {
                menu.label2 = getReportText();
            }

            if (getReport2Class() != null) {
                menu.label3 = getReport2Text();
            }

            if (getReport3Class() != null) {
                menu.label4 = getReport3Text();
            }

            menu.showMenu(activity, v, this);
        } catch (Exception ex) {
            ArbGlobal.addError("DB140", ex);
        }
    }

    /**
     * With an SQLite2 database the activity opens straight away on the calling thread. Other
     * database types show a progress dialog and hand the work to a GuidLookupThread.
     */
    public final void openRecord(String guid, String name, Class cardClass) {
        if (cardClass == null) {
            return;
        }

        try {
            if (database.typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                openActivityDirect(guid, name, cardClass);
                return;
            }

            // An indeterminate progress dialog showing msg_searching. It is passed to the thread
            // started below.
            ProgressDialog progressDialog = ProgressDialog.show(activity, "", AppContext.translate(R.string.msg_searching), true);

            Thread thread = new GuidLookupThread(this, guid, name, cardClass, progressDialog, 0);
            thread.start();
        } catch (Exception ex) {
            ArbGlobal.addError("DB359", ex);
        }
    }

    /**
     * Puts exactly one extra on the Intent. It passes "Name" when guid is the all-zero value or
     * fails ArbSQLGlobal.isValueGUID, and "GUID" otherwise.
     */
    public final void openActivityDirect(String guid, String name, Class cardClass) {
        if (cardClass == null) {
            return;
        }

        try {
            Intent intent = new Intent(activity, cardClass);

            if (guid.equals("00000000-0000-0000-0000-000000000000") || !ArbSQLGlobal.isValueGUID(guid)) {
                intent.putExtra("Name", name);
            } else {
                intent.putExtra("GUID", guid);
            }

            activity.startActivity(intent);
        } catch (Exception ex) {
            ArbGlobal.addError("DB140", ex);
        }
    }

    public final void openCurrent() {
        // When cardGuid equals AppOptions.guidSlotLowerE, the card opens with the all-zero guid
        // and an empty name, which openActivityDirect sends as an empty "Name" extra.
        if (cardGuid.equals(AppOptions.guidSlotLowerE)) {
            openRecord("00000000-0000-0000-0000-000000000000", "", getCardClass());
        }
        else {
            openRecord(cardGuid, cardName, getCardClass());
        }
    }

    public Class getReportClass() {
        return null;
    }

    public Class getReport2Class() {
        return null;
    }

    public Class getReport3Class() {
        return null;
    }

    /**
     * Both lookups send their queries through here, and the count includes queries whose cursor
     * fails afterwards. In the shown callers the cursor is closed in a finally block.
     */
    public final ArbDbCursor rawQuery(String sql) {
        callCount++;
        return database.rawQuery(sql);
    }

    @Override
    public final void reloadImage() {
        if (icon == null) {
            if (useAltImage) {
                icon = getResources().getDrawable(R.drawable.ic_lookup_button);
            } else {
                icon = getResources().getDrawable(R.drawable.ic_edit_button);
            }
        }
    }

    /**
     * Orders by name when AppOptions.isSortSearchName is set, the code is hidden, or there is no code
     * field; otherwise it orders by code. inBill adds the Ord column first, for example "Ord,
     * Code", so the queried source must have an Ord column.
     */
    public final void setOrder(boolean inBill) {
        // Only showSearchList reads the resulting orderByClause. The lookups do not sort.
        if (AppOptions.isSortSearchName || !showCodeField || codeField.equals("")) {
            if (inBill) {
                orderByClause = "Ord, " + nameField;
            } else {
                orderByClause = nameField;
            }
        } else {
            if (inBill) {
                orderByClause = "Ord, " + codeField;
            } else {
                orderByClause = codeField;
            }
        }
    }

    /**
     * Sets guidPending true again, so the next call to one of the other three setters schedules a
     * new focus reset. This method schedules nothing itself and keeps whereClause in force.
     */
    public void setGUID(String guid) {
        if (!guidPending) {
            guidPending = true;
        }
        loadByGuid(guid, false);
    }

    /**
     * Schedules a focus reset if one is armed, then loads the guid with whereClause in force.
     */
    public void setGUIDNotEvent(String guid) {
        scheduleFocusReset();

        loadByGuid(guid, false);
    }

    /**
     * Has the same body as setGetGUIDNotEvent. Both ignore whereClause, so a record outside the
     * current filter can still be shown.
     */
    public void setGetGUID(String guid) {
        scheduleFocusReset();

        loadByGuid(guid, true);
    }

    public void setGetGUIDNotEvent(String guid) {
        scheduleFocusReset();

        loadByGuid(guid, true);
    }

    /**
     * Whatever is set here receives row changes through the UiUpdateTask that applyRow posts.
     */
    public void setOnSetGuid(ItemSelectListener itemSelectListener) {
        guidListener = itemSelectListener;
    }

    /**
     * Posts an update only when the text differs from what is shown. Any exception is swallowed.
     */
    public void setTextCheck(String text) {
        try {
            if (!getText().toString().equals(text)) {
                setTextThread(text);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Uses runOnUiThread, so it may be called from a worker thread. On the UI thread the runnable
     * runs at once.
     */
    public void setTextColorThread(int color) {
        activity.runOnUiThread(new HidePortraitRunnable(this, color, 0));
    }

    /**
     * Posts TextUpdateRunnable mode 0. lookupByText posts mode 1 for its askCreate case.
     */
    public void setTextThread(String value) {
        activity.runOnUiThread(new TextUpdateRunnable(this, value, 0));
    }

    /**
     * Builds the query in this order: the select list, wrapQuery, buildSearchWhere,
     * getWhereSearch, strSearch and then ORDER BY. It binds the resulting adapter to
     * listViewSearch inside searchDialog, which must already exist, and returns the adapter's
     * selectedIndex. After an error it returns 0.
     */
    public final int showSearchList(String text, String strSearch) {
        int selectedIndex = 0;
        try {
            String sql = " SELECT " + getField() + " from " + tableName;
            sql = wrapQuery(sql);
            sql += buildSearchWhere(text);
            sql += getWhereSearch();

            // Appended as raw SQL after the search conditions.
            if (!strSearch.equals("")) {
                sql += strSearch;
            }

            if (orderByClause.equals("")) {
                sql += " order by " + nameField;
            } else {
                sql += " order by " + orderByClause;
            }

            AccountRowAdapter adapter;
            if (useFullList) {
                // useFullList picks the grid adapter from the overridable hook, and otherwise a
                // RecordListAdapter is built for tableName.
                adapter = createLookupDialog(searchDialog, database, sql);
            } else {
                adapter = new RecordListAdapter(searchDialog, database, sql, showCodeField, iconOnLeft, tableName);
            }

            ListView lv = (ListView) searchDialog.findViewById(R.id.listViewSearch);

            lv.setAdapter(adapter);
            lv.setClickable(true);
            lv.setCacheColorHint(Color.TRANSPARENT);

            // The picker helper is attached after the adapter has been bound to the list.
            adapter.pickerHelper = new ActionDispatcher(this, 2);
            selectedIndex = adapter.selectedIndex;
        } catch (Exception ex) {
            ArbGlobal.addError("DB142", ex, tableName);
        }

        return selectedIndex;
    }

    /**
     * Nulling icon before reloadImage is needed, because reloadImage leaves an existing icon in
     * place.
     */
    public final void resetImage() {
        useAltImage = true;
        icon = null;
        hasDefaultImage = false;
        reloadImage();
    }

    /**
     * Compares with the previous guid before anything else. Passing the same guid twice, for
     * example when loadByGuid resolves one record twice, notifies the listener only once. lastGuid
     * is updated even with no listener set, so a change made then is not reported later.
     */
    public final void applyRow(AccountRow row, String text) {
        try {
            if (lastGuid.equals(row.guid)) {
                return;
            }
            lastGuid = row.guid;

            if (guidListener == null) {
                return;
            }

            activity.runOnUiThread(new UiUpdateTask(this, row, text, 1));
        } catch (Exception ex) {
            ArbGlobal.addError("DB195", ex);
        }
    }

    /**
     * Runs only while guidPending is true and clears it straight away. It then posts UiTask mode
     * 13 after 100 ms on a Handler bound to the calling thread. The Handler constructor throws on
     * a thread without a Looper, and that exception is swallowed after guidPending has already
     * become false.
     */
    public final void scheduleFocusReset() {
        try {
            if (guidPending) {
                guidPending = false;
                Handler handler = new Handler();
                handler.postDelayed(new UiTask(this, 13), 100L);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Looks a record up by its GUID column and shows it as "code-name" in black. When zero or
     * several rows match, it clears the row and text and turns the field red. Invalid input resets
     * the field and makes it black without querying.
     */
    public final void loadByGuid(String guid, boolean ignoreWhere) {
        String text = getText().toString().trim();

        // When the text is unchanged, the query is skipped if the field already shows this guid.
        // That covers two cases: no record with empty text, and the same record with non-empty
        // text.
        if (!textChanged) {
            if (currentRow.guid.equals("00000000-0000-0000-0000-000000000000") &&
                    currentRow.guid.equals(guid) && text.equals("")) {
                return;
            }

            if (!currentRow.guid.equals("00000000-0000-0000-0000-000000000000") &&
                    currentRow.guid.equals(guid) && !(text.equals(""))) {
                return;
            }
        }

        // A null guid reaches this point safely, because the comparisons above use
        // currentRow.guid.equals(guid), which is false for null.
        if (database == null || guid == null || tableName.equals("") || guid.equals("") || guid.equals("00000000-0000-0000-0000-000000000000")) {
            currentRow = new AccountRow();
            applyRow(currentRow, "");

            setTextThread("");
            setTextColorThread(Color.BLACK);
            return;
        }

        String sql = "";

        try {
            sql = " SELECT " + getField() + " from " + tableName;
            // The guid is quote-escaped, so "ab" produces " where (GUID = 'ab')" and any
            // whereClause follows as " and ...".
            sql += " where (" + guidField + " = '" + guid.replace("'", "''") + "')";

            if (!whereClause.equals("") && !ignoreWhere) {
                sql += " and " + whereClause;
            }

            ArbDbCursor cursor = rawQuery(sql);
            try {
                int rowsCount = cursor.getCountRow();
                cursor.moveToFirst();
                // Requires exactly one row, so a guid that matches two rows is treated as not
                // found.
                if (!cursor.isAfterLast() && rowsCount == 1) {
                    String code = "";

                    // The code prefix appears only with showCodeField. For example, Code "101" and
                    // Name "Cash" display as "101-Cash", and as "Cash" without it. currentRow.code
                    // is still stored whenever codeField is set.
                    if (!codeField.equals("") && showCodeField) {
                        code = cursor.getStr("Code");
                    }

                    String name = cursor.getStr("Name");

                    if (!code.equals("")) {
                        code += "-";
                    }

                    name = code + name;

                    // currentRow is updated in place, so a hold or addition field whose column
                    // setting is empty keeps its earlier value.
                    currentRow.guid = cursor.getGuid("GUID");
                    currentRow.code = codeField.equals("") ? "" : cursor.getStr("Code");
                    currentRow.name = cursor.getStr("Name");

                    if (!hold1Field.equals("")) {
                        currentRow.hold1 = cursor.getStr("Hold1");
                    }

                    if (!hold2Field.equals("")) {
                        currentRow.hold2 = cursor.getStr("Hold2");
                    }

                    if (!hold3Field.equals("")) {
                        currentRow.hold3 = cursor.getStr("Hold3");
                    }

                    if (!hold4Field.equals("")) {
                        currentRow.hold4 = cursor.getStr("Hold4");
                    }

                    if (!hold5Field.equals("")) {
                        currentRow.hold5 = cursor.getStr("Hold5");
                    }

                    if (!hold6Field.equals("")) {
                        currentRow.hold6 = cursor.getStr("Hold6");
                    }

                    if (!holdDoubleField.equals("")) {
                        currentRow.holdDouble = cursor.getDouble("HoldDouble");
                    }

                    if (!addition1Field.equals("")) {
                        currentRow.addition1 = cursor.getStr("Addition1");
                    }

                    if (!addition2Field.equals("")) {
                        currentRow.addition2 = cursor.getStr("Addition2");
                    }

                    if (!addition3Field.equals("")) {
                        currentRow.addition3 = cursor.getStr("Addition3");
                    }

                    // The listener is notified before the text is replaced.
                    applyRow(currentRow, "");

                    setTextCheck(name);

                    // Clearing the flag lets a later getGUID or getDBRow return the cached record
                    // without another query.
                    textChanged = false;

                    setTextColorThread(Color.BLACK);
                } else {
                    currentRow = new AccountRow();
                    applyRow(currentRow, "");

                    setTextThread("");
                    setTextColorThread(Color.RED);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB006", ex);
            // The failing SQL is logged together with the error.
            ArbGlobal.addMes(sql);
        }
    }

    // Resolves the typed text by code or alternate fields, then exact name, then partial name.
    public final void lookupByText(boolean askCreate) {
        String sql = "";
        try {
            String text = getText().toString().trim();

            // Skips the query when nothing has been typed since the last resolve and the text
            // already matches the state of currentRow: no record with empty text, or a record with
            // non-empty text.
            if (!textChanged) {
                if (currentRow.guid.equals("00000000-0000-0000-0000-000000000000") &&
                        text.equals("")) {
                    return;
                }

                if (!currentRow.guid.equals("00000000-0000-0000-0000-000000000000") &&
                        !(text.equals(""))) {
                    return;
                }
            }

            // Empty text resets the row and color but leaves the text untouched.
            if (database == null || tableName.equals("") || text.equals("")) {
                currentRow = new AccountRow();
                applyRow(currentRow, "");

                setTextColorThread(Color.BLACK);
                return;
            }

            String value = text.replace("'", "''");

            boolean ok = false;

            ArbDbCursor cursor;

            // The first stage runs only when a code column exists. It tests the code, each
            // alternate column, the case-name column and the sumFieldString expression for exact
            // equality with the text.
            if (!codeField.equals("")) {
                sql = " SELECT " + getField() + " from " + tableName;
                sql += " where ((" + codeField + " = '" + value + "')";

                if (!alternateField1.equals("")) {
                    sql += " or (" + alternateField1 + " = '" + value + "')";
                }

                if (!alternateField2.equals("")) {
                    sql += " or (" + alternateField2 + " = '" + value + "')";
                }

                if (!alternateField3.equals("")) {
                    sql += " or (" + alternateField3 + " = '" + value + "')";
                }

                if (!alternateField4.equals("")) {
                    sql += " or (" + alternateField4 + " = '" + value + "')";
                }

                if (!alternateField5.equals("")) {
                    sql += " or (" + alternateField5 + " = '" + value + "')";
                }

                if (!caseNameField.equals("")) {
                    sql += " or (" + caseNameField + " = '" + value + "')";
                }

                if (!notesField.equals("")) {
                    sql += " or (" + notesField + " = '" + value + "')";
                }

                String sumCode = database.sumFieldString(codeField, "'-'", nameField);
                // The closing double parenthesis ends the OR group, so a following whereClause
                // limits every branch.
                sql += " or (" + sumCode + " = '" + value + "')) ";


                if (!whereClause.equals("")) {
                    sql += " and " + whereClause;
                }

                cursor = rawQuery(sql);
                try {
                    int rowsCount = cursor.getCountRow();
                    cursor.moveToFirst();
                    // Only a single match counts. Two matching rows leave ok false, and the
                    // exact-name stage runs next.
                    if (!cursor.isAfterLast() && rowsCount == 1) {

                        ok = true;

                        String code = "";

                        if (!codeField.equals("") && showCodeField) {
                            code = cursor.getStr("Code");
                        }

                        String name = cursor.getStr("Name");

                        if (!code.equals("")) {
                            code += "-";
                        }

                        name = code + name;

                        currentRow.guid = cursor.getGuid("GUID");
                        currentRow.code = codeField.equals("") ? "" : cursor.getStr("Code");
                        currentRow.name = cursor.getStr("Name");

                        if (!hold1Field.equals("")) {
                            currentRow.hold1 = cursor.getStr("Hold1");
                        }

                        if (!hold2Field.equals("")) {
                            currentRow.hold2 = cursor.getStr("Hold2");
                        }

                        if (!hold3Field.equals("")) {
                            currentRow.hold3 = cursor.getStr("Hold3");
                        }

                        if (!hold4Field.equals("")) {
                            currentRow.hold4 = cursor.getStr("Hold4");
                        }

                        if (!hold5Field.equals("")) {
                            currentRow.hold5 = cursor.getStr("Hold5");
                        }

                        if (!hold6Field.equals("")) {
                            currentRow.hold6 = cursor.getStr("Hold6");
                        }

                        if (!holdDoubleField.equals("")) {
                            currentRow.holdDouble = cursor.getDouble("HoldDouble");
                        }

                        if (!addition1Field.equals("")) {
                            currentRow.addition1 = cursor.getStr("Addition1");
                        }

                        if (!addition2Field.equals("")) {
                            currentRow.addition2 = cursor.getStr("Addition2");
                        }

                        if (!addition3Field.equals("")) {
                            currentRow.addition3 = cursor.getStr("Addition3");
                        }

                        // Passes the typed text, not the displayed text, to applyRow.
                        applyRow(currentRow, text);

                        setTextCheck(name);
                        textChanged = false;
                    }
                } finally {
                    cursor.close();
                }
            }


            // The second stage requires exact equality on nameField only. It does not test
            // caseNameField.
            if (!ok) {
                sql = " SELECT " + getField() + " from " + tableName;
                sql += " where (" + nameField + " = '" + value + "')";
                if (!whereClause.equals("")) {
                    sql += " and " + whereClause;
                }

                cursor = rawQuery(sql);
                try {
                    int rowsCount = cursor.getCountRow();
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast() && rowsCount == 1) {

                        ok = true;

                        String code = "";

                        if (!codeField.equals("") && showCodeField) {
                            code = cursor.getStr("Code");
                        }

                        String name = cursor.getStr("Name");

                        if (!code.equals("")) {
                            code += "-";
                        }

                        name = code + name;

                        currentRow.guid = cursor.getGuid("GUID");
                        currentRow.code = codeField.equals("") ? "" : cursor.getStr("Code");
                        currentRow.name = cursor.getStr("Name");

                        if (!hold1Field.equals("")) {
                            currentRow.hold1 = cursor.getStr("Hold1");
                        }

                        if (!hold2Field.equals("")) {
                            currentRow.hold2 = cursor.getStr("Hold2");
                        }

                        if (!hold3Field.equals("")) {
                            currentRow.hold3 = cursor.getStr("Hold3");
                        }

                        if (!hold4Field.equals("")) {
                            currentRow.hold4 = cursor.getStr("Hold4");
                        }

                        if (!hold5Field.equals("")) {
                            currentRow.hold5 = cursor.getStr("Hold5");
                        }

                        if (!hold6Field.equals("")) {
                            currentRow.hold6 = cursor.getStr("Hold6");
                        }

                        if (!holdDoubleField.equals("")) {
                            currentRow.holdDouble = cursor.getDouble("HoldDouble");
                        }

                        if (!addition1Field.equals("")) {
                            currentRow.addition1 = cursor.getStr("Addition1");
                        }

                        if (!addition2Field.equals("")) {
                            currentRow.addition2 = cursor.getStr("Addition2");
                        }

                        if (!addition3Field.equals("")) {
                            currentRow.addition3 = cursor.getStr("Addition3");
                        }

                        applyRow(currentRow, text);

                        setTextCheck(name);
                        textChanged = false;
                    }
                } finally {
                    cursor.close();
                }
            }

            // The third stage is a contains match that must be unique. For example, "Cas" resolves
            // when only "Cash" matches and fails when "Cash" and "Cashier" both match.
            if (!ok) {
                sql = " SELECT " + getField() + " from " + tableName;
                sql += " where (" + nameField + " LIKE '%" + value + "%')";
                if (!whereClause.equals("")) {
                    sql += " and " + whereClause;
                }

                cursor = rawQuery(sql);
                try {
                    int rowsCount = cursor.getCountRow();
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast() && rowsCount == 1) {

                        ok = true;

                        String code = "";

                        if (!codeField.equals("") && showCodeField) {
                            code = cursor.getStr("Code");
                        }

                        String name = cursor.getStr("Name");

                        if (!code.equals("")) {
                            code += "-";
                        }

                        name = code + name;

                        currentRow.guid = cursor.getGuid("GUID");
                        currentRow.code = codeField.equals("") ? "" : cursor.getStr("Code");
                        currentRow.name = cursor.getStr("Name");

                        if (!hold1Field.equals("")) {
                            currentRow.hold1 = cursor.getStr("Hold1");
                        }

                        if (!hold2Field.equals("")) {
                            currentRow.hold2 = cursor.getStr("Hold2");
                        }

                        if (!hold3Field.equals("")) {
                            currentRow.hold3 = cursor.getStr("Hold3");
                        }

                        if (!hold4Field.equals("")) {
                            currentRow.hold4 = cursor.getStr("Hold4");
                        }

                        if (!hold5Field.equals("")) {
                            currentRow.hold5 = cursor.getStr("Hold5");
                        }

                        if (!hold6Field.equals("")) {
                            currentRow.hold6 = cursor.getStr("Hold6");
                        }

                        if (!holdDoubleField.equals("")) {
                            currentRow.holdDouble = cursor.getDouble("HoldDouble");
                        }

                        if (!addition1Field.equals("")) {
                            currentRow.addition1 = cursor.getStr("Addition1");
                        }

                        if (!addition2Field.equals("")) {
                            currentRow.addition2 = cursor.getStr("Addition2");
                        }

                        if (!addition3Field.equals("")) {
                            currentRow.addition3 = cursor.getStr("Addition3");
                        }

                        applyRow(currentRow, text);

                        setTextCheck(name);
                        textChanged = false;
                    }
                } finally {
                    cursor.close();
                }
            }

            // When nothing matches and askCreate is true, it posts TextUpdateRunnable mode 1 with
            // the text, keeps the text black and leaves currentRow holding its earlier record.
            // When askCreate is false, it resets the row, keeps the typed text and colors it red.
            if (!ok) {
                if (askCreate) {
                    activity.runOnUiThread(new TextUpdateRunnable(this, text, 1));
                    setTextColorThread(Color.BLACK);
                } else {
                    currentRow = new AccountRow();
                    applyRow(currentRow, text);

                    setTextThread(text);
                    setTextColorThread(Color.RED);
                }
            } else {
                setTextColorThread(Color.BLACK);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB494", ex);
        }
    }

    @Override
    public final void clickAfterText() {
        try {
            textChanged = true;

            if (getText().toString().contains("\n") && (inTextChange)) {
                // If the text update below calls back into this method, the flag makes the nested
                // call skip the lookup. The finally block sets the flag back even when the lookup
                // throws.
                inTextChange = false;
                try {
                    String text = getText().toString().trim();

                    setTextThread(text);

                    lookupByText(true);
                } finally {
                    inTextChange = true;
                }

            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB143", ex);
        }
    }

    @Override
    public final void clickButton() {
        try {
            if (!ready) {
                return;
            }

            if (!LicenseManager.isLicenseExpired()) {
                if (AppOptions.keyRegister.equals("")) {
                    Random rnd = new Random();
                    if (rnd.nextInt(100) == 53) {
                        activity.runOnUiThread(new ActionRunnable2(3));
                    }
                }
            }

            showSearch("", "", true, true);

            setTextColorThread(Color.BLACK);
        } catch (Exception ex) {
            ArbGlobal.addError("DB143", ex);
        }
    }

    /**
     * Returns false when requestFocus is set and the field is not focusable or is readOnly, and
     * also when a dialog is already showing. Otherwise it builds and fills a new dialog and
     * returns true, including after an error.
     */
    public final boolean showSearch(String text, String strSearch, boolean exitOnCancel, boolean requestFocus) {
        int selectedIndex = 0;
        try {
            if ((requestFocus && (!isFocusable() || readOnly))) {
                return false;
            }

            if (searchDialog != null) {
                if (searchDialog.isShowing()) {
                    return false;
                }
            }

            if (!useFullList) {
                if (searchOnOpen) {
                    // Decides the full list once, on the first open: a row count (under
                    // whereClause) of at most AppOptions.numberMaxBox switches to the full list.
                    // Once useFullList is true it stays true.
                    if (firstOpen) {
                        int count = database.getCount(tableName, whereClause);

                        useFullList = count <= AppOptions.numberMaxBox;

                        firstOpen = false;
                    }
                }
            }

            // AppOptions.isBigScreenSearch chooses between the two dialog layouts.
            if (AppOptions.isBigScreenSearch) {
                searchDialog = new LocalizedDialog(activity, R.layout.lookup_search, 0);

            } else {
                searchDialog = new LocalizedDialog(activity, R.layout.lookup_search2, 0);
            }


            // The full list hides both search headers and drops the passed text, so every row is
            // listed.
            if (useFullList) {
                searchDialog.findViewById(R.id.searchHeader).setVisibility(View.GONE);
                searchDialog.findViewById(R.id.searchHeader2).setVisibility(View.GONE);
                text = "";
            }

            if (showSearchButton) {
                ImageView iv = (ImageView) searchDialog.findViewById(R.id.imageViewSearch);
                iv.setVisibility(View.VISIBLE);
                iv.setOnClickListener(new DbLookupClickListener(this, 0));
            }

            if (!showCodeField) {
                searchDialog.findViewById(R.id.codeTextView).setVisibility(View.GONE);
            }

            if (!addition1Field.equals("")) {
                searchDialog.findViewById(R.id.addition1TextView).setVisibility(View.VISIBLE);
            }

            if (!addition2Field.equals("")) {
                searchDialog.findViewById(R.id.addition2TextView).setVisibility(View.VISIBLE);

                // A plain substring test, so any column expression that contains "Debit" gets the
                // rep_balance title.
                if (addition2Field.contains("Debit")) {
                    ((TextView) searchDialog.findViewById(R.id.addition2TextView)).setText(AppContext.translate(R.string.rep_balance));
                }
            }

            if (!addition3Field.equals("")) {
                searchDialog.findViewById(R.id.addition3TextView).setVisibility(View.VISIBLE);
            }

            if (!notesField.equals("")) {
                searchDialog.findViewById(R.id.notesTextView).setVisibility(View.VISIBLE);
            }

            // The search box has its editor, click and text-change listeners wired before the list
            // is filled.
            searchEditText = (ArbDBEditText) searchDialog.findViewById(R.id.editTextSearch);
            searchEditText.setOnEditorActionListener(new EditorActionListener(this, 0));
            searchEditText.setOnClickListener(new DbLookupClickListener(this, 3));
            searchEditText.setText(text);

            ImageView iv = (ImageView) searchDialog.findViewById(R.id.imageViewSearch2);
            iv.setOnClickListener(new DbLookupClickListener(this, 2));

            if (labelEnabled) {
                iv.setVisibility(View.VISIBLE);
            }

            searchEditText.addTextChangedListener(new DirtyTextWatcher(this));

            searchDialog.setCanceledOnTouchOutside(true);

            // Must run after searchDialog is assigned, because showSearchList looks up its
            // ListView inside that dialog.
            selectedIndex = showSearchList(text, strSearch);

            searchDialog.setOnDismissListener(new DismissDispatcher(this, 2));

            // A selectedIndex of zero or less, which is also what showSearchList returns after an
            // error, combined with empty text and exitOnCancel false, shows msg_no_items and
            // discards the dialog instead of opening it.
            if (selectedIndex <= 0 && !exitOnCancel && text.equals("")) {
                AppContext.showMessage(R.string.msg_no_items);
                searchDialog.dismiss();
                searchDialog = null;
            } else {
                searchDialog.show();
                // With the full list the search box is hidden in the header, so focus is requested
                // only in search mode.
                if (!useFullList) {
                    searchEditText.requestFocus();
                }
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB159", ex);
        }
        return true;
    }

    /**
     * True while no record is chosen.
     */
    public final boolean isEmpty() {
        // Because this goes through getGUID, text typed since the last resolve is looked up first
        // and may turn red.
        return isEmptyGuid();
    }

    /** DbLookupClickListener's name for showSearchList. */
    public final int search(String text, String strSearch) {
        // Returns the selectedIndex from showSearchList, which is 0 after an error.
        return showSearchList(text, strSearch);
    }
}
