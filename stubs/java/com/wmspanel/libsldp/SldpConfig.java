package com.wmspanel.libsldp;

/** Stand-in for the libsldp playback SDK's SLDP stream settings (not served): a plain holder. */
public class SldpConfig {
    public String uri;
}
