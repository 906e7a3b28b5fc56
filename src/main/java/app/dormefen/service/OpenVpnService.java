package app.dormefen.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.dormefen.vpn.R;
import app.openconnect.core.ProfileManager;
import app.utils.UserDefaults;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.infradead.libopenconnect.LibOpenConnect;

/**
 * Runs one OpenConnect session at a time on a worker thread, with the node stored as the
 * AnyConnect server. The states follow the session: 4 Connecting (opening the connection),
 * 1 Authenticating, then 2 Authentication Failed or 3 Authenticated, 5 Connected, and 6
 * Disconnected when it ends for any reason. A failure before Connected therefore always passes
 * through 4, which the screens take as a connection attempt that failed. The state changes on the
 * main thread, where the listeners hear of each change in order before the next one happens.
 */
public class OpenVpnService extends VpnService {
    private static final String TAG = "OpenVpnService";
    private static final String CHANNEL_ID = "vpn_status";
    private static final int NOTIFICATION_ID = 1;

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private int connectionState = 6;
    private volatile LibOpenConnect session;
    private Thread worker;

    /**
     * Hands the service itself to clients in this process.
     */
    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    /**
     * Starts a session for the profile whose UUID the intent carries, unless one is running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent == null ? null : intent.getStringExtra(getPackageName() + ".UUID");
        if (ProfileManager.get(uuid) == null || (worker != null && worker.isAlive())) {
            return START_NOT_STICKY;
        }
        UserDefaults appPrefs = new UserDefaults(getApplicationContext());
        String server = appPrefs.getAnyConnectServer();
        String userName = appPrefs.getUserName();
        String password = appPrefs.getPassword();
        LibOpenConnect engine = new LibOpenConnect();
        session = engine;
        worker = new Thread(() -> runSession(engine, server, userName, password), "openconnect");
        worker.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopVPN();
        super.onDestroy();
    }

    private void runSession(LibOpenConnect engine, String server, String userName, String password) {
        ParcelFileDescriptor tunnel = null;
        try {
            reportState(4);
            int colon = server.lastIndexOf(':');
            engine.connect(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
            reportState(1);
            if (!engine.authenticate(userName, password)) {
                reportState(2);
                return;
            }
            reportState(3);
            tunnel = establishTunnel();
            reportState(5);
            engine.mainloop();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Session with " + server + " ended: " + e);
        } finally {
            engine.close();
            if (tunnel != null) {
                try {
                    tunnel.close();
                } catch (IOException e) {
                    Log.e(TAG, "Tunnel close: " + e);
                }
            }
            reportState(6);
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Asks the host for the tunnel device, with an address and no routes: the engine stand-in
     * moves no packets through it, so no traffic is sent into it. The host returns null when it
     * gives no device (the app is not prepared, or a test host whose VPN system service answers
     * nothing); the session goes on without it.
     */
    private ParcelFileDescriptor establishTunnel() throws IOException {
        // A numeric literal: no name is looked up.
        ParcelFileDescriptor tunnel = new Builder()
                .setSession(getString(R.string.app))
                .addAddress(InetAddress.getByName("10.8.0.2"), 32)
                .establish();
        if (tunnel == null) {
            Log.w(TAG, "The host gave no tunnel device");
        }
        return tunnel;
    }

    /**
     * Called on the session's thread; the change itself is posted to the main thread.
     */
    private void reportState(int state) {
        mainHandler.post(() -> {
            connectionState = state;
            for (Runnable listener : listeners) {
                listener.run();
            }
        });
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * The listener runs on the main thread after every state change.
     */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /**
     * Byte totals of the current (or last) session.
     */
    public LibOpenConnect.VPNStats getStats() {
        LibOpenConnect engine = session;
        return engine == null ? new LibOpenConnect.VPNStats() : engine.getStats();
    }

    /**
     * Ends the session; the state becomes 6 once the engine has said goodbye to the node.
     */
    public void stopVPN() {
        LibOpenConnect engine = session;
        if (engine != null) {
            engine.cancel();
        }
    }

    public void displayForegroundNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_location)
                .setContentTitle(getString(R.string.app))
                .setContentText("Connected")
                .setOngoing(true);
        startForeground(NOTIFICATION_ID, notification.build());
    }

    public static String humanReadableByteCountSI(long bytes) {
        return humanReadableByteCount(bytes, true);
    }

    /**
     * Bytes below one unit as "999 B"; above, one decimal rounded half up with SI (1000, "kB",
     * "MB" ...) or binary (1024, "KiB", "MiB" ...) prefixes, moving to the next prefix when the
     * rounded figure reaches a whole unit ("1.0 MB", not "1000.0 kB"). Locale independent.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        BigDecimal value = BigDecimal.valueOf(bytes);
        int exp = 0;
        do {
            value = value.divide(BigDecimal.valueOf(unit));
            exp++;
        } while (exp < 6 && value.setScale(1, RoundingMode.HALF_UP).compareTo(BigDecimal.valueOf(unit)) >= 0);
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return value.setScale(1, RoundingMode.HALF_UP) + " " + prefix + "B";
    }
}
