/*
 * Background thread that prints one report through AppPrintManager with a copy count of 1 and
 * SettingsActivity.countPrint. It can then send the order on for automatic printing. All
 * constructor values are fixed when the thread is created, and any failure is logged.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosReceiptPrintThread extends Thread {

	public final ScreenBaseActivity owner;
	public final boolean withPreview;
	public final String reportName;
	public final String reportTitle;
	public final AppPrintManager printer;
	public final String filterText;
	public final boolean flagF;
	public final boolean flagG;
	public final boolean flagH;
	public final AccountSnapshot printSettings;
	public final boolean autoPrint;
	public final boolean printerReady;

	public PosReceiptPrintThread(AppPrintManager  printerPage,ScreenBaseActivity own, String values, String title, boolean preview,
			   String filterT, boolean flagf, boolean flagg, boolean flagh,
			   AccountSnapshot printState, boolean print, boolean ready) {
		printer = printerPage;
		owner = own;
		reportName = values;
		reportTitle = title;
		withPreview = preview;
		filterText = filterT;
		flagF = flagf;
		flagG = flagg;
		flagH = flagh;
		printSettings = printState;
		autoPrint = print;
		printerReady = ready;
	}

	@Override
	public final void run() {
		ScreenBaseActivity ownerScreen = owner;
		AppPrintManager printerPage = printer;
		try {
			printerPage.printDocument(ownerScreen, reportName, reportTitle, 1,
									  withPreview, filterText, flagF, flagG, flagH,
									  printSettings, SettingsActivity.countPrint);

			// Follow-up printing needs all three conditions: autoPrint set, the printer ready, and
			// a single session. It then uses the socket path when socket printing is active, or
			// printParts otherwise.
			if (autoPrint && printerReady && AppOptions.isSingleSession()) {
				if (AppState.isSocketPrint()) {
					AppContext.mainActivity.setPrintOrderSocket(reportName);
				} else {
					AppPrintManager.printParts(printerPage, ownerScreen,reportName, null,
											 withPreview, flagG, flagH);
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc495", ex);
		}
	}
}
