/*
 * Handles the confirm button of a delivery dialog on MapDelivery. Depending on the row guid and
 * the activity's isClosed and isDelivery flags, it starts a DeliveryAssignThread in mode 0 or 1
 * with the two table GUIDs or shows an access-denied message, and then dismisses the dialog.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ConfirmClickListener implements View.OnClickListener {
    public final MapDelivery delivery;
    public final String guid;
    public final String tableGuid;
    public final String tableGuid2;
    public final LocalizedDialog dialogHolder;

    public ConfirmClickListener(MapDelivery delivery, String guid, String tableGuid, String tableGuid2, LocalizedDialog dialogHolder) {
        this.delivery = delivery;
        this.guid = guid;
        this.tableGuid = tableGuid;
        this.tableGuid2 = tableGuid2;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public final void onClick(View view) {
        MapDelivery activity = this.delivery;
        String firstTable = this.tableGuid;
        String secondTable = this.tableGuid2;

        try {
            // The all-zero GUID selects mode 0 without checking isClosed; any other guid needs
            // isClosed and selects mode 1.
            if (this.guid.equals("00000000-0000-0000-0000-000000000000")) {
                if (activity.isDelivery) {
                    // The wait dialog is shown before the thread starts so the thread receives it;
                    // with isDelivery false nothing starts, but the dialog below still closes.
                    ProgressDialog progress = ProgressDialog.show(activity, "", activity.getLang(R.string.msg_please_wait), true);
                    new DeliveryAssignThread(activity, firstTable, secondTable, progress, 0).start();
                }
            } else if (activity.isClosed) {
                if (activity.isDelivery) {
                    ProgressDialog progress = ProgressDialog.show(activity, "", activity.getLang(R.string.msg_please_wait), true);
                    new DeliveryAssignThread(activity, firstTable, secondTable, progress, 1).start();
                }
            } else {
                activity.showMes(R.string.msg_access_denied);
            }

            this.dialogHolder.dismiss();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc754", ex);
        }

    }
}
