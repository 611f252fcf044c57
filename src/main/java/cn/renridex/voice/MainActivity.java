/*
 * Hosts the streaming screen: it starts a foreground StreamerService, binds to it once the preview
 * surface exists, and turns the service's Listener callbacks (state, statistics, audio, camera and
 * video info) into view updates. Mute and broadcast clicks act on the bound service; broadcast
 * either resumes a paused stream, asks before stopping a live one, or starts a new one. Binding
 * depends on onStart having first built mServiceIntent and mServiceConnection; surfaceDestroyed
 * detaches and unbinds. Separately, the device is registered over HTTP with the organisation name,
 * both from saved preferences and whenever the view model's orgName changes.
 */
package cn.renridex.voice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.renridex.tencent_vpn.OkHttpUtils;
import cn.renridex.voice.fragment.SettingFragment;
import cn.renridex.voice.fragment.TvuFragment;
import cn.renridex.voice.socket.SocketClient;
import cn.renridex.voice.talkback.SettingsUtils;
import cn.renridex.voice.talkback.StreamerService;
import cn.renridex.voice.talkback.ui.ChooseCameraNo;
import cn.renridex.voice.talkback.ui.LensSettings;

import com.blankj.utilcode.util.SPStaticUtils;
import com.gardario.android.anywhere.routerlite.Enum.TVURouterLogLevel;
import com.gardario.android.anywhere.routerlite.TVURouterManager;
import com.wmspanel.libstream.FocusMode;
import com.wmspanel.libstream.Streamer;
import com.wmspanel.libstream.StreamerGL;
import com.wmspanel.libstream.VideoConfig;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Fields used here but not declared here, such as binding, commonViewModel, mConnectionStatus and
 * mFormatter, come from MainActivityBase. The Listener interface lets StreamerService push every
 * UI change through the methods below.
 */
public class MainActivity extends MainActivityBase implements StreamerService.Listener {
    private static final String TAG = "MainActivity";
    private static boolean isRegistered;
    private ChooseCameraNo chooseCameraNo;
    protected TextView connect_no;
    protected TextView connect_status;
    protected LinearLayout left_linear_layout;
    protected SurfaceHolder mHolder;
    protected ScaleGestureDetector mScaleGestureDetector;
    /**
     * Bound to the main looper, so anything posted through the handler that getHandler returns
     * runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected, and null again after a disconnect or stopForeground, so every
     * use below checks it first.
     */
    private StreamerService mService;
    /**
     * Also acts as the "service already started" flag: onStart starts the service only while this
     * is null, and serviceDied and stopForeground clear it so the next onStart starts it again.
     */
    private Intent mServiceIntent;
    private ServiceConnection mServiceConnection;
    protected Button re_layout_btn;
    protected LinearLayout right_linear_layout;
    protected SocketClient socketClient;
    protected TextView top_error_msg;
    private boolean isRunning = false;
    private boolean isStarting = false;
    private TvuFragment tvuFragment;
    private SettingFragment settingFragment;
    private TVURouterLogLevel mLogLevel = TVURouterLogLevel.TVU_ANDROID_FLAG_DEBUG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Override", "onCreate");
        bindControls();
        SurfaceView preview = binding.surfaceView;
        preview.getHolder().addCallback(mPreviewHolderCallback);
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, so adding them again would duplicate them. In that case tvuFragment and
        // settingFragment stay null.
        if (savedInstanceState == null) {
            tvuFragment = new TvuFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.tvu_fragment, tvuFragment, "tvu_fragment").commit();
            settingFragment = new SettingFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.setting_fragment, settingFragment, "setting_fragment").commit();
        }
        // Register the device whenever the organisation name changes
        commonViewModel.orgName.observe(this, s -> {
            // An empty or null name is skipped, so no request is sent before an organisation is
            // known.
            if (!TextUtils.isEmpty(s)) {
                OkHttpUtils.Companion.request(this, s, onRegisterResultListener);
            }
        });
        // Registers once from the stored name at creation. If the view model later emits the same
        // name, a second request is sent.
        if (!TextUtils.isEmpty(SPStaticUtils.getString("org_name"))) {
            OkHttpUtils.Companion.request(this, SPStaticUtils.getString("org_name"), onRegisterResultListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("Override", "onStart");
        // The meter's channel count and visibility are re-read from settings on every start, so
        // changes made in settings take effect on return.
        binding.audioLevelMeter.setChannels(SettingsUtils.channelCount(this));
        int visibility = (SettingsUtils.showAudioMeter(this) ? View.VISIBLE : View.INVISIBLE);
        binding.audioLevelMeter.setVisibility(visibility);
        readPreferences();
        // Runs once per intent lifetime. On API 26 and later a background app may only start a
        // service as a foreground service, which must then call startForeground itself.
        if (this.mServiceIntent == null) {
            this.mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    Log.v(TAG, "onServiceConnected");
                    Log.e("wuhan", "onServiceConnected");
                    // The binder is cast directly to LocalBinder, which works because the service
                    // runs in the same process.
                    MainActivity.this.mService = ((StreamerService.LocalBinder) binder).getService();
                    // Attach happens only if the preview surface still exists. The stream size
                    // passed is the SurfaceView's current pixel size, together with the current
                    // orientation and rotation.
                    if (MainActivity.this.mHolder != null) {
                        MainActivity.this.mService.attach(
                                MainActivity.this,
                                MainActivity.this.mHolder.getSurface(),
                                new Streamer.Size(
                                        binding.surfaceView.getWidth(),
                                        binding.surfaceView.getHeight()),
                                videoOrientation(),
                                displayRotation(),
                                findViewById(R.id.voice_status_text),
                                findViewById(R.id.voice_status));

                        StreamerGL streamer = MainActivity.this.mService.getStreamer();
                        if (streamer != null) {
                            updatePreviewRatio(streamer.getActiveCameraVideoSize());
                        }
                    }
                    updateButtons();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Called when the service connection is lost unexpectedly. setupMode(false)
                    // runs before the reference is dropped, and the buttons then fall back to the
                    // no-service state.
                    if (MainActivity.this.mService != null) {
                        MainActivity.this.mService.setupMode(false);
                        MainActivity.this.mService = null;
                    }
                    updateButtons();
                }
            };
            Intent intent = new Intent(getApplicationContext(), StreamerService.class);
            this.mServiceIntent = intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("Override", "onResume");
        // Settings and rotation are reapplied on resume because they may have changed in settings
        // or by turning the device while the activity was paused.
        mVolumeKeysAction = SettingsUtils.volumeKeysAction(this);
        SettingsUtils.radioMode(this);
        updateButtons();
        if (mService != null) {
            StreamerGL streamer = mService.getStreamer();
            if (streamer != null) {
                updatePreviewRatio(streamer.getActiveCameraVideoSize());
                mService.setRotation(displayRotation(), videoOrientation());
            }
        }
        // Paired with pauseAnimating in onPause, so the meter animates only while the activity is
        // in the foreground.
        binding.audioLevelMeter.startAnimating();
    }


    @Override
    protected void onPause() {
        super.onPause();
        binding.audioLevelMeter.pauseAnimating();
    }

    @Override
    protected void onDestroy() {
        System.out.println("onDestroy");
        // The same setupMode(false) call as on disconnect. The socket client is destroyed and its
        // reference cleared so nothing keeps using it.
        if (mService != null) {
            mService.setupMode(false);
        }
        if (socketClient != null) {
            socketClient.destroy();
            socketClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        System.out.println("1.onActivityResult " + requestCode + " " + result + " " + data);
        super.onActivityResult(requestCode, result, data);
        // Every result goes to the router manager first, whatever its code; scan results are
        // handled only on RESULT_OK.
        TVURouterManager.getTVURouterManager().onActivityResult(requestCode, result, data);
        if (result == Activity.RESULT_OK) {
            handleScanResult(requestCode, data);
        }
    }

    private ScheduledExecutorService mCheckStatusExecutorService;

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void updateCameraInfo(FocusMode mode, boolean isCamera2, String cameraId, String cameraFacing, Streamer.Size sizeInfo, boolean backCamera) {
        // Only the focus mode, the Camera2 flag and the grid size are stored; the camera id,
        // facing and back-camera flag are not used.
        mFocusMode = mode;
        mUseCamera2 = isCamera2;
        mGridSize = sizeInfo;
    }

    @Override
    public void updateVideoInfo(VideoConfig config, boolean codecUpdated) {
        showVideoInfo(config, codecUpdated);
    }

    @Override
    public void updateStreamerState() {
        updateButtons();
    }

    @Override
    public void onConnectionError(String reason) {
        showToast(reason);
    }

    @Override
    public void onSave(String path) {
        showToast(getString(R.string.saved_to, path));
    }

    @Override
    public void updateStatistics(StreamerService.StreamerStats data) {
        // connName, connStatus and isPacketLossIncreasing are read by the same index. For example,
        // with 2 connections and 3 status views, views 0 and 1 are shown and view 2 is hidden;
        // connections beyond the number of views are not shown.
        binding.broadcastTime.setText(mFormatter.timeToString(data.duration));
        int connectionCount = data.connName.length;
        for (int i = 0; i < mConnectionStatus.size(); i++) {
            if (i < connectionCount) {
                mConnectionStatus.get(i).setVisibility(View.VISIBLE);
                String name = data.connName[i];
                String text = data.connStatus[i];
                int textColor = Color.WHITE;
                // Yellow marks rising packet loss. The colour is applied even when the text is
                // replaced by the connecting message below.
                if (data.isPacketLossIncreasing[i]) {
                    textColor = Color.YELLOW;
                }
                if (name == null || text == null || name.isEmpty() || text.isEmpty()) {
                    text = getString(R.string.connecting);
                }
                mConnectionStatus.get(i).setTextColor(textColor);
                mConnectionStatus.get(i).setText(text);
            } else {
                mConnectionStatus.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onAudioDelivered(byte[] buffer, int offset, int size) {
        binding.audioLevelMeter.putBuffer(buffer, offset, size);
    }

    @Override
    public void onScoStatusChanged(int state) {
        if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            showToast(R.string.bluetooth_connected);
        }
    }

    @Override
    public void serviceDied() {
        // Only the intent is cleared, so the next onStart starts the service again; mService is
        // left unchanged.
        Log.w(TAG, "Service destroyed");
        mServiceIntent = null;
    }

    @Override
    public void stopForeground(){
        // The activity finishes and drops both references, so nothing here talks to the service
        // after it leaves the foreground.
        finish();
        mService = null;
        mServiceIntent = null;
    }
    protected SurfaceHolder.Callback mPreviewHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.v(TAG, "surfaceCreated()");
            Log.e("wuhan", "surfaceCreated");
            // Guards against a second surfaceCreated without a destroy in between, so the service
            // is bound at most once per surface.
            if (MainActivity.this.mHolder != null) {
                Log.e(TAG, "SurfaceHolder already exists");
            } else {
                MainActivity.this.mHolder = holder;
                // Flag 0 means no BIND_AUTO_CREATE, so the bind completes only while the service
                // started in onStart is running.
                bindService(mServiceIntent, mServiceConnection, 0);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.v(TAG, "surfaceChanged() " + width + "x" + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.v(TAG, "surfaceDestroyed()");
            if (mService != null) {
                // Detaching before the holder is cleared stops the service from drawing to a
                // surface that is going away. The unbind below pairs with the bind in
                // surfaceCreated.
                mService.detach();
            }
            MainActivity.this.mHolder = null;
            unbindService(mServiceConnection);
        }
    };

    private void updateButtons() {
        if (mService != null && mService.getStreamer() != null) {
            boolean isBroadcasting = mService.isBroadcastOn();
            boolean isPaused = mService.isPaused();
            // Settings are locked while broadcasting. The timer is reset to 00:00:00 and then
            // advanced by updateStatistics.
            if (isBroadcasting) {
                enableButton(binding.btnSettings, false);
                binding.broadcastTime.setText("00:00:00");
                binding.broadcastTime.setVisibility(View.VISIBLE);
            } else {
                enableButton(binding.btnSettings, true);
                binding.broadcastTime.setVisibility(View.INVISIBLE);
            }
            updatePaused(isPaused, isBroadcasting);
        }
        else {
            enableButton(binding.btnSettings, true);
            binding.broadcastTime.setVisibility(View.INVISIBLE);
        }
        updateMuteButton();
        updateZoom();
    }

    private void updateLock(LensSettings lens) {
        showLockIndicator((lens == null) ? null : lens.makeFocusInfo());
    }

    private void updateZoom() {
        if (mService != null) {
            mService.getZoom();
        }
    }

    private void updateMuteButton() {
        // With no service bound, the button shows as not muted.
        boolean isMuted = mService != null ? mService.isMuted() : false;
        updateMuteButton(isMuted);
    }

    @Override
    protected void muteClick() {
        // Captured once so every call in this method uses the same service instance.
        final StreamerService service = mService;
        if (service == null) {
            return;
        }

        service.toggleMute();
        updateMuteButton();
    }

    @Override
    protected void broadcastClick() {
        final StreamerService service = mService;
        if (service == null) {
            return;
        }

        boolean isBroadcasting = service.isBroadcastOn();

        // Resuming a paused stream returns early, after refreshing the buttons and preview ratio
        // itself.
        if (service.isPaused()) {
            service.togglePause();
            updatePaused(false, isBroadcasting);
            updateButtons();
            StreamerGL streamer = service.getStreamer();
            if (streamer != null) {
                updatePreviewRatio(streamer.getActiveCameraVideoSize());
            }
            return;
        } else if (isBroadcasting) {

            // Stopping is confirmed by the user first, so the stop runs later in the dialog
            // callback; the updateButtons at the end of this method runs before it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_title)
                    .setMessage(R.string.stop_connecting)
                    .setNegativeButton(R.string.dialog_cancel_button, (dialog, which) -> {
                        // The user cancelled the dialog
                    })
                    .setPositiveButton(R.string.dialog_confirm_button, (dialog, which) -> {
                        mService.stopBroadcast();
                        // Undoes the orientation lock set when the broadcast started, but only
                        // when both live rotation and orientation lock are enabled.
                        if (mLiveRotation && mLockOrientation) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                        commonViewModel.isLiveOn.setValue(false);
                    }).show();

        } else {
            // A non-null return is an error message; the broadcast did not start, so the lock and
            // live flag are left unchanged.
            String error = service.startBroadcast();
            if (error != null) {
                showToast(error);
                return;
            }
            if (mLiveRotation && mLockOrientation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
            commonViewModel.isLiveOn.setValue(true);
        }
        updateButtons();
    }

    @Override
    public void changeCamera(String cameraId, String cameraFacing, FocusMode mode) {

    }

    @Override
    public void updatePreviewRatio(Streamer.Size size) {

    }

    private void bindControls() {
    }

    /**
     * Both callbacks post to the UI thread with runOnUiThread, because LiveData.setValue and Toast
     * need the main thread and the results may arrive on another thread.
     */
    private final OkHttpUtils.OnRegisterResultListener onRegisterResultListener = new OkHttpUtils.OnRegisterResultListener() {
        @Override
        public void onSuccess(@Nullable String text) {
            runOnUiThread(() -> commonViewModel.deviceInfo.setValue(text));
        }

        @Override
        public void onFailed(@Nullable String error) {
            runOnUiThread(() -> Toast.makeText(MainActivity.this, error, Toast.LENGTH_SHORT).show());
        }
    };

}
