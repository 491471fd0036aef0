package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Receives the fingerprint scan started from the users card: sensor messages go to the device
 * label, and an accepted finger binds the user being edited to this device's fingerprint code.
 */
public final class CardUsersFingerprintCallback implements TextCallback, ResultCallback2 {
    public final CardUsersClickListener listener;

    public CardUsersFingerprintCallback(CardUsersClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTextChosen(String text) {
        try {
            listener.target.macLabel.setText(text);
        } catch (Exception e) {
            ArbGlobal.addError("Acc837", e);
        }
    }

    @Override
    public void onResult(String text, boolean success) {
        CardUsers cardUsers = listener.target;
        try {
            if (success) {
                cardUsers.macAddress = LicenseManager.getFingerprint(cardUsers);
                cardUsers.setExitConfirm(true);
                cardUsers.updateMacStatus();
            } else {
                cardUsers.macLabel.setText(text);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc838", e);
        }
    }
}
