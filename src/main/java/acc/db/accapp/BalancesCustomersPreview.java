/*
 * Builds a customer balance report grid. setFilter reads the extras flags and the period query. It
 * then either formats the rows already in the adapter or recomputes every account's balances. The
 * recompute path loads previous and period debit/credit pairs per account GUID into two arrays,
 * filters and rebuilds the grid, nets each opening balance against opposite period movement,
 * writes the formatted figures and posts three totals as UI messages. The four getters use those
 * arrays as lookup tables, so the arrays must be loaded before any row is computed.
 */
package acc.db.accapp;

import android.graphics.Color;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Arrays;

/**
 * Holds query results between the loading and computing steps of fillBalances; a new instance has
 * an empty period query and no loaded balances.
 */
public class BalancesCustomersPreview extends ReportPreview {
	public String periodSql;
	/**
	 * One entry per row of sqlSecondary, keyed by account GUID, with debit and credit before the
	 * period; while null every getPrevious* lookup returns 0.
	 */
	public EntryData[] previousBalances;
	/**
	 * One entry per row of periodSql, keyed the same way; null when that query returns no rows.
	 */
	public EntryData[] periodBalances;
	/**
	 * When true, accounts whose previous and period balances are both zero stay in the report.
	 */
	public boolean isEmptyAccounts;

	public BalancesCustomersPreview() {
		periodSql = "";
		previousBalances = null;
		periodBalances = null;
		isEmptyAccounts = false;
	}

	@Override
	public final void setFilter(ReportAdapter adapter) {
		try {
			isEmptyAccounts = getExtrasBool("isEmptyAccounts");
			periodSql = getExtrasStr("sql3");
			// noConversion comes from the base class; when set, the stored cells are only
			// formatted and summed, with no per-account recomputation.
			if (noConversion)
				fillSimpleRows(adapter);
			else
				fillBalances(adapter);
		} catch (Exception e) {
			ArbGlobal.addError("Acc037", e);
		}
	}

	public final void fillBalances(ReportAdapter adapter) {
		final String currencyGUID = getExtrasGUID("CurrencyGUID");
		String costGUID = getExtrasGUID("CostGUID");
		String dateFrom = getExtrasStr("dateFrom");
		String dateTo = getExtrasStr("dateTo");
		// For the main currency the query amounts are used as loaded; otherwise each account's
		// totals are fetched again in the chosen currency further down.
		final boolean isBaseCurrency = AppContext.isMainCurrency(currencyGUID);
		try {
			ArbDbCursor cur;
			// An empty secondary query skips previous balances entirely, leaving previousBalances
			// as it was.
			if (!sqlSecondary.equals("")) {
				cur = AppContext.getDatabase().rawQuery(sqlSecondary);
				try {
					if (cur.getCountRow() > 0) {
						previousBalances = new EntryData[cur.getCountRow()];
						cur.moveToFirst();
						// Starts at -1 because it is pre-incremented for each row, so the first
						// row lands at index 0 and the array fills exactly to getCountRow.
						int index = -1;
						while (!cur.isAfterLast()) {
							previousBalances[++index] = new EntryData();
							previousBalances[index].accountGuid = cur.getGuid("GUID");
							previousBalances[index].debit = cur.getDouble("PreviousDebit");
							previousBalances[index].credit = cur.getDouble("PreviousCredit");
							cur.moveToNext();
						}
					}
				} finally {
					// Closed in finally so the cursor is released even if a column read throws.
					cur.close();
				}
			}
			cur = AppContext.getDatabase().rawQuery(periodSql);
			try {
				if (cur.getCountRow() > 0) {
					periodBalances = new EntryData[cur.getCountRow()];
					cur.moveToFirst();
					int index = -1;
					while (!cur.isAfterLast()) {
						periodBalances[++index] = new EntryData();
						periodBalances[index].accountGuid = cur.getGuid("GUID");
						periodBalances[index].debit = cur.getDouble("PeriodDebit");
						periodBalances[index].credit = cur.getDouble("PeriodCredit");
						cur.moveToNext();
					}
				}
			} finally {
				cur.close();
			}
		} catch (Exception e) {
			// A query failure is logged and the method continues with whatever arrays were loaded,
			// so lookups for missing data return 0.
			ArbGlobal.addError("Acc027", e);
		}

		// Only columns 13, 14, 0 and 10–12 are kept from the old grid; every other column is
		// recomputed below.
		int rowCount = adapter.cells[1].length;
		String[] rowGuids = new String[rowCount];
		String[] rowNames = new String[rowCount];
		String[] rowCodes = new String[rowCount];
		String[] col10 = new String[rowCount];
		String[] col11 = new String[rowCount];
		String[] col12 = new String[rowCount];

		// Kept rows are packed at the front of these arrays; slots from filteredCount onward stay
		// null, which the second loop checks to skip them.
		int filteredCount = 0;
		for (int i = 0; i < adapter.cells[1].length; ++i) {
			// إبقاء الحسابات ذات الرصيد السابق أو رصيد الفترة غير الصفري
			double ph = getPreviousDebit(adapter.cells[13][i]) - getPreviousCredit(adapter.cells[13][i]);
			double h = getPeriodDebit(adapter.cells[13][i]) - getPeriodCredit(adapter.cells[13][i]);
			// Example: previous debit 100 and credit 100 with no period movement give ph = 0 and h
			// = 0, so the row is dropped unless isEmptyAccounts is set.
			if (isEmptyAccounts || !AppContext.isZero(ph) || !AppContext.isZero(h)) {
				rowGuids[filteredCount] = adapter.cells[13][i];
				rowNames[filteredCount] = adapter.cells[14][i];
				rowCodes[filteredCount] = adapter.cells[0][i];
				col10[filteredCount] = adapter.cells[10][i];
				col11[filteredCount] = adapter.cells[11][i];
				col12[filteredCount] = adapter.cells[12][i];
				filteredCount++;
			}
		}
		// Replaces the grid with one of the same column count sized to the kept rows, discarding
		// all old cell values, then resizes the row state arrays to match.
		adapter.cells = new String[adapter.cells.length][filteredCount];
		adapter.initRows(adapter.cells[1].length);
		double totalDebit = 0.0;
		double totalCredit = 0.0;
		double totalBalance = 0.0;
		int row = -1;
		// Loops over the original count but processes only non-null slots; row is the last written
		// index in the new grid.
		for (int i = 0; i < rowCount; i++) {
			if (rowGuids[i] != null) {
				double ph = getPreviousDebit(rowGuids[i]);
				double pc = getPreviousCredit(rowGuids[i]);
				double h = getPeriodDebit(rowGuids[i]);
				double c = getPeriodCredit(rowGuids[i]);
				// For another currency the query figures are replaced by recomputed totals, low
				// taken as debit and high as credit, once for the period and once for everything
				// from a fixed early start up to dateFrom.
				if (!isBaseCurrency) {
					Totals periodTotals = AccountUtils.getDebitCreditTotals(dateFrom, dateTo, rowGuids[i],
							currencyGUID, costGUID, "", false, true);
					h = periodTotals.low;
					c = periodTotals.high;
					Totals previousTotals = AccountUtils.getDebitCreditTotals("2000-01-01", dateFrom, rowGuids[i],
							currencyGUID, costGUID, "", true, true);
					ph = previousTotals.low;
					pc = previousTotals.high;
				}
				double previousBalance = ph - pc;
				// Captured now because previousBalance is zeroed further down when it is a credit
				// balance.
				boolean noPreviousBalance = previousBalance == 0.0;
				// مقاصة الرصيد السابق مع حركة الفترة المعاكسة
				double remainingPeriodDebit;
				double remainingPeriodCredit;
				// Offsets a debit opening balance against period credit, up to the smaller amount.
				// Example: ph 500, pc 200, c 120 gives previousBalance 300 > c, so pc becomes 320,
				// no period credit remains and the closing debit is 500 - 320 = 180.
				if (previousBalance > 0.0 && c > 0.0) {
					if (previousBalance <= c) {
						pc += previousBalance;
						remainingPeriodCredit = c - previousBalance;
					} else {
						pc += c;
						remainingPeriodCredit = 0.0;
					}
					remainingPeriodDebit = h;
				} else {
					// Here closingBalance is the credit-side opening balance; when positive it is
					// offset against period debit in the same way.
					double closingBalance = pc - ph;
					if (closingBalance > 0.0 && h > 0.0) {
						if (closingBalance <= h) {
							ph += closingBalance;
							remainingPeriodDebit = h - closingBalance;
						} else {
							ph += h;
							remainingPeriodDebit = 0.0;
						}
					} else {
						remainingPeriodDebit = h;
					}
					remainingPeriodCredit = c;
				}

				// Closing balance after the offset, split so at most one of closingDebit and
				// closingCredit is non-zero.
				double closingDebit = ph - pc;
				double closingCredit;
				if (closingDebit < 0.0) {
					closingCredit = closingDebit * -1.0;
					closingDebit = 0.0;
				} else {
					closingCredit = 0.0;
				}

				// Net of the period movement left after offsetting, split the same way.
				double remainingDebit = remainingPeriodDebit - remainingPeriodCredit;
				double remainingCredit;
				if (remainingDebit < 0.0) {
					remainingCredit = remainingDebit * -1.0;
					remainingDebit = 0.0;
				} else {
					remainingCredit = 0.0;
				}

				double previousCreditBalance;
				if (previousBalance < 0.0) {
					previousCreditBalance = previousBalance * -1.0;
					previousBalance = 0.0;
				} else {
					previousCreditBalance = 0.0;
				}
				// Period movement uses the raw h and c, not the remainders left after offsetting.
				double periodBalance = h - c;
				double periodDebit;
				double periodCredit;
				if (periodBalance < 0.0) {
					periodDebit = 0.0;
					periodCredit = -1.0 * periodBalance;
				} else {
					periodCredit = 0.0;
					periodDebit = periodBalance;
				}

				// A row skipped here is trimmed from the tail of the grid below, since the grid was
				// sized by the first filter.
				if (noPreviousBalance && periodBalance == 0.0 && !isEmptyAccounts)
					continue;
				
				row++;
				adapter.cells[13][row] = rowGuids[i];
				adapter.cells[14][row] = rowNames[i];
				adapter.cells[0][row] = rowCodes[i];
				adapter.cells[10][row] = col10[i];
				adapter.cells[11][row] = col11[i];
				adapter.cells[12][row] = col12[i];
				// Columns 4–7 hold previous debit, previous credit, period debit and period
				// credit; 8 and 9 are summed from that formatted text so they match what is
				// displayed.
				adapter.cells[4][row] = priceFormat(previousBalance);
				adapter.cells[5][row] = priceFormat(previousCreditBalance);
				adapter.cells[6][row] = priceFormat(periodDebit);
				adapter.cells[7][row] = priceFormat(periodCredit);
				
				double debitSum = ArbConvert.StrToDouble(adapter.cells[4][row])
						+ ArbConvert.StrToDouble(adapter.cells[6][row]);
				adapter.cells[8][row] = priceFormat(debitSum);
				double creditSum = ArbConvert.StrToDouble(adapter.cells[5][row])
						+ ArbConvert.StrToDouble(adapter.cells[7][row]);
				adapter.cells[9][row] = priceFormat(creditSum);
				
				// Columns 1–3 are signed nets where positive means debit; column 3 works out to
				// column 8 minus column 9.
				adapter.cells[1][row] = priceFormat(closingDebit-closingCredit);
				adapter.cells[2][row] = priceFormat(remainingDebit-remainingCredit);
				adapter.cells[3][row] =  priceFormat(previousBalance-previousCreditBalance+periodDebit-periodCredit);
				// Totals are read back from the formatted cells, so they add up the rounded
				// displayed values.
				double totalDocDebit = ArbConvert.StrToDouble(adapter.cells[1][row]);
				totalDebit += totalDocDebit;
				double totalDocCredit = ArbConvert.StrToDouble(adapter.cells[2][row]);
				totalCredit += totalDocCredit;
				double totalDocBalance = ArbConvert.StrToDouble(adapter.cells[3][row]);
				totalBalance += totalDocBalance;
				// Row states carry the values of the GUID column and column 14 for this row.
				adapter.rowStates[row].guid2 = rowGuids[i];
				adapter.rowStates[row].guid3 = rowNames[i];
			}
		}

		// Because initRows is called again for the shorter grid, guid2 and guid3 are set once more
		// from columns 13 and 14 for every surviving row.
		if (row + 1 < adapter.cells[1].length) {
			for (int k = 0; k < adapter.cells.length; k++)
				adapter.cells[k] = Arrays.copyOf(adapter.cells[k], row + 1);
			adapter.initRows(row + 1);
			for (int k = 0; k <= row; k++) {
				adapter.rowStates[k].guid2 = adapter.cells[13][k];
				adapter.rowStates[k].guid3 = adapter.cells[14][k];
			}
		}

		// Message slots 0–2 show the sums of columns 1, 2 and 3.
		showMessageOnUi(0, getLang(R.string.report_debit_total) + ": " + priceFormat(totalDebit, true));
		showMessageOnUi(1, getLang(R.string.report_credit_total) + ": " + priceFormat(totalCredit, true));
		showMessageOnUi(2, getLang(R.string.bal_remaining) + ": " + priceFormat(totalBalance, true));
	}

	/**
	 * Formats columns 1–9 in place, sums columns 1–3, and colours each row by the sign of column 4
	 * minus column 5: negative and positive get different colour pairs, zero keeps the reset
	 * background.
	 */
	public final void fillSimpleRows(ReportAdapter adapter) {
		int normalColor = AppContext.getNormalColor();
		double totalColumn1 = 0.0;
		double totalColumn2 = 0.0;
		double totalColumn3 = 0.0;
		for (int i = 0; i < adapter.cells[0].length; i++) {
			adapter.cells[1][i] = priceFormat(adapter.cells[1][i]);
			adapter.cells[2][i] = priceFormat(adapter.cells[2][i]);
			adapter.cells[3][i] = priceFormat(adapter.cells[3][i]);
			adapter.cells[4][i] = priceFormat(adapter.cells[4][i]);
			adapter.cells[5][i] = priceFormat(adapter.cells[5][i]);
			adapter.cells[6][i] = priceFormat(adapter.cells[6][i]);
			adapter.cells[7][i] = priceFormat(adapter.cells[7][i]);
			adapter.cells[8][i] = priceFormat(adapter.cells[8][i]);
			adapter.cells[9][i] = priceFormat(adapter.cells[9][i]);
			// Summed from the formatted text, so the totals match the displayed values.
			totalColumn1 += ArbConvert.StrToDouble(adapter.cells[1][i]);
			totalColumn2 += ArbConvert.StrToDouble(adapter.cells[2][i]);
			totalColumn3 += ArbConvert.StrToDouble(adapter.cells[3][i]);
			adapter.rowStates[i].guid2 = adapter.cells[13][i];
			adapter.rowStates[i].guid3 = adapter.cells[14][i];
			// Reset first so a row whose balance is exactly zero keeps this background.
			adapter.bgColors[i] = -1;
			double rowBalance = ArbConvert.StrToDouble(adapter.cells[4][i])
					- ArbConvert.StrToDouble(adapter.cells[5][i]);
			if (rowBalance < 0.0) {
				adapter.fgColors[i] = normalColor;
				adapter.bgColors[i] = -16744447;
			} else if (rowBalance > 0.0) {
				adapter.fgColors[i] = -2;
				adapter.bgColors[i] = Color.RED;
			}
		}
		showMessageOnUi(0, getLang(R.string.report_debit_total) + ": " + priceFormat(totalColumn1, true));
		showMessageOnUi(1, getLang(R.string.report_credit_total) + ": " + priceFormat(totalColumn2, true));
		showMessageOnUi(2, getLang(R.string.bal_remaining) + ": " + priceFormat(totalColumn3, true));
	}

	/**
	 * Linear case-insensitive search by account GUID; the first match wins, and a missing account
	 * or unloaded array gives 0. A null argument throws on toUpperCase.
	 */
	public final double getPeriodCredit(String billGuid) {
		if (periodBalances == null)
			return 0.0;
		String upper = billGuid.toUpperCase();
		for (int i = 0; i < periodBalances.length; ++i)
			if (periodBalances[i].accountGuid.toUpperCase().equals(upper))
				return periodBalances[i].credit;
		return 0.0;
	}

	/**
	 * Same lookup as getPeriodCredit, returning the debit side.
	 */
	public final double getPeriodDebit(String billGuid) {
		if (periodBalances == null)
			return 0.0;
		String upper = billGuid.toUpperCase();
		for (int i = 0; i < periodBalances.length; ++i)
			if (periodBalances[i].accountGuid.toUpperCase().equals(upper))
				return periodBalances[i].debit;
		return 0.0;
	}

	/**
	 * Same lookup over previousBalances, returning the credit side.
	 */
	public final double getPreviousCredit(String billGuid) {
		if (previousBalances == null)
			return 0.0;
		String upper = billGuid.toUpperCase();
		for (int i = 0; i < previousBalances.length; ++i)
			if (previousBalances[i].accountGuid.toUpperCase().equals(upper))
				return previousBalances[i].credit;
		return 0.0;
	}

	/**
	 * Same lookup over previousBalances, returning the debit side.
	 */
	public final double getPreviousDebit(String billGuid) {
		if (previousBalances == null)
			return 0.0;
		String upper = billGuid.toUpperCase();
		for (int i = 0; i < previousBalances.length; ++i)
			if (previousBalances[i].accountGuid.toUpperCase().equals(upper))
				return previousBalances[i].debit;
		return 0.0;
	}
}
