/*
 * Dialog click handler that ignores which item was pressed and passes its stored owner activity,
 * label and index to AppContext.selectChoice.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class ChoiceClickListener implements DialogInterface.OnClickListener
{
    public final ScreenBaseActivity owner ;
    public final String label ;
    public final int index ;

    public ChoiceClickListener(ScreenBaseActivity owner,String label,int index)
    {
        this.owner = owner ;
        this.label = label;
        this.index = index;

    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        AppContext.selectChoice(owner, label, index);
    }
}
