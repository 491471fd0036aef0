package acc.db.accapp;

import android.content.DialogInterface;

/**
 * Dialog handler for BillEditActivity: mode 0 shows a resync message and starts background task 3,
 * and any other mode opens the customer account snapshot.
 */
public final class ActionDialogListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final BillEditActivity activity;

    public ActionDialogListener(BillEditActivity value1, int value2) {
        this.mode = value2;
        this.activity = value1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {

            case 0:
                activity.showMessage(null, R.string.billItemsReSynch, false);
                LoadRunnable backgroundTask = new LoadRunnable(this, 3);
                backgroundTask.start();
                break;

            default:
                String accName = activity.getLang(R.string.customerAccount);
                String custName = activity.customersEdit.getName();
                String customerAccountGuid = AppContext.currentUserGuid;

                AccountSnapshot accountSnapshot = new AccountSnapshot(0);
                accountSnapshot.title = accName;
                accountSnapshot.subtitle = custName;

                // The snapshot is posted only when a bill GUID is selected, meaning it is not the
                // nil GUID.
                if (!activity.selectedGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    activity.runOnUiThread(new DatabaseRunnable(activity, activity.selectedGuid, customerAccountGuid, accountSnapshot));
                }
                break;
        }
    }

}
