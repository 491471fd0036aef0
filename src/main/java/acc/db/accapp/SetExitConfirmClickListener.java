/*
 * Calls setExitConfirm(true) on its ScreenBaseActivity when clicked. Mode 0 and every other mode
 * take the same action, so the mode stored here does not change the result.
 */
package acc.db.accapp;

import android.view.View;

public final class SetExitConfirmClickListener implements View.OnClickListener
{
    public final int mode;
    public final ScreenBaseActivity owner;

    public SetExitConfirmClickListener(ScreenBaseActivity itemsTranctivity, int m)
    {
        mode=m;
        owner =itemsTranctivity;
    }
    @Override
    public void onClick(View view)
    {
        switch (mode)
        {
            case 0:
            {
                owner.setExitConfirm(true);
                break;
            }
            default:
            {
                owner.setExitConfirm(true);
                break;
            }
        }
    }
}
