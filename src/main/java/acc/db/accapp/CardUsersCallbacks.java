/*
 * Feeds results back into the CardUsers screen: onResult shows a check or cross icon with the
 * result text and sets or clears the stored fingerprint, while onTextChosen only changes the label
 * text.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class CardUsersCallbacks implements
        TextCallback, ResultCallback2 {

    public final CardUsersClickListener listener;

    public CardUsersCallbacks(CardUsersClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(String result, boolean success) {
        CardUsers activity = this.listener.target;
        try {
            if (success) {
                activity.macStatusImage.setImageResource(R.drawable.ic_check_black_24dp);
                activity.macLabel.setText(result);
                // The stored macAddress is the device fingerprint from LicenseManager, not the
                // result text shown in the label.
                activity.macAddress = LicenseManager
                        .getFingerprint(activity);
                activity.clearMacImage.setVisibility(View.VISIBLE);
            } else {
                activity.macStatusImage.setImageResource(R.drawable.ic_close_black_24dp);
                activity.macLabel.setText(result);
                // Failure clears macAddress but leaves the clear button's visibility as it was.
                activity.macAddress = "";
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc834", e);
        }
    }

    @Override
    public void onTextChosen(String text) {
        try {
            this.listener.target.macLabel.setText(text);
        } catch (Exception e) {
            ArbGlobal.addError("Acc832", e);
        }
    }
}
