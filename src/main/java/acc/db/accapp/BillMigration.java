/*
 * Builds print bitmaps for the MigrateCancel report from the rows named by exportGuids. getBitmaps
 * picks one of two data sources by isEnabled. The first is a local query of POS items with
 * negative quantity, which then goes through addNotesColumns to gain Notes and NotesLatin. The
 * second is a stored procedure whose result is used as it comes. The cursor is wrapped in a
 * ReportTemplateRenderer with the store, row limit and print mode fields and drawn by printCursor.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.print.ReportTemplateRenderer;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class BillMigration extends BillReportBase {

    public int storeIndex;
    public int rowLimit;
    public boolean printMode = false;

    /**
     * Spliced verbatim into an SQL in (...) list, so it must already be a comma-separated list of
     * quoted GUID literals; the exec branch strips the quotes to pass the same list as one string.
     */
    public String exportGuids;

    @Override
    @SuppressWarnings("all")
    public final Bitmap[] getBitmaps(int printerWidth) {
        String guids = exportGuids;

        ArbDbCursor cur = null;

        try {
            try {
                ArbGlobal.addMes("MigrateCancel:00");
                ArbGlobal.addMes("MigrateCancel:01");

                String sql;
                if (!isEnabled) {
                    sql = " select "
                            + " Pos.Number as BillNum, " +
                            " Materials." + secondaryNameField() + " as Name, " +
                            " Materials." + primaryNameField() + " as LatinName, " +
                            " PosItems.Qty, " +
                            " Users." + secondaryNameField() + " as UserName, " +
                            " Users." + primaryNameField() + " as UserLatinName " +
                            " from PosItems " +
                            " inner join Pos on Pos.GUID = PosItems.ParentGUID " +
                            " inner join Materials on Materials.GUID = PosItems.MaterialGUID " +
                            " left join Users on Users.GUID = Pos.UserGUID ";

                    sql += " where (PosItems.Qty < 0) ";
                    sql += " and ExportGUID in " + "(" + guids + ")";

                } else {
                    guids = guids.replace("'", "");
                    String arabic = SqlQuoting.boolToFlag(isArabic);

                    sql = "exec proMigrateCancelPrint '" + guids + "', " + arabic;
                }

                cur = AppContext.getDatabase().rawQuery(sql);

                cur.moveToFirst();

                // An empty result returns null so no blank report is drawn; any exception also
                // ends in null after being logged as Acc1123.
                if(cur.getCountRow() == 0) return null;

                if (!isEnabled) addNotesColumns(cur);

                ReportTemplateRenderer report = new ReportTemplateRenderer(cur, "MigrateCancel", isArabic, storeIndex, rowLimit, printMode);

                // The finally block closes the cursor right after printCursor returns, so all
                // reading of the cursor must happen inside that call.
                return printCursor(report, printerWidth, cur);

            } finally {
                if (cur != null) cur.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1123", e);
            return null;
        }
    }

    /**
     * Adds two string columns to an open cursor and fills them per row with UserName or
     * UserLatinName joined to BillNum by a colon, so bill 12 by user Cashier gives Notes
     * "Cashier:12". The cursor is rewound to its first row at both ends, so the caller reads it
     * from the start.
     */
    public static void addNotesColumns(ArbDbCursor cur) {
        cur.AddColumns(ArbSQLClass.TypeField.String, "Notes");
        cur.AddColumns(ArbSQLClass.TypeField.String, "NotesLatin");

        cur.moveToFirst();

        boolean first = true;
        String note = null;
        String noteEn = null;

        while (!cur.isAfterLast()) {
            if (first) {
                first = false;
            }

            note = cur.getStr("UserName") + ":" + cur.getStr("BillNum");
            noteEn = cur.getStr("UserLatinName") + ":" + cur.getStr("BillNum");

            cur.SetValue("Notes", note);
            cur.SetValue("NotesLatin", noteEn);

            cur.moveToNext();
        }

        cur.moveToFirst();
    }


}
