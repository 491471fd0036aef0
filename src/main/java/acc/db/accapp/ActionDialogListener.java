/*
 * Handles a button press in a BillEditActivity dialog, acting on the mode fixed at construction.
 * Mode 0 shows a re-sync message and starts a background LoadRunnable with code 3. Any other mode
 * builds an account snapshot and hands the bill on screen to the print manager.
 */
package acc.db.accapp;

import android.content.DialogInterface;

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
                activity.showMessageOnUi(null, R.string.billItemsReSynch, false);
                // The runnable gets this listener and code 3, and its work starts only when start
                // is called.
                LoadRunnable backgroundTask = new LoadRunnable(this, 3);
                backgroundTask.start();
                break;

            default:
                String accName = activity.getLang(R.string.customerAccount);
                String custName = activity.customersEdit.getName();
                String customerAccountGuid = AppContext.currentUserGuid;

                // The snapshot carries the localized customer-account label and the name typed in
                // the customer field, but the GUID passed with it is the current user's GUID, not
                // the customer's.
                AccountSnapshot accountSnapshot = new AccountSnapshot(0);
                accountSnapshot.title = accName;
                accountSnapshot.subtitle = custName;

                // The bill is previewed with the customer-account header (AppPrintManager type 2,
                // "bill") only when a bill is shown, meaning its GUID is not the nil GUID.
                if (!activity.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    AppState.printManager.printDocument(activity, activity.currentGuid, "00000000-0000-0000-0000-000000000000", 2, AppContext.isLatinReport(), customerAccountGuid, false, true, false, accountSnapshot, 1);
                }
                break;
        }
    }

}
