/*
 * Fills the tax-bill preview grid. setFilter picks one of two passes over the adapter's string
 * cells, depending on the inherited noConversion flag. The detailed pass loads a secondary query
 * into three parallel arrays (key, VAT amount, pattern GUID), matches each grid row against them
 * to derive before-VAT, VAT and after-VAT figures, flips signs for some rows, formats the money
 * columns and colors each row. The summary pass only formats cells that already hold these
 * figures. Both passes end by showing three column totals in message slots 0, 1 and 2.
 */
package acc.db.accapp;

import android.graphics.Color;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * ريبورت تقرير فواتير الميعات الضريبية
 */
public class TaxBillPreview extends ReportPreview {

	// الخاصية لتاريخ او كود الفاتورة
	public String[] names;

	// الخاصية لمجموع الضريبة
	public double[] amounts;

	// الخاصية لكود نمط الفاتورة
	public String[] guids;

	// الخاصية لجمع اليومي
	public boolean showDaily = true;

	/**
	 * تهئية الريبورت
	 */
	@Override
	public final void setFilter(ReportAdapter adp) {
		// An exception from either pass is logged under code Acc025 and swallowed, so the grid
		// keeps whatever cells were rewritten before the failure.
		try {
			// noConversion is inherited from ReportPreview; when it is set, only the summary pass
			// runs and no secondary query is read.
			if (noConversion) {
				computeSummaryRows(adp);
			} else {
				computeDetailedRows(adp);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc025", e);
		}
	}

	/**
	 * The three arrays must be filled before the row loop because each row searches them; on a
	 * query failure they are reset to empty, so every row falls back to a VAT of zero.
	 */
	public final void computeDetailedRows(ReportAdapter adp) {
		// Both extras are written by TaxBillReport: isShowDaily decides whether rows are keyed by
		// date or by bill GUID, and optionID takes part in the sign flip below.
		showDaily = getExtrasBool("isShowDaily");
		int option = getExtrasInt("optionID");

		ArbDbCursor rs = null;
		int c, i, j;

		// Get Second Query Values
		try {
			try {
				// At least three columns are expected, in the order key, VAT sum, pattern GUID,
				// and they are read by position through cn[0..2]; TaxBillReport builds its
				// secondary SELECT in that order.
				rs = AppContext.getDatabase().rawQuery(sqlSecondary);
				c = rs.getColumnCount();
				String[] cn = new String[c];
				for (i = 0; i < c; i++) {
					cn[i] = rs.getColumnName(i);
				}
				/*
				 * القيم يتم انزالها حسب الكود المحفوظ ويتم ايجاد كل رقم
				 * هذا الرقم يتم اضافته الى الاجمالي والخسم والضريبة والاجمالي بعد الضريبة
				 */
				int rows = rs.getCountRow();
				// The arrays are sized from getCountRow and filled in cursor order, with i
				// pre-incremented from -1 so the first row lands at index 0.
				names = new String[rows];
				amounts = new double[rows];
				guids = new String[rows];

				rs.moveToFirst();
				i = -1;
				while (!rs.isAfterLast()) {
					i++;
					names[i] = rs.getStr(cn[0]);
					if (showDaily) {
						// The truncated date is what gets compared with grid column 1 in daily
						// mode.
						names[i] = AppStorage.truncateDate(names[i]);
					}
					amounts[i] = rs.getDouble(cn[1]);
					guids[i] = rs.getGuid(cn[2]);
					rs.moveToNext();
				}
			} finally {
				// The cursor is closed even when reading fails; the outer catch then logs the
				// error together with the SQL text.
				if (rs != null) {
					rs.close();
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc1254", e);
			ArbGlobal.addMes(sqlSecondary);
			// Empty arrays keep the row loop below running; no row finds a match, so each one gets
			// a VAT of zero.
			names = new String[0];
			amounts = new double[0];
			guids = new String[0];
		}

		String name;
		String guid;
		double vat;
		double vatBefore;
		double vatTotal = 0;
		double vatAfter;
		double totalVatBefore = 0;
		double totalVat = 0;
		double totalVatTotal = 0;
		double disc;
		double disc2;
		boolean isExtra;
		double totalMats2;
		double total2;
		double disc3;
		double extra2;
		double tax2;
		double totalFinal2;
		double payCash2;
		double payBank2;
		double totalNet2;
		double vat2;
		// cells[0].length is the row count. With TaxBillReport's SELECT, column 1 is Date, 10
		// Total, 13 Tax, 20 IsInput, 21 IsRecycleBin, 25 BillGUID and 26 PatternsGUID.
		for (i = 0; i < adp.cells[0].length; i++) {
			if (showDaily) {
				name = adp.cells[1][i];
			} else {
				name = adp.cells[25][i];
			}
			guid = adp.cells[26][i];

			vat = 0;
			// A linear, case-insensitive search: the first entry whose key and pattern GUID both
			// match wins, and a row with no match keeps vat = 0.
			for (j = 0; j < names.length; j++) {
				if (names[j].toLowerCase().equals(name.toLowerCase()) && guids[j].toLowerCase().equals(guid.toLowerCase())) {
					vat = amounts[j];
					break;
				}
			}
			// The VAT sum is used as a magnitude; a sign is applied later only through the option
			// flip.
			if (vat < 0) {
				vat = vat * -1;
			}
			disc = ArbConvert.StrToDouble(adp.cells[13][i]);
			// Worked example: column 10 = 115, vat = 15, column 13 = -5. vatBefore = 115 - 15 =
			// 100, then the non-positive column-13 value is added (95) and its magnitude becomes
			// disc2 = 5, so vatTotal = 20 and vatAfter = 115. With column 13 = 3, vatBefore stays
			// 100, disc2 = 3, vatTotal = 18 and vatAfter = 118.
			vatBefore = ArbConvert.StrToDouble(adp.cells[10][i]) - vat;

			disc2 = disc;
			if (!(disc > 0)) {
				vatBefore += disc;
				disc2 = disc * -1;
			}
			vatTotal = vat + disc2;
			vatAfter = vatBefore + vatTotal;

			// Column 9 is first written as plain Double text so it can be read back into vat2 and
			// go through the same sign rule and formatting as the other money columns.
			adp.cells[9][i] = Double.toString(vat);
			isExtra = ArbConvert.StrToBool(adp.cells[20][i]);
			boolean isIncome = ArbConvert.StrToBool(adp.cells[21][i]);
			if (isIncome) {
				// Rows whose column-21 flag is set get the localized Income word appended to their
				// type text, are painted red and stay out of the footer totals.
				adp.cells[2][i] = adp.cells[2][i] + "/" + getLang(R.string.Word_Income);
			}
			totalMats2 = ArbConvert.StrToDouble(adp.cells[8][i]);
			total2 = ArbConvert.StrToDouble(adp.cells[10][i]);
			disc3 = ArbConvert.StrToDouble(adp.cells[11][i]);
			extra2 = ArbConvert.StrToDouble(adp.cells[12][i]);
			tax2 = ArbConvert.StrToDouble(adp.cells[13][i]);
			totalFinal2 = ArbConvert.StrToDouble(adp.cells[14][i]);
			payCash2 = ArbConvert.StrToDouble(adp.cells[15][i]);
			payBank2 = ArbConvert.StrToDouble(adp.cells[16][i]);
			totalNet2 = ArbConvert.StrToDouble(adp.cells[17][i]);

			vat2 = ArbConvert.StrToDouble(adp.cells[9][i]);

			// For rows whose column-20 flag is set, option values 1 and 2 negate every money
			// figure, derived ones included, before formatting and before the figures enter the
			// totals.
			if (isExtra && (option == 1) || isExtra && (option == 2)) {
				vatBefore = vatBefore * -1;
				vatTotal = vatTotal * -1;
				vatAfter = vatAfter * -1;
				totalMats2 = totalMats2 * -1;
				total2 = total2 * -1;
				disc3 = disc3 * -1;
				extra2 = extra2 * -1;
				tax2 = tax2 * -1;
				totalFinal2 = totalFinal2 * -1;
				payCash2 = payCash2 * -1;
				payBank2 = payBank2 * -1;
				totalNet2 = totalNet2 * -1;
				vat2 = vat2 * -1;
			}

			if (!isIncome) {
				totalVatBefore += vatBefore;
				totalVat += vatTotal;
				totalVatTotal += vatAfter;
			}

			adp.cells[5][i] = priceFormat(vatBefore);
			adp.cells[6][i] = priceFormat(vatTotal);
			adp.cells[7][i] = priceFormat(vatAfter);

			adp.cells[8][i] = priceFormat(totalMats2);
			adp.cells[10][i] = priceFormat(total2);
			adp.cells[11][i] = priceFormat(disc3);

			adp.cells[12][i] = priceFormat(extra2);
			adp.cells[13][i] = priceFormat(tax2);
			adp.cells[14][i] = priceFormat(totalFinal2);

			adp.cells[15][i] = priceFormat(payCash2);
			adp.cells[16][i] = priceFormat(payBank2);
			adp.cells[17][i] = priceFormat(totalNet2);

			adp.cells[9][i] = priceFormat(vat2);

			// The row label is taken from column 25 in both daily and per-bill modes.
			adp.setRowLabel(i, adp.cells[25][i]);

			if (isIncome) {
				// Set RGB color
				adp.bgColors[i] = Color.RED;
			} else {
				adp.bgColors[i] = Color.BLACK;
			}
		}

		// الاجماليات في اسفل الشاشة
		String caption;
		String p;
		StringBuilder bui = new StringBuilder();
		SqlHelpers.appendLocalized(": ", R.string.Word_BeforeVAT, bui);
		// Slots 0 to 2 receive the before-VAT, VAT and after-VAT totals, each caption built from a
		// localized word, ": " and the formatted amount.
		p = bui.append(priceFormat(totalVatBefore, true)).toString();
		showMessageOnUi(0, p);

		bui = new StringBuilder();
		SqlHelpers.appendLocalized(": ", R.string.Word_TotalVAT, bui);
		caption = bui.append(priceFormat(totalVat, true)).toString();
		showMessageOnUi(1, caption);

		bui = new StringBuilder();
		SqlHelpers.appendLocalized(": ", R.string.Word_AfterVAT, bui);
		caption = bui.append(priceFormat(totalVatTotal, true)).toString();
		showMessageOnUi(2, caption);
	}

	/**
	 * Columns 5 to 7 are summed as numbers before they are overwritten with formatted text. Rows
	 * are colored by the column-21 flag, no VAT is derived, and showDaily is not read here.
	 */
	public final void computeSummaryRows(ReportAdapter adp) {
		String p;
		boolean isExtra;
		String caption;
		double totalVatBefore = 0;
		double totalVat = 0;
		double totalVatTotal = 0;
		for (int i = 0; i < adp.cells[0].length; i++) {
			isExtra = ArbConvert.StrToBool(adp.cells[21][i]);
			totalVatBefore += ArbConvert.StrToDouble(adp.cells[5][i]);
			totalVat += ArbConvert.StrToDouble(adp.cells[6][i]);
			totalVatTotal += ArbConvert.StrToDouble(adp.cells[7][i]);

			adp.cells[5][i] = priceFormat(adp.cells[5][i]);
			adp.cells[6][i] = priceFormat(adp.cells[6][i]);
			adp.cells[7][i] = priceFormat(adp.cells[7][i]);
			adp.cells[8][i] = priceFormat(adp.cells[8][i]);

			adp.cells[10][i] = priceFormat(adp.cells[10][i]);
			adp.cells[11][i] = priceFormat(adp.cells[11][i]);
			adp.cells[12][i] = priceFormat(adp.cells[12][i]);
			adp.cells[13][i] = priceFormat(adp.cells[13][i]);
			adp.cells[14][i] = priceFormat(adp.cells[14][i]);

			adp.cells[15][i] = priceFormat(adp.cells[15][i]);
			adp.cells[16][i] = priceFormat(adp.cells[16][i]);
			adp.cells[17][i] = priceFormat(adp.cells[17][i]);

			adp.cells[9][i] = priceFormat(adp.cells[9][i]);

			adp.setRowLabel(i, adp.cells[25][i]);

			if (isExtra) {
				// Set RGB color
				adp.bgColors[i] = Color.RED;
			} else {
				adp.bgColors[i] = Color.BLACK;
			}
		}

		// الاجماليات في اسفل الشاشة
		StringBuilder bui = new StringBuilder();
		SqlHelpers.appendLocalized(": ", R.string.Word_BeforeVAT, bui);
		p = bui.append(priceFormat(totalVatBefore, true)).toString();
		showMessageOnUi(0, p);

		bui = new StringBuilder();
		SqlHelpers.appendLocalized(": ", R.string.Word_TotalVAT, bui);
		caption = bui.append(priceFormat(totalVat, true)).toString();
		showMessageOnUi(1, caption);

		bui = new StringBuilder();
		SqlHelpers.appendLocalized(": ", R.string.Word_AfterVAT, bui);
		caption = bui.append(priceFormat(totalVatTotal, true)).toString();
		showMessageOnUi(2, caption);
	}

}
