/*
 * Background thread that runs one ReportPreview export or detail task, chosen by mode. It always
 * closes the progress dialog when done. Mode 0 runs the Excel export, mode 1 the PDF export, and
 * any other value the detail task.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class PreviewTask extends Thread {

	public final ProgressDialog progress;
	public final ReportPreview preview;
	public final boolean flag;
	public final int mode;
	public PreviewTask(ReportPreview page, boolean yes, ProgressDialog progressDialog,int modeINt) {
		mode = modeINt;
		preview = page;
		flag = yes;
		progress = progressDialog;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				Dialog dialog = this.progress;
				ReportPreview owner = preview;
				try {
					ReportPreview.startExcelTask(owner, this.flag);
				} catch (Exception ex) {
					ArbGlobal.addError("Acc454", ex);
				} finally {
					// Cancelled in finally so the progress dialog closes even when the task
					// throws.
					dialog.cancel();
				}
				break;
			}
			case 1: {
				Dialog dialog = this.progress;
				ReportPreview owner = preview;
				try {
					Thread.sleep(1);
					ReportPreview.startPdfTask(owner, flag);
				} catch (Exception ex) {
					ArbGlobal.addError("Acc454", ex);
				} finally {
					dialog.cancel();
				}
				break;
			}
			default: {
				Dialog dialog = this.progress;
				ReportPreview owner = preview;
				try {
					ReportPreview.startDetailTask(owner, this.flag);
				} catch (Exception ex) {
					ArbGlobal.addError("Acc454", ex);
				} finally {
					dialog.cancel();
				}
			}
		}

	}
}
