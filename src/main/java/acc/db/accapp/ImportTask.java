/*
 * Imports one CSV file into the app database on a background thread. tableKind maps codes 5 to 18
 * to a table name, and CsvTableManager does the import. After a Materials import, empty GUIDs are
 * fixed. The progress dialog is cancelled whether the import succeeds or fails.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

// Runs a data import off the UI thread. The table kind selects the target
// table; the progress dialog is cancelled after the import.
public final class ImportTask extends Thread {
	/**
	 * Used only after a Materials import, as the argument to fixEmptyGuids.
	 */
	public final ImportExport imporExport;
	public final int tableKind;
	public final String filePath;
	public final ProgressDialog progressDialog;

	public ImportTask(ImportExport importExport, int table, String path, ProgressDialog dialog) {
		tableKind = table;
		filePath = path;
		imporExport = importExport;
		progressDialog = dialog;
	}

	@Override
	public final void run() {
		try {
			CsvTableManager db = new CsvTableManager(AppContext.getDatabase(), StoragePaths.getDatabaseFolder());
			// Codes outside 5 to 18 import nothing, but the finally block still cancels the
			// dialog.
			if (tableKind == 5) {
				db.importCsvFile("Accounts", filePath, false);
			} else if (tableKind == 6) {
				db.importCsvFile("Customers", filePath, false);
			} else if (tableKind == 7) {
				db.importCsvFile("Hosts", filePath, false);
			} else if (tableKind == 8) {
				db.importCsvFile("Tables", filePath, false);
			} else if (tableKind == 9) {
				db.importCsvFile("Parts", filePath, false);
			} else if (tableKind == 10) {
				db.importCsvFile("Groups", filePath, false);
			} else if (tableKind == 11) {
				db.importCsvFile("Materials", filePath, false);
				// Runs only if the Materials import did not throw.
				ImportExport.fixEmptyGuids(imporExport);
			} else if (tableKind == 12) {
				db.importCsvFile("Stores", filePath, false);
			} else if (tableKind == 13) {
				db.importCsvFile("Notes", filePath, false);
			} else if (tableKind == 14) {
				db.importCsvFile("Printers", filePath, false);
			} else if (tableKind == 15) {
				db.importCsvFile("Taxes", filePath, false);
			} else if (tableKind == 16) {
				db.importCsvFile("Employees", filePath, false);
			} else if (tableKind == 17) {
				db.importCsvFile("SalarySystems", filePath, false);
			} else if (tableKind == 18) {
				db.importCsvFile("Gallery", filePath, false);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc1129", e);
		} finally {
			// Runs on error too, so the dialog never stays open; the cancel is called from this
			// background thread.
			progressDialog.cancel();
		}
	}
}
