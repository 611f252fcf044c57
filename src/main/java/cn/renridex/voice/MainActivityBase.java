/*
 * Base Android activity for a broadcast screen. onCreate inflates the layout, keeps the screen on,
 * hides the title and navigation bar, wires the buttons to overridable click hooks, and creates
 * three view models before subscribe observes them. The orientation helpers and readPreferences
 * fill protected flags that subclasses use to configure the stream. Results from the QR button
 * arrive through handleScanResult, which saves an organisation name and code to shared
 * preferences, updates the label and reinitialises connections. The binding and view models are
 * created in onCreate, so any method that touches them only works after onCreate has run.
 */
package cn.renridex.voice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.voice.contanst.RequestCode;
import cn.renridex.voice.databinding.StreamerBinding;
import cn.renridex.voice.handler.MainHandler;
import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.Formatter;
import cn.renridex.voice.talkback.SettingsUtils;
import cn.renridex.voice.talkback.preference.SettingsActivity;
import cn.renridex.voice.viewmodels.CommonViewModel;
import cn.renridex.voice.viewmodels.ConnectionViewModel;
import cn.renridex.voice.viewmodels.ToastViewModel;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.wmspanel.libstream.FocusMode;
import com.wmspanel.libstream.Streamer;
import com.wmspanel.libstream.StreamerGL;
import com.wmspanel.libstream.VideoConfig;
import com.xuexiang.xqrcode.XQRCode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Several click hooks throw UnsupportedOperationException here, so a subclass must override every
 * hook its buttons can reach. The empty hooks are optional overrides.
 */
public abstract class MainActivityBase extends AppCompatActivity {

    protected StreamerBinding binding;

    protected Formatter mFormatter;

    /**
     * Status labels for connections. onCreate inserts the layout's connection status view at index
     * 0.
     */
    protected List<TextView> mConnectionStatus = new ArrayList<>();
    protected List<TextView> mConnectionName = new ArrayList<>();

    protected ImageView mTvu;

    protected int camera_no;

    /**
     * These flags are filled by readPreferences. initialOrientation reads mLiveRotation and
     * mVerticalVideo.
     */
    protected boolean mVerticalVideo;
    protected boolean mFullView;
    protected boolean mLockOrientation;
    protected boolean mLiveRotation;
    protected boolean mUseCamera2;

    private ActivityResultLauncher<Intent> mSettingsActivityResultLauncher;

    protected CommonViewModel commonViewModel;
    protected ConnectionViewModel connectionViewModel;
    protected ToastViewModel toastViewModel;
    protected MainHandler mainHandler;
    /**
     * clickCount and lastClickTime together detect a burst of quick taps on the version label in
     * settingsClick.
     */
    private int clickCount = 0;
    private long lastClickTime = 0; // 保存最后一次点击的时间

    protected Streamer.Size mGridSize;
    protected FocusMode mFocusMode = new FocusMode();

    /**
     * Gesture callbacks that consume nothing: onSingleTapUp returns false and onLongPress does
     * nothing, so single taps are not reported as handled.
     */
    protected class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
    }

    protected GestureDetectorCompat mDetector;

    protected int mVolumeKeysAction = 1;

    protected Toast mToast;

    protected boolean mIsTvuOn = false;

    /**
     * Stays OFF until readPreferences reads the setting.
     */
    protected Streamer.CONCURRENT_CAMERA_MODE mConcurrentCameraMode = Streamer.CONCURRENT_CAMERA_MODE.OFF;

    /**
     * Uses the activity's own display on API 30 and later, and the window manager's default
     * display before that.
     */
    protected int displayRotation() {
        Display display = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                ? this.getDisplay()
                : getWindowManager().getDefaultDisplay();
        // When no display is attached, the result falls back to ROTATION_90 instead of failing.
        return display != null ? display.getRotation() : Surface.ROTATION_90;
    }

    /**
     * In multi-window mode, portrait means the default display's height is at least its width, so
     * a square counts as portrait. Otherwise the configuration's orientation decides.
     */
    protected boolean isPortrait() {
        boolean portrait;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                isInMultiWindowMode()) {
            WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            portrait = metrics.heightPixels >= metrics.widthPixels;
        } else {
            int rotation = getResources().getConfiguration().orientation;
            portrait = Configuration.ORIENTATION_PORTRAIT == rotation;
        }
        return portrait;
    }

    protected int videoOrientation() {
        return  isPortrait() ?
                StreamerGL.ORIENTATIONS.PORTRAIT :
                StreamerGL.ORIENTATIONS.LANDSCAPE;
    }

    /**
     * Live rotation lets the sensor choose the orientation. Otherwise the screen is fixed to
     * portrait for vertical video and to landscape for everything else.
     */
    protected int initialOrientation() {
        int orientation;
        if (mLiveRotation) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        } else {
            orientation = mVerticalVideo ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return orientation;
    }

    /**
     * Cancels any toast still showing, so messages replace each other instead of queuing. Nothing
     * is shown once the activity is finishing.
     */
    protected void showToast(final String msg) {
        if (!isFinishing()) {
            dismissToast();
            mToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    protected void showToast(final int resId) {
        String text = getString(resId);
        showToast(text);
    }

    protected void dismissToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    protected void flipClick() {
        throw new UnsupportedOperationException();
    }

    protected void muteClick() {
        throw new UnsupportedOperationException();
    }

    protected void broadcastClick() {
        throw new UnsupportedOperationException();
    }

    protected boolean pauseBroadcastClick() {
        return false;
    }

    protected void settingsClick() {

        // 记录点击时间
        long currentTime = System.currentTimeMillis();

        // Does nothing until onCreate has registered the launcher.
        if (mSettingsActivityResultLauncher != null) {
            // The first tap after a pause of a second or more resets the count to 0, and so does
            // the very first tap, because lastClickTime starts at 0. Each later tap within a
            // second adds one, so the eleventh tap in a rapid run reaches 10 and launches
            // SettingsActivity.
            if (currentTime - lastClickTime < 1000) {  // 两次点击间隔小于1秒
                clickCount++;
            } else {
                clickCount = 0;
            }
            if (clickCount >= 10) {  // 连续10次点击
                Intent intent = new Intent(this, SettingsActivity.class);
                mSettingsActivityResultLauncher.launch(intent);
            }
            lastClickTime = currentTime;
        }

    }

    protected void showVideoInfo(VideoConfig cfg, boolean verticalVideo) {
    }

    protected void shootClick() {
        throw new UnsupportedOperationException();
    }

    protected void showLockIndicator(String message) {
    }

    protected void releaseQuickSettings() {
    }

    /**
     * called from mSettingsActivityResultLauncher
     */
    protected void onSettingsActivityResult(ActivityResult result) {
    }

    // /////////////////////////////////////////////////////////////////////////
    // Android Activity
    // /////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Keeps the screen awake for as long as this window is visible.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Window features must be requested before content is added, which is why this call comes
        // before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // On API 21 and later, translucent navigation and a transparent status bar let the layout
        // draw behind the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        binding = StreamerBinding.inflate(this.getLayoutInflater());
        setContentView(binding.getRoot());

        BarUtils.setNavBarVisibility(this, false);

        binding.btnMute.setOnClickListener(v -> muteClick());
        binding.settingsVersion.setOnClickListener(v -> settingsClick());
        // setup main buttons
        binding.btnSettings.setOnClickListener(v -> {

            System.out.println("LongClick");

            // Starts the QR scanner with SCAN_OID as the request code that handleScanResult
            // checks.
            XQRCode.startScan(MainActivityBase.this, RequestCode.SCAN_OID);
        });

        binding.btnCapture.setOnClickListener(v -> {
            broadcastClick();
        });
        // A long press returns pauseBroadcastClick's value, and the base value of false leaves the
        // event unconsumed.
        binding.btnCapture.setOnLongClickListener(v ->
                pauseBroadcastClick());

        mConnectionStatus.add(0, binding.connectionStatus);
        // Restores the organisation name saved by an earlier scan in handleScanResult.
        binding.orgName.setText(SPStaticUtils.getString("org_name"));
        binding.version.setText("v_2.1.2");

        mFormatter = new Formatter(this);

        // Activity result launchers have to be registered before the activity is started, which is
        // why this happens in onCreate. Results are forwarded to onSettingsActivityResult.
        mSettingsActivityResultLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        this::onSettingsActivityResult
                );
        // Initialize mainHandler
        mainHandler = new MainHandler(binding);

        // Initialize CommonViewModel
        commonViewModel = new ViewModelProvider(this).get(CommonViewModel.class);

        // Initialize ConnectionViewModel
        connectionViewModel = new ViewModelProvider(this).get(ConnectionViewModel.class);
        // handleScanResult calls this again after a new pairing has been stored.
        connectionViewModel.initConnections(this);

        // Initialize ToastViewModel
        toastViewModel = new ViewModelProvider(this).get(ToastViewModel.class);

        // Runs last because the observers reference the binding and all three view models.
        subscribe();

    }

    protected void enableButton(ImageButton button, boolean enable) {
        button.setEnabled(enable);
    }

    /**
     * When muted, the button gets the inverse background with the mute-on icon; when unmuted, the
     * normal background and icon return.
     */
    protected void updateMuteButton(boolean mute) {
        if (mute) {
            binding.btnMute.setBackgroundResource(R.drawable.button_inverse);
            binding.btnMute.setImageResource(R.drawable.button_mute_on);
        } else {
            binding.btnMute.setBackgroundResource(R.drawable.button);
            binding.btnMute.setImageResource(R.drawable.button_mute_off);
        }
    }

    /**
     * Mute is enabled only while not paused, and the scan button only while not streaming. When
     * idle, the capture button is white with the start label. While streaming it turns red unless
     * paused, and the voice status switches to its active icon, red dot and blue text.
     */
    protected void updatePaused(boolean paused, boolean streaming) {
        enableButton(binding.btnMute, !paused);
        enableButton(binding.btnSettings, !streaming);

        if (!streaming){
            binding.btnCapture.setBackgroundResource(R.drawable.button_white);
            binding.btnCapture.setImageResource(R.drawable.btn_capture);
            binding.liveStatus.setText(R.string.start_live);

            binding.voiceStatus.setImageResource(R.drawable.voice_status);
            binding.voiceStatusRedPoint.setVisibility(View.GONE);
            binding.voiceStatusText.setText("音传未开始");
            binding.voiceStatusText.setTextColor(getResources().getColor(R.color.white));

        }else{
            binding.btnCapture.setBackgroundResource(paused ? R.drawable.button_white : R.drawable.button_red);
            binding.btnCapture.setImageResource(paused ? R.drawable.btn_capture : R.drawable.btn_capture_active);
            binding.liveStatus.setText(R.string.stop_live);

            binding.voiceStatus.setImageResource(R.drawable.voice_status_a);
            binding.voiceStatusRedPoint.setVisibility(View.VISIBLE);
            binding.voiceStatusText.setText("音传中");
            binding.voiceStatusText.setTextColor(getResources().getColor(R.color.blue501));
        }
    }

    /**
     * With concurrent cameras on, Camera2 is forced on, rotation, orientation lock and full view
     * are turned off, and vertical video is read with true as its second argument. Otherwise each
     * flag comes straight from its setting.
     */
    protected void readPreferences() {
        mConcurrentCameraMode = SettingsUtils.concurrentCameraMode(this);
        if (mConcurrentCameraMode == Streamer.CONCURRENT_CAMERA_MODE.OFF) {
            mUseCamera2 = SettingsUtils.isUsingCamera2(this);
            mLiveRotation = SettingsUtils.liveRotation(this);
            mLockOrientation = SettingsUtils.lockOrientationOnStreamStart(this);
            mVerticalVideo = SettingsUtils.verticalVideo(this, false);
            mFullView = SettingsUtils.fullScreenPreview(this);
        } else {
            mUseCamera2 = true;
            mLiveRotation = false;
            mLockOrientation = false;
            mVerticalVideo = SettingsUtils.verticalVideo(this, true);
            mFullView = false;
        }
    }

    /**
     * A disabled view is drawn at 60% opacity, so its state is visible.
     */
    protected void enableView(View v, boolean enabled){
        v.setEnabled(enabled);
        v.setAlpha(enabled ? 1f:0.6f);
    }

    private void subscribe(){
        // While live, the scan button is disabled and drawn at half opacity.
        commonViewModel.isLiveOn.observe(this, isLive -> {
            System.out.println("2222222221111.1");

            binding.btnSettings.setEnabled(!isLive);
            binding.btnSettings.setAlpha(isLive ? 0.5f : 1.0f);

        });

        connectionViewModel.connections.observe(this, connectionBox -> {

            System.out.println("onChanged");
            System.out.println("2.connectionBox.count:" + connectionBox.count());

            // Stays 0 when no connection is active.
            int active_index = 0;

            List<Connection> connections = connectionBox.getAll();
            for (int i = 0; i < connections.size(); i++) {
                Connection c = connections.get(i);

                System.out.println(c);
                System.out.println(connections.get(i).name);

                // Only the first active connection sets the value, and list positions map in
                // pairs: index 0 or 1 gives 1, and index 3 gives 2.
                if(active_index == 0 && connections.get(i).active){
                    active_index = i / 2 + 1;
                    System.out.println("active_index1:" + active_index);
                }
            }

            System.out.println("active_index11:" + active_index);
        });

        // Each message posted to the toast view model is shown as a long toast. Unlike showToast,
        // this does not cancel an earlier toast.
        toastViewModel.message.observe(this, message -> {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Only result_type 1 with requestCode SCAN_OID, the code passed to startScan, is handled as a
     * pairing. Type 2 shows a parse error, and any other type is ignored.
     */
    public void handleScanResult(int requestCode, Intent data) {

        // An intent that is null or has no extras is ignored.
        if (null != data) {

            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == 1) {

                if (requestCode == RequestCode.SCAN_OID) {
                    String result = bundle.getString("result_data");

                    // Group 1 is greedy, so it takes everything up to the last '|'. Group 2 must
                    // be 10 to 20 uppercase letters or digits at the end. For "Org A|ABC1234567"
                    // the domain is "Org A" and the code is "ABC1234567", while a lowercase or
                    // 9-character code fails to match.
                    String pattern = "^(.*)\\|([A-Z0-9]{10,20})$";
                    Pattern r = Pattern.compile(pattern);
                    Matcher m = r.matcher(result);
                    if (m.find()) {
                        String domain = m.group(1);
                        String org_code = m.group(2);

                        // These stored values persist, and onCreate reads org_name back into the
                        // label.
                        SPStaticUtils.put("org_name", domain);
                        SPStaticUtils.put("org_code", org_code);

                        binding.orgName.setText(domain);
                        // orgName receives the domain, the name the device is registered under.
                        // postValue delivers it on the main thread later, not synchronously.
                        commonViewModel.orgName.postValue(domain);

                        // Runs only after the new name and code have been stored.
                        connectionViewModel.initConnections(this);

                        Toast.makeText(
                                this,
                                getString(R.string.institution_connection_pairing_succeeded),
                                Toast.LENGTH_LONG
                        ).show();

                    } else {
                        Toast.makeText(this, getString(R.string.institution_code_is_invalid), Toast.LENGTH_LONG).show();
                    }

                }
            } else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(this, getString(R.string.failed_to_parse_the_qr_code), Toast.LENGTH_LONG).show();
            }
        }
    }

}
