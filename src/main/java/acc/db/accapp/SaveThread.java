/*
 * Saves a bond for a BondsSmart screen on its own thread and closes the wait dialog on each path.
 * The constructor taking the View second sets mode 0, a full save; the one taking the View last
 * sets mode 1, which only runs the after-save step. A full save tries saveEdit, then saveNew,
 * inside one database transaction. The after-save step runs only when a save succeeded and no
 * exception forced a rollback.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class SaveThread extends Thread {

	public final int mode;
	public final BondsSmart smart;
	public final View view;
	public final boolean showDialog;
	public final boolean printAfter;
	public final boolean closeAfter;

	public SaveThread(BondsSmart smart, boolean showDialog,
                           boolean printAfter, boolean closeAfter,
                           View view) {
		mode = 1;
		this.smart = smart;
		this.showDialog = showDialog;
		this.printAfter = printAfter;
		this.closeAfter = closeAfter;
		this.view = view;
	}

	public SaveThread(BondsSmart smart, View view, boolean showDialog, boolean printAfter,
			boolean closeAfter) {
		mode = 0;
		this.smart = smart;
		this.view = view;
		this.showDialog = showDialog;
		this.printAfter = printAfter;
		this.closeAfter = closeAfter;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				final BondsSmart w = smart;
				final View v = view;
				// When canSave refuses, nothing is written and only the wait dialog is closed.
				if (!w.canSave(v)) {
					w.closeDialogWait(v);
				} else {
					boolean ok = false;
					boolean isNew = false;
					String guid = w.currentGuid;
					int number = w.currentIndex;
					try {
						AppContext.getDatabase().transactionBegin();
						if (w.saveEdit()) {
							ok = true;
							isNew = false;
							guid = w.currentGuid;
							number = w.currentIndex;
						} else if (w.saveNew(false, false)) {
							ok = true;
							isNew = true;
							guid = w.currentGuid;
							number = w.currentIndex;
						} else {
							ok = false;
							isNew = false;
						}
						if (ok && isNew) {
							w.onNewSaved(guid);
						}
						// The transaction is committed even when neither save succeeded, since
						// that case throws no exception.
						AppContext.getDatabase().transactionSuccess();
					} catch (Exception e) {
						ArbGlobal.addError("Acc685", e);
						ok = false;
						AppContext.getDatabase().transactionRollback();
						AppContext.handleSaveError(w);
					} finally {
						// ok is cleared when the transaction is rolled back, so only a committed save
						// reaches the follow-up
						try {
							if (ok) {
								String msg = AppContext.pendingMessage;
								boolean clos = closeAfter;
								AccountSnapshot pp = BondsSmart.snapshotAccount(w);
								w.processSaved(showDialog, msg, printAfter, clos, pp);
								// With isNewAfterAdd set, a blank bond follows; otherwise the
								// saved bond is reloaded by the number and guid captured after the
								// save.
								if (AppOptions.isNewAfterAdd) {
									w.newBond();
								} else {
									w.loadBond(number, guid);
								}
								w.refreshView();
							}
						} catch (Exception e) {
							ArbGlobal.addError("Acc1130", e);
						} finally {
							w.closeDialogWait(v);
						}
					}
				}
				break;
			}
			default:
				// Mode 1 skips the database work and runs only the after-save processing.
				final View v = view;
				final BondsSmart w = smart;
				try {
					final String msg = AppContext.pendingMessage;
					final boolean clos = closeAfter;
					final AccountSnapshot pp = BondsSmart.snapshotAccount(w);
					w.processSaved(showDialog, msg, printAfter, clos, pp);
				} catch (Exception e) {
					ArbGlobal.addError("Acc1130", e);
				} finally {
					w.closeDialogWait(v);
				}
				break;
		}
	}
}
