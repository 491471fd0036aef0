/*
 * Opens a web address taken from a TextView's text. Action 0 treats the text as a host name and
 * builds an http address from it, and any other action passes the text on unchanged as the full
 * URL.
 */
package acc.db.accapp;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbInternet;

public final class UrlOpenClickListener implements View.OnClickListener
{
    public final Context context;
    public final TextView textView;
    public final int action;

    /**
     * Requires an AccountMainActivity but keeps it only as the Context passed to openURL.
     */
    public UrlOpenClickListener(AccountMainActivity context, TextView textView, int action)
    {
        this.action = action;
        this.context = context;
        this.textView = textView;
    }

    @Override
    public final void onClick(View unused)
    {
        switch (this.action)
        {
            case 0:
            {
                String url = AppContext.isArabicLayout() ? "?hl=ar" : "";
                url = "http://" + textView.getText().toString() + "/" + url;
                ArbInternet.openURL(this.context, url);
                return;
            }
            default:
            {
                String url = this.textView.getText().toString();
                ArbInternet.openURL(this.context, url);
                return;
            }
        }
    }
}
