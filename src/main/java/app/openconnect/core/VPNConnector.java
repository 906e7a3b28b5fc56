package app.openconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.dormefen.service.OpenVpnService;

import org.infradead.libopenconnect.LibOpenConnect;

/**
 * Binds OpenVpnService for a screen and calls onUpdate on the main thread: once when bound, on
 * every state change, and every second while connected, after refreshing the byte figures.
 * newStats holds the session's totals at the last poll, deltaStats what moved since the poll
 * before it.
 */
public abstract class VPNConnector {
    private static final long POLL_MILLIS = 1000;

    public OpenVpnService service;
    public LibOpenConnect.VPNStats newStats = new LibOpenConnect.VPNStats();
    public LibOpenConnect.VPNStats deltaStats = new LibOpenConnect.VPNStats();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean bound;

    /**
     * The service calls it on the main thread right after each state change, so the update sees
     * that state.
     */
    private final Runnable stateListener = this::update;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (service == null) {
                return;
            }
            if (service.getConnectionState() == 5) {
                pollStats();
                onUpdate(service);
            }
            handler.postDelayed(this, POLL_MILLIS);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Binders of other services (or none, when the host has nothing to bind) are ignored.
            if (!(binder instanceof OpenVpnService.LocalBinder)) {
                return;
            }
            service = ((OpenVpnService.LocalBinder) binder).getService();
            service.addListener(stateListener);
            pollStats();
            onUpdate(service);
            handler.postDelayed(poll, POLL_MILLIS);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stopUpdates();
        }
    };

    /**
     * The flag tells whether the context is an activity that may show the connector's dialogs;
     * this connector shows none.
     */
    public VPNConnector(Context context, boolean isActivity) {
        this.context = context;
        bound = context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    private void update() {
        if (service != null) {
            onUpdate(service);
        }
    }

    private void pollStats() {
        LibOpenConnect.VPNStats totals = service.getStats();
        LibOpenConnect.VPNStats delta = new LibOpenConnect.VPNStats();
        delta.rxBytes = totals.rxBytes - newStats.rxBytes;
        delta.txBytes = totals.txBytes - newStats.txBytes;
        deltaStats = delta;
        newStats = totals;
    }

    private void stopUpdates() {
        handler.removeCallbacksAndMessages(null);
        if (service != null) {
            service.removeListener(stateListener);
            service = null;
        }
    }

    /**
     * This connector shows no dialog, so there is nothing to dismiss.
     */
    public void stopActiveDialog() {
    }

    public void unbind() {
        stopUpdates();
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }
}
