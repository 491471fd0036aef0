/*
 * Runs one UI step on a BaseRecordActivity, picked by the type fixed at construction, and reads
 * and writes the owner's public fields and buttons directly. Types 0 and 6 clear the current
 * record and 7 resets the form. Types 1 and 3 post type 2, then set the navigation buttons or hide
 * the navigation bar. Type 4 sets the mode icon, 5 shows a date-out-of-period dialog, and any
 * other type syncs modified records or quits. Types 1 to 4 and the default log failures under a
 * code, while 0, 5, 6 and 7 let exceptions reach the caller.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Record screen UI steps, selected by type.
 */
public final class RecordScreenUiTask implements Runnable
{
    /**
     * Values outside 0 to 7 all take the default branch.
     */
    public final int type;
    public final BaseRecordActivity owner;
    
    public RecordScreenUiTask(final BaseRecordActivity owner, final int type)
    {
        this.type = type;
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        switch (type)
        {
            case 0:
            case 6:
                owner.clearCurrentRecord();
                return;
            case 1:
                try
                {
                    // runOnUiThread runs case 2 at once when already on the UI thread and queues
                    // it otherwise, so it may run before or after the buttons below are set.
                    owner.runOnUiThread(new RecordScreenUiTask(owner, 2));
                    // Previous and state follow hasPrevious, and last and next follow hasNext.
                    // Case 2 also sets addButton, so addButton ends with the value from whichever
                    // of the two runs last.
                    owner.prevButton.setEnabled(owner.hasPrevious);
                    owner.stateButton.setEnabled(owner.hasPrevious);
                    owner.lastButton.setEnabled(owner.hasNext);
                    owner.nextButton.setEnabled(owner.hasNext);
                    owner.addButton.setEnabled(owner.hasPrevious || owner.hasNext);
                }
                catch (Exception ex) { ArbGlobal.addError("DB014", ex); }
                return;
            case 2:
                try
                {
                    // A negative position means a new record...
                    final boolean isNew = owner.currentIndex < 0;
                    // For example, currentIndex -1 enables add and disables browse and previous,
                    // and index 0 does the reverse.
                    owner.addButton.setEnabled(isNew);
                    owner.browseButton.setEnabled(!isNew);
                    owner.previousButton.setEnabled(!isNew);
                }
                catch (Exception ex) { ArbGlobal.addError("DB014", ex); }
                return;
            case 3:
                try
                {
                    owner.runOnUiThread(new RecordScreenUiTask(owner, 2));
                    // Hides all five navigation layouts, from first to number.
                    owner.findViewById(R.id.lytNavFirst).setVisibility(View.GONE);
                    owner.findViewById(R.id.lytNavPrevious).setVisibility(View.GONE);
                    owner.findViewById(R.id.lytNavNext).setVisibility(View.GONE);
                    owner.findViewById(R.id.lytNavLast).setVisibility(View.GONE);
                    owner.findViewById(R.id.lytNavNumber).setVisibility(View.GONE);
                    // Disabled only when browse access is 1.
                    owner.addButton.setEnabled(owner.browseAccess != 1);
                }
                catch (Exception ex) { ArbGlobal.addError("DB149", ex); }
                return;
            case 4:
                try
                {
                    // securityLevel is passed unchanged; setModeIcon chooses the icon.
                    owner.setModeIcon(owner.securityLevel);
                }
                catch (Exception ex) { ArbGlobal.addError("DB189", ex); }
                return;
            case 5:
            {
                // Joins two lines, then a path of three labels separated by ">>".
                final String message = SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(owner.getLang(R.string.msg_date_out_of_period), "\n").append(owner.getLang(R.string.msg_date_out_of_period_hint)).toString(), "\n")
                        .append(owner.getLang(R.string.settings_path_settings)).append(">>").append(owner.getLang(R.string.settings_path_constants)).append(">>")
                        .append(owner.getLang(R.string.settings_path_period)).toString();
                // setCancelable(false) leaves the two buttons as the only way to close the dialog;
                // the positive one hands the owner to ExitDialogListener with kind 4.
                final AlertDialog.Builder builder = new AlertDialog.Builder(owner);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(owner.getLang(R.string.btn_open_settings), new ExitDialogListener(owner, 4));
                builder.setNegativeButton(owner.getLang(R.string.btn_close_dialog), new DialogButtonListener(3));
                builder.create().show();
                return;
            }
            case 7:
                owner.resetForm();
                return;
            default:
                try
                {
                    // Syncing needs all three conditions. For example, with sync ready but no
                    // modified data, the screen quits.
                    final boolean isActive = AppOptions.isSyncReady();
                    if (isActive && owner.isDataModified && owner.saveOnFinish)
                    {
                        // Cleared before syncing, so running this again quits instead of syncing
                        // twice.
                        owner.isDataModified = false;
                        owner.updateModifiedRecords();
                    }
                    else
                        owner.quit();
                }
                catch (Exception ex) { ArbGlobal.addError("DB031", ex); }
                return;
        }
    }
}
