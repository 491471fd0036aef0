/*
 * Click handler whose action code, fixed at construction, picks the ArbInternet call: 0 opens the
 * privacy policy page, 1 calls shareApp, and any other code calls reatingApp, each with the stored
 * context.
 */
package acc.db.accapp;

import android.content.Context;
import android.view.View;

import arb.mhm.arbstandard.ArbInternet;

public final  class AboutLinkClickListener implements View.OnClickListener {

    public final int action;
    public final Context context;


    public AboutLinkClickListener(AccountMainActivity context, int action) {
        this.action = action;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {

        switch (this.action) {

            case 0:
                ArbInternet.openURL(context, "https://app-vendor.example/privacy/policy.html");
                return;
            case 1:
                ArbInternet.shareApp(context);
                return;
            // Codes other than 0 and 1, negatives included, all land here.
            default:
                ArbInternet.reatingApp(context);
                return;
        }
    }
}
