/*
 * Stand-in for the maker's activation, registration and update service, which cannot be had.
 * It listens on this machine (AppOptions.licenseServer points here) and refuses every request:
 * an activation post gets a reply whose Operation is "Refused", an update check gets "Refused"
 * with no version in it. It never issues a key and never reports a licence.
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class RefusingLicenseServer implements Runnable {
    public static final String REFUSAL = "{\"Operation\":\"Refused\",\"Message\":\"Activation refused\","
            + "\"Country\":\"\",\"Agent\":\"\",\"AdsUrl\":\"\",\"VersionLow\":0,\"ActiveID\":0,"
            + "\"Licensed\":\"\",\"IsBlock\":\"false\",\"IsBlockFull\":\"false\",\"ActiveKey\":\"\"}";

    private final ServerSocket server;
    /**
     * The request lines received, newest last, so a run can see what was asked.
     */
    public final java.util.List<String> requests = new java.util.ArrayList<>();

    public RefusingLicenseServer(int port) throws java.io.IOException {
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
    }

    public static RefusingLicenseServer start(int port) throws java.io.IOException {
        RefusingLicenseServer s = new RefusingLicenseServer(port);
        Thread t = new Thread(s, "RefusingLicenseServer");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (java.io.IOException ignored) {
        }
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = in.readLine();
                int length = 0;
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                char[] body = new char[length];
                int read = 0;
                while (read < length) {
                    int n = in.read(body, read, length - read);
                    if (n < 0) break;
                    read += n;
                }
                synchronized (requests) {
                    requests.add(requestLine);
                }
                boolean json = new String(body, 0, read).trim().startsWith("{");
                byte[] reply = (json ? REFUSAL : "Refused").getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (json ? "application/json" : "text/plain")
                        + "; charset=UTF-8\r\nContent-Length: " + reply.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.write(reply);
                out.flush();
            } catch (Exception e) {
                if (server.isClosed()) return;
            }
        }
    }
}
