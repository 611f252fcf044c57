package com.wmspanel.libsldp;

/** Stand-in for the libsldp playback SDK's player settings (not served): a plain holder. */
public class PlayerConfig {
    public int bufferingMs;
    public SldpPlayer.MODE mode;
    public boolean disableMediaSyncApi;
    public int thresholdMs;
}
