/*
 * Static helpers for the app's network and sharing tasks: HTTP(S) requests that return the reply
 * body as text, connectivity checks, and methods that build view, send or launch intents and start
 * them from the given Context. The request methods share one pattern: open a connection,
 * optionally write a form-encoded body, then read the reply line by line, trimming each line and
 * joining them with "\n". Most helpers catch their own failures and report a message code through
 * ArbGlobal instead of throwing, but learnSpeech, openAppDialog and the Html conversion in
 * shareHTML are not wrapped. openApp, openWhatsApp and the share helpers reuse openURL and
 * shareText.
 */
package arb.mhm.arbstandard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.RequiresPermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class ArbInternet {

    /**
     * Tries a plain TCP connect to ipAddress:port through the Socket constructor, which blocks
     * until the connect succeeds or fails; on success the socket is closed at once. Any failure
     * (unknown host, refused, unreachable) logs message code ArbStandard080 and returns false.
     */
    public static boolean checkOpenPort(final Context context, String ipAddress, int port) {

        try {
            Socket socket = new Socket(ipAddress, port);
            socket.close();
            return true;
        } catch (Exception e) {
            ArbGlobal.addMes("ArbStandard080");
            return false;
        }
    }

    public static void openURL(final Context context, String link) {

        try {
            if(link.toUpperCase().indexOf("HTTP")<0)
                link = "http://"+link;

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(link));
            // If no activity can handle the view intent, the exception is caught and message
            // ArbStandard082 is logged instead of reaching the caller.
            context.startActivity(i);

        } catch (Exception e) {
            ArbGlobal.addMes("ArbStandard082");
        }
    }

    /**
     * Passes timeout 0, which leaves the connection's default connect timeout in place.
     */
    public static String getURL(String url, String args, boolean isShowError) {
        return getURL(url, args, 0, isShowError);
    }

    /**
     * Always sends a POST with a form-encoded content type and returns the reply as text, each
     * line trimmed and followed by "\n". The body is written only when params is non-empty; params
     * must not be null, since the equals call would throw and the method would return "". timeout
     * is in milliseconds and applies only to connecting, not to reading.
     */
    public static String getURL(String url, String params, int timeout, boolean isShowError) {
        String strShow = "";
        try {
            HttpURLConnection conn = null;
            URL obj = new URL(url);

            conn = (HttpURLConnection)obj.openConnection();
            if(timeout>0)
                conn.setConnectTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setRequestMethod("POST");
            //POST
            if (!params.equals("")) {
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(params);
                wr.flush();
                wr.close();
            }


            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            BufferedReader in = new BufferedReader(isr);
            String inputLine;

            // Caps the read at 10001 lines: once i passes 10000 the text so far is returned, and
            // the finally block still closes the readers before that return completes.
            int i = 0;
            try {
                while ((inputLine = in.readLine()) != null) {
                    strShow += inputLine.trim() + "\n";
                    i++;
                    if (i > 10000)
                        return strShow;
                }
            } finally {
                isr.close();
                in.close();
            }

        }
        catch(Exception e)
        {
            // On any failure, including an HTTP error status that makes getInputStream throw, the
            // lines read so far are returned, so callers may get partial or empty text; the error
            // is logged only when isShowError is set.
            if(isShowError)
                ArbGlobal.addError("ArbStandard095",e);
            return strShow;
        }

        return strShow;
    }


    /**
     * HTTPS-only variant: the cast needs an https URL, so an http URL throws inside the try and
     * yields "". It uses a fixed 30 s connect timeout, always writes params even when empty, reads
     * with no line limit and trims the whole result, which drops the final newline. Any failure
     * returns "" rather than partial text.
     */
    public static String getHtmlsURL(String url, String params) {
        String strshow = "";
        try {
            HttpsURLConnection conn = null;
            URL obj = new URL(url);

            conn = (HttpsURLConnection)obj.openConnection();
            conn.setConnectTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setRequestMethod("POST");
            //POST
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            try {
                wr.write(params);
                wr.flush();
            } finally {
                wr.close();
            }


            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            BufferedReader in = new BufferedReader(isr);
            String inputLine;

            try {
                while ((inputLine = in.readLine()) != null) {
                    strshow += inputLine.trim() + "\n";
                }
            } finally {
                isr.close();
                in.close();
            }

        }
        catch(Exception e)
        {
            return "";
        }

        return strshow.trim();

    }


    /**
     * Result holder for getStateInternet; both flags start false and are only ever set to true.
     */
    public static class StateInternet
    {
        public boolean IsWifi = false;
        public boolean IsMobile = false;
    }

    /**
     * Checks the mobile and Wi-Fi networks separately; a network counts when its state is
     * CONNECTED or CONNECTING, so a link still being set up already reports true. Each check has
     * its own try, so when one type gives no info and throws, only that flag stays false and the
     * other is still checked.
     */
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    public static StateInternet getStateInternet(Context context) {
        StateInternet stateInter = new StateInternet();
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //mobile
        try {
            NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if(mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
                stateInter.IsMobile = true;
        }
        catch(Exception ex)
        {
            stateInter.IsMobile = false;
        }


        //wifi
        try {
            NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
                stateInter.IsWifi = true;
        }
        catch(Exception ex)
        {
            stateInter.IsWifi = false;
        }

        return stateInter;
    }



    /**
     * Same as the four-argument getURLs with timeout 0, keeping the default connect timeout.
     */
    public static String getURLs(String url, String args, boolean isShowError) {
        return getURLs(url, args, 0, isShowError);
    }

    /**
     * Generic URLConnection variant with no method or content type set. Output is enabled only
     * when params is non-empty; for an HTTP URL that makes the request a POST, while empty params
     * give a GET. Reading, the 10000-line cap and error handling match getURL.
     */
    public static String getURLs(String url, String params, int timeout, boolean isShowError) {
        String strShow = "";
        try {
            URL obj = new URL(url);
            URLConnection conn = obj.openConnection();
            if(timeout>0)
                conn.setConnectTimeout(timeout);

            //POST
            if (!params.equals("")) {
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(params);
                wr.flush();
                wr.close();
            }

            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            BufferedReader in = new BufferedReader(isr);
            String inputLine;

            int i = 0;
            try {
                while ((inputLine = in.readLine()) != null) {
                    strShow += inputLine.trim() + "\n";
                    i++;
                    if (i > 10000)
                        return strShow;
                }
            } finally {
                isr.close();
                in.close();
            }
        }
        catch(Exception e)
        {
            if(isShowError)
                ArbGlobal.addError("ArbStandard095",e);
            return strShow;
        }

        return strShow;
    }


    public static void openYoutube(final Context context, String idVideo) {

        try {

            // idVideo is appended as the v query value without encoding.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v="+idVideo));
            context.startActivity(intent);

        } catch (Exception e) {
            ArbGlobal.addMes("ArbStandard083");
        }
    }



    public static void shareApp(Context context)

    {
        try{
            // Shares this package's store page link under the app name from resources, through
            // shareText without the extra link.
            String link = "https://play.google.com/store/apps/details?id="+context.getPackageName();
            shareText(context, context.getString(R.string.app_name), link);
        }
        catch(Exception e){
            ArbGlobal.addMes("ArbStandard084");
        }
    }


    public static void shareText(Context context, String subject, String str)

    {
        shareText(context, subject, str, false);
    }

    /**
     * Returns without showing anything when both subject and str are blank. A non-blank subject
     * becomes the first line: subject "Hi" and str "See this" give "Hi\nSee this"; addLink then
     * appends a dashed separator line and this package's store link. Everything travels as
     * EXTRA_TEXT through a chooser; the subject is not sent as its own extra. Failures are logged
     * as ArbStandard081.
     */
    public static void shareText(Context context, String subject, String str, boolean addLink)
    {
        try {
            if (subject.trim().equals("") && str.trim().equals(""))
                return;

            String st;

            if (!subject.trim().equals(""))
                st = subject + "\n" + str;
            else
                st = str;

            if(addLink) {

                st += "\n----------------------";

                st += "\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            }


            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, st);
            context.startActivity(Intent.createChooser(sendIntent, "Share Text"));

        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard081", e);
        }
    }

    /**
     * Addresses emailApp with a fixed "Question" subject; the message/rfc822 type limits the
     * chooser to apps that handle mail.
     */
    public static void sendEmail(final Context context, String emailApp)
    {
        try {
            Intent intentEmail = new Intent(Intent.ACTION_SEND);
            intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{emailApp});
            intentEmail.putExtra(Intent.EXTRA_SUBJECT, "Question");
            intentEmail.setType("message/rfc822");
            context.startActivity(Intent.createChooser(intentEmail,
                    "Choose an Email client :"));
        }
        catch(Exception e)
        {
            ArbGlobal.addError("ArbStandard093", e);
        }
    }

    public static void shareHTML(Context context, String strHTML)
    {
        // fromHtml drops the markup and keeps the text, so only plain text is shared, with no
        // subject line.
        Spanned mssg = Html.fromHtml(strHTML);
        shareText(context, "", mssg.toString());
    }

    /**
     * Opens a fixed web page; unlike most helpers it has no try, so a missing browser throws to
     * the caller.
     */
    public static void learnSpeech(Context context)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        String link = "http://www.vendor.example/web/prog/learn_speech.php";
        i.setData(Uri.parse(link));
        context.startActivity(i);
    }



    public static void sendSMS(final Context context, String phoneNumber)
    {
        try {
            // The number follows the sms: scheme unchanged; the messaging app opens with it filled
            // in and nothing is sent automatically.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+phoneNumber)));
        }
        catch(Exception e)
        {
            ArbGlobal.addError("ArbStandard092", e);
        }
    }

    /**
     * True only when there is an active network and it is connected; no active network (null) or
     * any exception gives false.
     */
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkAvailable(final Context context)
    {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected())
                return true;
        }
        catch(Exception e)
        {}
        return false;
    }

    /**
     * When isPath is false the file is dir/namFile; otherwise namFile is taken as a full path and
     * dir is ignored. A missing file does nothing and reports nothing. The MIME type comes from
     * ArbFile.getTypeApp for the given type, and the view intent is wrapped in a chooser.
     */
    public static void openFile(Context context, File dir, String namFile, String type, boolean isPath)
    {
        try {
            ArbShare.startShare();

            File file;
            if(!isPath)
                file = new File(dir, namFile);
            else
                file = new File(namFile);

            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String typeApp = ArbFile.getTypeApp(context, type);

                intent.setDataAndType(Uri.fromFile(file),typeApp);
                // NO_HISTORY keeps the viewer activity off the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                // Label of chooser dialog, change as appropriate
                Intent viewIntent =
                        Intent.createChooser(intent,
                                "Open File");

                context.startActivity(viewIntent);
            }
        }
        catch(Exception e)
        {
            ArbGlobal.addError("ArbStandard089", e);
        }
    }

    /**
     * Tries the store app through the market: scheme first; if no activity handles it, falls back
     * to the https store page through openURL, which catches its own errors.
     */
    public static void openApp(final Context context, String packNameApp){
        try {
            String url = "market://details?id="+packNameApp;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        } catch (Exception e) {
            try {
                String url= "https://play.google.com/store/apps/details?id="+packNameApp;
                openURL(context, url);

            } catch (Exception e_1) {

            }
        }
    }




    /**
     * Opens this app's own store page.
     */
    public static void reatingApp(Context context){
        openApp(context, context.getPackageName());
    }


    public static void buyApp(Context context){
        // Opens the store page of this package name plus ".pro".
        openApp(context, context.getPackageName()+".pro");
    }

    /**
     * Shows a dialog built from namePro; Ok opens the store page for idPro through openApp, and
     * Cancel only closes the dialog.
     */
    public static void openAppDialog(final Context context, String namePro, final String idPro)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(namePro+" run you need to install the player?");

        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openApp(context, idPro);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    public static void runApp(Context context, String packNameApp)
    {
        try {
            // getLaunchIntentForPackage gives null when the package is not installed or has no
            // launcher activity; that case and any other failure to start are swallowed without a
            // message.
            Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(packNameApp);
            context.startActivity(LaunchIntent);
        } catch (Exception e) {
        }
    }


    public static void openWhatsApp(Context context, String number)
    {
        try {
            // The number goes into the path as given; openURL catches and logs its own errors.
            String url = "https://wa.me/"+number;
            openURL(context, url);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard091", e);
        }
    }

}
