package app.dormefen.ang.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.dormefen.ang.util.MmkvManager;
import app.dormefen.service.OpenVpnService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import libv2ray.V2RayPoint;

/**
 * Runs the V2Ray core on the selected server's config. It reports running or not running to the
 * app, and while running, every second, the connected seconds and, while the "SETTING" store's
 * pref_speed_enabled is true, the traffic of that second as "up - down". It stops on the stop
 * message, when the core's session ends, or when the VPN permission is revoked.
 */
public class V2RayVpnService extends VpnService {
    private static final String TAG = "V2RayVpnService";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final V2RayPoint v2rayPoint = new V2RayPoint(this::protect);
    private ParcelFileDescriptor tunnel;
    private String remarks = "";
    private boolean started;
    private boolean stopped;
    private volatile boolean running;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra(V2RayServiceManager.EXTRA_KEY, 0)) {
                case V2RayServiceManager.MSG_REGISTER_CLIENT:
                    report(running ? V2RayServiceManager.MSG_STATE_RUNNING : V2RayServiceManager.MSG_STATE_NOT_RUNNING);
                    break;
                case V2RayServiceManager.MSG_STATE_STOP:
                    stopV2Ray();
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        V2RayServiceManager.INSTANCE.registerReceiver(this, receiver, V2RayServiceManager.ACTION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startV2Ray();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopV2Ray();
        super.onDestroy();
    }

    /**
     * Hands the selected config's outbound to the core, which connects on a worker thread. Without
     * a selected config the service stops at once.
     */
    private void startV2Ray() {
        if (started || stopped) {
            return;
        }
        String guid = MmkvManager.INSTANCE.getSelectedServer();
        String configJson = guid == null ? null : MmkvManager.INSTANCE.decodeServerConfig(guid);
        if (configJson == null) {
            stopV2Ray();
            return;
        }
        started = true;
        JsonObject config = new JsonParser().parse(configJson).getAsJsonObject();
        remarks = config.get("remarks").getAsString();
        JsonArray outbounds = new JsonArray();
        outbounds.add(config.get("outboundBean"));
        JsonObject coreConfig = new JsonObject();
        coreConfig.add("outbounds", outbounds);
        v2rayPoint.setConfigureFileContent(coreConfig.toString());

        new Thread(() -> {
            try {
                v2rayPoint.runLoop();
                mainHandler.post(this::onCoreRunning);
            } catch (Exception e) {
                Log.w(TAG, "V2Ray core failed to start: " + e);
                mainHandler.post(this::stopV2Ray);
            }
        }, "v2ray-start").start();
    }

    /**
     * The core's session is up: asks the host for the tunnel, reports running and starts the
     * per-second reports. A stop that came while the core was connecting ends the core instead.
     */
    private void onCoreRunning() {
        if (stopped) {
            new Thread(v2rayPoint::stopLoop, "v2ray-stop").start();
            return;
        }
        tunnel = establishTunnel();
        running = true;
        report(V2RayServiceManager.MSG_STATE_RUNNING);
        new Thread(this::reportStats, "v2ray-stats").start();
    }

    /**
     * The host's tunnel device for all IPv4 traffic; null when the host gives none. The core
     * stand-in moves no packets through it.
     */
    private ParcelFileDescriptor establishTunnel() {
        try {
            return new Builder().setSession(remarks)
                    .addAddress(InetAddress.getByAddress(new byte[]{26, 26, 26, 1}), 30)
                    .addRoute(InetAddress.getByAddress(new byte[4]), 0)
                    .establish();
        } catch (UnknownHostException e) {
            // four bytes always make an address
            throw new IllegalStateException(e);
        }
    }

    private void reportStats() {
        MMKV settingsStorage = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE);
        long startedAt = System.currentTimeMillis();
        while (running) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            if (!v2rayPoint.getIsRunning()) {
                mainHandler.post(this::stopV2Ray);
                return;
            }
            Intent stats = V2RayServiceManager.INSTANCE.message(this, V2RayServiceManager.ACTION_ACTIVITY,
                    V2RayServiceManager.MSG_STATE_STATS);
            stats.putExtra(V2RayServiceManager.EXTRA_TIME, (System.currentTimeMillis() - startedAt) / 1000);
            if (settingsStorage.decodeBool("pref_speed_enabled", false)) {
                stats.putExtra(V2RayServiceManager.EXTRA_CONTENT,
                        OpenVpnService.humanReadableByteCountSI(v2rayPoint.queryStats("proxy", "uplink"))
                                + " - " + OpenVpnService.humanReadableByteCountSI(v2rayPoint.queryStats("proxy", "downlink")));
            }
            mainHandler.post(() -> {
                if (running) {
                    sendBroadcast(stats);
                }
            });
        }
    }

    /**
     * Ends the core's session, gives the tunnel back, reports not running and stops the service.
     * Runs once.
     */
    private void stopV2Ray() {
        if (stopped) {
            return;
        }
        stopped = true;
        running = false;
        new Thread(v2rayPoint::stopLoop, "v2ray-stop").start();
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException e) {
                Log.w(TAG, "Closing the tunnel failed: " + e);
            }
            tunnel = null;
        }
        report(V2RayServiceManager.MSG_STATE_NOT_RUNNING);
        unregisterReceiver(receiver);
        stopSelf();
    }

    private void report(int key) {
        sendBroadcast(V2RayServiceManager.INSTANCE.message(this, V2RayServiceManager.ACTION_ACTIVITY, key));
    }
}
