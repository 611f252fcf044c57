/*
 * Plays one audio-only talkback stream through SldpPlayer, taken from the first active
 * IncomingConnection stored in ObjectBox. newInstance finds that record, start turns it into SRT
 * or SLDP settings (or keeps the raw URI), and createPlayer opens the stream. The player reports
 * back through the listener methods, using the main-looper handler returned by getHandler. Those
 * methods set the TextView indicator to online or offline, release a failed player and, in some
 * cases, post createPlayer again after 3 s using the saved configs. release clears the indicators,
 * any pending retry and the player.
 */
package cn.renridex.voice.talkback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renridex.voice.R;

import com.wmspanel.libsldp.PlayerConfig;
import com.wmspanel.libsldp.SldpConfig;
import com.wmspanel.libsldp.SldpPlayer;
import com.wmspanel.libsldp.SrtConfig;

import inet.ipaddr.HostName;
import inet.ipaddr.IPAddress;

import io.objectbox.Box;
import io.objectbox.query.Query;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONObject;

public class AudioStreamPlayer implements SldpPlayer.PlayerListener {
    private static final String TAG = "TalkbackPlayer";

    /**
     * Delayed reconnects are posted on this handler, so removing its callbacks in release cancels
     * any pending retry.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mIndicator;
    private ImageView mIndicatorImage;
    private Context context;
    private SldpPlayer mPlayer;
    /**
     * -1 means no stream is open. The state callbacks compare against it to drop events that
     * arrive after a release.
     */
    private int mConnectionId = -1;
    private PlayerConfig mPlayerConfig;
    private SldpConfig mSldpConfig;
    private SrtConfig mSrtConfig;
    private String mUri;

    private final int RETRY_INTERVAL = 3000;

    /**
     * Returns null when the box is empty, when no record is active or when the stored URL cannot
     * be parsed as a URI. The URISyntaxException is swallowed.
     */
    public static AudioStreamPlayer newInstance(View indicator, View indicatorImage) {
        AudioStreamPlayer talkbackPlayer;
        try {
            Box<IncomingConnection> incomingBox = ObjectBox.get().boxFor(IncomingConnection.class);
            if (incomingBox.count() > 0) {
                Query<IncomingConnection> query = incomingBox.query()
                        .equal(IncomingConnection_.active, true)
                        .build();
                // Offset 0 and limit 1 return at most the first active record, so only one
                // connection is played even if several are marked active.
                List<IncomingConnection> incoming = query.find(0, 1);
                if (!incoming.isEmpty()) {
                    talkbackPlayer = new AudioStreamPlayer();
                    talkbackPlayer.start(incoming.get(0));
                    talkbackPlayer.setIndicator(indicator, indicatorImage);
                    return talkbackPlayer;
                }
            }
        } catch (URISyntaxException e) {
        }
        return null;
    }

    /**
     * Any view of the wrong type, including null, clears the reference, and status updates then do
     * nothing.
     */
    public void setIndicator(View indicator, View indicatorImage) {
        if (indicator instanceof TextView) {
            mIndicator = (TextView) indicator;
        } else {
            mIndicator = null;
        }

        if (indicatorImage instanceof ImageView) {
            mIndicatorImage = (ImageView) indicatorImage;
        } else {
            mIndicatorImage = null;
        }
    }

    private void setStatus(final boolean isOnline) {
        if (isOnline) {
            if (mIndicator != null) {
                mIndicator.setText(R.string.talkback_online);
            }
        } else {
            if (mIndicator != null) {
                mIndicator.setText(R.string.talkback_offline);
            }
        }
    }

    public void release() {
        setIndicator(null, null);
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
    }

    /**
     * The connection is released before the player. Resetting the id to -1 makes the state
     * callbacks ignore late events from the old stream.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            if (mConnectionId != -1) {
                mPlayer.releaseConnection(mConnectionId);
                mConnectionId = -1;
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void start(IncomingConnection connection)
            throws URISyntaxException {

        mPlayerConfig = new PlayerConfig();
        // Buffering comes from the stored record. Audio-only mode, the disabled media sync API and
        // a 30000 ms threshold are fixed for every connection.
        mPlayerConfig.bufferingMs = connection.buffering;
        mPlayerConfig.mode = SldpPlayer.MODE.AUDIO_ONLY;
        mPlayerConfig.disableMediaSyncApi = true;
        mPlayerConfig.thresholdMs = 30000;

        mUri = connection.url;

        URI uri = new URI(mUri);
        // The URI scheme picks the config type. If the scheme is neither SRT nor SLDP, both
        // configs stay null and createPlayer passes mUri as is.
        if (SettingsUtils.UriResult.isSrt(uri.getScheme())) {
            mSrtConfig = new SrtConfig();
            IPAddress address = new HostName(uri.getHost()).asAddress();
            // IPv6 literal hosts are passed in full expanded form, and every other host as the
            // string from the URI.
            mSrtConfig.host = (address != null && address.isIPv6()) ? address.toFullString() : uri.getHost();
            // java.net.URI returns -1 here when the URL has no port.
            mSrtConfig.port = uri.getPort();
            mSrtConfig.connectMode = connection.srtMode;
            mSrtConfig.latency = connection.latency;
            mSrtConfig.pbkeylen = connection.pbkeylen;
            mSrtConfig.passphrase = connection.passphrase;
            mSrtConfig.maxbw = connection.maxbw;
            mSrtConfig.streamid = connection.streamid;
        } else if (SettingsUtils.UriResult.isSldp(uri.getScheme())) {
            mSldpConfig = new SldpConfig();
            mSldpConfig.uri = mUri;
        }

        createPlayer();
    }

    /**
     * Also the retry target. Each call builds a new SldpPlayer from the configs saved by start,
     * because releasePlayer has already dropped the old one.
     */
    private void createPlayer() {
        mPlayer = new SldpPlayer();
        mPlayer.setListener(this);
        if (mSrtConfig != null) {
            mConnectionId = mPlayer.createStream(mPlayerConfig, mSrtConfig);
        } else if (mSldpConfig != null) {
            mConnectionId = mPlayer.createStream(mPlayerConfig, mSldpConfig);
        } else {
            mConnectionId = mPlayer.createStream(mPlayerConfig, mUri);
        }
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onIcyMeta(final int connectionId, final byte[] data) {
    }

    @Override
    public void onRtmpMeta(int connectionId, JSONObject metaData) {
    }

    @Override
    public void onPlaybackStateChanged(SldpPlayer.PLAYBACK_STATE state, SldpPlayer.STATUS status, String statusMessage) {
        // Ignores playback events while no stream is open, for example after release or after a
        // failure has already released the player.
        if (mConnectionId == -1)
            return;

        if (state == SldpPlayer.PLAYBACK_STATE.FAILED) {
            setStatus(false);
            releasePlayer();
            // Only a NO_DATA failure schedules a retry. Other playback failures leave the player
            // released and the indicator offline.
            if (status == SldpPlayer.STATUS.NO_DATA) {
                mHandler.postDelayed(this::createPlayer, RETRY_INTERVAL);
            }
        } else if (state == SldpPlayer.PLAYBACK_STATE.PLAYING) {
            setStatus(true);
        }
    }

    @Override
    public void onConnectionStateChanged(
            int connectionId,
            SldpPlayer.CONNECTION_STATE state,
            SldpPlayer.STATUS status,
            JSONObject info) {
        // Events for any other connection id, including any that arrive after the id was reset to
        // -1, are ignored.
        if (mConnectionId != connectionId)
            return;

        if (state == SldpPlayer.CONNECTION_STATE.DISCONNECTED) {
            setStatus(false);
            releasePlayer();
            // Every disconnect except an authentication or handshake failure reconnects after
            // RETRY_INTERVAL (3000 ms).
            if (status != SldpPlayer.STATUS.AUTH_FAIL && status != SldpPlayer.STATUS.HANDSHAKE_FAIL) {
                mHandler.postDelayed(this::createPlayer, RETRY_INTERVAL);
            }
        }
    }
}
