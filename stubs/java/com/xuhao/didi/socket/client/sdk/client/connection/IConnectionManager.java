package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

/**
 * Stand-in for the OkSocket library's IConnectionManager (not served): one TCP connection.
 * disconnect() closes it and drops every event not yet delivered.
 */
public interface IConnectionManager {
    void registerReceiver(SocketActionAdapter adapter);

    void connect();

    void send(ISendable sendable);

    void disconnect();
}
