/*
 * Reacts to phone-state broadcasts for a ringing incoming call. It does nothing unless
 * AppStorage.dirty is set and at least one of the two call-log settings is on. A new number
 * schedules ActionRunnable2 mode 4 after 15 seconds, may be saved through an AsyncDbTask, and may
 * be passed to the current screen's checkCustomerPhone. The two static fields hold the last
 * numbers seen, so repeated broadcasts for the same number are ignored.
 */
package acc.db.accapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import arb.mhm.arbstandard.ArbGlobal;

public final class IncomingCallReceiver extends BroadcastReceiver {

    public static String lastIncomingNumber = "";
    public static String lastNotifiedNumber = "";

    @Override
    public void onReceive(Context context, Intent intent) {

        if(!AppStorage.dirty){
            return;
        }

        if(!SettingsActivity.isActiveCallLog && !SettingsActivity.isSaveCallLog){
            return;
        }

        try {

            Bundle extras = intent.getExtras();

            if(!extras.containsKey("incoming_number") ||
                    !extras.getString("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                return;
            }

            String incomingNumber = extras.getString("incoming_number");

            if(lastIncomingNumber.equals(incomingNumber)){
                return;
            }

            lastIncomingNumber = incomingNumber;

            Handler handler = new Handler();
            // new Handler() binds to the looper of the thread running onReceive, so the runnable
            // runs there after 15000 ms.
            handler.postDelayed(new ActionRunnable2(4),15000);

            ArbGlobal.addMes("IncomingCall:05");

            if(SettingsActivity.isSaveCallLog){

                String savedNumber;

                // The default account's dialing code is replaced by 0 wherever it occurs in the
                // number: code +963 turns +963912345678 into 0912345678.
                if(AppContext.settingsHolder.findDefaultAccount().dialingCode.equals("")){
                    savedNumber = incomingNumber;
                }
                else{
                    savedNumber = incomingNumber.replace(AppContext.settingsHolder.findDefaultAccount().dialingCode, "0");
                }

                // This check uses the converted number, so the same converted number is not saved
                // twice in a row.
                if(!lastNotifiedNumber.equals(savedNumber)) {
                    lastNotifiedNumber = savedNumber;
                    AsyncDbTask asyncDbTask = new AsyncDbTask(savedNumber, 1);
                    asyncDbTask.start();
                }
            }

            if(SettingsActivity.isActiveCallLog){

                // Only a screen that exists and is not destroyed is asked to look up the caller.
                if(AppState.current != null && !AppState.current.isDestroyed()) {

                    if(!AppContext.settingsHolder.findDefaultAccount().dialingCode.equals("")) {
                        incomingNumber = incomingNumber.replace(AppContext.settingsHolder.findDefaultAccount().dialingCode, "0");
                    }

                    AppState.current.checkCustomerPhone(incomingNumber);

                }

            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1140", ex);
        }

    }

}
