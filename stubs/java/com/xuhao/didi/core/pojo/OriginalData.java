package com.xuhao.didi.core.pojo;

/**
 * Stand-in for the OkSocket library's OriginalData (not served): one frame read from the server,
 * its body without the 4-byte length.
 */
public class OriginalData {
    private final byte[] bodyBytes;

    public OriginalData(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }
}
