/*
 * Runnable that carries two untyped values and a flag, and branches on kind in run. Kind 2 queues
 * a change_tables network job when change tracking is on and the database is MSSQL. Kind 1 sets
 * the automatic-log option and shows the database list, creating the activity's DatabaseManager on
 * first use. Kind 0 re-enables a view and, when the flag is set, dismisses the wait dialog; other
 * kinds handle a printer connection failure. What api and activity1 must hold depends on kind, and
 * a wrong type throws ClassCastException.
 */
package acc.db.accapp;

import android.view.View;

import app.printer.PrinterConnection;
import app.printer2.BasePrinter;
import app.printer2.GoldenPrinter;
import app.printer2.PrinterDiscoveryListener;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class TaskRunnable implements Runnable {
	public final Object api;
	public final Object activity1;
	public final boolean flag;
	public final int kind;

	public TaskRunnable(Object target, Object argument, boolean flag, int kind) {
		this.kind = kind;
		api = target;
		this.activity1 = argument;
		this.flag = flag;
	}

	/**
	 * For kind 2, the string named api is stored in activity1 and guid in api, and run reads them
	 * back the same way.
	 */
	public TaskRunnable(String api, String guid, boolean save) {
		kind = 2;
		this.activity1 = api;
		this.api = guid;
		this.flag = save;
	}

	public TaskRunnable(AccountBaseActivity activity, boolean logAutomatically, String databaseName) {
		kind = 1;
		this.api = activity;
		this.flag = logAutomatically;
		this.activity1 = databaseName;
	}

	@Override
	public void run() {
		switch (kind) {
			case 2: {
				try {
					String api = (String) activity1;
					String guid = (String) this.api;
					boolean save = flag;
					try {
						if (AppOptions.trackChanges && AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
							AppPrintManager.queueNetworkJob("change_tables", api, "00000000-0000-0000-0000-000000000000", guid, save);
						}
					} catch (Exception e) {
						ArbGlobal.addError("Acc116", e);
					}
				} catch (Exception e) {
					ArbGlobal.addError("Acc991", e);
				}
				break;
			}
			case 1:
				try {
					AccountBaseActivity sub = (AccountBaseActivity) api;
					AppOptions.setLogAutomatically(flag);

					if (sub.databaseManagement == null) {
						sub.databaseManagement =
							new DatabaseManager();
						sub.databaseManagement.showDatabaseList(
							(String) activity1);
					} else {
						sub.databaseManagement.showDatabaseList(
							(String) activity1);
					}
				} catch (Exception e) {
					ArbGlobal.addError("DB204", e);
				}
				break;
			case 0:
				// This cast sits outside both try blocks, so a wrong api type escapes run; a null
				// view is simply skipped.
				ChangeTrackingActivity actd = (ChangeTrackingActivity) api;
				try {
					View v = (View) activity1;
					if (v != null) {
						v.setEnabled(true);
					}
				} catch (Exception e) {
					ArbGlobal.addError("DB031", e);
				}

				try {
					if (flag) {
						if (actd.waitDialog != null && actd.waitDialog.isShowing()) {
							actd.waitDialog.dismiss();
						}
					}
				} catch (Exception e) {
					ArbGlobal.addError("DB150", e);
				}
				break;

			default:
				// Kind 3 and up: printer connect failure. session.context must be a GoldenPrinter,
				// since the cast throws otherwise and nothing here catches it.
				final PrinterDiscoveryListener session = ((PrinterConnection) api).callback;
				Exception error = (Exception) activity1;
				final BasePrinter printer = (GoldenPrinter) session.context;

				printer.deviceOpened = false;
				// When the flag is clear, the printer is only marked closed, with no setting saved
				// and no message.
				if (flag) {
					BasePrinter.saveSetting(R.string.msg_printer_not_connected,
						printer.deviceName, false);

					if (error != null) {
						BasePrinter.logMessage(error.getMessage());
					}
					BasePrinter.logMessage("No connectable device");
					printer.showMessage(R.string.msg_printer_disconnected);
				}
				break;

		}
	}
}
