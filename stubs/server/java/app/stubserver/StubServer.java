/*
 * Stand-in for the app's API server and its VPN nodes. It is not a real VPN: the nodes speak a
 * plain TCP line protocol and move no traffic, they only check the credentials the API issued.
 * Tests start it in-process. Everything listens on 127.0.0.1 only.
 */
package app.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The API (POST JSON on 127.0.0.1:18089, and the nodes' flag images) and the nodes of the data
 * file, with their state kept in memory: devices, coupons used, purchase tokens seen and the
 * credentials issued per device and node. Every state change and look-up is synchronized on this
 * object.
 */
public class StubServer {

    public static final int API_PORT = 18089;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final JsonObject settings;
    private final List<Node> nodes = new ArrayList<>();
    private final Map<String, Integer> couponDays = new HashMap<>();
    private final JsonArray faqs;
    /** The nodes' flag images, beside the data file. */
    private final File flagsDir;

    private final Map<String, Device> devices = new HashMap<>();
    private final Set<String> couponsUsed = new HashSet<>();
    private final Set<String> tokensSeen = new HashSet<>();
    /** "device|nodeID" → {username, password} of the OpenConnect-style node. */
    private final Map<String, String[]> credentials = new HashMap<>();
    /** "device|nodeID" → password of the Shadowsocks-style node. */
    private final Map<String, String> ssPasswords = new HashMap<>();
    private final Random random = new Random();
    private boolean adFlags;
    private boolean useSsOnly;
    private int sessionCounter;

    private HttpServer httpServer;
    private ExecutorService executor;
    private boolean running;

    private static class Device {
        String udid = UUID.randomUUID().toString();
        long premiumUntil;
        boolean trialGiven;
    }

    private static class Node {
        int nodeID;
        String nodeName;
        String nodeFlag;
        int listPlaceNumber;
        boolean premium;
        boolean maintenance;
        boolean up;
        String ip;
        int port;
        int ssPort;
        /** Listeners and live sessions, closed when the node goes down or the server stops. */
        final Set<Closeable> open = new HashSet<>();
        /** The threads blocked in accept(): a port is only free once they have returned. */
        final List<Thread> acceptors = new ArrayList<>();
    }

    public StubServer(File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        flagsDir = new File(dataFile.getAbsoluteFile().getParentFile(), "flags");
        JsonObject data = new JsonParser().parse(text).getAsJsonObject();
        settings = data.getAsJsonObject("settings");
        adFlags = settings.get("adFlags").getAsBoolean();
        useSsOnly = settings.get("useSsOnly").getAsBoolean();
        for (JsonElement e : data.getAsJsonArray("nodes")) {
            JsonObject o = e.getAsJsonObject();
            Node node = new Node();
            node.nodeID = o.get("nodeID").getAsInt();
            node.nodeName = o.get("nodeName").getAsString();
            node.nodeFlag = o.get("nodeFlag").getAsString();
            node.listPlaceNumber = o.get("listPlaceNumber").getAsInt();
            node.premium = o.get("premium").getAsBoolean();
            node.maintenance = o.get("maintenance").getAsBoolean();
            node.up = o.get("up").getAsBoolean();
            node.ip = o.get("ip").getAsString();
            node.port = o.get("port").getAsInt();
            node.ssPort = o.get("ssPort").getAsInt();
            nodes.add(node);
        }
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            couponDays.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject().get("days").getAsInt());
        }
        faqs = data.getAsJsonArray("faqs");
    }

    public synchronized void start() throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        });
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), API_PORT), 0);
        httpServer.createContext("/", this::handle);
        httpServer.createContext("/flags/", this::serveFlag);
        httpServer.setExecutor(executor);
        httpServer.start();
        running = true;
        for (Node node : nodes) {
            if (node.up) {
                openNode(node);
            }
        }
    }

    /** Returns once the API port and every node port are closed. */
    public void stop() {
        List<Thread> closing = new ArrayList<>();
        synchronized (this) {
            running = false;
            if (httpServer != null) {
                httpServer.stop(0);
                executor.shutdownNow();
                httpServer = null;
            }
            for (Node node : nodes) {
                closing.addAll(closeNode(node));
            }
        }
        awaitClosed(closing);
    }

    /** Every ad flag of the init answer. */
    public synchronized void setAdFlags(boolean all) {
        adFlags = all;
    }

    public synchronized void setUseSsOnly(boolean ssOnly) {
        useSsOnly = ssOnly;
    }

    /** A node that goes down closes its listeners and sessions; one that comes up listens again. */
    public void setNodeUp(int nodeID, boolean up) throws IOException {
        List<Thread> closing = new ArrayList<>();
        synchronized (this) {
            Node node = findNode(nodeID);
            if (node == null || node.up == up) {
                return;
            }
            node.up = up;
            if (!up) {
                closing = closeNode(node);
            } else if (running) {
                openNode(node);
            }
        }
        awaitClosed(closing);
    }

    // ---------------------------------------------------------------- API

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement parsed = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body);
            JsonObject req = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            answer = answer(exchange.getRequestURI().getPath(), req);
        } catch (HttpError e) {
            code = e.code;
            answer = error(e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            answer = error("Bad request: " + e);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** GET /flags/name: a node's flag image. */
    private void serveFlag(HttpExchange exchange) throws IOException {
        File file = new File(flagsDir, new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JsonObject answer(String path, JsonObject req) {
        String deviceID = string(req, "deviceID");
        Device device = devices.computeIfAbsent(deviceID, k -> new Device());
        switch (path) {
            case "/init":
                return init(device);
            case "/getVPNUserPass":
                return userPass(deviceID, device, nodeOrFail(req.get("nodeID")), false);
            case "/claimCoupon":
                return claimCoupon(device, string(req, "coupon").trim());
            case "/faqs":
                JsonObject faqAnswer = new JsonObject();
                faqAnswer.add("faqsResArray", faqs.deepCopy());
                return faqAnswer;
            case "/processPurchase":
                JsonObject purchase = new JsonObject();
                purchase.addProperty("purchaseProcessed", processPurchase(device, string(req, "purchaseToken")));
                return purchase;
            case "/api":
                return api(deviceID, device, req);
            default:
                throw new HttpError(404, "Unknown path " + path);
        }
    }

    private JsonObject init(Device device) {
        JsonObject o = new JsonObject();
        o.addProperty("infoScreenMessage", infoMessage(device));
        o.addProperty("udid", device.udid);
        o.addProperty("isPremiumUser", isPremium(device));
        String[] flags = {"displayFullScreenAdd", "displayFullScreenAdOnConnect", "displayFullScreenAddOnStartup",
                "displayFullScreenAddOnDisconnect", "displayCouponScreenBannerAdd", "displayInfoScreenBannerAdd",
                "displayBuyPremiumScreenBannerAdd", "displayMainScreenBannerAdd", "displayDisconnectPopupBannerAdd",
                "disconnectVpnSessionOnIncompleteAdd"};
        for (String flag : flags) {
            o.addProperty(flag, adFlags);
        }
        o.addProperty("connectFullScreenAdType", settings.get("connectFullScreenAdType").getAsInt());
        o.addProperty("addType", settings.get("addType").getAsInt());
        JsonArray list = new JsonArray();
        for (Node node : nodes) {
            JsonObject n = new JsonObject();
            n.addProperty("nodeID", node.nodeID);
            n.addProperty("nodeName", node.nodeName);
            n.addProperty("nodeFlag", node.nodeFlag);
            n.addProperty("listPlaceNumber", node.listPlaceNumber);
            list.add(n);
        }
        o.add("nodesArray", list);
        o.addProperty("useSsOnly", useSsOnly);
        for (String key : new String[]{"delayConnectingPoup", "delayConnectingPopupMillis", "delayConnectingPopupFirstString"}) {
            if (settings.has(key)) {
                o.add(key, settings.get(key));
            }
        }
        return o;
    }

    /**
     * New credentials for this device and node, replacing older ones; a premium node asked by a
     * device that is not premium gets empty ones and an empty address.
     */
    private JsonObject userPass(String deviceID, Device device, Node node, boolean withSessionID) {
        JsonObject o = new JsonObject();
        boolean allowed = !node.premium || isPremium(device);
        String username = "";
        String password = "";
        if (allowed) {
            username = "u" + randomHex(8);
            password = randomHex(16);
            credentials.put(deviceID + "|" + node.nodeID, new String[]{username, password});
        }
        o.addProperty("username", username);
        o.addProperty("password", password);
        o.addProperty("maxSessionTimeMilliSeconds", settings.get("maxSessionTimeMilliSeconds").getAsLong());
        o.addProperty("nodeIP", allowed ? node.ip : "");
        o.addProperty("nodePort", allowed ? node.port : 0);
        if (withSessionID) {
            o.addProperty("intPkAppLegSessionID", ++sessionCounter);
        }
        return o;
    }

    private JsonObject claimCoupon(Device device, String coupon) {
        JsonObject o = new JsonObject();
        Integer days = couponDays.get(coupon);
        boolean success = days != null && !couponsUsed.contains(coupon);
        if (success) {
            couponsUsed.add(coupon);
            addPremiumDays(device, days);
            o.addProperty("claimCouponMessage", "Coupon accepted: premium for " + days + " days.");
        } else {
            o.addProperty("claimCouponMessage", days == null ? "This coupon is not valid." : "This coupon has already been used.");
        }
        o.addProperty("infoScreenMessage", infoMessage(device));
        o.addProperty("expiryDate", success
                ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(device.premiumUntil)) : "");
        o.addProperty("claimCouponSuccess", success);
        return o;
    }

    /** A new token buys purchaseDays; an empty one asks for the one trial of this device. */
    private boolean processPurchase(Device device, String token) {
        if (token.isEmpty()) {
            if (device.trialGiven) {
                return false;
            }
            device.trialGiven = true;
            addPremiumDays(device, settings.get("trialDays").getAsInt());
            return true;
        }
        if (!tokensSeen.add(token)) {
            return false;
        }
        addPremiumDays(device, settings.get("purchaseDays").getAsInt());
        return true;
    }

    /** The newer generation's endpoint: the request's action selects the answer. */
    private JsonObject api(String deviceID, Device device, JsonObject req) {
        String action = string(req, "action");
        JsonElement pool = req.get("userSelectedPoolObj");
        JsonElement nodeID = pool != null && pool.isJsonObject() ? pool.getAsJsonObject().get("nodeID") : null;
        switch (action) {
            case "getPremiumUserpass":
                if (!isPremium(device)) {
                    JsonObject reset = new JsonObject();
                    reset.addProperty("resetSessionAndStartOver", true);
                    reset.addProperty("resetSessionMessage", settings.get("resetSessionMessage").getAsString());
                    return reset;
                }
                // fall through: a premium device gets credentials like a standard request
            case "getStandardUserpass":
                Node node = nodeOrFail(nodeID);
                JsonObject o = userPass(deviceID, device, node, true);
                if (node.maintenance) {
                    o.addProperty("forceSelectFirstRoute", true);
                }
                return o;
            case "getSSNode":
                Node ssNode = nodeOrFail(nodeID);
                String password = randomHex(16);
                ssPasswords.put(deviceID + "|" + ssNode.nodeID, password);
                JsonObject ss = new JsonObject();
                ss.addProperty("nodeIP", ssNode.ip);
                ss.addProperty("nodePort", ssNode.ssPort);
                ss.addProperty("password", password);
                ss.addProperty("security", settings.get("ssMethod").getAsString());
                ss.addProperty("maxSessionTimeMilliSeconds", settings.get("maxSessionTimeMilliSeconds").getAsLong());
                return ss;
            default:
                throw new HttpError(400, "Unknown action " + action);
        }
    }

    private boolean isPremium(Device device) {
        return device.premiumUntil > System.currentTimeMillis();
    }

    /** Premium from now, or from a later current expiry, for the given number of days. */
    private void addPremiumDays(Device device, int days) {
        device.premiumUntil = Math.max(device.premiumUntil, System.currentTimeMillis()) + days * DAY_MILLIS;
    }

    private String infoMessage(Device device) {
        return settings.get(isPremium(device) ? "infoScreenMessagePremium" : "infoScreenMessageFree").getAsString();
    }

    private Node nodeOrFail(JsonElement nodeID) {
        Node node = nodeID == null || nodeID.isJsonNull() ? null : findNode(nodeID.getAsInt());
        if (node == null) {
            throw new HttpError(404, "Unknown node " + nodeID);
        }
        return node;
    }

    private Node findNode(int nodeID) {
        for (Node node : nodes) {
            if (node.nodeID == nodeID) {
                return node;
            }
        }
        return null;
    }

    private static String string(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- VPN nodes

    private void openNode(Node node) throws IOException {
        listen(node, node.port, false);
        listen(node, node.ssPort, true);
    }

    /** Closes the node's sockets and hands back its accept threads, to be awaited outside the lock. */
    private List<Thread> closeNode(Node node) {
        for (Closeable c : node.open) {
            try {
                c.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        node.open.clear();
        List<Thread> acceptors = new ArrayList<>(node.acceptors);
        node.acceptors.clear();
        return acceptors;
    }

    /**
     * A listening socket closed while a thread is blocked in accept() still takes connections
     * until that thread has returned, so the caller waits for it.
     */
    private static void awaitClosed(List<Thread> acceptors) {
        for (Thread t : acceptors) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void listen(Node node, int port, boolean shadowsocks) throws IOException {
        ServerSocket listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        node.open.add(listener);
        node.acceptors.add(daemon(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket client = listener.accept();
                    synchronized (this) {
                        if (listener.isClosed()) {
                            client.close();
                            return;
                        }
                        node.open.add(client);
                    }
                    daemon(() -> session(node, client, shadowsocks), "stub-node-" + node.nodeID);
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-node-" + node.nodeID + "-" + port));
    }

    /**
     * One connection: the first line authenticates (AUTH user pass, or SS method password), then
     * PING text is answered with PONG text until BYE or the end of the stream.
     */
    private void session(Node node, Socket client, boolean shadowsocks) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String first = in.readLine();
            boolean ok = first != null && accepts(node, first.split(" ", 3), shadowsocks);
            out.write((ok ? "OK\n" : "FAIL\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            String line;
            while (ok && (line = in.readLine()) != null && !line.equals("BYE")) {
                if (line.startsWith("PING")) {
                    out.write(("PONG" + line.substring(4) + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException ignored) {
            // the client or a stop() closed the connection
        } finally {
            synchronized (this) {
                node.open.remove(client);
            }
        }
    }

    private synchronized boolean accepts(Node node, String[] parts, boolean shadowsocks) {
        if (parts.length != 3) {
            return false;
        }
        for (Map.Entry<String, String[]> e : credentials.entrySet()) {
            if (!shadowsocks && parts[0].equals("AUTH") && e.getKey().endsWith("|" + node.nodeID)
                    && e.getValue()[0].equals(parts[1]) && e.getValue()[1].equals(parts[2])) {
                return true;
            }
        }
        for (Map.Entry<String, String> e : ssPasswords.entrySet()) {
            if (shadowsocks && parts[0].equals("SS") && e.getKey().endsWith("|" + node.nodeID)
                    && e.getValue().equals(parts[2])
                    && parts[1].equalsIgnoreCase(settings.get("ssMethod").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }
}
