package vpn.router.lite.engine.support;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import vpn.router.lite.engine.support.log.LogUtil;

/**
 * Stand-in for the VPN router library's keep-alive task (not served): a plain periodic task that
 * logs a heartbeat while the service runs.
 */
public class KeepAliveTask {
    private static final long PERIOD_SECONDS = 10;
    private final Context context;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> future;

    public KeepAliveTask(Context context) {
        this.context = context;
    }

    public synchronized void start() {
        if (executor != null) return;
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "keep alive");
            t.setDaemon(true);
            return t;
        });
        future = executor.scheduleAtFixedRate(
                () -> LogUtil.log("KeepAliveTask", "alive: " + context.getClass().getSimpleName()),
                PERIOD_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    /** interrupt: whether a heartbeat under way may be interrupted. */
    public synchronized void stop(boolean interrupt) {
        if (executor == null) return;
        future.cancel(interrupt);
        executor.shutdown();
        executor = null;
        future = null;
    }
}
