package cn.renridex.tencent_vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkCapabilities;
import android.net.VpnService;

import com.android.linkboost.multi.MultiPathEngine;
import com.android.linkboost.multi.PathDetail;

import java.util.ArrayList;

/**
 * Network aggregation: drives the link-aggregation engine with the device information the org
 * server returned at registration, and hands its results to one registered listener.
 */
public class TencentVpnUtils {

    public interface VpnStateListener {
        void onAccSuccess(ArrayList<String> paths, String param, int pathCount);

        void onAccDataUpdate(long tx, long rx, ArrayList<PathDetail> pathDetails);

        void onAccFail(ArrayList<String> reasons, int code);
    }

    public static class Companion {
        private static VpnStateListener listener;

        private static final MultiPathEngine.Callback engineCallback = new MultiPathEngine.Callback() {
            @Override
            public void onSuccess(ArrayList<String> paths, String param, int pathCount) {
                VpnStateListener l = listener;
                if (l != null) l.onAccSuccess(paths, param, pathCount);
            }

            @Override
            public void onDataUpdate(long tx, long rx, ArrayList<PathDetail> pathDetails) {
                VpnStateListener l = listener;
                if (l != null) l.onAccDataUpdate(tx, rx, pathDetails);
            }

            @Override
            public void onFail(ArrayList<String> reasons, int code) {
                VpnStateListener l = listener;
                if (l != null) l.onAccFail(reasons, code);
            }
        };

        /** The system's VPN consent intent, or null when the app may already run a VPN. */
        public static Intent prepare(Activity activity) {
            return VpnService.prepare(activity);
        }

        /** deviceInfo: the registration answer of the org server, the engine's init parameter. */
        public static void init(Context context, String deviceInfo) {
            MultiPathEngine.init(context, deviceInfo);
        }

        public static void registerListener(VpnStateListener vpnStateListener) {
            listener = vpnStateListener;
        }

        public static void start(Context context) {
            MultiPathEngine.start(context, engineCallback);
        }

        public static void stop() {
            MultiPathEngine.stop();
        }

        /** The name shown for a path's network; empty for paths that are not shown. */
        public static String getNetName(int pathType) {
            switch (pathType) {
                case NetworkCapabilities.TRANSPORT_WIFI:
                    return "WiFi";
                case NetworkCapabilities.TRANSPORT_CELLULAR:
                    return "移动网络";
                case NetworkCapabilities.TRANSPORT_ETHERNET:
                    return "有线网络";
                default:
                    return "";
            }
        }
    }
}
