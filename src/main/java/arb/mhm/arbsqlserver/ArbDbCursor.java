/*
 * Copies the whole result of an ArbDbCursorBase into memory so the source cursor can be closed at
 * once, and then serves rows through a movable row index. The field names and types are captured
 * first. Every cell is then stored as a ControlRow, column-major, so that
 * dataTable.get(col).get(row) addresses one value. Getters that take a name resolve the column
 * through getIndexCol and read the cell at indexRow, converting its text through ArbConvert;
 * setters write into the current row. Each constructor raises ArbGlobal.indexOpenCloseCursor and
 * close lowers it again, after dropping the stored lists.
 */
package arb.mhm.arbsqlserver;

import acc.db.accapp.SqlHelpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import arb.mhm.arbsqlserver.ArbSQLClass.ControlRow;
import arb.mhm.arbsqlserver.ArbSQLClass.FieldTable;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeField;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;
import java.util.List;

public class ArbDbCursor {

    /**
     * Column-major storage: the outer index is the column and the inner index is the row, so every
     * inner list must hold one cell per row for reads at indexRow to line up.
     */
    private List<List<ControlRow>> dataTable;//تخزن القيم
    /**
     * One entry per column in column order, sharing its index with dataTable.
     */
    private List<FieldTable> fieldInfo;//مصفوفة تخزن معلومات الحقول
    /**
     * The current row for every getter and setter; moveToNext does not bound it, so callers loop
     * until isAfterLast.
     */
    private int indexRow = 0;
    /**
     * In the copying constructor this is first taken from the source and then recounted from the
     * rows actually read.
     */
    private int rowCount = 0;//عدد الصفوف المخزونة في الجلسة
    private int colCount = 0;//عدد الأعمدة
    /**
     * Set to false by close.
     */
    public boolean isOpen = true;

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow
            (Throwable ex) throws T {
        // The cast is erased, so nothing is checked here; at a call like throw rethrow(ex) the
        // type T is inferred as RuntimeException, which lets a checked exception escape a method
        // without a throws clause.
        throw (T) ex;
    }

    /**
     * Reads every row from cursorBase and closes it in the finally block, whether copying succeeds
     * or fails; a null cursor or a result with no columns raises an error, the latter quoting
     * SqlText.
     */
    public ArbDbCursor(ArbDbCursorBase cursorBase, String SqlText) throws Exception {

        dataTable = new ArrayList<>();
        fieldInfo = new ArrayList<>();
        FieldTable fieldTable;
        ArrayList<ControlRow> tableGroup;
        ControlRow valueControl;

        try {
            if (cursorBase == null) {
                throw new Exception("Error " + "Cursor: Null");
            }
            // Rewinds first so that copying starts at the first row whatever position the source
            // was left at.
            cursorBase.moveToFirst();
            colCount = cursorBase.getColumnCount();
            // The source row count is only passed to getFieldType as a hint; it is reset to 0
            // before the real count.
            rowCount = cursorBase.getCountRow();
            if (colCount == 0) {
                throw new Exception("Error " + "ColCount: 0\n" + SqlText);
            }
            for (int r = 0; r < colCount; r++) {
                fieldTable = new FieldTable();
                fieldTable.Name = cursorBase.getFieldName(r);
                // The detected type decides below how each cell of this column is read.
                fieldTable.Type = cursorBase.getFieldType(r, fieldTable.Name, rowCount);
                fieldInfo.add(fieldTable);
            }

            // Every column list exists before any row is read, so that column f always appends to
            // dataTable.get(f).
            for (int f = 0; f < colCount; f++) {
                tableGroup = new ArrayList<ControlRow>();
                dataTable.add(tableGroup);
            }
            // The recount makes rowCount equal the number of cells stored in each column, even if
            // getCountRow disagreed.
            rowCount = 0;
            while (!cursorBase.isAfterLast()) {
                rowCount++;
                for (int f = 0; f < colCount; f++) {
                    valueControl = new ControlRow();
                    // Double cells keep both the numeric amount and its text; getDouble returns
                    // the amount unless it is -1.
                    if (fieldInfo.get(f).Type == TypeField.Double) {
                        valueControl.amount = cursorBase.getDouble(f);
                        valueControl.data = cursorBase.getStr(f);
                    } else if (fieldInfo.get(f).Type == TypeField.Image) {
                        // Image cells hold the raw bytes, which getBlob later casts back to
                        // byte[].
                        valueControl.data = cursorBase.getByte(f);
                    } else {
                        valueControl.data = cursorBase.getStr(f);
                    }
                    dataTable.get(f).add(valueControl);
                }
                cursorBase.moveToNext();
            }
            // Counted only once the copy succeeds, and close() decrements it.
            ArbGlobal.indexOpenCloseCursor++;
        } finally {
            // On failure the cursor is still closed, but the open counter was not raised, because
            // the increment sits after the loop.
            if (cursorBase != null) {
                cursorBase.close();
            }
        }
    }

    /**
     * Builds an empty in-memory cursor whose row count is fixed up front; columns come later
     * through AddColumns. With countRow 3, for example, each added column gets 3 fresh cells.
     */
    public ArbDbCursor(int countRow) {
        dataTable = new ArrayList<>();
        fieldInfo = new ArrayList<FieldTable>();
        ArbGlobal.indexOpenCloseCursor++;
        ArbGlobal.addMes("countRowMemory: " + countRow);
        rowCount = countRow;
    }

    public boolean AddColumns(TypeField type, String name) {
        FieldTable ft = new FieldTable();
        ft.Name = name;
        ft.Type = type;
        fieldInfo.add(ft);
        ControlRow controlRow;
        ArrayList<ControlRow> tableRow;
        // With rowCount 0 no cell list is created, so only fieldInfo grows for this column.
        if (rowCount > 0) {
            tableRow = new ArrayList<ControlRow>();
            for (int f = 0; f < rowCount; f++) {
                controlRow = new ControlRow();
                tableRow.add(controlRow);
            }
            dataTable.add(tableRow);
        }
        // colCount always follows the number of declared fields.
        colCount = fieldInfo.size();
        return true;
    }

    /**
     * Looks the column up by name and wraps any checked error through rethrow, so this overload
     * needs no throws clause; an unknown name raises "Error Not Field".
     */
    public boolean getBool(final String FieldName) {
        try {
            int col = getIndexCol(FieldName);
            // ColumnIndex=-1

            if (col == -1) {
                throw new Exception(SqlHelpers.concatTwo("Error Not Field: ", FieldName));
            }

            return getBool(col);
        } catch (Throwable ex) {
            throw rethrow(ex);
        }

    }

    public int getColor(final String FieldName) throws Exception {
        return getInt(FieldName);
    }

    public int getColor(final int col) throws Exception {
        return getInt(col);
    }

    /**
     * Casts the stored object directly; only cells copied from Image columns hold byte arrays,
     * since the setters store text.
     */
    public byte[] getBlob(int col) {
        ArbGlobal.addMes("getBlob: " + Integer.toString(col));
        if (dataTable.get(col).get(indexRow).data == null) {
            ArbGlobal.addMes("data: NULL");
        }
        return (byte[]) (dataTable.get(col).get(indexRow).data);
    }

    public byte[] getBlob(final String FieldName) throws Exception {
        int col = getIndexCol(FieldName);
        // ColumnIndex=-1

        if (col == -1) {
            throw new Exception(SqlHelpers.concatTwo("Error Not Field: ", FieldName));
        }

        return getBlob(col);
    }

    /**
     * Returns null for a null cell; BitmapFactory.decodeByteArray also yields null when the bytes
     * cannot be decoded as an image.
     */
    public Bitmap getBitmap(final int col) {
        byte[] b = getBlob(col);
        if (b == null) {
            return null;
        }

        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    public Bitmap getBitmap(String FieldName) throws Exception {
        int col = getIndexCol(FieldName);
        // ColumnIndex=-1

        if (col == -1) {
            throw new Exception(SqlHelpers.concatTwo("Error Not Field: ", FieldName));
        }

        return getBitmap(col);
    }


    /**
     * Reads the cell's text form, so values written by SetValue(boolean) as "1" or "0" come back
     * through StrToBool.
     */
    public boolean getBool(int col) throws Exception {
        return ArbConvert.StrToBool(getStr(col));
    }

    public int getColumnCount() {

        return colCount;
    }

    public String getColumnName(int col) {
        return fieldInfo.get(col).Name;
    }

    public int getCountRow() {
        return rowCount;
    }

    /**
     * With Time false, a value longer than 10 characters keeps only its first 10, the date part of
     * a date-time text; with Time true the text is returned whole.
     */
    public String getDate(final int col, final boolean Time) throws Exception {
        String str = getDateTime(col);
        if (!Time) {
            if (str.trim().equals("")) {
                return str;
            }
            if (str.length() > 10) {
                str = str.substring(0, 10);
            }
        }
        ;
        return str;
    }

    public String getDate(final int col) throws Exception {
        return getDate(col, true);
    }

    /**
     * Because getStr returns an empty string for a null cell, both null and empty cells yield the
     * fixed default date.
     */
    public String getDateTime(final int col) throws Exception {
        String str = getStr(col);
        if (str == null || str.equals("")) {
            return "2000-01-01";
        }
        return str;
    }

    /**
     * A null cell reads as 0. Otherwise the stored amount is used unless it equals -1, the marker
     * that SetValue(String) sets to force parsing the text instead.
     */
    public double getDouble(int col) throws Exception {
        if (isNull(col)) {
            return 0.00;
        }
        if (dataTable.get(col).get(indexRow).amount != -1) {
            return dataTable.get(col).get(indexRow).amount;
        } else {
            return ArbConvert.StrToDouble(dataTable.get(col).get(indexRow).data.toString());
        }

    }

    public String getFieldName(int col) {
        return fieldInfo.get(col).Name;
    }

    /**
     * Matches the exact name first, then ignores case; an unknown name falls back to String rather
     * than failing.
     */
    public TypeField getFieldType(final String FieldName) {
        for (int f = 0; f < fieldInfo.size(); f++) {
            if (fieldInfo.get(f).Name.equals(FieldName)) {
                return fieldInfo.get(f).Type;
            }
        }
        for (int f = 0; f < fieldInfo.size(); f++) {
            if (fieldInfo.get(f).Name.toLowerCase().equals(FieldName.toLowerCase())) {
                return fieldInfo.get(f).Type;
            }
        }
        return TypeField.String;
    }

    /**
     * Builds fresh FieldTable objects, so changing the returned array does not touch this cursor's
     * field list.
     */
    public FieldTable[] getFields() {
        int ColCount = getColumnCount();
        FieldTable[] fields = new FieldTable[ColCount];

        for (int i = 0; i < ColCount; i++) {
            fields[i] = new FieldTable();
            fields[i].Name = getFieldName(i);
            fields[i].Type = getFieldType(fields[i].Name);
        }
        return fields;
    }

    /**
     * An empty value is replaced by the all-zero GUID text; a null cell reaches here as empty
     * through getValue.
     */
    public String getGuid(int col) throws Exception {
        String str = getStr(col);
        if (str.equals("")) {
            return "00000000-0000-0000-0000-000000000000";
        }
        return str;
    }

    /**
     * The exact-case pass runs first, so with columns "Id" and "ID" a lookup of "ID" returns the
     * second. A miss is logged and gives -1, which the name-based getters turn into an error.
     */
    public int getIndexCol(final String ColumnName) {
        for (int f = 0; f < fieldInfo.size(); f++) {
            if (fieldInfo.get(f).Name.equals(ColumnName)) {
                return f;
            }
        }
        for (int f = 0; f < fieldInfo.size(); f++) {
            if (fieldInfo.get(f).Name.toLowerCase().equals(ColumnName.toLowerCase())) {
                return f;
            }
        }
        ArbGlobal.addMes("ColumnIndex: " + ColumnName + "_-1");
        return -1;
    }

    public int getIndexRow() {
        return indexRow;
    }

    /**
     * Parses the text form; a null cell reaches StrToInt as an empty string.
     */
    public int getInt(int col) throws Exception {
        return ArbConvert.StrToInt(getStr(col));
    }

    public String getStr(final String FieldName) {
        try {
            int col = getIndexCol(FieldName);
            // ColumnIndex=-1

            if (col == -1) {
                throw new Exception(SqlHelpers.concatTwo("Error Not Field: ", FieldName));
            }

            return getStr(col);
        } catch (Throwable ex) {
            throw rethrow(ex);
        }

    }

    /**
     * Text longer than 16 characters keeps characters 11 to 15, the hh:mm part of a "yyyy-MM-dd
     * hh:mm:ss" value; shorter text is returned unchanged.
     */
    public String getTime(int col) throws Exception {
        String str = getStr(col);
        if (str == null) {
            str = "00:00";
        }
        if (str.trim().equals("")) {
            return str;
        }
        if (str.length() > 16) {
            str = str.substring(11, 16);
        }
        ;
        return str;
    }

    /**
     * Unlike getTime, this goes through getDateTime, so an empty cell becomes the 10-character
     * default date and is returned as is; a value of 19 or more characters yields hh:mm:ss from
     * characters 11 to 18.
     */
    public String getTimeS(String FieldName) throws Exception {
        int col = getIndexCol(FieldName);
        // ColumnIndex=-1

        if (col == -1) {
            throw new Exception(SqlHelpers.concatTwo("Error Not Field: ", FieldName));
        }
        String str = getDateTime(col);
        if (str == null) {
            str = "00:00";
        }
        if (str.trim().equals("")) {
            return str;
        }
        if (str.length() >= 19) {
            str = str.substring(11, 19);
        }
        ;
        return str;
    }

    public int getToIndex() {
        return indexRow;
    }

    /**
     * Rejects -1 first, then maps a null cell to an empty string; only non-null cells reach the
     * row-range check, whose message reports both indexRow and rowCount.
     */
    public String getValue(int col) throws Exception {
        if (col == -1) {
            throw new Exception(SqlHelpers.concatIntAndString(col, "Error Not Field: "));
        }
        if (isNull(col)) {
            return "";
        }
        if (indexRow >= rowCount) {
            throw new Exception("Error " + "indexRow: " + Integer.toString(indexRow) + ", rowCount: " + Integer.toString(rowCount));
        }
        return dataTable.get(col).get(indexRow).data.toString();
    }

    public boolean isAfterLast() {
        return indexRow >= rowCount;
    }

    /**
     * getIndexCol reports a miss by returning -1 rather than by throwing, so the result rests on
     * that value.
     */
    public boolean isFieldFound(final String FieldName) {
        int col;
        try {
            col = getIndexCol(FieldName);
        } catch (Exception ex) {
            ArbGlobal.addMes(ex.getMessage());
            ArbGlobal.addMes("isFieldFoundError: " + FieldName);
            return false;
        }
        return (col != -1);
    }

    /**
     * Both a missing ControlRow and one whose data is null count as null.
     */
    public boolean isNull(final int col) throws Exception {
        if (col == -1) {
            throw new Exception(SqlHelpers.concatIntAndString(col, "Error Not Field: "));
        }
        if (dataTable.get(col).get(indexRow) == null) {
            return true;
        }
        if (dataTable.get(col).get(indexRow).data != null) {
            return false;
        } else {
            return true;
        }
    }

    public void moveToFirst() {
        indexRow = 0;
    }

    /**
     * An index outside 0 to rowCount-1 is ignored and the current row stays where it was.
     */
    public void moveToIndex(int index) {
        if (index >= 0 && index < rowCount) {
            indexRow = index;
        }
    }

    public void moveToLast() {
        indexRow = rowCount - 1;
    }

    public void moveToNext() {
        indexRow++;
    }

    /**
     * Logs each field name and type, then every row's values as text; it leaves indexRow past the
     * last row.
     */
    public void printFieldValue() {
        ArbGlobal.addMes("******printFieldValue******");
        FieldTable[] fields = getFields();
        for (int i = 0; i < fields.length; i++) {
            ArbGlobal.addMes(fields[i].Name + ": " + fields[i].Type.name());
        }

        this.moveToFirst();
        int l = -1;
        while (!this.isAfterLast()) {
            l++;
            ArbGlobal.addMes("---------------------------" + l);
            for (int i = 0; i < fields.length; i++) {
                ArbGlobal.addMes(fields[i].Name + ": " + getStr(fields[i].Name));
            }
            this.moveToNext();
        }

    }

    /**
     * Matches the exact case only, unlike getIndexCol. An unknown name is silently ignored. On a
     * Double column the amount is reset to -1, so getDouble parses the new text.
     */
    public void SetValue(String ColumnName, String Value) {
        for (int f = 0; f < fieldInfo.size(); f++) {
            if (fieldInfo.get(f).Name.equals(ColumnName)) {
                if (fieldInfo.get(f).Type == TypeField.Double) {
                    dataTable.get(f).get(indexRow).amount = -1;
                }
                dataTable.get(f).get(indexRow).data = Value;
                return;
            }
        }
    }

    /**
     * The value is stored as decimal text through the String overload, so on a Double column the
     * amount is reset and later parsed.
     */
    public void SetValue(String ColumnName, int Value) {
        SetValue(ColumnName, Integer.toString(Value));
    }

    /**
     * Sets both the amount and the text, so getDouble returns the amount directly; for 2.5 it
     * stores amount 2.5 and data "2.5".
     */
    public void SetValue(String ColumnName, double Value) {
        for (int f = 0; f < fieldInfo.size(); f++) {
            if (fieldInfo.get(f).Name.equals(ColumnName)) {
                dataTable.get(f).get(indexRow).amount = Value;
                dataTable.get(f).get(indexRow).data = Double.toString(Value);

                return;
            }
        }
    }

    /**
     * Stores true as 1 and false as 0 through the int overload, which getBool reads back from the
     * text.
     */
    public void SetValue(String ColumnName, boolean Value) {
        if (Value) {
            this.SetValue(ColumnName, 1);
        } else {
            this.SetValue(ColumnName, 0);
        }
    }

    /**
     * Produces a line of field names, a line of type names, then one line per row, each item
     * followed by ";". For columns Id (Integer) and Name (String) with one row, the result is
     * "Id;Name;\nInteger;String;\n5;abc;\n". The local fieldInfo shadows the field, so the field
     * is reached through this.fieldInfo.
     */
    public String ExportData() throws Exception {
        FieldTable fieldInfo;
        String Values = "";
        for (int i = 0; i < this.fieldInfo.size(); i++) {
            fieldInfo = this.fieldInfo.get(i);
            Values = SqlHelpers.appendTwo(SqlHelpers.newBuilderOne(Values), fieldInfo.Name, ";");
        }
        Values = SqlHelpers.concatTwo(Values, "\n");

        for (int i = 0; i < this.fieldInfo.size(); i++) {
            fieldInfo = this.fieldInfo.get(i);
            Values = SqlHelpers.newBuilderOne(Values).append(fieldInfo.Type.name()).append(";").toString();
        }
        Values = Values + '\n';

        String colValue, fieldName;
        TypeField valueType;
        // Rewinds before and after the export, so indexRow ends at 0.
        this.moveToFirst();
        while (!this.isAfterLast()) {
            for (int i = 0; i < this.fieldInfo.size(); i++) {
                fieldName = this.fieldInfo.get(i).Name;
                valueType = this.fieldInfo.get(i).Type;
                // Each type goes through its typed getter, so defaults apply: an empty DateTime
                // gives the default date, a null Double gives 0.0, and an empty GUID gives the
                // all-zero GUID.
                if (valueType == TypeField.DateTime) {
                    colValue = this.getDateTime(fieldName);
                    Values = SqlHelpers.concatStrings(Values, colValue, ";");
                } else if (valueType == TypeField.Double) {
                    colValue = Double.toString(this.getDouble(fieldName));
                    Values = Values + colValue + ";";
                } else if (valueType == TypeField.Integer) {
                    colValue = Integer.toString(this.getInt(fieldName));
                    Values = Values + colValue + ";";
                } else if (valueType == TypeField.Boolean) {
                    colValue = Boolean.toString(this.getBool(fieldName));
                    Values = Values + colValue + ";";
                } else if (valueType == TypeField.GUID) {
                    colValue = this.getGuid(fieldName);
                    Values = SqlHelpers.concatStrings(Values, colValue, ";");
                } else {
                    colValue = this.getStr(fieldName);
                    Values = SqlHelpers.concatStrings(Values, colValue, ";");
                }
            }
            Values = Values + '\n';
            this.moveToNext();
        }
        this.moveToFirst();
        return Values;
    }

    /**
     * After this call both lists are null, so any later read on this object fails; each call
     * lowers the shared counter once.
     */
    public void close() {
        if (dataTable != null) {
            dataTable.clear();
            dataTable = null;
        }
        if (fieldInfo != null) {
            fieldInfo.clear();
            fieldInfo = null;
        }
        ArbGlobal.indexOpenCloseCursor--;
        isOpen = false;
    }

    /**
     * Resolves the name and then applies the Time rule of getDate(int, boolean).
     */
    public String getDate(String FieldName, boolean Time) throws Exception {
        int col = getIndexCol(FieldName);
        // ColumnIndex=-1

        if (col == -1) {
            throw new Exception(SqlHelpers.concatTwo("Error Not Field: ", FieldName));
        }

        return getDate(col, Time);
    }

    /**
     * Keeps the full date-time text (Time is true) and rethrows failures unchecked, so it declares
     * no exception.
     */
    public String getDate(String FieldName) {
        try {
            int col = getIndexCol(FieldName);
            // ColumnIndex=-1

            if (col == -1) {
                throw new Exception(SqlHelpers.concatTwo("Error Not Field: ", FieldName));
            }

            return getDate(col);
        } catch (Throwable ex) {
            throw rethrow(ex);
        }

    }

    /**
     * The name-based form of getDateTime, with the same empty-cell default.
     */
    public String getDateTime(String FieldName) throws Exception {
        int col = getIndexCol(FieldName);
        // ColumnIndex=-1

        if (col == -1) {
            throw new Exception(SqlHelpers.concatTwo("Error Not Field: ", FieldName));
        }

        return getDateTime(col);
    }

    /**
     * Unchecked like getStr(String); null cells read as 0.
     */
    public double getDouble(String FieldName) {
        try {
            int col = getIndexCol(FieldName);
            // ColumnIndex=-1

            if (col == -1) {
                throw new Exception(SqlHelpers.concatTwo("Error Not Field: ", FieldName));
            }

            return getDouble(col);
        } catch (Throwable ex) {
            throw rethrow(ex);
        }

    }

    /**
     * Relies on getStr(String), so an unknown name surfaces as an unchecked "Error Not Field".
     */
    public String getGuid(final String FieldName) {
        String str = getStr(FieldName);
        if (str.equals("")) {
            return "00000000-0000-0000-0000-000000000000";
        }
        return str;
    }

    public int getInt(String FieldName) throws Exception {
        int col = getIndexCol(FieldName);
        // ColumnIndex=-1

        if (col == -1) {
            throw new Exception(SqlHelpers.concatTwo("Error Not Field: ", FieldName));
        }

        return getInt(col);
    }

    /**
     * Every typed getter ends here, so a null cell is always seen as an empty string.
     */
    public String getStr(int col) throws Exception {
        return getValue(col);
    }

    /**
     * Resolves the name, then applies the 16-character hh:mm cut of getTime(int).
     */
    public String getTime(String FieldName) throws Exception {
        int col = getIndexCol(FieldName);
        // ColumnIndex=-1

        if (col == -1) {
            throw new Exception(SqlHelpers.concatTwo("Error Not Field: ", FieldName));
        }

        return getTime(col);
    }

    /**
     * An unknown name raises an error here rather than counting as null.
     */
    public boolean isNull(String FieldName) throws Exception {
        int col = getIndexCol(FieldName);
        // ColumnIndex=-1

        if (col == -1) {
            throw new Exception(SqlHelpers.concatTwo("Error Not Field: ", FieldName));
        }

        return isNull(col);
    }
}
