package com.android.linkboost.multi;

/**
 * Stand-in for the link-aggregation SDK's path report: one network path of the device, with the
 * bytes it sent and received in the last report period.
 */
public class PathDetail {
    /** The path's network transport (a NetworkCapabilities.TRANSPORT_* value). */
    public int type;
    private final long txBytes;
    private final long rxBytes;

    public PathDetail(int type, long txBytes, long rxBytes) {
        this.type = type;
        this.txBytes = txBytes;
        this.rxBytes = rxBytes;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public long getRxBytes() {
        return rxBytes;
    }
}
