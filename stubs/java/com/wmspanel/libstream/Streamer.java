package com.wmspanel.libstream;

import android.os.Handler;

import org.json.JSONObject;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the libstream streaming SDK's streamer (not served): no media is encoded and no
 * SRT is spoken. A connection is connected when its host resolves and fails with CONN_FAIL when it
 * does not; while connected it counts the audio bytes it is fed. Callbacks come through the
 * listener's handler.
 */
public class Streamer {

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum CONCURRENT_CAMERA_MODE { OFF, SIDE_BY_SIDE, PICTURE_IN_PICTURE }

    public enum STATUS { SUCCESS, CONN_FAIL, AUTH_FAIL, UNKNOWN_FAIL }

    /** Stored in Connection.auth by ordinal; DEFAULT (0) is what new connections carry. */
    public enum AUTH { DEFAULT, LLNW, RTMP, AKAMAI }

    public enum CONNECTION_STATE { INITIALIZED, CONNECTED, DISCONNECTED }

    public interface Listener {
        Handler getHandler();

        void onConnectionStateChanged(int connectionId, CONNECTION_STATE state, STATUS status, JSONObject info);
    }

    private static class Link {
        CONNECTION_STATE state = CONNECTION_STATE.INITIALIZED;
        long bytesSent;
    }

    private final Listener mListener;
    private final Map<Integer, Link> mLinks = new HashMap<>();
    private int mNextId = 1;

    protected Streamer(Listener listener) {
        mListener = listener;
    }

    /**
     * Returns the new connection's id, or -1 when the URI names no host. The host is looked up on
     * a thread of its own.
     */
    public int createConnection(String uri) {
        final String host;
        try {
            host = new URI(uri).getHost();
        } catch (URISyntaxException e) {
            return -1;
        }
        if (host == null) {
            return -1;
        }
        final int id;
        synchronized (this) {
            id = mNextId++;
            mLinks.put(id, new Link());
        }
        new Thread(() -> {
            boolean resolved;
            try {
                InetAddress.getByName(host);
                resolved = true;
            } catch (UnknownHostException e) {
                resolved = false;
            }
            final CONNECTION_STATE state = resolved ? CONNECTION_STATE.CONNECTED : CONNECTION_STATE.DISCONNECTED;
            final STATUS status = resolved ? STATUS.SUCCESS : STATUS.CONN_FAIL;
            mListener.getHandler().post(() -> {
                synchronized (this) {
                    Link link = mLinks.get(id);
                    if (link == null) {
                        return; // released meanwhile
                    }
                    link.state = state;
                }
                mListener.onConnectionStateChanged(id, state, status, new JSONObject());
            });
        }, "stand-in-connect-" + id).start();
        return id;
    }

    public synchronized void releaseConnection(int connectionId) {
        mLinks.remove(connectionId);
    }

    public synchronized CONNECTION_STATE getConnectionState(int connectionId) {
        Link link = mLinks.get(connectionId);
        return link == null ? CONNECTION_STATE.DISCONNECTED : link.state;
    }

    public synchronized long getBytesSent(int connectionId) {
        Link link = mLinks.get(connectionId);
        return link == null ? 0 : link.bytesSent;
    }

    /** Audio to send: counted for every connected connection. */
    public synchronized void pushAudio(byte[] buffer, int offset, int size) {
        for (Link link : mLinks.values()) {
            if (link.state == CONNECTION_STATE.CONNECTED) {
                link.bytesSent += size;
            }
        }
    }

    public synchronized void release() {
        mLinks.clear();
    }
}
