/*
 * Runs a TCP server that lets remote clients run SQL against a local database, keeping one
 * ClientSQL slot per connection in a 25-entry array. open starts a thread that binds the port and
 * loops in runCheckClient. That loop gives each accepted socket a free slot, its own opened
 * ArbDbSQL connection and a reader thread. The reader thread buffers text until a closing marker
 * arrives, cuts out the frame and passes it to receiveData. receiveData splits off a transaction
 * ID and a command, then dispatches to a handler whose reply is framed by sendSocket with the same
 * ID. Listeners supply image data, handle unknown commands and are told when a client closes.
 */
package arb.mhm.arbsqlserver;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbSQLClass.ClientSQL;
import arb.mhm.arbsqlserver.ArbSQLClass.TConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import static arb.mhm.arbsqlserver.ArbSQLGlobal.currectString;
import static arb.mhm.arbsqlserver.ArbSQLGlobal.restoreCurrect;
import static arb.mhm.arbstandard.ArbConvert.StrToDouble;
import static arb.mhm.arbstandard.ArbConvert.StrToInt;
import static arb.mhm.arbstandard.ArbGlobal.addError;
import static arb.mhm.arbstandard.ArbGlobal.addMes;
import static arb.mhm.arbstandard.ArbGlobal.sleepThread;

public class ArbSQLServer {
    /**
     * Kept true while runCheckClient should keep accepting; openServer clears it while rebinding
     * and sets it again once the new ServerSocket exists.
     */
    private boolean isRunServer = false;
    /**
     * Default port, kept when the constructor receives 0.
     */
    private int portServer = 3309;
    /**
     * Codes passed to addError to tag the failing method; Error017 and Error020 are each used by
     * two methods.
     */
    private final String Error001 = "ErrorServer001";
    private final String Error002 = "ErrorServer002";
    private final String Error003 = "ErrorServer003";
    private final String Error004 = "ErrorServer004";
    private final String Error008 = "ErrorServer008";
    private final String Error009 = "ErrorServer009";
    private final String Error010 = "ErrorServer010";
    private final String Error011 = "ErrorServer011";
    private final String Error012 = "ErrorServer012";
    private final String Error013 = "ErrorServer013";
    private final String Error014 = "ErrorServer014";
    private final String Error015 = "ErrorServer015";
    private final String Error016 = "ErrorServer016";
    private final String Error017 = "ErrorServer017";
    private final String Error018 = "ErrorServer018";
    private final String Error019 = "ErrorServer019";
    private final String Error020 = "ErrorServer020";
    private final String Error021 = "ErrorServer021";
    private final String Error022 = "ErrorServer022";
    private final String Error023 = "ErrorServer023";
    private final String Error024 = "ErrorServer024";
    private ArbCompatActivity act;
    private ServerSocket serverSocket;
    private TConnection typeConnection;
    /**
     * Client slots indexed by pIndex throughout; a null entry is free for reuse by runCheckClient.
     */
    public ClientSQL[] client;
    /**
     * Highest slot index handed out since the last openServer, or -1 when none; runCheckClient
     * scans only slots 0 to this index for free entries.
     */
    private int indexClient;
    public OnGetImage mOnGetImage;
    public OnClientClose mOnClientClose;
    public OnGetOperation mOnGetOperation;

    /**
     * A port of 0 keeps the default 3309; any failure is only logged, leaving the fields as far as
     * they were set.
     */
    public ArbSQLServer(ArbCompatActivity pAct, TConnection pTypeConnection, int pPort) {
        try {
            addMes("ArbSQLServer: " + Integer.toString(pPort));
            if (pPort != 0) {
                portServer = pPort;
            }
            act = pAct;
            typeConnection = pTypeConnection;
            client = new ClientSQL[25];
            indexClient = -1;
        } catch (Exception e) {
            addError(Error001, e);
        }
    }

    /**
     * Tears down one slot: the close listener runs first, while the slot still holds the client,
     * then the socket and the database connection are closed. The slot is set to null last so
     * runCheckClient can hand it out again. An open transaction is only logged here; nothing else
     * is done with it.
     */
    private void closeSocket(int pIndex) {
        try {
            if (client[pIndex] != null) {
                setClientClose(client[pIndex]);
                if (client[pIndex].socket != null) {
                    addMes("closeSocket: " + Integer.toString(pIndex));
                    client[pIndex].socket.close();
                    client[pIndex].socket = null;
                }
                if (client[pIndex].con != null) {
                    if (client[pIndex].isTransaction) {
                        addMes("closeSocket: TransactionEnd");
                    }
                    client[pIndex].con.close();
                }
                client[pIndex] = null;
            }
        } catch (Exception e) {
            addError(Error023, e, false);
        }
    }

    /**
     * Rebinds the listening socket, pausing a second before and after closing any previous one,
     * then blocks in runCheckClient on the calling thread. That is why open runs this method on
     * its own thread.
     */
    private void openServer() {
        try {
            addMes("openStart: " + Integer.toString(portServer));
            isRunServer = false;
            try {
                if (serverSocket != null) {
                    sleepThread(1000);
                    if (!serverSocket.isClosed()) serverSocket.close();
                    serverSocket = null;
                    sleepThread(1000);
                }
            } catch (Exception e) {
                addError(Error003, e);
            }
            // Restarting the slot count means only slots from 0 onward are scanned again; entries
            // already in the array are not cleared here.
            indexClient = -1;
            serverSocket = new ServerSocket(portServer);
            addMes("Open Server: " + Integer.toString(portServer));
            isRunServer = true;
            sleepThread(100);
            runCheckClient();
        } catch (Exception e) {
            addError(Error004, e);
        }
    }

    /**
     * Only sets the client's flag and replies OK; no database call is made for the transaction in
     * this class.
     */
    private void receiveBeginTransaction(int pIndex, String pTransactionID) {
        try {
            client[pIndex].isTransaction = true;
            sendOK(pIndex, pTransactionID);
        } catch (Exception e) {
            addError(Error011, e);
            sendError(pIndex, pTransactionID);
        }
    }

    /**
     * Payload layout is "transactionID;command;rest". For example "abc;select;SELECT 1" gives ID
     * "abc", command "select" and SQL "SELECT 1". If either semicolon is missing, substring throws
     * and the catch replies with an error, carrying an empty ID when the first split failed.
     */
    private void receiveData(int pIndex, String pData) {
        String tTransactionID = "";
        try {
            if ((client[pIndex] != null) && (client[pIndex].socket != null)) {
                int tIndex = pData.indexOf(";");
                tTransactionID = pData.substring(0, tIndex).trim();
                pData = pData.substring(tIndex + 1, pData.length());
                tIndex = pData.indexOf(";");
                String tCommand = pData.substring(0, tIndex).trim();
                String tSQL = pData.substring(tIndex + 1, pData.length());
                if (tCommand.equals("select")) {
                    receiveSelect(pIndex, tTransactionID, tSQL);
                } else if (tCommand.equals("sxec_sql")) {
                    receiveExecSQL(pIndex, tTransactionID, tSQL);
                } else if (tCommand.equals("begin_trans")) {
                    receiveBeginTransaction(pIndex, tTransactionID);
                } else if (tCommand.equals("end_trans")) {
                    receiveEndTransaction(pIndex, tTransactionID);
                } else if (tCommand.equals("successful_trans")) {
                    receiveSuccessfulTransaction(pIndex, tTransactionID);
                } else if (tCommand.equals("statement_execute")) {
                    receiveStatementExecute(pIndex, tTransactionID, tSQL, false);
                } else if (tCommand.equals("statement_execute_insert")) {
                    receiveStatementExecute(pIndex, tTransactionID, tSQL, true);
                } else if (tCommand.equals("image")) {
                    receiveImage(pIndex, tTransactionID, tSQL);
                } else {
                    // Any command not matched above is handed to the OnGetOperation listener along
                    // with the unsplit remainder.
                    receiveOperation(pIndex, tTransactionID, tCommand, tSQL);
                }
            } else addMes("receiveData: null");
        } catch (Exception e) {
            addError(Error008, e);
            sendError(pIndex, tTransactionID);
        }
    }

    /**
     * Like receiveBeginTransaction, only clears the flag and replies OK.
     */
    private void receiveEndTransaction(int pIndex, String pTransactionID) {
        try {
            client[pIndex].isTransaction = false;
            sendOK(pIndex, pTransactionID);
        } catch (Exception e) {
            addError(Error012, e);
            sendError(pIndex, pTransactionID);
        }
    }

    private void receiveExecSQL(int pIndex, String pTransactionID, String pSQL) {
        try {
            client[pIndex].con.execSQL(pSQL);
            sendOK(pIndex, pTransactionID);
        } catch (Exception e) {
            addError(Error010, e);
            sendError(pIndex, pTransactionID);
        }
    }

    /**
     * The listener's string is sent back as the reply value. With no listener the value is empty,
     * so the frame holds just the ID and ";".
     */
    private void receiveImage(int pIndex, String pTransactionID, String pSQL) {
        try {
            sendSocket(pIndex, pTransactionID, setGetImage(pSQL));
        } catch (Exception e) {
            addError(Error015, e);
            sendError(pIndex, pTransactionID);
        }
    }

    private void receiveOperation(int pIndex, String pTransactionID, String pCommand, String pData) {
        try {
            sendSocket(pIndex, pTransactionID, setGetOperation(client[pIndex], pCommand, pData));
        } catch (Exception e) {
            addError(Error016, e);
            sendError(pIndex, pTransactionID);
        }
    }

    /**
     * Builds a text table: a header of column names each followed by ",", ending in ";", then one
     * "v1,v2,;" row per record. Each value passes through currectString. The cursor is always
     * closed in finally, even when sending fails.
     */
    private void receiveSelect(int pIndex, String pTransactionID, String pSQL) {
        ArbDbCursor tCursor = null;
        try {
            tCursor = client[pIndex].con.rawQuery(pSQL);
            int tColumnCount = tCursor.getColumnCount();
            String tText = "";
            for (int i = 0; i < tColumnCount; i++)
                tText += tCursor.getColumnName(i) + (",");
            tText += (";");
            // Sized from getCountRow, so tLenght ends as the index of the last row, or -1 when
            // there are none.
            String[] tArray = new String[tCursor.getCountRow()];
            tCursor.moveToFirst();
            int tLenght = -1;
            while (!tCursor.isAfterLast()) {
                tLenght += 1;
                tArray[tLenght] = "";
                for (int i = 0; i < tColumnCount; i++)
                    tArray[tLenght] += currectString(tCursor.getStr(i)) + (",");
                tArray[tLenght] += (";");
                tCursor.moveToNext();
            }
            // Chunking starts at 1002 rows, since tLenght is the last index. With 2500 rows
            // (tLenght 2499), the header plus rows 0 to 999 go out at i = 1000 and rows 1000 to
            // 1999 at i = 2000. Rows 2000 to 2499 then go out with the closing marker. The whole
            // reply reaches the client as one frame.
            if (tLenght > 1000) {
                // large results are sent in chunks of 1000 rows
                sendSocketStr(pIndex, "#$%^&@*!" + pTransactionID + ";");
                for(int i = 0; i <= tLenght; i++) {
                    if ((i != 0) && (i % 1000 == 0)) {
                        sendSocketStr(pIndex, tText);
                        tText = "";
                    }
                    tText += tArray[i];
                }
                tText += "#^&$#@*!";
                sendSocketStr(pIndex, tText + "\n");
            }
            else {
                for(int i = 0; i <= tLenght; i++) tText += tArray[i];
                sendSocket(pIndex, pTransactionID, tText);
            }
        } catch (Exception e) {
            addError(Error009, e);
            sendError(pIndex, pTransactionID);
        } finally {
            if (tCursor != null) {
                try {
                    tCursor.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Each client gets its own reader thread. It reads lines until end of stream, then closes the
     * slot, and any read failure also closes the slot.
     */
    private void receiveSocket(final int pIndex) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    int tIndex;
                    int tIndexClose;
                    BufferedReader inputStream;
                    String line;
                    String tData = "";
                    inputStream = new BufferedReader(new InputStreamReader(client[pIndex].socket.getInputStream()));
                    while (true) {
                        line = inputStream.readLine();
                        if (line == null) break;
                        // readLine drops the line break, which a request's own text (multi-line SQL) needs back.
                        tData += line + "\n";
                        // Each line read handles at most one frame: the text between the opening
                        // marker (8 characters) and the closing marker. Whatever follows the
                        // closing marker stays buffered for later lines.
                        if (tData.indexOf("#^&$#@*!") > 0) {
                            tIndex = tData.indexOf("#$%^&@*!");
                            tIndexClose = tData.indexOf("#^&$#@*!");
                            line = tData.substring(tIndex + 8, tIndexClose);
                            receiveData(pIndex, line);
                            tData = tData.substring(tIndexClose + 8, tData.length());
                        }
                    }
                    closeSocket(pIndex);
                    inputStream.close();
                } catch (Exception e) {
                    addError(Error022, e, false);
                    closeSocket(pIndex);
                }
            }
        };
        thread.start();
    }

    /**
     * Payload is "SQL;pos,type,value,;pos,type,value,;..." where the first piece is compiled and
     * each later piece binds one parameter. For example "INSERT INTO t VALUES(?,?);1,1,5,;2,3,x,;"
     * binds int 5 at position 1 and restoreCurrect("x") at position 2. Each value needs a trailing
     * comma, because the value is cut at the next ",".
     */
    private void receiveStatementExecute(int pIndex, String pTransactionID, String pSQL, boolean pIsInsert) {
        int tRow = -1;
        ArbDbStatement tStatement = null;
        try {
            // The loop stops once no ";" remains after index 0, so any text after the last
            // semicolon is ignored.
            while (pSQL.indexOf(";") > 0) {
                int tIndex = pSQL.indexOf(";");
                String tText = pSQL.substring(0, tIndex).trim();
                pSQL = pSQL.substring(tIndex + 1, pSQL.length());
                tRow += 1;
                if (tRow == 0) {
                    tStatement = client[pIndex].con.compileStatement(tText);
                } else {
                    int tPos = tText.indexOf(",");
                    int tPosField = StrToInt(tText.substring(0, tPos).trim());
                    tText = tText.substring(tPos + 1, tText.length());
                    tPos = tText.indexOf(",");
                    int tType = StrToInt(tText.substring(0, tPos).trim()); //1=int, 2=double, other=str
                    tText = tText.substring(tPos + 1, tText.length());
                    String tValue = tText.substring(0, tText.indexOf(",")).trim();
                    if (tType == 1) {
                        tStatement.bindInt(tPosField, StrToInt(tValue));
                    } else if (tType == 2) {
                        tStatement.bindDouble(tPosField, StrToDouble(tValue));
                    } else {
                        tStatement.bindStr(tPosField, restoreCurrect(tValue));
                    }
                }
            }
            // pIsInsert picks executeInsert for "statement_execute_insert" and executeUpdate for
            // "statement_execute"; either way the reply is just OK.
            if (pIsInsert) tStatement.executeInsert();
            else tStatement.executeUpdate();
            sendOK(pIndex, pTransactionID);
        } catch (Exception e) {
            addError(Error014, e);
            sendError(pIndex, pTransactionID);
        } finally {
            if (tStatement != null) {
                try {
                    tStatement.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Only replies OK; no database work happens for this command here.
     */
    private void receiveSuccessfulTransaction(int pIndex, String pTransactionID) {
        try {
            sendOK(pIndex, pTransactionID);
        } catch (Exception e) {
            addError(Error013, e);
            sendError(pIndex, pTransactionID);
        }
    }

    /**
     * Runs on the thread started by open and blocks in accept until the server socket fails or is
     * closed. Any exception ends the loop for good.
     */
    private void runCheckClient() {
        try {
            while (isRunServer) {
                Socket tSocket = serverSocket.accept();
                String tIP = tSocket.getInetAddress().getHostAddress();
                int tIndexNull = -1;
                // The last null slot found wins, so freed higher slots are reused before lower
                // ones.
                for (int i = 0; i <= indexClient; i++)
                    if (client[i] == null) tIndexNull = i;
                if (tIndexNull == -1) {
                    // When all 25 slots are taken, the new connection is closed at once and the
                    // loop waits for the next one.
                    if (indexClient + 1 >= client.length) {
                        tSocket.close();
                        continue;
                    }
                    tIndexNull = indexClient + 1;
                    indexClient = tIndexNull;
                }
                addMes("Client: " + Integer.toString(tIndexNull) + "_" + tIP + ":" + Integer.toString(portServer));
                client[tIndexNull] = new ClientSQL(tSocket, tIP);
                client[tIndexNull].port = portServer;
                // Each client gets its own database connection, opened before its reader thread
                // starts so that requests find con ready.
                client[tIndexNull].con = new ArbDbSQL(act, typeConnection, true);
                client[tIndexNull].con.open();
                receiveSocket(tIndexNull);
            }
        } catch (Exception e) {
            addError(Error024, e, false);
        }
    }

    private void sendError(int pIndex, String pTransactionID) {
        // Error and OK replies are ordinary frames whose value is a fixed token followed by ";".
        sendSocket(pIndex, pTransactionID, "err@r;");
    }

    private void sendOK(int pIndex, String pTransactionID) {
        sendSocket(pIndex, pTransactionID, "o@k;");
    }

    /**
     * Frames a reply as opening marker, ID, ";", value, closing marker and newline, and writes it
     * as UTF-8. Write failures are only logged, so callers cannot tell whether the reply went out.
     */
    private void sendSocket(int pIndex, String pTransactionID, String pValue) {
        try {
            if ((client[pIndex] != null) && (client[pIndex].socket != null)) {
                String line = "#$%^&@*!" + pTransactionID + ";" + pValue + "#^&$#@*!\n";
                DataOutputStream streamReader = new DataOutputStream(client[pIndex].socket.getOutputStream());

                byte[] bytes = line.getBytes("UTF-8");
                streamReader.write(bytes, 0, bytes.length);
            }
            else addMes("receiveData: null");
        } catch (Exception e) {
            addError(Error017, e);
        }
    }

    /**
     * Writes text as UTF-8 with no framing; receiveSelect uses it to send chunked results whose
     * markers it adds itself.
     */
    private void sendSocketStr(int pIndex, String pText) {
        try {
            if ((client[pIndex] != null) && (client[pIndex].socket != null)) {
                DataOutputStream streamReader = new DataOutputStream(client[pIndex].socket.getOutputStream());
                byte[] bytes = pText.getBytes("UTF-8");
                streamReader.write(bytes, 0, bytes.length);
            }
            else addMes("receiveData: null");
        } catch (Exception e) {
            addError(Error018, e);
        }
    }

    /**
     * Closes every slot, running the close listener for each one still present, and then the
     * server socket. Closing the server socket makes the blocked accept throw, which ends
     * runCheckClient.
     */
    public void close() {
        try {
            addMes("closeServer: " + Integer.toString(portServer));
            for (int i = 0; i < client.length; i++) {
                closeSocket(i);
            }
            serverSocket.close();
        } catch (Exception e) {
            addError(Error021, e);
        }
    }

    /**
     * Returns at once; binding and accepting happen on the new thread, and any bind failure is
     * only logged there.
     */
    public void open() {
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    openServer();
                }
            };
            thread.start();
        } catch (Exception e) {
            addError(Error002, e);
        }
    }

    /**
     * Pushes an unsolicited frame to the first client whose IP matches. It returns "o@k" once a
     * client is found, whether or not the write succeeded, and "err@r" when no client matches.
     */
    public String sendOperation(String pIP, String pCommand, String pData) {
        try {
            int tIndex = -1;
            for (int i = 0; i < client.length; i++) {
                if ((client[i] != null) && (client[i].ip.equals(pIP))) {
                    tIndex = i;
                    break;
                }
            }
            if (tIndex != -1) {
                sendSocket(tIndex, "00000000-0000-0000-0000-000000000000", pCommand + ";" + pData);
                return "o@k";
            }
            return "err@r";
        } catch (Exception e) {
            addError(Error017, e);
            return "err@r";
        }
    }

    /**
     * Called from closeSocket before the slot is cleared; listener exceptions are logged so
     * teardown continues.
     */
    public void setClientClose(ClientSQL pClient) {
        try {
            if (mOnClientClose != null) {
                mOnClientClose.onClientClose(pClient);
            }
        } catch (Exception e) {
            addError(Error020, e);
        }
    }

    /**
     * Returns "" when no listener is set or the listener throws.
     */
    public String setGetImage(String pData) {
        try {
            if (mOnGetImage != null) return mOnGetImage.onGetImage(pData);
            else return "";
        } catch (Exception e) {
            addError(Error019, e);
            return "";
        }
    }

    /**
     * Returns "err@r" when no listener is set or it throws. The result is sent to the client as
     * the whole reply value, so a listener must add any trailing ";" itself.
     */
    public String setGetOperation(ClientSQL pClient, String pCommand, String pData) {
        try {
            if (mOnGetOperation != null) return mOnGetOperation.onGetOperation(pClient, pCommand, pData);
            else return "err@r";
        } catch (Exception e) {
            addError(Error020, e);
            return "err@r";
        }
    }

    public void setOnClientClose(OnClientClose pOnClientClose) {
        mOnClientClose = pOnClientClose;
    }

    public void setOnGetImage(OnGetImage pOnGetImage) {
        mOnGetImage = pOnGetImage;
    }

    public void setOnGetOperation(OnGetOperation pOnGetOperation) {
        mOnGetOperation = pOnGetOperation;
    }

    public interface OnClientClose {
        void onClientClose(ClientSQL pClient);
    }

    public interface OnGetImage {
        String onGetImage(String pName);
    }

    public interface OnGetOperation {
        String onGetOperation(ClientSQL pClient, String pCommand, String pData);
    }
}
