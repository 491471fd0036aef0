/*
 * Parses the whole text reply into column names and rows of strings in the constructor, then
 * serves them through a row position, indexRow, that getString and getDouble read. Callers step
 * with moveToFirst and moveToNext and stop when isAfterLast is true; reading past the last row
 * throws.
 */
package arb.mhm.arbsqlserver;

import java.util.ArrayList;
import java.util.List;

import arb.mhm.arbstandard.ArbConvert;

/**
 * A query result received as text from ArbSQLServer: "col1,col2,...,;" and then one
 * "v1,v2,...,;" per row. Values are escaped with currectString and restored here.
 */
public class ArbCursor {
    private final List<String> columns = new ArrayList<>();
    private final List<String[]> rows = new ArrayList<>();
    private int indexRow = 0;

    public ArbCursor(String reply) throws Exception {
        if (reply == null || reply.trim().equals("err@r;") || reply.trim().equals("err@r")) {
            throw new Exception("ArbCursor: error reply");
        }
        // Limit -1 keeps trailing empty pieces, so the reply "a,b,;1,2,;" splits into "a,b,",
        // "1,2," and "", and the empty last line is skipped below.
        String[] lines = reply.split(";", -1);
        String[] names = lines[0].split(",", -1);
        // Every name and value is followed by ',', so the last piece is empty.
        for (int i = 0; i < names.length - 1; i++) {
            columns.add(names[i].trim());
        }
        for (int r = 1; r < lines.length; r++) {
            if (lines[r].equals("")) {
                continue;
            }
            String[] cells = lines[r].split(",", -1);
            String[] row = new String[columns.size()];
            for (int c = 0; c < row.length; c++) {
                // A row with fewer cells than columns gets "" for the missing ones, and extra
                // cells are dropped.
                row[c] = c < cells.length ? ArbSQLGlobal.restoreCurrect(cells[c]) : "";
            }
            rows.add(row);
        }
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String getColumnName(int col) {
        return columns.get(col);
    }

    public int getCount() {
        return rows.size();
    }

    public String getString(int col) {
        return rows.get(indexRow)[col];
    }

    public double getDouble(int col) {
        return ArbConvert.StrToDouble(getString(col));
    }

    public void moveToFirst() {
        indexRow = 0;
    }

    public void moveToNext() {
        indexRow++;
    }

    public boolean isAfterLast() {
        return indexRow >= rows.size();
    }

    public void close() {
        rows.clear();
    }
}
