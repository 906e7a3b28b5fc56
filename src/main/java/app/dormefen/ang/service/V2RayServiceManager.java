package app.dormefen.ang.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Starts the V2Ray VPN service and names the broadcasts it exchanges with the app: messages to the
 * service (ACTION_SERVICE) and its reports (ACTION_ACTIVITY), each with a message key and, for
 * traffic reports, the "up - down" text and the connected seconds.
 */
public final class V2RayServiceManager {

    public static final V2RayServiceManager INSTANCE = new V2RayServiceManager();

    public static final String ACTION_SERVICE = "app.dormefen.vpn.action.service";
    public static final String ACTION_ACTIVITY = "app.dormefen.vpn.action.activity";
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TIME = "time";

    /** To the service: report whether you are running. */
    public static final int MSG_REGISTER_CLIENT = 1;
    /** To the service: stop. */
    public static final int MSG_STATE_STOP = 4;
    public static final int MSG_STATE_RUNNING = 11;
    public static final int MSG_STATE_NOT_RUNNING = 12;
    public static final int MSG_STATE_STATS = 13;

    private V2RayServiceManager() {
    }

    /**
     * Starts V2RayVpnService, which runs the selected server's config.
     */
    public void startV2Ray(Context context) {
        context.startService(new Intent(context, V2RayVpnService.class));
    }

    /**
     * A broadcast kept inside this app.
     */
    public Intent message(Context context, String action, int key) {
        return new Intent(action).setPackage(context.getPackageName()).putExtra(EXTRA_KEY, key);
    }

    /**
     * Registers for one of the two actions; the broadcasts are the app's own, so the receiver is
     * not exported.
     */
    public void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
    }
}
