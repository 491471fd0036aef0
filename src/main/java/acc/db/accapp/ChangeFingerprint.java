/*
 * Shows a screen that starts a fingerprint scan when it is created and reports the result.
 * onCreate wires the title, save and back controls and calls startFingerprintScan. That method
 * hands FingerprintStatusCallback objects to a FingerprintLogin and starts a LoadRunnable.
 * updateFingerprintStatus compares savedFingerprint with LicenseManager.getFingerprint and sets
 * the icon, message and save-button visibility to match.
 */
package acc.db.accapp;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class ChangeFingerprint extends ScreenBaseActivity {
    public ImageView saveIcon;
    public ImageView statusIcon;
    public TextView statusText;

    /**
     * Starts empty; updateFingerprintStatus shows the lock icon and hides the save button while it
     * stays empty.
     */
    public String savedFingerprint = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_fingerprint);

        try {
            setLayoutColorAndLang();

            final String t = AppContext.translate(R.string.change_fingerprint);
            ((TextView) findViewById(R.id.title)).setText(t);
            ((ImageView) findViewById(R.id.back_title)).setOnClickListener(new ActivityClickListener(this, 0));

            statusText = (TextView) findViewById(R.id.status_text);
            statusIcon = (ImageView) findViewById(R.id.status_image);
            saveIcon = (ImageView) findViewById(R.id.save_fingerprint);
            saveIcon.setOnClickListener(new FingerprintClickListener(this, 0));

            // The scan starts only after the base setup and centering. An exception at any step is
            // logged under Acc797 and skips the rest, including the back-button listener wired
            // last.
            super.startSetting();
            statusText.setGravity(Gravity.CENTER);
            startFingerprintScan();

            Button backBtn = (Button) findViewById(R.id.btn_back);
            backBtn.setOnClickListener(new FingerprintClickListener(this, 1));
        } catch (Exception e) {
            ArbGlobal.addError("Acc797", e);
        }
    }

    /**
     * There are three outcomes. An empty value shows the lock icon with save hidden. A value equal
     * to the device fingerprint shows the ok icon and the valid message. Any other value shows the
     * cancel icon and the scan prompt, and save is visible in both non-empty cases.
     */
    public final void updateFingerprintStatus() {
        try {
            if (savedFingerprint.equals("")) {
                statusIcon.setImageResource(R.drawable.lock);
                saveIcon.setVisibility(View.GONE);
                statusText.setText(AppContext.translate(R.string.touch_to_scan_fingerprint));
            } else {
                if (savedFingerprint.equals(LicenseManager.getFingerprint(this))) {
                    statusIcon.setImageResource(R.drawable.ok);
                    saveIcon.setVisibility(View.VISIBLE);
                    statusText.setText(AppContext.translate(R.string.valid_fingerprint));
                } else {
                    statusIcon.setImageResource(R.drawable.cancel);
                    saveIcon.setVisibility(View.VISIBLE);
                    statusText.setText(AppContext.translate(R.string.touch_to_scan_fingerprint));
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc840", e);
        }
    }

    public final void startFingerprintScan() {
        try {
            // Build.VERSION_CODES.M is API level 23; older devices get only the not-supported
            // message, and no scan is attempted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                statusText.setText(AppContext.translate(R.string.fingerprint_not_supported));

            } else {
                statusText.setText(AppContext.translate(R.string.touch_to_scan_fingerprint));
                statusIcon.setImageResource(R.drawable.fingerprint);
                FingerprintLogin log = new FingerprintLogin();
                // callback and dialogController each receive a separate FingerprintStatusCallback
                // instance bound to this activity.
                log.callback = new FingerprintStatusCallback(this);
                log.dialogController = new FingerprintStatusCallback(this);

                log.authenticate(ChangeFingerprint.this);

                LoadRunnable th = new LoadRunnable(ChangeFingerprint.this, 6);
                th.start();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc839", e);
        }
    }


}
