/*
 * Preview for the recycle-bin entry report. setFilter parses each row's debit and credit, adds
 * them to running totals and rewrites them as formatted prices. It also copies the row's entry
 * GUID from column 10 into its row state. onFilterChanged takes an entry GUID and, in one
 * transaction, clears the recycle-bin flag on the linked bond, the linked bill and the entry
 * itself. It then drops that row from the list.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class DeletedBondPreview extends ReportPreview
{
	@Override
	public final void setFilter(final ReportAdapter adapter)
	{
		// Totals start at zero, so an empty result still shows 0 for debtor and creditor.
		double debit, credit, totalDebit = 0, totalCredit = 0;
		
		try {
			// cells is indexed column first, so cells[0].length is the row count. Columns 4, 5 and
			// 10 line up with Debit, Credit and EntryBondGUID in the order
			// DeletedBondReport.onLoadData adds them.
			for (int i = 0; i < adapter.cells[0].length; i++)
			{
				debit = ArbConvert.StrToDouble(adapter.cells[4][i]);
				credit = ArbConvert.StrToDouble(adapter.cells[5][i]);
				
				totalDebit += debit;
				totalCredit += credit;
				
				// Each value is parsed before its cell is overwritten with formatted text, so the
				// totals use the raw numbers.
				adapter.cells[4][i] = priceFormat(debit);
				adapter.cells[5][i] = priceFormat(credit);
				
				// Both row-state GUID slots receive the same entry GUID.
				adapter.rowStates[i].guid4 = adapter.rowStates[i].guid13 = adapter.cells[10][i];
			}
			
			showMessageOnUi(0, getLang(R.string.debtor) + ": " + priceFormat(totalDebit, true));
			showMessageOnUi(1, getLang(R.string.creditor) + ": " + priceFormat(totalCredit, true));
			
		} catch (Exception ex) {
			ArbGlobal.addError("Acc472", ex);
		}
	}
	
	@Override
	public final void onFilterChanged(final String item_guid)
	{
		// The bond, bill and entry updates share one transaction; an exception rolls all of them
		// back, so a partial restore is undone.
		AppContext.getDatabase().transactionBegin();
		
		ArbDbCursor cur = null;
		try
		{
			String sqlSelect = " select Bonds.GUID, Bonds.BondsPatternsGUID, BondsPatterns.Type from Bonds ";
			sqlSelect += " inner join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID";
			sqlSelect += " where Bonds.EntryGUID = '" + item_guid + "'";
	
			cur = AppContext.getDatabase().rawQuery(sqlSelect);
	
			cur.moveToFirst();
			
			// Only the first bond linked to the entry is restored, and the step is skipped when
			// there is none.
			if (!cur.isAfterLast())
			{
				final String bondGuid = cur.getGuid("GUID");
				
				String sqlUpdate = " update Bonds set ";
				sqlUpdate += " IsRecycleBin = ?, "; 
				sqlUpdate += " DeviceSave = ?, "; 
				sqlUpdate += " ModifiedDate = ?, ";
				sqlUpdate += " UserGUID = ? ";
				sqlUpdate += " where GUID = ? ";
				ArbDbStatement stmt = AppContext.getDatabase().compileStatement(sqlUpdate);
				// k tracks placeholder positions, so the binds must follow the order of the ?
				// marks: flag, device, time, user, then the WHERE GUID.
				int k = 0;
				stmt.bindBool(++k, false);
				stmt.bindInt(++k, AppContext.getDeviceSave());
				stmt.bindDateTime(++k, AppContext.getDateTimeNow());
				stmt.bindGuid(++k, AppContext.currentUserGuid);
				
				stmt.bindGuid(++k, bondGuid);
				stmt.executeUpdate();
			}
			
			cur.close();
			// cur is cleared before the next query, so that if rawQuery throws, the finally block
			// does not close the already closed cursor again.
			cur = null;
			sqlSelect = " select GUID, BillsPatternsGUID from Bills where EntryGUID = '" + item_guid + "'";
			cur = AppContext.getDatabase().rawQuery(sqlSelect);
			cur.moveToFirst();
			
			// The linked bill gets the same treatment as the bond: only the first match is
			// updated, and none is skipped.
			if (!cur.isAfterLast())
			{
				final String billGuid = cur.getGuid("GUID");
				
				String sqlUpdate = " update Bills set ";
				sqlUpdate += " IsRecycleBin = ?, "; 
				sqlUpdate += " DeviceSave = ?, "; 
				sqlUpdate += " ModifiedDate = ?, ";
				sqlUpdate += " UserGUID = ? ";
				sqlUpdate += " where GUID = ? ";
				ArbDbStatement stmt = AppContext.getDatabase().compileStatement(sqlUpdate);
				int k = 0;
				stmt.bindBool(++k, false);
				stmt.bindInt(++k, AppContext.getDeviceSave());
				stmt.bindDateTime(++k, AppContext.getDateTimeNow());
				stmt.bindGuid(++k, AppContext.currentUserGuid);
				
				stmt.bindGuid(++k, billGuid);
				stmt.executeUpdate();
			}

			// The entry row is updated whether or not a bond or bill was found; unlike those two,
			// it gets no DeviceSave value.
			String sqlUpdate = " update EntryBonds set ";
			sqlUpdate += " IsRecycleBin = ?, "; 
			sqlUpdate += " ModifiedDate = ?, ";
			sqlUpdate += " UserGUID = ? ";
			sqlUpdate += " where GUID = ? ";
			ArbDbStatement stmt = AppContext.getDatabase().compileStatement(sqlUpdate);
			int k = 0;
			stmt.bindBool(++k, false);
			stmt.bindDateTime(++k, AppContext.getDateTimeNow());
			stmt.bindGuid(++k, AppContext.currentUserGuid);
			
			stmt.bindGuid(++k, item_guid);
			stmt.executeUpdate();

			// The restored row is removed from the displayed list before the commit.
			filter.removeRow(item_guid);
			
			AppContext.getDatabase().transactionSuccess();
			
		} catch (Exception ex) {
			ArbGlobal.addError("Acc472", ex); 
			AppContext.getDatabase().transactionRollback();
		} finally {
			if (cur != null)
				cur.close();
		}
	}
}
