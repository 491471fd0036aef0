package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

// Runs a database-touching action on a background thread. `integer` selects
// the action; `str1` carries its input.
public final class AsyncDbTask extends Thread {
	public final int integer;
	public final String str1;

	public AsyncDbTask(String accountGuid, int action) {
		integer = action;
		str1 = accountGuid;
	}

	@Override
	public final void run() {
		switch (integer) {
		case 0:	// remove the account if nothing references it
			// quotes are doubled so the value stays inside the SQL literal
			String accountGuid = str1 == null ? null : str1.replace("'", "''");
			try {
				if (AppContext.getDatabase().getCount("EntryBondsItems", "AccountGUID = '" + accountGuid + "'") <= 0) {
					if (AppContext.getDatabase().getCount("Bonds", "AccountGUID = '" + accountGuid + "'") <= 0) {
						if (AppContext.getDatabase().getCount("Bills", "CustAccGUID = '" + accountGuid + "'") <= 0) {
							AppContext.getDatabase().execSQL(" delete from Accounts where GUID = '" + accountGuid + "'");
						}
					}
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc746", e);
			}
			break;
		default:// save call log
			try {
				if (AppContext.getDatabase().checkConnect()) {
					ArbDbStatement insLog = AppContext.getDatabase().compileStatement(" insert into CallLog "
							+ " (GUID, Phone, BranchGUID, DateTime) values (?, ?, ?, ?) ");
					insLog.bindGuid(1, ArbSQLGlobal.newGuid());
					insLog.bindStr(2, str1);
					insLog.bindGuid(3, AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).guid);
					insLog.bindDateTime(4, AppContext.getDateTimeNow());
					insLog.executeInsert();
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc1141", e);
			}
			break;
		}
	}
}
