package acc.db.accapp;

import android.app.AlertDialog;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Record screen UI steps, selected by type.
 */
public final class UiUpdateTask4 implements Runnable
{
    public final int type;
    public final BaseRecordActivity owner;
    
    public UiUpdateTask4(final BaseRecordActivity owner, final int type)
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
                    owner.runOnUiThread(new UiUpdateTask4(owner, 2));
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
                    owner.addButton.setEnabled(isNew);
                    owner.browseButton.setEnabled(!isNew);
                    owner.previousButton.setEnabled(!isNew);
                }
                catch (Exception ex) { ArbGlobal.addError("DB014", ex); }
                return;
            case 3:
                try
                {
                    owner.runOnUiThread(new UiUpdateTask4(owner, 2));
                    // 8 is View.GONE.
                    owner.findViewById(2131363527).setVisibility(8);
                    owner.findViewById(2131363577).setVisibility(8);
                    owner.findViewById(2131363580).setVisibility(8);
                    owner.findViewById(2131363669).setVisibility(8);
                    owner.findViewById(2131363474).setVisibility(8);
                    // Disabled only when browse access is 1.
                    owner.addButton.setEnabled(owner.browseAccess != 1);
                }
                catch (Exception ex) { ArbGlobal.addError("DB149", ex); }
                return;
            case 4:
                try
                {
                    owner.setModeIcon(owner.securityLevel);
                }
                catch (Exception ex) { ArbGlobal.addError("DB189", ex); }
                return;
            case 5:
            {
                // Joins two lines, then a path of three labels separated by ">>".
                final String message = SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(owner.getLang(2131887748), "\n").append(owner.getLang(2131887747)).toString(), "\n")
                        .append(owner.getLang(2131888501)).append(">>").append(owner.getLang(2131886973)).append(">>")
                        .append(owner.getLang(2131886915)).toString();
                final AlertDialog.Builder builder = new AlertDialog.Builder(owner);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(owner.getLang(2131887270), new ExitDialogListener(owner, 4));
                builder.setNegativeButton(owner.getLang(2131886906), new DialogButtonListener(3));
                builder.create().show();
                return;
            }
            case 7:
                owner.resetForm();
                return;
            default:
                try
                {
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
