/*
 * Runs embedded SQL socket servers from an activity and answers named client operations.
 * refreshServer restarts the SQL and hosts servers on their configured ports when app type,
 * license and database type allow, and registers image and operation callbacks. dispatchOperation
 * either computes the next POS or daily number on the client's connection or queues a print on the
 * UI thread. It replies o@k for a queued print and err@r on failure. setPrintOrderSocket and
 * setPrintPosSocket send those print operations, and clickSocket shows the address, ports,
 * connected clients and a connection QR code.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLServer;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.ByteArrayOutputStream;

public abstract class PosServerScreen extends AccountBaseActivity
{
    /**
     * Each server is null until refreshServer starts it; clickSocket reads both.
     */
    public ArbSQLServer hostsSQL;
    public ArbSQLServer serverSQL;

    @Override
    public void clickSocket()
    {
        ArbSQLServer server = serverSQL;
        ArbSQLServer hosts = hostsSQL;

        try
        {
            LocalizedDialog dialog = new LocalizedDialog(AppContext.mainActivity, R.layout.sockets, R.string.sockets);

            // Set ip
            String ip = AppStorage.getLocalIpAddress(AppContext.mainActivity);
            ((TextView) dialog.findViewById(R.id.ip)).setText(ip);

            // Set code
            String code = "";

            // The code shows the SQL port, the hosts port, or both joined by a slash, for example
            // 8000/8001. It is empty when neither option is set.
            if (AppOptions.isRunServerSQL)
                code = Integer.toString(AppOptions.portSQL);

            if (AppOptions.isRunServerHosts)
            {
                if (!code.equals(""))
                    code = code + "/";

                code = code + Integer.toString(AppOptions.portHosts);
            }

            ((TextView) dialog.findViewById(R.id.id)).setText(code);

            // Clients
            ArbSQLClass.ClientSQL[] serverClients = null;
            // The array for a server that was never started stays null, and both arrays go to the
            // adapter as they are.
            ArbSQLClass.ClientSQL[] hostsClients = null;

            if (server != null)
                serverClients = server.client;

            if (hosts != null)
                hostsClients = hosts.client;

            ClientListAdapter adapter = new ClientListAdapter(serverClients, hostsClients);
            ((ListView) dialog.findViewById(R.id.client_lv)).setAdapter(adapter);

            // Buttons
            ((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(new DialogCloseListener(dialog, 5));
            ((Button) dialog.findViewById(R.id.save)).setOnClickListener(new DialogCloseListener(dialog, 6));

            // QR
            ImageView qr = (ImageView) dialog.findViewById(R.id.qr);
            String connection = "";

            // The QR text holds the database name and the local IP on their own lines, followed by
            // padded blank lines and a fixed last line.
            connection =  connection + AppContext.getDatabase().connection.database + "\n";
            connection = connection + ip + "\n ";
            connection = connection + "\n ";
            connection = connection + "\n ";
            connection = connection + "\n ";
            connection = connection + "\n" + "4";

            Bitmap bmp = AppContext.createQrBitmap(400, connection);
            qr.setImageBitmap(bmp);

            // Open
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc321", ex);
        }
    }

    /**
     * The SQL server needs app type 1 or 4, or app type 5 with an unexpired license; the hosts
     * server checks only for app type 1 or 4.
     */
    public void refreshServer()
    {
        try
        {
            boolean b = false;

            if (AppStorage.appType == 1 || AppStorage.appType == 4)
                b = true;

            if (LicenseManager.isLicenseExpired() == false && AppStorage.appType == 5)
                b = true;

            // The SQL server also needs isRunServerSQL and an SQLite2 connection type. Afterwards
            // b records whether any server was restarted, and the UI task is posted only if one
            // was.
            if (b && AppOptions.isRunServerSQL && AppContext.connectionInfo.type == ArbSQLClass.TypeSQL.SQLite2)
            {
                // Stop
                AppContext.getDatabase().IsTransaction = false;

                // The transaction flag is cleared, and any existing server is closed before a new
                // one is opened on its port.
                if (serverSQL != null)
                    serverSQL.close();

                // Start
                serverSQL = new ArbSQLServer(this, AppContext.getDatabase().connection, AppOptions.portSQL);
                serverSQL.open();
                serverSQL.setOnGetImage(new ImageLoaderListener(this));
                serverSQL.setOnGetOperation(new OperationDelegate(this));

                b = true;
            }
            else
                b = false;

            // Hosts
            if ((AppStorage.appType == 1 || AppStorage.appType == 4) && AppOptions.isRunServerHosts && AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            {
                // Stop
                AppContext.getDatabase().IsTransaction = false;

                if (hostsSQL != null)
                    hostsSQL.close();

                // Start
                hostsSQL = new ArbSQLServer(this, AppContext.getDatabase().connection, AppOptions.portHosts);
                hostsSQL.open();
                // The hosts server resolves images with ImageUrlResolver and the SQL server with
                // ImageLoaderListener; both use OperationDelegate for operations.
                hostsSQL.setOnGetImage(new ImageUrlResolver(this));
                hostsSQL.setOnGetOperation(new OperationDelegate(this));

                b = true;
            }

            // Show
            if (b == false)
                return;

            runOnUiThread(new UiUpdateTask3(this, 19));
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc994", ex);
        }
    }

    public void restartScreen()
    {
        try
        {
            // Only customer-screen modes 1 and 4 forward anything, and only when a customer screen
            // exists.
            if (AppOptions.indexCustScreen == 1 || AppOptions.indexCustScreen == 4)
            {
                if (AppState.customerScreen != null)
                    AppState.customerScreen.restartScreen();
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc565", ex);
        }
    }

    public void sendToCustomerScreen(int index, String str)
    {
        try
        {
            // The message is the index and the text joined by a semicolon; for example, index 2
            // and Total give 2;Total.
            if (AppOptions.indexCustScreen == 1 || AppOptions.indexCustScreen == 4)
            {
                if (AppState.customerScreen != null)
                    AppState.customerScreen.handleSelection(Integer.toString(index) + ";" + str);
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc565", ex);
        }
    }

    /**
     * Crops rather than scales: it copies the top-left width by height pixels with no matrix. If
     * the source is smaller or any error occurs, the exception is swallowed and null is returned.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height)
    {
        Bitmap out = null;

        try
        {
            out = Bitmap.createBitmap(bitmap, 0, 0, width, height, null, false);
        }
        catch (Exception ex)
        {

        }

        return out;
    }

    /**
     * Returns Base64 text of a quality-100 JPEG of the named image's 400 by 400 crop. It returns
     * err@r when the image is missing or any step throws, including compress on a null crop.
     */
    public static String encodeImageBase64(PosServerScreen state, String name)
    {
        String out = "err@r";

        try
        {
            Bitmap bmp = AppStorage.loadImageWithFallback(name, true);

            if (bmp != null)
            {
                Bitmap bmp2 = getResizedBitmap(bmp, 400, 400);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                bmp2.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                byte[] array = baos.toByteArray();

                out = Base64.encodeToString(array, Base64.DEFAULT);
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc312", ex);
        }

        return out;
    }

    /**
     * Unknown operation names and caught failures return err@r. pos_number takes a pattern GUID
     * and pos_num_day takes date,guid; both are computed on the client's own connection.
     * print_order and print_pos only queue work on the UI thread, so o@k means the print was
     * queued.
     */
    public static String dispatchOperation(PosServerScreen state, ArbSQLClass.ClientSQL client, String opName, String param)
    {
        String out = "err@r";

        try
        {
            if (opName.equals("pos_number"))
                return Integer.toString(nextPosNumber(client.con, param));
            else if (opName.equals("pos_num_day"))
                return Integer.toString(nextDayNumber(client.con, param));
            else if (opName.equals("print_order"))
            {
                try
                {
                    UiActionTask printOrder = new UiActionTask(state, param, 23);
                    state.runOnUiThread(printOrder);
                    out = "o@k";
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc549", ex);
                }
            }
            else if (opName.equals("print_pos"))
                return state.printPosition(param);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc415", ex);
        }

        return out;
    }

    /**
     * Expects four comma-separated fields, in the order setPrintPosSocket writes them: id, second
     * id, not-saved flag and print-image flag. For a,b,1,0 it gets id a, id2 b, then StrToBool of
     * 1 and of 0. With fewer than three commas, indexOf returns -1, substring throws and err@r is
     * returned.
     */
    public final String printPosition(String param)
    {
        String out = "err@r";

        try
        {
            // Filter
            int index = param.indexOf(",");
            String id = param.substring(0, index).trim();
            String str2 = param.substring(index + 1, param.length());

            index = str2.indexOf(",");
            String id2 = str2.substring(0, index).trim();
            str2 = str2.substring(index + 1, str2.length());

            index = str2.indexOf(",");
            boolean isNotSaved = ArbConvert.StrToBool(str2.substring(0, index).trim());
            boolean printImage = ArbConvert.StrToBool(str2.substring(index + 1, str2.length()));

            // Print
            PrintPosTask printOrder = new PrintPosTask(this, isNotSaved, id, printImage, id2);
            runOnUiThread(printOrder);

            return "o@k";
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc564", ex);
        }

        return out;
    }

    /**
     * Sends the GUID as a print_order operation over the database connection; only an exact o@k
     * reply counts as success.
     */
    public boolean setPrintOrderSocket(String guid) throws Exception
    {
        String out = AppContext.getDatabase().sendOperation("print_order", guid);

        if (out.equals("o@k"))
            return true;
        else
            return false;
    }

    public boolean setPrintPosSocket(String guid, String guid2, boolean showImage, boolean isNotSaved) throws Exception
    {
        // The flags are written with BoolToSql so that printPosition can read them back with
        // StrToBool.
        String param = guid + "," + guid2 + "," + ArbConvert.BoolToSql(isNotSaved) + "," + ArbConvert.BoolToSql(showImage);
        String out = AppContext.getDatabase().sendOperation("print_pos", param);

        if (out.equals("o@k"))
            return true;
        else
            return false;
    }

    /**
     * Param is date,guid. The date is turned into a date-time and moved back one day if it lies
     * after now. The result is the highest NumberDay from that point on, across all patterns or
     * only the given one, plus one. Any exception returns 0.
     */
    public static int nextDayNumber(ArbDbSQL db, String param)
    {
        int out = 0;

        try
        {
            int index = param.indexOf(",");

            String date = param.substring(0, index).trim();
            String accountBoxGuid = param.substring(index + 1, param.length());

            String datetime = AppContext.toDateTime(date);

            // compareTo compares the two values as text in the form AppContext produces.
            if (datetime.compareTo(AppContext.getDateTimeNow()) > 0)
                datetime = ArbDateTime.incDay(datetime, -1);

            if (AppOptions.dayNumberAllPatterns)
                out = db.getValueMax("Pos", "NumberDay", "DateTime >= '" + datetime + "'") + 1;
            else
            {
                // The value comes from a socket client, keep it a literal
                String cond = "DateTime >= '" + datetime + "' and PosPatternsGUID = '" + accountBoxGuid.replace("'", "''") + "'";
                out = db.getValueMax("Pos", "NumberDay", cond) + 1;
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc530", ex);
        }

        return out;
    }

    /**
     * Returns the highest Number plus one, either overall or within the given pattern.
     * String.valueOf turns a null GUID into the text null before quoting, and an exception returns
     * 0.
     */
    public static int nextPosNumber(ArbDbSQL db, String accountBoxGuid)
    {
        int out = 0;

        try
        {
            if (AppOptions.posNumberAllPatterns)
                out = db.getValueMax("Pos", "Number", "") + 1;
            else
            {
                // The value comes from a socket client, keep it a literal
                String cond = "PosPatternsGUID = '" + String.valueOf(accountBoxGuid).replace("'", "''") + "'";
                out = db.getValueMax("Pos", "Number", cond) + 1;
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc482", ex);
        }

        return out;
    }
}
