/*
 * Runnable, meant for the UI thread, that either shows a message (mode 0) or hands the text to the
 * main activity's setDemo (any other mode).
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class ApplyTextRunnable implements Runnable {
	public final int mode;
	public final String text;

	public ApplyTextRunnable(String msg, int typeIndex) {
		mode = typeIndex;
		text = msg;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				String chkvalue = text;
				try {
					// Translation is only attempted once a language is set. Otherwise the raw text
					// is shown.
					if (AppContext.lang == null) {
						AppContext.showMessage(chkvalue);
					} else {
						chkvalue = AppContext.translate(chkvalue);
						AppContext.showMessage(chkvalue);
					}
				} catch (Exception ex) {
					ArbGlobal.addError("DB132", ex);
				}
				break;
			default:
				AppContext.mainActivity.setDemo(text);
		}
	}
}
