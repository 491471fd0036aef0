/*
 * getBitmaps builds an in-memory cursor with one row per report row. It adds report-level columns,
 * a FieldN column for each visible column with a positive rate, and FieldTotalN columns for the
 * totals. It then renders the requested page through the inherited printCursor. The public fields,
 * mainly data, totals and totalCount, must be set before getBitmaps is called. buildKey derives a
 * name from reportType and searchValue.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.widget.TextView;

import app.print.ReportTemplateRenderer;
import app.print.TotalColumn;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeField;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Renders a report's grid into page bitmaps. It copies the cells into a cursor with report, row
 * and total fields, then hands it to ReportTemplateRenderer.
 */
public final class ReportBitmapRenderer extends BillReportBase {

    /**
     * reportType also starts the step trail in the error log and is used by buildKey.
     */
    public String reportType = "";
    public String dateFrom = "";
    public String dateTo = "";
    public String searchValue = "";
    public String currencyName = "";
    public String costCenterName = "";
    public String filterName = "";
    /**
     * Cells are indexed by column first, as cells[column][row], and columns holds the settings for
     * the column at the same index.
     */
    public ReportAdapter data;
    /**
     * Each entry has the form caption:value. Only the first totalCount entries are used, so
     * totalCount cannot exceed 15.
     */
    public final String[] totals = new String[15];
    public int totalCount = 0;
    /**
     * Page size in pixels, passed to the template renderer.
     */
    public final int pageWidth;
    public final int pageHeight;

    public ReportBitmapRenderer(boolean isArabic, int pageWidth, int pageHeight) {
        this.isArabic = isArabic;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    @Override
    public final Bitmap[] getBitmaps(int pageNo) {
        // step records progress for the error log. Failing during the totals stage with reportType
        // T logs T-00-01-02-03-04.
        String step = reportType;
        ArbDbCursor cursor = null;
        try {
            // Returns null without rendering when there is no adapter or it has no rows.
            if (data != null && data.rowCount != 0) {
                step = step + "-00";
                try {
                    cursor = AppContext.getDatabase().memoryQuery(data.rowCount);
                    cursor.moveToFirst();
                    // An empty filter name becomes the translated All, and an empty currency takes
                    // the default item's name. These values stay in the fields for later calls.
                    if (filterName.equals(""))
                        filterName = translatePrimary(R.string.All);
                    if (currencyName.equals(""))
                        currencyName = AppContext.settingsHolder.findDefaultItem().name;
                    cursor.AddColumns(TypeField.String, "TypeReport");
                    cursor.AddColumns(TypeField.DateTime, "DateFrom");
                    cursor.AddColumns(TypeField.DateTime, "DateTo");
                    cursor.AddColumns(TypeField.String, "CurrencyNameReport");
                    cursor.AddColumns(TypeField.String, "CostCenterNameReport");
                    cursor.AddColumns(TypeField.String, "FilterNameReport");
                    cursor.AddColumns(TypeField.String, "SearchValueReport");
                    cursor.AddColumns(TypeField.String, "NotesReport");
                    // The report-level values are written while the cursor is on its first row.
                    cursor.SetValue("TypeReport", reportType);
                    cursor.SetValue("DateFrom", dateFrom);
                    cursor.SetValue("DateTo", dateTo);
                    cursor.SetValue("CurrencyNameReport", currencyName);
                    cursor.SetValue("CostCenterNameReport", costCenterName);
                    cursor.SetValue("FilterNameReport", filterName);
                    cursor.SetValue("SearchValueReport", searchValue);
                    cursor.SetValue("NotesReport", "");
                    int i;
                    int rateCount = 0;
                    step = step + "-01";
                    // Visible columns with a positive rate are counted first to size
                    // headerColumns. The loop runs to cells.length but reads columns, so both
                    // arrays need the same length.
                    for (i = 0; i < data.cells.length; i++) {
                        SettingsState data2;
                        data2 = data.columns[i];
                        if ((data2.rate > 0) && data2.visible)
                            rateCount++;
                    }
                    int cellCount = 0;
                    step = step + "-02";
                    TotalColumn[] headerColumns = new TotalColumn[rateCount];
                    for (i = 0; i < data.cells.length; i++) {
                        SettingsState data2;
                        data2 = data.columns[i];
                        if ((data2.rate > 0) && data2.visible) {
                            // Field names use the column index, so hidden columns leave gaps: if
                            // only columns 0 and 2 are visible, the fields are Field0 and Field2.
                            String fieldName = "Field" + i;
                            cursor.AddColumns(TypeField.String, fieldName);
                            // The control name is text followed by a two-digit index, so column 3
                            // gives text03 and column 12 gives text12. The caption is read from
                            // that TextView in the preview.
                            String controlName = "text";
                            if (i <= 9)
                                controlName = controlName + "0";
                            controlName = controlName + Integer.toString(i);
                            int controlID = ArbFile.getLayoutID(data.preview, controlName);
                            // A column gets a header entry only when its control is found in the
                            // preview.
                            if (controlID != 0) {
                                TextView control = (TextView) data.preview.findViewById(controlID);
                                String value = control.getText().toString();
                                cellCount++;
                                TotalColumn col = new TotalColumn();
                                headerColumns[cellCount - 1] = col;
                                col.fieldName = fieldName;
                                col.caption = value;
                                col.hasValue = true;
                                col.widthRatio = data.columns[i].rate;
                            }
                        }
                    }
                    step = step + "-03";
                    cursor.moveToFirst();
                    // Each report row is written to the cursor row under it. Null cells become
                    // empty strings.
                    for (i = 0; i < data.rowCount; i++) {
                        for (int c = 0; c < data.cells.length; c++) {
                            SettingsState data2;
                            data2 = data.columns[c];
                            if ((data2.rate > 0) && data2.visible) {
                                String value = "", fieldName = "Field" + c;
                                String cellValue = data.cells[c][i];
                                if (cellValue != null)
                                    value = cellValue;
                                cursor.SetValue(fieldName, value);
                            }
                        }
                        cursor.moveToNext();
                    }
                    TotalColumn[] footerColumns = null;
                    step = step + "-04";
                    cursor.moveToFirst();
                    if (totalCount > 0) {
                        footerColumns = new TotalColumn[totalCount];
                        for (i = 0; i < totalCount; i++) {
                            String name = "", value = "", fieldName = "FieldTotal" + i;
                            String cellValue = totals[i];
                            // The text is split at the first colon, so Net:150 gives caption Net
                            // and value 150. The colon must come after the first character; with
                            // no colon or a leading colon, both parts stay empty.
                            int pos = cellValue.indexOf(":");
                            if (pos > 0) {
                                name = cellValue.substring(0, pos);
                                value = cellValue.substring(pos + 1);
                            }
                            TotalColumn col = new TotalColumn();
                            footerColumns[i] = col;
                            col.fieldName = fieldName;
                            col.caption = name;
                            col.hasValue = true;
                            // Every total column gets the same width.
                            col.widthRatio = 1.0;
                            // Total columns are added after the row data, and their values go on
                            // the first row.
                            cursor.AddColumns(TypeField.String, fieldName);
                            cursor.SetValue(fieldName, value);
                        }
                    }
                    step = step + "-05";
                    cursor.moveToFirst();

                    // Uses the ReportGeneral template with the page size, with the last flag off.
                    ReportTemplateRenderer printer = new ReportTemplateRenderer(
                            cursor,
                            "ReportGeneral",
                            isArabic,
                            pageWidth,
                            pageHeight,
                            false
                    );
                    printer.headerCells = headerColumns;
                    printer.summaryCells = footerColumns;
                    // The page is rendered before the finally block closes the cursor.
                    return printCursor(printer, pageNo, cursor);
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        } catch (Exception e) {
            // Errors are logged with the step trail, and the method then returns null.
            ArbGlobal.addError("Acc1142", e, step);
        }
        return null;
    }

    /**
     * With the send-name option on, the key is reportType plus =searchValue when a search is set,
     * so type T with search x gives T=x. With it off, the key is the search value if there is one,
     * otherwise reportType. Returns an empty string after logging if this fails.
     */
    public final String buildKey() {
        try {
            if (SettingsActivity.isShowNameReportSend) {
                String key = reportType;
                if (!searchValue.equals(""))
                    key += "=" + searchValue;
                return key;
            } else {
                if (!searchValue.equals("")) {
                    return searchValue;
                } else {
                    return reportType;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1138", e, reportType);
        }
        return "";
    }
}
