/*
 * A Runnable that disables an optional view and, when showDialog is set, replaces the owner's wait
 * dialog with a new indeterminate ProgressDialog showing the translated message. The new dialog is
 * stored in owner.waitDialog, so later code can dismiss it from there.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogUpdateTask implements Runnable
{
    public final ChangeTrackingActivity owner;
    public final View view;
    public final boolean showDialog;
    public final int messageId;

    public DialogUpdateTask(ChangeTrackingActivity owner, View view, boolean showDialog, int messageId)
    {
        this.owner = owner;
        this.view = view;
        this.showDialog = showDialog;
        this.messageId = messageId;
    }

    @Override
    public final void run()
    {
        try
        {
            View btn = this.view;
            if (btn != null)
            {
                // The view is only disabled; nothing in this class enables it again.
                btn.setEnabled(false);
            }
        } catch (Exception error)
        {
            ArbGlobal.addError("DB202", error);
        }

        boolean showDialog = this.showDialog;
        ChangeTrackingActivity ac = this.owner;
        try
        {
            if (showDialog)
            {
                // Any wait dialog still showing is dismissed first, so each owner has at most one
                // on screen.
                Dialog dialog = ac.waitDialog;
                if (dialog != null && dialog.isShowing())
                {
                    ac.waitDialog.dismiss();
                }
            }
            if (showDialog)
            {
                ac.waitDialog = ProgressDialog.show(ac, "", AppContext.translate(this.messageId), true);
            }
        } catch (Exception error)
        {
            ArbGlobal.addError("DB202", error);
        }
    }
}
