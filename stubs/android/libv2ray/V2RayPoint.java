// Stand-in for the V2Ray core library (libv2ray; its served build is native-only). It builds no
// tunnel: it opens the Shadowsocks-style session with the node named in the config's first
// outbound (address, port, method, password) using the stub nodes' line protocol
// ("SS <method> <password>" -> OK/FAIL, then PING/PONG keepalives, BYE to end), keeps it alive
// and counts the bytes it really moves.
package libv2ray;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class V2RayPoint {
    private final V2RayVPNServiceSupportsSet supportSet;
    private final AtomicLong uplink = new AtomicLong();
    private final AtomicLong downlink = new AtomicLong();
    private String configureFileContent = "";
    private volatile boolean isRunning;
    private Socket socket;
    private BufferedReader in;
    private OutputStream out;

    public V2RayPoint(V2RayVPNServiceSupportsSet supportSet) {
        this.supportSet = supportSet;
    }

    /**
     * The V2Ray JSON config: {"outbounds": [{"settings": {"servers": [{address, port, method,
     * password}]}}]}.
     */
    public void setConfigureFileContent(String content) {
        configureFileContent = content;
    }

    public boolean getIsRunning() {
        return isRunning;
    }

    /**
     * Opens the session and returns once the node accepted it; a keepalive thread then pings the
     * node every second. Throws when the node cannot be reached or refuses the method or password.
     */
    public synchronized void runLoop() throws Exception {
        JSONObject server = new JSONObject(configureFileContent).getJSONArray("outbounds").getJSONObject(0)
                .getJSONObject("settings").getJSONArray("servers").getJSONObject(0);
        socket = new Socket();
        supportSet.protect(socket);
        socket.connect(new InetSocketAddress(server.getString("address"), server.getInt("port")), 5000);
        socket.setSoTimeout(10000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = socket.getOutputStream();
        send("SS " + server.getString("method") + " " + server.getString("password"));
        if (!"OK".equals(receive())) {
            socket.close();
            throw new Exception("The node refused the session");
        }
        isRunning = true;
        Thread keepalive = new Thread(this::keepAlive, "v2ray-keepalive");
        keepalive.setDaemon(true);
        keepalive.start();
    }

    /**
     * Ends the session with BYE; does nothing when it is not running.
     */
    public void stopLoop() {
        Socket s = socket;
        if (!isRunning || s == null) {
            return;
        }
        isRunning = false;
        try {
            send("BYE");
        } catch (IOException ignored) {
            // the node is gone already
        }
        try {
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /**
     * Bytes moved in the direction ("uplink" or "downlink") since the last query; the count
     * restarts at each query. Only the "proxy" outbound carries traffic.
     */
    public long queryStats(String tag, String direction) {
        if (!"proxy".equals(tag)) {
            return 0;
        }
        return ("uplink".equals(direction) ? uplink : downlink).getAndSet(0);
    }

    private void keepAlive() {
        long n = 0;
        try {
            while (isRunning) {
                Thread.sleep(1000);
                n++;
                send("PING " + n);
                if (!("PONG " + n).equals(receive())) {
                    break;
                }
            }
        } catch (IOException | InterruptedException e) {
            // the session ended
        }
        isRunning = false;
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private synchronized void send(String line) throws IOException {
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        out.write(bytes);
        out.flush();
        uplink.addAndGet(bytes.length);
    }

    private String receive() throws IOException {
        String line = in.readLine();
        if (line != null) {
            downlink.addAndGet(line.getBytes(StandardCharsets.UTF_8).length + 1);
        }
        return line;
    }
}
