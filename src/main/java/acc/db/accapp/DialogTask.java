/*
 * Runs one of two jobs on a worker thread and closes the given progress dialog when it finishes.
 * Type 0 fills the preview holder's report with its activity, display name, preview flag and
 * printer name (taken from text), then asks it for bitmaps. Any other type checks permission,
 * passes text and flag to RoleSystemDialog.updateRoleSystem and reloads the role system's list.
 * Failures are logged rather than rethrown.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

import pos.ui.RoleSystemDialog;

public final class DialogTask extends Thread {
    public final Object owner;
    public final String text;
    public final boolean flag;
    public final ProgressDialog dialog;
    public final int taskType; // 0 = bill preview, otherwise role system

    public DialogTask(Object owner, String text, boolean flag,
                      ProgressDialog dialog, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
        this.text = text;
        this.flag = flag;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                try {
                    BillPreview holder = (BillPreview) owner;
                    BillReportBase report = holder.callback;
                    ScreenBaseActivity activity = holder.activity;
                    String displayName = BillPreview.getDisplayName(holder);
                    String printerName = this.text;
                    boolean preview = this.flag;
                    // All four report fields are set from the holder and this task before
                    // getBitmaps runs, so rendering uses these values.
                    report.context = activity;
                    report.printName = displayName;
                    report.isPreview = preview;
                    report.printerName = printerName;
                    report.getBitmaps(3);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc359", e);
                } finally {
                    // dismiss in finally closes the dialog whether or not rendering failed.
                    dialog.dismiss();
                }

                break;
            default: {
                RoleSystem roleSystem = (RoleSystem) this.owner;
                Dialog progress = this.dialog;

                try {
                    if (!AppContext.hasPermission(roleSystem)) {
                        AppContext.showMessage(R.string.msg_no_connection);
                        // Returning inside try still runs the finally block, so the progress
                        // dialog is cancelled on this path too.
                        return;
                    }

                    RoleSystemDialog loader = roleSystem.listLoader;
                    String text = this.text;
                    boolean flag = this.flag;
                    // getClass() throws NullPointerException when listLoader is null; the update
                    // itself is a static call that does not use the instance.
                    loader.getClass();
                    RoleSystemDialog.updateRoleSystem(text, flag);
                    roleSystem.loadPosList(false);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc526", ex);
                } finally {
                    progress.cancel();
                }
            }
        }
    }
}
