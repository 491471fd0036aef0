/*
 * Handles long clicks on a ScreenBaseActivity: id 0 asks for confirmation before favorites are
 * cleared, and any other id shows the processor message. Both branches return true, marking the
 * long click as consumed.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class LongClickConfirmListener implements View.OnLongClickListener {
    public final int id;
    public final ScreenBaseActivity target;

    public LongClickConfirmListener(ScreenBaseActivity screenBaseActivity, int n) {
        this.id = n;
        this.target = screenBaseActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (this.id != 0) {
            this.target.showProcessorMes();
            return true;
        }
        LocalizedActivity localizedActivity = this.target;
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(localizedActivity);
            dialogBuilder.setMessage(localizedActivity.getLang(R.string.confirm_clear_favorites));
            dialogBuilder.setCancelable(false);
            // The dialog cannot be cancelled. Yes goes to ConfirmDialogDispatcher with this
            // listener and 2, and the neutral button goes to DialogClickListener4.
            dialogBuilder.setPositiveButton(localizedActivity.getLang(R.string.btn_yes_confirm), new ConfirmDialogDispatcher(this, 2));
            dialogBuilder.setNeutralButton(localizedActivity.getLang(R.string.btn_cancel_confirm), new DialogClickListener4(19));
            AlertDialog dialogHandle = dialogBuilder.create();
            dialogHandle.show();
        }
        catch (Exception exception) {
            ArbGlobal.addError("DB375", exception);
        }
        return true;
    }
}
