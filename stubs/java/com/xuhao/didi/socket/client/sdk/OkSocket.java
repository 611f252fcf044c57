package com.xuhao.didi.socket.client.sdk;

import android.os.Handler;
import android.os.Looper;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stand-in for the OkSocket library (not served): open() gives a plain TCP client. Connecting and
 * writing run in order on one background thread, a reader thread reads frames (a 4-byte
 * big-endian body length, then the body), and every event is posted to the main thread, so
 * whatever the caller sets up right after connect() is in place before the first event.
 */
public class OkSocket {

    public static IConnectionManager open(ConnectionInfo info) {
        return new TcpConnection(info);
    }

    private static class TcpConnection implements IConnectionManager {
        private static final int CONNECT_TIMEOUT_MS = 10000;
        private static final String ACTION_CONNECTION_SUCCESS = "action_connection_success";
        private static final String ACTION_CONNECTION_FAILED = "action_connection_failed";
        private static final String ACTION_DISCONNECTION = "action_disconnection";
        private static final String ACTION_READ_RESPONSE = "action_read_response";
        private static final String ACTION_WRITE_RESPONSE = "action_write_response";

        private final ConnectionInfo info;
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<SocketActionAdapter> receivers = new CopyOnWriteArrayList<>();
        private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "OkSocket-worker");
            thread.setDaemon(true);
            return thread;
        });
        private volatile Socket socket;
        private volatile boolean closed;

        TcpConnection(ConnectionInfo info) {
            this.info = info;
        }

        @Override
        public void registerReceiver(SocketActionAdapter adapter) {
            receivers.add(adapter);
        }

        @Override
        public synchronized void connect() {
            if (closed) return;
            worker.execute(this::open);
        }

        @Override
        public synchronized void send(ISendable sendable) {
            if (closed) return;
            worker.execute(() -> write(sendable));
        }

        @Override
        public synchronized void disconnect() {
            closed = true;
            main.removeCallbacksAndMessages(null);
            worker.shutdownNow();
            closeQuietly(socket);
        }

        private void open() {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(info.getIp(), info.getPort()), CONNECT_TIMEOUT_MS);
            } catch (IOException e) {
                closeQuietly(s);
                deliver(r -> r.onSocketConnectionFailed(info, ACTION_CONNECTION_FAILED, e));
                return;
            }
            socket = s;
            // disconnect() may have run while connecting, before the socket was known to it.
            if (closed) {
                closeQuietly(s);
                return;
            }
            deliver(r -> r.onSocketConnectionSuccess(info, ACTION_CONNECTION_SUCCESS));
            Thread reader = new Thread(() -> read(s), "OkSocket-reader");
            reader.setDaemon(true);
            reader.start();
        }

        private void read(Socket s) {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                while (true) {
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    OriginalData data = new OriginalData(body);
                    deliver(r -> r.onSocketReadResponse(info, ACTION_READ_RESPONSE, data));
                }
            } catch (IOException e) {
                closeQuietly(s);
                IOException reason = e.getMessage() != null ? e : new IOException("connection closed by the server", e);
                deliver(r -> r.onSocketDisconnection(info, ACTION_DISCONNECTION, reason));
            }
        }

        private void write(ISendable sendable) {
            Socket s = socket;
            // Not connected (the attempt failed or the connection is gone): nothing to write to.
            if (s == null || s.isClosed()) return;
            try {
                OutputStream out = s.getOutputStream();
                out.write(sendable.parse());
                out.flush();
                deliver(r -> r.onSocketWriteResponse(info, ACTION_WRITE_RESPONSE, sendable));
            } catch (IOException e) {
                // Closing wakes the reader, which reports the disconnection.
                closeQuietly(s);
            }
        }

        /** Posts an event to the main thread; none is delivered once disconnect() has run. */
        private void deliver(Consumer<SocketActionAdapter> event) {
            main.post(() -> {
                if (closed) return;
                for (SocketActionAdapter receiver : receivers) {
                    event.accept(receiver);
                }
            });
        }

        private static void closeQuietly(Socket s) {
            if (s == null) return;
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
