/*
 * Long-press handler for the activation screen. Mode 0 reveals the full device layout, but only
 * for a known device. Any other mode shares the whole log text.
 */
package app.activation;

import acc.db.accapp.AppState;
import acc.db.accapp.R;
import acc.db.acclva.ActivationActivity;

import android.view.View;

import arb.mhm.arbstandard.ArbInternet;

public final class ActivationLongClickListener implements View.OnLongClickListener {

    public final int mode;
    public final ActivationActivity activity;

    public ActivationLongClickListener(ActivationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (mode) {
            case 0: {
                final ActivationActivity activity = this.activity;
                // Unknown devices get no effect, yet the press still counts as consumed.
                if (AppState.activation.isKnownDevice) {
                    activity.findViewById(R.id.layoutDeviceFull).setVisibility(View.VISIBLE);
                }

                return true;
            }
            default: {
                final ActivationActivity activity = this.activity;
                // The log's current text is shared with an empty subject.
                ArbInternet.shareText(activity, "", activity.messageText.getText().toString());
                return true;
            }
        }
    }
}
