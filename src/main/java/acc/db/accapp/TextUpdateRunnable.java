/*
 * Applies a string to a DbLookupEditText in one of three ways picked by the action code: 0 sets it
 * as text, 1 opens a search with it, and any other code sets it as the GUID, logging failures as
 * Acc458.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class TextUpdateRunnable implements Runnable {

	public final int action;
	public final DbLookupEditText view;
	public final String text;

	public TextUpdateRunnable(DbLookupEditText view, String text, int action) {
		this.action = action;
		this.view = view;
		this.text = text;
	}

	@Override
	public final void run() {
		switch (action) {
		case 0:
			view.setText(text);
			break;
		case 1:
			view.showSearch(text, "", false, true);
			break;
		default:
			try {

				view.setGUID(text);
			} catch (Exception e1) {

				ArbGlobal.addError("Acc458", e1);
			}
			break;
		}
	}

}
