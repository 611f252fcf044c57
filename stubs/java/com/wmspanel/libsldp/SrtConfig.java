package com.wmspanel.libsldp;

/** Stand-in for the libsldp playback SDK's SRT stream settings (not served): a plain holder. */
public class SrtConfig {
    public String host;
    public int port;
    public int connectMode;
    public int latency;
    public int pbkeylen;
    public String passphrase;
    public int maxbw;
    public String streamid;
}
