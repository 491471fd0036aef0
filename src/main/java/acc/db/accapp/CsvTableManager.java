/*
 * Moves table data between the database and comma- or tab-separated text files. It can write a
 * header-only template or a full export of a table, and it reads files back by matching header
 * names to the table's columns. getColumnNames supplies the column list for every path and leaves
 * out the Number column, which the import paths fill themselves. Both importers read the whole
 * file into memory and take the separator from the header. They then repair the line array by
 * joining short lines with the line after them, before any row goes through one compiled insert
 * statement. importRows also reads the public replaceExisting flag, which must be set before the
 * call, and on MSSQL it finishes with fillNullValues.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public final class CsvTableManager {

    /**
     * Database handle used for schema lookups, export queries, deletes and the compiled insert
     * statements.
     */
    public final ArbDbSQL db;
    /**
     * Prepended to tableName + ".csv" to form file names in external storage, and passed to
     * AppStorage.copyToDefault before those files are checked or opened.
     */
    public final String filePrefix;

    public CsvTableManager(ArbDbSQL db, String filePrefix) {
        this.db = db;
        this.filePrefix = filePrefix;
    }

    /**
     * Returns a tab only when no comma is found and at least one tab is; otherwise it returns a
     * comma, which includes an empty line. Both loops stop one short of the end, so the final
     * character is never counted: "a\tb," yields a tab because its only comma is the last
     * character.
     */
    public static String detectSeparator(String line) {
        int commaCount = 0;
        for (int i = 0; i < line.length() - 1; i++) {
            if (line.substring(i, i + 1).equals(",")) {
                commaCount++;
            }
        }

        if (commaCount == 0) {
            int tabCount = 0;
            for (int i = 0; i < line.length() - 1; i++) {
                if (line.substring(i, i + 1).equals("\t")) {
                    tabCount++;
                }
            }
            if (tabCount != 0) {
                return "\t";
            }
        }
        return ",";
    }

    /**
     * Replaces NULLs one column at a time with a default chosen by type: 0 for Integer, Double and
     * Boolean, the current date-time for DateTime, the all-zero GUID for GUID, and an empty string
     * for any other type. One UPDATE runs per column, and the first failure is logged and skips
     * the remaining columns.
     */
    public final void fillNullValues(String tableName) {

        ArbDbSQL database = this.db;
        try {
            ArbGlobal.addMes("correctTable: " + tableName);

            ArbSQLClass.FieldTable[] fieldTable = database.getFieldTable(tableName);
            for (int i = 0; i < fieldTable.length; i++) {

                ArbSQLClass.FieldTable field = fieldTable[i];
                String fieldName = field.Name;

                String fillValueStr = "''";

                if (field.Type == ArbSQLClass.TypeField.Integer
                        || field.Type == ArbSQLClass.TypeField.Double
                        || field.Type == ArbSQLClass.TypeField.Boolean) {
                    fillValueStr = "0";
                } else if (field.Type == ArbSQLClass.TypeField.DateTime) {
                    // The timestamp is read again for each DateTime column, so two such columns in
                    // one table can get slightly different values.
                    fillValueStr = "'" + AppContext.getDateTimeNow() + "'";
                } else if (field.Type == ArbSQLClass.TypeField.GUID) {
                    fillValueStr = "'00000000-0000-0000-0000-000000000000'";
                }

                // Table and field names are joined into the SQL unquoted, so they must already be
                // valid identifiers for the connected server.
                String sql = " update " + tableName
                        + " set " + fieldName + " = " + fillValueStr
                        + " where " + fieldName + " IS NULL ";

                database.execSQL(sql);
            }

        } catch (Exception e) {
            ArbGlobal.addError("", e);
        }
    }

    /**
     * Writes a file that holds only the header line of the table's columns, named prefix +
     * tableName + ".csv", into external storage. When storage is not writable it shows a message
     * and writes nothing.
     */
    public final void createCsvTemplate(String tableName) {
        String[] columns = this.getColumnNames(tableName);
        int columnSize = columns.length;

        IndexedText[] columnParts = new IndexedText[columnSize];
        try {
            for (int i = 0; i < columns.length; i++) {
                columnParts[i] = new IndexedText(columns[i]);
            }
        } catch (Exception e) {
            ArbGlobal.addError("", e);
        }

        FileOutputStream file;
        OutputStreamWriter writer;
        try {
            String prefix = this.filePrefix;
            String outFileName = prefix + tableName + ".csv";

            File root = null;
            if (AppStorage.canWriteStorage()) {
                root = AppStorage.getExternalStorageDir();

                AppStorage.copyToDefault(prefix);

                // An existing file is never overwritten: the caller gets a message, and the method
                // returns before any stream is opened.
                File test = new File(root, outFileName);
                if (test.exists()) {
                    AppContext.showMessage(R.string.vError_003);
                    return;
                }
                root = AppStorage.getExternalStorageDir();

                File gpxfile = new File(root, outFileName);
                file = new FileOutputStream(gpxfile);
                // The stream constructor has already created or truncated the file, and this
                // zero-length write adds no bytes.
                file.write(new byte[]{});

                // An encoder from newEncoder reports unmappable input as an error instead of
                // replacing it, and UTF-8 can encode any well-formed string.
                writer = new OutputStreamWriter(file, Charset.forName("UTF-8").newEncoder());

                // the template only holds the header line
                for (int i = 0; i < columnSize; i++) {
                    // Every name is followed by a comma, so the line ends with a separator. The
                    // importers' counting loops skip the last character, so a header of three
                    // names counts as two separators, which matches data lines written the same
                    // way.
                    writer.append(columnParts[i].text);
                    writer.append(",");
                }

                writer.append("\n");
                writer.flush();
                writer.close();

                AppContext.showMessage(R.string.vSavedSuccessfully);
            } else {
                AppContext.showMessage(R.string.vThereIsAProblemSavingTheFileToTheStorage);
            }
        } catch (Exception e) {
            // write errors are ignored here
        }
    }

    /**
     * Writes the header line and then one line per row of a SELECT over the same columns into
     * prefix + tableName + ".csv". Like createCsvTemplate, it stops with a message if that file
     * already exists. Each value passes through ArbSQLGlobal.currectString before it is written,
     * and importRows applies restoreCurrect when reading. Any failure, including a query error, is
     * logged and reported with a writing-problem message.
     */
    public final void exportTable(String tableName) {
        String outFileName;

        String[] columns = this.getColumnNames(tableName);
        int columnSize = columns.length;

        IndexedText[] columnParts = new IndexedText[columnSize];
        try {
            for (int i = 0; i < columns.length; i++) {
                columnParts[i] = new IndexedText(columns[i]);
            }
        } catch (Exception e) {
            ArbGlobal.addError("", e);
        }

        FileOutputStream file;
        OutputStreamWriter writer;
        try {
            String prefix = this.filePrefix;
            outFileName = prefix + tableName + ".csv";

            File root = null;
            if (AppStorage.canWriteStorage()) {
                root = AppStorage.getExternalStorageDir();

                AppStorage.copyToDefault(prefix);

                File test = new File(root, outFileName);
                if (test.exists()) {
                    AppContext.showMessage(R.string.vError_003);
                    return;
                }

                root = AppStorage.getExternalStorageDir();

                File gpxfile = new File(root, outFileName);
                file = new FileOutputStream(gpxfile);
                file.write(new byte[]{});

                writer = new OutputStreamWriter(file, Charset.forName("UTF-8").newEncoder());

                // Builds the select list, separated by comma and space, in the same order as the
                // header, so each data line's values line up with the header names.
                String column_name = "";
                for (int i = 0; i < columnSize; i++) {
                    if (!column_name.equals("")) {
                        column_name += ", ";
                    }

                    column_name += columnParts[i].text;
                    writer.append(columnParts[i].text);

                    writer.append(",");
                }

                String sql = " SELECT " + column_name + " from " + tableName;

                ArbDbCursor c = null;
                try {
                    c = this.db.rawQuery(sql);
                    // moveToFirst followed by isAfterLast handles an empty table: the loop body
                    // never runs, and the file holds only the header and a final newline.
                    c.moveToFirst();
                    while (!c.isAfterLast()) {

                        // The newline is written before each row rather than after it, so the
                        // header is ended either by the first row or by the closing newline below.
                        writer.append("\n");

                        for (int i = 0; i < columnSize; i++) {
                            if (!column_name.equals("")) {
                                column_name += ", ";
                            }

                            column_name += columnParts[i].text;

                            // Values are fetched by column name, so the result does not depend on
                            // the order of the select list.
                            String replace = ArbSQLGlobal.currectString(
                                    c.getStr(columnParts[i].text));

                            writer.append(replace);
                            writer.append(",");
                        }
                        c.moveToNext();
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                writer.append("\n");
                writer.flush();
                writer.close();

                AppContext.showMessage(R.string.vExportedSuccessfully);
            } else {
                AppContext.showMessage(R.string.vThereIsAProblemSavingTheFileToTheStorage);
            }

        } catch (Exception e) {
            ArbGlobal.addError("", e);
            AppContext.showMessage(R.string.vThereIsAProblemWriting);
        }
    }

    /**
     * Collects the table's field names in schema order and returns them in an array of exact size.
     * Any field named NUMBER, in any letter case, is left out, so fields Number, Code, Name give
     * {Code, Name}. Names first go into a buffer of 150 slots. A table with more than 150 other
     * fields throws an index exception, which is logged, and the method returns null.
     */
    public final String[] getColumnNames(String tableName) {
        try {
            int maxColumn = 150;

            String[] rows = new String[maxColumn];
            // rowNo holds the last filled index, so it is incremented once more after the loop to
            // become the count; with no fields it goes from -1 to 0 and an empty array is
            // returned.
            int rowNo = -1;
            ArbSQLClass.FieldTable[] fieldTable = db.getFieldTable(tableName);
            for (int i = 0; i < fieldTable.length; i++) {
                String column_name = fieldTable[i].Name;
                if (column_name.toUpperCase().equals("NUMBER")) {
                    continue;
                }
                rowNo++;
                rows[rowNo] = column_name;
            }
            rowNo++;

            String strColumns[] = new String[rowNo];

            for (int i = 0; i < rowNo; i++) {
                strColumns[i] = rows[i];
            }
            return strColumns;
        } catch (Exception e) {
            ArbGlobal.addError("", e);
        }
        return null;
    }

    /**
     * Reads a separated file whose first two columns are an employee code and a date-time. It
     * inserts one Permanences row for each line whose employee exists and which is not already
     * stored for that employee and date-time. Numbers continue from the current maximum Number in
     * Permanences. Codes that match no employee are gathered and shown together once the main try
     * block is left, whether the import finished or stopped early.
     */
    public final void importPermanencesFile(ScreenBaseActivity activity, String filePath) {

        // An empty path returns silently, before any storage check.
        if (filePath.equals("")) {
            return;
        }

        String errorMes = "";
        int counNewItem = 0;
        int rowNo;
        try {
            // The largest stored Number is read first, and each inserted row takes the next value:
            // with a maximum of 40, new rows get 41, 42 and so on.
            rowNo = AppContext.getDatabase().getValueMax("Permanences", "Number", "");

            if (!AppStorage.canWriteStorage()) {
                AppContext.showMessage(R.string.vError17);
                return;
            }

            AppStorage.getExternalStorageDir();
            File gpxfile = new File(filePath);
            // A path that does not exist returns without any message.
            if (!gpxfile.exists()) {
                return;
            }

            FileInputStream fis = new FileInputStream(gpxfile);
            InputStreamReader json = new InputStreamReader(fis);
            BufferedReader read = new BufferedReader(json);
            try {

                // All lines are held in memory. A file with more than 200000 lines throws an index
                // exception, which the outer catch turns into the generic file-error message.
                String[] ss = new String[200000];
                int ssNo = -1;
                String strReader;
                do {
                    strReader = read.readLine();
                    if (strReader != null) {
                        ssNo++;

                        ss[ssNo] = strReader;
                    } else {
                        break;
                    }
                } while (true);

                int countErrorLine = 0;
                int countComma = 0;
                String comma = ",";

                // lines with fewer separators than the header are joined with the next line
                for (int i = 0; i <= ssNo; i++) {

                    String dataColumns = ss[i];
                    if (i == 0) {
                        // The header line sets the separator for the whole file, and its separator
                        // count becomes the count that every later line must reach.
                        comma = detectSeparator(dataColumns);

                        for (int j = 0; j < dataColumns.length() - 1; j++) {
                            if (dataColumns.substring(j, j + 1).equals(comma)) {
                                countComma++;
                            }
                        }

                        ArbGlobal.addMes("comma: %" + comma + "%");
                        ArbGlobal.addMes("CountComma: " + Integer.toString(countComma));
                    } else {

                        int v = 0;
                        for (int j = 0; j < dataColumns.length() - 1; j++) {
                            if (dataColumns.substring(j, j + 1).equals(comma)) {
                                v++;
                            }
                        }

                        // A short line is treated as continuing on the next one. The next line is
                        // appended without a newline, the rest of the array shifts up by one, and
                        // i is decremented so the joined line is checked again. With a header
                        // count of 2, the lines "7,Ann" and ",x" become "7,Ann,x", which counts 2.
                        if (v < countComma) {
                            ArbGlobal.addMes("" + Integer.toString(i));
                            ArbGlobal.addMes("countComma: " + Integer.toString(countComma));
                            ArbGlobal.addMes("" + Integer.toString(v));
                            ArbGlobal.addMes("" + dataColumns);

                            ss[i] = ss[i] + ss[i + 1];

                            for (int k = i + 1; k < ssNo; k++) {
                                ss[k] = ss[k + 1];
                            }
                            ssNo--;
                            i--;

                            // countErrorLine counts consecutive joins and is reset by any line
                            // that matches the header count; more than 50 joins in a row abandon
                            // the import before anything is inserted.
                            countErrorLine++;
                            if (countErrorLine > 50) {
                                AppContext.showMessage(R.string.vThereIsAnErrorInTheFile);
                                return;
                            }
                            continue;
                        } else if (v > countComma) {
                            ArbGlobal.addMes("" + Integer.toString(i));
                            ArbGlobal.addMes("" + Integer.toString(v));
                            ArbGlobal.addMes("" + dataColumns);

                            AppContext.showMessage(R.string.vThereIsAnErrorInTheFile);
                            return;
                        } else {
                            countErrorLine = 0;
                        }
                    }
                }

                ArbDbStatement stat = null;

                int columnNo;

                int row = -1;

                String employeeCode = "";
                String dateTimeStr = "";

                for (int i = 0; i <= ssNo; i++) {
                    String dataColumn = ss[i];
                    row++;

                    if (row == 0) {
                        String sql = " insert into Permanences "
                                + " (Number, Code, Name, LatinName, GUID,"
                                + " Date, DateTime, EmployeeGUID, Notes, IsView,"
                                + " ModifiedDate, UserGUID) "
                                + " values "
                                + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

                        // The statement is compiled once, when the first line is reached, and
                        // reused with fresh bindings for every later insert.
                        stat = db.compileStatement(sql);
                    }

                    try {
                        // first column: employee code, second column: date and time
                        columnNo = -1;
                        // Splits the line from left to right. A leading separator gives an empty
                        // value, a piece before a separator is trimmed, and text after the last
                        // separator is taken untrimmed. A trailing separator adds no empty value,
                        // so "E1,T1," yields E1 and T1. Values after the second are read and
                        // dropped.
                        while (dataColumn.indexOf(comma) >= 0 || !dataColumn.equals("")) {
                            String valueLine;
                            if (dataColumn.indexOf(comma) >= 0) {
                                if (dataColumn.indexOf(comma) == 0) {
                                    dataColumn = dataColumn.substring(1, dataColumn.length());
                                    valueLine = "";
                                } else {
                                    int j = dataColumn.indexOf(comma);
                                    valueLine = dataColumn.substring(0, j).trim();

                                    j++;
                                    dataColumn = dataColumn.substring(j, dataColumn.length());
                                }
                            } else {
                                valueLine = dataColumn;
                                dataColumn = "";
                            }

                            columnNo++;
                            if (columnNo == 0) {
                                employeeCode = valueLine;
                            }
                            if (columnNo == 1) {
                                dateTimeStr = valueLine;
                            }
                        }

                        // The code is quoted by doubling single quotes, and the all-zero GUID
                        // returned here is what the next check treats as no matching employee.
                        String employeeGuid = AppContext.getDatabase().getValueGuid("Employees", "GUID",
                                "Code = '" + employeeCode.replace("'", "''") + "'");

                        if (!employeeGuid.equals("00000000-0000-0000-0000-000000000000")) {

                            String whereSql = "EmployeeGUID = '" + employeeGuid
                                    + "' and DateTime = '" + dateTimeStr.replace("'", "''") + "'";

                            // A row already stored for the same employee and the same DateTime
                            // text is skipped, so importing the same file twice adds nothing the
                            // second time.
                            int count = AppContext.getDatabase().getCount("Permanences", whereSql);
                            if (count == 0) {
                                counNewItem++;
                                rowNo++;

                                // Parameters are bound in the order of the column list above.
                                // Number gets rowNo as an integer, and Code, Name and LatinName
                                // all get its text, so row 41 is stored with "41" in all three.
                                int bindings_column_int2 = 0;
                                stat.bindInt(++bindings_column_int2, rowNo);
                                stat.bindStr(++bindings_column_int2, Integer.toString(rowNo));
                                stat.bindStr(++bindings_column_int2, Integer.toString(rowNo));
                                stat.bindStr(++bindings_column_int2, Integer.toString(rowNo));
                                stat.bindGuid(++bindings_column_int2, ArbSQLGlobal.newGuid());

                                // Date receives the date part from AppStorage.truncateToDate,
                                // while DateTime keeps the full text from the file.
                                stat.bindDate(++bindings_column_int2, AppStorage.truncateToDate(dateTimeStr));
                                stat.bindDateTime(++bindings_column_int2, dateTimeStr);
                                stat.bindGuid(++bindings_column_int2, employeeGuid);

                                stat.bindStr(++bindings_column_int2, "");
                                stat.bindBool(++bindings_column_int2, true);
                                stat.bindDateTime(++bindings_column_int2, AppContext.getDateTimeNow());
                                stat.bindGuid(++bindings_column_int2, AppContext.currentUserGuid);

                                stat.executeInsert();
                            }
                        } else {
                            // Wrapping both sides in newlines makes the search match whole entries
                            // only: with errorMes "E1\nE12\n", code E1 is found as "\nE1\n" and
                            // not added again, while E2 is added.
                            if (("\n" + errorMes).indexOf("\n" + employeeCode + "\n") < 0) {
                                errorMes += employeeCode + "\n";
                            }
                        }

                    } catch (Exception ex) {
                        AppContext.showMessage(R.string.thereIsAnErrorInTheFileVsName);

                        ArbGlobal.addError("", ex);
                        return;
                    }
                }

                // The summary appears only when at least one row was inserted.
                if (counNewItem != 0) {
                    ArbGlobal.addMes("countInsert: " + Integer.toString(counNewItem));
                    AppContext.showMessage(AppContext.translate(R.string.vImportFile)
                            + " " + AppContext.translate(R.string.vCountInsert)
                            + ": " + Integer.toString(counNewItem));
                }
            } finally {
                // Both streams are closed on every exit from the inner block, including the early
                // returns for malformed lines.
                fis.close();
                read.close();
            }
        } catch (Exception ex) {
            AppContext.showMessage("There is an error in the file");

            ArbGlobal.addError("", ex);
        } finally {
            // codes without a matching employee are listed to the user
            if (!errorMes.equals("")) {
                // Because this runs in finally, codes collected before an early stop or an
                // exception are still shown.
                new ActivationHandler(activity, true,
                        AppContext.translate(R.string.vErrorCode),
                        errorMes);
            }
        }
    }

    /**
     * Builds one IndexedText per table column and passes them to importRows, whose boolean result
     * is discarded. An empty filePath makes importRows use the default storage file, and
     * importAsset makes it read tables/<tableName>.csv from the app assets whatever the path is.
     */
    public final void importCsvFile(String tableName, String filePath, boolean importAsset) {
        String[] columns = this.getColumnNames(tableName);

        try {
            IndexedText[] columnParts = new IndexedText[columns.length];
            for (int i = 0; i < columns.length; i++) {
                columnParts[i] = new IndexedText(columns[i]);
            }
            importRows(importAsset, tableName, columnParts, filePath);

        } catch (Exception e) {
            ArbGlobal.addError("", e);
            return;
        }
    }

    /**
     * Imports from prefix + tableName + ".csv" in external storage, or from that table's asset
     * when importAsset is true.
     */
    public final void importTableDefault(String tableName, boolean importAsset) {
        this.importCsvFile(tableName, "", importAsset);
    }

    /**
     * Imports a separated file into tableName by mapping header names to the given columns, then
     * inserts each data line through one compiled statement. GUID, Code and IsView are generated
     * when the file lacks them, and Number is always generated. Each IndexedText index is set in
     * place to the file position of its column, and an index of -1 means not yet matched. Returns
     * true when the whole file was processed; each early stop shows a message and returns false.
     */
    public final boolean importRows(boolean importAsset, String tableName, IndexedText[] columnParts, String filePath) {

        // For these tables, missing Code and IsView columns are not generated; UserPower is in
        // this list but not in the later LatinName exclusion.
        boolean billcsvTableName = tableName.equals("Bills")
                || tableName.equals("BillItems")
                || tableName.equals("EntryBonds")
                || tableName.equals("EntryBondsItems")
                || tableName.equals("Bonds")
                || tableName.equals("Pos")
                || tableName.equals("PosItems")
                || tableName.equals("UserPower");

        try {

            String prefix = this.filePrefix;
            File sdcard = null;

            // An asset import proceeds even when storage is not writable.
            if (AppStorage.canWriteStorage() || importAsset) {
                sdcard = AppStorage.getExternalStorageDir();
            } else {
                showMessage(R.string.vError17);
                ArbGlobal.addMes("importTable: 05");
                return false;
            }

            File gpxfile = null;
            // An empty path selects prefix + tableName + ".csv" in external storage.
            if (filePath.equals("")) {
                AppStorage.copyToDefault(prefix);

                String fileName = prefix + tableName + ".csv";

                gpxfile = new File(sdcard, fileName);
            } else {
                gpxfile = new File(filePath);
            }

            FileInputStream fis = null;
            InputStreamReader json = null;
            BufferedReader read = null;

            // The existence check is skipped for assets, because they are not read through
            // gpxfile.
            if (!gpxfile.exists() && !importAsset) {
                AppContext.showMessage("File not found :" + tableName);
                ArbGlobal.addMes("importTable: 05");
                return false;
            }

            if (importAsset) {
                ArbGlobal.addMes("importTable: " + "tables/" + tableName + ".csv");
                json = new InputStreamReader(AppContext.mainActivity.getAssets().open("tables/" + tableName + ".csv"));
            } else {
                fis = new FileInputStream(gpxfile);
                json = new InputStreamReader(fis);
            }
            read = new BufferedReader(json);

            try {
                String[] ss = new String[200000];
                int ssNo = -1;
                String strReader;
                do {
                    strReader = read.readLine();
                    if (strReader != null) {

                        ssNo++;
                        ss[ssNo] = strReader;
                    } else {
                        break;
                    }
                } while (true);

                int countErrorLine = 0;
                int countComma = 0;
                String comma = ",";
                // lines with fewer separators than the header are joined with the next line
                for (int i = 0; i <= ssNo; i++) {
                    String dataColumns = ss[i];
                    if (i == 0) {
                        // Follows the same separator and repair rules as importPermanencesFile:
                        // the header fixes the separator and the count, short lines absorb the
                        // next line, and longer lines end the import.
                        comma = detectSeparator(dataColumns);

                        for (int j = 0; j < dataColumns.length() - 1; j++) {
                            if (dataColumns.substring(j, j + 1).equals(comma)) {
                                countComma++;
                            }
                        }
                    } else {
                        int v = 0;
                        for (int j = 0; j < dataColumns.length() - 1; j++) {
                            if (dataColumns.substring(j, j + 1).equals(comma)) {
                                v++;
                            }
                        }

                        if (v < countComma) {
                            ArbGlobal.addMes("" + Integer.toString(i));
                            ArbGlobal.addMes("countComma: " + Integer.toString(countComma));
                            ArbGlobal.addMes("" + Integer.toString(v));
                            ArbGlobal.addMes("" + dataColumns);

                            ss[i] = ss[i] + ss[i + 1];

                            for (int k = i + 1; k < ssNo; k++) {
                                ss[k] = ss[k + 1];
                            }
                            ssNo--;
                            i--;

                            countErrorLine++;
                            if (countErrorLine > 50) {
                                showMessage(R.string.vThereIsAnErrorInTheFile);
                                return false;
                            }
                            continue;
                        } else if (v > countComma) {
                            ArbGlobal.addMes("" + Integer.toString(i));
                            ArbGlobal.addMes("" + Integer.toString(v));
                            ArbGlobal.addMes("" + dataColumns);

                            showMessage(R.string.vThereIsAnErrorInTheFile);
                            return false;
                        } else {
                            countErrorLine = 0;
                        }
                    }
                }

                ArbDbStatement stat = null;

                // rowNo counts lines after the repair, so 0 is the header and 1 is the first data
                // line.
                int rowNo = -1;
                int columnNoStart;
                int columnNo;

                // Each flag stays true when the file lacks that column, meaning the insert must
                // supply a generated value for it.
                boolean columnGuid = true;
                boolean columnCode = true;
                boolean columnIsView = true;

                String column_name = "";
                String column_bindings = "";

                int countInsert = 0;

                for (int r = 0; r <= ssNo; r++) {
                    String dataColumn = ss[r];
                    rowNo++;

                    if (rowNo == 0) {
                        // header line: map the file's columns to the table's columns
                        columnNoStart = -1;
                        // Splits the header with the same rules as data lines and upper-cases each
                        // name; empty names still advance the position, so later names keep their
                        // true column number.
                        do {
                            if (!(dataColumn.indexOf(comma) >= 0 || !dataColumn.equals(""))) {
                                break;
                            }

                            String columnName;
                            if (dataColumn.indexOf(comma) >= 0) {
                                if (dataColumn.indexOf(comma) == 0) {
                                    dataColumn = dataColumn.substring(1, dataColumn.length());
                                    columnName = "";
                                } else {
                                    int j = dataColumn.indexOf(comma);
                                    columnName = dataColumn.substring(0, j).trim().toUpperCase();

                                    j++;
                                    dataColumn = dataColumn.substring(j, dataColumn.length());
                                }

                            } else {
                                columnName = dataColumn.trim().toUpperCase();
                                dataColumn = "";
                            }

                            columnNoStart++;
                            if (columnName.equals("")) {
                                continue;
                            }

                            String column = "";
                            for (int i = 0; i < columnParts.length; i++) {
                                if (columnParts[i].index == -1) {
                                    // A header cell matches a column that is still unmatched when
                                    // it equals the column name in upper case or its translated
                                    // name. For the first cell only, a name found starting at its
                                    // second character also matches, so a cell such as "xCODE"
                                    // maps to CODE.
                                    if (columnName.toUpperCase().equals(columnParts[i].text.toUpperCase()) || (columnNoStart == 0 && columnName.toUpperCase().indexOf(columnParts[i].text.toUpperCase()) == 1)
                                            || columnName.equals(AppContext.translate(columnParts[i].text))
                                            || (columnNoStart == 0 && columnName.indexOf(AppContext.translate(columnParts[i].text)) == 1)) {
                                        columnParts[i].index = columnNoStart;

                                        column = columnParts[i].text;
                                    }
                                }
                            }

                            // Matched names are appended to the column list with one ? each, in
                            // header order, and data values are later bound in the same order.
                            if (!column.equals("")) {
                                if (!column_name.equals("")) {
                                    column_name += ", ";
                                    column_bindings += ", ";
                                }
                                column_name += column;

                                column_bindings += "?";
                            }
                        } while (true);

                        // If no header cell matched, column_name stays empty and every data line
                        // is skipped, so nothing is inserted and the method still returns true.
                        if (!column_name.equals("")) {

                            for (int i = 0; i < columnParts.length; i++) {
                                String checkColumnName = columnParts[i].text;

                                if (checkColumnName.toUpperCase().equals("GUID")) {
                                    if (columnParts[i].index != -1) {
                                        columnGuid = false;
                                    }
                                }
                                if (checkColumnName.toUpperCase().equals("CODE")) {
                                    if (columnParts[i].index != -1) {
                                        columnCode = false;
                                    }
                                }
                                if (checkColumnName.toUpperCase().equals("ISVIEW")) {
                                    if (columnParts[i].index != -1) {
                                        columnIsView = false;
                                    }
                                }
                            }
                        }

                    } else if (!column_name.equals("")) {
                        if (rowNo == 1) {

                            // With replaceExisting set, the table is emptied on the first data
                            // line, and Code and Number continue from AppContext.getTableCounter;
                            // otherwise they start from 1.
                            if (replaceExisting) {
                                String sql = " delete from " + tableName;
                                this.db.execSQL(sql);

                                countInsert = AppContext.getTableCounter(tableName);
                            }

                            // Generated columns follow the file's columns in a fixed order of
                            // GUID, Code, IsView and then Number, and the bindings below must keep
                            // that order. A file with Name and Price for a table not in the list
                            // gives (Name, Price, GUID, Code, IsView, Number) with six parameters.
                            String sql = " insert into " + tableName;
                            sql += " (" + column_name;
                            if (columnGuid) {
                                sql += ", GUID";
                            }
                            if (columnCode && !billcsvTableName) {
                                sql += ", Code";
                            }

                            if (columnIsView && !billcsvTableName) {
                                sql += ", IsView";
                            }

                            sql += ", Number";
                            sql += ") ";
                            sql += " values ";
                            sql += " (" + column_bindings;
                            if (columnGuid) {
                                sql += ", ? ";
                            }

                            if (columnCode && !billcsvTableName) {
                                sql += ", ? ";
                            }

                            if (columnIsView && !billcsvTableName) {
                                sql += ", ? ";
                            }
                            sql += ", ?";
                            sql += ") ";

                            stat = this.db.compileStatement(sql);
                        }

                        if (stat != null) {
                            try {
                                columnNo = -1;
                                int bindings_column_int = 0;
                                // Values are split with the header rules, and only values at a
                                // matched position are bound, to parameters 1, 2, 3 and so on in
                                // file order.
                                do {
                                    String valueLine;

                                    if (!(dataColumn.indexOf(comma) >= 0 || !dataColumn.equals(""))) {
                                        break;
                                    }

                                    if (dataColumn.indexOf(comma) >= 0) {
                                        if (dataColumn.indexOf(comma) == 0) {
                                            valueLine = "";
                                            dataColumn = dataColumn.substring(1, dataColumn.length());
                                        } else {
                                            int j = dataColumn.indexOf(comma);
                                            valueLine = dataColumn.substring(0, j).trim();
                                            dataColumn = dataColumn.substring(j, dataColumn.length());
                                            dataColumn = dataColumn.substring(1, dataColumn.length());
                                        }
                                    } else {
                                        valueLine = dataColumn;
                                        dataColumn = "";
                                    }

                                    columnNo++;
                                    for (int i = 0; i < columnParts.length; i++) {
                                        if (columnParts[i].index != columnNo) {
                                            continue;
                                        }

                                        // a row with an existing GUID replaces the stored one
                                        if (columnParts[i].text.toUpperCase().equals("GUID")) {
                                            // The GUID text is quoted by doubling single quotes,
                                            // and the delete runs at once, before this row's
                                            // insert.
                                            StringBuilder sql2 = (new StringBuilder(" delete from ")).append(tableName).append(" where GUID = '").append(valueLine.replace("'", "''")).append("'");
                                            this.db.execSQL(sql2.toString());
                                        }

                                        int bindings_column_int2 = bindings_column_int + 1;
                                        bindings_column_int = bindings_column_int2;

                                        // A value that parses as an integer is bound as an
                                        // integer, except for Code, Password and the barcode
                                        // columns. Those always get text, so a value such as 007
                                        // is stored as written instead of as 7.
                                        if (ArbConvert.StrToInt(valueLine, -1) != -1
                                                && !columnParts[i].text.toUpperCase().equals("CODE")
                                                && !columnParts[i].text.toUpperCase().equals("PASSWORD")
                                                && !columnParts[i].text.toUpperCase().equals("BARCODE")
                                                && !columnParts[i].text.toUpperCase().equals("BARCODE2")
                                                && !columnParts[i].text.toUpperCase().equals("BARCODE3")
                                                && !columnParts[i].text.toUpperCase().equals("BARCODE4")
                                                && !columnParts[i].text.toUpperCase().equals("BARCODE5")) {

                                            stat.bindInt(bindings_column_int2, ArbConvert.StrToInt(valueLine, 1));
                                        } else {

                                            // ModifiedDate ignores the file value and receives the
                                            // current date-time.
                                            if (columnParts[i].text.toUpperCase().equals("MODIFIEDDATE")) {
                                                stat.bindDateTime(bindings_column_int, AppContext.getDateTimeNow());
                                            } else {
                                                // Text values go through restoreCurrect, the
                                                // counterpart of the currectString step in
                                                // exportTable.
                                                stat.bindStr(bindings_column_int, ArbSQLGlobal.restoreCurrect(valueLine));
                                            }
                                        }
                                    }
                                } while (true);

                                // When no value was bound, the line is skipped and countInsert
                                // does not advance.
                                if (bindings_column_int != 0) {
                                    countInsert++;

                                    int bindings_column_int2 = bindings_column_int;
                                    if (columnGuid) {
                                        bindings_column_int2++;
                                        stat.bindGuid(bindings_column_int2, ArbSQLGlobal.newGuid());
                                    }

                                    // Code and Number both receive the same running countInsert,
                                    // so with replaceExisting off the third inserted line gets
                                    // Code 3 and Number 3.
                                    if (columnCode && !billcsvTableName) {
                                        bindings_column_int2++;
                                        stat.bindInt(bindings_column_int2, countInsert);
                                    }

                                    if (columnIsView && !billcsvTableName) {
                                        bindings_column_int2++;
                                        stat.bindInt(bindings_column_int2, 1);
                                    }

                                    bindings_column_int2++;
                                    stat.bindInt(bindings_column_int2, countInsert);
                                    stat.executeInsert();

                                }
                            } catch (Exception ex) {
                                // A binding or insert failure stops the import; rows already
                                // inserted stay, as do the GUID deletes already run.
                                showMessage(R.string.thereIsAnErrorInTheFileVsName);
                                ArbGlobal.addError("", ex);
                                return false;
                            }
                        }
                    }

                }

                // Outside these tables, an empty or NULL LatinName is filled from Name once all
                // lines are in.
                if (!tableName.toUpperCase().equals("BILLS")
                        && !tableName.toUpperCase().equals("BILLITEMS")
                        && !tableName.toUpperCase().equals("ENTRYBONDS")
                        && !tableName.toUpperCase().equals("ENTRYBONDSITEMS")
                        && !tableName.toUpperCase().equals("BONDS")
                        && !tableName.toUpperCase().equals("POS")
                        && !tableName.toUpperCase().equals("POSITEMS")) {
                    String sql = " Update " + tableName
                            + " set "
                            + " LatinName = Name "
                            + " where COALESCE(LatinName, '') = '' ";

                    this.db.execSQL(sql);
                }

                // On MSSQL, NULLs left in columns the file did not supply are replaced with the
                // fillNullValues defaults.
                if (this.db.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    this.fillNullValues(tableName);
                }
                return true;
            } finally {
                // fis is opened only for file imports, so it is closed only then; the reader wraps
                // either source and is always closed.
                if (!importAsset) {
                    fis.close();
                }
                read.close();
            }

        } catch (Exception ex) {

            AppContext.showMessage("There is an error in the file");

            ArbGlobal.addError("", ex);
        }
        return false;
    }

    /**
     * Shows a message given by resource id through AppContext.
     */
    public final void showMessage(int resId) {
        AppContext.showMessage(resId);
    }

    /**
     * Read by importRows on the first data line; when true, the whole table is deleted before rows
     * are inserted, so it must be set before an import starts.
     */
    public boolean replaceExisting = false;
}
