/*
 * Routes clicks on BaseReportActivity buttons by action. Action 0 opens a screen menu of type 2, 1
 * starts printing, 2 asks before resetting report settings, and any other value saves the settings
 * under the activity's reportKey.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Listener for actions inside BaseReportActivity.
 */
public final class ReportButtonClickListener implements View.OnClickListener {
    public final int action;

    public ReportButtonClickListener(BaseReportActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    public final BaseReportActivity host;

    @Override
    public final void onClick(View v) {
        switch (this.action) {
        case 0: {
            try {
                int menuType = 2;
                ScreenMenu menu = new ScreenMenu(menuType);
                menu.executeForReport(this.host, v);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc955", ex);
            }
            return;
        }
        case 1: {
            // The button is disabled before the print thread starts so it cannot be pressed twice;
            // the view itself is passed to the thread.
            v.setEnabled(false);
            new PrintBillThread(this.host, false, v, 0).start();
            return;
        }
        case 2: {
            LocalizedActivity activity = this.host;
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getLang(R.string.rep_reset_settings_confirm));
                // Because the dialog is not cancelable, only its two buttons close it.
                // DialogButtonListener with code 0 cancels it, and ConfirmDialogDispatcher with
                // code 4 handles the yes choice.
                builder.setCancelable(false);
                builder.setPositiveButton(activity.getLang(R.string.btn_yes_confirm), new ConfirmDialogDispatcher(this, 4));
                builder.setNegativeButton(activity.getLang(R.string.btn_cancel_confirm), new DialogButtonListener(0));
                builder.create().show();
            } catch (Exception ex) {
                ArbGlobal.addError("Acc713", ex);
            }
            return;
        }
        default: {
            BaseReportActivity activity = this.host;
            try {
                // If saving throws, the saved message is skipped.
                SettingsActivity.runSettingsSaveThread(activity, R.id.settings, activity.reportKey, true, false);
                activity.showMes(R.string.rep_settings_saved);
            } catch (Exception ex) {
            }
            return;
        }
        }
    }
}
