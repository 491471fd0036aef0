/*
 * Renders a printer test page. A small in-memory cursor is filled with the printer name, report
 * name, printer type and copy count as label/value rows under a common title. It is then rewound
 * and passed to the TestPrint template renderer, and the page bitmaps are returned; any error is
 * logged and null returned.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.print.ReportTemplateRenderer;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class TestPrintRenderer extends BillReportBase {

    public final Bitmap[] buildTestPrintBitmaps(String printerName, int pageSize, String reportName,
									   int copies, String printerType) {

		try {
			// Cleared before any label is translated below.
			isArabic = false;
			Bitmap[] bitmaps;
			ArbDbCursor cursor = AppContext.getDatabase().memoryQuery(4);
			try {
				cursor.AddColumns(ArbSQLClass.TypeField.String, "TitleTest");
				cursor.AddColumns(ArbSQLClass.TypeField.String, "InofItems");
				cursor.AddColumns(ArbSQLClass.TypeField.String, "TypeItems");
				cursor.moveToFirst();
				int rowIndex = -1;
				// rowIndex is pre-incremented, so the first row is 0; rows past the fourth get
				// only the title.
				while (!cursor.isAfterLast()) {
					cursor.SetValue("TitleTest", translatePrimary(R.string.report_printPrint));

					// Add records for each test item to the cursor
					if (++rowIndex == 0) {
						cursor.SetValue("TypeItems", translatePrimary(R.string.ui_printerName));
						cursor.SetValue("InofItems", printerName);
					} else if (rowIndex == 1) {
						cursor.SetValue("TypeItems", translatePrimary(R.string.report_reportName));
						cursor.SetValue("InofItems", reportName);
					} else if (rowIndex == 2) {
						cursor.SetValue("TypeItems", translatePrimary(R.string.ui_printerType));
						cursor.SetValue("InofItems", printerType);
					} else if (rowIndex == 3) {
						cursor.SetValue("TypeItems", translatePrimary(R.string.report_copiesColon));
						cursor.SetValue("InofItems", Integer.toString(copies));
					}
					cursor.moveToNext();
				}
				// Rewound after filling so the renderer starts from the first row.
				cursor.moveToFirst();
				ReportTemplateRenderer reportPrinter = new ReportTemplateRenderer(cursor, "TestPrint", false, pageSize, copies, false);
				bitmaps = reportPrinter.renderAllPages();
			} finally {
				if(cursor != null)
					cursor.close();
			}

			return bitmaps;

		} catch (Exception e) {
			ArbGlobal.addError("Acc574", e);
			return null;
		}
	}
}
