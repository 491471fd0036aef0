package acc.db.accapp;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

/**
 * Remote support (main menu key 14). The screen announces this device to the support service and
 * then asks it every 10 seconds, up to 99 times (LoadRunnable 17), whether a technician has taken
 * the request. Each step is added to the log (UiUpdateTask kind 6), the bar counts the polls
 * (DispatchRunnable 17) and the screen closes when the polling ends (DispatchRunnable 16).
 * The service is reached through AppOptions.toLicenseServer, like activation: the maker's service
 * cannot be had, and the stand-in there refuses, which ends the polling at once.
 */
public class RemoteSupport extends ScreenBaseActivity {

    public static final int MAX_ATTEMPTS = 99;

    public TextView logText;
    public ScrollView scrollView;
    public ProgressBar progressBar;
    /**
     * The bar position, set from attempts by pollSupport before each poll.
     */
    public int progressValue = 0;
    /**
     * Polls made so far; LoadRunnable stops at MAX_ATTEMPTS, and a refusal sets it there.
     */
    public volatile int attempts = 0;
    /**
     * The device code the technician sees with the request (LicenseManager.getDeviceCode).
     */
    public String deviceCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_support);
        try {
            setLayoutColorAndLang();
            ImageView backButton = (ImageView) findViewById(R.id.id_back);
            backButton.setOnClickListener(new ActivityClickListener(this, 0));
            TextView title = (TextView) findViewById(R.id.id_title);
            title.setText(getLang(R.string.support_client));
            logText = (TextView) findViewById(R.id.remote_support_log);
            scrollView = (ScrollView) findViewById(R.id.remote_support_scroll);
            progressBar = (ProgressBar) findViewById(R.id.remote_support_progress);
            progressBar.setMax(MAX_ATTEMPTS);
            try {
                deviceCode = LicenseManager.getDeviceCode(this);
            } catch (Exception e) {
                ArbGlobal.addError("Acc247", e);
            }
            logText.setText(getLang(R.string.support_client) + "\n" + getLang(R.string.remote_support_device) + ": " + deviceCode);
            new LoadRunnable(this, 17).start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    /**
     * One poll, on the LoadRunnable thread. The request carries the app and device parameters, the
     * device code and the poll number. An empty answer (no connection) is logged and the polling
     * goes on; a refusal is logged and ends it; any other answer is logged as the service's
     * message.
     */
    public static void pollSupport(RemoteSupport bg) {
        bg.progressValue = bg.attempts;
        String answer;
        try {
            String url = AppOptions.toLicenseServer("https://support/?ty=support&" + AppContext.getUrlParams());
            String params = "code=" + bg.deviceCode + "&try=" + bg.attempts;
            answer = ArbInternet.getURL(url, params, 10000, false);
        } catch (Exception e) {
            ArbGlobal.addError("Acc247", e);
            answer = "";
        }
        answer = answer == null ? "" : answer.trim();
        if (answer.equals("")) {
            bg.runOnUiThread(new UiUpdateTask(bg, bg.getLang(R.string.remote_support_waiting), ""));
        } else if (answer.contains("Refused")) {
            bg.runOnUiThread(new UiUpdateTask(bg, bg.getLang(R.string.remote_support_refused), ""));
            // The screen closes when the polling ends, so the refusal is also shown on the main
            // screen.
            AppContext.mainActivity.runOnUiThread(new MessageTask(R.string.remote_support_refused, 0));
            bg.attempts = MAX_ATTEMPTS;
        } else {
            bg.runOnUiThread(new UiUpdateTask(bg, bg.getLang(R.string.remote_support_waiting), answer));
        }
    }
}
