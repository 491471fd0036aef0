package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Receives the fingerprint scan of ChangeFingerprint: messages about the sensor go to the status
 * text, and an accepted finger takes this device's fingerprint code as the one to save.
 */
public final class FingerprintStatusCallback implements TextCallback, ResultCallback2 {
    public final ChangeFingerprint activity;

    public FingerprintStatusCallback(ChangeFingerprint activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChosen(String text) {
        try {
            activity.statusText.setText(text);
        } catch (Exception e) {
            ArbGlobal.addError("Acc841", e);
        }
    }

    @Override
    public void onResult(String text, boolean success) {
        try {
            if (success) {
                activity.savedFingerprint = LicenseManager.getFingerprint(activity);
                activity.updateFingerprintStatus();
            } else {
                activity.statusIcon.setImageResource(R.drawable.cancel);
                activity.statusText.setText(text);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc842", e);
        }
    }
}
