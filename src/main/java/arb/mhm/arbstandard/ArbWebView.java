package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that opens the links of its pages in itself.
 */
public class ArbWebView extends WebView {

    public ArbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
        getSettings().setJavaScriptEnabled(true);
    }
}
