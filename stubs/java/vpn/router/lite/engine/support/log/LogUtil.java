package vpn.router.lite.engine.support.log;

import android.util.Log;

/**
 * Stand-in for the VPN router library's logger (not served): writes to the Android log.
 */
public class LogUtil {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
