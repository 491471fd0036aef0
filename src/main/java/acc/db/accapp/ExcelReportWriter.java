/*
 * Builds an .xls file in the app's internal files folder from a ReportAdapter and then hands it to
 * the share/open helper. The constructor creates the workbook and its single sheet. exportReport
 * then writes title rows, column captions, data rows and group headers, all through the shared
 * rowIndex cursor. After that it merges the title rows and writes and closes the file. Callers set
 * report, the header texts and groupNames/groupCount before calling exportReport, which can only
 * run once because it closes the workbook.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Each call to writeHeader, exportReport or writeGroupHeaders moves rowIndex forward. rowIndex
 * starts at -1 so the first pre-increment lands on row 0.
 */
public final class ExcelReportWriter {

	public WritableWorkbook workbook = null;
	public WritableSheet sheet = null;
	public String sheetName = "";
	public File outputFile;
	public boolean openAfterSave;
	public int rowIndex = -1;
	public ReportAdapter report;
	/**
	 * After the caption pass this is the 0-based sheet index of the last visible column. For
	 * example, 10 visible columns give 9.
	 */
	public int lastColumn = -1;
	public String headerTop = "";
	public String headerBottom = "";
	public String filterText = "";
	public String footerText = "";
	public String noteText = "";
	public int groupCount = 0;
	/**
	 * Only the first groupCount entries are read, so groupCount must stay at 10 or below.
	 */
	public final String[] groupNames = new String[10]; // group1... group10

	/**
	 * On any failure the error is logged and workbook or sheet may stay null, which later makes
	 * exportReport fail into its own catch.
	 */
	public ExcelReportWriter(String sheetTitle, boolean openExcel) {
		try {
			openAfterSave = openExcel;
			sheetName = sheetTitle;
			final String fileName = StoragePaths.getDatabaseFolder() + "files"
					+ File.separator + ArbFile.correctFileTitle(sheetTitle)
					+ ".xls";
			outputFile = new File(AppStorage.getInternalFilesDir(AppContext.mainActivity),
					fileName);
			WorkbookSettings settings = new WorkbookSettings();
			settings.setLocale(new Locale("en", "EN"));
			workbook = Workbook.createWorkbook(outputFile, settings);
			sheet = workbook.createSheet(sheetTitle, 0);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc865", ex);
		}
	}

	/**
	 * Caption and data passes use the same visibility test (rate > 0 and visible), so captions and
	 * cell values land in the same sheet columns.
	 */
	public final void exportReport() {
		WritableWorkbook wbCopy = workbook;
		try {
			int column = -1;
			writeHeader();

			// Skips one blank row between the header block and the captions.
			rowIndex += 2;
			for (int c = 0; c < this.report.cells.length; c++) {
				if (this.report.columns[c].rate > 0 && this.report.columns[c].visible) {
					// The preview view id is built from the column index with zero padding below
					// 10. For example, c=3 gives "text03" and c=12 gives "text12".
					String columnName = "text";
					if (c <= 9)
						columnName += "0";
					columnName += Integer.toString(c);
					final int columnID = ArbFile.getLayoutID(this.report.preview,
							columnName);
					// Columns with no matching view get no caption but keep their sheet column,
					// so captions stay aligned with the data and lastColumn counts every visible column.
					column++;
					lastColumn++;
					if (columnID != 0) {
						final TextView txtTmp = (TextView) this.report.preview
								.findViewById(columnID);
						WritableCellFormat cellFormat = new WritableCellFormat();
						cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
						cellFormat.setAlignment(Alignment.CENTRE);
						cellFormat.setBackground(Colour.SKY_BLUE);
						Label label = new Label(column, rowIndex, txtTmp
								.getText().toString(), cellFormat);
						sheet.addCell(label);
					}
				}
			}
			// Each report row goes on the next sheet row. writeCell writes at the current
			// rowIndex, so it must run after this increment.
			for (int r = 0; r < this.report.rowCount; r++) {
				rowIndex++;

				column = -1;
				for (int c = 0; c < this.report.cells.length; c++) {
					// The sheet column advances for every visible column, written or not.
					if (this.report.columns[c].rate > 0 && this.report.columns[c].visible) {
						column++;
						if (this.report.cells[c][r] != null)
							writeCell(c, r, column);
					}
				}
			}
			// Runs after the data rows so the group band sits two rows below the last data row.
			writeGroupHeaders();

			// merge cells
			int headerRow = 0;
			mergeCells(0, lastColumn, headerRow);
			if (!this.headerTop.equals("") && !this.headerBottom.equals("")) {
				mergeCells(0, lastColumn, ++headerRow);
			}
			if (!this.filterText.equals("")) {
				mergeCells(0, lastColumn, ++headerRow);
			}
			if (!this.footerText.equals("")) {
				mergeCells(0, lastColumn, ++headerRow);
			}
			// The workbook is written and closed before sharing so the file on disk is complete
			// when it is opened.
			wbCopy.write();
			wbCopy.close();
			AppStorage.shareInvoice(AppContext.mainActivity, outputFile, "xlsx", "", openAfterSave);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc622", ex);
		}
	}

	/**
	 * Writes up to five centred title rows in column 0, each only when its text is non-empty. The
	 * title row is always written. The header row needs both headerTop and headerBottom.
	 */
	public final void writeHeader() {
		WritableSheet excelSheet = sheet;
		/// Excel Sheet Details
		try {
			WritableCellFormat cellHeader = new WritableCellFormat();
			cellHeader.setVerticalAlignment(VerticalAlignment.CENTRE);
			cellHeader.setAlignment(Alignment.CENTRE);
			rowIndex++;
			excelSheet.addCell(new Label(0, rowIndex, sheetName, cellHeader));
			if (!headerTop.equals("") && !headerBottom.equals("")) {
				rowIndex++;
				excelSheet.addCell(new Label(0, rowIndex, AppState.combine(headerTop, headerBottom),
						cellHeader));
			}
			if (!filterText.equals("")) {
				rowIndex++;
				excelSheet.addCell(new Label(0, rowIndex,
						AppContext.translate( R.string.filter)
								+ ": " + filterText, cellHeader));
			}
			if (!footerText.equals("")) {
				rowIndex++;
				excelSheet.addCell(new Label(0, rowIndex, AppContext.translate( R.string.rprt_desc)
						+ ": " + footerText, cellHeader));
			}
			if (!noteText.equals("")) {
				rowIndex++;
				excelSheet.addCell(new Label(0, rowIndex, noteText, cellHeader));
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc456", ex);
		}
	}

	/**
	 * Splits the columns evenly between the groups, and the last group takes whatever is left. For
	 * example, lastColumn=9 and groupCount=3 give a width of 3, so the groups cover columns 0-2,
	 * 3-5 and 6-9.
	 */
	public final void writeGroupHeaders() {
		WritableCellFormat cellHeader = null;
		try {

			if (groupCount != 0) {

				rowIndex = rowIndex + 2;
				// Integer division truncates, and the floor of 1 keeps every group at least one
				// column wide when there are more groups than columns.
				int groupColumns = (int) (((double) lastColumn) / groupCount);
				if (groupColumns <= 1)
					groupColumns = 1;
				int column = 0;
				for (int g = 0; g < groupCount; g++) {

					cellHeader = new WritableCellFormat();
					cellHeader.setVerticalAlignment(VerticalAlignment.CENTRE);
					cellHeader.setAlignment(Alignment.CENTRE);
					cellHeader.setBackground(Colour.LIGHT_GREEN);
					sheet.addCell(new Label(column, rowIndex, groupNames[g], cellHeader));
					if (g == (groupCount - 1)) {
						mergeCells(column, lastColumn, rowIndex);
					} else {
						mergeCells(column, column + groupColumns - 1, rowIndex);
					}
					column = column + groupColumns;
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc457", ex);
		}
	}

	/**
	 * Merges a horizontal span of one row. It reorders the arguments into jxl's (column, row,
	 * column, row) form.
	 */
	public final void mergeCells(int column1, int column2, int row)
			throws WriteException {
		sheet.mergeCells(column1, row, column2, row);
	}

	/**
	 * column is the report's column index used to read cells. columnIndex is the sheet column to
	 * write to, and the row written is rowIndex, not row. A colour value of -1 falls back to a
	 * white background and a black font.
	 */
	public final void writeCell(int column, int row, int columnIndex)
			throws WriteException {
		int bgColor = this.report.fgColors[row];
		if (bgColor == -1)
			bgColor = Color.WHITE;
		WritableCellFormat cellFormat;
		int fgColor = this.report.bgColors[row];
		if (fgColor == -1){
			fgColor = Color.BLACK;
		}
		WritableFont font1 = new WritableFont(WritableFont.TIMES, 11);
		// Listed colour values map to a jxl font colour, and any other value gives black.
		switch (fgColor) {
		case -1:
		case -65537:
			font1.setColour(Colour.WHITE);
			break;
		case -5767168:
		case -65536:
			font1.setColour(Colour.RED);
			break;
		case -16744448:
		case -16711936:
			font1.setColour(Colour.GREEN);
			break;
		default:
			font1.setColour(Colour.BLACK);
			break;
		}
		cellFormat = new WritableCellFormat(font1);
		cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
		// The right-to-left option right-aligns the cell text.
		if (AppOptions.rightToLeft)
			cellFormat.setAlignment(Alignment.RIGHT);
		else
			cellFormat.setAlignment(Alignment.LEFT);
		// Only the two listed values set a cell background. Any other value leaves the default.
		switch (bgColor) {
		case -10559619:
			cellFormat.setBackground(Colour.GREEN);
			break;
		case -1579547:
			cellFormat.setBackground(Colour.LIGHT_TURQUOISE);
			break;
		default:
			break;
		}
		Label cell = new Label(columnIndex, rowIndex, this.report.cells[column][row], cellFormat);
		sheet.addCell(cell);
	}
}
