/*
 * Keeps one TCP connection to a SQL server. Each request becomes one framed line tagged with a
 * fresh GUID, and the caller polls a fixed table of 1000 ReceiveData slots until a background
 * reader thread fills the slot whose operation equals that GUID. open must succeed first: it sets
 * isContact and starts the reader, and sendClient refuses to send while isContact is false. Frames
 * whose id is nullGUID are pushed by the server and go to the OnGetOperation listener instead of a
 * slot. Closing, whether called directly or caused by the reader losing the stream, clears every
 * slot and notifies OnClientClose if a socket was open.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ArbSQLClient extends ArbSQLClientBase {
    private Socket socket;
    private String serverName = "";
    private String databaseName = "";
    private String userName = "";
    private String password = "";
    public int timeout;
    private int portClient = 3309;
    public boolean isContact = false;
    public boolean isMesError;
    /**
     * Slot table shared by the sending threads and the reader thread. A slot with isNull false is
     * held by one pending request, and isReceive turns true once the reader stores its reply in
     * data.
     */
    private ArbSQLClass.ReceiveData[] receiveData;
    public OnClientClose mOnClientClose;
    public OnGetOperation mOnGetOperation;
    private final String Error001 = "ErrorClient001",
            Error003 = "ErrorClient003", Error004 = "ErrorClient004",
            Error005 = "ErrorClient005", Error006 = "ErrorClient006", Error009 = "ErrorClient009", Error013 = "ErrorClient013", Error014 = "ErrorClient014", Error015 = "ErrorClient015", Error016 = "ErrorClient016",
            Error017 = "ErrorClient017", Error018 = "ErrorClient018", Error020 = "ErrorClient020", Error022 = "ErrorClient022", Error023 = "ErrorClient023", Error024 = "ErrorClient024",
            Error025 = "ErrorClient025",  Error026 = "ErrorClient026", Error027 = "ErrorClient027",  Error028 = "ErrorClient028", Error029 = "ErrorClient029", Error030 = "ErrorClient030",
            Error033 = "ErrorClient033", Error034 = "ErrorClient034",
            Error035 = "ErrorClient035", Error036 = "ErrorClient036", Error038 = "ErrorClient038";
    private Context activity;
    /**
     * Static, so it sets the reply wait for every client: true allows about 100000 polling rounds
     * in sendClient, false about 10000.
     */
    public static boolean isBigSync = true;

    /**
     * These static accessors are how the reader thread in receiveClient reaches this client's
     * context, socket, dispatch methods and logging.
     */
    public static Context getActivity(ArbSQLClient input) {
        return input.activity;
    }
    public static void dispatchReceiveData(ArbSQLClient input, String operation, String data) {
        input.receiveData(operation, data);
    }
    public static void dispatchOperation(ArbSQLClient input, String data) {
        input.receiveOperation(data);
    }
    public static Socket getSocket(ArbSQLClient input) {
        return input.socket;
    }
    public static void logReceiveClose(ArbSQLClient client) {
        client.addMes("receiveClient: Close");
    }

    /**
     * A timeout of -1 becomes 300000 ms and any other non-positive value becomes 30000 ms. The
     * value is used as the socket read timeout, so a server that stays silent that long ends the
     * reader with an exception. A port of 0 keeps the default 3309.
     */
    public ArbSQLClient(Context activity, String serverName, String databaseName, String userName, String password, int portClient, int timeout) {
        super();

        this.receiveData = new ArbSQLClass.ReceiveData[1000];
        this.isMesError = true;
        try {
            this.timeout = timeout;
            if (this.timeout == -1)
                this.timeout = 300000;
            if (this.timeout <= 0)
                this.timeout = 30000;
            addMes("timeout: " + this.timeout);
            if(portClient != 0)
                this.portClient = portClient;
            this.activity = activity;
            this.serverName = serverName;
            this.databaseName = databaseName;
            this.userName = userName;
            this.password = password;
            // Every slot must exist before clearReceive and sendClient dereference them.
            for(int i = 0; i < receiveData.length; i++) {
                receiveData[i] = new ArbSQLClass.ReceiveData();
            }
            clearReceive();
        } catch(Exception e) {
            addError(Error001, e);
        }
    }
    public interface OnClientClose {
        void onClientClose();
    }

    public interface OnGetOperation {
        String onGetOperation(String operation, String data);
    }

    public void clearReceive() {
        try {
            for(int i = 0; i < receiveData.length; i++) {
                receiveData[i].clear();
            }
        } catch( Exception e) {
            addError(Error001, e);
        }
    }
    /**
     * Both log helpers do nothing when isMesError is false.
     */
    private void addError(String procedureName, Exception error) {
        if(isMesError)
            ArbGlobal.addError(procedureName, error);
    }
    private void addMes(String str) {
        if(isMesError)
            ArbGlobal.addMes(str);
    }
    private void sleepThread(long millis, String data) {
        ArbGlobal.sleepThread(millis);
    }
    public boolean beginTransaction() {
        // Sends the bare command without an operation prefix. It succeeds only on an exact o@k
        // reply, unlike isOk, which also trims and accepts a trailing semicolon.
        return sendClient("begin_trans;").equals("o@k");
    }
    public void closeClient() {
        try {
            // isContact goes false first, so any request polling in sendClient stops on its next
            // round and returns err@r.
            this.isContact = false;
            clearReceive();
            addMes("CloseClient");
            // OnClientClose fires only when a socket was open, so a second call does not notify
            // again.
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
                setClientClose();
            }
        } catch(Exception e) {
            addError( Error003, e);
        }
    }
    /**
     * open makes its real connection only after this throwaway probe connects within the given
     * time; any failure counts as unreachable.
     */
    private boolean checkSocket(String address, int timeout) {
        try {
            Socket soc = new Socket();
            soc.connect(new InetSocketAddress(address, this.portClient), timeout);
            soc.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
    public ArbStatement compileStatement(String sql) {
        return new ArbStatement(this, sql);
    }
    public boolean endTransaction() {
        return sendClient("end_trans;").equals("o@k");
    }
    public void execSQL(String sql) throws Exception {
        sendExecSQL(sql);
    }
    public String getImage(String path) throws Exception {
        if(!isContact) {
            addMes("Exception: " + Error029);
            throw new Exception(Error029);
        }
        String s = sendClient("image", path);
        if(s.equals("err@r")) {
            addMes("Exception: " + Error023);
            throw new Exception(Error023);
        }
        return s;
    }
    public boolean isClosed() {
        return !isContact;
    }
    /**
     * Trims before comparing, so " o@k; " is accepted; null is rejected.
     */
    public boolean isOk(String ok) {
        if(ok == null) return false;
        try {
            String s = ok.trim();
            return s.equals("o@k") || s.equals("o@k;");
        } catch( Exception e) {
            addError(Error026, e);
            return false;
        }
    }
    public boolean open() {
        addMes("Open Client");
        try {
            clearReceive();
            // When the probe fails, open returns false and leaves the old socket and isContact
            // untouched.
            if(checkSocket(this.serverName, 5000)) {
                // The new socket is installed before the old one is closed. The old reader then
                // finds its socket is no longer current and skips closeClient when its stream
                // ends.
                Socket oldSocket = this.socket;
                this.socket = new Socket(this.serverName, this.portClient);
                this.socket.setSoTimeout(this.timeout);
                if(oldSocket != null) {
                    try { oldSocket.close(); } catch (Exception e) { addError(Error001, e); }
                }
            } else return false;
            this.isContact = true;
            receiveClient();
            return true;
        } catch (Exception e) {
            addError(Error001, e);
            return false;
        }
    }
    public ArbCursor rawQuery(String sql) throws Exception {
        if(!isContact) {
            addMes("Exception: " + Error028);
            throw new Exception(Error028);
        }
        String s = sendClient("select", sql);
        // An empty reply is treated like err@r; any other reply is handed whole to ArbCursor.
        if (s.equals("err@r") || s.equals("")) {
            throw new Exception(Error024);
        } else {
            return new ArbCursor(s);
        }
    }
    private void receiveClient() {
        // Captured so this thread compares against the socket it reads, not whatever a later open
        // installs.
        final Socket ownSocket = this.socket;
        Thread thr = new Thread(){
            public void run(){
                try{
                    // Runs until end of stream or a read error. Either way closeClient runs unless
                    // this socket was replaced, so pending requests stop waiting.
                    BufferedReader getboxweightBR = new BufferedReader(new InputStreamReader(ownSocket.getInputStream()));
                    // readLine drops line breaks, so a frame spread over several lines is rebuilt
                    // by appending each line until the end marker appears.
                    String weigth = "";
                    while(true) {
                        String s = getboxweightBR.readLine();
                        if(s == null)
                            break;
                        weigth += s;
                        // One frame is taken per line read, from just past the 8-character start
                        // marker up to the end marker. For example, start marker + "ABC;o@k" + end
                        // marker gives op "ABC" and data "o@k".
                        if(weigth.indexOf("#^&$#@*!") > 0) {
                            String strEnd = weigth.substring(weigth.indexOf("#$%^&@*!") + 8, weigth.indexOf("#^&$#@*!"));
                            int cSemiolon = strEnd.indexOf(";");
                            String op = strEnd.substring(0, cSemiolon).trim();
                            // Everything after the first semicolon is data, so the data may itself
                            // contain semicolons.
                            String data = strEnd.substring(cSemiolon + 1, strEnd.length());
                            if(op.equals(ArbSQLGlobal.nullGUID)) {
                                dispatchOperation(ArbSQLClient.this, data);
                            } else {
                                dispatchReceiveData(ArbSQLClient.this, op, data);
                            }
                            // Keeps only the text after the end marker, so part of a following
                            // frame already read stays buffered.
                            weigth = weigth.substring(weigth.indexOf("#^&$#@*!") + 8, weigth.length());
                        } 
                    }
                    logReceiveClose(ArbSQLClient.this);
                    if(getSocket(ArbSQLClient.this) == ownSocket)
                        closeClient();
                    getboxweightBR.close();
                }catch(Exception e){
                    // Only a failure on the current socket closes the client and shows the
                    // disconnect message; a replaced socket's reader only logs.
                    boolean isCurrent = getSocket(ArbSQLClient.this) == ownSocket;
                    if(isCurrent)
                        closeClient();
                    ArbGlobal.addError(Error033, e, false);
                    if(isCurrent)
                        ArbGlobal.showMesC(getActivity(ArbSQLClient.this), R.string.arb_disconnect_server);
                }
            }
        };
        thr.start();
    }
    /**
     * Fills the first held, unanswered slot whose operation equals the GUID. A reply with no such
     * slot, for example after its request timed out and freed the slot, is only logged.
     */
    private void receiveData(String operation, String data) {
        try {
            for(int i = 0; i < receiveData.length; i++) {
                if(!receiveData[i].isNull && !receiveData[i].isReceive) {
                    if (receiveData[i].operation.equals(operation)) {
                        receiveData[i].data = data;
                        receiveData[i].isReceive = true;
                        return;
                    }
                }
            }
            addMes("------------operation: Error");
        } catch(Exception e) {
            addError(Error004, e);
        }
    }
    /**
     * Pushed data has the form operation;data. A frame without a semicolon makes substring throw,
     * which is only logged, and the listener's return value is dropped here.
     */
    private void receiveOperation(String indata) {
        try {
            int c = indata.indexOf(";");
            String operation = indata.substring(0, c).trim();
            String data = indata.substring(c + 1, indata.length());
            setGetOperation(operation, data);
        } catch(Exception e) {
            addError(Error016, e);
        }
    }
    public boolean reconnect() {
        return open();
    }
    public boolean sendExecSQL(String sql) throws Exception {
        if(!isContact) {
            addMes("Exception: " + Error034);
            throw new Exception(Error034);
        }
        String s = sendClient("sxec_sql", sql);
        // Any reply isOk rejects raises Error013, including err@r produced locally by a timeout or
        // lost connection.
        if(!isOk(s)) {
            addMes(Error013 + ": " + s);
            throw new Exception(Error013);
        }
        return true;
    }
    private String sendClient(String operation, String data) {
        return sendClient(operation + ";" + data);
    }
    /**
     * Reserves a slot, writes one frame, then polls the slot with 1 ms sleeps. Polling stops when
     * the reader marks the slot received, when the connection drops, or when the round limit set
     * by isBigSync passes. Each exit after a slot is reserved frees it by setting isNull true. A
     * local failure returns err@r, the same text a server error reply would give.
     */
    private String sendClient(String data) {
        int iSend = -1;
        try{
            String idrec = ArbSQLGlobal.newGuid();
            if(! isContact) {
                addMes(Error027);
                return "err@r";
            }
            // The lock stops two senders from claiming the same free slot; the reader and the slot
            // releases do not take it.
            synchronized (receiveData) {
            for(int i = 0; i < receiveData.length; i++) {
                if(receiveData[i].isNull) {
                    iSend = i;
                    break;
                }
            }
            // All 1000 slots are busy only while 1000 requests are waiting at once.
            if(iSend == -1) {
                addMes(Error022);
                return "err@r";
            }
            receiveData[iSend].isNull = false;
            receiveData[iSend].isReceive = false;
            receiveData[iSend].operation = idrec;
            receiveData[iSend].data = "err@r";
            }
            // For example, begin_trans; is sent as start marker + GUID + ";begin_trans;" + end
            // marker + newline.
            String ret = "#$%^&@*!";
            ret += idrec + ";" + data + "#^&$#@*!";
            ret += '\n';
            DataOutputStream outToServer = new DataOutputStream(getSocket(this).getOutputStream());
            byte[] message;
            message = ret.getBytes("UTF-8");
            outToServer.write(message, 0, message.length);

            int timeData;
            // With 1 ms sleeps this is roughly 100 s when isBigSync is true and 10 s when false;
            // sleep granularity can stretch the real wait.
            if(!isBigSync)
                timeData = 1000*10;
            else
                timeData = 1000*100;
            int count1 = 0;
            try {
                while(true) {
                    if(receiveData[iSend].isReceive)
                        break;
                    count1 ++;
                    sleepThread(1, data);
                    if(! isContact) {
                        addMes(Error018);
                        receiveData[iSend].isNull = true;
                        return "err@r";
                    }
                    if(count1 > timeData) {
                        addMes(Error009);
                        receiveData[iSend].isNull = true;
                        return "err@r";
                    }
                }
            }catch(Exception e){
                addError(Error005, e);
                // Sleeping failed: keep waiting for the reply without sleeping
                int count2 = 0;
                try {
                    while(true) {
                        if(receiveData[iSend].isReceive) break;
                        count2 ++;
                        if(! isContact) {
                            addMes(Error016);
                            receiveData[iSend].isNull = true;
                            return "err@r";
                        }
                        if(count2 > timeData) {
                            addMes(Error025);
                            receiveData[iSend].isNull = true;
                            return "err@r";
                        }
                    }
                } catch (Exception e2) {
                    addError(Error017, e2);
                }
            }
            // The reply is read before the slot is freed, because once isNull is true another
            // sender may claim and overwrite it.
            String retStr = receiveData[iSend].data;
            receiveData[iSend].isNull = true;
            return retStr;
        }catch(Exception e){
            addError(Error006, e);
            if(iSend != -1) {
                receiveData[iSend].isNull = true;
            }
        }
        return "err@r";
    }
    public String sendOperation(String operation, String data) throws Exception {
        if(!isContact) {
            addMes("Exception: " + Error034);
            throw new Exception(Error030);
        }
        String s = sendClient(operation, data);
        // Any server reply other than err@r is returned unchanged.
        if(s.equals("err@r")) {
            addMes("ErrorClient038: " + s);
            throw new Exception(Error038);
        }
        return s;
    }
    public void setClientClose() {
        if(mOnClientClose != null) {
            mOnClientClose.onClientClose();
        }
    }
    /**
     * Returns err@r when no listener is set or the listener throws.
     */
    public String setGetOperation(String operation, String data) {
        try {
            if(mOnGetOperation != null)
                return mOnGetOperation.onGetOperation(operation, data);
        } catch (Exception e) {
            addError(Error020, e);
        }
        return "err@r";
    }
    public void setOnClientClose(OnClientClose onClientClose) {
        this.mOnClientClose = onClientClose;
    }
    public void setOnGetOperation(OnGetOperation onGetOperation) {
        this.mOnGetOperation = onGetOperation;
    }
    public boolean setTransactionSuccessful() {
        return sendClient("successful_trans;").equals("o@k");
    }
    public boolean statementExecute(String sql) throws Exception {
        super.statementExecute(sql);
        if(!isContact) {
            addMes("Exception: " + Error036);
            throw new Exception(Error036);
        }
        // Same checks as sendExecSQL, but sent as statement_execute and reported as Error015.
        String s = sendClient("statement_execute", sql);
        if(!isOk(s)) {
            addMes(Error015 + ": " + s);
            throw new Exception(Error015);
        } else
            return true;
    }
    public boolean statementExecuteInsert(String sql) throws Exception {
        super.statementExecuteInsert(sql);
        if(!isContact) {
            addMes("Exception: " + Error035);
            throw new Exception(Error035);
        }
        String s = sendClient("statement_execute_insert", sql);
        if(!isOk(s)) {
            addMes(Error014 + ": '" + s + "'");
            throw new Exception(Error014);
        } else
            return true;
    }
}
