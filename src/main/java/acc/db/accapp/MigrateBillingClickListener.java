/*
 * One click listener class serves three migration buttons, and the action code picks what a click
 * does. Action 0 starts a migration with false, any value other than 0 or 1 starts one with true,
 * and 1 opens a dialog asking for a migration date.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

public final class MigrateBillingClickListener implements View.OnClickListener {
    public final MigrateBilling billing;
    public final int action;

    public MigrateBillingClickListener(MigrateBilling billing, int action) {
        this.action = action;
        this.billing = billing;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // Clicks are ignored while AppOptions.isBusy is set. Otherwise pending tasks are
                // cleared and the printer GUID is captured before the run starts.
                if (!AppOptions.isBusy) {
                    billing.tasks.clear();
                    billing.selectedGuid = billing.printerEdit.getGUID();
                    MigrateBilling.startMigration(billing, v, false, billing.getCheckedGuidsQuoted());
                }
                break;
            case 1:
                MigrateBilling activity = billing;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getLang(R.string.no_sales_purchases));
                builder.setMessage(activity.getLang(R.string.enter_migration_date));
                // The EditText is passed to the OK handler so the handler can read the entered
                // date once the user confirms.
                EditText editText = new EditText(activity);
                builder.setView(editText);
                builder.setPositiveButton(activity.getLang(R.string.ok), new DialogClickListener3(this, editText, 5));
                builder.setNegativeButton(activity.getLang(R.string.cancel), new DialogButtonListener(6));
                builder.show();
                break;
            // Reached by every action other than 0 and 1, and differs from case 0 only in passing
            // true.
            default:
                if (!AppOptions.isBusy) {
                    billing.tasks.clear();
                    billing.selectedGuid = billing.printerEdit.getGUID();
                    MigrateBilling.startMigration(billing, v, true, billing.getCheckedGuidsQuoted());
                }
                break;
        }
    }
}
