/*
 * Handles two buttons on the users card: id 0 starts a fingerprint login and any other id clears
 * the stored MAC address. The fingerprint branch needs API level 23 or higher, and older devices
 * only get a message in macLabel.
 */
package acc.db.accapp;

import android.os.Build;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class CardUsersClickListener implements View.OnClickListener {
    public final int id;
    public final CardUsers target;

    public CardUsersClickListener(CardUsers cardUsers, int n) {
        this.id = n;
        this.target = cardUsers;
    }

    @Override
    public final void onClick(View view) {
        // Clearing sets macAddress to an empty string, then updateMacStatus refreshes the display.
        if (this.id != 0) {
            CardUsers cardUsers = this.target;
            cardUsers.macAddress = "";
            cardUsers.updateMacStatus();
        } else {
            CardUsers cardUsers;
            int sdkVersion;
            try {
                sdkVersion = Build.VERSION.SDK_INT;
            }
            catch (Exception exception) {
                ArbGlobal.addError("Acc835", exception);
                return;
            }
            cardUsers = this.target;
            try {
                // below API 23 only a message is shown
                if (sdkVersion < 23) {
                    cardUsers.macLabel.setText(cardUsers.getLang(R.string.fingerprint_needs_android6));
                } else {
                    cardUsers.macLabel.setText(cardUsers.getLang(R.string.fingerprint_touch_sensor));
                    cardUsers.macStatusImage.setImageResource(R.drawable.fingerprint_scan);
                    FingerprintLogin fingerprintLogin = new FingerprintLogin();
                    // Two separate CardUsersCallbacks instances fill the callback and
                    // dialogController roles.
                    fingerprintLogin.callback = new CardUsersCallbacks(this);
                    fingerprintLogin.dialogController = new CardUsersCallbacks(this);
                    // Label and image are set before authenticate, so the prompt shows while the
                    // sensor waits; authenticate is called only after both callback roles are
                    // filled.
                    fingerprintLogin.authenticate(cardUsers);
                }
            }
            catch (Exception exception) {
                ArbGlobal.addError("Acc835", exception);
            }
        }
    }
}
