package com.xuhao.didi.core.iocore.interfaces;

/**
 * Stand-in for the OkSocket library's ISendable (not served): what is sent, as the bytes that go
 * on the wire.
 */
public interface ISendable {
    byte[] parse();
}
