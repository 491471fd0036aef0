/*
 * Produces the printed tax report for the sales records carrying one tax ID and returns its pages
 * as bitmaps from getBitmaps. When isEnabled is set, a server procedure builds the rows and its
 * cursor is rendered directly. Otherwise a local query sums quantity, amount and VAT per material
 * and VAT rate, and buildTaxSummary reshapes that cursor into an in-memory cursor of group header
 * rows, optional item rows and payment totals. Both paths give the cursor to
 * ReportTemplateRenderer under the MigrateTax template, together with the language, report type,
 * page index and grouping flag held in the fields. An empty result or any error yields null.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.print.ReportTemplateRenderer;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class TaxPrintReport extends BillReportBase {
	/**
	 * Inputs read by getBitmaps: taxId selects the Pos rows, and the other three are passed to the
	 * renderer unchanged.
	 */
	public int taxId;
	public int reportType;
	public int pageIndex;
	public boolean groupByItems;

	@Override
	public final Bitmap[] getBitmaps(int marginSpace) {
		Bitmap[] result;
		try {
			int taxId = this.taxId;
			ArbDbCursor sourceRow = null;
			ArbDbCursor taxRow = null;
			try {
				// This option, which defaults to true, decides whether buildTaxSummary adds item
				// rows under each group header, and it is sent to the procedure as a flag.
				final boolean includeItems = AppOptions.getBoolOption("merger_and_send_billing_155", Boolean.TRUE);
				String stmt;
				boolean isCloudbase = isEnabled ;
				if (isCloudbase) {
					// The procedure receives the tax ID, the item and Arabic flags, and then seven
					// titles translated into the primary language.
					stmt = "exec proMigrateTaxPrint ";
					stmt += Integer.toString(taxId);
					stmt += ", " + SqlQuoting.boolToFlag(includeItems);
					stmt += ", " + SqlQuoting.boolToFlag(isArabic);
					stmt += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.Calculation_of_the_tax_on_sales));
					stmt += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.Societys_tax_refund));
					stmt += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.Tax_total_summary));
					stmt += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.Details_of_the_tax_brackets_on_sales));
					stmt += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.PosId));
					stmt += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.Name_of_registered_taxpayer));
					stmt += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.investor_Id));
				} else {
					// QtyItems divides quantity plus bonus by the material's factor for Unity 1 to
					// 4, and by 1 for any other Unity; Qty 24, bonus 0, Unity 1 and Unit2Fact 12
					// give 2. TotalItemsBeforeVAT leaves out the bonus: 24/12 at price 5, plus
					// extra 1, minus discount 2, gives 9.
					stmt = " select "	+
							( groupColumns()	+
							 materialColumns()	+
						"   sum( "	+
						"    (PosItems.Qty + PosItems.BonusQty) "	+
						"    / "	+
						"    case PosItems.Unity "	+
						"         When 1 then Materials.Unit2Fact "	+
						"         When 2 then Materials.Unit3Fact "	+
						"         When 3 then Materials.Unit4Fact "	+
						"         When 4 then Materials.Unit5Fact "	+
						"         else 1 "	+
						"      end "	+
						"   ) as QtyItems, "	+
						"       sum( "	+
						"    (PosItems.Qty "	+
						"    / "	+
						"    case PosItems.Unity "	+
						"         When 1 then Materials.Unit2Fact "	+
						"         When 2 then Materials.Unit3Fact "	+
						"         When 3 then Materials.Unit4Fact "	+
						"         When 4 then Materials.Unit5Fact "	+
						"         else 1 "	+
						"      end) "	+
						"    * PosItems.Price "	+
						"    + PosItems.Extra "	+
						"    - PosItems.Disc "	+
						"   ) as TotalItemsBeforeVAT, "	+
						"    sum(PosItems.Vat) as VATValueItems, "	+
						"   PosItems.VATCelsius as VATRateItems "	+
						" from Pos "	+
						"  inner join PosItems on PosItems.ParentGUID = Pos.GUID "	+
						"    inner join Materials on Materials.GUID = PosItems.MaterialGUID "	+
						"  inner join Groups on Groups.GUID = Materials.GroupGUID "	+
						" where Pos.TaxID = "
						);
				stmt += Integer.toString(taxId);
				// Grouping by material and by PosItems.VATCelsius means that one material sold at
				// two rates yields two rows.
				stmt += " group by "	+
						" Groups.Ord, "	+
						" Groups.Code, "	+
						" Groups.Name, "	+
						" Groups.LatinName, "	+
						" Materials.GUID, "	+
						" Materials.Ord, "	+
						" Materials.Code, "	+
						" Materials.Name, "	+
						" Materials.LatinName, "	+
						" Materials.Weigh, "	+
						" Materials.Size, "	+
						" Materials.Form, "	+
						" Materials.Unity, "	+
						" Materials.Notes, "	+
						" PosItems.VATCelsius "	+
						" order by Groups.Ord, Groups.Code, Materials.Ord, Materials.Name, Materials.LatinName ";
			}
				// A result with zero rows ends with null, and the finally block still closes the
				// cursor.
				sourceRow = AppContext.getDatabase().rawQuery(stmt);
				sourceRow.moveToFirst();

				if (sourceRow.getCountRow() == 0)
					return null;

				if (!isCloudbase) {
					// Locally, the per-item cursor is only the input: buildTaxSummary reshapes it,
					// and the reshaped cursor is what gets printed.
					taxRow = buildTaxSummary(sourceRow, taxId, includeItems);
					result = printCursor(new ReportTemplateRenderer(taxRow , "MigrateTax", isArabic, reportType, pageIndex, this.groupByItems), marginSpace, taxRow);
				}
				else
					result = printCursor(new ReportTemplateRenderer(sourceRow , "MigrateTax", isArabic, reportType, pageIndex, this.groupByItems), marginSpace, sourceRow);
			} finally {
				// Both cursors are closed after printing, whether it succeeded or threw.
				if (taxRow != null)
					taxRow.close();

				if (sourceRow != null)
					sourceRow.close();
			}
			return result;
		} catch (Exception exception) {
			ArbGlobal.addError("Acc606", exception);
			return null;
		}
	}

	/**
	 * Needs a source cursor with GroupName, MaterialName, MaterialLatinName, TotalItemsBeforeVAT,
	 * VATValueItems and VATRateItems columns. It first reads the date range and payment totals for
	 * the tax ID, then collects the distinct group names. For each group it writes a header row
	 * with TypeRow 0, followed, when includeItems is set, by that group's item rows with TypeRow
	 * 1.
	 */
	public static ArbDbCursor buildTaxSummary(ArbDbCursor sourceRow, int taxId, boolean includeItems) throws Exception {
		// Each total sums TotalNet for its own PayType, while cash and bank also add PayCash and
		// PayBank from every row, whatever its type. A PayType 1 sale with TotalNet 50 and PayCash
		// 20 adds 50 to TotalFutures and 20 to TotalCash.
		String summarySql = " select "
			+ " Min(DateTime) as DateFrom, "
			+ " Max(DateTime) as DateTo, "
			+ " sum( "
				+ "   case Pos.PayType "
				+ "    When 0 then Pos.TotalNet "
				+ "    else 0 "
				+ "     end + Pos.PayCash "
				+ " ) as TotalCash, "
			+ " sum( "
				+ "   case Pos.PayType "
				+ "    When 2 then Pos.TotalNet "
				+ "    else 0 "
				+ "     end + Pos.PayBank "
				+ " ) as TotalBank, "
			+ " sum( "
				+ "   case Pos.PayType "
				+ "    When 1 then Pos.TotalNet "
				+ "    else 0 "
				+ "     end "
				+ " ) as TotalFutures, "
			+ " sum( "
				+ "   case Pos.PayType "
				+ "    When 3 then Pos.TotalNet "
				+ "    else 0 "
				+ "     end "
				+ " ) as TotalCreditCard, "
			+ " sum( "
				+ "   case Pos.PayType "
				+ "    When 4 then Pos.TotalNet "
				+ "    else 0 "
				+ "     end "
				+ " ) as TotalGiftCard, "
			+ " sum( "
				+ "   case Pos.PayType "
				+ "    When 5 then Pos.TotalNet "
				+ "    else 0 "
				+ "     end "
				+ " ) as TotalPayPal "
			+ " from Pos "
			+ " where Pos.TaxID = ";
		summarySql += Integer.toString(taxId);

		ArbDbCursor summaryRow = null;
		String fromDate = "";
		String toDate = "";
		double cashTotal = 0.0;
		double bankTotal = 0.0;
		double futuresTotal = 0.0;
		double creditCardTotal = 0.0;
		double giftCardTotal = 0.0;
		double payPalTotal = 0.0;
		try {
			summaryRow = AppContext.getDatabase().rawQuery(summarySql);
			summaryRow.moveToFirst();
			// Without a summary row the dates stay empty and every payment total stays zero.
			if (!summaryRow.isAfterLast()) {
				fromDate = summaryRow.getDateTime("DateFrom");
				toDate = summaryRow.getDateTime("DateTo");
				cashTotal = summaryRow.getDouble("TotalCash");
				bankTotal = summaryRow.getDouble("TotalBank");
				futuresTotal = summaryRow.getDouble("TotalFutures");
				creditCardTotal = summaryRow.getDouble("TotalCreditCard");
				giftCardTotal = summaryRow.getDouble("TotalGiftCard");
				payPalTotal = summaryRow.getDouble("TotalPayPal");
			}
		} finally {
			if (summaryRow != null)
				summaryRow.close();
		}

		// "-/-" marks an unused group slot
		String[] groupNames = new String[sourceRow.getCountRow()];
		for (int index = 0; index < groupNames.length; ++index)
			groupNames[index] = "-/-";

		sourceRow.moveToFirst();
		// Group names are kept in order of first appearance, and groupNames has one slot per
		// source row.
		int groupCount = 0;
		// Rows in groups A, A, B leave groupNames as A, B, -/- with groupCount 2; sizing the array
		// by row count leaves room even when every row has its own group.
		while (!sourceRow.isAfterLast()) {
			String groupName = sourceRow.getStr("GroupName");
			boolean found = false;
			for (int index = 0; index < groupNames.length; ++index) {
				if (groupNames[index].equals(groupName)) {
					found = true;
					break;
				}
			}
			if (!found) {
				groupNames[groupCount] = groupName;
				++groupCount;
				ArbGlobal.addMes("groupName: " + groupName);
			}
			sourceRow.moveToNext();
		}

		// One header per group, plus one row per source row when items are included: 2 groups over
		// 3 rows give 5 rows, or 2 without items.
		int rowCount = groupCount;
		if (includeItems)
			rowCount += sourceRow.getCountRow();
		ArbDbCursor renderRow = AppContext.getDatabase().memoryQuery(rowCount);

		sourceRow.moveToFirst();
		int columnCount = sourceRow.getColumnCount();
		// Every source column is copied with its type and then the report columns are added,
		// because the rows below copy values by column name.
		for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
			String columnName = sourceRow.getColumnName(columnIndex);
			renderRow.AddColumns(sourceRow.getFieldType(columnName), columnName);
		}
		renderRow.AddColumns(ArbSQLClass.TypeField.Integer, "TypeRow");
		renderRow.AddColumns(ArbSQLClass.TypeField.Integer, "TaxID");
		renderRow.AddColumns(ArbSQLClass.TypeField.DateTime, "DateFrom");
		renderRow.AddColumns(ArbSQLClass.TypeField.DateTime, "DateTo");
		renderRow.AddColumns(ArbSQLClass.TypeField.String, "Name");
		renderRow.AddColumns(ArbSQLClass.TypeField.String, "LatinName");
		renderRow.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsAfterVAT");
		renderRow.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsBeforeVATTotal");
		renderRow.AddColumns(ArbSQLClass.TypeField.Double, "VATValueItemsTotal");
		renderRow.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsAfterVATTotal");
		renderRow.AddColumns(ArbSQLClass.TypeField.Double, "TotalCash");
		renderRow.AddColumns(ArbSQLClass.TypeField.Double, "TotalBank");
		renderRow.AddColumns(ArbSQLClass.TypeField.Double, "TotalFutures");
		renderRow.AddColumns(ArbSQLClass.TypeField.Double, "TotalCreditCard");
		renderRow.AddColumns(ArbSQLClass.TypeField.Double, "TotalGiftCard");
		renderRow.AddColumns(ArbSQLClass.TypeField.Double, "TotalPayPal");
		renderRow.moveToFirst();

		double totalBefore = 0.0;
		double totalVat = 0.0;
		double totalAfter = 0.0;
		// Each group rescans the whole source cursor, so the work grows with groups times rows.
		for (int groupIndex = 0; groupIndex < groupNames.length; ++groupIndex) {
			if (groupNames[groupIndex].equals("-/-"))
				continue;

			sourceRow.moveToFirst();
			double groupBefore = 0.0;
			double groupVat = 0.0;
			double groupAfter = 0.0;
			int groupRowIndex = 0;
			boolean groupStarted = true;

			while (!sourceRow.isAfterLast()) {
				// header row of the group, its totals are filled in after the loop
				if (groupStarted) {
					// The header copies the current source row, which is the cursor's first row
					// and not necessarily one of this group. It then overwrites name, type, dates,
					// quantity and payment totals, and the other copied columns keep that row's
					// values.
					for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
						String columnName = sourceRow.getColumnName(columnIndex);
						renderRow.SetValue(columnName, sourceRow.getStr(columnIndex));
					}
					renderRow.SetValue("Name", groupNames[groupIndex]);
					renderRow.SetValue("LatinName", groupNames[groupIndex]);
					renderRow.SetValue("TypeRow", 0);
					renderRow.SetValue("TaxID", taxId);
					renderRow.SetValue("DateFrom", fromDate);
					renderRow.SetValue("DateTo", toDate);
					renderRow.SetValue("QtyItems", 0);
					renderRow.SetValue("TotalCash", cashTotal);
					renderRow.SetValue("TotalBank", bankTotal);
					renderRow.SetValue("TotalFutures", futuresTotal);
					renderRow.SetValue("TotalCreditCard", creditCardTotal);
					renderRow.SetValue("TotalGiftCard", giftCardTotal);
					renderRow.SetValue("TotalPayPal", payPalTotal);
					// The header's position is kept so the group sums can be written back after
					// the scan.
					groupRowIndex = renderRow.getIndexRow();
					renderRow.moveToNext();
					groupStarted = false;
				}

				if (sourceRow.getStr("GroupName").equals(groupNames[groupIndex])) {
					double beforeVat = sourceRow.getDouble("TotalItemsBeforeVAT");
					double vatValue = sourceRow.getDouble("VATValueItems");
					double afterVat;
					// A negative VAT is treated as included in the amount: 115 with VAT -15
					// becomes before 100, VAT 15, after 115. A positive VAT of 15 on 100 gives an
					// after-VAT amount of 115.
					if (vatValue < 0.0) {
						vatValue *= -1.0;
						afterVat = beforeVat;
						beforeVat = afterVat - vatValue;
					} else {
						afterVat = beforeVat + vatValue;
					}
					totalBefore += beforeVat;
					totalVat += vatValue;
					totalAfter += afterVat;
					groupBefore += beforeVat;
					groupVat += vatValue;
					groupAfter += afterVat;
					if (includeItems) {
						for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
							String columnName = sourceRow.getColumnName(columnIndex);
							renderRow.SetValue(columnName, sourceRow.getStr(columnIndex));
						}
						double vatRateItems = sourceRow.getDouble("VATRateItems");
						// Only negative rates are flipped; positive rates stay as copied from the
						// source.
						if (vatRateItems < 0.0)
							renderRow.SetValue("VATRateItems", vatRateItems * -1.0);
						renderRow.SetValue("Name", sourceRow.getStr("MaterialName"));
						renderRow.SetValue("LatinName", sourceRow.getStr("MaterialLatinName"));
						renderRow.SetValue("TypeRow", 1);
						renderRow.SetValue("TaxID", taxId);
						renderRow.SetValue("TotalItemsBeforeVAT", beforeVat);
						renderRow.SetValue("VATValueItems", vatValue);
						renderRow.SetValue("TotalItemsAfterVAT", afterVat);
						renderRow.SetValue("TotalCash", cashTotal);
						renderRow.SetValue("TotalBank", bankTotal);
						renderRow.SetValue("TotalFutures", futuresTotal);
						renderRow.SetValue("TotalCreditCard", creditCardTotal);
						renderRow.SetValue("TotalGiftCard", giftCardTotal);
						renderRow.SetValue("TotalPayPal", payPalTotal);
						renderRow.moveToNext();
					}
				}

				sourceRow.moveToNext();
			}

			// Moves to the group's header to store its sums, then back to the next free row so
			// that later rows do not overwrite earlier ones.
			if (groupRowIndex != -1) {
				int savedIndex = renderRow.getIndexRow();
				renderRow.moveToIndex(groupRowIndex);
				renderRow.SetValue("TotalItemsBeforeVAT", groupBefore);
				renderRow.SetValue("VATValueItems", groupVat);
				renderRow.SetValue("TotalItemsAfterVAT", groupAfter);
				renderRow.moveToIndex(savedIndex);
			}
		}

		// The grand totals are stored on the first render row only, and the source cursor is
		// rewound for the caller.
		renderRow.moveToFirst();
		renderRow.SetValue("TotalItemsBeforeVATTotal", totalBefore);
		renderRow.SetValue("VATValueItemsTotal", totalVat);
		renderRow.SetValue("TotalItemsAfterVATTotal", totalAfter);
		sourceRow.moveToFirst();
		return renderRow;
	}
}
