package app.dormefen.ang.util;

import android.content.Context;

import app.dormefen.ang.service.V2RayServiceManager;

/**
 * Helpers of the V2Ray side.
 */
public final class Utils {

    public static final Utils INSTANCE = new Utils();

    private Utils() {
    }

    /**
     * Asks the running V2Ray service to stop; it then reports that it is not running.
     */
    public void stopVService(Context context) {
        context.sendBroadcast(V2RayServiceManager.INSTANCE.message(context, V2RayServiceManager.ACTION_SERVICE,
                V2RayServiceManager.MSG_STATE_STOP));
    }
}
