// Stand-in for the OpenConnect engine library (libopenconnect and its Java binding) that the VPN
// service drives. It builds no tunnel: it opens the session with the node at the given address and
// port over the nodes' line protocol (AUTH user pass -> OK / FAIL, then PING / PONG keepalive, BYE),
// keeps it alive and counts the bytes it really sends and receives.
package org.infradead.libopenconnect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LibOpenConnect {
    private static final int KEEPALIVE_MILLIS = 300;
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Byte totals of a session.
     */
    public static class VPNStats {
        public long rxBytes;
        public long txBytes;
    }

    private final Socket socket = new Socket();
    private InputStream in;
    private OutputStream out;
    private long rxBytes;
    private long txBytes;
    private volatile boolean cancelled;

    /**
     * Opens the connection; throws when nothing answers at the address.
     */
    public void connect(String host, int port) throws IOException {
        socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
        socket.setSoTimeout(TIMEOUT_MILLIS);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    /**
     * Sends the credentials: true when the node accepts them, false when it refuses them.
     */
    public boolean authenticate(String userName, String password) throws IOException {
        if (cancelled) {
            throw new IOException("cancelled");
        }
        send("AUTH " + userName + " " + password);
        String answer = readLine();
        if ("OK".equals(answer)) {
            return true;
        }
        if ("FAIL".equals(answer)) {
            return false;
        }
        throw new IOException("unexpected answer: " + answer);
    }

    /**
     * Keeps the session alive until cancel(); throws when the node stops answering.
     */
    public void mainloop() throws IOException {
        for (long n = 1; ; n++) {
            synchronized (this) {
                try {
                    if (!cancelled) {
                        wait(KEEPALIVE_MILLIS);
                    }
                } catch (InterruptedException e) {
                    cancelled = true;
                }
                if (cancelled) {
                    break;
                }
            }
            send("PING " + n);
            String answer = readLine();
            if (!("PONG " + n).equals(answer)) {
                throw new IOException("keepalive lost: " + answer);
            }
        }
        send("BYE");
    }

    /**
     * Asks the session to end; mainloop says goodbye to the node and returns.
     */
    public synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public synchronized VPNStats getStats() {
        VPNStats stats = new VPNStats();
        stats.rxBytes = rxBytes;
        stats.txBytes = txBytes;
        return stats;
    }

    private void send(String line) throws IOException {
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        out.write(bytes);
        out.flush();
        synchronized (this) {
            txBytes += bytes.length;
        }
    }

    /**
     * One line without its end, or null when the node closed the connection.
     */
    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            synchronized (this) {
                rxBytes++;
            }
            if (b == '\n') {
                return new String(line.toByteArray(), StandardCharsets.UTF_8);
            }
            line.write(b);
        }
        return null;
    }
}
