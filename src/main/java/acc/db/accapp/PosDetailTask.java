/*
 * Looks up one Pos row by posGuid, joined with its PosPatterns row, and renders it through
 * ReportTemplateRenderer with the depth, limit and showRemote settings for the given printer. It
 * returns null when no row matches or when any step throws.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.print.ReportTemplateRenderer;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class PosDetailTask extends BillReportBase {
	public String posGuid;          // Guid الفاتورة المراد طباعتها
	public int depth;
	public int limit;
	public boolean showRemote;

	@Override
	public final Bitmap[] getBitmaps(int printerno) {
		try {
			// Single quotes in posGuid are doubled before it is put into the literal. A null
			// posGuid becomes the text "null" and matches nothing.
			String where = " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime, Pos.QtyItems as QtyTotal, Pos.TotalFinal, Pos.TotalNet, PosPatterns.Code, PosPatterns.Name, PosPatterns.LatinName from Pos "
					+ " inner join PosPatterns on Pos.PosPatternsGUID = PosPatterns.GUID "
					+ " where Pos.GUID = '" + String.valueOf(posGuid).replace("'", "''") + "'";
			ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDatabase().rawQuery(where);
                cursor.moveToFirst();
                // No matching Pos row means there is nothing to print, so null is returned instead
                // of images.
                if (cursor.getCountRow() == 0)
                    return null;
                // The cursor is closed in the finally block only after printCursor returns, so
                // printCursor must finish all reads from it before returning.
                return printCursor(new ReportTemplateRenderer(cursor, "RemoteSystem", isArabic, depth, limit, showRemote), printerno, cursor);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
		} catch (Exception ex) {
			// Query or render errors are logged, and callers get null just as for a missing row.
			ArbGlobal.addError("Acc617", ex);
			return null;
		}
	}

}
