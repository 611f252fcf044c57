package com.wmspanel.libsldp;

import android.os.Handler;

import org.json.JSONObject;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the libsldp playback SDK's player (not served): nothing is received or decoded and
 * no SRT is spoken. A stream whose host resolves is reported connected and playing; one whose host
 * does not resolve is reported disconnected with CONN_FAIL. Callbacks come through the listener's
 * handler.
 */
public class SldpPlayer {

    public enum MODE { AUDIO_VIDEO, AUDIO_ONLY }

    public enum PLAYBACK_STATE { PLAYING, FAILED }

    public enum CONNECTION_STATE { CONNECTED, DISCONNECTED }

    public enum STATUS { SUCCESS, CONN_FAIL, AUTH_FAIL, HANDSHAKE_FAIL, NO_DATA }

    public interface PlayerListener {
        Handler getHandler();

        void onIcyMeta(int connectionId, byte[] data);

        void onRtmpMeta(int connectionId, JSONObject metaData);

        void onPlaybackStateChanged(PLAYBACK_STATE state, STATUS status, String statusMessage);

        void onConnectionStateChanged(int connectionId, CONNECTION_STATE state, STATUS status, JSONObject info);
    }

    /** Ids are unique across players, as a listener may outlive one player and see the next. */
    private static int sNextId = 1;

    private PlayerListener mListener;
    private final Set<Integer> mStreams = new HashSet<>();

    public void setListener(PlayerListener listener) {
        mListener = listener;
    }

    public int createStream(PlayerConfig config, SrtConfig srtConfig) {
        return open(srtConfig.host);
    }

    public int createStream(PlayerConfig config, SldpConfig sldpConfig) {
        return createStream(config, sldpConfig.uri);
    }

    public int createStream(PlayerConfig config, String uri) {
        try {
            return open(new URI(uri).getHost());
        } catch (URISyntaxException e) {
            return -1;
        }
    }

    private int open(final String host) {
        final int id;
        synchronized (SldpPlayer.class) {
            id = sNextId++;
        }
        synchronized (this) {
            mStreams.add(id);
        }
        final PlayerListener listener = mListener;
        new Thread(() -> {
            boolean resolved = false;
            if (host != null) {
                try {
                    InetAddress.getByName(host);
                    resolved = true;
                } catch (UnknownHostException e) {
                    // stays offline
                }
            }
            final boolean online = resolved;
            listener.getHandler().post(() -> {
                synchronized (this) {
                    if (!mStreams.contains(id)) {
                        return; // released meanwhile
                    }
                }
                if (online) {
                    listener.onConnectionStateChanged(id, CONNECTION_STATE.CONNECTED, STATUS.SUCCESS, new JSONObject());
                    listener.onPlaybackStateChanged(PLAYBACK_STATE.PLAYING, STATUS.SUCCESS, "");
                } else {
                    listener.onConnectionStateChanged(id, CONNECTION_STATE.DISCONNECTED, STATUS.CONN_FAIL, new JSONObject());
                }
            });
        }, "stand-in-play-" + id).start();
        return id;
    }

    public synchronized void releaseConnection(int connectionId) {
        mStreams.remove(connectionId);
    }

    public synchronized void release() {
        mStreams.clear();
    }
}
