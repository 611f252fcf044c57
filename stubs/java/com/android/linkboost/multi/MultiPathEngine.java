package com.android.linkboost.multi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the link-aggregation SDK (not served). It aggregates nothing and connects nowhere:
 * start succeeds once init has been given the device's parameter, then about once a second it
 * reports one PathDetail per network the device has, with the byte counts the system's
 * TrafficStats counters show for that period (mobile counters for cellular paths, the rest shared
 * by the other paths). Callbacks come from the engine's own thread; none follows stop().
 */
public final class MultiPathEngine {
    public interface Callback {
        /** paths: the networks in use; param: the init parameter; pathCount: their number. */
        void onSuccess(ArrayList<String> paths, String param, int pathCount);

        /** tx, rx: bytes of all paths in the period. */
        void onDataUpdate(long tx, long rx, ArrayList<PathDetail> pathDetails);

        void onFail(ArrayList<String> reasons, int code);
    }

    public static final int ERROR_NOT_INITIALIZED = 1;
    private static final int LAST_TRANSPORT = 10;

    private static Context appContext;
    private static String initParam;
    private static ScheduledExecutorService worker;
    private static long lastTotalTx, lastTotalRx, lastMobileTx, lastMobileRx;

    private MultiPathEngine() {
    }

    public static synchronized void init(Context context, String param) {
        appContext = context.getApplicationContext();
        initParam = param;
    }

    public static synchronized void start(Context context, Callback callback) {
        stop();
        appContext = context.getApplicationContext();
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "multipath engine");
            t.setDaemon(true);
            return t;
        });
        worker = thread;
        if (initParam == null || initParam.isEmpty()) {
            ArrayList<String> reasons = new ArrayList<>();
            reasons.add("engine not initialized");
            thread.execute(() -> {
                synchronized (MultiPathEngine.class) {
                    if (worker == thread) callback.onFail(reasons, ERROR_NOT_INITIALIZED);
                }
            });
            return;
        }
        String param = initParam;
        thread.execute(() -> {
            ArrayList<String> paths = new ArrayList<>();
            synchronized (MultiPathEngine.class) {
                if (worker != thread) return;
                for (Network network : networks()) paths.add(String.valueOf(network));
                lastTotalTx = counter(TrafficStats.getTotalTxBytes());
                lastTotalRx = counter(TrafficStats.getTotalRxBytes());
                lastMobileTx = counter(TrafficStats.getMobileTxBytes());
                lastMobileRx = counter(TrafficStats.getMobileRxBytes());
                callback.onSuccess(paths, param, paths.size());
            }
        });
        thread.scheduleAtFixedRate(() -> report(thread, callback), 1, 1, TimeUnit.SECONDS);
    }

    public static synchronized void stop() {
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
    }

    private static void report(ScheduledExecutorService thread, Callback callback) {
        synchronized (MultiPathEngine.class) {
            if (worker != thread) return;
            long totalTx = counter(TrafficStats.getTotalTxBytes());
            long totalRx = counter(TrafficStats.getTotalRxBytes());
            long mobileTx = counter(TrafficStats.getMobileTxBytes());
            long mobileRx = counter(TrafficStats.getMobileRxBytes());
            long tx = Math.max(totalTx - lastTotalTx, 0);
            long rx = Math.max(totalRx - lastTotalRx, 0);
            long cellularTx = Math.min(Math.max(mobileTx - lastMobileTx, 0), tx);
            long cellularRx = Math.min(Math.max(mobileRx - lastMobileRx, 0), rx);
            lastTotalTx = totalTx;
            lastTotalRx = totalRx;
            lastMobileTx = mobileTx;
            lastMobileRx = mobileRx;

            ConnectivityManager cm = appContext.getSystemService(ConnectivityManager.class);
            ArrayList<Integer> types = new ArrayList<>();
            ArrayList<PathDetail> pathDetails = new ArrayList<>();
            int cellular = 0;
            for (Network network : networks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                int type = transport(caps);
                if (type < 0) continue;
                types.add(type);
                if (type == NetworkCapabilities.TRANSPORT_CELLULAR) cellular++;
            }
            int others = types.size() - cellular;
            for (int type : types) {
                if (type == NetworkCapabilities.TRANSPORT_CELLULAR) {
                    pathDetails.add(new PathDetail(type, cellularTx / cellular, cellularRx / cellular));
                } else {
                    pathDetails.add(new PathDetail(type, (tx - cellularTx) / others, (rx - cellularRx) / others));
                }
            }
            callback.onDataUpdate(tx, rx, pathDetails);
        }
    }

    private static Network[] networks() {
        Network[] all = appContext.getSystemService(ConnectivityManager.class).getAllNetworks();
        return all == null ? new Network[0] : all;
    }

    /** A VPN network counts as VPN whatever it runs over; otherwise the first transport it has. */
    private static int transport(NetworkCapabilities caps) {
        if (caps == null) return -1;
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return NetworkCapabilities.TRANSPORT_VPN;
        for (int type = 0; type <= LAST_TRANSPORT; type++) {
            if (caps.hasTransport(type)) return type;
        }
        return -1;
    }

    /** TrafficStats answers UNSUPPORTED (-1) where it has no counter. */
    private static long counter(long value) {
        return Math.max(value, 0);
    }
}
