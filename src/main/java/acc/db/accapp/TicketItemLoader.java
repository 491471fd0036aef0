/*
 * Loads one ticket item by GUID and turns it into report page images. getBitmaps builds a query
 * joining TicketItems to Tickets and RoleSystem. It hands a non-empty result to
 * ReportTemplateRenderer with the page and row settings, and the inherited printCursor renders it.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import app.print.ReportTemplateRenderer;

public final class TicketItemLoader extends BillReportBase {

    /**
     * Must be set before getBitmaps is called; it is the only filter in the query.
     */
    public String ticketGuid;
    /**
     * useRemote, rowLimit and pageIndex are only passed on to ReportTemplateRenderer.
     */
    public boolean useRemote;
    public int rowLimit;
    public int pageIndex;

    @Override
    public final Bitmap[] getBitmaps(int loadType) {

        try {
            String sql = " select TicketItems.Number as Number, Tickets.Code, Tickets.Name, Tickets.LatinName, ";

            // For MSSQL, + needs the number converted to varchar before joining it to the code.
            // The other branch joins the columns with the database's concatenation.
            if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                sql += " Tickets.Code + CONVERT(varchar, TicketItems.Number) as NumberDay";
            else
                sql += " " + AppContext.getDatabase().sumFieldString("Tickets.Code", "TicketItems.Number") + " as NumberDay";


            String isChanged = ", TicketItems.Date, RoleSystem.DateTime";


            sql += isChanged + " from TicketItems " +
                    " inner join Tickets on Tickets.GUID = TicketItems.TicketGUID " +
                    " inner join RoleSystem on RoleSystem.GUID = TicketItems.GUID " +
                    " where TicketItems.GUID = '" + ticketGuid + "'";

            ArbDbCursor cursor = null;

            Bitmap[] array = null;

            try {
                cursor = AppContext.getDatabase().rawQuery(sql);
                cursor.moveToFirst();

                // No matching row leaves array null, and any error is logged as Acc617, so callers
                // get null in both cases; the cursor is closed either way.
                if (cursor.getCountRow() != 0) {
                    ReportTemplateRenderer dataSQL = new ReportTemplateRenderer(cursor, "RemoteSystem", isArabic, pageIndex, rowLimit, useRemote);
                    array = printCursor(dataSQL, loadType, cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return array;

        } catch (Exception err) {
            ArbGlobal.addError("Acc617", err);
        }

        return null;
    }

}
