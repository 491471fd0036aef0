/*
 * Applies a RecordState result to the CustomerInfoDialog reached through the owning ActionThread3,
 * in one of two modes. Mode 0 updates the dialog's message, count and status texts from
 * result.index; any other mode stores result.text as the record code, saves settings, shows a
 * message and restarts the app. Each mode logs its own failures under a separate code.
 */
package acc.db.accapp;

import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class SyncStatusTask
    implements Runnable
{

    /**
     * 0 selects the display update; every other value selects store-and-restart.
     */
    public final int mode;
    public final ActionThread3 owner;
    public final RecordState result;

    public SyncStatusTask(ActionThread3 actionthread3, RecordState recordstate, int i)
    {
        mode = i;
        owner = actionthread3;
        result = recordstate;
    }

    @Override
    public final void run()
    {
        switch(mode)
        {
        case 0:
            {
                // shows the received count on the dialog
                CustomerInfoDialog dialog = (CustomerInfoDialog)owner.target;
                try{
                    TextView countText = dialog.idField;
                    if(countText != null)
                    {
                        // An index of 0 picks one of two messages by the hidden flag; only a
                        // nonzero index shows the count and goes on.
                        if(result.hidden && result.index == 0)
                        {
                            dialog.messageText.setText(dialog.activity.getLang(R.string.msg_database_repair_done));
                        } else
                        if(result.index == 0)
                        {
                            // Set only when index is 0 and the result is not hidden.
                            dialog.emptyResult = true;
                            dialog.messageText.setText(dialog.activity.getLang(2131887813));
                        } else
                        {
                            countText.setText(Integer.toString(result.index));
                            // The notice is appended only when it is neither empty nor the literal
                            // text null.
                            if(!AppOptions.noticeText.equals("") && !AppOptions.noticeText.equals("null"))
                                dialog.messageText.setText(AppContext.translate(2131888788) + "\n" + AppOptions.noticeText);
                            CounterInfo saved = AppContext.savedCounter;
                            ArbGlobal.addMes("OLD :" + saved.count);
                            // A nonzero saved count that differs from the new index replaces the
                            // message with the old count; a saved count of 0 leaves the message as
                            // it is.
                            if(result.index != saved.count && saved.count != 0)
                                dialog.messageText.setText("OLD :" + saved.count);
                            int count = result.index;
                            try{
                                String s = Integer.toString(count);
                                // Posts the count text to the dialog through DialogTextTask on the
                                // UI thread; a failure here is logged as DB055 and the status
                                // update below still runs.
                                dialog.activity.runOnUiThread(new DialogTextTask(dialog, s, 0));
                            }catch(Exception exception){
                                ArbGlobal.addError("DB055", exception);
                            }
                        }
                    }
                    TextView statusText = dialog.statusView;
                    // The status caption is set for any nonzero index, even when countText was
                    // null.
                    if(statusText != null && result.index != 0)
                        statusText.setText(AppContext.translate(R.string.caption_program));
                }catch(Exception exception){
                    ArbGlobal.addError("DB054", exception);
                }
                return;
            }
        default:
            {
                // stores the received code and restarts the app
                CustomerInfoDialog dialog = (CustomerInfoDialog)owner.target;
                String code = result.text;
                try{
                    // saveSettings runs before restartApp, so the new code is written before the
                    // restart.
                    AppOptions.recordCode = code;
                    AppOptions.saveSettings();
                    AppContext.showMessage(2131887651);
                    dialog.activity.restartApp();
                }catch(Exception exception){
                    ArbGlobal.addError("DB053", exception);
                }
                return;
            }
        }
    }
}
