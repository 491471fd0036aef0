/*
 * Moves table rows between two ArbDbSQL connections by generating SQL. exportTable reads rows from
 * writeDb and writes them into readDb as batched literal INSERT statements. It can then remove the
 * copied rows from writeDb by GUID through buildGuidList and deleteRows. syncTableFull works the
 * other way: it compares GUIDs and a time-stamp column between readDb and writeDb, deletes stale
 * or orphaned rows in writeDb, and re-inserts the missing ones through a compiled parameterized
 * statement. Both share the progress fields, which startProgress resets per table and
 * updateProgress advances per row when a ProgressDialog is set, and both log a translated row
 * count to ArbGlobal.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLConst;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

// Copies table rows between two databases, matching records by GUID,
// and reports the progress on an optional dialog.
public final class TableSyncer {

    /**
     * Placeholder meaning "no row" in the GUID arrays of syncTableFull: entries holding it match
     * no readDb GUID and are never put into a delete list.
     */
    private static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Supplies the table schema for exportTable and receives its inserts; it is the reference side
     * that syncTableFull reads and compares against.
     */
    public final ArbDbSQL readDb;
    /**
     * The side exportTable reads from and may delete from, and the side syncTableFull deletes from
     * and inserts into.
     */
    public final ArbDbSQL writeDb;
    /**
     * When empty, startProgress fills it with the translated SyncTitle resource on first use, and
     * the value is kept for later tables.
     */
    public String progressTitle = "";
    /**
     * Chooses between addProcess and addMes for the summary message of syncTableFull only.
     */
    public boolean useProcessLog = true;
    /**
     * When null, startProgress and updateProgress return at once and nothing else changes.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Read only by exportTable; when null, every column value comes from the cursor.
     */
    public ActionDispatcher helper;
    public String progressPrefix = "";
    /**
     * Reset to 0 by startProgress and raised by one in each updateProgress call.
     */
    public int progressDone = 0;
    public int progressTotal = 0;

    public TableSyncer(ArbDbSQL dbOfflineCurrent, ArbDbSQL dbOnlineCurrent) {
        this.readDb = dbOfflineCurrent;
        this.writeDb = dbOnlineCurrent;
    }

    // Joins the texts of the list (GUIDs) as quoted SQL literals, separated by commas.
    public static String buildGuidList(IndexedText[] lstTex) {
        String s = "";
        // Null and empty lists both give "", and deleteRows treats that as nothing to delete.
        if (lstTex == null || lstTex.length == 0) {
            return "";
        }
        // A comma goes only before items after the first, so GUIDs g1 and g2 become quotedGuid(g1)
        // + "," + quotedGuid(g2) with no trailing comma.
        for (int i = 0; i < lstTex.length; i++) {
            if (i > 0) {
                s = s.concat(",");
            }
            StringBuilder sBuilder2;
            sBuilder2 = new StringBuilder(s);
            sBuilder2.append(SqlQuoting.quotedGuid(lstTex[i].text));
            s = sBuilder2.toString();
        }
        return s;
    }

    // Deletes, from writeDb, the rows whose GUID is in the list.
    public final void deleteRows(String tblName, IndexedText[] lstGuid) throws Exception {
        String sid = buildGuidList(lstGuid);
        // Returning here avoids sending a statement with an empty IN list.
        if (sid.equals("")) {
            return;
        }
        // The table name is concatenated unquoted, so it must be a plain valid table name.
        writeDb.execSQL("delete from " + tblName + " where GUID in (" + sid + ")");
    }

    // Copies the rows of a table from writeDb into readDb in batched inserts.
    // When deleteExist is set, the copied rows are deleted from writeDb afterwards.
    // Returns the GUID (and the orderCol value, if given) of every copied row.
    public final IndexedText[] exportTable(String tableName, String where, String orderCol, boolean deleteExist, boolean nuSquarFormula) throws Exception {
        boolean issueNo = false;
        boolean issueDate = false;
        String sql = "";
        ArbDbCursor curCurrent = null;
        // The column list comes from the destination table in readDb; entries the source query
        // lacks are blanked below.
        ArbSQLClass.FieldTable[] fields = readDb.getFieldTable(tableName);
        for (int i = 0; i < fields.length; ++i) {
            if (fields[i].Name.equals("Number")) {
                issueNo = true;
            }
            if (fields[i].Name.equals("ModifiedDate")) {
                issueDate = true;
            }
        }
        // Unlike syncTableFull, where is appended as is, so the caller must include the where
        // keyword; "where X = 1" gives " select * from T where X = 1" before any order by, and ""
        // selects every row.
        sql = " select * from " + tableName + " " + where;
        // Number takes precedence over ModifiedDate; with neither column, no order by is added.
        if (issueNo) {
            sql = sql + " order by Number ";
        } else {
            if (issueDate) {
                sql = sql + " order by ModifiedDate ";
            }
        }
        int countRow;
        IndexedText[] lstGuid;
        try {
            curCurrent = writeDb.rawQuery(sql);
            // Columns missing from the source query are left out.
            for (int i = 0; i < fields.length; ++i) {
                boolean found = false;
                for (int h = 0; h < curCurrent.getColumnCount(); ++h) {
                    if (fields[i].Name.equals(curCurrent.getFieldName(h))) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // The empty name marks the column as excluded; both the column list and the
                    // value loop skip such entries.
                    fields[i].Name = "";
                }
            }
            sql = "";
            for (int i = 0; i < fields.length; ++i) {
                if (!(fields[i].Name.equals(""))) {
                    if (!(sql.equals(""))) {
                        sql = sql + ", ";
                    }
                    sql = sql + fields[i].Name;
                }
            }
            // Kept separately so each batch can restart from the same head after a flush.
            String insertHead = " insert into " + tableName + " (" + sql + ") values ";
            sql = insertHead;
            countRow = curCurrent.getCountRow();
            // Sized by the cursor's row count, on the assumption that the loop below visits
            // exactly that many rows.
            lstGuid = new IndexedText[countRow];
            startProgress(curCurrent.getCountRow(), tableName);
            int counter = 0;
            // Starts at -1 and is incremented before use, so the first row lands at index 0.
            int guidIndex = -1;
            String s = "";
            // Once any column gets a helper value, this stays true for the rest of the loop, so
            // from then on every row is executed on its own instead of in a batch.
            boolean isSquarFormula = false;
            for (curCurrent.moveToFirst(); !curCurrent.isAfterLast(); curCurrent.moveToNext()) {
                updateProgress();
                if (counter > 0) {
                    // Rows after the first in a batch are joined with the library's separator
                    // constant.
                    sql = sql + ArbSQLConst.NewInsertSQL;
                }
                sql = sql + " (";
                boolean firstValue = true;
                for (int i = 0; i < fields.length; ++i) {
                    if (!(fields[i].Name.equals(""))) {
                        String fieldName = fields[i].Name;
                        // The helper may supply a replacement value for the column.
                        if (helper != null) {
                            try {
                                // Any exception here, including a ClassCastException when
                                // helper.target or its first element is not of the expected type,
                                // yields "" and the column falls back to the cursor value.
                                s = OfflineSync.buildNewNumber((OfflineSync) ((SyncWorker) helper.target).first, tableName, fieldName, curCurrent);
                            } catch (Exception e) {
                                s = "";
                            }
                        } else {
                            s = "";
                        }
                        if (!s.equals("")) {
                            isSquarFormula = true;
                        }
                        if (!firstValue) {
                            sql = sql + ", ";
                        }
                        firstValue = false;
                        if (!s.equals("")) {
                            // A helper value goes into the statement verbatim, without quoting, so
                            // it must already be a valid SQL expression.
                            sql = sql + s;
                        } else {
                            // Integers and doubles are written as number text, dates, GUIDs and
                            // strings go through SqlQuoting, and booleans become a flag; every
                            // other type, images included, is read as a string.
                            ArbSQLClass.TypeField type = fields[i].Type;
                            if (type == ArbSQLClass.TypeField.Integer) {
                                sql = sql + Integer.toString(curCurrent.getInt(fields[i].Name));
                            } else {
                                if (type == ArbSQLClass.TypeField.DateTime) {
                                    sql = sql + SqlQuoting.quoteOrEmpty(curCurrent.getDateTime(fields[i].Name));
                                } else {
                                    if (type == ArbSQLClass.TypeField.Boolean) {
                                        sql = sql + SqlQuoting.boolToFlag(curCurrent.getBool(fields[i].Name));
                                    } else {
                                        if (type == ArbSQLClass.TypeField.GUID) {
                                            sql = sql + SqlQuoting.quotedGuid(curCurrent.getGuid(fields[i].Name));
                                        } else {
                                            if (type == ArbSQLClass.TypeField.Double) {
                                                sql = sql + Double.toString(curCurrent.getDouble(fields[i].Name));
                                            } else {
                                                sql = sql + SqlQuoting.quoteSqlText(curCurrent.getStr(fields[i].Name));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                sql = sql + " )";
                ++guidIndex;
                lstGuid[guidIndex] = new IndexedText();
                // The text is overwritten on the next line, so the source must have a GUID column;
                // orderCol must not be null, and "" leaves index at 0.
                lstGuid[guidIndex].text = EMPTY_GUID;
                lstGuid[guidIndex].index = 0;
                lstGuid[guidIndex].text = curCurrent.getGuid("GUID");
                if (!(orderCol.equals(""))) {
                    lstGuid[guidIndex].index = curCurrent.getInt(orderCol);
                }
                ++counter;
                // A batch runs once it holds 101 rows, so 250 rows run as 101, 101 and a final 48
                // in the block below.
                if ((counter > 100) || (isSquarFormula)) {
                    readDb.execSQL(sql);
                    sql = insertHead;
                    counter = 0;
                }
            }
            // Sends the last partial batch, if any rows are left.
            if (counter > 0) {
                readDb.execSQL(sql);
            }
        } catch (Throwable t) {
            // The cursor is closed on any failure before the error is rethrown; the normal path
            // closes it after the loop.
            if (curCurrent != null) {
                curCurrent.close();
            }
            throw t;
        }
        if (curCurrent != null) {
            curCurrent.close();
        }
        // Nothing is logged for an empty result; nuSquarFormula only picks the process log or the
        // message list here.
        if (countRow > 0) {
            String msg = AppContext.translate("Export") + " " + AppContext.translate(tableName) +
                    ": " + countRow;
            if (nuSquarFormula) {
                ArbGlobal.addProcess(msg);
            } else {
                ArbGlobal.addMes(msg);
            }
        }
        // Deletion from writeDb happens only after every insert into readDb has succeeded, so a
        // failure leaves the source rows in place.
        if (deleteExist) {
            deleteRows(tableName, lstGuid);
        }
        return lstGuid;
    }

    // syncTableFull without renumbering.
    public final SyncResult syncTable(String tblName, String where, boolean delete) throws Exception {
        return syncTableFull(tblName, where, delete, false);
    }

    // Brings a table of writeDb in line with readDb by GUID: rows that are missing
    // or carry another time stamp are deleted and inserted again.
    // When nuSquarFormula is set, inserted rows get consecutive Number values.
    // Returns the counts of inserted and deleted rows.
    public final SyncResult syncTableFull(String tblName, String where, boolean delete, boolean nuSquarFormula) throws Exception {
        ArbDbCursor curCurrent = null;
        ArbDbCursor curCopy = null;
        // Unless delete is set, the matching rows are cleared first.

        if (!delete) {
            // Here where is a bare condition, and the code adds the where keyword itself.
            String sql = "delete from ".concat(tblName);
            if (!(where.equals(""))) {
                sql = sql.concat(" where ");
                sql = sql.concat(where);
            }
            this.writeDb.execSQL(sql);
        }
        SyncResult result = new SyncResult();
        result.Current = 0;
        result.Deleted = 0;
        String sql = "";
        // The Options table is compared on its Date column; every other table is compared on
        // ModifiedDate.
        String timeColumn = tblName.equals("Options")
                            ? "Date" : "ModifiedDate";
        sql = "select * from ".concat(tblName);
        if (!(where.equals(""))) {
            sql = sql.concat(" where ");
            sql = sql.concat(where);
        }
        // With renumbering, readDb rows are read in Number order, so the new numbers 1..n keep
        // that order.
        if (nuSquarFormula) {
            sql = sql + " order by Number ";
        }
        // Opened before the try block, so if this query throws there is no cursor to close.
        curCurrent = readDb.rawQuery(sql, true);
        try {
            curCurrent.moveToFirst();
            // No source rows: the target rows are cleared if delete is set, and Deleted becomes 1
            // as a marker rather than a row count, whether or not the delete ran.
            if (curCurrent.getCountRow() == 0) {
                if (delete) {
                    sql = "delete from ".concat(tblName);
                    if (!(where.equals(""))) {
                        sql = sql.concat(" where ");
                        sql = sql.concat(where);
                    }
                    writeDb.execSQL(sql);
                }
                result.Deleted = result.Deleted + 1;
                curCurrent.close();
                return result;
            }
            ArbSQLClass.FieldTable[] fields = curCurrent.getFields();
            // The same select, order by included, runs on writeDb to get its current rows and its
            // column names.
            curCopy = writeDb.rawQuery(sql);
            curCopy.moveToFirst();
            // Columns missing from the target table are left out.
            for (int i = 0; i < fields.length; i++) {
                boolean found = false;
                for (int h = 0; h < curCopy.getColumnCount(); h++) {
                    if (fields[i].Name.equals(curCopy.getFieldName(h))) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    fields[i].Name = "";
                }
            }
            // True only when the time column survived the filtering, so dates can be compared.
            boolean availTime = false;
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].Name.equals(timeColumn)) {
                    availTime = true;
                    break;
                }
            }
            // Without a time column, rows cannot be compared. All matching target rows are
            // removed, so every readDb row is re-inserted, and Deleted grows by one, not by the
            // row count.
            if (!availTime) {
                sql = "delete from ".concat(tblName);
                if (!(where.equals(""))) {
                    sql = sql.concat(" where ");
                    sql = sql.concat(where);
                }
                writeDb.execSQL(sql);
                result.Deleted = result.Deleted + 1;
            }
            String s = "";
            String[] curGuid = new String[curCurrent.getCountRow()];
            String[] curDate = new String[curCurrent.getCountRow()];
            String[] copyGuid = null;
            String[] copyDate = null;
            int guidIndex = -1;
            int dateIndex = -1;
            // With no target rows, a one-element placeholder array keeps the compare loops valid,
            // since its entry matches nothing.
            if (curCopy.getCountRow() > 0) {
                copyGuid = new String[curCopy.getCountRow()];
                copyDate = new String[curCopy.getCountRow()];
            } else {
                copyGuid = new String[1];
                copyGuid[0] = EMPTY_GUID;
                copyDate = new String[1];
                copyDate[0] = "";
            }
            for (curCurrent.moveToFirst(); !curCurrent.isAfterLast(); curCurrent.moveToNext()) {
                guidIndex++;
                curGuid[guidIndex] = curCurrent.getGuid("GUID");
                if (availTime) {
                    // curDate stays null without a time column; the compare below reads it only
                    // when availTime is true.
                    curDate[guidIndex] = curCurrent.getDateTime(timeColumn);
                }
            }
            for (curCopy.moveToFirst(); !curCopy.isAfterLast(); curCopy.moveToNext()) {
                dateIndex++;
                if (availTime) {
                    copyGuid[dateIndex] = curCopy.getGuid("GUID");
                    copyDate[dateIndex] = curCopy.getDateTime(timeColumn);
                } else {
                    // Those target rows were already deleted above, so they are recorded as
                    // placeholders that match no readDb row.
                    copyGuid[dateIndex] = EMPTY_GUID;
                }
            }
            s = "";
            // Example: readDb has A(d1), B(d2) and C(d3), and writeDb has A(d1), B(d0) and D(d4);
            // B has a different date and D is absent, so both are deleted, Deleted is 2, and
            // copyGuid becomes A plus two placeholders.
            for (int h = 0; h < copyGuid.length; h++) {
                boolean delRec = true;
                for (int g = 0; g < curGuid.length; g++) {
                    if (curGuid[g].equals(copyGuid[h])) {
                        delRec = availTime ? !(curDate[g].equals(copyDate[h])) : false;
                        break;
                    }
                }
                if ((delRec) && (!(copyGuid[h].equals(EMPTY_GUID)))) {
                    if (!(s.equals(""))) {
                        s = s + ",";
                    }
                    s = s + SqlQuoting.quotedGuid(copyGuid[h]);
                    // Marking the entry as a placeholder makes the insert loop see the readDb row
                    // as missing, so a changed row is deleted here and re-inserted below.
                    copyGuid[h] = EMPTY_GUID;
                    result.Deleted = result.Deleted + 1;
                }
            }
            if (!(s.equals(""))) {
                sql = "delete from " + tblName + " where GUID in (" + s + ")";
                writeDb.execSQL(sql);
            }
            ArrayList<Integer> gInsert = new ArrayList<Integer>();
            // A readDb row whose GUID is still in copyGuid is present and unchanged; every other
            // row is queued by cursor position, which gives B and C in the example above.
            for (int g = 0; g < curGuid.length; g++) {
                boolean addRec = true;
                for (int h = 0; h < copyGuid.length; h++) {
                    if (curGuid[g].equals(copyGuid[h])) {
                        addRec = false;
                        break;
                    }
                }
                if (addRec) {
                    gInsert.add(g);
                }
            }
            if (gInsert.size() > 0) {
                sql = "";
                String params = "";
                for (int i = 0; i < fields.length; ++i) {
                    if (!(fields[i].Name.equals(""))) {
                        if (!(sql.equals(""))) {
                            sql = sql + ", ";
                            params = params + ", ";
                        }
                        sql = sql + fields[i].Name;
                        params = params + "?";
                    }
                }
                // Column names and ? markers are built in the same field order, so bind index q
                // lines up with its column.
                sql = " insert into " + tblName + " (" + sql + ") values  (" + params + ") ";
                ArbDbStatement stat = writeDb.compileStatement(sql);
                // Progress counts only the rows about to be inserted.
                startProgress(gInsert.size(), tblName);
                int p = 0;
                for (int g = 0; g < gInsert.size(); g++) {
                    p = p + 1;
                    updateProgress();
                    // Jumps back to the stored cursor position of the queued readDb row.
                    curCurrent.moveToIndex(gInsert.get(g));
                    int q = 0;
                    for (int i = 0; i < fields.length; ++i) {
                        if (!(fields[i].Name.equals(""))) {
                            // Bind indexes start at 1 and advance only for kept columns.
                            ++q;
                            ArbSQLClass.TypeField type = fields[i].Type;
                            if (type == ArbSQLClass.TypeField.Integer) {
                                // p counts inserted rows from 1, so with renumbering the n
                                // inserted rows get Number 1..n regardless of their source values,
                                // provided Number is an Integer column.
                                if ((nuSquarFormula) && (fields[i].Name.equals("Number"))) {
                                    stat.bindInt(q, p);
                                } else {
                                    stat.bindInt(q, curCurrent.getInt(fields[i].Name));
                                }
                            } else if (type == ArbSQLClass.TypeField.DateTime) {
                                stat.bindDateTime(q, curCurrent.getDateTime(fields[i].Name));
                            } else if (type == ArbSQLClass.TypeField.Boolean) {
                                stat.bindBool(q, curCurrent.getBool(fields[i].Name));
                            } else if (type == ArbSQLClass.TypeField.GUID) {
                                stat.bindGuid(q, curCurrent.getGuid(fields[i].Name));
                            } else if (type == ArbSQLClass.TypeField.Double) {
                                stat.bindDouble(q, curCurrent.getDouble(fields[i].Name));
                            } else if (type == ArbSQLClass.TypeField.Image) {
                                stat.bindBitmap(q, curCurrent.getBitmap(fields[i].Name));
                            } else {
                                stat.bindStr(q, curCurrent.getStr(fields[i].Name));
                            }
                        }
                    }
                    // Each execution inserts one row, and Current counts them.
                    stat.executeInsert();
                    result.Current = result.Current + 1;
                }
            }
        } catch (Throwable t) {
            if (curCurrent != null) {
                curCurrent.close();
            }
            if (curCopy != null) {
                curCopy.close();
            }
            throw t;
        }
        if (curCurrent != null) {
            curCurrent.close();
        }
        if (curCopy != null) {
            curCopy.close();
        }
        // The summary is logged only when at least one row was inserted.
        if (result.Current > 0) {
            String msg = AppContext.translate("Sync") + " " + AppContext.translate(tblName) +
                    ": " + result.Current;
            if (useProcessLog) {
                ArbGlobal.addProcess(msg);
            } else {
                ArbGlobal.addMes(msg);
            }
        }
        return result;
    }

    /**
     * Called once per row before the row is written. The message puts the total before the count
     * done: with prefix P and total 40, the third call shows "P 40/3".
     */
    public final void updateProgress() {
        if (progressDialog == null) {
            return;
        }
        progressDone += 1;
        String s = progressPrefix + " " + Integer.toString(progressTotal)
                + "/" + Integer.toString(progressDone);
        progressDialog.setMessage(s);
    }

    /**
     * A zero count leaves the message and counters untouched; the callers then write no rows, so
     * no updates follow.
     */
    public final void startProgress(int scrNumber, String tblName) {
        if ((progressDialog == null) || (scrNumber == 0)) {
            return;
        }
        progressDone = 0;
        progressTotal = scrNumber;
        if (progressTitle.equals("")) {
            // The default title is set once and kept for later tables; the next line translates
            // whatever title is set, together with the table name.
            progressTitle = AppContext.translate(R.string.SyncTitle);
        }
        String s = AppContext.translate(progressTitle) + " " + AppContext.translate(tblName);
        progressPrefix = s;
        progressDialog.setMessage(s);
    }

    // Sets the listener that may supply replacement column values on export.
    public final void setHelper(ActionDispatcher obj) {
        // Replaces any earlier helper, and null turns replacement values off.
        helper = obj;
    }
}
