/*
 * Dialog button listener that starts a new BackgroundTask4 built from the stored screen, flag and
 * task id on every press; which button was pressed is ignored, so repeated clicks start repeated
 * tasks.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class StartTaskClickListener implements DialogInterface.OnClickListener {
    public final PartSelectionScreen task;
    public final boolean showResult;
    public final int taskId;

    public StartTaskClickListener(PartSelectionScreen partSelectionScreen, boolean z, int i) {
        this.task = partSelectionScreen;
        this.showResult = z;
        this.taskId = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        BackgroundTask4 task = new BackgroundTask4(this.task, this.showResult, this.taskId);
        task.start();
    }
}
