/*
 * Dialog button listener that reports a yes or no answer, with its question index, to the
 * activity's mOnSetDBQuestion callback; mode 0 reports true, any other mode false.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

public final class DbQuestionButtonListener implements DialogInterface.OnClickListener {
    //region Fields
    public final int mode;
    public final int questionIndex;
    public final DbBaseActivity activity;
    //endregion. Fields .

    //region Constructor
    public DbQuestionButtonListener(DbBaseActivity activity, int questionIndex, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.questionIndex = questionIndex;
    }
    //endregion. Constructor.

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The pressed button (which) is ignored; the answer comes only from mode, so each button
        // needs its own instance.
        switch (mode) {
            case 0:
                try {
                    // With no callback set the answer is dropped silently.
                    if (activity.mOnSetDBQuestion != null)
                        activity.mOnSetDBQuestion.onResult(true, questionIndex);
                } catch (Exception e) {
                    ArbGlobal.addError("ArbActivity 010", e);
                }
                break;
            default:
                try {
                    if (activity.mOnSetDBQuestion != null)
                        activity.mOnSetDBQuestion.onResult(false, questionIndex);
                } catch (Exception e) {
ArbGlobal.addError("ArbActivity 010", e);
                }
                break;
        }
    }
}
