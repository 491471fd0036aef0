/*
 * Runs a delivery-assignment update on the Pos table off the UI thread, then cancels the given
 * progress dialog and asks MapDelivery to reload. Mode 0 sets the bill's HostGUID to the current
 * user only while HostGUID still equals the all-zero GUID literal. Any other mode sets StateBill
 * to 2 and writes the current user into HostGUID, EditorGUID and UserGUID with no condition. Both
 * branches first check the connection. After the update, both start a MapDeliveryThread for guid,
 * with different modes and messages, unless guid equals that same literal.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class DeliveryAssignThread extends Thread {


    public final int mode;
    public final MapDelivery delivery;
    public final String billGuid;
    public final String guid;
    public final ProgressDialog progress;

    public DeliveryAssignThread(MapDelivery delivery, String billGuid, String guid, ProgressDialog progress, int mode) {
        super();
        this.mode = mode;
        this.delivery = delivery;
        this.billGuid = billGuid;
        this.guid = guid;
        this.progress = progress;
    }

    @Override
    public void run() {
        String SQL;
        int mode = this.mode;
        String billGuid = this.billGuid;
        MapDelivery delivery = this.delivery;
        Dialog progress = this.progress;
        String guid = this.guid;

        switch (mode) {
            case 0:
                try {
                    if (!AppContext.isConnected(delivery)) {
                        AppContext.showMessage(R.string.needConnectionMsg2);
                    } else {
                        // Because of the HostGUID condition, a bill whose HostGUID already holds
                        // any other value is left unchanged by this statement.
                        SQL = " update Pos set  HostGUID = '" + AppContext.currentUserGuid + "'  where GUID = '" + billGuid + "' and HostGUID = '00000000-0000-0000-0000-000000000000' ";
                        AppContext.getDatabase().execSQL(SQL);

                        if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                            new MapDeliveryThread(delivery, guid, 3, R.string.takeTime).start();
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc058", e);
                } finally {
                    progress.cancel();
                    delivery.postReload();
                }
                break;

            default:
                try {
                    if (!AppContext.isConnected(delivery)) {
                        AppContext.showMessage(R.string.needConnectionMsg2);
                    } else {
                        SQL = " update Pos set  StateBill = " + Integer.toString(2);
                        SQL += " ,HostGUID = '" + AppContext.currentUserGuid + "' ";
                        SQL += ", EditorGUID = '" + AppContext.currentUserGuid + "' ";
                        SQL += ", UserGUID = '" + AppContext.currentUserGuid + "' ";
                        SQL += " where GUID = '" + billGuid + "' ";
                        AppContext.getDatabase().execSQL(SQL);

                        // With no connection, neither the update nor this follow-up thread runs.
                        // Only the message is shown before the dialog closes.
                        if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                            new MapDeliveryThread(delivery, guid, 4, R.string.textNotSelectedbyCounter).start();
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc058", e);
                } finally {
                    progress.cancel();
                    delivery.postReload();
                }
        }
    }

}
