/*
 * Keeps broadcast state between the screen and the streamer. attach makes the StreamerGL that
 * startBroadcast needs, so a screen must attach before the first broadcast. startBroadcast opens
 * one streamer connection per active Connection row, tracked by connection id; a main-thread tick
 * turns them into StreamerStats each second, and lost connections are reopened on that same
 * handler. The capture thread shares the volatile flag, listener and streamer fields with the main
 * thread.
 */
package cn.renridex.voice.talkback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;

import androidx.core.app.NotificationCompat;

import cn.renridex.voice.R;

import com.wmspanel.libstream.FocusMode;
import com.wmspanel.libstream.Streamer;
import com.wmspanel.libstream.StreamerGL;
import com.wmspanel.libstream.VideoConfig;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Foreground service that owns the streamer, so a broadcast goes on while the screen is away. The
 * activity attaches while its preview surface exists and gets its callbacks through Listener.
 * Microphone audio is captured on a thread of its own while a screen is attached or a broadcast is
 * on, and sent to every active connection unless muted or paused.
 */
public class StreamerService extends Service implements Streamer.Listener {
    private static final String CHANNEL_ID = "streamer";
    /**
     * Shared by startForeground and broadcastStateChanged, so each notify replaces the foreground
     * notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Milliseconds between statistics ticks; sendStatistics also divides by it to get bits per
     * second, so the two stay in step.
     */
    private static final int STATS_INTERVAL = 1000;
    private static final int RETRY_INTERVAL = 3000;

    public interface Listener {
        /**
         * The capture thread posts each audio buffer to this handler, so onAudioDelivered runs on
         * the screen's thread.
         */
        Handler getHandler();

        void updateCameraInfo(FocusMode mode, boolean isCamera2, String cameraId, String cameraFacing, Streamer.Size sizeInfo, boolean backCamera);

        void updateVideoInfo(VideoConfig config, boolean codecUpdated);

        void updateStreamerState();

        void onConnectionError(String reason);

        void onSave(String path);

        void updateStatistics(StreamerStats data);

        /**
         * Each call gets a buffer allocated for that read alone, so the screen may keep it.
         */
        void onAudioDelivered(byte[] buffer, int offset, int size);

        void onScoStatusChanged(int state);

        void serviceDied();

        void stopForeground();

        void changeCamera(String cameraId, String cameraFacing, FocusMode mode);

        void updatePreviewRatio(Streamer.Size size);
    }

    /**
     * One row per connection the streamer holds. duration is in seconds.
     */
    public static class StreamerStats {
        /**
         * Whole seconds since startBroadcast; the arrays below have one entry per open connection,
         * in the same order.
         */
        public long duration;
        public String[] connName;
        public String[] connStatus;
        public boolean[] isPacketLossIncreasing;
    }

    public class LocalBinder extends Binder {
        public StreamerService getService() {
            return StreamerService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Runs the statistics tick and the connection retries, and is returned by getHandler as this
     * service's Streamer.Listener handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile Listener mListener;
    /**
     * Read by the capture thread before each push; released and set to null only in onDestroy,
     * after the capture thread has been joined.
     */
    private volatile StreamerGL mStreamer;
    private AudioStreamPlayer mTalkback;
    private Formatter mFormatter;

    /**
     * The capture thread reads these flags, like mListener and mStreamer, afresh for each buffer,
     * so a toggle applies from its next read.
     */
    private volatile boolean mBroadcastOn;
    private volatile boolean mPaused;
    private volatile boolean mMuted;
    private long mBroadcastStart;
    /** Streamer connection id to the stored connection, in the order they were opened. */
    private final Map<Integer, Connection> mConnections = new LinkedHashMap<>();
    /**
     * Bytes sent per connection id at the previous tick, starting at 0; its keys are added and
     * removed together with mConnections.
     */
    private final Map<Integer, Long> mLastBytes = new LinkedHashMap<>();

    /**
     * The capture loop runs only while this holds its own thread, so clearing or replacing it ends
     * the old loop after its current read.
     */
    private volatile Thread mCaptureThread;

    /**
     * Reposts itself each time; only the removeCallbacksAndMessages in stopBroadcast ends the
     * chain.
     */
    private final Runnable mStatsTick = new Runnable() {
        @Override
        public void run() {
            sendStatistics();
            mHandler.postDelayed(this, STATS_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mFormatter = new Formatter(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs for every start request; START_NOT_STICKY keeps the system from restarting the
        // service after it is killed.
        startForeground(NOTIFICATION_ID, makeNotification());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Connections are released while the streamer exists, and capture is joined before the
        // streamer is released, so nothing is pushed into a released streamer.
        stopBroadcast();
        stopForeground(true);
        stopCapture();
        if (mTalkback != null) {
            mTalkback.release();
            mTalkback = null;
        }
        if (mStreamer != null) {
            mStreamer.release();
            mStreamer = null;
        }
        if (mListener != null) {
            mListener.serviceDied();
            mListener = null;
        }
        super.onDestroy();
    }

    private Notification makeNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.streamer_notification_channel), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // A tap opens the app the way its launcher icon does.
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent content = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.voice_status)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(mBroadcastOn ? R.string.streamer_notification_live : R.string.streamer_notification_idle))
                .setContentIntent(content)
                .setOngoing(true)
                .build();
    }

    /**
     * The broadcast went on or off: the notification and the attached screen follow (a stop
     * confirmed in a dialog has no other way to reach the screen's buttons).
     */
    private void broadcastStateChanged() {
        getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, makeNotification());
        if (mListener != null) {
            mListener.updateStreamerState();
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Screen side
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Called when the preview surface exists. The streamer is made on the first attach and kept
     * until the service ends; talkback plays while a screen is attached.
     */
    public void attach(Listener listener, Surface surface, Streamer.Size size, int videoOrientation,
                       int displayRotation, View indicator, View indicatorImage) {
        // Set before startCapture so the first buffers already reach this screen.
        mListener = listener;
        // Only the first attach sets size and videoOrientation; later attaches reuse the streamer
        // and change only its rotation.
        if (mStreamer == null) {
            mStreamer = new StreamerGL(this, size, videoOrientation);
        }
        mStreamer.setRotation(displayRotation, videoOrientation);
        startCapture();
        if (mTalkback != null) {
            mTalkback.release();
        }
        mTalkback = AudioStreamPlayer.newInstance(indicator, indicatorImage);
    }

    public void detach() {
        if (mTalkback != null) {
            mTalkback.release();
            mTalkback = null;
        }
        mListener = null;
        if (!mBroadcastOn) {
            stopCapture();
        }
    }

    public StreamerGL getStreamer() {
        return mStreamer;
    }

    /**
     * Leaving setup with nothing on air and no screen attached ends the service.
     */
    public void setupMode(boolean on) {
        // Any one of these holding keeps the service: still in setup, on air, or with a screen
        // attached.
        if (!on && !mBroadcastOn && mListener == null) {
            stopForeground(true);
            stopSelf();
        }
    }

    public void setRotation(int displayRotation, int videoOrientation) {
        if (mStreamer != null) {
            mStreamer.setRotation(displayRotation, videoOrientation);
        }
    }

    /** Audio only: there is no camera to zoom. */
    public float getZoom() {
        return 1.0f;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Broadcast
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Opens every active connection. Returns the text to show when nothing can start, null when
     * the broadcast is on.
     */
    public String startBroadcast() {
        // Needs the store App opened through ObjectBox.init; only rows whose active flag is true
        // are used.
        List<Connection> active = ObjectBox.get().boxFor(Connection.class).query()
                .equal(Connection_.active, true)
                .build()
                .find();
        if (active.isEmpty()) {
            return getString(R.string.no_active_connection);
        }
        // Flags are set before connect and startCapture, so the capture thread pushes from its
        // next buffer.
        mBroadcastOn = true;
        mPaused = false;
        mBroadcastStart = SystemClock.elapsedRealtime();
        // A connection whose createConnection fails is reported and skipped; the broadcast stays
        // on even if every one fails.
        for (Connection connection : active) {
            connect(connection);
        }
        startCapture();
        broadcastStateChanged();
        mHandler.postDelayed(mStatsTick, STATS_INTERVAL);
        return null;
    }

    public void stopBroadcast() {
        // Clears every pending task on mHandler, the stats tick and any retry posted by
        // onConnectionStateChanged, so a retry cannot reopen a connection after the stop.
        mHandler.removeCallbacksAndMessages(null);
        for (int id : mConnections.keySet()) {
            mStreamer.releaseConnection(id);
        }
        mConnections.clear();
        mLastBytes.clear();
        // Only a real change is announced, so onDestroy calling this while idle does not touch the
        // notification.
        if (mBroadcastOn) {
            mBroadcastOn = false;
            mPaused = false;
            broadcastStateChanged();
        }
        if (mListener == null) {
            stopCapture();
        }
    }

    public boolean isBroadcastOn() {
        return mBroadcastOn;
    }

    /** While paused the connections stay open but nothing is sent. */
    public void togglePause() {
        mPaused = !mPaused;
    }

    public boolean isPaused() {
        return mPaused;
    }

    /** While muted nothing of the microphone is sent; the meter still shows it. */
    public void toggleMute() {
        mMuted = !mMuted;
    }

    public boolean isMuted() {
        return mMuted;
    }

    private void connect(Connection connection) {
        // An id of -1 is the failure case here; it gets UNKNOWN_FAIL with empty info and, unlike a
        // later disconnect, no retry.
        int id = mStreamer.createConnection(connection.url);
        if (id == -1) {
            if (mListener != null) {
                mListener.onConnectionError(ErrorMessage.connectionErrorMsg(this, connection, Streamer.STATUS.UNKNOWN_FAIL, new JSONObject()));
            }
            return;
        }
        mConnections.put(id, connection);
        mLastBytes.put(id, 0L);
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * A failed connection is reported, released and opened again after RETRY_INTERVAL while the
     * broadcast is on.
     */
    @Override
    public void onConnectionStateChanged(int connectionId, Streamer.CONNECTION_STATE state, Streamer.STATUS status, JSONObject info) {
        // Ids no longer in mConnections, such as ones stopBroadcast released, and every state but
        // DISCONNECTED are ignored.
        final Connection connection = mConnections.get(connectionId);
        if (connection == null || state != Streamer.CONNECTION_STATE.DISCONNECTED) {
            return;
        }
        mStreamer.releaseConnection(connectionId);
        mConnections.remove(connectionId);
        mLastBytes.remove(connectionId);
        if (mListener != null) {
            mListener.onConnectionError(ErrorMessage.connectionErrorMsg(this, connection, status, info));
        }
        // The reopened connection gets a new id and so moves to the end of the statistics order.
        mHandler.postDelayed(() -> connect(connection), RETRY_INTERVAL);
    }

    private void sendStatistics() {
        int count = mConnections.size();
        StreamerStats stats = new StreamerStats();
        stats.duration = (SystemClock.elapsedRealtime() - mBroadcastStart) / 1000;
        stats.connName = new String[count];
        stats.connStatus = new String[count];
        stats.isPacketLossIncreasing = new boolean[count];
        int i = 0;
        for (Map.Entry<Integer, Connection> entry : mConnections.entrySet()) {
            int id = entry.getKey();
            stats.connName[i] = entry.getValue().name;
            // Left empty until connected; the screen shows "connecting" for it.
            stats.connStatus[i] = "";
            if (mStreamer.getConnectionState(id) == Streamer.CONNECTION_STATE.CONNECTED) {
                long bytes = mStreamer.getBytesSent(id);
                // Bits per second over the last tick: going from 125,000 to 250,000 bytes gives
                // 125,000 * 8 * 1000 / 1000 = 1,000,000.
                long bps = (bytes - mLastBytes.get(id)) * 8 * 1000 / STATS_INTERVAL;
                mLastBytes.put(id, bytes);
                stats.connStatus[i] = getString(R.string.connection_status, stats.connName[i],
                        mFormatter.trafficToString(bytes).trim() + " " + mFormatter.bandwidthToString(bps).trim());
            }
            i++;
        }
        if (mListener != null) {
            mListener.updateStatistics(stats);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Audio capture
    // /////////////////////////////////////////////////////////////////////////

    private void startCapture() {
        if (mCaptureThread != null) {
            return;
        }
        final int sampleRate = SettingsUtils.sampleRate(this);
        final int channels = SettingsUtils.channelCount(this);
        int channelMask = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        // About 40 ms a read.
        final int bufferSize = Math.max(minSize, sampleRate / 25 * 2 * channels);
        final AudioRecord record;
        try {
            // The recorder's own buffer holds two reads, giving the thread room when one read is
            // late.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        } catch (IllegalArgumentException | SecurityException e) {
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return;
        }
        Thread thread = new Thread(() -> capture(record, bufferSize, sampleRate, 2 * channels), "audio-capture");
        mCaptureThread = thread;
        thread.start();
    }

    private void stopCapture() {
        // Clearing the field ends the loop, interrupt wakes a pacing sleep, and join waits until
        // the recorder is stopped and released.
        Thread thread = mCaptureThread;
        mCaptureThread = null;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void capture(AudioRecord record, int bufferSize, int sampleRate, int frameBytes) {
        record.startRecording();
        long started = System.nanoTime();
        long frames = 0;
        Thread self = Thread.currentThread();
        while (mCaptureThread == self) {
            // A new array per read, because the same bytes go to the streamer and later to the
            // screen's handler; reusing one would overwrite them first.
            final byte[] buffer = new byte[bufferSize];
            final int read = record.read(buffer, 0, buffer.length);
            // A zero or negative count ends the loop; the check after it then clears
            // mCaptureThread.
            if (read <= 0) {
                break;
            }
            StreamerGL streamer = mStreamer;
            if (mBroadcastOn && !mPaused && !mMuted && streamer != null) {
                streamer.pushAudio(buffer, 0, read);
            }
            final Listener listener = mListener;
            if (listener != null) {
                // The posted task checks the listener again, so a screen that detached or was
                // replaced meanwhile gets no late buffers.
                listener.getHandler().post(() -> {
                    if (mListener == listener) {
                        listener.onAudioDelivered(buffer, 0, read);
                    }
                });
            }
            // Keep to real time: a recorder that does not block (no audio hardware) would
            // otherwise flood the screen with buffers.
            frames += read / frameBytes;
            // How far capture is ahead of real time: 17,640 frames at 44,100 Hz are 400 ms of
            // audio, so 100 ms after the start it sleeps 300 ms.
            long aheadMs = (started + frames * 1000000000L / sampleRate - System.nanoTime()) / 1000000L;
            if (aheadMs > 0) {
                try {
                    Thread.sleep(aheadMs);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        // If stopCapture or a newer startCapture already changed the field, it is left as it is.
        if (mCaptureThread == self) {
            mCaptureThread = null; // ended by itself: the next attach starts it again
        }
        record.stop();
        record.release();
    }
}
