/*
 * Shows a sales bill report. setFilter reads the display flags and option id from the launch
 * extras, then fills the report rows either as stored or with currency conversion, a VAT
 * adjustment and sign handling. Both fill methods walk the column-major cells grid row by row, add
 * up the money columns, rewrite each cell as a formatted price and set row labels from column 22.
 * They then post each enabled total to its own numbered message slot. onFilterChanged takes a bill
 * GUID, clears the recycle-bin mark on that bill and its linked entry bond in one transaction, and
 * then drops the row from the list.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class SalesBillPreview extends ReportPreview {
	/**
	 * Each flag comes from a boolean extra in setFilter; the show flags decide which summary
	 * totals are posted.
	 */
	public boolean deletedBill, showTotalMats, showTotal, showDisc, showExtra, showTax, showVat, showFinalTotal,
			showPayCash, showPayBank, showNetTotal;
	/**
	 * Only values 1 and 2 change anything: fillTotalsRows then negates rows whose column 18 flag
	 * is true.
	 */
	public int optionId;

	@Override
	public final void setFilter(ReportAdapter rptSales) {
		try {
			deletedBill = getExtrasBool("isDeletedBill");
			showTotalMats = getExtrasBool("isShowTotalMats");
			showTotal = getExtrasBool("isShowTotal");
			showDisc = getExtrasBool("isShowDisc");
			showExtra = getExtrasBool("isShowExtra");
			showTax = getExtrasBool("isShowTax");
			showVat = getExtrasBool("isShowVAT");
			showFinalTotal = getExtrasBool("isShowTotalFinal");
			showPayCash = getExtrasBool("isShowPayCash");
			showPayBank = getExtrasBool("isShowPayBank");
			showNetTotal = getExtrasBool("isShowTotalNet");
			optionId = getExtrasInt("optionID");
			// noConversion picks the fill path; the flags above must be read first because both
			// fill methods use them.
			if (noConversion) fillPlainRows(rptSales);
			else fillTotalsRows(rptSales);
		} catch (Exception e) {
			ArbGlobal.addError("Acc025", e);
		}
	}

	@Override
	public final void onFilterChanged(String guid) {
		// Both updates run inside one transaction; any exception rolls back, so the bill and its
		// entry bond are never left with only one of them restored.
		AppContext.getDatabase().transactionBegin();
		boolean updateBill = false;
		try {
			String strSql = " select BillsPatternsGUID, EntryGUID from Bills where GUID = '" + guid + "'";
			ArbDbCursor cursor = AppContext.getDatabase().rawQuery(strSql);
			try {
				cursor.moveToFirst();
				// When no bill matches, updateBill stays false: the empty transaction is still
				// committed but no row is removed.
				if (!cursor.isAfterLast()) {
					updateBill = true;
					String entryGuid = cursor.getGuid("EntryGUID");
					// The bill is taken out of the recycle bin and stamped with this device, the
					// current time and the current user.
					ArbDbStatement statement = AppContext.getDatabase().compileStatement(
							" update Bills set " +
									" IsRecycleBin = ?, " +
									" DeviceSave = ?, " +
									" ModifiedDate = ?, " +
									" UserGUID = ? " +
									" where GUID = ? "
					);
					statement.bindBool(1, false);
					statement.bindInt(2, AppContext.getDeviceSave());
					statement.bindDateTime(3, AppContext.getDateTimeNow());
					statement.bindGuid(4, AppContext.currentUserGuid);
					statement.bindGuid(5, guid);
					statement.executeUpdate();

					// The entry bond linked through EntryGUID gets the same restore, without the
					// device column.
					statement = AppContext.getDatabase().compileStatement(
							" update EntryBonds set " +
									" IsRecycleBin = ?, " +
									" ModifiedDate = ?, " +
									" UserGUID = ? " +
									" where GUID = ? "
					);
					statement.bindBool(1, false);
					statement.bindDateTime(2, AppContext.getDateTimeNow());
					statement.bindGuid(3, AppContext.currentUserGuid);
					statement.bindGuid(4, entryGuid);
					statement.executeUpdate();
				}
				AppContext.getDatabase().transactionSuccess();
				// The row is removed only after the commit call, so a failed update leaves it on
				// screen.
				if (updateBill) {
					filter.removeRow(guid);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc020", e);
			AppContext.getDatabase().transactionRollback();
		}
	}

	public final void fillTotalsRows(ReportAdapter rptSales) {
		String currencyGuid = getExtrasGUID("CurrencyGUID");
		double totalMats = 0.0, total = 0.0, totalDisc = 0.0, totalAddExpen = 0.0,
				totalTaxes = 0.0, totalFinal = 0, totalNet = 0.0, totalPayCash = 0.0, totalPayBank = 0.0,
				totalVat = 0.0;

		int vatColumn = 7;
		// Currency conversion runs on columns 6 to 15 before the loop reads them.
		convertColumn(rptSales.cells, currencyGuid, 2, 23, 24,
				new int[]{6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
		// cells is indexed [column][row], so the row count is taken from the length of column 0.
		for (int i = 0; i < rptSales.cells[0].length; i++) {
			boolean sales = ArbConvert.StrToBool(rptSales.cells[18][i]);
			
			double itemTotalVat = ArbConvert.StrToDouble(rptSales.cells[vatColumn][i]);

			// A negative VAT is folded into column 8 and then shown as positive: with column 8 at
			// 100 and VAT at -15, column 8 becomes 85 and VAT becomes 15.
			if(showVat && itemTotalVat < 0 ) {
				double matMatsDisc = ArbConvert.StrToDouble(rptSales.cells[8][i]);
				rptSales.cells[8][i] = Double.toString(matMatsDisc + itemTotalVat);
				rptSales.cells[vatColumn][i] = Double.toString(itemTotalVat * -1);
			}
			
			// Values are read after the VAT step, so column 8 and the VAT column pick up its
			// changes.
			double matMatsV = ArbConvert.StrToDouble(rptSales.cells[6][i]);
			double matMatsDiscV = ArbConvert.StrToDouble(rptSales.cells[8][i]);
			double discV = ArbConvert.StrToDouble(rptSales.cells[9][i]);
			double addExpenV = ArbConvert.StrToDouble(rptSales.cells[10][i]);
			double taxesV = ArbConvert.StrToDouble(rptSales.cells[11][i]);
			double taxVat = ArbConvert.StrToDouble(rptSales.cells[12][i]);
			double netV = ArbConvert.StrToDouble(rptSales.cells[15][i]);
			double payCashV = ArbConvert.StrToDouble(rptSales.cells[13][i]);
			double payBankV = ArbConvert.StrToDouble(rptSales.cells[14][i]);
			double vatV = ArbConvert.StrToDouble(rptSales.cells[vatColumn][i]);

			// flagged rows are negated for options 1 and 2
			if(sales && optionId == 1 || sales && optionId == 2) {
				// The negation applies to the displayed cells as well as the totals: a flagged row
				// with net 50 shows -50 and lowers the net total by 50.
				matMatsV = matMatsV * -1.0;
				matMatsDiscV = matMatsDiscV * -1.0;
				discV = discV * -1.0;
				addExpenV = addExpenV * -1.0;
				taxesV = taxesV * -1.0;
				taxVat = taxVat * -1.0;
				netV = netV * -1.0;
				payCashV = payCashV * -1.0;
				payBankV = payBankV * -1.0;
				vatV = vatV * -1.0;
			}

			totalMats += matMatsV;
			total += matMatsDiscV;
			totalDisc += discV;
			totalAddExpen += addExpenV;
			totalTaxes += taxesV;
			// The total posted under report_total is the sum of column 12, not of the VAT column,
			// which keeps its own total.
			totalFinal += taxVat;
			totalNet += netV;
			totalPayCash += payCashV;
			totalPayBank += payBankV;
			totalVat += vatV;

			// Column 3 keeps only its time part; the money cells are rewritten from the adjusted
			// doubles, not from the original text.
			rptSales.cells[3][i] = AppStorage.getTimePart(rptSales.cells[3][i]);
			rptSales.cells[6][i] = priceFormat(matMatsV);
			rptSales.cells[8][i] = priceFormat(matMatsDiscV);
			rptSales.cells[9][i] = priceFormat(discV);
			rptSales.cells[10][i] = priceFormat(addExpenV);
			rptSales.cells[11][i] = priceFormat(taxesV);
			rptSales.cells[12][i] = priceFormat(taxVat);
			rptSales.cells[13][i] = priceFormat(payCashV);
			rptSales.cells[14][i] = priceFormat(payBankV);
			rptSales.cells[15][i] = priceFormat(netV);
			rptSales.cells[vatColumn][i] = priceFormat(vatV);

			// Column 22 labels every row; for deleted-bill reports it also becomes the row value.
			rptSales.setRowLabel(i, rptSales.cells[22][i]);

			if (deletedBill) {
				rptSales.setRowValue(i, rptSales.cells[22][i]);
			}
		}

		StringBuilder templateSb = new StringBuilder();

		// Each enabled total gets its label and price appended to a builder cleared first, then
		// goes to a fixed message slot: 0 for both material totals, 1 discount, 2 extras, 3 taxes,
		// 4 VAT, 5 total, 6 cash, 7 bank, 8 net.
		if (showTotalMats) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.report_totalMats, templateSb, ": ");
			showMessageOnUi(0, ReportHelpers.appendPrice(this, totalMats, true, templateSb));
		}
		if (showTotal) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.report_totalMats2, templateSb, ": ");
			showMessageOnUi(0, ReportHelpers.appendPrice(this, total, true, templateSb));
		}
		if (showDisc) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.report_discount, templateSb, ": ");
			showMessageOnUi(1, ReportHelpers.appendPrice(this, totalDisc, true, templateSb));
		}
		if (showExtra) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.report_extraExp, templateSb, ": ");
			showMessageOnUi(2, ReportHelpers.appendPrice(this, totalAddExpen, true, templateSb));
		}
		if (showTax) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.report_taxes, templateSb, ": ");
			showMessageOnUi(3, ReportHelpers.appendPrice(this, totalTaxes, true, templateSb));
		}
		if (showVat){
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this,  R.string.settings_vatTaxes, templateSb, ": ");
			showMessageOnUi(4, ReportHelpers.appendPrice(this, totalVat, true, templateSb));
		}
		if (showFinalTotal) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.report_total, templateSb, ": ");
			showMessageOnUi(5, ReportHelpers.appendPrice(this, totalFinal, true, templateSb));
		}
		if (showPayCash) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.ui_payCash, templateSb, ": ");
			showMessageOnUi(6, ReportHelpers.appendPrice(this, totalPayCash, true, templateSb));
		}
		if (showPayBank) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.ui_payBank, templateSb, ": ");
			showMessageOnUi(7, ReportHelpers.appendPrice(this, totalPayBank, true, templateSb));
		}
		if (showNetTotal) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.report_totalFinal, templateSb, ": ");
			showMessageOnUi(8, ReportHelpers.appendPrice(this, totalNet, true, templateSb));
		}
	}

	/**
	 * Used when no conversion is wanted: amounts are summed and formatted as stored, with no VAT
	 * adjustment and no negation by optionId.
	 */
	public final void fillPlainRows(ReportAdapter rptSales) {
		double totalMats = 0.0, total = 0.0, totalDisc = 0.0, totalAddExpen = 0.0,
				totalTaxes = 0.0, totalFinal = 0, totalNet = 0.0, totalPayCash = 0.0, totalPayBank = 0.0;

		int vatColumn = 7;

		// Each cell is parsed for the sums before it is replaced by its formatted text, so the
		// totals come from the raw values.
		for (int i = 0; i < rptSales.cells[0].length; i++) {

			totalMats += ArbConvert.StrToDouble(rptSales.cells[6][i]);
			total += ArbConvert.StrToDouble(rptSales.cells[8][i]);
			totalDisc += ArbConvert.StrToDouble(rptSales.cells[9][i]);
			totalAddExpen += ArbConvert.StrToDouble(rptSales.cells[10][i]);
			totalTaxes += ArbConvert.StrToDouble(rptSales.cells[11][i]);
			totalFinal += ArbConvert.StrToDouble(rptSales.cells[12][i]);
			totalNet += ArbConvert.StrToDouble(rptSales.cells[15][i]);
			totalPayCash += ArbConvert.StrToDouble(rptSales.cells[13][i]);
			totalPayBank += ArbConvert.StrToDouble(rptSales.cells[14][i]);

			rptSales.cells[3][i] = AppStorage.getTimePart(rptSales.cells[3][i]);
			rptSales.cells[6][i] = priceFormat(rptSales.cells[6][i]);
			rptSales.cells[8][i] = priceFormat(rptSales.cells[8][i]);
			rptSales.cells[9][i] = priceFormat(rptSales.cells[9][i]);
			rptSales.cells[10][i] = priceFormat(rptSales.cells[10][i]);
			rptSales.cells[11][i] = priceFormat(rptSales.cells[11][i]);
			rptSales.cells[12][i] = priceFormat(rptSales.cells[12][i]);
			rptSales.cells[13][i] = priceFormat(rptSales.cells[13][i]);
			rptSales.cells[14][i] = priceFormat(rptSales.cells[14][i]);
			rptSales.cells[15][i] = priceFormat(rptSales.cells[15][i]);
			// The VAT column is formatted but never summed on this path.
			rptSales.cells[vatColumn][i] = priceFormat(rptSales.cells[vatColumn][i]);

			rptSales.setRowLabel(i, rptSales.cells[22][i]);

			if (deletedBill) {
				rptSales.setRowValue(i, rptSales.cells[22][i]);
			}
		}

		StringBuilder templateSb = new StringBuilder();

		if (showTotalMats) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.report_totalMats, templateSb, ": ");
			showMessageOnUi(0, ReportHelpers.appendPrice(this, totalMats, true, templateSb));
		}
		if (showTotal) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.report_totalMats2, templateSb, ": ");
			showMessageOnUi(0, ReportHelpers.appendPrice(this, total, true, templateSb));
		}
		if (showDisc) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.report_discount, templateSb, ": ");
			showMessageOnUi(1, ReportHelpers.appendPrice(this, totalDisc, true, templateSb));
		}
		if (showExtra) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.report_extraExp, templateSb, ": ");
			showMessageOnUi(2, ReportHelpers.appendPrice(this, totalAddExpen, true, templateSb));
		}
		if (showTax) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.report_taxes, templateSb, ": ");
			showMessageOnUi(3, ReportHelpers.appendPrice(this, totalTaxes, true, templateSb));
		}
		if (showVat){
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this,  R.string.settings_vatTaxes, templateSb, ": ");
			// Because VAT is not summed here, the VAT line always shows zero.
			showMessageOnUi(4, ReportHelpers.appendPrice(this, 0d, true, templateSb));
		}
		if (showFinalTotal) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.report_total, templateSb, ": ");
			showMessageOnUi(5, ReportHelpers.appendPrice(this, totalFinal, true, templateSb));
		}
		if (showPayCash) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.ui_payCash, templateSb, ": ");
			showMessageOnUi(6, ReportHelpers.appendPrice(this, totalPayCash, true, templateSb));
		}
		if (showPayBank) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.ui_payBank, templateSb, ": ");
			showMessageOnUi(7, ReportHelpers.appendPrice(this, totalPayBank, true, templateSb));
		}
		if (showNetTotal) {
			templateSb.setLength(0);
			ReportHelpers.appendLangLabel(this, R.string.report_totalFinal, templateSb, ": ");
			showMessageOnUi(8, ReportHelpers.appendPrice(this, totalNet, true, templateSb));
		}
	}
}
